/*
 * Shows GeneralMData entries as card rows with the institute name, course name, booth number,
 * country and a logo that Picasso loads. A tap on a card's base layout is reported through the
 * Onclick listener with the position the row was bound at. There is a single view type. Creating a
 * holder also caches the parent's context, resources, an inflater and the display height in
 * fields, and Picasso uses the context cached there during binding. updateList swaps in a new list
 * and redraws every row.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.GeneralMData;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GeneralMAdapter extends RecyclerView.Adapter<GeneralMAdapter.ViewHolder> {

    ArrayList<GeneralMData> data;
    Context context;
    Display display;
    int height;
    LayoutInflater inflater;
    Resources resources;
    /**
     * Read only when a card is tapped, so a listener set after the rows were bound still receives
     * their taps.
     */
    Onclick listner;

    private static final int TYPE_ITEM = 1;

    public GeneralMAdapter(Context context, ArrayList<GeneralMData> data) {
        this.data = data;
        this.context = context;
    }

    public void updateList(ArrayList<GeneralMData> data) {
        this.data = data;
        notifyDataSetChanged();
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


        // Replaces the constructor's context with the RecyclerView's own context, which every
        // later bind then uses.
        context = parent.getContext();

        resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        display = wm1.getDefaultDisplay();
        height = display.getHeight();


        // getItemViewType always returns TYPE_ITEM, so the exception branch is reached only if
        // that method changes.
        if (viewType == TYPE_ITEM) {
            View infladedView = LayoutInflater.from(context).inflate(R.layout.general_match_item_row, parent, false);
            return new GeneralMAdapter.ViewHolder(infladedView);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final GeneralMAdapter.ViewHolder viewHolder, final int position) {

        // Any failure is printed and stops binding that row. Fields after the failing one keep
        // their recycled values; a missing course name or logo is no failure.
        try {

            GeneralMData bean = data.get(position);
            // A null entry skips every setter, so the holder keeps the values of the row it last
            // showed.
            if (bean != null) {

                viewHolder.titleTxt.setText(bean.getInstitute_name());
                // A null course name shows as an empty line.
                viewHolder.subtitle.setText(bean.getCourse_name() == null ? "" : bean.getCourse_name().trim());
                // Only an exactly empty booth number shows the waiting text; a booth number of
                // "12" gives "Booth No - 12".
                if ("".equals(bean.getBooth_no())) {
                    viewHolder.table_no.setText("Booth No - Waiting...");
                } else {
                    viewHolder.table_no.setText("Booth No - " + bean.getBooth_no());
                }

                viewHolder.cityAndCountry.setText(bean.getCountry_name());

                // The logo loads only for a non-empty URL. Otherwise the image view is cleared, and
                // a load still running for the row's last item is cancelled.
                if (bean.getInstitute_image() != null && !bean.getInstitute_image().equals("")) {
                    Picasso.with(context).
                            load(bean.getInstitute_image()).
                            into(viewHolder.logo);
                } else {
                    Picasso.with(context).cancelRequest(viewHolder.logo);
                    viewHolder.logo.setImageDrawable(null);
                }


                viewHolder.baseLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listner != null) {
                            // This is the position captured at bind time. After inserts or
                            // removals with no rebind, it can differ from the row's current place.
                            listner.onclick(v, position);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item count is the list size, and getItemCount delegates here.
     */
    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids follow positions rather than entries.
        return position;
    }

    public interface Onclick {
        void onclick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo, likeimg;
        TextView titleTxt, cityAndCountry, subtitle, table_no;
        CardView baseLay, calllay;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            logo = (ImageView) itemLayoutView.findViewById(R.id.logo);
            titleTxt = (TextView) itemLayoutView.findViewById(R.id.titleTxt);
            subtitle = (TextView) itemLayoutView.findViewById(R.id.subtitle);
            table_no = (TextView) itemLayoutView.findViewById(R.id.table_no);
            cityAndCountry = (TextView) itemLayoutView.findViewById(R.id.cityAndCountry);
            baseLay = (CardView) itemLayoutView.findViewById(R.id.baseLay);

        }
    }

}
