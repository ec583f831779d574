/*
 * Seeds three filter pages from the caller's pre-selection extras and keeps the types and events
 * picks in fields that the fragments' listeners overwrite. The country pick is read straight from
 * its fragment. Apply asks the two list fragments to hand over their picks, then packs all three
 * into the result Intent and finishes. The toolbar arrow and the back key leave without a result,
 * and Clear only acts on the fragments.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.Fragments.filter.CountryFilterFragment;
import com.brilator.Fragments.filter.ParticipantEventsFilterFragment;
import com.brilator.Fragments.filter.ParticipantTypesFragment;
import com.brilator.R;

import java.util.ArrayList;

/**
 * Filter of the participant lists, in three tabs: countries, participant types and the events
 * participants took part in, all preselected from the extras. Apply returns the ticked ids as
 * "countryFilter" (comma-separated), "participantTypeFilter" and "participantEventFilter"; Clear
 * unticks everything.
 */
public class FilterCountryEventParticipantTypeActivity extends AppCompatActivity {

    /**
     * Held as fields so Clear and Apply act on the same instances the pager shows.
     */
    private CountryFilterFragment countryFilterFragment;
    private ParticipantTypesFragment participantTypesFragment;
    private ParticipantEventsFilterFragment participantEventsFilterFragment;
    /**
     * Empty when the caller sends no country pre-selection; Apply overwrites it with whatever the
     * country page's getSelection returns.
     */
    private String countryFilter = "";
    /**
     * Replaced as a whole each time a listener delivers a selection; if none fires before Apply,
     * these empty lists are what the result carries.
     */
    private ArrayList<String> typeFilter = new ArrayList<>();
    private ArrayList<String> eventFilter = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_country_event_participant_type);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Filter");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the normal back path without setResult, so the caller receives
                // RESULT_CANCELED and no filter extras.
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent.getStringExtra("pre selected countries") != null) {
            countryFilter = intent.getStringExtra("pre selected countries");
        }
        // Either list is null when its extra is absent; the listener setup below substitutes an
        // empty list.
        ArrayList<String> preTypes = intent.getStringArrayListExtra("pre selected participation types");
        ArrayList<String> preEvents = intent.getStringArrayListExtra("pre selected participation events");

        countryFilterFragment = new CountryFilterFragment();
        // The pick is handed over before the fragment is added to the pager.
        countryFilterFragment.setSelection(countryFilter);

        participantTypesFragment = new ParticipantTypesFragment();
        // The pre-selected types go in as a fresh copy, so the fragment works on its own list
        // rather than the Intent's.
        participantTypesFragment.setListener(new ParticipantTypesFragment.ApplyFilter() {
            @Override
            public void apply(ArrayList<String> selection) {
                typeFilter = selection;
            }
        }, preTypes != null ? new ArrayList<>(preTypes) : new ArrayList<String>(), true);

        participantEventsFilterFragment = new ParticipantEventsFilterFragment();
        // Unlike the types page, the pre-selected events list goes in as the same object read from
        // the Intent.
        participantEventsFilterFragment.setListener(new ParticipantEventsFilterFragment.ApplyFilter() {
            @Override
            public void apply(ArrayList<String> selectedEventsIdSet) {
                eventFilter = selectedEventsIdSet;
            }
        }, preEvents != null ? preEvents : new ArrayList<String>(), true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(countryFilterFragment, "COUNTRY");
        adapter.addFrag(participantTypesFragment, "PARTICIPANT TYPE");
        adapter.addFrag(participantEventsFilterFragment, "EVENTS");
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so none of them is torn down
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        Button btn_clear = (Button) findViewById(R.id.btn_clear);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryFilterFragment.clearSelection();
                participantTypesFragment.clearSelection();
                participantEventsFilterFragment.clearSelection();
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Run before the result is built so the listeners can update typeFilter and
                // eventFilter; the extras read those fields right after these calls.
                participantTypesFragment.executeSelection();
                participantEventsFilterFragment.executeSelection();
                // The country pick is pulled directly rather than pushed through a listener.
                countryFilter = countryFilterFragment.getSelection();
                Intent data = new Intent();
                data.putExtra("countryFilter", countryFilter);
                data.putStringArrayListExtra("participantTypeFilter", typeFilter);
                data.putStringArrayListExtra("participantEventFilter", eventFilter);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
