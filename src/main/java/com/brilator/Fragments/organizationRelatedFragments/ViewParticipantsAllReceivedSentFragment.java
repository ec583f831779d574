/*
 * Hosts three tabbed lists of one event's participants: ALL, RECEIVED and SENT. Each tab is an
 * EventParticipantsListFragment built with the same event id and a different mode constant.
 * newInstance stores the id in the arguments and onCreate reads it back. onCreateView sets the
 * action bar, puts the three pages in a ViewPager and binds the TabLayout to it. The host must be
 * a HomeInstAgentActivity.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.R;

/**
 * The participants of an event in three tabs: all of them, the meeting requests received and the
 * requests sent. Each tab reloads on its own refresh broadcast.
 */
public class ViewParticipantsAllReceivedSentFragment extends Fragment {
    public static final String TAG = ViewParticipantsAllReceivedSentFragment.class.getSimpleName();

    /**
     * Saved in onAttach; restoreActionbar casts it to both AppCompatActivity and
     * HomeInstAgentActivity.
     */
    private Context context;
    private String mandatoryEventId = "";

    public static ViewParticipantsAllReceivedSentFragment newInstance(String mandatoryEventId) {
        ViewParticipantsAllReceivedSentFragment fragment = new ViewParticipantsAllReceivedSentFragment();
        Bundle args = new Bundle();
        args.putString("mandatory event id", mandatoryEventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes; without arguments the id stays "".
        if (getArguments() != null) {
            mandatoryEventId = getArguments().getString("mandatory event id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_participants_all_received_sent, container, false);
        restoreActionbar();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The child fragment manager is used because the pages are nested inside this fragment and
        // should share its lifecycle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Tab order follows the order of addFrag calls: ALL, RECEIVED, SENT.
        adapter.addFrag(EventParticipantsListFragment.newInstance(mandatoryEventId, EventParticipantsListFragment.MODE_ALL), "ALL");
        adapter.addFrag(EventParticipantsListFragment.newInstance(mandatoryEventId, EventParticipantsListFragment.MODE_RECEIVED), "RECEIVED");
        adapter.addFrag(EventParticipantsListFragment.newInstance(mandatoryEventId, EventParticipantsListFragment.MODE_SENT), "SENT");
        viewPager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every page alive whichever tab is shown, so
        // switching tabs does not rebuild a list or reload it.
        viewPager.setOffscreenPageLimit(2);
        // Tab titles come from the names given to addFrag.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return view;
    }

    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Participants");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }
}
