package com.brilator.Models;

/** A country of the local list (CountryManager); a spinner shows it by its name. */
public class Country {
    private String id;
    private String name;
    private boolean isselected;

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

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

    @Override
    public String toString() {
        return name;
    }
}
