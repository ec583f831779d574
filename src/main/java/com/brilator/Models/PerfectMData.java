/*
 * Row of institute, country, booth and course data with eligibility and fee values, all held as
 * strings, plus an int id. The constructor takes the ten string fields; id is not one of them and
 * is set separately through setId. Every field has a plain getter and setter with no checks.
 */
package com.brilator.Models;

public class PerfectMData {

    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    int id;
    String institute_id;
    String institute_name;
    String country_name;
    String booth_no;
    String course_id;
    String course_name;
    /**
     * A string, not a boolean: any test of eligibility compares text, and this class neither
     * parses nor checks it.
     */
    String is_eligible;
    /**
     * Both fees are kept as text; any arithmetic needs them parsed first, which this class does
     * not do.
     */
    String tution_fee;
    String application_fee;
    String institute_image;

    /**
     * Argument order matches field declaration order, institute_id through institute_image. With
     * ten adjacent strings, a swapped pair compiles without any warning.
     */
    public PerfectMData(String institute_id, String institute_name, String country_name, String booth_no, String course_id, String course_name, String is_eligible, String tution_fee, String application_fee, String institute_image) {
        this.institute_id = institute_id;
        this.institute_name = institute_name;
        this.country_name = country_name;
        this.booth_no = booth_no;
        this.course_id = course_id;
        this.course_name = course_name;
        this.is_eligible = is_eligible;
        this.tution_fee = tution_fee;
        this.application_fee = application_fee;
        this.institute_image = institute_image;
    }

    /**
     * The getter and setter for institute_image come first here, but it is the constructor's last
     * argument.
     */
    public String getInstitute_image() {
        return institute_image;
    }

    public void setInstitute_image(String institute_image) {
        this.institute_image = institute_image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(String institute_id) {
        this.institute_id = institute_id;
    }

    public String getInstitute_name() {
        return institute_name;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getBooth_no() {
        return booth_no;
    }

    public void setBooth_no(String booth_no) {
        this.booth_no = booth_no;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getIs_eligible() {
        return is_eligible;
    }

    public void setIs_eligible(String is_eligible) {
        this.is_eligible = is_eligible;
    }

    public String getTution_fee() {
        return tution_fee;
    }

    public void setTution_fee(String tution_fee) {
        this.tution_fee = tution_fee;
    }

    public String getApplication_fee() {
        return application_fee;
    }

    public void setApplication_fee(String application_fee) {
        this.application_fee = application_fee;
    }



}
