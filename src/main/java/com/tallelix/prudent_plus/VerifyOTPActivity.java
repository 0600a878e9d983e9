/*
 * Verifies a one-time password that the server has sent, then routes the user onward. Launch
 * extras decide the flow: a "response" JSON for quick access, or a "fromProfile" source with
 * contact details for a profile update. A three-minute countdown on the resend label gates both
 * verification and resending. AsyncTasks call the SOAP service in the background and write their
 * results into shared fields such as status, responseMessage and updateMessage, which their
 * onPostExecute methods read back on the UI thread. After a verified OTP, profile flows save the
 * profile, while quick access chooses the next screen from the first member record's flags.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity {
	private Toolbar toolbar;
	/**
	 * Thread that hides the error banner after a delay; kept so a newer call can interrupt the
	 * older wait.
	 */
	private Thread hideErrorThread;
	EditText otpEditText;
	TextView verifyButton, cancelButton, mobileNumberText, errorText, resendText, noteText,headingText,enterOtpText;
	ImageView alertIcon, backIcon, logOutIcon;
	TextView toolBarTitle;
	ImageView toolBarIcon;

	LinearLayout errorTextLayout;
	/**
	 * Maximum number of OTP characters; initViews applies it as a length filter on the input
	 * field.
	 */
	int otpLength = 6;
	/**
	 * secretKey is created once in initToolbar and sent as the Key parameter of every service call
	 * from this screen; imeiNo stays empty until sendOtpProfile fills it from the member record.
	 */
	String unusedValue = "", secretKey, imeiNo = "";
	String personalEmailDisplay = "", personalEmailMandatory = "";

	/**
	 * Identifiers sent with each request; they are filled from the launch JSON or from the first
	 * member record, depending on the flow.
	 */
	String policyHolderId = "", clientId = "";
	/**
	 * Trimmed OTP read from the input when Verify is tapped, then sent by verifyOtp.
	 */
	String otpValue="";

	/**
	 * status and responseMessage are written by the background request methods and read by the
	 * tasks' onPostExecute. fromSource stays empty unless the fromProfile extra is present, and an
	 * empty value selects the quick-access branches.
	 */
	String status,responseMessage,officialEmail = "", personalEmail = "", mobileNo = "",fromSource="",updateMessage = "",accessToken = "";
	/**
	 * responseJson holds the launch "response" extra, and sendOtpQuickAccess rewrites its isEMAIL
	 * and isSMS flags for SendOtpTask to read; replyJson holds the first replymessage entry of the
	 * last send.
	 */
	JSONObject responseJson, replyJson;
	String deviceType = "",profileComp = "",bloodGroup = "",bloodGroupType = "";
	int sessionTimeoutMs = 1 * 60 * 60 * 5;
	/**
	 * Full-screen backdrop shown under the pending-policy popup; that popup's buttons dismiss it
	 * through this field.
	 */
	PopupWindow fadePopup;
	/**
	 * Latest countdown, kept so onDestroy can cancel it.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyotpnew);
		if (Build.VERSION.SDK_INT >= 23) {
		}
		// Order matters: initToolbar sets fonts and click listeners on views that initViews looks
		// up, and startCountdown writes to the resend label, so initViews must run first.
		initViews();
		initToolbar();
		startCountdown();

		// Start the SMS retriever; its success and failure are ignored.
		SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);
		Task<Void> task = client.startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});
	}


	/**
	 * Looks up the form views, opens the keyboard on the OTP field and limits its length; must run
	 * before initToolbar.
	 */
	public void initViews() {
		errorText = findViewById(R.id.txt_error);
		noteText = findViewById(R.id.tvNote);
		resendText = findViewById(R.id.tvResend);
		mobileNumberText = findViewById(R.id.tvMobileNumber);
		errorTextLayout = findViewById(R.id.errorTextLayout);
		otpEditText = findViewById(R.id.etOTP);
		// Focus plus the implicit keyboard request let the user type the code straight away.
		otpEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(otpEditText,InputMethodManager.SHOW_IMPLICIT);
		verifyButton = findViewById(R.id.btnVerifyOTP);
		cancelButton = findViewById(R.id.btnCancel);

		// Clearing the transformation method drops any all-caps styling so labels show as written;
		// the paint flag then underlines them.
		verifyButton.setTransformationMethod(null);
		verifyButton.setPaintFlags(verifyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		cancelButton.setTransformationMethod(null);
		cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		resendText.setVisibility(View.VISIBLE);
		noteText.setVisibility(View.GONE);

		// The length filter stops input at otpLength characters, so a pasted 8-digit string keeps
		// only its first 6.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(otpLength);
		otpEditText.setFilters(FilterArray);
		otpEditText.addTextChangedListener(otpWatcher);

	}

	/**
	 * Hides the error banner on every edit, so a stale message disappears as soon as the user
	 * starts correcting the code.
	 */
	TextWatcher otpWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			errorTextLayout.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void initToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		alertIcon = findViewById(R.id.ivAlert);
		backIcon = findViewById(R.id.btnBack);

		logOutIcon = findViewById(R.id.ivLogOut);
		toolBarTitle = findViewById(R.id.toolBarTitle);
		toolBarIcon = findViewById(R.id.toolBarIcon);
		enterOtpText = findViewById(R.id.tventerotp);
		headingText = findViewById(R.id.textView2);

		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.GONE);
		logOutIcon.setVisibility(View.GONE);
		toolBarTitle.setText("Verify OTP");
		toolBarIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_my_profile));

		// Generated once here; every request from this activity reuses this value as its Key
		// parameter.
		secretKey = AppUtils.generateKey();
		Typeface myFont = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
		enterOtpText.setTypeface(myFont);
		mobileNumberText.setTypeface(myFont);
		headingText.setTypeface(myFont);
		resendText.setTypeface(myFont);
		noteText.setTypeface(myFont);
		cancelButton.setTypeface(myFont);
		verifyButton.setTypeface(myFont);

		// Back only closes this screen and sends no request.
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VerifyOTPActivity.this.finish();
			}
		});

		// Two extras drive setup: "response" carries the quick-access JSON, and "fromProfile"
		// carries the profile source plus the edited contact fields. When both are present the
		// profile block runs second and overwrites the identifiers.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				// getString and getBoolean throw JSONException when a key is missing; that jumps
				// to the catch below and also skips the fromProfile block.
				if (extras.getString("response") != null) {
					responseJson = new JSONObject(extras.getString("response"));
					officialEmail = responseJson.getString("Off_Email");
					personalEmail = responseJson.getString("Personal_Email");
					mobileNo = responseJson.getString("Mobile_No");
					policyHolderId = "" + responseJson.getString("ph_id");
					clientId = "" + responseJson.getString("cli_id");

					mobileNumberText.setVisibility(View.GONE);
					// Every branch shows the same banner text, so the isSMS and isEMAIL flags only
					// choose between identical paths.
					if (responseJson.getBoolean("isSMS") && responseJson.getBoolean("isEMAIL")) {
						errorTextLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						hideErrorAfterDelay();
					}
					else if (responseJson.getBoolean("isEMAIL")) {
						errorTextLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						hideErrorAfterDelay();
					}
					else {
						errorTextLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						hideErrorAfterDelay();
					}
				}
				if (extras.getString("fromProfile") != null) {
					fromSource = extras.getString("fromProfile");

					// Requires MemberRecord.allMembers to hold at least one record; the catch
					// below handles only JSONException.
					policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
					clientId = MemberRecord.allMembers.get(0).getClientId();
					accessToken = MemberRecord.allMembers.get(0).getAccessToken();

					mobileNo = extras.getString("mobile");
					officialEmail = extras.getString("officialmailid");
					personalEmail = extras.getString("personalmail");
					bloodGroup = extras.getString("BloodGroup");
					bloodGroupType = extras.getString("BloodGroupType");

					personalEmailMandatory = extras.getString("PersonalEmailMandatory");
					personalEmailDisplay = extras.getString("PersonalEmailDisplay");

					// The "mobile" extra must be present, since trim is called on it. An empty
					// number hides the label. Numbers longer than four characters are masked with
					// asterisks ahead of their trailing digits, and shorter ones are shown as
					// given.
					if (mobileNo.trim().equalsIgnoreCase("")) {
						mobileNumberText.setVisibility(View.GONE);
					}
					else {
						String mobileNumber = mobileNo;
						if (mobileNo.length() > 4) {
							String replaceString = "*******";
							String last4digits = String.valueOf(mobileNo.substring(mobileNo.length() - 3, mobileNo.length()));
							mobileNumber = replaceString + last4digits;
						}
						mobileNumberText.setText("OTP has been send to your mobile number " + mobileNumber);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores the trimmed code in otpValue, which verifyOtp reads on the background
				// thread.
				otpValue = otpEditText.getText().toString().trim();
				status = "";
				if (otpEditText.getText().length() == 0) {
					errorTextLayout.setVisibility(View.VISIBLE);
					errorText.setText("Please Enter the OTP");
					hideErrorAfterDelay();
				}
				else {
					// The label reads "Resend OTP" only after the countdown's onFinish, so this
					// text check is how expiry is detected; during the countdown it shows a time
					// such as 00:02:05.
					if (resendText.getText().toString().equalsIgnoreCase("Resend OTP")) {
						errorTextLayout.setVisibility(View.VISIBLE);
						errorText.setText("Your OTP has expired, please click on Resend OTP link");
						hideErrorAfterDelay();
					}
					else {
						// Connectivity is checked first; without it only a message is shown and no
						// request is made.
						if (AppUtils.isNetworkAvailable(VerifyOTPActivity.this)) {
							new VerifyOtpTask().execute();
						}
						else {
							AppUtils.showMessage(VerifyOTPActivity.this, VerifyOTPActivity.this.getResources().getString(R.string.InternetConnection));
						}
					}
				}
			}
		});

		resendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps during the countdown are ignored because the label then holds the remaining
				// time rather than "Resend OTP".
				if (resendText.getText().toString().equalsIgnoreCase("Resend OTP")) {
					new SendOtpTask().execute();
				}
			}
		});
	}

	/**
	 * Starts a fresh countdown. It runs on create and again after each resend, except when the
	 * failure ends the session.
	 */
	public void startCountdown() {
		resendText.setVisibility(View.VISIBLE);

		// Three minutes (3 × 60 × 1000 = 180000 ms), ticking once per second.
		final CountDownTimer timer = new CountDownTimer(3 * 60 * 1000, 1000) {
			@SuppressLint("DefaultLocale")
			public void onTick(long millisUntilFinished) {
				// Splits the remaining milliseconds into hours, minutes and seconds; for 125000 ms
				// that is 0 hours, 2 minutes and 125 − 120 = 5 seconds, giving "00:02:05".
				String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				resendText.setText("" + hms);
			}

			public void onFinish() {
				resendText.setVisibility(View.GONE);
				resendText.setVisibility(View.VISIBLE);
				// The Verify and resend click handlers compare against this exact text to treat
				// the OTP as expired.
				resendText.setText("Resend OTP");
				if (otpEditText.getText().toString().length() <= 0) {
					noteText.setVisibility(View.GONE);
				}
			}
		};
		timer.start();
		countDownTimer = timer;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Resends the OTP: shows a progress dialog, calls the matching send method off the UI thread,
	 * then reports the outcome and restarts the countdown.
	 */
	private class SendOtpTask extends AsyncTask<Object, Object, Object> {
		private final ProgressDialog progressDialog = new ProgressDialog(VerifyOTPActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Profile sources use SendOTPProfile; any other value, including an empty fromSource,
			// uses SendOTPQuickAccess.
			if (fromSource.equalsIgnoreCase("fromprofileActivity") || fromSource.equalsIgnoreCase("fromprofilefragment")) {
				sendOtpProfile();
			}
			else {
				sendOtpQuickAccess();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (VerifyOTPActivity.this != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// On success the isSMS and isEMAIL flags are read from responseJson, which
				// sendOtpQuickAccess rewrote from the server reply.
				if (status.equalsIgnoreCase("SUCCESS")) {
					try {
						if (responseJson.getBoolean("isSMS") && responseJson.getBoolean("isEMAIL")) {
							errorTextLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							hideErrorAfterDelay();
						}
						else if (responseJson.getBoolean("isEMAIL")) {
							errorTextLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							hideErrorAfterDelay();
						}
						else {
							errorTextLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							hideErrorAfterDelay();
						}

						startCountdown();

					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					// These two server messages end the session: the member is marked unverified
					// and DemoActivity opens with the message, clearing activities above it in the
					// task.
					if(responseMessage.contentEquals("Illigle Access.") ||responseMessage.contentEquals("Session TimeOut")) {
						MemberRecord.allMembers.get(0).setVerified(false);
						Intent intent = new Intent(VerifyOTPActivity.this, DemoActivity.class);
						intent.putExtra("isSessionTimout",true);
						intent.putExtra("msg",responseMessage);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}else {
						// Any other failure restarts the countdown, so the user waits again before
						// the next resend, and shows the server message.
						startCountdown();
						errorTextLayout.setVisibility(View.VISIBLE);
						errorText.setText("" + responseMessage);
						hideErrorAfterDelay();
					}
				}
			}
		}
	}

	/**
	 * Sends the typed OTP for checking, then either saves the profile or picks the next screen.
	 */
	private class VerifyOtpTask extends AsyncTask<Object, Object, Object> {
		private final ProgressDialog progressDialog = new ProgressDialog(VerifyOTPActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			verifyOtp();
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (VerifyOTPActivity.this != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Success is recognised only by this exact text (case ignored), which verifyOtp
				// copies from the reply's status field; any other message, including "Error", is
				// shown in the banner.
				if ("Your OTP Verified successfully".equalsIgnoreCase(responseMessage)) {
					// Both profile sources save the edited profile next, and SaveProfileTask
					// decides where to go after the save.
					if (fromSource.equalsIgnoreCase("fromprofileActivity")) {
						new SaveProfileTask().execute();
					}
					else if (fromSource.equalsIgnoreCase("fromprofilefragment")) {
						new SaveProfileTask().execute();
					}
					else {
						// Without member records, the else branch below treats this as a
						// forgot-PIN flow.
						if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {

							// Routing follows a fixed priority on the first member's flags, and
							// the first match wins; when this flag is not "Y", no branch runs and
							// the user stays here.
							if (MemberRecord.allMembers.get(0).getQuickAccessDfaFlag().equalsIgnoreCase("Y")) {
								if (MemberRecord.allMembers.get(0).getChangePasswordConfig().equalsIgnoreCase("Y")) {
									// Order of checks: feedback, password flag "N" or empty, the
									// 90-day password flag, incomplete profile, quick access,
									// pending policies, then the main screen. For example,
									// feedback "Y" goes to feedback even when the profile is
									// incomplete.
									if (MemberRecord.allMembers.get(0).getFeedbackFlag().equalsIgnoreCase("Y")) {
										Intent intent = new Intent(VerifyOTPActivity.this, FeedbackActivityNew.class);
										intent.putExtra("from", "fromprudent");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
									else if (MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("")) {
										Intent intent = new Intent(VerifyOTPActivity.this, ChangePasswordActivity.class);
										intent.putExtra("from", "fromprudent");
										intent.putExtra("oldpassword", "no");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
									else if (MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")) {
										Intent intent = new Intent(VerifyOTPActivity.this, ChangePasswordActivity.class);
										intent.putExtra("from", "fromprudent");
										intent.putExtra("oldpassword", "yes");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
									else if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
										Intent intent = new Intent(VerifyOTPActivity.this, MyProfileActivity.class);
										intent.putExtra("from", "fromprudent");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}

									else if (MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y")) {
										if (MemberRecord.allMembers.get(0).getMobileVerifyFlag().equalsIgnoreCase("Y")) {
											Intent intent = new Intent(VerifyOTPActivity.this, PinActivity.class);
											intent.putExtra("from", "fromprudent");
											intent.putExtra("isLogin", true);
											startActivity(intent);
											finish();
										}
										else {
											Intent intent = new Intent(VerifyOTPActivity.this, MyProfileActivity.class);
											intent.putExtra("from", "fromprudent");
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}
									else if(MemberRecord.allMembers.get(0).getPendingPoliciesFlag().equalsIgnoreCase("Y")) {
										// The backdrop is shown first because the popup's buttons
										// dismiss fadePopup.
										showFadePopup();
										showPendingPolicyPopup("You have pending policies to enroll. Do you wish to continue? ");
									}
									else {
										Bundle bundle = new Bundle();
										bundle.putInt("Position",12);
										Intent intent = new Intent(VerifyOTPActivity.this, MainActivity_new.class);
										intent.putExtra("position",12);
										intent.putExtra("from", "fromprudent");
										startActivity(intent);
										finish();
									}
								}
								else if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")){
									Intent intent = new Intent(VerifyOTPActivity.this, MyProfileActivity.class);
									intent.putExtra("from", "fromprudent");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
								else {
									Bundle bundle = new Bundle();
									bundle.putInt("Position",12);
									Intent intent = new Intent(VerifyOTPActivity.this, MainActivity_new.class);
									intent.putExtra("position",12);
									intent.putExtra("from", "fromprudent");
									startActivity(intent);
									finish();
								}
							}
						}
						else {
							Bundle bundle = new Bundle();
							// Forwards the original launch response with isForgotPin set, so
							// responseJson must come from the "response" extra; this activity is
							// not finished, so Back returns here.
							bundle.putString("response", responseJson.toString());
							bundle.putBoolean("isForgotPin", true);
							Intent intent = new Intent(VerifyOTPActivity.this, PinActivity.class);
							intent.putExtra("from", "fromprudent");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
				else {
					errorTextLayout.setVisibility(View.VISIBLE);
					errorText.setText("" + responseMessage);
					hideErrorAfterDelay();
				}

			}
		}
	}

	/**
	 * Runs on the background thread. Builds a JSON body from parallel key and value arrays and
	 * sends it as the JSonString parameter of VerifyOtpForPin, together with the session key and
	 * IMEI.
	 */
	private void verifyOtp() {
		try {
			responseMessage = "";
			status = "";
			// "" + value turns a null field into the text "null" rather than failing.
			String jsonString = AppUtils.buildJson(new String[] { "polHolderID", "ClientId", "MobNo", "offEmail", "OTPno" }, new String[] { "" + policyHolderId, "" + clientId, "" + mobileNo, "" + officialEmail, "" + otpValue });
			String appName = AppUtils.getAppName(this);
			String[] keyArray = new String[] { "JSonString", "Key", "IMEINO" };
			String[] dataArray = new String[] { "" + jsonString,  secretKey, imeiNo };

			ServiceRequest request = new ServiceRequest();
			request.methodName = "VerifyOtpForPin";
			request.paramNames = keyArray;
			request.paramValues = dataArray;
			request.requestType = 0;
			SoapClient client = new SoapClient(appName);
			responseMessage = client.callService(request);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("veryfy otp Response", "" + responseMessage);
			}
			// A null reply or "Network Error" is marked Failed but keeps that value in
			// responseMessage, which VerifyOtpTask then shows.
			if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
				JSONObject responseObject = new JSONObject(responseMessage);
				// Three reply shapes: a requeststatus array or a top-level errormessage means
				// failure with that message; otherwise the first replymessage entry's status
				// becomes responseMessage.
				if (responseObject.has("requeststatus")) {
					JSONArray jsonArray = responseObject.getJSONArray("requeststatus");
					status = "Failed";
					responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
				}
				else {
					JSONObject replyObject = new JSONObject(responseMessage);
					if (replyObject.has("errormessage")) {
						status = "Failed";
						responseMessage = replyObject.getString("errormessage");
					}
					else {
						JSONArray jsonArray = replyObject.getJSONArray("replymessage");
						responseMessage = "" + jsonArray.getJSONObject(0).getString("status");
						status = "SUCCESS";
					}
				}
			}
			else {
				status = "Failed";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			// Any parse or call failure sets the generic "Error" text, so the caller sees a
			// failure message instead of a half-parsed value.
			status = "Failed";
			responseMessage = "Error";
		}
		catch (Exception e) {
			status = "Failed";
			responseMessage = "Error";
		}
	}

	/**
	 * Runs on the background thread through SaveProfileTask. Re-reads the identifiers from the
	 * first member record, sends the edited contact and blood group fields to UpdateProfileData,
	 * and returns the Message of the first requeststatus entry.
	 */
	public String updateProfile() {
		try {
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			profileComp = MemberRecord.allMembers.get(0).getProfileCompleteFlag();
			// DeviceType is fixed to "A" here; elsewhere deviceType starts empty, so
			// sendOtpProfile sends an empty value unless this method ran earlier.
			deviceType = "A";

			String convStringData = "";
			convStringData = AppUtils.buildJson(new String[]{"ph_email", "polHolderID", "ClientId", "ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId",
							"DeviceType", "ProfileComp","BloodGroup","BloodGroupType"},
					new String[]{"" + officialEmail, "" + policyHolderId, "" + clientId, "" + mobileNo, "" + personalEmail, "91", "" + accessToken, "" + deviceType, ""+profileComp,bloodGroup,bloodGroupType});
			String appName = AppUtils.getAppName(this);
			String[] keyArray = new String[] { "JSonString", "Key", "IMEINO" };
			// Unlike the OTP calls, this request sends an empty IMEINO parameter.
			String[] dataArray = new String[] { "" + convStringData, secretKey, "" };
			ServiceRequest request = new ServiceRequest();
			request.methodName = "UpdateProfileData";
			request.paramNames = keyArray;
			request.paramValues = dataArray;
			request.requestType = 0;
			SoapClient client = new SoapClient(appName);
			responseMessage = client.callService(request);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.e("TEST", "update profile Decrypted Response : " + responseMessage);
			}
			JSONObject jsonObject = new JSONObject(responseMessage);
			JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
			JSONObject replyJsonObject = jsonArray.getJSONObject(0);
			updateMessage = replyJsonObject.getString("Message");

		}
		catch (Exception e) {
			// Any failure, including a reply without requeststatus, is swallowed and the previous
			// updateMessage (initially empty) is returned, so SaveProfileTask then matches none of
			// its messages.
			e.printStackTrace();
		}
		return updateMessage;
	}

	/**
	 * Shows nothing itself; it hides the error banner 3 seconds after the caller made it visible.
	 * Each call starts its own thread, replacing any earlier one that is still waiting.
	 */
	public void hideErrorAfterDelay() {
		if (hideErrorThread != null) {
			// Interrupting the older thread makes its wait throw InterruptedException, so it skips
			// its hide and cannot cut a newer message short.
			hideErrorThread.interrupt();
		}
		hideErrorThread = new Thread() {
			@Override
			public void run() {
				try {
					try {
						// wait needs the thread's own monitor, hence the synchronized block on
						// this; the timed wait acts as a 3000 ms delay that an interrupt can end
						// early.
						synchronized (this) {
							try {
								wait(3000);
								// View changes must run on the UI thread; a one-second, 45-pixel
								// upward translation is attached before the banner is hidden.
								VerifyOTPActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Animation animation = new TranslateAnimation(0, 0, 0, -45);
										animation.setDuration(1000);
										errorTextLayout.setAnimation(animation);
										errorTextLayout.setVisibility(View.GONE);
										errorTextLayout.bringToFront();
									}
								});
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
					catch (InternalError e) {
						e.printStackTrace();
					}
				}
				finally {
				}
			}
		};
		hideErrorThread.start();
	}

	/**
	 * Runs on the background thread for profile flows. Takes identifiers, token and IMEI from the
	 * first member record; storing the IMEI in imeiNo lets a later verifyOtp send the same value.
	 */
	private void sendOtpProfile() {
		try {
			replyJson = null;
			responseMessage = "";
			status = "";
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();

			String jsonString = AppUtils.buildJson(new String[] { "ph_email", "polHolderID", "ClientId", "ph_mobile2", "ph_alt_email", "ph_mobile1", "AccesstokenId", "DeviceType", "PersonalEmailDisplay", "PersonalEmailMandatory", "BloodGroup", "BloodGroupType" },
					new String[] { "" + officialEmail, "" + policyHolderId, "" + clientId, "" + mobileNo, "" + personalEmail, "91", "" + accessToken, "" + deviceType, "" + personalEmailDisplay, "" + personalEmailMandatory, "" + bloodGroup, "" + bloodGroupType });

			String appName = AppUtils.getAppName(this);
			String[] keyArray = new String[] { "JSonString", "Key", "IMEINO" };
			String[] dataArray = new String[] { "" + jsonString, secretKey, imeiNo };

			ServiceRequest request = new ServiceRequest();
			request.methodName = "SendOTPProfile";
			request.paramNames = keyArray;
			request.paramValues = dataArray;
			request.requestType = 0;
			SoapClient client = new SoapClient(appName);
			responseMessage = client.callService(request);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Generate Response", "" + responseMessage);
			}
			if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
				JSONObject responseObject = new JSONObject(responseMessage);
				// A requeststatus reply is a failure; its Message, when present, replaces
				// errormessage because it is read second.
				if (responseObject.has("requeststatus")) {
					JSONArray jsonArray = responseObject.getJSONArray("requeststatus");
					status = "failed";
					if (jsonArray.getJSONObject(0).has("errormessage")) {
						responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
					}
					if (jsonArray.getJSONObject(0).has("Message")) {
						responseMessage = jsonArray.getJSONObject(0).getString("Message");
					}
				}
				else {
					// Otherwise the SMS part of the first replymessage entry supplies the text:
					// its success or its failure message, chosen by whether its status contains
					// "sucess".
					JSONArray jsonArray = responseObject.getJSONArray("replymessage");
					replyJson = jsonArray.getJSONObject(0);
					JSONObject sms = replyJson.getJSONObject("SMS");
					if (sms.getString("status").trim().contains("sucess")) {
						responseMessage = sms.getString("OTPSMSSuccess");
						status = "SUCCESS";
					}
					else {
						status = "failed";
						responseMessage = sms.getString("OTPSMSFail");
					}
					status = "gotootp";
				}
			}
			else {
				status = "Failed";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			status = "Failed";
			responseMessage = "Error";
		}
		catch (Exception e) {
			status = "Failed";
			responseMessage = "Error";
		}
	}

	/**
	 * Runs on the background thread for quick access. Sends the launch identifiers and both emails
	 * to SendOTPQuickAccess with an empty access token.
	 */
	private void sendOtpQuickAccess() {
		try {
			replyJson = null;
			responseMessage = "";
			status = "";
			String jsonString = AppUtils.buildJson(new String[] { "polHolderID", "ClientId", "offEmail", "Personal_Email", "MobNo", "AccesstokenId" }, new String[] { "" + policyHolderId, "" + clientId, "" + officialEmail, "" + personalEmail, "" + mobileNo, "" });
			String appName = AppUtils.getAppName(this);
			String[] keyArray = new String[] { "JSonString", "Key", "IMEINO" };
			String[] dataArray = new String[] { "" + jsonString, secretKey, imeiNo };

			ServiceRequest request = new ServiceRequest();
			request.methodName = "SendOTPQuickAccess";
			request.paramNames = keyArray;
			request.paramValues = dataArray;
			request.requestType = 0;
			SoapClient client = new SoapClient(appName);
			responseMessage = client.callService(request);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Generate Response", "" + responseMessage);
			}
			if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
				JSONObject responseObject = new JSONObject(responseMessage);
				// On a requeststatus reply, the server's own status and errormessage are used as
				// given.
				if (responseObject.has("requeststatus")) {
					JSONArray jsonArray = responseObject.getJSONArray("requeststatus");
					status = jsonArray.getJSONObject(0).getString("status");
					responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
				}
				else {
					JSONArray jsonArray = responseObject.getJSONArray("replymessage");
					replyJson = jsonArray.getJSONObject(0);
					JSONObject email = replyJson.getJSONObject("Email");
					JSONObject sms = replyJson.getJSONObject("SMS");
					// Status becomes SUCCESS if either the email or the SMS send reports success,
					// and both outcomes are written into responseJson for SendOtpTask. This needs
					// responseJson from the launch "response" extra; when it is null the put
					// throws, and the generic catch reports "Error".
					if (email.getString("status").trim().contains("sucess")) {
						status = "SUCCESS";
						responseJson.put("isEMAIL", true);
					}
					else {
						responseJson.put("isEMAIL", false);
					}
					if (sms.getString("status").trim().contains("sucess")) {
						status = "SUCCESS";
						responseJson.put("isSMS", true);
					}
					else {
						responseJson.put("isSMS", false);
					}
				}
			}
			else {
				status = "Failed";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			status = "Failed";
			responseMessage = "Error";
		}
		catch (Exception e) {
			status = "Failed";
			responseMessage = "Error";
		}
	}

	/**
	 * Shows a full-screen, non-focusable popup as a backdrop and keeps it in fadePopup so later
	 * popup buttons can dismiss it.
	 */
	public PopupWindow showFadePopup() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fadepopup, null);
		fadePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		fadePopup.setOutsideTouchable(false);
		return fadePopup;
	}

	/**
	 * OK opens MainActivity_new with position 13 and Skip with position 12; both finish this
	 * activity. Close only removes both popups and leaves the user here.
	 */
	public void showPendingPolicyPopup(String text) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.appsecurity_popup, null);
		VerifyOTPActivity.PopupViews popupViews = new VerifyOTPActivity.PopupViews();
		popupViews.headerText = (TextView) layout.findViewById(R.id.tvheader);
		popupViews.messageText = (TextView) layout.findViewById(R.id.tvmessage);
		// Only the header carries text; the message line is hidden, and the cancel button is
		// relabelled Skip.
		popupViews.messageText.setVisibility(View.GONE);
		popupViews.okButton = (Button) layout.findViewById(R.id.btnok);
		popupViews.skipButton = (Button) layout.findViewById(R.id.btncancel);
		popupViews.skipButton.setText("Skip");
		popupViews.closeIcon = (ImageView) layout.findViewById(R.id.close);
		popupViews.headerText.setText("" + text);
		// Unlike the backdrop, this popup is focusable, so it receives input above it.
		popupViews.popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupViews.popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);


		popupViews.closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupViews.popupWindow.dismiss();
				fadePopup.dismiss();
			}
		});
		popupViews.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupViews.popupWindow.dismiss();
				VerifyOTPActivity.this.fadePopup.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("Position", 13);
				Intent intent = new Intent(VerifyOTPActivity.this, MainActivity_new.class);
				intent.putExtra("position", 13);
				intent.putExtra("from", "fromprudent");
				startActivity(intent);
				VerifyOTPActivity.this.finish();
			}
		});
		popupViews.skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupViews.popupWindow.dismiss();
				VerifyOTPActivity.this.fadePopup.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("Position", 12);
				Intent intent = new Intent(VerifyOTPActivity.this, MainActivity_new.class);
				intent.putExtra("position", 12);
				intent.putExtra("from", "fromprudent");
				startActivity(intent);
				VerifyOTPActivity.this.finish();
			}
		});
	}

	/**
	 * Holds the pending-policy popup's views; the click listeners reach the popup window through
	 * it.
	 */
	class PopupViews {
		private PopupWindow popupWindow;
		Button okButton, skipButton;
		public TextView headerText, messageText;
		ImageView closeIcon;
	}

	/**
	 * Saves the edited profile after a verified OTP, shows the server's message, then routes by
	 * fromSource.
	 */
	public class SaveProfileTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog progressDialog = new ProgressDialog(VerifyOTPActivity.this);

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
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The banner shows updateMessage whatever it holds, including an empty string when
			// updateProfile failed.
			progressDialog.dismiss();
			errorTextLayout.bringToFront();
			errorTextLayout.setVisibility(View.VISIBLE);
			errorText.setText(updateMessage);
			hideErrorAfterDelay();

			// On success, the fragment flow just closes this screen, and the activity flow marks
			// the profile complete and opens PIN login; any other source marks the member
			// unverified and returns to login.
			if (updateMessage.contentEquals("Data saved Successfully")) {
				if (fromSource.equalsIgnoreCase("fromprofilefragment")) {
					finish();
				}
				else if (fromSource.equalsIgnoreCase("fromprofileActivity")) {
					MemberRecord.allMembers.get(0).setProfileCompleteFlag("Y");
					Intent pinIntent = new Intent(VerifyOTPActivity.this, PinActivity.class);
					pinIntent.putExtra("from", "fromprudent");
					pinIntent.putExtra("isLogin", true);
					startActivity(pinIntent);
					finish();
				}
				else {
					MemberRecord.allMembers.get(0).setVerified(false);

					Intent login = new Intent(VerifyOTPActivity.this, LoginActivity.class);
					login.putExtra("from", "fromprudent");
					startActivity(login);
					finish();
				}
			}
			else if(updateMessage.contentEquals("Illigle Access.") || updateMessage.contentEquals("Session TimeOut")) {
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent login = new Intent(VerifyOTPActivity.this, DemoActivity.class);
				login.putExtra("isSessionTimout",true);
				login.putExtra("msg",updateMessage);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login);
				finish();
			}
		}
	}

}
