/*
 * Lists MarketingData titles in marketing_row_item rows. A tap turns the material's url into a
 * full address with AppUtils.toServer and starts an ACTION_VIEW intent for it from the stored
 * Context.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.MarketingData;
import com.brilator.R;
import com.brilator.Utils.AppUtils;

import java.util.ArrayList;

/** An institute's marketing materials (brochures); a tap opens the material's link. */
public class MarketingAdapter extends RecyclerView.Adapter<MarketingAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MarketingData> marketingList;

    public MarketingAdapter(Context context, ArrayList<MarketingData> marketingList) {
        this.context = context;
        this.marketingList = marketingList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.marketing_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click lambda captures this row's item; the tap opens the item bound at that
        // time, not one looked up by position.
        final MarketingData material = marketingList.get(position);
        holder.titleTxt.setText(material.title);
        holder.itemView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.toServer(material.url)));
                // NEW_TASK lets startActivity run from a Context that is not an Activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it directly.
        return marketingList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
        }
    }
}
