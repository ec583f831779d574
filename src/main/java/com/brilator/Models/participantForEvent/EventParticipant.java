package com.brilator.Models.participantForEvent;

/**
 * One row of the participant lists (Gson): who the participant is, the event the row belongs to,
 * and the state of the user's meeting request or expression with them.
 */
public class EventParticipant {

    private String id = "";
    private String name = "";
    private String organisationName = "";
    private String country = "";
    private String type = "";
    private String profileImage = "";
    private String event_id = "";
    private String event_title = "";
    private String status = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getCountry() {
        return country;
    }

    public String getType() {
        return type;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_title() {
        return event_title;
    }

    public String getStatus() {
        return status;
    }
}
