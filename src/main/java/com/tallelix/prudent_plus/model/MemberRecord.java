package com.tallelix.prudent_plus.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in employee, as the login screens (LoginActivity, LoginViaOTPActivity, DemoActivity,
 * PinActivity) fill it from the login reply. Screens read it through allMembers.get(0).
 * The field names are the ones the screens use; the comment on each field names the value it
 * holds (keys of "employeedetail", "PolicyFlag" and "FLEXIFLAG").
 */
public class MemberRecord implements Serializable {

    /** The signed-in member at index 0; replaced at each login. */
    public static ArrayList<MemberRecord> allMembers = new ArrayList<MemberRecord>();

    private String postalCode;          // ClientID
    private String state;               // Polholderid
    private String district;            // name
    private String paymentMode;         // feedback_username
    private String country;             // client
    private String mobile;              // address
    private String email;               // email
    private String endDate;             // personal_email
    private String maturityDate;        // Mobileno
    private String website;             // claimIntimationFlag
    private String nationality;         // EmpCode
    private String occupation;          // LoginStatus
    private String maritalStatus;       // ProfileComp
    private String gender;              // ChangePwdCofig
    private String dateOfBirth;         // ChangePwd
    private String changeOldPwd90;      // Change_OLD_PWD_90
    private String nomineeName;         // AccessToken
    private String marqueeText;         // marqueetext
    private String startDate;           // QuickAccessDFAFlg
    private String remarks;             // device IMEI
    private String city;                // FeedbackFlag
    private String policyStatus;        // QuickAccessFlg
    private String proposalNumber;      // MobVerifyFlg
    private String policyNumber;        // pending policies flag, "N" at login
    private String alias;               // isDownloadForm
    private String nextDueDate;         // isNominationFlag
    private String gmcFlag;             // PolicyFlag.GMC
    private String gpaFlag;             // PolicyFlag.GPA
    private String gtlFlag;             // PolicyFlag.GTL
    private String voluntaryPolicyFlag; // PolicyFlag.Voluntary_Pol
    private String topUpFlag;           // PolicyFlag.TopUp
    private String premiumMode;         // FLEXIFLAG.GMCFLEXI
    private String gpaFlexiFlag;        // FLEXIFLAG.GPAFLEXI
    private String gtlFlexiFlag;        // FLEXIFLAG.GTLFLEXI
    private String flexiFlag;           // FLEXIFLAG.FLEXI
    private String bankName;            // password typed at login, "" until then
    private boolean verified;           // signed in

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getChangeOldPwd90() {
        return changeOldPwd90;
    }

    public void setChangeOldPwd90(String changeOldPwd90) {
        this.changeOldPwd90 = changeOldPwd90;
    }

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName;
    }

    public String getMarqueeText() {
        return marqueeText;
    }

    public void setMarqueeText(String marqueeText) {
        this.marqueeText = marqueeText;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPolicyStatus() {
        return policyStatus;
    }

    public void setPolicyStatus(String policyStatus) {
        this.policyStatus = policyStatus;
    }

    public String getProposalNumber() {
        return proposalNumber;
    }

    public void setProposalNumber(String proposalNumber) {
        this.proposalNumber = proposalNumber;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(String nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    public String getGmcFlag() {
        return gmcFlag;
    }

    public void setGmcFlag(String gmcFlag) {
        this.gmcFlag = gmcFlag;
    }

    public String getGpaFlag() {
        return gpaFlag;
    }

    public void setGpaFlag(String gpaFlag) {
        this.gpaFlag = gpaFlag;
    }

    public String getGtlFlag() {
        return gtlFlag;
    }

    public void setGtlFlag(String gtlFlag) {
        this.gtlFlag = gtlFlag;
    }

    public String getVoluntaryPolicyFlag() {
        return voluntaryPolicyFlag;
    }

    public void setVoluntaryPolicyFlag(String voluntaryPolicyFlag) {
        this.voluntaryPolicyFlag = voluntaryPolicyFlag;
    }

    public String getTopUpFlag() {
        return topUpFlag;
    }

    public void setTopUpFlag(String topUpFlag) {
        this.topUpFlag = topUpFlag;
    }

    public void setPremiumMode(String premiumMode) {
        this.premiumMode = premiumMode;
    }

    public void setGpaFlexiFlag(String gpaFlexiFlag) {
        this.gpaFlexiFlag = gpaFlexiFlag;
    }

    public void setGtlFlexiFlag(String gtlFlexiFlag) {
        this.gtlFlexiFlag = gtlFlexiFlag;
    }

    public String getFlexiFlag() {
        return flexiFlag;
    }

    public void setFlexiFlag(String flexiFlag) {
        this.flexiFlag = flexiFlag;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
