/*
 * First page of the global application form. It inflates the shared step layout, sets its heading
 * and explanation, and labels the button "Next". A click reports step 1 to the listener the host
 * sets through setListner; if no listener is set, the click does nothing.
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

/** Step 1 of the global application form: Personal details. */
public class GlobalProfileStepone extends Fragment {

    /**
     * Set by the host. While it is null, the button does nothing.
     */
    private GlobalApplicationActivity.onChange listner;

    public void setListner(GlobalApplicationActivity.onChange listner) {
        this.listner = listner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_profile_step, container, false);
        ((TextView) view.findViewById(R.id.stepTitle)).setText("Personal details");
        ((TextView) view.findViewById(R.id.stepText)).setText("Your name, contact details and date of birth are taken from your profile.");
        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        nextBtn.setText("Next");
        nextBtn.setOnClickListener(v -> {
            if (listner != null) {
                listner.onChange(1);
            }
        });
        return view;
    }
}
