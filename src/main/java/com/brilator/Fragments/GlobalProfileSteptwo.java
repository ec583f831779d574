/*
 * Second page of the global application form. It inflates the shared step layout, sets the
 * education heading and text, and labels the button "Next". A click reports step 2 to the listener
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

/** Step 2 of the global application form: Education. */
public class GlobalProfileSteptwo extends Fragment {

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
        ((TextView) view.findViewById(R.id.stepTitle)).setText("Education");
        ((TextView) view.findViewById(R.id.stepText)).setText("Your education and test scores are taken from your mini profile.");
        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        nextBtn.setText("Next");
        nextBtn.setOnClickListener(v -> {
            if (listner != null) {
                listner.onChange(2);
            }
        });
        return view;
    }
}
