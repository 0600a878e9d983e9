/*
 * Holds one member as eleven String fields, each with a getter and setter. Nothing is parsed,
 * checked or derived, so each value stays the exact text it was set to, and an unset field reads
 * null.
 */
package com.tallelix.prudent_plus.enrollment.model;

/**
 * A family member offered for a flexi benefit, as the service lists it.
 */
public class AddedMember {

    private String frId;
    private String phId;
    /**
     * The three name parts are stored apart and no full name is built here, so a caller joining
     * them must handle a null middle name.
     */
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * dob and doe are plain text with no date format enforced; comparing them needs parsing by the
     * caller.
     */
    private String dob;
    private String doe;
    /**
     * flexiSelected is a String rather than a boolean, so callers test its text.
     */
    private String flexiSelected;
    private String gender;
    private String relation;
    /**
     * memberFlag is also free text, and its setter accepts any value, including null.
     */
    private String memberFlag;

    public String getFrId() {
        return frId;
    }

    public void setFrId(String frId) {
        this.frId = frId;
    }

    public String getPhId() {
        return phId;
    }

    public void setPhId(String phId) {
        this.phId = phId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDoe() {
        return doe;
    }

    public void setDoe(String doe) {
        this.doe = doe;
    }

    public String getFlexiSelected() {
        return flexiSelected;
    }

    public void setFlexiSelected(String flexiSelected) {
        this.flexiSelected = flexiSelected;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(String memberFlag) {
        this.memberFlag = memberFlag;
    }
}
