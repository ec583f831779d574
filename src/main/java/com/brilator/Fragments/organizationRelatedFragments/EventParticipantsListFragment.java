/*
 * Loads an event's participants page by page into one shared list. A mode string picks the API
 * endpoint, the list_type value sent to the server, the refresh broadcasts the list listens to,
 * and the tab value handed to the details screen. loadFirstPage clears the list, attaches a fresh
 * scroll listener and asks for page 1. Later pages come from that listener, and each answer
 * appends to the list unless a newer reload has started since the request was made. Search and
 * filter values set through reload go with every request after that.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.Activities.instituteConsultant.RecordExpressionActivity;
import com.brilator.Adapters.EventParticipantAdapter;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.BaseModel;
import com.brilator.Models.participantForEvent.EventParticipant;
import com.brilator.Models.participantForEvent.EventParticipantPayload;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A paged list of an event's participants, in one of several modes: all participants, requests
 * received or sent, participants free for a slot, participants of all events, participants to
 * record an expression for, or students of a student fair. A row opens the participant's details
 * (or the expression form); the list reloads on the refresh broadcasts that concern it, which
 * ParticipantDetailsActivity sends after an action.
 */
public class EventParticipantsListFragment extends Fragment {
    public static final String TAG = EventParticipantsListFragment.class.getSimpleName();

    /**
     * Each mode value is sent as list_type, and endpoint, refreshActions and callingTab switch on
     * it, so a new mode has to be handled in all three.
     */
    public static final String MODE_ALL = "all";
    public static final String MODE_RECEIVED = "received";
    public static final String MODE_SENT = "sent";
    public static final String MODE_AVAILABLE = "available";
    public static final String MODE_ALL_EVENTS = "all events";
    public static final String MODE_RECORD_EXPRESSION = "record expression";
    public static final String MODE_STUDENTS = "students";

    /**
     * The event id key "mandatory event id" is written out in full here and in the intents built
     * below.
     */
    private static final String ARG_MODE = "list mode";
    private static final String ARG_SLOT_ID = "slot id";

    private Context context;
    private String mode = MODE_ALL;
    /**
     * slotId stays "" unless the fragment was made by newAvailableInstance.
     */
    private String mandatoryEventId = "", slotId = "";
    /**
     * Comma-separated ids, or "" for no filter; set only through reload.
     */
    private String keyword = "", countries = "", types = "", events = "";

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progress_bar;
    private TextView tv_noData;
    private EventParticipantAdapter adapter;
    private ArrayList<EventParticipant> participantList = new ArrayList<>();
    /** Counts reloads, so that pages asked for before the last reload are dropped. */
    private int loadGeneration = 0;

    public static EventParticipantsListFragment newInstance(String mandatoryEventId, String mode) {
        EventParticipantsListFragment fragment = new EventParticipantsListFragment();
        fragment.setArguments(arguments(mandatoryEventId, mode));
        return fragment;
    }

