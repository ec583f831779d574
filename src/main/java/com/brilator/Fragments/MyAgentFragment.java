/*
 * Shows the signed-in user's agents in a RecyclerView and lets the user call, open, like or
 * message an agent and add a referral code. setUpView builds the list and adapter and, when
 * online, starts the first load through Agents with the current locality as the location filter;
 * later reloads come from the like broadcast, the filter screen's result and a successful
 * referral. Each server call builds a URL-encoded form string, runs a ServerConnector and handles
 * the JSON reply (Code, Message, Payload) in a callback that dismisses the shared progress dialog.
 * The agentses field feeds the adapter and the click listener, and a like that succeeds is also
 * written to the local AgentInfo table.
 */
package com.brilator.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.AgentDetailActivity;
import com.brilator.Adapters.AgentAdapter;
import com.brilator.HomeActivity;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Listners.HomeActionListener;
import com.brilator.Models.Agents;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;
import com.brilator.log.L;
import com.transitionseverywhere.TransitionManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be a HomeActivity that is also an AppCompatActivity, because the action bar setup
 * and the location lookup both cast to it.
 */
public class MyAgentFragment extends Fragment {
    ViewGroup transitions_container , transitions_container_dialog ;
    /**
     * Set when the like broadcast asks for a reload; while it is true, Agents leaves the nodata
     * text alone, and the next reply with code 200 clears the list before filling it and sets the
     * flag back to false.
     */
    boolean isrefresh = false;
    boolean isSearching = false;
    /**
     * True after the filter screen returns a rating or at least one service, and set back to false
     * when both are empty.
     */
    boolean isFromFilter = false;
    /**
     * Static, so every instance shares one title, and restoreActionbar shows the value from the
     * latest newInstance call.
     */
    private static String frgtitle = "";
    private HomeActionListener homeActionListener;

