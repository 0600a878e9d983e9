/*
 * Holds four String fields for one summary line, with plain accessors. It is Serializable and
 * every field is a String, so an instance can be serialized as it stands.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * One GPA coverage line of the summary.
 */
public class CoverageItem implements Serializable {

    private String coverageName;
    private String sumInsured;
    private String displayName;
    /**
     * premium is text as given; totals need parsing by the caller.
     */
    private String premium;

    public String getCoverageName() {
        return coverageName;
    }

    public void setCoverageName(String coverageName) {
        this.coverageName = coverageName;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }
}