    /** The list of participants free for one slot of the user's schedule. */
    public static EventParticipantsListFragment newAvailableInstance(String mandatoryEventId, String slotId) {
        EventParticipantsListFragment fragment = new EventParticipantsListFragment();
        Bundle args = arguments(mandatoryEventId, MODE_AVAILABLE);
        args.putString(ARG_SLOT_ID, slotId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without ARG_SLOT_ID, onCreate falls back to "" for the slot.
     */
    protected static Bundle arguments(String mandatoryEventId, String mode) {
        Bundle args = new Bundle();
        args.putString("mandatory event id", mandatoryEventId);
        args.putString(ARG_MODE, mode);
        return args;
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
            mode = getArguments().getString(ARG_MODE, MODE_ALL);
            slotId = getArguments().getString(ARG_SLOT_ID, "");
        }
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment rather than its view. Modes that return no actions register a filter that
        // matches nothing.
        IntentFilter filter = new IntentFilter();
        for (String action : refreshActions()) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Uses the context from onAttach so the same LocalBroadcastManager instance that
        // registered the receiver also removes it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_participants_list, container, false);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        tv_noData.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter shares participantList, so every append or clear needs only a notify.
        adapter = new EventParticipantAdapter(context, participantList);
        adapter.setListner(rowClick);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        // Each new view starts again from page 1, while keeping the stored keyword and filters.
        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        // A null recyclerView marks the view as gone. reload, the refresh receiver,
        // onActivityResult and network answers all check it before touching views.
        recyclerView = null;
        super.onDestroyView();
    }

    /**
     * Keeps the search keyword and the filters (comma-separated ids) for every later page, and
     * reloads from page 1 when callApi is set and the list is on screen.
     */
    public void reload(String keyword, String countries, String types, String events, boolean callApi) {
        this.keyword = keyword == null ? "" : keyword;
        this.countries = countries == null ? "" : countries;
        this.types = types == null ? "" : types;
        this.events = events == null ? "" : events;
        // With callApi false the values are only stored and take effect on the next load, for
        // example after a pull to refresh.
        if (callApi && recyclerView != null) {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        // Bumping the generation first makes any page still in flight stale, so it cannot append
        // to the list being rebuilt.
        loadGeneration++;
        participantList.clear();
        adapter.notifyDataSetChanged();
        // Removing the previous listener keeps just one listener on the list, so one scroll cannot
        // request pages for two loads.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (AppUtils.isConnectingToInternet(context)) {
                    // Offline, a later page is skipped silently; only the first-page load shows a
                    // toast.
                    getParticipantsTask(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        if (AppUtils.isConnectingToInternet(context)) {
            getParticipantsTask(1);
        } else {
            // Stops a pull-to-refresh spinner that would otherwise keep turning with no request
            // running.
            swipeRefreshLayout.setRefreshing(false);
            AppUtils.toast(context, "No internet connection");
        }
    }

    private void getParticipantsTask(final int pageNumber) {
        // During a pull to refresh, the refresh spinner already shows progress, so the bar is not
        // shown as well.
        if (!swipeRefreshLayout.isRefreshing()) {
            progress_bar.setVisibility(View.VISIBLE);
        }
        String parameters = "";
        try {
            // Every value is URL-encoded, so keywords with spaces or & survive. If building fails,
            // parameters stay "" and the request is still made.
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(context), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(context), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(mandatoryEventId, "UTF-8") +
                    "&list_type=" + URLEncoder.encode(mode, "UTF-8") +
                    "&slotId=" + URLEncoder.encode(slotId, "UTF-8") +
                    "&keyword=" + URLEncoder.encode(keyword, "UTF-8") +
                    "&country_ids=" + URLEncoder.encode(countries, "UTF-8") +
                    "&participant_types=" + URLEncoder.encode(types, "UTF-8") +
                    "&event_ids=" + URLEncoder.encode(events, "UTF-8") +
                    "&page_number=" + URLEncoder.encode(String.valueOf(pageNumber), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, page 2 is asked for during generation 3, then the user refreshes and the
        // generation becomes 4; when the page 2 answer arrives, 3 does not equal 4, so it is
        // dropped.
        final int generation = loadGeneration;
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                // A stale, detached or view-less answer returns before any view is touched, so the
                // indicators are left to whichever load is current.
                if (getContext() == null || recyclerView == null || generation != loadGeneration) {
                    return;
                }
                progress_bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A null answer stops the indicators but leaves the list and the empty message as
                // they were.
                if (response == null) {
                    return;
                }
                try {
                    AppLogger.logD(TAG, "Participants (" + mode + "): " + response);
                    // The TypeToken keeps the generic payload type, which a plain class literal
                    // would lose, so Gson can build EventParticipantPayload.
                    Type type = new TypeToken<BaseModel<EventParticipantPayload>>() {
                    }.getType();
                    BaseModel<EventParticipantPayload> baseModel = new GsonBuilder().create().fromJson(response, type);
                    if (baseModel == null) {
                        return;
                    }
                    if (baseModel.getCode() == 200 && baseModel.getPayload() != null) {
                        // Pages are appended, so the list grows as the user scrolls.
                        participantList.addAll(baseModel.getPayload().getParticipants());
                        adapter.notifyDataSetChanged();
                    }
                    // The server's message is shown only when the whole list is empty, so an empty
                    // later page does not hide rows already loaded.
                    if (participantList.size() == 0) {
                        tv_noData.setText(baseModel.getMessage());
                        tv_noData.setVisibility(View.VISIBLE);
                    } else {
                        tv_noData.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(endpoint());
    }

    private String endpoint() {
        switch (mode) {
            case MODE_AVAILABLE:
                return AppUtils.SearchAvailableParticipantAPI;
            case MODE_ALL_EVENTS:
                return AppUtils.ParticipantsOfAllEventsAPI;
            case MODE_RECORD_EXPRESSION:
                return AppUtils.RecordExpressionListAPI;
            case MODE_STUDENTS:
                return AppUtils.StudentParticipantsListAPI;
            default:
                // All, received and sent share one endpoint and differ only in the list_type they
                // send.
                return AppUtils.ViewParticipantListAPI;
        }
    }

    /**
     * The broadcasts ParticipantDetailsActivity sends that this list hears. An action on one tab
     * of all, received and sent participants changes the others too, so each hears all three.
     */
    private String[] refreshActions() {
        switch (mode) {
            case MODE_ALL:
            case MODE_RECEIVED:
            case MODE_SENT:
                return new String[]{"refresh participant list", "refresh received list", "refresh sent list"};
            case MODE_ALL_EVENTS:
                // A participant of all events hears only the general refresh.
                return new String[]{"refresh participant list"};
            case MODE_AVAILABLE:
                return new String[]{"refresh search available participants list"};
            default:
                // Record expression and student lists hear no broadcast; the record expression
                // list reloads through onActivityResult instead.
                return new String[0];
        }
    }

    /** The EXTRA_CALLING_TAB value that makes ParticipantDetailsActivity refresh this list. */
    private String callingTab() {
        switch (mode) {
            case MODE_RECEIVED:
                return "view received participants";
            case MODE_SENT:
                return "view sent participants";
            case MODE_AVAILABLE:
                // Available mode hands over the text "slot id", which ParticipantDetailsActivity
                // uses to pick the broadcast that refreshes this list.
                return "slot id";
            default:
                return "view all participants";
        }
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recyclerView != null) {
                loadFirstPage();
            }
        }
    };

    private final EventParticipantAdapter.Onclick rowClick = new EventParticipantAdapter.Onclick() {
        @Override
        public void onclick(View view, int position) {
            // Guards against a click arriving after the list was cleared by a reload.
            if (position < 0 || position >= participantList.size()) {
                return;
            }
            EventParticipant participant = participantList.get(position);
            // Student fair rows open nothing.
            if (MODE_STUDENTS.equals(mode)) {
                return;
            }
            if (MODE_RECORD_EXPRESSION.equals(mode)) {
                int participantId = 0;
                try {
                    // RecordExpressionActivity takes the id as an int; an id that is not a number
                    // is sent as 0.
                    participantId = Integer.parseInt(participant.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, RecordExpressionActivity.class);
                intent.putExtra("mandatory event id", participant.getEvent_id());
                intent.putExtra("participant id", participantId);
                // The request code 1015 is matched in onActivityResult to reload after a
                // successful save.
                startActivityForResult(intent, 1015);
            } else {
                Intent intent = new Intent(context, ParticipantDetailsActivity.class);
                // Uses the row's own event id rather than the fragment's, so rows from different
                // events open their own event.
                intent.putExtra("mandatory event id", participant.getEvent_id());
                intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, participant.getId());
                intent.putExtra(ParticipantDetailsActivity.EXTRA_CALLING_TAB, callingTab());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK and only while the view exists; a cancelled form leaves the
        // list as it was.
        if (requestCode == 1015 && resultCode == Activity.RESULT_OK && recyclerView != null) {
            loadFirstPage();
        }
    }
}
