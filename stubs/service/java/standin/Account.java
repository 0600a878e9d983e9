/*
 * Stand-in insurer service: the employee's account. Forgotten password and PIN, a login problem
 * reported to the help desk, the disclaimer and terms, feedback on a settled claim, changing the
 * password, and the profile (e-mail ids, mobile with its OTP, blood group).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

class Account {

    private static final String ILLEGAL = "Illigle Access.";
    private static final String SAVED = "Data saved Successfully";
    private static final String PROBLEM_RECEIVED =
            "Thank you for submitting your details. We will get back to you shortly.";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String PASSWORD_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";
    private static final String PASSWORD_DIGITS = "23456789";
    private static final String PASSWORD_SIGNS = "@#$%";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern STRAY_BACKSLASH = Pattern.compile("\\\\([\"\\\\/bfnrt]|u[0-9A-Fa-f]{4})?");

    static void register(InsurerService s) {
        registerForgotten(s);
        registerTerms(s);
        registerFeedback(s);
        registerPassword(s);
        registerProfile(s);
    }

    // ------------------------------------------------------------ forgotten password / PIN (A7, A8)

    private static void registerForgotten(InsurerService s) {
        s.method("ForgetPassword", call -> {
            unwrapArray(call);
            Object found = identify(s, call);
            if (found instanceof String) {
                return InsurerService.failure((String) found);
            }
            JSONObject e = (JSONObject) found;
            String password = newPassword();
            e.put("Password", password);
            // A password the service chose is not one the employee chose: where the employer asks
            // for it, the next login leads to the change-password screen.
            e.put("ChangePwd", "N");
            e.put("PasswordResetOn", LocalDate.now().format(DAY));
            List<String> sentTo = new ArrayList<>();
            if (!e.optString("email").isEmpty()) {
                s.log("e-mail to " + e.getString("email") + ": your new password for login id "
                        + e.getString("Loginid") + " is " + password);
                sentTo.add(maskEmail(e.getString("email")));
            }
            if (!e.optString("Mobileno").isEmpty()) {
                s.log("SMS to " + e.getString("Mobileno") + ": your new password for login id "
                        + e.getString("Loginid") + " is " + password);
                sentTo.add(maskMobile(e.getString("Mobileno")));
            }
            if (sentTo.isEmpty()) {
                return InsurerService.failure("No e-mail id or mobile number is registered for you. "
                        + "Please contact your HR team.");
            }
            return new JSONObject().put("requeststatus", new JSONArray().put(new JSONObject()
                    .put("status", "Success")
                    .put("Message", "A new password has been sent to " + String.join(" and ", sentTo)
                            + ". Please log in with it and change it.")));
        });

        s.method("EmpDetailData", call -> {
            unwrapArray(call);
            Object found = identify(s, call);
            if (found instanceof String) {
                return InsurerService.failure((String) found);
            }
            JSONObject e = (JSONObject) found;
            return new JSONObject()
                    .put("employeedetail", new JSONObject()
                            .put("cli_id", e.getString("ClientID"))
                            .put("ph_id", e.getString("Polholderid"))
                            .put("name", e.getString("name"))
                            .put("Off_Email", e.optString("email"))
                            .put("Personal_Email", e.optString("personal_email"))
                            .put("Mobile_No", e.optString("Mobileno")))
                    .put("falgs", new JSONObject()
                            .put("offEmailFlag", e.optString("email").isEmpty() ? "N" : "Y"));
        });

        s.method("ProblemLoggingIn", call -> {
            unwrapArray(call);
            String corporate = call.get("CorporateName").trim();
            String employeeNo = call.get("EmployeeNo").trim();
            String contact = call.get("ContactNumber").trim();
            String email = call.get("Email").trim();
            if (corporate.isEmpty()) {
                return InsurerService.failure("Please enter corporate name.");
            }
            if (employeeNo.isEmpty()) {
                return InsurerService.failure("Please enter employee id.");
            }
            if (digits(contact).length() < 10) {
                return InsurerService.failure("Please enter a valid contact number.");
            }
            if (!EMAIL.matcher(email).matches()) {
                return InsurerService.failure("Please enter a valid email id.");
            }
            JSONArray problems = s.data.optJSONArray("loginProblems");
            if (problems == null) {
                problems = new JSONArray();
                s.data.put("loginProblems", problems);
            }
            int last = 0;
            for (int i = 0; i < problems.length(); i++) {
                last = Math.max(last, Integer.parseInt(problems.getJSONObject(i).getString("TicketNo").substring(2)));
            }
            String ticket = String.format(Locale.ROOT, "LP%04d", last + 1);
            JSONObject employee = employeeByNumber(s, corporate, employeeNo);
            problems.put(new JSONObject()
                    .put("TicketNo", ticket)
                    .put("CorporateName", corporate)
                    .put("EmployeeNo", employeeNo)
                    .put("ContactNumber", contact)
                    .put("Email", email)
                    .put("Polholderid", employee == null ? "" : employee.getString("Polholderid"))
                    .put("RaisedOn", LocalDateTime.now().format(MINUTE))
                    .put("Status", "Open"));
            s.log("e-mail to the help desk: login problem " + ticket + " from employee " + employeeNo + " of "
                    + corporate + (employee == null ? " (no such employee on record)" : " (" + employee.getString("name") + ")")
                    + ", contact " + contact + ", " + email);
            s.log("e-mail to " + email + ": we have received your login problem, reference " + ticket);
            return new JSONObject().put("RespaonseStatus", new JSONArray().put(new JSONObject()
                    .put("status", PROBLEM_RECEIVED + " Your reference number is " + ticket + ".")));
        });
    }

    /**
     * The employee a forgot-password or forgot-PIN request names, by the way the screen chose
     * ("loginkey": EmployeeID with DOB, EmailID or MobileNo); or the message to show.
     */
    private static Object identify(InsurerService s, InsurerService.Call call) throws JSONException {
        String mode = call.get("loginkey");
        String empId = call.get("EmpId").trim();
        String dob = call.get("DOB").trim().replace('/', '-');
        String email = call.get("EmailID").trim();
        String mobile = digits(call.get("Mob"));
        if (mode.isEmpty()) {
            mode = !email.isEmpty() ? "EmailID" : !mobile.isEmpty() ? "MobileNo" : "EmployeeID";
        }
        List<JSONObject> matches = new ArrayList<>();
        JSONArray employees = s.data.getJSONArray("employees");
        if (mode.equalsIgnoreCase("EmailID")) {
            if (email.isEmpty()) {
                return "Please enter Official Email ID.";
            }
            for (int i = 0; i < employees.length(); i++) {
                JSONObject e = employees.getJSONObject(i);
                if (e.optString("email").equalsIgnoreCase(email)) {
                    matches.add(e);
                }
            }
            if (matches.isEmpty()) {
                return "This Official Email ID is not registered with us.";
            }
        } else if (mode.equalsIgnoreCase("MobileNo")) {
            if (mobile.length() < 10) {
                return "Please enter valid Mobile No.";
            }
            for (int i = 0; i < employees.length(); i++) {
                JSONObject e = employees.getJSONObject(i);
                if (sameMobile(e.optString("Mobileno"), mobile)) {
                    matches.add(e);
                }
            }
            if (matches.isEmpty()) {
                return "This Mobile No. is not registered with us.";
            }
        } else {
            if (empId.isEmpty()) {
                return "Please enter a valid Employee ID.";
            }
            if (dob.isEmpty()) {
                return "Please enter a valid Date of Birth.";
            }
            for (int i = 0; i < employees.length(); i++) {
                JSONObject e = employees.getJSONObject(i);
                if ((e.optString("EmpCode").equalsIgnoreCase(empId) || e.optString("Loginid").equalsIgnoreCase(empId))
                        && e.optString("DOB").equals(dob)) {
                    matches.add(e);
                }
            }
            if (matches.isEmpty()) {
                return "Employee ID and Date of Birth do not match our records.";
            }
        }
        if (matches.size() > 1) {
            return "More than one employee matches these details. Please use your Employee ID and Date of Birth.";
        }
        return matches.get(0);
    }

    private static JSONObject employeeByNumber(InsurerService s, String corporate, String employeeNo) throws JSONException {
        JSONArray employees = s.data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.getJSONObject(i);
            if ((e.optString("EmpCode").equalsIgnoreCase(employeeNo) || e.optString("Loginid").equalsIgnoreCase(employeeNo))
                    && e.optString("client").toLowerCase(Locale.ROOT).contains(corporate.toLowerCase(Locale.ROOT))) {
                return e;
            }
        }
        return null;
    }

    // ------------------------------------------------------------ disclaimer and terms (A9, A10, B3)

    private static void registerTerms(InsurerService s) {
        s.method("GetTermsNconditionsProbLogging", call -> {
            JSONObject terms = s.data.getJSONObject("problemLoggingTerms");
            return new JSONObject().put("disclaimer",
                    b64(page(terms.getString("title"), paragraphs(terms), employerName(s, null))));
        });

        // Opened from the login screen before anyone has logged in (no ids yet) and from the
        // profile screens: the general text, naming the employee's employer once known.
        s.method("GetDisclaimer", call -> {
            JSONObject e = null;
            if (!call.get("polHolderID").isEmpty() || !call.get("ph_id").isEmpty()) {
                e = s.employee(call);
                if (e == null) {
                    return InsurerService.failure(ILLEGAL);
                }
            }
            JSONObject disclaimer = s.data.getJSONObject("disclaimer");
            return new JSONObject().put("disclaimer",
                    b64(page(disclaimer.getString("title"), paragraphs(disclaimer), employerName(s, e))));
        });

        // The terms come in chunks "Number 1".."Number n" (the screens join them), one a section.
        s.method("GetTermsofuse", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            JSONObject terms = s.data.getJSONObject("termsOfUse");
            JSONArray sections = terms.getJSONArray("sections");
            String employer = employerName(s, e);
            JSONObject reply = new JSONObject();
            int n = 0;
            reply.put("Number " + (++n), new JSONObject().put("Termsofuse", b64(
                    "<html><body style=\"font-family:sans-serif\"><h3>" + html(terms.getString("title")) + "</h3>")));
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                reply.put("Number " + (++n), new JSONObject().put("Termsofuse", b64(
                        "<h4>" + html(fill(section.getString("heading"), employer)) + "</h4><p>"
                                + html(fill(section.getString("text"), employer)) + "</p>")));
            }
            reply.put("Number " + (++n), new JSONObject().put("Termsofuse", b64(
                    "<p>Accepted terms apply to " + html(e.getString("name")) + " (" + html(e.getString("EmpCode"))
                            + ").</p></body></html>")));
            return reply;
        });
    }

    private static List<String> paragraphs(JSONObject text) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray a = text.getJSONArray("paragraphs");
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    private static String page(String title, List<String> paragraphs, String employer) {
        StringBuilder b = new StringBuilder("<html><body style=\"font-family:sans-serif\"><h3>")
                .append(html(title)).append("</h3>");
        for (String p : paragraphs) {
            b.append("<p>").append(html(fill(p, employer))).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    private static String fill(String text, String employer) {
        return text.replace("{employer}", employer);
    }

    private static String employerName(InsurerService s, JSONObject e) throws JSONException {
        if (e != null && !e.optString("client").isEmpty()) {
            return e.getString("client");
        }
        JSONObject employer = s.data.optJSONObject("employer");
        return employer == null ? "your employer" : employer.getString("name");
    }

    // ------------------------------------------------------------ claim feedback (A11)

    private static void registerFeedback(InsurerService s) {
        s.method("GetFeedbackDetail", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            JSONObject pending = null;
            JSONArray feedbacks = e.optJSONArray("ClaimFeedbacks");
            for (int i = 0; feedbacks != null && i < feedbacks.length(); i++) {
                if (feedbacks.getJSONObject(i).getString("Status").equals("Pending")) {
                    pending = feedbacks.getJSONObject(i);
                    break;
                }
            }
            if (pending == null) {
                return InsurerService.failure("There is no claim waiting for your feedback.");
            }
            JSONObject feedback = new JSONObject();
            for (String key : new String[]{"FeedbackType", "HospitalName", "PatientName", "ClaimNo",
                    "Notification_Id", "Relation", "Date", "Dependent"}) {
                feedback.put(key, pending.getString(key));
            }
            feedback.put("Amount", "Rs. " + new DecimalFormat("#,##0").format(pending.getDouble("Amount")));
            JSONObject reasons = new JSONObject();
            JSONArray reasonList = s.data.getJSONArray("claimFeedbackReasons");
            for (int i = 0; i < reasonList.length(); i++) {
                JSONObject r = reasonList.getJSONObject(i);
                reasons.put("Number " + i, new JSONObject()
                        .put("ReasonId", r.getString("ReasonId"))
                        .put("Reason", r.getString("Reason"))
                        .put("MandatoryFlag", r.getString("MandatoryFlag")));
            }
            return new JSONObject()
                    .put("Feedbacks", new JSONArray().put(new JSONObject().put("Number 1", feedback)))
                    .put("FeedbackReasons", new JSONArray().put(reasons))
                    .put("Ratings", new JSONArray().put(new JSONObject()
                            .put("Ratings", s.data.getString("claimFeedbackRatingLimit"))));
        });

        s.method("UpdateFeedbackData", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            String id = call.get("ClaimNotification_id");
            JSONObject feedback = null;
            JSONArray feedbacks = e.optJSONArray("ClaimFeedbacks");
            for (int i = 0; feedbacks != null && i < feedbacks.length(); i++) {
                if (feedbacks.getJSONObject(i).getString("Notification_Id").equals(id)) {
                    feedback = feedbacks.getJSONObject(i);
                }
            }
            if (feedback == null) {
                return InsurerService.failure("No feedback was asked for this claim.");
            }
            if (!feedback.getString("Status").equals("Pending")) {
                return InsurerService.failure("Your feedback on claim " + feedback.getString("ClaimNo")
                        + " was already received.");
            }
            int rating;
            try {
                rating = Integer.parseInt(call.get("ClaimNotificationRatings").trim());
            } catch (NumberFormatException ex) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) {
                return InsurerService.failure("Please select Feedback rating.");
            }
            String reasonId = call.get("ClaimNotification_FeedCommentId").trim();
            String comment = call.get("ClaimNotificationFeedback").trim();
            JSONObject reason = null;
            JSONArray reasonList = s.data.getJSONArray("claimFeedbackReasons");
            for (int i = 0; i < reasonList.length(); i++) {
                if (reasonList.getJSONObject(i).getString("ReasonId").equals(reasonId)) {
                    reason = reasonList.getJSONObject(i);
                }
            }
            if (rating <= Integer.parseInt(s.data.getString("claimFeedbackRatingLimit").trim())) {
                if (reason == null) {
                    return InsurerService.failure("Please select Feedback reason");
                }
                if (comment.isEmpty()) {
                    return InsurerService.failure("Please enter Your Feedback");
                }
            } else if (reason != null && reason.getString("MandatoryFlag").equals("Y") && comment.isEmpty()) {
                return InsurerService.failure("Please enter Your Feedback");
            }
            feedback.put("Status", "Given")
                    .put("Rating", String.valueOf(rating))
                    .put("ReasonId", reason == null ? "" : reasonId)
                    .put("Comment", comment)
                    .put("GivenOn", LocalDate.now().format(DAY));
            boolean stillPending = false;
            for (int i = 0; i < feedbacks.length(); i++) {
                stillPending |= feedbacks.getJSONObject(i).getString("Status").equals("Pending");
            }
            e.put("FeedbackFlag", stillPending ? "Y" : "N");
            s.log("feedback on claim " + feedback.getString("ClaimNo") + " from " + e.getString("name") + ": "
                    + rating + "/5" + (reason == null ? "" : ", " + reason.getString("Reason"))
                    + (comment.isEmpty() ? "" : ", \"" + comment + "\""));
            return new JSONObject().put("replymessage", new JSONArray().put(new JSONObject()
                    .put("status", "Success")
                    .put("message", "Thank you for your feedback on claim " + feedback.getString("ClaimNo") + ".")));
        });
    }

    // ------------------------------------------------------------ change password (B2)

    private static void registerPassword(InsurerService s) {
        s.method("ChangePassword", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            String oldPassword = call.get("OldPassword");
            String newPassword = call.get("NewPassword");
            if (!e.getString("Password").equals(oldPassword)) {
                return InsurerService.failure("The old password is not correct.");
            }
            if (newPassword.equals(oldPassword)) {
                return InsurerService.failure("The new password must be different from the old password.");
            }
            int minLength = settings(s, e).optInt("passwordMinLength", 8);
            if (newPassword.length() < minLength || !newPassword.matches(".*[A-Za-z].*")
                    || !newPassword.matches(".*[0-9].*") || newPassword.matches(".*\\s.*")) {
                return InsurerService.failure("The new password must have at least " + minLength
                        + " characters, with letters and numbers and no spaces.");
            }
            e.put("Password", newPassword);
            e.put("ChangePwd", "Y");
            e.put("Change_OLD_PWD_90", "N");
            e.put("PasswordChangedOn", LocalDate.now().format(DAY));
            if (!e.optString("email").isEmpty()) {
                s.log("e-mail to " + e.getString("email") + ": the password of login id " + e.getString("Loginid")
                        + " was changed on " + LocalDateTime.now().format(MINUTE));
            }
            return new JSONObject().put("ChangePassword", "Your password has been changed successfully.");
        });
    }

    // ------------------------------------------------------------ profile (B3, X3)

    private static void registerProfile(InsurerService s) {
        s.method("GetProfileData", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            JSONObject settings = settings(s, e);
            JSONObject info = new JSONObject()
                    .put("name", e.getString("name"))
                    .put("EmpCode", e.optString("EmpCode"))
                    .put("Email", e.optString("email"))
                    .put("PersonalEmail", e.optString("personal_email"))
                    .put("ph_mobile1", "91")
                    .put("ph_mobile2", e.optString("Mobileno"))
                    .put("VerifyFlag", e.optString("MobVerifyFlg", "N"))
                    .put("BloodGroup", e.optString("BloodGroup"))
                    .put("BloodGroupType", e.optString("BloodGroupType"))
                    .put("ProfileComp", e.optString("ProfileComp"));
            for (String key : new String[]{"cli_chg_lgnid", "cli_OffEmailProfileComp", "isBloodGrpMandatoryInProfile",
                    "PerEmailMandatoryFlg", "PerEmailDispFlg"}) {
                info.put(key, settings.optString(key, "N"));
            }
            return new JSONObject().put("ProfileInfo", new JSONArray().put(info));
        });

        s.method("SendOTPProfile", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            String mobile = digits(call.get("ph_mobile2"));
            String problem = mobileProblem(s, e, mobile);
            if (problem != null) {
                return InsurerService.failure(problem);
            }
            String otp = s.newOtp();
            long now = System.currentTimeMillis();
            e.put("OTP", otp);
            e.put("OTPSentAt", now);
            // Remembered so that saving the profile knows this number was verified.
            e.put("ProfileOtp", new JSONObject().put("mobile", mobile).put("sentAt", now));
            s.log("SMS to " + mobile + ": your OTP to verify this mobile number is " + otp);
            return new JSONObject().put("replymessage", new JSONArray().put(new JSONObject()
                    .put("SMS", new JSONObject().put("status", "sucess")
                            .put("OTPSMSSuccess", "OTP sent to your mobile number " + maskMobile(mobile) + "."))));
        });

        s.method("UpdateProfileData", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return saveFailure(ILLEGAL);
            }
            JSONObject settings = settings(s, e);
            String official = call.get("ph_email").trim();
            String personal = call.get("ph_alt_email").trim();
            String mobile = digits(call.get("ph_mobile2"));
            String bloodGroup = call.get("BloodGroup").trim();
            String bloodGroupType = call.get("BloodGroupType").trim();

            String current = e.optString("email");
            if (official.isEmpty() && settings.optString("cli_OffEmailProfileComp").equals("Y")) {
                return saveFailure("Please enter your Official Email Id.");
            }
            if (!official.isEmpty() && !EMAIL.matcher(official).matches()) {
                return saveFailure("Please enter a valid Official Email Id.");
            }
            if (!current.isEmpty() && !official.isEmpty() && !current.equalsIgnoreCase(official)) {
                return saveFailure("Your Official Email Id can only be changed by your HR team.");
            }
            String problem = mobileProblem(s, e, mobile);
            if (problem != null) {
                return saveFailure(problem);
            }
            if (personal.isEmpty() && settings.optString("PerEmailMandatoryFlg").equals("Y")) {
                return saveFailure("Please enter your Personal Email Id.");
            }
            if (!personal.isEmpty() && !EMAIL.matcher(personal).matches()) {
                return saveFailure("Please enter a valid Personal Email Id.");
            }
            if (bloodGroup.isEmpty() && settings.optString("isBloodGrpMandatoryInProfile").equals("Y")) {
                return saveFailure("Please select  Blood Group");
            }

            JSONObject sent = e.optJSONObject("ProfileOtp");
            boolean verifiedNow = sent != null && sent.getString("mobile").equals(mobile) && !e.has("OTP")
                    && sent.getLong("sentAt") == e.optLong("OTPSentAt", -1);
            boolean sameMobile = sameMobile(e.optString("Mobileno"), mobile);
            e.put("MobVerifyFlg", verifiedNow ? "Y" : sameMobile ? e.optString("MobVerifyFlg", "N") : "N");
            e.remove("ProfileOtp");
            if (current.isEmpty()) {
                e.put("email", official);
            }
            e.put("personal_email", personal);
            e.put("Mobileno", mobile);
            e.put("BloodGroup", bloodGroup.isEmpty() ? "" : bloodGroup);
            e.put("BloodGroupType", bloodGroup.isEmpty() ? "" : bloodGroupType);
            e.put("ProfileComp", "Y"); // a saved profile is complete, whatever ProfileComp the app sends back
            e.put("ProfileUpdatedOn", LocalDateTime.now().format(MINUTE));
            s.log("profile of " + e.getString("name") + " saved: mobile " + mobile + " (verified "
                    + e.getString("MobVerifyFlg") + "), personal e-mail " + (personal.isEmpty() ? "-" : personal)
                    + ", blood group " + (bloodGroup.isEmpty() ? "-" : bloodGroup + " " + bloodGroupType));
            return new JSONObject().put("requeststatus", new JSONArray().put(new JSONObject()
                    .put("status", "Success").put("Message", SAVED)));
        });

        // The screen counts only a requeststatus whose status is SUCCESS as sent, so the reply
        // carries the outcome there (and per channel in replymessage).
        s.method("SendOTPQuickAccessDFA", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure(ILLEGAL);
            }
            String email = e.optString("email");
            if (email.isEmpty()) {
                return InsurerService.failure("Your official email id is not available. "
                        + "Please visit profile completion page to update your details.");
            }
            String otp = s.newOtp();
            e.put("OTP", otp);
            e.put("OTPSentAt", System.currentTimeMillis());
            s.log("e-mail to " + email + ": your OTP is " + otp);
            boolean sms = !digits(call.get("MobNo")).isEmpty() && !e.optString("Mobileno").isEmpty();
            if (sms) {
                s.log("SMS to " + e.getString("Mobileno") + ": your OTP is " + otp);
            }
            String message = "OTP sent to " + maskEmail(email)
                    + (sms ? " and " + maskMobile(e.getString("Mobileno")) : "") + ".";
            return new JSONObject()
                    .put("requeststatus", new JSONArray().put(new JSONObject()
                            .put("status", "SUCCESS").put("errormessage", message)))
                    .put("replymessage", new JSONArray().put(new JSONObject()
                            .put("Email", new JSONObject().put("status", "sucess")
                                    .put("OTPEmailSuccess", "OTP sent to " + maskEmail(email) + "."))
                            .put("SMS", sms
                                    ? new JSONObject().put("status", "sucess")
                                            .put("OTPSMSSuccess", "OTP sent to " + maskMobile(e.getString("Mobileno")) + ".")
                                    : new JSONObject().put("status", "fail")
                                            .put("OTPSMSFail", "No mobile number was chosen."))));
        });
    }

    /** Why this mobile number can't be the employee's, or null. */
    private static String mobileProblem(InsurerService s, JSONObject e, String mobile) throws JSONException {
        if (mobile.length() != 10 || !"6789".contains(mobile.substring(0, 1))) {
            return "Please enter a valid Mobile No.";
        }
        JSONArray employees = s.data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject other = employees.getJSONObject(i);
            if (other != e && sameMobile(other.optString("Mobileno"), mobile)) {
                return "This mobile number is registered for another employee.";
            }
        }
        return null;
    }

    /** The failure shape of UpdateProfileData: its screens read "Message" (and "errormessage"). */
    private static JSONObject saveFailure(String message) throws JSONException {
        JSONObject failure = InsurerService.failure(message);
        failure.getJSONArray("requeststatus").getJSONObject(0).put("Message", message);
        return failure;
    }

    /** The profile rules of the employee's employer. */
    private static JSONObject settings(InsurerService s, JSONObject e) throws JSONException {
        JSONArray all = s.data.optJSONArray("profileSettings");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ClientID").equals(e.getString("ClientID"))) {
                return all.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------ helpers

    /** Screens that send the JsonString as a one-element array: its object becomes the call's JSON. */
    private static void unwrapArray(InsurerService.Call call) throws JSONException {
        // A backslash typed in a field reaches us unescaped (ProblemLoggingin puts it back after
        // building the JSON): read it as the character it stands for.
        String text = STRAY_BACKSLASH.matcher(call.param("JsonString").trim())
                .replaceAll(m -> m.group(1) != null ? java.util.regex.Matcher.quoteReplacement(m.group()) : "\\\\\\\\");
        if (text.startsWith("[")) {
            JSONArray array = new JSONArray(text);
            call.json = array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
        }
    }

    private static String newPassword() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            b.append(PASSWORD_LETTERS.charAt(RANDOM.nextInt(PASSWORD_LETTERS.length())));
        }
        b.append(PASSWORD_SIGNS.charAt(RANDOM.nextInt(PASSWORD_SIGNS.length())));
        for (int i = 0; i < 3; i++) {
            b.append(PASSWORD_DIGITS.charAt(RANDOM.nextInt(PASSWORD_DIGITS.length())));
        }
        return b.toString();
    }

    private static String digits(String text) {
        String d = text.replaceAll("[^0-9]", "");
        // A number given with the country code 91 is the same 10-digit mobile number.
        return d.length() == 12 && d.startsWith("91") ? d.substring(2) : d;
    }

    private static boolean sameMobile(String a, String b) {
        String x = digits(a);
        return !x.isEmpty() && x.equals(digits(b));
    }

    private static String maskEmail(String email) {
        int at = email.lastIndexOf('@');
        if (at < 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() > 2 ? name.substring(0, 2) : "";
        return shown + "*".repeat(Math.max(2, name.length() - shown.length())) + email.substring(at);
    }

    private static String maskMobile(String mobile) {
        return mobile.length() > 4 ? "******" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
