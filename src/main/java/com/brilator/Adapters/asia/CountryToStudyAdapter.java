/*
 * Lists countries to study, each row showing a name and an image that Picasso loads from the
 * item's URL. Tapping a row's card opens WebviewActivity with the country name as the title and
 * the item's link. The click listener set through setOnItemClickListener is stored but not called
 * by any row. The list is replaced through updateList, which redraws all rows.
 */
package com.brilator.Adapters.asia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Models.CountryOfStudyData;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CountryToStudyAdapter extends RecyclerView.Adapter<CountryToStudyAdapter.MyViewHolder> {

    /**
     * Static, so it is shared by every instance of this adapter.
     */
    private static CountryToStudyAdapter.ClickListener clickListener;
    HashMap<String, String> user;
    CountryOfStudyData notificationData;
    Activity activity;
    private List<CountryOfStudyData> countryList;
    CountryOfStudyListener notificationAdapterListener;
    String action = "";
    ProgressDialog progressDialog;

    public CountryToStudyAdapter(Activity activity, List<CountryOfStudyData> countryList) {
        this.activity = activity;
        this.countryList = countryList;
        this.user = user;
    }

    public void updateList(List<CountryOfStudyData> list) {
        // Stores the caller's list reference and redraws all rows; later changes to that list show
        // only after another notify.
        countryList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CountryToStudyAdapter.MyViewHolder holder, final int position) {
        final CountryOfStudyData data = countryList.get(position);
        try {
            holder.countryName.setText(data.getCountry_name());
            // The null check comes first so equals is never called on null; either null or empty
            // falls through to the fallback icon.
            if (data.getImage() != null && !data.getImage().equals("")) {
                // Whitespace is trimmed from the URL before Picasso loads it. An empty or null
                // image skips the load and shows the row's plain icon again.
                Picasso.with(activity).load(data.getImage().trim()).into(holder.image);
            } else {
                // Rows are recycled, so a load started for an earlier item is cancelled here;
                // otherwise it could finish later and replace the fallback icon.
                Picasso.with(activity).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.menu_icon);
            }
            // Uses the name and link of the item bound to this row when the card was bound.
            holder.mainCardLayout.setOnClickListener(view -> WebviewActivity.openPage(activity, data.getCountry_name(), data.getLink()));
        } catch (Exception e) {
            // A failed bind is only printed, leaving the row partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    @Override
    public CountryToStudyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_to_study_item_row, parent, false);
        return new CountryToStudyAdapter.MyViewHolder(itemView);
    }

    public void setOnItemClickListener(CountryToStudyAdapter.ClickListener clickListener) {
        CountryToStudyAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public interface CountryOfStudyListener {
        void updateListItem();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView countryName;
        ImageView image;
        CardView mainCardLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            countryName = itemView.findViewById(R.id.titleTxt);
            image = itemView.findViewById(R.id.iconImg);
            mainCardLayout = itemView.findViewById(R.id.mainCardLayout);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
