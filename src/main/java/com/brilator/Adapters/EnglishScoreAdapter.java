/*
 * Fills a ListView-style list with EnglishScores rows, putting a header row at position 0 whenever
 * the list is not empty, so list position p shows data entry p - 1. Each row shows a name and two
 * scores. The selector view is shown only for a selected entry. A row takes a background color
 * from AppUtils.colorcodes when that list has one for its position. Row taps reach the onClick
 * listener as the data index, not the list position.
 */
package com.brilator.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilator.Models.EnglishScores;
import com.brilator.R;
import com.brilator.Utils.AppUtils;

import java.util.ArrayList;

public class EnglishScoreAdapter extends BaseAdapter {


    private Activity activity;
    private ArrayList<EnglishScores> data;
    /**
     * The inflater is static, and each new adapter's constructor replaces it, so all instances use
     * the one set last.
     */
    private static LayoutInflater inflater = null;
    onClick listner;

    public EnglishScoreAdapter(Activity a, ArrayList<EnglishScores> data) {
        activity = a;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListner(onClick listner){
        this.listner=listner;
    }

    // One extra row for the header when there is data
    public int getCount() {
        // For example, 3 scores give a count of 4, the header plus 3 rows; an empty list gives 0
        // and no header.
        if (data.size() <= 0) {
            return data.size();
        } else {
            return data.size() + 1;
        }
    }

    /**
     * Returns the position itself as an Integer, not the EnglishScores entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // The header and every row are inflated anew on each call, without using convertView.
        if (position == 0) {
            vi = inflater.inflate(R.layout.header_lay, null);
            return vi;
        } else {
            // Shifts past the header: list position 1 shows data entry 0.
            EnglishScores englishScores = data.get(position - 1);
            vi = inflater.inflate(R.layout.tabitem, null);
            TextView name = vi.findViewById(R.id.name);
            TextView score1 = vi.findViewById(R.id.score1);
            TextView score2 = vi.findViewById(R.id.score2);
            View selector = vi.findViewById(R.id.selector);
            LinearLayout mainlay = vi.findViewById(R.id.mainlay);
            if (englishScores != null) {
                name.setText(englishScores.getName());
                score1.setText(englishScores.getScore1());
                score2.setText(englishScores.getScore2());
            }
            if (englishScores.isSelected()) {
                selector.setVisibility(View.VISIBLE);
            } else {
                selector.setVisibility(View.GONE);
            }

            // The lambda captures this row's position and passes position - 1, the data index; a
            // null listener is skipped.
            mainlay.setOnClickListener(view -> {
                if (listner != null) {
                    listner.onClick(position - 1);
                }
            });

            // The color index is the list position, not the data index, and the header never gets
            // one. For example, with 5 colors, positions 1 to 4 are colored, and position 5 onward
            // keeps the layout's own background.
            if (position < AppUtils.colorcodes.size()) {
                mainlay.setBackgroundColor(AppUtils.colorcodes.get(position));
            }

            return vi;
        }


    }


    public interface onClick {
        void onClick(int position);
    }

}
