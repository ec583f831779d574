package com.brilator.Models.schedule;

import java.util.ArrayList;

/** Payload of the schedule endpoints (Gson): the slots of one page, or the one slot changed. */
public class MySchedulePayload {

    private ArrayList<ScheduleData> schedules = new ArrayList<>();

    public ArrayList<ScheduleData> getSchedules() {
        return schedules;
    }
}
