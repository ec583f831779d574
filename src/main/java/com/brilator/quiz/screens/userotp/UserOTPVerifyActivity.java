/*
 * Sends the trimmed OTP as a URL-encoded form field through ServerConnector and handles the JSON
 * reply in its listener. A reply with Code 200 and a Payload object opens the quiz session with
 * the student's fields, then moves to InstructionActivity and closes this screen. Any other reply
 * shows the server's Message. The button is disabled while a request is in flight and enabled
 * again as soon as a reply arrives, whatever its outcome.
 */
package com.brilator.quiz.screens.userotp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.brilator.quiz.commons.session.QuizSessionManager;
import com.brilator.quiz.screens.instruction.InstructionActivity;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Quiz log-in: the student enters the OTP of their quiz, the server verifies it and names the
 * student and the quiz, which are kept in the quiz session; then the instructions open.
 */
public class UserOTPVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    EditText otp;
    Button verifyOtp;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_otp_verify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.quiz_otp_title));

        otp = (EditText) findViewById(R.id.otp);
        verifyOtp = (Button) findViewById(R.id.verifyOtp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        verifyOtp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verifyOtp) {
            // Trimmed, so input of only spaces counts as empty and is rejected.
            String code = otp.getText().toString().trim();
            if (code.isEmpty()) {
                AppUtils.toast(this, getResources().getString(R.string.quiz_otp_empty));
            } else {
                verify(code);
            }
        }
    }

    private void verify(String code) {
        try {
            // URL-encoding keeps characters such as & or = from breaking the form body; for
            // example "12 34" is sent as 12+34.
            String data = "otp=" + URLEncoder.encode(code, "UTF-8");
            ServerConnector connector = new ServerConnector(data);
            progressBar.setVisibility(View.VISIBLE);
            verifyOtp.setEnabled(false);
            connector.setDataDowmloadListner(response -> {
                progressBar.setVisibility(View.GONE);
                verifyOtp.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both conditions are needed: a 200 reply without Payload falls to the else
                    // branch and shows Message.
                    if (jsonObject.getInt("Code") == 200 && jsonObject.has("Payload")) {
                        JSONObject student = jsonObject.getJSONObject("Payload");
                        // student_id, student_name and quiz_id are read with getString, which
                        // throws when a field is absent and so reaches the generic toast; the
                        // other four use optString and fall back to a default instead.
                        new QuizSessionManager(this).createQuizLoginSession(
                                student.getString("student_id"), student.getString("student_name"),
                                student.getString("quiz_id"), student.optString("student_mobile"),
                                student.optString("student_email"), student.optString("student_gender"),
                                student.optString("student_image"));
                        startActivity(new Intent(this, InstructionActivity.class));
                        finish();
                    } else {
                        // getString throws when Message is absent, which the catch below turns
                        // into the generic toast.
                        AppUtils.toast(this, jsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    L.e("OTP verify: " + e);
                    AppUtils.toast(this, "Something went wrong, please try after sometime...");
                }
            });
            connector.execute("https://quiz.example/apknew/restquiz-otp-verify-student.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
