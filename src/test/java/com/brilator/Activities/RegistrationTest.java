/*
 * Tests the log-in screen's register link and its forgot-password flow against the server the app
 * talks to. openForm follows the link to the registration form, and fill enters all five fields
 * and taps register. It can be called again on the same form for a second try. A registration
 * saves the new session and opens the welcome screen. The same account can then log in with its
 * password.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.brilator.Activities.asia.AsiaRegisterActivity;
import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J05: registration from the log-in screen, and forgot password. */
public class RegistrationTest extends AppTestBase {

    /** Taps "Click here to register now" on the log-in screen and opens the form it starts. */
    private static AsiaRegisterActivity openForm() {
        // The register link is a ClickableSpan inside the text rather than a view listener, so its
        // first span is invoked directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView link = login.findViewById(R.id.donthaveaccount);
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        // The form is built from the intent the log-in screen started, so it gets whatever extras
        // the link sets.
        Intent form = waitForStart(login, AsiaRegisterActivity.class);
        return Robolectric.buildActivity(AsiaRegisterActivity.class, form).setup().get();
    }

    /**
     * Each call overwrites every field and taps register again, so one form can take several
     * attempts.
     */
    private static void fill(AsiaRegisterActivity form, String first, String last, String email, String mobile, String password) {
        ((EditText) form.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.et_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registrationCreatesTheAccountAndOpensWelcome() {
        AsiaRegisterActivity form = openForm();
        fill(form, "Neha", "Joshi", "neha@student.example", "9876500009", "neha123");
        // A successful registration opens the welcome screen and stores a student session with
        // type "S" and the name built from first and last.
        waitForStart(form, WelcomeActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(form));
        assertTrue(AppPreferences.getID(form).startsWith("STU-"));
        assertEquals("S", AppPreferences.getUserType(form));
        assertEquals("Neha Joshi", AppPreferences.getName(form));
        String id = AppPreferences.getID(form);

        // The new account logs in with its password.
        AppPreferences.setUserLoggedIn(form, false);
        // A fresh log-in screen after clearing the logged-in flag, so the stored password is
        // really checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("neha@student.example");
        ((EditText) login.findViewById(R.id.password)).setText("neha123");
        login.findViewById(R.id.login).performClick();
        // The extra's default is true, so a missing isEdit extra also fails the check.
        assertFalse(waitForStart(login, MiniProfileActivity.class).getBooleanExtra("isEdit", true));
        assertEquals(id, AppPreferences.getID(login));
    }

    @Test
    public void malformedEmailAndTakenEmailAreRefused() {
        AsiaRegisterActivity form = openForm();
        EditText email = form.findViewById(R.id.email);
        fill(form, "Om", "Das", "om@student", "9876500010", "om123");
        // getError can return null; String.valueOf turns that into "null", so a missing error
        // fails the comparison.
        assertEquals("Enter valid email", String.valueOf(email.getError()));
        // Same form, now with an email that already has an account.
        fill(form, "Om", "Das", "asha@student.example", "9876500010", "om123");
        waitForToast("This email is already registered");
        settle(300);
        // Nothing was started: the form stays and no session is stored.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(AppPreferences.isUserLoggedIn(form));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        // The forgot-password screen is built from the intent the log-in screen started.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                waitForStart(login, ForgotPasswordActivity.class)).setup().get();
        EditText email = forgot.findViewById(R.id.email);
        email.setText("nobody@student.example");
        forgot.findViewById(R.id.btn_submit).performClick();
        // An unknown email keeps the screen open so the user can correct it.
        waitForToast("No account is registered with this email");
        assertFalse(forgot.isFinishing());
        email.setText("ravi@student.example");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitForToast("A link to reset your password has been sent to ravi@student.example");
        // A known email is confirmed by name in the toast and closes the screen.
        assertTrue(forgot.isFinishing());
    }
}