    private Context context;
    private TextView nodata;
    private ProgressDialog progressDialog;
    private AgentAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Agents currently shown; row positions from the adapter index into this list, and a list
     * reply can swap in a new list object.
     */
    private ArrayList<Agents> agentses = new ArrayList<>();
    private Menu myMenu;
    /**
     * Page number sent as text with each list request; the reloads in this class pass it
     * unchanged, while the referral path passes the literal "1".
     */
    private String count = "1";
    /**
     * The filters are kept between reloads, so the like broadcast and the filter result send them
     * again, with serviceFilter going out as one comma-joined string through getSelection.
     */
    private String ratingFilter = "";
    private String locationFilter = "";
    private ArrayList<String> serviceFilter = new ArrayList<>();
    private String searchString ="";
    EndlessRecyclerViewScrollListener listener;
    LinearLayoutManager mLayoutManager;
    TextView addMoreText ;
    CardView addNewReferral;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keep the container activity as callback only if it implements the interface
        if (activity instanceof HomeActionListener) {
            this.homeActionListener = (HomeActionListener) activity;
        }
    }

    /**
     * Stores the title in the static field rather than in an arguments bundle, then returns a
     * plain new instance.
     */
    public static MyAgentFragment newInstance(String s) {
        frgtitle = s;
        return new MyAgentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_agent, container, false);
        // Needs context, which onAttach(Context) has already set by the time onCreateView runs.
        restoreActionbar();

        // Any "likeUpdate" local broadcast triggers a full reload of the list while the view is
        // there; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver,
                new IntentFilter("likeUpdate"));

        setUpView(view);

        return view;
    }

    /**
     * Builds the progress dialog, the list and the referral card, then starts the first load only
     * when online; offline, the list stays empty until a broadcast or a filter result triggers a
     * reload.
     */
    public void setUpView(View view) {
        // One progress dialog serves every request here. AgentLike, SendMsg, AddNewReferral and
        // the filter result overwrite its message, and Agents never sets it back, so a list reload
        // shows whichever text was set last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Getting Agents, Please wait...");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);

        transitions_container = (RelativeLayout) view.findViewById(R.id.transitions_container);
        nodata = (TextView) view.findViewById(R.id.nodata);

        mLayoutManager = new LinearLayoutManager(context);

        addNewReferral =  view.findViewById(R.id.addNewReferral);
        addMoreText = view.findViewById(R.id.addMoreText);

        addNewReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReferralDialog();
            }
        });


        recyclerView = (RecyclerView) view.findViewById(R.id.agent_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the current agentses object and the shared click listener; later
        // replies pass their lists in through updateList.
        adapter = new AgentAdapter(context, agentses);
        adapter.setListner(listner);
        recyclerView.setAdapter(adapter);



        if (AppUtils.isConnectingToInternet(getActivity())) {
            // Prefers the locality the host activity resolved; if it is null or blank, the city
            // stored at registration is used, so a null locality with a stored city sends that
            // city as filter_location_id.
            String loc = ((HomeActivity) getActivity()).CURRENT_ADDRESS_LOCALITY;
            if( loc == null || loc.trim().equalsIgnoreCase("")){
                loc = AppPreferences.getRegCity(getActivity());
            }
            locationFilter = loc;

            // The scroll listener is attached before the first request goes out.
            setListener(mLayoutManager);
            // First load: page count with only the location set, and rating, services and keyword
            // left empty.
            Agents(count, "", locationFilter, "","");
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }

    }

    /**
     * Removes any earlier listener before adding the new one, so at most one listener made here is
     * attached; the new instance is also kept in the field and returned.
     */
    private EndlessRecyclerViewScrollListener setListener(final LinearLayoutManager mLayoutManager) {

        if (listener != null) {
            recyclerView.removeOnScrollListener(listener);
        }
        listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            }
        };

        recyclerView.addOnScrollListener(listener);
        return listener;
    }

    /**
     * Clears the shown agents, notifies the adapter so the empty list is drawn, and installs a
     * fresh scroll listener; it runs before each filtered or broadcast reload.
     */
    private void resetRecyclerState() {

        if (agentses != null) {
            agentses.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        setListener(mLayoutManager);
    }

    /**
     * Joins the items with commas and no spaces: ["3","7","9"] gives "3,7,9", a single item gives
     * just that item, and an empty list gives an empty string.
     */
    public String getSelection(ArrayList<String> itemname) {
        String selection = "";
        String seperator = ",";
        for (int i = 0; i < itemname.size(); i++) {
            if (i == 0) {
                selection = itemname.get(i);
            } else {
                selection = selection + seperator + itemname.get(i);
            }
        }
        return selection;
    }

    /**
     * Asks before dialing: Call opens the dialer with mobile when it has at least one character
     * and otherwise shows a toast, while Cancel only closes the dialog.
     */
    public void Callalert(final Activity activity, String message, final String mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mobile.length() > 0) {
                            AppUtils.openDialer(getActivity(),mobile);
                        } else{
                            AppUtils.toast(activity,"No. is not correct");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Keeps the context used by setUpView, restoreActionbar, the adapter and the referral dialog;
     * it is set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Routes clicks inside an agent row by the id of the clicked view. postion is the row index
     * into agentses, and any exception, such as a stale index or a null field, is printed and the
     * click is dropped.
     */
    private AgentAdapter.Onclick listner = new AgentAdapter.Onclick() {
        @Override
        public void onclick(View view, int postion) {
            try{
            Agents agents = agentses.get(postion);
            switch (view.getId()) {
                case R.id.calllay:
                    // Falls back to agent_number when agent_mobile is blank; with mobile "" and
                    // number "0123", the prompt reads "Do you want to call this number 0123".
                    if (agents.getAgent_mobile().trim().equalsIgnoreCase("")) {
                        Callalert(getActivity(), "Do you want to call this number " + agents.getAgent_number(),agents.getAgent_number());
                    } else {
                        Callalert(getActivity(), "Do you want to call this number " + agents.getAgent_mobile(),agents.getAgent_mobile());
                    }
                    break;
                case R.id.detail_layout:
                    // Opens the detail screen with the agent id, its rating and isFav fixed to
                    // false.
                    Intent moreintnt = new Intent(context, AgentDetailActivity.class);
                    moreintnt.putExtra("agentID", agents.getAgent_id());
                    moreintnt.putExtra("isFav", false);
                    moreintnt.putExtra("rating", agents.getAgent_rating());
                    startActivity(moreintnt);
                    break;
                case R.id.likeimg:
                    // The like flag flips locally before the request. It is flipped back when the
                    // device is offline or the server answers with another code.
                    if (agents.islike()) {
                        agents.setIslike(false);
                    } else {
                        agents.setIslike(true);
                    }
                    if (AppUtils.isConnectingToInternet(getActivity())) {
                        // Sends the new state as text, so a flip from false to true sends
                        // status=true.
                        AgentLike(agents.getAgent_id(), String.valueOf(agents.islike()), agents);
                    } else {
                        agents.setIslike(!agents.islike());
                        AppUtils.toast(getActivity(), "No internet connection");
                    }
                    break;
                case R.id.mail_lay:
                    // Messaging needs a positive remaining count in preferences; list replies
                    // refresh that count from remaining_message_count.
                    if (AppPreferences.getRemainingMessageCount(getContext()) > 0) {
                        showMsgDialog(agents.getAgent_id());
                    } else {
                        AppUtils.showMessageLimitEndDialog(getContext(), getContext().getString(R.string.message_limit_reach_text));
                    }

                    break;
            }
        }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered only between onCreateView and onDestroyView; any "likeUpdate" broadcast reloads
     * the list with the current filters and keyword.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the list and marks a refresh before the network check, so the flag stays set
            // even offline and the next Agents call also keeps the nodata text.
            agentses.clear();
            isrefresh = true;

            //fetch data from server again
            if (AppUtils.isConnectingToInternet(context)) {
                resetRecyclerState();
                Agents(count, ratingFilter, locationFilter, getSelection(serviceFilter),searchString);
            } else {
                AppUtils.toast(getActivity(), "No internet connection");
            }
        }
    };

    // Actionbar ////////////////////////////////////
    private void restoreActionbar() {
        // Requires the context to be an AppCompatActivity with a support action bar and a
        // HomeActivity with a toggle; any other host throws a ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(frgtitle);
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }
    // Actionbar ENDS////////////////////////////////////

    private void Agents(String page_number, String filter_rating, String filter_location_id, String filter_serive_id, String keyword) {
        // Loads one page of agents for the given filters and hands the result to the adapter; the
        // dialog show sits in its own try, so a failure to show it does not stop the request.
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A normal load clears the no-data text, while a refresh leaves it as it was.
        if (!isrefresh) {
            nodata.setText("");
        }
        String param_str = "";
        try {
            // Each value is URL-encoded as UTF-8 into a form string; if encoding throws, param_str
            // stays empty and the request is still sent with no parameters.
            param_str = "page_number=" + URLEncoder.encode(page_number, "UTF-8") + "&" + "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&filter_rating=" + URLEncoder.encode(filter_rating, "UTF-8")
                    + "&filter_serive_id=" + URLEncoder.encode(filter_serive_id, "UTF-8")
                    + "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&filter_location_id=" + URLEncoder.encode(filter_location_id, "UTF-8");

            AppLogger.logD("MyAgentFragment","ARV--> page_number : "+page_number);
            AppLogger.logD("MyAgentFragment","ARV--> user_id : "+AppPreferences.getID(getActivity()));
            AppLogger.logD("MyAgentFragment","ARV--> filter_rating : "+filter_rating);
            AppLogger.logD("MyAgentFragment","ARV--> filter_serive_id : "+filter_serive_id);
            AppLogger.logD("MyAgentFragment","ARV--> keyword : "+keyword);
            AppLogger.logD("MyAgentFragment","ARV--> filter_location_id : "+filter_location_id);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is handled in the listener set before execute, and the endpoint comes from
        // AppUtils.MyAgentList.
        ServerConnector serverConnector = new ServerConnector(param_str);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String data) {
                try {

                    L.e(data);

                    // Dismissed before parsing, so a malformed reply still closes the dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    AppLogger.logD("", "Agent search response " + data);
                    JSONObject jsonObj = new JSONObject(data);

                    // Only Code 200 counts as success; any other code shows the server's Message
                    // as a toast and leaves the list as it was.
                    int resultcode = jsonObj.getInt("Code");
                    if (resultcode == 200) {
                        JSONObject jsonObject = jsonObj.getJSONObject("Payload");

                        // On a refresh, the old agents are cleared once and the flag is reset, so
                        // later plain loads do not clear the list here.
                        if (isrefresh) {
                            isrefresh = false;
                            agentses.clear();
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("agent");
                        // getJSONArray throws when the agent key is missing, which lands in the
                        // catch below and shows the generic error toast.
                        if (jsonArray != null && jsonArray.length() > 0) {

                            // A new list replaces the field, so click positions refer to this
                            // reply's agents from here on; the adapter sees them only after
                            // updateList below.
                            agentses = new ArrayList<>();

                            //disply add referral button


                            if(jsonArray.length() == 3) {

                                TransitionManager.beginDelayedTransition(transitions_container);
                                addNewReferral.setVisibility(View.GONE);

                            }else {

                                TransitionManager.beginDelayedTransition(transitions_container);
                                addNewReferral.setVisibility(View.VISIBLE);
                                addMoreText.setText("ADD MORE");
                            }

                            for (int a = 0; a < jsonArray.length(); a++) {
                                String id = jsonArray.getJSONObject(a).getString("agent_id");
                                String name = jsonArray.getJSONObject(a).getString("agent_name");
                                String consultname = jsonArray.getJSONObject(a).getString("agent_consultancy_name");
                                // agent_rating is optional and defaults to "0". Every other key is
                                // read with getString or getBoolean, which throw when the key is
                                // missing, sending the whole reply to the catch before updateList
                                // runs, so no agent from that reply reaches the adapter.
                                String rating = "0";
                                if (jsonArray.getJSONObject(a).has("agent_rating")) {
                                     rating = jsonArray.getJSONObject(a).getString("agent_rating");
                                }
                                String agent_number = jsonArray.getJSONObject(a).getString("agent_number");
                                String agent_mobile = jsonArray.getJSONObject(a).getString("agent_mobile");
                                String agent_email = jsonArray.getJSONObject(a).getString("agent_email");
                                String agent_logo = jsonArray.getJSONObject(a).getString("agent_logo");
                                String address = jsonArray.getJSONObject(a).getString("address");
                                Agents agents = new Agents();
                                agents.setAgent_id(id);
                                agents.setAgent_name(name);
                                agents.setAgent_consultancy_name(consultname);
                                agents.setAgent_rating(rating);
                                agents.setAgent_number(agent_number);
                                agents.setAgent_mobile(agent_mobile);
                                agents.setAgent_email(agent_email);
                                agents.setAgent_logo(agent_logo);
                                agents.setAddress(address);
                                agents.setIslike(jsonArray.getJSONObject(a).getBoolean("islike"));
                                agentses.add(agents);
                            }

                        } else {

                            //display add referral button
                            TransitionManager.beginDelayedTransition(transitions_container);
                            // With an empty agent array, the card shows ADD REFERRAL and the
                            // current list object, cleared only on a refresh, is what updateList
                            // receives.
                            addNewReferral.setVisibility(View.VISIBLE);
                            addMoreText.setText("ADD REFERRAL");
                        }

                        if (adapter != null) {
                            TransitionManager.beginDelayedTransition(transitions_container);
                            adapter.updateList(agentses);
                        }

                    } else {
                        String msg = jsonObj.getString("Message");
                        AppUtils.toast(getActivity(), msg);


                    }
                    // Read for every parsed reply, success or not, and stored for the message
                    // button's limit check; a reply without the key leaves the stored count
                    // unchanged.
                    if (jsonObj.has("remaining_message_count")) {
                        int count = jsonObj.getInt("remaining_message_count");
                        AppPreferences.setRemainingMessageCount(getContext(), count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure or missing key ends here with a generic toast, after the
                    // dialog was already dismissed above.
                    AppUtils.toast(getActivity(), "Something went wrong, please try after sometime...");
                }
            }
        });
        serverConnector.execute(AppUtils.MyAgentList);
    }


    // send request to server for favourate like /////////////////////////
    private void AgentLike(String agent_id, String status, final Agents bean) {
        // The dialog text follows the requested state: status "true" shows the adding message, and
        // any other value shows the removing one.
        if (progressDialog != null) {
            if (status.equalsIgnoreCase("true")) {
                progressDialog.setMessage("Adding this to your Favourites...");
            } else {
                progressDialog.setMessage("Removing this from your Favourites...");
            }
            progressDialog.show();
        }
        nodata.setText("");
        String param_str = "";
        try {
            param_str = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&" +
                    "agent_id=" + URLEncoder.encode(agent_id, "UTF-8") + "&" +
                    "status=" + URLEncoder.encode(status, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(param_str);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String data) {

                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppLogger.logD("", "AgentLike response " + data);
                    JSONObject jsonObj = new JSONObject(data);
                    int resultcode = jsonObj.getInt("Code");
                    // On 200, the agent with its already-flipped flag is saved to AgentInfo, the
                    // server message is shown and the adapter redraws; any other code flips the
                    // flag back to its state before the click.
                    if (resultcode == 200) {
                        insertlikeInDb(bean);
                        String msg = jsonObj.getString("Message");
                        AppUtils.toast(getActivity(), msg);
                        adapter.notifyDataSetChanged();
                    } else {
                        bean.setIslike(!bean.islike());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.LikeAgent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 51 carries the filter screen's result; a null intent leaves the filters and
        // the list untouched.
        if (requestCode == 51) {
            if (data != null) {
                isFromFilter = true;
                locationFilter = data.getStringExtra("locationFilter");
                serviceFilter = data.getStringArrayListExtra("serviceFilter");
                ratingFilter = data.getStringExtra("ratingFilter");
                // This check runs before the "0.0" rewrite below, so rating "0.0" with no services
                // keeps isFromFilter true while the request goes out with an empty rating.
                if (ratingFilter.equalsIgnoreCase("") && serviceFilter.size() == 0) {
                    isFromFilter = false;
                }
                // A rating of "0.0" is sent as no rating filter.
                if (ratingFilter.equalsIgnoreCase("0.0")) {
                    ratingFilter = "";
                }
                AppLogger.logD("MyAgentFragment", "Arv--> ratingFilter :" + ratingFilter);
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    // Sets the dialog text for this load and later ones, then clears the list and
                    // reloads page count with the new filters and the current keyword.
                    progressDialog.setMessage("Finding International Higher Education Experts Near You...");
                    resetRecyclerState();
                    Agents(count, ratingFilter, locationFilter, getSelection(serviceFilter),searchString);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        }
    }


    /**
     * Writes one agent row into AgentInfo through DbManager's replace, storing islike as the text
     * "true" or "false"; errors are printed and swallowed.
     */
    public void insertlikeInDb(Agents agents) {
        try {

            DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("address", agents.getAddress());
            contentValues.put("agent_id", agents.getAgent_id());
            contentValues.put("agent_name", agents.getAgent_name());
            contentValues.put("agent_consultancy_name", agents.getAgent_consultancy_name());
            contentValues.put("agent_rating", agents.getAgent_rating());
            contentValues.put("agent_number", agents.getAgent_number());
            contentValues.put("agent_mobile", agents.getAgent_mobile());
            contentValues.put("agent_email", agents.getAgent_email());
            contentValues.put("agent_logo", agents.getAgent_logo());
            contentValues.put("islike", String.valueOf(agents.islike()));

            DbManager.getInstance().replace("AgentInfo", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDatabase runs in finally, so it follows the openDatabase call above even when
            // building the row or the replace throws, and also when openDatabase itself throws.
            DbManager.getInstance().closeDatabase();
        }
    }

    /******************** Send Msg dialog start *******************************************/

    public void showMsgDialog(final String agentId) {
        // A fresh dialog with no title is built on each call, and agentId is captured for the send
        // button.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.msg_layout);

        final Button sendBtn = dialog.findViewById(R.id.sendBtn);
        final EditText msgEdt = dialog.findViewById(R.id.msgEdt);

        sendBtn.setOnClickListener(v -> {
            // Any non-empty text is sent as typed, without trimming, so a single space passes. The
            // dialog closes after a send attempt whether online or not, and stays open only for
            // empty text.
            if (msgEdt.getText().toString().length() > 0) {
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    SendMsg(agentId, msgEdt.getText().toString());
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
                dialog.dismiss();
            } else {
                AppUtils.showToastShort(getContext(), "Please enter your message.");

            }

        });

        final Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();


    }

    /******************** Send Msg dialog ENDS *******************************************/

    private void SendMsg(String agentId, String Msg) {
        // Posts the message for one agent; a 200 reply shows the server's Message in a utility
        // dialog, other codes show it as a toast, and parse failures are only printed.
        if (progressDialog != null) {
            progressDialog.setMessage("Sending your message...");
            progressDialog.show();
        }

        String param_str = "";
        try {
            param_str = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&"
                    + "agent_id=" + URLEncoder.encode(agentId, "UTF-8") + "&"
                    + "message=" + URLEncoder.encode(Msg, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(param_str);
        serverConnector.setDataDowmloadListner(data -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                AppLogger.logD("", "SendMsg response " + data);
                JSONObject jsonObj = new JSONObject(data);
                int resultcode = jsonObj.getInt("Code");
                if (resultcode == 200) {
                    String msg = jsonObj.getString("Message");
                    AppUtils.openUtilityDialog(getActivity(),msg);
                } else {
                    String msg = jsonObj.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.AgentMsg);
    }


    /**
     * Builds the referral dialog from its own layout; the submit button starts dimmed and
     * disabled, and the watcher below enables it once the field holds any text.
     */
    private void addReferralDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_referral, null);
        alertDialog.setView(dialogView);

        // The field is overwritten each time a dialog opens, so the watcher's transitions target
        // the latest dialog's container.
        transitions_container_dialog = dialogView.findViewById(R.id.transitions_container);

        final EditText referralEt = dialogView.findViewById(R.id.referralEt);
        final Button submitBtn = dialogView.findViewById(R.id.submitBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The watcher enables the button for whitespace too, so this trim is what rejects
                // it: typing two spaces enables submit, and tapping it shows the toast and keeps
                // the dialog open.
                if ("".equals(referralEt.getText().toString().trim())) {
                    Toast.makeText(context, "Please enter referral code.", Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.dismiss();
                    // The dialog closes before the request, and the code is sent trimmed.
                    AddNewReferral(referralEt.getText().toString().trim());
                }
            }
        });

        submitBtn.setAlpha(.5f);
        submitBtn.setEnabled(false);

        referralEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                L.e("Ref Code :  " + charSequence);

                // Checks the raw, untrimmed text; an emptied field dims and disables submit again.
                if ("".equals(charSequence.toString())) {
                    TransitionManager.beginDelayedTransition(transitions_container_dialog);
                    submitBtn.setAlpha(.5f);
                    submitBtn.setEnabled(false);
                } else {
                    TransitionManager.beginDelayedTransition(transitions_container_dialog);
                    submitBtn.setAlpha(1.0f);
                    submitBtn.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        alertDialog.show();

    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, so the receiver registered in onCreateView is removed when its
        // view goes; the next onCreateView registers it again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sends the referral code with the user id as the form fields user_id and refrence_number.
     */
    private void AddNewReferral(String referral) {
        if (progressDialog != null) {
            progressDialog.setMessage("Adding Referral...");
            progressDialog.show();
        }

        String param_str = "";
        try {
            param_str = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&"
                    + "refrence_number=" + URLEncoder.encode(referral, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(param_str);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String data) {

                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppLogger.logD("", "AgentLike response " + data);
                    L.e("Response " + data);
                    JSONObject jsonObj = new JSONObject(data);
                    int resultcode = jsonObj.getInt("Code");
                    // On 200, the list reloads page "1" with rating, location, services and
                    // keyword all empty; the stored filter fields keep their values, so a later
                    // broadcast reload sends them again.
                    if (resultcode == 200) {
                        String msg = jsonObj.getString("Message");
                        AppUtils.toast(getActivity(), msg);

                        Agents("1", "", "", "", "");
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = jsonObj.getString("Message");
                        AppUtils.toast(getActivity(), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.AddReferral);
    }
}
