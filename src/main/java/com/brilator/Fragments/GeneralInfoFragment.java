/*
 * Lists the "general_info" entries of the saved general info JSON as a vertical list and opens a
 * tapped entry's link in the web view page. getInfoLinks reads the saved text through AppUtils and
 * always returns an array, so onCreateView can loop over it without null checks. onAttach must run
 * before onCreateView, because the stored context is used to read the saved text, to build the
 * layout manager, to open pages and to reach the action bar.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Adapters.GeneralInfoAdapter;
import com.brilator.HomeActivity;
import com.brilator.Models.GeneralInfoData;
import com.brilator.R;
import com.brilator.Utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Page 12 of the student home: the general information pages that came with the side menu
 * (Payload.general_info_links, saved by HomeActivity through AppUtils.setGeneralInfoList). A tap
 * opens the page in the web view.
 */
public class GeneralInfoFragment extends Fragment {

    /**
     * Filled from the "title" argument in onCreateView, then written into the action bar by
     * restoreActionbar.
     */
    private String title = "";
    private Context context;
    /**
     * Outlives the view, and the click listener reads it by position, so the adapter and the
     * listener share this one list.
     */
    private final ArrayList<GeneralInfoData> infoList = new ArrayList<>();

    public GeneralInfoFragment() {
    }

    public static GeneralInfoFragment newInstance(String title) {
        GeneralInfoFragment fragment = new GeneralInfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One list of the saved general_info_links object ("general_info", "countries" or
     * "branches"), or an empty array.
     */
    public static JSONArray getInfoLinks(Context context, String list) {
        // If the saved text can't be parsed as a JSON object, the exception is caught and the
        // method falls through to an empty array. A missing key, or a value that is not an array,
        // makes optJSONArray return null and gives the same empty result.
        try {
            String saved = AppUtils.getGeneralInfoList(context);
            JSONArray array = new JSONObject(saved).optJSONArray(list);
            if (array != null) {
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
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
        View view = inflater.inflate(R.layout.fragment_general_info, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.infoList);
        TextView nodata = (TextView) view.findViewById(R.id.nodata);

        // The fragment instance can build its view more than once, so the list is cleared to keep
        // entries from being added twice.
        infoList.clear();
        JSONArray links = getInfoLinks(context, "general_info");
        for (int i = 0; i < links.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and those are skipped;
            // optString gives "" for a missing title or link.
            JSONObject link = links.optJSONObject(i);
            if (link != null) {
                infoList.add(new GeneralInfoData(link.optString("title"), link.optString("link")));
            }
        }
        GeneralInfoAdapter adapter = new GeneralInfoAdapter(getActivity(), infoList);
        adapter.setOnItemClickListener(new GeneralInfoAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Rows whose link is empty do nothing when tapped, and a negative position is
                // ignored.
                if (position >= 0 && !"".equals(infoList.get(position).getLink())) {
                    WebviewActivity.openPage(context, infoList.get(position).getTitle(), infoList.get(position).getLink());
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The empty text shows only when no entry was parsed, for example when the saved array is
        // empty or absent.
        nodata.setVisibility(infoList.isEmpty() ? View.VISIBLE : View.GONE);
        restoreActionbar();
        return view;
    }

    /**
     * Puts the action bar back into its top-level state: no up arrow, this page's title, and the
     * drawer indicator on. The casts require the host to be a HomeActivity.
     */
    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }
}
