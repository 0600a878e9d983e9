/*
 * Holds the loaded static content as strings: a login footer, six tooltip texts and an update
 * value, each set through its own setter. The objects live in the static staticContentList, so the
 * content stays until the process ends or the list changes, and every screen reading index 0 gets
 * the same object. Reading index 0 before the content has loaded throws IndexOutOfBoundsException.
 */
package com.tallelix.prudent_plus.model;

import java.util.ArrayList;

/**
 * The static content the splash and login screens load ("Getstaticcontent"): the login footer,
 * the tooltips and the update flag.
 */
public class PolicyDetails2 {

    /** The content last loaded, at index 0. */
    public static ArrayList<PolicyDetails2> staticContentList = new ArrayList<PolicyDetails2>();

    private String loginFooter;
    private String groupSponsoredTooltip;
    private String groupVoluntaryTooltip;
    /**
     * This tooltip has a setter only, so it cannot be read back through this class.
     */
    private String exclusivePersonalTooltip;
    private String addClaim1Tooltip;
    private String addClaim2Tooltip;
    private String addClaim3Tooltip;
    /**
     * Kept as text as set; whoever reads it decides which values mean an update is due.
     */
    private String update;

    public String getLoginFooter() {
        return loginFooter;
    }

    public void setLoginFooter(String loginFooter) {
        this.loginFooter = loginFooter;
    }

    public String getGroupSponsoredTooltip() {
        return groupSponsoredTooltip;
    }

    public void setGroupSponsoredTooltip(String groupSponsoredTooltip) {
        this.groupSponsoredTooltip = groupSponsoredTooltip;
    }

    public String getGroupVoluntaryTooltip() {
        return groupVoluntaryTooltip;
    }

    public void setGroupVoluntaryTooltip(String groupVoluntaryTooltip) {
        this.groupVoluntaryTooltip = groupVoluntaryTooltip;
    }

    public void setExclusivePersonalTooltip(String exclusivePersonalTooltip) {
        this.exclusivePersonalTooltip = exclusivePersonalTooltip;
    }

    public String getAddClaim1Tooltip() {
        return addClaim1Tooltip;
    }

    public void setAddClaim1Tooltip(String addClaim1Tooltip) {
        this.addClaim1Tooltip = addClaim1Tooltip;
    }

    public String getAddClaim2Tooltip() {
        return addClaim2Tooltip;
    }

    public void setAddClaim2Tooltip(String addClaim2Tooltip) {
        this.addClaim2Tooltip = addClaim2Tooltip;
    }

    public String getAddClaim3Tooltip() {
        return addClaim3Tooltip;
    }

    public void setAddClaim3Tooltip(String addClaim3Tooltip) {
        this.addClaim3Tooltip = addClaim3Tooltip;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
