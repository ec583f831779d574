/*
 * Hosts the two filter fragments in a tabbed ViewPager and keeps their chosen values in two
 * fields, which each fragment's listener writes. Each fragment gets its listener and starting
 * value before it is added to the pager. Apply calls excuteSelection on both fragments, then
 * returns whatever the listeners have put into the two fields.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.Fragments.filter.PerfectMatchFragment;
import com.brilator.Fragments.filter.ScholarShipFragment;
import com.brilator.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Filter of the matched courses, in two tabs: perfect matches and scholarships, each "0" (all),
 * "1" (only those) or "" (none chosen), preselected from the extras "perfectMatch" and
 * "scholarship". Apply returns the chosen values under the same keys; Clear unselects both.
 */
public class CourseFilterActivity extends AppCompatActivity {

    /**
     * Written only by the perfect-match listener. If that listener never fires, Apply returns this
     * initial "".
     */
    private String perfectMatch = "";
    private String scholarship = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_country_event_participant_type);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Filter");
        toolbar.setNavigationOnClickListener(v -> finish());

        Intent intent = getIntent();
        PerfectMatchFragment perfectMatchFragment = PerfectMatchFragment.newInstance("", "");
        // An absent extra starts the fragment with "", meaning nothing is preselected.
        perfectMatchFragment.setListner(value -> perfectMatch = value,
                intent.hasExtra("perfectMatch") ? intent.getStringExtra("perfectMatch") : "");
        ScholarShipFragment scholarShipFragment = ScholarShipFragment.newInstance();
        scholarShipFragment.setListner(value -> scholarship = value,
                intent.hasExtra("scholarship") ? intent.getStringExtra("scholarship") : "");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tabs appear in the order of the addFrag calls, so perfect match comes first.
        adapter.addFrag(perfectMatchFragment, "PERFECT MATCH");
        adapter.addFrag(scholarShipFragment, "SCHOLARSHIP");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        ((Button) findViewById(R.id.btn_clear)).setOnClickListener(v -> {
            // Clear acts on the fragments only: it returns no result and the screen stays open.
            perfectMatchFragment.clearSelection();
            scholarShipFragment.clearSelection();
        });
        ((Button) findViewById(R.id.btn_apply)).setOnClickListener(v -> {
            // Both calls come before the result is built, because the returned values are read
            // from the fields the listeners set.
            perfectMatchFragment.excuteSelection();
            scholarShipFragment.excuteSelection();
            Intent data = new Intent();
            data.putExtra("perfectMatch", perfectMatch);
            data.putExtra("scholarship", scholarship);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
