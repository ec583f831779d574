/*
 * Shows a paged, searchable and filterable list of agents and lets the user call, open, favourite
 * or message each one. Every list load goes through Agents(), which posts form-encoded parameters
 * through ServerConnector and appends the parsed rows to agentses, the list the adapter reads.
 * Swipe refresh, search submit, search collapse, a returned filter result and a "likeUpdate"
 * broadcast all call resetRecyclerState() and then reload using the stored filter fields and
 * searchString. The scroll listener requests further pages with the same values. The isrefresh
 * flag tells the next successful response to clear the list before adding rows, and it stops the
 * search-collapse callback from starting a second load during a swipe refresh.
 */
package com.brilator.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import com.brilator.Activities.AgentDetailActivity;
import com.brilator.Activities.AgentFilterActivity;
import com.brilator.Adapters.AgentAdapter;
import com.brilator.HomeActivity;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.Agents;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentFragment extends Fragment  {


    /**
     * Kept in a field because each resetRecyclerState() builds a new scroll listener around this
     * same layout manager.
     */
    LinearLayoutManager mLayoutManager;
    private TextView nodata;
    private RecyclerView recyclerView;
    private AgentAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * The only scroll listener attached to the RecyclerView; setListener() removes it before
     * adding a replacement.
     */
    EndlessRecyclerViewScrollListener listener;
    /**
     * Set by swipe refresh and by the like broadcast, and cleared only when a 200 response
     * arrives. While it is set, Agents() leaves the empty-state text alone and a search collapse
     * does not reload.
     */
    boolean isrefresh=false;
    boolean isSearching=false;
    boolean isFromFilter=false;

    private SwipeRefreshLayout swiperefresh;
    private RelativeLayout baseLay;

    /**
     * Shared with the adapter by reference, so changes here show once notifyDataSetChanged() runs.
     * Row clicks index into it by adapter position.
     */
    private ArrayList<Agents> agentses = new ArrayList<Agents>();
    private Context context;
    /**
     * Stored so a swipe refresh can collapse the search item, which is item 0 of this menu.
     */
    private Menu myMenu;
    /**
     * count stays "1" in the shown code, so every reset reload asks for the first page. Later
     * pages come only from the scroll listener's own page number.
     */
    private String count="1",ratingFilter="",locationFilter="";
    /**
     * Selected service ids, sent to the server as one comma-joined string built by getSelection().
     */
    private ArrayList<String> serviceFilter=new ArrayList<>();
    private String searchString="";

    public static AgentFragment newInstance() {
        AgentFragment fragment = new AgentFragment();
        return fragment;
    }

    public AgentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_agent, container, false);
        restoreActionbar();
        // The receiver is registered each time the view is created, under the "likeUpdate" action
        // that likeReceiver handles, and unregistered when the view goes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver, new IntentFilter("likeUpdate"));
        setUpView(root);
        return root;
    }

    public void setUpView(View root){

        // A single dialog serves every request. Each caller sets its own message before show(),
        // and each response handler dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Finding International Higher Education Experts Near You...");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);

        swiperefresh = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        baseLay = (RelativeLayout) root.findViewById(R.id.baseLay);



        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Clearing searchString and setting isrefresh must happen before the search item is
            // collapsed below. The collapse callback sees isrefresh and skips its own reload, so
            // only the load started here runs.
            public void onRefresh() {
                searchString="";
                isrefresh=true;

                // The swipe spinner stops at once because progressDialog shows progress for the
                // request instead.
                swiperefresh.setRefreshing(false);

                if(myMenu!=null) {
                    if (myMenu.getItem(0) != null) {
                        myMenu.getItem(0).collapseActionView();
                    }
                }

                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding International Higher Education Experts Near You...");
                    // Clears the rows and the paging listener, so the reload starts again from
                    // page count.
                    resetRecyclerState();
                    Agents(count,ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }

            }
        });

        nodata = (TextView) root.findViewById(R.id.nodata);

        mLayoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) root.findViewById(R.id.agent_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new AgentAdapter(context,agentses);
        adapter.setListner(listner);
        recyclerView.setAdapter(adapter);

        // The first load has no rating, service or keyword filter and is limited to one location.
        // That location is stored in locationFilter, so scroll pages, refreshes and the filter
        // screen reuse it.
        if (AppUtils.isConnectingToInternet(getActivity())) {

            String locationName=((HomeActivity)getActivity()).CURRENT_ADDRESS_LOCALITY;
                // Falls back to the registered city when the host activity has no locality, for
                // example null or "  ". The host must be a HomeActivity or the cast above fails.
                if(locationName==null||locationName.trim().equalsIgnoreCase("")){
                    locationName=AppPreferences.getRegCity(getActivity());
                }
                locationFilter=locationName;
                // A view made again, as on return from another page, starts from an empty list
                // and not from the rows the fragment kept.
                agentses.clear();
                setListener(mLayoutManager);
                Agents(count,"",locationName,"","");
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * Detaches any earlier listener first, so only one listener can call onLoadMore. A new
     * instance also drops whatever paging state the old one had built up.
     */
    private EndlessRecyclerViewScrollListener setListener(LinearLayoutManager mLayoutManager){

        if (listener != null){
            recyclerView.removeOnScrollListener(listener);
        }

        listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Later pages are requested with the current rating, location, service and search
                // values, so they match the filters of page one.
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    progressDialog.setMessage("Finding more experts near you...");
                    Agents( String.valueOf(page),ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        };

        recyclerView.addOnScrollListener(listener);
        return listener;


    }

    /**
     * Empties the shared list, tells the adapter, and replaces the scroll listener. Every reload
     * that is meant to start over calls this first.
     */
    private void resetRecyclerState() {

        if (agentses != null) {
            agentses.clear();
        }

        if (adapter != null){
            adapter.notifyDataSetChanged();
        }

        setListener(mLayoutManager);
    }

    /**
     * Joins the ids with commas and no spaces. For example ["3","7","9"] gives "3,7,9", ["5"]
     * gives "5", and an empty list gives "", which the server receives as an empty
     * filter_serive_id.
     */
    public String getSelection(ArrayList<String> ids){

        String de_ids="";
        for (int i = 0; i < ids.size() ; i++) {

            if (i==0){
                de_ids=ids.get(i);

            } else {
                de_ids=de_ids+","+ids.get(i);
            }
        }
        return de_ids;
    }

    /**
     * Asks before dialing. An empty number shows a toast instead of opening the dialer.
     */
    public void Callalert(final Activity context, String title,final String mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(title)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mobile.length()>0){
                            AppUtils.openDialer(getActivity(),mobile);
                        }
                        else {
                            AppUtils.toast(context, "No. is not correct");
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
     * Handles taps on list rows. pos is the adapter position and indexes agentses directly. Any
     * exception, such as a stale position, is caught and only printed.
     */
    private AgentAdapter.Onclick listner=new AgentAdapter.Onclick() {
        @Override
        public void onclick(View v, int pos) {

            try{
                Agents agent_bean=agentses.get(pos);
                switch (v.getId()){
                    case R.id.calllay:

                        // A blank mobile number makes the call use agent_number. Otherwise the
                        // mobile number is both shown and dialed.
                        if(agent_bean.getAgent_mobile().trim().equalsIgnoreCase("")){
                            Callalert(getActivity(),"Do you want to call this number "+ agent_bean.getAgent_number(), agent_bean.getAgent_number());
                        }
                        else {
                            Callalert(getActivity(),"Do you want to call this number "+ agent_bean.getAgent_mobile(), agent_bean.getAgent_mobile());
                        }
                        break;

                    case R.id.detail_layout:

                        // The detail screen gets the agent id, its rating, and isFav set to false.
                        Intent intent=new Intent(context, AgentDetailActivity.class);
                        intent.putExtra("agentID",agent_bean.getAgent_id());
                        intent.putExtra("isFav",false);
                        intent.putExtra("rating",agent_bean.getAgent_rating());
                        startActivity(intent);
                        break;

                    case R.id.likeimg:
                        // The row is flipped before the request, and the new value is sent as the
                        // string "true" or "false". AgentLike() flips it back if the server does
                        // not answer with Code 200.
                        if(agent_bean.islike())
                            agent_bean.setIslike(false);
                        else
                            agent_bean.setIslike(true);

                        if (AppUtils.isConnectingToInternet(getActivity())) {
                            AgentLike( agent_bean.getAgent_id() , String.valueOf(agent_bean.islike()), agent_bean);
                        }
                        else {
                            // Nothing was sent, so the row keeps its earlier state.
                            agent_bean.setIslike(!agent_bean.islike());
                            AppUtils.toast(getActivity(),"No internet connection");
                        }
                        break;
                    case R.id.mail_lay:

                        // Opens the message dialog only while the stored remaining-message count
                        // is above zero. That count is refreshed from each list response in
                        // Agents().
                        if(AppPreferences.getRemainingMessageCount(getContext()) > 0 ) {
                            showMsgDialog(agent_bean.getAgent_id());
                        }else{
                            AppUtils.showMessageLimitEndDialog(getContext(),getContext().getString(R.string.message_limit_reach_text));
                        }
                        break;

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapter creation, the action bar setup and the menu code, all of which run
        // after attach.
        this.context=context;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view registers the receiver
        // once and removes it once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void restoreActionbar() {

        // Both casts here require the host activity to be a HomeActivity, which is also an
        // AppCompatActivity. Any other host throws ClassCastException.
        ActionBar actionBar = ((AppCompatActivity)context).getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Search Agents");
        ((HomeActivity)context).toggle.setDrawerIndicatorEnabled(true);
        // Without this call, onCreateOptionsMenu is never invoked, so neither the search item nor
        // the filter item appears.
        setHasOptionsMenu(true);

    }


    /**
     * Posts one page request to AppUtils.AgentList. count is the page number, qualifications is
     * the comma-joined service id list, and filter_string is the search keyword. Rows from the
     * response are appended to agentses, or replace them when isrefresh is set.
     */
    private void Agents(String count,String ratingFilter,String locationFilter,String qualifications,String filter_string) {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // During a refresh the old empty-state message stays until the response arrives.
        if (!isrefresh)
            nodata.setText("");

        String data="";
        try {
            // Every value is URL-encoded as UTF-8 and joined into an
            // application/x-www-form-urlencoded body. If encoding throws, data stays "" and the
            // request is still sent.
            data = "page_number=" + URLEncoder.encode(count, "UTF-8")+"&"+
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8")+
                    "&user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")+
                    "&filter_rating=" + URLEncoder.encode(ratingFilter, "UTF-8")+
                    "&filter_serive_id=" + URLEncoder.encode(qualifications, "UTF-8")+
                    "&keyword=" + URLEncoder.encode(filter_string, "UTF-8") +
                    "&filter_location_id=" + URLEncoder.encode(locationFilter, "UTF-8");

            AppLogger.logD("AgentFragment", "ARV--> page_number : " + count);
            AppLogger.logD("AgentFragment", "ARV--> user_id : " + AppPreferences.getID(getActivity()));
            AppLogger.logD("AgentFragment", "ARV--> filter_rating : " + ratingFilter);
            AppLogger.logD("AgentFragment", "ARV--> filter_serive_id : " + qualifications);
            AppLogger.logD("AgentFragment", "ARV--> keyword : " + filter_string);
            AppLogger.logD("AgentFragment", "ARV--> filter_location_id : " + locationFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String json) {

                try {
                    L.e(json);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(swiperefresh!=null)
                        swiperefresh.setRefreshing(false);

                    AppLogger.logD("","Agent search response "+json);

                    // A body that is not JSON, or that lacks "Code", throws here. The catch below
                    // then ends handling with the list unchanged.
                    JSONObject object=new JSONObject(json);
                    int Code=object.getInt("Code");

                    if(Code==200){
                        JSONObject Payload_object=object.getJSONObject("Payload");

                        // The clear happens only on a 200 response. A failed refresh therefore
                        // keeps the rows already shown.
                        if(isrefresh==true){
                            isrefresh=false;
                            agentses.clear();
                        }

                        JSONArray agent_array=Payload_object.getJSONArray("agent");
                        for (int i = 0; i <agent_array.length() ; i++) {


                            String agent_id=agent_array.getJSONObject(i).getString("agent_id");
                            String agent_name=agent_array.getJSONObject(i).getString("agent_name");
                            String agent_consultancy_name=agent_array.getJSONObject(i).getString("agent_consultancy_name");

                            // agent_rating is the only optional field and defaults to "0". Each
                            // other key read below is required, and a missing one throws inside
                            // the loop. Handling then stops, rows added so far stay in the list,
                            // and the adapter is not notified.
                            String agent_rating="0";

                            if(agent_array.getJSONObject(i).has("agent_rating")){
                                agent_rating=agent_array.getJSONObject(i).getString("agent_rating");
                            }

                            String agent_number=agent_array.getJSONObject(i).getString("agent_number");
                            String agent_mobile=agent_array.getJSONObject(i).getString("agent_mobile");
                            String agent_email=agent_array.getJSONObject(i).getString("agent_email");
                            String agent_logo=agent_array.getJSONObject(i).getString("agent_logo");
                            String address=agent_array.getJSONObject(i).getString("address");

                            Agents demo=new Agents();
                            demo.setAgent_id(agent_id);
                            demo.setAgent_name(agent_name);
                            demo.setAgent_consultancy_name(agent_consultancy_name);
                            demo.setAgent_rating(agent_rating);
                            demo.setAgent_number(agent_number);
                            demo.setAgent_mobile(agent_mobile);
                            demo.setAgent_email(agent_email);
                            demo.setAgent_logo(agent_logo);
                            demo.setAddress(address);
                            // The server's favourite state is stored on the row as a boolean.
                            demo.setIslike(agent_array.getJSONObject(i).getBoolean("islike"));
                            agentses.add(demo);
                        }
                        adapter.notifyDataSetChanged();


                        // A list size is never negative, so every 200 response clears the
                        // empty-state text.
                        if(agentses.size()>=0){
                            nodata.setText("");
                        }

                    }else{
                        String message=object.getString("Message");
                        // The server message appears only when nothing is listed. A failing later
                        // page leaves the rows already loaded on screen.
                        if(agentses.size()==0){
                            nodata.setText(message);
                        }
                    }
                    // The remaining message count is read for both result codes. If the key is
                    // missing, the exception is caught and the stored count stays as it was.
                    int remainingMess = object.getInt("remaining_message_count");

                    AppPreferences.setRemainingMessageCount(getContext(),remainingMess);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.AgentList);
    }


    /**
     * Sends the new favourite state, the string "true" or "false", for one agent to
     * AppUtils.LikeAgent. On Code 200 the row is saved locally and the server message is shown.
     * Any other code flips bean back.
     */
    private void AgentLike(String agntId,String islike,final Agents bean) {
        if (progressDialog != null) {
            // The dialog text follows the state being sent: "true" means adding to favourites,
            // anything else means removing.
            if(islike.equalsIgnoreCase("true"))
                progressDialog.setMessage("Adding this to your Favourites...");
            else
                progressDialog.setMessage("Removing this from your Favourites...");

            progressDialog.show();
        }
        nodata.setText("");
        String data="";
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8")+
                    "&agent_id=" + URLEncoder.encode(agntId, "UTF-8") +
                    "&status=" + URLEncoder.encode(islike, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String json) {

                String message;

                // Dismiss gets its own try, so a failed dismiss does not stop the response from
                // being handled.
                try{
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    if(swiperefresh!=null)
                        swiperefresh.setRefreshing(false);

                    AppLogger.logD("","AgentLike response "+json);

                    JSONObject object=new JSONObject(json);
                    int Code=object.getInt("Code");
                    if(Code==200){
                        // The row is written to the local table with its new islike value before
                        // the list is redrawn.
                        insertlikeInDb(bean);
                        message=object.getString("Message");
                        AppUtils.toast(getActivity(),message);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The server kept its state, so the row does too.
                        bean.setIslike(!bean.islike());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        connector.execute(AppUtils.LikeAgent);

    }


    /**
     * Reacts to the "likeUpdate" broadcast by reloading from page count with the current filters
     * and search. Setting isrefresh means the response replaces the list instead of adding to it.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            agentses.clear();
            isrefresh = true;

            if (AppUtils.isConnectingToInternet(context)) {
                resetRecyclerState();
                Agents(count,ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
            } else {
                AppUtils.toast(getActivity(), "No internet connection");
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept in myMenu for onRefresh. The search view is tied to HomeActivity's
        // searchable configuration.
        inflater.inflate(R.menu.agent_menu, menu);
        myMenu=menu;
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(((HomeActivity) context).getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // resetRecyclerState() runs before searchString changes, and the load uses the new
                // query with the stored filters. Returning false leaves the SearchView free to
                // carry out its default submit action as well.
                isSearching=true;
                if (AppUtils.isConnectingToInternet(getActivity())) {

                    resetRecyclerState();
                    searchString=query;
                    Agents(count,ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
                }else{
                    AppUtils.toast(getActivity(), "No internet connection");
                }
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
                // Got called every time the MenuItem is collapsed.
                searchString="";
                // Collapsing the search drops the keyword and reloads the unsearched list. The
                // reload is skipped when isrefresh is set, because a swipe refresh has already
                // started one.
                isSearching=false;
                if(isrefresh==false){
                    if (AppUtils.isConnectingToInternet(getActivity())) {
                        resetRecyclerState();
                        Agents(count,ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
                    }else{
                        AppUtils.toast(getActivity(), "No internet connection");
                    }
                }
                // Returning true lets the item collapse. Returning true on expand likewise lets it
                // open.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.filter){
            // The filter screen receives the current location, services and rating so it can show
            // them. Request code 51 is matched in onActivityResult.
            Intent intent=new Intent(context, AgentFilterActivity.class);
            intent.putExtra("locationFilter",locationFilter);
            intent.putStringArrayListExtra("serviceFilter",serviceFilter);
            intent.putExtra("ratingFilter",ratingFilter);
            startActivityForResult(intent,51);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result under request 51 with data is applied, whatever resultCode is. Returning with
        // no data, as with back and no result set, changes nothing.
        if (requestCode==51 && data!=null){
            isFromFilter=true;

            locationFilter=data.getStringExtra("locationFilter");
            serviceFilter=data.getStringArrayListExtra("serviceFilter");
            ratingFilter=data.getStringExtra("ratingFilter");

            // isFromFilter stays true unless both the rating and the service list come back empty.
            if(ratingFilter.equalsIgnoreCase("")&&serviceFilter.size()==0)
                isFromFilter=false;

            // A rating of "0.0" is sent as "", which is the same as no rating filter.
            if(ratingFilter.equalsIgnoreCase("0.0"))
                ratingFilter="";

            AppLogger.logD("AgentFragment","Arv--> ratingFilter :"+ratingFilter);
            // The search keyword is kept, so the reload combines the new filters with any active
            // search.
            if (AppUtils.isConnectingToInternet(getActivity())) {
                progressDialog.setMessage("Finding International Higher Education Experts Near You...");
                resetRecyclerState();
                Agents(count,ratingFilter,locationFilter,getSelection(serviceFilter),searchString);
            }else{
                AppUtils.toast(getActivity(), "No internet connection");
            }
        }
    }

    /**
     * Writes the agent row into the local "AgentInfo" table by replace, stored under agent_id.
     * islike is saved as the text "true" or "false". closeDatabase runs in finally, so each
     * openDatabase call is paired with a close even when the insert throws.
     */
    public void insertlikeInDb(Agents bean){
        try {
            DbManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();

            values.put("address", bean.getAddress());
            values.put("agent_id", bean.getAgent_id());
            values.put("agent_name", bean.getAgent_name());
            values.put("agent_consultancy_name", bean.getAgent_consultancy_name());
            values.put("agent_rating", bean.getAgent_rating());
            values.put("agent_number", bean.getAgent_number());
            values.put("agent_mobile", bean.getAgent_mobile());
            values.put("agent_email", bean.getAgent_email());
            values.put("agent_logo", bean.getAgent_logo());
            values.put("islike", bean.islike()+"");
            DbManager.getInstance().replace("AgentInfo",values);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Builds a title-less dialog from msg_layout. Send needs a non-empty text. Cancel closes the
     * dialog without sending.
     */
    public void showMsgDialog(final String agentId) {
        final Dialog msgDialog = new Dialog(getActivity());
        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialog.setContentView(R.layout.msg_layout);

        Button send_btn = (Button)msgDialog.findViewById(R.id.sendBtn);
        final EditText msgEdt = (EditText) msgDialog.findViewById(R.id.msgEdt);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty message keeps the dialog open with a hint. A non-empty one closes the
                // dialog even when there is no connection and nothing is sent.
                if( !msgEdt.getText().toString().isEmpty() ) {
                    if (AppUtils.isConnectingToInternet(getActivity())) {
                        SendMsg(agentId, msgEdt.getText().toString());
                    } else {
                        AppUtils.toast(getActivity(), "No internet connection");
                    }
                    msgDialog.dismiss();
                }
                else{
                    AppUtils.showToastShort(getContext(),"Please enter your message.");
                }
            }
        });

        Button cancelBtn =(Button)msgDialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });

        msgDialog.show();
    }

    /**
     * Posts user_id, agent_id and the message text, all form-encoded, to AppUtils.AgentMsg. If
     * encoding fails, data is reset to "" and the request still goes out.
     */
    private void SendMsg(String agentId,String msg) {

        if (progressDialog != null) {
            progressDialog.setMessage("Sending your message...");
            progressDialog.show();
        }

        String data = "";
        try {
            data =  "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8")
                    + "&agent_id=" + URLEncoder.encode(agentId, "UTF-8")
                    + "&message=" + URLEncoder.encode(msg, "UTF-8") ;
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String json) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    AppLogger.logD("","SendMsg response "+json);

                    JSONObject object=new JSONObject(json);
                    int Code=object.getInt("Code");

                    // Success shows the server message in a dialog. Any other code shows it as a
                    // toast. A body without "Code" or "Message" throws and is only printed.
                    if(Code==200){

                        String message=object.getString("Message");
                        AppUtils.openUtilityDialog(getActivity(),message);

                    } else {
                        String message=object.getString("Message");
                        AppUtils.toast(getActivity(),message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.AgentMsg);

    }

}
