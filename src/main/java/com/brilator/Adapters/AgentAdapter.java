/*
 * Binds a list of Agents to rows inflated from agent_row_item and sends taps to one Onclick
 * listener set through setListner. onBindViewHolder fills the texts, parses the rating string for
 * the RatingBar, picks the heart drawable from islike() and loads the logo with Picasso. One click
 * listener object is shared by four views of the row, so the receiver tells them apart by the view
 * it gets. The adapter holds the caller's list reference, and updateList swaps that reference and
 * redraws every row.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.Agents;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of agents: name, consultancy, address and rating, a favourite heart and the call and
 * message actions. Taps on the row details, the heart, call and message go to the listener with
 * the tapped view and the row's position.
 */
public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.ViewHolder> {

    /**
     * Used for the Picasso logo loads.
     */
    private Context context;
    private ArrayList<Agents> agentses;
    /**
     * Stays null until setListner is called; taps before that are dropped by the null check in the
     * click handler.
     */
    private Onclick listner;

    public AgentAdapter(Context context, ArrayList<Agents> agentses) {
        this.context = context;
        this.agentses = agentses;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    /** Shows another list in place of the current one. */
    public void updateList(ArrayList<Agents> agentses) {
        this.agentses = agentses;
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Agents agent = agentses.get(position);
        holder.nameTxt.setText(agent.getAgent_name());
        holder.consultancyTxt.setText(agent.getAgent_consultancy_name());
        holder.addressTxt.setText(agent.getAddress());
        // Starts at 0 so a rating that fails to parse, for example "" or null, shows an empty bar
        // while ratingTxt still shows the raw text; "3.5" gives three and a half stars.
        float rating = 0;
        try {
            rating = Float.parseFloat(agent.getAgent_rating());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.ratingBar.setRating(rating);
        holder.ratingTxt.setText(agent.getAgent_rating());
        // Set on both branches because holders are recycled and would otherwise keep the previous
        // agent's heart.
        holder.likeimg.setImageResource(agent.islike() ? R.drawable.fav_h : R.drawable.fav);
        // The logo is trimmed before the test, so a value of only spaces counts as no logo and
        // gets the placeholder.
        if (agent.getAgent_logo() != null && !agent.getAgent_logo().trim().isEmpty()) {
            Picasso.with(context).load(agent.getAgent_logo().trim()).placeholder(R.drawable.profile_placeholder).into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.profile_placeholder);
        }

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so a row
                // that has moved reports its current index; NO_POSITION (-1), which a row being
                // removed returns, is not passed on.
                int pos = holder.getAdapterPosition();
                if (listner != null && pos != RecyclerView.NO_POSITION) {
                    listner.onclick(v, pos);
                }
            }
        };
        holder.detail_layout.setOnClickListener(click);
        holder.likeimg.setOnClickListener(click);
        holder.calllay.setOnClickListener(click);
        holder.mail_lay.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound.
        return agentses == null ? 0 : agentses.size();
    }

    /** A tap on one of a row's parts. */
    public interface Onclick {
        void onclick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout detail_layout, calllay, mail_lay;
        ImageView logo, likeimg;
        TextView nameTxt, consultancyTxt, addressTxt, ratingTxt;
        RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            detail_layout = (LinearLayout) itemView.findViewById(R.id.detail_layout);
            calllay = (LinearLayout) itemView.findViewById(R.id.calllay);
            mail_lay = (LinearLayout) itemView.findViewById(R.id.mail_lay);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            likeimg = (ImageView) itemView.findViewById(R.id.likeimg);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            consultancyTxt = (TextView) itemView.findViewById(R.id.consultancyTxt);
            addressTxt = (TextView) itemView.findViewById(R.id.addressTxt);
            ratingTxt = (TextView) itemView.findViewById(R.id.ratingTxt);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }
}
