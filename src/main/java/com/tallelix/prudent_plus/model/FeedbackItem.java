/*
 * Holds any of three kinds of claim feedback record, chosen by constructor: one string gives the
 * rating form, three give the reason form, and nine give the request form. Fields outside the
 * chosen form stay null, so a getter returns data only for the kind that built the object. There
 * are no setters, so an item is fixed once built.
 */
package com.tallelix.prudent_plus.model;

/**
 * A claim feedback request, a feedback reason or a rating limit of the claim feedback screen.
 */
public class FeedbackItem {

    private String feedbackType;
    private String hospitalName;
    private String patientName;
    private String amount;
    private String claimNo;
    private String notificationId;
    private String relation;
    private String date;
    private String dependent;
    private String reasonId;
    private String policyName;           // the reason text the spinner shows
    private String mandatoryFlag;
    private String ratings;

    public FeedbackItem(String ratings) {
        this.ratings = ratings;
    }

    /**
     * Reason form. mandatoryFlag is stored as text, so any check of it compares strings.
     */
    public FeedbackItem(String reasonId, String policyName, String mandatoryFlag) {
        this.reasonId = reasonId;
        this.policyName = policyName;
        this.mandatoryFlag = mandatoryFlag;
    }

    /**
     * Request form: nine strings in a fixed order, all of one type, so the compiler cannot catch
     * two swapped arguments such as claimNo and notificationId. The amount and date stay text and
     * are not parsed.
     */
    public FeedbackItem(String feedbackType, String hospitalName, String patientName, String amount,
            String claimNo, String notificationId, String relation, String date, String dependent) {
        this.feedbackType = feedbackType;
        this.hospitalName = hospitalName;
        this.patientName = patientName;
        this.amount = amount;
        this.claimNo = claimNo;
        this.notificationId = notificationId;
        this.relation = relation;
        this.date = date;
        this.dependent = dependent;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getAmount() {
        return amount;
    }

    public String getClaimNo() {
        return claimNo;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getRelation() {
        return relation;
    }

    public String getDate() {
        return date;
    }

    public String getReasonId() {
        return reasonId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getMandatoryFlag() {
        return mandatoryFlag;
    }

    public String getRatings() {
        return ratings;
    }
}
