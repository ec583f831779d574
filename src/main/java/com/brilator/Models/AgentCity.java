package com.brilator.Models;

/**
 * A city that the event filter offers, with whether it is ticked.
 */
public class AgentCity {

    public String id = "";
    public String name = "";
    public boolean isSelected;

    public AgentCity() {
    }

    public AgentCity(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
