/*
 * Holds one spinner entry's policy id, name, type and sub type, a tpaId and three e-card values,
 * all as strings. The two-argument constructor sets only the id and name, and the no-argument one
 * sets nothing, so every other field is null until its setter runs. Sub type has a setter only and
 * cannot be read back through this class.
 */
package com.tallelix.prudent_plus.model;

/**
 * A policy offered in a policy spinner: its id (pr_id), name and type, with the e-card
 * and hospital-search values some screens keep with it.
 */
public class PolicyItem {

    /**
     * The id is text as set, so "01" and "1" differ when matched with equals.
     */
    private String policyId;
    private String policyName;
    private String policyType;
    private String policySubType;
    private String tpaId;
    /**
     * The two e-card flags and ecardType are independent, and none is checked against the others
     * here.
     */
    private String ecardIntFlag;
    private String perLifeEcardFlag;
    private String ecardType;

    public PolicyItem() {
    }

    public PolicyItem(String policyId, String policyName) {
        this.policyId = policyId;
        this.policyName = policyName;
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

    public void setPolicySubType(String policySubType) {
        this.policySubType = policySubType;
    }

    public String getTpaId() {
        return tpaId;
    }

    public void setTpaId(String tpaId) {
        this.tpaId = tpaId;
    }

    public String getEcardIntFlag() {
        return ecardIntFlag;
    }

    public void setEcardIntFlag(String ecardIntFlag) {
        this.ecardIntFlag = ecardIntFlag;
    }

    public String getPerLifeEcardFlag() {
        return perLifeEcardFlag;
    }

    public void setPerLifeEcardFlag(String perLifeEcardFlag) {
        this.perLifeEcardFlag = perLifeEcardFlag;
    }

    public String getEcardType() {
        return ecardType;
    }

    public void setEcardType(String ecardType) {
        this.ecardType = ecardType;
    }
}
