/*
 * Lets a user enter a one-time password to finish logging in, then sends the entered OTP to a SOAP
 * service and opens the next screen based on flags of the first MemberRecord. Caller data comes
 * from intent extras: either a login reply as a JSON "response" extra, or profile values with
 * "fromProfile". A three-minute countdown runs on the resend link, and its final "Resend OTP"
 * label is what both click handlers read as expiry. Two AsyncTasks run sendOtp or verifyOtp on a
 * worker thread. Those methods write the shared status and responseMessage fields, which
 * onPostExecute then reads on the UI thread.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPLoginViaOTPActivity extends AppCompatActivity {

	TextView verifyButton;
	ImageView backIcon;
	ImageView alertIcon;
	ImageView logOutIcon;
	ImageView toolbarIcon;
	TextView toolbarTitle;

	TextView enterOtpText;
	TextView headerText;

	private Toolbar toolbar;
	PopupWindow fadePopup;
	/**
	 * Most recent banner auto-hide thread, kept so a newer call to showErrorAutoHide can interrupt
	 * it.
	 */
	private Thread timerThread;
	/**
	 * Latest resend countdown, cancelled in onDestroy.
	 */
	private CountDownTimer countDownTimer;
	TextView resendText;
	TextView noteText;
	TextView cancelButton;
	EditText otpInput;
	LinearLayout errorLayout;
	TextView errorText;
	/**
	 * Maximum number of characters the OTP field accepts, applied through a LengthFilter in
	 * bindViews.
	 */
	int otpLength = 6;
	String unusedText1 = "";
	String personalEmailDisplay = "";
	String personalEmailMandatory = "";
	String status;
	String clientId = "";
	/**
	 * Generated once per activity instance in initToolbarAndButtons and sent as the "Key"
	 * parameter with both service calls.
	 */
	String sessionKey;
	String policyHolderId = "";
	/**
	 * Written on the worker thread by sendOtp or verifyOtp and read by the tasks' onPostExecute,
	 * so it reflects only the most recent call.
	 */
	String responseMessage;
	String enteredOtp = "";
	/**
	 * Sent as the IMEINO parameter of both service calls.
	 */
	String imeiNumber = "";
	String officialEmail = "";
	String personalEmail = "";
	String mobileNumber = "";
	String fromProfile = "";
	String pendingPolicyId = "";
	String policyNumber = "";
	String accessToken = "";
	String referralCode = "";
	String bloodGroup = "";
	String bloodGroupType = "";
	/**
	 * Starts empty, is replaced by the parsed "response" extra when present, and receives the
	 * isEMAIL and isSMS flags from sendOtp.
	 */
	JSONObject loginResponse = new JSONObject();
	JSONObject replyJson;
	TextView mobileText;
	int timeoutMs = 18000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyotpnew);
		// Must run before initToolbarAndButtons, which sets typefaces on mobileText, resendText
		// and noteText and shows errorLayout; all of these are looked up here.
		bindViews();
		initToolbarAndButtons();
		// The countdown starts as soon as the screen opens, so verification is refused once it
		// reaches "Resend OTP".
		startResendCountdown();

		// Starts a Play services client task; its result is not used.
		final com.google.android.gms.tasks.Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();

		// Both listeners are empty, so whether the retriever starts has no effect on this screen.
		task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		});

		task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});
	}

	public void bindViews() {
		errorText = (TextView) findViewById(R.id.txt_error);
		noteText = (TextView) findViewById(R.id.tvNote);
		resendText = (TextView) findViewById(R.id.tvResend);
		mobileText = (TextView) findViewById(R.id.tvMobileNumber);
		errorLayout = (LinearLayout) findViewById(R.id.errorTextLayout);
		otpInput = (EditText) findViewById(R.id.etOTP);

		// Focuses the OTP field and asks for the soft keyboard so the user can type at once.
		otpInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(otpInput, InputMethodManager.SHOW_IMPLICIT);

		verifyButton = (TextView) findViewById(R.id.btnVerifyOTP);

		cancelButton = (TextView) findViewById(R.id.btnCancel);

		// Clearing the transformation method shows the button text exactly as set, and the paint
		// flag underlines it so it looks like a link.
		verifyButton.setTransformationMethod(null);
		verifyButton.setPaintFlags(verifyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		cancelButton.setTransformationMethod(null);
		cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		resendText.setVisibility(View.VISIBLE);
		noteText.setVisibility(View.GONE);

		// With otpLength 6, typing or pasting more than six characters is cut at six.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(otpLength);

		otpInput.setFilters(FilterArray);

		// The watcher hides the error banner on every edit, so a stale message disappears while
		// the user retypes.
		otpInput.addTextChangedListener(otpTextWatcher);

	}

	private void initToolbarAndButtons() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		alertIcon = (ImageView) findViewById(R.id.ivAlert);
		backIcon = (ImageView) findViewById(R.id.btnBack);
		logOutIcon = (ImageView) findViewById(R.id.ivLogOut);
		toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
		toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);
		enterOtpText = (TextView) findViewById(R.id.tventerotp);
		headerText = (TextView) findViewById(R.id.textView2);
		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.GONE);
		logOutIcon.setVisibility(View.GONE);
		toolbarTitle.setText("Verify OTP");
		toolbarIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_my_profile));
		// The key lives only as long as this activity, so a recreated activity sends a new one.
		sessionKey = AppUtils.generateKey();

		String fontPath = "font/OpenSans-Regular.ttf";
		Typeface openSansTypeface = Typeface.createFromAsset(getAssets(), fontPath);
		enterOtpText.setTypeface(openSansTypeface);
		mobileText.setTypeface(openSansTypeface);
		headerText.setTypeface(openSansTypeface);
		resendText.setTypeface(openSansTypeface);
		noteText.setTypeface(openSansTypeface);

		cancelButton.setTypeface(openSansTypeface);
		verifyButton.setTypeface(openSansTypeface);

		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Bundle res = getIntent().getExtras();
		if (res != null) {
			try {
				// Any missing key among Off_Email, Personal_Email, Mobile_No, ph_id, cli_id, isSMS
				// or isEMAIL throws JSONException, and the catch below then skips the rest,
				// including the fromProfile branch.
				if (res.getString("response") != null) {

					loginResponse = new JSONObject(res.getString("response"));

					officialEmail = loginResponse.getString("Off_Email");
					personalEmail = loginResponse.getString("Personal_Email");
					mobileNumber = loginResponse.getString("Mobile_No");
					policyHolderId = "" + loginResponse.getString("ph_id");
					clientId = "" + loginResponse.getString("cli_id");
					mobileText.setVisibility(View.GONE);
					// All three branches show the same text, but getBoolean still throws if a flag
					// is absent.
					if (loginResponse.getBoolean("isSMS") && loginResponse.getBoolean("isEMAIL")) {
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						showErrorAutoHide();
					} else if (loginResponse.getBoolean("isEMAIL")) {

						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						showErrorAutoHide();
					} else {
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("OTP sent successfully.");
						showErrorAutoHide();
					}

				}
				if (res.getString("fromProfile") != null) {
					fromProfile = res.getString("fromProfile");

					// Overrides the ids taken from the login reply with those of the first
					// MemberRecord; this expects MemberRecord.allMembers to hold at least one
					// entry.
					policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
					clientId = MemberRecord.allMembers.get(0).getClientId();
					policyNumber = MemberRecord.allMembers.get(0).getPendingPoliciesFlag();
					mobileNumber = res.getString("mobile");
					officialEmail = res.getString("officialmailid");
					personalEmail = res.getString("personalmail");
					bloodGroup = res.getString("BloodGroup");
					bloodGroupType = res.getString("BloodGroupType");
					personalEmailMandatory = res.getString("PersonalEmailMandatory");
					personalEmailDisplay = res.getString("PersonalEmailDisplay");

					// If the "response" branch also ran, mobileText stays hidden from there even
					// when its text is set below.
					if (mobileNumber.trim().equalsIgnoreCase("")) {
						mobileText.setVisibility(View.GONE);
					} else {
						String number = mobileNumber;
						// Numbers longer than four characters keep only the last three, e.g.
						// "9876543210" becomes "*******210"; four characters or fewer are shown as
						// they are.
						if (number.length() > 4) {
							number = "*******" + number.substring(number.length() - 3, number.length());
						}

						mobileText.setText("OTP has been send to your mobile number " + number);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the trimmed text for verifyOtp to send, since the field is read again on
				// the worker thread.
				enteredOtp = otpInput.getText().toString().trim();
				status = "";
				// Checks the raw length, so input made only of spaces passes and enteredOtp is
				// sent empty.
				if (otpInput.getText().length() == 0) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Please Enter the OTP");
					showErrorAutoHide();
				} else if (resendText.getText().toString().equalsIgnoreCase("Resend OTP")) {
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Your OTP has expired, please click on Resend OTP link");
					showErrorAutoHide();
				} else {
					// Connectivity is checked before the task is started, so no progress dialog
					// appears while offline.
					boolean result = AppUtils.isNetworkAvailable(VerifyOTPLoginViaOTPActivity.this);
					if (result) {

						new VerifyOtpTask().execute();
					} else {
						AppUtils.showMessage(VerifyOTPLoginViaOTPActivity.this,
								getResources().getString(R.string.InternetConnection));

					}

				}
			}
		});

		resendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the countdown is still showing time, taps on the link do nothing.
				if (resendText.getText().toString().equalsIgnoreCase("Resend OTP")) {
					new ResendOtpTask().execute();
				}

			}
		});

	}

	public void startResendCountdown() {

		resendText.setVisibility(View.VISIBLE);
		// 180000 ms is three minutes, ticking once per second.
		countDownTimer = new CountDownTimer(180000, 1000) {

			@SuppressLint("DefaultLocale")
			public void onTick(long millisUntilFinished) {

				// Splits the remaining time into hours, minutes left over and seconds left over;
				// e.g. 125000 ms gives 0 h, 2 min and 125 − 120 = 5 s, shown as "00:02:05".
				String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS
								.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				resendText.setText("" + time);

			}

			public void onFinish() {
				resendText.setVisibility(View.GONE);
				resendText.setVisibility(View.VISIBLE);
				// This exact label is what the verify and resend click handlers compare against.
				resendText.setText("Resend OTP");
				if (otpInput.getText().toString().length() <= 0) {
					noteText.setVisibility(View.GONE);
				}

			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Shows a blocking progress dialog, runs verifyOtp off the UI thread, then either routes to
	 * the next screen or shows the server message in the banner.
	 */
	private class VerifyOtpTask extends AsyncTask<Object, Object, Object> {

		private final ProgressDialog progressDialog = new ProgressDialog(VerifyOTPLoginViaOTPActivity.this);

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		protected Object doInBackground(Object... args) {
			verifyOtp();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (VerifyOTPLoginViaOTPActivity.this == null) {
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("" + responseMessage);
				showErrorAutoHide();
			} else {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Success is recognized only by this exact text, compared ignoring case; verifyOtp
				// copies the reply's status into responseMessage, so a SUCCESS status with other
				// text still ends in the banner.
				if ("Your OTP Verified successfully".equalsIgnoreCase(responseMessage)) {
					// Routing order: quick-access DFA first, then the change-password config and
					// its sub-checks, otherwise profile completeness and quick access. The first
					// match starts its screen and finishes this one.
					if (MemberRecord.allMembers.get(0).getQuickAccessDfaFlag().equalsIgnoreCase("Y")) {
						Bundle b = new Bundle();
						b.putString("navigationflag", "LoginActivity");

						Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, GenerateOtpActivity.class);
						intent.putExtras(b);
						startActivity(intent);
						finish();
					} else if (MemberRecord.allMembers.get(0).getChangePasswordConfig().equalsIgnoreCase("Y")) {

						// An empty change-password flag counts the same as "N" and opens the
						// change-password screen with oldpassword "no".
						if (MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("N")
								|| MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("")) {

							Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, ChangePasswordActivity.class);
							intent.putExtra("from", "fromprudent");
							intent.putExtra("oldpassword", "no");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")) {

							Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, ChangePasswordActivity.class);
							intent.putExtra("from", "fromprudent");
							intent.putExtra("oldpassword", "yes");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N")
								|| MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
							Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MyProfileActivity.class);
							intent.putExtra("from", "fromprudent");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y")) {
							// Quick access goes to the PIN screen only when the mobile is
							// verified; otherwise it goes to the profile screen.
							if (MemberRecord.allMembers.get(0).getMobileVerifyFlag().equalsIgnoreCase("Y")) {
								Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, PinActivity.class);
								intent.putExtra("from", "fromprudent");
								intent.putExtra("isLogin", true);

								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MyProfileActivity.class);
								intent.putExtra("from", "fromprudent");
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}

						} else if (MemberRecord.allMembers.get(0).getPendingPoliciesFlag().equalsIgnoreCase("Y")) {

							// The fade overlay has to exist before the dialog, because both popup
							// buttons and the close icon dismiss fadePopup.
							showFadePopup();
							showPendingPolicyPopup("You have pending policies to enroll. Do you wish to continue? ");

						} else {
							Bundle b = new Bundle();
							int position = 12;
							b.putInt("Position", position);
							Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MainActivity_new.class);
							intent.putExtra("position", 12);
							intent.putExtra("from", "fromprudent");
							startActivity(intent);
							finish();

						}

					} else if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N")
							|| MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
						Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MyProfileActivity.class);
						intent.putExtra("from", "fromprudent");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y")) {

						Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, PinActivity.class);
						intent.putExtra("from", "fromprudent");
						intent.putExtra("isLogin", true);

						startActivity(intent);
						finish();

					} else {

						Bundle b = new Bundle();
						int position = 12;
						b.putInt("Position", position);
						Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MainActivity_new.class);
						intent.putExtra("position", 12);
						intent.putExtra("from", "fromprudent");
						startActivity(intent);
						finish();

					}

				} else {
					// Also shows "Error" from the catch blocks and any server error message.
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("" + responseMessage);
					showErrorAutoHide();
				}
			}
		}
	}

	/**
	 * Hides the error banner 3 seconds after the call, sliding it up by 45 pixels over one second.
	 * Each call starts its own thread, replacing any earlier one that is still waiting.
	 */
	public void showErrorAutoHide() {

		// Interrupting the earlier thread makes its wait throw, so it skips hiding and the banner
		// stays for a full three seconds after the latest call.
		if (timerThread != null) {
			timerThread.interrupt();
		}
		timerThread = new Thread() {

			public void run() {
				try {
					// wait requires holding this thread object's monitor, hence the synchronized
					// block around it.
					synchronized (this) {
						try {
							wait(3000);
							// View changes must run on the UI thread, so the hide is posted there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -45);
									anim.setDuration(1000);
									errorLayout.setAnimation(anim);
									// The animation is attached before the view is hidden, so the
									// banner slides up while it disappears.
									errorLayout.setVisibility(View.GONE);
									errorLayout.bringToFront();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (NullPointerException Ex) {
							Ex.printStackTrace();
						}
					}
				} catch (InternalError e) {
					e.printStackTrace();
				}
			}
		};
		timerThread.start();
	}

	/**
	 * Runs on the worker thread. status becomes "SUCCESS" if either the Email or SMS part reports
	 * success, and each channel's result is written into loginResponse for ResendOtpTask to read.
	 * loginResponse holds the login reply when the activity was started with a "response" extra and
	 * starts empty otherwise.
	 */
	private void sendOtp() {
		try {
			// Resets the shared fields so a result from an earlier call cannot leak into this one.
			replyJson = null;
			responseMessage = "";
			status = "";

			// Names and values are paired by position, so both arrays must keep the same order and
			// length; AccesstokenId is sent empty.
			String[] names = { "polHolderID", "ClientId", "offEmail", "Personal_Email", "MobNo", "AccesstokenId" };
			String[] values = { "" + policyHolderId, "" + clientId, "" + officialEmail, "" + personalEmail,
					"" + mobileNumber, "" };

			String encryptJSON = AppUtils.buildJson(names, values);
			String url = AppUtils.getServiceUrl(VerifyOTPLoginViaOTPActivity.this);

			String[] paramName = { "JSonString", "Key", "IMEINO" };
			// The JSON built from those pairs becomes the JSonString parameter, alongside the
			// session key and IMEI value.
			String[] paramValues = { encryptJSON + "", sessionKey, "" + imeiNumber };
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = "SendOTP_forLoginViaMobile";
			serviceRequest.paramNames = paramName;
			serviceRequest.paramValues = paramValues;
			int timeout = 0;
			serviceRequest.timeout = timeout;

			SoapClient soapClient = new SoapClient(url);
			responseMessage = soapClient.callService(serviceRequest);
			// The raw reply is logged only when DemoActivity.debugFlag is "true".
			if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
				Log.d("Generate Response", "" + responseMessage);

			// A null reply or the text "Network Error" marks the call Failed and leaves that value
			// in responseMessage for the banner.
			if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
				JSONObject errorObject = new JSONObject(responseMessage);

				if (errorObject.has("requeststatus")) {
					JSONArray errorArray = errorObject.getJSONArray("requeststatus");
					// The status is copied from the server as it is, so ResendOtpTask treats it as
					// success only if it reads "SUCCESS".
					status = "" + errorArray.getJSONObject(0).getString("status");
					responseMessage = "" + errorArray.getJSONObject(0).getString("errormessage");
				} else {

					JSONArray replyJsonArray = new JSONObject(responseMessage).getJSONArray("replymessage");
					replyJson = replyJsonArray.getJSONObject(0);

					JSONObject jsonEmail = replyJson.getJSONObject("Email");
					JSONObject jsonSMS = replyJson.getJSONObject("SMS");
					// Matches the substring "sucess" after trimming. E.g. Email "sucess" and SMS
					// "failed" gives status SUCCESS, isEMAIL true and isSMS false; if neither
					// matches, status stays "" and ResendOtpTask shows responseMessage.
					if (jsonEmail.getString("status").trim().contains("sucess")) {
						status = "SUCCESS";
						loginResponse.put("isEMAIL", true);

					} else {
						loginResponse.put("isEMAIL", false);
					}
					if (jsonSMS.getString("status").trim().contains("sucess")) {
						status = "SUCCESS";
						loginResponse.put("isSMS", true);

					} else {
						loginResponse.put("isSMS", false);
					}

				}
			} else {
				status = "Failed";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			status = "Failed";
			responseMessage = "Error";
		} catch (Exception e) {
			status = "Failed";
			responseMessage = "Error";
		}
	}

	private void verifyOtp() {
		try {
			responseMessage = "";
			status = "";
			// Sends the entered OTP together with the holder, client, mobile and official email
			// values taken from the extras.
			String[] names = { "polHolderID", "ClientId", "MobNo", "offEmail", "OTPno" };
			String[] values = { "" + policyHolderId, "" + clientId, "" + mobileNumber, "" + officialEmail,
					"" + enteredOtp };
			String encryptJSON = AppUtils.buildJson(names, values);
			String url = AppUtils.getServiceUrl(VerifyOTPLoginViaOTPActivity.this);

			String[] paramName = { "JSonString", "Key", "IMEINO" };
			String[] paramValues = { encryptJSON + "", sessionKey, "" + imeiNumber };
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = "VerifyOtpForPin";
			serviceRequest.paramNames = paramName;
			serviceRequest.paramValues = paramValues;
			int timeout = 0;
			serviceRequest.timeout = timeout;
			SoapClient soapClient = new SoapClient(url);
			responseMessage = soapClient.callService(serviceRequest);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
				Log.d("veryfy otp Response", "" + responseMessage);

			if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
				JSONObject errorObject = new JSONObject(responseMessage);

				// Any requeststatus object means failure, whatever status it carries, and its
				// errormessage is shown.
				if (errorObject.has("requeststatus")) {
					JSONArray errorArray = errorObject.getJSONArray("requeststatus");
					status = "Failed";
					responseMessage = "" + errorArray.getJSONObject(0).getString("errormessage");
				} else {

					errorObject = new JSONObject(responseMessage);

					// A top-level errormessage also means failure.
					if (errorObject.has("errormessage")) {

						status = "Failed";
						responseMessage = errorObject.getString("errormessage");

					} else {
						JSONArray replyJsonArray = errorObject.getJSONArray("replymessage");
						JSONObject replyJson = replyJsonArray.getJSONObject(0);

						// The reply's status text becomes responseMessage, which VerifyOtpTask
						// compares with the success text to decide whether to route.
						String messegeText = "" + replyJson.getString("status");

						status = "SUCCESS";
						responseMessage = "" + messegeText;
					}
				}
			} else {
				// responseMessage keeps the null or "Network Error" value; concatenating null into
				// the banner text shows "null".
				status = "Failed";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			status = "Failed";
			responseMessage = "Error";
		} catch (Exception e) {
			status = "Failed";
			responseMessage = "Error";
		}
	}

	/**
	 * Runs sendOtp off the UI thread, then announces the new OTP and restarts the countdown,
	 * returns to DemoActivity on a session message, or shows the error.
	 */
	private class ResendOtpTask extends AsyncTask<Object, Object, Object> {

		private final ProgressDialog progressDialog = new ProgressDialog(VerifyOTPLoginViaOTPActivity.this);

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		protected Object doInBackground(Object... args) {
			sendOtp();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (VerifyOTPLoginViaOTPActivity.this != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// SUCCESS is set only after both isEMAIL and isSMS have been written, so the
				// getBoolean calls below find both keys.
				if (status.equalsIgnoreCase("SUCCESS")) {

					try {
						if (loginResponse.getBoolean("isSMS") && loginResponse.getBoolean("isEMAIL")) {
							errorLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							showErrorAutoHide();
						} else if (loginResponse.getBoolean("isEMAIL")) {

							errorLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							showErrorAutoHide();
						} else {
							errorLayout.setVisibility(View.VISIBLE);
							errorText.setText("OTP sent successfully.");
							showErrorAutoHide();
						}
						// Restarting the countdown turns the label back into a timer, which blocks
						// another resend for three minutes.
						startResendCountdown();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if ("Illigle Access.".equals(responseMessage)
						|| "Session TimeOut".equals(responseMessage)) {
					// The first member is marked unverified before the user is sent back to
					// DemoActivity, which gets the flag and message to show.
					MemberRecord.allMembers.get(0).setVerified(false);
					Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, DemoActivity.class);
					intent.putExtra("isSessionTimout", true);
					intent.putExtra("msg", responseMessage);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// On other failures the countdown restarts anyway, so the user must wait again
					// before the next resend.
					startResendCountdown();
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("" + responseMessage);
					showErrorAutoHide();
				}
			}
		}

	}

	/**
	 * Only onTextChanged acts, hiding the error banner on each edit.
	 */
	TextWatcher otpTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			errorLayout.setVisibility(View.GONE);

		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * Shows a full-screen, non-focusable overlay behind the pending-policy dialog and keeps it in
	 * fadePopup so the dialog's buttons can dismiss it.
	 */
	public PopupWindow showFadePopup() {
		// We need to get the instance of the LayoutInflater
		LayoutInflater inflater = (LayoutInflater) VerifyOTPLoginViaOTPActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.fadepopup, null);
		fadePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				false);

		fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		fadePopup.setOutsideTouchable(false);
		return fadePopup;
	}

	/**
	 * Shows a focusable dialog whose header carries the message, since the separate message view
	 * is hidden. The cancel button is relabelled "Skip".
	 */
	public void showPendingPolicyPopup(String message) {
		// We need to get the instance of the LayoutInflater
		LayoutInflater inflater = (LayoutInflater) VerifyOTPLoginViaOTPActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.appsecurity_popup, null);
		final PopupViews popupViews = new PopupViews();
		popupViews.title = (TextView) layout.findViewById(R.id.tvheader);
		popupViews.message = (TextView) layout.findViewById(R.id.tvmessage);
		popupViews.message.setVisibility(View.GONE);
		popupViews.okButton = (Button) layout.findViewById(R.id.btnok);
		popupViews.cancelButton = (Button) layout.findViewById(R.id.btncancel);
		popupViews.cancelButton.setText("Skip");
		popupViews.closeButton = (ImageView) layout.findViewById(R.id.close);
		popupViews.title.setText("" + message);

		popupViews.popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Displaying the popup at the specified location, + offsets.
		popupViews.popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		// Closing only dismisses both popups and leaves the user on this screen.
		popupViews.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupViews.popup.dismiss();
				fadePopup.dismiss();
			}
		});
		// Continue opens the main screen at position 13, the value passed for pending-policy
		// enrolment.
		popupViews.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupViews.popup.dismiss();
				fadePopup.dismiss();

				Bundle b = new Bundle();
				int position = 13;
				b.putInt("Position", position);
				Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MainActivity_new.class);
				intent.putExtra("position", position);
				intent.putExtra("from", "fromprudent");
				startActivity(intent);

				finish();
			}
		});

		// Skip opens the main screen at position 12, the same target used when no policies are
		// pending.
		popupViews.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupViews.popup.dismiss();
				fadePopup.dismiss();
				Bundle b = new Bundle();
				int position = 12;
				b.putInt("Position", position);
				Intent intent = new Intent(VerifyOTPLoginViaOTPActivity.this, MainActivity_new.class);
				intent.putExtra("position", 12);
				intent.putExtra("from", "fromprudent");
				startActivity(intent);

				finish();
			}
		});
	}

	/**
	 * Holds the views of one pending-policy dialog so the anonymous listeners can reach them
	 * through a single final local.
	 */
	class PopupViews {

		public TextView title;
		public TextView message;
		ImageView closeButton;
		Button okButton;
		Button cancelButton;
		private PopupWindow popup;

	}

}
