/*
 * Robolectric tests for writing a review of an agent. One test follows the whole round trip:
 * AgentDetailActivity starts WriteReviewActivity, the review is submitted, and its result, handed
 * back to the detail screen, adds a row to the reviews list and triggers a likeUpdate broadcast.
 * The other test feeds WriteReviewActivity incomplete input and checks the refusal for each case.
 * Both set the stored user ID to STU-1 before building any screen.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilator.AppTestBase;
import com.brilator.Models.AgentReview;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21: a review of an agent, written from the agent's detail screen. */
public class AgentReviewTest extends AppTestBase {

    /**
     * Opens WriteReviewActivity directly for the given agent. It uses the agentId extra key that
     * the detail screen's write button passes on, not the agentID key the detail screen itself is
     * opened with.
     */
    private static WriteReviewActivity writeReview(String agentId) {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setID(app, "STU-1");
        Intent intent = new Intent(app, WriteReviewActivity.class).putExtra("agentId", agentId);
        return Robolectric.buildActivity(WriteReviewActivity.class, intent).setup().get();
    }

    @Test
    public void reviewIsSentAndShownOnTheAgent() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setID(app, "STU-1");
        // As an agent row opens it.
        Intent open = new Intent(app, AgentDetailActivity.class).putExtra("agentID", "AGT-5")
                .putExtra("isFav", false).putExtra("rating", "3.0");
        AgentDetailActivity detail = Robolectric.buildActivity(AgentDetailActivity.class, open).setup().get();
        // A one-element array lets the anonymous receiver bump a counter, because it may only
        // capture effectively final locals.
        int[] reloads = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter("likeUpdate"));

        detail.findViewById(R.id.writeReviewBtn).performClick();
        // The intent returned is the one the detail screen started, so its extras are what
        // WriteReviewActivity receives in the real flow.
        Intent write = waitForStart(detail, WriteReviewActivity.class);
        assertEquals("AGT-5", write.getStringExtra("agentId"));
        WriteReviewActivity review = Robolectric.buildActivity(WriteReviewActivity.class, write).setup().get();
        ((RatingBar) review.findViewById(R.id.user_rating)).setRating(4);
        // Setting the bar to 4 updates the label at once, before anything is submitted.
        assertEquals("Good", ((TextView) review.findViewById(R.id.ratingTxt)).getText().toString());
        ((EditText) review.findViewById(R.id.reviewEdt)).setText("Quick answers about visas.");
        review.findViewById(R.id.submitBtn).performClick();
        waitFor("finish", review::isFinishing);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        // The literal result code must match the code passed to receiveResult below, or the detail
        // screen would not treat the result as an added review.
        assertEquals(46, shadowOf(review).getResultCode());
        Intent result = shadowOf(review).getResultIntent();
        // The added review is read back as a Serializable extra, which is how the detail screen
        // gets it without reloading from the network.
        AgentReview added = (AgentReview) result.getSerializableExtra("added");
        assertEquals("Quick answers about visas.", added.review_message);
        assertEquals("Asha Verma", added.user_name);
        assertEquals(4, added.rating);

        // receiveResult delivers the review's own result intent to the detail screen as if the
        // review screen had just returned.
        shadowOf(detail).receiveResult(write, 46, result);
        LinearLayout reviews = detail.findViewById(R.id.reviewsLay);
        assertEquals(1, reviews.getChildCount());
        assertEquals("Quick answers about visas.", ((TextView) reviews.getChildAt(0).findViewById(R.id.reviewTxt)).getText().toString());
        // With one review added, the empty-list message must be hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.noReviewTxt).getVisibility());
        // The agent lists reload to show the new rating.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, reloads[0]);
    }

    @Test
    public void reviewWithoutRatingOrTextIsRefused() {
        WriteReviewActivity review = writeReview("AGT-5");
        EditText text = review.findViewById(R.id.reviewEdt);
        text.setText("Helpful");
        review.findViewById(R.id.submitBtn).performClick();
        // With rating still at zero, the rating check fires even though text is present, so rating
        // is checked before text.
        assertEquals("Please rate us", ShadowToast.getTextOfLatestToast());

        ((RatingBar) review.findViewById(R.id.user_rating)).setRating(5);
        text.setText("");
        review.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please give your review", ShadowToast.getTextOfLatestToast());

        // Spaces pass the screen's check; the server refuses them and the screen stays.
        text.setText("   ");
        review.findViewById(R.id.submitBtn).performClick();
        // The refusal comes back after the request rather than from the screen's own check, hence
        // the wait for the toast instead of an immediate assertion.
        waitForToast("Please write your review");
        assertFalse(review.isFinishing());
        // A null result intent means nothing was handed back to a calling screen.
        assertTrue(shadowOf(review).getResultIntent() == null);
    }
}
