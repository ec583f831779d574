/*
 * Mutable row holding a remark with event attendance, location, action, template and date values,
 * all as strings, plus an int id. The constructor takes the nine strings in declaration order; id
 * is left to setId. Each field has a plain getter and setter.
 */
package com.brilator.Models;

public class RemarkListData {
    /**
     * Defaults to 0 because the only constructor does not take it.
     */
    int id;
    /**
     * Each action and each template is carried as an id and title pair; setting one member of a
     * pair leaves the other as it was.
     */
    String remark,
            attending_event,
            country,
            current_city,
            action_id,
            action_title,
            template_id,
            template_title,
            add_date;

    /**
     * Nine adjacent String parameters, so swapped arguments compile silently. For example, passing
     * country and current_city in reverse stores each in the other's field.
     */
    public RemarkListData(String remark, String attending_event, String country, String current_city, String action_id, String action_title, String template_id, String template_title, String add_date) {
        this.remark = remark;
        this.attending_event = attending_event;
        this.country = country;
        this.current_city = current_city;
        this.action_id = action_id;
        this.action_title = action_title;
        this.template_id = template_id;
        this.template_title = template_title;
        this.add_date = add_date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAttending_event() {
        return attending_event;
    }

    public void setAttending_event(String attending_event) {
        this.attending_event = attending_event;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrent_city() {
        return current_city;
    }

    public void setCurrent_city(String current_city) {
        this.current_city = current_city;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }

    /**
     * add_date is returned exactly as stored; no date parsing or formatting happens here.
     */
    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }
}
