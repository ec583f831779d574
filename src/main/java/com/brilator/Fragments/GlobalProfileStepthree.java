/*
 * Shows the work experience step as editable rows backed by workExpList, with per-row actions to
 * add or remove an entry. Rows are edited in place, so keepTyped copies every row's text back into
 * its entry before the list changes and before the step is reported. getWorkExpList hands that
 * same list to the host. The "Next" click reports step 3 to the listener set through setListner.
 */
package com.brilator.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.GlobalApplicationActivity;
import com.brilator.Adapters.GblWorkExpAdapter;
import com.brilator.Models.WorkExperience;
import com.brilator.R;

import java.util.ArrayList;

/**
 * Step 3 of the global application form: work experience, up to three entries that can be added
 * and removed. What is typed is kept in the entries before rows change.
 */
public class GlobalProfileStepthree extends Fragment {

    private GlobalApplicationActivity.onChange listner;
    /**
     * Kept on the fragment rather than the view, so entries and their saved text survive when the
     * view is rebuilt.
     */
    private final ArrayList<WorkExperience> workExpList = new ArrayList<>();
    private RecyclerView workRecycler;
    private GblWorkExpAdapter adapter;

    public void setListner(GlobalApplicationActivity.onChange listner) {
        this.listner = listner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_profile_work, container, false);
        // A fresh form starts with one blank entry so there is a row to type into; entries that
        // already exist are kept as they are.
        if (workExpList.isEmpty()) {
            workExpList.add(new WorkExperience());
        }
        workRecycler = (RecyclerView) view.findViewById(R.id.workRecycler);
        workRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GblWorkExpAdapter(getActivity(), workExpList);
        adapter.setOnAddOrRemoveClickedListener(new GblWorkExpAdapter.OnAddMoreClickedListener() {
            @Override
            public void onAddMoreClicked(View v, int position) {
                // Copies typed text into the entries before the adapter is told the list changed.
                keepTyped();
                workExpList.add(new WorkExperience());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRemoveThisClicked(View v, int position) {
                // Text must be saved before removal because the row tags are index-based. Removing
                // entry 0 of two first would make keepTyped copy row 1's fields into what is now
                // entry 0's slot, and the text of the removed row would be lost.
                keepTyped();
                // A position outside the list removes nothing, but the adapter is still notified.
                if (position >= 0 && position < workExpList.size()) {
                    workExpList.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        workRecycler.setAdapter(adapter);

        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(v -> {
            // Saves the text first, so the entries already match the screen when the host reacts
            // to step 3.
            keepTyped();
            if (listner != null) {
                listner.onChange(3);
            }
        });
        return view;
    }

    /** The entries as typed, for the form to send. */
    public ArrayList<WorkExperience> getWorkExpList() {
        return workExpList;
    }

    /** Copies the rows' fields, found by the tags the adapter gives them, into the entries. */
    private void keepTyped() {
        for (int i = 0; i < workExpList.size(); i++) {
            WorkExperience entry = workExpList.get(i);
            EditText employer = (EditText) workRecycler.findViewWithTag("etEmployerName" + i);
            EditText designation = (EditText) workRecycler.findViewWithTag("etDesignation" + i);
            EditText period = (EditText) workRecycler.findViewWithTag("etPeriod" + i);
            EditText responsibility = (EditText) workRecycler.findViewWithTag("etResponsibility" + i);
            if (employer != null) {
                entry.setNameOfEmployer(employer.getText().toString());
            }
            if (designation != null) {
                entry.setDesignation(designation.getText().toString());
            }
            if (period != null) {
                entry.setPeriod(period.getText().toString());
            }
            if (responsibility != null) {
                entry.setResponsibility(responsibility.getText().toString());
            }
        }
    }
}
