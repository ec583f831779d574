package com.brilator.Models;

/** A title and its value, one row of a two-column list. */
public class EnglishLanguageData {
    private String title;
    private String value;

    public EnglishLanguageData(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
