/*
 * Collects a star rating and written feedback, posts them to the server, and after a successful
 * send may direct the user to the app's store listing. onCreate hides the form and opens a
 * title-less prompt: choosing to rate reveals the form, and declining closes the activity. The
 * rating bar listener keeps the chosen stars in Urating. onClick checks that value before RateUS
 * sends the request, and the response handler reads it again to choose between the store prompt
 * and finishing. A successful send also records the rating status in preferences.
 */
package com.brilator.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RateUsActivity extends AppCompatActivity implements View.OnClickListener {
    RatingBar user_rating;
    EditText reviewEdt;
    Button submitBtn, notNowBtn;
    /**
     * Whole stars last chosen on the rating bar. 0 means nothing is chosen yet, which onClick
     * rejects with a toast.
     */
    int Urating = 0;
    LinearLayout activity_base;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        user_rating = findViewById(R.id.user_rating);
        reviewEdt = findViewById(R.id.reviewEdt);
        submitBtn = findViewById(R.id.sendBtn);
        notNowBtn = findViewById(R.id.notNowBtn);
        activity_base = findViewById(R.id.activity_base);
        progress = findViewById(R.id.progress);
        // The form stays hidden until the user presses the rate button in the prompt that
        // showDialog opens.
        activity_base.setVisibility(View.GONE);

       showDialog();

        user_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The int cast truncates toward zero, so 4.5 stars becomes 4 and 3.5 becomes 3.
                // Only ratings that truncate to 4 or more later reach the store prompt.
                Urating = (int) rating;
            }
        });
        submitBtn.setOnClickListener(this);
        notNowBtn.setOnClickListener(this);

    }

    /**
     * Builds a new title-less dialog from the popup layout on each call. Its rate button dismisses
     * the dialog and shows the hidden form, and its other button closes the whole activity.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(RateUsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_dialog);
        Button rateUs = dialog.findViewById(R.id.rateUs);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity_base.setVisibility(View.VISIBLE);
            }
        });

        Button notNow = dialog.findViewById(R.id.notNow);
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Asks the user to rate the app in the store. The positive button opens the listing for this
     * package and then ends the activity. The negative button only closes the dialog and leaves
     * the activity open.
     */
    public void showalert(Context activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String package_name = getPackageName();
                        try {
                            // The market: scheme needs an installed app that handles it. When
                            // there is none, ActivityNotFoundException is thrown and the catch
                            // below opens the store's web page for the same package instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                        } catch (android.content.ActivityNotFoundException anfe) {

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                        }

                        dialog.dismiss();
                        finish();

                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Sends the rating, the stored user id and the feedback as a URL-encoded form body to the
     * RateUs endpoint through ServerConnector. A progress dialog that cannot be cancelled by
     * touching outside stays up until the response arrives.
     */
    private void RateUS(String rating, String msg) {
        final ProgressDialog pd = new ProgressDialog(RateUsActivity.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String data = "";
        try {
            data = "rating=" + URLEncoder.encode(rating, "UTF-8");
            data += "&userid=" + URLEncoder.encode(AppPreferences.getID(RateUsActivity.this), "UTF-8");
            data += "&feedback=" + URLEncoder.encode(msg, "UTF-8");


        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, the request still goes out, but with an empty body.
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                if (pd != null) {
                    pd.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be JSON with Code and Message. A parse error or a missing
                    // key falls to the catch, which shows a generic toast.
                    int code = jsonObject.getInt("Code");
                    String msg = jsonObject.getString("Message");
                    if (code == 200) {
                        AppUtils.toast(RateUsActivity.this, msg);
                        AppPreferences.setRatingStatus(RateUsActivity.this, true);
                        // For example, 5 stars shows the store prompt, while 3 stars closes the
                        // activity right after the toast.
                        if (Urating > 3) {
                            showalert(RateUsActivity.this, "Please rate us on play store");
                        } else {
                            finish();
                        }

                    } else {

                        AppUtils.toast(RateUsActivity.this, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toast(RateUsActivity.this, "Something went wrong, please try after sometime...");
                }
            }
        });
        connector.execute(AppUtils.RateUs);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // Connectivity is checked first, then at least one star, then non-empty trimmed
                // feedback. The request is sent only when all three checks pass.
                if (AppUtils.isConnectingToInternet(this)) {

                    String res = reviewEdt.getText().toString().trim();
                    if (Urating < 1) {
                        AppUtils.toast(RateUsActivity.this, "Please rate us");
                    } else if (res.isEmpty()) {
                        AppUtils.toast(RateUsActivity.this, "Please provide your feedback");
                    } else {
                        RateUS("" + Urating, reviewEdt.getText().toString());
                    }
                } else {
                    AppUtils.toast(RateUsActivity.this, "No internet connection");
                }
                break;

            case R.id.notNowBtn:
                finish();
                break;
        }
    }
}
