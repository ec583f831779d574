/*
 * Shows the server's notifications for the signed-in user in a paged RecyclerView and lets the
 * user open, accept or reject them. When the view is built, setUpView sets up the action bar and
 * list, clears earlier items, attaches an endless-scroll listener and asks for page 1. Each later
 * page comes through that listener and is appended to the same list the adapter draws from. A
 * tapped card is routed by its category. The accept and reject buttons post the action and update
 * that item's status in place. The Context stored by onAttach(Context) is used throughout, so it
 * must be set before setUpView runs.
 */
package com.brilator.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.UrlRedirectionActivity;
import com.brilator.Adapters.NewNotificationAdapter;
import com.brilator.HomeActivity;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Listners.HomeActionListener;
import com.brilator.Models.NotificationModel;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.SpacesItemDecoration;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    private RecyclerView rv_notifications;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener listener;
    private ProgressBar progress_bar;
    private HomeActionListener homeActionListener;
    private NewNotificationAdapter adapter;
    private Context context;
    private TextView tv_noData;
    /**
     * Static, so every instance shows the title passed to the most recent newInstance call;
     * restoreActionbar reads it each time the view is built.
     */
    private static String frgtitle = "";
    /**
     * These two values are sent as action_status and, on success, stored as the item's
     * actionStatus.
     */
    private final String ACCEPT_NOTI_STATUS = "accept";
    private final String REJECT_NOTI_STATUS = "reject";
    /**
     * The adapter gets this same list, so every append or clear here must be followed by a notify
     * call for the screen to match.
     */
    private ArrayList<NotificationModel> notificationModelArrayList = new ArrayList<>();

    public NotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * The title goes into the static field rather than into the fragment's arguments.
     */
    public static NotificationsFragment newInstance(String param1) {
        NotificationsFragment fragment = new NotificationsFragment();
        frgtitle = param1;
        return fragment;
    }

    /**
     * Keeps the host as a HomeActionListener only when it implements that interface; otherwise the
     * field stays null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActionListener) {
            homeActionListener = (HomeActionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        setUpView(view);
        return view;
    }


    /**
     * restoreActionbar runs first and the adapter is built before any request. The response
     * callback appends to the list the adapter already holds and only needs to notify it.
     */
    public void setUpView(View view) {
        restoreActionbar();
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        mLayoutManager = new LinearLayoutManager(context);
        rv_notifications = (RecyclerView) view.findViewById(R.id.rv_notifications);
        rv_notifications.setLayoutManager(mLayoutManager);
        rv_notifications.addItemDecoration(new SpacesItemDecoration(6));
        adapter = new NewNotificationAdapter(context, notificationModelArrayList);
        rv_notifications.setAdapter(adapter);
        adapter.setListner(listner);
        // When offline, no page is requested and no scroll listener is attached, so the list stays
        // empty until the view is built again.
        if (AppUtils.isConnectingToInternet(getContext())) {
            resetRecyclerState();
            // resetRecyclerState has already attached a listener; setListener removes it before
            // adding a new one, so only one scroll listener is left on the list.
            setListener(mLayoutManager);
            getNotificationList(1);

        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * The old listener is detached first so that a scroll cannot trigger two loads. The new one
     * passes the page number it tracks straight to getNotificationList.
     */
    private EndlessRecyclerViewScrollListener setListener(LinearLayoutManager mLayoutManager) {
        if (listener != null) {
            rv_notifications.removeOnScrollListener(listener);
        }
        listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    getNotificationList(page);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }

            }
        };
        rv_notifications.addOnScrollListener(listener);
        return listener;
    }

    /**
     * Clears the shared list and tells the adapter, so a rebuilt view does not show the previous
     * items under the new page 1.
     */
    private void resetRecyclerState() {
        if (notificationModelArrayList != null)
            notificationModelArrayList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        setListener(mLayoutManager);
    }

    /**
     * Builds a form-encoded body with user_id, the agent ID key and page_number. For page 2 it
     * ends in "&page_number=2". The reply is parsed in the callback, and the items are appended
     * after those already in the list.
     */
    private void getNotificationList(final int pageNumber) {
        progress_bar.setVisibility(View.VISIBLE);

        String requestBody = "";
        try {
            // If encoding throws, requestBody stays empty and the request is still sent.
            requestBody = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") +
                    "&page_number=" + URLEncoder.encode(pageNumber+"", "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(requestBody);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    // Hiding the progress bar first means a later parsing exception still leaves
                    // it hidden.
                    progress_bar.setVisibility(View.GONE);
                    L.e(response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        JSONObject jsonObject_payload = jsonObject.getJSONObject("Payload");
                        JSONArray jsonArray_message = jsonObject_payload.getJSONArray("messages");
                        // Each message object becomes one model appended to the list. Missing keys
                        // leave that field unset, except actionStatus, which falls back to "".
                        for (int i = 0; i < jsonArray_message.length(); i++) {
                            JSONObject jo = jsonArray_message.getJSONObject(i);
                            NotificationModel notificationModel = new NotificationModel();
                            if (jo.has("id"))
                                notificationModel.setId(jo.getString("id"));
                            if (jo.has("notification_category"))
                                notificationModel.setNotification_category(checkNullString(jo.getString("notification_category")));
                            if (jo.has("title"))
                                notificationModel.setTitle(checkNullString(jo.getString("title")));
                            // This has its own try so that a non-integer page id loses only that
                            // field and does not abort the rest of the page.
                            try {
                                if(jo.has("aap_redirect_page_id")){
                                    notificationModel.setAap_redirect_page_id(jo.getInt("aap_redirect_page_id"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (jo.has("message"))
                                notificationModel.setMessage(checkNullString(jo.getString("message")));
                            if (jo.has("address"))
                                notificationModel.setAddress(checkNullString(jo.getString("address")));
                            if (jo.has("image_url"))
                                notificationModel.setImage_url(checkNullString(jo.getString("image_url")));
                            if (jo.has("sender_id"))
                                notificationModel.setSender_id(checkNullString(jo.getString("sender_id")));
                            if (jo.has("sender_type"))
                                notificationModel.setSender_type(checkNullString(jo.getString("sender_type")));
                            if (jo.has("event_id"))
                                notificationModel.setEvent_id(checkNullString(jo.getString("event_id")));
                            if (jo.has("unica_redirection_url"))
                                notificationModel.setUnica_redirection_url(checkNullString(jo.getString("unica_redirection_url")));
                            if (jo.has("isUnread"))
                                notificationModel.setIsUnread(checkNullString(jo.getString("isUnread")));
                            if (jo.has("need_action")) {
                                // Only "1", in any case, counts as needing action; "0", "true" or
                                // a JSON null all give false.
                                if (checkNullString(jo.getString("need_action")).equalsIgnoreCase("1")) {
                                    notificationModel.setNeed_action(true);
                                } else {
                                    notificationModel.setNeed_action(false);
                                }
                            }
                            if (jo.has("actionStatus")) {
                                notificationModel.setActionStatus(checkNullString(jo.getString("actionStatus")));
                            } else {
                                notificationModel.setActionStatus("");
                            }
                            notificationModelArrayList.add(notificationModel);
                        }
                        // One notify after the loop redraws all the items added from this page.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String message = jsonObject.getString("Message");
                        // A non-200 message is shown only for the first page; for later pages it
                        // is dropped silently.
                        if (pageNumber <= 1) {
                            AppUtils.toast(getActivity(), message);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.GetNotificationsList);
    }

    /**
     * The position indexes the shared list. On a card tap, category "2" opens the redirection URL
     * and "3" restarts HomeActivity with the page id. Any other category does nothing.
     */
    private NewNotificationAdapter.Onclick listner = (view, position) -> {
        NotificationModel notificationModel = notificationModelArrayList.get(position);
        switch (view.getId()) {
            case R.id.cardView_notification:

                if(notificationModel.getNotification_category().equals("2")){
                    Intent i = new Intent(context,UrlRedirectionActivity.class);
                    i.putExtra("url",notificationModel.getUnica_redirection_url());
                    startActivity(i);
                }else if(notificationModel.getNotification_category().equals("3")){
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the current back stack, so HomeActivity
                    // starts fresh and reads activityToBeOpened from this intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("activityToBeOpened",notificationModel.getAap_redirect_page_id());
                    startActivity(intent);
                }
                break;
            case R.id.tvAccept:
                // The accept and reject ids are cast to TextView, so those views must be TextViews
                // in the item layout.
                acceptRejectNotification(notificationModel,ACCEPT_NOTI_STATUS, (TextView) view);
                break;
            case R.id.tvReject:
                acceptRejectNotification(notificationModel,REJECT_NOTI_STATUS, (TextView) view);
                break;
        }
    };

    /**
     * Posts userid, notification_id, the agent ID and action_status. If the server answers 200,
     * the action is written into the same model object the adapter displays, and the item redraws
     * with its new status without reloading the list.
     */
    private void acceptRejectNotification(NotificationModel notificationModel,String action, TextView view) {
        progress_bar.setVisibility(View.VISIBLE);
        String requestBody = "";
        try {
            requestBody = "userid=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&" +
                    "notification_id" + "=" + URLEncoder.encode(notificationModel.getId(), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") + "&" +
                    "action_status" +  "=" + URLEncoder.encode(action, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(requestBody);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    progress_bar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        // Only the two known constants change the status; any other action string
                        // leaves actionStatus as it was.
                        if(action.equalsIgnoreCase(ACCEPT_NOTI_STATUS)){
                            notificationModel.setActionStatus(ACCEPT_NOTI_STATUS);
                        }else if(action.equalsIgnoreCase(REJECT_NOTI_STATUS)){
                            notificationModel.setActionStatus(REJECT_NOTI_STATUS);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Unlike paging errors, every failure message here is shown to the user.
                        String message = jsonObject.getString("Message");
                        AppUtils.toast(getActivity(), message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.UpdateNotificationWithId);
    }

    /**
     * The stored context is used for the layout manager, the adapter, the action-bar casts and the
     * card-tap intents.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The casts need the host to be a HomeActivity. The method resets the bar to a plain title
     * with the drawer icon shown and enables this fragment's options menu.
     */
    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(frgtitle);
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * Turns a null or the literal text "null" into an empty string, so the stored fields never
     * hold that word as text.
     */
    private String checkNullString(String value) {
        return (value == null || "null".equals(value)) ? "" : value;
    }
}
