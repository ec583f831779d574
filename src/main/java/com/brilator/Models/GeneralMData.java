package com.brilator.Models;

/** A course that matches the student: its institute, booth at the fair, country and logo. */
public class GeneralMData {
    private String institute_name = "";
    private String course_name = "";
    private String booth_no = "";
    private String country_name = "";
    private String institute_image = "";

    public String getInstitute_name() {
        return institute_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getBooth_no() {
        return booth_no;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getInstitute_image() {
        return institute_image;
    }
}
