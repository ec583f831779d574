/*
 * Shows a selectable filter list in one of two modes and reports the chosen filter ids to an
 * ApplyFilter listener. When searchForParticipantType is true, it loads participant types from
 * GetParticipantType with no parameters. When it is false, it loads the user's events from
 * GetParticipantEvent, sending the user id and type. Both modes fill the same ParticipantType
 * rows, keyed by filterId, so the adapter, getSelections and clearSelection behave alike in either
 * mode. setListener should run before the view is created, since the mode and the preselected ids
 * are read during setup and when the response is handled.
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
import com.brilator.Adapters.ParticipantTypeAdapter;
import com.brilator.Models.BaseModel;
import com.brilator.Models.event.ParticipantEvent;
import com.brilator.Models.event.ParticipantEventPayload;
import com.brilator.Models.organization.ParticipantType;
import com.brilator.Models.organization.PayloadParticipantTypeList;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ParticipantTypesFragment extends Fragment {
    private ParticipantTypeAdapter adapter;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private TextView tv_noData;
    private ApplyFilter listener;
    private ArrayList<ParticipantType> participantTypeList = new ArrayList<>();
    private Context context;
    /**
     * Starts as the caller's list, stored without a copy. Until executeSelection replaces it,
     * clearSelection empties the caller's list as well.
     */
    private ArrayList<String> selection = new ArrayList<>();
    private String agentId = "", pageNumber = "1";
    private boolean searchForParticipantType = true;

    /**
     * preInfo must not be null, because the response handler calls selection.size() on it.
     */
    public void setListener(ApplyFilter _listener, ArrayList<String> preInfo, boolean _searchForParticipantType) {
        listener = _listener;
        selection = preInfo;
        this.searchForParticipantType = _searchForParticipantType;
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
        // The adapter receives participantTypeList itself, so the response handler refreshes it
        // with notifyDataSetChanged instead of creating a new adapter.
        adapter = new ParticipantTypeAdapter(context, participantTypeList);
        recyclerView.setAdapter(adapter);
        // Without a connection no request is sent and the list stays empty.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetParticipantTypeTask();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * Replaces the stored selection with a fresh list built from the row flags, so later calls to
     * clearSelection no longer affect the caller's original list.
     */
    public void executeSelection() {
        selection = getSelections();
        if (listener != null) {
            listener.apply(selection);
        }
    }

    /**
     * Clears the flags on the existing rows in place. The null checks let this be called before
     * the view or adapter exists.
     */
    public void clearSelection() {
        try{
            if (selection!=null){
                selection.clear();
            }
            for (int i = 0; i < participantTypeList.size(); i++) {
                ParticipantType participantType = participantTypeList.get(i);
                participantType.isSelected = false;
                participantTypeList.set(i, participantType);
            }
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list of filterIds in row order each time it is called. It returns an empty list
     * when no rows are loaded or none are checked.
     */
    public ArrayList<String> getSelections() {
        ArrayList<String> returnList = new ArrayList<>();
        for (int i = 0; i < participantTypeList.size(); i++) {
            if (participantTypeList.get(i).isSelected) {
                returnList.add(participantTypeList.get(i).getFilterId());
            }
        }
        return returnList;
    }

    private void GetParticipantTypeTask() {
        String data = "";
        // Only event mode sends the user id and type. Participant-type mode sends an empty data
        // string.
        if (!searchForParticipantType) {

            try {
                // If an encoding call throws, data falls back to an empty string and the request
                // is still sent.
                data += "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8");
                data += "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getActivity()), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                data = "";
            }

        }
        // The mode chooses the endpoint here, and the same flag chooses the response type and
        // parsing branch in the callback.
        String url = searchForParticipantType ? AppUtils.GetParticipantType : AppUtils.GetParticipantEvent;
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(final String response) {
                // Skips the response once the fragment is detached, because the views and context
                // are no longer usable.
                if (getContext() == null || response == null) {
                    return;
                }
                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // Both generic types are built, but each branch parses with only the one that
                    // matches the current mode.
                    Type types = new TypeToken<BaseModel<PayloadParticipantTypeList>>() {
                    }.getType();
                    Type typeEvent = new TypeToken<BaseModel<ParticipantEventPayload>>() {
                    }.getType();
                    if (searchForParticipantType) {

                        BaseModel<PayloadParticipantTypeList> baseModel = gson.fromJson(response, types);
                        if (baseModel == null) {
                            return;
                        }
                        // Only code 200 replaces the list. On any other code the rows shown stay
                        // and no toast is shown, unlike the events branch.
                        if (baseModel.getCode() == 200) {
                            participantTypeList.clear();

                            ArrayList<ParticipantType> dataArray = baseModel.getPayload().getParticipantType();
                            for (int i = 0; i < dataArray.size(); i++) {
                                ParticipantType partType = new ParticipantType();
                                partType.setFilterId(dataArray.get(i).getFilterId());
                                partType.setFilterName(dataArray.get(i).getFilterName());
                                // Marks a row as checked when its filterId is in the previous
                                // selection. For example, a selection of ["5"] and returned ids 4
                                // and 5 leaves only row 5 checked. contains is a linear scan of
                                // the list.
                                if (selection.size() > 0 && selection.contains(partType.getFilterId())) {
                                    partType.isSelected = true;
                                }
                                participantTypeList.add(partType);
                            }
                            adapter.notifyDataSetChanged();
                            if (participantTypeList.size() < 1) {
                                tv_noData.setVisibility(View.VISIBLE);
                                // When the server returns no items, the no-data label shows the
                                // server's own message instead of fixed text.
                                tv_noData.setText(baseModel.getMessage());
                            } else {
                                tv_noData.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        BaseModel<ParticipantEventPayload> baseModelEvents = gson.fromJson(response, typeEvent);
                        if (baseModelEvents == null) {
                            return;
                        }
                        if (baseModelEvents.getCode() == 200) {
                            participantTypeList.clear();
                            ArrayList<ParticipantEvent> dataArray = baseModelEvents.getPayload().getEvents();
                            for (int i = 0; i < dataArray.size(); i++) {
                                // Each event is copied into a ParticipantType, with the event id
                                // as filterId and the title as filterName. This lets selection and
                                // clearing use the same fields in both modes.
                                ParticipantType partType = new ParticipantType();
                                partType.setFilterId(dataArray.get(i).getId());
                                partType.setFilterName(dataArray.get(i).getTitle());
                                if (selection.size() > 0 && selection.contains(partType.getFilterId())) {
                                    partType.isSelected = true;
                                }
                                participantTypeList.add(partType);
                            }
                            adapter.notifyDataSetChanged();
                            if (participantTypeList.size() < 1) {
                                tv_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText(baseModelEvents.getMessage());
                            } else {
                                tv_noData.setVisibility(View.GONE);
                            }
                        } else {
                            // Only the event branch gives feedback on a non-200 code, and it keeps
                            // the rows that were already shown.
                            AppUtils.showToastShort(getContext(), "Server error!");
                        }

                    }


                } catch (Exception e) {
                    // A JSON error or a null payload is caught here. If the failure happens after
                    // the clear, the list can remain empty.
                    e.printStackTrace();
                }
            }
        });
        // The connector's setIsget receives the mode flag: true in participant-type mode, false in
        // event mode.
        connector.setIsget(searchForParticipantType);
        connector.execute(url);
    }

    public interface ApplyFilter {
        public void apply(ArrayList<String> selection);
    }

}
