/*
 * Lets a user sign in with a mobile number and turns the server's JSON reply into the shared
 * member record. The proceed button checks for input and a network, then starts LoginTask, which
 * runs submitLogin on a background thread to call the SOAP method
 * "EmployeeLoginDetails_Via_MobileNo". submitLogin passes its outcome to onPostExecute through
 * activity fields (responseStatus, responseMessage, quickAccessFlag, userName, userEmail) and the
 * static MemberRecord.allMembers list. On success, identity values are saved to the "PinLockPrefs"
 * preferences and the quick-access flag decides where the user goes next. onStart registers for a
 * GCM id, which is kept in gcmId and sent with the next login request.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.network.SoapClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginViaOTPActivity extends AppCompatActivity
{

    Button proceedButton;
    TextView problemLink;

    EditText mobileInput;
    /**
     * Device identifier sent as the IMEINO parameter and passed to ProblemLoggingin; on a
     * successful login it is saved back to preferences under "imeino".
     */
    String imei ;
    /**
     * clientId, polHolderId and accessToken are copied from the "employeedetail" object of a
     * successful reply.
     */
    String clientId = "", polHolderId="", accessToken="", pin = "", password = "";

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button backButton;

    /**
     * gcmId is filled in asynchronously by the registration in onStart and stays empty until then,
     * so a login sent earlier carries an empty GCMID.
     */
    String gcmId = "", firstLogin = "";
    /**
     * quickAccessFlag chooses the screen shown after a successful login; mobVerifyFlag is read
     * from the same reply.
     */
    String quickAccessFlag = "", mobVerifyFlag = "";
    String userName, userEmail;

    String dateOfBirth = "", deviceKey;
    /**
     * responseStatus and responseMessage are written on the background thread and read in
     * onPostExecute; submitLogin resets both to empty at the start of each attempt.
     */
    String dobMessage = "", responseMessage, responseStatus;

    TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_otp);

        // Same preferences file that MainActivity reads; the single editor created here is reused
        // for every commit in this activity.
        prefs = getSharedPreferences("PinLockPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        initViews();
    }

    private void initViews()
    {
        // The saved id is only a starting value: it is replaced when getDeviceId succeeds, and
        // kept when the call throws a RuntimeException such as a SecurityException.
        imei = prefs.getString("imeino", "");

        try {
            TelephonyManager mngr = (TelephonyManager) this .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on devices without telephony, which the
            // check below handles.
            imei = mngr.getDeviceId();
        }catch (RuntimeException e){
            e.printStackTrace();
        }

        // Fallback when the device id is not available
        if(imei == null){
            imei = "0000" ;
        }

        // One font loaded from assets is applied to both the problem link and the proceed button.
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");

        errorText = (TextView) findViewById(R.id.tvError);

        problemLink = (TextView) findViewById(R.id.tvProblemLoggingin);
        problemLink.setTypeface(typeface1);

        problemLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginViaOTPActivity.this, ProblemLoggingin.class);
                intent.putExtra("strImeiNo", "" + imei);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
            }
        });

        mobileInput = (EditText) findViewById(R.id.etMobileNo);

        proceedButton = (Button) findViewById(R.id.btnProceed);
        proceedButton.setTypeface(typeface1);

        proceedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only an empty field is rejected; any other text, including non-digits, is sent
                // as typed.
                if (mobileInput.getText().length() == 0) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please enter a valid Mobile No");
                } else {
                    if (AppUtils.isNetworkAvailable(LoginViaOTPActivity.this)) {
                        // A new task is created per click because an AsyncTask instance can be
                        // executed only once.
                        new LoginTask().execute();
                    }else {
                        AppUtils.showAlert(LoginViaOTPActivity.this, getResources().getString(R.string.InternetConnection));
                    }
                }
            }
        });

        backButton = (Button) findViewById(R.id.backtologinbutton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts LoginActivity without finishing this screen, so it stays in the back
                // stack.
                Intent intent = new Intent(LoginViaOTPActivity.this, LoginActivity.class);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
            }
        });
    }

    private void submitLogin() {
        try {

            responseMessage = "";
            responseStatus = "";
            // A fresh key is generated for every request and sent as the "Key" parameter.
            deviceKey = AppUtils.generateKey();
            // Values are matched by index with the names below: MobNo takes the typed text, GCMID
            // takes gcmId and DeviceType takes "A". Typing 9876543210 before registration finishes
            // gives MobNo 9876543210 with an empty GCMID.
            String in[] = {"" + mobileInput.getText().toString(), "" + gcmId, "A"};
            String[] webFieldArray = {"MobNo", "GCMID", "DeviceType"};

            String requestString = "" + AppUtils.buildJson(webFieldArray, in);
            String strUrl = AppUtils.getServiceUrl(LoginViaOTPActivity.this);
            // SOAP parameter names pair by index with args: jsonString, Key and IMEINO.
            String parameterNames[] = {"jsonString", "Key", "IMEINO"};
            String args[] = {"" + requestString, deviceKey, imei};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "EmployeeLoginDetails_Via_MobileNo";
            request.paramNames = parameterNames;
            request.paramValues = args;
            request.requestType = 0;
            SoapClient client = new SoapClient(strUrl);
            // The returned text is treated below as either null, the literal "Network Error", or a
            // JSON document.
            responseMessage = client.callService(request);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("LoginViaMobileResponse", ""+responseMessage);

            // A null reply or "Network Error" skips parsing and goes to the failure branch.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {

                JSONObject rootObject = new JSONObject(responseMessage);
                // A "requeststatus" array marks a status reply: the first element's status and
                // errormessage become the result, and onPostExecute treats any status other than
                // SUCCESS as a failure.
                if (rootObject.has("requeststatus")) {
                    JSONArray array = rootObject.getJSONArray("requeststatus");
                    responseStatus = array.getJSONObject(0).getString("status");
                    responseMessage = array.getJSONObject(0).getString("errormessage");
                } else {
                    responseStatus = "SUCCESS";

                    // The shared list is replaced before parsing, so if parsing throws partway
                    // through, the list is left empty and the catch marks the attempt as failed.
                    MemberRecord.allMembers = new ArrayList<>();
                    // getJSONObject and getString throw for any missing key. The catch then
                    // overwrites the "SUCCESS" set above with "Failed"/"Error", so every field
                    // here except personal_email and Mobileno is effectively required.
                    JSONObject employeedetail = rootObject.getJSONObject("employeedetail");
                    JSONObject objPolicyFlag = rootObject.getJSONObject("PolicyFlag");
                    JSONObject objFlexi = rootObject.getJSONObject("FLEXIFLAG");
                    JSONObject objLoginFlag = rootObject.getJSONObject("Login_Flag");
                    // optString gives an empty string when FirstLogin is absent instead of
                    // throwing.
                    firstLogin = objLoginFlag.optString("FirstLogin");
                    Log.e("objFlexi", "getEmployeeDetails: " + objFlexi );

                    MemberRecord memberRecord = new MemberRecord();
                    memberRecord.setClientId(employeedetail.getString("ClientID"));
                    memberRecord.setPolicyHolderId(employeedetail.getString("Polholderid"));
                    memberRecord.setEmployeeName(employeedetail.getString("name"));
                    memberRecord.setFeedbackUserName(employeedetail.getString("feedback_username"));
                    memberRecord.setClientName(employeedetail.getString("client"));
                    memberRecord.setAddress(employeedetail.getString("address"));
                    memberRecord.setEmail(employeedetail.getString("email"));
                    if (employeedetail.has("personal_email")) {
                        memberRecord.setPersonalEmail(employeedetail.getString("personal_email"));
                    } else {
                        memberRecord.setPersonalEmail("");
                    }
                    if (employeedetail.has("Mobileno")) {
                        memberRecord.setMobileNo(employeedetail.getString("Mobileno"));
                    } else {
                        memberRecord.setMobileNo("");
                    }
                    memberRecord.setClaimIntimationFlag(employeedetail.getString("claimIntimationFlag"));
                    memberRecord.setEmpCode(employeedetail.getString("EmpCode"));
                    memberRecord.setLoginStatus(employeedetail.getString("LoginStatus"));
                    memberRecord.setProfileCompleteFlag(employeedetail.getString("ProfileComp"));
                    memberRecord.setChangePasswordConfig(employeedetail.getString("ChangePwdCofig"));
                    memberRecord.setChangePasswordFlag(employeedetail.getString("ChangePwd"));
                    memberRecord.setChangeOldPwd90(employeedetail.getString("Change_OLD_PWD_90"));
                    memberRecord.setAccessToken(employeedetail.getString("AccessToken"));
                    memberRecord.setMarqueeText(employeedetail.getString("marqueetext"));
                    memberRecord.setQuickAccessDfaFlag(employeedetail.getString("QuickAccessDFAFlg"));

                    clientId =  employeedetail.getString("ClientID");
                    polHolderId =  employeedetail.getString("Polholderid");
                    accessToken =  employeedetail.getString("AccessToken");

                    memberRecord.setDeviceImei(""+imei);
                    memberRecord.setFeedbackFlag(employeedetail.getString("FeedbackFlag"));
                    memberRecord.setQuickAccessFlag(employeedetail.getString("QuickAccessFlg"));
                    memberRecord.setMobileVerifyFlag(employeedetail.getString("MobVerifyFlg"));
                    // Pending policies, verified state and login password are fixed values for
                    // this login path rather than read from the reply.
                    memberRecord.setPendingPoliciesFlag("N");
                    memberRecord.setDownloadFormFlag(employeedetail.getString("isDownloadForm"));

                    memberRecord.setGmcFlag(objPolicyFlag.getString("GMC"));
                    memberRecord.setGpaFlag(objPolicyFlag.getString("GPA"));
                    memberRecord.setGtlFlag(objPolicyFlag.getString("GTL"));
                    memberRecord.setVoluntaryPolicyFlag(objPolicyFlag.getString("Voluntary_Pol"));
                    memberRecord.setTopUpFlag(objPolicyFlag.getString("TopUp"));

                    memberRecord.setVerified(false);
                    memberRecord.setLoginPassword( "");


                    memberRecord.setGmcFlexiFlag(objFlexi.getString("GMCFLEXI"));
                    memberRecord.setGpaFlexiFlag(objFlexi.getString("GPAFLEXI"));
                    memberRecord.setGtlFlexiFlag(objFlexi.getString("GTLFLEXI"));
                    memberRecord.setFlexiFlag(objFlexi.getString("FLEXI"));

                    // commit writes synchronously on the background thread; MainActivity later
                    // reads "strotpconfigurable" to decide whether its app security menu item is
                    // shown.
                    prefsEditor.putString("strotpconfigurable","" + employeedetail.getString("QuickAccessFlg"));
                    prefsEditor.commit();

                    quickAccessFlag =   ""+employeedetail.getString("QuickAccessFlg");
                    mobVerifyFlag =      ""+employeedetail.getString("MobVerifyFlg");
                    userName = employeedetail.getString("name");
                    userEmail = employeedetail.getString("email");

                    memberRecord.setNominationFlag(employeedetail.getString("isNominationFlag"));

                    // Adding at index 0 to the freshly created list makes this record the only
                    // element, which is the one callers reach through get(0).
                    MemberRecord.allMembers.add(0, memberRecord);

                }
            } else {
                // A "Network Error" reply keeps that text as the message shown to the user; only a
                // null reply is replaced with "Error".
                responseStatus = "Failed";
                if (responseMessage == null) {
                    responseMessage = "Error";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error";
        }
        catch (Exception e)
        {
            responseStatus = "Failed";
            responseMessage = "Error";
        }

    }

    /**
     * Shows a blocking progress dialog, runs submitLogin off the UI thread, then acts on the
     * fields it set.
     */
    private class LoginTask extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog belongs to this task instance; it is shown in onPreExecute and dismissed
         * before the result is handled.
         */
        private final ProgressDialog dialog = new ProgressDialog(LoginViaOTPActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            submitLogin();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // responseStatus is never null here because submitLogin assigns it on every path.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {

                // get(0) is reachable only with SUCCESS, which survives only when parsing
                // completed and the record was added.
                prefsEditor.putString("ClientId", MemberRecord.allMembers.get(0).getClientId());
                prefsEditor.putString("PolHolderId",MemberRecord.allMembers.get(0).getPolicyHolderId());
                prefsEditor.putString("NAME",MemberRecord.allMembers.get(0).getEmployeeName());
                prefsEditor.putString("OFFICIAL_MAILID",MemberRecord.allMembers.get(0).getEmail());
                prefsEditor.putString("GCMID", gcmId);
                prefsEditor.putString("imeino", imei);
                prefsEditor.commit();

                // Second batch clears the three lock flags; NAME and OFFICIAL_MAILID are written
                // again from userName and userEmail, which come from the same "name" and "email"
                // keys as the record's values.
                prefsEditor.putString("strApplockflag", "");
                prefsEditor.putString("strSmartlockflag", "");
                prefsEditor.putString("strCustomlockflag", "");
                prefsEditor.putString("NAME", userName);
                prefsEditor.putString("OFFICIAL_MAILID", userEmail);
                prefsEditor.commit();

                // "N" returns to the previous screen; any other value, including an empty one,
                // opens GenerateOtpActivity marked with this screen as the navigation source and
                // finishes this activity.
                if (quickAccessFlag.equalsIgnoreCase("N")) {
                    onBackPressed();
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("navigationflag", "LoginViaOTPActivity");
                    Intent intent = new Intent(LoginViaOTPActivity.this, GenerateOtpActivity.class);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    finish();
                }
            } else {

                // The server's exact text is compared ignoring case and replaced with a prompt for
                // a date of birth; any other message is shown as received.
                if (responseMessage.equalsIgnoreCase("More then one user exists for this Login ID.")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("please enter your Date Of Birth." );
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseMessage);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is attempted only when Play services is available; checkPlayServices may
        // itself finish the activity.
        if (checkPlayServices()) {

            // Registration runs on every onStart, and each callback overwrites gcmId with the id
            // it receives; isNewRegistrationId is not used.
            new com.tallelix.prudent_plus.services.GcmRegistrar(this, "YOUR_GCM_SENDER_ID").register(new com.tallelix.prudent_plus.services.GcmRegistrar.RegistrationListener() {
                @Override
                public void onRegistered(String registrationId, boolean isNewRegistrationId) {
                    if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.d("Registration id", registrationId);
                    gcmId = registrationId;
                }
            });
        }
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports ConnectionResult.SUCCESS.
     */
    private boolean checkPlayServices(){
        // A recoverable problem shows the Play services error dialog, any other problem finishes
        // the activity, and both return false so registration is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

}
