/*
 * Shows ParticipantType items as check-box rows labelled with getFilterName and keeps each row's
 * tick in step with the item's isSelected flag in the shared list. Binding copies the flag into
 * the box, and a click copies the box's new state back, so the list owner reads the selection
 * straight from the items. Any number of types may be ticked, and no row affects another.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.organization.ParticipantType;
import com.brilator.R;

import java.util.ArrayList;

/** Tickable rows of the participant-type filter; a tick sets the item's isSelected flag. */
public class ParticipantTypeAdapter extends RecyclerView.Adapter<ParticipantTypeAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ParticipantType> data;

    public ParticipantTypeAdapter(Context context, ArrayList<ParticipantType> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_participant_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ParticipantType type = data.get(position);
        holder.cb_title.setText(type.getFilterName());
        // Set on every bind so a recycled row drops the tick of the type it showed before.
        holder.cb_title.setChecked(type.isSelected);
        holder.cb_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the box is clicked, not when it was bound, so the
                // write lands on the type the row currently shows.
                data.get(holder.getAdapterPosition()).isSelected = holder.cb_title.isChecked();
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
