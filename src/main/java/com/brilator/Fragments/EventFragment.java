/*
 * Shows a paged, pull-to-refresh list of events from the server and lets the user open an event's
 * details, get directions to it, or register for it. Events posts user, agent, page, country and
 * city filter, and search parameters through ServerConnector. It parses the JSON reply into Events
 * models stored in eventdata, the list the EventAdapter shares and renders. onResume,
 * pull-to-refresh and filter results load page "1", and that reply replaces the list; the endless
 * scroll listener requests later pages, which are appended. A successful registration from the
 * dialog, or a local "event_registered" broadcast, sets the registered flag on the matching row.
 */
package com.brilator.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.brilator.Activities.EventDetailActivity;
import com.brilator.Adapters.EventAdapter;
import com.brilator.HomeActivity;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.BannerModel;
import com.brilator.Models.Events;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of events.
 */
public class EventFragment extends Fragment {
    /**
     * Kept so setListener can bind each new endless scroll listener to the same layout manager the
     * RecyclerView uses.
     */
    LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swiperefresh;
    private EventAdapter adapter;
    private Context context;
    private TextView nodata;
    /**
     * The scroll listener now attached; setListener removes it before adding a new one, so only
     * one listener requests pages.
     */
    EndlessRecyclerViewScrollListener listener;
    /**
     * Backing list shared by reference with the adapter, so each change here must be followed by a
     * notify call before the rows redraw.
     */
    private ArrayList<Events> eventdata = new ArrayList();
    /**
     * When true, the next Events reply clears the list before adding rows, and the reply handler
     * resets it to false.
     */
    private boolean isrefresh = false;
    /**
     * Static, so newInstance can set it before the fragment exists and restoreActionbar can read
     * it; a later newInstance call changes the title for every instance.
     */
    static String frgTitle = "";
    /**
     * Number of the first page as a string; the reply handler compares the requested page with it
     * to decide that a reply starts a new list.
     */
    private String count = "1";
    /**
     * Pull-to-refresh reloads only while this is false, and the reply handler clears it.
     */
    private boolean isSearching = false;
    private Menu myMenu, menu;
    /**
     * Single city chosen on the filter screen; empty or null means no city filter is sent.
     */
    private String cityFilter = "";
    /**
     * Countries chosen on the filter screen, sent as a JSON array; empty or null means no country
     * filter.
     */
    private ArrayList<String> countryFilter = new ArrayList<>();
    /**
     * Search text sent with every request; pull-to-refresh clears it.
     */
    private String searchString = "";
    /**
     * Built in setUpView; list loads only change its message, while registerEvent shows it and
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the title
     * goes through newInstance instead.
     */
    public EventFragment() {
    }

    /**
     * Row click handler given to the adapter; it chooses an action by the id of the clicked view,
     * so the adapter must pass the tapped child view.
     */
    private EventAdapter.Onclick listner = new EventAdapter.Onclick() {
        @Override
        public void onclick(View v, int position) {
            // position indexes eventdata directly, so it must match the row's current place in the
            // list.
            Events model = eventdata.get(position);
            if (model != null) {
                if (v.getId() == R.id.base_layout) {
                    // A tap on the row body opens the detail screen, with the event's fields
                    // copied into extras, including the raw banner JSON and the registered flag.
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventID", eventdata.get(position).getEvent_id());
                    intent.putExtra("eventDate", eventdata.get(position).getEvent_date());
                    intent.putExtra("eventTime", eventdata.get(position).getTime());
                    intent.putExtra("eventVenue", eventdata.get(position).getEvent_location());
                    intent.putExtra("eventDescription", eventdata.get(position).getDescription());
                    intent.putExtra("eventTitle", eventdata.get(position).getEvent_name());
                    intent.putExtra("eventBanners", eventdata.get(position).getBannerStringObj());
                    intent.putExtra("isRegister", eventdata.get(position).isRegistered());
                    startActivity(intent);
                } else if (v.getId() == R.id.registerBtn) {
                    // An event already registered gets only a message; otherwise the dialog
                    // receives the button so its label can change after a successful registration.
                    if (model.isRegistered()) {
                        AppUtils.toast(getActivity(), "Already Registered.");
                    } else {
                        // findViewById also checks the view itself, so it returns v when v is the
                        // register button.
                        Button registerButton = v.findViewById(R.id.registerBtn);
                        showAlert(model,registerButton,position);
                    }
                } else if (v.getId() == R.id.direction) {
                    showOnMap(model);
                }
            }
        }
    };

