/*
 * Lets the user rate and review the agent named by the agentId extra. The label under the
 * RatingBar updates as the rating changes. Submit checks both inputs and posts them to the
 * AgentStudentReview endpoint. On success it returns the created review as an AgentReview extra
 * with result code 46 and finishes.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Models.AgentReview;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WriteReviewActivity extends AppCompatActivity {
    RatingBar user_rating;
    EditText reviewEdt;
    Button submitBtn;
    /**
     * Rating captured at submit time and reused in the response handler to fill the returned
     * review's rating.
     */
    private float Urating;
    private ProgressBar progress;
    private TextView ratingTxt;
    private String agentId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);

        // Identifies the agent being reviewed; null when the launching intent has no agentId
        // extra.
        agentId = getIntent().getStringExtra("agentId");
        user_rating = findViewById(R.id.user_rating);
        reviewEdt = findViewById(R.id.reviewEdt);
        submitBtn = findViewById(R.id.submitBtn);
        progress = findViewById(R.id.progress);
        ratingTxt = findViewById(R.id.ratingTxt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("Write Review");

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is checked first, then the text. Only length is tested, so
                // whitespace-only text passes.
                Urating = user_rating.getRating();
                String review = reviewEdt.getText().toString();

                if (Urating == 0) {
                    Toast.makeText(WriteReviewActivity.this, "Please rate us", Toast.LENGTH_SHORT).show();
                } else if (review.length() == 0) {
                    Toast.makeText(WriteReviewActivity.this, "Please give your review", Toast.LENGTH_SHORT).show();
                } else {
                    if (AppUtils.isConnectingToInternet(WriteReviewActivity.this)) {
                        // The float is sent as text, so four stars become "4.0".
                        AgentReview(agentId, Urating+"", review);
                    } else {
                        AppUtils.toast(WriteReviewActivity.this, "No internet connection");
                    }
                }
            }
        });

        user_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v,boolean isUserInput) {
                // Only whole values get a label. Any other value, such as 3.5 or 0, clears the
                // text.
                if (v == 5){
                    ratingTxt.setText("Excellent");
                }else if (v == 4){
                    ratingTxt.setText("Good");
                }else if (v == 3){
                    ratingTxt.setText("Average");
                }else if (v == 2){
                    ratingTxt.setText("Fair");
                }else if (v == 1){
                    ratingTxt.setText("Poor");
                }else {
                    ratingTxt.setText("");
                }
            }
        });

    }

    private void AgentReview(String agent_id, final String rating, String review) {
        progress.setVisibility(View.VISIBLE);
        String postData = "";
        try {
            // URL-encodes each field into a form body. If encoding throws, postData stays empty
            // and the request is still sent.
            postData =  "agent_id=" + URLEncoder.encode(agent_id, "UTF-8") +
                    "&userid=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&rating=" + URLEncoder.encode(rating, "UTF-8") +
                    "&review=" + URLEncoder.encode(review, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(postData);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String result) {
                try {
                    // The spinner is hidden first, so it disappears whether the reply parses or
                    // not.
                    progress.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    int ResponseStatus = jsonObject.getInt("Code");
                    if (ResponseStatus == 200) {
                        JSONObject payloadObject = jsonObject.getJSONObject("Payload");
                        AgentReview obj = new AgentReview();
                        obj.review_id = payloadObject.getString("review_id");
                        obj.review_message = payloadObject.getString("review_message");
                        obj.review_time = payloadObject.getString("review_time");
                        obj.user_name = payloadObject.getString("user_name");
                        obj.user_image = payloadObject.getString("user_image");
                        // The rating is cast to int, so a submitted 4.5 comes back as 4.
                        obj.rating = (int) Urating;

                        String msg = jsonObject.getString("Message");
                        AppUtils.toast(WriteReviewActivity.this, msg);

                        Intent intent = new Intent();
                        intent.putExtra("added", obj);
                        // The caller must check for result code 46, not RESULT_OK, to read the
                        // "added" review.
                        setResult(46, intent);
                        finish();
                    } else {
                        String msg = jsonObject.getString("Message");
                        AppUtils.toast(WriteReviewActivity.this, msg);
                    }
                } catch (Exception ex) {
                    // A parse failure or missing key shows a generic toast and leaves the screen
                    // open for another try.
                    ex.printStackTrace();
                    AppUtils.toast(WriteReviewActivity.this, "Something went wrong, please try after sometime...");
                }
            }
        });
        connector.execute(AppUtils.AgentStudentReview);
    }

}
