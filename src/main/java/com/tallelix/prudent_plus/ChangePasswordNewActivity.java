/*
 * Lets a member enter a one-time password (OTP) and a new password on one screen, and sends both
 * for verification. onCreate checks the caller's "from" extra, wires the views, and registers a
 * broadcast receiver that fills the OTP field. It also starts a two-minute countdown, after which
 * the label turns into a tappable "Resend OTP". Sign-in runs VerifyOtpTask, which calls verifyOtp
 * off the UI thread; Resend runs ResendOtpTask, which calls requestOtp. Each background method
 * hands its result to its onPostExecute only through the shared fields responseMessage and status;
 * requestOtp also rewrites the isSMS/isEMAIL flags in responseJson. A verified OTP opens
 * MainActivity_new, a session error returns to DemoActivity, and any other outcome shows text in
 * the error bar.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordNewActivity extends AppCompatActivity 
{
	
	Toolbar toolbar;
	EditText otpInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	TextView errorText ;
	ImageView alertIcon;
	ImageView backButton;
	ImageView logoutIcon;
	ImageView toolbarIcon;
	TextView toolbarTitle;

	TextView signInButton; 
	TextView resendText;
	BroadcastReceiver otpReceiver;
	/**
	 * Last OTP taken from a broadcast; a null intent leaves the previous value in place.
	 */
	String receivedOtp;
	LinearLayout errorLayout;
	/**
	 * Written by verifyOtp or requestOtp on a background thread and read by the matching
	 * onPostExecute; it holds either the server's status text or an error text.
	 */
	String responseMessage;
	String appKey;
	String defaultValueA="";String defaultValueB="";String defaultValueC="";String defaultValueD="";String imeiNumber = "";
	String otpValue;
	String newPassword;
	String confirmPassword;
	/**
	 * Set to "SUCCESS", "Failed", "" or a status copied from the server; ResendOtpTask branches on
	 * it, while VerifyOtpTask ignores it.
	 */
	String defaultValueE="";String status;
	int otpTimeoutMillis = 18000;
	int otpMaxLength = 6;
	CountDownTimer resendTimer;
	JSONObject replyObject;
	/**
	 * Parsed from the "response" extra and expected to hold the isSMS and isEMAIL booleans;
	 * requestOtp overwrites both after each resend.
	 */
	JSONObject responseJson;
	String clientId = "", policyHolderId="", officeEmail="",personalEmail="", mobileNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_change_passwordnew);

	    // Extras must be present here or getExtras() returns null; any "from" value other than
	    // "fromprudent" (case ignored) ends the whole process instead of just this screen.
	    String s2 = getIntent().getExtras().getString("from", "");

	    if (!s2.equalsIgnoreCase("fromprudent"))
	        System.exit(0);
		
	    // Generated once per screen and sent as "Key" with both the verify and the resend request.
	    appKey = AppUtils.generateKey();
	    Typeface tf = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
		otpInput = (EditText) findViewById(R.id.edtxtotp); 
		otpInput.requestFocus();
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(otpInput, InputMethodManager.SHOW_IMPLICIT);
		newPasswordInput = (EditText) findViewById(R.id.edtxtNewPassword); 
		confirmPasswordInput = (EditText) findViewById(R.id.edtxtConfirmPassword);
		errorText = (TextView) findViewById(R.id.txt_error);
		errorLayout = (LinearLayout) findViewById(R.id.errorTextLayout);
		resendText = (TextView) findViewById(R.id.tvResend);
		resendText.setVisibility(View.VISIBLE);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		alertIcon = (ImageView) findViewById(R.id.ivAlert);
		backButton = (ImageView) findViewById(R.id.btnBack);
		logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
		toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
		toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);

		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.GONE);
		logoutIcon.setVisibility(View.GONE);
		toolbarTitle.setText("User Information");
		toolbarIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_my_profile));
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		signInButton = (TextView) findViewById(R.id.buttonSignIn);
		signInButton.setTransformationMethod(null);
		signInButton.setPaintFlags(signInButton.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		otpInput.setTypeface(tf); 
		newPasswordInput.setTypeface(tf); 
		confirmPasswordInput.setTypeface(tf);
		errorText.setTypeface(tf);
		signInButton.setTypeface(tf);
		

	    // The length filter caps the OTP at otpMaxLength (6) characters, whether the text is typed
	    // or set by the receiver.
	    InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(otpMaxLength);
	    otpInput.setFilters(FilterArray);
		
		// Every text change hides the error bar, so a fresh attempt clears the previous message.
		otpInput.addTextChangedListener(otpTextWatcher);
		final IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action reach otpReceiver.
		filter.addAction("com.tallelix.prudent.receiver.SmsReceiver");
		otpReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent!=null)	{
					receivedOtp = intent.getStringExtra("otp");
				}
				
				if(DemoActivity.debugFlag.equalsIgnoreCase("true"))	{
					// the OTP itself is not written to the log
					Log.e("UI OTP : ", "received");
				}
					// Setting the text fires otpTextWatcher, which hides the error bar, and the
					// length filter trims anything past six characters.
					otpInput.setText(receivedOtp);
					otpInput.setCursorVisible(false);
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(otpReceiver, filter);
		// The countdown starts at once, so Resend cannot be used during the first two minutes.
		startResendCountdown();
		
		Bundle extras=getIntent().getExtras();
		if(extras != null)	{
			try {
				// The member fields below are read only after this parse succeeds; if it throws,
				// they stay empty strings and both requests later send them that way.
				responseJson = new JSONObject(extras.getString("response"));
				// All contact fields come from the first entry of MemberRecord.allMembers, so
				// that list must not be empty here.
				officeEmail = MemberRecord.allMembers.get(0).getEmail();//off email
				personalEmail =MemberRecord.allMembers.get(0).getPersonalEmail();//peronal email
				mobileNumber = MemberRecord.allMembers.get(0).getMobileNo();//mobile number
				policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();//policy number
				clientId = MemberRecord.allMembers.get(0).getClientId();//clientId

				  // Whatever the isSMS/isEMAIL combination, the bar shows "OTP sent successfully."
				  // and is hidden after the delay; a missing key makes getBoolean throw into the
				  // catch below.
				  if(responseJson.getBoolean("isSMS") && responseJson.getBoolean("isEMAIL"))	{
					  errorLayout.setVisibility(View.VISIBLE);
					  errorText.setText("OTP sent successfully.");
					  hideErrorAfterDelay();
				  }
				  else	{
					  if(responseJson.getBoolean("isEMAIL")){
						  errorLayout.setVisibility(View.VISIBLE);
						  errorText.setText("OTP sent successfully.");
						  hideErrorAfterDelay();
					  }
					  else	{
						  errorLayout.setVisibility(View.VISIBLE);
						  errorText.setText("OTP sent successfully.");
						  hideErrorAfterDelay();
					  }
					  
				  }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		signInButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				// Only the OTP is trimmed, so leading or trailing spaces count as part of the
				// passwords.
				otpValue = otpInput.getText().toString().trim();
				newPassword = newPasswordInput.getText().toString();
				confirmPassword = confirmPasswordInput.getText().toString();
				status = "";
				
			// An empty OTP or a confirmation that differs from the new password is rejected
			// locally. Any other rejection text comes back from the service.
			if (otpValue.equalsIgnoreCase("")) 
			{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("Please enter OTP.");
			}
			else if (!confirmPassword.equals(newPassword))
			{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("confirm password does not match with your new password.");
			}
			else	{
					if(AppUtils.isNetworkAvailable(ChangePasswordNewActivity.this))	{
						 // verifyOtp blocks on the network, so it runs in the task's background
						 // step while a progress dialog covers the screen.
						 new VerifyOtpTask().execute();
				}
				else	{
					AppUtils.showAlert(ChangePasswordNewActivity.this, getResources().getString(R.string.InternetConnection));
					
				}
			}
			}
		});
		
		
		
		resendText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// While counting, the label shows hh:mm:ss and taps do nothing; it reads "Resend
				// OTP" only after the timer's onFinish.
				if(resendText.getText().toString().contains("Resend OTP"))	{
					if(AppUtils.isNetworkAvailable(ChangePasswordNewActivity.this))
						new ResendOtpTask().execute();
					else	{
						AppUtils.showAlert(ChangePasswordNewActivity.this, "Internet connection not avaiable.");
					}
				}
				
			}
		});

	}

	@Override
	protected void onDestroy(){
		
		super.onDestroy();
		// Cancelling stops onTick/onFinish from updating resendText after the activity is gone.
		if (resendTimer != null)
			resendTimer.cancel();
		unregisterReceiver(otpReceiver);
		
	}
	
	public void startResendCountdown()	{
		resendText.setVisibility(View.VISIBLE);
        // 0xea60*2 is 120000 ms (two minutes), ticking once per second.
        resendTimer = new CountDownTimer(0xea60*2, 1000) {

            @SuppressLint("DefaultLocale")
			public void onTick(long millisUntilFinished) {
            	// Worked example: 95000 ms gives hours 0, minutes 1 - 0 = 1 and seconds 95 - 60 =
            	// 35, shown as "00:01:35".
            	String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
    					TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
    					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
    					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
    					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            	
                resendText.setText("" + hms);
            }

            public void onFinish() {
            	resendText.setVisibility(View.GONE);
            	resendText.setVisibility(View.VISIBLE);
                resendText.setText("Resend OTP");
            }
         }.start();
		
	}

	public class VerifyOtpTask extends AsyncTask<Object, Object, Object> 
    {
		private final ProgressDialog progressDialog = new ProgressDialog(ChangePasswordNewActivity.this);

		@Override
		protected void onPreExecute() 
		{
			// Hides any earlier message before the new attempt starts.
			errorLayout.setVisibility(View.GONE);
			super.onPreExecute();
			
			progressDialog.setMessage(" Please wait...");
			progressDialog.show();

		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			verifyOtp();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
					
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// Success depends only on this exact reply text (case ignored); the status field is
			// not consulted.
			if(responseMessage.equalsIgnoreCase("Your OTP Verified successfully"))
			{
			
				Intent i = new Intent(ChangePasswordNewActivity.this, MainActivity_new.class);
				// Passes on the same "from" marker this screen checks on entry, plus position 12.
				i.putExtra("from", "fromprudent");
				i.putExtra("position",12);
	            startActivity(i);
	            finish();
	            

			}
			else if(responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut"))
			{
				// Both session texts are compared case-sensitively; a match clears the first
				// member's verified flag and returns to DemoActivity with the server's message.
				MemberRecord.allMembers.get(0).setVerified(false);
				
				Intent intent = new Intent(ChangePasswordNewActivity.this, DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", responseMessage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.VISIBLE);
				// When the reply had "errormessage" but no "requeststatus", that error text is
				// what appears here.
				errorText.setText(""+responseMessage);
			}
		}
    }
	
	/**
	 * Runs on the task's background thread and leaves its outcome in responseMessage and status
	 * for onPostExecute.
	 */
	private void verifyOtp()
	{
	  try 
	  {
			String[] job_elements = new String[6];
			
			job_elements[0] = "polHolderID";
			job_elements[1] = "ClientId";
			job_elements[2] = "MobNo";
			job_elements[3] = "offEmail";
			job_elements[4] = "OTPno";
			job_elements[5] = "Password";
			
			// buildJson pairs names and values by index; the password sent comes from the confirm
			// field, which onClick has already checked against newPassword.
			String jsonString = AppUtils.buildJson
								(
									job_elements,
									new String[]{"" + policyHolderId,
                                            "" + clientId,
                                            "" + mobileNumber,
                                            "" + officeEmail,
                                            "" + otpValue,
											"" + confirmPasswordInput.getText().toString()
                                    }
								);
			
			String url = AppUtils.getServiceUrl(this);
			
		
			String[] paramNames = {"JSonString", "Key", "IMEINO"};
			String[] paramValues = {""+jsonString, appKey, ""};
			
			ServiceRequest serviceRequest = new ServiceRequest();
			{
				serviceRequest.methodName = "VerifyOtpForPin";
				serviceRequest.paramNames = paramNames;
				serviceRequest.paramValues = paramValues;
				serviceRequest.requestType = 0;
			}
			
			SoapClient soapClient = new SoapClient(url);
			// Blocking SOAP call to "VerifyOtpForPin".
			responseMessage = soapClient.callService(serviceRequest);
			
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))	{
				Log.d("test", "VerifyOtpForPin Responsep"+responseMessage);
			}
			
			
			// A null reply becomes "Error" so onPostExecute can compare it; "Network Error" is
			// kept as the message shown to the user.
			if (responseMessage == null || responseMessage.equalsIgnoreCase("Network Error"))
			{
				status = "Failed";
				if (responseMessage == null)
					responseMessage = "Error";
			}
			else
			{
				// Example replies: {"requeststatus":[{"errormessage":"E"}]} gives message "E" and
				// Failed, while {"replymessage":[{"status":"X"}]} gives message "X" and SUCCESS.
				JSONObject jsonObject1=new JSONObject(responseMessage);
				
							if (jsonObject1.has("requeststatus")) {
								JSONArray jsonArray1 = jsonObject1.getJSONArray("requeststatus");
								status = "Failed";
								responseMessage = jsonArray1.getJSONObject(0).getString("errormessage");
							}
							else {
								JSONObject jsonObject = new JSONObject(responseMessage);
								if (jsonObject.has("errormessage")){
									status = "Failed";
									responseMessage = jsonObject.getString("errormessage");
								}
								else {
									// If "replymessage" is also missing, getJSONArray throws and
									// the catch sets the message to "Error".
									JSONArray jsonArray = jsonObject.getJSONArray("replymessage");
									responseMessage = "" + jsonArray.getJSONObject(0).getString("status");
									status = "SUCCESS";
								}
							}

			}
	   }
	   catch (JSONException e)
	   {
		e.printStackTrace();
		status = "Failed";
		responseMessage = "Error";
	   }
	   catch (Exception e)
	   {
		e.printStackTrace();
		status = "Failed";
		responseMessage = "Error";
	   }
	}
	
	private class ResendOtpTask extends AsyncTask<Object, Object, Object> 
    {
		private final ProgressDialog progressDialog = new ProgressDialog(ChangePasswordNewActivity.this);
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			// The dialog cannot be dismissed by tapping outside it while the resend is running.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			requestOtp();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			
			if (ChangePasswordNewActivity.this != null) {
				
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				
				// requestOtp sets SUCCESS when at least one channel reports success, or when the
				// server's requeststatus entry carries that status.
				if(status.equalsIgnoreCase("SUCCESS"))	{
					try {
						   if(responseJson.getBoolean("isSMS") && responseJson.getBoolean("isEMAIL"))	{
								  
							   errorLayout.setVisibility(View.VISIBLE);
							   errorText.setText("OTP sent successfully.");
								  hideErrorAfterDelay();
								  
							  }
							  else	{
								  if(responseJson.getBoolean("isEMAIL"))	{
									  errorLayout.setVisibility(View.VISIBLE);
									  errorText.setText("OTP sent successfully.");
									  hideErrorAfterDelay();
								  }
								  else	{
									  errorLayout.setVisibility(View.VISIBLE);
									  errorText.setText("OTP sent successfully.");
									  hideErrorAfterDelay();
								  }
				
							  }
						   
						   // Restarting the countdown puts the time back on the label and blocks
						   // Resend for another two minutes.
						   startResendCountdown();
						
						} 
						
						catch (JSONException e)	{
							e.printStackTrace();
						}
				}
				else if(responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut"))
				{
					MemberRecord.allMembers.get(0).setVerified(false);
					
					Intent intent = new Intent(ChangePasswordNewActivity.this, DemoActivity.class);
					intent.putExtra("from", "fromprudent");
					intent.putExtra("isSessionTimout", true);
					intent.putExtra("msg", responseMessage);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// finishAffinity closes this activity and the ones below it in the same task
					// that share its affinity, not just this screen.
					finishAffinity();
				}
				else
				{
					// Shows the server's errormessage, or the raw reply text when neither channel
					// reported success, and hides it after the delay.
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(""+responseMessage);
					hideErrorAfterDelay();
				}
				
			}
		}
    }
	
	/**
	 * Runs on ResendOtpTask's background thread; besides responseMessage and status, it updates
	 * the isEMAIL/isSMS flags in responseJson.
	 */
	private void requestOtp()	{
		
		try {
		
			// Resetting first keeps values from an earlier call from leaking into this result.
			replyObject = null;
			responseMessage ="";
			status = "";
			
			String[] job_elements = new String[6];
			
			job_elements[0] = "polHolderID";
			job_elements[1] = "ClientId";
			job_elements[2] = "offEmail";
			job_elements[3] = "Personal_Email";
			job_elements[4] = "MobNo";
			job_elements[5] = "AccesstokenId";
			
			String jsonString = AppUtils.buildJson
								(
									job_elements,
									new String[]{
									"" + policyHolderId,
									"" + clientId,
									"" + officeEmail,
									"" + personalEmail,
									"" + mobileNumber,
									""
									} 
								);
			
			String url = AppUtils.getServiceUrl(this);
			
			String[] paramNames = {"JSonString", "Key", "IMEINO"};
			String[] paramValues = {""+jsonString, appKey, imeiNumber};
			
			ServiceRequest serviceRequest = new ServiceRequest();
			{
				serviceRequest.methodName = "SendOTPQuickAccess";
				serviceRequest.paramNames = paramNames;
				serviceRequest.paramValues = paramValues;
				serviceRequest.requestType = 0;
			}
			
			SoapClient soapClient = new SoapClient(url);
			responseMessage = soapClient.callService(serviceRequest);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))	{
			Log.d("Generate Response", ""+responseMessage);
			}
	
			// On a network failure the message is left as received, so it may be null or "Network
			// Error".
			if (responseMessage == null || responseMessage.equalsIgnoreCase("Network Error"))
			{
				status = "Failed";
			}
			else
			{
				JSONObject jsonObject1=new JSONObject(responseMessage);
				
							if (jsonObject1.has("requeststatus")) {
								JSONArray jsonArray1 = jsonObject1.getJSONArray("requeststatus");
								// The status comes from the server here, so onPostExecute takes
								// the success path if that entry's status reads "SUCCESS" in any
								// case.
								status = jsonArray1.getJSONObject(0).getString("status");
								responseMessage = jsonArray1.getJSONObject(0).getString("errormessage");
							}
							else
							{
								JSONArray replyMsg = jsonObject1.getJSONArray("replymessage");
								replyObject = replyMsg.getJSONObject(0);
								
								JSONObject Email = replyObject.getJSONObject("Email");
								JSONObject SMS = replyObject.getJSONObject("SMS");
								
								// Matches the substring "sucess" after trimming; for example,
								// Email "sucess" and SMS "failed" give status SUCCESS, isEMAIL
								// true and isSMS false.
								if (Email.getString("status").trim().contains("sucess")) {
									status = "SUCCESS";
									responseJson.put("isEMAIL", true);
								}
								else	{
									responseJson.put("isEMAIL", false);
								}
								
								if(SMS.getString("status").trim().contains("sucess"))	{
									status = "SUCCESS";
									responseJson.put("isSMS", true);
								}
								else	{
									responseJson.put("isSMS", false);
								}
			
							}
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			status = "Failed";
			responseMessage = "Error";
		}
		catch (Exception e)
		{
			// Any other exception ends the same way as a JSON error.
			status = "Failed";
			responseMessage = "Error";
		}
	}

	/**
	 * A field initializer, so the watcher already exists when onCreate attaches it.
	 */
	TextWatcher otpTextWatcher = new TextWatcher()
	{ 
		@Override    
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			errorLayout.setVisibility(View.GONE);
		}    
		
		@Override   
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
			
		}

		@Override 
		public void afterTextChanged(Editable s) 
		{

		}
	};

	/**
	 * Waits three seconds on a background thread, then on the UI thread slides the error bar up 45
	 * px over one second and hides it. Each call starts a new thread, replacing any earlier one
	 * that is still waiting.
	 */
	public void hideErrorAfterDelay(){
		// Interrupting makes the older thread's wait throw InterruptedException, which is caught,
		// so that thread never posts its hide.
		if (hideErrorThread != null)
			hideErrorThread.interrupt();
		hideErrorThread = new Thread() 
		{
			@Override
			public void run() 
			{  
				try
				{ 
					synchronized (this) 
					{ 
						try
						{
							//sleep interval here 
							wait(3000); 
							
							//run on ui thread
							runOnUiThread(new Runnable() 
								{ 
									public void run() 
									{ 
										Animation translate = new TranslateAnimation(
												0, 0, 0, -45); // animation from bottom to top

										translate.setDuration(1000);

										//layout name error message
										errorLayout.setAnimation(translate);
										// The animation is attached just before the bar is set to
										// GONE.
										errorLayout.setVisibility(View.GONE); //disappear
										errorLayout.bringToFront();      
										
									} 
								});
						}
						catch (InterruptedException e) 
						{ 
							e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
					}
				} 
				catch (InternalError el)
				{
					el.printStackTrace();
				}
			}
		};
		hideErrorThread.start();
}
	/**
	 * Holds the last hide thread started; it is read and replaced only in hideErrorAfterDelay.
	 */
	private Thread hideErrorThread;
	}
