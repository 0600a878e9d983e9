/*
 * Holds one insured member as strings: personal details, the sum-insured label and amount, policy
 * and premium values, e-card and lock-in/lock-out settings, claim figures and ids. Policy name,
 * group name, policy type, age, claim status, balance and approved amount have setters only, so
 * they can be written but not read back through this class. Each field reads as null until its
 * setter runs, and no field is derived from another.
 */
package com.tallelix.prudent_plus.model;

/**
 * An insured member as the insured-details replies list it ("Member1".."MemberN"), or a premium
 * message of the premium text.
 */
public class Member {

    private String beneficiary;
    private String relation;
    private String gender;
    /**
     * The birth date is text in whatever form it was set, and nothing here parses it; age is a
     * separate field that is not kept in step with it.
     */
    private String dob;
    private String sumInsuredDisplayName;
    /**
     * Amounts stay strings, so "900" sorts after "10000"; parse them before comparing or summing.
     */
    private String sumInsured;
    private String policyName;
    private String premium;
    private String groupName;
    private String policyType;
    /**
     * tpaId, ecardType and pmbId are kept as given, and this class neither looks them up nor
     * checks them against each other.
     */
    private String tpaId;
    private String age;
    private String ecardType;
    /**
     * The lock-in and lock-out periods are plain text with no unit or range enforced.
     */
    private String lockInPeriod;
    private String lockOutPeriod;
    private String pmbId;
    private String tpaStatus;
    private String balanceSumInsured;
    private String claimApprovedAmount;
    private String policyId;             // for a premium message: its "msg" text

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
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

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSumInsuredDisplayName() {
        return sumInsuredDisplayName;
    }

    public void setSumInsuredDisplayName(String sumInsuredDisplayName) {
        this.sumInsuredDisplayName = sumInsuredDisplayName;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getTpaId() {
        return tpaId;
    }

    public void setTpaId(String tpaId) {
        this.tpaId = tpaId;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEcardType() {
        return ecardType;
    }

    public void setEcardType(String ecardType) {
        this.ecardType = ecardType;
    }

    public String getLockInPeriod() {
        return lockInPeriod;
    }

    public void setLockInPeriod(String lockInPeriod) {
        this.lockInPeriod = lockInPeriod;
    }

    public String getLockOutPeriod() {
        return lockOutPeriod;
    }

    public void setLockOutPeriod(String lockOutPeriod) {
        this.lockOutPeriod = lockOutPeriod;
    }

    public String getPmbId() {
        return pmbId;
    }

    public void setPmbId(String pmbId) {
        this.pmbId = pmbId;
    }

    public void setTpaStatus(String tpaStatus) {
        this.tpaStatus = tpaStatus;
    }

    public void setBalanceSumInsured(String balanceSumInsured) {
        this.balanceSumInsured = balanceSumInsured;
    }

    public void setClaimApprovedAmount(String claimApprovedAmount) {
        this.claimApprovedAmount = claimApprovedAmount;
    }

    /**
     * Returns whatever was last set, which for a premium message is the message text; the object
     * carries no marker saying which kind it is, so the caller has to know.
     */
    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }
}
