/*
 * Holds one insured row as strings: the details text, the sum-insured label and amount, the
 * employee premium, the policy name and the policy type. Policy name and type have setters only,
 * so just the first four of the six fields can be read back through this class.
 */
package com.tallelix.prudent_plus.model;

/**
 * A base or top-up insured row of the GPA/GTL/voluntary coverage replies ("Number 1".."Number N").
 */
public class InsuredDetail {

    private String insuredDetails;
    private String sumInsNameDisplay;
    /**
     * Sum and premium are text as set, so any arithmetic or comparison needs a parse first.
     */
    private String sumInsured;
    private String empPremium;
    private String policyName;
    private String policyType;

    public String getInsuredDetails() {
        return insuredDetails;
    }

    public void setInsuredDetails(String insuredDetails) {
        this.insuredDetails = insuredDetails;
    }

    public String getSumInsNameDisplay() {
        return sumInsNameDisplay;
    }

    public void setSumInsNameDisplay(String sumInsNameDisplay) {
        this.sumInsNameDisplay = sumInsNameDisplay;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getEmpPremium() {
        return empPremium;
    }

    public void setEmpPremium(String empPremium) {
        this.empPremium = empPremium;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }
}
