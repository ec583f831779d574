/*
 * Validates an email, sends it with the stored agent ID to the forgot-password endpoint and reacts
 * to the server's reply. ForgotPasswordOperation opens a progress dialog and starts the request
 * with this activity as listener. OnResponse closes the dialog, toasts the server's Message and
 * closes the screen on code 200.
 */
package com.brilator.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Forgot password: asks the server for a password reset for an email and shows its answer. On
 * success the user is back on the log-in screen.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements ServerConnector.onAsyncTaskComplete {

    EditText email;
    Button submit;
    /**
     * Kept so OnResponse can dismiss the dialog opened for the request.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Forgot password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        email = (EditText) findViewById(R.id.email);
        submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(view -> execute());
    }

    private void execute() {
        String strmail = email.getText().toString().trim();
        // The checks run in order: empty field, then format, then connectivity. Each failure stops
        // there without sending a request.
        if (strmail.isEmpty()) {
            email.setError("Enter your email");
            email.requestFocus();
        } else if (!AppUtils.isEmailValid(email)) {
            email.setError("Enter valid email");
            email.requestFocus();
        } else {
            // The keyboard is hidden before the connectivity check, so it closes even when no
            // request is sent.
            AppUtils.hidekeyboard(getApplicationContext(), email);
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                ForgotPasswordOperation(strmail);
            } else {
                AppUtils.toast(ForgotPasswordActivity.this, "No internet connection");
            }
        }
    }

    private void ForgotPasswordOperation(String emailstr) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Stays empty if encoding throws, and the request is then sent with no parameters.
        String params = "";
        try {
            params = "email=" + URLEncoder.encode(emailstr, "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServerConnector asyncRequestNew = new ServerConnector(params);
        asyncRequestNew.setDataDowmloadListner(this);
        asyncRequestNew.execute(AppUtils.ForgotPassword);
    }

    @Override
    public void OnResponse(String response) {
        L.e("Forgot password : " + response);
        // Dismissed before parsing, so a malformed reply cannot leave the dialog on screen.
        if (pd != null) {
            pd.dismiss();
        }
        try {
            JSONObject jobjMain = new JSONObject(response);
            int status = jobjMain.getInt("Code");
            // The Message is shown whatever the code; only 200 closes the screen, and other codes
            // leave the form open for another try.
            AppUtils.toast(this, jobjMain.getString("Message"));
            if (status == 200) {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
