/*
 * Binds a list of ParticipantEvent items to check-box rows and writes each tap back into the
 * item's isSelected flag, so the list itself carries the filter's state for whoever owns it.
 * onBindViewHolder sets each box from the flag and attaches a click handler. The handler reads the
 * box's new state and, in single-selection mode, clears every other flag before marking the tapped
 * one.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.event.ParticipantEvent;
import com.brilator.R;

import java.util.ArrayList;

/**
 * Tickable rows of the event filter. With multiple selection off, ticking an event unticks the
 * others.
 */
public class ParticipantEventAdapter extends RecyclerView.Adapter<ParticipantEventAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ParticipantEvent> data;
    private boolean isMultipleSelectable;

    public ParticipantEventAdapter(Context context, ArrayList<ParticipantEvent> data, boolean isMultipleSelectable) {
        this.context = context;
        this.data = data;
        this.isMultipleSelectable = isMultipleSelectable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_participant_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ParticipantEvent event = data.get(position);
        holder.cb_title.setText(event.getTitle());
        // Set from the model on every bind, because a recycled row would otherwise keep the
        // previous event's tick.
        holder.cb_title.setChecked(event.isSelected);
        holder.cb_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it follows the
                // item if the list has shifted since.
                int pos = holder.getAdapterPosition();
                boolean checked = holder.cb_title.isChecked();
                // Unticking in single mode falls to the else branch, so the list can end with
                // nothing selected. Example: with A ticked and B not, tapping B clears A, marks B
                // and redraws so A's box shows empty.
                if (!isMultipleSelectable && checked) {
                    for (ParticipantEvent other : data) {
                        other.isSelected = false;
                    }
                    data.get(pos).isSelected = true;
                    // A full refresh is needed because the other rows' boxes still show their old
                    // ticks.
                    notifyDataSetChanged();
                } else {
                    // Only the model changes here, since the tapped box already shows its new
                    // state and no other row is affected.
                    data.get(pos).isSelected = checked;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_title;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_title = (CheckBox) itemView.findViewById(R.id.cb_title);
        }
    }
}
