/*
 * Holds the signed-in employee's profile, session values and policy and flexi flags as strings,
 * plus a verified boolean; a login screen fills one record through its setters and keeps it in the
 * static allMembers list. Because allMembers is static, the record lasts as long as the process
 * and every screen reading index 0 sees the same object, so a setter called from one screen
 * changes what all the others read. Reading index 0 before a login has filled the list throws
 * IndexOutOfBoundsException. The class is Serializable, but allMembers, being static, is not part
 * of any serialized record. No serialVersionUID is declared, so adding or removing a field changes
 * the one the runtime derives.
 */
package com.tallelix.prudent_plus.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in employee, as the login screens (LoginActivity, LoginViaOTPActivity, DemoActivity,
 * PinActivity) fill it from the login reply. Screens read it through allMembers.get(0).
 * The comment on each field names the value it holds (keys of "employeedetail", "PolicyFlag"
 * and "FLEXIFLAG").
 */
public class MemberRecord implements Serializable {

    /** The signed-in member at index 0; replaced at each login. */
    public static ArrayList<MemberRecord> allMembers = new ArrayList<MemberRecord>();

    /**
     * Ids are kept exactly as set, with no trimming or number check, so "007" and "7" are
     * different values.
     */
    private String clientId;                 // ClientID
    private String policyHolderId;           // Polholderid
    private String employeeName;             // name
    private String feedbackUserName;         // feedback_username
    private String clientName;               // client
    private String address;                  // address
    private String email;                    // email
    private String personalEmail;            // personal_email
    /**
     * Kept as text, so a leading + or 0 survives and no digit count is checked.
     */
    private String mobileNo;                 // Mobileno
    /**
     * Flags are strings and one never set reads as null, so compare with the literal first, as in
     * "N".equals(flag), to avoid a NullPointerException.
     */
    private String claimIntimationFlag;      // claimIntimationFlag
    private String empCode;                  // EmpCode
    private String loginStatus;              // LoginStatus
    private String profileCompleteFlag;      // ProfileComp
    /**
     * The three password-change values are independent strings, and none is computed from another
     * here.
     */
    private String changePasswordConfig;     // ChangePwdCofig
    private String changePasswordFlag;       // ChangePwd
    private String changeOldPwd90;           // Change_OLD_PWD_90
    private String accessToken;              // AccessToken
    private String marqueeText;              // marqueetext
    /**
     * The quick-access DFA flag and the plain quick-access flag are separate values, so setting
     * one does not change the other.
     */
    private String quickAccessDfaFlag;       // QuickAccessDFAFlg
    /**
     * The value is only stored here; this class reads nothing from the device itself.
     */
    private String deviceImei;               // device IMEI
    private String feedbackFlag;             // FeedbackFlag
    private String quickAccessFlag;          // QuickAccessFlg
    private String mobileVerifyFlag;         // MobVerifyFlg
    private String pendingPoliciesFlag;      // pending policies flag, "N" at login
    private String downloadFormFlag;         // isDownloadForm
    private String nominationFlag;           // isNominationFlag
    /**
     * Each policy type has its own flag, stored as given and not derived from the others, so
     * finding out whether any of them is set means checking all five.
     */
    private String gmcFlag;                  // PolicyFlag.GMC
    private String gpaFlag;                  // PolicyFlag.GPA
    private String gtlFlag;                  // PolicyFlag.GTL
    private String voluntaryPolicyFlag;      // PolicyFlag.Voluntary_Pol
    private String topUpFlag;                // PolicyFlag.TopUp
    /**
     * Only FLEXI has a getter; the three per-policy flexi flags can be set but not read back
     * through this class.
     */
    private String gmcFlexiFlag;             // FLEXIFLAG.GMCFLEXI
    private String gpaFlexiFlag;             // FLEXIFLAG.GPAFLEXI
    private String gtlFlexiFlag;             // FLEXIFLAG.GTLFLEXI
    private String flexiFlag;                // FLEXIFLAG.FLEXI
    /**
     * This field has no getter, so its value can be set but not read back through this class.
     */
    private String loginPassword;            // password typed at login, "" until then
    /**
     * As a primitive it starts false on a new record and, unlike the string flags, has no null
     * state.
     */
    private boolean verified;                // signed in

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPolicyHolderId() {
        return policyHolderId;
    }

