/*
 * Holds one coverage line as mutable String fields plus one int, with plain accessors and no
 * checks, so an unset String reads null and selectedPosition reads 0. Public static lists give
 * every screen in the process one shared copy of the selected, previous, rider, summary, tax,
 * underwriting and message lines. These lists belong to the class rather than to any object, so
 * they outlive single screens and are not written when a Coverage is serialized.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One GTL coverage line: a chosen sum assured, an option, a summary, underwriting or tax row.
 * The static lists hold the GTL enrollment state shared between its screens.
 */
public class Coverage implements Serializable {

    /**
     * The lists are public and not final, so callers may add to, clear or replace them; code still
     * holding an old reference keeps the old list after a replacement.
     */
    public static ArrayList<Coverage> selectedCoverageList = new ArrayList<Coverage>();
    /**
     * previousCoverageList is a separate list from selectedCoverageList, and nothing here copies
     * between them, so a caller must do that itself.
     */
    public static ArrayList<Coverage> previousCoverageList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> topupList = new ArrayList<Coverage>();
    /**
     * Each rider list starts paired with its own backup list. They are distinct objects, so a
     * change to one does not appear in the other unless a caller copies it.
     */
    public static ArrayList<Coverage> topupBackupList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> criticalList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> criticalBackupList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> terminalList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> terminalBackupList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> accidentList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> accidentBackupList = new ArrayList<Coverage>();
    /**
     * The summary, tax, underwriting and message lists start empty and are never cleared here, so
     * they keep items from earlier use until a caller clears them.
     */
    public static ArrayList<Coverage> coverageSummaryList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> taxDetailsList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> underwritingList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> underwritingDetailList = new ArrayList<Coverage>();
    public static ArrayList<Coverage> confirmMessageList = new ArrayList<Coverage>();

    /**
     * typeName and type are separate fields; setting one does not set the other.
     */
    private String typeName;
    private String type;
    private String displayName;
    /**
     * sumInsured and sumInsuredId are set independently, so a caller choosing a new amount must
     * update both to keep them matched.
     */
    private String sumInsured;
    private String sumInsuredId;
    private String siType;
    /**
     * The Fcl amounts and their premiums are separate strings, each stored as given; no sum or
     * split between them is worked out here.
     */
    private String fclSumInsured;
    private String aboveFclSumInsured;
    private String tillFclPremium;
    private String tillFclCompPremium;
    private String aboveFclPremium;
    private String aboveFclCompPremium;
    /**
     * multipleValue is stored as text, and nothing here turns it into a number.
     */
    private String multipleValue;
    /**
     * premium and totalPremium are kept apart; totalPremium is not computed from premium or from
     * any other field.
     */
    private String premium;
    private String totalPremium;
    /**
     * The only int field. It starts at 0, which is also the first index, so an unset selection
     * reads the same as choosing the first option.
     */
    private int selectedPosition;
    private String coverageName;
    private String coverageType;
    /**
     * sumAssured and aboveFclSumAssured are distinct from sumInsured and aboveFclSumInsured, and
     * each is set on its own.
     */
    private String sumAssured;
    private String aboveFclSumAssured;
    /**
     * serviceTax, serviceTaxPercent and finalPremium are all text and none is derived from another
     * here. For example, a caller working out tax from a premium of 1000 at a percent of 18 must
     * parse both strings, compute 180 and set the result itself.
     */
    private String serviceTax;
    private String serviceTaxPercent;
    private String finalPremium;
    /**
     * allowPaymentFlag and differentialFlag are free text, so any check must compare their text.
     */
    private String allowPaymentFlag;
    private String differentialFlag;
    private String refundMessage;
    /**
     * payablePremium is an amount field separate from finalPremium, so the two can hold different
     * values.
     */
    private String payablePremium;
    private String enrollmentMessage;
    /**
     * The per-cover tax fields are stored as given; none is summed into baseTax or serviceTax
     * here.
     */
    private String baseTax;
    private String topupTax;
    private String criticalIllnessTax;
    private String terminalIllnessTax;
    private String accidentRiderTax;
    private String siTax;
    /**
     * underWriting and underwritingStatus further down are separate fields set independently.
     */
    private String underWriting;
    /**
     * The per-cover value fields mirror the per-cover tax fields, but each is stored alone, with
     * no link between a value and its tax.
     */
    private String baseValue;
    private String topupValue;
    private String criticalIllnessValue;
    private String terminalIllnessValue;
    private String accidentRiderValue;
    private String topupConfirmMessage;
    private String criticalConfirmMessage;
    /**
     * insuredDetails is free text stored as given.
     */
    private String insuredDetails;
    /**
     * employeePremium is another premium string, independent of premium and totalPremium.
     */
    private String employeePremium;
    private String policyName;
    private String policyType;
    /**
     * underwritingStatus is read and written independently of underWriting.
     */
    private String underwritingStatus;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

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

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getTotalPremium() {
        return totalPremium;
    }

