/*
 * Immutable menu entry: the constructor sets all eight private fields, there are no setters, and
 * the getters and toString only read them.
 */
package com.brilator.Models;

public class MenuModel {
    private int resourceId;
    private String icon;
    private String menuName;
    private String menuType;
    private String action;
    private String url;
    private boolean hasChildren;
    private boolean isGroup;

    /**
     * Argument order differs from field order: isGroup comes before hasChildren and url comes
     * last, so swapping the two adjacent booleans still compiles but flips both flags.
     */
    public MenuModel(int resourceId,String icon, String menuName, String menuType, String action, boolean isGroup, boolean hasChildren,String url) {
        this.resourceId=resourceId;
        this.icon = icon;
        this.menuName = menuName;
        this.menuType = menuType;
        this.action = action;
        this.url=url;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * hasChildren and isGroup are independent; nothing here forces a group to have children.
     */
    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getIcon() {
        return icon;
    }
    @Override
    public String toString() {
        // Lists every field, but in its own order: url and action come before icon.
        return "MenuModel{" +
                "resourceId=" + resourceId +
                ", menuName='" + menuName + '\'' +
                ", menuType='" + menuType + '\'' +
                ", url='" + url + '\'' +
                ", action='" + action + '\'' +
                ", icon='" + icon + '\'' +
                ", hasChildren=" + hasChildren +
                ", isGroup=" + isGroup +
                '}';
    }
}
