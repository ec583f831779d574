/*
 * Posts the whole mini profile in one form-encoded body and reports the server's answer. update()
 * shows a progress dialog, reads every field from MiniProfilePrefence, takes the GRE, GMAT and SAT
 * sub-objects out of the stored Scores JSON, and joins them all as name=value pairs.
 * ServerConnector carries the body to ASIACreateMiniProfile, and its listener closes the dialog,
 * marks the mini profile complete in AppPreferences on Code 200 and toasts the server's Message.
 * Only stored values are sent, so the steps must have saved their input before update() runs.
 */
package com.brilator.Utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Sends the whole mini profile, as MiniProfilePrefence holds it, to ASIACreateMiniProfile: the
 * "Save" of the mini profile steps. The GRE, GMAT and SAT details come from the saved scores.
 */
public class UpdateMiniProfile {

    /**
     * Used alike for the preferences, the progress dialog and the toast.
     */
    private final Context context;

    public UpdateMiniProfile(Context context) {
        this.context = context;
    }

    public void update() {
        // The dialog stays up until the response listener dismisses it, and touches outside it do
        // not close it.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Stays "" if building the body throws, and that empty body is still handed to the
        // connector.
        String data = "";
        try {
            JSONObject scores = new JSONObject();
            try {
                // With no scores saved the stored value is "", which cannot be parsed; the error
                // is printed and scores stays an empty object.
                scores = new JSONObject(MiniProfilePrefence.getScores(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optJSONObject gives null for a missing key or a non-object value, and the empty
            // fallback makes every optString below return "" instead of failing; saved scores
            // holding only a "gre" object send its fields and leave all GMAT and SAT fields blank.
            JSONObject gre = scores.optJSONObject("gre") == null ? new JSONObject() : scores.optJSONObject("gre");
            JSONObject gmat = scores.optJSONObject("gmat") == null ? new JSONObject() : scores.optJSONObject("gmat");
            JSONObject sat = scores.optJSONObject("sat") == null ? new JSONObject() : scores.optJSONObject("sat");
            // Each value is URL-encoded so spaces and separators inside it cannot break the pairs:
            // "Arts & Design" is sent as "Arts+%26+Design". completed_educations and
            // sub_grading_system_percentage come from the loaded snapshot rather than from a step
            // setter, so they go back as they were loaded.
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(context), "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(context), "UTF-8") + "&"
                    + "education_status=" + URLEncoder.encode(MiniProfilePrefence.geteducation_status(context), "UTF-8") + "&"
                    + "higher_education_name=" + URLEncoder.encode(MiniProfilePrefence.getstr_coursename(context), "UTF-8") + "&"
                    + "institution_name=" + URLEncoder.encode(MiniProfilePrefence.getstr_institutename(context), "UTF-8") + "&"
                    + "completed_educations=" + URLEncoder.encode(MiniProfilePrefence.getUserMiniData(context, "completed_educations"), "UTF-8") + "&"
                    + "sub_grading_system_percentage=" + URLEncoder.encode(MiniProfilePrefence.getUserMiniData(context, "sub_grading_system_percentage"), "UTF-8") + "&"
                    + "highest_education_level_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_education(context), "UTF-8") + "&"
                    + "last_education_country_id=" + URLEncoder.encode(MiniProfilePrefence.getstr_country(context), "UTF-8") + "&"
                    + "grading_system_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_grade(context), "UTF-8") + "&"
                    + "sub_grading_system_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_subgrade(context), "UTF-8") + "&"
                    + "apply_education_level_id=" + URLEncoder.encode(MiniProfilePrefence.getInterestedEducation(context), "UTF-8") + "&"
                    + "apply_course_type_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_coursetype(context), "UTF-8") + "&"
                    + "interested_year=" + URLEncoder.encode(MiniProfilePrefence.getselectedyear(context), "UTF-8") + "&"
                    + "interested_category_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_areaofstudy(context), "UTF-8") + "&"
                    + "interested_category_id_option2=" + URLEncoder.encode(MiniProfilePrefence.getselected_areaofstudyOption2(context), "UTF-8") + "&"
                    + "valid_scores=" + URLEncoder.encode(MiniProfilePrefence.getvalid_scores(context), "UTF-8") + "&"
                    + "qualified_exams=" + URLEncoder.encode(MiniProfilePrefence.getqualified_exams(context), "UTF-8") + "&"
                    + "qualified_exam_scores=" + URLEncoder.encode(MiniProfilePrefence.getqualified_exam_scores(context), "UTF-8") + "&"
                    + "interested_country=" + URLEncoder.encode(MiniProfilePrefence.getselected_interested_countrys(context), "UTF-8") + "&"
                    + "english_exam_level=" + URLEncoder.encode(MiniProfilePrefence.getenglish_exam_level(context), "UTF-8") + "&"
                    + "gre_exam_date=" + URLEncoder.encode(gre.optString("str_gre_date"), "UTF-8") + "&"
                    + "gre_verbal_score=" + URLEncoder.encode(gre.optString("str_gre_verbal"), "UTF-8") + "&"
                    + "gre_verbal=" + URLEncoder.encode(gre.optString("str_gre_verbal_percent"), "UTF-8") + "&"
                    + "gre_quantitative_score=" + URLEncoder.encode(gre.optString("str_gre_quantative"), "UTF-8") + "&"
                    + "gre_quantitative=" + URLEncoder.encode(gre.optString("str_gre_quantative_percentage"), "UTF-8") + "&"
                    + "gre_analytical_writing_score=" + URLEncoder.encode(gre.optString("str_gre_analytical"), "UTF-8") + "&"
                    + "gre_analytical_writing=" + URLEncoder.encode(gre.optString("str_gre_analytical_percent"), "UTF-8") + "&"
                    + "gmat_exam_date=" + URLEncoder.encode(gmat.optString("str_gmat_date"), "UTF-8") + "&"
                    + "gmat_verbal_score=" + URLEncoder.encode(gmat.optString("str_gmat_verbal"), "UTF-8") + "&"
                    + "gmat_verbal=" + URLEncoder.encode(gmat.optString("str_gmat_verbal_percent"), "UTF-8") + "&"
                    + "gmat_quantitative_score=" + URLEncoder.encode(gmat.optString("str_gmat_quantative"), "UTF-8") + "&"
                    + "gmat_quantitative=" + URLEncoder.encode(gmat.optString("str_gmat_quantative_percentm"), "UTF-8") + "&"
                    + "gmat_analytical_writing_score=" + URLEncoder.encode(gmat.optString("str_gmat_analytical"), "UTF-8") + "&"
                    + "gmat_analytical_writing=" + URLEncoder.encode(gmat.optString("str_gmat_analytical_percentage"), "UTF-8") + "&"
                    + "gmat_total_score=" + URLEncoder.encode(gmat.optString("str_gmat_total_score"), "UTF-8") + "&"
                    + "gmat_total_percentage=" + URLEncoder.encode(gmat.optString("str_gmat_total_score_percentage"), "UTF-8") + "&"
                    + "sat_exam_date=" + URLEncoder.encode(sat.optString("str_sat_date"), "UTF-8") + "&"
                    + "sat_raw_score=" + URLEncoder.encode(sat.optString("str_sat_rawscore"), "UTF-8") + "&"
                    + "sat_math_score=" + URLEncoder.encode(sat.optString("str_sat_mathscore"), "UTF-8") + "&"
                    + "sat_reading_score=" + URLEncoder.encode(sat.optString("str_sat_readingscore"), "UTF-8") + "&"
                    + "sat_writing_score=" + URLEncoder.encode(sat.optString("str_sat_writingscore"), "UTF-8") + "&"
                    + "sat_writing_language_score=" + URLEncoder.encode(sat.optString("str_sat_languagescore"), "UTF-8") + "&"
                    + "inr_budget_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_inr_budget(context), "UTF-8") + "&"
                    + "budget_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_budget(context), "UTF-8");
        } catch (Exception e) {
            // One failure drops the whole body, not just the field being added, because data is
            // assigned only after the full concatenation.
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        // Runs when the connector delivers the response; the dialog is closed first so it goes
        // away even when the response cannot be parsed.
        connector.setDataDowmloadListner(response -> {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                L.e("Update mini profile: " + response);
                JSONObject jsonObject = new JSONObject(response);
                // Only Code 200 marks the mini profile complete; any other code still shows the
                // Message.
                if (jsonObject.getInt("Code") == 200) {
                    AppPreferences.setIsMiniProfileComplete(context, true);
                }
                AppUtils.toast(context, jsonObject.getString("Message"));
            } catch (Exception e) {
                // A non-JSON response or a missing Code or Message lands here: the error is
                // printed and no toast is shown, and with no Code the completion flag is left as
                // it was.
                e.printStackTrace();
            }
        });
        // The endpoint is given only when executing; the body was fixed when the connector was
        // built.
        connector.execute(AppUtils.ASIACreateMiniProfile);
    }
}
