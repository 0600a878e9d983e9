/*
 * Holds one alert's data, and a static alertList that the whole process shares for the alert
 * screen. The constructor sets every field, and only alertStatus has a setter. A status change
 * therefore updates the object in place, and every reference to it sees the change, including the
 * one in alertList.
 */
package com.tallelix.prudent_plus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert of the alerts screen. Short and detailed content are Base64 HTML.
 */
public class AlertItem {

    /** The alerts the expandable list shows. */
    public static List<AlertItem> alertList = new ArrayList<AlertItem>();

    private int number;
    private int alertId;
    private String shortContent;
    private String detailedContent;
    private String fromDate;
    private String tillDate;
    private String alertType;
    private String redirectUrl;
    private String alertStatus;

    /**
     * Arguments are stored as passed, nulls included. The Base64 content is not decoded here, so
     * whoever displays short or detailed content must decode it.
     */
    public AlertItem(int number, int alertId, String shortContent, String detailedContent,
            String fromDate, String tillDate, String alertType, String redirectUrl,
            String alertStatus) {
        this.number = number;
        this.alertId = alertId;
        this.shortContent = shortContent;
        this.detailedContent = detailedContent;
        this.fromDate = fromDate;
        this.tillDate = tillDate;
        this.alertType = alertType;
        this.redirectUrl = redirectUrl;
        this.alertStatus = alertStatus;
    }

    public int getAlertId() {
        return alertId;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getDetailedContent() {
        return detailedContent;
    }

    public String getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(String alertStatus) {
        this.alertStatus = alertStatus;
    }
}
