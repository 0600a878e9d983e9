/*
 * Lets a user ask for a password reset by one of three identifier modes: employee ID plus date of
 * birth, official email, or mobile number. Radio clicks set loginMode and show only that mode's
 * fields, and the submit handler validates them before starting ForgotPasswordTask. The task calls
 * requestForgotPassword off the UI thread. That method builds a JSON payload from all four fields,
 * sends a "ForgetPassword" SOAP request, and leaves its outcome in the shared success and message
 * fields. onPostExecute then shows that message in black on success or red otherwise.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity_New extends Activity {
	/**
	 * errorText is shared by validation, ErrorClearingWatcher and the task result, so whichever
	 * writes last decides what the user sees.
	 */
	EditText emailField, employeeIdField, dobField,mobileField;
	TextView errorText, submitButton, footerText, companyInfoText;
	TextView resetButton;
	RadioButton empIdRadio,emailRadio,mobileRadio;
	String response;
	BooleanListener visibilityListener;
	LinearLayout footerLayout;
	ImageButton backButton;
	/**
	 * Static, so the last picked date outlives this instance; only dateSetListener writes these.
	 */
	static int selectedYear;
	static int selectedMonth;
	static int selectedDay;
	static DatePicker datePicker;
	/**
	 * Filled from the fields in requestForgotPassword; dob keeps its earlier value when the field
	 * is empty or still shows the placeholder.
	 */
	String dob = "", mobile= "",employeeId = "", email = "";
	boolean hasError = false;
	/**
	 * Generated once per onCreate and sent as the "Key" parameter on every request from this
	 * screen.
	 */
	String key;
	static DatePickerDialog datePickerDialog;
	int timeoutMillis = 18000;
	int retryCount = 0;
	String message = "";
	boolean success = false;
	String offEmailFlag="" ;
	/**
	 * Selects the validation branch on submit and is sent as "loginkey"; the radio handlers set it
	 * to "EmployeeID", "EmailID" or "MobileNo", and the comparison is case-insensitive.
	 */
	String loginMode = "EmployeeID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgot_new);
		// The process is terminated unless the launching intent carries extra "from" equal to
		// "fromprudent" (any case); the back button sets that extra when returning to
		// LoginActivity.
		boolean exit = !getIntent().getExtras().getString("from", "").equalsIgnoreCase("fromprudent");
		if (exit) {
			System.exit(0);
		}
		
		key = AppUtils.generateKey();
		initViews();
		// onToggle(true) hides the footer and onToggle(false) shows it again; AppUtils decides
		// when it fires.
		visibilityListener = new BooleanListener() {
			@Override
			public void onToggle(boolean show) {
				if (show) {
					footerLayout.setVisibility(View.GONE);
				} else {
					footerLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		AppUtils.registerVisibilityListener(this, visibilityListener);
	}

	/**
	 * Binds every view and attaches all listeners, so it must run after setContentView.
	 */
	public void initViews() {
		footerLayout = (LinearLayout) findViewById(R.id.llFooters);
		emailField = (EditText) findViewById(R.id.etemail_id);
		employeeIdField = (EditText) findViewById(R.id.eteployee_id);
		dobField = (EditText) findViewById(R.id.etdateofbirth);
		errorText = (TextView) findViewById(R.id.error_text);
		backButton = (ImageButton) findViewById(R.id.backtologinbutton);
		footerText = (TextView) findViewById(R.id.tvFooter);
		companyInfoText = (TextView) findViewById(R.id.txtinfocompany);
		resetButton= (TextView) findViewById(R.id.btnReset);
		empIdRadio = (RadioButton) findViewById(R.id.rd_emp_id);
		emailRadio = (RadioButton) findViewById(R.id.rd_official_email_id);
		mobileRadio = (RadioButton) findViewById(R.id.rd_mobile_no);
		mobileField = (EditText) findViewById(R.id.et_mobile_no);
		
		final Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/OpenSans-Regular.ttf");
		emailField.setTypeface(typeface);
		dobField.setTypeface(typeface);
		employeeIdField.setTypeface(typeface);
		errorText.setTypeface(typeface);
		footerText.setTypeface(typeface);
		companyInfoText.setTypeface(typeface);
		resetButton.setTypeface(typeface);
		mobileField.setTypeface(typeface);
		mobileField.addTextChangedListener(new ErrorClearingWatcher(mobileField));
		SpannableStringBuilder builder = new SpannableStringBuilder(
				"Made in India   by Example Softworks (I) Pvt. Ltd.");
		ImageSpan span = new ImageSpan(getApplicationContext(), R.drawable.flag);
		// In "Made in India   by…" index 14 is the middle of the three spaces after "India", so
		// the flag image replaces that single character.
		builder.setSpan(span, 14, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		companyInfoText.setText(builder, BufferType.SPANNABLE);
		companyInfoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("http://www.vendor.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		emailField.addTextChangedListener(new ErrorClearingWatcher(emailField));
		employeeIdField.addTextChangedListener(new ErrorClearingWatcher(employeeIdField));
		dobField.addTextChangedListener(new ErrorClearingWatcher(dobField));
		// The footer is only filled when static content is present, using the login footer of the
		// first entry rendered as HTML.
		if (PolicyDetails2.staticContentList != null && PolicyDetails2.staticContentList.size() > 0) {
			footerText.setText(Html.fromHtml(PolicyDetails2.staticContentList.get(0).getLoginFooter()));
		}
		ImageView tvCompanyName = (ImageView) findViewById(R.id.tvCompanyName);
		tvCompanyName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "No Application can handle this request. "
							+ "\n Please install web browser. ", Toast.LENGTH_LONG).show();
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentObj = new Intent(ForgotPasswordActivity_New.this, LoginActivity.class);
				intentObj.putExtra("from", "fromprudent");
				startActivity(intentObj);
				finish();
			}
		});

		// datePicker is only re-initialised in dateSetListener and is never attached to the
		// layout.
		datePicker = new DatePicker(getApplicationContext());

		// setting up the submit button
		submitButton = (TextView) findViewById(R.id.btnSubmit);
		submitButton.setTransformationMethod(null);
		submitButton.setPaintFlags(submitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		submitButton.setTypeface(typeface);

		emailField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					emailField.setHint("");
				else
					emailField.setHint("EMAIL ID");
			}
		});

		employeeIdField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus)
					employeeIdField.setHint("");
				else
					employeeIdField.setHint("EMPLOYEE ID");
			}
		});

		dobField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Writing "DDMMYYYY" into an empty field triggers the formatting watcher,
					// which turns it into the "DD/MM/YYYY" placeholder.
					if (dobField.getText().toString().equalsIgnoreCase("")) {
						dobField.setText("DDMMYYYY");
					}
					dobField.setHint("");
				} else
					dobField.setHint("DATE OF BIRTH");

			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each mode checks only its own fields; the network check comes after validation,
				// so an offline user still sees input errors first.
				if(loginMode.equalsIgnoreCase("EmailID")){
					if (emailField.getText().toString().length() < 1) {
						hasError = true;
						errorText.setText("Please enter Official Email ID.");
						errorText.setVisibility(View.VISIBLE);
					} else {
						if (AppUtils.isNetworkAvailable(ForgotPasswordActivity_New.this)) {
							new ForgotPasswordTask().execute();
						} else {
							showErrorDialog(getResources().getString(R.string.InternetConnection));
						}
					}	
				}else if(loginMode.equalsIgnoreCase("MobileNo")){
					// Any text of ten or more characters passes; the content itself is not checked
					// here.
					if (mobileField.getText().toString().length() < 10) {
						hasError = true;
						errorText.setText("Please enter valid Mobile No.");
						errorText.setVisibility(View.VISIBLE);
					} else {
						if (AppUtils.isNetworkAvailable(ForgotPasswordActivity_New.this)) {
							new ForgotPasswordTask().execute();
						} else {
							showErrorDialog(getResources().getString(R.string.InternetConnection));
						}
					}
				}else {
					// "DD/MM/YYYY" is the placeholder written by the formatting watcher, so a
					// field that was focused but never typed in still counts as empty.
					if (employeeIdField.getText().toString().length() < 1) {
						hasError = true;
						errorText.setText("Please enter a valid Employee ID.");
						errorText.setVisibility(View.VISIBLE);
					} else if (dobField.getText().toString().length() < 1
							|| dobField.getText().toString().equalsIgnoreCase("DD/MM/YYYY")) {
						hasError = true;
						errorText.setText("Please enter a valid Date of Birth.");
						errorText.setVisibility(View.VISIBLE);
					}else{
						if (AppUtils.isNetworkAvailable(ForgotPasswordActivity_New.this)) {
							new ForgotPasswordTask().execute();
						} else {
							showErrorDialog(getResources().getString(R.string.InternetConnection));
						}
					}
				}
				
			}
		});

		mobileField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus)
					mobileField.setHint("");
				else
					mobileField.setHint("MOBILE NO");
			}
		});

		// formats the typed digits as DD/MM/YYYY
		dobField.addTextChangedListener(new TextWatcher() {
			private String lastText = "";
			private Calendar calendar = Calendar.getInstance();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Comparing with lastText stops the watcher's own setText call from re-running the
				// formatting.
				if (!s.toString().equals(lastText)) {
					String current = s.toString();
					// Keeps only digits: the class drops every non-digit except '.', and the
					// alternative then drops '.'.
					String clean = current.replaceAll("[^\\d.]|\\.", "");
					String cleanC = lastText.replaceAll("[^\\d.]|\\.", "");
					int cl = clean.length();
					// The cursor goes after the digits plus one for each slash already passed. For
					// clean "1503", i=2 and i=4 each add one, so sel=6, just after "15/03/".
					int sel = cl;
					for (int i = 2; i <= cl && i < 6; i += 2) {
						sel++;
					}

					// Step back when only a separator was deleted
					if (clean.equals(cleanC))
						sel--;

					String cleanString = "";
					// Fewer than eight digits are padded with the rest of the mask. "1503" becomes
					// "1503YYYY" and then "15/03/YYYY".
					if (clean.length() < 8) {
						cleanString = clean + "DDMMYYYY".substring(clean.length());
					} else {
						// With eight digits the date is clamped: month to 1..12, year to
						// 1900..2100, then the day to that month's length. "31022023" gives day 28
						// and shows "28/02/2023".
						int day = Integer.parseInt(clean.substring(0, 2));
						int mon = Integer.parseInt(clean.substring(2, 4));
						int year = Integer.parseInt(clean.substring(4, 8));

						if (mon < 1)
							mon = 1;
						else if (mon > 12)
							mon = 12;

						// The day is reset to 1 before the month and year are set, so the calendar
						// cannot roll into the next month when it looks up that month's length.
						calendar.set(Calendar.DATE, 1);
						calendar.set(Calendar.MONTH, mon - 1);

						if (year < 1900)
							year = 1900;
						else if (year > 2100)
							year = 2100;

						calendar.set(Calendar.YEAR, year);

						if (day > calendar.getActualMaximum(Calendar.DATE))
							day = calendar.getActualMaximum(Calendar.DATE);
						cleanString = String.format("%02d%02d%02d", day, mon, year);
					}
					cleanString = String.format("%s/%s/%s", cleanString.substring(0, 2), cleanString.substring(2, 4),
							cleanString.substring(4, 8));
					sel = sel < 0 ? 0 : sel;
					lastText = cleanString;
					dobField.setText(lastText);
					dobField.setSelection(sel < lastText.length() ? sel : lastText.length());
				}
			}
		});

		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				employeeIdField.getText().clear();
				dobField.getText().clear();
				emailField.getText().clear();
				mobileField.getText().clear();

			}
		});
		
		// The radio buttons are kept exclusive by hand here. Hidden fields are cleared because
		// requestForgotPassword sends all four field values whatever the mode.
		empIdRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginMode = "EmployeeID";
				mobileRadio.setChecked(false);
				emailRadio.setChecked(false);
				empIdRadio.setChecked(true);
				emailField.setVisibility(View.GONE);
				mobileField.setVisibility(View.GONE);
				emailField.setText("");
				mobileField.setText("");
				employeeIdField.setVisibility(View.VISIBLE);
				dobField.setVisibility(View.VISIBLE);
			}
		});
		
		// Switching to email mode hides and clears employee ID, date of birth and mobile, so only
		// the email field can reach the request.
		emailRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginMode = "EmailID";
				mobileRadio.setChecked(false);
				empIdRadio.setChecked(false);
				emailRadio.setChecked(true);
				employeeIdField.setVisibility(View.GONE);
				employeeIdField.setText("");
				dobField.setVisibility(View.GONE);
				dobField.setText("");
				mobileField.setVisibility(View.GONE);
				mobileField.setText("");
				emailField.setVisibility(View.VISIBLE);
			}
		});
		
		mobileRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginMode = "MobileNo";
				emailRadio.setChecked(false);
				empIdRadio.setChecked(false);
				mobileRadio.setChecked(true);
				employeeIdField.setVisibility(View.GONE);
				employeeIdField.setText("");
				dobField.setVisibility(View.GONE);
				dobField.setText("");
				emailField.setVisibility(View.GONE);
				emailField.setText("");
				mobileField.setVisibility(View.VISIBLE);
			}
		});
		
		
		
		
}
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Log.d("id", "is" + id);
		// Only id 999 builds a new dialog; other ids return whatever datePickerDialog already
		// holds, which may be null.
		if (id == 999) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// The picker starts on today's date. onDateChanged is overridden to return without
			// calling the parent class.
			datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day) {
				@Override
				public void onDateChanged(final DatePicker view, final int year, final int month, final int day) {
					// Deliberately does not call the super class method
					return;
				}
			};
			datePickerDialog.getDatePicker().setCalendarViewShown(false);

			return datePickerDialog;
		}
		return datePickerDialog;

	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			selectedYear = year;
			selectedMonth = monthOfYear;
			selectedDay = dayOfMonth;
			datePickerDialog.getDatePicker().setCalendarViewShown(false);
			datePicker.init(selectedYear, selectedMonth, selectedDay, null);
			int date = selectedDay;
			int month = selectedMonth + 1;
			int year2 = selectedYear;
			// Writes the date as day-month-year with '-' separators and no zero padding, for
			// example "5-3-1990 ". requestForgotPassword turns '-' into '/' before parsing.
			dobField.setText(date + "-" + month + "-" + year2 + " ");
			dismissDialog(999);
		}
	};

	/**
	 * Runs on the AsyncTask worker thread. Its only output is success and message, which
	 * onPostExecute reads after it returns.
	 */
	private void requestForgotPassword() {
		String keys[] = null;
		String values[] = null;
		try {
			success = false;
			String dob1 = dobField.getText().toString();
			// A non-empty date other than the placeholder is parsed as dd/MM/yyyy and resent as
			// dd-MM-yyyy. "15/03/1990" becomes "15-03-1990".
			if (!dob1.equalsIgnoreCase("") && !dob1.equalsIgnoreCase("DD/MM/YYYY")) {
				Date date = null;
				try {
					date = new SimpleDateFormat("dd/MM/yyyy").parse("" + dobField.getText().toString().trim().replace("-", "/"));

				} catch (ParseException e) {
					e.printStackTrace();
				}
				DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				String dateFormatted = formatter.format(date);
				dob = dateFormatted;
			}
			 email = emailField.getText().toString();
			 employeeId = employeeIdField.getText().toString();
			 mobile = mobileField.getText().toString();
			// All four identifiers go into the payload together with loginMode as "loginkey". The
			// server is left to pick the fields that match the mode.
			String payload = AppUtils.buildJson(new String[] { "Mob", "DOB", "EmpId", "EmailID", "loginkey" },
					new String[] { "" + mobile, "" + dob, "" + employeeId, "" + email, ""+loginMode });
			String imeiNo = AppUtils.getDeviceId(ForgotPasswordActivity_New.this);
			keys = new String[] { "JSonString", "Key", "IMEINO" };
			// The device id is passed to the SoapClient constructor, while the IMEINO parameter
			// itself is sent as an empty string.
			values = new String[] { "" + payload, key, "" };
			ServiceRequest request = new ServiceRequest();
			request.methodName = "ForgetPassword";
			request.paramNames = keys;
			request.paramValues = values;
			request.requestType = 0;
			// making service call.....
			SoapClient client = new SoapClient(imeiNo);
			response = client.callService(request);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Response", "forgot password response is ==== " + response);
			}

			// The checks are substring tests on the raw text. A body without '{' is reported as
			// "Error", with success left false.
			if (response.contains("{")) {
				JSONObject respObj = new JSONObject(response);
				// Any body mentioning "Response" counts as success with an empty message.
				// offEmailFlag is read from "falgs" only when it is empty, and cleared otherwise.
				if (response.contains("Response")) {
					JSONObject statusObject = respObj.getJSONObject("Response");
					if (response.contains("falgs")) {
						JSONObject falgs = statusObject.getJSONObject("falgs");
						if (offEmailFlag.equalsIgnoreCase("")) {
							offEmailFlag = falgs.getString("offEmailFlag");
						}else{
							offEmailFlag ="";
						}

					}
					success = true;
					message = "";
					return;
				} else {
					// Otherwise the first element of "requeststatus" decides. An "errormessage"
					// gives a failure with that text, and "Message" gives a success with that
					// text. Without "requeststatus", success stays false and message keeps its
					// previous value.
					if (respObj.has("requeststatus")) {
						JSONArray responseArray = respObj.getJSONArray("requeststatus");
						JSONObject statusObject = responseArray.getJSONObject(0);
						if (response.contains("errormessage")) {
							message = statusObject.getString("errormessage");
						} else {
							message = statusObject.getString("Message");
							success = true;
						}

					}
				}
			}else{
				message = "Error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message = "Error";
		}catch (Exception e) {
			message = "Error";
		}
	}

	/**
	 * Attached to each input field. Any text change hides and empties errorText, so an error
	 * disappears as soon as the user edits.
	 */
	private class ErrorClearingWatcher implements TextWatcher {
		private View view;

		/**
		 * Creates a watcher that hides the error text when the given view changes.
		 * 
		 * @param v the watched view
		 */
		public ErrorClearingWatcher(View v) {
			this.view = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			errorText.setVisibility(View.INVISIBLE);
			errorText.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * <p>
	 * Shows error dialog on UI.
	 * </p>
	 * 
	 * @param msg message to show
	 */
	public void showErrorDialog(String msg) {
		try {
			AlertDialog.Builder dlg = new AlertDialog.Builder(ForgotPasswordActivity_New.this);
			dlg.setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			dlg.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One instance per submit click. The progress dialog is shown before the request and dismissed
	 * in onPostExecute, whatever the result.
	 */
	public class ForgotPasswordTask extends AsyncTask<Object, Object, Object> {
		private final ProgressDialog progressDialog = new ProgressDialog(ForgotPasswordActivity_New.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Loading...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			errorText.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Object doInBackground(Object... unused) {
			requestForgotPassword();
			return null;
		}

		@Override
		protected void onPostExecute(Object unused) {
			super.onPostExecute(unused);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success all inputs are cleared and the server message is shown in black. When the
			// "Response" branch succeeded, that message is empty.
			if (success) {
				emailField.setText("");
				dobField.setText("");
				employeeIdField.setText("");
				mobileField.setText("");
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("" + message);
				errorText.setTextColor(getResources().getColor(R.color.black));
			} else {
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("" + message);
				errorText.setTextColor(getResources().getColor(R.color.red));
			}
		}

	}

}
