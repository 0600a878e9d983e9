/*
 * Shows the member's official email, a masked personal email and a masked mobile number, then
 * requests an OTP from a SOAP service and routes to a verification screen. loadUserDetails reads
 * the navigationflag extra to choose the data source: the first entry of MemberRecord.allMembers,
 * or a JSON "response" extra. The send button starts one of two AsyncTasks. Each task's
 * doInBackground writes the shared fields responseStatus, responseMessage and employeeDetail, and
 * its onPostExecute reads them on the UI thread to navigate or show the error bar. onCreate runs
 * initViews before loadUserDetails because the latter fills those views, and the send path uses
 * the key and device id set up there.
 */
package com.tallelix.prudent_plus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class GenerateOtpActivity extends AppCompatActivity
{
	TextView mobileText,officialEmailText,sendOtpButton,personalEmailText;
	CheckBox mobileCheckBox;
	/**
	 * Set from the navigationflag extra in loadUserDetails; it decides where the details come
	 * from, which task runs, where success leads and where back goes.
	 */
	String navigationFlag="";
	/**
	 * employeeDetail is the JSON forwarded as "response" to the next screen, and the send methods
	 * add isEMAIL and isSMS to it; replyMessage holds the first "replymessage" entry of a
	 * quick-access reply.
	 */
	JSONObject employeeDetail,replyMessage;
	String clientId="",policyHolderId="",imeiNo="";
	/**
	 * responseStatus and responseMessage are written by the background send and read in
	 * onPostExecute; only "SUCCESS", in any letter case, counts as sent.
	 */
	String responseMessage,officialEmail="",personalEmail="",mobileNo="",responseStatus,encryptionKey;
	LinearLayout officialEmailLayout,personalEmailLayout,mobileLayout,errorLayout;
	/**
	 * Built in onPostExecute before showMessageDialog, whose OK button reads it.
	 */
	Bundle responseBundle;
	ImageView alertIcon,logOutIcon,backButton,tooltipIcon;
	private Toolbar toolbar;
	TextView toolbarTitle;
	int timeoutMs=18000;
	TelephonyManager telephonyManager;
	/**
	 * The pending hide-error thread, kept so that a newer error can interrupt it.
	 */
	private Thread hideErrorThread;
	TextView errorText;
	private static String[] READ_SMS_PERMISSIONS = { Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS };
	TextView officialIdText,officialIdCommaText,personalIdText;
	TextView personalIdCommaText,mobileNosText,mobileCommaText,tvChechText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_otp);
		initViews();
		initToolbar();
		loadUserDetails();
	}

	private void initViews() 
	{
		// Generated once per activity instance and sent as "Key" with every OTP request from this
		// screen.
		encryptionKey= AppUtils.generateKey();
		errorLayout=(LinearLayout)findViewById(R.id.errorTextLayout);
		errorText=(TextView)findViewById(R.id.txt_error);
		officialEmailLayout=(LinearLayout)findViewById(R.id.llOfficialEmail);
		personalEmailLayout=(LinearLayout)findViewById(R.id.llPersonalEmail);
		mobileLayout=(LinearLayout)findViewById(R.id.llMobile);
		officialEmailText=(TextView)findViewById(R.id.tvOfficialEmailId);
		personalEmailText=(TextView)findViewById(R.id.tvPersonalEmailId);
		mobileText=(TextView)findViewById(R.id.tvMobile);
		sendOtpButton=(TextView)findViewById(R.id.btnSendOtp);
		mobileCheckBox=(CheckBox)findViewById(R.id.cbMobile);
		tooltipIcon=(ImageView)findViewById(R.id.ivtooltip);
		officialIdText=(TextView)findViewById(R.id.tv_textoffid);	
		officialIdCommaText=(TextView)findViewById(R.id.tv_textoffidcomma);	
		personalIdText=(TextView)findViewById(R.id.tv_textpersonalid);	
		personalIdCommaText=(TextView)findViewById(R.id.tv_textpersonalidcomma);	
		mobileNosText=(TextView)findViewById(R.id.tv_textmobilenos);	
		mobileCommaText=(TextView)findViewById(R.id.tv_textmobilecomma);	
		tvChechText=(TextView)findViewById(R.id.tv_text_chech);
		sendOtpButton.setTransformationMethod(null);
		sendOtpButton.setPaintFlags(sendOtpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
		officialIdText.setTypeface(font);
		officialIdCommaText.setTypeface(font);
		personalIdText.setTypeface(font);
		personalIdCommaText.setTypeface(font);
		mobileNosText.setTypeface(font);
		mobileCommaText.setTypeface(font);
		tvChechText.setTypeface(font);
		sendOtpButton.setTypeface(font);
		officialEmailText.setTypeface(font);
		personalEmailText.setTypeface(font);
		mobileText.setTypeface(font);
		// Runs before loadUserDetails, so imeiNo is set before the send button can be used.
		initTelephonyManager();
		tooltipIcon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				AppUtils.showMessage(GenerateOtpActivity.this, "Please visit profile completion page to update your details.");
			}
		});
	}

	public void initToolbar() 
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar); 
		backButton=(ImageView)findViewById(R.id.btnBack);
		alertIcon=(ImageView)findViewById(R.id.ivAlert);
		logOutIcon=(ImageView)findViewById(R.id.ivLogOut);
		toolbarTitle=(TextView)findViewById(R.id.toolBarTitle);
		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.INVISIBLE);
		logOutIcon.setVisibility(View.INVISIBLE);
		toolbarTitle.setText("User Information");
		backButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Every other flag, including "LoginActivity" and "null", returns to
		// ForgotPasswordActivity; both paths pass the flag back and finish this screen.
		if(navigationFlag.equalsIgnoreCase("LoginViaOTPActivity"))
		{
			Intent intent = new Intent(GenerateOtpActivity.this, LoginViaOTPActivity.class);
			Bundle extras = new Bundle();
			extras.putString("navigationflag", navigationFlag);
			intent.putExtra("from","fromprudent");
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(GenerateOtpActivity.this, ForgotPasswordActivity.class);
			Bundle extras = new Bundle();
			extras.putString("navigationflag", navigationFlag);
			intent.putExtra("from","fromprudent");
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
	}
	
	public void loadUserDetails()
	{
		Bundle extras=getIntent().getExtras();
		if(extras!=null)
		{
			try {
				// Prefixing "" turns a missing extra into the text "null", so navigationFlag is
				// never null and the later equalsIgnoreCase calls cannot throw on it.
				navigationFlag=""+extras.getString("navigationflag");
				if(navigationFlag.equalsIgnoreCase("LoginActivity"))
				{
					// Both record branches read entry 0, so allMembers must not be empty here.
					officialEmailText.setText(MemberRecord.allMembers.get(0).getEmail());
					personalEmailText.setText(MemberRecord.allMembers.get(0).getPersonalEmail());
					mobileText.setText(MemberRecord.allMembers.get(0).getMobileNo());
					policyHolderId=MemberRecord.allMembers.get(0).getPolicyHolderId();
					clientId=MemberRecord.allMembers.get(0).getClientId();
					officialEmail=MemberRecord.allMembers.get(0).getEmail();
					personalEmail = MemberRecord.allMembers.get(0).getPersonalEmail();
					mobileNo=MemberRecord.allMembers.get(0).getMobileNo();
					employeeDetail=new JSONObject();
					employeeDetail.put("Off_Email",MemberRecord.allMembers.get(0).getEmail());
					employeeDetail.put("Personal_Email", MemberRecord.allMembers.get(0).getPersonalEmail());
					employeeDetail.put("Mobile_No", MemberRecord.allMembers.get(0).getMobileNo());
					employeeDetail.put("ph_id", MemberRecord.allMembers.get(0).getPolicyHolderId());
					employeeDetail.put("cli_id", MemberRecord.allMembers.get(0).getClientId());
				}
				else
				{
					if(navigationFlag.equalsIgnoreCase("LoginViaOTPActivity"))
					{
						officialEmailText.setText(MemberRecord.allMembers.get(0).getEmail());
						personalEmailText.setText(MemberRecord.allMembers.get(0).getPersonalEmail());
						mobileText.setText(MemberRecord.allMembers.get(0).getMobileNo());
						policyHolderId=MemberRecord.allMembers.get(0).getPolicyHolderId();
						clientId=MemberRecord.allMembers.get(0).getClientId();
						officialEmail=MemberRecord.allMembers.get(0).getEmail();
						personalEmail = MemberRecord.allMembers.get(0).getPersonalEmail();
						mobileNo=MemberRecord.allMembers.get(0).getMobileNo();
						employeeDetail=new JSONObject();
						employeeDetail.put("Off_Email",MemberRecord.allMembers.get(0).getEmail());
						employeeDetail.put("Personal_Email", MemberRecord.allMembers.get(0).getPersonalEmail());
						employeeDetail.put("Mobile_No", MemberRecord.allMembers.get(0).getMobileNo());
						employeeDetail.put("ph_id", MemberRecord.allMembers.get(0).getPolicyHolderId());
						employeeDetail.put("cli_id", MemberRecord.allMembers.get(0).getClientId());
						// Hides the box and its label for this flow. The mobile block further down
						// runs afterwards and checks the box again when a number is present, so a
						// non-empty number is still sent.
						mobileCheckBox.setChecked(false);
						mobileCheckBox.setVisibility(View.GONE);
						tvChechText.setVisibility(View.GONE);
					}
					else
					{
						// Other flags expect the "response" extra to be JSON text with an
						// "employeedetail" object holding these five keys. A missing key throws
						// JSONException, which skips the rest of this setup, including the
						// masking.
						JSONObject reply=new JSONObject(extras.getString("response"));
						employeeDetail=reply.getJSONObject("employeedetail");
						officialEmailText.setText(""+employeeDetail.getString("Off_Email"));
						personalEmailText.setText(""+employeeDetail.getString("Personal_Email"));
						mobileText.setText(""+employeeDetail.getString("Mobile_No"));
						policyHolderId=""+employeeDetail.getString("ph_id");
						clientId=""+employeeDetail.getString("cli_id");
						officialEmail=employeeDetail.getString("Off_Email");
						personalEmail=employeeDetail.getString("Personal_Email");
						mobileNo=employeeDetail.getString("Mobile_No");	
					}
				}
					// Runs for every flag once the details are loaded, replacing the unmasked text
					// set above.
					if(!personalEmail.trim().equalsIgnoreCase(""))
					{
						personalEmailLayout.setVisibility(View.VISIBLE);
						// mask the personal email, keeping its first two characters and the domain
						String personalEmailtxt=personalEmail;
						// Assumes at least two characters and an '@'; otherwise substring throws
						// an unchecked exception that the JSONException catch below does not
						// cover.
						String maskedLocalPart=personalEmailtxt.substring(0,2);
						String localPart = personalEmailtxt.substring(0,personalEmailtxt.lastIndexOf("@"));
						// lastIndexOf keeps the '@' at the start of the domain part and splits at
						// the last '@' when there are several.
						String domainPart=personalEmailtxt.substring(personalEmailtxt.lastIndexOf("@"),personalEmailtxt.length());
						if(localPart.length()>2)
						{
							for(int i=2;i<localPart.length();i++)
							{
								maskedLocalPart=maskedLocalPart+"*";
							}
						}
						else
						{
							maskedLocalPart="**";
						}
						String personalEmailFinal=maskedLocalPart+domainPart;
						personalEmailText.setText(""+personalEmailFinal);
						tooltipIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						personalEmailLayout.setVisibility(View.GONE);
					}	
					// The official address is shown unmasked.
					if(!officialEmail.trim().equalsIgnoreCase(""))
					{
						String txt=officialEmail;
						officialEmailText.setText(""+txt);
					}
					// An empty number removes the mobile row and unchecks the box, so the click
					// handler sends an empty MobNo.
					if(mobileNo.trim().equalsIgnoreCase(""))
					{
						mobileCheckBox.setChecked(false);
						mobileCheckBox.setVisibility(View.GONE);
						mobileLayout.setVisibility(View.GONE);
					}
					else
					{
						mobileLayout.setVisibility(View.VISIBLE);
						// show only the last four digits of the mobile number
						String mobileNoTxt=mobileNo;
						// Example: "9876543210" becomes "******3210", with six stars whatever the
						// length. Numbers of four characters or fewer are shown unchanged.
						if(mobileNoTxt.length()>4)
						{
							String b=mobileNoTxt.substring(mobileNoTxt.length()-4, mobileNoTxt.length());
							mobileNoTxt="******"+b;
						}
						mobileText.setText(""+mobileNoTxt);
						mobileCheckBox.setChecked(true);
						tooltipIcon.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// With no extras there is nothing to send, so the button is hidden, although the
			// listener below is still attached.
			sendOtpButton.setVisibility(View.GONE);
			AppUtils.showMessage(this, "Something went to wrong...\nplease contact support administrator.");
		}
		sendOtpButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Overwrites the field for the rest of this activity, so checking the box again
				// later does not bring the number back.
				if(!mobileCheckBox.isChecked())
				{
					mobileNo="";	
				}
				if(AppUtils.isNetworkAvailable(GenerateOtpActivity.this))
				{
					// Only the login-via-OTP flow uses the mobile-login endpoint; every other flag
					// uses quick access.
					if(navigationFlag.equalsIgnoreCase("LoginViaOTPActivity"))
					{
						new SendOtpMobileTask().execute();
					}
					else
					{
						new SendOtpQuickAccessTask().execute();
					}
				}
				else
				{
					// When offline, no task starts; the error bar is shown and its timed hide
					// begins.
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Internet connection not available.");
					showErrorTemporarily();
				}
			}
		});
	}
	public void initTelephonyManager()
	{
		try
		{
			telephonyManager=((TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE));
			// Without READ_PHONE_STATE the method returns before the null check, so imeiNo keeps
			// its initial "" rather than "0000".
			if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			imeiNo = telephonyManager.getDeviceId();	
		}
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(imeiNo==null)
		imeiNo="0000";
		}
	
	private void showMessageDialog(String message) 
	{
		// The dialog cannot be cancelled, so OK is the only way out; OK opens VerifyOTPActivity
		// with responseBundle and does not finish this activity.
		new AlertDialog.Builder(GenerateOtpActivity.this).setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog,int which) 
					{
						try
						{
							Intent verifyOtpIntent=new Intent(GenerateOtpActivity.this, VerifyOTPActivity.class);
							verifyOtpIntent.putExtras(responseBundle);
							startActivity(verifyOtpIntent);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}).show();
	}
	
	private class SendOtpMobileTask extends AsyncTask<Object, Object, Object> 
	{
		/**
		 * Each click creates a new task, so each task has its own dialog, shown in onPreExecute
		 * and dismissed in onPostExecute.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(GenerateOtpActivity.this);
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... object) 
		{
			// Runs off the UI thread and only writes fields; all view and navigation work waits
			// for onPostExecute.
			sendOtpForMobileLogin();
			return null;
		}

		@Override
		protected void onPostExecute(Object a) 
		{
			super.onPostExecute(a);
			if (GenerateOtpActivity.this != null) 
			{
				if (progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
				// The send resets responseStatus to "" first, so it is not null here. On success
				// the bundle carries employeeDetail, which now includes isEMAIL and isSMS.
				if (responseStatus.equalsIgnoreCase("SUCCESS")) 
				{	 
					responseBundle=new Bundle();
					responseBundle.putString("response", employeeDetail.toString());
					// forgotPin confirms with a dialog whose text follows the checkbox. The other
					// flags open their verification screen directly, with a "from" extra that
					// differs by flow; LoginViaOTPActivity goes to VerifyOTPLoginViaOTPActivity.
					if(navigationFlag.equalsIgnoreCase("forgotPin"))
					{
						if(mobileCheckBox.isChecked())
						{
							showMessageDialog("OTP sent successfully on official email id and registered mobile number");
						}
						else
						{
							showMessageDialog("OTP sent successfully on official email id");
						}
					}
					else if (navigationFlag.equalsIgnoreCase("forgotPassword")) 
					{
						Intent verifyOTPIntent = new Intent(GenerateOtpActivity.this,VerifyOTPActivity.class);
						verifyOTPIntent.putExtra("from","forgotPassword");
						verifyOTPIntent.putExtras(responseBundle);
						startActivity(verifyOTPIntent);
					}
					else if (navigationFlag.equalsIgnoreCase("LoginActivity")) 
					{
						Intent verifyOTPIntent = new Intent(GenerateOtpActivity.this,VerifyOTPActivity.class);
						verifyOTPIntent.putExtra("from","fromprudent");
						verifyOTPIntent.putExtras(responseBundle);
						startActivity(verifyOTPIntent);
					}
					else if (navigationFlag.equalsIgnoreCase("LoginViaOTPActivity")) 
					{
						Intent verifyOTPIntent = new Intent(GenerateOtpActivity.this,VerifyOTPLoginViaOTPActivity.class);
						verifyOTPIntent.putExtra("from","fromprudent");
						verifyOTPIntent.putExtras(responseBundle);
						startActivity(verifyOTPIntent);
					}
				}
				else 
				{
					// Only these two exact messages end the session: the first member is marked
					// unverified, DemoActivity opens with CLEAR_TOP and the message, and this
					// screen finishes. Any other failure text goes to the error bar.
					if("Illigle Access.".equals(responseMessage) || "Session TimeOut".equals(responseMessage))
					{						
						MemberRecord activeRecord=MemberRecord.allMembers.get(0);
						activeRecord.setVerified(false);
						Intent loginIntent=new Intent(GenerateOtpActivity.this,DemoActivity.class);
						loginIntent.putExtra("from","fromprudent");
						loginIntent.putExtra("isSessionTimout",true);
						loginIntent.putExtra("msg",responseMessage);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						finish();
					}
					else
					{
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText(""+responseMessage);
						showErrorTemporarily();
					}
				}
			}
		}
	}
	
	/**
	 * Shows the error bar for about three seconds and then slides it out. Each call starts a new
	 * thread, replacing any earlier one that is still waiting.
	 */
	public void showErrorTemporarily()
	{
		// Interrupting the earlier thread ends its wait with InterruptedException, so that thread
		// skips its hide and only the newest thread hides the bar.
		if (hideErrorThread != null)
			hideErrorThread.interrupt();
		hideErrorThread = new Thread()
		{
			public void run()
			{
				try 
				{
					try
					{
						synchronized(this) 
						{
							// Waits on the thread's own monitor, which the synchronized block must
							// hold. Nothing notifies it, so only the timeout or an interrupt ends
							// the wait.
							wait(3000);
							// Views may only be changed on the UI thread; the bar slides up 45
							// pixels over one second as it is hidden.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run() 
								{
									TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,0,-45);
									translateAnimation.setDuration(1000);
									errorLayout.setAnimation(translateAnimation);
									errorLayout.setVisibility(View.GONE);
									errorLayout.bringToFront();
								}
							});
						}
					} 
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
					catch (NullPointerException e) 
					{
						e.printStackTrace();
					}
				} 
				catch(final InternalError e)
				{
					e.printStackTrace();
				}
			}
		};
		hideErrorThread.start();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions,int[] grantResults)
	{
		// Only request code 0 is handled. The granted and denied branches do the same thing,
		// starting quick access when online, so the result of verifyPermissions does not change
		// the outcome.
		if (requestCode == 0) 
		{
			try 
			{
				if (PermissionUtils.verifyPermissions(grantResults)) 
				{
					if(AppUtils.isNetworkAvailable(GenerateOtpActivity.this))
					{
						new SendOtpQuickAccessTask().execute();
					}
					else
					{
						AppUtils.showMessage(GenerateOtpActivity.this,getResources().getString(R.string.InternetConnection));
					}
				}
				else 
				{
					if(AppUtils.isNetworkAvailable(GenerateOtpActivity.this))
					{
						new SendOtpQuickAccessTask().execute();
					}
					else
					{
						AppUtils.showMessage(GenerateOtpActivity.this,getResources().getString(R.string.InternetConnection));
					}
				}
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	private void sendOtpForMobileLogin()
	{
		try 
		{
			// Resets the shared fields so that values from a previous send cannot reach this
			// call's onPostExecute.
			replyMessage=null;
			responseMessage="";
			responseStatus="";
			// Names and values pair by index, and AccesstokenId is always sent empty; the
			// resulting JSON text goes out as "JSonString" together with the key and device id.
			String ParamName[] = { "polHolderID", "ClientId", "offEmail","Personal_Email", "MobNo", "AccesstokenId" };
			String requestParams = AppUtils.buildJson(ParamName, new String[] {
					"" + policyHolderId, "" + clientId,"" + officialEmail, "" + personalEmail,"" + mobileNo, "" });
			String serviceURL = AppUtils.getServiceUrl(GenerateOtpActivity.this);
			String[] soapParamNames = { "JSonString", "Key", "IMEINO" };
			String[] soapParamValues = { "" + requestParams, encryptionKey,imeiNo };
			ServiceRequest service = new ServiceRequest();
			service.methodName = "SendOTP_forLoginViaMobile";
			service.paramNames = soapParamNames;
			service.paramValues = soapParamValues;
			service.requestType = 0;
			SoapClient soapClient=new SoapClient(serviceURL);
			responseMessage=soapClient.callService(service);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) 
			{
				Log.d("Generate Response",""+responseMessage); 	
			}
			// On failure here responseMessage keeps its value, so the error bar shows "Network
			// Error", or "null" when the call returned null.
			if (responseMessage == null || responseMessage
					.equalsIgnoreCase("Network Error")) 
			{
				responseStatus = "Failed";
			}
			else 
			{
				JSONObject finalResult = new JSONObject(responseMessage);
				// An error reply carries a "requeststatus" array, and its first element supplies
				// the status and the message to show.
				if(finalResult.has("requeststatus"))
				{
					JSONArray replyStatus=finalResult.getJSONArray("requeststatus");
					responseStatus=replyStatus.getJSONObject(0).getString("status");
					responseMessage=replyStatus.getJSONObject(0).getString("errormessage");
				}
				else
				{
					// Otherwise this endpoint's reply holds only an "SMS" object.
					JSONObject mobileReply=finalResult.getJSONObject("SMS");
					Log.d("SMS Response",""+mobileReply);
					// Both outcomes count as success and mark email as sent; isSMS and the
					// message shown follow the SMS status.
					if(mobileReply.getString("status").equalsIgnoreCase("sucess"))
					{
						responseStatus="SUCCESS";
						responseMessage=mobileReply.getString("OTPSMSSuccess");
						employeeDetail.put("isEMAIL", true);
						employeeDetail.put("isSMS", true);
					}
					else
					{
						responseStatus="SUCCESS";
						responseMessage=mobileReply.getString("OTPSMSFail");
						employeeDetail.put("isEMAIL", true);
						employeeDetail.put("isSMS", false);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// JSON errors and all other exceptions end the same way, as "Failed" with the message
			// "Error", which onPostExecute then shows in the error bar.
			e.printStackTrace();
			responseStatus="Failed";
			responseMessage="Error";
		}
		catch(Exception e)
		{
			responseStatus="Failed";
			responseMessage="Error";	
		}
	}
	
	private void sendOtpQuickAccess() 
	{
		try 
		{
			// Same reset as in sendOtpForMobileLogin, and for the same reason.
			replyMessage=null;
			responseMessage="";
			responseStatus="";
			String ParamName[] = { "polHolderID", "ClientId", "offEmail","Personal_Email", "MobNo","AccesstokenId" };
			String requestParams = AppUtils.buildJson(ParamName, new String[] {
					"" + policyHolderId, "" + clientId,"" + officialEmail, "" + personalEmail,"" + mobileNo, "" });
			String serviceURL = AppUtils.getServiceUrl(GenerateOtpActivity.this);
			String[] soapParamNames = { "JSonString", "Key", "IMEINO" };
			String[] soapParamValues = { "" + requestParams, encryptionKey,imeiNo };
			ServiceRequest service = new ServiceRequest();
			service.methodName = "SendOTPQuickAccess";
			service.paramNames = soapParamNames;
			service.paramValues = soapParamValues;
			service.requestType = 0;
			SoapClient soapClient=new SoapClient(serviceURL);
			responseMessage=soapClient.callService(service);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) 
			{
				Log.d("Generate Response",""+responseMessage); 	
			}
			if (responseMessage == null || responseMessage
					.equalsIgnoreCase("Network Error")) 
			{
				responseStatus = "Failed";
			}
			else 
			{
				JSONObject finalResult = new JSONObject(responseMessage);
				if(finalResult.has("requeststatus"))
				{
					JSONArray replyStatus=finalResult.getJSONArray("requeststatus");
					responseStatus=replyStatus.getJSONObject(0).getString("status");
					responseMessage=replyStatus.getJSONObject(0).getString("errormessage");
				}
				else
				{
					// A normal quick-access reply wraps the Email and SMS objects in the first
					// element of "replymessage".
					replyMessage=finalResult.getJSONArray("replymessage").getJSONObject(0);
					JSONObject emailReply=replyMessage.getJSONObject("Email");
					JSONObject mobileReply=replyMessage.getJSONObject("SMS");
					// Uses trim and contains rather than equals. Success on either channel sets
					// SUCCESS. If neither succeeds, responseStatus stays "" and responseMessage
					// still holds the raw reply text, which onPostExecute then shows in the error
					// bar.
					if(emailReply.getString("status").trim().contains("sucess"))
					{
						responseStatus="SUCCESS";
						employeeDetail.put("isEMAIL", true);
					}
					else
					{
						employeeDetail.put("isEMAIL", false);
					}
					if(mobileReply.getString("status").trim().contains("sucess"))
					{
						responseStatus="SUCCESS";
						employeeDetail.put("isSMS", true);
					}
					else
					{
						employeeDetail.put("isSMS", false);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			responseStatus="Failed";
			responseMessage="Error";
		}
		catch(Exception e)
		{
			responseStatus="Failed";
			responseMessage="Error";	
		}
	}
	
    private class SendOtpQuickAccessTask extends AsyncTask<Object, Object, Object> 
	{
		private final ProgressDialog progressDialog = new ProgressDialog(GenerateOtpActivity.this);
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... object) 
		{
			// Runs off the UI thread; the fields it writes are read in onPostExecute.
			sendOtpQuickAccess();
			return null;
		}

		@Override
		protected void onPostExecute(Object a) 
		{
			super.onPostExecute(a);
			if (GenerateOtpActivity.this != null) 
			{
				if (progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
				if (responseStatus.equalsIgnoreCase("SUCCESS")) 
				{	 
					responseBundle=new Bundle();
					responseBundle.putString("response", employeeDetail.toString());
					// Mirrors SendOtpMobileTask except that there is no LoginViaOTPActivity
					// branch, so success under that flag opens no screen.
					if(navigationFlag.equalsIgnoreCase("forgotPin"))
					{
						if(mobileCheckBox.isChecked())
						{
							showMessageDialog("OTP sent successfully on official email id and registered mobile number");
						}
						else
						{
							showMessageDialog("OTP sent successfully on official email id");
						}
					}
					else if (navigationFlag.equalsIgnoreCase("forgotPassword")) 
					{
						Intent verifyOTPIntent = new Intent(GenerateOtpActivity.this,VerifyOTPActivity.class);
						verifyOTPIntent.putExtra("from","forgotPassword");
						verifyOTPIntent.putExtras(responseBundle);
						startActivity(verifyOTPIntent);
					}
					else if (navigationFlag.equalsIgnoreCase("LoginActivity")) 
					{
						Intent verifyOTPIntent = new Intent(GenerateOtpActivity.this,VerifyOTPActivity.class);
						verifyOTPIntent.putExtra("from","fromprudent");
						verifyOTPIntent.putExtras(responseBundle);
						startActivity(verifyOTPIntent);
					}
				}
				else 
				{
					// Same session-end handling as the mobile task: the first member is marked
					// unverified and DemoActivity opens with CLEAR_TOP.
					if("Illigle Access.".equals(responseMessage) || "Session TimeOut".equals(responseMessage))
					{						
						MemberRecord activeRecord=MemberRecord.allMembers.get(0);
						activeRecord.setVerified(false);
						Intent loginIntent=new Intent(GenerateOtpActivity.this,DemoActivity.class);
						loginIntent.putExtra("from","fromprudent");
						loginIntent.putExtra("isSessionTimout",true);
						loginIntent.putExtra("msg",responseMessage);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						finish();
					}
					else
					{
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText(""+responseMessage);
						showErrorTemporarily();
					}
				}
			}
		}
	}
}
