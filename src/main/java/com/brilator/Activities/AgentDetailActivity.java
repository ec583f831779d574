/*
 * Shows one agent's rating and lets the student add a review. onCreate reads the agent id and
 * rating from the intent and wires the write-review button, which starts WriteReviewActivity for a
 * result. onActivityResult takes the returned review, puts it at the top of the list through
 * showReview and broadcasts a reload. The reviews container and the no-review label are kept in
 * fields so that showReview can reach them after onCreate.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilator.Models.AgentReview;
import com.brilator.R;

/**
 * The agent a list row hands over ("agentID", "rating"; "isFav" tells whether it came from the
 * favourites), with the way to review it: WriteReviewActivity returns result 46 with the new
 * review under "added", which is shown here, and the agent lists are told to reload
 * ("likeUpdate") so they show the agent's new rating.
 */
public class AgentDetailActivity extends AppCompatActivity {

    /**
     * Request code for WriteReviewActivity. onActivityResult also requires the result code to be
     * this same number, 46, rather than RESULT_OK.
     */
    private static final int REQUEST_WRITE_REVIEW = 46;

    private String agentId = "";
    private LinearLayout reviewsLay;
    private TextView noReviewTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Agent Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        agentId = getIntent().getStringExtra("agentID");
        String rating = getIntent().getStringExtra("rating");
        // A missing or empty rating becomes "0", so the bar and the "Rating: " label both show
        // zero instead of failing or printing null.
        if (rating == null || rating.isEmpty()) {
            rating = "0";
        }

        RatingBar agentRating = (RatingBar) findViewById(R.id.agentRating);
        TextView ratingTxt = (TextView) findViewById(R.id.ratingTxt);
        reviewsLay = (LinearLayout) findViewById(R.id.reviewsLay);
        noReviewTxt = (TextView) findViewById(R.id.noReviewTxt);
        Button writeReviewBtn = (Button) findViewById(R.id.writeReviewBtn);

        // Text that parseFloat cannot read makes it throw. The bar then keeps its layout value,
        // while the label below still shows the raw text.
        try {
            agentRating.setRating(Float.parseFloat(rating));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ratingTxt.setText("Rating: " + rating);

        writeReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgentDetailActivity.this, WriteReviewActivity.class);
                intent.putExtra("agentId", agentId);
                startActivityForResult(intent, REQUEST_WRITE_REVIEW);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from this request, with result code 46 and non-null data, is handled. A
        // cancelled review or missing data leaves the list unchanged.
        if (requestCode == REQUEST_WRITE_REVIEW && resultCode == 46 && data != null) {
            AgentReview review = (AgentReview) data.getSerializableExtra("added");
            if (review != null) {
                showReview(review);
                // Sent only after a review was actually added, so listeners reload just when the
                // agent's rating may have changed.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("likeUpdate"));
            }
        }
    }

    /** Puts the review at the top of the list. */
    private void showReview(AgentReview review) {
        // Hides the empty-list label as soon as any review is shown.
        noReviewTxt.setVisibility(View.GONE);
        // Inflated with the container as parent but not attached (false). The row gets the
        // container's layout params and is added by hand at index 0 below, so the newest review
        // appears first.
        View row = LayoutInflater.from(this).inflate(R.layout.review_row_item, reviewsLay, false);
        ((TextView) row.findViewById(R.id.userNameTxt)).setText(review.user_name);
        ((RatingBar) row.findViewById(R.id.reviewRating)).setRating(review.rating);
        ((TextView) row.findViewById(R.id.reviewTxt)).setText(review.review_message);
        ((TextView) row.findViewById(R.id.reviewTimeTxt)).setText(review.review_time);
        reviewsLay.addView(row, 0);
    }
}
