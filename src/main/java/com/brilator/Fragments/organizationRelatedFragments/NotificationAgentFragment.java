/*
 * Shows a paged list of notifications for the signed-in user, requested from the server with the
 * stored user id, user type and event id. setUpView builds the RecyclerView and adapter over
 * notificationModelArrayList. When online it clears that list, attaches an endless-scroll listener
 * and requests page 1, and the listener requests each later page. Every successful response
 * appends parsed models to the same list and refreshes the adapter, while a non-200 code shows the
 * server message only for page 1. Tapping a row chooses by sender type between a participant
 * details screen, an expression-recording screen and an external link.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.Activities.instituteConsultant.RecordExpressionActivity;
import com.brilator.Adapters.AgentNotificationAdapter;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.NotificationAgentModel;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.SpacesItemDecoration;
import com.brilator.application.MySingleton;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAgentFragment extends Fragment {
    public static final String TAG = NotificationAgentFragment.class.getSimpleName();

    private RecyclerView rv_notifications;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so setUpView can
     * hand it to the layout manager and adapter.
     */
    private Context context;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener listener;
    private AgentNotificationAdapter adapter;
    /**
     * Handed to the adapter at creation; this fragment clears it and appends to it, then calls
     * notifyDataSetChanged so the RecyclerView redraws from its current contents.
     */
    private ArrayList<NotificationAgentModel> notificationModelArrayList = new ArrayList<>();
    private ProgressBar progress_bar;
    private TextView tv_noData;

    public static NotificationAgentFragment newInstance() {
        NotificationAgentFragment fragment = new NotificationAgentFragment();
        return fragment;
    }

    public NotificationAgentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification_agent, container, false);
        setUpView(view);
        return view;
    }

    public void setUpView(View view) {
        restoreActionbar();
        progress_bar = (ProgressBar)view.findViewById(R.id.progress_bar);
        tv_noData = (TextView)view.findViewById(R.id.tv_noData);
        tv_noData.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(context);
        rv_notifications = (RecyclerView)view.findViewById(R.id.rv_notifications);
        rv_notifications.setLayoutManager(mLayoutManager);
        rv_notifications.addItemDecoration(new SpacesItemDecoration(6));

        adapter = new AgentNotificationAdapter(context, notificationModelArrayList);
        rv_notifications.setAdapter(adapter);

        // Create adapter for the notification list
        adapter = new AgentNotificationAdapter(context, notificationModelArrayList);
        // Attach the adapter to the recyclerview to populate items
        rv_notifications.setAdapter(adapter);
        // The click listener is a field initializer, so it already exists when this runs during
        // onCreateView.
        adapter.setListner(listner);
        // Offline, no scroll listener is attached and no request is sent, so the list keeps
        // whatever it held.
        if (AppUtils.isConnectingToInternet(getContext())) {
            resetRecyclerState();
            setListener(mLayoutManager);
            getNotificationList(1);
        }else{
            AppUtils.showToastShort(getContext(),"No internet connection");
        }
    }

    /**
     * The previous listener is removed before a new one is added, so only one listener stays
     * attached and one scroll cannot trigger onLoadMore twice for the same page.
     */
    private EndlessRecyclerViewScrollListener setListener(LinearLayoutManager mLayoutManager) {
        if (listener != null) {
            rv_notifications.removeOnScrollListener(listener);
        }
        listener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    // The page number comes from the scroll listener and is sent as page_number,
                    // so each answer is appended after the pages already loaded.
                    getNotificationList(page);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        rv_notifications.addOnScrollListener(listener);
        return listener;
    }

    /**
     * The list is cleared and the adapter notified before new data arrives, so the RecyclerView
     * does not keep positions for rows that are gone; a fresh scroll listener then replaces the
     * old one.
     */
    private void resetRecyclerState() {
        if (notificationModelArrayList != null) {
            notificationModelArrayList.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setListener(mLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void restoreActionbar() {
        // Needs a host that is an AppCompatActivity with a support action bar; otherwise the cast
        // or the calls below throw.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Notifications");
    }

    private void getNotificationList(final int pageNum) {

        // If any encode call throws, data stays an empty string and the request below is still
        // passed to ServerConnector with it.
        String data = "";
        progress_bar.setVisibility(View.VISIBLE);
        try {

            // Builds a form-encoded body, for example page 2 ends in "&page_number=2".
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8")
                    + "&event_id=" + URLEncoder.encode(AppPreferences.getMandatoryEventId(getContext()), "UTF-8")
                    + "&page_number=" + URLEncoder.encode(pageNum+"", "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    L.e("Response : "+response);
                    // The progress bar is hidden before parsing starts, so it disappears even when
                    // the parsing below throws.
                    progress_bar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "Code" key makes getInt throw, which lands in the catch below and
                    // leaves the list unchanged.
                    int code = jsonObject.getInt("Code");
                    if (code == 200) {
                        JSONObject payload = jsonObject.getJSONObject("Payload");
                        JSONArray messages = payload.getJSONArray("messages");
                        // Messages are added at the end of the list, so page 2 rows follow page 1
                        // rows.
                        for (int i=0;i<messages.length();i++)
                        {
                            JSONObject jsonObject1 = messages.getJSONObject(i);
                            NotificationAgentModel notificationModel = new NotificationAgentModel();
                            // A missing key makes getString throw and ends the loop in the catch;
                            // rows added before that stay in the list, but notifyDataSetChanged is
                            // not reached.
                            notificationModel.setId(jsonObject1.getString("id"));
                            notificationModel.setMessage(checkNullString(jsonObject1.getString("message")));
                            notificationModel.setEvent_id(checkNullString(jsonObject1.getString("event_id")));
                            notificationModel.setIsUnread(checkNullString(jsonObject1.getString("isUnread")));
                            notificationModel.setImage_url(checkNullString(jsonObject1.getString("image_url")));
                            notificationModel.setSender_type(checkNullString(jsonObject1.getString("sender_type")));
                            notificationModel.setParticipant_id(checkNullString(jsonObject1.getString("participantId")));
                            notificationModel.setUser_id(checkNullString(jsonObject1.getString("user_id")));
                            notificationModel.setUser_type(checkNullString(jsonObject1.getString("user_type")));
                            notificationModel.setRedirection_url(checkNullString(jsonObject1.getString("url_to_redirect")));

                            notificationModelArrayList.add(notificationModel);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // On success the empty-state text is cleared even when the messages array
                        // is empty.
                        tv_noData.setText("");
                        tv_noData.setVisibility(View.GONE);

                    } else {
                        String message = jsonObject.getString("Message");
                        // For page 1 a non-200 code means there is nothing to list, so the
                        // server's "Message" becomes the empty-state text; for later pages the
                        // rows already shown remain and the text stays hidden.
                        if (pageNum == 1) {
                            tv_noData.setText(message);
                            tv_noData.setVisibility(View.VISIBLE);
                        } else {
                            tv_noData.setText("");
                            tv_noData.setVisibility(View.GONE);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The response is handled in the OnResponse callback registered above.
        connector.execute(AppUtils.GetOrgAgentNotification);
    }

    /**
     * Maps both null and the text "null" to "", so the model holds empty strings, which the
     * TextUtils.isEmpty check in the click handler relies on.
     */
    private String checkNullString(String value) {
        // getString gives the text "null" for a JSON null.
        if (value == null || "null".equals(value)) {

            return "";
        } else {
            return value;
        }
    }

    /**
     * pos indexes notificationModelArrayList; a sender type other than the three compared here
     * makes a tap do nothing.
     */
    private AgentNotificationAdapter.Onclick listner = new AgentNotificationAdapter.Onclick() {
        @Override
        public void onclick(View v, int pos) {
           NotificationAgentModel notificationModel = notificationModelArrayList.get(pos);

           if (notificationModel.getSender_type().equals("RQ")){

               Intent intent = new Intent(getContext(), ParticipantDetailsActivity.class);
               intent.putExtra("eventId",notificationModel.getEvent_id());
               intent.putExtra("participantId",notificationModel.getParticipant_id());
               startActivity(intent);
           }
           else if (notificationModel.getSender_type().equals("EX")){
               // Defaults to 0 when parsing fails, for example an empty participant id throws
               // NumberFormatException and 0 is sent.
               int participantId = 0;
               try{
                   participantId = Integer.parseInt(notificationModel.getParticipant_id());
               }catch(Exception e){
                   e.printStackTrace();
               }

               Intent intentRec = new Intent(getContext(), RecordExpressionActivity.class);
               intentRec.putExtra("mandatory event id", notificationModel.getEvent_id());
               intentRec.putExtra("participant id",participantId);
               // Uses request code 1015.
               startActivityForResult(intentRec, 1015);
           }
           else if(notificationModel.getSender_type().equals("U")){
               // An empty redirection URL, which is also what a JSON null becomes after
               // checkNullString, makes the tap do nothing.
               if(! TextUtils.isEmpty(notificationModel.getRedirection_url())) {
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationModel.getRedirection_url()));
                   // Starting an activity from a context that is not an Activity requires
                   // FLAG_ACTIVITY_NEW_TASK, and this intent is started through MySingleton's
                   // context below.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                   // resolveActivity returns null when no installed app handles the URL, and then
                   // nothing is started, which avoids ActivityNotFoundException.
                   if (intent.resolveActivity(MySingleton.getContext().getPackageManager()) != null) {
                       MySingleton.getContext().startActivity(intent);
                   }
               }
           }

        }
    };

}
