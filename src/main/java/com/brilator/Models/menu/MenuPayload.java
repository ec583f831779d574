package com.brilator.Models.menu;

import java.util.ArrayList;

/**
 * The organisation menu that HomeInstAgentActivity loads, read with Gson: the id of the event the
 * user attends (the mandatory event), the menus and the student fair menus.
 */
public class MenuPayload {
    private String event_id = "";
    private ArrayList<MenuNavigation> menus = new ArrayList<>();
    private ArrayList<MenuNavigation> studentmenus = new ArrayList<>();

    public String getEvent_id() {
        return event_id;
    }

    public ArrayList<MenuNavigation> getMenus() {
        return menus;
    }

    public ArrayList<MenuNavigation> getStudentmenus() {
        return studentmenus;
    }
}
