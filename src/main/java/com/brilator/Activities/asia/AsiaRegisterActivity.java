/*
 * Validates the registration form, posts it form-encoded to the AsiaRegister endpoint and, on Code
 * 200, stores the returned profile in AppPreferences before opening the welcome screen as a fresh
 * task. init fills the form from intent extras in social mode; execute checks the fields and stops
 * at the first problem; RegisterOperation shows a progress dialog and starts the request with this
 * activity as listener; OnResponse dismisses the dialog and handles the reply. The social id,
 * type, user id and picture are sent in every request, as empty strings in the plain flow.
 */
package com.brilator.Activities.asia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Activities.WelcomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registration form of a new student. Opened from the log-in screen either plain ("issocial" false)
 * or after a Google/Facebook sign-in that the server did not know ("issocial" true), with the name,
 * email, social id and type and the id to register under filled in. It creates the account, stores
 * the session as the e-mail log-in does, and opens the welcome screen.
 */
public class AsiaRegisterActivity extends AppCompatActivity implements ServerConnector.onAsyncTaskComplete {

    EditText firstname, lastname, email, mobile, password;
    Button register;
    ProgressDialog pd;
    /**
     * Read once in init; decides whether the password field is hidden, required and sent.
     */
    boolean issocial = false;
    /**
     * This and the next three hold the social sign-in extras and stay empty in the plain flow.
     */
    String str_socialid = "";
    String stype = "";
    String userid = "";
    String profileimageurl = "";
    /**
     * Sent as deviceType with every registration.
     */
    String deviceType = "A";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asia_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        init();
    }

    private void init() {
        firstname = (EditText) findViewById(R.id.et_first_name);
        lastname = (EditText) findViewById(R.id.et_last_name);
        email = (EditText) findViewById(R.id.email);
        mobile = (EditText) findViewById(R.id.et_mobile);
        password = (EditText) findViewById(R.id.password);
        register = (Button) findViewById(R.id.btn_register);
        register.setOnClickListener(view -> execute());

        Intent intent = getIntent();
        issocial = intent.getBooleanExtra("issocial", false);
        if (issocial) {
            str_socialid = valueOf(intent.getStringExtra("str_socialid"));
            stype = valueOf(intent.getStringExtra("stype"));
            userid = valueOf(intent.getStringExtra("userid"));
            profileimageurl = valueOf(intent.getStringExtra("profileimageurl"));
            String str_name = valueOf(intent.getStringExtra("str_name")).trim();
            // The name splits at its first space: "Ann Mary Lee" gives first name "Ann" and last
            // name "Mary Lee", and a name with no space fills only the first name.
            int space = str_name.indexOf(' ');
            firstname.setText(space < 0 ? str_name : str_name.substring(0, space));
            lastname.setText(space < 0 ? "" : str_name.substring(space + 1).trim());
            email.setText(valueOf(intent.getStringExtra("str_emailid")));
            // The social account signs the user in, so no password is asked for.
            password.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a missing extra into an empty string so the trim and URLEncoder.encode calls never
     * meet null.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * Checks run in this order and stop at the first failure, which gets the error mark and focus:
     * first name, email present, email format, then a password in the plain flow only; last name
     * and mobile are optional.
     */
    private void execute() {
        String strfirst = firstname.getText().toString().trim();
        String strmail = email.getText().toString().trim();
        String strpass = password.getText().toString();
        if (strfirst.isEmpty()) {
            firstname.setError("Enter your first name");
            firstname.requestFocus();
        } else if (strmail.isEmpty()) {
            email.setError("Enter your email");
            email.requestFocus();
        } else if (!AppUtils.isEmailValid(email)) {
            email.setError("Enter valid email");
            email.requestFocus();
        } else if (!issocial && strpass.isEmpty()) {
            password.setError("Enter your password");
            password.requestFocus();
        } else {
            AppUtils.hidekeyboard(getApplicationContext(), email);
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                // The social flow sends an empty password whatever the hidden field holds.
                RegisterOperation(strfirst, lastname.getText().toString().trim(), strmail,
                        mobile.getText().toString().trim(), issocial ? "" : strpass);
            } else {
                AppUtils.toast(AsiaRegisterActivity.this, "No internet connection");
            }
        }
    }

    /**
     * The dialog stays up until OnResponse dismisses it. Every value is URL-encoded as UTF-8, and
     * the device token and agent id from AppPreferences go along.
     */
    private void RegisterOperation(String fname, String lname, String emailstr, String mobilestr, String passord) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String params = "";
        try {
            params = "firstname=" + URLEncoder.encode(fname, "UTF-8") + "&lastname=" + URLEncoder.encode(lname, "UTF-8")
                    + "&email=" + URLEncoder.encode(emailstr, "UTF-8") + "&mobile_number=" + URLEncoder.encode(mobilestr, "UTF-8")
                    + "&password=" + URLEncoder.encode(passord, "UTF-8")
                    + "&socialid=" + URLEncoder.encode(str_socialid, "UTF-8") + "&stype=" + URLEncoder.encode(stype, "UTF-8")
                    + "&userid=" + URLEncoder.encode(userid, "UTF-8") + "&profile_image=" + URLEncoder.encode(profileimageurl, "UTF-8")
                    + "&deviceToken=" + URLEncoder.encode(AppPreferences.getToken(this), "UTF-8") + "&deviceType=" + URLEncoder.encode(deviceType, "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServerConnector asyncRequestNew = new ServerConnector(params);
        asyncRequestNew.setDataDowmloadListner(this);
        asyncRequestNew.execute(AppUtils.AsiaRegister);
    }

    @Override
    public void OnResponse(String response) {
        AppLogger.logD("", "register response " + response);
        if (pd != null) {
            pd.dismiss();
        }
        // A non-JSON reply or a missing Payload key jumps to the catch before any setter runs,
        // leaving the user on the form with nothing stored.
        try {
            JSONObject jobjMain = new JSONObject(response);
            int status = jobjMain.getInt("Code");
            String message = jobjMain.getString("Message");
            // The server's Message is shown for success and failure alike.
            AppUtils.toast(this, message);

            if (status == 200) {
                JSONObject Payload = jobjMain.getJSONObject("Payload");

                String userId = Payload.getString("userid");
                String f_name = Payload.getString("firstname");
                String l_name = Payload.getString("lastname");
                String phone_no = Payload.getString("mobileNumber");
                String email = Payload.getString("email");
                String Gender = Payload.getString("gender");
                String profile_image_url = Payload.getString("profile_image");
                String strIS_MINI_PROFILE_STATUS = Payload.getString("mini_profile_status");
                boolean isGlobalFormCompleted = Payload.getBoolean("isGlobalFormCompleted");
                // The referral code is optional in the reply; without it an empty code is stored.
                final String referralCode = Payload.has(AppUtils.Key.KEY_REFERRAL_CODE) ? Payload.getString(AppUtils.Key.KEY_REFERRAL_CODE) : "";

                AppPreferences.setImage(getApplicationContext(), profile_image_url);
                AppPreferences.setUserLoggedIn(getApplicationContext(), true);
                AppPreferences.setIsSocialLogin(getApplicationContext(), issocial);
                // mini_profile_status arrives as a string and counts as complete only when it
                // reads "true" in any letter case.
                AppPreferences.setIsMiniProfileComplete(getApplicationContext(), strIS_MINI_PROFILE_STATUS.equalsIgnoreCase("true"));
                AppPreferences.setGlobalProfileExists(getApplicationContext(), isGlobalFormCompleted);
                AppPreferences.setISUserOTPVERIFIED(getApplicationContext(), true);
                // The welcome screen sets this once its picture step is done.
                AppPreferences.setIsWelcomecomplete(getApplicationContext(), false);
                AppPreferences.setID(getApplicationContext(), userId);
                // The display name joins both parts with one space, so an empty last name leaves a
                // trailing space.
                AppPreferences.setName(getApplicationContext(), f_name + " " + l_name);
                AppPreferences.setFirstName(getApplicationContext(), f_name);
                AppPreferences.setLastName(getApplicationContext(), l_name);
                AppPreferences.setMobile(getApplicationContext(), phone_no);
                AppPreferences.setEmail(getApplicationContext(), email);
                AppPreferences.setGender(getApplicationContext(), Gender);
                AppPreferences.setRefferalCode(getApplicationContext(), referralCode);
                AppPreferences.setUserType(getApplicationContext(), "S");

                Intent i = new Intent(this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops the log-in and registration screens from the back
                // stack, so Back from the welcome screen does not return to this form.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
