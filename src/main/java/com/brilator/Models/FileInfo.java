package com.brilator.Models;

/** A file listed by name, with whether it is ticked in the list. */
public class FileInfo {
    public String NAME;
    public boolean IS_SELECTED;

    public FileInfo(String name, boolean selected) {
        NAME = name;
        IS_SELECTED = selected;
    }
}
