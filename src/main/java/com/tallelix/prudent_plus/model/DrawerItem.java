/*
 * Holds one navigation drawer entry: its title and an int icon. Until the setters run, title is
 * null and icon is 0.
 */
package com.tallelix.prudent_plus.model;

/**
 * An entry of the navigation drawer.
 */
public class DrawerItem {

    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
