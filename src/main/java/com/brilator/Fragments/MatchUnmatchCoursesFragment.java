/*
 * Shows a student's course list in two tabs and loads the selected list from the server whenever
 * the tab changes or the filter screen returns a result. The filter values start as "0", are sent
 * to CourseFilterActivity in the intent, and come back in its result. The static loadCourses
 * builds the form-encoded request, runs it through ServerConnector and, in the response callback,
 * fills the recycler and the empty text. The instance loadCourses picks the list name and the
 * empty text from the selected tab.
 */
package com.brilator.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.CourceDetailActivity;
import com.brilator.Activities.CourseFilterActivity;
import com.brilator.Adapters.GeneralMAdapter;
import com.brilator.HomeActivity;
import com.brilator.Models.GeneralMData;
import com.brilator.Models.PerfectMData;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Page 3 of the student home, the page the mini profile's "Continue" leads to: the courses the
 * backend matches against the student's mini profile, in a Matched and an Unmatched tab (the
 * search-course tab redirection picks the first one shown). The filter narrows both to perfect
 * matches and to courses with a scholarship; a row opens the course.
 */
public class MatchUnmatchCoursesFragment extends Fragment {

    /**
     * Marks filter results in onActivityResult.
     */
    private static final int FILTER_REQUEST = 59;
    private String title = "";
    private Context context;
    /**
     * Both filter values start as "0" and are sent unchanged as perfect_match and scholarship
     * until the filter screen returns new ones.
     */
    private String perfectMatch = "0";
    private String scholarship = "0";
    private TabLayout tabLayout;
    private RecyclerView courseList;
    private TextView nodata;

    public MatchUnmatchCoursesFragment() {
    }

    public static MatchUnmatchCoursesFragment newInstance(String title) {
        MatchUnmatchCoursesFragment fragment = new MatchUnmatchCoursesFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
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
        // Without this call, onCreateOptionsMenu is not invoked and the filter item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_match_unmatch_courses, container, false);
        nodata = (TextView) view.findViewById(R.id.nodata);
        courseList = (RecyclerView) view.findViewById(R.id.courseList);
        courseList.setLayoutManager(new LinearLayoutManager(context));
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("MATCHED"));
        tabLayout.addTab(tabLayout.newTab().setText("UNMATCHED"));
        // The saved redirection index chooses the starting tab. An index with no tab gives null
        // and leaves the first tab selected, because TabLayout selects the first tab added.
        TabLayout.Tab tab = tabLayout.getTabAt(AppUtils.getSearchCourseTabRediretion(context));
        if (tab != null) {
            tab.select();
        }
        // The listener is attached after the starting tab is selected, so that selection triggers
        // no load; the explicit loadCourses call below does the first load.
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
        loadCourses();

        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.course_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            Intent intent = new Intent(context, CourseFilterActivity.class);
            intent.putExtra("perfectMatch", perfectMatch);
            intent.putExtra("scholarship", scholarship);
            startActivityForResult(intent, FILTER_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen, or a result without data, keeps the previous filter values
        // and does not reload.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            perfectMatch = data.getStringExtra("perfectMatch");
            scholarship = data.getStringExtra("scholarship");
            loadCourses();
        }
    }

    private void loadCourses() {
        // Any position other than 1 counts as matched, including -1 when no tab is selected.
        boolean matched = tabLayout.getSelectedTabPosition() != 1;
        loadCourses(this, matched ? "matched" : "unmatched", perfectMatch, scholarship, courseList, nodata,
                matched ? R.string.no_matched_courses : R.string.nothing_to_show);
    }

    /**
     * Asks StudentCourseList for one list of the student's courses ("matched", "unmatched",
     * "perfect", "shortlisted", "featured") and shows its rows, or the empty text (the Message of a
     * refusal); a row opens the course.
     */
    static void loadCourses(Fragment page, String list, String perfectMatch, String scholarship,
                            RecyclerView courseList, TextView nodata, int emptyText) {
        // The same context builds the request and is later used inside the response callback.
        Context context = page.getContext();
        String data = "";
        // Each value is URL-encoded as UTF-8. If any step throws, data stays "" and that empty
        // string is still passed to ServerConnector.
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(context), "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(context), "UTF-8")
                    + "&list=" + URLEncoder.encode(list, "UTF-8")
                    + "&perfect_match=" + URLEncoder.encode(perfectMatch, "UTF-8")
                    + "&scholarship=" + URLEncoder.encode(scholarship, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request text goes to the constructor and the endpoint goes to execute, and the
        // response text arrives in the listener.
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            // The answer can arrive after the user has left the page, so a fragment that is no
            // longer added touches no views.
            if (!page.isAdded()) {
                return;
            }
            ArrayList<GeneralMData> rows = new ArrayList<>();
            ArrayList<PerfectMData> courses = new ArrayList<>();
            // The default empty text comes from the resource; only an answer whose Code is not
            // "200" replaces it with the server's Message.
            String message = context.getString(emptyText);
            try {
                JSONObject jResults = new JSONObject(response);
                if ("200".equals(jResults.getString("Code"))) {
                    JSONArray array = jResults.getJSONObject("Payload").getJSONArray("courses");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // Two lists are filled in the same pass: rows holds the whole object
                        // mapped by Gson for display, and courses keeps the parsed fields, of
                        // which a tap reads course_id. Because both are added in the same
                        // iteration, the same index refers to the same course in each.
                        rows.add(new Gson().fromJson(o.toString(), GeneralMData.class));
                        courses.add(new PerfectMData(AppUtils.parseJsonValue(o, "institute_id"), AppUtils.parseJsonValue(o, "institute_name"),
                                AppUtils.parseJsonValue(o, "country_name"), AppUtils.parseJsonValue(o, "booth_no"),
                                AppUtils.parseJsonValue(o, "course_id"), AppUtils.parseJsonValue(o, "course_name"),
                                AppUtils.parseJsonValue(o, "is_eligible"), AppUtils.parseJsonValue(o, "tution_fee"),
                                AppUtils.parseJsonValue(o, "application_fee"), AppUtils.parseJsonValue(o, "institute_image")));
                    }
                } else {
                    message = jResults.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GeneralMAdapter adapter = new GeneralMAdapter(context, rows);
            // The position given to the listener indexes courses, which lines up with the
            // adapter's rows.
            adapter.setListner((v, position) -> {
                Intent intent = new Intent(context, CourceDetailActivity.class);
                intent.putExtra("courceID", courses.get(position).getCourse_id());
                page.startActivity(intent);
            });
            courseList.setAdapter(adapter);
            nodata.setText(message);
            // The message is always set, but it is only visible when there are no rows.
            nodata.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        });
        connector.execute(AppUtils.StudentCourseList);
    }
}
