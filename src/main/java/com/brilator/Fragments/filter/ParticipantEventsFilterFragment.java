/*
 * Shows the user's events as a selectable list and reports the chosen event ids to an ApplyFilter
 * listener. setListener should run before the view is created, because setUpView reads the
 * multi-select flag when it builds the adapter and the response handler reads the preselected ids
 * when it marks rows. setUpView sends one request with the user id and type. The response replaces
 * participantTypeList in place and refreshes the adapter that displays that list. getSelections
 * rebuilds the id set from the rows' isSelected flags, and executeSelection passes a list copy of
 * that set to the listener.
 */
package com.brilator.Fragments.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilator.Adapters.ParticipantEventAdapter;
import com.brilator.Models.BaseModel;
import com.brilator.Models.event.ParticipantEvent;
import com.brilator.Models.event.ParticipantEventPayload;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ParticipantEventsFilterFragment extends Fragment {
    public static final String TAG = "ParticipantEventsFilterFragment";

    private ParticipantEventAdapter adapter;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private TextView tv_noData;
    private ApplyFilter listener;
    /**
     * Backing list handed to the adapter in setUpView; every later change to it is made in place,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ParticipantEvent> participantTypeList = new ArrayList<>();
    private Context context;
    /**
     * Holds the preselected ids until the first response marks rows. After that, getSelections
     * overwrites it with the ids currently flagged.
     */
    private Set<String> selectedEventsId = new HashSet<>();
    public static final String EXTRA_IS_EVENT_MULTIPLE_SELECTION = "event multiple selection";

    private boolean isMultipleSelectable = false;

    public void setListener(ApplyFilter _listener, ArrayList<String> _selectedEventId,boolean _isMultiSelectionEnabled) {
        listener = _listener;
        // Copies into a HashSet, so duplicate ids collapse and later changes to the caller's list
        // are not seen here. A null list throws NullPointerException in the HashSet constructor.
        selectedEventsId = new HashSet<>(_selectedEventId);
        isMultipleSelectable =_isMultiSelectionEnabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_types, container, false);
        setUpView(view);
        return view;
    }

    public void setUpView(View view) {
        tv_noData = view.findViewById(R.id.tv_noData);
        recyclerView = view.findViewById(R.id.recyclerView_participantType);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // isMultipleSelectable is read only here, so changing it through setListener after the
        // view exists does not reach the adapter.
        adapter = new ParticipantEventAdapter(context, participantTypeList,isMultipleSelectable);
        recyclerView.setAdapter(adapter);
        // Without a connection no request is sent and the list stays empty until the view is
        // created again.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetParticipantTypeTask();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    public void executeSelection() {
        if (listener != null) {
            // Converting to a new ArrayList keeps the listener from holding the set that the next
            // getSelections call clears. The ids come out in HashSet order, not row order.
            listener.apply(new ArrayList<>(getSelections()));
        }
    }

    /**
     * Returns the field itself, not a copy. Any earlier preselected id that is not among the
     * loaded rows is lost here.
     */
    public Set<String> getSelections() {
        selectedEventsId.clear();
        for (int i = 0; i < participantTypeList.size(); i++) {
            if (participantTypeList.get(i).isSelected) {
                selectedEventsId.add(participantTypeList.get(i).getId());
            }
        }
        return selectedEventsId;
    }

    /**
     * Resets the flags on the existing row objects and empties the id set. The adapter null check
     * lets this run before the view is created.
     */
    public void clearSelection() {
        try{

            if (selectedEventsId !=null){
                selectedEventsId.clear();
            }
            for (int i = 0; i < participantTypeList.size(); i++) {
                ParticipantEvent participantEvent = participantTypeList.get(i);
                participantEvent.isSelected = false;
                participantTypeList.set(i, participantEvent);
            }
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void GetParticipantTypeTask() {
        String data = "";
        try {
            // Both values are URL-encoded as a form-style query. If either lookup or encoding
            // throws, data is reset to an empty string and the request still goes out without
            // parameters.
            data += "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8");
            data += "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(final String response) {
                // The callback can arrive after the fragment is detached. In that case
                // getContext() is null and the views must not be touched.
                if (getContext() == null || response == null) {
                    return;
                }
                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    Type type = new TypeToken<BaseModel<ParticipantEventPayload>>(){}.getType();
                    BaseModel<ParticipantEventPayload> baseModel = gson.fromJson(response, type);
                    if (baseModel==null){
                        return;
                    }
                    if (baseModel.getCode() == 200) {
                        // Clearing before refilling keeps a repeated response from duplicating
                        // rows. Each row is rebuilt with only its id and title.
                        participantTypeList.clear();
                        ArrayList<ParticipantEvent> dataArray = baseModel.getPayload().getEvents();
                        for (int i = 0; i < dataArray.size(); i++) {
                            ParticipantEvent partType = new ParticipantEvent();
                            partType.setId(dataArray.get(i).getId());
                            partType.setTitle(dataArray.get(i).getTitle());
                            // Restores earlier picks by id. For example, with preselected {"3"}
                            // and returned ids 2 and 3, only the row with id 3 starts checked.
                            if (selectedEventsId.size() > 0 && selectedEventsId.contains(partType.getId())) {
                                partType.isSelected = true;
                            }
                            participantTypeList.add(partType);
                        }
                        adapter.notifyDataSetChanged();
                        if (participantTypeList.size() < 1) {
                            tv_noData.setVisibility(View.VISIBLE);
                        } else {
                            tv_noData.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-200 code leaves the current rows untouched and only shows a toast.
                        AppUtils.showToastShort(getContext(), "Server error!");
                    }


                } catch (Exception e) {
                    // Parse errors or a null payload end up here. If the failure happens after the
                    // clear, the list may stay empty with no message.
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.GetParticipantEvent);
    }

    public interface ApplyFilter {
        public void apply(ArrayList<String> selectedEventsIdSet);
    }

}
