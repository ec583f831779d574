/*
 * Shows chosen Country entries as rows with a name and a delete icon. Tapping the icon clears the
 * country's selected flag and reports its id to the Onclick listener with false. It then removes
 * the country from the list and redraws every row. The list is the caller's own, so the caller
 * sees the removal, and setListner must be called before any delete tap, since the handler calls
 * the listener without a null test.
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

import com.brilator.Models.Country;
import com.brilator.R;

import java.util.ArrayList;

public class EventCountryAdapter extends RecyclerView.Adapter<EventCountryAdapter.ViewHolder> {

    Context context;
    ArrayList<Country> data;
    LayoutInflater inflater;
    Display display;
    Resources r;
    int height;

    private static final int TYPE_ITEM = 1;
    Onclick listner;

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public EventCountryAdapter(Context context, ArrayList<Country> data) {
        this.data = data;
        this.context = context;
    }

    ;

    // Create new views (invoked by the layout manager)
    @Override
    public EventCountryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // Each new holder takes the parent's context, replacing the constructor's, and reads the
        // default display's height into height.
        context = parent.getContext();
        r = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        height = display.getHeight();
        View view;
        EventCountryAdapter.ViewHolder vh;
        // getItemViewType returns TYPE_ITEM for every position, so other types reach the
        // exception.
        if (viewType == TYPE_ITEM) {

            view = LayoutInflater.from(context).inflate(R.layout.item_filter_country, parent, false);

            vh = new EventCountryAdapter.ViewHolder(view);
            return vh;
        } else {
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final EventCountryAdapter.ViewHolder viewHolder, final int position) {

        viewHolder.titleTxt.setText(data.get(position).getName());

        Country country = data.get(position);
        // position and country are captured at bind time. A tap before the list is laid out again
        // (the row's position is then unknown) is ignored.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any mismatch returns, not just an unknown position, so a row whose captured
                // index no longer matches its current one cannot remove a different entry.
                if (viewHolder.getAdapterPosition() != position) {
                    return;
                }
                // Clears the flag on the Country object itself, which stays cleared after the
                // object leaves this list.
                country.setIsselected(false);
                // Puts the same object back at the same index, so the list's contents stay as they
                // were.
                data.set(position, country);
                listner.addSelection(country.getId(), false);
                // Removes by index, then rebinds every row so that click handlers capture the new
                // positions. For example, deleting index 1 of 3 moves the old index 2 to index 1,
                // and its handler is rebuilt with 1.
                data.remove(position);
                notifyDataSetChanged();

            }
        });


    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts after each removal.
        return position;
    }

    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView titleTxt;
        ImageView iv_delete;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = itemLayoutView.findViewById(R.id.titleTxt);
            iv_delete = itemLayoutView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Receives a country's id and its new state; this adapter only ever passes false.
     */
    public interface Onclick {
        void addSelection(String id, boolean isAdded);
    }
}
