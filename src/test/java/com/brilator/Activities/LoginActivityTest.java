/*
 * Robolectric tests for LoginActivity. logIn fills the email and password fields and presses
 * login, and each test checks where that leads or what is refused. Covered are a student with a
 * complete profile reaching HomeActivity with ID, user type and name stored, and a student without
 * a mini profile sent to MiniProfileActivity with isEdit false. Also covered are field errors and
 * a failed log-in, settings fetched on opening, and the links to registration, password reset,
 * terms, privacy and the quiz log-in.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilator.Activities.asia.AsiaRegisterActivity;
import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.quiz.screens.userotp.UserOTPVerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    /**
     * Each test builds a fresh LoginActivity through the full create-resume lifecycle.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void studentWithCompleteProfileLogsInToHome() {
        LoginActivity activity = open();
        logIn(activity, "asha@student.example", "asha123");
        waitForStart(activity, HomeActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(activity));
        assertEquals("STU-1", AppPreferences.getID(activity));
        assertEquals("S", AppPreferences.getUserType(activity));
        assertEquals("Asha Verma", AppPreferences.getName(activity));
    }

    @Test
    public void studentWithoutMiniProfileGoesToMiniProfile() {
        LoginActivity activity = open();
        logIn(activity, "ravi@student.example", "ravi123");
        Intent next = waitForStart(activity, MiniProfileActivity.class);
        // The default passed is true, so the test passes only if isEdit is explicitly sent as
        // false.
        assertFalse(next.getBooleanExtra("isEdit", true));
    }

    @Test
    public void badInputIsRefusedWithoutChangingScreen() {
        LoginActivity activity = open();
        EditText email = activity.findViewById(R.id.email);
        logIn(activity, "", "x");
        // getError returns a CharSequence that may be null, so it is turned into a String before
        // comparing.
        assertEquals("Enter your email", String.valueOf(email.getError()));
        logIn(activity, "not-an-email", "x");
        // A non-empty but malformed email gets a different message, so emptiness is checked before
        // format.
        assertEquals("Enter valid email", String.valueOf(email.getError()));
        logIn(activity, "asha@student.example", "wrong");
        waitForToast("Invalid email or password");
        // settle gives a late navigation time to happen, so the assertions below show that none
        // did.
        settle(300);
        assertFalse(AppPreferences.isUserLoggedIn(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void configurationAndExamCatalogueAreStoredOnOpening() {
        LoginActivity activity = open();
        // The agent ID and exam catalogue are fetched after opening, without any log-in, so both
        // are awaited.
        waitFor("agent id", () -> "AG-1001".equals(AppPreferences.getAgentID(activity)));
        waitFor("exam catalogue", () -> AppPreferences.getValidEnglishScore(activity).contains("IELTS"));
    }

    @Test
    public void linksOpenRegistrationForgotPasswordTermsPrivacyAndQuiz() {
        LoginActivity activity = open();
        activity.findViewById(R.id.forgot).performClick();
        waitForStart(activity, ForgotPasswordActivity.class);

        // The registration link is a ClickableSpan inside the text, not a separate view, so it is
        // fired through clickSpan.
        clickSpan(activity.findViewById(R.id.donthaveaccount), 0);
        // Default true means the test fails unless the issocial extra is explicitly false for a
        // normal registration.
        assertFalse(waitForStart(activity, AsiaRegisterActivity.class).getBooleanExtra("issocial", true));

        TextView terms = activity.findViewById(R.id.textView2);
        // The terms text holds two spans: the first opens the terms page and the second the
        // privacy page.
        clickSpan(terms, 0);
        Intent page = waitForStart(activity, WebviewActivity.class);
        assertEquals("Terms & Conditions", page.getStringExtra("title"));
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals("Terms & Conditions", web.getSupportActionBar().getTitle());
        // The web screen loads the exact URL it was given, here the terms URL from AppUtils.
        assertEquals(AppUtils.TermAnsCondition, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        clickSpan(terms, 1);
        assertEquals(AppUtils.PrivacyPolicy, waitForStart(activity, WebviewActivity.class).getStringExtra("url"));

        activity.findViewById(R.id.quizLogin).performClick();
        waitForStart(activity, UserOTPVerifyActivity.class);
    }

    /**
     * Calls the span's onClick directly instead of simulating a touch at its text position; index
     * picks among the ClickableSpans in the whole text.
     */
    private static void clickSpan(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        spans[index].onClick(view);
    }
}
