/*
 * Drives the employee account screens end to end under Robolectric, against the standIn rule. The
 * rule answers the app's calls and exposes employee records, the data it stored and a log of what
 * it sent. A test clicks a view, takes the Intent the app started with nextStarted, checks its
 * target class and builds that activity from the same Intent, so extras pass along as the app set
 * them. Replies that come from the service are polled with waitFor, while messages expected at
 * once are asserted right after the click. The static member list is emptied around every test,
 * and tests that need a locked phone write the PIN-lock preferences first.
 */
package com.tallelix.prudent_plus;

import static com.tallelix.prudent_plus.StandInService.nextStarted;
import static com.tallelix.prudent_plus.StandInService.settle;
import static com.tallelix.prudent_plus.StandInService.signIn;
import static com.tallelix.prudent_plus.StandInService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.network.SoapClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The employee's account: forgotten password and PIN, login problems, terms, feedback, password, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own rule instance.
     * Records, stored data, the sent-message log and the last OTP are all read through it.
     */
    @Rule
    public StandInService standIn = new StandInService();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private mode. The app keeps its PIN lock in this file: the reset test reads the
     * new pin back from it, and lockedWithPin writes it.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PinLockPrefs", 0);

    /** The session lives in a static: one left by another test would change the screens' paths. */
    @Before
    @After
    public void signedOut() {
        // Running this both before and after means neither this test nor an earlier one leaves a
        // signed-in member behind.
        MemberRecord.allMembers = new ArrayList<>();
    }

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(DemoActivity.class).create(); // the endpoint and the app's key
    }

    // ------------------------------------------------------------ A7 forgot password

    @Test
    public void aForgottenPasswordIsSentAndTheNewOneLogsIn() throws Exception {
        // The link only starts the next screen. open then takes that Intent and builds the
        // activity from it, so the click has to come first.
        loginScreen().findViewById(R.id.tvForgotPassword).performClick();
        Activity forgot = open(ForgotPasswordActivity_New.class);
        type(forgot, R.id.eteployee_id, "EMP1001");
        type(forgot, R.id.etdateofbirth, "15081985");
        forgot.findViewById(R.id.btnSubmit).performClick();
        TextView message = forgot.findViewById(R.id.error_text);
        // The request goes to the service asynchronously, so the message is polled rather than
        // read at once.
        waitFor(() -> message.getText().toString().startsWith("A new password has been sent to"));

        // The new password is pulled from the service's message log, and signing in with it must
        // reach the dashboard.
        assertOpens(MainActivity_new.class, signIn("EMP1001", sent("your new password for login id EMP1001 is ")));
    }

    @Test
    public void forgotPasswordNamesWhatIsMissing() throws Exception {
        // The screen is built straight from an Intent carrying the login screen's extra, so no
        // login screen is needed for these checks.
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity_New.class,
                new Intent().putExtra("from", "fromprudent")).setup().get();
        TextView error = forgot.findViewById(R.id.error_text);
        View submit = forgot.findViewById(R.id.btnSubmit);
        // Checks run in a fixed order and stop at the first failure. An empty form reports the
        // employee ID, and only once that is set is the date of birth reported.
        submit.performClick();
        assertEquals("Please enter a valid Employee ID.", error.getText().toString());
        type(forgot, R.id.eteployee_id, "EMP1001");
        submit.performClick();
        assertEquals("Please enter a valid Date of Birth.", error.getText().toString());
        // The mask text alone still counts as no valid date, so the same message comes back.
        forgot.findViewById(R.id.etdateofbirth).requestFocus(); // shows the DD/MM/YYYY mask
        submit.performClick();
        assertEquals("Please enter a valid Date of Birth.", error.getText().toString());

        // Choosing the official e-mail option makes that field the required one, so the next
        // message names it.
        forgot.findViewById(R.id.rd_official_email_id).performClick();
        submit.performClick();
        assertEquals("Please enter Official Email ID.", error.getText().toString());
        type(forgot, R.id.etemail_id, "someone@acme.example");
        submit.performClick();
        // The address passes the local checks, and only the service can say it is unknown, hence
        // the wait.
        waitFor(() -> error.getText().toString().equals("This Official Email ID is not registered with us."));

        forgot.findViewById(R.id.rd_mobile_no).performClick();
        // Nine digits, one short of the ten-digit numbers used elsewhere here, are rejected at
        // once. A plain assert therefore suffices.
        type(forgot, R.id.et_mobile_no, "987654321");
        submit.performClick();
        assertEquals("Please enter valid Mobile No.", error.getText().toString());
    }

    // ------------------------------------------------------------ A8 forgot PIN

    @Test
    public void aForgottenPinIsSetAgainAfterAnOtp() throws Exception {
        // The phone is locked to holder 5001 with PIN 2580, and the flow below must replace that
        // PIN with 1357.
        lockedWithPin("5001", "2580");
        loginScreen().findViewById(R.id.tvForgotPin).performClick();
        // The PIN link opens ForgotPasswordActivity, not the _New screen that the password link
        // uses.
        Activity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.eteployee_id, "EMP1001");
        type(forgot, R.id.etdateofbirth, "15081985");
        forgot.findViewById(R.id.btnSubmit).performClick();

        Activity generate = open(GenerateOtpActivity.class);
        generate.findViewById(R.id.btnSendOtp).performClick();
        // The dialog only appears once the OTP request has been answered, and OK is pressed before
        // the verify screen is taken.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OTP sent successfully on official email id and registered mobile number", message(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity verify = open(VerifyOTPActivity.class);
        // lastOtp gives the code the service generated for this request, so the test types exactly
        // what was sent.
        type(verify, R.id.etOTP, standIn.lastOtp());
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        Intent securityIntent = nextStarted();
        assertOpens(PinActivity.class, securityIntent);
        // The isForgotPin extra marks this as a reset, and the security screen then starts the
        // set-PIN screen itself.
        assertTrue(securityIntent.getBooleanExtra("isForgotPin", false));
        PinActivity security = Robolectric.buildActivity(PinActivity.class, securityIntent).setup().get();
        Intent setPinIntent = nextStarted();
        assertOpens(SetPinActivitySample.class, setPinIntent);
        Activity setPin = Robolectric.buildActivity(SetPinActivitySample.class, setPinIntent).setup().get();
        // The PIN is entered twice, once to set it and once to confirm it. Each call clicks the
        // keypad buttons digit by digit.
        press(setPin, "1357");
        press(setPin, "1357");
        // The two activities were built separately, so Robolectric does not deliver the set-PIN
        // result. It is handed to the security screen here, and only then does the dashboard
        // start.
        shadowOf(security).receiveResult(setPinIntent, shadowOf(setPin).getResultCode(), null);

        // The stored pin is encrypted, so it is decrypted before comparing. The 1357 just set
        // replaces the 2580 written earlier.
        assertEquals("1357", new SoapClient("").decryptSafely(prefs.getString("pin", "")));
        assertOpens(MainActivity_new.class, nextStarted());
    }

    @Test
    public void aForgottenPinIsOnlyResetForTheEmployeeWhoSetIt() throws Exception {
        // The lock belongs to holder 5001, so another employee's valid details are refused at
        // submit.
        lockedWithPin("5001", "2580");
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("navigationflag", "forgotPin")).setup().get();
        TextView error = forgot.findViewById(R.id.error_text);
        type(forgot, R.id.eteployee_id, "EMP1002");
        type(forgot, R.id.etdateofbirth, "02031990");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> error.getText().toString().equals("Please contact system administrator."));
    }

    // ------------------------------------------------------------ A9 login problem, A10 terms

    @Test
    public void aLoginProblemIsReportedWithAReferenceNumber() throws Exception {
        loginScreen().findViewById(R.id.tvProblemLoggingin).performClick();
        Activity problem = open(ProblemLoggingin.class);
        type(problem, R.id.etCorporateName, "Acme Engineering");
        type(problem, R.id.etEmployeeNo, "ACME/1002");
        type(problem, R.id.etContactNumber, "9123456780");
        // The tilde checks that an unusual address passes validation and is stored exactly as
        // typed.
        type(problem, R.id.etEmail1, "ravi~k@mail.example");
        problem.findViewById(R.id.btnSubmit).performClick();
        TextView error = problem.findViewById(R.id.tvError);
        assertEquals("Please agree terms and conditions", error.getText().toString());

        problem.findViewById(R.id.txtTermofuse).performClick();
        Activity terms = open(TermOfUseActivity.class);
        // The HTML loads into the WebView asynchronously, and shownPage waits for it.
        assertTrue(shownPage(terms).contains("<h3>Terms and Conditions</h3>"));

        ((CheckBox) problem.findViewById(R.id.boxIsAggree)).setChecked(true);
        shadowOf(problem).setCurrentFocus(problem.findViewById(R.id.etEmail1)); // the field typed in last
        problem.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog received = (AlertDialog) ShadowDialog.getLatestDialog();
        // LP0001 is the first reference number, matching the single entry read back from
        // loginProblems at index 0.
        assertTrue(message(received).endsWith("Your reference number is LP0001."));
        JSONObject logged = standIn.service.data().getJSONArray("loginProblems").getJSONObject(0);
        // Both stored fields are joined into one string, so a single assert shows neither was
        // altered.
        assertEquals("ACME/1002 ravi~k@mail.example", logged.getString("EmployeeNo") + " " + logged.getString("Email"));
        received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(LoginActivity.class, nextStarted());
    }

    @Test
    public void theLoginScreenShowsTheDisclaimer() throws Exception {
        loginScreen().findViewById(R.id.txtaccept).performClick();
        Activity terms = open(TermOfUseActivity.class);
        assertTrue(shownPage(terms).contains("<h3>Disclaimer</h3>"));
    }

    // ------------------------------------------------------------ A11 claim feedback

    @Test
    public void feedbackOnASettledClaimIsThankedAndTheLoginGoesOn() throws Exception {
        Activity feedback = feedbackForm();
        // The top face is stored as rating 5, as checked after submit.
        feedback.findViewById(R.id.imgGreat).performClick();
        feedback.findViewById(R.id.button1).performClick();

        Activity thanks = open(FeedbackThankyou.class);
        assertEquals("5", claimFeedback().getString("Rating"));
        // Closing the thanks screen resumes the PIN login that the feedback interrupted.
        thanks.findViewById(R.id.feedbackclose).performClick();
        assertOpens(MyProfileActivity.class, nextStarted()); // Ravi's profile is not complete yet
    }

    @Test
    public void feedbackAsksForARatingAndForTheReasonOfALowOne() throws Exception {
        Activity feedback = feedbackForm();
        TextView error = feedback.findViewById(R.id.txt_error);
        View submit = feedback.findViewById(R.id.button1);
        submit.performClick();
        assertEquals("Please select Feedback rating.", error.getText().toString());

        feedback.findViewById(R.id.imgTerible).performClick();
        // A low rating reveals the reason section, which then becomes required.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.layoutratingview).getVisibility());
        submit.performClick();
        assertEquals("Please select Feedback reason", error.getText().toString());
        ((Spinner) feedback.findViewById(R.id.spIntimation)).setSelection(1);
        // Idling the main looper delivers the spinner's selection callback before the next submit.
        // Without it, the reason would still count as missing.
        shadowOf(Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals("Please enter Your Feedback", error.getText().toString());

        type(feedback, R.id.editText1, "Took three weeks");
        submit.performClick();
        open(FeedbackThankyou.class);
        // Spinner position 1 is stored as reason id 1, alongside the typed comment.
        assertEquals("1", claimFeedback().getString("ReasonId"));
        assertEquals("Took three weeks", claimFeedback().getString("Comment"));
    }

    // ------------------------------------------------------------ B2 change password

    @Test
    public void aForcedPasswordChangeSetsThePasswordOfTheNextLogin() throws Exception {
        // With ChangePwd set to N, the login sends this employee to ChangePasswordActivity first.
        standIn.employee("EMP1002").put("ChangePwd", "N"); // the employer asks for a password of his own
        Intent changeIntent = signIn("EMP1002", "Secret#456");
        assertOpens(ChangePasswordActivity.class, changeIntent);
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        // The activity's decor view serves as the form, just as the page fragment's view does in
        // the dashboard test.
        changePassword(change.getWindow().getDecorView(), "Secret#456", "Fresh2024#", "Fresh2024#");

        closeResult("Your password has been changed successfully.");
        assertOpens(MyProfileActivity.class, nextStarted());
        // Logging in with the new password now skips the forced change and goes to the profile.
        assertOpens(MyProfileActivity.class, signIn("EMP1002", "Fresh2024#")); // no longer sent to change it
    }

    @Test
    public void aPasswordChangedFromTheDashboardIsTheOneTheNextLoginNeeds() throws Exception {
        MainActivity_new home = Robolectric.buildActivity(MainActivity_new.class, signIn("EMP1001", "Welcome@123"))
                .setup().get();
        // The dashboard button opens no screen of its own. It restarts MainActivity_new with
        // position 14, and the fragment placed for that position holds the change form.
        page(home).getView().findViewById(R.id.ib_changePass).performClick();
        Intent pageIntent = nextStarted();
        assertEquals(14, pageIntent.getIntExtra("position", -1));
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, pageIntent).setup().get();
        changePassword(page(shell).getView(), "Welcome@123", "Sea,Breeze42", "Sea,Breeze42");

        closeResult("Your password has been changed successfully.");
        // After the popup closes, the app returns the dashboard to position 12.
        assertEquals(12, nextStarted().getIntExtra("position", -1));
        // The new password contains a comma, and the next login accepts it exactly.
        assertOpens(MainActivity_new.class, signIn("EMP1001", "Sea,Breeze42"));
    }

    @Test
    public void aPasswordChangeNeedsAMatchingConfirmationAndTheRightOldPassword() throws Exception {
        signIn("EMP1001", "Welcome@123");
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent() // as the profile opens it
                .putExtra("from", "fromprudent").putExtra("oldpassword", "no").putExtra("BackPressWork", "YES"))
                .setup().get();
        View form = change.getWindow().getDecorView();
        TextView error = change.findViewById(R.id.txt_error);
        // An empty old password is reported before the new passwords are compared.
        changePassword(form, "", "Sea,Breeze42", "Sea,Breeze42");
        assertEquals("Please Enter the Old Password", error.getText().toString());
        // The confirmation differs only in letter case yet is rejected, so the comparison is
        // case-sensitive.
        changePassword(form, "Welcome@123", "Sea,Breeze42", "sea,breeze42");
        assertEquals("confirm password does not match with your new password.", error.getText().toString());
        // Swapped final digits also fail, so the whole string must match, not just its length.
        changePassword(form, "Welcome@123", "Sea,Breeze42", "Sea,Breeze24");
        assertEquals("confirm password does not match with your new password.", error.getText().toString());
        changePassword(form, "Welcome@321", "Sea,Breeze42", "Sea,Breeze42");
        // Only the service can judge the old password, so this message arrives asynchronously.
        waitFor(() -> error.getText().toString().equals("The old password is not correct."));
    }

    // ------------------------------------------------------------ B3 profile

    @Test
    public void aProfileCompletedAtTheGateIsNotAskedForAgain() throws Exception {
        Intent gateIntent = signIn("EMP1002", "Secret#456");
        assertOpens(MyProfileActivity.class, gateIntent);
        Activity gate = Robolectric.buildActivity(MyProfileActivity.class, gateIntent).setup().get();
        // The form is filled from the service asynchronously, and typing before the mobile shows
        // up would be overwritten.
        waitFor(() -> text(gate, R.id.etMobile).equals("9123456780"));
        type(gate, R.id.etpersonalEmailId, "ravi@mail.example");
        ((CheckBox) gate.findViewById(R.id.checkforterms)).setChecked(true);
        gate.findViewById(R.id.btnUpdate).performClick();
        Intent home = nextStarted();
        // Saving at the gate starts the dashboard at position 12 and leaves the success message on
        // the gate screen.
        assertEquals(12, home.getIntExtra("position", -1));
        assertEquals("Data saved Successfully", text(gate, R.id.error_text));

        // later in the same session, the profile page saves a change too
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", 6)).setup().get();
        // Position 6 places the profile page in the dashboard, and it should load the e-mail saved
        // at the gate.
        View profile = page(shell).getView();
        EditText personal = profile.findViewById(R.id.etpersonalEmailId);
        waitFor(() -> personal.getText().toString().equals("ravi@mail.example"));
        personal.setText("ravi.k@mail.example");
        ((CheckBox) profile.findViewById(R.id.checkforterms)).setChecked(true);
        profile.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> ((TextView) profile.findViewById(R.id.error_text)).getText().toString()
                .equals("Data saved Successfully"));

        // Once the profile is complete, the login goes straight to the dashboard.
        assertOpens(MainActivity_new.class, signIn("EMP1002", "Secret#456"));
    }

    @Test
    public void aNewMobileAtTheGateIsVerifiedByOtpAndCompletesTheProfile() throws Exception {
        // With QuickAccessFlg set to Y, a changed mobile must pass an OTP before it is saved.
        standIn.employee("EMP1002").put("QuickAccessFlg", "Y"); // the employer has mobiles verified by OTP
        Activity gate = Robolectric.buildActivity(MyProfileActivity.class, signIn("EMP1002", "Secret#456")).setup().get();
        waitFor(() -> text(gate, R.id.etMobile).equals("9123456780"));
        type(gate, R.id.etMobile, "9123400001");
        ((CheckBox) gate.findViewById(R.id.checkforterms)).setChecked(true);
        gate.findViewById(R.id.btnUpdate).performClick();

        Activity verify = open(VerifyOTPActivity.class);
        type(verify, R.id.etOTP, sent("your OTP to verify this mobile number is "));
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        assertOpens(PinActivity.class, nextStarted());
        // The record gets the new number and the verified flag only after the OTP, and the next
        // login then skips the profile.
        assertEquals("9123400001", standIn.employee("EMP1002").getString("Mobileno"));
        assertEquals("Y", standIn.employee("EMP1002").getString("MobVerifyFlg"));
        assertOpens(PinActivity.class, signIn("EMP1002", "Secret#456")); // not the profile again
    }

    @Test
    public void aNewMobileOnTheProfilePageIsVerifiedAndReadBack() throws Exception {
        standIn.employee("EMP1001").put("QuickAccessFlg", "Y"); // the employer has mobiles verified by OTP
        signIn("EMP1001", "Welcome@123");
        Intent profileIntent = new Intent().putExtra("from", "fromprudent").putExtra("position", 6);
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, profileIntent).setup().get();
        View profile = page(shell).getView();
        EditText mobile = profile.findViewById(R.id.etMobile);
        waitFor(() -> mobile.getText().toString().equals("9876543210"));
        mobile.setText("9876500001");
        profile.findViewById(R.id.btnUpdate).performClick();

        Activity verify = open(VerifyOTPActivity.class);
        type(verify, R.id.etOTP, sent("your OTP to verify this mobile number is "));
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        // The verify screen finishes itself once the save comes back, and its success text can
        // still be read from the finishing activity.
        waitFor(verify::isFinishing);
        assertEquals("Data saved Successfully", text(verify, R.id.txt_error));
        // The personal e-mail the profile already held is saved unchanged along with the new
        // mobile.
        assertEquals("asha@mail.example", standIn.employee("EMP1001").getString("personal_email"));

        // A fresh dashboard reloads the profile from the service. This proves the number was
        // stored and shows it as verified.
        View again = page(Robolectric.buildActivity(MainActivity_new.class, profileIntent).setup().get()).getView();
        EditText saved = again.findViewById(R.id.etMobile);
        waitFor(() -> saved.getText().toString().equals("9876500001"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.mobileverified).getVisibility());
    }

    @Test
    public void theProfileNeedsAMobileAndTheAcceptedTermsOfUse() throws Exception {
        Intent gateIntent = signIn("EMP1002", "Secret#456");
        Activity gate = Robolectric.buildActivity(MyProfileActivity.class, gateIntent).setup().get();
        waitFor(() -> text(gate, R.id.etMobile).equals("9123456780"));
        // the employer needs the official e-mail, not the personal one
        assertEquals("Official Email Id : * ", text(gate, R.id.lbOfcEmlId));
        assertEquals("Personal Email Id : ", text(gate, R.id.lbPersonalId));
        // A single space counts as no mobile number.
        type(gate, R.id.etMobile, " ");
        gate.findViewById(R.id.btnUpdate).performClick();
        assertEquals(" Please enter a valid Mobile No.", text(gate, R.id.error_text));
        type(gate, R.id.etMobile, "9123456780");
        gate.findViewById(R.id.btnUpdate).performClick();
        // With a valid mobile, the next check is the terms box, which is still unchecked.
        assertEquals("Please agree to the Terms of Use to proceed.", text(gate, R.id.error_text));

        // The terms link is a ClickableSpan inside the text, so its onClick is invoked directly,
        // as a tap on it would do.
        TextView terms = gate.findViewById(R.id.txtaccept);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity page = open(TermOfUseActivity.class);
        assertTrue(shownPage(page).contains("<h3>Terms of Use</h3>"));

        // With the service stopped, loading the profile fails and the screen shows the failure
        // text.
        standIn.stop(); // a profile that can't be loaded says so
        Activity unloaded = Robolectric.buildActivity(MyProfileActivity.class, gateIntent).setup().get();
        waitFor(() -> text(unloaded, R.id.error_text).equals("Failed"));
    }

    // ------------------------------------------------------------ helpers

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "fromprudent")).setup().get();
    }

    /** Ravi's pending claim feedback, opened as the PIN login opens it. */
    private Activity feedbackForm() throws Exception {
        // The phone is locked to holder 5002 with PIN 2580. Typing that PIN passes the lock, and
        // the pending feedback opens.
        lockedWithPin("5002", "2580");
        LoginActivity login = loginScreen();
        type(login, R.id.et4digitpin, "2580");
        login.findViewById(R.id.btnLoginwithPin).performClick();
        Activity feedback = open(FeedbackActivityNew.class);
        // The claim details load asynchronously, so the test waits for the claim number to appear.
        waitFor(() -> text(feedback, R.id.textViewfeedbackdetails).contains("CL2025-00577"));
        return feedback;
    }

    /** The app lock of a phone on which the employee set a PIN. */
    private void lockedWithPin(String polHolderId, String pin) {
        // commit writes synchronously, so the values are in place before the next screen is built
        // and reads them. The pin is stored encrypted, the same form the reset test decrypts.
        prefs.edit().putString("ClientId", "101").putString("PolHolderId", polHolderId)
                .putString("strApplockflag", "Y").putString("strCustomlockflag", "Y")
                .putString("pin", new SoapClient("").encryptSafely(pin)).commit();
    }

    private static void changePassword(View form, String old, String fresh, String again) {
        ((EditText) form.findViewById(R.id.edtxtCurrentPassword)).setText(old);
        ((EditText) form.findViewById(R.id.edtxtNewPassword)).setText(fresh);
        ((EditText) form.findViewById(R.id.edtxtReEnterPassword)).setText(again);
        // One tap submits all three fields, and the screen decides which message or call follows.
        form.findViewById(R.id.buttonSignIn).performClick();
    }

    /** Waits for the change-password result popup, checks its message and closes it. */
    private static void closeResult(String expected) throws Exception {
        // The test waits for a dialog that has a tvMsg view, so an earlier unrelated dialog is not
        // mistaken for the result popup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(expected, ((TextView) popup.findViewById(R.id.tvMsg)).getText().toString());
        popup.findViewById(R.id.btnClose).performClick();
    }

    /** The last code or password the stand-in "sent" in a message with this text before it. */
    private String sent(String before) {
        // The value must be the last run of non-space characters on the line. For example, a line
        // ending in "is 4821" yields 4821.
        Pattern message = Pattern.compile(Pattern.quote(before) + "(\\S+)$");
        String found = null;
        // The whole log is scanned and later matches overwrite earlier ones, so the most recent
        // message wins. The method returns null if nothing matched.
        for (String line : standIn.service.log()) {
            Matcher m = message.matcher(line);
            if (m.find()) {
                found = m.group(1);
            }
        }
        return found;
    }

    private JSONObject claimFeedback() throws Exception {
        // Only the first stored feedback is read, since each of these tests submits one.
        return standIn.employee("EMP1002").getJSONArray("ClaimFeedbacks").getJSONObject(0);
    }

    /** The HTML the screen's WebView shows once its load has come back. */
    private static String shownPage(Activity screen) throws Exception {
        WebView view = screen.findViewById(R.id.wvDeatils);
        // The wait ends only once loadDataWithBaseURL has been called on the WebView. A plain URL
        // load would not count.
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static Fragment page(MainActivity_new main) throws Exception {
        // Fragment transactions run later on the main looper. Settling first makes the container
        // hold the page for the Intent's position.
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper);
    }

    /** Waits for the app to start the given screen and starts it. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // The screen is built from the exact Intent the app sent, extras included.
        Intent intent = nextStarted();
        assertOpens(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Class names of the explicit component are compared, and an Intent with no component
        // would throw a NullPointerException here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Activity pinPad, String digits) {
        // Each digit gets its own search from the decor view, so a keypad that changes between
        // presses is still found.
        for (char digit : digits.toCharArray()) {
            List<View> keys = new ArrayList<>();
            collect(pinPad.getWindow().getDecorView(), String.valueOf(digit), keys);
            // The first match in tree order is clicked, and a digit with no button throws
            // IndexOutOfBoundsException.
            keys.get(0).performClick();
        }
    }

    private static void collect(View view, String text, List<View> found) {
        // Only Button views whose text equals the digit match, so other views showing that text
        // are ignored.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            found.add(view);
        }
        // The walk is depth-first, visiting parents before children and children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
