/*
 * Builds the branch list from the "branches" array that GeneralInfoFragment.getInfoLinks returns
 * for this context, turning each object into a BranchData of name and phone for the adapter. The
 * toolbar title comes from the "title" extra. A tap dials the branch's phone, and a no-data label
 * shows when the list is empty.
 */
package com.brilator.Activities.asia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Adapters.asia.BranchesAdapter;
import com.brilator.Fragments.GeneralInfoFragment;
import com.brilator.Models.BranchData;
import com.brilator.R;
import com.brilator.Utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Page 8 of the student home: the branches to reach, from the "branches" list of the side menu's
 * general_info_links. A tap dials the branch.
 */
public class ReachUsActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and handed to the adapter; the click listener indexes this same list
     * with the adapter's position, so the two must stay in step.
     */
    private final ArrayList<BranchData> branches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reach_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        JSONArray array = GeneralInfoFragment.getInfoLinks(this, "branches");
        for (int i = 0; i < array.length(); i++) {
            JSONObject branch = array.optJSONObject(i);
            // Array entries that are not JSON objects are skipped; optString turns a missing name
            // or phone into an empty string.
            if (branch != null) {
                branches.add(new BranchData(branch.optString("name"), branch.optString("phone")));
            }
        }
        BranchesAdapter adapter = new BranchesAdapter(this, branches);
        adapter.setOnItemClickListener(new BranchesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A negative position or an empty phone is ignored, so the dialer never opens
                // without a number.
                if (position >= 0 && !"".equals(branches.get(position).getPhone())) {
                    AppUtils.openDialer(ReachUsActivity.this, branches.get(position).getPhone());
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.branchList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ((TextView) findViewById(R.id.nodata)).setVisibility(branches.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
