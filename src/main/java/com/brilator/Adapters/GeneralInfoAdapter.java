/*
 * Shows a list of GeneralInfoData items as rows that display each item's title. A tap or long
 * press on a row is passed, with the row's adapter position, to a ClickListener. The listener is
 * held in a static field, so every instance of this adapter shares it and the last one set applies
 * to all of them.
 */
package com.brilator.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.GeneralInfoData;
import com.brilator.R;

import java.util.List;

public class GeneralInfoAdapter extends RecyclerView.Adapter<GeneralInfoAdapter.MyViewHolder> {
    Activity activity;
    /**
     * Static, so calling setOnItemClickListener on any instance replaces the listener that rows of
     * every instance use.
     */
    private static ClickListener clickListener;
    private List<GeneralInfoData> infoList;

    /**
     * Swaps in the new list reference and redraws all rows; no per-item diff is done.
     */
    public void updateList(List<GeneralInfoData> listData) {
        this.infoList = listData;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView title;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            image = view.findViewById(R.id.image);

            title = view.findViewById(R.id.title);
        }

        @Override
        public void onClick(View v) {
            // send selected item in callback
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // The long press is consumed, so no click follows when the press is released.
            return true;
        }
    }

    public GeneralInfoAdapter(Activity activity, List<GeneralInfoData> infoList) {
        this.activity = activity;
        this.infoList = infoList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GeneralInfoData infoData = infoList.get(position);
        // If setting the title fails, the error is printed and the row keeps whatever title its
        // recycled holder last showed.
        try {
            holder.title.setText(infoData.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    @Override
    public GeneralInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_info_item_row, parent, false);
        return new MyViewHolder(view);
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        GeneralInfoAdapter.clickListener = clickListener;
    }
}
