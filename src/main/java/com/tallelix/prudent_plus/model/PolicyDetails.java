/*
 * Holds one hospital-search choice as strings. The same type stands for a state (id and name), a
 * city (id and name) or a policy (main and sub type, name, prId and tpaId), and any field a caller
 * did not set stays null. Policy name and tpaId have setters only, so they cannot be read back
 * through this class.
 */
package com.tallelix.prudent_plus.model;

/**
 * A state, city or policy choice of the hospital search.
 */
public class PolicyDetails {

    /**
     * Ids are text, so "01" and "1" are different values; compare them with equals, not ==.
     */
    private String stateId;
    private String stateName;
    private String cityId;
    private String cityName;
    /**
     * Main type and sub type are separate strings, and neither is checked against the other.
     */
    private String policyMainType;
    private String policySubType;
    private String policyName;
    private String prId;
    private String tpaId;

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPolicyMainType() {
        return policyMainType;
    }

    public void setPolicyMainType(String policyMainType) {
        this.policyMainType = policyMainType;
    }

    public String getPolicySubType() {
        return policySubType;
    }

    public void setPolicySubType(String policySubType) {
        this.policySubType = policySubType;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPrId() {
        return prId;
    }

    public void setPrId(String prId) {
        this.prId = prId;
    }

    public void setTpaId(String tpaId) {
        this.tpaId = tpaId;
    }
}