    public void setTotalPremium(String totalPremium) {
        this.totalPremium = totalPremium;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getCoverageName() {
        return coverageName;
    }

    public void setCoverageName(String coverageName) {
        this.coverageName = coverageName;
    }

    public String getCoverageType() {
        return coverageType;
    }

    public void setCoverageType(String coverageType) {
        this.coverageType = coverageType;
    }

    public String getSumAssured() {
        return sumAssured;
    }

    public void setSumAssured(String sumAssured) {
        this.sumAssured = sumAssured;
    }

    public String getAboveFclSumAssured() {
        return aboveFclSumAssured;
    }

    public void setAboveFclSumAssured(String aboveFclSumAssured) {
        this.aboveFclSumAssured = aboveFclSumAssured;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getServiceTaxPercent() {
        return serviceTaxPercent;
    }

    public void setServiceTaxPercent(String serviceTaxPercent) {
        this.serviceTaxPercent = serviceTaxPercent;
    }

    public String getFinalPremium() {
        return finalPremium;
    }

    public void setFinalPremium(String finalPremium) {
        this.finalPremium = finalPremium;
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

    public String getBaseTax() {
        return baseTax;
    }

    public void setBaseTax(String baseTax) {
        this.baseTax = baseTax;
    }

    public void setTopupTax(String topupTax) {
        this.topupTax = topupTax;
    }

    public void setCriticalIllnessTax(String criticalIllnessTax) {
        this.criticalIllnessTax = criticalIllnessTax;
    }

    public void setTerminalIllnessTax(String terminalIllnessTax) {
        this.terminalIllnessTax = terminalIllnessTax;
    }

    public void setAccidentRiderTax(String accidentRiderTax) {
        this.accidentRiderTax = accidentRiderTax;
    }

    public void setSiTax(String siTax) {
        this.siTax = siTax;
    }

    public String getUnderWriting() {
        return underWriting;
    }

    public void setUnderWriting(String underWriting) {
        this.underWriting = underWriting;
    }

    public String getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(String baseValue) {
        this.baseValue = baseValue;
    }

    public String getTopupValue() {
        return topupValue;
    }

    public void setTopupValue(String topupValue) {
        this.topupValue = topupValue;
    }

    public String getCriticalIllnessValue() {
        return criticalIllnessValue;
    }

    public void setCriticalIllnessValue(String criticalIllnessValue) {
        this.criticalIllnessValue = criticalIllnessValue;
    }

    public String getTerminalIllnessValue() {
        return terminalIllnessValue;
    }

    public void setTerminalIllnessValue(String terminalIllnessValue) {
        this.terminalIllnessValue = terminalIllnessValue;
    }

    public String getAccidentRiderValue() {
        return accidentRiderValue;
    }

    public void setAccidentRiderValue(String accidentRiderValue) {
        this.accidentRiderValue = accidentRiderValue;
    }

    public void setTopupConfirmMessage(String topupConfirmMessage) {
        this.topupConfirmMessage = topupConfirmMessage;
    }

    public void setCriticalConfirmMessage(String criticalConfirmMessage) {
        this.criticalConfirmMessage = criticalConfirmMessage;
    }

    public String getInsuredDetails() {
        return insuredDetails;
    }

    public void setInsuredDetails(String insuredDetails) {
        this.insuredDetails = insuredDetails;
    }

    public String getEmployeePremium() {
        return employeePremium;
    }

    public void setEmployeePremium(String employeePremium) {
        this.employeePremium = employeePremium;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getUnderwritingStatus() {
        return underwritingStatus;
    }

    public void setUnderwritingStatus(String underwritingStatus) {
        this.underwritingStatus = underwritingStatus;
    }
}
