package com.brilator.Models.participantForEvent;

import java.io.Serializable;

/**
 * One action button of a participant's detail (Gson): its label, status 1 = enabled, and the
 * action code (1 = send request, 2 = accept, 3 = cancel or reject).
 */
public class ParticipantsAction implements Serializable {

    private String name = "";
    private int status;
    private int action;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getAction() {
        return action;
    }
}
