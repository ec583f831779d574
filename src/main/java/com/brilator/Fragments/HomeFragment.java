/*
 * Shows the dashboard cards in a two-column grid, sorted by dashboard order. In onCreate,
 * gridMenuData is filled from the copy saved in shared preferences, and it is replaced whenever
 * the host calls the showMenu listener registered in onAttach. showMenu refreshes the adapter and
 * the empty text only once the view exists. A tapped card goes to open, which uses the item's type
 * to choose between the in-app web view, an external viewer and the host's displayPage. onAttach
 * must run before onCreate, since the saved grid is read with the stored context.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.HomeActivity;
import com.brilator.Listners.HomeActionListener;
import com.brilator.Models.GridMenuData;
import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 1 of the student home: the dashboard grid. HomeActivity hands it the grid through
 * UpdateDashboardMenu whenever the side menu loads; until then it shows the grid saved from the
 * last load. A tap opens the card's page through the host (type W in the web view, EW in a
 * browser).
 */
public class HomeFragment extends Fragment {

    /** The host's way of moving to another page. */
    public interface changeNavigation {
        void goToFragment(int fragmentIndex);
    }

    private changeNavigation navigation;
    private String title = "Home";
    private Context context;
    private final ArrayList<GridMenuData> gridMenuData = new ArrayList<>();
    /**
     * The adapter and the empty-text view stay null until onCreateView, which is why showMenu and
     * showEmpty check them first.
     */
    private GridAdapter adapter;
    private TextView nodata;

    public HomeFragment() {
    }

    public static HomeFragment newInstance(changeNavigation navigation, String title) {
        HomeFragment fragment = new HomeFragment();
        fragment.navigation = navigation;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a HomeActivity host gets the showMenu callback, so only under that host does the
        // grid follow new menu answers; any other host shows only the saved grid.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).setUpdateMenuListenser(this::showMenu);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title", "Home");
        }
        // The empty check keeps a grid already set on this instance from being replaced by the
        // saved copy.
        if (gridMenuData.isEmpty()) {
            setGrid(AppUtils.getGridMenuFromSharedPrefs(context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.homeGrid);
        nodata = (TextView) view.findViewById(R.id.nodata);
        // Two cards per row.
        grid.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        restoreActionbar();
        showEmpty();
        return view;
    }

    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
        // Unlike the other pages, this one checks the host type and toggle first, so it tolerates
        // a host without a drawer toggle.
        if (context instanceof HomeActivity && ((HomeActivity) context).toggle != null) {
            ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
        }
    }

    /** Receives the dashboard items of a new side menu answer. */
    private void showMenu(ArrayList<GridMenuData> menu) {
        // The data is replaced before the adapter is notified. If the view doesn't exist yet, only
        // the data changes, and onCreateView later builds the adapter from it.
        setGrid(menu);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showEmpty();
        }
    }

    /**
     * Replaces the grid with a copy of menu and sorts it by ascending getDashboardOrder; a null
     * menu leaves the grid empty. For example, orders 3, 1, 2 show as 1, 2, 3, and items with
     * equal orders keep their incoming order because Collections.sort is stable.
     */
    private void setGrid(List<GridMenuData> menu) {
        gridMenuData.clear();
        if (menu != null) {
            gridMenuData.addAll(menu);
        }
        Collections.sort(gridMenuData, (a, b) -> Integer.compare(a.getDashboardOrder(), b.getDashboardOrder()));
    }

    private void showEmpty() {
        if (nodata != null) {
            nodata.setVisibility(gridMenuData.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void open(GridMenuData item) {
        // A null URL is treated as empty, so W and EW items without a URL do nothing. The type
        // match ignores case. Any other type, including a null one, goes to the host's displayPage
        // with the item's action, but only when the host implements HomeActionListener.
        String url = item.getUrl() == null ? "" : item.getUrl();
        if ("W".equalsIgnoreCase(item.getType())) {
            if (!"".equals(url)) {
                WebviewActivity.openPage(context, item.getName(), url);
            }
        } else if ("EW".equalsIgnoreCase(item.getType())) {
            if (!"".equals(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else if (context instanceof HomeActionListener) {
            ((HomeActionListener) context).displayPage(item.getAction());
        }
    }

    /**
     * Reads gridMenuData directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final GridMenuData item = gridMenuData.get(position);
            holder.name.setText(item.getName());
            holder.card.setCardBackgroundColor(item.getCardColor());
            // Items with a null or empty icon URL show menu_icon. The others are loaded by
            // Picasso, which falls back to menu_icon on error.
            if (item.getIcon() != null && !"".equals(item.getIcon())) {
                Picasso.with(context).load(item.getIcon()).error(R.drawable.menu_icon).into(holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.menu_icon);
            }
            // Color.parseColor throws for text it can't parse, and the catch clears the tint. This
            // also keeps a recycled holder from showing the previous item's tint.
            try {
                holder.icon.setColorFilter(Color.parseColor(item.getColor()));
            } catch (Exception e) {
                holder.icon.clearColorFilter();
            }
            // The lambda holds the item bound at this position, so the tap opens that item.
            holder.card.setOnClickListener(v -> open(item));
        }

        @Override
        public int getItemCount() {
            return gridMenuData.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            CardView card;
            ImageView icon;
            TextView name;

            Holder(View itemView) {
                super(itemView);
                card = (CardView) itemView.findViewById(R.id.gridCard);
                icon = (ImageView) itemView.findViewById(R.id.gridIcon);
                name = (TextView) itemView.findViewById(R.id.gridName);
            }
        }
    }
}
