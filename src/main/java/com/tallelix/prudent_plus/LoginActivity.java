/*
 * Drives the sign-in screen. It offers a login-ID/password form and, depending on lock flags in
 * the "PinLockPrefs" preferences, a PIN form. Credentials go to a SOAP service on a background
 * task, and a follow-up screen is chosen from flags in the reply. Each network call runs in an
 * AsyncTask whose doInBackground calls a fetch method; that method fills the shared responseStatus
 * and responseMessage fields and, on success, replaces MemberRecord.allMembers with one record,
 * which onPostExecute then reads on the UI thread. Alongside login it loads static content into
 * PolicyDetails2.staticContentList, compares a remote version number to raise an update
 * notification or dialog, and registers for a GCM id that is sent with each login. Saved ids, the
 * device id, the encrypted PIN and lock flags are read from and written back to the same
 * preferences file.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.callbacks.BooleanListener;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.GcmRegistrar;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be launched with extras that include the expected "from" value, and the same extra is
 * attached to most of the intents this activity starts.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The date-of-birth field is checked and sent only while visible; the failure branch of
     * LoginTask reveals it when the server reports several users for one login ID.
     */
    EditText userNameField, passwordField, dateOfBirthField;

    TextView loginButton, loginViaOtpText, proceedText, welcomeText, forgotPasswordText, errorText, companyText, problemLoggingInText;
    ImageView showPasswordIcon;
    Button resetButton;
    TelephonyManager telephonyManager;
    /**
     * loginId, password and dob are captured on the UI thread by loginWithPassword and read by
     * fetchLoginDetails on the background thread; clientId and polHolderId come only from
     * notification extras in onCreate.
     */
    String clientId, polHolderId, loginId, password, dob, employeeName, employeeEmail;
    /**
     * imeiNo holds the telephony device id, or the stored "imeino" value if that call throws, or
     * "0000" when the id is null. key is first generated in bindViews and regenerated before each
     * quick-access and static-content request, while the password login sends the bindViews value.
     */
    String imeiNo, key;
    /**
     * Empty until a GCM registration callback arrives; each login request sends whatever value it
     * holds when the request is built.
     */
    String gcmId = "";
    LinearLayout dateOfBirthLayout, loginLayout, quickAccessLayout;
    View dateOfBirthView;
    /**
     * Shared result slots for all three background requests: each fetch method clears them before
     * calling the service, and the matching onPostExecute reads them on the UI thread.
     */
    String responseStatus, responseMessage;
    TextView loginWithPinButton, pinErrorText, forgotPinText;
    EditText pinField;
    /**
     * quickAccessFlag starts from the stored "strotpconfigurable" value and is replaced by the
     * QuickAccessFlg field of each successful reply; mobVerifyFlag is set only by
     * fetchLoginDetails.
     */
    String quickAccessFlag = "", mobVerifyFlag = "";
    /**
     * Filled by VersionCheckTask; both stay 0 until it parses a version, so the update checks in
     * onResume and StaticContentTask are false before then.
     */
    int currentVersionCode, latestVersionCode;
    SharedPreferences prefs;
    /**
     * One editor is reused for every write to the preferences file, and changes persist only when
     * commit() runs.
     */
    SharedPreferences.Editor prefsEditor;
    BooleanListener innerListener;
    /**
     * Restored from preferences in setupLoginFields. savedClientId, savedPolHolderId and
     * accessToken are also refreshed from a successful login reply and forwarded to the terms
     * screen. savedPin holds the decrypted stored PIN that loginWithPin compares against.
     */
    String savedClientId = "", savedPolHolderId = "", appLockFlag = "", smartLockFlag = "", accessToken = "", customLockFlag = "",
            savedPin = "", searchText = "";
    /**
     * Static date-picker state shared by onCreateDialog and dateSetListener; year, month and day
     * keep the last picked values, with month zero-based as DatePicker reports it.
     */
    static DatePickerDialog dateDialog;
    static int year;
    static int month;
    static int day;
    static DatePicker datePicker;
    /**
     * Full-screen layer shown under the security popup; every button of that popup dismisses it,
     * so showFadePopup must run before showAppSecurityPopup.
     */
    PopupWindow fadePopupWindow;
    String notificationType;
    /**
     * Filled lazily: channelId, channelName and channelImportance by createNotificationChannel,
     * and notificationManager by whichever branch of showUpdateNotification runs.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    CharSequence channelName;
    String channelId;
    int channelImportance;
    /**
     * Hidden terms row that LoginTask reveals when a successful login still needs the terms
     * accepted.
     */
    LinearLayout termsLayout;
    TextView acceptTermsText;
    CheckBox termsCheckBox;

    /**
     * FirstLogin value from the last login reply; "Y" makes the terms checkbox required before the
     * next login attempt is sent.
     */
    String firstLoginFlag = "";
    /**
     * Cleared only when loginWithPassword sees a first login with the box checked; while true,
     * LoginTask stops at the terms row unless FirstLogin was "N".
     */
    boolean termsNotAccepted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        // Every stored flag, id and the encrypted PIN live in this private file, which
        // setupLoginFields reads and the login tasks write.
        prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        searchText = "" + getResources().getString(R.string.search);

        // Ends the whole process unless the launching intent carries a "from" extra equal,
        // ignoring case, to the expected value. getExtras() is dereferenced directly here, so
        // callers must always supply extras.
        if (!getIntent().getExtras().getString("from", "").equalsIgnoreCase("fromprudent")) {
            System.exit(0);
        }
        // The listener body is empty, so registering it has only the effects inside
        // AppUtils.registerVisibilityListener.
        innerListener = new BooleanListener() {
            @Override
            public void onToggle(boolean yes) {
            }
        };
        AppUtils.registerVisibilityListener(this, innerListener);
        Bundle extras = getIntent().getExtras();

        // A non-empty cached member list means a session already exists; notification extras are
        // acted on only when its first record is marked verified.
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            if (MemberRecord.allMembers.get(0).getVerified()) {
                if (extras != null) {
                    clientId = extras.getString("Client_id");
                    polHolderId = extras.getString("Polholderid");
                    notificationType = extras.getString("Notification_Type");
                    // Type "f" opens the feedback screen only if the notification's client and
                    // policy-holder ids match the cached record, both compared ignoring case. A
                    // mismatch instead clears the verified flag, and onCreate carries on to the
                    // login form.
                    if ("f".equalsIgnoreCase(notificationType)) {
                        if (MemberRecord.allMembers.get(0).getClientId().equalsIgnoreCase(clientId)
                                && MemberRecord.allMembers.get(0).getPolicyHolderId().equalsIgnoreCase(polHolderId)) {
                            Intent i = new Intent(LoginActivity.this, FeedbackActivityNew.class);
                            i.putExtra("from", "fromprudent");
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else {
                            MemberRecord.allMembers.get(0).setVerified(false);
                        }
                    } else if ("A".equalsIgnoreCase(notificationType)) {
                        Bundle data = new Bundle();
                        data.putInt("position", 11);
                        Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                        intent.putExtra("position", 11);
                        intent.putExtra("from", "fromprudent");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else {
            // With no cached members, an empty list is installed, which the login buttons later
            // call size() on. Static content is requested here when it has not been loaded yet.
            MemberRecord.allMembers = new ArrayList<>();
            if (PolicyDetails2.staticContentList == null || PolicyDetails2.staticContentList.size() <= 0) {
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    new StaticContentTask().execute();
                } else {
                    AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.InternetConnection));
                }
            }
        }
        // setupLoginFields attaches listeners to the views looked up here, so bindViews must run
        // first.
        bindViews();
        setupLoginFields();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A session-timeout restart shows one of two toasts, chosen by the exact "msg" text
            // compared ignoring case; "msg" must be present whenever isSessionTimout is true.
            if (b.getBoolean("isSessionTimout")) {
                if (b.getString("msg").equalsIgnoreCase("Illigle Access.")) {
                    Toast.makeText(getApplicationContext(), "You are currently login from different device.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Session Timeout.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is attempted on every start when Play services are available;
        // checkPlayServices itself shows a dialog or finishes the activity when they are not.
        if (checkPlayServices()) {
            // Register this application with GCM.
            GcmRegistrar gcmRegistrar = new GcmRegistrar(LoginActivity.this, "YOUR_GCM_SENDER_ID");
            // The callback stores the id in gcmId, which the next login or quick-access request
            // sends.
            gcmRegistrar.register(new GcmRegistrar.RegistrationListener() {

                @Override
                public void onRegistered(String gcmRegistrationId, boolean isNewRegistrationId) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.d("Registration id", gcmRegistrationId);
                    gcmId = gcmRegistrationId;
                }

            });
        }

        // The version check runs on every start when a network is available; its result is read
        // later by onResume and StaticContentTask.
        if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
            new VersionCheckTask().execute();
        }

    }

    private void bindViews() {
        // One typeface loaded from the app assets is applied to every text view below.
        Typeface type = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        // The password login sends this key unchanged, because fetchLoginDetails does not
        // regenerate it.
        key = AppUtils.generateKey();
        termsLayout = (LinearLayout) findViewById(R.id.rlacceptterms);
        acceptTermsText = (TextView) findViewById(R.id.txtaccept);
        termsCheckBox = (CheckBox) findViewById(R.id.checkforterms);

        userNameField = (EditText) findViewById(R.id.etUserName);
        passwordField = (EditText) findViewById(R.id.etPassword);
        dateOfBirthField = (EditText) findViewById(R.id.etDateOfBirth);
        dateOfBirthLayout = (LinearLayout) findViewById(R.id.ll_dob);
        loginButton = (TextView) findViewById(R.id.btnLogin);
        loginViaOtpText = (TextView) findViewById(R.id.tvLoginViaOtp);
        companyText = (TextView) findViewById(R.id.txtinfocompany);
        showPasswordIcon = (ImageView) findViewById(R.id.img_showPass);
        resetButton = (Button) findViewById(R.id.btnReset);
        // Clearing the transformation method keeps the label's text case as written, and the paint
        // flag underlines it.
        loginButton.setTransformationMethod(null);
        loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        proceedText = (TextView) findViewById(R.id.tvProceed);
        welcomeText = (TextView) findViewById(R.id.tvwelcome);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        errorText = (TextView) findViewById(R.id.tvError);
        dateOfBirthView = findViewById(R.id.viewDateOfBirth);
        // These watchers hide the shared error line as soon as any of the three fields changes.
        userNameField.addTextChangedListener(new ErrorClearWatcher(userNameField));
        passwordField.addTextChangedListener(new ErrorClearWatcher(passwordField));
        dateOfBirthField.addTextChangedListener(new ErrorClearWatcher(dateOfBirthField));

        loginLayout = (LinearLayout) findViewById(R.id.linearLayoutlogin);
        quickAccessLayout = (LinearLayout) findViewById(R.id.linearLayoutquickaccess);
        problemLoggingInText = (TextView) findViewById(R.id.tvProblemLoggingin);
        pinField = (EditText) findViewById(R.id.et4digitpin);
        pinErrorText = (TextView) findViewById(R.id.tvError_pin);
        forgotPinText = (TextView) findViewById(R.id.tvForgotPin);
        loginWithPinButton = (TextView) findViewById(R.id.btnLoginwithPin);
        loginWithPinButton.setTransformationMethod(null);
        loginWithPinButton.setPaintFlags(loginWithPinButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        userNameField.setTypeface(type);
        passwordField.setTypeface(type);
        dateOfBirthField.setTypeface(type);
        loginButton.setTypeface(type);
        loginViaOtpText.setTypeface(type);
        resetButton.setTypeface(type);
        companyText.setTypeface(type);
        forgotPasswordText.setTypeface(type);
        forgotPasswordText.setTypeface(type);
        pinField.setTypeface(type);
        pinErrorText.setTypeface(type);
        forgotPinText.setTypeface(type);
        proceedText.setTypeface(type);
        welcomeText.setTypeface(type);
        problemLoggingInText.setTypeface(type);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String str = "Made in India   by Sample Software Ltd.";
        SpannableString ss = new SpannableString(str);
        builder.append(ss);
        // The image span covers the single character at index 14, the middle of the three spaces
        // after "India", so the drawable appears in that gap.
        builder.setSpan(new ImageSpan(getApplicationContext(), R.drawable.flag), 14, 15,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        companyText.setText(builder, TextView.BufferType.SPANNABLE);
        // Tapping the footer opens its web address in whatever app handles ACTION_VIEW.
        companyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.samplesoftware.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        // The hint is blanked while the field has focus and restored when focus leaves; the
        // password and date fields below follow the same pattern.
        this.userNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameField.setHint("");
                } else {
                    userNameField.setHint("LOGIN ID");
                }
            }
        });

        this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordField.setHint("");
                } else {
                    passwordField.setHint("PASSWORD");
                }
            }
        });

        // The password shows as plain text only while the icon is held down. Returning true
        // consumes every touch event on the icon, so it never receives click events.
        showPasswordIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // PRESSED
                    case MotionEvent.ACTION_DOWN:
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    // RELEASED
                    case MotionEvent.ACTION_UP:
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        this.dateOfBirthField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dateOfBirthField.setHint("");
                } else {
                    dateOfBirthField.setHint("DATE OF BIRTH");
                }
            }
        });

        problemLoggingInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent problemIntent = new Intent(LoginActivity.this, ProblemLoggingin.class);
                // Passes the current device id as text to the problem-reporting screen.
                problemIntent.putExtra("strImeiNo", "" + imeiNo);
                problemIntent.putExtra("from", "fromprudent");
                startActivity(problemIntent);
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // finishAffinity also closes every activity below this one in the task, so back leaves the
        // app rather than returning to an earlier screen.
        super.onBackPressed();
        finish();
        finishAffinity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With static content loaded, a newer remote version plus an Update value of exactly "Yes"
        // raises the non-cancelable update dialog, and any exception from the check is only
        // printed. Without content, it is fetched again, so each resume retries until a fetch
        // succeeds.
        if (PolicyDetails2.staticContentList != null && PolicyDetails2.staticContentList.size() > 0) {
            try {
                if (latestVersionCode > currentVersionCode)
                    if (PolicyDetails2.staticContentList.get(0).getUpdate().equals("Yes")) {
                        showUpdateDialog();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                new StaticContentTask().execute();
            } else {
                AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.InternetConnection));
            }
        }

    }

    private void setupLoginFields() {
        // Lock flags, saved ids, the device id and the quick-access setting are restored before
        // the layouts are chosen below.
        appLockFlag = prefs.getString("strApplockflag", "");
        smartLockFlag = prefs.getString("strSmartlockflag", "");
        customLockFlag = prefs.getString("strCustomlockflag", "");
        savedClientId = prefs.getString("ClientId", "");
        savedPolHolderId = prefs.getString("PolHolderId", "");
        imeiNo = prefs.getString("imeino", "");
        quickAccessFlag = prefs.getString("strotpconfigurable", "");
        // The static datePicker is built with the application context and is later initialised by
        // dateSetListener.
        datePicker = new DatePicker(getApplicationContext());
        try {
            // A live device id replaces the stored "imeino" value; if the call throws a
            // RuntimeException, such as a SecurityException, the stored value is kept.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imeiNo = telephonyManager.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A null id, which getDeviceId returns when none is available, becomes "0000".
        if (imeiNo == null)
            imeiNo = "0000";

        // Keeps the date field in the mask DD/MM/YYYY. Typed digits fill the mask from the left,
        // missing positions show the pattern letters, and a full eight digits are clamped to a
        // real date.
        dateOfBirthField.addTextChangedListener(new TextWatcher() {
            private String previousText = "";
            private String datePattern = "DDMMYYYY";
            private Calendar calendar = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; comparing with previousText stops that
                // second pass from reformatting.
                if (!s.toString().equals(previousText)) {
                    // The pattern removes every character that is not a digit, dots included, so
                    // slashes and placeholder letters are dropped; for example "15D/MM/YYYY"
                    // becomes "15".
                    String text = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String prevText = previousText.replaceAll("[^\\d.]|\\.", "");
                    int textLength = text.length();
                    // The cursor starts after the last digit and gains one for each slash already
                    // passed: 2 or 3 digits add one, and 4 or more add two. With "15", textLength
                    // 2 gives cursor 3, just after "15/".
                    int cursorPosition = textLength;
                    // Skip over the separators that precede the typed digits
                    for (int i = 2; i <= textLength && i < 6; i += 2) {
                        cursorPosition++;
                    }

                    //Correct the cursor position if the user deleted a char
                    if (text.equals(prevText)) {
                        // Unchanged digits mean a slash or letter was removed, so the cursor steps
                        // back by one; the clamp further down keeps it at 0 or more.
                        cursorPosition--;
                    }

                    // Fewer than eight digits are padded with the rest of the pattern. For
                    // example, "1" becomes "1DMMYYYY", then "1D/MM/YYYY" with the cursor at 1.
                    if (text.length() < 8) {
                        text = text + datePattern.substring(text.length());
                    } else {
                        //Split the date into day, month and year
                        int day = Integer.parseInt(text.substring(0, 2));
                        // Eight digits are split as day, month and year. Month is clamped to 1-12
                        // and year to 1900-2100, and day is then limited from above to that
                        // month's actual length in that year; for example, day 31 with month 02
                        // drops to February's maximum.
                        int month = Integer.parseInt(text.substring(2, 4));
                        int year = Integer.parseInt(text.substring(4, 8));
                        if (month < 1) {
                            month = 1;
                        } else if (month > 12) {
                            month = 12;
                        }
                        calendar.set(Calendar.MONTH, month - 1);
                        if (year < 1900) {
                            year = 1900;
                        } else if (year > 2100) {
                            year = 2100;
                        }
                        calendar.set(Calendar.YEAR, year);
                        //Check date
                        day = (day > calendar.getActualMaximum(Calendar.DATE)) ? calendar.getActualMaximum(Calendar.DATE) : day;
                        // The %02d width is only a minimum, so the four-digit year prints in full
                        // and the result is always eight digits.
                        text = String.format("%02d%02d%02d", day, month, year);
                    }
                    // Slashes go in after two and four digits, giving the dd/MM/yyyy form that
                    // loginWithPassword parses.
                    text = String.format("%s/%s/%s", text.substring(0, 2), text.substring(2, 4), text.substring(4, 8));
                    cursorPosition = cursorPosition < 0 ? 0 : cursorPosition;
                    previousText = text;
                    dateOfBirthField.setText(previousText);
                    // The selection is capped at the text length, which is always 10 here.
                    dateOfBirthField.setSelection(cursorPosition >= previousText.length() ? previousText.length() : cursorPosition);
                }
            }
        });

        // Opens the password recovery screen and finishes this one.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotpassIntent = new Intent(LoginActivity.this, ForgotPasswordActivity_New.class);
                forgotpassIntent.putExtra("from", "fromprudent");
                startActivity(forgotpassIntent);
                finish();
            }
        });

        // Forgot PIN reuses ForgotPasswordActivity, told apart by the navigationflag "forgotPin".
        forgotPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPinIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                Bundle forgotPinBundle = new Bundle();
                forgotPinBundle.putString("navigationflag", "forgotPin");
                forgotPinIntent.putExtra("from", "fromprudent");
                forgotPinIntent.putExtras(forgotPinBundle);
                startActivity(forgotPinIntent);
                finish();
            }
        });

        // A client with an empty service address is created only to decrypt the stored PIN, and ""
        // is passed when no PIN is stored.
        SoapClient client = new SoapClient("");
        savedPin = client.decryptSafely(prefs.getString("pin", ""));

        // An empty app-lock flag shows the password form. Otherwise the PIN form replaces it only
        // when the custom-lock flag is "Y", and any other value leaves both layouts as the XML
        // defines them.
        if (appLockFlag.equalsIgnoreCase("")) {
            loginLayout.setVisibility(View.VISIBLE);
            quickAccessLayout.setVisibility(View.GONE);
        } else {
            if (customLockFlag.equalsIgnoreCase("Y")) {
                quickAccessLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }
        }
        // The cached member list is emptied and replaced before each password attempt, so a failed
        // attempt leaves it empty and a successful one leaves only the reply's record.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemberRecord.allMembers.size() > 0) {
                    MemberRecord.allMembers.clear();
                    MemberRecord.allMembers = new ArrayList<MemberRecord>();
                }
                loginWithPassword();
            }
        });

        loginViaOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viaOtpIntent = new Intent(LoginActivity.this, LoginViaOTPActivity.class);
                startActivity(viaOtpIntent);
            }
        });
        // Clearing the date field fires its formatting watcher, which refills it with the
        // "DD/MM/YYYY" placeholder whenever it previously held text.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userNameField.getText().clear();
                passwordField.getText().clear();
                dateOfBirthField.getText().clear();
            }
        });
        // Resets the member list the same way as the password button, then runs the PIN check.
        loginWithPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemberRecord.allMembers.size() > 0) {
                    MemberRecord.allMembers.clear();
                    MemberRecord.allMembers = new ArrayList<MemberRecord>();
                }
                loginWithPin();
            }
        });


        // The terms screen receives the ids and token captured from the last successful login
        // reply, or the stored ids if no reply has been parsed yet.
        acceptTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, TermOfUseActivity.class);
                i.putExtra("from", "fromprudent");
                i.putExtra("ClientId", "" + savedClientId);
                i.putExtra("Polholderid", "" + savedPolHolderId);
                i.putExtra("AccessToken", "" +accessToken);
                LoginActivity.this.startActivity(i);
            }
        });
    }

    public void loginWithPin() {
        try {
            // An empty PIN, or one that differs from the decrypted saved PIN ignoring case, shows
            // an error. Only a match with a network starts QuickAccessLoginTask, which sends the
            // saved ids rather than the PIN.
            if (pinField.getText().length() == 0) {
                pinErrorText.setVisibility(View.VISIBLE);
                pinErrorText.setText("Please enter a Pin.");
            } else {
                if (!savedPin.equalsIgnoreCase(pinField.getText().toString()))
                {
                    pinErrorText.setVisibility(View.VISIBLE);
                    pinErrorText.setText("Please enter a valid Pin.");
                } else {
                    if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                        new QuickAccessLoginTask().execute();
                    } else {
                        AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.InternetConnection));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginWithPassword() {
        try {
            // Checks run in order and the first failure wins: both fields empty, login ID empty,
            // password empty, then a visible but empty date field.
            if (userNameField.getText().length() == 0 && passwordField.getText().length() == 0) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please enter a valid Login ID and Password.");
            } else if (userNameField.getText().length() == 0) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please enter a valid Login ID");
            } else if (passwordField.getText().length() == 0) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please enter a valid Password.");
            } else if (dateOfBirthField.getVisibility() == View.VISIBLE && dateOfBirthField.getText().length() == 0) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please enter a valid Date Of Birth.");
            } else {
                // On a first login the terms box must be ticked; ticking it clears
                // termsNotAccepted, so LoginTask no longer stops at the terms row.
                if (firstLoginFlag.equalsIgnoreCase("Y")) {
                    if (!termsCheckBox.isChecked()) {
                        Toast.makeText(LoginActivity.this, "Please check Terms & Condition ", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                        termsNotAccepted=false;
                }
                // gcmId is set only in the registration callback, so this request sends whatever
                // value gcmId holds when fetchLoginDetails runs.
                if (gcmId.length() < 1) {
                    registerForGcm();
                }
                // Values are copied into fields here because LoginTask reads them on its
                // background thread.
                loginId = "" + userNameField.getText().toString();
                password = "" + passwordField.getText().toString();
                Date date = null;
                // The masked text dd/MM/yyyy is converted to dd-MM-yyyy for the service; any
                // unparseable text, such as the placeholder, yields an empty dob instead of an
                // error.
                DateFormat inputformat = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat outputformat = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    Log.e("TAG", "Date text: " + dateOfBirthField.getText().toString());
                    date = inputformat.parse(dateOfBirthField.getText().toString());
                    dob = outputformat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dob = "";
                }
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    new LoginTask().execute();
                } else {
                    AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.InternetConnection));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PopupWindow showFadePopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.fadepopup, null);
        // A full-screen, non-focusable popup dims the screen behind the security popup; the window
        // is both stored in fadePopupWindow and returned.
        fadePopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopupWindow.showAtLocation(customView, Gravity.NO_GRAVITY, 0, 0);
        fadePopupWindow.setOutsideTouchable(false);
        return fadePopupWindow;

    }

    public void showAppSecurityPopup(String message) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.appsecurity_popup, null);
        // The views are kept in one final holder so the three click listeners can reach the popup
        // window.
        final AppSecurityPopupViews av = new AppSecurityPopupViews();
        av.titleText = (TextView) customView.findViewById(R.id.tvheader);
        av.messageText = (TextView) customView.findViewById(R.id.tvmessage);
        // Only the title shows the caller's message; the body text view stays hidden and the
        // cancel button is relabelled "Skip".
        av.messageText.setVisibility(View.GONE);
        av.okButton = (Button) customView.findViewById(R.id.btnok);
        av.cancelButton = (Button) customView.findViewById(R.id.btncancel);
        av.cancelButton.setText("Skip");
        av.closeIcon = (ImageView) customView.findViewById(R.id.close);
        av.titleText.setText("" + message);

        // Unlike the fade layer, this popup is focusable, so it takes key and touch input.
        av.popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        av.popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
        // Close only dismisses both popups, leaving the user on the login screen.
        av.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                av.popupWindow.dismiss();
                fadePopupWindow.dismiss();
            }
        });
        // OK opens the main screen with position 13 and Skip below uses 12; both dismiss the
        // popups and finish this activity.
        av.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                av.popupWindow.dismiss();
                fadePopupWindow.dismiss();
                Bundle data = new Bundle();
                data.putInt("Position", 13);
                Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                finish();
            }
        });
        av.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                av.popupWindow.dismiss();
                fadePopupWindow.dismiss();
                Bundle data = new Bundle();
                data.putInt("Position", 12);
                Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                intent.putExtra("position", 12);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Runs fetchLoginDetails off the UI thread behind a progress dialog, then routes on the shared
     * response fields.
     */
    private class LoginTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            fetchLoginDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is dismissed if still showing, before any routing or early return.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Only the status "SUCCESS", ignoring case, counts as success; anything else falls to
            // the error branch at the end.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                // While terms are pending, any FirstLogin value other than "N", including an empty
                // one, stops here with the terms row shown. Example: FirstLogin "Y" shows the row
                // on the first press, and a second press with the box ticked proceeds.
                if (termsNotAccepted) {
                    if (!firstLoginFlag.equalsIgnoreCase("N")) {
                        termsLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        termsLayout.setVisibility(View.GONE);
                    }
                }
                // The first commit stores the ids, name, email, GCM id and device id. The second
                // clears all three lock flags, so the next launch shows the password form unless
                // they are set again, and rewrites name and email from fields filled from the same
                // reply.
                prefsEditor.putString("ClientId", MemberRecord.allMembers.get(0).getClientId());
                prefsEditor.putString("PolHolderId", MemberRecord.allMembers.get(0).getPolicyHolderId());
                prefsEditor.putString("NAME", MemberRecord.allMembers.get(0).getEmployeeName());
                prefsEditor.putString("OFFICIAL_MAILID", MemberRecord.allMembers.get(0).getEmail());
                prefsEditor.putString("GCMID", gcmId);
                prefsEditor.putString("imeino", imeiNo);
                prefsEditor.commit();
                prefsEditor.putString("strApplockflag", "");
                prefsEditor.putString("strSmartlockflag", "");
                prefsEditor.putString("strCustomlockflag", "");
                prefsEditor.putString("NAME", employeeName);
                prefsEditor.putString("OFFICIAL_MAILID", employeeEmail);
                prefsEditor.commit();
                // The typed password is kept on the cached record, which the reply parsing leaves
                // empty.
                MemberRecord.allMembers.get(0).setLoginPassword(passwordField.getText().toString());
                // A DFA quick-access flag of "Y" goes to OTP generation before anything else;
                // otherwise the change-password configuration chooses between the two nested
                // branches below.
                if (MemberRecord.allMembers.get(0).getQuickAccessDfaFlag().equalsIgnoreCase("Y")) {
                    Bundle b = new Bundle();
                    b.putString("navigationflag", "LoginActivity");
                    Intent in = new Intent(LoginActivity.this, GenerateOtpActivity.class);
                    in.putExtras(b);
                    startActivity(in);
                    finish();
                } else {
                    // When password change is configured, a ChangePwd value other than "N" or
                    // empty leads to the 90-day check, then the profile check, then the
                    // quick-access checks. A ChangePwd of "N" or empty forces the change-password
                    // screen with oldpassword "no".
                    if (MemberRecord.allMembers.get(0).getChangePasswordConfig().equalsIgnoreCase("Y")) {
                        if (!MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("N") && !MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("")) {
                            // An old password flagged "Y" forces the change-password screen with
                            // oldpassword "yes" before any other step.
                            if (MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")) {
                                Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                                i.putExtra("from", "fromprudent");
                                i.putExtra("oldpassword", "yes");
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();

                            } else {
                                // The profile counts as incomplete for "N" or an empty value, and
                                // that takes priority over the quick-access routes.
                                if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
                                    Intent i = new Intent(LoginActivity.this, MyProfileActivity.class);
                                    i.putExtra("from", "fromprudent");
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // With quick access enabled, a verified mobile goes to PIN
                                    // setup and an unverified one to the profile screen.
                                    if (quickAccessFlag.equalsIgnoreCase("Y")) {

                                        if (mobVerifyFlag.equalsIgnoreCase("Y")) {
                                            Intent in = new Intent(LoginActivity.this, PinActivity.class);
                                            in.putExtra("from", "fromprudent");
                                            in.putExtra("isLogin", true);
                                            startActivity(in);
                                            finish();
                                        } else {
                                            Intent i = new Intent(LoginActivity.this, MyProfileActivity.class);
                                            i.putExtra("from", "fromprudent");
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            finish();
                                        }

                                    } else {
                                        // Without quick access, the record's own QuickAccessFlg
                                        // chooses between the pending-policies prompt and the main
                                        // screen at position 12.
                                        if(MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y")) {
                                            showFadePopup();
                                            showAppSecurityPopup("You have pending policies to enroll. Do you wish to continue? ");
                                        }
                                        else
                                        {
                                            Bundle data = new Bundle();
                                            data.putInt("Position", 12);
                                            Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                                            intent.putExtra("position", 12);
                                            intent.putExtra("from", "fromprudent");
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            }
                        } else {
                            Intent in = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                            in.putExtra("from", "fromprudent");
                            in.putExtra("oldpassword", "no");
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();
                        }

                    } else {
                        // Without password-change configuration, the order is: incomplete profile,
                        // then PIN setup when quick access is "Y", otherwise the main screen at
                        // position 12.
                        if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
                            Intent i = new Intent(LoginActivity.this, MyProfileActivity.class);
                            i.putExtra("from", "fromprudent");
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else {
                            if (quickAccessFlag.equalsIgnoreCase("Y")) {

                                Intent in = new Intent(LoginActivity.this, PinActivity.class);
                                in.putExtra("from", "fromprudent");
                                in.putExtra("isLogin", true);
                                startActivity(in);
                                finish();
                            } else {
                                Bundle data = new Bundle();
                                data.putInt("Position", 12);
                                Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                                intent.putExtra("position", 12);
                                intent.putExtra("from", "fromprudent");
                                startActivity(intent);
                                finish();
                            }
                        }

                    }
                }
            } else {
                // This exact server message means the login ID is shared, so the date-of-birth row
                // is revealed and the next attempt must include a date. Other messages, including
                // "Network Error" or "Error", are shown as they are.
                if (responseMessage.equalsIgnoreCase("More then one user exists for this Login ID.")) {
                    dateOfBirthField.setVisibility(View.VISIBLE);
                    dateOfBirthLayout.setVisibility(View.VISIBLE);
                    dateOfBirthView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("please enter your Date Of Birth.");
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseMessage);
                }

            }
        }
    }

    private void fetchLoginDetails() {
        try {
            // Both shared fields are reset first, so a stale value from an earlier request cannot
            // be read as this request's result.
            responseMessage = "";
            responseStatus = "";
            // The request body pairs each name with the value at the same index, and commas in the
            // password are replaced with "+" before sending.
            String jsonString = AppUtils.buildJson(new String[]{"Loginid", "Password", "GCMID", "DeviceType", "DOB"},
                    new String[]{"" + loginId, "" + password.replace(",", "+"), "" + gcmId, "A", "" + dob});
            String url = AppUtils.getServiceUrl(LoginActivity.this);
            // The JSON, the session key and the device id travel as three separate SOAP parameters
            // to EmployeeLoginDetails.
            String parameterName[] = {"jsonString", "Key", "IMEINO"};
            String parameterValue[] = {"" + jsonString, key, imeiNo};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.paramNames = parameterName;
            serviceRequest.paramValues = parameterValue;
            serviceRequest.methodName = "EmployeeLoginDetails";
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Login Response", "Response received");
            // A null reply or the literal "Network Error" is a failure that keeps the reply as the
            // message; anything else must parse as a JSON object.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                // A "requeststatus" array signals a rejected login, and its first element supplies
                // the status and the message shown to the user.
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    responseStatus = jsonArray.getJSONObject(0).getString("status");
                    responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    responseStatus = "SUCCESS";
                    // The list is replaced before parsing, so a missing key, which makes getString
                    // throw, leaves an empty list and a "Failed"/"Error" result.
                    MemberRecord.allMembers = new ArrayList<MemberRecord>();
                    JSONObject userDetail = jsonObject.getJSONObject("employeedetail");
                    JSONObject userPDetail = jsonObject.getJSONObject("PolicyFlag");
                    JSONObject userFDetail = jsonObject.getJSONObject("FLEXIFLAG");
                    JSONObject loginFlag = jsonObject.getJSONObject("Login_Flag");
                    // optString returns "" when FirstLogin is absent, and LoginTask treats that
                    // like a first login that still needs terms.
                    firstLoginFlag = loginFlag.optString("FirstLogin");
                    Log.e("objFlexi", "getEmployeeDetails: "+userFDetail );
                    MemberRecord memberRecords = new MemberRecord();
                    memberRecords.setClientId(userDetail.getString("ClientID"));
                    memberRecords.setPolicyHolderId(userDetail.getString("Polholderid"));
                    memberRecords.setEmployeeName(userDetail.getString("name"));
                    memberRecords.setFeedbackUserName(userDetail.getString("feedback_username"));
                    memberRecords.setClientName(userDetail.getString("client"));
                    memberRecords.setAddress(userDetail.getString("address"));
                    memberRecords.setEmail(userDetail.getString("email"));
                    // Personal email and mobile number are optional and default to ""; every other
                    // employeedetail, PolicyFlag and FLEXIFLAG key read here is required.
                    if(userDetail.has("personal_email")) {
                        memberRecords.setPersonalEmail(userDetail.getString("personal_email"));
                    }
                    else
                        memberRecords.setPersonalEmail("");
                    if(userDetail.has("Mobileno")) {
                        memberRecords.setMobileNo(userDetail.getString("Mobileno"));
                    }
                    else
                        memberRecords.setMobileNo("");
                    memberRecords.setClaimIntimationFlag(userDetail.getString("claimIntimationFlag"));
                    memberRecords.setEmpCode(userDetail.getString("EmpCode"));
                    memberRecords.setLoginStatus(userDetail.getString("LoginStatus"));
                    memberRecords.setProfileCompleteFlag(userDetail.getString("ProfileComp"));
                    memberRecords.setChangePasswordConfig(userDetail.getString("ChangePwdCofig"));
                    memberRecords.setChangePasswordFlag(userDetail.getString("ChangePwd"));
                    memberRecords.setChangeOldPwd90(userDetail.getString("Change_OLD_PWD_90"));
                    memberRecords.setAccessToken(userDetail.getString("AccessToken"));
                    memberRecords.setMarqueeText(userDetail.getString("marqueetext"));
                    memberRecords.setQuickAccessDfaFlag(userDetail.getString("QuickAccessDFAFlg"));
                    // These three values are also kept on the activity for the terms link.
                    savedClientId = userDetail.getString("ClientID");
                    savedPolHolderId = userDetail.getString("Polholderid");
                    accessToken = userDetail.getString("AccessToken");
                    memberRecords.setDeviceImei("" + imeiNo);
                    memberRecords.setFeedbackFlag(userDetail.getString("FeedbackFlag"));
                    memberRecords.setQuickAccessFlag(userDetail.getString("QuickAccessFlg"));
                    memberRecords.setMobileVerifyFlag(userDetail.getString("MobVerifyFlg"));
                    memberRecords.setPendingPoliciesFlag("N");
                    memberRecords.setDownloadFormFlag(userDetail.getString("isDownloadForm"));
                    memberRecords.setGmcFlag(userPDetail.getString("GMC"));
                    memberRecords.setGpaFlag(userPDetail.getString("GPA"));
                    memberRecords.setGtlFlag(userPDetail.getString("GTL"));
                    memberRecords.setVoluntaryPolicyFlag(userPDetail.getString("Voluntary_Pol"));
                    memberRecords.setTopUpFlag(userPDetail.getString("TopUp"));
                    // New records start unverified and with an empty password; LoginTask stores
                    // the typed password after success.
                    memberRecords.setVerified(false);
                    memberRecords.setLoginPassword("");
                    memberRecords.setGmcFlexiFlag(userFDetail.getString("GMCFLEXI"));
                    memberRecords.setGpaFlexiFlag(userFDetail.getString("GPAFLEXI"));
                    memberRecords.setGtlFlexiFlag(userFDetail.getString("GTLFLEXI"));
                    memberRecords.setFlexiFlag(userFDetail.getString("FLEXI"));

                    // The quick-access setting is persisted at once and mirrored into
                    // quickAccessFlag, which LoginTask's routing reads together with
                    // mobVerifyFlag.
                    prefsEditor.putString("strotpconfigurable", userDetail.getString("QuickAccessFlg"));
                    prefsEditor.commit();
                    quickAccessFlag = "" + userDetail.getString("QuickAccessFlg");
                    mobVerifyFlag = "" + userDetail.getString("MobVerifyFlg");
                    employeeName = userDetail.getString("name");
                    employeeEmail = userDetail.getString("email");
                    memberRecords.setNominationFlag(userDetail.getString("isNominationFlag"));
                    // The single record goes at index 0, the index the routing code reads.
                    MemberRecord.allMembers.add(0, memberRecords);
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error";
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("getEmployeeDetailsError", "" + exception.toString());
            responseStatus = "Failed";
            responseMessage = "Error";
        }

    }

    /**
     * Fetches a remote version number on a background thread and posts an update notification when
     * it exceeds the installed versionCode; nothing happens after it finishes.
     */
    public class VersionCheckTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            BufferedReader fin = null;
            try {
                // The address comes from a string resource, and the file is read line by line.
                URL url = new URL(getString(R.string.version_update_url));
                InputStreamReader in = new InputStreamReader(url.openStream());
                fin = new BufferedReader(in);

                String content = "";

                String s;

                // Only the last line of the file is kept
                while ((s = fin.readLine()) != null)
                    content = "" + s;

                if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                    Log.d(" ", "Version : " + content);
                // currentVersionCode is set before the remote text is parsed, so non-numeric
                // content throws after it and leaves latestVersionCode at its earlier value, 0 the
                // first time.
                currentVersionCode = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                latestVersionCode = Integer.valueOf(content);

                // Example: installed versionCode 12 with a last line of "13" posts the
                // notification, while "12" or lower posts nothing.
                if (latestVersionCode > currentVersionCode)
                    showUpdateNotification();
            } catch (Exception e) {

            } finally {
                // Any exception above is swallowed without a log, and the reader is closed only if
                // it was opened.
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (Exception e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    private void showUpdateNotification() {
        PendingIntent pi;
        // On Android O and later the channel helper also obtains the notification manager; earlier
        // versions fetch it here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The pending intent opens this package's store page through ACTION_VIEW.
        pi = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())), 0);
        // O and later need the channel id in the builder; earlier versions use the constructor
        // without a channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.prudentplusl_icon)
                    .setContentTitle("App update available")
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(pi);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.prudentplusl_icon)
                    .setContentTitle("App update available")
                    .setAutoCancel(true)
                    .setContentIntent(pi);
        }
        // The fixed id 1 makes repeated checks replace a single notification rather than stack
        // several.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void createNotificationChannel() {

        // Called only from showUpdateNotification on API 26 and later, so the API 24 test below
        // always picks high importance here.
        channelId = "Channel_1";
        channelName = "Channel Name";
        if (Build.VERSION.SDK_INT >= 24) {
            channelImportance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Dialog id used with the legacy onCreateDialog and dismissDialog calls.
     */
    static final int DATE_DIALOG_ID = 999;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                Calendar c = Calendar.getInstance();
                // The picker opens on today's date, the overridden onDateChanged does nothing, and
                // the calendar pane is hidden.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dateDialog = new DatePickerDialog(this, dateSetListener, year, month, day) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                    }
                };
                dateDialog.getDatePicker().setCalendarViewShown(false);
                return dateDialog;
        }
        // Any other id returns the last dialog built for DATE_DIALOG_ID, or null if none has been
        // built yet.
        return dateDialog;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int selyear, final int selmonth, final int selday) {
            // Picked values go to the static fields and re-initialise the static datePicker; month
            // is zero-based, so the text below adds one.
            LoginActivity.year = selyear;
            LoginActivity.month = selmonth;
            LoginActivity.day = selday;
            dateDialog.getDatePicker().setCalendarViewShown(false);
            LoginActivity.datePicker.init(LoginActivity.year, LoginActivity.month, LoginActivity.day, null);
            // Written without zero padding, as day-month-year plus a trailing space; the date
            // field's formatting watcher then rewrites whatever digits this text holds into its
            // mask.
            dateOfBirthField.setText("" + LoginActivity.day + "-" + (LoginActivity.month + 1) + "-" + LoginActivity.year + " ");
            dismissDialog(DATE_DIALOG_ID);
        }
    };

    /**
     * Clears the shared error line whenever any watched input field changes.
     */
    private class ErrorClearWatcher implements TextWatcher {
        private View watchedView;

        public ErrorClearWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the error line's space in the layout, so the form does not shift
            // when the message disappears.
            errorText.setVisibility(View.INVISIBLE);
            errorText.setText("");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-recoverable problem shows the Play services error
        // dialog with request code 9000, and any other result finishes the activity; both cases
        // return false, so registration is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Same registration as in onStart, called from loginWithPassword when no GCM id has arrived;
     * the id reaches gcmId only through the callback.
     */
    public void registerForGcm() {
        if (checkPlayServices()) {
            // Register this application with GCM.
            GcmRegistrar gcmRegistrar = new GcmRegistrar(LoginActivity.this, "YOUR_GCM_SENDER_ID");
            gcmRegistrar.register(new GcmRegistrar.RegistrationListener() {

                @Override
                public void onRegistered(String gcmRegistrationId, boolean isNewRegistrationId) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.d("Registration id", gcmRegistrationId);
                    gcmId = gcmRegistrationId;
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.e("Test", "registrattion id is== " + gcmId);
                }

            });
        }
    }

    public void showUpdateDialog() {
        // The dialog cannot be cancelled and offers only Download, which opens the store page.
        // Because onResume repeats the check, returning to this screen shows the dialog again
        // while the installed version is still older.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(" Kindly update to the latest version")
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tallelix.prudent_plus");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * Runs fetchQuickAccessDetails behind a progress dialog, then routes the PIN login result.
     */
    private class QuickAccessLoginTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            fetchQuickAccessDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                // When quick access comes back "N", all lock flags are cleared, so the next launch
                // shows the password form, and name and email are stored from the fresh record.
                if (quickAccessFlag.equalsIgnoreCase("N")) {

                    prefsEditor.putString("strApplockflag", "");
                    prefsEditor.putString("strSmartlockflag", "");
                    prefsEditor.putString("strCustomlockflag", "");
                    prefsEditor.putString("NAME", MemberRecord.allMembers.get(0).getEmployeeName());
                    prefsEditor.putString("OFFICIAL_MAILID", MemberRecord.allMembers.get(0).getEmail());
                    prefsEditor.commit();
                }
                // Pending feedback comes first, then the 90-day password change; otherwise the
                // main screen opens at position 12.
                if(MemberRecord.allMembers.get(0).getFeedbackFlag().equalsIgnoreCase("Y")){
                    Intent in = new Intent(LoginActivity.this, FeedbackActivityNew.class);
                    in.putExtra("from", "fromprudent");
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                }
                else if (MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")) {
                    Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("oldpassword", "yes");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Bundle data = new Bundle();
                    data.putInt("Position", 12);
                    Intent intent = new Intent(LoginActivity.this, MainActivity_new.class);
                    intent.putExtra("position", 12);
                    intent.putExtra("from", "fromprudent");
                    startActivity(intent);
                    finish();
                }
            } else {
                // This server message refers to Forgot Password, so it is rewritten to point to
                // Forgot Pin; other messages are shown as received.
                if (responseMessage.equalsIgnoreCase("Your account is disabled as inactive on account of non-usage. Kindly use Forgot Password functionality.")) {
                    pinErrorText.setVisibility(View.VISIBLE);
                    pinErrorText.setText("Your account is disabled as inactive on account of non-usage. Kindly use Forgot Pin functionality.");
                } else {
                    pinErrorText.setVisibility(View.VISIBLE);
                    pinErrorText.setText("" + responseMessage);
                }


            }
        }
    }

    public void fetchQuickAccessDetails() {
        try {
            responseMessage = "";
            responseStatus = "";
            // A new key is generated for each PIN login, unlike the password login.
            key = AppUtils.generateKey();
            // The request identifies the user only by the saved client and policy-holder ids, and
            // the PIN itself is not part of it.
            String jsonString = AppUtils.buildJson(new String[]{"Client_Id", "ph_id", "GCMID", "DeviceType"},
                    new String[]{"" + savedClientId, "" + savedPolHolderId, "" + gcmId, "A"});
            String url = AppUtils.getServiceUrl(LoginActivity.this);
            String parameterName[] = {"jsonString", "Key", "IMEINO"};
            String parameterValue[] = {"" + jsonString, key, imeiNo};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.paramNames = parameterName;
            serviceRequest.paramValues = parameterValue;
            serviceRequest.methodName = "EmployeeDetailsForQuickAccess";
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Login Response", "Response received");
            // Reply handling matches fetchLoginDetails: "requeststatus" means rejection; otherwise
            // the list is replaced first and one record is built.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    responseStatus = jsonArray.getJSONObject(0).getString("status");
                    responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    responseStatus = "SUCCESS";
                    MemberRecord.allMembers = new ArrayList<MemberRecord>();
                    JSONObject userDetail = jsonObject.getJSONObject("employeedetail");
                    JSONObject userPDetail = jsonObject.getJSONObject("PolicyFlag");
                    JSONObject userFDetail = jsonObject.getJSONObject("FLEXIFLAG");

                    // This reply reads fewer fields than the password login: no personal email,
                    // mobile number, mobile-verification flag or FirstLogin value.
                    MemberRecord memberRecords = new MemberRecord();
                    memberRecords.setClientId(userDetail.getString("ClientID"));
                    memberRecords.setPolicyHolderId(userDetail.getString("Polholderid"));
                    memberRecords.setFeedbackUserName(userDetail.getString("feedback_username"));
                    memberRecords.setEmployeeName(userDetail.getString("name"));
                    memberRecords.setClientName(userDetail.getString("client"));
                    memberRecords.setAddress(userDetail.getString("address"));
                    memberRecords.setEmail(userDetail.getString("email"));
                    memberRecords.setClaimIntimationFlag(userDetail.getString("claimIntimationFlag"));
                    memberRecords.setEmpCode(userDetail.getString("EmpCode"));
                    memberRecords.setLoginStatus(userDetail.getString("LoginStatus"));
                    memberRecords.setProfileCompleteFlag(userDetail.getString("ProfileComp"));
                    memberRecords.setChangePasswordConfig(userDetail.getString("ChangePwdCofig"));
                    memberRecords.setChangePasswordFlag(userDetail.getString("ChangePwd"));

                    memberRecords.setChangeOldPwd90(userDetail.getString("Change_OLD_PWD_90"));
                    memberRecords.setAccessToken(userDetail.getString("AccessToken"));

                    memberRecords.setDeviceImei("" + imeiNo);
                    memberRecords.setFeedbackFlag(userDetail.getString("FeedbackFlag"));
                    memberRecords.setQuickAccessFlag(userDetail.getString("QuickAccessFlg"));
                    memberRecords.setMarqueeText(userDetail.getString("marqueetext"));
                    memberRecords.setPendingPoliciesFlag("N");
                    memberRecords.setDownloadFormFlag(userDetail.getString("isDownloadForm"));

                    memberRecords.setGmcFlag(userPDetail.getString("GMC"));
                    memberRecords.setGpaFlag(userPDetail.getString("GPA"));
                    memberRecords.setGtlFlag(userPDetail.getString("GTL"));
                    memberRecords.setVoluntaryPolicyFlag(userPDetail.getString("Voluntary_Pol"));
                    memberRecords.setTopUpFlag(userPDetail.getString("TopUp"));
                    memberRecords.setVerified(false);
                    memberRecords.setLoginPassword("");

                    memberRecords.setGmcFlexiFlag(userFDetail.getString("GMCFLEXI"));
                    memberRecords.setGpaFlexiFlag(userFDetail.getString("GPAFLEXI"));
                    memberRecords.setGtlFlexiFlag(userFDetail.getString("GTLFLEXI"));
                    memberRecords.setFlexiFlag(userFDetail.getString("FLEXI"));
                    memberRecords.setNominationFlag(userDetail.getString("isNominationFlag"));
                    MemberRecord.allMembers.add(0, memberRecords);
                    // Ids, GCM id, device id and the quick-access setting are persisted together
                    // in one commit.
                    prefsEditor.putString("ClientId", userDetail.getString("ClientID"));
                    prefsEditor.putString("PolHolderId", userDetail.getString("Polholderid"));
                    prefsEditor.putString("GCMID", gcmId);
                    prefsEditor.putString("imeino", imeiNo);
                    prefsEditor.putString("strotpconfigurable", userDetail.getString("QuickAccessFlg"));
                    quickAccessFlag = "" + userDetail.getString("QuickAccessFlg");
                    prefsEditor.commit();
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error";
        } catch (Exception exception) {
            // Other exceptions produce the same failure result without printing a trace.
            responseStatus = "Failed";
            responseMessage = "Error";
        }


    }


    /**
     * Loads the shared static content behind a progress dialog; on success it repeats the update
     * check from onResume, otherwise it shows a network error.
     */
    public class StaticContentTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            fetchStaticContent();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // responseStatus stays "" when the reply has no "{", so such replies also reach the
            // network-error message.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                try {

                    if (latestVersionCode > currentVersionCode) {
                        if (PolicyDetails2.staticContentList.get(0).getUpdate().equals("Yes")) {
                            showUpdateDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                AppUtils.showMessage(LoginActivity.this, "Network Error.");
            }
        }
    }

    private void fetchStaticContent() {
        try {
            responseMessage = "";
            responseStatus = "";
            key = AppUtils.generateKey();
            // All three ids are sent as "0" and the device-id parameter is empty, so this call
            // needs no logged-in user; the first parameter name is spelled "JSonString" here.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                    new String[]{"0", "0", "0"});
            String url = AppUtils.getServiceUrl(LoginActivity.this);
            String parameterName[] = {"JSonString", "Key", "IMEINO"};
            String parameterValue[] = {"" + jsonString, key, ""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.paramNames = parameterName;
            serviceRequest.paramValues = parameterValue;
            serviceRequest.methodName = "Getstaticcontent";
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(serviceRequest);
            // Only replies containing "{" are parsed; a null reply throws here and is caught below
            // as a failure.
            if (responseMessage.contains("{")) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                PolicyDetails2 policyDetails2 = new PolicyDetails2();
                // Every key read here is required, and a missing one throws JSONException.
                policyDetails2.setLoginFooter(jsonObject.getString("LoginFooter"));
                //Get group sponsored benefits tooltip
                JSONObject groupSponsored = jsonObject.getJSONObject("GroupSponsoredBenefits");
                policyDetails2.setGroupSponsoredTooltip(groupSponsored.getString("Tooltip"));
                //Get group voluntary benefits tooltip
                JSONObject groupVoluntary = jsonObject.getJSONObject("GroupVoluntaryBenefits");
                policyDetails2.setGroupVoluntaryTooltip(groupVoluntary.getString("Tooltip"));
                //Get exclusive personal tooltip
                JSONObject exclusivePersonal = jsonObject.getJSONObject("ExclusivePersonalInsurance");
                policyDetails2.setExclusivePersonalTooltip(exclusivePersonal.getString("Tooltip"));
                //Add claim tooltip
                JSONObject addclaim1 = jsonObject.getJSONObject("AddClaim1");
                policyDetails2.setAddClaim1Tooltip(addclaim1.getString("Tooltip"));
                JSONObject addclaim2 = jsonObject.getJSONObject("AddClaim2");
                policyDetails2.setAddClaim2Tooltip(addclaim2.getString("Tooltip"));
                JSONObject addclaim3 = jsonObject.getJSONObject("AddClaim3");
                policyDetails2.setAddClaim3Tooltip(addclaim3.getString("Tooltip"));
                policyDetails2.setUpdate(jsonObject.getString("Update"));

                // The shared list is replaced only after every tooltip and the Update value have
                // been read, so a parse failure keeps the previous content.
                PolicyDetails2.staticContentList = new ArrayList<>();
                PolicyDetails2.staticContentList.add(0, policyDetails2);
                responseStatus = "SUCCESS";
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            responseMessage = "Error";
            responseStatus = "FAILED";
        } catch (Exception exception) {
            responseStatus = "FAILED";

        }

    }

    /**
     * Holder for one security popup's views, created for each popup so its listeners can share
     * them.
     */
    class AppSecurityPopupViews {
        public TextView titleText;
        public TextView messageText;
        Button okButton, cancelButton;
        private PopupWindow popupWindow;
        ImageView closeIcon;
    }
}
