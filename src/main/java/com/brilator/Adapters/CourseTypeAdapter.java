/*
 * Shows each CourseModel in a Spinner by putting its name into the android.R.id.text1 TextView of
 * the given layout, using the same row both for the closed spinner and for each drop-down entry.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilator.Models.CourseModel;

import java.util.ArrayList;

/** Spinner adapter that shows each CourseModel by its name, in the given row layout. */
public class CourseTypeAdapter extends ArrayAdapter<CourseModel> {

    private final int layout;
    private final ArrayList<CourseModel> data;

    public CourseTypeAdapter(Context context, int layout, ArrayList<CourseModel> data, Resources resources) {
        // The same list goes to ArrayAdapter, so getCount and getItem follow the list that row()
        // reads.
        super(context, layout, data);
        this.layout = layout;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given and inflates the layout only otherwise; the layout must
     * contain a TextView with id android.R.id.text1, or the cast lookup returns null and setText
     * throws.
     */
    private View row(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).getName());
        return convertView;
    }
}
