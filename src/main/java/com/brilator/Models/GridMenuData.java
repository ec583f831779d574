/*
 * Holds one dashboard card as a value fixed at construction: the constructor sets all nine fields
 * and no setter exists, so a changed card means a new object. Two colour values travel together,
 * color as text and cardColor as an int.
 */
package com.brilator.Models;

/**
 * One card of the student's dashboard grid: the page it opens and how it looks.
 */
public class GridMenuData {

    private int action;
    private String name;
    private String icon;
    private String type;
    private String url;
    private String color;
    private int navigationOrder;
    private int dashboardOrder;
    private int cardColor;

    /**
     * Copies each argument straight into its field in the same order, with no checks, so null
     * strings stay null.
     */
    public GridMenuData(int action, String name, String icon, String type, String url, String color,
                        int navigationOrder, int dashboardOrder, int cardColor) {
        this.action = action;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.url = url;
        this.color = color;
        this.navigationOrder = navigationOrder;
        this.dashboardOrder = dashboardOrder;
        this.cardColor = cardColor;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public int getDashboardOrder() {
        return dashboardOrder;
    }

    public int getCardColor() {
        return cardColor;
    }
}
