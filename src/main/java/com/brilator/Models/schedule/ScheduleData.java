package com.brilator.Models.schedule;

import java.util.ArrayList;

/**
 * One time slot of the user's schedule for an event (Gson): the participant met in it ("" when
 * none), its status and the actions the server allows on it.
 */
public class ScheduleData {

    private String slotId = "";
    private String time = "";
    private String participantId = "";
    private String qbId = "";
    private String name = "";
    private String organisationName = "";
    private String profileImage = "";
    private String tableName = "";
    private String status = "";
    private boolean isMeetingCompleted;
    private ArrayList<ActionSchedule> actions = new ArrayList<>();

    public String getSlotId() {
        return slotId;
    }

    public String getTime() {
        return time;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getQbId() {
        return qbId;
    }

    public String getName() {
        return name;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getTableName() {
        return tableName;
    }

    public String getStatus() {
        return status;
    }

    public boolean isMeetingCompleted() {
        return isMeetingCompleted;
    }

    public ArrayList<ActionSchedule> getActions() {
        return actions;
    }
}
