/*
 * Carries one sum insured choice as text: its amount, id and display name, a type pair, and
 * premiums split at an FCL figure into till-FCL and above-FCL parts, each with a comp variant. The
 * class only stores values and no method derives one field from another, so a caller that sets
 * sumInsured must also set any premium fields it relies on. It does not implement Serializable,
 * unlike PremiumSummary and SumInsuredOption, so writing it, or an object that holds it in a
 * non-transient field, through ObjectOutputStream throws NotSerializableException.
 */
package com.tallelix.prudent_plus.enrollment.model;

/**
 * A sum insured option.
 */
public class SumInsuredDetail {

    private String sumInsured;
    private String sumInsuredId;
    private String displayName;
    private String type;
    private String typeName;
    private String siType;
    /**
     * The sum insured is split into an amount up to the FCL figure and an amount above it; the two
     * are separate strings, and nothing checks that they add up to sumInsured.
     */
    private String fclSumInsured;
    private String aboveFclSumInsured;
    /**
     * Premiums for each side of the FCL split, each with a comp counterpart; all are text, and
     * none is recomputed when the amounts change.
     */
    private String tillFclPremium;
    private String tillFclCompPremium;
    private String aboveFclPremium;
    private String aboveFclCompPremium;
    /**
     * Text like every other field; this class applies it to no amount.
     */
    private String multipleValue;
    private String compPremium;
    private String premium;
    private String sumInsuredPremium;
    private String category;

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getSumInsuredId() {
        return sumInsuredId;
    }

    public void setSumInsuredId(String sumInsuredId) {
        this.sumInsuredId = sumInsuredId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSiType() {
        return siType;
    }

    public void setSiType(String siType) {
        this.siType = siType;
    }

    public String getFclSumInsured() {
        return fclSumInsured;
    }

    public void setFclSumInsured(String fclSumInsured) {
        this.fclSumInsured = fclSumInsured;
    }

    public String getAboveFclSumInsured() {
        return aboveFclSumInsured;
    }

    public void setAboveFclSumInsured(String aboveFclSumInsured) {
        this.aboveFclSumInsured = aboveFclSumInsured;
    }

    public String getTillFclPremium() {
        return tillFclPremium;
    }

    public void setTillFclPremium(String tillFclPremium) {
        this.tillFclPremium = tillFclPremium;
    }

    public String getTillFclCompPremium() {
        return tillFclCompPremium;
    }

    public void setTillFclCompPremium(String tillFclCompPremium) {
        this.tillFclCompPremium = tillFclCompPremium;
    }

    public String getAboveFclPremium() {
        return aboveFclPremium;
    }

    public void setAboveFclPremium(String aboveFclPremium) {
        this.aboveFclPremium = aboveFclPremium;
    }

    public String getAboveFclCompPremium() {
        return aboveFclCompPremium;
    }

    public void setAboveFclCompPremium(String aboveFclCompPremium) {
        this.aboveFclCompPremium = aboveFclCompPremium;
    }

    public String getMultipleValue() {
        return multipleValue;
    }

    public void setMultipleValue(String multipleValue) {
        this.multipleValue = multipleValue;
    }

    public String getCompPremium() {
        return compPremium;
    }

    public void setCompPremium(String compPremium) {
        this.compPremium = compPremium;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getSumInsuredPremium() {
        return sumInsuredPremium;
    }

    public void setSumInsuredPremium(String sumInsuredPremium) {
        this.sumInsuredPremium = sumInsuredPremium;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
