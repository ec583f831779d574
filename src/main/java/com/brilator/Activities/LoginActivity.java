/*
 * Runs the student login screen, which signs a user in four ways: email and password, Facebook,
 * Google, or a QR code holding the credentials. The email and QR paths go through LoginOperation,
 * whose reply comes back to this activity's own OnResponse. The Facebook and Google paths first
 * fill the shared str_emailid, str_name, str_socialid, profileimageurl and stype fields, then call
 * SocialLoginOperation, whose own listener reads those fields. Each successful reply is copied
 * into AppPreferences before the next screen opens with the back stack cleared. onCreate also
 * fetches the valid English score list and the agent configuration in the background.
 */
package com.brilator.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.brilator.Activities.asia.AsiaRegisterActivity;
import com.brilator.Activities.instituteConsultant.BarCodeScannerActivity;
import com.brilator.Activities.instituteConsultant.LoginInstOrConsActivity;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.brilator.quiz.screens.userotp.UserOTPVerifyActivity;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the ServerConnector listener for email and QR logins, the click handler for the login,
 * Google, Facebook and forgot buttons, and the failure listener for the Google API client.
 */
public class LoginActivity extends AppCompatActivity implements ServerConnector.onAsyncTaskComplete, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    RelativeLayout fblogin, googlelogin, login;
    /**
     * Sent as deviceToken by LoginOperation; execute and SocialLoginOperation overwrite it from
     * AppPreferences.getToken before building a request, but the QR path calls LoginOperation
     * directly and sends whatever value it holds at that moment.
     */
    String deviceId = "sdfdfg";
    /**
     * Sent unchanged as the deviceType value in both the email and social login requests.
     */
    String deviceType = "A";
    EditText email, password;
    TextView forgot, donthaveaccount;
    ProgressDialog pd;
    /**
     * These four fields are written by the Facebook and Google handlers just before
     * SocialLoginOperation runs, and read again by its listener when a social account is not yet
     * registered.
     */
    String str_emailid = "";
    String str_name = "";
    String str_socialid = "";
    String profileimageurl = "";
    /**
     * Social provider marker passed to the registration screen: "F" after a Facebook login, "G"
     * after a Google one.
     */
    String stype = "F";
    CheckBox checkbox;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches on it to pick out the
     * Google result before any other case.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Backs the "Click here to register now" text and opens registration with issocial set to
     * false, so the form starts empty instead of prefilled from a social account.
     */
    ClickableSpan termclickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(LoginActivity.this, AsiaRegisterActivity.class);
            intent.putExtra("issocial", false);
            startActivity(intent);
        }
    };
    /**
     * Stays null until the first Facebook attempt; onActivityResult forwards results to it only
     * once loginwithfb has created it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Read permissions asked of Facebook; the Graph request later reads only id, name and email.
     */
    private List<String> permissionNeeds = Arrays.asList("public_profile",
            "email", "user_birthday");

    /**
     * Marks this screen as the student login, starts the background fetches, wires up the views,
     * and then builds the Google client that signIn needs later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppPreferences.setLoginType(this, "student");
        getRequiredDataIfNotAvailable();
        init();
        setGp();
    }

    /**
     * The English score list is fetched only while no copy is stored, so after one successful save
     * later launches skip it; the agent details are fetched on every launch while online.
     */
    private void getRequiredDataIfNotAvailable() {
        if (AppPreferences.getValidEnglishScore(this).equalsIgnoreCase("")) {
            if (AppUtils.isConnectingToInternet(this)) {
                GetEnglishValidScore();
            }
        }

        if (AppUtils.isConnectingToInternet(this)) {
            GetAgentDetails();
        }
    }

    /**
     * Builds a Google API client that asks for the user's email. enableAutoManage ties the
     * client's connection to this activity's lifecycle and reports failures to onConnectionFailed.
     */
    public void setGp () {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }

    private void termAndCondition(TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder("I have read and agreed to the ");
        builder.append("Terms & Conditions");

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                WebviewActivity.openPage(LoginActivity.this, "Terms & Conditions", AppUtils.TermAnsCondition);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

                ds.setColor(getResources().getColor(R.color.colorAddMoreLink));
                ds.setUnderlineText(true);
            }
        };

        // The span covers only the text just appended: the prefix is 30 characters and the phrase
        // is 18, so it runs from 30 to 48.
        builder.setSpan(clickableSpan, builder.length() - "Terms & Conditions".length(), builder.length(), 0);
        builder.append(" and ");
        builder.append("Privacy Policy");

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                WebviewActivity.openPage(LoginActivity.this, "Privacy Policy", AppUtils.PrivacyPolicy);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

                ds.setColor(getResources().getColor(R.color.colorAddMoreLink));
                ds.setUnderlineText(true);
            }
        };

        // Same rule for the second link: after " and " the text is 53 characters long, and the
        // 14-character phrase is spanned from 53 to 67.
        builder.setSpan(clickableSpan1, builder.length() - "Privacy Policy".length(), builder.length(), 0);
        // Without LinkMovementMethod the TextView would draw the spans but ignore taps on them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Finds and wires every view; it must run before donthavespanable and termAndCondition, which
     * write into views it looks up.
     */
    private void init() {

        checkbox = findViewById(R.id.checkBox1);
        TextView textView = findViewById(R.id.textView2);
        fblogin = findViewById(R.id.fblogin);
        fblogin.setOnClickListener(this);
        googlelogin = findViewById(R.id.googlelogin);
        googlelogin.setOnClickListener(this);
        forgot = findViewById(R.id.forgot);
        forgot.setOnClickListener(this);
        donthaveaccount = findViewById(R.id.donthaveaccount);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        login.setOnClickListener(this);
        // The scan, quiz and organisation buttons use lambdas, while the other buttons share
        // onClick and are told apart by view id.
        findViewById(R.id.scanLogin).setOnClickListener(v -> openScan());
        findViewById(R.id.quizLogin).setOnClickListener(v -> openQuiz());
        findViewById(R.id.tv_org_login).setOnClickListener(v -> startActivity(new Intent(this, LoginInstOrConsActivity.class)));
        donthavespanable();
        termAndCondition(textView);

    }

    /**
     * "New user? " is 10 characters and the whole text is 36, so characters 0 to 10 get the
     * donthav1 colour and 10 to 36 are clickable and white.
     */
    private void donthavespanable() {
        String fulltext = "New user? " + "Click here to register now";
        SpannableString spannableString = new SpannableString(fulltext);
        spannableString.setSpan(termclickableSpan, "New user? ".length(), spannableString.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.donthav1)), 0, "New user? ".length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), "New user? ".length(), spannableString.length(), 0);
        donthaveaccount.setMovementMethod(LinkMovementMethod.getInstance());
        donthaveaccount.setText(spannableString);
    }

    /**
     * Checks the fields in order (email empty, email malformed, password empty) and stops at the
     * first failure with an error on that field. Only when all three checks pass and the device is
     * online does it send the login.
     */
    private void execute() {
        // Refreshes the device token from preferences right before each email login so the request
        // carries the current value.
        deviceId = AppPreferences.getToken(this);
        AppLogger.logD("", "deviceId " + deviceId);
        String strmail = email.getText().toString();
        String strpass = password.getText().toString();
        if (strmail.isEmpty()) {
            email.setError("Enter your email");
            email.requestFocus();
        } else if (!AppUtils.isEmailValid(email)) {
            email.setError("Enter valid email");
            email.requestFocus();
        } else if (strpass.isEmpty()) {
            password.setError("Enter your password");
            password.requestFocus();
        } else {
            AppUtils.hidekeyboard(getApplicationContext(), password);
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                LoginOperation(strmail, strpass);
            } else {
                AppUtils.toast(LoginActivity.this, "No internet connection");
            }
        }
    }

    /**
     * Shows a progress dialog that can't be dismissed by touching outside it, then posts the
     * credentials to the Login endpoint. The reply arrives in this activity's OnResponse, which
     * closes the dialog.
     */
    private void LoginOperation(String emailstr, String passord) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        if (pd != null) {
            pd.show();
        }
        String params = "";
        try {
            params = "username=" + URLEncoder.encode(emailstr, "UTF-8") + "&password=" + URLEncoder.encode(passord, "UTF-8") + "&deviceToken=" + URLEncoder.encode(deviceId, "UTF-8") + "&deviceType=" + URLEncoder.encode(deviceType, "UTF-8")
            + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This activity is the listener here, unlike the social path, which attaches its own
        // anonymous listener.
        ServerConnector asyncRequestNew = new ServerConnector(params);
        asyncRequestNew.setDataDowmloadListner(this);
        asyncRequestNew.execute(AppUtils.Login);
    }

    /**
     * Posts the social id and email to the SocialLogin endpoint. The callers must have filled the
     * str_ fields first, because the reply handler reads them when the account is not registered.
     */
    private void SocialLoginOperation(String socialId, String emailId) {

          deviceId = AppPreferences.getToken(this);

        // The Facebook callback may have shown the dialog of an earlier attempt again; it goes
        // before the field takes the new one.
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.show();
        if (pd != null) {
            pd.show();
        }
        String params = "";
        try {
            // Same encoding rules as LoginOperation, with socialid and email taking the place of
            // username and password.
            params = "socialid=" + URLEncoder.encode(socialId, "UTF-8") + "&email=" + URLEncoder.encode(emailId, "UTF-8") + "&deviceToken=" + URLEncoder.encode(deviceId, "UTF-8") + "&deviceType=" + URLEncoder.encode(deviceType, "UTF-8") +
                    "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServerConnector asyncRequestNew = new ServerConnector(params);
        // The reply goes to this dedicated listener rather than to the activity's OnResponse. It
        // closes the dialog, then either stores the profile and opens Home, or opens registration
        // prefilled with the social data.
        asyncRequestNew.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                AppLogger.logE("Response", response);
                if (pd != null) {
                    pd.dismiss();
                }
                try {
                    JSONObject jobjMain = new JSONObject(response);
                    // The returned value is discarded. getString throws when "Message" is missing,
                    // and that sends control to the catch so nothing further is processed.
                    jobjMain.getString("Message");
                    if (jobjMain.has("Code")) {
                        int code = jobjMain.getInt("Code");
                        if (code == 200) {
                            JSONObject Payload = jobjMain.getJSONObject("Payload");
                            // Compared with exactly "true", so any other value, including a
                            // different case, takes the registration branch.
                            String is_register = Payload.getString("registration_status");
                            Calendar calendar = Calendar.getInstance(Locale.getDefault());
                            String userId = Payload.getString("id");
                            // The current time is stored whether or not the account is already
                            // registered.
                            AppPreferences.setLastrateTime(LoginActivity.this, calendar.getTimeInMillis());
                            if (is_register.equals("true")) {
                                String fname = Payload.getString("firstname");
                                String lname = Payload.getString("lastname");
                                String mobile = Payload.getString("mobile_number");
                                String email = Payload.getString("email");
                                String gender = Payload.getString("gender");
                                String profile_image = Payload.getString("profile_image");
                                String country_id = Payload.getString("country_id");
                                String country_code = Payload.getString("country_code");
                                String profile_complete = Payload.getString("profile_completed");
                                // Unlike the email path, a missing isGlobalFormCompleted flag here
                                // counts as false instead of failing the parse.
                                boolean isGlobalFormComplete = Payload.has("isGlobalFormCompleted") ? Payload.getBoolean("isGlobalFormCompleted") : false;
                                String dob = Payload.has("dob") ? Payload.getString("dob") : null;
                                if (dob != null) {
                                    AppPreferences.setDateOfBirth(getApplicationContext(), dob);
                                }
                                // A missing referral code or agent id is stored as an empty
                                // string, so a previously saved agent id is overwritten.
                                final String referralCode = Payload.has(AppUtils.Key.KEY_REFERRAL_CODE) ? Payload.getString(AppUtils.Key.KEY_REFERRAL_CODE) : "";
                                String agentId = Payload.has(AppUtils.Key.KEY_AGENT_ID) ? Payload.getString(AppUtils.Key.KEY_AGENT_ID) : "";

                                AppPreferences.setIsSocialLogin(getApplicationContext(), true);
                                // Any value other than "N" marks the mini profile complete, so "Y"
                                // and "" both count as complete.
                                AppPreferences.setIsMiniProfileComplete(getApplicationContext(), !"N".equals(profile_complete));
                                AppPreferences.setGlobalProfileExists(getApplicationContext(), isGlobalFormComplete);
                                AppPreferences.setISUserOTPVERIFIED(getApplicationContext(), true);
                                AppPreferences.setIsWelcomecomplete(getApplicationContext(), true);
                                AppPreferences.setID(getApplicationContext(), userId);
                                AppPreferences.setAgentID(getApplicationContext(), agentId);
                                AppPreferences.setName(getApplicationContext(), fname + " " + lname);
                                AppPreferences.setFirstName(getApplicationContext(), fname);
                                AppPreferences.setLastName(getApplicationContext(), lname);
                                AppPreferences.setMobile(getApplicationContext(), mobile);
                                AppPreferences.setEmail(getApplicationContext(), email);
                                AppPreferences.setGender(getApplicationContext(), gender);
                                AppPreferences.setImage(getApplicationContext(), profile_image);
                                AppPreferences.setCountryCode(getApplicationContext(), country_code);
                                AppPreferences.setCountryId(getApplicationContext(), country_id);
                                AppPreferences.setUserLoggedIn(getApplicationContext(), true);
                                AppPreferences.setRefferalCode(getApplicationContext(), referralCode);
                                AppPreferences.setUserType(getApplicationContext(), "S");

                                    // The flags clear the task, so pressing back from Home does
                                    // not return to the login screen.
                                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);


                            } else {

                                // Registration receives the fields set by the Facebook or Google
                                // handler together with the user id from the server reply.
                                AppPreferences.setIsSocialLogin(getApplicationContext(), true);
                                Intent i = new Intent(LoginActivity.this, AsiaRegisterActivity.class);
                                i.putExtra("issocial", true);
                                i.putExtra("str_emailid", str_emailid);
                                i.putExtra("str_name", str_name);
                                i.putExtra("str_socialid", str_socialid);
                                i.putExtra("stype", stype);
                                i.putExtra("userid", userId);
                                i.putExtra("profileimageurl", profileimageurl);
                                startActivity(i);

                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        });
        asyncRequestNew.execute(AppUtils.SocialLogin);
    }


    /**
     * Handles the email and QR login reply. The server message is toasted whatever the code is;
     * only code 200 stores the profile and moves on. A missing Code or Message, or any missing
     * required payload field, throws into the catch, so nothing is stored and the screen stays.
     */
    @Override
    public void OnResponse(String response) {
        AppLogger.logD("", "login response " + response);
        Log.e("LoginResponce..", "" + response);
        if (pd != null) {
            pd.dismiss();
        }

        try {
            JSONObject jobjMain = new JSONObject(response);

            int status = jobjMain.getInt("Code");
            String message = jobjMain.getString("Message");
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
                // Required on this path: getBoolean throws when the flag is absent, so the whole
                // login reply is dropped.
                boolean isGlobalFormCompleted = Payload.getBoolean("isGlobalFormCompleted");
                final String referralCode = Payload.has(AppUtils.Key.KEY_REFERRAL_CODE) ? Payload.getString(AppUtils.Key.KEY_REFERRAL_CODE) : "";
                String dob = Payload.has("dob") ? Payload.getString("dob") : null;
                if (dob != null) {
                    AppPreferences.setDateOfBirth(getApplicationContext(), dob);
                }

                // Case-insensitive match, so "TRUE" and "true" both count as complete; anything
                // else sends the user to MiniProfileActivity.
                boolean isMiniProfileComplete = strIS_MINI_PROFILE_STATUS.equalsIgnoreCase("true");

                AppPreferences.setImage(getApplicationContext(), profile_image_url);
                AppPreferences.setUserLoggedIn(getApplicationContext(), true);
                AppPreferences.setIsMiniProfileComplete(getApplicationContext(), isMiniProfileComplete);
                AppPreferences.setGlobalProfileExists(getApplicationContext(), isGlobalFormCompleted);
                AppPreferences.setISUserOTPVERIFIED(getApplicationContext(), true);
                AppPreferences.setIsWelcomecomplete(getApplicationContext(), true);
                AppPreferences.setID(getApplicationContext(), userId);
                AppPreferences.setName(getApplicationContext(), f_name + " " + l_name);
                AppPreferences.setFirstName(getApplicationContext(), f_name);
                AppPreferences.setLastName(getApplicationContext(), l_name);
                AppPreferences.setMobile(getApplicationContext(), phone_no);
                AppPreferences.setEmail(getApplicationContext(), email);
                AppPreferences.setGender(getApplicationContext(), Gender);
                AppPreferences.setRefferalCode(getApplicationContext(), referralCode);
                AppPreferences.setUserType(getApplicationContext(), "S");
                // A complete mini profile opens Home. Otherwise the mini profile form opens in
                // create mode (isEdit false). Both clear the task.
                if (isMiniProfileComplete) {
                    Intent i = new Intent(this, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, MiniProfileActivity.class);
                    i.putExtra("isEdit", false);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Google and Facebook require the terms checkbox and a connection; the email login and
     * forgot-password buttons check neither the box nor the connection here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                execute();
                break;

            case R.id.googlelogin:

                if(checkbox.isChecked()){
                    if (AppUtils.isConnectingToInternet(this.getApplicationContext())) {
                        // Signs out of any cached Google account before starting a new sign-in.
                        // Sign-out is asynchronous and its result is not waited for.
                        signOut();
                        signIn();
                    } else {
                        AppUtils.toast(LoginActivity.this, "No internet connection");
                    }
                }else{
                    AppUtils.requestFocus(checkbox);
                    AppUtils.toast(LoginActivity.this,"You must read and agree to the Terms and Conditions to continue.");
                }

                break;
            case R.id.fblogin:

                if(checkbox.isChecked()){
                    if (AppUtils.isConnectingToInternet(this.getApplicationContext())) {
                        loginwithfb();
                    } else {
                        AppUtils.toast(LoginActivity.this, "No internet connection");
                    }
                }else{
                    AppUtils.requestFocus(checkbox);
                    AppUtils.toast(LoginActivity.this,"You must read and agree to the Terms and Conditions to continue.");
                }
                break;

            case R.id.forgot:
                Intent i = new Intent(this, ForgotPasswordActivity.class);
                startActivity(i);

        }
    }


    /**
     * Opens the OTP verification screen of the quiz flow, with no checks first.
     */
    public void openQuiz() {
        startActivity(new Intent(this, UserOTPVerifyActivity.class));
    }


    /**
     * Calls sign-out only when the client has been built by setGp.
     */
    private void signOut() {
        if (mGoogleApiClient != null) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });
        }

    }


    /**
     * Clears the Facebook session when the screen is destroyed, so the next Facebook login starts
     * with no session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().logOut();
    }

    /**
     * Initialises the SDK, clears any previous Facebook session, creates a fresh CallbackManager
     * and starts the login. The result comes back through onActivityResult, which forwards it to
     * mCallbackManager and so reaches the callback registered below.
     */
    private void loginwithfb() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(
                this,
                permissionNeeds);
        // Register a callback for response from Facebook SDK

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {
                        // After a successful login, a Graph "me" request fetches id, name and
                        // email asynchronously. Its completion handler fills the shared social
                        // fields and calls SocialLoginOperation.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        try {

                                            if (pd != null) {
                                                pd.show();
                                            }
                                            // Email is read only when Facebook returns it; if not,
                                            // str_emailid keeps whatever it held before. A missing
                                            // name or id throws into the catch, which shows "Try
                                            // again".
                                            if (object.has("email")) {
                                                str_emailid = object.getString("email");
                                            }
                                            str_name = object.getString("name");
                                            str_socialid = object.getString("id");
                                            // Builds the large profile picture address from the
                                            // Facebook id.
                                            profileimageurl = "https" + "://graph.facebook.com/" + str_socialid + "/picture?type=large";
                                            stype = "F";
                                            if (AppUtils.isConnectingToInternet(LoginActivity.this)) {
                                                SocialLoginOperation(str_socialid, str_emailid);
                                            } else {
                                                AppUtils.toast(LoginActivity.this, "No internet connection");
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                });

                        // Restricts the Graph reply to the three fields the handler reads.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        AppLogger.logE("dd", "facebook login canceled");
                        Toast.makeText(getApplicationContext(), "Facebook Login Cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        AppLogger.logE("dd", "facebook login failed error");
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try Again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Fetches the agent configuration with a GET and an empty body. On code 200 with a payload
     * holding app_agent_id, that value is stored as the agent id; any other code toasts the server
     * message.
     */
    private void GetAgentDetails() {
        ServerConnector asyncRequestNew = new ServerConnector("");
        asyncRequestNew.setIsget(true);
        asyncRequestNew.setDataDowmloadListner(response -> {
            try {
                L.e("Agent Details : " + response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("Code");
                String message = jsonObject.getString("Message");
                if (code == 200) {
                    if (jsonObject.has("Payload")) {
                        JSONObject payload = jsonObject.getJSONObject("Payload");
                        if (payload.has("app_agent_id")) {
                            AppPreferences.setAgentID(this, payload.getString("app_agent_id"));
                        }
                    }
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        asyncRequestNew.execute("https://www.portal.example/apknew/rest/agents/sample_client/configurations.php");
    }

    /**
     * Routes results by code: the Google sign-in request code first, then the scanner's result
     * code 1042, and otherwise the Facebook callback manager if it has been created.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);
        } else if (resultCode == 1042) {
            String scanCode = data.getStringExtra("scan code");
            L.e("Scan QR Code : " + scanCode);
            if (scanCode != null) {
                // A QR code is accepted only if it contains the separator; it is split into email
                // (first part) and password (second part).
                if (scanCode.indexOf("_@@@@@_@@@@@_") != -1) {
                   try {
                       String[] split = scanCode.split("_@@@@@_@@@@@_", -1);
                       L.e("LENGTH : " + split.length);
                       String str_emailid = split[0];
                       String strpass = split[1];
                       if (AppUtils.isConnectingToInternet(LoginActivity.this.getApplicationContext())) {
                           // Either part empty shows "Wrong QR Code" instead of calling the
                           // server.
                           if (!"".equals(str_emailid) && !"".equals(strpass))
                               LoginOperation(str_emailid, strpass);
                           else
                               Toast.makeText(this, "Wrong QR Code", Toast.LENGTH_SHORT).show();
                       } else {
                           AppUtils.showToastShort(LoginActivity.this.getApplicationContext(), "No internet connection");
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                } else {
                    Toast.makeText(this, "Wrong QR Code", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * A failed Google client connection is only logged; the user sees no message.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.logE("failed_coonection", "");
    }

    /**
     * The result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only a successful result with an account fills the shared fields and calls
     * SocialLoginOperation. A failed result does nothing visible, and a success with no account
     * shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        AppLogger.logD("", "handleSignInResult:" + result);
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                str_socialid = acct.getId();
                // Marks this as a Google login for the registration screen, which receives stype
                // as an extra.
                stype = "G";
                str_emailid = acct.getEmail();
                str_name = acct.getDisplayName();
                // The profile image address is updated only when Google supplies a photo;
                // otherwise the earlier value stays.
                if (acct.getPhotoUrl() != null)
                    profileimageurl = acct.getPhotoUrl().toString();

                if (AppUtils.isConnectingToInternet(this)) {
                    SocialLoginOperation(str_socialid, str_emailid);
                } else {
                    AppUtils.toast(LoginActivity.this, "No internet connection");
                }
            } else {
                Toast.makeText(this, "Sign-In Failed Try Again", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Posts the stored agent id to the Valid_Exams endpoint and caches the whole raw reply in
     * AppPreferences, so getRequiredDataIfNotAvailable stops fetching once one has been saved.
     */
    private void GetEnglishValidScore() {
        String params = "";
        try {
            // The agent id is read at call time; onCreate calls this before GetAgentDetails, whose
            // reply may change the stored id only afterwards.
            params = AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServerConnector asyncRequestNew = new ServerConnector(params);
        asyncRequestNew.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {

                try {
                    JSONObject jobjMain = new JSONObject(response);
                    int Code = jobjMain.getInt("Code");
                    if (Code == 200) {
                        // getJSONArray throws if "exams" is absent or is not an array, which jumps
                        // to the catch before the reply is stored.
                        JSONObject Payload = jobjMain.getJSONObject("Payload");
                        // only store the response when it carries an exams list
                        Payload.getJSONArray("exams");
                        AppPreferences.setValidEnglishScore(LoginActivity.this, response);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
        asyncRequestNew.execute(AppUtils.Valid_Exams);

    }


    /**
     * Opens the scanner at once when the camera permission is held; otherwise it asks for the
     * permission, and the scanner opens from onRequestPermissionsResult.
     */
    public void openScan() {
        if (checkCameraPermission()) {
            openScanActivity();
        } else {
            requestCameraPermission();
        }
    }


    /**
     * The request code 1042 is the number onActivityResult checks as the result code for scanner
     * replies.
     */
    private void openScanActivity() {
        startActivityForResult(new Intent(getApplicationContext(), BarCodeScannerActivity.class), 1042);
    }

    /**
     * Checked against the application context on every tap, so a permission granted in the system
     * settings takes effect without restarting the screen.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // When Android says a rationale should be shown, the user is sent toward the app settings
        // dialog and no permission request is made; otherwise the system prompt is shown with
        // request code 1012.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AppUtils.openSettingIntentDialog(getApplicationContext(), "Camera permission is required. Please allow this permission in App Settings.");
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1012);
        }
    }

    /**
     * A grant under code 1012 opens the scanner straight away; a denial or an empty result array
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1012 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            openScanActivity();

        } else if (requestCode == 1014) {

            int result = grantResults[0];
        }
    }
}
