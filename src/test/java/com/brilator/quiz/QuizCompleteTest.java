/*
 * Checks QuizCompleteActivity with two of the three seed questions answered. While the network
 * reports disconnected, it must show the attempted and unattempted counts, a Retry dialog, and a
 * disabled Done button. Once connectivity is restored and the dialog's positive button is pressed,
 * polling runServices carries out the upload until the server's percentage appears. Done is then
 * enabled, and clicking it finishes the screen.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilator.R;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Q5: the counts, the Retry dialog while offline, then the result the server computes. */
public class QuizCompleteTest extends QuizTestBase {

    @Test
    public void countsUploadsAndShowsTheResult() throws Exception {
        logIn("STU-3", "QS-7003");
        storeQuestions();
        // Answers questions 1 and 2 with option ids 1012 and 1022 and leaves question 3 open, so
        // the screen must show 2 attempted and 1 unattempted.
        QuestionCrudOperation.selectAnswer(app, 1, 1012);
        QuestionCrudOperation.selectAnswer(app, 2, 1022);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected network can be put back before Retry is pressed.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Set before the activity is built, so the offline dialog is already showing once setup
        // returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        QuizCompleteActivity complete = Robolectric.buildActivity(QuizCompleteActivity.class).setup().get();
        assertEquals("2", ((TextView) complete.findViewById(R.id.attemptText)).getText().toString());
        assertEquals("1", ((TextView) complete.findViewById(R.id.unattemptText)).getText().toString());
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertFalse(complete.findViewById(R.id.doneQuiz).isEnabled());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored first, so this retry finds the device online.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView percentage = complete.findViewById(R.id.percentageTV);
        // The upload runs in started services and jobs, so each poll runs them before checking
        // whether the percentage text has reached 33%.
        waitFor("the result", () -> {
            runServices();
            return "33%".equals(percentage.getText().toString());
        });
        assertTrue(complete.findViewById(R.id.doneQuiz).isEnabled());
        complete.findViewById(R.id.doneQuiz).performClick();
        assertTrue(complete.isFinishing());
    }
}
