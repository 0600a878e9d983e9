package com.tallelix.prudent_plus.model;

/**
 * A rating a support reply can be given.
 */
public class RatingItem {

    private String id;
    private String name;

    public RatingItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
