/*
 * Fetches the institutions of one event and city, and lists them in a RecyclerView. onCreate sets
 * up the list, then getInstitutions posts the user, event and city ids to EventInstitutionList.
 * Its callback refills the shared institutions list and notifies the adapter, which reads rows
 * straight from that list. When the list ends up empty, the server's Message fills the empty-state
 * text.
 */
package com.brilator.Activities.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The institutions taking part in one fair event (extras "event_id", "city_id", "event_name"):
 * each with its country and booth.
 */
public class ViewInstitutionActivity extends AppCompatActivity {

    /**
     * Each entry is {name, country, booth} in that order, which are the positions onBindViewHolder
     * reads; absent JSON fields arrive as empty strings through optString.
     */
    private final ArrayList<String[]> institutions = new ArrayList<>();
    private InstitutionAdapter adapter;
    private TextView nodata;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_institution);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("event_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow closes the screen with finish() instead of going through back handling.
        toolbar.setNavigationOnClickListener(v -> finish());
        nodata = (TextView) findViewById(R.id.nodata);
        progress = (ProgressBar) findViewById(R.id.progress);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.institution_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InstitutionAdapter();
        recyclerView.setAdapter(adapter);
        if (AppUtils.isConnectingToInternet(this)) {
            getInstitutions();
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    private void getInstitutions() {
        progress.setVisibility(View.VISIBLE);
        // Clearing the text first keeps an old empty-state message from showing while the list
        // loads.
        nodata.setText("");
        String param = "";
        try {
            // This request calls the user field userid, and both the event id and the city id come
            // from the starting intent.
            param = "userid=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&event_id=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("event_id")), "UTF-8")
                    + "&city_id=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("city_id")), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(param);
        connector.setDataDowmloadListner(json -> {
            try {
                // The bar is hidden before parsing, so it goes away even when parsing then fails.
                progress.setVisibility(View.GONE);
                L.e("Institutions : " + json);
                JSONObject response = new JSONObject(json);
                if (response.getInt("Code") == 200) {
                    JSONArray array = response.getJSONObject("Payload").getJSONArray("institutions");
                    // Cleared only on a 200 reply, so a repeat load replaces the rows instead of
                    // appending to them; a failed reply leaves earlier rows in place.
                    institutions.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        institutions.add(new String[]{o.optString("institute_name"),
                                o.optString("country_name"), o.optString("booth_no")});
                    }
                    adapter.notifyDataSetChanged();
                }
                // Checked for any reply, so a 200 with an empty array and a failed first load both
                // show the server's Message.
                if (institutions.isEmpty()) {
                    nodata.setText(response.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.EventInstitutionList);
    }

    /** Rows of name, country and booth. */
    private class InstitutionAdapter extends RecyclerView.Adapter<InstitutionAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_institution_row_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String[] institution = institutions.get(position);
            holder.instituteName.setText(institution[0]);
            holder.countryName.setText(institution[1]);
            // An empty booth leaves the line blank, while a booth of "12" shows as "Booth 12".
            holder.boothNo.setText("".equals(institution[2]) ? "" : "Booth " + institution[2]);
        }

        @Override
        public int getItemCount() {
            return institutions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView instituteName, countryName, boothNo;

            ViewHolder(View view) {
                super(view);
                instituteName = (TextView) view.findViewById(R.id.instituteName);
                countryName = (TextView) view.findViewById(R.id.countryName);
                boothNo = (TextView) view.findViewById(R.id.boothNo);
            }
        }
    }
}
