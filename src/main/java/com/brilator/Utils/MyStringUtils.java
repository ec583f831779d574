package com.brilator.Utils;

import android.text.TextUtils;

import java.util.ArrayList;

/** String helpers for the participant filters. */
public class MyStringUtils {

    /** ["1","4"] gives "1,4"; an empty or absent list gives "". */
    public static String listStringToComaSeparatedString(ArrayList<String> list) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(",", list);
    }
}
