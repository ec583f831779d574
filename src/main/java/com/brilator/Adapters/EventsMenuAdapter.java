/*
 * Shows MenuModel entries as cards, each with a name and an icon that Picasso loads from the
 * model's icon value, with the ic_error drawable shown when loading fails. A tap on a card passes
 * the tapped view, the model and its position to the IOnItemClickListener given to the
 * constructor; when that listener is null, taps do nothing. The list is held by reference, and no
 * method swaps it.
 */
package com.brilator.Adapters;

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

public class EventsMenuAdapter extends RecyclerView.Adapter<EventsMenuAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MenuModel> menuModels;
    private IOnItemClickListener iOnItemClickListener;

    public interface IOnItemClickListener {
        void onItemClick(View view, MenuModel menuModel, int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public EventsMenuAdapter(Context context, ArrayList<MenuModel> _menuModels, IOnItemClickListener _iOnItemClickListener) {
        this.context = context;
        this.menuModels =_menuModels;
        this.iOnItemClickListener =_iOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_home_recycleview, parent, false);
        ViewHolder viewHolder= new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Declared final so the click lambda keeps the model bound at this time.
        final MenuModel menuModel = menuModels.get(position);
        viewHolder.textView.setText(menuModel.getMenuName());
        // An exception thrown while building the request is printed, and the image view keeps its
        // previous image. A failure during the load itself shows ic_error instead.
        try {
            Picasso.with(context)
                    .load(menuModel.getIcon())
                    .error(R.drawable.ic_error)
                    .into(viewHolder.imageView);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The listener goes on the card, and the position is the one captured at bind time.
        viewHolder.cv_viewParticipants.setOnClickListener((View v)->{
            if (iOnItemClickListener != null) {
                iOnItemClickListener.onItemClick(v ,menuModel, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return menuModels.size();
    }

    /**
     * The holder is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv_viewParticipants;
        TextView textView;
        ImageView imageView;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            cv_viewParticipants = itemLayoutView.findViewById(R.id.cv_viewParticipants);
            textView = itemLayoutView.findViewById(R.id.textView);
            imageView = itemLayoutView.findViewById(R.id.imageView);
        }
    }
}
