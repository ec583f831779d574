/*
 * Fetches one job_abroad record for the current user and agent, and fills the description and
 * number views from it. The number is also kept in whatsappNumber. The Call button's listener
 * reads that field when tapped, so it dials the latest loaded value.
 */
package com.brilator.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Page 15 of the student home: working abroad. It shows what JOB_ABROAD tells (Payload.job_abroad:
 * description and the counsellor's number), and "Call" dials the number.
 */
public class JobAbroadActivity extends AppCompatActivity {

    private TextView description, number;
    private Button call;
    /**
     * Empty until a reply supplies a number; the Call button stays hidden while it is empty.
     */
    private String whatsappNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_abroad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        description = (TextView) findViewById(R.id.description);
        number = (TextView) findViewById(R.id.number);
        call = (Button) findViewById(R.id.callBtn);
        // Hidden at start so there is nothing to dial before the reply arrives.
        call.setVisibility(View.GONE);
        // Reads the field at tap time rather than capturing a value here.
        call.setOnClickListener(v -> AppUtils.openDialer(JobAbroadActivity.this, whatsappNumber));

        if (AppUtils.isConnectingToInternet(this)) {
            getJobAbroad();
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    private void getJobAbroad() {
        String data = "";
        try {
            // If encoding fails, the request still goes out with an empty body.
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            try {
                L.e(response);
                JSONObject jResults = new JSONObject(response);
                // Code is compared as text, ignoring case, against "200".
                if ("200".equalsIgnoreCase(jResults.getString("Code"))) {
                    JSONObject jobAbroad = jResults.getJSONObject("Payload").optJSONObject("job_abroad");
                    // Without a job_abroad object the screen keeps its empty views and the hidden
                    // button.
                    if (jobAbroad != null) {
                        description.setText(AppUtils.parseJsonValue(jobAbroad, "description"));
                        whatsappNumber = AppUtils.parseJsonValue(jobAbroad, "whatsapp_number");
                        number.setText(whatsappNumber);
                        // An empty number hides the button again, so a reply without one leaves
                        // nothing to tap.
                        call.setVisibility("".equals(whatsappNumber) ? View.GONE : View.VISIBLE);
                    }
                } else {
                    AppUtils.toast(JobAbroadActivity.this, jResults.getString("Message"));
                }
            } catch (Exception e) {
                // Parse failures are only logged; no toast is shown.
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.JOB_ABROAD);
    }
}
