package com.brilator.Models;

/** A level of education from the Educations answer (Payload.degree). */
public class HighereducationBean {
    private String id = "";
    private String name = "";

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
}
