/*
 * Robolectric tests for the organisation log-in screen, which is opened from the student log-in
 * screen's organisation link. The agent test checks the session values stored after a good log-in,
 * and that the screen finishes. The other test checks that a missing email, a missing password and
 * a wrong password each raise a toast and leave no session and no started activity.
 */
package com.brilator.Activities.instituteConsultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.brilator.Activities.LoginActivity;
import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginInstOrConsActivityTest extends AppTestBase {

    /**
     * Opens the screen through the intent the student log-in screen actually starts, not one built
     * by the test.
     */
    private static LoginInstOrConsActivity openFromStudentLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_org_login).performClick();
        return Robolectric.buildActivity(LoginInstOrConsActivity.class,
                waitForStart(login, LoginInstOrConsActivity.class)).setup().get();
    }

    /**
     * Fills both fields and taps log-in in one step, so each case differs only in its input.
     */
    private static void logIn(LoginInstOrConsActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void agentLogsInToOrganisationHomeWithUserType() {
        LoginInstOrConsActivity activity = openFromStudentLogin();
        logIn(activity, "agent@fair.example", "agent123");
        waitForStart(activity, HomeInstAgentActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(activity));
        // Login type "other" is the value the splash screen routes to the organisation home.
        assertEquals("other", AppPreferences.getLoginType(activity));
        assertEquals("AGT-1", AppPreferences.getID(activity));
        assertEquals("A", AppPreferences.getUserType(activity));
        assertEquals("AGT1QR", AppPreferences.getUniqueCode(activity));
        // On success the log-in screen finishes itself as well as starting the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFieldsAndWrongPasswordStayOnLogin() {
        LoginInstOrConsActivity activity = openFromStudentLogin();
        // The email is checked first, so an empty email is reported even when a password is given.
        logIn(activity, "", "x");
        waitForToast("Please enter email");
        logIn(activity, "institute@fair.example", "");
        waitForToast("Please enter password");
        // A known email with another account's password is refused.
        logIn(activity, "institute@fair.example", "agent123");
        waitForToast("Invalid email or password");
        // Settling lets any late callback run, so the empty session and the lack of a started
        // screen are checked after it.
        settle(300);
        assertFalse(AppPreferences.isUserLoggedIn(activity));
        assertEquals("", AppPreferences.getUserType(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
