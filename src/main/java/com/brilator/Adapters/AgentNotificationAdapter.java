/*
 * Shows NotificationAgentModel items in item_agent_notification rows: the message, in bold when
 * unread, and an image loaded with Picasso or a placeholder. A tap anywhere on the row goes to the
 * listener set by setListner with the row's position at tap time.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.NotificationAgentModel;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Rows of the organisation notifications: image and message, unread ones in bold. */
public class AgentNotificationAdapter extends RecyclerView.Adapter<AgentNotificationAdapter.ViewHolder> {

    private Context context;
    private ArrayList<NotificationAgentModel> data;
    private Onclick listner;

    public AgentNotificationAdapter(Context context, ArrayList<NotificationAgentModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NotificationAgentModel model = data.get(position);
        holder.tv_message.setText(model.getMessage());
        // Only "1", or "true" in any letter case, counts as unread; "0", other text and null all
        // give normal weight.
        boolean unread = "1".equals(model.getIsUnread()) || "true".equalsIgnoreCase(model.getIsUnread());
        // The typeface is set in both cases so a recycled holder does not keep a previous row's
        // bold.
        holder.tv_message.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // TextUtils.isEmpty treats both null and "" as no image; the URL is not trimmed here.
        if (!TextUtils.isEmpty(model.getImage_url())) {
            Picasso.with(context).load(model.getImage_url()).placeholder(R.drawable.profile_placeholder).into(holder.iv_image);
        } else {
            holder.iv_image.setImageResource(R.drawable.profile_placeholder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onclick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, as size() is called on it directly.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_message;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
        }
    }

    public interface Onclick {
        void onclick(View view, int position);
    }
}
