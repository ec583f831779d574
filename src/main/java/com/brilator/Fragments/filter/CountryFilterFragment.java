/*
 * Wraps the country list in ParticipantType rows so the participant-type adapter can show it with
 * tick boxes. setSelection rebuilds the rows from a comma-separated id string, the adapter edits
 * the rows' isSelected flags in place, and getSelection joins the ticked ids back into a string.
 * setSelection has to run before the view is built, or the adapter starts with an empty list.
 */
package com.brilator.Fragments.filter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Adapters.ParticipantTypeAdapter;
import com.brilator.Models.Country;
import com.brilator.Models.organization.ParticipantType;
import com.brilator.R;
import com.brilator.db.CountryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter page of the countries CountryManager holds, shown as tickable rows like the participant
 * types. The selection is the ticked countries' ids, comma-separated.
 */
public class CountryFilterFragment extends Fragment {
    /**
     * The adapter holds this same list object, so changes to its rows appear once the adapter is
     * notified.
     */
    private final ArrayList<ParticipantType> countryList = new ArrayList<>();
    private ParticipantTypeAdapter adapter;

    /** Ticks the countries of a comma-separated list of ids; call before the view is created. */
    public void setSelection(String countryIds) {
        // Ids match exactly, with no trimming: "3, 5" ticks country 3 but not 5, because the
        // second piece is " 5".
        List<String> selected = Arrays.asList(countryIds.split(","));
        // Clearing first means a later call replaces the rows instead of appending duplicates.
        countryList.clear();
        for (Country country : CountryManager.getCountries()) {
            ParticipantType row = new ParticipantType();
            row.setFilterId(country.getId());
            row.setFilterName(country.getName());
            row.isSelected = selected.contains(country.getId());
            countryList.add(row);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_types, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_participantType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ParticipantTypeAdapter(getContext(), countryList);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public String getSelection() {
        ArrayList<String> ids = new ArrayList<>();
        for (ParticipantType row : countryList) {
            if (row.isSelected) {
                ids.add(row.getFilterId());
            }
        }
        // Ids come out in list order, with no spaces; ticking ids 3 and 5 gives "3,5", and ticking
        // none gives "".
        return TextUtils.join(",", ids);
    }

    public void clearSelection() {
        // Flags are cleared even before the view exists; only the refresh needs the adapter.
        for (ParticipantType row : countryList) {
            row.isSelected = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
