package com.brilator.Models.organization;

/** A participant type to filter by (GetParticipantType, Gson); isSelected is the filter tick. */
public class ParticipantType {

    private String filterId = "";
    private String filterName = "";
    public boolean isSelected;

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
