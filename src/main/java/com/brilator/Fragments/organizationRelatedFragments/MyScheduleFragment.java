/*
 * Shows the signed-in user's schedule for one event as a paged, searchable list and lets the user
 * act on each slot. Every full load goes through getSchedulesFirstPageData, which empties the
 * list, bumps loadGeneration and installs a fresh paging listener before asking for page 1.
 * getMyScheduleListTask then appends a page only if no newer reset happened meanwhile, and
 * scrolling asks for later pages. Row buttons open a confirmation dialog whose Yes either parks
 * the slot as free or reports no meeting, each replacing only the clicked row with the server's
 * first returned schedule, or opens the record screen for a result that triggers a reload.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.Activities.instituteConsultant.RecordExpressionActivity;
import com.brilator.Activities.instituteConsultant.SearchAvailableParticipantActivity;
import com.brilator.Adapters.ScheduleAdapter;
import com.brilator.Listners.EndlessRecyclerViewScrollListener;
import com.brilator.Models.BaseModel;
import com.brilator.Models.schedule.ActionSchedule;
import com.brilator.Models.schedule.MySchedulePayload;
import com.brilator.Models.schedule.ScheduleData;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Expects to be hosted by a HomeInstAgentActivity, because restoreActionbar casts the attached
 * context to it and to AppCompatActivity during onCreateView; another host would throw
 * ClassCastException there.
 */
public class MyScheduleFragment extends Fragment {

    public static final String TAG = "MyScheduleFragment";

    private Context context;
    /**
     * Read once in onCreate; sent as event_id in every request and passed as the "mandatory event
     * id" extra to every screen this fragment opens.
     */
    private String mandatoryEventId = "";
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContentLoadingProgressBar contentLoadingProgressBar;
    private TextView tv_noData;

    private ScheduleAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Empty selects the plain list API, anything else the search API; it is sent as searchText in
     * both cases.
     */
    private String searchString = "";
    private String selectedCountryIds = "", selectedFilterIds = "";

    /**
     * Changed only in place (clear, addAll, set) and never reassigned, and each change is followed
     * by a notify call on the adapter.
     */
    private ArrayList<ScheduleData> scheduleList = new ArrayList<>();
    private ArrayList<String> countriesFilter = new ArrayList<>();
    private ArrayList<String> typesFilter = new ArrayList<>();
    private boolean isClicked;
    /** Counts resets of the list, so that pages asked for before the last reset are dropped. */
    private int loadGeneration = 0;

    /**
     * Stores the id under the same key onCreate reads; a null id comes back as "" there, since
     * Bundle.getString returns the default for a null value.
     */
    public static MyScheduleFragment newInstance(String mandatoryEventId) {
        Bundle args = new Bundle();
        MyScheduleFragment fragment = new MyScheduleFragment();
        args.putString("mandatory event id", mandatoryEventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the casts in restoreActionbar, the search service lookup and the Intents built
        // in the click handlers.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being made through newInstance; without arguments getArguments()
        // is null and this line throws.
        mandatoryEventId = getArguments().getString("mandatory event id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_schedule, container, false);
        // Runs before initView so the title, drawer indicator and options menu are set up before
        // the first load starts.
        restoreActionbar();
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait");
        contentLoadingProgressBar = view.findViewById(R.id.contentLoadingProgressBar);
        tv_noData = view.findViewById(R.id.tv_noData);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ScheduleAdapter(getContext(), scheduleList);
        adapter.setListener(iClickListener);
        recyclerView.setAdapter(adapter);

        // The paging listener must be on the RecyclerView before the first load so that scrolling
        // past page 1 can request page 2.
        setListener(mLayoutManager);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh restarts from page 1 with the current search text kept.
                getSchedulesFirstPageData();
            }
        });

