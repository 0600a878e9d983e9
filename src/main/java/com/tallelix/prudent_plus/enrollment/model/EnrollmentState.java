package com.tallelix.prudent_plus.enrollment.model;

import java.util.ArrayList;

/**
 * State the GMC enrollment steps share: the member lists that back navigation reopens and
 * whether a popup or form is open on the current step. The steps read the first entry of states.
 */
public class EnrollmentState {

    public static ArrayList<EnrollmentState> states = new ArrayList<EnrollmentState>();

    private ArrayList<InsuredMember> baseMembers;
    private ArrayList<Beneficiary> topUpList;
    private ArrayList<InsuredMember> topUpMembers;
    private ArrayList<InsuredMember> baseSummaries;
    private ArrayList<FlexiBenefit> pendingSelections;
    private ArrayList<FlexiMember> pendingDetails;
    private boolean popupOpen;

    public ArrayList<InsuredMember> getBaseMembers() {
        return baseMembers;
    }

    public void setBaseMembers(ArrayList<InsuredMember> baseMembers) {
        this.baseMembers = baseMembers;
    }

    public ArrayList<Beneficiary> getTopUpList() {
        return topUpList;
    }

    public void setTopUpList(ArrayList<Beneficiary> topUpList) {
        this.topUpList = topUpList;
    }

    public ArrayList<InsuredMember> getTopUpMembers() {
        return topUpMembers;
    }

    public void setTopUpMembers(ArrayList<InsuredMember> topUpMembers) {
        this.topUpMembers = topUpMembers;
    }

    public ArrayList<InsuredMember> getBaseSummaries() {
        return baseSummaries;
    }

    public ArrayList<FlexiBenefit> getPendingSelections() {
        return pendingSelections;
    }

    public ArrayList<FlexiMember> getPendingDetails() {
        return pendingDetails;
    }

    public boolean isPopupOpen() {
        return popupOpen;
    }

    public void setPopupOpen(boolean popupOpen) {
        this.popupOpen = popupOpen;
    }
}
