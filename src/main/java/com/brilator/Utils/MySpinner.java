/*
 * Spinner that calls its item-selected listener even when setSelection picks the position already
 * selected, which the base spinner does not report; a real change is still reported by the base
 * class itself.
 */
package com.brilator.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that also reports picking the item that is already selected, so an entry such as
 * "Other" can be picked again.
 */
public class MySpinner extends AppCompatSpinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // Taken before super.setSelection, since afterwards the positions always match and every
        // call would look like a repeat.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        reportSameSelection(same, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        reportSameSelection(same, position);
    }

    private void reportSameSelection(boolean same, int position) {
        if (same && getOnItemSelectedListener() != null) {
            // Called directly and synchronously, with the current selected view and item id.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
