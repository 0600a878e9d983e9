/*
 * Holds one policy card of the enrollment list as a serializable bean, plus three shared static
 * lists named for pending, approved and rejected cards. Nearly every field is a String, including
 * the premium, counts, dates and flags, so callers parse and compare the text themselves. Only
 * score is an int and documents a list. Fields start as null (score as 0) and are filled one at a
 * time through setters, with no checks or conversion on the way in.
 */
package com.tallelix.prudent_plus.enrollment.model;

import com.tallelix.prudent_plus.model.BenefitDocument;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A policy card of the enrollment list. The static lists hold the cards of the last load.
 */
public class Enrollment implements Serializable {

    /**
     * These lists are static, so one list per process is shared by every caller and outlives any
     * single Enrollment. Java serialization skips static fields, so serializing a card never
     * carries these lists with it. Nothing in this class clears them, so cards from an earlier
     * load stay until a caller clears or replaces the list.
     */
    public static ArrayList<Enrollment> pendingEnrollments = new ArrayList<Enrollment>();
    /**
     * This is a plain ArrayList like the pending list, and any code may add to it or replace it.
     */
    public static ArrayList<Enrollment> approvedEnrollments = new ArrayList<Enrollment>();
    public static ArrayList<Enrollment> rejectedEnrollments = new ArrayList<Enrollment>();

    /**
     * Values are kept as raw text with no parsing, and an unset field stays null. Comparisons
     * should put the literal first or check for null.
     */
    private String prType;
    private String policyId;
    private String policyName;
    private String policyType;
    private String enrollmentStatus;
    private String insurerName;
    private String insurerLogoUrl;
    /**
     * The premium is stored as text, so any arithmetic or formatting needs the caller to parse it.
     * A null or non-numeric value only surfaces at that point.
     */
    private String policyPremium;
    private String paymentEnabled;
    private String makePaymentFlag;
    private String lastDate;
    /**
     * Days remaining is text rather than a number, and this class does not tie it to lastDate, so
     * setting one never updates the other.
     */
    private String daysRemaining;
    private String toolTip;
    private String learnMoreFlag;
    private String status;
    private String ratingNote;
    /**
     * The setter stores the given list and the getter hands back that same list, so changes made
     * through either one are seen by the card. Serializing a card also writes this list, which
     * succeeds only if every BenefitDocument in it is serializable.
     */
    private ArrayList<BenefitDocument> documents;
    /**
     * Group values are text as well, so groupMaxCount has to be parsed before it can bound
     * anything.
     */
    private String groupMaxCount;
    private String groupId;
    private String groupPolicyId;
    private String groupPolicyName;
    private String ratingCode;
    private String ratingValue;
    private String linkedPolicyId;
    private String levelName;
    /**
     * This is the only numeric field, and it defaults to 0 when never set. That default cannot be
     * told apart from a real score of 0.
     */
    private int score;
    private String ratingDate;
    private String allowPaymentFlag;
    private String differentialPremiumFlag;
    private String refundMessage;
    private String fileName;
    private String mappingFlag;
    private String mapExistingPolicyFlag;
    private String mappedPolicyId;
    private String popUpResult;

    public String getPrType() {
        return prType;
    }

    public void setPrType(String prType) {
        this.prType = prType;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public void setEnrollmentStatus(String enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public String getInsurerName() {
        return insurerName;
    }

    public void setInsurerName(String insurerName) {
        this.insurerName = insurerName;
    }

    public String getInsurerLogoUrl() {
        return insurerLogoUrl;
    }

    public void setInsurerLogoUrl(String insurerLogoUrl) {
        this.insurerLogoUrl = insurerLogoUrl;
    }

    public String getPolicyPremium() {
        return policyPremium;
    }

    public void setPolicyPremium(String policyPremium) {
        this.policyPremium = policyPremium;
    }

    public String getPaymentEnabled() {
        return paymentEnabled;
    }

    public void setPaymentEnabled(String paymentEnabled) {
        this.paymentEnabled = paymentEnabled;
    }

    public String getMakePaymentFlag() {
        return makePaymentFlag;
    }

    public void setMakePaymentFlag(String makePaymentFlag) {
        this.makePaymentFlag = makePaymentFlag;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getDaysRemaining() {
        return daysRemaining;
    }

    public void setDaysRemaining(String daysRemaining) {
        this.daysRemaining = daysRemaining;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getLearnMoreFlag() {
        return learnMoreFlag;
    }

    public void setLearnMoreFlag(String learnMoreFlag) {
        this.learnMoreFlag = learnMoreFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRatingNote() {
        return ratingNote;
    }

    public void setRatingNote(String ratingNote) {
        this.ratingNote = ratingNote;
    }

    public ArrayList<BenefitDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<BenefitDocument> documents) {
        this.documents = documents;
    }

    public String getGroupMaxCount() {
        return groupMaxCount;
    }

    public void setGroupMaxCount(String groupMaxCount) {
        this.groupMaxCount = groupMaxCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupPolicyId() {
        return groupPolicyId;
    }

    public void setGroupPolicyId(String groupPolicyId) {
        this.groupPolicyId = groupPolicyId;
    }

    public String getGroupPolicyName() {
        return groupPolicyName;
    }

    public void setGroupPolicyName(String groupPolicyName) {
        this.groupPolicyName = groupPolicyName;
    }

    public String getRatingCode() {
        return ratingCode;
    }

    public void setRatingCode(String ratingCode) {
        this.ratingCode = ratingCode;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setLinkedPolicyId(String linkedPolicyId) {
        this.linkedPolicyId = linkedPolicyId;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRatingDate() {
        return ratingDate;
    }

    public void setRatingDate(String ratingDate) {
        this.ratingDate = ratingDate;
    }

    public String getAllowPaymentFlag() {
        return allowPaymentFlag;
    }

    public void setAllowPaymentFlag(String allowPaymentFlag) {
        this.allowPaymentFlag = allowPaymentFlag;
    }

    public String getDifferentialPremiumFlag() {
        return differentialPremiumFlag;
    }

    public void setDifferentialPremiumFlag(String differentialPremiumFlag) {
        this.differentialPremiumFlag = differentialPremiumFlag;
    }

    public String getRefundMessage() {
        return refundMessage;
    }

    public void setRefundMessage(String refundMessage) {
        this.refundMessage = refundMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMappingFlag() {
        return mappingFlag;
    }

    public void setMappingFlag(String mappingFlag) {
        this.mappingFlag = mappingFlag;
    }

    public String getMapExistingPolicyFlag() {
        return mapExistingPolicyFlag;
    }

    public void setMapExistingPolicyFlag(String mapExistingPolicyFlag) {
        this.mapExistingPolicyFlag = mapExistingPolicyFlag;
    }

    public void setMappedPolicyId(String mappedPolicyId) {
        this.mappedPolicyId = mappedPolicyId;
    }

    public String getPopUpResult() {
        return popUpResult;
    }

    public void setPopUpResult(String popUpResult) {
        this.popUpResult = popUpResult;
    }
}
