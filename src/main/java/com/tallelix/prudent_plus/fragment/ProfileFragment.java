/*
 * Shows and edits the signed-in member's profile: official and personal email, mobile number,
 * blood group with Rh type, donor consent and acceptance of the terms. c() binds the views and
 * spinner listeners once per view creation. ac(), run from onResume, starts LoadProfileTask and
 * sets the update, change-password and terms handlers. Each service call (fetchProfile,
 * updateProfile, sendOtp, fetchTermsOfUse) runs inside an AsyncTask's doInBackground and writes
 * into shared fields such as resultMessage, status and response, which that task's onPostExecute
 * then reads on the UI thread. A reply of "Illigle Access." or "Session TimeOut" to any task
 * clears the first member's verified flag and returns to DemoActivity.
 */
package com.tallelix.prudent_plus.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.ChangePasswordActivity;
import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.TermOfUseActivity;
import com.tallelix.prudent_plus.VerifyOTPActivity;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and server values live in plain fields. Background methods write them and each task's
 * onPostExecute reads them, which is ordered because AsyncTask runs onPostExecute only after
 * doInBackground returns.
 */
public class ProfileFragment extends Fragment {

    private static String[] smsPermissions = new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    EditText personalEmailInput;
    EditText mobileInput;
    TextView officialEmailLabel;
    TextView personalLoginLabel;
    TextView personalEmailLabel;
    ImageView mobileVerifiedIcon;
    TextView mobileLabel;
    CheckBox termsCheckBox;
    String pendingMessage = null;

    /**
     * Any edit to the mobile number hides the verified icon and, when OTP is configured, relabels
     * the button "GENERATE OTP", so an edited number shows as unverified. c() attaches this
     * watcher before LoadProfileTask fills the field, so the setText in onPostExecute also fires
     * it; the verify-flag check that follows it re-shows the icon.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {


        @Override
        public void afterTextChanged(Editable s) {

            if(otpConfigurable.equalsIgnoreCase("Y")){
                updateButton.setText("GENERATE OTP");

            }
            mobileVerifiedIcon.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

    };

    EditText officialEmailInput;


    TextView termsText;
    TextView updateButton;
    private Toolbar toolbar;


    View rootView;
    RelativeLayout errorView;
    TextView errorText;


    /**
     * response holds the raw service reply, but sendOtp overwrites it with the message to display.
     * status is set by updateProfile and sendOtp, and onPostExecute of their tasks branches on it.
     */
    String response, status;
    String termsContent;
    /**
     * First "replymessage" entry of the SendOTPProfile reply; sendOtp resets it to null before
     * each call.
     */
    JSONObject otpReply;

    Spinner bloodGroupSpinner, rhSpinner;
    /**
     * Index 0 of bloodGroups is a placeholder and the last entry is "Other"; LoadProfileTask
     * relies on length-1 being "Other" when it shows a blood group that is not in the list.
     */
    String[] bloodGroups, rhOptions;


    EditText otherBloodGroupInput;
    RelativeLayout otherBloodGroupLayout;
    TextView donorAgreeText;
    TextView bloodGroupLabel;

    CheckBox donorCheckBox;
    String rhSelection;
    String profileBloodGroup;
    /**
     * Blood group and type exactly as loaded. They are set only when the profile reply has
     * isBloodGrpMandatoryInProfile, so they stay null until then, and they are sent back unchanged
     * when donor consent is off.
     */
    String profileRhType, donorConsentFlag;
    String termsChunk = "";
    /**
     * Current blood group and Rh type, sent by updateProfile and sendOtp. Choosing the placeholder
     * does not clear bloodGroup, so it keeps the last real choice.
     */
    String bloodGroup="", rhType="";
    int connectTimeout = 18000;
    int retryCount = 0;

    /**
     * The identity values are read again from the first member record at the start of each service
     * call; deviceType keeps whatever the last call set.
     */
    String policyHolderId = "", loginIdChangeFlag = "", clientId = "", accessToken = "", deviceType = "", verifyFlag = "", imei = "", appKey = "", profileCompletion = "";

    LinearLayout personalMailLayout, changePasswordLayout;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Server flags compared against "Y". Until a profile load succeeds they are empty, so every
     * check treats them as not set.
     */
    String personalEmailDisplay = "", personalEmailMandatory = "", officialEmailMandatory = "", resultMessage = "";
    String otpConfigurable = "";




    /**
     * The plain fields are the working values read from the inputs on each update click.
     * originalMobile is the mobile as loaded, used to tell whether the number changed. The saved*
     * fields are the snapshot taken after a load or a successful save, which the non-OTP path
     * compares against to detect "no changes".
     */
    String officialEmail = "", personalEmail = "", mobile = "", originalMobile = "", savedOfficialEmail = "", savedPersonalEmail = "", savedMobile = "";
    /**
     * Thread of the most recent pending banner hide, kept so a new error can cancel it.
     */
    private Thread errorHideThread;
    String lastRhSelection = "", savedBloodGroup = "", savedRhType = "";


