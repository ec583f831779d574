/*
 * Shows AgentCity entries as rows with a name and a checkbox. Each checkbox change is written into
 * the entry's isSelected field and reported to the Onclick listener as the city's id with the new
 * state. The constructor keeps the caller's list reference, so the caller sees the changed flags.
 * setListner must be called before rows are bound, because a recycled checkbox that changes state
 * on rebind fires the handler, which calls the listener without a null test.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.AgentCity;
import com.brilator.R;

import java.util.ArrayList;

public class EventCityAdapter extends RecyclerView.Adapter<EventCityAdapter.ViewHolder> {

    Context context;
    ArrayList<AgentCity> data;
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
    public EventCityAdapter(Context context, ArrayList<AgentCity> data) {
        this.data = data;
        this.context = context;
    }

    ;

    // Create new views (invoked by the layout manager)
    @Override
    public EventCityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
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
        EventCityAdapter.ViewHolder vh;
        // getItemViewType returns TYPE_ITEM for every position, so other types reach the
        // exception.
        if (viewType == TYPE_ITEM) {

            view = LayoutInflater.from(context).inflate(R.layout.institute_row_item, parent, false);

            vh = new EventCityAdapter.ViewHolder(view);
            return vh;
        } else {
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final EventCityAdapter.ViewHolder viewHolder, final int position) {

        // The title is the city's name field, read directly.
        viewHolder.titleTxt.setText(data.get(position).name);
        // The handler is installed before setChecked below. So a recycled box showing the other
        // state fires it during binding with the new position, and the city's current flag is
        // reported again. For example, a checked box rebound to an unselected city calls
        // addSelection with that city's id and false.
        viewHolder.selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean isChecked) {

                AgentCity city = data.get(position);
                if (isChecked) {
                    city.isSelected = true;
                    // Puts the same object back at the same index, so only the flag written just
                    // before changes.
                    data.set(position, city);
                    // Reports the city id rather than the position, so what the listener receives
                    // does not depend on row order.
                    listner.addSelection(city.id, true);
                } else {
                    city.isSelected = false;
                    data.set(position, city);
                    listner.addSelection(city.id, false);
                }

            }

        });

        // Sets the box from the stored flag on every bind, because a recycled holder still shows
        // its previous row's state.
        if (data.get(position).isSelected) {
            viewHolder.selection.setChecked(true);
        } else {
            viewHolder.selection.setChecked(false);
        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when earlier cities are added or removed.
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
        CheckBox selection;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = itemLayoutView.findViewById(R.id.titleTxt);
            selection = itemLayoutView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Receives a city's id and whether it is now selected.
     */
    public interface Onclick {
        void addSelection(String id, boolean isAdded);
    }
}
