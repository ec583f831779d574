package com.brilator.Models.event;

/** An event a participant took part in (GetParticipantEvent, Gson); isSelected is the filter tick. */
public class ParticipantEvent {

    private String id = "";
    private String title = "";
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
