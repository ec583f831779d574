/*
 * Binds MeetingInfo entries to item_meeting_report rows by reading the reportName, reportCount and
 * profileImage fields directly, with the icon loaded by Picasso or set to the placeholder. The
 * rows take no taps.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.MeetingInfo;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Rows of the meeting report: an icon, the report's name and its count. */
public class MeetingReportAdapter extends RecyclerView.Adapter<MeetingReportAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MeetingInfo> data;

    public MeetingReportAdapter(Context context, ArrayList<MeetingInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MeetingInfo info = data.get(position);
        holder.tv_reportName.setText(info.reportName);
        holder.tv_reportCount.setText(info.reportCount);
        // A null or empty image shows the placeholder directly; with a URL, the placeholder shows
        // until Picasso finishes loading.
        if (!TextUtils.isEmpty(info.profileImage)) {
            Picasso.with(context).load(info.profileImage).placeholder(R.drawable.profile_placeholder).into(holder.iv_icon);
        } else {
            // Set explicitly because a recycled holder would otherwise keep the previous row's
            // icon.
            holder.iv_icon.setImageResource(R.drawable.profile_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it directly.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_reportName, tv_reportCount;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_reportName = (TextView) itemView.findViewById(R.id.tv_reportName);
            tv_reportCount = (TextView) itemView.findViewById(R.id.tv_reportCount);
        }
    }
}
