/*
 * Carries an institute as a Serializable set of public fields: text starts empty, is_like starts
 * false and the three lists start empty, so an unset list can be looped over without a null check.
 */
package com.brilator.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An institute as InstituteDetailActivity loads it; the About and Videos tabs receive it as a
 * Serializable argument.
 */
public class InstituteDetail implements Serializable {
    public String id = "";
    public String name = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String location = "";
    public String about = "";
    public String ranking = "";
    public String why = "";
    public String institute_image = "";
    public boolean is_like;
    public String facebook_url = "";
    public String twitter_url = "";
    public String linkedin_url = "";
    public String youtube_url = "";
    public ArrayList<VideosInfo> videos = new ArrayList<>();
    /**
     * MarketingData and CampusData implement Serializable too, which Java serialization needs to
     * write these lists.
     */
    public ArrayList<MarketingData> marketingMeterialList = new ArrayList<>();
    public ArrayList<CampusData> campusList = new ArrayList<>();
}
