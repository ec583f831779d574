package com.brilator.Models;

/** A general information page: its title and its address. */
public class GeneralInfoData {
    private String title;
    private String link;

    public GeneralInfoData(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
