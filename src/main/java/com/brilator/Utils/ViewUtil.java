package com.brilator.Utils;

import android.widget.TextView;

/** Small helpers for filling views. */
public class ViewUtil {

    /** Shows the value in the view; a null value or the text "null" shows as empty. */
    public static void setText(TextView view, String value) {
        if (view == null) {
            return;
        }
        if (value == null || "null".equalsIgnoreCase(value)) {
            view.setText("");
        } else {
            view.setText(value);
        }
    }
}
