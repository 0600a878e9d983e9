/*
 * Robolectric tests for every way into the app shown here: password login, the first-login terms,
 * the device screen lock, the app PIN, login by mobile OTP, a second factor after the password, a
 * push message, logout and setting a custom PIN. Each test drives real activities, reads the next
 * started intent through StandInService.nextStarted or the shadow application, and builds the next
 * screen from that intent, so the chain of screens runs as the app would run it. The app lock
 * state is set or read in the "PinLockPrefs" shared preferences, the same store the app uses.
 */
package com.tallelix.prudent_plus;

import static com.tallelix.prudent_plus.StandInService.nextStarted;
import static com.tallelix.prudent_plus.StandInService.signIn;
import static com.tallelix.prudent_plus.StandInService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.GcmIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Signing in, the app lock, a push message and logging out, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StandInService standIn = new StandInService();

    /**
     * The Robolectric application, whose shadow records started activities and services and
     * granted permissions.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(context);
    /**
     * Mode 0 is MODE_PRIVATE; the lock tests write their flags here before starting a screen so
     * the app sees a saved session.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PinLockPrefs", 0);

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(DemoActivity.class).create(); // the endpoint and the app's key
    }

    @Test
    public void aPasswordLoginOpensTheDashboard() throws Exception {
        Intent main = signIn("EMP1001", "Welcome@123");
        assertOpens(MainActivity_new.class, main);
        // A finished password login opens the shell on position 12, whose toolbar title the last
        // line checks is "Dashboard".
        assertEquals(12, main.getIntExtra("position", -1));
        assertEquals("5001", prefs.getString("PolHolderId", ""));
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, main).setup().get();
        assertEquals("Dashboard", ((TextView) shell.findViewById(R.id.toolBarTitle)).getText().toString());
    }

    @Test
    public void aFirstLoginAsksForTheTermsAndThenForTheProfile() throws Exception {
        LoginActivity login = loginScreen();
        // The terms panel is hidden until the service marks the login as a first one.
        assertEquals(View.GONE, login.findViewById(R.id.rlacceptterms).getVisibility());
        fill(login, "EMP1002", "Secret#456");
        waitFor(() -> login.findViewById(R.id.rlacceptterms).getVisibility() == View.VISIBLE);
        // While the terms are unaccepted no screen may open yet.
        assertNull(app.peekNextStartedActivity());
        login.findViewById(R.id.btnLogin).performClick();
        // Clicking again without the box checked only gives this toast.
        assertEquals("Please check Terms & Condition ", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.checkforterms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        assertOpens(MyProfileActivity.class, nextStarted());
    }

    @Test
    public void theLoginScreenNamesAMissingIdAndAWrongPassword() throws Exception {
        LoginActivity login = loginScreen();
        TextView error = login.findViewById(R.id.tvError);
        fill(login, "", "Welcome@123");
        // The empty ID is caught on the screen itself, so the message is there at once without
        // waiting for the service.
        assertEquals("Please enter a valid Login ID", error.getText().toString());
        fill(login, "EMP1001", "Welcome@124");
        // A wrong password is refused by the service, so its message arrives later and the test
        // waits for it.
        waitFor(() -> error.getText().toString().equals("Invalid Login ID or Password."));
        assertNull(app.peekNextStartedActivity());
    }

    @Test
    public void theScreenLockReopensTheDashboard() throws Exception {
        // The saved client and holder ids, the app lock flag and the smart lock flag make the
        // splash ask for the device credential instead of the password.
        prefs.edit().putString("ClientId", "101").putString("PolHolderId", "5001")
                .putString("strApplockflag", "Y").putString("strSmartlockflag", "Y").commit();
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // Both keyguard flags report a secured device, so the app can ask for the device
        // credential.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        // Granting these permissions up front lets the splash go on without asking for them.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        DemoActivity splash = Robolectric.buildActivity(DemoActivity.class).setup().get();

        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent confirm = app.getNextStartedActivity();
        // startsWith is used rather than equals, so the action only has to begin with the
        // confirm-credential action.
        assertTrue(confirm.getAction().startsWith(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL));
        // Passing RESULT_OK back to the splash stands for the user confirming the credential,
        // which must lead to the dashboard.
        shadowOf(splash).receiveResult(confirm, Activity.RESULT_OK, null);
        Intent main = nextStarted();
        assertOpens(MainActivity_new.class, main);
        assertEquals(12, main.getIntExtra("position", -1));
    }

    @Test
    public void theAppPinOpensTheDashboardAndOnlyTheRightPin() throws Exception {
        prefs.edit().putString("ClientId", "101").putString("PolHolderId", "5001")
                .putString("strApplockflag", "Y").putString("strCustomlockflag", "Y")
                .putString("pin", new SoapClient("").encryptSafely("2580")).commit();
        LoginActivity login = loginScreen();
        // With the custom lock flag set the login opens on the quick access PIN layout and hides
        // the password layout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayoutquickaccess).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.linearLayoutlogin).getVisibility());
        EditText pin = login.findViewById(R.id.et4digitpin);
        TextView error = login.findViewById(R.id.tvError_pin);

        // Three presses check, in order, an empty PIN, a wrong PIN ("1111") and the right one,
        // "2580".
        login.findViewById(R.id.btnLoginwithPin).performClick();
        assertEquals("Please enter a Pin.", error.getText().toString());
        pin.setText("1111");
        login.findViewById(R.id.btnLoginwithPin).performClick();
        assertEquals("Please enter a valid Pin.", error.getText().toString());
        pin.setText("2580");
        login.findViewById(R.id.btnLoginwithPin).performClick();
        Intent main = nextStarted();
        assertOpens(MainActivity_new.class, main);
        assertEquals(12, main.getIntExtra("position", -1));
    }

    @Test
    public void aMobileNumberAndItsOtpSignIn() throws Exception {
        standIn.employee("EMP1001").put("QuickAccessFlg", "Y"); // with "N" the screen only goes back
        loginScreen().findViewById(R.id.tvLoginViaOtp).performClick();
        Activity viaOtp = open(LoginViaOTPActivity.class);
        ((EditText) viaOtp.findViewById(R.id.etMobileNo)).setText("9876543210");
        viaOtp.findViewById(R.id.btnProceed).performClick();

        Activity generate = open(GenerateOtpActivity.class);
        // Only the last four digits of the number entered, 9876543210, are shown: "******3210".
        assertEquals("******3210", ((TextView) generate.findViewById(R.id.tvMobile)).getText().toString());
        generate.findViewById(R.id.btnSendOtp).performClick();

        Activity verify = open(VerifyOTPLoginViaOTPActivity.class);
        EditText otp = verify.findViewById(R.id.etOTP);
        TextView error = verify.findViewById(R.id.txt_error);
        // Picks a code sure to be wrong: if the issued OTP happens to be 000000 the test types
        // 111111, otherwise 000000.
        otp.setText(standIn.lastOtp().equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        waitFor(() -> error.getText().toString().equals("Invalid OTP."));
        otp.setText(standIn.lastOtp());
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        Intent appSecurity = nextStarted();
        // An OTP login goes on to the app security screen, told by isLogin that it follows a
        // login.
        assertOpens(PinActivity.class, appSecurity);
        assertTrue(appSecurity.getBooleanExtra("isLogin", false));
    }

    @Test
    public void anOtpAfterThePasswordOpensTheDashboard() throws Exception {
        standIn.employee("EMP1001").put("QuickAccessDFAFlg", "Y"); // the employer asks for a second factor
        // With the second factor flag set, the password login starts the OTP screen instead of the
        // dashboard.
        Intent generateIntent = signIn("EMP1001", "Welcome@123");
        assertOpens(GenerateOtpActivity.class, generateIntent);
        Activity generate = Robolectric.buildActivity(GenerateOtpActivity.class, generateIntent).setup().get();
        generate.findViewById(R.id.btnSendOtp).performClick();

        Activity verify = open(VerifyOTPActivity.class);
        ((EditText) verify.findViewById(R.id.etOTP)).setText(standIn.lastOtp());
        verify.findViewById(R.id.btnVerifyOTP).performClick();
        Intent main = nextStarted();
        assertOpens(MainActivity_new.class, main);
        assertEquals(12, main.getIntExtra("position", -1));
    }

    @Test
    public void aPushMessageIsPostedAndOpensTheAlerts() throws Exception {
        Robolectric.buildActivity(MainActivity_new.class, signIn("EMP1001", "Welcome@123")).setup(); // a session
        // The action and extras are built as a GCM message; the broadcast reaches the app's
        // receiver, which must start GcmIntentService.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE") // as GCM delivers it
                .putExtra("payload", "<b>Your claim</b> is settled").putExtra("Notification_Type", "A")
                .putExtra("Client_id", "101").putExtra("ph_id", "5001"));
        waitFor(() -> app.peekNextStartedService() != null);
        Intent delivered = app.getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), delivered.getComponent().getClassName());
        // IntentService runs onHandleIntent on its own worker thread, which Robolectric does not
        // start here, so handle calls it directly.
        handle(Robolectric.buildIntentService(GcmIntentService.class, delivered).create().get(), delivered);

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The payload's HTML tags are dropped: "<b>Your claim</b> is settled" is posted as "Your
        // claim is settled".
        assertEquals("Your claim is settled", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertOpens(LoginActivity.class, open);
        // Opening the notification's intent in LoginActivity with a session present goes straight
        // on to the shell at position 11, the alerts page.
        Robolectric.buildActivity(LoginActivity.class, open).setup();
        Intent alerts = nextStarted();
        assertOpens(MainActivity_new.class, alerts);
        assertEquals(11, alerts.getIntExtra("position", -1));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheSplash() throws Exception {
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, signIn("EMP1001", "Welcome@123"))
                .setup().get();
        shadowOf(shell).clickMenuItem(R.id.nav_Log_Out);
        // The menu click shows a support AlertDialog asking for confirmation; only its positive
        // button logs out.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertOpens(DemoActivity.class, nextStarted());
        assertTrue(shell.isFinishing());
        assertFalse(standIn.employee("EMP1001").has("AccessToken"));
    }

    @Test
    public void aCustomPinSetsTheAppLock() throws Exception {
        PinActivity security = Robolectric.buildActivity(PinActivity.class,
                new Intent().putExtra("from", "fromprudent").putExtra("isLogin", true)).setup().get();
        ((CheckBox) security.findViewById(R.id.cbPin)).setChecked(true);
        security.findViewById(R.id.btnnextapplock).performClick();
        Intent setPinIntent = nextStarted();
        assertOpens(SetPinActivitySample.class, setPinIntent);
        Activity setPin = Robolectric.buildActivity(SetPinActivitySample.class, setPinIntent).setup().get();
        // The PIN is pressed twice, once to set it and once to confirm it, after which the pad
        // must finish.
        press(setPin, "2580");
        press(setPin, "2580");
        assertTrue(setPin.isFinishing());

        // The pad's own result code is handed back to the security screen, which then saves the
        // lock flags and the PIN.
        shadowOf(security).receiveResult(setPinIntent, shadowOf(setPin).getResultCode(), null);
        assertEquals("Y", prefs.getString("strApplockflag", ""));
        assertEquals("Y", prefs.getString("strCustomlockflag", ""));
        // The stored PIN is encrypted, so it is decrypted before the comparison.
        assertEquals("2580", new SoapClient("").decryptSafely(prefs.getString("pin", "")));
        Intent main = nextStarted();
        assertOpens(MainActivity_new.class, main);
        assertEquals(12, main.getIntExtra("position", -1));
    }

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "fromprudent")).setup().get();
    }

    /**
     * Types both fields and presses login, so every call is a full login attempt.
     */
    private static void fill(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(id);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Waits for the app to start the given screen and starts it. */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent intent = nextStarted();
        assertOpens(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the component class name, so the intent must be explicit; an implicit intent
        // has no component and fails here with an exception.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs onHandleIntent on a worker thread, as IntentService does, cutting its 5 s sleeps short. */
    private static void handle(GcmIntentService service, Intent intent) throws Exception {
        // onHandleIntent is protected in IntentService, so it is reached by reflection.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                onHandleIntent.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                // A reflection failure is rethrown on the worker thread as an AssertionError.
                throw new AssertionError(e);
            }
        });
        worker.start();
        // Polls every 20 ms until the worker ends; a worker in TIMED_WAITING is sleeping, and
        // interrupting it ends the sleep, while any other state is left alone.
        while (worker.isAlive()) {
            if (worker.getState() == Thread.State.TIMED_WAITING) {
                worker.interrupt();
            }
            worker.join(20);
        }
    }

    private static void press(Activity pinPad, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the digit, case-insensitively, so the
            // exact check below keeps only a Button labelled with that one digit.
            pinPad.getWindow().getDecorView().findViewsWithText(found, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            for (View key : found) {
                if (key instanceof Button && ((Button) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    // Only the first matching key is clicked, so each digit is pressed once.
                    break;
                }
            }
        }
    }
}
