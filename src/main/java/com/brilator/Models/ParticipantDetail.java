package com.brilator.Models;

import com.brilator.Models.participantForEvent.ParticipantsAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of ViewParticipantDetailListAPI (Gson): one participant of an event, the state of the
 * meeting request shown as a rejection banner and action buttons, and the text of the ABOUT and
 * INFO tabs. Serializable, because the tabs receive it in their arguments.
 */
public class ParticipantDetail implements Serializable {

    private String id = "";
    private String name = "";
    private String organisationName = "";
    private String country = "";
    private String type = "";
    private String isRejected = "false";
    private RejectInfo rejectInfo;
    private String qbId = "";
    private String profileImage = "";
    private String about = "";
    private ParticipantInfo info;
    private ArrayList<ParticipantsAction> buttons;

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

    public String getIsRejected() {
        return isRejected;
    }

    public RejectInfo getRejectInfo() {
        return rejectInfo;
    }

    public String getQbId() {
        return qbId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getAbout() {
        return about;
    }

    public ParticipantInfo getInfo() {
        return info;
    }

    public ArrayList<ParticipantsAction> getButtons() {
        return buttons;
    }

    /** Why a request was cancelled or rejected: an icon and a text. */
    public static class RejectInfo implements Serializable {
        private String rejectedIcon = "";
        private String rejectedText = "";

        public String getRejectedIcon() {
            return rejectedIcon;
        }

        public String getRejectedText() {
            return rejectedText;
        }
    }
}
