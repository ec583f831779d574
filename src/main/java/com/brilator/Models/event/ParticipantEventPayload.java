/*
 * Gson target for GetParticipantEvent; an absent events key leaves an empty list.
 */
package com.brilator.Models.event;

import java.util.ArrayList;

/** Payload of GetParticipantEvent (Gson). */
public class ParticipantEventPayload {

    /**
     * An explicit JSON null here replaces the empty list with null.
     */
    private ArrayList<ParticipantEvent> events = new ArrayList<>();

    public ArrayList<ParticipantEvent> getEvents() {
        return events;
    }
}
