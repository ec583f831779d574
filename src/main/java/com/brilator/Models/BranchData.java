package com.brilator.Models;

/** A branch office the student can reach, with its phone number. */
public class BranchData {
    private String name;
    private String phone;

    public BranchData(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
