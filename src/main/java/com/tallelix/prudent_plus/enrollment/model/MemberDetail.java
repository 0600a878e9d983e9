/*
 * Holds nominee data and per-policy nominee settings in one object, all as text: nominee and
 * appointee details, share percent, contact data, mandatory and upload flags, coverage, premium,
 * dates and policy references. An instance filled for one use leaves the other use's fields null,
 * and no setter checks or derives anything. Several facts have independent fields, such as dob and
 * dateOfBirth, or relation, relationName and relationId, and nothing keeps them in step.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * A nominee of a GPA or GTL policy, or the nominee rules of a policy.
 */
public class MemberDetail implements Serializable {

    /**
     * nomineeId and nominationId are separate values; setting one does not change the other.
     */
    private String nomineeId;
    private String nominationId;
    private String policyHolderId;
    private String nomineeName;
    private String familyId;
    private String relationName;
    /**
     * Unlike Enrollment's last-date setter, which also writes a second field, setDob touches only
     * dob, so a caller that fills dateOfBirth instead leaves this field null.
     */
    private String dob;
    /**
     * Stored as text, so checking that several nominees' shares add to 100 means parsing each one:
     * "60" and "40" give 100 only after conversion, while joining the strings gives "6040".
     */
    private String sharePercent;
    private String address;
    private String contactNo;
    private String emailId;
    /**
     * relationId, relationName and relation are set independently; changing the id updates neither
     * name.
     */
    private String relationId;
    private String status;
    /**
     * The appointee fields are plain text with no link to the nominee's date of birth; nothing
     * here requires them to be filled.
     */
    private String appointeeName;
    private String appointeeRelationId;
    private String appointeeDob;
    /**
     * These three flags are strings, so tests must compare exact text; a null flag is unequal to
     * every literal, and calling equals on it throws.
     */
    private String nomineeFlag;
    private String nomineeFormMandatoryFlag;
    private String uploadDocumentFlag;
    /**
     * coverage and premium are text amounts and can be used in arithmetic only after parsing.
     */
    private String coverage;
    private String premium;
    private String tier;
    private String occupation;
    private String city;
    /**
     * The start and end dates are raw text, and nothing checks that the end falls after the start.
     */
    private String startDate;
    private String endDate;
    private String reference;
    private String note;
    private String policyNumber;
    private String memberId;
    /**
     * Separate from relationName; the two may hold the same text or differ.
     */
    private String relation;
    private String gender;
    /**
     * A second date of birth field beside dob; each is read and written on its own.
     */
    private String dateOfBirth;
    private String remarks;

    public String getNomineeId() {
        return nomineeId;
    }

    public void setNomineeId(String nomineeId) {
        this.nomineeId = nomineeId;
    }

    public String getNominationId() {
        return nominationId;
    }

    public void setNominationId(String nominationId) {
        this.nominationId = nominationId;
    }

    public void setPolicyHolderId(String policyHolderId) {
        this.policyHolderId = policyHolderId;
    }

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSharePercent() {
        return sharePercent;
    }

    public void setSharePercent(String sharePercent) {
        this.sharePercent = sharePercent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointeeName() {
        return appointeeName;
    }

    public void setAppointeeName(String appointeeName) {
        this.appointeeName = appointeeName;
    }

    public String getAppointeeRelationId() {
        return appointeeRelationId;
    }

    public void setAppointeeRelationId(String appointeeRelationId) {
        this.appointeeRelationId = appointeeRelationId;
    }

    public String getAppointeeDob() {
        return appointeeDob;
    }

    public void setAppointeeDob(String appointeeDob) {
        this.appointeeDob = appointeeDob;
    }

    public String getNomineeFlag() {
        return nomineeFlag;
    }

    public void setNomineeFlag(String nomineeFlag) {
        this.nomineeFlag = nomineeFlag;
    }

    public String getNomineeFormMandatoryFlag() {
        return nomineeFormMandatoryFlag;
    }

    public void setNomineeFormMandatoryFlag(String nomineeFormMandatoryFlag) {
        this.nomineeFormMandatoryFlag = nomineeFormMandatoryFlag;
    }

    public String getUploadDocumentFlag() {
        return uploadDocumentFlag;
    }

    public void setUploadDocumentFlag(String uploadDocumentFlag) {
        this.uploadDocumentFlag = uploadDocumentFlag;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
