/*
 * Feeds a list view with one row per Agents entry: a check box labelled with the referral code and
 * the consultancy name beside it. getView reuses a recycled row when one is given, rebinds both
 * fields and installs a fresh change listener. That listener stores the tick in the agent through
 * setIslike and passes the row's position to the SelectionListener. The owner reads the chosen
 * agents back from the public agentses list, and updateList swaps in a new list and redraws.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilator.Models.Agents;
import com.brilator.R;

import java.util.ArrayList;

/**
 * The student's referral codes in the scholarship dialog, one check box per agent. Checking a row
 * sets the agent's islike flag (here: "chosen") and tells the listener.
 */
public class ReferralCodeSelectionAdapter extends BaseAdapter {

    /**
     * The same Agents objects shown in the rows receive the tick flags, so the owner reads the
     * selection from here.
     */
    public ArrayList<Agents> agentses;
    private Context context;
    private SelectionListener listener;

    public ReferralCodeSelectionAdapter(Context context, ArrayList<Agents> agentses, SelectionListener listener) {
        this.context = context;
        this.agentses = agentses;
        this.listener = listener;
    }

    /** Shows another list in place of the current one. */
    public void updateList(ArrayList<Agents> agentses) {
        this.agentses = agentses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return agentses == null ? 0 : agentses.size();
    }

    @Override
    public Object getItem(int position) {
        return agentses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.referral_code_row_item, parent, false);
        }
        final Agents agent = agentses.get(position);
        CheckBox referralCheck = (CheckBox) view.findViewById(R.id.referralCheck);
        TextView agentNameTxt = (TextView) view.findViewById(R.id.agentNameTxt);
        // Cleared before setChecked so filling a recycled row doesn't fire the old listener and
        // flip the flag of the agent the row showed before.
        referralCheck.setOnCheckedChangeListener(null);
        referralCheck.setText(agent.getAgent_referral());
        referralCheck.setChecked(agent.islike());
        agentNameTxt.setText(agent.getAgent_consultancy_name());
        // Replaced on every getView, so a reused row only ever reports the agent and position it
        // currently shows.
        referralCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agent.setIslike(isChecked);
            // Without a listener only the agent's flag changes.
            if (listener != null) {
                listener.selected(position);
            }
        });
        return view;
    }

    /** Told when a row is checked or unchecked. */
    public interface SelectionListener {
        void selected(int position);
    }
}
