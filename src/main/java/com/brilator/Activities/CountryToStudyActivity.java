/*
 * Fills a vertical list of country cards from the "countries" entries that
 * GeneralInfoFragment.getInfoLinks returns. Each entry's name, image and link go into a
 * CountryOfStudyData for CountryToStudyAdapter. The toolbar title comes from the "title" extra,
 * and a no-data label shows when no country entry could be read.
 */
package com.brilator.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Adapters.asia.CountryToStudyAdapter;
import com.brilator.Fragments.GeneralInfoFragment;
import com.brilator.Models.CountryOfStudyData;
import com.brilator.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Page 7 of the student home: the countries to study in, from the "countries" list of the side
 * menu's general_info_links. A card opens the country's page in the web view (CountryToStudyAdapter).
 */
public class CountryToStudyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_to_study);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ArrayList<CountryOfStudyData> countries = new ArrayList<>();
        JSONArray array = GeneralInfoFragment.getInfoLinks(this, "countries");
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for an entry that is not an object, so such entries are
            // skipped instead of throwing. Missing fields become empty strings through optString.
            JSONObject country = array.optJSONObject(i);
            if (country != null) {
                countries.add(new CountryOfStudyData(country.optString("country_name"), country.optString("image"), country.optString("link")));
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.countryList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The empty label below depends on the parsed count, not the raw array length, so an array
        // holding only non-object entries still shows it.
        list.setAdapter(new CountryToStudyAdapter(this, countries));
        ((TextView) findViewById(R.id.nodata)).setVisibility(countries.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
