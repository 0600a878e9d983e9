/*
 * Holds one plan row as text: the sum insured and its display label, the premium, the remaining
 * balance, the approved claim amount, the claim status and a premium note, plus the list of
 * members the row covers. Each field is written and read through a plain getter and setter pair,
 * so nothing here is parsed, checked or derived, and an unset field reads as null.
 */
package com.tallelix.prudent_plus.model;

import java.util.ArrayList;

/**
 * One plan row of insured members: the group's sum insured, premium and claim figures, and the
 * members it covers.
 */
public class GmcInsuredItem {

    /**
     * Amounts are kept as strings, so the caller has to parse them before comparing or adding
     * them; compared as text, "900" sorts after "10000".
     */
    private String sumInsured;
    private String sumInsuredDisplayName;
    private String premium;
    private String balanceSumInsured;
    private String claimApprovedAmount;
    private String tpaStatus;            // claim status, e.g. "Settled"
    private String policyId;             // premium note ("msg") matched by position
    /**
     * setMembers stores the list reference itself, so later changes to that list show through
     * getMembers.
     */
    private ArrayList<Member> members;

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getSumInsuredDisplayName() {
        return sumInsuredDisplayName;
    }

    public void setSumInsuredDisplayName(String sumInsuredDisplayName) {
        this.sumInsuredDisplayName = sumInsuredDisplayName;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getBalanceSumInsured() {
        return balanceSumInsured;
    }

    public void setBalanceSumInsured(String balanceSumInsured) {
        this.balanceSumInsured = balanceSumInsured;
    }

    public String getClaimApprovedAmount() {
        return claimApprovedAmount;
    }

    public void setClaimApprovedAmount(String claimApprovedAmount) {
        this.claimApprovedAmount = claimApprovedAmount;
    }

    public String getTpaStatus() {
        return tpaStatus;
    }

    public void setTpaStatus(String tpaStatus) {
        this.tpaStatus = tpaStatus;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }
}
