/*
 * Holds one organisation notification as a mutable bean of ten text fields, each starting as an
 * empty string, so an unset getter returns "" rather than null. Flags and ids alike are strings
 * here, so callers compare text, not numbers or booleans.
 */
package com.brilator.Models;

/** One organisation notification (GetOrgAgentNotification), as NotificationAgentFragment fills it. */
public class NotificationAgentModel {

    private String id = "";
    private String message = "";
    private String event_id = "";
    /**
     * Text, not a boolean: whatever string the filler stores is what a reader must compare
     * against.
     */
    private String isUnread = "";
    private String image_url = "";
    private String sender_type = "";
    private String participant_id = "";
    private String user_id = "";
    private String user_type = "";
    /**
     * Starts empty, so "no address" reads as "" until setRedirection_url stores a value; a null
     * passed to the setter is kept as null.
     */
    private String redirection_url = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(String isUnread) {
        this.isUnread = isUnread;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSender_type() {
        return sender_type;
    }

    public void setSender_type(String sender_type) {
        this.sender_type = sender_type;
    }

    public String getParticipant_id() {
        return participant_id;
    }

    public void setParticipant_id(String participant_id) {
        this.participant_id = participant_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getRedirection_url() {
        return redirection_url;
    }

    public void setRedirection_url(String redirection_url) {
        this.redirection_url = redirection_url;
    }
}
