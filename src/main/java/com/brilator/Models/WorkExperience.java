/*
 * Holds one employment row as four text fields, each starting empty with a getter and setter, so a
 * form can read an untouched entry without meeting null.
 */
package com.brilator.Models;

/** One work experience entry of the global application form. */
public class WorkExperience {
    private String nameOfEmployer = "";
    private String designation = "";
    /**
     * Free text, not a pair of dates: nothing here checks its form or order.
     */
    private String period = "";
    private String responsibility = "";

    public String getNameOfEmployer() {
        return nameOfEmployer;
    }

    public void setNameOfEmployer(String nameOfEmployer) {
        this.nameOfEmployer = nameOfEmployer;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }
}
