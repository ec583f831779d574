package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

/**
 * The launcher: a logged-in student goes to the student home, a logged-in agent, institute or
 * organisation user (login type "other") to theirs, and anyone else to the log-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Class<?> next = LoginActivity.class;
        if (AppPreferences.isUserLoggedIn(this)) {
            next = "other".equals(AppPreferences.getLoginType(this)) ? HomeInstAgentActivity.class : HomeActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
