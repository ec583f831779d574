/*
 * Fills notification_row_item cards from NotificationModel items: title, message, an optional
 * address and image, and an action area. The action area shows Accept and Reject while the
 * notification needs an action and has no recorded answer, and shows an "accepted" or "rejected"
 * label once the answer is known. The card, Accept and Reject share the listener set by
 * setListner, which gets the tapped view and the row's position at tap time.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.NotificationModel;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the student's notification inbox. A row that needs an action and has none yet shows
 * Accept and Reject; once answered it shows the answer. Taps on the card, Accept and Reject are
 * reported with the row's position.
 */
public class NewNotificationAdapter extends RecyclerView.Adapter<NewNotificationAdapter.ViewHolder> {

    Context context;
    ArrayList<NotificationModel> data;
    /**
     * Must be set through setListner before the rows can be tapped, since the handlers call it
     * without a null check.
     */
    Onclick listner;

    public NewNotificationAdapter(Context context, ArrayList<NotificationModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @Override
    public NewNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced by the RecyclerView's context on each row creation; the Picasso loads use it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.notification_row_item, parent, false);
        return new NewNotificationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewNotificationAdapter.ViewHolder viewHolder, final int position) {
        NotificationModel model = data.get(position);
        viewHolder.tvTitle.setText(model.getTitle());
        // Unread messages are shown in bold.
        viewHolder.tvTitle.setTypeface(null, "1".equals(model.getIsUnread()) ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.tvMessage.setText(model.getMessage());
        viewHolder.tvAddress.setText(model.getAddress());
        // Only the exact empty string hides the address; visibility is set on every bind because
        // holders are recycled.
        viewHolder.tvAddress.setVisibility("".equals(model.getAddress()) ? View.GONE : View.VISIBLE);
        // An empty image_url hides the image view, so the card shrinks instead of keeping a blank
        // space.
        if (!"".equals(model.getImage_url())) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(model.getImage_url()).into(viewHolder.ivImage);
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
        // The cases work out as follows: need_action true with status "" shows the buttons; status
        // "accept" or "reject" in any letter case hides the buttons and shows the matching label
        // (for example "ACCEPT" gives the accepted text); any other status hides both the buttons
        // and the label.
        if (model.isNeed_action() && "".equals(model.getActionStatus())) {
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            viewHolder.tvActionStatus.setVisibility(View.GONE);
        } else {
            viewHolder.actionLayout.setVisibility(View.GONE);
            if ("accept".equalsIgnoreCase(model.getActionStatus())) {
                viewHolder.tvActionStatus.setVisibility(View.VISIBLE);
                viewHolder.tvActionStatus.setText(R.string.student_events_accepted);
            } else if ("reject".equalsIgnoreCase(model.getActionStatus())) {
                viewHolder.tvActionStatus.setVisibility(View.VISIBLE);
                viewHolder.tvActionStatus.setText(R.string.student_events_rejected);
            } else {
                viewHolder.tvActionStatus.setVisibility(View.GONE);
            }
        }
        // All three handlers send the same kind of call, so the receiver tells card, Accept and
        // Reject apart by the view's id.
        viewHolder.cardView_notification.setOnClickListener(view -> listner.onclick(view, viewHolder.getAdapterPosition()));
        viewHolder.tvAccept.setOnClickListener(view -> listner.onclick(view, viewHolder.getAdapterPosition()));
        viewHolder.tvReject.setOnClickListener(view -> listner.onclick(view, viewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it directly.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView_notification;
        TextView tvTitle;
        TextView tvMessage;
        TextView tvAddress;
        ImageView ivImage;
        LinearLayout actionLayout;
        TextView tvAccept;
        TextView tvReject;
        TextView tvActionStatus;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            cardView_notification = (CardView) itemLayoutView.findViewById(R.id.cardView_notification);
            tvTitle = (TextView) itemLayoutView.findViewById(R.id.tvTitle);
            tvMessage = (TextView) itemLayoutView.findViewById(R.id.tvMessage);
            tvAddress = (TextView) itemLayoutView.findViewById(R.id.tvAddress);
            ivImage = (ImageView) itemLayoutView.findViewById(R.id.ivImage);
            actionLayout = (LinearLayout) itemLayoutView.findViewById(R.id.actionLayout);
            tvAccept = (TextView) itemLayoutView.findViewById(R.id.tvAccept);
            tvReject = (TextView) itemLayoutView.findViewById(R.id.tvReject);
            tvActionStatus = (TextView) itemLayoutView.findViewById(R.id.tvActionStatus);
        }
    }

    /**
     * Receives the tapped view (cardView_notification, tvAccept or tvReject) and the row's position.
     */
    public interface Onclick {
        void onclick(View view, int position);
    }
}
