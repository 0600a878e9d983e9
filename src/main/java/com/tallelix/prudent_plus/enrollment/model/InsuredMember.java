/*
 * Holds one covered member: identity fields, relation and gender, the chosen sum insured with its
 * id and name, claim and balance figures, and the list of sum insured options. Every scalar value
 * except minRequired is text, and nothing here cross-checks them, so the stored saId need not
 * match any entry in sumInsuredOptions.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A covered member with his sum insured options and claim amounts.
 */
public class InsuredMember implements Serializable {

    private String ohId;
    private String beneficiary;
    /**
     * The date of birth is raw text in whatever format was supplied; no parsing or date check
     * happens here.
     */
    private String dob;
    private String frId;
    private String relation;
    private String gender;
    private String saId;
    private String saName;
    private String pmbId;
    /**
     * The balance, approved claim amount, sum insured and premium are each stored as given. The
     * balance is not computed from the sum insured minus approved claims, so a caller that changes
     * one has to refresh the others.
     */
    private String balanceSumInsured;
    private String claimApprovedAmount;
    private String tpaStatus;
    private String sumInsured;
    private String premium;
    /**
     * Null until set, and stored by reference, so the caller's list and this member share any
     * later changes.
     */
    private ArrayList<SumInsuredOption> sumInsuredOptions;
    /**
     * An int, so it reads 0 on a new member until setMinRequired runs.
     */
    private int minRequired;
    /**
     * A text flag; compare it by exact value, since a null flag matches nothing.
     */
    private String selectableFlag;

    public void setOhId(String ohId) {
        this.ohId = ohId;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFrId(String frId) {
        this.frId = frId;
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

    public String getSaId() {
        return saId;
    }

    public void setSaId(String saId) {
        this.saId = saId;
    }

    public String getSaName() {
        return saName;
    }

    public void setSaName(String saName) {
        this.saName = saName;
    }

    public String getPmbId() {
        return pmbId;
    }

    public void setPmbId(String pmbId) {
        this.pmbId = pmbId;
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

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public ArrayList<SumInsuredOption> getSumInsuredOptions() {
        return sumInsuredOptions;
    }

    public void setSumInsuredOptions(ArrayList<SumInsuredOption> sumInsuredOptions) {
        this.sumInsuredOptions = sumInsuredOptions;
    }

    public int getMinRequired() {
        return minRequired;
    }

    public void setMinRequired(int minRequired) {
        this.minRequired = minRequired;
    }

    public String getSelectableFlag() {
        return selectableFlag;
    }

    public void setSelectableFlag(String selectableFlag) {
        this.selectableFlag = selectableFlag;
    }
}
