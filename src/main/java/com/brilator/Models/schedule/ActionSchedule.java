package com.brilator.Models.schedule;

/**
 * One action of a schedule row (Gson): search_people 1 = find a participant for the slot,
 * park_free 1 = park the free slot, participantId > 0 with no_meeting > 0 = "no meeting took
 * place" (asked with confirm_message), with no_meeting 0 = record an expression.
 */
public class ActionSchedule {

    private String name = "";
    private int search_people;
    private int park_free;
    private int participantId;
    private int no_meeting;
    private String confirm_message = "";

    public String getName() {
        return name;
    }

    public int getSearch_people() {
        return search_people;
    }

    public int getPark_free() {
        return park_free;
    }

    public int getParticipantId() {
        return participantId;
    }

    public int getNo_meeting() {
        return no_meeting;
    }

    public String getConfirm_message() {
        return confirm_message;
    }
}
