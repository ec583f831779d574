/*
 * Shows the refer page, whose invite button builds a plain-text share message and opens the system
 * chooser. The message is the refer_message string followed by the app's store page built from the
 * package name and, when the stored referral code is not empty, the refer_code string formatted
 * with that code. It also sets the action bar title and turns the drawer indicator on.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

/**
 * Page 6 of the student home: refer a friend. "Invite" shares a message with the app's store
 * address and the student's referral code (stored at log-in) through the chooser.
 */
public class ReferFragment extends Fragment {

    private String title = "";
    private Context context;

    public ReferFragment() {
    }

    public static ReferFragment newInstance(String title) {
        ReferFragment fragment = new ReferFragment();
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
        View view = inflater.inflate(R.layout.fragment_refer, container, false);
        Button invite = (Button) view.findViewById(R.id.inviteBtn);
        invite.setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The code is read at click time, so a code stored after the view was built is still
            // used. An empty code adds nothing to the message.
            String code = AppPreferences.getRefferalCode(context);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_message)
                    + " https://play.google.com/store/apps/details?id=" + context.getPackageName()
                    + (code.isEmpty() ? "" : " " + getString(R.string.refer_code, code)));
            // createChooser lists every app that accepts plain text each time, instead of going
            // straight to a default app.
            startActivity(Intent.createChooser(share, getString(R.string.refer_invite)));
        });
        // Resets the action bar for a top-level page; the casts require an AppCompatActivity host
        // that is also a HomeActivity.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        return view;
    }
}
