/*
 * A plain holder for a menu entry, built once from the name and two icon ids.
 */
package com.mirito.shinkong.bean;

/**
 * An entry of the home page's popup menu. red marks it as new or unread, and then the
 * iconWithRed drawable is shown.
 */
public class Menu {
    private String name;
    private int icon;
    private int iconWithRed;
    private boolean red;

    public Menu(String name, int icon, int iconWithRed, boolean red) {
        this.name = name;
        this.icon = icon;
        this.iconWithRed = iconWithRed;
        this.red = red;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconWithRed() {
        return iconWithRed;
    }

    public boolean isRed() {
        return red;
    }

    /**
     * Only the red flag can change after construction, so an entry can be marked or cleared in
     * place.
     */
    public void setRed(boolean red) {
        this.red = red;
    }
}
