package com.brilator.Models.participantForEvent;

import java.util.ArrayList;

/** Payload of the participant list endpoints (Gson): the rows of one page. */
public class EventParticipantPayload {

    private ArrayList<EventParticipant> participants = new ArrayList<>();

    public ArrayList<EventParticipant> getParticipants() {
        return participants;
    }
}
