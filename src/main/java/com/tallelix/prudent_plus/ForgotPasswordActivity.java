/*
 * Lets a user recover access by identifying themselves with an official email, a mobile number, or
 * an employee id plus date of birth. Three radio buttons choose the mode by setting loginType and
 * swapping which fields are visible. initViews wires every view, and the submit click validates
 * the fields for the current loginType before starting ResetPasswordTask when the network is
 * available. The task shows a progress dialog and runs submitRequest off the main thread to call
 * the EmpDetailData SOAP method. It then reads the shared fields success, message,
 * responseClientId and responsePhoneId to open GenerateOtpActivity with the raw response or to
 * show the error text.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.tallelix.prudent_plus.callbacks.BooleanListener;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity  {
	/**
	 * Read from the PinLockPrefs preferences; in the forgotPin flow both must match the ids
	 * returned by the server.
	 */
	String storedClientId;
	String policyHolderId;
	EditText emailField, employeeIdField, dobField,mobileField;
	String dateOfBirth="", mobileNumber="",employeeId="", email="";
	TextView errorText;
	boolean hasError = false;
	int timeoutMs = 18000;
	/**
	 * Written by submitRequest on the background thread and read by
	 * ResetPasswordTask.onPostExecute; submitRequest resets response, message and success at the
	 * start of each attempt.
	 */
	String response;
	String message;
	/**
	 * navigationFlag comes from the navigationflag extra and is forwarded to GenerateOtpActivity;
	 * the other two hold the cli_id and ph_id values of the server's employeedetail object.
	 */
	String navigationFlag,responseClientId, responsePhoneId;
	int attempts = 0;
	boolean success = false;
	/**
	 * Static, so one preferences handle is shared by every instance of this activity; each
	 * initViews call reassigns it.
	 */
	static SharedPreferences prefs;
	ImageButton backToLoginButton;
	TextView submitButton, footerText, companyInfoText;
	LinearLayout footerLayout;
	RadioButton rdoEmpId, rdoOmail, rdoMobileNo;
	TextView resetButton;
	/**
	 * Generated once per activity instance in onCreate and sent as the Key parameter of every
	 * request made from this screen.
	 */
	String strDeviceKey;
	/**
	 * Filled from the offEmailFlag value of the server's falgs object when that object is present.
	 */
	String offEmailFlag = "";
	BooleanListener mBooleanListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_forgot);
		// Launch guard: unless the starting intent carries a from extra equal to fromprudent,
		// ignoring case, the whole process exits. The routes back to LoginActivity pass the same
		// extra.
		if(!getIntent().getExtras().getString("from","").equalsIgnoreCase("fromprudent")){
			System.exit(0);
		}

		// Created before initViews wires the submit button, so the key exists before any request
		// can start.
		strDeviceKey = AppUtils.generateKey();
		
		initViews();

		mBooleanListener = new BooleanListener() {
			@Override
			public void onToggle(boolean z) {
				// true hides the footer and false shows it again.
				if(z){
					footerLayout.setVisibility(View.GONE);
				}else{
					footerLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		AppUtils.registerVisibilityListener(this,mBooleanListener);
	}

	/*
     * This function will initialize the view controls to initialize its default
     * settings.
     */
	 public void initViews() {
		 // Private preferences; missing ids default to empty strings, which can only match empty
		 // ids from the server.
		 prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
		 storedClientId = prefs.getString("ClientId", "");
	     policyHolderId = prefs.getString("PolHolderId", "");
		 Bundle bundle =  getIntent().getExtras();
	     // When the bundle exists, the empty-string prefix turns a missing extra into the text
	     // null rather than a null reference, so the later equalsIgnoreCase call on it cannot
	     // fail.
	     if(bundle !=null)
	     navigationFlag = ""+ bundle.getString("navigationflag");
	    
	     footerLayout = (LinearLayout) findViewById(R.id.llFooters);
	     
		 emailField = (EditText) findViewById(R.id.etemail_id);
		 employeeIdField = (EditText) findViewById(R.id.eteployee_id);
		 dobField = (EditText) findViewById(R.id.etdateofbirth);
		 errorText = (TextView) findViewById(R.id.error_text);
		 backToLoginButton = (ImageButton) findViewById(R.id.backtologinbutton);
		 footerText = (TextView) findViewById(R.id.tvFooter);
		 companyInfoText = (TextView)findViewById(R.id.txtinfocompany);
		 rdoEmpId=(RadioButton) findViewById(R.id.rd_emp_id);
		 rdoOmail=(RadioButton) findViewById(R.id.rd_official_email_id);
		 rdoMobileNo=(RadioButton) findViewById(R.id.rd_mobile_no);
		 mobileField =  (EditText) findViewById(R.id.et_mobile_no);
		 
		 Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/OpenSans-Regular.ttf");
		 emailField.setTypeface(font);
		 dobField.setTypeface(font);
		 employeeIdField.setTypeface(font);
		 errorText.setTypeface(font);
		 footerText.setTypeface(font);
		 companyInfoText.setTypeface(font);
		 mobileField.setTypeface(font);
		 
		 String strMessage = "Made in India   by Acme Software Co.";
		 SpannableStringBuilder builder = new SpannableStringBuilder (strMessage);
		 // The ImageSpan replaces the single character at index 14, the middle of the three spaces
		 // after India, with the flag drawable.
		 builder.setSpan(new ImageSpan(getApplicationContext(), R.drawable.flag), 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 companyInfoText.setText(builder, BufferType.SPANNABLE);
		 companyInfoText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.vendor.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					
				}
			});


		 // Any edit in these fields hides and empties the error text through ErrorClearingWatcher.
		 emailField.addTextChangedListener(new ErrorClearingWatcher(emailField));
		 employeeIdField.addTextChangedListener(new ErrorClearingWatcher(employeeIdField));
		 dobField.addTextChangedListener(new ErrorClearingWatcher(dobField));
		 // The footer HTML comes from the first entry of the static content list and is applied
		 // only when that list exists and is non-empty; otherwise the layout's own text stays.
		 if(PolicyDetails2.staticContentList!=null&&PolicyDetails2.staticContentList.size()>0){
		 footerText.setText(Html.fromHtml(PolicyDetails2.staticContentList.get(0).getLoginFooter()));
		 }
		 ImageView company = (ImageView) findViewById(R.id.tvCompanyName);
		 company.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.vendor.example"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),"No Application can handle this request. \n Please install web browser. ", Toast.LENGTH_LONG).show();
				}
			}
		});

		 backToLoginButton.setOnClickListener(new OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 // The back arrow does the same as onBackPressed.
				 Intent myIntent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
				 myIntent.putExtra("from", "fromprudent");
				 startActivity(myIntent);
				 finish();
			 } 
		 });

		 // Kept in the static datePicker, which the date-set listener reinitialises with the
		 // picked date.
		 datePicker = new DatePicker(getApplicationContext());
		 submitButton = (TextView) findViewById(R.id.btnSubmit);
		 // Removing the transformation method stops the layout from changing the button text's
		 // case; the paint flag then underlines it.
		 submitButton.setTransformationMethod(null);
		 submitButton.setPaintFlags(submitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		 submitButton.setTypeface(font);


		 // Each input drops its hint while focused and gets it back on focus loss.
		 emailField.setOnFocusChangeListener(new OnFocusChangeListener() {
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 emailField.setHint("");
				 } else {
					 emailField.setHint("OFFICIAL EMAIL ID");
				 }
			 }
		 });

		 employeeIdField.setOnFocusChangeListener(new OnFocusChangeListener() {
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 employeeIdField.setHint("");
				 } else {
					 employeeIdField.setHint("Employee id*");
				 }
			 }
		 });

		 dobField.setOnFocusChangeListener(new OnFocusChangeListener() {
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 // Putting the bare mask into an empty field makes the date watcher below
					 // rewrite it as DD/MM/YYYY with the cursor at position 0.
					 if (dobField.getText().toString().equalsIgnoreCase("")) {
						 dobField.setText("DDMMYYYY");
					 }
					 dobField.setHint("");
				 } else {
					 dobField.setHint("Date Of Birth*");
				 }


			 }
		 });

		 submitButton.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {

				 // Any loginType other than EmailID or MobileNo takes the employee id path, which
				 // is also the default.
				 if (loginType.equalsIgnoreCase("EmailID")) {
					 if (emailField.getText().toString().length() < 1) {
						 hasError = true;
						 errorText.setText("Please enter Official Email ID.");
						 errorText.setVisibility(View.VISIBLE);
					 } else {
						 if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this))
							 new ResetPasswordTask().execute();
						 else
							 showErrorDialog(getResources().getString(R.string.InternetConnection));
					 }

				 }
				 else if (loginType.equalsIgnoreCase("MobileNo")) {
					 // A mobile number is accepted with ten or more characters; no further format
					 // check is made here.
					 if (mobileField.getText().toString().length() < 10) {
						 hasError = true;
						 errorText.setText("Please enter valid Mobile No.");
						 errorText.setVisibility(View.VISIBLE);
					 } else {
						 if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this))
							 new ResetPasswordTask().execute();
						 else
							 showErrorDialog(getResources().getString(R.string.InternetConnection));
					 }

				 }

				 else {
					 if (employeeIdField.getText().toString().length() < 1) {
						 hasError = true;
						 errorText.setText("Please enter a valid Employee ID.");
						 errorText.setVisibility(View.VISIBLE);
					 } else if (dobField.getText().toString().length() < 1 || dobField.getText().toString().equalsIgnoreCase("DD/MM/YYYY")) {
						 hasError = true;
						 errorText.setText("Please enter a valid Date of Birth.");
						 errorText.setVisibility(View.VISIBLE);
					 } else {

						 // Each path reaches the network only after its own checks pass; without a
						 // connection a dialog with the InternetConnection string is shown
						 // instead.
						 if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this))
							 new ResetPasswordTask().execute();
						 else
							 showErrorDialog(getResources().getString(R.string.InternetConnection));
					 }
				 }
			 }
		 });
		 mobileField.addTextChangedListener(new ErrorClearingWatcher(mobileField));
		 mobileField.setOnFocusChangeListener(new OnFocusChangeListener() {
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 mobileField.setHint("");
				 } else {
					 mobileField.setHint("MOBILE NO");
				 }
			 }
		 });
		 rdoEmpId.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Each radio click sets loginType, unchecks the other two buttons by hand, and
				 // hides and empties the other inputs, so hidden inputs hold no text when
				 // submitRequest reads them.
				 loginType="EmployeeID";
				 rdoMobileNo.setChecked(false);
				 rdoOmail.setChecked(false);
				 rdoEmpId.setChecked(true);
				 emailField.setVisibility(View.GONE);
				 mobileField.setVisibility(View.GONE);
				 emailField.setText("");
				 mobileField.setText(""); 
				 employeeIdField.setVisibility(View.VISIBLE); 
				 dobField.setVisibility(View.VISIBLE);
			 }
		 });
		 rdoOmail.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 loginType="EmailID";
				 rdoMobileNo.setChecked(false);
				 rdoEmpId.setChecked(false);
				 rdoOmail.setChecked(true);
				 employeeIdField.setVisibility(View.GONE); 
				 employeeIdField.setText(""); 
				 dobField.setVisibility(View.GONE);
				 dobField.setText("");
				 mobileField.setVisibility(View.GONE);
				 mobileField.setText(""); 
				 emailField.setVisibility(View.VISIBLE);
			 }
		 });
		 rdoMobileNo.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 loginType="MobileNo";
				 rdoOmail.setChecked(false);
				 rdoEmpId.setChecked(false);
				 rdoMobileNo.setChecked(true);
				 employeeIdField.setVisibility(View.GONE); 
				 employeeIdField.setText(""); 
				 dobField.setVisibility(View.GONE);
				 dobField.setText("");
				 emailField.setVisibility(View.GONE);
				 emailField.setText(""); 
				 mobileField.setVisibility(View.VISIBLE);
			 }
		 });
		 dobField.addTextChangedListener(new TextWatcher() {
			 // lastText holds the last text this watcher wrote; comparing against it stops the
			 // setText call below from reformatting again in an endless loop.
			 private String lastText = "";
			 private Calendar calendar = Calendar.getInstance();

			 public void afterTextChanged(Editable s) {
				 if (!s.toString().equals(lastText)) {
					 String str = s.toString().replaceAll("[^\\d.]|\\.", ""); // Remove everything but the digits
					 String lastStr = lastText.replaceAll("[^\\d.]|\\.", ""); // Previous text also just-digits

					 // cl becomes the new cursor position: the digit count plus one for each
					 // separator already reached. Example: typing 1503 gives four digits, the loop
					 // adds one each for x=2 and x=4, so cl is 6, just after 15/03/.
					 int digitCount = str.length();
					 int cl = digitCount;
					 for (int x = 2; x <= digitCount && x < 6; x += 2) {
						 cl++; // Increment for appropriate number of separators
					 }
					 // Example: deleting the slash from 15/03/YYYY leaves the digits 1503
					 // unchanged, so cl drops from 6 to 5 and the cursor lands just before the
					 // restored slash.
					 if (str.equals(lastStr)) {
						 cl--; // Deletion => str.equals(lastStr), step the cursor back
					 }

					 String date;
					 // Example: 1503 is padded to 1503YYYY and shown as 15/03/YYYY; digits past
					 // the eighth are ignored by the substrings used here.
					 if (str.length() < 8) {
						 date = str + "DDMMYYYY".substring(str.length()); // Pad it with remaining default string
					 } else {
						 // Handle the current date manually
						 int day   = Integer.parseInt(str.substring(0,2));
						 int month = Integer.parseInt(str.substring(2,4));
						 int year  = Integer.parseInt(str.substring(4,8));

						 // Clamp month and year to valid ranges
						 if (month < 1)
							 month = 1;
						 else if (month > 12)
							 month = 12;
						 // The day is pinned to 1 before month and year change so the calendar
						 // cannot roll into a later month when its fields are resolved, for
						 // example when today is the 31st and the month becomes February.
						 calendar.set(Calendar.DAY_OF_MONTH, 1);
						 calendar.set(Calendar.MONTH, month-1);
						 if (year < 1900) 
							 year = 1900;
						 else if (year > 2100) 
							 year = 2100;
						 calendar.set(Calendar.YEAR, year);

						 // Clamp the day to the length of the month
						 day  = day > calendar.getActualMaximum(Calendar.DATE) ? calendar.getActualMaximum(Calendar.DATE) : day;

						 // Example: 31022021 gives February 2021, whose last day is 28, so the
						 // text becomes 28/02/2021; 31139999 clamps to 31/12/2100.
						 date = String.format("%02d%02d%02d", day, month, year);
					 }
					 date = String.format("%s/%s/%s",date.substring(0,2), date.substring(2,4), date.substring(4,8));


					 // Keeps the cursor index from going below zero; the setSelection call caps it
					 // at the text length.
					 if (cl < 0) {
						 cl = 0;
					 }
					 lastText = date;
					 // This setText re-enters afterTextChanged, which then does nothing because
					 // the text equals lastText.
					 dobField.setText(lastText);
					 dobField.setSelection(cl >= lastText.length() ? lastText.length() : cl);
				 }
			 }
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			 public void onTextChanged(CharSequence s, int start, int before, int count) {}
		 });
		 resetButton = (TextView) findViewById(R.id.btnReset);
		 resetButton.setTypeface(font);

		 resetButton.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Clearing dobField runs the date watcher, so after a reset that field shows
				 // DD/MM/YYYY instead of being empty.
				 employeeIdField.getText().clear();
				 dobField.getText().clear();
				 emailField.getText().clear();
				 mobileField.getText().clear();
			 }
		 });
	 }
	    

	@Override
	public void onBackPressed()
	{
		// Goes back to LoginActivity with the same from extra this screen requires, and finishing
		// removes this screen from the back stack.
		Intent myIntent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
		myIntent.putExtra("from", "fromprudent");
		startActivity(myIntent);
		finish();
	}


	/**
	 * Static, so these are shared by every instance of the activity.
	 */
	static DatePickerDialog datePickerDialog;
	static int selectedYear, selectedMonth, selectedDay;
	static DatePicker datePicker;



	// ---- This function will be used to show the Date picker dialog. ----//
	@Override
	protected Dialog onCreateDialog(int id, Bundle data) {
		// Only id 999 builds a dialog; any other id returns whatever datePickerDialog already
		// holds, which is null until the 999 dialog has been created once.
		switch (id) {
		case 999:
			final Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			int month = now.get(Calendar.MONTH);
			int day = now.get(Calendar.DAY_OF_MONTH);
			// Opens on today's date; the empty onDateChanged override skips the base dialog's own
			// date-change handling.
			datePickerDialog = new DatePickerDialog(this,
					dateSetListener, year, month, day){
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				}
			};
			// Shows only the spinner pickers, without the calendar view.
			datePickerDialog.getDatePicker().setCalendarViewShown(false);

			return datePickerDialog;
		}
		return datePickerDialog;
	}




	// --- Date picker dialog listener ----//
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			selectedYear = year;
			selectedMonth = monthOfYear;
			selectedDay = dayOfMonth;
			datePickerDialog.getDatePicker().setCalendarViewShown(false);
			datePicker.init(selectedYear, selectedMonth, selectedDay, null);
			// Writes the day, the month counted from 1, and the year, separated by dashes with a
			// trailing space and no zero padding, for example 5-3-1990. Setting the text also
			// passes it through the date watcher on dobField.
			dobField.setText(selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear+" ");

			// Closes the dialog managed under id 999.
			dismissDialog(999);
		}
	};

	
	public class ResetPasswordTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Each submit creates a new task and so its own progress dialog.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ForgotPasswordActivity.this);

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog.setMessage("Loading...");
			// Outside touches are ignored, so the screen stays blocked until onPostExecute
			// dismisses the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			errorText.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs the blocking SOAP call off the main thread; results come back through the
			// activity's fields, not through the return value, which is always null.
			submitRequest();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// success is set only when the response has employeedetail or falgs and no
			// requeststatus.
			if (success == true) {
				if (navigationFlag.equalsIgnoreCase("forgotPin")) {
					// In the forgotPin flow, the ids in the response must match the stored ones,
					// ignoring case. If responseClientId is still null because the response held
					// only falgs, equalsIgnoreCase returns false and the administrator message is
					// shown.
					if (storedClientId.equalsIgnoreCase(responseClientId) && policyHolderId.equalsIgnoreCase(responsePhoneId)) {
						emailField.setText("");
						dobField.setText("");
						employeeIdField.setText("");
						Bundle b = new Bundle();
						// The whole raw JSON response is passed on under the response key,
						// together with the navigation flag.
						b.putString("response", message);
						b.putString("navigationflag", navigationFlag);
						Intent myIntent = new Intent(ForgotPasswordActivity.this, GenerateOtpActivity.class);
						myIntent.putExtras(b);
						startActivity(myIntent);
						finish();
					} else {
						errorText.setVisibility(View.VISIBLE);
						errorText.setText("Please contact system administrator.");
					}
				} else {
					emailField.setText("");
					dobField.setText("");
					employeeIdField.setText("");
					Bundle b = new Bundle();
					b.putString("response", message);
					b.putString("navigationflag", navigationFlag);
					Intent myIntent = new Intent(ForgotPasswordActivity.this, GenerateOtpActivity.class);
					myIntent.putExtras(b);
					startActivity(myIntent);
					finish();
				}
			}
			else {
				errorText.setVisibility(View.VISIBLE);
				// Shows the server's errormessage, Network Error, Error, or empty text when the
				// response had none of the expected keys.
				errorText.setText(""+ message);
			}
		}

	}  

	private void submitRequest() {
		try {
			// Reset so the outcome of an earlier attempt cannot leak into this one.
			response = "";
			message = "";
			success = false;
			email = emailField.getText().toString();
			employeeId = employeeIdField.getText().toString();
			mobileNumber = mobileField.getText().toString();
			String strOutput = dobField.getText().toString();
			Date oneWayTripDate = null;
			// The date is converted only when the field holds more than the empty mask. Dashes
			// become slashes, and the text is parsed as dd/MM/yyyy and reformatted as dd-MM-yyyy,
			// so 15/03/1990 is sent as 15-03-1990.
			if (!strOutput.equalsIgnoreCase("") && !strOutput.equalsIgnoreCase("DD/MM/YYYY")) {
				try { oneWayTripDate = new SimpleDateFormat("dd/MM/yyyy").parse(""+dobField.getText().toString().trim().replace("-","/") );
				}   
				catch (ParseException e) { e.printStackTrace(); }
				dateOfBirth = new SimpleDateFormat("dd-MM-yyyy").format(oneWayTripDate);
			}

			// Values pair with keys by position; loginType goes under loginkey beside the
			// identifier fields.
			String strEmployeeDetails = AppUtils.buildJson(new String[] { "Mob", "DOB", "EmpId","EmailID","loginkey" },
					new String[] { "" + mobileNumber, "" + dateOfBirth, "" + employeeId,"" + email,""+loginType});

			// Wrapped in brackets so that jsonString carries a one-element JSON array.
			String strRequestParamForEmp = "[" + strEmployeeDetails + "]";

			// The device id goes to the SoapClient constructor, while the IMEINO parameter itself
			// is sent empty.
			String strimeiNo = AppUtils.getDeviceId(this);

			String[] arrRequestParams = new String[] { "jsonString","Key","IMEINO" };
			String[] arrRequestValues = new String[] {strRequestParamForEmp, strDeviceKey, "" };

			ServiceRequest mServiceRequest = new ServiceRequest();
			mServiceRequest.methodName = "EmpDetailData";
			mServiceRequest.paramNames = arrRequestParams;   
			mServiceRequest.paramValues = arrRequestValues;
			mServiceRequest.requestType = 0;

			SoapClient mSoapObj = new SoapClient(strimeiNo);
			response = mSoapObj.callService(mServiceRequest);

			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Response", "forgot password response is ==== "+ response);
			}

			// A null result, or the exact text Network Error in any case, from callService is
			// treated as a network failure.
			if ((response != null) && (!response.equalsIgnoreCase("Network Error"))) {

				JSONObject jsonR = new JSONObject(response);

				if (jsonR.has("requeststatus")) {
					// A requeststatus key always means failure, with the message taken from the
					// first array entry.
					JSONArray jsonArray = jsonR.getJSONArray("requeststatus");
					success = false;
					message = jsonArray.getJSONObject(0).getString("errormessage");
				} else {
					// Either key marks success and keeps the full response as message; when both
					// keys are present, both are read.
					if (jsonR.has("employeedetail")) {
						JSONObject jsonObject = jsonR.getJSONObject("employeedetail");
						responseClientId = jsonObject.getString("cli_id");
						responsePhoneId = jsonObject.getString("ph_id");
						success = true;
						message = response;
					}
					if (jsonR.has("falgs")) {
						JSONObject jsonObject = jsonR.getJSONObject("falgs");
						offEmailFlag = jsonObject.getString("offEmailFlag");
						success = true;
						message = response;
					}

				}

			} else {
				message = "Network Error";
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing field lands here; the generic catch below turns any
			// other exception into the same message, so onPostExecute still gets a result.
			e.printStackTrace();
			message = "Error";
		} catch (Exception e) {
			message = "Error";
		}
	}

	public void showErrorDialog(String errorMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage);
			// The Ok listener is empty; pressing the button only closes the dialog.
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Starts in employee id mode; radio clicks replace the value with EmployeeID, EmailID or
	 * MobileNo.
	 */
	String loginType = "EmployeeID";

	private class ErrorClearingWatcher implements TextWatcher {
		private View view;
		public ErrorClearingWatcher(View view){
			this.view = view;
		}

		/** {@inheritDoc} */ @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any text change in a watched field hides the error message and empties its text.
			errorText.setVisibility(View.INVISIBLE);
			errorText.setText("");
		}

		/** {@inheritDoc} */ @Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		/** {@inheritDoc} */ @Override
		public void afterTextChanged(Editable s) {}
	}
}
