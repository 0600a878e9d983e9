/*
 * Pairs a help-center level's name with its list of contacts; setItems keeps the list reference
 * itself, and both values read as null until they are set.
 */
package com.tallelix.prudent_plus.model;

import java.util.ArrayList;

/**
 * A level of the help center with its contacts.
 */
public class HelpGroup {

    private String name;
    private ArrayList<ContactDetail> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ContactDetail> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContactDetail> items) {
        this.items = items;
    }
}
