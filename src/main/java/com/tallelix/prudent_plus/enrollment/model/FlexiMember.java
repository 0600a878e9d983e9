/*
 * Records one member's enrolment in a flexi benefit as text: the relation, the member and benefit
 * names, the package name and two price figures. Both prices are strings, so totals across members
 * need parsing first.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * A member enrolled in a flexi benefit.
 */
public class FlexiMember implements Serializable {

    private String relation;
    private String benefitName;
    private String memberName;
    private String packageName;
    /**
     * Kept apart from premiumValue; neither is derived from the other, and nothing here keeps them
     * in step.
     */
    private String amountWithGst;
    private String premiumValue;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getBenefitName() {
        return benefitName;
    }

    public void setBenefitName(String benefitName) {
        this.benefitName = benefitName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAmountWithGst() {
        return amountWithGst;
    }

    public void setAmountWithGst(String amountWithGst) {
        this.amountWithGst = amountWithGst;
    }

    public String getPremiumValue() {
        return premiumValue;
    }

    public void setPremiumValue(String premiumValue) {
        this.premiumValue = premiumValue;
    }
}
