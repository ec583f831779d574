/*
 * Shows a list of EnglishLanguageData entries as rows with a title text and a value text. The
 * constructor and updateList keep the caller's list reference, and updateList redraws every row
 * after swapping it in. Every position reports the single view type TYPE_ITEM, and
 * onCreateViewHolder throws a RuntimeException for any other type.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.EnglishLanguageData;
import com.brilator.R;

import java.util.ArrayList;

public class EnglishLanguageAdapter extends RecyclerView.Adapter<EnglishLanguageAdapter.ViewHolder> {

    Context context;
    ArrayList<EnglishLanguageData> data;
    LayoutInflater inflater;
    Display display;
    Resources r;
    int height;

    /**
     * notifyDataSetChanged makes RecyclerView rebind every visible row from the new list. The list
     * must not be null, since getItemCount calls size on it.
     */
    public void updateList(ArrayList<EnglishLanguageData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private static final int TYPE_ITEM = 1;


    // Provide a suitable constructor (depends on the kind of dataset)
    public EnglishLanguageAdapter(Context context, ArrayList<EnglishLanguageData> data) {
        this.context = context;
        this.data = data;

    }

    ;

    // Create new views (invoked by the layout manager)
    @Override
    public EnglishLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // Replaces the constructor's context with the parent's, so the field afterwards holds the
        // RecyclerView's context.
        context = parent.getContext();
        r = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        EnglishLanguageAdapter.ViewHolder vh;
        // getItemViewType returns TYPE_ITEM for every position, so the else branch runs only if
        // that method returns another type.
        if (viewType == TYPE_ITEM) {

            view = LayoutInflater.from(context).inflate(R.layout.english_language_item_row, parent, false);

            vh = new EnglishLanguageAdapter.ViewHolder(view);
            return vh;
        } else {
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final EnglishLanguageAdapter.ViewHolder viewHolder, final int position) {
        // Any exception while binding, such as an index outside the list, is printed, and the row
        // keeps the text it had before.
        try {
            EnglishLanguageData englishLanguageData = data.get(position);
            // A null entry skips both setText calls, so a recycled row keeps the title and value
            // of the row it showed before.
            if (englishLanguageData != null) {

                viewHolder.titleTxt.setText(englishLanguageData.getTitle());
                viewHolder.valueTxt.setText(englishLanguageData.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes when entries before it are added
        // or removed.
        return position;
    }

    /**
     * Counts the list entries; getItemCount returns this same number.
     */
    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;


    }

    /**
     * Holds the title and value views, found once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView titleTxt;
        TextView valueTxt;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            titleTxt = itemLayoutView.findViewById(R.id.title);
            valueTxt = itemLayoutView.findViewById(R.id.value);
        }
    }
}
