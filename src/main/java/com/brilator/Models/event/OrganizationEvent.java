package com.brilator.Models.event;

/** An event that an organisation user can attend; the events spinner shows it by its name. */
public class OrganizationEvent {
    private String event_id;
    private String event_name;
    private String end_date;

    /** For Gson. */
    private OrganizationEvent() {
    }

    public OrganizationEvent(String event_id, String event_name, String end_date) {
        this.event_id = event_id;
        this.event_name = event_name;
        this.end_date = end_date;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    @Override
    public String toString() {
        return event_name;
    }
}
