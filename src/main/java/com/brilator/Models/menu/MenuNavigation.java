package com.brilator.Models.menu;

/**
 * One entry of the organisation menu: type "W" opens url, otherwise action picks the screen;
 * dashboard "Y" puts it on the home grid as well as in the drawer.
 */
public class MenuNavigation {
    private String name;
    private String icon;
    private String type;
    private String action;
    private String dashboard;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getDashboard() {
        return dashboard;
    }

    public String getUrl() {
        return url;
    }
}
