/*
 * Holds one help-center contact as five strings: the level it belongs to, and the person's name,
 * designation, phone number and email. Each getter returns what its setter stored, or null if none
 * was set. Nothing is validated, so a malformed number or address passes through unchanged.
 */
package com.tallelix.prudent_plus.model;

/**
 * A contact person of the help center.
 */
public class ContactDetail {

    private String level;
    private String empName;
    private String designation;
    private String contactNo;
    private String emailId;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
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
}
