/*
 * Shows the member's contact details on a screen for sending a one-time password, and sends that
 * request to a SOAP service. onCreate binds the views and fills them from the first
 * MemberRecord.allMembers entry, masking the personal email and mobile number. It then wires the
 * send button. A click copies the contact fields and starts SendOtpTask, whose background step
 * sendOtpRequest writes the status and response fields. onPostExecute then reads them on the main
 * thread and either opens the verification screen, restarts at DemoActivity on a session error, or
 * shows a timed error banner.
 */
package com.tallelix.prudent_plus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOTPQuickAccessDFAActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ImageView alertIcon, logoutIcon, backButton, tooltipIcon;
    TextView toolbarTitle;
    CheckBox mobileCheckBox;
    LinearLayout officialEmailLayout, personalEmailLayout, mobileLayout;
    TextView officialEmailText, officialIdText, officialIdCommaText;
    TextView personalEmailText, personalIdText, personalIdCommaText;
    TextView mobileText, mobileNumbersText, mobileCommaText;
    TextView sendOtpButton, checkText;
    /**
     * These start empty and are filled by populateUserData and readDeviceId; sendOtpRequest sends
     * them as request values, prefixing each with "" so a null becomes the text "null".
     */
    String clientId = "", polHolderId = "", imei = "";
    TelephonyManager telephonyManager;

    /**
     * Set once per activity creation in bindViews and sent unchanged as the Key parameter of every
     * request made from this screen.
     */
    String encryptionKey;
    /**
     * status and response are written by sendOtpRequest on the background thread and read by
     * onPostExecute on the main thread. The contact fields hold the values captured when the send
     * button was clicked.
     */
    String status, response, officialEmail = "", personalEmail = "",
            mobileNumber = "", navigationFlag = "";
    LinearLayout errorLayout;
    TextView errorText;
    /**
     * Keeps the most recent banner-hiding thread so that a new error can interrupt it before
     * starting its own.
     */
    private Thread errorThread;
    JSONObject replyMessage;
    int otpTimeoutMillis = 18000;

    private static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: populateUserData writes into views and reads fields that
        // bindViews sets up, so bindViews must run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_otp);
        bindViews();
        setupToolbar();
        populateUserData();
    }

    private void bindViews() {
        encryptionKey = AppUtils.generateKey();
        errorLayout = (LinearLayout) findViewById(R.id
                .errorTextLayout);
        errorText = (TextView) findViewById(R.id.txt_error);

        // contact layouts
        officialEmailLayout = (LinearLayout) findViewById(R.id.llOfficialEmail);
        personalEmailLayout = (LinearLayout) findViewById(R.id.llPersonalEmail);
        mobileLayout = (LinearLayout) findViewById(R.id.llMobile);

        // TextViews to display email address and mobile number
        officialEmailText = (TextView) findViewById(R.id.tvOfficialEmailId);
        personalEmailText = (TextView) findViewById(R.id.tvPersonalEmailId);
        mobileText = (TextView) findViewById(R.id.tvMobile);
        sendOtpButton = (TextView) findViewById(R.id.btnSendOtp);
        // mobile checkbox
        mobileCheckBox = (CheckBox) findViewById(R.id.cbMobile);
        tooltipIcon = (ImageView) findViewById(R.id.ivtooltip);
        officialIdText = (TextView) findViewById(R.id.tv_textoffid);
        officialIdCommaText = (TextView) findViewById(R.id.tv_textoffidcomma);
        personalIdText = (TextView) findViewById(R.id.tv_textpersonalid);
        personalIdCommaText = (TextView) findViewById(R.id.tv_textpersonalidcomma);
        mobileNumbersText = (TextView) findViewById(R.id.tv_textmobilenos);
        mobileCommaText = (TextView) findViewById(R.id.tv_textmobilecomma);
        checkText = (TextView) findViewById(R.id.tv_text_chech);

        // Clearing the transformation method removes any text transformation, such as all-caps, so
        // the label shows as written; the next line adds an underline on top of the existing paint
        // flags.
        sendOtpButton.setTransformationMethod(null);
        sendOtpButton.setPaintFlags(sendOtpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // One typeface is loaded from the app assets and shared by every text view below, rather
        // than decoded once per view.
        final Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font/OpenSans-Regular.ttf");
        officialIdText.setTypeface(typeface);
        officialIdCommaText.setTypeface(typeface);
        personalIdText.setTypeface(typeface);
        personalIdCommaText.setTypeface(typeface);
        mobileNumbersText.setTypeface(typeface);
        mobileCommaText.setTypeface(typeface);
        checkText.setTypeface(typeface);
        sendOtpButton.setTypeface(typeface);
        officialEmailText.setTypeface(typeface);
        personalEmailText.setTypeface(typeface);
        mobileText.setTypeface(typeface);
        // Runs while the views are being bound, so imei already has its value before any send
        // request can be made.
        readDeviceId();

        tooltipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showAlert(GenerateOTPQuickAccessDFAActivity.this, "Please visit profile completion page to update your details.");
            }
        });
    }


    public void setupToolbar() {
        toolbar =
                (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.btnBack);
        alertIcon = (ImageView) findViewById(R.id.ivAlert);
        logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        // Hide the alert and logout icons

        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);
        logoutIcon.setVisibility(View.INVISIBLE);

        toolbarTitle.setText("User Information");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Returns to ForgotPasswordActivity and passes navigationFlag back to it, then
                // finishes this screen so it is not left on the stack.
                Intent intent = new Intent(GenerateOTPQuickAccessDFAActivity.this, ForgotPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("navigationflag", navigationFlag);
                intent.putExtra("from", "fromprudent");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does the same as the toolbar back button, so the hardware back key also returns to
        // ForgotPasswordActivity with the flag instead of simply popping this screen.
        Intent intent = new Intent(GenerateOTPQuickAccessDFAActivity.this, ForgotPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("navigationflag", navigationFlag);
        intent.putExtra("from", "fromprudent");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void populateUserData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the response extra is not valid JSON, the JSONException jumps past all of the
            // population below, and the views keep their layout defaults.
            try {
                // String concatenation turns a missing extra into the text "null" rather than a
                // null reference.
                navigationFlag = "" + extras.getString("navigationflag");
                // validates the passed response
                new JSONObject(extras.getString("response"));
                // Every read uses the first entry of MemberRecord.allMembers, which must already
                // be filled before this screen opens.
                officialEmailText.setText("" + MemberRecord.allMembers.get(0).getEmail());
                personalEmailText.setText("" + MemberRecord.allMembers.get(0).getPersonalEmail());
                mobileText.setText("" + MemberRecord.allMembers.get(0).getMobileNo());
                polHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId = "" + MemberRecord.allMembers.get(0).getClientId();

                if (!MemberRecord.allMembers.get(0).getPersonalEmail().trim().equalsIgnoreCase("")) {
                    personalEmailLayout.setVisibility(View.VISIBLE);
                    String email = MemberRecord.allMembers.get(0).getPersonalEmail();
                    String maskedLocalPart = email.substring(0, 2);
                    String localPart = email.substring(0, email.lastIndexOf("@"));
                    String domainPart = email.substring(email.lastIndexOf("@"), email.length());
                    String stars = "";
                    if (localPart.length() > 2) {
                        for (int i = 0; i < localPart.length(); i++) {
                            if (i > 1) {
                                stars = stars + "*";
                            }
                        }
                        maskedLocalPart = maskedLocalPart + stars;
                    } else {
                        maskedLocalPart = "**";
                    }
                    email = maskedLocalPart + domainPart;
                    personalEmailText.setText("" + email);
                    tooltipIcon.setVisibility(View.VISIBLE);
                } else {
                    personalEmailLayout.setVisibility(View.GONE);
                }

                if (!MemberRecord.allMembers.get(0).getEmail().trim().equalsIgnoreCase("")) {
                    String officialEmail = MemberRecord.allMembers.get(0).getEmail();
                    officialEmailText.setText("" + officialEmail);
                }

                // An empty mobile number hides the row and unchecks the box, which makes the click
                // handler send an empty MobNo.
                if (MemberRecord.allMembers.get(0).getMobileNo().trim().equalsIgnoreCase("")) {
                    mobileCheckBox.setChecked(false);
                    mobileCheckBox.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                } else {
                    mobileLayout  .setVisibility(View.VISIBLE);
                    String maskedMobile = MemberRecord.allMembers.get(0).getMobileNo();
                    // Only the last four digits are kept, so "9876543210" becomes "******3210". A
                    // number of four or fewer characters is shown unmasked.
                    if (maskedMobile.length() > 4) {
                        maskedMobile = "******"
                                + maskedMobile.substring(maskedMobile.length() - 4, maskedMobile.length());
                    }
                    mobileText.setText("" + maskedMobile);
                    mobileCheckBox.setChecked(true);
                    tooltipIcon.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no extras there is nothing to send, so the button is hidden; its listener is
            // still attached below but cannot be reached.
            sendOtpButton.setVisibility(View.GONE);
            AppUtils.showAlert(this, "Something went to wrong...\nplease contact support administrator.");
        }

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are re-read from the record at click time, not taken from the masked
                // text views, so the request carries the full addresses. The mobile number is sent
                // only while the box is checked.
                officialEmail = MemberRecord.allMembers.get(0).getEmail();
                personalEmail = MemberRecord.allMembers.get(0).getPersonalEmail();
                if (mobileCheckBox.isChecked())
                    mobileNumber = MemberRecord.allMembers.get(0).getMobileNo();
                else
                    mobileNumber = "";
                // Without a network connection no task is started; the banner is shown and then
                // hidden again by showErrorTemporarily.
                if (AppUtils.isNetworkAvailable(GenerateOTPQuickAccessDFAActivity.this)) {
                    new SendOtpTask().execute();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Internet connection not available.");
                    showErrorTemporarily();
                }
            }
        });
    }

    public void readDeviceId() {
        try {
            telephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission the method returns early. imei then keeps its
            // initial empty value, and the null check below is skipped.
            if (PackageManager.PERMISSION_GRANTED !=
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                return;
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDeviceId can return null, so a fixed text is substituted, keeping the IMEINO
        // parameter non-null.
        if (imei == null) {
            imei = "0000";
        }
    }

    private void sendOtpRequest() {
        try {
            // The shared result fields are cleared first so that a result from an earlier run
            // cannot leak into this one's onPostExecute.
            replyMessage = null;
            response = "";
            status = "";

            // Keys and values are matched by index, so both arrays must keep the same order and
            // length; AccesstokenId is always sent empty from here.
            String[] arrKey = {"polHolderID", "ClientId", "offEmail",
                    "Personal_Email", "MobNo", "AccesstokenId"};
            String[] arrVal = {"" + polHolderId, "" + clientId, "" + officialEmail,
                    "" + personalEmail, "" + mobileNumber, ""};
            String responseJson = AppUtils.buildJson(arrKey, arrVal);
            String serviceUrl = AppUtils.getServiceUrl(this);
            // The member JSON goes out as one string parameter next to the per-activity key and
            // the device identifier. This call blocks, which is why it runs only inside
            // doInBackground.
            String[] paramNames = {"JSonString", "Key", "IMEINO"};
            String[] paramValues = {"" + responseJson, encryptionKey, imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "SendOTPQuickAccessDFA";
            request.paramNames = paramNames;
            request.paramValues = paramValues;
            request.requestType = 0;
            response = new SoapClient(serviceUrl).callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Generate Response", "" + response);

            // A null reply and the literal text "Network Error" are both treated as failure, and
            // the displayed message is set to "Network Error".
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                response = "Network Error";
            } else {
                JSONObject objJson = new JSONObject(response);
                // A requeststatus array signals a server-side rejection. Its first entry supplies
                // status, and its errormessage becomes the text that onPostExecute shows or
                // matches against session errors.
                if (objJson.has("requeststatus")) {
                    JSONArray jsonArray = objJson.getJSONArray("requeststatus");
                    status = jsonArray.getJSONObject(0).getString("status");
                    response = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    replyMessage = objJson.getJSONArray("replymessage").getJSONObject(0);
                    // Both entries must be present; a channel whose status contains "sucess"
                    // makes the request a success.
                    boolean emailSent = replyMessage.getJSONObject("Email").getString("status").trim().contains("sucess");
                    boolean smsSent = replyMessage.getJSONObject("SMS").getString("status").trim().contains("sucess");
                    // If neither channel reports success, status stays empty and response still
                    // holds the raw reply text, so onPostExecute takes its error-banner branch and
                    // displays that text.
                    if (emailSent || smsSent)
                        status = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error";
        } catch (Exception e) {
            status = "Failed";
            response = "Error";
        }
    }

    /**
     * Runs sendOtpRequest off the main thread, then acts on its result fields. A progress dialog
     * is shown for the duration of the request.
     */
    private class SendOtpTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(
                GenerateOTPQuickAccessDFAActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            // Touching outside the dialog does not close it, so the user cannot interact with the
            // screen while the request is in flight.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Nothing is returned; all results travel through the activity's status and response
            // fields, which onPostExecute reads after this method completes.
            sendOtpRequest();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (GenerateOTPQuickAccessDFAActivity.this != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The success wording follows the mobile checkbox, not which channel the reply
                // marked as sent.
                if (status.equalsIgnoreCase("SUCCESS")) {
                    if (mobileCheckBox.isChecked())
                        showOtpSentDialog("OTP sent successfully on official email id and " +
                                "registered mobile number");
                    else
                        showOtpSentDialog("OTP sent successfully on official email id");

                }else if (response.contentEquals("Illigle Access.") || response.contentEquals
                        ("Session TimeOut")) {
                    // On a session error the member is marked unverified and the app restarts at
                    // DemoActivity, which receives the server message and the session-timeout
                    // flag.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(GenerateOTPQuickAccessDFAActivity.this,
                            DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GenerateOTPQuickAccessDFAActivity.this.startActivity(intent);
                    // On API 16 and above finishAffinity closes every activity in this task; older
                    // versions can only finish this one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                            .JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        finish();
                    }


                }
                else {
                    // Any other outcome, including "Network Error" and "Error", is shown in the
                    // banner, which then hides itself after a delay.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + response);
                    showErrorTemporarily();
                }
            }
        }
    }

    private void showOtpSentDialog(String msg) {
        // The dialog cannot be dismissed without pressing Ok. Ok opens VerifyOTPActivity with the
        // unmasked contact details from the record, and this activity is not finished.
        new android.support.v7.app.AlertDialog.Builder(GenerateOTPQuickAccessDFAActivity.this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent(GenerateOTPQuickAccessDFAActivity.this, VerifyOTPActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("fromProfile", "fromDFAOTPActivity");
                            bundle.putString("mobile", MemberRecord.allMembers.get(0)
                                    .getMobileNo());
                            bundle.putString("officialmailid", MemberRecord.allMembers.get(0)
                                    .getEmail());
                            bundle.putString("personalmail", MemberRecord.allMembers.get(0)
                                    .getPersonalEmail());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();
    }


    /**
     * Hides the error banner after about 3 seconds with a 45-pixel upward slide. The view change
     * goes through runOnUiThread because views may only be touched on the main thread. Each call
     * starts a new thread, replacing any earlier one that is still waiting.
     */
    public void showErrorTemporarily() {
        // Interrupting the earlier thread wakes it from its wait with an InterruptedException, so
        // only the newest error controls when the banner is hidden.
        if (errorThread != null) {
            errorThread.interrupt();
        }
        errorThread = new Thread() {

            public void run() {

                try {
                    // wait needs the caller to hold the object's monitor. Here that object is the
                    // Thread itself, so it locks itself before waiting.
                    synchronized (this) {
                        try {
                            // If the thread is interrupted during this wait, the UI update below
                            // is skipped and the banner is left to the newer thread.
                            wait(3000);
                            GenerateOTPQuickAccessDFAActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Moves the banner from its position to 45 pixels up over one
                                    // second while it is set to GONE.
                                    Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -45.0f);
                                    animation.setDuration(1000);
                                    errorLayout.setAnimation(animation);
                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }

                    }
                } catch (InternalError e) {
                    e.printStackTrace();
                }
            }

        };
        errorThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. Whether or not the permissions were granted, the send
        // task starts when a network is available; otherwise a connection alert is shown.
        if (requestCode == 0) {
            try {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        new SendOtpTask().execute();
                    } else {
                        AppUtils.showAlert(this,
                                getResources()
                                        .getString(R.string.InternetConnection));
                    }
                } else {
                    if (AppUtils.isNetworkAvailable(this)) {
                        new SendOtpTask().execute();
                    } else {
                        AppUtils.showAlert(this,
                                getResources()
                                        .getString(R.string.InternetConnection));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