    /**
     * Starts true and is set to true again in c() with the checkbox, then tracks the checkbox
     * through its listener.
     */
    boolean donorConsent = false;
    boolean bloodGroupMatched = false;
    SpannableStringBuilder labelBuilder;
    String bloodGroupMandatory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_my_profile, null);
        // c() must run before ac() and before any task, because they all use the views it binds.
        c();


        // otpConfigurable stays empty until this line, and nothing in c() reads it. ac(), which
        // does read it, runs later from onResume().
        prefs = getActivity().getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        otpConfigurable = prefs.getString("strotpconfigurable", "");

        return rootView;
    }

    /**
     * Runs ac() after super.onResume(), so the profile is reloaded and the listeners are set again each
     * time this is called.
     */
    @Override
    public void onResume() {
        super.onResume();
        ac();
    }

    /**
     * Binds every view, applies one shared Open Sans typeface, checks and locks the terms box when
     * the profile is complete, and sets up the donor checkbox and both spinners. Only views and
     * local state are touched; no service is called here.
     */
    public void c() {

        // Generated once per view creation and sent by sendOtp as the Key parameter.
        appKey = AppUtils.generateKey();

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        officialEmailLabel = rootView.findViewById(R.id.lbOfcEmlId);
        personalEmailLabel = rootView.findViewById(R.id.lbPersonalId);
        mobileLabel = rootView.findViewById(R.id.lbMobileNo);
        officialEmailLabel.setTypeface(typeface);
        personalEmailLabel.setTypeface(typeface);
        mobileLabel.setTypeface(typeface);

        officialEmailInput = rootView.findViewById(R.id.etofficialEmailId);
        personalMailLayout = rootView.findViewById(R.id.llpersonalmailid);
        changePasswordLayout = rootView.findViewById(R.id.ll_changePass);
        personalEmailInput = rootView.findViewById(R.id.etpersonalEmailId);
        mobileInput = rootView.findViewById(R.id.etMobile);
        updateButton = rootView.findViewById(R.id.btnUpdate);
        // Clearing the transformation method drops any text transform the button style applies,
        // such as all caps, so the label shows as set; the label is then underlined.
        updateButton.setTransformationMethod(null);
        updateButton.setPaintFlags(updateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toolbar = rootView.findViewById(R.id.toolbar);
        // The fragment's own toolbar is hidden.
        toolbar.setVisibility(View.GONE);
        errorView = rootView.findViewById(R.id.error_view);
        errorText = rootView.findViewById(R.id.error_text);
        termsCheckBox = rootView.findViewById(R.id.checkforterms);
        termsText = rootView.findViewById(R.id.txtaccept);
        personalLoginLabel = rootView.findViewById(R.id.txtpersonalloginid);
        mobileVerifiedIcon = rootView.findViewById(R.id.mobileverified);
        personalLoginLabel.setTypeface(typeface);
        officialEmailInput.setTypeface(typeface);
        personalEmailInput.setTypeface(typeface);
        mobileInput.setTypeface(typeface);
        updateButton.setTypeface(typeface);
        errorText.setTypeface(typeface);
        termsText.setTypeface(typeface);


        mobileInput.addTextChangedListener(mobileWatcher);






        // The first member record must exist, because get(0) here is outside any try and throws on
        // an empty list. A getProfileCompleteFlag value containing "Y" locks the terms box as accepted,
        // and updateProfile sends the same value as ProfileComp.
        if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().contains("Y")) {
            termsCheckBox.setChecked(true);
            termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
            termsCheckBox.setEnabled(false);
        }

        bloodGroupSpinner = rootView.findViewById(R.id.HHAdmissionSpinnerId);
        rhSpinner = rootView.findViewById(R.id.MMAdmissionSpinnerId);

        otherBloodGroupLayout = rootView.findViewById(R.id.edtotherBloodGroupLayout);
        otherBloodGroupInput = rootView.findViewById(R.id.edtotherBloodGroup);

        bloodGroupLabel = rootView.findViewById(R.id.txtBloodGroup);
        donorAgreeText = rootView.findViewById(R.id.txtIsAgrree);
        donorCheckBox = rootView.findViewById(R.id.boxIsIsAggrement);

        // The donor box is checked and the fields are set by hand before the listener is attached,
        // so setChecked does not fire it; after this the listener keeps donorConsent,
        // donorConsentFlag and the drawable in step.
        donorCheckBox.setVisibility(View.VISIBLE);
        donorCheckBox.setChecked(true);
        donorCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
        donorConsent = true;
        donorConsentFlag = "Y";

        donorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    donorConsent = true;
                    donorConsentFlag = "Y";
                    donorCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    donorConsent = false;
                    donorConsentFlag = "N";
                    donorCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });


        // Position 0 is the prompt and is never stored as a blood group.
        bloodGroups = new String[]{"Select Blood Group", "A", "B", "AB", "O", "Other"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                bloodGroups);
        bloodGroupSpinner.setAdapter(adapter);

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 leaves bloodGroup unchanged. For example, picking "B" and then the
                // prompt keeps bloodGroup "B", which is why the mandatory check on update looks at
                // the selected position instead of this field.
                if (position > 0) {
                    bloodGroup = bloodGroups[position];
                }
                // "Other" shows the free-text box. The typed text replaces bloodGroup only when
                // the update button is clicked.
                if(bloodGroup.contentEquals("Other")){
                    otherBloodGroupLayout.setVisibility(View.VISIBLE);
                }else{
                    otherBloodGroupLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This list has no placeholder. A Spinner reports its first selection once it is laid out,
        // so rhType becomes "+ve" unless the loaded profile selects another entry.
        rhOptions = new String[]{"+ve", "-ve"};

        ArrayAdapter<String> rhAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                rhOptions);
        rhSpinner.setAdapter(rhAdapter);

        rhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rhSelection = rhOptions[position];
                // Any selection other than "+ve" (ignoring case) gives "-ve", so rhType is always
                // one of the two options.
                if (rhSelection.equalsIgnoreCase("+ve")) {
                    rhType ="+ve";
                } else {
                    rhType ="-ve";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Starts the profile load when the network is available, otherwise shows the banner. It then
     * sets the button label and the listeners. On the first call the flags are still empty because
     * the load has not finished: with otpConfigurable "Y", originalMobile "" equals mobile "" and
     * verifyFlag is "", so the label is "GENERATE OTP" until LoadProfileTask sets it again.
     */
    public void ac() {
        if (AppUtils.isNetworkAvailable(getActivity())){
            new LoadProfileTask().execute();

        } else {
            errorView.bringToFront();
            errorView.setVisibility(View.VISIBLE);
            errorText.setText("NO INTERNET CONNECTION");
            hideErrorDelayed();
        }

        if (otpConfigurable.equalsIgnoreCase("Y") && originalMobile.equalsIgnoreCase(mobile)) {
            if (verifyFlag.equalsIgnoreCase("Y")) {
                mobileVerifiedIcon.setVisibility(View.VISIBLE);
                updateButton.setText("UPDATE");
            } else {

                updateButton.setText("GENERATE OTP");
            }
        } else {
            if (verifyFlag.equalsIgnoreCase("Y")) {
                mobileVerifiedIcon.setVisibility(View.VISIBLE);
                updateButton.setText("UPDATE");
            }
        }
        // Opens the change-password screen with the extras it expects from this flow.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePasswordIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                changePasswordIntent.putExtra("from", "fromprudent");
                changePasswordIntent.putExtra("oldpassword", "no");
                changePasswordIntent.putExtra("BackPressWork", "YES");
                startActivity(changePasswordIntent);

            }
        });

        // LinkMovementMethod is needed for the TextView to pass clicks on to the ClickableSpan
        // that b() adds.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(b("I agree to the Terms of Use of the portal."), TextView.BufferType.SPANNABLE);
        // On the first call personalEmailMandatory is still empty, so the plain label is shown;
        // LoadProfileTask replaces it after a successful load.
        if (personalEmailMandatory.equalsIgnoreCase("Y")) {
            personalEmailLabel.setText("Personal Email Id * : ");
        } else {
            personalEmailLabel.setText("Personal Email Id :");
        }
        // Reads the three inputs and then validates in order: personal email if mandatory,
        // official email if mandatory, mobile, blood group and consent if mandatory, then the
        // terms box. The first failure shows the banner and stops; otherwise the save goes through
        // the OTP path or the change check.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                officialEmail = officialEmailInput.getText().toString().trim();
                personalEmail = personalEmailInput.getText().toString().trim();
                mobile = mobileInput.getText().toString().trim();

                if (personalEmailMandatory.equalsIgnoreCase("Y")) {
                    // Only emptiness after trimming is checked here, not the format of the
                    // address.
                    if (personalEmail.length() <= 0 || personalEmail.equalsIgnoreCase("")) {
                        errorView.bringToFront();
                        errorView.setVisibility(View.VISIBLE);
                        errorText.setText("Please enter a valid personal E-mail ID.");
                        hideErrorDelayed();
                        return;
                    }
                }

                if (officialEmailMandatory.equalsIgnoreCase("Y")) {
                    if (officialEmail.length() <= 0 || officialEmail.equalsIgnoreCase("")) {
                        errorView.bringToFront();
                        errorView.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly refresh your form to get your Official Email Id");
                        hideErrorDelayed();
                        return;
                    }
                }



                // The mobile is always required, whatever the server flags say.
                if (mobile.length() <= 0 || mobile.equalsIgnoreCase("")) {
                    errorView.bringToFront();
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(" Please enter a valid Mobile No.");
                    hideErrorDelayed();
                    return;
                }

                // With "Other" selected, the trimmed typed text replaces bloodGroup, so for
                // example "A2" is what gets sent.
                if(bloodGroup.contentEquals("Other")){
                    otherBloodGroupLayout.setVisibility(View.VISIBLE);
                    bloodGroup = otherBloodGroupInput.getText().toString().trim();
                }else{
                    otherBloodGroupLayout.setVisibility(View.GONE);
                }

                // When blood group is mandatory, both a non-placeholder selection and donor
                // consent are required.
                if(bloodGroupMandatory.equalsIgnoreCase("Y")){
                    if(bloodGroupSpinner.getSelectedItemPosition()==0){
                        errorView.setVisibility(View.VISIBLE);
                        errorText.setText("Please select  Blood Group");
                        hideErrorDelayed();
                        return;
                    }
                    if(!donorConsent){
                        errorView.setVisibility(View.VISIBLE);
                        errorText.setText("Please agree checkbox for blood group");
                        hideErrorDelayed();
                        return;
                    }
                }

                // Without consent the loaded blood group and type are sent back (empty if the
                // server gave none). With consent but no group, the type is cleared as well, so
                // choosing nothing sends "" for both fields instead of a bare "+ve".
                if(!donorConsent){
                    bloodGroup = profileBloodGroup != null ? profileBloodGroup : "";
                    rhType = profileRhType != null ? profileRhType : "";
                }else if(bloodGroup.contentEquals("")){
                    rhType="";
                }

                // The terms check comes before any network check, so an unaccepted box blocks
                // saving even when offline.
                if (!termsCheckBox.isChecked()) {
                    errorView.bringToFront();
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText("Please accept the Terms of Use of the portal.");
                    hideErrorDelayed();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // In the OTP path, saving goes straight to UpdateProfileTask only when the
                        // mobile equals the loaded one and the server's verify flag is "Y". Any
                        // other case requests an OTP first.
                        if (otpConfigurable.equalsIgnoreCase("Y")) {
                            if (originalMobile.equalsIgnoreCase(mobile) && verifyFlag.trim().equalsIgnoreCase("Y")){
                                new UpdateProfileTask().execute();
                            }else{
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    new SendOtpTask().execute();

                                } else {
                                    AppUtils.showMessage(getActivity(), "No Internet Connection");

                                }
                            }

                        } else {
                            // Without OTP, a save happens only if something differs from the
                            // snapshot. Official email and blood fields are compared ignoring
                            // case, personal email and mobile exactly, so changing only the case
                            // of the official email counts as no change.
                            if (savedOfficialEmail.equalsIgnoreCase(officialEmail)
                                    && savedPersonalEmail.equals(personalEmail)
                                    && savedMobile.equals(mobile) && savedBloodGroup.equalsIgnoreCase(bloodGroup) && savedRhType.equalsIgnoreCase(rhType)) {

                                errorView.bringToFront();
                                errorView.setVisibility(View.VISIBLE);
                                errorText.setText("There are no changes to submit");
                                hideErrorDelayed();
                            } else {

                                new UpdateProfileTask().execute();
                            }
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                    }
                }
            }
        });


        // Only swaps the drawable; the checked state itself is read on the update click.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }


            }
        });

        // Clears and hides only the error text; the banner's own visibility is left as it is.
        termsCheckBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                errorText.setText("");
                errorText.setVisibility(View.INVISIBLE);
            }
        });

    }



    public SpannableStringBuilder b(String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.rgb(6, 121, 188));
        String clickString = text.substring(15, 27);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {


                // Clicking the phrase fetches the terms when online; otherwise the banner reports
                // no connection.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new TermsOfUseTask().execute();


                } else {

                    errorView.bringToFront();
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText("No Internet Connection.");
                    hideErrorDelayed();


                }

            }

        };

        spannableStringBuilder.setSpan(clickableSpan1, 15, 15 + "Terms of Use".length(),
                1);
        spannableStringBuilder.setSpan(foregroundColorSpan, 15, 15 + "Terms of Use".length(),
                1);
        return spannableStringBuilder;
    }

    /**
     * Shows a non-cancellable progress dialog, runs fetchTermsOfUse in the background, then opens
     * TermOfUseActivity on success or shows the error or session-timeout path.
     */
    public class TermsOfUseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, so getActivity() must be non-null when the click
         * creates the task.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            fetchTermsOfUse();

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            dialog.dismiss();

            // fetchTermsOfUse sets "SUCCESS" only for a reply without "requeststatus".
            if (resultMessage.equalsIgnoreCase("SUCCESS")) {
                Intent termsIntent = new Intent(getActivity(), TermOfUseActivity.class);
                termsIntent.putExtra("from", "fromprudent");
                // The decoded terms text is passed under the "Pdfpath" key.
                termsIntent.putExtra("Pdfpath", "" + termsContent);
                getActivity().startActivity(termsIntent);
            } else {
                // These two replies end the session; any other failure text is shown in the banner
                // for three seconds.
                if (!resultMessage.contentEquals("Illigle Access.") && !resultMessage.contentEquals("Session TimeOut")) {
                    errorView.bringToFront();
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText("" + resultMessage);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setFocusable(true);
                    hideErrorDelayed();

                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent homeIntent = new Intent(getActivity(), DemoActivity.class);
                    homeIntent.putExtra("from", "fromprudent");
                    homeIntent.putExtra("isSessionTimout", true);
                    homeIntent.putExtra("msg", resultMessage);
                    // CLEAR_TOP together with finish() drops this screen so that DemoActivity is
                    // on top with the session-timeout message.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    getActivity().finish();
                }
            }


        }
    }


    /**
     * Runs on the AsyncTask background thread and only fills fields; LoadProfileTask.onPostExecute
     * applies them to the views. Returns "SUCCESS", the server's errormessage, or "Failed" on any
     * exception.
     */
    public String fetchProfile() {

        try {


            // The identity values come from the first member record through getClientId,
            // getPolicyHolderId and getAccessToken, and are read again on every call.
            clientId = MemberRecord.allMembers.get(0).getClientId();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            // Fixed device type; sendOtp reuses whatever value this field holds.
            deviceType = "A";
            String arrKeys[] = new String[]{"polHolderID", "ClientId","AccesstokenId", "DeviceType"};
            // Keys and values are paired by index. String concatenation turns a null id into the
            // text "null".
            String arrValues[] = new String[]{"" + policyHolderId, "" + clientId,"" + accessToken, "" + deviceType};
            String jsonString = "" + AppUtils.buildJson(arrKeys, arrValues);
            String finalUrl = AppUtils.getServiceUrl(getActivity().getApplicationContext());
            String arrECProp[] = new String[]{"jsonString", "Key", "IMEINO"};

            // The outer SOAP parameters carry the JSON payload, the app's service key and a fixed
            // IMEINO value.
            String arrVProp[] = new String[]{"" + jsonString, AppConstants.SERVICE_KEY, "292092"};

            ServiceRequest sr = new ServiceRequest();

            sr.methodName = ("GetProfileData");
            sr.paramNames = (arrECProp);
            sr.paramValues = (arrVProp);
            sr.requestType = (0);


            SoapClient caller = new SoapClient(finalUrl);


            response = caller.callService(sr);
            // The reply is logged only when DemoActivity.debugFlag is "true".
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "My profile Decrypted Response : " + response);
            }

            // The raw text is checked for "ProfileInfo" before parsing, and only the first element
            // of that array is used. A null response throws here and is caught below, which sets
            // resultMessage to "Failed".
            if (response.contains("ProfileInfo")) {


                JSONObject jsonResponse = new JSONObject(response);
                JSONObject firstresponse = jsonResponse.getJSONArray("ProfileInfo").getJSONObject(0);


                officialEmail = firstresponse.getString("Email");
                personalEmail = firstresponse.getString("PersonalEmail");
                mobile = firstresponse.getString("ph_mobile2");
                originalMobile = firstresponse.getString("ph_mobile2");
                loginIdChangeFlag = firstresponse.getString("cli_chg_lgnid");
                verifyFlag = firstresponse.getString("VerifyFlag");

                // Without this flag the blood fields are not read, and the previous
                // profileBloodGroup and profileRhType stay as they were.
                if(firstresponse.has("isBloodGrpMandatoryInProfile")) {
                    bloodGroupMandatory = firstresponse.getString("isBloodGrpMandatoryInProfile");
                    profileBloodGroup = firstresponse.getString("BloodGroup");
                    profileRhType = firstresponse.getString("BloodGroupType");
                }

                // getString throws JSONException for a missing key. That is caught below, so
                // resultMessage becomes "Failed" even though the fields above were already
                // overwritten.
                officialEmailMandatory = firstresponse.getString("cli_OffEmailProfileComp");
                personalEmailMandatory = firstresponse.getString("PerEmailMandatoryFlg");
                personalEmailDisplay = firstresponse.getString("PerEmailDispFlg");

                resultMessage = "SUCCESS";

            } else {
                // Without "ProfileInfo", the first "requeststatus" entry's errormessage becomes
                // the result when the reply mentions errormessage.
                JSONObject jsonResponse = new JSONObject(response);

                if (jsonResponse.toString().contains("errormessage")) {
                    JSONObject requestStatus = jsonResponse.getJSONArray("requeststatus").getJSONObject(0);
                    resultMessage = requestStatus.getString("errormessage");
                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMessage = "Failed";
        }
        return resultMessage;
    }
    /**
     * Sends the working fields set by the update click to UpdateProfileData and fills
     * resultMessage and status for UpdateProfileTask. A "requeststatus" reply gives its Message,
     * with status "Success" only for "Data saved Successfully". A reply without it gives the first
     * "Response" Message with status "SUCCESS". A null or "Network Error" reply, or any exception,
     * gives "Failed".
     */
    public String updateProfile() {
        try {

            // Both results are cleared first, so UpdateProfileTask never shows a value left over
            // from an earlier call.
            resultMessage = "";
            status = "";


            clientId = MemberRecord.allMembers.get(0).getClientId();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            // The member record's completion flag is passed through as ProfileComp.
            profileCompletion = MemberRecord.allMembers.get(0).getProfileCompleteFlag();
            deviceType = "A";

            String arrKeys[] = new String[]{"ph_email", "polHolderID", "ClientId", "ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId", "DeviceType", "ProfileComp","BloodGroup","BloodGroupType"};
            // ph_email carries the official email and ph_alt_email the personal one, matching how
            // fetchProfile reads Email and PersonalEmail.
            String arrValues[] = new String[]{"" + officialEmail, "" + policyHolderId, "" + clientId, "" + mobile, "" + personalEmail, "91", "" + accessToken, "" + deviceType, "" + profileCompletion,"" + bloodGroup,"" + rhType};
            String jsonString = "" + AppUtils.buildJson(arrKeys, arrValues);
            String finalUrl = AppUtils.getServiceUrl(getActivity().getApplicationContext());
            String arrECProp[] = new String[]{"JSonString", "Key", "IMEINO"};

            String arrVProp[] = new String[]{"" + jsonString, AppConstants.SERVICE_KEY, "292092"};

            ServiceRequest sr = new ServiceRequest();

            sr.methodName = ("UpdateProfileData");
            sr.paramNames = (arrECProp);
            sr.paramValues = (arrVProp);
            sr.requestType = (0);


            SoapClient caller = new SoapClient(finalUrl);


            response = caller.callService(sr);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "update profile Decrypted Response : " + response);
            }


            // A null reply or the literal "Network Error" is treated as a network failure without
            // parsing.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {
                JSONObject jsonResponse = new JSONObject(response);

                if (jsonResponse.has("requeststatus")) {

                    JSONObject requestStatus = jsonResponse.getJSONArray("requeststatus").getJSONObject(0);

                    resultMessage = requestStatus.getString("Message");

                    if (resultMessage.equalsIgnoreCase("Data saved Successfully")) {
                        status = "Success";

                    } else {
                        status = "Failed";
                        resultMessage = "" + requestStatus.getString("Message");
                    }
                } else {
                    // A reply without "requeststatus" must contain a "Response" array; if it does
                    // not, getJSONArray throws and the generic failure message is used.
                    JSONArray policyResponse = jsonResponse.getJSONArray("Response");

                    resultMessage = policyResponse.getJSONObject(0).getString("Message");
                    status = "SUCCESS";

                }
            } else {
                status = "Failed";
                resultMessage = "Network Error";
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            status = "Failed";
            resultMessage = "Error occured.failed to update profile.";
        }catch (Exception ex){
            ex.printStackTrace();
            status = "Failed";
            resultMessage = "Error occured.failed to update profile.";
        }
        return resultMessage;
    }



    /**
     * Asks SendOTPProfile to send an OTP for the entered details. Afterwards status drives
     * SendOtpTask, and response holds the text it shows on failure.
     */
    private void sendOtp() {

        try {

            // Reset before the call so nothing from a previous attempt reaches SendOtpTask.
            otpReply = null;

            response = "";
            status = "";


            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            // The device IMEI stored on the member record is sent as IMEINO for this call.
            imei = MemberRecord.allMembers.get(0).getDeviceImei();


            // Same fields as the update payload except ProfileComp; the entered values are handed
            // to VerifyOTPActivity afterwards.
            String sendOTPProfilestring = AppUtils.buildJson(new String[]{"ph_email", "polHolderID", "ClientId","ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId","DeviceType","BloodGroup","BloodGroupType"},
                    new String[]{"" + officialEmail, "" + policyHolderId, "" + clientId, "" + mobile, "" + personalEmail, "91", "" + accessToken,""+deviceType,"" + bloodGroup,"" + rhType});

            String finalUrl = AppUtils.getServiceUrl(getActivity());
            String sendOTParr[] = new String[]{"JSonString", "Key", "IMEINO"};
            // Unlike the other service calls, this one passes appKey and the member record's
            // getDeviceImei value as Key and IMEINO. deviceType keeps whatever an earlier call set:
            // "A" after fetchProfile, otherwise empty.
            String valueOTParr[] = new String[]{"" + sendOTPProfilestring, appKey, imei};
            ServiceRequest sr = new ServiceRequest();
            sr.methodName = "SendOTPProfile";
            sr.paramNames = (sendOTParr);
            sr.paramValues = (valueOTParr);
            sr.requestType = 0;
            SoapClient client = new SoapClient(finalUrl);

            response = client.callService(sr);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Generate Response", "" + response);
            }

            if (response != null && !response.equalsIgnoreCase("Network Error")) {

                JSONObject jsonObject = new JSONObject(response);

                // An error reply sets status "failed". response takes errormessage, then Message
                // if present, so Message wins when both exist.
                if (jsonObject.has("requeststatus")) {
                    JSONArray requestStatus = jsonObject.getJSONArray("requeststatus");
                    status = "failed";
                    if (requestStatus.getJSONObject(0).has("errormessage")) {

                        response = requestStatus.getJSONObject(0).getString("errormessage");
                    }
                    if (requestStatus.getJSONObject(0).has("Message")) {
                        response = requestStatus.getJSONObject(0).getString("Message");
                    }
                } else {

                    // A normal reply must contain "replymessage" whose first entry has an "SMS"
                    // object; its OTPSMSSuccess or OTPSMSFail text becomes response.
                    otpReply = jsonObject.getJSONArray("replymessage").getJSONObject(0);
                    JSONObject smsResult = otpReply.getJSONObject("SMS");

                    if (smsResult.getString("status").trim().contains("sucess")) {
                        response = smsResult.getString("OTPSMSSuccess");
                        status = "SUCCESS";

                    }else {
                        status = "failed";
                        response = smsResult.getString("OTPSMSFail");
                    }
                    status = "gotootp";


                }
            } else {
                status = "Failed";

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            status = "Failed";

            response = "Error";
        } catch (Exception ex) {

            status = "Failed";

            response = "Error";
        }

    }

    /**
     * Runs sendOtp behind a progress dialog. On status "gotootp" it opens VerifyOTPActivity with
     * the entered values; otherwise it shows the message or takes the session-timeout path.
     */
    private class SendOtpTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            sendOtp();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getActivity().getApplicationContext() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status.equalsIgnoreCase("gotootp")) {

                    Intent verifynotIntent = new Intent(getActivity(), VerifyOTPActivity.class);
                    // VerifyOTPActivity receives the entered contact and blood values plus the
                    // personal-email flags, rather than reading them from this fragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("fromProfile","fromprofilefragment");
                    bundle.putString("mobile", mobile);
                    bundle.putString("officialmailid",officialEmail);
                    bundle.putString("personalmail",personalEmail);
                    bundle.putString("BloodGroup",bloodGroup);
                    bundle.putString("BloodGroupType",rhType);
                    bundle.putString("PersonalEmailMandatory",personalEmailMandatory);
                    bundle.putString("PersonalEmailDisplay", personalEmailDisplay);
                    verifynotIntent.putExtras(bundle);
                    startActivity(verifynotIntent);
                } else {
                    // This banner is not scheduled to hide, so it stays until a later
                    // hideErrorDelayed call hides it.
                    if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                        errorView.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("" + response);
                    } else {
                        MemberRecord.allMembers.get(0).setVerified(false);

                        Intent homeIntent = new Intent(getActivity(), DemoActivity.class);
                        homeIntent.putExtra("from", "fromprudent");
                        homeIntent.putExtra("isSessionTimout", true);
                        homeIntent.putExtra("msg", response);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Runs fetchProfile behind a progress dialog. On "SUCCESS" it fills the labels, inputs and
     * spinners, takes the change snapshot and sets the button; on failure it shows the error or
     * takes the session-timeout path.
     */
    public class LoadProfileTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (resultMessage.equalsIgnoreCase("SUCCESS")) {
                if (officialEmailMandatory.equalsIgnoreCase("Y")) {
                    // The span covers the second-to-last character, the star, and leaves the
                    // trailing space alone. For "Mobile No : * " (14 characters) that is index 12
                    // up to 13.
                    labelBuilder = new SpannableStringBuilder("Official Email Id : * ");
                    labelBuilder.setSpan(new ForegroundColorSpan(Color.RED), labelBuilder.length() - 2, labelBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    officialEmailLabel.setText(labelBuilder);
                } else {
                    officialEmailLabel.setText("Official Email Id : ");
                }
                if (personalEmailMandatory.equalsIgnoreCase("Y")) {
                    labelBuilder = new SpannableStringBuilder("Personal Email Id : * ");
                    labelBuilder.setSpan(new ForegroundColorSpan(Color.RED), labelBuilder.length() - 2, labelBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    personalEmailLabel.setText(labelBuilder);
                } else {
                    personalEmailLabel.setText("Personal Email Id : ");
                }
                labelBuilder = new SpannableStringBuilder("Mobile No : * ");
                labelBuilder.setSpan(new ForegroundColorSpan(Color.RED), labelBuilder.length() - 2, labelBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mobileLabel.setText(labelBuilder);

                officialEmailInput.setText("" + officialEmail);

                // A loaded official email is made read-only, while an empty one stays editable so
                // the user can enter it.
                if (!officialEmail.equalsIgnoreCase("")) {
                    officialEmailInput.setFocusable(false);
                    officialEmailInput.setFocusableInTouchMode(false);
                    officialEmailInput.setClickable(false);
                } else {
                    officialEmailInput.setFocusable(true);
                    officialEmailInput.setFocusableInTouchMode(true);
                    officialEmailInput.setClickable(true);
                }

                // The login-id hint shows only when the flag is "N" or empty; any other value
                // hides it.
                if (!loginIdChangeFlag.equalsIgnoreCase("N") && !loginIdChangeFlag.equalsIgnoreCase("")) {
                    personalLoginLabel.setVisibility(View.GONE);

                } else {
                    personalLoginLabel.setVisibility(View.VISIBLE);
                    personalLoginLabel.setText("{This will become your login Id}");
                }
                personalEmailInput.setText("" + personalEmail);
                // This setText fires mobileWatcher, which hides the verified icon; the verify-flag
                // check below shows it again when the number is verified.
                mobileInput.setText("" + mobile);
                changePasswordLayout.setVisibility(View.VISIBLE);

                if (personalEmailDisplay.equalsIgnoreCase("Y")) {
                    personalMailLayout.setVisibility(View.VISIBLE);
                } else {
                    personalMailLayout.setVisibility(View.GONE);
                }

                if(bloodGroupMandatory.contentEquals("Y")){
                    labelBuilder = new SpannableStringBuilder("Blood Group : * ");
                    labelBuilder.setSpan(new ForegroundColorSpan(Color.RED),labelBuilder.length() - 2, labelBuilder.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    bloodGroupLabel.setText(labelBuilder);
                    donorAgreeText.setText("I hereby agree to be a part of the Blood Donors database and agree to receive alerts via email and SMS when there is a requirement for Blood in my city of residence.");
                }else{
                    bloodGroupLabel.setText("Blood Group : ");
                    donorAgreeText.setText("I hereby agree to be a part of the Blood Donors database and agree to receive alerts via email and SMS when there is a requirement for Blood in my city of residence. (Non Mandatory)");
                }

                // Every entry is compared ignoring case, and a null profileBloodGroup matches none
                // of them. savedBloodGroup keeps the server's spelling.
                for(int x=0;x<bloodGroups.length;x++){
                    if (bloodGroups[x].equalsIgnoreCase(profileBloodGroup)) {
                        bloodGroupSpinner.setSelection(x);
                        savedBloodGroup = profileBloodGroup;
                        bloodGroupMatched = true;
                    }
                }

                // A blood group outside the list is shown as "Other" with its text filled in
                if(!bloodGroupMatched && profileBloodGroup!=null && profileBloodGroup.trim().length()>0){
                    bloodGroupSpinner.setSelection(bloodGroups.length-1);
                    otherBloodGroupLayout.setVisibility(View.VISIBLE);
                    otherBloodGroupInput.setText(profileBloodGroup);
                }

                // An Rh type that matches neither option leaves savedRhType unchanged and the
                // spinner on its current entry.
                for(int i=0;i<rhOptions.length;i++) {
                    if (rhOptions[i].equalsIgnoreCase(profileRhType)) {
                        rhSpinner.setSelection(i);
                        savedRhType = profileRhType;
                    }
                }

                // The snapshot is read back from the inputs and trimmed, the same way the update
                // click reads them, so an unchanged form compares equal.
                savedOfficialEmail = officialEmailInput.getText().toString().trim();
                savedPersonalEmail = personalEmailInput.getText().toString().trim();
                savedMobile = mobileInput.getText().toString().trim();

                if (verifyFlag.equalsIgnoreCase("Y")) {
                    mobileVerifiedIcon.setVisibility(View.VISIBLE);
                    // Removing before adding keeps exactly one registration of the watcher,
                    // however many times the profile loads.
                    mobileInput.removeTextChangedListener(mobileWatcher);
                    mobileInput.addTextChangedListener(mobileWatcher);
                    updateButton.setText("UPDATE");
                } else {
                    // Without a verified number, the label depends on whether OTP is configured.
                    if(otpConfigurable.equalsIgnoreCase("Y")) {
                        updateButton.setText("GENERATE OTP");
                    }else{
                        updateButton.setText("UPDATE");
                    }
                }

            } else {
                if (!resultMessage.contentEquals("Illigle Access.") && !resultMessage.contentEquals("Session TimeOut")) {
                    errorView.bringToFront();
                    errorView.setVisibility(View.VISIBLE);
                    errorText.setText(resultMessage);
                    hideErrorDelayed();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent homeIntent = new Intent(getActivity(), DemoActivity.class);
                    homeIntent.putExtra("from", "fromprudent");
                    homeIntent.putExtra("isSessionTimout", true);
                    homeIntent.putExtra("msg", resultMessage);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Runs updateProfile behind a progress dialog and always shows the outcome in the banner,
     * using status when the message is empty. On an exact "Data saved Successfully" it refreshes
     * the email and mobile snapshot; a session-timeout reply routes to DemoActivity.
     */
    public class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updateProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            progressDialog.dismiss();
            errorView.bringToFront();
            errorView.setVisibility(View.VISIBLE);
            if (!resultMessage.equalsIgnoreCase("")) {
                errorText.setText(resultMessage);
            } else {
                errorText.setText(status);
            }
            hideErrorDelayed();
            // Only this exact text refreshes the snapshot, so any other reply keeps the next
            // comparison against the previous values.
            if (resultMessage.contentEquals("Data saved Successfully")) {
                savedOfficialEmail = officialEmailInput.getText().toString().trim();
                savedPersonalEmail = personalEmailInput.getText().toString().trim();
                savedMobile = mobileInput.getText().toString().trim();
            } else if (resultMessage.contentEquals("Illigle Access.") || resultMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent homeIntent = new Intent(getActivity(), DemoActivity.class);
                homeIntent.putExtra("from", "fromprudent");
                homeIntent.putExtra("isSessionTimout", true);
                homeIntent.putExtra("msg", resultMessage);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Calls GetTermsofuse, decodes and joins the returned chunks into termsContent, and returns
     * the result also stored in resultMessage. A "requeststatus" reply gives its errormessage, any
     * outer exception gives "Failed", and otherwise the result is "SUCCESS".
     */
    private String fetchTermsOfUse() {
        try {
            termsContent = "";
            String base64EncodedPDF = "";
            StringBuilder builder = new StringBuilder();
            resultMessage = "";
            clientId = MemberRecord.allMembers.get(0).getClientId();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            deviceType = "A";
            String arrKeys[] = new String[]{"polHolderID", "clientid","AccesstokenId"};
            String arrValues[] = new String[]{"" + policyHolderId, "" + clientId,"" + accessToken};
            String jsonString = "" + AppUtils.buildJson(arrKeys, arrValues);
            String finalUrl = AppUtils.getServiceUrl(getActivity());
            String arrECProp[] = new String[]{"JSonString", "Key", "IMEINO"};
            String arrVProp[] = new String[]{"" + jsonString, AppConstants.SERVICE_KEY, "292092"};
            ServiceRequest sr = new ServiceRequest();
            sr.methodName = "GetTermsofuse";
            sr.paramNames = (arrECProp);
            sr.paramValues = (arrVProp);
            sr.requestType = (0);
            SoapClient caller = new SoapClient(finalUrl);
            response = caller.callService(sr);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Term of use Decrypted Response : " + response);
            }
            JSONObject jsonObject = new JSONObject(response);
            // An error reply must have errormessage; if it does not, the outer catch sets
            // "Failed".
            if (jsonObject.has("requeststatus")) {
                jsonObject = jsonObject.getJSONArray("requeststatus").getJSONObject(0);
                resultMessage = jsonObject.getString("errormessage");
            } else {

                try {
                    // The terms arrive as Base64 chunks under the keys "Number 1", "Number 2", ...
                    JSONObject jT = new JSONObject(response);
                    // Chunks are read in order from "Number 1" up to the count of keys; for three
                    // keys, chunks 1, 2 and 3 are appended. If a key is missing, the inner catch
                    // skips the assignment, termsContent stays empty and resultMessage still
                    // becomes "SUCCESS".
                    for (int i = 1; i <= jT.length(); i++) {
                        base64EncodedPDF = jT.getJSONObject("Number " + i).getString("Termsofuse");
                        // Flag 0 is Base64.DEFAULT; each decoded chunk is read as UTF-8 text
                        // before it is appended.
                        byte[] pdfAsBytes = Base64.decode(base64EncodedPDF, 0);
                        termsChunk = new String(pdfAsBytes,"UTF-8");
                        builder.append(termsChunk);
                    }
                    termsContent=builder.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultMessage = "SUCCESS";

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMessage = "Failed";
        }

        return resultMessage;
    }

    // Hides the error banner after three seconds
    public void hideErrorDelayed() {
        // Each call starts a new thread, replacing any earlier one that is still waiting, and
        // the view changes are posted to the UI thread.
        if (errorHideThread != null) {
            // Interrupting wakes the old thread's wait with InterruptedException, so that thread
            // skips its hide. For example, errors at 0 s and 2 s hide the banner at 5 s.
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread()

        {

            @Override

            public void run()

            {

                try

                {

                    // Object.wait requires holding the object's monitor, so the thread locks
                    // itself before waiting.
                    synchronized (this)

                    {

                        try

                        {

                            wait(3000);

                            // After the fragment is detached getActivity() returns null, and the
                            // resulting NullPointerException is caught below, so a late timer does
                            // nothing.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override

                                public void run() {

                                    // The banner slides up 45 pixels over one second as it is set
                                    // to GONE.
                                    Animation anim = new TranslateAnimation(0, 0, 0, -45);

                                    anim.setDuration(1000);
                                    errorView.setAnimation(anim);
                                    errorView.setVisibility(View.GONE);

                                    errorView.bringToFront();

                                }

                            });

                        } catch (InterruptedException e) {

                            e.printStackTrace();

                        } catch (NullPointerException npe) {

                            npe.printStackTrace();

                        }

                    }

                } catch (InternalError e) {

                    e.printStackTrace();

                }

            }

        };

        errorHideThread.start();

    }

}
