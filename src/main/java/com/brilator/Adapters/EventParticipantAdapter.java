/*
 * Fills item_event_participant rows from EventParticipant objects: the name, the organisation, a
 * line joining country and type, the event title and status (hidden when empty), and a circular
 * profile picture. A tap on the row goes to the listener set by setListner with the row's position
 * at tap time.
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

import com.brilator.Models.participantForEvent.EventParticipant;
import com.brilator.R;
import com.brilator.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Rows of the participant lists: picture, name, organisation, country and type, event and status. */
public class EventParticipantAdapter extends RecyclerView.Adapter<EventParticipantAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EventParticipant> data;
    private Onclick listner;

    public EventParticipantAdapter(Context context, ArrayList<EventParticipant> data) {
        this.context = context;
        this.data = data;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_participant, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EventParticipant participant = data.get(position);
        holder.tv_name.setText(participant.getName());
        holder.tv_organisation.setText(participant.getOrganisationName());
        // Country and type are joined with " · " only when both are present: "India" and "Agent"
        // give "India · Agent", an empty country gives "Agent", and an empty type leaves the
        // country as it is.
        String countryType = participant.getCountry();
        if (!TextUtils.isEmpty(participant.getType())) {
            countryType = TextUtils.isEmpty(countryType) ? participant.getType() : countryType + " · " + participant.getType();
        }
        holder.tv_countryType.setText(countryType);
        holder.tv_event.setText(participant.getEvent_title());
        // Visibility is set on every bind, so an empty title hides the line and a recycled holder
        // gets it back when the next row has one.
        holder.tv_event.setVisibility(TextUtils.isEmpty(participant.getEvent_title()) ? View.GONE : View.VISIBLE);
        holder.tv_status.setText(participant.getStatus());
        holder.tv_status.setVisibility(TextUtils.isEmpty(participant.getStatus()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(participant.getProfileImage())) {
            // CircleTransform crops the loaded picture to a circle; the placeholder shows while it
            // loads.
            Picasso.with(context).load(participant.getProfileImage()).placeholder(R.drawable.profile_placeholder)
                    .transform(new CircleTransform()).into(holder.iv_profile);
        } else {
            holder.iv_profile.setImageResource(R.drawable.profile_placeholder);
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
        // The list must not be null; size() is called on it directly.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_profile;
        TextView tv_name, tv_organisation, tv_countryType, tv_event, tv_status;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_organisation = (TextView) itemView.findViewById(R.id.tv_organisation);
            tv_countryType = (TextView) itemView.findViewById(R.id.tv_countryType);
            tv_event = (TextView) itemView.findViewById(R.id.tv_event);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    public interface Onclick {
        void onclick(View view, int position);
    }
}
