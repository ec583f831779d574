package com.brilator.Models;

/** A country to study in: its name, its picture and the page that tells about it. */
public class CountryOfStudyData {
    private String country_name;
    private String image;
    private String link;

    public CountryOfStudyData(String country_name, String image, String link) {
        this.country_name = country_name;
        this.image = image;
        this.link = link;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
