/*
 * Holds a plan's terms as text: tenure, renewability, plan and product identity, sum assured, age
 * and sum limits, waiting period, cost-sharing fields, room rent, network, remark and category.
 * Every setter only stores its argument. Getters exist only for tenure, renewable, planId and
 * productName.
 */
package com.tallelix.prudent_plus.enrollment.model;

/**
 * The payment request returned when an enrollment is confirmed.
 */
public class MemberPlan {

    /**
     * tenure and waitingPeriod carry no unit in the code and are kept exactly as supplied.
     */
    private String tenure;
    private String renewable;
    private String planId;
    private String productCode;
    private String productName;
    private String sumAssured;
    /**
     * enabled is a text flag, so its meaning depends on the exact string stored; a null value
     * matches no expected text.
     */
    private String enabled;
    /**
     * The limits are text with no link to each other, so a minAge above maxAge, or a minSum above
     * maxSum, is stored without complaint; comparing them requires parsing, since "9" sorts after
     * "10" as text.
     */
    private String minAge;
    private String maxAge;
    private String minSum;
    private String maxSum;
    private String waitingPeriod;
    private String deductible;
    private String copay;
    private String roomRent;
    private String network;
    private String remark;
    private String category;

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getRenewable() {
        return renewable;
    }

    public void setRenewable(String renewable) {
        this.renewable = renewable;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSumAssured(String sumAssured) {
        this.sumAssured = sumAssured;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public void setMinSum(String minSum) {
        this.minSum = minSum;
    }

    public void setMaxSum(String maxSum) {
        this.maxSum = maxSum;
    }

    public void setWaitingPeriod(String waitingPeriod) {
        this.waitingPeriod = waitingPeriod;
    }

    public void setDeductible(String deductible) {
        this.deductible = deductible;
    }

    public void setCopay(String copay) {
        this.copay = copay;
    }

    public void setRoomRent(String roomRent) {
        this.roomRent = roomRent;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
