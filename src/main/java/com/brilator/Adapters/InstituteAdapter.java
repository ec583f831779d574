/*
 * Lists the selected institutes as rows, each with a name and a delete icon. Tapping delete marks
 * the entry unselected, reports its id with false through the Onclick listener's addSelection,
 * removes it from the list and redraws every row. The list removed from is the same object passed
 * to the constructor, so the caller's list shrinks too.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.InstituteInfo;
import com.brilator.R;

import java.util.ArrayList;

public class InstituteAdapter extends RecyclerView.Adapter<InstituteAdapter.ViewHolder> {

    ArrayList<InstituteInfo> data;
    Context context;
    Display display;
    int height;
    LayoutInflater inflater;
    Resources resources;
    Onclick listner;

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_ITEM = 1;

    public InstituteAdapter(Context context, ArrayList<InstituteInfo> data) {
        this.data = data;
        this.context = context;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The parent's context replaces the one from the constructor, and resources, an inflater
        // and the display height are cached alongside it.
        context = parent.getContext();

        resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        display = wm1.getDefaultDisplay();
        height = display.getHeight();


        if (viewType == TYPE_ITEM) {
            View infladedView = LayoutInflater.from(context).inflate(R.layout.item_filter_country, parent, false);
            return new InstituteAdapter.ViewHolder(infladedView);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final InstituteAdapter.ViewHolder viewHolder, final int position) {

        // Set outside the try, so the catch below does not handle an exception here.
        viewHolder.titleTxt.setText(data.get(position).name);

        try {
            // in and position are captured on each bind. The full redraw after a removal rebinds
            // every row, so each click handler picks up its new position.
            final InstituteInfo in = data.get(position);
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap before the list is laid out again (the row's position is then
                    // unknown) is ignored.
                    if (viewHolder.getAdapterPosition() != position) {
                        return;
                    }
                    in.isSelected = false;
                    data.set(position, in);
                    listner.addSelection(in.id, false);
                    // Removing shifts later entries up. With three rows, deleting index 1 moves
                    // the old index 2 to index 1, and notifyDataSetChanged rebinds it with
                    // position 1.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callback for selection changes by institute id; this adapter only ever passes false.
     */
    public interface Onclick {
        void addSelection(String id, boolean isSelected);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt;
        ImageView iv_delete;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = (TextView) itemLayoutView.findViewById(R.id.titleTxt);
            iv_delete = (ImageView) itemLayoutView.findViewById(R.id.iv_delete);


        }
    }

}
