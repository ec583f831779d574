/*
 * Drives the OTP screen under Robolectric: a wrong code must bring the "Invalid OTP" toast, then
 * the right code must open the instruction screen and leave the student's id, the quiz id and the
 * student's name in the quiz session.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.brilator.R;
import com.brilator.quiz.commons.session.QuizSessionManager;
import com.brilator.quiz.screens.instruction.InstructionActivity;
import com.brilator.quiz.screens.userotp.UserOTPVerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

/** Q1: the student logs in to the quiz with its OTP. */
public class UserOTPVerifyTest extends QuizTestBase {

    @Test
    public void verifiesTheOtpAndOpensTheInstructions() {
        UserOTPVerifyActivity activity = Robolectric.buildActivity(UserOTPVerifyActivity.class).setup().get();
        EditText otp = activity.findViewById(R.id.otp);

        otp.setText("111111");
        activity.findViewById(R.id.verifyOtp).performClick();
        waitForToast("Invalid OTP");

        // Typed into the same field after the failed attempt, so the screen must still accept a
        // second try.
        otp.setText("482913");
        activity.findViewById(R.id.verifyOtp).performClick();
        waitForStart(activity, InstructionActivity.class);
        HashMap<String, String> session = new QuizSessionManager(app).getQuizLoginDetails();
        assertEquals("STU-1", session.get(QuizSessionManager.KEY_QUIZ_STUDENT_ID));
        assertEquals("QS-7001", session.get(QuizSessionManager.KEY_QUIZ_ID));
        assertEquals("Asha Verma", session.get(QuizSessionManager.KEY_QUIZ_STUDENT_NAME));
    }
}
