/*
 * Shows the settings page and wires its four actions. Editing preferences opens
 * MiniProfileActivity with isEdit set to true. Terms and privacy open in the web view with the
 * addresses held in AppUtils. Log out clears the stored logged-in flag and starts LoginActivity in
 * a fresh task. Like the other home pages, it restores the action bar title and turns the drawer
 * indicator on.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilator.Activities.LoginActivity;
import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Activities.WebviewActivity;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;

/**
 * Page 13 of the student home: edit the study preferences (the mini profile), read the terms and
 * the privacy policy, or log out.
 */
public class SettingsFragment extends Fragment {

    private String title = "";
    private Context context;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance(String title) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
        }
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.editPreferences).setOnClickListener(v -> {
            Intent intent = new Intent(context, MiniProfileActivity.class);
            // Passes isEdit as true, so MiniProfileActivity is launched as an edit of the existing
            // preferences.
            intent.putExtra("isEdit", true);
            startActivity(intent);
        });
        view.findViewById(R.id.terms).setOnClickListener(v ->
                WebviewActivity.openPage(context, getString(R.string.settings_terms), AppUtils.TermAnsCondition));
        view.findViewById(R.id.privacy).setOnClickListener(v ->
                WebviewActivity.openPage(context, getString(R.string.settings_privacy), AppUtils.PrivacyPolicy));
        view.findViewById(R.id.logout).setOnClickListener(v -> {
            // The flag is written before the login page starts, so it is already false when
            // LoginActivity comes up.
            AppPreferences.setUserLoggedIn(context, false);
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the task, HomeActivity
            // included, so Back from the login page can't return to the student pages.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        // The casts require the host to be an AppCompatActivity that is also a HomeActivity.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        return view;
    }
}
