/*
 * Loads one course from the server and fills a read-only details layout with it. onCreate binds
 * the views and, when the device is online, calls GetDetails with the id. GetDetails hides the
 * layout behind a progress bar and posts the form-encoded course, agent and user ids through
 * ServerConnector to the course-details endpoint. The callback shows the layout only when Code is
 * 200; any other code shows the server's Message as a toast, and the layout stays hidden.
 */
package com.brilator.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course the student reached through the counsellor's CRM (extra "courceID"): its title,
 * institute, duration, fees, intakes and description, read only.
 */
public class CrmCourseDetailActivity extends AppCompatActivity {

    private ProgressBar progress;
    private LinearLayout base_layout;
    private TextView titleTxt, instituteTxt, durationTxt, feeTxt, intakeTxt, descriptionTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_course_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Course Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        progress = (ProgressBar) findViewById(R.id.progress);
        base_layout = (LinearLayout) findViewById(R.id.base_layout);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        instituteTxt = (TextView) findViewById(R.id.instituteTxt);
        durationTxt = (TextView) findViewById(R.id.durationTxt);
        feeTxt = (TextView) findViewById(R.id.feeTxt);
        intakeTxt = (TextView) findViewById(R.id.intakeTxt);
        descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);

        String courceID = getIntent().getStringExtra("courceID");
        if (AppUtils.isConnectingToInternet(this)) {
            // A missing id is sent as an empty course_id, leaving the server to answer with its
            // error message.
            GetDetails(courceID == null ? "" : courceID);
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    private void GetDetails(String id) {
        progress.setVisibility(View.VISIBLE);
        base_layout.setVisibility(View.GONE);
        String data = "";
        try {
            // Each value is URL-encoded as UTF-8 so that ids containing & or = cannot break the
            // form body. If encoding throws, data stays "" and the request is sent with an empty
            // body.
            data = "course_id=" + URLEncoder.encode(id, "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8")
                    + "&user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            // The spinner is hidden on any response, before parsing. A reply that fails to parse
            // is caught below and leaves the layout hidden.
            progress.setVisibility(View.GONE);
            try {
                L.e("CRM course details : " + response);
                JSONObject object = new JSONObject(response);
                if (object.getInt("Code") == 200) {
                    JSONObject payload = object.getJSONObject("Payload");
                    base_layout.setVisibility(View.VISIBLE);
                    titleTxt.setText(payload.optString("title"));
                    instituteTxt.setText(payload.optString("institute_name"));
                    durationTxt.setText("Duration : " + payload.optString("duration"));
                    JSONObject charges = payload.optJSONObject("charges");
                    // With no charges object the fee text is cleared. Otherwise both fees are
                    // shown on two lines, e.g. "Tuition fee : 5000\nApplication fee : 100".
                    feeTxt.setText(charges == null ? "" : "Tuition fee : " + charges.optString("tution_fee")
                            + "\nApplication fee : " + charges.optString("application_fee"));
                    StringBuilder intakes = new StringBuilder();
                    JSONArray intakeArray = payload.optJSONArray("intake");
                    // A missing intake array ends the loop at once. With messages A and B the text
                    // becomes "A\nB", because a newline goes only between messages.
                    for (int i = 0; intakeArray != null && i < intakeArray.length(); i++) {
                        if (i > 0) {
                            intakes.append("\n");
                        }
                        intakes.append(intakeArray.getJSONObject(i).optString("message"));
                    }
                    intakeTxt.setText(intakes.toString());
                    // The description is HTML, so it is rendered as styled text rather than shown
                    // with raw tags.
                    descriptionTxt.setText(Html.fromHtml(payload.optString("description")));
                } else {
                    AppUtils.toast(this, object.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.CoursesDetail);
    }
}
