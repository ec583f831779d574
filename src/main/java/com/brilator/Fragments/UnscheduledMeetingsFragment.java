/*
 * Shows the user's unscheduled meetings as a paged list, either all entries or those matching a
 * keyword. Both modes post to the same endpoint and append parsed rows to one shared backing list.
 * After each response that list is pushed to the adapter. The modes share pageNumber, loading and
 * previousTotal, which the scroll listener uses to ask for the next page near the end of the list.
 * resetPage runs before every page-1 request so old rows and counters are dropped. onResume clears
 * the search and loads page 1, while a submitted query or a swipe refresh reloads through the
 * search request. Tapping a row opens its details screen.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilator.Activities.UnscheduledDetailsActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Listners.ViewInstitutionListener;
import com.brilator.Models.UnscheduledMeetingsData;
import com.brilator.R;
import com.brilator.UnscheduleMettingsAdapter;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnscheduledMeetingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, androidx.appcompat.widget.SearchView.OnQueryTextListener {

    public static final String TAG = UnscheduledMeetingsFragment.class.getName();
    private Context context;
    private ViewInstitutionListener listener;
    private UnscheduleMettingsAdapter generalMAdapter;
    private ArrayList<UnscheduledMeetingsData> generalMDataArrayList;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout messageLayout;
    TextView message;

    String event_id = "", city_id = "";
    /**
     * previousTotal is the item count when the last requested page finished loading;
     * visibleThreshold is how many rows from the end the next page is requested.
     */
    private int previousTotal = 0, visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True while a page is awaited; the scroll listener sets it after each request and clears it
     * only when the item count grows past previousTotal.
     */
    private boolean loading = true;
    int pageNumber = 1;
    boolean actionSearch = false, isfirstLoad = true;
    /**
     * Counts search responses since the last resetPage, so that an empty result is reported only
     * for the first one.
     */
    int searchPageCounter = 0;
    String searchText = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu before inflating institute_menu, so only this
        // fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.institute_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) item.getActionView();
        searchView.setQueryHint(getActivity().getResources().getString(R.string.hint_search_menu));
        searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Opening the search item switches to search mode, so later pages come from the search
            // request.
            case R.id.action_search:
                actionSearch = true;
                return (true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only clearing the text reloads the plain list; a non-empty change just stores the text
        // until it is submitted. Returning false keeps the SearchView's own handling.
        searchText = s;
        if ("".equals(s)) {
            actionSearch = false;
            resetPage();
            getMatchList();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchText = s;
        // Submitting starts search mode from page 1 with the new keyword.
        actionSearch = true;
        resetPage();
        searchMatchListTask(String.valueOf(pageNumber), event_id, city_id);
        return false;
    }

    public static UnscheduledMeetingsFragment newInstance() {
        UnscheduledMeetingsFragment fragment = new UnscheduledMeetingsFragment();

        return fragment;
    }

    public UnscheduledMeetingsFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unscheduled_meetings, container, false);
        restoreActionbar();
        init(rootView);
        return rootView;
    }

    public void init(View rootView) {

        messageLayout = rootView.findViewById(R.id.messageLayout);
        message = rootView.findViewById(R.id.message);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        generalMDataArrayList = new ArrayList<>();
        generalMAdapter = new UnscheduleMettingsAdapter(getActivity(), generalMDataArrayList);
        recyclerView.setAdapter(generalMAdapter);
        // Messages such as the missing connection show above the list.
        listener = this::showError;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // If a page comes back empty, the count does not grow, so loading stays true and
                // no further pages are asked for.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: 20 items, 6 on screen, first visible 10: 20 − 6 = 14 ≤ 10 + 5, so page
                // pageNumber + 1 is requested and loading is set until it arrives.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    if (actionSearch) {
                        pageNumber = pageNumber + 1;
                        searchMatchListTask(String.valueOf(pageNumber), event_id, city_id);
                        loading = true;
                    } else {
                        pageNumber = pageNumber + 1;
                        getMatchList();
                        loading = true;
                    }
                }
            }
        });
        generalMAdapter.setListner((view, position) -> {
            // position indexes generalMDataArrayList, the list last handed to the adapter; the row
            // goes to the details screen as JSON text.
            UnscheduledMeetingsData data = generalMDataArrayList.get(position);
            Intent intent = new Intent(getActivity(), UnscheduledDetailsActivity.class);
            intent.putExtra("agent details", data.toJson(data).toString());
            intent.putExtra("show detail", false);
            startActivity(intent);

        });
    }

    private void restoreActionbar() {
        // The host must be an AppCompatActivity and a HomeInstAgentActivity, or the casts throw;
        // context comes from onAttach, which runs first.
        ActionBar mActionBar = ((AppCompatActivity) context).getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setTitle("Unscheduled Meetings");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
        // Needed for onCreateOptionsMenu, and so the search view, to be called for this fragment.
        setHasOptionsMenu(true);
    }

    public void getMatchList() {
        if (AppUtils.checkInternetConnection(getActivity())) {
            getMatchListTask(String.valueOf(pageNumber), event_id, city_id);
        } else if (listener != null) {
            listener.showMessage("No Network Connection.");
            // No page was asked for: the next scroll asks for the same page again.
            pageNumber = pageNumber - 1;
            // With previousTotal at 0, the next scroll with any rows on screen clears loading, so
            // that retry can be sent.
            previousTotal = 0;
        }
    }

    /**
     * Returns paging to page 1 and starts a new backing list, which the adapter shows at once, so
     * no row of the old list is tapped or counted while the new first page is on its way.
     */
    public void resetPage() {
        previousTotal = 0;
        loading = true;
        visibleThreshold = 5;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        pageNumber = 1;
        searchPageCounter = 0;
        generalMDataArrayList = new ArrayList<>();
        if (generalMAdapter != null)
            generalMAdapter.updateList(generalMDataArrayList);
    }

    private void getMatchListTask(String page_number, String event_id, String city_id) {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        // Any earlier message is hidden up front; it comes back only if this response has nothing
        // to list.
        messageLayout.setVisibility(View.GONE);
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8") + "&page_number=" + URLEncoder.encode(page_number, "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector sc = new ServerConnector(parameters);
        sc.setDataDowmloadListner(response -> {
            try {
                // Stopped before parsing so the spinner ends even when the response is not valid
                // JSON.
                swipeRefreshLayout.setRefreshing(false);
                Log.e("General", "General Response : " + response);
                JSONObject obj = new JSONObject(response);
                String code = obj.getString("Code");
                if ("200".equalsIgnoreCase(code)) {
                    if (obj.has("Payload")) {
                        JSONObject payload = obj.getJSONObject("Payload");
                        if (payload.has("list")) {
                            JSONArray list = payload.getJSONArray("list");
                            if (list.length() > 0) {
                                parseData(list);
                            } else if (pageNumber <= 1) {
                                showError(obj.getString("Message"));
                            }

                        } else {
                            showError(obj.getString("Message"));
                        }

                    } else {
                        showError(obj.getString("Message"));
                    }
                } else {
                    showError(obj.getString("Message"));
                }

                // The whole accumulated list is pushed after rows are appended; a parse exception
                // skips this update.
                if (generalMAdapter != null)
                    generalMAdapter.updateList(generalMDataArrayList);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sc.execute(AppUtils.UnscheduledMeetingsList);
    }

    /**
     * Same request as getMatchListTask plus the keyword from searchText; here the message is
     * hidden only once rows arrive.
     */
    private void searchMatchListTask(String page_number, String event_id, String city_id) {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8") + "&page_number=" + URLEncoder.encode(page_number, "UTF-8") +
                    "&keyword=" + URLEncoder.encode(searchText, "UTF-8") + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector sc = new ServerConnector(parameters);
        sc.setDataDowmloadListner(response -> {
            try {
                // Counted before parsing, so the first response after resetPage sees 1.
                searchPageCounter++;
                swipeRefreshLayout.setRefreshing(false);
                Log.e("Perfect", "Perfect Response : " + response);
                JSONObject obj = new JSONObject(response);
                String code = obj.getString("Code");
                if ("200".equalsIgnoreCase(code)) {
                    if (obj.has("Payload")) {
                        JSONObject payload = obj.getJSONObject("Payload");
                        if (payload.has("list")) {
                            JSONArray list = payload.getJSONArray("list");
                            if (list.length() > 0) {
                                messageLayout.setVisibility(View.GONE);
                                parseData(list);
                            } else if (searchPageCounter <= 1) {
                                showError(obj.getString("Message"));
                            }

                        } else {
                            showError(obj.getString("Message"));
                        }

                    } else {
                        showError(obj.getString("Message"));
                    }
                } else {
                    showError(obj.getString("Message"));
                }

                if (generalMAdapter != null)
                    generalMAdapter.updateList(generalMDataArrayList);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sc.execute(AppUtils.UnscheduledMeetingsList);
    }

    /**
     * Appends one UnscheduledMeetingsData per element to the current backing list. A missing key
     * leaves its field as an empty string, and total_remarks fills the avg_remark_result slot. An
     * exception stops the loop but keeps the rows already added.
     */
    public void parseData(JSONArray list) {
        try {
            int len = list.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = list.getJSONObject(i);
                String avg_remark_result = "", scaned_user_id = "", scaned_user_type = "";
                String org_name = "", name = "", country_id = "", country_name = "";
                String phone_number = "", mobile = "", email = "", logo = "", off_line = "";

                if (object.has("total_remarks"))
                    avg_remark_result = object.getString("total_remarks");

                if (object.has("scaned_user_id"))
                    scaned_user_id = object.getString("scaned_user_id");

                if (object.has("scaned_user_type"))
                    scaned_user_type = object.getString("scaned_user_type");

                if (object.has("org_name"))
                    org_name = object.getString("org_name");

                if (object.has("name")) {
                    name = object.getString("name");
                    // The text "null", "0" and the empty string are all stored as an empty name.
                    if ("null".equals(name) || "0".equals(name) || "".equals(name)) {
                        name = "";
                    }
                }

                if (object.has("country_id"))
                    country_id = object.getString("country_id");

                if (object.has("country_name"))
                    country_name = object.getString("country_name");

                if (object.has("phone_number"))
                    phone_number = object.getString("phone_number");

                if (object.has("mobile"))
                    mobile = object.getString("mobile");

                if (object.has("email"))
                    email = object.getString("email");

                if (object.has("logo"))
                    logo = object.getString("logo");

                if (object.has("off_line"))
                    off_line = object.getString("off_line");

                generalMDataArrayList.add(new UnscheduledMeetingsData(avg_remark_result, scaned_user_id,
                        scaned_user_type,
                        org_name, name, country_id, country_name,
                        phone_number, mobile, email, logo, off_line));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe always goes through the search request with whatever searchText holds; right
        // after onResume that is empty.
        resetPage();
        searchMatchListTask(String.valueOf(pageNumber), event_id, city_id);
    }

    public void showError(String msg) {
        // Shows msg above the list and leaves the rows already shown in place.
        messageLayout.setVisibility(View.VISIBLE);
        message.setText(msg);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one after onCreateView and on return from the
        // details screen, so the search is cleared and page 1 reloads each time.
        super.onResume();
        searchText = "";
        actionSearch = false;
        resetPage();
        getMatchList();
    }
}
