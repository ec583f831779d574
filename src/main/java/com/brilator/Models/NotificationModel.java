/*
 * Holds one inbox message as a mutable bean: text fields start empty, aap_redirect_page_id starts
 * at 0 and need_action starts false. Which target field a tap uses depends on
 * notification_category, so a reader checks the category before trusting unica_redirection_url or
 * the page id, and reads actionStatus together with need_action.
 */
package com.brilator.Models;

/**
 * One message of the student's notification inbox: what it says, where a tap leads
 * (notification_category "2" a URL, "3" a Home page id) and, when need_action is set, whether the
 * student accepted or rejected it.
 */
public class NotificationModel {

    private String id = "";
    /**
     * Kept as text, so a category test compares strings such as "2", not ints.
     */
    private String notification_category = "";
    private String title = "";
    /**
     * An int unlike the other fields, so it defaults to 0 rather than "" when the filler never
     * sets it.
     */
    private int aap_redirect_page_id;
    private String message = "";
    private String address = "";
    private String image_url = "";
    private String sender_id = "";
    private String sender_type = "";
    private String event_id = "";
    /**
     * Starts empty and stays so unless setUnica_redirection_url stores a value, whatever the
     * category.
     */
    private String unica_redirection_url = "";
    /**
     * Text rather than a boolean, so the unread test is a string comparison.
     */
    private String isUnread = "";
    /**
     * False by default, so a message whose filler never calls setNeed_action counts as needing no
     * answer.
     */
    private boolean need_action;
    /**
     * Starts empty until setActionStatus stores the accept or reject state.
     */
    private String actionStatus = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotification_category() {
        return notification_category;
    }

    public void setNotification_category(String notification_category) {
        this.notification_category = notification_category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAap_redirect_page_id() {
        return aap_redirect_page_id;
    }

    public void setAap_redirect_page_id(int aap_redirect_page_id) {
        this.aap_redirect_page_id = aap_redirect_page_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_type(String sender_type) {
        this.sender_type = sender_type;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getUnica_redirection_url() {
        return unica_redirection_url;
    }

    public void setUnica_redirection_url(String unica_redirection_url) {
        this.unica_redirection_url = unica_redirection_url;
    }

    public String getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(String isUnread) {
        this.isUnread = isUnread;
    }

    public boolean isNeed_action() {
        return need_action;
    }

    public void setNeed_action(boolean need_action) {
        this.need_action = need_action;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }
}
