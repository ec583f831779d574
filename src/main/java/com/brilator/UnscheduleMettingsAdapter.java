/*
 * Binds a list of unscheduled meeting contacts to RecyclerView rows: each row shows a logo loaded
 * with Picasso, a display name, the organisation, the country, one contact line and a remark
 * count. The adapter keeps a reference to the list it is given, and updateList swaps that
 * reference and redraws every row. Row taps go to an optional OnItemClick listener along with the
 * row's position.
 */
package com.brilator;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.UnscheduledMeetingsData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the unscheduled meetings list: logo, name, organisation, country, contact and the number
 * of remarks. updateList swaps in the fragment's current list.
 */
public class UnscheduleMettingsAdapter extends RecyclerView.Adapter<UnscheduleMettingsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<UnscheduledMeetingsData> data;
    private OnItemClick listner;

    /**
     * The list is kept by reference, so changes the caller makes to it appear only after a notify
     * call such as the one in updateList.
     */
    public UnscheduleMettingsAdapter(Context context, ArrayList<UnscheduledMeetingsData> data) {
        this.context = context;
        this.data = data;
    }

    public void setListner(OnItemClick listner) {
        this.listner = listner;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, since nothing tells the adapter which rows
     * differ between the old list and the new one.
     */
    public void updateList(ArrayList<UnscheduledMeetingsData> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unscheduled_meeting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UnscheduledMeetingsData item = data.get(position);
        // A row with no person's name shows the organisation name instead, so the title line is
        // never blank.
        holder.tv_name.setText(TextUtils.isEmpty(item.getName()) ? item.getOrg_name() : item.getName());
        holder.tv_organisation.setText(item.getOrg_name());
        holder.tv_country.setText(item.getCountry_name());
        // Email wins over mobile; the mobile number shows only when the email is empty.
        holder.tv_contact.setText(TextUtils.isEmpty(item.getEmail()) ? item.getMobile() : item.getEmail());
        holder.tv_remarks.setText("Remarks: " + item.getTotal_remarks());
        // Both branches set the image because holders are reused; without the else branch a row
        // with no logo would keep the previous row's picture.
        if (!TextUtils.isEmpty(item.getLogo())) {
            Picasso.with(context).load(item.getLogo()).placeholder(R.drawable.profile_placeholder).into(holder.iv_logo);
        } else {
            holder.iv_logo.setImageResource(R.drawable.profile_placeholder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    // The position is read at tap time, not bind time, so it stays right after
                    // items move; it can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed.
                    listner.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_name, tv_organisation, tv_country, tv_contact, tv_remarks;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_organisation = (TextView) itemView.findViewById(R.id.tv_organisation);
            tv_country = (TextView) itemView.findViewById(R.id.tv_country);
            tv_contact = (TextView) itemView.findViewById(R.id.tv_contact);
            tv_remarks = (TextView) itemView.findViewById(R.id.tv_remarks);
        }
    }

    public interface OnItemClick {
        void onClick(View view, int position);
    }
}
