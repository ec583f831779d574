/*
 * Holds one unscheduled-meeting row as twelve text fields set once by the constructor, with no
 * setters. toJson turns a row into a fresh org.json object, copying eleven fields under their own
 * names and total_remarks under another key.
 */
package com.brilator.Models;

import org.json.JSONObject;

/**
 * One row of UnscheduledMeetingsList: a contact met without a scheduled meeting. toJson gives the
 * row in the form the detail screen reads under "agent details" (ScannedAgentDetail's keys).
 */
public class UnscheduledMeetingsData {

    /**
     * All twelve are plain text, ids and counts included, and toJson passes each straight through
     * without conversion.
     */
    private String total_remarks, scaned_user_id, scaned_user_type, org_name, name, country_id,
            country_name, phone_number, mobile, email, logo, off_line;

    public UnscheduledMeetingsData(String total_remarks, String scaned_user_id, String scaned_user_type,
                                   String org_name, String name, String country_id, String country_name,
                                   String phone_number, String mobile, String email, String logo,
                                   String off_line) {
        this.total_remarks = total_remarks;
        this.scaned_user_id = scaned_user_id;
        this.scaned_user_type = scaned_user_type;
        this.org_name = org_name;
        this.name = name;
        this.country_id = country_id;
        this.country_name = country_name;
        this.phone_number = phone_number;
        this.mobile = mobile;
        this.email = email;
        this.logo = logo;
        this.off_line = off_line;
    }

    public String getTotal_remarks() {
        return total_remarks;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getName() {
        return name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getLogo() {
        return logo;
    }

    /** The remark count goes under "search_user_remark_count", the key the detail screen reads. */
    public JSONObject toJson(UnscheduledMeetingsData data) {
        // Reads from its argument, not from this, so the result describes whichever row is passed
        // in.
        JSONObject object = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key rather than storing
            // null, so a field left null is absent from the result.
            object.put("scaned_user_id", data.scaned_user_id);
            object.put("scaned_user_type", data.scaned_user_type);
            object.put("org_name", data.org_name);
            object.put("name", data.name);
            object.put("country_id", data.country_id);
            object.put("country_name", data.country_name);
            object.put("phone_number", data.phone_number);
            object.put("mobile", data.mobile);
            object.put("email", data.email);
            object.put("logo", data.logo);
            object.put("off_line", data.off_line);
            // E.g. total_remarks "3" becomes "search_user_remark_count": "3", still a string.
            object.put("search_user_remark_count", data.total_remarks);
        } catch (Exception e) {
            // A failure is only printed; the object is still returned, holding the keys put before
            // it.
            e.printStackTrace();
        }
        return object;
    }
}
