package com.brilator.Models;

/**
 * One course application of the student and its status, as the application status endpoint
 * gives it.
 */
public class ApplicationStatus {

    public String id = "";
    public String course_id = "";
    public String course_name = "";
    public String course_university = "";
    public String status = "";
    public String country_name = "";
    public String country_image = "";
    public String is_crm_course = "";
    public String institute_id = "";
    public String institute_name = "";
}
