/*
 * Mutable record of one action a user takes on a participant at an event: twelve strings, a
 * recorded flag and an int id, each with a getter and setter. It can be built empty and filled
 * setter by setter, or built in one call with the thirteen-argument constructor; neither
 * constructor sets id.
 */
package com.brilator.Models;

public class RecordExpressionModel {

    int id;
    /**
     * One declaration for twelve package-private strings. All start null, and their order here is
     * the order of the full constructor's arguments.
     */
    String user_id,
            user_type,
            event_id,
            participantId,
            action,
            category,
            p_user_id,
            p_user_type,
            mail_scheduled_date,
            email_template,
            remark,
            scan_image;

    /**
     * Starts false; its accessors are isExpressionRecorded and setExpressionRecorded, with no
     * second Is in the setter name.
     */
    boolean isExpressionRecorded;

    /**
     * Leaves every string null, the flag false and id 0.
     */
    public RecordExpressionModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * p_user_id and p_user_type are stored as separate fields beside user_id and user_type;
     * setting one pair leaves the other unchanged.
     */
    public String getP_user_id() {
        return p_user_id;
    }

    public void setP_user_id(String p_user_id) {
        this.p_user_id = p_user_id;
    }

    public String getP_user_type() {
        return p_user_type;
    }

    public void setP_user_type(String p_user_type) {
        this.p_user_type = p_user_type;
    }

    /**
     * mail_scheduled_date is kept as text; no format is parsed or checked here.
     */
    public String getMail_scheduled_date() {
        return mail_scheduled_date;
    }

    public void setMail_scheduled_date(String mail_scheduled_date) {
        this.mail_scheduled_date = mail_scheduled_date;
    }

    public String getEmail_template() {
        return email_template;
    }

    public void setEmail_template(String email_template) {
        this.email_template = email_template;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScan_image() {
        return scan_image;
    }

    public void setScan_image(String scan_image) {
        this.scan_image = scan_image;
    }

    public boolean isExpressionRecorded() {
        return isExpressionRecorded;
    }

    public void setExpressionRecorded(boolean expressionRecorded) {
        // No this prefix is needed because the parameter name expressionRecorded differs from the
        // field name.
        isExpressionRecorded = expressionRecorded;
    }

    /**
     * Twelve adjacent String parameters: swapping two compiles without warning and stores each
     * value in the wrong field.
     */
    public RecordExpressionModel(String user_id, String user_type, String event_id, String participantId, String action, String category, String p_user_id, String p_user_type, String mail_scheduled_date, String email_template, String remark, String scan_image, boolean isExpressionRecorded) {
        this.user_id = user_id;
        this.user_type = user_type;
        this.event_id = event_id;
        this.participantId = participantId;
        this.action = action;
        this.category = category;
        this.p_user_id = p_user_id;
        this.p_user_type = p_user_type;
        this.mail_scheduled_date = mail_scheduled_date;
        this.email_template = email_template;
        this.remark = remark;
        this.scan_image = scan_image;
        this.isExpressionRecorded = isExpressionRecorded;
    }
}
