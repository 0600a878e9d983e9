/*
 * Collects a corporate name, employee number, contact number and email on a problem-report form
 * and sends them to the SOAP method ProblemLoggingIn. onCreate ends the process unless the launch
 * carries the expected "from" extra, then initViews wires the views. The submit button runs
 * submitForm, which checks the fields in order and starts SubmitTask. SubmitTask runs sendDetails
 * off the main thread; sendDetails builds a bracketed JSON payload, calls SoapClient and writes
 * the outcome into the shared fields responseMessage and success. onPostExecute reads those fields
 * and either shows a confirmation dialog that leads back to login or shows the message in
 * errorText.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.callbacks.BooleanListener;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemLoggingin extends AppCompatActivity {
    EditText corporateNameField, employeeNoField, contactNumberField, emailField;
    TextView errorText,footerText,termsText,companyInfoText;
    /**
     * escapedEmployeeNo is reset to empty on each send and is non-empty only when the typed
     * employee number contained a slash or backslash.
     */
    String employeeNo,escapedEmployeeNo="",corporateName,contactNo,emailId,appKey,imeiNo,response;
    SharedPreferences prefs;
    Button submitButton,backToLoginButton;
    /**
     * Set to true whenever submitForm rejects the form.
     */
    boolean validationFailed = false;
    int timeoutMillis = 1000 * 18;
    int errorCount=0;
    SharedPreferences.Editor prefsEditor;
    /**
     * success and responseMessage are written by sendDetails on the background thread and read in
     * onPostExecute. AsyncTask runs onPostExecute only after doInBackground has returned.
     */
    boolean success=false;
    String responseMessage;
    LinearLayout footerLayout,disclaimerLayout;
    CheckBox agreeCheckBox;
    /**
     * Mirrors the checkbox state, but submitForm reads agreeCheckBox.isChecked() directly.
     */
    boolean agreed=false;
    BooleanListener connectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_loggingin);
        Bundle extras = getIntent().getExtras();
        String from = extras.getString("from","");

        // A launch whose "from" extra is not "fromprudent" (case ignored) ends the whole process,
        // not just this activity.
        if(!from.equalsIgnoreCase("fromprudent"))
        {
            System.exit(0);
        }
        // Generated once per activity creation and sent as the Key property of every submission
        // from this instance.
        appKey = AppUtils.generateKey();

        try {
            Bundle bundle =  getIntent().getExtras();
            if (bundle != null) {
                 //imei number
                imeiNo=bundle.getString("strImeiNo", "");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // onResume reads the footer text from this preferences file.
        prefs = getSharedPreferences(getResources().getString(
                R.string.MyPrefsFile), Context.MODE_PRIVATE);

        // initViews must run before the listener is built, because the listener uses footerLayout,
        // which initViews looks up.
        initViews();
        connectionListener = new BooleanListener() {
            @Override
            public void onToggle(boolean res) {
                // A true report hides the footer and a false report shows it again.
                if (res) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        AppUtils.registerVisibilityListener(this, connectionListener);

    }

    private void initViews() {
        prefsEditor=prefs.edit();
        footerLayout = (LinearLayout) findViewById(R.id.llFooters);
        corporateNameField = (EditText) findViewById(R.id.etCorporateName);
        employeeNoField = (EditText) findViewById(R.id.etEmployeeNo);
        contactNumberField = (EditText) findViewById(R.id.etContactNumber);
        emailField = (EditText) findViewById(R.id.etEmail1);
        errorText = (TextView) findViewById(R.id.tvError);
        backToLoginButton = (Button) findViewById(R.id.backtologinbutton) ;
        footerText = (TextView) findViewById(R.id.tvFooter);
        disclaimerLayout = (LinearLayout)findViewById(R.id.llDisclaimer);
        termsText = (TextView)findViewById(R.id.txtTermofuse);
        agreeCheckBox = (CheckBox)findViewById(R.id.boxIsAggree);
        agreeCheckBox.setVisibility(View.VISIBLE);
        // The checkbox uses custom mipmap images instead of the default button; the checked-change
        // listener below swaps between them.
        agreeCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);


        companyInfoText = (TextView)findViewById(R.id.txtinfocompany);
        // One font asset is loaded once and shared by the form fields, texts and buttons set up
        // here.
        Typeface tfBold3 = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/Proxima Nova Alt Regular.otf");
        corporateNameField.setTypeface(tfBold3);
        employeeNoField.setTypeface(tfBold3);
        contactNumberField.setTypeface(tfBold3);
        errorText.setTypeface(tfBold3);
        footerText.setTypeface(tfBold3);


        companyInfoText.setTypeface(tfBold3);
        String companyInfo = "Made in India   by Sample Soft Co.";
        SpannableStringBuilder ssb = new SpannableStringBuilder(companyInfo);
        //flag image shown in the gap after "Made in India"
        int ResourceImageId = R.drawable.flag;

        ImageSpan imageSpan = new ImageSpan(getApplicationContext(), ResourceImageId) ;
        // "Made in India" takes indices 0 to 12, so indices 13 to 15 are the three spaces. The
        // span over 14 to 15 replaces the middle space with the flag image.
        ssb.setSpan(imageSpan, 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        companyInfoText.setText(ssb, TextView.BufferType.SPANNABLE);


        // Opens the company web page in any app that handles ACTION_VIEW for the URL.
        companyInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("http://www.vendor.example");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);

            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same "from" marker that onCreate checks, along with the IMEI value
                // received at launch.
                Intent i = new Intent(ProblemLoggingin.this,TermOfUseActivity.class);
                i.putExtra("from","fromprudent");
                i.putExtra("Problems","Problems");
                i.putExtra("strImeiNo",imeiNo);
                startActivity(i);
            }
        });

        backToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the login screen without finishing this activity, so this activity stays
                // on the back stack.
                Intent i = new Intent(ProblemLoggingin.this,LoginActivity.class);
                i.putExtra("from","fromprudent");
                startActivity(i);
            }
        });

        // Every callback is empty, so editing the corporate name does not clear errorText, unlike
        // the three fields given ErrorClearWatcher below.
        corporateNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each keystroke in these fields hides and empties errorText.
        employeeNoField.addTextChangedListener(new ErrorClearWatcher(employeeNoField));
        contactNumberField.addTextChangedListener(new ErrorClearWatcher(contactNumberField));
        emailField.addTextChangedListener(new ErrorClearWatcher(emailField));

        submitButton = (Button)findViewById(R.id.btnSubmit);
        submitButton.setTypeface(tfBold3);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box also clears any error shown, such as the terms prompt from
                // submitForm.
                if(b) {
                    agreeCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                    agreed=true;
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                }else{
                    agreeCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                    agreed=false;
                }

            }
        });

        TextView companyName=(TextView)findViewById(R.id.tvCompanyName);
        companyName.setTypeface(tfBold3);
        companyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.vendor.example"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(
                            getApplicationContext(),
                            "No Application can handle this request."
                                    + " \n Please install web browser. ",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        // Gaining focus hides the error and clears the hint. Losing focus with blank (trimmed)
        // text puts the hint back. The three listeners below follow the same pattern with their
        // own hint text.
        corporateNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                    corporateNameField.setHint("");
                }
                else {
                    // The empty statement means non-blank text leaves the hint unchanged.
                    if (corporateNameField.getText().toString().trim().length() > 0)
                        ;
                    else {
                        corporateNameField.setHint("Corporate Name");
                    }
                }
            }
        });

        employeeNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                    employeeNoField.setHint("");
                }
                else {
                    if (employeeNoField.getText().toString().trim().length() > 0)
                        ;
                    else {
                        employeeNoField.setHint("Employee ID");
                    }
                }
            }
        });

        contactNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                    contactNumberField.setHint("");
                }else {
                    if (contactNumberField.getText().toString().trim().length() > 0)
                        ;
                    else {
                        contactNumberField.setHint("Contact Number");
                    }
                }
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    errorText.setVisibility(View.GONE);
                    errorText.setText("");
                    emailField.setHint("");
                }
                else{
                    if (emailField.getText().toString().trim().length() > 0);
                    else
                        emailField.setHint("Email ID");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Any exception thrown by submitForm is printed and swallowed, so the click has no
                // visible effect.
                try{
                    submitForm();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }


    // Validates the form and submits it when all fields are filled.
    public void submitForm() {

        // Checks run in a fixed order: corporate name, employee ID, contact number, email, the
        // terms checkbox, then the network. The first failure writes its message to errorText and
        // stops. Only emptiness of the trimmed text is checked, not the format.
        String strcorporate_name = corporateNameField.getText().toString().trim();
        String stremplyee_number = employeeNoField.getText().toString().trim();

        if (strcorporate_name.length()!= 0 || !strcorporate_name.equalsIgnoreCase("") || !strcorporate_name.isEmpty() ) {
            if (stremplyee_number.length()!= 0 || !stremplyee_number.equalsIgnoreCase("") || !stremplyee_number.isEmpty() ){
                if (contactNumberField.getText().toString().trim().length() > 0 && !contactNumberField.getText().toString().trim().equalsIgnoreCase("")) {
                    if (emailField.getText().toString().trim().length() > 0) {
                        if (agreeCheckBox.isChecked()) {
                            // With no network, only a message is shown and no task starts.
                            if (AppUtils.isNetworkAvailable(this)) {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    // Each valid click starts a new task; the non-cancelable
                                    // progress dialog it shows blocks further taps until it
                                    // finishes.
                                    new SubmitTask().execute();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                AppUtils.showMessage(ProblemLoggingin.this, "Internet Connection Not Available.");
                        }else{
                            validationFailed = true;
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Please agree terms and conditions");
                        }
                    } else {
                        validationFailed = true;
                        errorText.setText("Please enter email id.");
                        errorText.setVisibility(View.VISIBLE);
                    }

                }else {
                    validationFailed = true;
                    errorText.setText("Please enter contact no.");
                    errorText.setVisibility(View.VISIBLE);
                }
            }else {
                validationFailed = true;
                errorText.setText("Please enter employee id.");
                errorText.setVisibility(View.VISIBLE);
            }
        }else {
            validationFailed = true;
            errorText.setText("Please enter corporate name.");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public class SubmitTask extends AsyncTask<Object, Object, Object> {
        /**
         * Each task instance owns its own progress dialog, tied to this activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(ProblemLoggingin.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // INVISIBLE keeps the error line's layout space while the request runs.
            errorText.setVisibility(View.INVISIBLE);

        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result travels through the activity fields, not through the return value.
            sendDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only a response containing this exact confirmation sentence opens the dialog. Any
            // other message, whether or not success is set, is shown in errorText.
            if (responseMessage.contains("Thank you for submitting your details. We will get back to you shortly.")) {
                showDialog(responseMessage);
                errorText.setVisibility(View.GONE);
                errorText.setText(""+responseMessage);
            }else if(success) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(""+responseMessage);
            }
            else
            {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(""+responseMessage);
            }
        }
    }

    /**
     * Text watcher shared by the employee, contact and email fields.
     */
    private class ErrorClearWatcher implements TextWatcher {

        private View view;

        public ErrorClearWatcher(View view){
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every change, including deletions, so errorText is cleared as soon as the
            // user edits.
            errorText.setVisibility(View.INVISIBLE);
            errorText.setText("");

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on every resume, so a footer stored in preferences elsewhere appears when the
        // user returns. Otherwise the string resource is the default.
        String strFooter = prefs.getString("LoginFooter", getResources().getString(R.string.loginfooter));
        footerText.setText(strFooter);
    }
    public void showDialog(String msg) {
        try {
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                    this);

            // The dialog cannot be dismissed by back or an outside touch. Ok starts the login
            // screen with the "from" marker.
            mBuilder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent i =  new Intent(ProblemLoggingin.this,LoginActivity.class);
                    i.putExtra("from","fromprudent");
                    startActivity(i);

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDetails() {
        try {

            // Reset first so that a previous submission's result cannot carry into this one.
            success=false;
            responseMessage ="";
            escapedEmployeeNo = "";


            corporateName = corporateNameField.getText().toString().trim();
            employeeNo = employeeNoField.getText().toString().trim();

            // Slashes are masked before the JSON is built and restored afterwards.
            if (employeeNo.contains("/") || employeeNo.contains("\\")) {
                // For example, a typed "AB/1\2" becomes "AB~1^2".
                escapedEmployeeNo = employeeNo.replace("/", "~").replace("\\", "^");
            }

            contactNo = contactNumberField.getText().toString().trim();
            emailId = emailField.getText().toString().trim();

            String method_name = "ProblemLoggingIn";

            // The masked value is sent into buildJson only when masking happened; otherwise the
            // typed value goes in as is.
            String employeeNoToSend = employeeNo;
            if(!escapedEmployeeNo.equalsIgnoreCase("")) {
                employeeNoToSend = escapedEmployeeNo;
            }

            //formating starts here
            StringBuilder sbr = new StringBuilder();
            // The payload is the buildJson output wrapped in square brackets.
            sbr.append("[");

            String[] name = {"CorporateName", "EmployeeNo", "ContactNumber","Email"};
            String[] value = {"" + corporateName, "" + employeeNoToSend, "" + contactNo, "" + emailId};

            // The names and values arrays are matched by position, so their orders must agree.
            sbr.append(AppUtils.buildJson(name, value));
            sbr.append("]");

            //formating ends here
            String strJSON = sbr.toString();

            // Continuing the example, the quoted "AB~1^2" in the JSON becomes "AB/1\\2". This
            // relies on the masked value appearing inside double quotes in the buildJson output.
            if(!escapedEmployeeNo.equalsIgnoreCase("")) {
                // Runs only when masking happened, putting the typed employee number back in place
                // of the masked value, with backslashes escaped for JSON.
                strJSON = strJSON.replace("\"" + escapedEmployeeNo + "\"",
                        "\"" + employeeNo.replace("\\", "\\\\") + "\"");
            }

            String str = "" + strJSON;

            // The value from getDeviceId configures the client; the IMEINO property sent is the one
            // received in the launch intent.
            String deviceId = AppUtils.getDeviceId(ProblemLoggingin.this);

            String[] PropNames = {"JsonString", "Key", "IMEINO"};

            // appKey comes from onCreate; imeiNo is the launch extra and may be null if the intent
            // had no extras bundle.
            String[] PropValues = {"" + str, appKey,imeiNo};

            ServiceRequest request = new ServiceRequest();
            request.methodName = method_name;
            request.paramNames = PropNames;
            request.paramValues = PropValues;
            request.requestType = 0;

            // The device ID is passed to the client's constructor, not as a request property.
            SoapClient webServiceHandler = new SoapClient(deviceId);
            response= webServiceHandler.callService(request);

            // Only a response containing "{" is parsed as JSON; any other response becomes "Error"
            // with success left false.
            if(response.contains("{")){
                JSONObject jObj = new JSONObject(response);
                JSONArray jarr;

                // The status array is read from either of two key spellings. If neither key
                // exists, getJSONArray throws and the catch below sets "Error".
                if(jObj.has("RespaonseStatus")) {
                    jarr = jObj.getJSONArray("RespaonseStatus");
                }else{
                    jarr = jObj.getJSONArray("requeststatus");
                }

                // Only the first element of the status array is used.
                JSONObject jobj = jarr.getJSONObject(0);

                // The presence of errormessage decides the outcome. Its text becomes the message
                // and success stays false; otherwise the status text is used and success becomes
                // true.
                if(jobj.has("errormessage")){
                    String status = jobj.getString("errormessage");

                    responseMessage = status;

                }else{
                    String status = jobj.getString("status");

                    responseMessage = status;
                    success=true;
                }

            }else {
                responseMessage = "Error";
            }


        } catch (JSONException e) {
            responseMessage = "Error";

            e.printStackTrace();
        }catch (Exception e) {
            responseMessage = "Error";
        }

    }
}
