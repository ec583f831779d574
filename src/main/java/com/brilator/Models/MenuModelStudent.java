/*
 * Holds one side-menu entry whose fields are all set by the constructor; afterwards only selected
 * changes through a setter, while id, isGroup and hasChildren are public and can be written
 * directly. compareTo orders entries by navigationOrder alone, so sorting a list puts lower orders
 * first and leaves every other field out of the ordering.
 */
package com.brilator.Models;

/**
 * One entry of the student's side menu (a drawer header or one of its sub-menus), built from the
 * AsiaStudentsidemenu answer. Headers sort by their navigation order.
 */
public class MenuModelStudent implements Comparable<MenuModelStudent> {

    public int id;
    public boolean isGroup;
    public boolean hasChildren;
    private String menuName;
    private String icon;
    private String iconColored;
    private String url;
    /**
     * The one private field with a setter, so it is the only private state that can change after
     * construction.
     */
    private boolean selected;
    private String type;
    private String dashboard;
    private int navigationOrder;
    private int dashboardOrder;

    public MenuModelStudent(int id, String menuName, String icon, String iconColored, boolean isGroup,
                            boolean hasChildren, String url, boolean selected, String type,
                            String dashboard, int navigationOrder, int dashboardOrder) {
        this.id = id;
        this.menuName = menuName;
        this.icon = icon;
        this.iconColored = iconColored;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.url = url;
        this.selected = selected;
        this.type = type;
        this.dashboard = dashboard;
        this.navigationOrder = navigationOrder;
        this.dashboardOrder = dashboardOrder;
    }

    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(MenuModelStudent other) {
        // Integer.compare cannot overflow as subtraction could: 3 against 7 gives a negative
        // value, so order 3 sorts first, and 5 against 5 gives 0 even when the names differ.
        return Integer.compare(navigationOrder, other.navigationOrder);
    }
}
