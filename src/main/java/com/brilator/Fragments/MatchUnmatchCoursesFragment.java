package com.brilator.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilator.HomeActivity;
import com.brilator.R;

/**
 * Page 3 of the student home: the courses that match the student's mini profile, the page the
 * mini profile's "Continue" leads to. No request of the app lists courses, so it tells the
 * student that none are there yet.
 */
public class MatchUnmatchCoursesFragment extends Fragment {

    private String title = "";
    private Context context;

    public MatchUnmatchCoursesFragment() {
    }

    public static MatchUnmatchCoursesFragment newInstance(String title) {
        MatchUnmatchCoursesFragment fragment = new MatchUnmatchCoursesFragment();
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
        View view = inflater.inflate(R.layout.fragment_match_unmatch_courses, container, false);
        ((TextView) view.findViewById(R.id.nodata)).setText(R.string.no_matched_courses);
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        return view;
    }
}
