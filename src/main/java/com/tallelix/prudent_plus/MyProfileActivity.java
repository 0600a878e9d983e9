/*
 * Shows and edits the signed-in member's profile: official and personal email, mobile number,
 * blood group with Rh type and a donor-consent box, plus a Terms of Use box. Each server exchange
 * is a SOAP call run inside an AsyncTask. Its background method fills the shared fields message,
 * status and response, and its post-execute step reads them on the UI thread to update views or
 * open another screen. onCreate must call initViews before setupActions, because setupActions
 * starts the profile load and attaches listeners to the views that initViews finds. Every request
 * reads its identifiers and token from the first entry of MemberRecord.allMembers. Every task
 * except logout sends the user back to DemoActivity when the reply text is "Illigle Access." or
 * "Session TimeOut".
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.PermissionUtils;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends android.support.v7.app.AppCompatActivity {


    CheckBox termsCheckBox;
    TextView loginIdHint, termsText;
    private Toolbar toolbar;

    /**
     * Holds the latest timer thread started by hideErrorLater, so that a newer call can interrupt
     * it before it hides the error banner.
     */
    private Thread hideThread;

    ImageView toolbarIcon, alertIcon, logoutIcon, mobileVerifiedIcon;
    TextView toolbarTitle;

    LinearLayout mainLayout, personalMailLayout;
    TextView officialEmailLabel, personalEmailLabel, mobileLabel;
    EditText officialEmailEdit, personalEmailEdit, mobileEdit;
    TextView updateButton;

    TextView errorText;
    RelativeLayout errorLayout;
    private SpannableStringBuilder label;

    /**
     * Copied from the first MemberRecord at the start of each request and overwritten by every
     * later request, so these fields only reflect the most recent call.
     */
    String polHolderId = "", clientId = "", accessToken = "", deviceType = "", imei = "";
    String profileCompletion = "";
    /**
     * officialEmail, personalEmail and mobile hold the server values after loadProfile and are
     * overwritten with the trimmed field text on each Update click. message and status are written
     * by whichever background task ran last and are read in that task's post-execute step, so they
     * assume one task in flight at a time.
     */
    String officialEmail, personalEmail, mobile, message = "", status;
    /**
     * verifyFlag and profileMobile come from the profile reply. With OTP on, Update saves directly
     * only when verifyFlag is Y and the entered mobile equals profileMobile. A loginChangeFlag of
     * N or empty shows the login-id hint.
     */
    String loginChangeFlag = "", verifyFlag = "", profileMobile = "";
    String personalDisplayFlag = "", personalMandatoryFlag = "";
    String spareText = "";

    /**
     * When the server sends Y, an empty official email blocks Update and the label gets a red
     * asterisk.
     */
    String officialMandatoryFlag = "";
    boolean bloodGroupFound = false;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * otpFlag is read once in onCreate from the stored strotpconfigurable value, and Y switches
     * Update to the OTP flow. response holds the raw reply of the last request; after sendOtp it
     * holds the text to show instead.
     */
    String otpFlag = "", response;
    JSONObject smsReply;
    /**
     * In bloodGroups, index 0 is a placeholder and the last index is Other, which reveals
     * otherBloodGroup for free text. savedBloodGroup and savedRh hold the server values and are
     * sent again whenever the user gives no consent.
     */
    Spinner bloodGroupSpinner, bloodRhSpinner;
    String[] bloodGroups;
    String[] rhTypes;

    String savedBloodGroup, savedRh, selectedRh;
    /**
     * Generated in initViews and sent as the Key parameter of every request. logoutUser replaces
     * it with a fresh key.
     */
    String encryptionKey;
    /**
     * Starts empty and is changed by the spinner listener only for positions above 0. The Update
     * click may replace it with the typed Other text or with the saved value.
     */
    String bloodGroup = "";
    EditText otherBloodGroup;
    RelativeLayout otherBloodLayout;
    CheckBox bloodAgreeBox;
    TextView bloodAgreeText, bloodGroupLabel;
    /**
     * bloodAgreeFlag is Y or N alongside bloodAgreed. Both are set by the consent checkbox
     * listener and preset by onProfileLoaded.
     */
    String bloodRh = "", bloodMandatoryFlag = "", bloodAgreeFlag;
    boolean bloodAgreed = false;
    int sessionTimeoutMs=18000;
    int retryCount=0;

    /**
     * Platform names of the SMS read and receive permissions.
     */
    private static String[] smsPermissions = new String[]{"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Bundle fromFlag=getIntent().getExtras();

        // When extras exist, a from value other than fromprudent (compared ignoring case, with a
        // missing value counting as empty) ends the whole process through System.exit(0). An
        // intent without any extras passes this check.
        if(fromFlag!=null){
        if(!fromFlag.getString("from","").equalsIgnoreCase("fromprudent")){
            System.exit(0);
        }

        }
        // otpFlag is read here, before setupActions runs, because setupActions picks the Update
        // button label from it synchronously.
        prefs = getSharedPreferences("PinLockPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        otpFlag = prefs.getString("strotpconfigurable", "");


        initViews();
        setupActions();
    }

    /**
     * Finds and styles the views with the bundled Open Sans font, then wires the toolbar, the
     * consent checkbox and both spinners. It must run before setupActions, which reads these
     * views.
     */
    public void initViews() {
        encryptionKey = AppUtils.generateKey();
        Typeface fontName = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        officialEmailLabel = (TextView) findViewById(R.id.lbOfcEmlId);
        personalEmailLabel = (TextView) findViewById(R.id.lbPersonalId);
        mobileLabel = (TextView) findViewById(R.id.lbMobileNo);

        mainLayout = (LinearLayout) findViewById(R.id.llMain);
        personalMailLayout = (LinearLayout) findViewById(R.id.llpersonalmailid);
        officialEmailEdit = (EditText) findViewById(R.id.etofficialEmailId);
        personalEmailEdit = (EditText) findViewById(R.id.etpersonalEmailId);
        mobileEdit = (EditText) findViewById(R.id.etMobile);

        updateButton = (TextView) findViewById(R.id.btnUpdate);
        updateButton.setTransformationMethod(null);
        updateButton.setPaintFlags(updateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        errorLayout = (RelativeLayout) findViewById(R.id.error_view);
        errorText = (TextView) findViewById(R.id.error_text);

        termsCheckBox = (CheckBox) findViewById(R.id.checkforterms);
        termsText = (TextView) findViewById(R.id.txtaccept);
        mobileVerifiedIcon = (ImageView) findViewById(R.id.mobileverified);
        loginIdHint = (TextView) findViewById(R.id.txtpersonalloginid);

        officialEmailEdit.setTypeface(fontName);
        // The official email field starts non-editable. onProfileLoaded makes it editable only
        // when the server returns an empty value.
        officialEmailEdit.setFocusable(false);
        officialEmailEdit.setLongClickable(false);
        personalEmailEdit.setTypeface(fontName);
        mobileEdit.setTypeface(fontName);
        updateButton.setTypeface(fontName);
        errorText.setTypeface(fontName);
        termsText.setTypeface(fontName);
        officialEmailLabel.setTypeface(fontName);
        personalEmailLabel.setTypeface(fontName);
        mobileLabel.setTypeface(fontName);
        loginIdHint.setTypeface(fontName);

        // The watcher fires on every text change, including the programmatic setText calls in
        // onProfileLoaded and SendOtpTask, so loading or clearing the field also resets the
        // verified icon.
        mobileEdit.addTextChangedListener(mobileWatcher);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        alertIcon = (ImageView) findViewById(R.id.ivAlert);
        logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);

        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);

        logoutIcon.setVisibility(View.INVISIBLE);
        toolbarTitle.setText("My Profile");
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_my_profile));

        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });

        bloodGroupSpinner = (Spinner) findViewById(R.id.HHAdmissionSpinnerId);
        bloodRhSpinner = (Spinner) findViewById(R.id.MMAdmissionSpinnerId);
        otherBloodLayout = (RelativeLayout) findViewById(R.id.edtotherBloodGroupLayout);
        otherBloodGroup = (EditText) findViewById(R.id.edtotherBloodGroup);
        bloodGroupLabel = (TextView) findViewById(R.id.txtBloodGroup);
        bloodAgreeText = (TextView) findViewById(R.id.txtIsAgrree);
        bloodAgreeBox = (CheckBox) findViewById(R.id.boxIsIsAggrement);
        bloodAgreeBox.setVisibility(View.VISIBLE);
        bloodAgreeBox.setButtonDrawable(R.mipmap.checkbox_unchecked);

        // Keeps bloodAgreed, bloodAgreeFlag and the drawable in step. The Update click reads
        // bloodAgreed to decide between the user's pick and the saved values.
        bloodAgreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
                if (ischecked == true) {
                    bloodAgreed = true;
                    bloodAgreeFlag = "Y";
                    bloodAgreeBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    bloodAgreed = false;
                    bloodAgreeFlag = "N";
                    bloodAgreeBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }

            }
        });


        bloodGroups = new String[]{"Select Blood Group", "A", "B", "AB", "O", "Other"};
        ArrayAdapter<String> bloodGroupadapter = new ArrayAdapter<String>(MyProfileActivity.this, android.R.layout.simple_spinner_item, bloodGroups);
        bloodGroupSpinner.setAdapter(bloodGroupadapter);

        // Position 0 leaves bloodGroup unchanged, so going back to the placeholder keeps the
        // earlier pick. For that reason the mandatory check on Update tests
        // getSelectedItemPosition rather than bloodGroup. Picking Other shows the free-text row,
        // and any other pick hides it.
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    bloodGroup = bloodGroups[position];
                }
                if (bloodGroup.contentEquals("Other")) {
                    otherBloodLayout.setVisibility(View.VISIBLE);
                } else {
                    otherBloodLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rhTypes = new String[]{"+ve", "-ve"};
        ArrayAdapter<String> bloodRhadapter = new ArrayAdapter<>(MyProfileActivity.this, android.R.layout.simple_spinner_item, rhTypes);
        bloodRhSpinner.setAdapter(bloodRhadapter);
        // +ve is the first entry and so the initial selection. bloodRh is therefore +ve until the
        // user picks -ve or onProfileLoaded selects the saved type.
        bloodRhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedRh = rhTypes[position];

                if (selectedRh.equalsIgnoreCase("+ve")) {
                    bloodRh = "+ve";
                } else {
                    bloodRh = "-ve";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Starts the profile load when online and shows the banner otherwise, then sets labels and
     * handlers. Because the load is asynchronous, the label choice below still sees verifyFlag
     * empty and mobile null. onProfileLoaded later sets the final label.
     */
    public void setupActions() {
        if(AppUtils.isNetworkAvailable(MyProfileActivity.this)) {
            new LoadProfileTask().execute(new Void[0]);
        }else {
            errorLayout.bringToFront();
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText("NO INTERNET CONNECTION");
            hideErrorLater();
        }

        if (verifyFlag.equalsIgnoreCase("Y") && profileMobile.equalsIgnoreCase(mobile)) {
            mobileVerifiedIcon.setVisibility(View.VISIBLE);
            updateButton.setText("UPDATE");
        } else {
            if (otpFlag.equalsIgnoreCase("Y")) {
                updateButton.setText("GENERATE OTP");
            } else {
                updateButton.setText("UPDATE");
            }
        }

        // LinkMovementMethod lets the ClickableSpan built by linkifyTerms receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(linkifyTerms("I agree to the Terms of Use of the portal."), TextView.BufferType.SPANNABLE);


        // The checks run in a fixed order, and the first failure shows its banner and stops:
        // mandatory official email, non-empty mobile, blood group rules, the Terms box, then
        // network. Only after all of them pass does otpFlag choose between requesting an OTP and
        // saving directly.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                officialEmail = officialEmailEdit.getText().toString().trim();
                personalEmail = personalEmailEdit.getText().toString().trim();
                mobile = mobileEdit.getText().toString().trim();
                if (officialMandatoryFlag.equalsIgnoreCase("Y") && (officialEmail.length() <= 0 || officialEmail.equalsIgnoreCase(""))) {
                    errorLayout.bringToFront();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Kindly refresh your form to get your Official Email Id");
                    hideErrorLater();
                    return;
                }
                if (mobile.length() <= 0 || mobile.equalsIgnoreCase("")) {
                    errorLayout.bringToFront();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(" Please enter a valid Mobile No.");
                    hideErrorLater();
                    return;

                } else {
                    // With Other chosen, bloodGroup is replaced by the typed text, so the request
                    // carries that text and not the word Other.
                    if (bloodGroup.contentEquals("Other")) {
                        otherBloodLayout.setVisibility(View.VISIBLE);
                        bloodGroup = otherBloodGroup.getText().toString().trim();
                    } else {
                        otherBloodLayout.setVisibility(View.GONE);
                    }

                    //check if blood group is mandatory and blank or not
                    if (bloodMandatoryFlag.equalsIgnoreCase("Y")) {
                        // Index 0 is the placeholder, so a mandatory blood group needs a real
                        // entry and consent.
                        if (bloodGroupSpinner.getSelectedItemPosition() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Please select  Blood Group");
                            hideErrorLater();
                            return;
                        } else if (bloodAgreed == false) {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Please agree checkbox for blood group");
                            hideErrorLater();
                            return;
                        }
                    }
                    //Without blood group consent, keep the already saved values while updating profile
                    if (bloodAgreed == false) {
                        bloodGroup = savedBloodGroup;
                        bloodRh = savedRh;
                    } else if (bloodGroup.contentEquals(""))
                    {
                        // With consent given but no group, Rh is cleared as well, so a type is
                        // never sent without a group.
                        bloodRh = "";
                    }

                    if (!termsCheckBox.isChecked()) {
                        errorLayout.bringToFront();
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please agree to the Terms of Use to proceed.");
                        hideErrorLater();
                        return;
                    }

                    //Check the Internet Connection
                    if (AppUtils.isNetworkAvailable(MyProfileActivity.this)) {

                        // With OTP on, a number that is already verified and unchanged is saved at
                        // once. Every other case requests an OTP first, and VerifyOTPActivity
                        // receives the values to save.
                        if (otpFlag.equalsIgnoreCase("Y")) {
                            if (verifyFlag.trim().equalsIgnoreCase("Y")) {
                                if (profileMobile.equalsIgnoreCase(mobile)) {
                                    new UpdateProfileTask().execute(new Void[0]);
                                } else {
                                    new SendOtpTask().execute();
                                }
                            } else {
                                new SendOtpTask().execute();
                            }

                        } else {
                            // Without OTP, Update is refused when nothing differs from the loaded
                            // values. Official email and the blood values compare ignoring case,
                            // while personal email and mobile compare exactly. Example: saved A
                            // and +ve, no edits and consent off give bloodGroup A and bloodRh +ve,
                            // so every test is equal and the banner appears. A saved free-text
                            // group such as Rare leaves originalBloodGroup empty, so this test
                            // never matches.
                            if (originalOfficialEmail.equalsIgnoreCase(officialEmail) && originalPersonalEmail.equals(personalEmail) && savedMobile.equals(mobile) && originalBloodGroup.equalsIgnoreCase(bloodGroup) && originalRh.equalsIgnoreCase(bloodRh)) {
                                errorLayout.bringToFront();
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText(" There are no changes to submit");
                                hideErrorLater();

                            } else {
                                new UpdateProfileTask().execute(new Void[0]);
                            }
                        }

                    } else {
                        // Offline on submit shows the InternetConnection string resource through
                        // AppUtils.showMessage, not the banner.
                        Resources res = getResources();
                        String msg = res.getString(R.string.InternetConnection);
                        AppUtils.showMessage(MyProfileActivity.this, msg);
                    }

                }


            }
        });

        // get(0) requires at least one MemberRecord. The value from getProfileCompleteFlag is the one
        // sent as ProfileComp in updateProfile. When it contains "Y", the terms box is checked and
        // locked, so the terms check on the update click always passes.
        if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().contains("Y")) {
            termsCheckBox.setChecked(true);
            termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
            termsCheckBox.setEnabled(false);
        }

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

        termsCheckBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                errorText.setText("");
                errorText.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Any edit to the mobile number hides the verified icon. With OTP on, the button also returns
     * to GENERATE OTP, so a changed number has to be verified again.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (otpFlag.equalsIgnoreCase("Y")) {
                updateButton.setText("GENERATE OTP");
            }
            mobileVerifiedIcon.setVisibility(View.GONE);

        }
    };

    /**
     * Offsets 15 to 27 are fixed. In the sentence passed by setupActions they cover exactly "Terms
     * of Use", which gets both the click and the colour, so changing that sentence needs new
     * offsets. A tap loads the terms when online and shows the banner otherwise.
     */
    public SpannableStringBuilder linkifyTerms(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(6, 121, 188));

        String tofind = text.substring(15, 27);

        ClickableSpan termsClick = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(MyProfileActivity.this)) {
                    new FetchTermsTask().execute(new Void[0]);
                } else {
                    errorLayout.bringToFront();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("No Internet Connection.");
                    hideErrorLater();
                }

            }
        };
        sb.setSpan(termsClick, 15, 27, 1);

        // make the span (section of text from the start parameter to the end parameter) use the color defined by the ForegroundColorSpan fcs
        sb.setSpan(fcs, 15, 27, 1);
        return sb;
    }


    /**
     * termsHtml receives the decoded terms that are passed to TermOfUseActivity. fetchTerms resets
     * it at the start of each call.
     */
    String termsHtml = "";
    String message1 = null;
    String decodedTerms = "";

    /**
     * Requests GetTermsofuse and returns message: the server errormessage when the reply has
     * requeststatus, SUCCESS otherwise, and Error on any exception outside the inner parse.
     */
    private String fetchTerms() {
        try {
            termsHtml = "";
            StringBuilder builder = new StringBuilder();
            message = "";
            String jsonString = "";
            clientId = MemberRecord.allMembers.get(0).getClientId();
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            deviceType = "A";
            String[] KeyS = {"polHolderID", "clientid", "AccesstokenId"};
            String[] Values = {"" + polHolderId, "" + clientId, "" + accessToken};
            jsonString += AppUtils.buildJson(KeyS, Values);
            String endPoint = AppUtils.getServiceUrl(MyProfileActivity.this);
            String[] CallTermsName = {"JSonString", "Key", "IMEINO"};
            String[] CallTermsValue = {"" + jsonString, encryptionKey, ""};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetTermsofuse";
            request.paramNames = CallTermsName;
            request.paramValues = CallTermsValue;
            request.requestType = 0;
            SoapClient client = new SoapClient(endPoint);
            response = client.callService(request);

            // Raw replies are logged only when DemoActivity.debugFlag is the text true.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Term of use Decrypted Response : " + response);
            }

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("requeststatus")) {
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.d("TEST msg", "true");
                }
                JSONArray nnObject1 = jsonObject.getJSONArray("requeststatus");
                JSONObject nnObject2 = nnObject1.getJSONObject(0);
                message = nnObject2.getString("errormessage");
            } else {

                try {
                    JSONObject jTerms = new JSONObject(response);

                    // Chunks are keyed Number 1 to Number n, where n is the key count, and are
                    // joined in order. Example: keys Number 1 and Number 2 give n = 2, and each
                    // Termsofuse value is Base64-decoded, read as UTF-8 and appended. A missing
                    // key throws, is caught below and leaves termsHtml empty, while message still
                    // becomes SUCCESS.
                    for (int i = 1; i <= jTerms.length(); i++) {

                        JSONObject dataObject = jTerms.getJSONObject("Number " + i);

                        //decode the retrieved chunk
                        byte[] chunks = Base64.decode(dataObject.getString("Termsofuse"), Base64.DEFAULT);

                        //parse it to string
                        decodedTerms = new String(chunks, "UTF-8");
                        //append chunks as one string
                        builder.append(decodedTerms);
                    }
                    termsHtml = builder.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = "SUCCESS";
            }

        } catch (Exception e) {
            e.printStackTrace();
            message = "Error";
        }
        return message;
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to typed helpers. The progress
     * dialog stays up for the whole request.
     */
    public class FetchTermsTask extends AsyncTask {
        private final ProgressDialog dialog = new ProgressDialog(MyProfileActivity.this);

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new Void[0]) passes that Void array as the params array, so this cast
            // succeeds.
            return fetchTermsInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            onTermsLoaded((Void) param);
        }


        protected Void fetchTermsInBackground(Void... unused) {

            fetchTerms();
            return null;
        }

        /**
         * SUCCESS opens TermOfUseActivity with the HTML in the Pdfpath extra. The two session
         * texts mark the member unverified and restart at DemoActivity with the timeout extras.
         * Any other text goes to errorText.
         */
        protected void onTermsLoaded(Void unused) {
            super.onPostExecute(unused);
            dialog.dismiss();
            if (message!=null  && message.equalsIgnoreCase("SUCCESS")) {
                Intent termsIntent = new Intent(MyProfileActivity.this, TermOfUseActivity.class);
                termsIntent.putExtra("from","fromprudent");
                termsIntent.putExtra("Pdfpath", "" + termsHtml);
                startActivity(termsIntent);
            } else if (message.contentEquals("Illigle Access.") || message.contentEquals("Session TimeOut")) {

                MemberRecord.allMembers.get(0).setVerified(false);
                Intent demoActivity = new Intent(MyProfileActivity.this, DemoActivity.class);
                demoActivity.putExtra("from", "fromprudent");
                demoActivity.putExtra("isSessionTimout",true);
                demoActivity.putExtra("msg",message);
                demoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(demoActivity);

                // finishAffinity exists from API 16 and closes this task's activities below this
                // one too. Older devices only finish this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }

            } else {
                errorText.setText("" + message);
                errorText.setVisibility(View.VISIBLE);
                errorText.setFocusable(true);

                hideErrorLater();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Trimmed field values captured after a successful load and after a saved update. The no-OTP
     * Update check compares against them.
     */
    String originalOfficialEmail = "", originalPersonalEmail = "", savedMobile = "";

    /**
     * This loads the profile into fields. message is not cleared first; an exception sets it to
     * "Failed".
     */
    public String loadProfile() {

        try {
            String jsonString = "";

            // The reply is tied to the identifiers and token of the first member record, so the
            // list must hold at least one entry.
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            deviceType = "A";

            String[] KeyS = {"polHolderID", "ClientId", "AccesstokenId", "DeviceType"};
            String[] Values = {"" + polHolderId, "" + clientId, "" + accessToken, "" + deviceType};
            jsonString += AppUtils.buildJson(KeyS, Values);


            String endPoint = AppUtils.getServiceUrl(MyProfileActivity.this);
            String[] CallProfileName = {"jsonString", "Key", "IMEINO"};
            String[] CallProfileValue = {"" + jsonString, encryptionKey, ""};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetProfileData";
            request.paramNames = CallProfileName;
            request.paramValues = CallProfileValue;
            request.requestType = 0;
            SoapClient client = new SoapClient(endPoint);
            response = client.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "My profile Decrypted Response : " + response);
            }

            // A plain substring test on the raw reply decides success. A reply that isn't JSON
            // throws and is caught, which sets message to "Failed".
            if (response.contains("ProfileInfo")) {
                JSONObject profileObject = new JSONObject(response);
                JSONArray nObject1 = profileObject.getJSONArray("ProfileInfo");
                JSONObject nObject2 = nObject1.getJSONObject(0);
                // getString throws when a key is absent, so a reply missing any of these fields
                // lands in the catch and message becomes Failed.
                officialEmail = nObject2.getString("Email");
                personalEmail = nObject2.getString("PersonalEmail");
                mobile = nObject2.getString("ph_mobile2");
                profileMobile = nObject2.getString("ph_mobile2");
                loginChangeFlag = nObject2.getString("cli_chg_lgnid");
                verifyFlag = nObject2.getString("VerifyFlag");
                officialMandatoryFlag = nObject2.getString("cli_OffEmailProfileComp");

                bloodMandatoryFlag = nObject2.getString("isBloodGrpMandatoryInProfile");
                savedBloodGroup = nObject2.getString("BloodGroup");
                savedRh = nObject2.getString("BloodGroupType");

                personalMandatoryFlag = nObject2.getString("PerEmailMandatoryFlg");
                personalDisplayFlag = nObject2.getString("PerEmailDispFlg");
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.d("cli_chg_lgnid flag****", "cli_chg_lgnid flag****" + loginChangeFlag);
                }
                message = "SUCCESS";
            } else {
                // A reply with neither ProfileInfo nor errormessage leaves message at its earlier
                // value. On the first load that is the initial empty string, which onProfileLoaded
                // then shows in the banner.
                JSONObject objectError = new JSONObject(response);
                if (objectError.toString().contains("errormessage")) {
                    JSONArray objectError1 = objectError.getJSONArray("requeststatus");
                    JSONObject jError = objectError1.getJSONObject(0);
                    message = jError.getString("errormessage");
                }

            }

        } catch (Exception r) {
            r.printStackTrace();
            message = "Failed";
        }
        return message;
    }


    public class LoadProfileTask extends AsyncTask {
        private final ProgressDialog dialog = new ProgressDialog(MyProfileActivity.this);

        @Override
        protected Object doInBackground(Object[] params) {
            return loadProfileInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            onProfileLoaded((Void) param);
        }


        protected Void loadProfileInBackground(Void... unused) {

            loadProfile();
            return null;
        }

        /**
         * On SUCCESS it builds the labels, fills the fields, records the originals, restores the
         * blood selections and sets the button. The session texts return to DemoActivity,
         * finishing only this activity. Any other message goes to the banner.
         */
        protected void onProfileLoaded(Void unused) {
            super.onPostExecute(unused);
            dialog.dismiss();
            if (message.equalsIgnoreCase("SUCCESS")) {

                if (officialMandatoryFlag.equalsIgnoreCase("Y")) {
                    label = new SpannableStringBuilder("Official Email Id : * ");
                    // The span runs from length minus 2 to length minus 1 so that only the
                    // asterisk turns red. Example: "Mobile No : * " has length 14, so the span
                    // covers index 12, the asterisk.
                    label.setSpan(new ForegroundColorSpan(Color.RED), label.length() - 2, label.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    officialEmailLabel.setText(label);
                } else {
                    officialEmailLabel.setText("Official Email Id : ");
                }

                if (personalMandatoryFlag.equalsIgnoreCase("Y")) {
                    label = new SpannableStringBuilder("Personal Email Id : * ");
                    label.setSpan(new ForegroundColorSpan(Color.RED), label.length() - 2, label.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    personalEmailLabel.setText(label);
                } else {
                    personalEmailLabel.setText("Personal Email Id : ");
                }


                label = new SpannableStringBuilder("Mobile No : * ");
                label.setSpan(new ForegroundColorSpan(Color.RED), label.length() - 2, label.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mobileLabel.setText(label);

                officialEmailEdit.setText("" + officialEmail);

                //If email is saved already, do not allow to edit it
                if (!officialEmail.equalsIgnoreCase("")) {
                    officialEmailEdit.setFocusable(false);
                    officialEmailEdit.setFocusableInTouchMode(false);
                    officialEmailEdit.setClickable(false);
                } else {
                    officialEmailEdit.setFocusable(true);
                    officialEmailEdit.setFocusableInTouchMode(true);
                    officialEmailEdit.setClickable(true);
                }

                // The hint tells the user that this email becomes the login id, and it shows only
                // while the server flag is N or empty.
                if (loginChangeFlag.equalsIgnoreCase("N") || loginChangeFlag.equalsIgnoreCase("")) {
                    loginIdHint.setVisibility(View.VISIBLE);
                    loginIdHint.setText("{This will become your login Id}");
                } else {
                    loginIdHint.setVisibility(View.GONE);
                }

                if (personalDisplayFlag.equalsIgnoreCase("Y")) {
                    personalMailLayout.setVisibility(View.VISIBLE);
                } else {
                    personalMailLayout.setVisibility(View.GONE);
                }

                personalEmailEdit.setText("" + personalEmail);
                mobileEdit.setText("" + mobile);


                // Captured after setText and trimmed the same way the Update click reads the
                // fields, so an untouched form compares equal.
                originalOfficialEmail = officialEmailEdit.getText().toString().trim();
                originalPersonalEmail = personalEmailEdit.getText().toString().trim();
                savedMobile = mobileEdit.getText().toString().trim();

                // A mandatory blood group presets consent to Y and shows the checked drawable.
                // Otherwise consent starts at N and the text is marked non-mandatory.
                if (bloodMandatoryFlag.contentEquals("Y")) {
                    label = new SpannableStringBuilder("Blood Group : * ");
                    label.setSpan(new ForegroundColorSpan(Color.RED), label.length() - 2, label.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    bloodGroupLabel.setText(label);

                    bloodAgreeText.setText("I hereby agree to be a part of the Blood Donors database and agree to receive alerts via email and SMS when there is a requirement for Blood in my city of residence.");
                    bloodAgreeBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                    bloodAgreed = true;
                    bloodAgreeFlag = "Y";
                }

                else {
                    bloodGroupLabel.setText("Blood Group : ");
                    bloodAgreeText.setText("I hereby agree to be a part of the Blood Donors database and agree to receive alerts via email and SMS when there is a requirement for Blood in my city of residence. (Non Mandatory)");
                    bloodAgreeBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                    bloodAgreed = false;
                    bloodAgreeFlag = "N";
                }

                // An equalsIgnoreCase match selects that index and records originalBloodGroup, so
                // a saved ab selects AB. The spinner's item listener then updates bloodGroup from
                // the selection.
                for (int i = 0; i < bloodGroups.length; i++) {
                    if (bloodGroups[i].equalsIgnoreCase(savedBloodGroup)) {
                        bloodGroupSpinner.setSelection(i);
                        originalBloodGroup = savedBloodGroup;
                        bloodGroupFound = true;
                    }
                }

                //If Blood Group is not found from the list
                if (!bloodGroupFound && savedBloodGroup != null && savedBloodGroup.trim().length() > 0) {
                    // The last index is Other, so the free-text row is shown and prefilled with
                    // the saved value.
                    bloodGroupSpinner.setSelection(bloodGroups.length-1);
                    otherBloodLayout.setVisibility(View.VISIBLE);
                    otherBloodGroup.setText(savedBloodGroup);
                }

                // originalRh is set only when savedRh is +ve or -ve, compared ignoring case, and
                // otherwise stays empty.
                for (int i = 0; i < rhTypes.length; i++) {
                    if (rhTypes[i].equalsIgnoreCase(savedRh)) {
                        bloodRhSpinner.setSelection(i);
                        originalRh = savedRh;
                    }
                }

                // This runs after mobileEdit.setText, whose watcher call hid the verified icon
                // and, with OTP on, set GENERATE OTP. Running it afterwards restores the icon and
                // the UPDATE label for a verified number.
                if (verifyFlag.equalsIgnoreCase("Y")) {
                    mobileVerifiedIcon.setVisibility(View.VISIBLE);
                    mobileEdit.addTextChangedListener(mobileWatcher);
                    updateButton.setText("UPDATE");
                } else {
                    if (otpFlag.equalsIgnoreCase("Y")) {
                        updateButton.setText("GENERATE OTP");
                    } else {
                        updateButton.setText("UPDATE");
                    }
                }
            } else if (message.contentEquals("Illigle Access.") || message.contentEquals("Session TimeOut")) {

                MemberRecord.allMembers.get(0).setVerified(false);
                Intent demoActivity = new Intent(MyProfileActivity.this, DemoActivity.class);
                demoActivity.putExtra("from", "fromprudent");
                demoActivity.putExtra("isSessionTimout",true);
                demoActivity.putExtra("msg",message);
                demoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(demoActivity);
                finish();
            }
            else {
                errorLayout.bringToFront();
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(message);
                hideErrorLater();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Set only by the matching loops in onProfileLoaded and compared in the no-OTP Update check.
     */
    String originalBloodGroup = "";
    String originalRh = "";

    /**
     * Sends UpdateProfileData with the current field values and returns message, setting status
     * alongside it. profileCompletion is taken from the member record and sent as ProfileComp.
     */
    public String updateProfile() {

        try {
            String jsonString = "";

            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            profileCompletion = MemberRecord.allMembers.get(0).getProfileCompleteFlag();
            deviceType = "A";

            String[] keyS = {"ph_email", "polHolderID", "ClientId", "ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId", "DeviceType", "ProfileComp", "BloodGroup", "BloodGroupType"};
            String[] values = {"" + officialEmail, "" + polHolderId, "" + clientId, "" + mobile, "" + personalEmail, "91", "" + accessToken, "" + deviceType, "" + profileCompletion,"" + bloodGroup, "" + bloodRh};
            jsonString += AppUtils.buildJson(keyS, values);


            String endPoint = AppUtils.getServiceUrl(MyProfileActivity.this);
            String[] UpdateProfileName = {"JSonString", "Key", "IMEINO"};
            String[] UpdateProfileValue = {"" + jsonString, encryptionKey, ""};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "UpdateProfileData";
            request.paramNames = UpdateProfileName;
            request.paramValues = UpdateProfileValue;
            request.requestType = 0;
            SoapClient client = new SoapClient(endPoint);
            response = client.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "update profile Decrypted Response : " + response);
            }
            // A null reply or the text Network Error is reported without any parsing.
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                message = "Network Error";

            } else {
                JSONObject profileObject = new JSONObject(response);
                // In the first requeststatus entry, a Message means success only for Data saved
                // Successfully (ignoring case). A Status means success for anything except No Data
                // Found. If the entry has neither key, message and status keep their earlier
                // values.
                if (profileObject.has("requeststatus")) {
                    JSONArray nObject1 = profileObject.getJSONArray("requeststatus");
                    JSONObject nObject2 = nObject1.getJSONObject(0);
                    if (nObject2.has("Message")) {
                        message = nObject2.getString("Message");
                        if (message.equalsIgnoreCase("Data saved Successfully")) {
                            status = "Success";
                        } else {
                            status = "Failed";
                            message = "" + nObject2.getString("Message");
                        }
                    } else if (nObject2.has("Status")) {
                        message = nObject2.getString("Status");
                        if (message.equalsIgnoreCase("No Data Found")) {
                            status = "Failed";
                            message = "" + nObject2.getString("Status");
                        } else {
                            status = "Success";
                        }

                    }

                }
                else{
                    // Without "requeststatus", the reply must hold a "Response" array, or the
                    // parse throws and the update is reported as failed.
                    JSONArray jsonArray=profileObject.getJSONArray("Response");
                    JSONObject nObject=jsonArray.getJSONObject(0);

                    message=nObject.getString("Message");
                    // This branch sets status to SUCCESS whatever the Message text is.
                    status="SUCCESS";
                }
            }
        } catch (Exception r) {
            r.printStackTrace();
            status = "Failed";
            message = "Error occured.failed to update profile.";
        }
        return message;
    }


    public class UpdateProfileTask extends AsyncTask {
        private final ProgressDialog dialog = new ProgressDialog(MyProfileActivity.this);

        @Override
        protected Object doInBackground(Object[] params) {
            return updateProfileInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            onProfileUpdated((Void) param);
        }


        protected Void updateProfileInBackground(Void... unused) {

            updateProfile();
            return null;
        }

        /**
         * The banner shows message, or status when message is empty. Leaving the screen needs
         * message to equal Data saved Successfully exactly, case included, so other success texts
         * only show the banner.
         */
        protected void onProfileUpdated(Void unused) {
            super.onPostExecute(unused);
            dialog.dismiss();
            errorLayout.bringToFront();
            errorLayout.setVisibility(View.VISIBLE);

            if (!message.equalsIgnoreCase("")) {
                errorText.setText(message);
            } else {
                errorText.setText(status);

            }

            hideErrorLater();
            if (message.contentEquals("Data saved Successfully")) {
                // The originals are refreshed so that the fields as just saved become the new
                // baseline.
                originalOfficialEmail = officialEmailEdit.getText().toString().trim();

                originalPersonalEmail = personalEmailEdit.getText().toString().trim();
                savedMobile = mobileEdit.getText().toString().trim();

                // With OTP on, the member is marked profile-complete and PinActivity opens with
                // isLogin. Otherwise MainActivity_new opens with a position extra of 12. Either
                // way this activity finishes.
                if (otpFlag.equalsIgnoreCase("Y")) {
                    MemberRecord.allMembers.get(0).setProfileCompleteFlag("Y");
                    Intent intent=new Intent(MyProfileActivity.this, PinActivity.class);
                    intent.putExtra("from","fromprudent");
                    intent.putExtra("isLogin",true);
                    startActivity(intent);
                    finish();
                } else {
                    Bundle bx = new Bundle();
                    int positionToCall = 12;
                    bx.putInt("Position", positionToCall);
                    Intent intent = new Intent(getApplicationContext(), MainActivity_new.class);
                    intent.putExtra("position", 12);
                    intent.putExtra("from", "fromprudent");
                    startActivity(intent);
                    finish();

                }

            } else if (message.contentEquals("Illigle Access.") || message.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent demoActivity = new Intent(MyProfileActivity.this, DemoActivity.class);
                demoActivity.putExtra("from", "fromprudent");
                demoActivity.putExtra("isSessionTimout",true);
                demoActivity.putExtra("msg",message);
                demoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(demoActivity);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }




    /**
     * Sends SendOTPProfile with the same values as an update, minus ProfileComp. deviceType is not
     * set here: it holds A after loadProfile, fetchTerms or updateProfile has run, and is empty if
     * none has. Results go to status and response for SendOtpTask.
     */
    private void sendOtp() {

        try {
            smsReply = null;
            response = "";
            status = "";
            String jsonString = "";
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imei = MemberRecord.allMembers.get(0).getDeviceImei();
            String[] OtpKey = {"ph_email", "polHolderID", "ClientId", "ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId", "DeviceType", "BloodGroup", "BloodGroupType"};
            String[] OtpValue = {"" + officialEmail, "" + polHolderId, "" + clientId, "" + mobile, "" + personalEmail, "91", "" + accessToken, "" + deviceType,"" + bloodGroup, "" + bloodRh};
            jsonString += AppUtils.buildJson(OtpKey, OtpValue);


            String endPoint = AppUtils.getServiceUrl(MyProfileActivity.this);
            String[] CallOtpName = {"JSonString", "Key", "IMEINO"};
            // This is the only request that sends a value for IMEINO, taken from getDeviceImei.
            String[] CallOtpValue = {"" + jsonString, encryptionKey, imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "SendOTPProfile";
            request.paramNames = CallOtpName;
            request.paramValues = CallOtpValue;
            request.requestType = 0;
            SoapClient client = new SoapClient(endPoint);
            response = client.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Generate Response", "" + response);
            }
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // An error reply sets status to failed. response takes errormessage, then Message,
                // so Message wins when both are present.
                if (jsonObject.has("requeststatus")) {
                    JSONArray nnObject1 = jsonObject.getJSONArray("requeststatus");
                    status = "failed";
                    if (nnObject1.getJSONObject(0).has("errormessage")) {
                        response = nnObject1.getJSONObject(0).getString("errormessage");
                    }
                    if (nnObject1.getJSONObject(0).has("Message")) {
                        response = nnObject1.getJSONObject(0).getString("Message");
                    }
                } else {
                    JSONArray jsonArrayReply = jsonObject.getJSONArray("replymessage");
                    smsReply = jsonArrayReply.getJSONObject(0);
                    JSONObject smsStatus = smsReply.getJSONObject("SMS");
                    // The SMS status test looks for the text sucess exactly as written. Whichever
                    // text is chosen, status is then overwritten with gotootp, so any parsed
                    // replymessage opens the OTP screen while response keeps the success or fail
                    // text.
                    if (smsStatus.getString("status").trim().contains("sucess")) {
                        response = smsStatus.getString("OTPSMSSuccess");
                        status = "SUCCESS";
                    } else {
                        status = "failed";
                        response = smsStatus.getString("OTPSMSFail");
                    }
                    status = "gotootp";

                }
            }

        } catch (JSONException e) {
            // JSON and other failures both end with status Failed and response Error, which
            // SendOtpTask shows in the banner.
            e.printStackTrace();
            status = "Failed";

            response = "Error";
        } catch (Exception e) {
            status = "Failed";

            response = "Error";
        }
    }

    private class SendOtpTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(MyProfileActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            sendOtp();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (MyProfileActivity.this != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // gotootp opens VerifyOTPActivity with every value needed to save the profile once
                // the OTP is verified. This activity stays open underneath.
                if (status.equalsIgnoreCase("gotootp")) {
                    Intent otpIntent = new Intent(MyProfileActivity.this, VerifyOTPActivity.class);
                    Bundle bx = new Bundle();
                    bx.putString("fromProfile", "fromprofileActivity");
                    bx.putString("mobile", mobile);
                    bx.putString("officialmailid", officialEmail);
                    bx.putString("personalmail", personalEmail);
                    bx.putString("BloodGroup", bloodGroup);
                    bx.putString("BloodGroupType", bloodRh);
                    bx.putString("PersonalEmailMandatory", personalMandatoryFlag);
                    bx.putString("PersonalEmailDisplay", personalDisplayFlag);
                    otpIntent.putExtras(bx);
                    startActivity(otpIntent);
                } else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent demoActivity = new Intent(MyProfileActivity.this, DemoActivity.class);
                demoActivity.putExtra("from", "fromprudent");
                demoActivity.putExtra("isSessionTimout",true);
                demoActivity.putExtra("msg",response);
                demoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(demoActivity);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }

            } else {
                    // Clearing the mobile field fires mobileWatcher, which hides the verified icon
                    // and, with OTP on, sets GENERATE OTP.
                    mobileEdit.setText("");
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + response);
                    hideErrorLater();
                }
            }
        }

    }

    // Hide Error message Runnable
    public void hideErrorLater() {
        // Each call starts its own thread, replacing any earlier one that is still waiting.
        if (hideThread != null) {
            hideThread.interrupt();
        }
        hideThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        try {
                            // The thread waits 3000 ms on its own monitor. An interrupt from a
                            // newer call ends the wait with InterruptedException and skips the
                            // hide. Example: calls at 0 s and 2 s hide the banner once, at 5 s.
                            wait(3000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Slides the banner 45 pixels up over 1000 ms as it hides. The
                                    // view changes are posted with runOnUiThread because this code
                                    // runs on the timer thread.
                                    TranslateAnimation errorViewAnim = new TranslateAnimation(0, 0, 0, -45);
                                    errorViewAnim.setDuration(1000);
                                    errorLayout.setAnimation(errorViewAnim);

                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });


                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError e) {
                    e.printStackTrace();
                }
            }
        };
        hideThread.start();
    }

    /**
     * Asks for confirmation. Yes starts LogoutTask when online and shows a toast otherwise, No
     * does nothing, and any exception while building the dialog is ignored.
     */
    public void confirmLogout() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MyProfileActivity.this).setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(MyProfileActivity.this)) {
                                new LogoutTask().execute();
                            } else {
                                Toast.makeText(MyProfileActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }

                    });

            builder.show();
        } catch (Exception ex) {

        }

    }

    private void logoutUser() {

        try {
            // A fresh key is generated for this request and also replaces the one used by any
            // later request.
            encryptionKey = AppUtils.generateKey();

            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            String jsongString = "";
            String[] logoutKey = {"polHolderID", "ClientId", "AccesstokenId"};
            String[] logoutVlue = {"" + polHolderId, "" + clientId, "" + accessToken};
            jsongString += AppUtils.buildJson(logoutKey, logoutVlue);

            String endPoint = AppUtils.getServiceUrl(MyProfileActivity.this);
            String[] CallLogoutName = {"JSonString", "Key", "IMEINO"};
            String[] CallLogoutValue = {"" + jsongString, encryptionKey, ""};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "EmployeeLogoutDetails";
            request.paramNames = CallLogoutName;
            request.paramValues = CallLogoutValue;
            request.requestType = 0;

            SoapClient client = new SoapClient(endPoint);
            response = client.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + response);
            }

            // The Success substring decides the outcome, but the reply must still parse with a
            // requeststatus array, or the catch sets status to Error.
            if (response.contains("Success")) {
                JSONObject objectError = new JSONObject(response);
                JSONArray objectError1 = objectError.getJSONArray("requeststatus");
                JSONObject jError = objectError1.getJSONObject(0);
                status = "SUCCESS";

            } else {
                // Without "errormessage", status becomes "Error".
                JSONObject objectError = new JSONObject(response);
                if (objectError.toString().contains("errormessage")) {
                    JSONArray objectError1 = objectError.getJSONArray("requeststatus");
                    JSONObject jError = objectError1.getJSONObject(0);
                    status = jError.getString("errormessage");
                } else {
                    status = "Error";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            status = "Error";
        }
    }

    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(MyProfileActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            logoutUser();
            return null;
        }

        /**
         * On SUCCESS the member is marked unverified and DemoActivity opens without the
         * session-timeout extras. Any other status, such as a server errormessage or Error,
         * appears as a toast.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (status.equalsIgnoreCase("SUCCESS")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent demoActivity = new Intent(MyProfileActivity.this, DemoActivity.class);
                demoActivity.putExtra("from", "fromprudent");
                demoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(demoActivity);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(MyProfileActivity.this, status, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 0 is handled. Whether or not the permissions were granted, the same
        // thing happens: the OTP request is sent when online.
        if (requestCode == 0) {
            try {

                 if (PermissionUtils.verifyPermissions(grantResults)) {
                     if (AppUtils.isNetworkAvailable(MyProfileActivity.this)) {
                         new SendOtpTask().execute();
                     } else {
                         Resources res = getResources();
                         String msg = res.getString(R.string.InternetConnection);
                         AppUtils.showMessage(MyProfileActivity.this, msg);
                     }
                } else {
                     if (AppUtils.isNetworkAvailable(MyProfileActivity.this)) {
                         new SendOtpTask().execute();
                     } else {
                         Resources res = getResources();
                         String msg = res.getString(R.string.InternetConnection);
                         AppUtils.showMessage(MyProfileActivity.this, msg);
                     }

                }
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
    }
}
