/*
 * Holds one sum insured line as mutable fields with plain accessors: strings for amounts, ids and
 * taxes, an int selection, and a list of SumInsuredDetail options. Unlike Coverage, it does not
 * implement Serializable, so an instance cannot be passed where a Serializable is required.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.util.ArrayList;

/**
 * One GPA sum insured line (base or top-up) with its options.
 */
public class CoveragePlan {

    private String type;
    private String sumInsuredNameDisplay;
    private String sumInsured;
    private String sumInsuredId;
    /**
     * premium, sumInsuredPremium and compPremium are three independent strings, and none is worked
     * out from the others here.
     */
    private String premium;
    private String sumInsuredPremium;
    private String compPremium;
    private String siType;
    /**
     * multipalVal is stored as text, and nothing here turns it into a number.
     */
    private String multipalVal;
    /**
     * Starts at 0, the first index, so an unset selection reads like choosing the first option.
     */
    private int selectedPosition;
    /**
     * The list is stored by reference, not copied, and is null until set.
     */
    private ArrayList<SumInsuredDetail> sumInsuredDetails;
    /**
     * baseTax, topupTax and topupSiTax are stored as given; no tax is worked out from the premium
     * here.
     */
    private String baseTax;
    private String topupTax;
    private String topupSiTax;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSumInsuredNameDisplay() {
        return sumInsuredNameDisplay;
    }

    public void setSumInsuredNameDisplay(String sumInsuredNameDisplay) {
        this.sumInsuredNameDisplay = sumInsuredNameDisplay;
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

    public String getCompPremium() {
        return compPremium;
    }

    public void setCompPremium(String compPremium) {
        this.compPremium = compPremium;
    }

    public String getSiType() {
        return siType;
    }

    public void setSiType(String siType) {
        this.siType = siType;
    }

    public String getMultipalVal() {
        return multipalVal;
    }

    public void setMultipalVal(String multipalVal) {
        this.multipalVal = multipalVal;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSumInsuredDetails(ArrayList<SumInsuredDetail> sumInsuredDetails) {
        this.sumInsuredDetails = sumInsuredDetails;
    }

    public void setBaseTax(String baseTax) {
        this.baseTax = baseTax;
    }

    public void setTopupTax(String topupTax) {
        this.topupTax = topupTax;
    }

    public void setTopupSiTax(String topupSiTax) {
        this.topupSiTax = topupSiTax;
    }
}
