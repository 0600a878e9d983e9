/*
 * Pairs a category id, read through getId, with a name that is set in the constructor and exposed
 * as a public, writable field.
 */
package com.tallelix.prudent_plus.model;

/**
 * A category of support requests.
 */
public class SupportCategory {

    private String id;
    public String name;

    public SupportCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
