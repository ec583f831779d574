/*
 * Shows a paged, refreshable list of events loaded from a server, with text search, city and
 * country filters, and event registration. setUpView builds the list and asks for the first page,
 * and the scroll listener asks for later pages. A swipe refresh, a submitted search, a collapsed
 * search box and a returned filter result each call resetRecyclerState and then Events for the
 * first page again. Events posts a URL-encoded query through ServerConnector, and its callback
 * parses the JSON into Events objects added to eventdata, the same list the adapter draws. Row
 * taps go through listner to details, registration, directions or the institution screen, and a
 * local "event_registered" broadcast marks matching rows as registered.
 */
package com.brilator.Fragments.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.brilator.Activities.EventDetailActivity;
import com.brilator.Activities.EventFilterActivity;
import com.brilator.Activities.student.ViewInstitutionActivity;
import com.brilator.Adapters.EventAdapter;
import com.brilator.Fragments.EventFragment;
import com.brilator.HomeActivity;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.Events;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsiaEventFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swiperefresh;
    private TextView nodata;
    private EventAdapter adapter;
    /**
     * The same list object is handed to the adapter, so rows change on screen only after
     * notifyDataSetChanged or updateList.
     */
    private ArrayList<Events> eventdata = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Set by refresh and search so that the next response that is not dropped clears the list
     * before adding rows.
     */
    private boolean isrefresh = false;
    /**
     * Page number sent for every first-page load; nothing in this class assigns it.
     */
    private String count = "1";
    private boolean isSearching = false;
    /** Counts resets of the list, so that pages asked for before the last reset are dropped. */
    private int loadGeneration = 0;
    /**
     * The scroll listener now attached; it is replaced on each reset so its page counting starts
     * over.
     */
    EndlessRecyclerViewScrollListener listener;

    private Context context;
    private Menu myMenu;

    private Menu menu;
    /**
     * Both filters come back from EventFilterActivity and are sent with every later request,
     * including page loads.
     */
    private String cityFilter = "";
    private ArrayList<String> countryFilter = new ArrayList<>();
    private String searchString = "";
    LinearLayoutManager mLayoutManager;

    /**
     * Directions open only when neither coordinate is an empty string; otherwise a toast is shown.
     */
    public void showOnMap(Events eventsModel) {
        if (!"".equalsIgnoreCase(eventsModel.getLongitude()) && !"".equalsIgnoreCase(eventsModel.getLatitude())) {
            AppUtils.showDirection(getActivity(), eventsModel.getEvent_name(), eventsModel.getLatitude(), eventsModel.getLongitude());
        } else {
            AppUtils.toast(getActivity(), "Unable to get Direction");
        }
    }

    public static AsiaEventFragment newInstance() {
        AsiaEventFragment fragment = new AsiaEventFragment();
        return fragment;
    }

    /**
     * Asks for confirmation before registering; connectivity is checked only when Yes is tapped,
     * and position is passed on so the matching entry in eventdata can be updated.
     */
    public void showAlert(final Events eventModel, final Button button, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure,You want to register for this event.");
        builder.setPositiveButton("Yes",
                (dialog1, which) -> {
                    if (AppUtils.isConnectingToInternet(getActivity()))
                        registerEvent(eventModel, button, position);
                    else
                        AppUtils.toast(getActivity(), "No internet connection");
                });

        builder.setNegativeButton("Cancel",
                (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for setUpView, restoreActionbar and the menu, which cast it to AppCompatActivity
        // and HomeActivity, so the host must be a HomeActivity.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment and not just its view.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(registeredReceiver, new IntentFilter("event_registered"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_asia_event, container, false);
        // Runs before setUpView; setUpView starts a first-page request every time the view is
        // created.
        restoreActionbar();
        setUpView(v);
        return v;
    }

    public void setUpView(View rootview) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Finding Higher Education Events Near You...");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);

        swiperefresh = (SwipeRefreshLayout) rootview.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(() -> {
            // The spinner is stopped at once; the response callback also stops it.
            if (swiperefresh != null) swiperefresh.setRefreshing(false);

            // A refresh drops any search text, so the reload is not limited by a query.
            searchString = "";

            if (!isSearching) {
                isrefresh = true;
                isSearching = false;
                // isrefresh is already true here, so if collapsing fires onMenuItemActionCollapse
                // it skips its own reload and only one request goes out.
                if (myMenu != null && myMenu.getItem(0) != null) {
                    myMenu.getItem(0).collapseActionView();
                }
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding Higher Education Events Near You...");

                    // The reset must come before Events, because Events records loadGeneration
                    // when called; the other order would make the new request's own response look
                    // stale and be dropped.
                    resetRecyclerState();
                    Events(count, searchString, cityFilter, countryFilter);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        });

        nodata = (TextView) rootview.findViewById(R.id.nodata);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.event_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new EventAdapter(context, eventdata, listner);
        recyclerView.setAdapter(adapter);
        nodata.setText("");
        if (AppUtils.isConnectingToInternet(getActivity())) {
            // The paging listener is attached only when online; offline, scrolling loads nothing
            // until a later reset attaches one.
            setListener(mLayoutManager);
            // The first load sends no search and no city but uses the current countryFilter, which
            // starts empty.
            Events(String.valueOf(count), "", "", countryFilter);
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * Removes the old listener first so two listeners never both ask for pages; the new one begins
     * its page count afresh.
     */
    private EndlessRecyclerViewScrollListener setListener(LinearLayoutManager mLayoutManager) {
        EndlessRecyclerViewScrollListener listener = this.listener;
        if (listener != null) {
            recyclerView.removeOnScrollListener(listener);
        }
        this.listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding more events near you.");

                    // page comes from the listener's own counter, and the current search text and
                    // filters go with it, so later pages match the first.
                    Events(page + "", searchString, cityFilter, countryFilter);

                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        };
        recyclerView.addOnScrollListener(this.listener);
        return this.listener;
    }

    private void resetRecyclerState() {
        // Any request still in flight now carries an older generation, so its response is ignored
        // when it arrives.
        loadGeneration++;
        if (null != eventdata) {
            eventdata.clear();
        }

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        // A new listener is needed because the old one's page count would go on from where the
        // cleared list ended.
        setListener(mLayoutManager);
    }

    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Search Events");
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the form body and sends it to AppUtils.AsiaEventList. Filters are sent as JSON
     * arrays: city "12" becomes ["12"], and countries ["3","7"] become ["3","7"] through Gson,
     * encoded as %5B%223%22%2C%227%22%5D. A null or empty filter is sent as an empty string.
     */
    private void Events(String page_number, String search, String city, ArrayList<String> participate_country_id) {
        String collegeURL = "";
        nodata.setText("");
        try {

            Gson gson = new Gson();
            String cities = "";
            if (city != null && !city.isEmpty()) cities = "[\"" + city + "\"]";
            String countries = "";
            if (participate_country_id != null && participate_country_id.size() > 0)
                countries = gson.toJson(participate_country_id);
            collegeURL = "userid="
                    + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&page_number="
                    + URLEncoder.encode(page_number, "UTF-8")
                    + "&participate_country_id="
                    + URLEncoder.encode(countries, "UTF-8")
                    + "&city="
                    + URLEncoder.encode(cities, "UTF-8")
                    + "&search="
                    + URLEncoder.encode(search, "UTF-8");

            AppLogger.logD("EventFragment", "ARV--> page_number : " + page_number);
            AppLogger.logD("EventFragment", "ARV--> participate_country_id : " + countries);
            AppLogger.logD("EventFragment", "ARV--> city : " + cities);
            AppLogger.logD("EventFragment", "ARV--> search : " + search);

        } catch (Exception mE) {
            mE.printStackTrace();
        }
        // Captured now so the callback can compare it with the count at response time.
        final int generation = loadGeneration;
        ServerConnector connector = new ServerConnector(collegeURL);
        connector.setDataDowmloadListner(result -> {
            if (generation != loadGeneration) {
                return;
            }
            try {
                if (swiperefresh != null) {
                    swiperefresh.setRefreshing(false);
                }
                // A search counts as finished once any response for the current generation
                // arrives.
                if (isSearching) {
                    isSearching = false;
                }

                // A refresh or search replaces the list rather than appending to it. The list is
                // cleared when the response arrives, and answers to requests sent before it are
                // dropped above. Plain page loads leave isrefresh false and append.
                if (isrefresh) {
                    isrefresh = false;
                    eventdata.clear();
                }

                AppLogger.logE("EventFragment", "ARV--> Events response " + result);
                // Expected shape: Code, then Payload.events on 200, or Message otherwise.
                JSONObject mainObject = new JSONObject(result);
                int code = mainObject.getInt("Code");

                if (code == 200) {
                    JSONObject jsonObject = mainObject.getJSONObject("Payload");
                    JSONArray array = jsonObject.getJSONArray("events");

                    // Each field is read with getString or getBoolean, so a missing key throws and
                    // goes to the catch below; rows added before it stay in eventdata but
                    // notifyDataSetChanged is skipped.
                    for (int i = 0; i < array.length(); i++) {
                        String eventId = array.getJSONObject(i).getString("event_id");
                        String name = array.getJSONObject(i).getString("event_name").trim();
                        String location = array.getJSONObject(i).getString("event_location");
                        String date = array.getJSONObject(i).getString("event_date");
                        String image = array.getJSONObject(i).getString("event_image");
                        boolean isRegistered = array.getJSONObject(i).getBoolean("isRegistered");
                        String longitude = array.getJSONObject(i).getString("longitude");
                        String latitude = array.getJSONObject(i).getString("latitude");
                        String id = array.getJSONObject(i).getString("city_id");
                        Events events = new Events();
                        events.setEvent_id(eventId);
                        events.setEvent_name(name);
                        events.setEvent_location(location);
                        events.setEvent_date(date);
                        events.setEvent_image(image);
                        events.setRegistered(isRegistered);
                        events.setLongitude(longitude);
                        events.setLatitude(latitude);
                        events.setCityId(id);
                        eventdata.add(events);
                    }

                    adapter.notifyDataSetChanged();
                    if (eventdata.size() >= 0) {
                        nodata.setText("");
                    }
                } else {
                    // The message is shown only when nothing is listed, so a failed later page
                    // leaves the rows already loaded on screen.
                    String Message = mainObject.getString("Message");
                    if (eventdata.size() == 0)
                        nodata.setText(Message);
                }

            } catch (Exception mE) {
                mE.printStackTrace();
            }
        });
        connector.execute(AppUtils.AsiaEventList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mMenuInflater) {
        mMenuInflater.inflate(R.menu.event_menu, menu);
        // Saved so the refresh handler can collapse the search item through getItem(0).
        myMenu = menu;
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The searchable configuration is taken from the HomeActivity component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(((HomeActivity) context).getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Set even when offline, which stops swipe refresh from reloading until a response
                // or collapse clears it.
                isSearching = true;
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    isrefresh = true;
                    searchString = query;
                    resetRecyclerState();
                    // resetRecyclerState has already cleared the list; isrefresh clears it again
                    // when the response arrives.
                    Events(count, searchString, cityFilter, countryFilter);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search box drops the query and reloads the unsearched list, unless a
                // refresh or search has isrefresh set and will reload anyway.
                isSearching = false;
                searchString = "";
                if (!isrefresh) {
                    if (AppUtils.isConnectingToInternet(getActivity())) {
                        resetRecyclerState();
                        Events(count, searchString, cityFilter, countryFilter);
                    } else {
                        AppUtils.toast(getActivity(), "No internet connection");
                    }
                }
                // Returning true lets the collapse go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
    }


    /**
     * Joins the strings with commas: ["3","7"] gives "3,7", a single item gives itself, an empty
     * list gives "".
     */
    public String getSelection(ArrayList<String> list) {
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                s = list.get(i);
            else
                s = s + "," + list.get(i);
        }

        return s;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            Intent searchIntent = new Intent(context, EventFilterActivity.class);
            searchIntent.putExtra("cityFilter", cityFilter);
            searchIntent.putStringArrayListExtra("countryFilter", countryFilter);
            // The current filters are sent so the filter screen can start from them; 58 is matched
            // in onActivityResult.
            startActivityForResult(searchIntent, 58);

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not examined; any result with non-null data replaces both filters.
        if (requestCode == 58) {
            if (data != null) {
                cityFilter = data.getStringExtra("cityFilter");
                // A missing extra leaves a filter null, which Events treats like an empty one.
                countryFilter = data.getStringArrayListExtra("countryFilter");
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding Higher Education Events Near You...");

                    resetRecyclerState();
                    Events(count, searchString, cityFilter, countryFilter);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }

        }
    }

    /**
     * Shows the dialog, posts userid, event_id and city_id to AppUtils.registerEvent, and on Code
     * 200 marks the event registered in both the button and the list.
     */
    private void registerEvent(final Events eventModel, final Button registerButton, int position) {
        if (progressDialog != null) {
            progressDialog.setMessage("Registering for this event...");
            progressDialog.show();
        }

        String queryString = "";
        try {
            queryString = "userid="
                    + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8")
                    + "&event_id="
                    + URLEncoder.encode(eventModel.getEvent_id(), "UTF-8")
                    + "&city_id="
                    + URLEncoder.encode(eventModel.getCityId(), "UTF-8");
        } catch (Exception mE) {
            mE.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(queryString);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    JSONObject mainObject = new JSONObject(response);
                    int code = mainObject.getInt("Code");
                    if (code == 200) {
                        String Message = mainObject.getString("Message");
                        AppUtils.toast(getActivity(), Message);
                        // The model, the list entry and the adapter are updated only when a button
                        // was passed in; the server message is shown either way.
                        if (registerButton != null) {
                            registerButton.setText("Registered");
                            registerButton.setBackgroundResource(R.drawable.done_bg_round_rect);
                            eventModel.setRegistered(true);
                            // eventModel and the entry at position are both set, so the flag holds
                            // however the adapter looks the row up.
                            eventdata.get(position).setRegistered(true);
                            adapter.updateList(eventdata);
                        }
                    } else {
                        String Message = mainObject.getString("Message");
                        AppUtils.toast(getActivity(), Message);
                    }
                } catch (Exception mE) {
                    mE.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.registerEvent);
    }

    /**
     * Handles taps by view id: the row opens event details, the register button confirms or says
     * it is already done, direction opens the map, and viewInstitution opens the institution
     * screen with the event's id, city and name.
     */
    private EventAdapter.Onclick listner = new EventAdapter.Onclick() {
        @Override
        public void onclick(View view, int position) {
            Events eventsModel = eventdata.get(position);
            if (eventsModel != null) {
                if (view.getId() == R.id.base_layout) {
                    Intent loadActivity = new Intent(context, EventDetailActivity.class);
                    loadActivity.putExtra("eventId", eventdata.get(position).getEvent_id());
                    loadActivity.putExtra("cityId", eventdata.get(position).getCityId());
                    startActivity(loadActivity);
                } else if (view.getId() == R.id.registerBtn) {
                    if (eventsModel.isRegistered()) {
                        AppUtils.toast(getActivity(), "Already Registered.");
                    } else {
                        // findViewById on the tapped view returns that view itself when its id
                        // matches, so this is the tapped register button.
                        Button button = (Button) view.findViewById(R.id.registerBtn);
                        showAlert(eventsModel, button, position);
                    }
                } else if (view.getId() == R.id.direction) {
                    showOnMap(eventsModel);
                } else if (view.getId() == R.id.viewInstitution) {
                    startActivity(new Intent(getActivity(), ViewInstitutionActivity.class)
                            .putExtra("event_id", eventsModel.getEvent_id())
                            .putExtra("city_id", eventsModel.getCityId())
                            .putExtra("event_name", eventsModel.getEvent_name()));
                }
            }
        }
    };
    /**
     * Marks the first event whose id equals the broadcast "id" extra as registered and redraws; it
     * stops at the first match, so a later duplicate stays unchanged.
     */
    private BroadcastReceiver registeredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("id")) {
                for (int i = 0; i < eventdata.size(); i++) {
                    if (eventdata.get(i).getEvent_id().equals(intent.getStringExtra("id"))) {
                        eventdata.get(i).setRegistered(true);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (registeredReceiver != null) {
            // Pairs with the registration in onCreate, so broadcasts stop reaching a destroyed
            // fragment.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(registeredReceiver);
        }
        super.onDestroy();
    }
}
