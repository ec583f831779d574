/*
 * Shows menu entries as cards, each with a name and an icon that Picasso loads from the model's
 * icon value. A tap on a card hands the card view, its MenuModel and its position to the listener
 * given to the constructor. The list is fixed at construction, and the adapter has no method to
 * replace it.
 */
package com.brilator.Adapters.b2b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.MenuModel;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class B2BMenuAdapter extends RecyclerView.Adapter<B2BMenuAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MenuModel> menuModels;
    /**
     * May be null; taps are then ignored rather than failing.
     */
    private IOnItemClickListener iOnItemClickListener;

    public B2BMenuAdapter(Context context, ArrayList<MenuModel> menuModels, IOnItemClickListener iOnItemClickListener) {
        this.context = context;
        this.menuModels = menuModels;
        this.iOnItemClickListener = iOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_home_recycleview, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final MenuModel menuModel = menuModels.get(i);
        viewHolder.textView.setText(menuModel.getMenuName());
        // If the load fails, Picasso shows ic_error in place of the icon.
        Picasso.with(context).load(menuModel.getIcon()).error(R.drawable.ic_error).into(viewHolder.imageView);
        viewHolder.cv_viewParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iOnItemClickListener != null) {
                    // i and menuModel are captured when the row is bound, so a tap reports the
                    // item shown at that time.
                    iOnItemClickListener.onItemClick(v, menuModel, i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The constructor list is read directly, so changes the caller makes to it show after the
        // caller notifies this adapter.
        return menuModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        CardView cv_viewParticipants;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            cv_viewParticipants = (CardView) itemLayoutView.findViewById(R.id.cv_viewParticipants);
            textView = (TextView) itemLayoutView.findViewById(R.id.textView);
            imageView = (ImageView) itemLayoutView.findViewById(R.id.imageView);
        }
    }

    public interface IOnItemClickListener {
        public void onItemClick(View v, MenuModel menuModel, int position);
    }
}
