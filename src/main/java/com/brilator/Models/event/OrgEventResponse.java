/*
 * Mirrors the server envelope with a typed payload: Gson maps Code, Message and Payload by their
 * annotated names and the payload's fields by their own names.
 */
package com.brilator.Models.event;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The answer of EventsOfOrganization, read with Gson: the user's events and unread count. */
public class OrgEventResponse {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("Payload")
    private Payload payload;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        /**
         * Starts as an empty list, so a reply without an events key yields no events instead of
         * null.
         */
        private ArrayList<OrganizationEvent> events = new ArrayList<>();
        /**
         * Text, not a number, and null when the reply lacks it.
         */
        private String unread_notification_count;

        public ArrayList<OrganizationEvent> getEvents() {
            return events;
        }

        public String getUnread_notification_count() {
            return unread_notification_count;
        }
    }
}
