/*
 * Holds one fair event as a mutable bean filled through its setters. Every text field starts as an
 * empty string, so its getter gives "" rather than null until a setter stores something else, and
 * registration starts false. Banners exist in two forms side by side, a text form and a list of
 * BannerModel, each with its own setter and neither kept in step with the other here.
 */
package com.brilator.Models;

import java.util.ArrayList;

/**
 * One fair event of the student's event list, as the event list endpoint gives it, with whether
 * the student is registered for it.
 */
public class Events {

    private String event_id = "";
    private String event_name = "";
    private String event_location = "";
    private String event_date = "";
    private String event_image = "";
    /**
     * Read through isRegistered() and written through setRegistered(); false until set.
     */
    private boolean isRegistered;
    /**
     * Coordinates are kept as text, so any use as numbers needs a parse, and an unset one reads as
     * an empty string.
     */
    private String longitude = "";
    private String latitude = "";
    private String cityId = "";
    private String description = "";
    private String time = "";
    /**
     * Starts as "[]", the text of an empty JSON array, unlike the other text fields that start as
     * "".
     */
    private String bannerStringObj = "[]";
    /**
     * setBannerList stores the caller's list object itself, so later changes to that list show up
     * here.
     */
    private ArrayList<BannerModel> bannerList = new ArrayList<>();

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBannerStringObj() {
        return bannerStringObj;
    }

    public void setBannerStringObj(String bannerStringObj) {
        this.bannerStringObj = bannerStringObj;
    }

    public void setBannerList(ArrayList<BannerModel> bannerList) {
        this.bannerList = bannerList;
    }
}
