/*
 * Shows the user's meeting report for one event as a list of rows, each a kind of meeting or
 * request with its count. newInstance puts the event id into the arguments, and onCreate reads it
 * back. onCreateView then wires a RecyclerView to the shared reportList and starts one server
 * request if the device is online. The response callback rebuilds reportList, refreshes the
 * adapter and switches between the list and a no-data message. The host activity must be a
 * HomeInstAgentActivity, because restoreActionbar casts the context to it.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.content.Context;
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

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Adapters.MeetingReportAdapter;
import com.brilator.Models.MeetingInfo;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/** The user's meeting report for an event: one row per kind of meeting or request, with its count. */
public class MeetingReportFragment extends Fragment {
    public static final String TAG = MeetingReportFragment.class.getSimpleName();

    /**
     * Set in onAttach before any view is built; restoreActionbar casts it to AppCompatActivity and
     * to HomeInstAgentActivity.
     */
    private Context context;
    /**
     * Stays "" when the fragment was created without arguments, and is then sent as an empty
     * event_id.
     */
    private String mandatoryEventId = "";
    private ProgressBar progress_bar;
    private TextView tv_noData;
    private MeetingReportAdapter adapter;
    /**
     * The adapter is given this same list object, so the callback changes it in place (clear, then
     * add) and then calls notifyDataSetChanged; swapping in a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<MeetingInfo> reportList = new ArrayList<>();

    /**
     * The key "mandatory event id" must match the one onCreate reads.
     */
    public static MeetingReportFragment newInstance(String mandatoryEventId) {
        MeetingReportFragment fragment = new MeetingReportFragment();
        Bundle args = new Bundle();
        args.putString("mandatory event id", mandatoryEventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mandatoryEventId = getArguments().getString("mandatory event id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_report, container, false);
        restoreActionbar();
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        // Hidden until a response decides whether there is anything to show.
        tv_noData.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MeetingReportAdapter(context, reportList);
        recyclerView.setAdapter(adapter);
        // Offline, no request is made, so the list stays empty and the no-data text stays hidden;
        // only the toast tells the user.
        if (AppUtils.isConnectingToInternet(context)) {
            getMeetingReportTask();
        } else {
            AppUtils.toast(context, "No internet connection");
        }
        return view;
    }

    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Meeting Report");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Sends user_id, user_type and event_id as a URL-encoded form string to MeetingReportAPI, with
     * the progress bar showing until the response arrives.
     */
    private void getMeetingReportTask() {
        progress_bar.setVisibility(View.VISIBLE);
        String parameters = "";
        try {
            // If encoding throws, the exception is printed and parameters keeps its empty value,
            // which is still passed to ServerConnector.
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(context), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(context), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(mandatoryEventId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                // A null context means the fragment has been detached while the request ran;
                // returning here keeps the callback off views that no longer belong to a screen.
                if (getContext() == null) {
                    return;
                }
                progress_bar.setVisibility(View.GONE);
                try {
                    AppLogger.logD(TAG, "Meeting report: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the Code check, so any response other than 200 leaves an
                    // empty list and leads to the no-data branch.
                    reportList.clear();
                    if (jsonObject.getInt("Code") == 200) {
                        JSONArray reports = jsonObject.getJSONObject("Payload").getJSONArray("reports");
                        for (int i = 0; i < reports.length(); i++) {
                            JSONObject object = reports.getJSONObject(i);
                            MeetingInfo info = new MeetingInfo();
                            // optString yields "" for a missing key, so a partial row still gets
                            // added rather than aborting the loop.
                            info.reportName = object.optString("reportName");
                            info.reportCount = object.optString("reportCount");
                            info.profileImage = object.optString("profileImage");
                            info.reportStatus = object.optString("reportStatus");
                            reportList.add(info);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // With no rows, the server's Message is shown; if the response has no Message,
                    // getString throws, the catch below swallows it and the no-data text stays
                    // hidden.
                    if (reportList.size() == 0) {
                        tv_noData.setText(jsonObject.getString("Message"));
                        tv_noData.setVisibility(View.VISIBLE);
                    } else {
                        tv_noData.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.MeetingReportAPI);
    }
}