    /**
     * Opens directions to the event location, if it has coordinates.
     */
    public void showOnMap(Events model) {
        // Both coordinates must be non-empty; Events stores "" for a missing latitude or
        // longitude, and that case shows the toast instead.
        if (!"".equalsIgnoreCase(model.getLongitude()) && !"".equalsIgnoreCase(model.getLatitude())) {
            AppUtils.showDirection(getActivity(), model.getEvent_name(), model.getLatitude(), model.getLongitude());
        } else {
            AppUtils.toast(getActivity(), "Unable to get Direction");
        }
    }

    /**
     * Marks the first row whose event id equals the broadcast's "id" extra as registered, so a
     * registration made on another screen shows in this list.
     */
    private BroadcastReceiver registeredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("id")) {
                for (int i = 0; i < eventdata.size(); i++) {
                    if (eventdata.get(i).getEvent_id().equals(intent.getStringExtra("id"))) {
                        eventdata.get(i).setRegistered(true);
                        // The break stops after the first match, so a later row with the same id
                        // keeps its old flag.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * The title goes into the static field before the fragment is created, because the constructor
     * takes no arguments.
     */
    public static EventFragment newInstance(String title) {
        frgTitle = title;
        return new EventFragment();
    }

    /**
     * Asks for confirmation before registering for the event.
     */
    public void showAlert(final Events eventModel, final Button button, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage("Are you sure you want to register for this event ?")
                .setPositiveButton("Yes", (dialog, id) -> {
                    // Connectivity is checked when Yes is pressed, not when the dialog opens, so a
                    // connection lost in between leads only to the toast.
                    if (AppUtils.isConnectingToInternet(getActivity())) {
                        registerEvent(eventModel,button,position);
                    } else
                        AppUtils.toast(getActivity(), "No internet connection");
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager, the adapter and the action bar; restoreActionbar casts it
        // to AppCompatActivity and to HomeActivity, so the host must be both.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver stays active from creation to
        // destruction, not only while the fragment is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(registeredReceiver, new IntentFilter("event_registered"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        // The action bar is reset each time the view is created, so returning to this fragment
        // restores its title and drawer indicator.
        restoreActionbar();
        setUpView(view);
        return view;
    }

    public void setUpView(View view) {
        // A new dialog is built with each new view and replaces the one held before.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Finding Higher Education Events Near You...");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The spinner stops at once because Events restarts it and its reply stops it. The search
        // is cleared, and page one reloads with the current filters after the list and the scroll
        // listener are reset.
        swiperefresh.setOnRefreshListener(() -> {
            if (swiperefresh != null) {
                swiperefresh.setRefreshing(false);
            }
            searchString = "";
            if (!isSearching) {
                isrefresh = true;
                isSearching = false;
                if (myMenu != null && myMenu.getItem(0) != null)
                    myMenu.getItem(0).collapseActionView();
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding Higher Education Events Near You...");
                    // Emptying the list before sending the request removes the old rows at once,
                    // and the new scroll listener replaces the old one so paging starts over.
                    resetRecyclerState();
                    Events(count, searchString, cityFilter, countryFilter);
                } else
                    AppUtils.toast(getActivity(), "No internet connection");

            }
        });
        nodata = (TextView) view.findViewById(R.id.nodata);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.event_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives eventdata itself, not a copy, which is why later code edits
        // eventdata and then calls notifyDataSetChanged.
        adapter = new EventAdapter(context, eventdata, listner);
        recyclerView.setAdapter(adapter);
        // Starts empty; Events writes the server's message here only when a failed load leaves the
        // list empty.
        nodata.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isConnectingToInternet(getActivity())) {
            isrefresh = true;
            isSearching = false;
            // Each resume builds a new scroll listener, and setListener removes the previous one
            // first.
            setListener(mLayoutManager);
            // Every resume reloads the first page with the current search and filters. isrefresh
            // makes that response replace the current list.
            Events(count, searchString, cityFilter, countryFilter);
        } else
            AppUtils.toast(getActivity(), "No internet connection");
    }

    /**
     * Replaces the endless scroll listener that loads further pages.
     */
    private EndlessRecyclerViewScrollListener setListener(LinearLayoutManager mLayoutManager) {
        // Removing the old listener first keeps two listeners from both requesting the next page.
        if (listener != null) {
            recyclerView.removeOnScrollListener(listener);
        }
        listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding more events near you.");
                    // The listener's page number is sent as text. For example, page 2 becomes "2",
                    // which differs from "1", so with isrefresh false the reply's rows are
                    // appended.
                    Events(page + "", searchString, cityFilter, countryFilter);
                } else
                    AppUtils.toast(getActivity(), "No internet connection");
            }
        };
        recyclerView.addOnScrollListener(listener);
        return listener;
    }

    /**
     * Refresh RecyclerView
     */
    private void resetRecyclerState() {
        // The list is cleared and the adapter notified at once, so the screen empties before the
        // reload reply arrives.
        if (eventdata != null)
            eventdata.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        setListener(mLayoutManager);
    }

    /**
     * Set Actionbar
     */
    private void restoreActionbar() {
        // The cast throws if the host is not an AppCompatActivity.
        AppCompatActivity app = (AppCompatActivity) context;
        ActionBar actionBar = app.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(frgTitle);
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Loads a page of events from the server.
     *
     * @param count_param page number
     * @param search      search text
     * @param citylist    selected city filter
     * @param countrylist selected country filters
     */
    private void Events(String count_param, String search, String citylist, ArrayList<String> countrylist) {
        String url = AppUtils.AsiaEventList;
        String param = "";
        nodata.setText("");
        // The spinner starts here and stops in the reply handler whether the load succeeds or
        // fails.
        swiperefresh.setRefreshing(true);
        try {
            String cityFilters = "";
            String countryFilters = "";
            Gson gson = new Gson();
            // The single city is wrapped in a one-element JSON array by concatenation; for
            // example, Paris becomes ["Paris"].
            if (citylist != null && !citylist.isEmpty()) {
                cityFilters = "[\"" + citylist + "\"]";
            }
            if (countrylist != null && countrylist.size() > 0) {
                // Gson serializes the list, so ids "3" and "7" become ["3","7"]; a null or empty
                // list sends an empty string.
                countryFilters = gson.toJson(countrylist);
            }
            // PostparamString
            param = "userid=" +
                    URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8") +
                    "&page_number=" +
                    URLEncoder.encode(count_param, "UTF-8") +
                    "&" + AppUtils.Key.KEY_AGENT_ID + "=" +
                    URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") +
                    "&participate_country_id=" +
                    URLEncoder.encode(countryFilters, "UTF-8") +
                    "&city=" +
                    URLEncoder.encode(cityFilters, "UTF-8") +
                    "&search=" +
                    URLEncoder.encode(search, "UTF-8");
            AppLogger.logD("EventFragment", "ARV--> page_number : " + count_param);
            AppLogger.logD("EventFragment", "ARV--> participate_country_id : " + countryFilters);
            AppLogger.logD("EventFragment", "ARV--> city : " + cityFilters);
            AppLogger.logD("EventFragment", "ARV--> search : " + search);
        } catch (Exception e) {
            // param is assigned only when the whole expression succeeds, so an exception leaves it
            // empty and the request below is still sent.
            e.printStackTrace();
        }

        // The connector is built with the form parameters and run with execute(url); its listener
        // receives the reply text.
        ServerConnector connector = new ServerConnector(param);
        connector.setDataDowmloadListner(json -> {
            try {
                if (swiperefresh != null) {
                    swiperefresh.setRefreshing(false);
                }
                // Any reply ends a pending search, so pull-to-refresh can reload again.
                if (isSearching)
                    isSearching = false;
                // A refresh clears the list here, when the response arrives, not when the request
                // is sent. On resume the old rows stay visible until the first page replaces them.
                // The flag is consumed once, so later pages append; any first page replaces the
                // list, also when a filter result and the resume that follows both ask for it.
                if (isrefresh || count.equals(count_param)) {
                    isrefresh = false;
                    eventdata.clear();
                }
                AppLogger.logE("EventFragment","ARV--> Events response "+json);
                // The reply is read as an object with Code, Payload.events and, on failure,
                // Message; a malformed reply or a missing key lands in the catch below.
                JSONObject jobj = new JSONObject(json);
                int responseCode = jobj.getInt("Code");
                if (responseCode == 200) {
                    JSONObject responseObject = jobj.getJSONObject("Payload");
                    JSONArray array = responseObject.getJSONArray("events");
                    for (int j = 0; j < array.length(); j++) {
                        ArrayList<BannerModel> bannerList = new ArrayList<>();
                        // A missing field defaults to "", and a missing isRegistered defaults to
                        // false, so each model is built whatever keys the server sends.
                        String event_id = array.getJSONObject(j).has("event_id") ? array.getJSONObject(j).getString("event_id") : "";
                        String event_name = array.getJSONObject(j).has("event_name") ? array.getJSONObject(j).getString("event_name").trim() : "";
                        String event_location = array.getJSONObject(j).has("event_location") ? array.getJSONObject(j).getString("event_location") : "";
                        String event_date = array.getJSONObject(j).has("event_date") ? array.getJSONObject(j).getString("event_date") : "";
                        String event_image = array.getJSONObject(j).has("event_image") ? array.getJSONObject(j).getString("event_image") : "";
                        boolean isRegistered = array.getJSONObject(j).has("isRegistered") ? array.getJSONObject(j).getBoolean("isRegistered") : false;
                        String lon = array.getJSONObject(j).has("longitude") ? array.getJSONObject(j).getString("longitude") : "";
                        String lat = array.getJSONObject(j).has("latitude") ? array.getJSONObject(j).getString("latitude") : "";
                        String city_id = array.getJSONObject(j).has("city_id") ? array.getJSONObject(j).getString("city_id") : "";
                        String description = array.getJSONObject(j).has("description") ? array.getJSONObject(j).getString("description") : "";
                        // The raw banner array text is kept for the detail screen, with "[]" when
                        // the event has no banners.
                        String bannerStringObj = "[]";
                        if (array.getJSONObject(j).has("event_banners")) {
                            JSONArray jsonArray = array.getJSONObject(j).getJSONArray("event_banners");
                            bannerStringObj = jsonArray.toString();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    BannerModel model = new BannerModel();
                                    // Only banners that have a banner_url become models; link_url
                                    // is optional.
                                    if (jsonObject.has("banner_url")) {
                                        if (jsonObject.has("banner_url")) {
                                            model.setBanner_url(jsonObject.getString("banner_url"));
                                        }
                                        if (jsonObject.has("link_url")) {
                                            model.setLink_url(jsonObject.getString("link_url"));
                                        }
                                        bannerList.add(model);
                                    }
                                }
                            }
                        }
                        String time = array.getJSONObject(j).has("time") ? array.getJSONObject(j).getString("time") : "";
                        Events eventModel = new Events();
                        eventModel.setEvent_id(event_id);
                        eventModel.setEvent_name(event_name);
                        eventModel.setEvent_location(event_location);
                        eventModel.setEvent_date(event_date);
                        eventModel.setEvent_image(event_image);
                        eventModel.setRegistered(isRegistered);
                        eventModel.setLongitude(lon);
                        eventModel.setLatitude(lat);
                        eventModel.setCityId(city_id);
                        eventModel.setDescription(description);
                        eventModel.setTime(time);
                        eventModel.setBannerStringObj(bannerStringObj);
                        eventModel.setBannerList(bannerList);
                        eventdata.add(eventModel);
                    }
                    // One notify covers the whole page after every row has been added.
                    adapter.notifyDataSetChanged();
                    if (eventdata.size() >= 0)
                        nodata.setText("");
                } else {
                    // The failure message is shown only when the list is empty, so a failed later
                    // page keeps the rows already shown without a message.
                    String msg = jobj.getString("Message");
                    if (eventdata.size() == 0)
                        nodata.setText(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(url);
    }

    /**
     * To split the String arrayList into String for API
     *
     * @param arrayList selected values
     * @return the values joined with commas
     */
    public String getSelection(ArrayList<String> arrayList) {
        // Joins the values with commas and no trailing comma; for example, ["a","b","c"] gives
        // "a,b,c", and an empty list gives "".
        String selection = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                selection = arrayList.get(i);
            } else {
                selection = selection + "," + arrayList.get(i);
            }
        }
        return selection;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 58 carries cityFilter and countryFilter extras. A null intent
        // leaves the filters unchanged, and a missing extra becomes null, which Events treats as
        // no filter.
        if (requestCode == 58) {
            if (data == null)
                return;
            cityFilter = data.getStringExtra("cityFilter");
            countryFilter = data.getStringArrayListExtra("countryFilter");
            if (AppUtils.isConnectingToInternet(getActivity())) {
                progressDialog.setMessage("Finding Higher Education Events Near You...");
                // The list resets and page one reloads with the new filters, keeping the current
                // search text.
                resetRecyclerState();
                Events(count, searchString, cityFilter, countryFilter);
            } else
                AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * Registers the user for the event and marks it as registered on success.
     */
    private void registerEvent(final Events model, final Button registerButton, int position) {
        // The dialog blocks the screen while the request runs and is dismissed as soon as any
        // reply arrives.
        if (progressDialog != null) {
            progressDialog.setMessage("Registering for this event...");
            progressDialog.show();
        }
        String url = AppUtils.AsiaregisterEvent;
        String param = "";
        try {
            // The event's city id is sent along with the user, agent and event ids, all
            // URL-encoded.
            param = "user_id=" +
                    URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") +
                    "&" +
                    AppUtils.Key.KEY_AGENT_ID +
                    "=" +
                    URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") +
                    "&event_id=" +
                    URLEncoder.encode(model.getEvent_id(), "UTF-8") +
                    "&city_id=" +
                    URLEncoder.encode(model.getCityId(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(param);
        connector.setDataDowmloadListner(json -> {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                L.e("Registered : " + json);
                JSONObject responseJson = new JSONObject(json);
                int responseCode = responseJson.getInt("Code");
                // Only Code 200 marks the event as registered; any other code shows the server's
                // message and changes nothing.
                if (responseCode == 200) {
                    String msg = responseJson.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                    if (registerButton != null) {
                        // Rows are matched by object identity with the row at position, so every
                        // slot holding that same object is marked registered and the button label
                        // changes at once.
                        for (int i = 0; i < eventdata.size(); i++) {
                            if (eventdata.get(position) == eventdata.get(i)) {
                                model.setRegistered(true);
                                registerButton.setText("Registered");
                                eventdata.get(i).setRegistered(true);
                            }
                        }
                        // The updated list goes back to the adapter so the rows redraw with their
                        // new registered state.
                        adapter.updateList(eventdata);
                    }
                } else {
                    String msg = responseJson.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        connector.execute(url);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onCreate, so broadcasts stop reaching this fragment
        // once it is destroyed.
        if (registeredReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(registeredReceiver);
        super.onDestroy();
    }
}
