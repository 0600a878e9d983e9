/*
 * Serves several lists through one class. Each constructor fills a different subset of fields and
 * leaves the rest null, so which getters return data depends on which constructor built the entry.
 * The static sharedEntries is one list for the whole process, so anything added to it stays until
 * it is cleared.
 */
package com.tallelix.prudent_plus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of the download and claim-checklist lists: its title and URL, or its link name and
 * (Base64 HTML) content, with the policy it belongs to.
 */
public class DocumentEntry {

    /** The checklist entries the expandable list shows. */
    public static List<DocumentEntry> sharedEntries = new ArrayList<DocumentEntry>();

    private String title;
    private String url;
    private String policyType;
    private String sectionName;
    private String policyId;
    private String policyName;
    private String planType;
    private String linkName;
    private String linkContent;

    /**
     * Policy-only forms: every other field, including title and url, stays null.
     */
    public DocumentEntry(String policyName) {
        this.policyName = policyName;
    }

    public DocumentEntry(String policyName, String policyId) {
        this.policyName = policyName;
        this.policyId = policyId;
    }

    /**
     * The three-string form stores title, url and policyType. The four-string form below takes
     * link name and content first, so passing a URL to it stores that URL as a link name without
     * any error.
     */
    public DocumentEntry(String title, String url, String policyType) {
        this.title = title;
        this.url = url;
        this.policyType = policyType;
    }

    public DocumentEntry(String linkName, String linkContent, String policyId, String policyName) {
        this.linkName = linkName;
        this.linkContent = linkContent;
        this.policyId = policyId;
        this.policyName = policyName;
    }

    public DocumentEntry(String title, String url, String policyType, String sectionName,
            String policyId, String policyName, String planType) {
        this.title = title;
        this.url = url;
        this.policyType = policyType;
        this.sectionName = sectionName;
        this.policyId = policyId;
        this.policyName = policyName;
        this.planType = planType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkContent() {
        return linkContent;
    }
}
