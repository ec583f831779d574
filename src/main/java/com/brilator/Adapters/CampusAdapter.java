/*
 * Binds CampusData entries to campus_row_item rows by reading their name, address and image fields
 * directly. When a campus has no image the image view is set to GONE, so the row collapses instead
 * of showing an empty box; these rows take no taps.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.CampusData;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The campuses of an institute: photo, name and address. */
public class CampusAdapter extends RecyclerView.Adapter<CampusAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CampusData> campusList;

    public CampusAdapter(Context context, ArrayList<CampusData> campusList) {
        this.context = context;
        this.campusList = campusList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.campus_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CampusData campus = campusList.get(position);
        holder.nameTxt.setText(campus.name);
        holder.addressTxt.setText(campus.address);
        // A null, empty or whitespace-only image takes the else branch.
        if (campus.image != null && !campus.image.trim().isEmpty()) {
            // Made visible again here because a recycled holder may have been hidden by an earlier
            // row.
            holder.campusImg.setVisibility(View.VISIBLE);
            Picasso.with(context).load(campus.image.trim()).into(holder.campusImg);
        } else {
            holder.campusImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it directly.
        return campusList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView campusImg;
        TextView nameTxt, addressTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            campusImg = (ImageView) itemView.findViewById(R.id.campusImg);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            addressTxt = (TextView) itemView.findViewById(R.id.addressTxt);
        }
    }
}
