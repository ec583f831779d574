package com.brilator.Models;

import java.util.ArrayList;

/**
 * An exam of the Valid_Exams catalogue, or one of its score options: an exam holds its options in
 * inputparams, and an option has an empty list.
 */
public class ValidExams {
    private String id = "";
    private String name = "";
    private String value = "";
    private String sub_title = "";
    private ArrayList<ValidExams> inputparams = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public ArrayList<ValidExams> getInputparams() {
        return inputparams;
    }

    public void setInputparams(ArrayList<ValidExams> inputparams) {
        this.inputparams = inputparams;
    }
}
