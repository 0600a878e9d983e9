/*
 * Stand-in insurer service: start-up content, sign-in, OTPs and logout.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class SignIn {

    private static final String[] DETAIL_KEYS = {"ClientID", "Polholderid", "name", "feedback_username",
            "client", "address", "email", "personal_email", "Mobileno", "claimIntimationFlag", "EmpCode",
            "LoginStatus", "ProfileComp", "ChangePwdCofig", "ChangePwd", "Change_OLD_PWD_90", "marqueetext",
            "QuickAccessDFAFlg", "FeedbackFlag", "QuickAccessFlg", "MobVerifyFlg", "isDownloadForm",
            "isNominationFlag"};
    private static final long OTP_LIFETIME_MS = 10 * 60 * 1000;

    static void register(InsurerService s) {
        s.method("Getstaticcontent", call -> s.data.getJSONObject("staticContent"));

        // The app's update check reads a text file whose last line is the newest version code.
        s.context("/files/Update/", exchange -> {
            byte[] text = ("Android release\n" + s.data.optJSONObject("appRelease").optString("versionCode"))
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
            InsurerService.send(exchange, 200, "text/plain", text);
        });

        s.method("EmployeeLoginDetails", call -> {
            String loginId = call.get("Loginid");
            String password = call.get("Password");
            String dob = call.get("DOB");
            JSONArray employees = s.data.getJSONArray("employees");
            JSONObject found = null;
            int matches = 0;
            for (int i = 0; i < employees.length(); i++) {
                JSONObject e = employees.getJSONObject(i);
                if (e.getString("Loginid").equalsIgnoreCase(loginId)
                        && (dob.isEmpty() || e.getString("DOB").equals(dob))) {
                    matches++;
                    found = e;
                }
            }
            if (found == null) {
                return InsurerService.failure("Invalid Login ID or Password.");
            }
            if (matches > 1) {
                return InsurerService.failure("More then one user exists for this Login ID.");
            }
            if (!found.getString("Password").equals(password)) {
                return InsurerService.failure("Invalid Login ID or Password.");
            }
            return signedIn(s, found);
        });

        s.method("EmployeeLoginDetails_Via_MobileNo", call -> {
            JSONArray employees = s.data.getJSONArray("employees");
            for (int i = 0; i < employees.length(); i++) {
                JSONObject e = employees.getJSONObject(i);
                if (e.getString("Mobileno").equals(call.get("MobNo"))) {
                    return signedIn(s, e);
                }
            }
            return InsurerService.failure("Mobile number is not registered.");
        });

        s.method("EmployeeDetailsForQuickAccess", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            return signedIn(s, e);
        });

        s.method("EmployeeLogoutDetails", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            e.remove("AccessToken");
            return new JSONObject().put("requeststatus", new JSONArray()
                    .put(new JSONObject().put("status", "Success")));
        });

        s.method("SendOTPQuickAccess", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            // Sent by the channels the request asks for: e-mail to the ids it carries, SMS when it carries MobNo.
            String emails = (call.get("offEmail").trim() + " " + call.get("Personal_Email").trim()).trim();
            String mobile = call.get("MobNo").trim();
            String otp = sendOtp(s, e);
            if (!emails.isEmpty()) {
                s.log("e-mail to " + emails + ": your OTP is " + otp);
            }
            if (!mobile.isEmpty()) {
                s.log("SMS to " + mobile + ": your OTP is " + otp);
            }
            JSONObject reply = new JSONObject()
                    .put("Email", emails.isEmpty()
                            ? new JSONObject().put("status", "fail").put("OTPEmailFail", "No e-mail id was chosen.")
                            : new JSONObject().put("status", "sucess").put("OTPEmailSuccess", "OTP sent to your registered e-mail id."))
                    .put("SMS", mobile.isEmpty()
                            ? new JSONObject().put("status", "fail").put("OTPSMSFail", "No mobile number was chosen.")
                            : new JSONObject().put("status", "sucess").put("OTPSMSSuccess", "OTP sent to your registered mobile number."));
            return new JSONObject().put("replymessage", new JSONArray().put(reply));
        });

        s.method("SendOTP_forLoginViaMobile", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            s.log("SMS to " + e.getString("Mobileno") + ": your OTP is " + sendOtp(s, e));
            JSONObject sms = new JSONObject().put("status", "sucess")
                    .put("OTPSMSSuccess", "OTP sent to your registered mobile number.");
            // The first send reads "SMS"; a resend from the OTP screen reads replymessage.
            return new JSONObject().put("SMS", sms).put("replymessage", new JSONArray()
                    .put(new JSONObject().put("SMS", sms).put("Email", new JSONObject().put("status", "sucess")
                            .put("OTPEmailSuccess", "OTP sent to your registered e-mail id."))));
        });

        s.method("VerifyOtpForPin", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            String otp = e.optString("OTP");
            if (otp.isEmpty() || !otp.equals(call.get("OTPno"))) {
                return InsurerService.failure("Invalid OTP.");
            }
            if (System.currentTimeMillis() - e.getLong("OTPSentAt") > OTP_LIFETIME_MS) {
                return InsurerService.failure("OTP has expired.");
            }
            e.remove("OTP");
            return new JSONObject().put("replymessage", new JSONArray()
                    .put(new JSONObject().put("status", "Your OTP Verified successfully")));
        });
    }

    private static String sendOtp(InsurerService s, JSONObject e) throws Exception {
        String otp = s.newOtp();
        e.put("OTP", otp);
        e.put("OTPSentAt", System.currentTimeMillis());
        return otp;
    }

    /** The reply of a successful sign-in: the employee's details with a new access token. */
    private static JSONObject signedIn(InsurerService s, JSONObject e) throws Exception {
        e.put("AccessToken", s.newToken());
        JSONObject detail = new JSONObject();
        for (String key : DETAIL_KEYS) {
            detail.put(key, e.getString(key));
        }
        detail.put("AccessToken", e.getString("AccessToken"));
        return new JSONObject()
                .put("employeedetail", detail)
                .put("PolicyFlag", e.getJSONObject("PolicyFlag"))
                .put("FLEXIFLAG", e.getJSONObject("FLEXIFLAG"))
                .put("Login_Flag", new JSONObject().put("FirstLogin", e.getString("FirstLogin")));
    }
}
