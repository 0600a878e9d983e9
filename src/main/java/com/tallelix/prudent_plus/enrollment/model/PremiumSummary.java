/*
 * Holds the premium figures of one enrollment as plain strings, in three parallel groups (base
 * cover, top-up and flexi), each with a visibility value, a premium, a service tax and a total,
 * plus payment flags and messages. No method computes or checks anything: each getter returns
 * exactly what its setter last stored, or null if it was never set. The class implements
 * Serializable without declaring serialVersionUID, so the JVM derives one from the class shape.
 * Adding, removing or retyping a field changes that value and makes copies serialized earlier
 * unreadable.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;

/**
 * The premium figures of an enrollment.
 */
public class PremiumSummary implements Serializable {

    /**
     * Base-cover group. Every value is kept as text as received, and nothing here ties
     * totalPremium to premiumValue plus serviceTax, so a caller that needs that sum must work it
     * out itself.
     */
    private String visible;
    private String premiumValue;
    private String serviceTax;
    private String totalPremium;
    /**
     * The rate is stored as text beside the amounts and no field is derived from it, so changing
     * it does not update serviceTax or totalPremium.
     */
    private String serviceTaxPercent;
    /**
     * Top-up group, with the same shape as the base group but no percent field of its own.
     */
    private String topUpVisible;
    private String topUpPremiumValue;
    private String topUpServiceTax;
    private String topUpTotalPremium;
    /**
     * Flexi group, with the same shape as the base group, including its own service tax percent.
     */
    private String flexiVisible;
    private String flexiPremiumValue;
    private String flexiServiceTax;
    private String flexiTotalPremium;
    private String flexiServiceTaxPercent;
    /**
     * The flags are strings, not booleans, so any test of them compares text, and a flag that was
     * never set comes back as null.
     */
    private String allowPaymentFlag;
    private String differentialFlag;
    /**
     * The messages and the payable amount are stored and returned unchanged.
     */
    private String refundMessage;
    private String payablePremium;
    private String enrollmentMessage;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getPremiumValue() {
        return premiumValue;
    }

    public void setPremiumValue(String premiumValue) {
        this.premiumValue = premiumValue;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getTotalPremium() {
        return totalPremium;
    }

    public void setTotalPremium(String totalPremium) {
        this.totalPremium = totalPremium;
    }

    public String getServiceTaxPercent() {
        return serviceTaxPercent;
    }

    public void setServiceTaxPercent(String serviceTaxPercent) {
        this.serviceTaxPercent = serviceTaxPercent;
    }

    public String getTopUpVisible() {
        return topUpVisible;
    }

    public void setTopUpVisible(String topUpVisible) {
        this.topUpVisible = topUpVisible;
    }

    public String getTopUpPremiumValue() {
        return topUpPremiumValue;
    }

    public void setTopUpPremiumValue(String topUpPremiumValue) {
        this.topUpPremiumValue = topUpPremiumValue;
    }

    public String getTopUpServiceTax() {
        return topUpServiceTax;
    }

    public void setTopUpServiceTax(String topUpServiceTax) {
        this.topUpServiceTax = topUpServiceTax;
    }

    public void setTopUpTotalPremium(String topUpTotalPremium) {
        this.topUpTotalPremium = topUpTotalPremium;
    }

    public String getFlexiVisible() {
        return flexiVisible;
    }

    public void setFlexiVisible(String flexiVisible) {
        this.flexiVisible = flexiVisible;
    }

    public String getFlexiPremiumValue() {
        return flexiPremiumValue;
    }

    public void setFlexiPremiumValue(String flexiPremiumValue) {
        this.flexiPremiumValue = flexiPremiumValue;
    }

    public String getFlexiServiceTax() {
        return flexiServiceTax;
    }

    public void setFlexiServiceTax(String flexiServiceTax) {
        this.flexiServiceTax = flexiServiceTax;
    }

    public String getFlexiTotalPremium() {
        return flexiTotalPremium;
    }

    public void setFlexiTotalPremium(String flexiTotalPremium) {
        this.flexiTotalPremium = flexiTotalPremium;
    }

    public String getFlexiServiceTaxPercent() {
        return flexiServiceTaxPercent;
    }

    public void setFlexiServiceTaxPercent(String flexiServiceTaxPercent) {
        this.flexiServiceTaxPercent = flexiServiceTaxPercent;
    }

    public String getAllowPaymentFlag() {
        return allowPaymentFlag;
    }

    public void setAllowPaymentFlag(String allowPaymentFlag) {
        this.allowPaymentFlag = allowPaymentFlag;
    }

    public String getDifferentialFlag() {
        return differentialFlag;
    }

    public void setDifferentialFlag(String differentialFlag) {
        this.differentialFlag = differentialFlag;
    }

    public String getRefundMessage() {
        return refundMessage;
    }

    public void setRefundMessage(String refundMessage) {
        this.refundMessage = refundMessage;
    }

    public String getPayablePremium() {
        return payablePremium;
    }

    public void setPayablePremium(String payablePremium) {
        this.payablePremium = payablePremium;
    }

    public String getEnrollmentMessage() {
        return enrollmentMessage;
    }

    public void setEnrollmentMessage(String enrollmentMessage) {
        this.enrollmentMessage = enrollmentMessage;
    }
}
