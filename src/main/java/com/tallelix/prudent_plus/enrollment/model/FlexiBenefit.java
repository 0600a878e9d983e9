/*
 * Carries one flexi benefit as plain text fields: identifiers, display data such as name, logo and
 * brochure, package details, amounts, tax and counts. Every field is a String, even amounts,
 * counts, priority and yes-or-no markers, so any sort, sum or comparison needs the caller to parse
 * the text or match it exactly. There is no validation or derived value; each setter just stores
 * what it is given.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * A flexi benefit offered with a policy, or one of the benefits of the flexi tab.
 */
public class FlexiBenefit implements Serializable {

    /**
     * Nothing here enforces a unique id, and equals is not overridden, so two instances with the
     * same benefitId are still different objects.
     */
    private String benefitId;
    private String benefitName;
    /**
     * The logo can only be written here; the class has no getter for it.
     */
    private String logo;
    private String brochure;
    private String newTag;
    /**
     * employeeAmount, maxAmount, tax and premium are text, so "1200" and "900" sort as strings
     * with "900" after "1200"; numeric ordering or totals must parse first.
     */
    private String employeeAmount;
    private String packageName;
    /**
     * taken, allowAllMembers, singleBenefit and optFlexi hold flag text rather than booleans, so a
     * null value or an unexpected spelling both fail an equality check against the expected text.
     */
    private String taken;
    private String allowAllMembers;
    private String benCatId;
    private String tax;
    private String packageId;
    private String maxAmount;
    private String sumInsType;
    private String otherMemberCount;
    /**
     * Priority is text too, so a plain string sort puts "10" before "2".
     */
    private String priority;
    private String policyType;
    private String partnerName;
    private String maxId;
    /**
     * totalCount and otherMemberCount are strings; adding to them needs Integer.parseInt or
     * similar, which throws on null or empty text.
     */
    private String totalCount;
    private String singleBenefit;
    private String optFlexi;
    private String benefit;
    private String premium;

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public String getBenefitName() {
        return benefitName;
    }

    public void setBenefitName(String benefitName) {
        this.benefitName = benefitName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBrochure() {
        return brochure;
    }

    public void setBrochure(String brochure) {
        this.brochure = brochure;
    }

    public String getNewTag() {
        return newTag;
    }

    public void setNewTag(String newTag) {
        this.newTag = newTag;
    }

    public String getEmployeeAmount() {
        return employeeAmount;
    }

    public void setEmployeeAmount(String employeeAmount) {
        this.employeeAmount = employeeAmount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTaken() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }

    public String getAllowAllMembers() {
        return allowAllMembers;
    }

    public void setAllowAllMembers(String allowAllMembers) {
        this.allowAllMembers = allowAllMembers;
    }

    public String getBenCatId() {
        return benCatId;
    }

    public void setBenCatId(String benCatId) {
        this.benCatId = benCatId;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getSumInsType() {
        return sumInsType;
    }

    public void setSumInsType(String sumInsType) {
        this.sumInsType = sumInsType;
    }

    public String getOtherMemberCount() {
        return otherMemberCount;
    }

    public void setOtherMemberCount(String otherMemberCount) {
        this.otherMemberCount = otherMemberCount;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getSingleBenefit() {
        return singleBenefit;
    }

    public void setSingleBenefit(String singleBenefit) {
        this.singleBenefit = singleBenefit;
    }

    public String getOptFlexi() {
        return optFlexi;
    }

    public void setOptFlexi(String optFlexi) {
        this.optFlexi = optFlexi;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }
}
