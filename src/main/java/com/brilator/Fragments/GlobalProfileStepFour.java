/*
 * Last page of the global application form. It inflates the shared step layout, fills in its
 * heading and text, and labels the button "Submit". A click reports step 4 to the listener that
 * the host sets through setListner; if no listener is set, the click does nothing.
 */
package com.brilator.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilator.Activities.GlobalApplicationActivity;
import com.brilator.R;

/** Step 4 of the global application form: Review and submit. */
public class GlobalProfileStepFour extends Fragment {

    /**
     * Set by the host before the button is used. While it is null, clicks are ignored.
     */
    private GlobalApplicationActivity.onChange listner;

    public void setListner(GlobalApplicationActivity.onChange listner) {
        this.listner = listner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_profile_step, container, false);
        ((TextView) view.findViewById(R.id.stepTitle)).setText("Review and submit");
        ((TextView) view.findViewById(R.id.stepText)).setText("Submit your global application to apply for courses.");
        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        nextBtn.setText("Submit");
        nextBtn.setOnClickListener(v -> {
            if (listner != null) {
                listner.onChange(4);
            }
        });
        return view;
    }
}
