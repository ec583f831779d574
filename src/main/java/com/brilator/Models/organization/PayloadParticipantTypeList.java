/*
 * Gson target for GetParticipantType; an absent participantType key leaves the list empty.
 */
package com.brilator.Models.organization;

import java.util.ArrayList;

/** Payload of GetParticipantType (Gson). */
public class PayloadParticipantTypeList {

    /**
     * An explicit JSON null replaces this empty list with null.
     */
    private ArrayList<ParticipantType> participantType = new ArrayList<>();

    public ArrayList<ParticipantType> getParticipantType() {
        return participantType;
    }
}
