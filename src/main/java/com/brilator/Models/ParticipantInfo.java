/*
 * Read-only view of a participant's contact details: nine private strings and four privacy flags,
 * exposed through getters, with a toString that dumps every field. The class declares getters but
 * no setters and no constructor that takes values.
 */
package com.brilator.Models;

import java.io.Serializable;

public class ParticipantInfo implements Serializable {

    private String phoneNo;
    private String certification;
    private String website;
    private String email;
    private String designation;
    /**
     * agent_id keeps its underscore name while the neighbouring fields use camel case; getAgent_id
     * follows it.
     */
    private String agent_id;
    private String mobileNo;
    private String certification_text;
    private String country;
    /**
     * Each privacy flag defaults to false and is read through a getIs-prefixed getter such as
     * getIsMobilePrivacy, not an is-prefixed one.
     */
    private boolean isMobilePrivacy;

    private boolean isPhonePrivacy;

    private boolean isEmailPrivacy;

    private boolean isWebsitePrivacy;

    /**
     * Each getter returns the field exactly as stored, with no formatting, so it is null when
     * never set.
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCertification() {
        return certification;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getCertification_text() {
        return certification_text;
    }

    public String getCountry() {
        return country;
    }

    public boolean getIsMobilePrivacy() {
        return isMobilePrivacy;
    }

    public boolean getIsPhonePrivacy() {
        return isPhonePrivacy;
    }

    public boolean getIsEmailPrivacy() {
        return isEmailPrivacy;
    }

    public boolean getIsWebsitePrivacy() {
        return isWebsitePrivacy;
    }

    @Override
    public String toString() {
        // Booleans are quoted like strings, so a true mobile flag prints as
        // isMobilePrivacy='true', and null strings print as 'null'.
        return "ParticipantInfo{" +
                "phoneNo='" + phoneNo + '\'' +
                ", certification='" + certification + '\'' +
                ", website='" + website + '\'' +
                ", email='" + email + '\'' +
                ", designation='" + designation + '\'' +
                ", agent_id='" + agent_id + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", certification_text='" + certification_text + '\'' +
                ", country='" + country + '\'' +
                ", isMobilePrivacy='" + isMobilePrivacy + '\'' +
                ", isPhonePrivacy='" + isPhonePrivacy + '\'' +
                ", isEmailPrivacy='" + isEmailPrivacy + '\'' +
                ", isWebsitePrivacy='" + isWebsitePrivacy + '\'' +
                '}';
    }
}
