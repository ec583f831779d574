/*
 * Binds ScheduleData entries to schedule rows and forwards taps to an IClickListener set through
 * setListener. onBindViewHolder fills the text fields and loads a round profile picture with
 * Picasso, falling back to the placeholder. It also toggles the chat and meeting-completed entries
 * and rebuilds one button per ActionSchedule in ll_actions. Every click handler reads the row's
 * adapter position at tap time and does nothing while no listener is set, so the listener can be
 * attached after the adapter.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.schedule.ActionSchedule;
import com.brilator.Models.schedule.ScheduleData;
import com.brilator.R;
import com.brilator.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the meeting schedule: the slot's time, the participant met in it, its status, one button
 * per server action, a chat entry when the participant has a chat id, and "Meeting completed"
 * once an expression is recorded.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ScheduleData> data;
    /**
     * Optional and read at each tap, so a listener set after rows are shown still receives their
     * clicks.
     */
    private IClickListener listener;

    public ScheduleAdapter(Context context, ArrayList<ScheduleData> data) {
        this.context = context;
        this.data = data;
    }

    public void setListener(IClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ScheduleData schedule = data.get(position);
        holder.tv_time.setText(schedule.getTime());
        // A null or empty name is shown as a free slot; the other fields are set as they come.
        holder.tv_name.setText(TextUtils.isEmpty(schedule.getName()) ? "Free slot" : schedule.getName());
        holder.tv_organisation.setText(schedule.getOrganisationName());
        holder.tv_table.setText(schedule.getTableName());
        holder.tv_status.setText(schedule.getStatus());

        // Both branches write the image view, so a recycled row never keeps the previous
        // participant's picture. With a URL, the placeholder shows until Picasso finishes, and
        // CircleTransform crops the result round.
        if (!TextUtils.isEmpty(schedule.getProfileImage())) {
            Picasso.with(context).load(schedule.getProfileImage()).placeholder(R.drawable.profile_placeholder)
                    .transform(new CircleTransform()).into(holder.iv_profile);
        } else {
            holder.iv_profile.setImageResource(R.drawable.profile_placeholder);
        }

        // The chat entry appears only when the participant has a chat id. VISIBLE is set
        // explicitly because a recycled row may carry GONE.
        holder.tv_chat.setVisibility(TextUtils.isEmpty(schedule.getQbId()) ? View.GONE : View.VISIBLE);
        holder.tv_meetingCompleted.setVisibility(schedule.isMeetingCompleted() ? View.VISIBLE : View.GONE);

        // Cleared first because a recycled row still holds its previous entry's buttons. Example:
        // a row bound with 2 actions and then reused for an entry with 1 would otherwise show 3.
        holder.ll_actions.removeAllViews();
        if (schedule.getActions() != null) {
            // One button per action, in list order; a null actions list leaves the strip empty.
            for (final ActionSchedule action : schedule.getActions()) {
                Button button = new Button(context);
                button.setText(action.getName());
                // Each button captures its own action and reads the row position at tap time, so
                // the listener learns both which row and which action was tapped.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBtnClick(v, holder.getAdapterPosition(), action);
                        }
                    }
                });
                holder.ll_actions.addView(button);
            }
        }

        // The row, chat and meeting-completed handlers are reattached on every bind, replacing
        // those left from the row's previous entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.tv_meetingCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMeetingCompletedClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_name, tv_organisation, tv_table, tv_status, tv_chat, tv_meetingCompleted;
        ImageView iv_profile;
        LinearLayout ll_actions;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_organisation = (TextView) itemView.findViewById(R.id.tv_organisation);
            tv_table = (TextView) itemView.findViewById(R.id.tv_table);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_chat = (TextView) itemView.findViewById(R.id.tv_chat);
            tv_meetingCompleted = (TextView) itemView.findViewById(R.id.tv_meetingCompleted);
            iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
            ll_actions = (LinearLayout) itemView.findViewById(R.id.ll_actions);
        }
    }

    /** What the schedule screen does on a row, an action button, the chat entry or "Meeting completed". */
    public interface IClickListener {
        void onItemClick(View view, int position);

        /**
         * participantsAction is the ActionSchedule whose button was tapped.
         */
        void onBtnClick(View view, int position, ActionSchedule participantsAction);

        void onMeetingCompletedClick(View view, int position);

        void onChatClick(View view, int position);
    }
}
