/*
 * Shows branch names in a RecyclerView list and reports taps to a click listener. The caller
 * passes the list in and may swap it with updateList. It must register the listener with
 * setOnItemClickListener before any row is tapped, since both click paths call it without a null
 * check.
 */
package com.brilator.Adapters.asia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.BranchData;
import com.brilator.R;

import java.util.List;

public class BranchesAdapter extends RecyclerView.Adapter<BranchesAdapter.MyViewHolder> {

    /**
     * Static, so one listener is shared by every BranchesAdapter; setting it on one list replaces
     * it for all.
     */
    private static ClickListener clickListener;
    BranchData notificationData;
    Activity activity;
    String action = "";
    private List<BranchData> branchList;

    public BranchesAdapter(Activity activity, List<BranchData> branchList) {
        this.activity = activity;
        this.branchList = branchList;
    }

    public void updateList(List<BranchData> list) {
        // Keeps the given list itself rather than copying it, then redraws every row.
        branchList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BranchData data = branchList.get(position);
        try {
            holder.name.setText(data.getName());
            // Reports the position captured at bind time, whereas a tap on the row view itself
            // goes through onClick with getAdapterPosition.
            holder.mainCardLayout.setOnClickListener(view -> clickListener.onItemClick(position, view));

        } catch (Exception e) {
            // A bind failure is only printed; the row keeps whatever was set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return branchList.size();
    }

    @Override
    public BranchesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.branches_item_row, parent, false);
        return new MyViewHolder(itemView);
    }


    public void setOnItemClickListener(ClickListener clickListener) {
        BranchesAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView name;
        ImageView image;
        LinearLayout mainCardLayout;


        public MyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            mainCardLayout = (LinearLayout) itemView.findViewById(R.id.mainLay);

        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, and onItemLongClick is never
            // called from this adapter.
            return false;
        }
    }
}
