package com.brilator.Models;

/** An institute offered as a filter choice: its id, its name and whether it is chosen. */
public class InstituteInfo {
    public String id;
    public String name;
    public boolean isSelected;
}
