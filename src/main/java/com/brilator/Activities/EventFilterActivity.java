/*
 * Builds two pickers. One is a city list from two parallel resource arrays, where at most one city
 * is ticked. The other is a country spinner filled from CountryManager, whose picks go into a
 * separate list of selected countries. cityFilter and countryFilter are the state that the
 * adapters' listeners and the spinner update, and Apply copies them into the result. The incoming
 * filters only preselect: a city is ticked when its id equals the filter, and a country is marked
 * when its id is in the list.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Adapters.EventCityAdapter;
import com.brilator.Adapters.EventCountryAdapter;
import com.brilator.Models.AgentCity;
import com.brilator.Models.Country;
import com.brilator.R;
import com.brilator.db.CountryManager;

import java.util.ArrayList;

/**
 * Filter of the event list. It is handed the current "cityFilter" (one city id, or "") and
 * "countryFilter" (participating country ids). The student ticks one city and picks countries
 * (each shown with a delete icon); Apply returns both under the same keys. Leaving with back
 * returns nothing, so the list keeps its filters.
 */
public class EventFilterActivity extends AppCompatActivity {

    private String cityFilter = "";
    /**
     * Copied from the extra, so edits here do not touch the caller's list. Both add paths below
     * check contains first, so this screen never adds the same id twice.
     */
    private ArrayList<String> countryFilter = new ArrayList<>();
    private final ArrayList<AgentCity> cities = new ArrayList<>();
    private final ArrayList<Country> countries = new ArrayList<>();
    /**
     * Holds only the picked countries, which is what the country RecyclerView shows. countries
     * holds every country in spinner order, shifted by one for the prompt.
     */
    private final ArrayList<Country> selectedCountries = new ArrayList<>();
    private RecyclerView cityRecyclerView, countryRecyclerView;
    private EventCityAdapter cityAdapter;
    private EventCountryAdapter countryAdapter;
    private Spinner countrySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filter Events");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        Intent intent = getIntent();
        if (intent.getStringExtra("cityFilter") != null) {
            cityFilter = intent.getStringExtra("cityFilter");
        }
        if (intent.getStringArrayListExtra("countryFilter") != null) {
            countryFilter = new ArrayList<>(intent.getStringArrayListExtra("countryFilter"));
        }

        String[] cityIds = getResources().getStringArray(R.array.student_events_city_ids);
        String[] cityNames = getResources().getStringArray(R.array.student_events_city_names);
        // Names are indexed by the same i as ids, so the names array must be at least as long as
        // the ids array.
        for (int i = 0; i < cityIds.length; i++) {
            AgentCity city = new AgentCity(cityIds[i], cityNames[i]);
            // Only a city whose id equals the incoming filter starts ticked.
            city.isSelected = cityIds[i].equals(cityFilter);
            cities.add(city);
        }
        cityRecyclerView = (RecyclerView) findViewById(R.id.cityRecyclerView);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new EventCityAdapter(this, cities);
        cityAdapter.setListner((id, isAdded) -> {
            if (isAdded) {
                // The list takes one city, so ticking one unticks the others.
                cityFilter = id;
                for (AgentCity city : cities) {
                    city.isSelected = city.id.equals(id);
                }
                // Posted to run after the current callback, so the adapter is not refreshed while
                // the list is still handling the tap.
                cityRecyclerView.post(() -> cityAdapter.notifyDataSetChanged());
            } else if (id.equals(cityFilter)) {
                cityFilter = "";
            }
        });
        cityRecyclerView.setAdapter(cityAdapter);

        ArrayList<String> countryNames = new ArrayList<>();
        countryNames.add("Select Country");
        for (Country country : CountryManager.getCountries()) {
            countries.add(country);
            countryNames.add(country.getName());
            // Countries already in the filter are marked and listed as picked before the adapter
            // is built, so they appear at once.
            if (countryFilter.contains(country.getId())) {
                country.setIsselected(true);
                selectedCountries.add(country);
            }
        }
        countryRecyclerView = (RecyclerView) findViewById(R.id.countryRecyclerView);
        countryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        countryAdapter = new EventCountryAdapter(this, selectedCountries);
        countryAdapter.setListner((id, isAdded) -> {
            if (isAdded) {
                if (!countryFilter.contains(id)) {
                    countryFilter.add(id);
                }
            } else {
                // remove(Object) drops the first matching id; an id that is not present leaves the
                // list unchanged.
                countryFilter.remove(id);
            }
        });
        countryRecyclerView.setAdapter(countryAdapter);

        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(spinnerAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 is the prompt. A picked country is added once, then the prompt shows again.
                if (position > 0) {
                    // position - 1 skips the prompt, e.g. spinner item 3 takes countries[2].
                    Country country = countries.get(position - 1);
                    if (!countryFilter.contains(country.getId())) {
                        country.setIsselected(true);
                        selectedCountries.add(country);
                        countryFilter.add(country.getId());
                        countryAdapter.notifyDataSetChanged();
                    }
                    // Resetting to 0 brings the prompt back and triggers this listener again with
                    // position 0, which the check above ignores.
                    countrySpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button applyBtn = (Button) findViewById(R.id.applyBtn);
        applyBtn.setOnClickListener(v -> {
            // Apply is the only path that sets a result.
            Intent data = new Intent();
            data.putExtra("cityFilter", cityFilter);
            data.putStringArrayListExtra("countryFilter", countryFilter);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
