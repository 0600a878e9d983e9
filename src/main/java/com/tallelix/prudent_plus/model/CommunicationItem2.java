/*
 * Holds one support request of the previous-queries list as strings fixed at construction: its id,
 * summary, category, and the dates of request and response. There are no setters, so a changed
 * request needs a new instance.
 */
package com.tallelix.prudent_plus.model;

/**
 * A support request of the previous-queries list.
 */
public class CommunicationItem2 {

    private String comId;
    private String summary;
    private String category;
    private String subCategory;
    private String dateOfRequest;
    private String dateOfResponse;

    /**
     * The dates are kept as text, so no format is checked or converted here, and dateOfResponse
     * holds whatever the caller passes, null included.
     */
    public CommunicationItem2(String comId, String summary, String category, String dateOfRequest,
            String dateOfResponse) {
        this.comId = comId;
        this.summary = summary;
        this.category = category;
        this.dateOfRequest = dateOfRequest;
        this.dateOfResponse = dateOfResponse;
    }

    public String getComId() {
        return comId;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getDateOfRequest() {
        return dateOfRequest;
    }

    public String getDateOfResponse() {
        return dateOfResponse;
    }
}
