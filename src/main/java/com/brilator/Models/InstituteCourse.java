package com.brilator.Models;

/** A course in an institute's course list. */
public class InstituteCourse {
    public String course_id;
    public String course_name;
    public String application_fee;
    public String approx_fee;
}
