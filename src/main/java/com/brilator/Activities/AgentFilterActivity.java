/*
 * Builds one checkbox per service from two parallel resource arrays, ids and names, and ticks
 * those found in the incoming list. It fills the location field and rating bar from the incoming
 * extras. Clear resets the controls without leaving the screen. Apply collects the ticked ids, the
 * trimmed location and the rating into the result intent and finishes. The checkbox list is the
 * state shared between the build loop and the two buttons.
 */
package com.brilator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;

import java.util.ArrayList;

/**
 * Filter of the agent search: a location, the services wanted and a least rating. It is handed
 * the current "locationFilter", "serviceFilter" and "ratingFilter" and returns the chosen ones
 * under the same keys ("0.0" when no rating is chosen).
 */
public class AgentFilterActivity extends AppCompatActivity {

    private EditText locationEt;
    private RatingBar ratingBar;
    /**
     * Each box carries its service id as its view tag, which Apply reads back; the names are only
     * for display.
     */
    private final ArrayList<CheckBox> serviceChecks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filter Agents");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        locationEt = (EditText) findViewById(R.id.locationEt);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        LinearLayout serviceLay = (LinearLayout) findViewById(R.id.serviceLay);
        Button applyBtn = (Button) findViewById(R.id.applyBtn);
        Button clearBtn = (Button) findViewById(R.id.clearBtn);

        Intent intent = getIntent();
        String location = intent.getStringExtra("locationFilter");
        ArrayList<String> services = intent.getStringArrayListExtra("serviceFilter");
        String rating = intent.getStringExtra("ratingFilter");

        locationEt.setText(location == null ? "" : location);
        try {
            // An empty or missing rating means 0 stars. Text that parseFloat cannot read is
            // caught, and the bar stays at its layout default.
            ratingBar.setRating(rating == null || rating.isEmpty() ? 0 : Float.parseFloat(rating));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] ids = getResources().getStringArray(R.array.agent_service_ids);
        String[] names = getResources().getStringArray(R.array.agent_service_names);
        // Names are indexed by the same i as ids, so the names array must be at least as long as
        // the ids array.
        for (int i = 0; i < ids.length; i++) {
            CheckBox check = new CheckBox(this);
            check.setText(names[i]);
            check.setTag(ids[i]);
            // With no incoming list (null), every box starts unticked.
            check.setChecked(services != null && services.contains(ids[i]));
            serviceLay.addView(check);
            serviceChecks.add(check);
        }

        // Clear only resets the controls. Nothing is returned until Apply, and the toolbar's back
        // action finishes with no result.
        clearBtn.setOnClickListener(v -> {
            locationEt.setText("");
            ratingBar.setRating(0);
            for (CheckBox check : serviceChecks) {
                check.setChecked(false);
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (CheckBox check : serviceChecks) {
                    if (check.isChecked()) {
                        chosen.add((String) check.getTag());
                    }
                }
                Intent data = new Intent();
                // Trimmed, so a location made only of spaces is returned as an empty string.
                data.putExtra("locationFilter", locationEt.getText().toString().trim());
                data.putStringArrayListExtra("serviceFilter", chosen);
                // getRating returns a float, so the value reads like "3.5", or "0.0" when no stars
                // are set.
                data.putExtra("ratingFilter", String.valueOf(ratingBar.getRating()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