        // Runs each time the view is created, so returning to a rebuilt view reloads the list from
        // scratch.
        getSchedulesFirstPageData();
    }

    // Replaces any previous paging listener so paging restarts from the first page
    private EndlessRecyclerViewScrollListener setListener(final LinearLayoutManager
                                                                  linearLayoutManager) {
        // Without this removal the old listener would keep firing onLoadMore with its own page
        // counter alongside the new one.
        if (endlessRecyclerViewScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessRecyclerViewScrollListener);
        }

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number comes from the listener's own counter; offline, the page is
                // skipped and only a toast is shown.
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    getMyScheduleListTask(String.valueOf(page));
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        return endlessRecyclerViewScrollListener;
    }

    /**
     * Empties the list and installs a fresh paging listener, so the next load starts again from
     * page 1 and is not appended to old rows. Answers to earlier requests are dropped.
     */
    private void resetRecyclerState() {
        loadGeneration++;
        if (scheduleList != null) {
            scheduleList.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setListener(mLayoutManager);
    }

    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("My Schedule");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_only_menu, menu);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        // Binds the search view to the host activity's searchable configuration.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(((Activity) context).
                        getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Stores the query and reloads from page 1; returning false leaves the SearchView
                // to its default submit handling.
                searchString = s;
                getSchedulesFirstPageData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never reloads; only a submit or a collapse does.
                return false;
            }
        });

        menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the query and reloads the unfiltered list; returning true lets
                // the collapse proceed.
                searchString = "";
                getSchedulesFirstPageData();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1015 is the request code used whenever this fragment opens RecordExpressionActivity, so
        // a successful recording reloads the schedule.
        if (requestCode == 1015 && resultCode == getActivity().RESULT_OK) {
            getSchedulesFirstPageData();
        }
    }

    private void getSchedulesFirstPageData() {
        // The reset happens even when offline, so with no connection the list is left empty and
        // only a toast is shown.
        resetRecyclerState();

        if (AppUtils.isConnectingToInternet(getActivity())) {
            getMyScheduleListTask("1");
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    private void getMyScheduleListTask(String pageNumber) {
        // The centre spinner is shown only when the load is not a swipe refresh, so the two
        // indicators never appear together.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            contentLoadingProgressBar.setVisibility(View.VISIBLE);
        }

        String tempParams = "";
        String api =
                ((TextUtils.isEmpty(searchString)) ? AppUtils.MyScheduleListAPI : AppUtils.MyScheduleListWithSearchAPI);

        try {
            // Each value is URL-encoded as UTF-8 so that spaces or ampersands cannot split the
            // parameter string; for example a search for "art fair" is sent as
            // searchText=art+fair.
            tempParams = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getActivity()), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(mandatoryEventId, "UTF-8") +
                    "&searchText=" + URLEncoder.encode(searchString, "UTF-8") +
                    "&pageNumber=" + URLEncoder.encode(pageNumber, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captures the generation at request time. Example: page 2 is requested at generation 3,
        // the user pulls to refresh and the generation becomes 4; when page 2's answer arrives, 3
        // != 4, so it is dropped and cannot mix old rows into the refreshed list.
        final int generation = loadGeneration;
        ServerConnector myScheduleListTask = new ServerConnector(tempParams);
        myScheduleListTask.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String Response) {
                // This return is outside the try, so a stale answer does not hide the spinner; the
                // newer request's answer does that.
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    // getContext() is null once the fragment is detached, and all UI work is then
                    // skipped.
                    if (getContext() != null && Response != null) {
                        Gson gson = new GsonBuilder().create();
                        AppLogger.logD(TAG, "Schedule List :" + Response);
                        Type modelType = new TypeToken<BaseModel<MySchedulePayload>>() {
                        }.getType();
                        BaseModel<MySchedulePayload> baseModel = gson.fromJson(Response, modelType);
                        if (baseModel != null) {
                            // Only code 200 appends the page; any other code is just logged, but
                            // the list is still redrawn and the empty state still uses the server
                            // message.
                            if (baseModel.getCode() == 200) {
                                // A missing payload throws here; the catch absorbs it and the
                                // finally block still hides both indicators.
                                scheduleList.addAll(baseModel.getPayload().getSchedules());
                            } else {
                                AppLogger.logD(TAG, baseModel.getMessage());
                            }
                            adapter.notifyDataSetChanged();
                            // The server's message becomes the empty-state text whenever no rows
                            // are held after this answer.
                            if (scheduleList.size() == 0) {
                                tv_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText(baseModel.getMessage());
                            } else {
                                tv_noData.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so neither indicator stays visible
                    // after a current answer.
                    if (contentLoadingProgressBar != null) {
                        contentLoadingProgressBar.setVisibility(View.GONE);
                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        myScheduleListTask.execute(api);
    }

    /**
     * Blocks the screen with the progress dialog, posts the slot id and, on success, replaces only
     * the clicked row rather than reloading the list.
     */
    private void sendParkFreeSlotTask(String slotId, final int itemClickPosition) {

        if(progressDialog != null){
            progressDialog.show();
        }

        String tempParams = "";

        try {
            tempParams = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getActivity()), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(mandatoryEventId, "UTF-8") +
                    "&slotId=" + URLEncoder.encode(slotId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector myScheduleListTask = new ServerConnector(tempParams);
        myScheduleListTask.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String Response) {
                try {
                    if (getContext() != null && Response != null) {
                        Gson gson = new GsonBuilder().create();
                        Type modelType = new TypeToken<BaseModel<MySchedulePayload>>() {
                        }.getType();
                        BaseModel<MySchedulePayload> baseModel = gson.fromJson(Response, modelType);
                        if (baseModel != null) {
                            if (baseModel.getCode() == 200) {
                                // The row position was captured when the button was tapped, and
                                // this answer carries no generation check.
                                updateListUi(baseModel.getPayload().getSchedules(), itemClickPosition);
                            }
                            // The server message is toasted for every code, success or not.
                            AppUtils.showToastShort(getContext(), baseModel.getMessage());
                            if (scheduleList.size() == 0) {
                                tv_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText(baseModel.getMessage());
                            } else {
                                tv_noData.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (progressDialog != null) {
                        // Dismissed in finally so that a parse failure cannot leave the blocking
                        // dialog on screen.
                        progressDialog.dismiss();
                    }
                }
            }
        });

        myScheduleListTask.execute(AppUtils.ParkFreeSlotAPI);
    }

    /**
     * Replaces the row at updateOnPosition with the first schedule in the answer and redraws only
     * that row. Example: with 10 rows and position 4, row 4 is swapped and notifyItemChanged(4) is
     * called. A position at or past the list size makes set throw, and the caller's catch absorbs
     * that.
     */
    private void updateListUi(ArrayList<ScheduleData> respList, int updateOnPosition) {
        if (respList != null && respList.size() > 0 && scheduleList.size() > 0) {
            scheduleList.set(updateOnPosition, respList.get(0));
            adapter.notifyItemChanged(updateOnPosition);
        }
    }

    /**
     * Reports that no meeting took place with the given participant; on success it updates only
     * the clicked row, the same way the park-free request does.
     */
    private void noMeetingScheduleTask(String participantId, final int clickedPosition) {

        if(progressDialog != null){
            progressDialog.show();
        }

        String tempParams = "";

        try {
            tempParams = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getActivity()), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(mandatoryEventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(participantId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parameters are logged before sending, and the raw answer is logged as it arrives.
        AppLogger.logD(TAG, "No Meeting :" + tempParams);

        ServerConnector myScheduleListTask = new ServerConnector(tempParams);
        myScheduleListTask.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String Response) {
                try {
                    if (getContext() != null && Response != null) {
                        Gson gson = new GsonBuilder().create();
                        Type modelType = new TypeToken<BaseModel<MySchedulePayload>>() {
                        }.getType();
                        AppLogger.logD(TAG, "No Meeting response :" + Response);
                        BaseModel<MySchedulePayload> baseModel = gson.fromJson(Response, modelType);
                        if (baseModel != null) {
                            if (baseModel.getCode() == 200) {
                                updateListUi(baseModel.getPayload().getSchedules(), clickedPosition);
                            }
                            // Uses a long toast, unlike the short one for a parked slot.
                            AppUtils.showToastLong(getContext(), baseModel.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        myScheduleListTask.execute(AppUtils.noMeetingTookPlaceAPI);
    }

    /**
     * The Yes handler re-checks the action flags in the same order as onBtnClick: park_free first,
     * then a positive participant id with no_meeting set, which sends the no-meeting request when
     * online, and otherwise the record screen. search_people is not handled here because
     * onBtnClick never opens this dialog for it.
     */
    public void showConfirmationAlert(String message, final ScheduleData scheduleData, final ActionSchedule participantsAction, final int itemClickPosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(message).setPositiveButton("Yes", new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (participantsAction.getPark_free() == 1) {
                    sendParkFreeSlotTask(scheduleData.getSlotId(), itemClickPosition);
                } else if (participantsAction.getParticipantId() > 0) {
                    if (participantsAction.getNo_meeting() > 0) {
                        if (AppUtils.isConnectingToInternet(getContext())) {
                            noMeetingScheduleTask("" + participantsAction.getParticipantId(), itemClickPosition);
                        } else {
                            AppUtils.toast(getActivity(), "No internet connection");
                        }
                    } else {
                        Intent intent = new Intent(context, RecordExpressionActivity.class);
                        intent.putExtra("mandatory event id", mandatoryEventId);
                        intent.putExtra("participant id", participantsAction.getParticipantId());
                        // Started for a result so that onActivityResult can reload the list after
                        // a successful recording.
                        startActivityForResult(intent, 1015);
                    }
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No just closes the dialog, and the row stays unchanged.
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Positions passed in by the adapter are used directly as indexes into scheduleList.
     */
    private ScheduleAdapter.IClickListener iClickListener = new ScheduleAdapter.IClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Rows without a participant id ignore taps. The extra here is the row's String id,
            // while the record screen receives an int id, so each receiver must read it with the
            // matching getter.
            if (!TextUtils.isEmpty(scheduleList.get(position).getParticipantId())) {
                Intent intent = new Intent(context, ParticipantDetailsActivity.class);
                intent.putExtra("mandatory event id", mandatoryEventId);
                intent.putExtra("participant id", scheduleList.get(position).getParticipantId());
                startActivity(intent);
            }
        }

        @Override
        public void onBtnClick(View view, int position, ActionSchedule participantsAction) {
            ScheduleData scheduleData = scheduleList.get(position);

            // The checks run in a fixed order, and search_people wins. For example, an action with
            // both search_people and park_free set to 1 opens the search screen and shows no
            // dialog.
            if (participantsAction.getSearch_people() == 1) {
                Intent intent = new Intent(context, SearchAvailableParticipantActivity.class);
                intent.putExtra("mandatory event id", mandatoryEventId);
                intent.putExtra("slot id", scheduleData.getSlotId());
                startActivity(intent);
            } else if (participantsAction.getPark_free() == 1) {
                showConfirmationAlert(getString(R.string.msg_alert_park_free_slot_confirmation), scheduleData, participantsAction, position);
            } else if (participantsAction.getParticipantId() > 0) {
                if (participantsAction.getNo_meeting() > 0) {
                    // Only the no-meeting confirmation uses a server-supplied message; the other
                    // confirmations use string resources.
                    showConfirmationAlert(participantsAction.getConfirm_message(), scheduleData, participantsAction, position);
                } else {
                    showConfirmationAlert(getString(R.string.msg_alert_record_expression), scheduleData, participantsAction, position);
                }
            }
        }

        @Override
        public void onMeetingCompletedClick(View view, int position) {
            ScheduleData scheduleData = scheduleList.get(position);
            // Stays 0 when the row's participant id is missing or not numeric, and the record
            // screen is still opened with 0.
            int id = 0;
            try {
                id = Integer.parseInt(scheduleData.getParticipantId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), RecordExpressionActivity.class);
            intent.putExtra("mandatory event id", mandatoryEventId);
            intent.putExtra("participant id", id);
            // The same request code as the dialog path, so a successful recording here also
            // reloads the list.
            startActivityForResult(intent, 1015);
        }

        @Override
        public void onChatClick(View view, int position) {

            // The row is looked up by the adapter position at the moment of the tap.
            getQbUser(scheduleList.get(position));
        }
    };

    private void getQbUser(ScheduleData participantUser) {

        if (!TextUtils.isEmpty(participantUser.getQbId())) {
            if (!isClicked) {
                isClicked = true;
            }
        }
    }

}
