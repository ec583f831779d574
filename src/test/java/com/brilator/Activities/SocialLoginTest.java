/*
 * Tests Google and Facebook log-in, giving the answers the sign-in hosts would give in place of
 * the real services. Both buttons need the terms checkbox first; otherwise only a toast appears. A
 * registered Google account lands on the home screen with its session stored. A new Facebook user
 * is sent to registration with their social ID and the name and email from Facebook's Graph
 * answer. graphAnswers installs, once per JVM, an https handler that fakes Graph hosts and passes
 * every other host to the JVM's own handler.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilator.Activities.asia.AsiaRegisterActivity;
import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/** J02: log-in with Google or Facebook; the sign-in hosts hand in their answers where they would. */
public class SocialLoginTest extends AppTestBase {

    /**
     * The toast shown when either sign-in button is tapped without the terms checkbox.
     */
    private static final String TERMS = "You must read and agree to the Terms and Conditions to continue.";
    /**
     * "{}" means the https handler is not yet installed; later it holds the body for Graph "me"
     * requests. It is static, so it carries over between tests in one JVM.
     */
    private static String graphMe = "{}";

    @Test
    public void registeredGoogleUserLandsOnHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.googlelogin).performClick();
        waitForToast(TERMS);
        // Without the checkbox no sign-in is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        login.findViewById(R.id.googlelogin).performClick();
        IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Google sign-in is started for result with request code 9001 through Play services'
        // sign-in activity.
        assertEquals(9001, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Google's sign-in (Play services on the device) answers with the signed-in account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("104500000000000000001", null, "asha@student.example",
                "Asha Verma", "Asha", "Verma", null, Long.MAX_VALUE / 2, "asha", new HashSet<>());
        // The result carries the account under "googleSignInAccount", where the sign-in activity
        // puts it.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitForStart(login, HomeActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(login));
        // A registered user with a complete mini profile goes straight to the home screen.
        assertTrue(AppPreferences.getIsMiniProfileComplete(login));
        assertEquals("STU-1", AppPreferences.getID(login));
        assertEquals("S", AppPreferences.getUserType(login));
        assertEquals("Asha Verma", AppPreferences.getName(login));
    }

    @Test
    public void newFacebookUserGoesToRegistrationWithTheirData() throws Exception {
        // Set before log-in so the SDK's "me" request gets this user.
        graphAnswers("{\"id\":\"fb-777\",\"name\":\"Meera Shah\",\"email\":\"meera@student.example\"}");
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // the SDK's own, whatever an earlier test set
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An earlier log-in with a wrong password showed its wait dialog and closed it.
        ((EditText) login.findViewById(R.id.email)).setText("meera@student.example");
        ((EditText) login.findViewById(R.id.password)).setText("not-her-password");
        login.findViewById(R.id.login).performClick();
        // This failed log-in opens and closes the wait dialog that is checked below.
        waitForToast("Invalid email or password");
        login.findViewById(R.id.fblogin).performClick();
        waitForToast(TERMS);
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        login.findViewById(R.id.fblogin).performClick();
        IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        // FacebookActivity is built from the SDK's intent so that it runs the SDK's real log-in
        // steps.
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, sdk.intent);
        // Set before setup, so the activity already has its caller when it starts.
        shadowOf(controller.get()).setCallingActivity(login.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        // The Facebook app answers the SDK's log-in with a token for user fb-777.
        String signed = "sig." + Base64.encodeToString("{\"user_id\":\"fb-777\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Answers the request FacebookActivity itself started, with a token, its lifetime in
        // seconds as text and the signed request.
        shadowOf(facebook).receiveResult(shadowOf(facebook).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", "3600").putExtra("signed_request", signed));
        // Passes FacebookActivity's result back to the log-in screen, as the system would.
        shadowOf(login).receiveResult(sdk.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        Intent next = waitForStart(login, AsiaRegisterActivity.class);
        // Every dialog shown during the test, including the earlier wait dialog, must be closed by
        // now.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertTrue(next.getBooleanExtra("issocial", false));
        assertEquals("fb-777", next.getStringExtra("str_socialid"));
        // "F" marks a Facebook sign-up, and the social ID is the Graph user's ID.
        assertEquals("F", next.getStringExtra("stype"));
        assertTrue(next.getStringExtra("userid").startsWith("STU-"));
        // A new social user is not logged in until registration finishes.
        assertFalse(AppPreferences.isUserLoggedIn(login));
        // The form is filled from the intent: "Meera Shah" is split into first and last name.
        AsiaRegisterActivity form = Robolectric.buildActivity(AsiaRegisterActivity.class, next).setup().get();
        assertEquals("Meera", ((EditText) form.findViewById(R.id.et_first_name)).getText().toString());
        assertEquals("Shah", ((EditText) form.findViewById(R.id.et_last_name)).getText().toString());
        assertEquals("meera@student.example", ((EditText) form.findViewById(R.id.email)).getText().toString());
    }

    /**
     * Facebook's Graph host can't be had: its answer to "me" is handed in here, in place of the
     * connection (other hosts keep the JVM's own https handler).
     */
    private static synchronized void graphAnswers(String me) throws Exception {
        // URL.setURLStreamHandlerFactory throws if called twice in one JVM, so the "{}" check
        // installs it only on the first call.
        if (graphMe.equals("{}")) {
            // Created before the factory is set, so this URL holds the JVM's default https
            // handler.
            URL standard = new URL("https://localhost/");
            // A null answer for other protocols leaves them with their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    if (!u.getHost().startsWith("graph.")) {
                        // A URL built against the standard URL reuses its handler, so non-Graph
                        // hosts bypass this factory.
                        return new URL(standard, u.toExternalForm()).openConnection();
                    }
                    // No network: connect does nothing, and every request answers 200 with its
                    // body from memory.
                    return new HttpURLConnection(u) {
                        public void connect() { }
                        public void disconnect() { }
                        public boolean usingProxy() { return false; }
                        public int getResponseCode() { return 200; }
                        public InputStream getInputStream() {
                            // The body is read at request time, so a later graphAnswers call
                            // changes the answer without reinstalling.
                            String body = u.getPath().endsWith("/me") ? graphMe : "{}";
                            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        }
        // The new body is used by every later Graph "me" request in this JVM.
        graphMe = me;
    }
}
