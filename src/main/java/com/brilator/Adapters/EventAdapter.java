/*
 * Shows a list of Events as rows with name, date, time and location, plus buttons whose visibility
 * and label depend on whether the event is registered. Taps on the row and on the register,
 * direction, view-institution and agenda buttons all go to one Onclick callback with the tapped
 * View and the row position. The listener therefore tells the buttons apart by the view it
 * receives. updateEvent and updateList both swap in a new list and redraw every row. The only view
 * type is TYPE_ITEM, and onCreateViewHolder throws for any other.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.Events;
import com.brilator.R;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    Context context;
    LayoutInflater inflater;
    ArrayList<Events> data;
    Display display;
    int height;
    Resources r;
    Onclick listner;

    /**
     * Has the same effect as updateList: it replaces the list reference and rebinds every visible
     * row.
     */
    public void updateEvent(ArrayList<Events> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public EventAdapter(Context context, ArrayList<Events> data, Onclick listner) {
        this.data = data;
        this.context = context;
        this.listner = listner;
    }

    ;

    public void updateList(ArrayList<Events> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EventAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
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
        EventAdapter.ViewHolder vh;
        // getItemViewType returns TYPE_ITEM for every position, so the else branch is reached only
        // with another type.
        if (viewType == TYPE_ITEM) {

            view = LayoutInflater.from(context).inflate(R.layout.event_row_item, parent, false);

            vh = new EventAdapter.ViewHolder(view);
            return vh;
        } else {
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final EventAdapter.ViewHolder viewHolder, final int position) {
        // An exception while binding is printed. Whatever the bind had not yet set keeps its state
        // from the row's previous bind, including click handlers tied to the earlier position.
        try {
            Events events = data.get(position);
            // A null entry leaves the recycled row's texts, buttons and click handlers as they
            // were for its previous position.
            if (events != null) {


                viewHolder.titleTxt.setText(events.getEvent_name());
                viewHolder.date_txt.setText(events.getEvent_date());
                // An empty time clears the text the row showed before. A null time still reaches
                // setText.
                if (!"".equals(events.getTime())) {
                    viewHolder.time.setText(events.getTime());
                } else {
                    viewHolder.time.setText("");
                }

                viewHolder.address_txt.setText(events.getEvent_location());

                // Both branches set the visibility of all three buttons, so a recycled row does
                // not keep the other branch's state. The register button stays visible in both:
                // half transparent and labelled "Registered" with agenda and direction shown, or
                // opaque and labelled "Register" with them hidden.
                if (events.isRegistered()) {
                    viewHolder.registerBtn.setVisibility(View.VISIBLE);
                    viewHolder.agenda.setVisibility(View.VISIBLE);
                    viewHolder.direction.setVisibility(View.VISIBLE);
                    viewHolder.registerBtn.setText("Registered");
                    viewHolder.registerBtn.setAlpha(0.5f);
                } else {
                    viewHolder.agenda.setVisibility(View.GONE);
                    viewHolder.direction.setVisibility(View.GONE);
                    viewHolder.registerBtn.setVisibility(View.VISIBLE);
                    viewHolder.registerBtn.setText("Register");
                    viewHolder.registerBtn.setAlpha(1.0f);
                }


                // Handlers are set again on every bind so that they carry this row's position. The
                // position is captured at bind time and does not follow the row if items move
                // without a rebind.
                viewHolder.base_layout.setOnClickListener(view -> listner.onclick(view, position));
                viewHolder.registerBtn.setOnClickListener(view -> listner.onclick(view, position));
                viewHolder.direction.setOnClickListener(view -> listner.onclick(view, position));
                viewHolder.viewInstitution.setOnClickListener(view -> listner.onclick(view, position));
                viewHolder.agenda.setOnClickListener(view -> listner.onclick(view, position));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an event's id shifts when earlier events are added or
        // removed.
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

    /**
     * Finds the row's views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;

        Button registerBtn;
        Button viewInstitution;
        Button agenda, direction;


        TextView titleTxt;
        TextView address_txt;

        TextView date_txt;
        LinearLayout base_layout;
        LinearLayout linear_direction;
        TextView time;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            logo = itemLayoutView.findViewById(R.id.logo);


            titleTxt = itemLayoutView.findViewById(R.id.titleTxt);
            date_txt = itemLayoutView.findViewById(R.id.date_txt);
            time = itemLayoutView.findViewById(R.id.time);
            address_txt = itemLayoutView.findViewById(R.id.address_txt);
            registerBtn = itemLayoutView.findViewById(R.id.registerBtn);
            viewInstitution = itemLayoutView.findViewById(R.id.viewInstitution);
            agenda = itemLayoutView.findViewById(R.id.agenda);
            direction = itemLayoutView.findViewById(R.id.direction);

            base_layout = itemLayoutView.findViewById(R.id.base_layout);


        }
    }

    /**
     * Shared by the row and all its buttons; view is the one that was tapped, and position is the
     * row's index at bind time.
     */
    public interface Onclick {
        void onclick(View view, int position);
    }
}