    public void setPolicyHolderId(String policyHolderId) {
        this.policyHolderId = policyHolderId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getFeedbackUserName() {
        return feedbackUserName;
    }

    public void setFeedbackUserName(String feedbackUserName) {
        this.feedbackUserName = feedbackUserName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Address, like login status, has a setter only and cannot be read back through this class.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getClaimIntimationFlag() {
        return claimIntimationFlag;
    }

    public void setClaimIntimationFlag(String claimIntimationFlag) {
        this.claimIntimationFlag = claimIntimationFlag;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getProfileCompleteFlag() {
        return profileCompleteFlag;
    }

    public void setProfileCompleteFlag(String profileCompleteFlag) {
        this.profileCompleteFlag = profileCompleteFlag;
    }

    public String getChangePasswordConfig() {
        return changePasswordConfig;
    }

    public void setChangePasswordConfig(String changePasswordConfig) {
        this.changePasswordConfig = changePasswordConfig;
    }

    public String getChangePasswordFlag() {
        return changePasswordFlag;
    }

    public void setChangePasswordFlag(String changePasswordFlag) {
        this.changePasswordFlag = changePasswordFlag;
    }

    public String getChangeOldPwd90() {
        return changeOldPwd90;
    }

    public void setChangeOldPwd90(String changeOldPwd90) {
        this.changeOldPwd90 = changeOldPwd90;
    }

    /**
     * Returns the token as last set; no expiry or refresh is tracked here, so the same value comes
     * back until setAccessToken runs again.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMarqueeText() {
        return marqueeText;
    }

    public void setMarqueeText(String marqueeText) {
        this.marqueeText = marqueeText;
    }

    public String getQuickAccessDfaFlag() {
        return quickAccessDfaFlag;
    }

    public void setQuickAccessDfaFlag(String quickAccessDfaFlag) {
        this.quickAccessDfaFlag = quickAccessDfaFlag;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getFeedbackFlag() {
        return feedbackFlag;
    }

    public void setFeedbackFlag(String feedbackFlag) {
        this.feedbackFlag = feedbackFlag;
    }

    public String getQuickAccessFlag() {
        return quickAccessFlag;
    }

    public void setQuickAccessFlag(String quickAccessFlag) {
        this.quickAccessFlag = quickAccessFlag;
    }

    public String getMobileVerifyFlag() {
        return mobileVerifyFlag;
    }

    public void setMobileVerifyFlag(String mobileVerifyFlag) {
        this.mobileVerifyFlag = mobileVerifyFlag;
    }

    public String getPendingPoliciesFlag() {
        return pendingPoliciesFlag;
    }

    public void setPendingPoliciesFlag(String pendingPoliciesFlag) {
        this.pendingPoliciesFlag = pendingPoliciesFlag;
    }

    public String getDownloadFormFlag() {
        return downloadFormFlag;
    }

    public void setDownloadFormFlag(String downloadFormFlag) {
        this.downloadFormFlag = downloadFormFlag;
    }

    public String getNominationFlag() {
        return nominationFlag;
    }

    public void setNominationFlag(String nominationFlag) {
        this.nominationFlag = nominationFlag;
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

    public void setGmcFlexiFlag(String gmcFlexiFlag) {
        this.gmcFlexiFlag = gmcFlexiFlag;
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

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public boolean getVerified() {
        return verified;
    }

    /**
     * Nothing ties this to the other fields: a record can already hold a token and flags and still
     * report false until this is called.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
