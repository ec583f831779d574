/*
 * Shows a three-tab course list and a notice about documents still to upload. The tab position
 * picks a name from LISTS, and that name is handed to the shared loader in
 * MatchUnmatchCoursesFragment together with this page's list view and empty-text view. The loader
 * runs on each tab selection and each resume. The notice is set once, when the view is built, from
 * the DocumentList JSON passed in newInstance. The host activity must be a HomeActivity that also
 * acts as a HomeActionListener and an AppCompatActivity, because the view code casts the context
 * to all three.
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

import com.brilator.HomeActivity;
import com.brilator.Listners.HomeActionListener;
import com.brilator.R;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page 5 of the student home: the courses the student shortlisted (liked), the featured ones and
 * the perfect matches, one tab each; a row opens the course. It is handed the latest DocumentList
 * answer: while a document is still to be uploaded it says so, and a tap on the notice opens the
 * documents (page 9).
 */
public class ShortListedFeaturedPerfectFragment extends Fragment {

    private String title = "";
    private String documentJson = "";
    private Context context;
    /**
     * Indexed by tab position, so its order must match the order of the addTab calls: 0 is
     * shortlisted, 1 featured, 2 perfect.
     */
    private static final String[] LISTS = {"shortlisted", "featured", "perfect"};
    private TabLayout tabLayout;
    private RecyclerView courseList;
    private TextView nodata;

    public ShortListedFeaturedPerfectFragment() {
    }

    /**
     * Both strings go into the arguments bundle rather than fields, so they survive the fragment
     * being recreated; onCreateView reads them back.
     */
    public static ShortListedFeaturedPerfectFragment newInstance(String title, String documentJson) {
        ShortListedFeaturedPerfectFragment fragment = new ShortListedFeaturedPerfectFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("documentJson", documentJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the later casts to HomeActionListener, AppCompatActivity and HomeActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys fall back to "". An empty documentJson makes the JSONObject constructor
        // throw, which keeps the notice hidden.
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            documentJson = getArguments().getString("documentJson", "");
        }
        View view = inflater.inflate(R.layout.fragment_short_listed, container, false);
        nodata = (TextView) view.findViewById(R.id.nodata);
        courseList = (RecyclerView) view.findViewById(R.id.courseList);
        courseList.setLayoutManager(new LinearLayoutManager(context));
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // TabLayout selects the first tab added. The listener is not registered yet at that point,
        // so the first list comes from onResume, not from onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText("SHORTLISTED"));
        tabLayout.addTab(tabLayout.newTab().setText("FEATURED"));
        tabLayout.addTab(tabLayout.newTab().setText("PERFECT MATCH"));
        // Only a change of tab reloads; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadCourses();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        TextView documentNotice = (TextView) view.findViewById(R.id.documentNotice);
        documentNotice.setVisibility(hasPendingDocument() ? View.VISIBLE : View.GONE);
        // The host's page 9 is the documents page.
        documentNotice.setOnClickListener(v -> ((HomeActionListener) context).displayPage(9));

        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        return view;
    }

    /** Lists the courses of the selected tab, again on each return, since a like changes them. */
    @Override
    public void onResume() {
        super.onResume();
        loadCourses();
    }

    private void loadCourses() {
        // For example, tab 2 loads "perfect" with the generic empty message; only tab 0 gets the
        // shortlist-specific one.
        int tab = tabLayout.getSelectedTabPosition();
        MatchUnmatchCoursesFragment.loadCourses(this, LISTS[tab], "0", "0", courseList, nodata,
                tab == 0 ? R.string.no_shortlisted_courses : R.string.nothing_to_show);
    }

    /** Whether the DocumentList answer has a document whose status is true (still to upload). */
    private boolean hasPendingDocument() {
        try {
            JSONObject jResults = new JSONObject(documentJson);
            // Any other code, or a missing Payload or uploded_documents key (which makes
            // getJSONObject or getJSONArray throw), leaves the notice hidden.
            if ("200".equals(jResults.getString("Code"))) {
                JSONArray docs = jResults.getJSONObject("Payload").getJSONArray("uploded_documents");
                for (int i = 0; i < docs.length(); i++) {
                    // optBoolean gives false when status is missing or not a boolean. The first
                    // true entry ends the scan.
                    if (docs.getJSONObject(i).optBoolean("status")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
