/*
 * Lists the students taking part in a student fair, reusing EventParticipantsListFragment in
 * MODE_STUDENTS. onCreateView only sets the action bar title and drawer indicator, then lets the
 * parent build the list.
 */
package com.brilator.Fragments.student;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Fragments.organizationRelatedFragments.EventParticipantsListFragment;

/** The students taking part in a student fair, as a paged list. */
public class AllStudentParticipantsFragment extends EventParticipantsListFragment {
    public static final String TAG = AllStudentParticipantsFragment.class.getSimpleName();

    public static AllStudentParticipantsFragment newInstance(String mandatoryEventId) {
        AllStudentParticipantsFragment fragment = new AllStudentParticipantsFragment();
        // arguments packs the event id together with the mode, which the parent reads to pick what
        // it loads.
        fragment.setArguments(arguments(mandatoryEventId, MODE_STUDENTS));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must be a HomeInstAgentActivity, since it is cast to it for the drawer
        // toggle.
        Context context = getActivity();
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Student Participants");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
        // The action bar is set up before the parent inflates and loads the list.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
