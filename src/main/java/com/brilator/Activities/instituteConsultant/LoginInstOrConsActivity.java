/*
 * Checks the email and password fields, then posts them with the device token to InstOrConsLogin.
 * On Code 200 the payload is written to AppPreferences, the login type is set to "other" and
 * HomeInstAgentActivity starts in a cleared task. The server's Message is toasted whenever the
 * answer parses. A ProgressDialog covers the request and is dismissed in the listener's finally
 * block, so it closes on every path, errors included.
 */
package com.brilator.Activities.instituteConsultant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * Log-in of agents, institutes and organisations (login type "other"). On success it stores the
 * session, with the user type that every organisation request sends, and opens
 * HomeInstAgentActivity.
 */
public class LoginInstOrConsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_email, et_password;
    private Button btn_login;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_inst_or_cons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Agent / Institute Login");
        toolbar.setNavigationOnClickListener(view -> finish());

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the login button registers this listener.
        if (view.getId() == R.id.btn_login) {
            // Both fields are trimmed, so a password of spaces only counts as empty. A password is
            // sent without its leading and trailing spaces.
            String email = et_email.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            // The checks run in order: email, password, then connectivity. The first one that
            // fails shows a toast, and an empty field also gets focus.
            if (email.isEmpty()) {
                AppUtils.toast(this, "Please enter email");
                AppUtils.requestFocus(et_email);
            } else if (password.isEmpty()) {
                AppUtils.toast(this, "Please enter password");
                AppUtils.requestFocus(et_password);
            } else if (!AppUtils.isConnectingToInternet(this)) {
                AppUtils.toast(this, "No internet connection");
            } else {
                loginTask(email, password);
            }
        }
    }

    private void loginTask(String email, String password) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        // Touches outside the dialog don't close it. It is dismissed in the listener's finally
        // block.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String data = "";
        try {
            data = "username=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&deviceToken=" + URLEncoder.encode(AppPreferences.getToken(this), "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("A", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(data);
        serverConnector.setDataDowmloadListner(response -> {
            L.e("Login Response : " + response);
            try {
                // The return still runs the finally block, so the dialog closes on a failed
                // request as well.
                if (response == null) {
                    AppUtils.toast(this, "Server error!");
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                // Message is read first, so an answer without it throws before anything is stored.
                String message = jsonObject.getString("Message");
                if (jsonObject.getInt("Code") == 200) {
                    JSONObject payload = jsonObject.getJSONObject("Payload");
                    // getString throws on a missing key and aborts the rest. A missing user_type
                    // leaves the new ID stored, but no user type and no logged-in flag.
                    AppPreferences.setID(this, payload.getString("userid"));
                    AppPreferences.setUserType(this, payload.getString("user_type"));
                    AppPreferences.setName(this, AppUtils.parseJsonValue(payload, "name"));
                    AppPreferences.setEmail(this, AppUtils.parseJsonValue(payload, "email"));
                    AppPreferences.setMobile(this, AppUtils.parseJsonValue(payload, "mobile"));
                    AppPreferences.setImage(this, AppUtils.parseJsonValue(payload, "profile_image"));
                    AppPreferences.setUniqueCode(this, AppUtils.parseJsonValue(payload, "unica_code"));
                    AppPreferences.setAttendingEvent(this, AppUtils.parseJsonValue(payload, "attending_event"));
                    AppPreferences.setMandatoryEventId(this, AppUtils.parseJsonValue(payload, "event_id"));
                    AppPreferences.setQbId(this, AppUtils.parseJsonValue(payload, "qbId"));
                    // The login type and the logged-in flag are set last, so a failure earlier in
                    // the chain never marks the user as logged in.
                    AppPreferences.setLoginType(this, "other");
                    AppPreferences.setUserLoggedIn(this, true);

                    Intent intent = new Intent(this, HomeInstAgentActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the task first, so Back from the
                    // home screen can't return to this log-in.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                // The toast appears on success as well. For a non-200 answer it is the only
                // feedback the user gets.
                AppUtils.toast(this, message);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
        serverConnector.execute(AppUtils.InstOrConsLogin);
    }
}
