/*
 * Pairs a benefit manual's file name with its URL as plain strings. It is Serializable with a
 * derived serialVersionUID, so changing its fields makes older serialized copies unreadable.
 */
package com.tallelix.prudent_plus.model;

import java.io.Serializable;

/**
 * A benefit manual file of a policy.
 */
public class BenefitDocument implements Serializable {

    private String fileName;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
