/*
 * Shows MenuModel entries as tiles with a name and an icon, reporting taps to the
 * IOnItemClickListener passed to the constructor. onBindViewHolder sets the name and loads the
 * icon URL with Picasso, showing ic_error when there is no URL or the load fails. It then attaches
 * a click handler to the tile's card. The handler sends the bound MenuModel itself along with its
 * position, so the receiver doesn't have to look the item up.
 */
package com.brilator.Adapters.sfadapter;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * The student fair menu tiles of the organisation home, each with a name and an icon; a tap is
 * reported with its MenuModel and position.
 */
public class StudentFairMenuAdapter extends RecyclerView.Adapter<StudentFairMenuAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<MenuModel> menuModels;
    private final IOnItemClickListener iOnItemClickListener;

    /**
     * Given once to the constructor; when it is null, taps on tiles do nothing.
     */
    public interface IOnItemClickListener {
        void onItemClick(View view, MenuModel menuModel, int position);
    }

    public StudentFairMenuAdapter(Context context, ArrayList<MenuModel> menuModels, IOnItemClickListener iOnItemClickListener) {
        this.context = context;
        this.menuModels = menuModels;
        this.iOnItemClickListener = iOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_home_recycleview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final MenuModel menuModel = menuModels.get(position);
        viewHolder.textView.setText(menuModel.getMenuName());
        // Both branches set the image, so a recycled tile never keeps the previous item's icon.
        if (!TextUtils.isEmpty(menuModel.getIcon())) {
            Picasso.with(context).load(menuModel.getIcon()).error(R.drawable.ic_error).into(viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.ic_error);
        }
        // Captures the bound model and the position it was bound at, both fixed until the tile is
        // bound again.
        viewHolder.cv_viewParticipants.setOnClickListener(v -> {
            if (iOnItemClickListener != null) {
                iOnItemClickListener.onItemClick(v, menuModel, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuModels.size();
    }

    /**
     * The ViewHolder only caches the card, the label and the icon view found in the inflated tile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv_viewParticipants;
        TextView textView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            cv_viewParticipants = itemView.findViewById(R.id.cv_viewParticipants);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
