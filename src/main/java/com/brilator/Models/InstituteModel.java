/*
 * Serializable bean for one institute: id, name, image string, address and a like flag, each in a
 * package-private field with a plain getter and setter that does no validation, so any field may
 * be null.
 */
package com.brilator.Models;

import java.io.Serializable;

public class InstituteModel implements Serializable {


    String institute_id;
    String institute_name;
    String institute_image;
    String address;
    /**
     * Starts false until setIslike is called; its getter is islike(), not isIslike().
     */
    boolean islike;


    public String getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(String institute_id) {
        this.institute_id = institute_id;
    }



    public String getInstitute_name() {
        return institute_name;
    }

    public boolean islike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public String getInstitute_image() {
        return institute_image;
    }

    public void setInstitute_image(String institute_image) {
        this.institute_image = institute_image;
    }
}
