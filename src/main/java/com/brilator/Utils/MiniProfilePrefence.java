/*
 * Stores each mini profile field as a string under its own key in one private SharedPreferences
 * file, through a shared get/set pair that writes null as "" and reads a never-written key as "".
 * The per-field getters and setters are thin wrappers over that pair; JSON-valued fields such as
 * the English level, exams, scores and countries are kept as raw text and parsed only by readers
 * such as getUserMiniData, loadMap and UpdateMiniProfile. getUserMiniData reads single fields from
 * the snapshot saved by setUserMiniData, and saveMap and loadMap carry an exam-to-option map
 * through a JSON object.
 */
package com.brilator.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The mini profile form's state, kept in its own SharedPreferences file: filled from
 * getMiniprofile when the screen opens, changed by the steps, and read back for the upload.
 */
public class MiniProfilePrefence {

    /**
     * Every accessor goes through this file name; values saved under another name would not be
     * read.
     */
    private static final String PREFS = "MiniProfilePref";

    /**
     * Looked up on each call rather than cached, so any Context works and the class holds no
     * state.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key and a key saved as null both read back as "", so callers test isEmpty() rather
     * than null.
     */
    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after this set already sees the new value.
     */
    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    public static String geteducation_status(Context context) {
        return get(context, "education_status");
    }

    public static void seteducation_status(Context context, String value) {
        set(context, "education_status", value);
    }

    public static String getstr_coursename(Context context) {
        return get(context, "str_coursename");
    }

    public static void setstr_coursename(Context context, String value) {
        set(context, "str_coursename", value);
    }

    public static String getstr_institutename(Context context) {
        return get(context, "str_institutename");
    }

    public static void setstr_institutename(Context context, String value) {
        set(context, "str_institutename", value);
    }

    public static String getselected_education(Context context) {
        return get(context, "selected_education");
    }

    public static void setselected_education(Context context, String value) {
        set(context, "selected_education", value);
    }

    public static String getstr_country(Context context) {
        return get(context, "str_country");
    }

    public static void setstr_country(Context context, String value) {
        set(context, "str_country", value);
    }

    public static String getselected_grade(Context context) {
        return get(context, "selected_grade");
    }

    public static void setselected_grade(Context context, String value) {
        set(context, "selected_grade", value);
    }

    public static String getselected_subgrade(Context context) {
        return get(context, "selected_subgrade");
    }

    public static void setselected_subgrade(Context context, String value) {
        set(context, "selected_subgrade", value);
    }

    public static String getInterestedEducation(Context context) {
        return get(context, "InterestedEducation");
    }

    public static void setInterestedEducation(Context context, String value) {
        set(context, "InterestedEducation", value);
    }

    public static String getselected_coursetype(Context context) {
        return get(context, "selected_coursetype");
    }

    public static void setselected_coursetype(Context context, String value) {
        set(context, "selected_coursetype", value);
    }

    public static String getselectedyear(Context context) {
        return get(context, "selectedyear");
    }

    public static void setselectedyear(Context context, String value) {
        set(context, "selectedyear", value);
    }

    public static String getselected_areaofstudy(Context context) {
        return get(context, "selected_areaofstudy");
    }

    public static void setselected_areaofstudy(Context context, String value) {
        set(context, "selected_areaofstudy", value);
    }

    public static String getselected_areaofstudyOption2(Context context) {
        return get(context, "selected_areaofstudyOption2");
    }

    public static void setselected_areaofstudyOption2(Context context, String value) {
        set(context, "selected_areaofstudyOption2", value);
    }

    /** The English level as JSON text, {"IELTS": option id, "TOEFLIBT": option id}. */
    public static String getenglish_exam_level(Context context) {
        // The getter and setter have different names but share the key "english_exam_level";
        // changing the key in only one of them would split them.
        return get(context, "english_exam_level");
    }

    /** Stores the value that {@link #getenglish_exam_level} reads. */
    public static void setenglish_exam_leveles(Context context, String value) {
        set(context, "english_exam_level", value);
    }

    /** The ids of the qualified exams as a JSON array text. */
    public static String getqualified_exams(Context context) {
        return get(context, "qualified_exams");
    }

    public static void setqualified_exams(Context context, String value) {
        set(context, "qualified_exams", value);
    }

    public static String getqualified_exam_scores(Context context) {
        return get(context, "qualified_exam_scores");
    }

    public static void setqualified_exam_scores(Context context, String value) {
        set(context, "qualified_exam_scores", value);
    }

    /** The GRE, GMAT and SAT details as JSON text. */
    public static String getScores(Context context) {
        // Stays "" until a step saves it; UpdateMiniProfile then fails to parse "" and sends blank
        // GRE, GMAT and SAT fields.
        return get(context, "Scores");
    }

    public static void setScores(Context context, String value) {
        set(context, "Scores", value);
    }

    public static void setValidScoreStatus(Context context, boolean value) {
        // The only value here stored as a boolean, under its own key; getvalid_scores reads the
        // separate "valid_scores" string instead.
        prefs(context).edit().putBoolean("ValidScoreStatus", value).apply();
    }

    /** "true" or "false": whether the student holds valid exam scores. */
    public static String getvalid_scores(Context context) {
        return get(context, "valid_scores");
    }

    public static void setvalid_scores(Context context, String value) {
        set(context, "valid_scores", value);
    }

    public static String getselected_budget(Context context) {
        return get(context, "selected_budget");
    }

    public static void setselected_budget(Context context, String value) {
        set(context, "selected_budget", value);
    }

    public static String getselected_inr_budget(Context context) {
        return get(context, "selected_inr_budget");
    }

    public static void setselected_inr_budget(Context context, String value) {
        set(context, "selected_inr_budget", value);
    }

    /** The countries the student would study in, as a JSON array of ids. */
    public static String getselected_interested_countrys(Context context) {
        return get(context, "selected_interested_countrys");
    }

    public static void setselected_interested_countrys(Context context, String value) {
        set(context, "selected_interested_countrys", value);
    }

    /** Keeps the whole mini profile as loaded (the getMiniprofile Payload, as JSON text). */
    public static void setUserMiniData(Context context, String value) {
        set(context, "UserMiniData", value);
    }

    /** One field of the loaded mini profile, or "" when it is absent. */
    public static String getUserMiniData(Context context, String key) {
        // Parses the whole snapshot again on every call; an empty or malformed snapshot throws
        // inside the try and yields "".
        try {
            JSONObject data = new JSONObject(get(context, "UserMiniData"));
            return AppUtils.parseJsonValue(data, key);
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps the chosen score option of each exam (exam id to option id). */
    public static void saveMap(Context context, HashMap<String, String> map) {
        set(context, "valid_exams_score", new JSONObject(map).toString());
    }

    /**
     * The reverse of saveMap: {"3":"12"} in storage becomes a map from "3" to "12".
     */
    public static HashMap<String, String> loadMap(Context context) {
        HashMap<String, String> map = new HashMap<>();
        // With nothing saved, an empty map is returned without trying to parse "".
        if (get(context, "valid_exams_score").isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(get(context, "valid_exams_score"));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into their text, so a number stored as 12
                // comes back as "12".
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
            // On malformed text the error is only printed, and any entries read before the failure
            // stay in the returned map.
            e.printStackTrace();
        }
        return map;
    }
}
