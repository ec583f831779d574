/*
 * Shows a two-option radio group and keeps the choice as a string: "0" for the all option and "1"
 * for the perfect-match option. setListner supplies the listener and the earlier value, setUpView
 * restores the check from that value, and excuteSelection reports the current value.
 */
package com.brilator.Fragments.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.brilator.R;

public class PerfectMatchFragment extends Fragment {

    private ApplyFilter listner;
    RadioButton all_radio,perfect_match;
    private RadioGroup grp;
    private String filterValue = "";


    /**
     * preValue must not be null, because setUpView calls equalsIgnoreCase on it.
     */
    public void setListner(ApplyFilter listner, String preValue) {
        this.listner = listner;
       filterValue= preValue;
    }

    public static PerfectMatchFragment newInstance(String param1, String param2) {
        PerfectMatchFragment fragment = new PerfectMatchFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfect_match, container, false);
        setUpView(view);
        return view;
    }

    public void setUpView(View view) {
        all_radio=view.findViewById(R.id.all_radio);
        perfect_match=view.findViewById(R.id.per_radio);
        grp=view.findViewById(R.id.grp);
        // The change listener is attached before the saved value is restored, so restoring the
        // check runs it too and writes the same value back.
        grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.all_radio){
                    perfect_match.setChecked(false);
                    all_radio.setChecked(true);
                    filterValue="0";
                }else if(i==R.id.per_radio){
                    perfect_match.setChecked(true);
                    all_radio.setChecked(false);
                    filterValue="1";
                }
            }
        });
        // Any value other than "0" or "1" leaves both options unchecked, and that value is
        // reported unchanged until the user picks an option.
        if(filterValue.equalsIgnoreCase("1")){
            perfect_match.setChecked(true);
        }else if(filterValue.equalsIgnoreCase("0")){
            all_radio.setChecked(true);
        }
    }

    public interface ApplyFilter {
        public void apply(String value);
    }

    public void excuteSelection() {
        // Throws NullPointerException if setListner was never called.
        listner.apply(filterValue);
    }

    public void clearSelection() {
        if(grp!=null) {
            // clearCheck triggers the change listener with -1, which matches neither branch. The
            // value is then reset to an empty string, which excuteSelection reports as no choice.
            grp.clearCheck();
        }
      filterValue="";
    }

}
