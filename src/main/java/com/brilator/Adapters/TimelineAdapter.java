/*
 * Shows a list of Timeline entries in a RecyclerView, one row per entry, with its name and value
 * fields in two text views. The list is held as given and only read, so its size and order are the
 * rows' count and order, and there are no click handlers. The ViewHolder caches the two text
 * views, so binding is just two setText calls.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.Timeline;
import com.brilator.R;

import java.util.ArrayList;

/** The steps of a course's application timeline: each row a name and its value. */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Timeline> timelines;

    public TimelineAdapter(Context context, ArrayList<Timeline> timelines) {
        this.context = context;
        this.timelines = timelines;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows map one-to-one to list indexes, and both fields are set on every bind, so a
        // recycled row shows only the current entry.
        Timeline timeline = timelines.get(position);
        holder.nameTxt.setText(timeline.name);
        holder.valueTxt.setText(timeline.value);
    }

    @Override
    public int getItemCount() {
        return timelines.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, valueTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            valueTxt = (TextView) itemView.findViewById(R.id.valueTxt);
        }
    }
}
