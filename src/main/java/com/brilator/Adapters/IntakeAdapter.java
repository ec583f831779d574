/*
 * Shows a list of Intake entries, one intake_row_item row each, with the entry's intake note as
 * the row title, and the rows have no click handling. Creating a holder caches the parent's
 * context, resources, an inflater and the display height in fields.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.Intake;
import com.brilator.R;

import java.util.ArrayList;

public class IntakeAdapter extends RecyclerView.Adapter<IntakeAdapter.ViewHolder> {

    ArrayList<Intake> data;
    Context context;
    Display display;
    int height;
    LayoutInflater inflater;
    Resources resources;

    private static final int TYPE_ITEM = 1;

    public IntakeAdapter(Context context, ArrayList<Intake> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Replaces the constructor's context with the RecyclerView's context, which is used to
        // inflate rows.
        context = parent.getContext();

        resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        display = wm1.getDefaultDisplay();
        height = display.getHeight();


        // getItemViewType always returns TYPE_ITEM, so the throw is reached only for a type this
        // adapter never reports.
        if (viewType == TYPE_ITEM) {
            View infladedView = LayoutInflater.from(context).inflate(R.layout.intake_row_item, parent, false);
            return new IntakeAdapter.ViewHolder(infladedView);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final IntakeAdapter.ViewHolder viewHolder, final int position) {

        try {

            final Intake bean = data.get(position);
            // A null entry leaves the title from the holder's previous row. Any exception is
            // printed and stops the binding of that row.
            if (bean != null) {
                viewHolder.titleTxt.setText(bean.intake_note);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not follow entries when the list changes.
        return position;
    }

    /**
     * Looks up the title and approx views once per inflated row; binding writes only the title.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt, approx;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = (TextView) itemLayoutView.findViewById(R.id.titleTxt);
            approx = (TextView) itemLayoutView.findViewById(R.id.approx_application);
        }
    }

}
