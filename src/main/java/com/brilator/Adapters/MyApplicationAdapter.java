/*
 * Shows ApplicationStatus entries in my_application_row_item rows: course, institute or
 * university, country with its flag image, and status, all read from the model's fields. The
 * Onclick listener is given to the constructor, and a tap on item_rLayout reports that view with
 * the row's position at tap time.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.ApplicationStatus;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the student's course applications: course, institute, country with its flag, and the
 * application status. A tap on a row is reported with its position.
 */
public class MyApplicationAdapter extends RecyclerView.Adapter<MyApplicationAdapter.ViewHolder> {

    Context context;
    ArrayList<ApplicationStatus> data;
    /**
     * Set only through the constructor; the tap handler calls it without a null check, so it must
     * be non-null.
     */
    Onclick listner;

    public MyApplicationAdapter(Context context, ArrayList<ApplicationStatus> data, Onclick listner) {
        this.context = context;
        this.data = data;
        this.listner = listner;
    }

    @Override
    public MyApplicationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced by the RecyclerView's own context each time a row is created, so later Picasso
        // loads use that context rather than the one from the constructor.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.my_application_row_item, parent, false);
        return new MyApplicationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyApplicationAdapter.ViewHolder viewHolder, final int position) {
        ApplicationStatus status = data.get(position);
        viewHolder.courseName.setText(status.course_name);
        // The university text is shown where there is one, else the institute name.
        viewHolder.instituteName.setText(!"".equals(status.course_university) ? status.course_university : status.institute_name);
        viewHolder.countryName.setText(status.country_name);
        viewHolder.status.setText(status.status);
        // Only an empty string counts as no flag; the drawable is then cleared so a recycled row
        // does not show the previous country's flag.
        if (!"".equals(status.country_image)) {
            Picasso.with(context).load(status.country_image).into(viewHolder.countryImage);
        } else {
            viewHolder.countryImage.setImageDrawable(null);
        }
        // Reads the position when tapped, so the value follows moves made after binding.
        viewHolder.item_rLayout.setOnClickListener(view -> listner.onclick(view, viewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it directly.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_rLayout;
        TextView courseName;
        TextView instituteName;
        TextView countryName;
        TextView status;
        ImageView countryImage;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            item_rLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.item_rLayout);
            courseName = (TextView) itemLayoutView.findViewById(R.id.courseName);
            instituteName = (TextView) itemLayoutView.findViewById(R.id.instituteName);
            countryName = (TextView) itemLayoutView.findViewById(R.id.countryName);
            status = (TextView) itemLayoutView.findViewById(R.id.status);
            countryImage = (ImageView) itemLayoutView.findViewById(R.id.countryImage);
        }
    }

    /**
     * Receives the tapped view (item_rLayout) and the row's position.
     */
    public interface Onclick {
        void onclick(View v, int position);
    }
}
