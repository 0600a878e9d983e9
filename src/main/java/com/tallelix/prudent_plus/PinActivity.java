/*
 * Lets the user choose between the device's own lock screen ("smart lock") and an app-specific
 * custom PIN as the app lock, then records that choice. Saved flags and identifiers are read from
 * the "PinLockPrefs" preferences in initViews to set the starting selection. The Next button hands
 * off to selectSmartLock or selectCustomPin. Those start PIN screens, device-credential prompts or
 * security settings, each with its own request code. onActivityResult chains these steps, writes
 * the new lock flags, and may run FetchEmployeeTask. That task calls the employee-details service
 * off the UI thread, saves the returned ids and opens MainActivity_new.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends AppCompatActivity {
	private Toolbar toolbar;
	ImageView alertIcon, logOutIcon, toolBarIcon;
	TextView toolBarTitle, smartLockText, customPinText;
	Button nextButton;
	Activity activity = this;
	CheckBox smartLockCheckBox, customPinCheckBox;
	RelativeLayout smartLockLayout, customCheckLayout;
	/**
	 * The three lock flags hold "Y" when that option is active and "" otherwise. They are loaded
	 * once in initViews and are not reloaded after onActivityResult writes new values, so they
	 * describe the state when the screen opened. status and response are written by
	 * fetchEmployeeDetails on the worker thread and read in onPostExecute.
	 */
	String appLockFlag = "", customLockFlag = "", smartLockFlag = "", clientId,
			policyHolderId, gcmId, imei, response, status, pin = "", encryptionKey;
	PopupWindow fadePopup;
	/**
	 * Set from the "isLogin" and "isForgotPin" intent extras. Login mode finishes straight into
	 * the main screen after a lock is chosen. Forgot-PIN mode opens the set-PIN screen at once and
	 * closes the task when a confirmation is cancelled.
	 */
	boolean isLoginMode = false, isForgotPinMode = false;
	// Pref variables
	static SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set only when the "from" extra equals the expected marker, ignoring case.
		// Any other value ends the whole process with System.exit(0).
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String from = bundle.getString("from", "");
			if (from.equalsIgnoreCase("fromprudent")) {
				setContentView(R.layout.layout);
			} else {
				System.exit(0);
			}
		}

		prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
		// Must run after setContentView, because initViews looks up every view in the layout.
		initViews();
	}

	@Override
	public void onBackPressed() {
		// In forgot-PIN mode, Back only finishes this screen.
		if (isForgotPinMode) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isLoginMode = extras.getBoolean("isLogin", false);
			isForgotPinMode = extras.getBoolean("isForgotPin", false);
		}

		// Initialized the toolbar to the current page
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Finding the toolbar views
		alertIcon = (ImageView) findViewById(R.id.ivAlert);
		logOutIcon = (ImageView) findViewById(R.id.ivLogOut);
		toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
		toolBarIcon = (ImageView) findViewById(R.id.toolBarIcon);

		// Modify the toolbar title ,icons and visibility
		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.GONE);
		logOutIcon.setVisibility(View.GONE);
		toolBarTitle.setText("App Security");
		toolBarIcon.setImageDrawable(getResources().getDrawable(
				R.mipmap.menu_my_profile));

		nextButton = (Button) findViewById(R.id.btnnextapplock);
		customPinText = (TextView) findViewById(R.id.set_custom_pin);
		smartLockText = (TextView) findViewById(R.id.set_smart_lock);

		smartLockCheckBox = (CheckBox) findViewById(R.id.cbSmartLoack);
		customPinCheckBox = (CheckBox) findViewById(R.id.cbPin);
		customCheckLayout = (RelativeLayout) findViewById(R.id.customcheck);
		smartLockLayout = (RelativeLayout) findViewById(R.id.smartlockcheck);

		// The two checkbox listeners keep the options mutually exclusive. Checking one unchecks
		// the other, and that other box's listener then fires with false and resets its own
		// background. setChecked(true) on a box that is already checked does not re-notify, so
		// there is no loop.
		smartLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					smartLockCheckBox.setChecked(true);
					customPinCheckBox.setChecked(false);
					smartLockLayout.setBackgroundResource(R.drawable.bg_selected_lock);
					customCheckLayout.setBackgroundResource(R.drawable.bg_unselected_lock);
				} else {
					smartLockLayout
							.setBackgroundResource(R.drawable.bg_unselected_lock);
				}
			}
		});

		customPinCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							smartLockCheckBox.setChecked(false);
							customPinCheckBox.setChecked(true);
							smartLockLayout
									.setBackgroundResource(R.drawable.bg_unselected_lock);
							customCheckLayout
									.setBackgroundResource(R.drawable.bg_selected_lock);
						} else {
							customCheckLayout
									.setBackgroundResource(R.drawable.bg_unselected_lock);
						}

					}
				});

		// Checking the pin is set to device or not
		if (isLoginMode) {
			if (isDeviceSecure()) {
				smartLockCheckBox.setChecked(true);
				customPinCheckBox.setChecked(false);
				smartLockLayout
						.setBackgroundResource(R.drawable.bg_selected_lock);
				customCheckLayout
						.setBackgroundResource(R.drawable.bg_unselected_lock);
			} else {
				smartLockCheckBox.setChecked(false);
				customPinCheckBox.setChecked(false);
				smartLockLayout
						.setBackgroundResource(R.drawable.bg_unselected_lock);
				customCheckLayout
						.setBackgroundResource(R.drawable.bg_unselected_lock);
			}
		}

		prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
		appLockFlag = prefs.getString("strApplockflag", "");
		smartLockFlag = prefs.getString("strSmartlockflag", "");
		customLockFlag = prefs.getString("strCustomlockflag", "");
		clientId = prefs.getString("ClientId", "");
		policyHolderId = prefs.getString("PolHolderId", "");
		gcmId = prefs.getString("GCMID", "");
		imei = prefs.getString("imeino", "");
		// The stored PIN is kept encrypted in preferences and decrypted here into the pin field.
		pin = new SoapClient("").decryptSafely(prefs.getString("pin", ""));

		// A saved smart-lock flag wins over a saved custom-PIN flag. If both are empty, the
		// selection made above stays as it is. With a custom PIN already set, the option label
		// changes to "Change Pin".
		if (smartLockFlag.equalsIgnoreCase("Y")) {
			smartLockCheckBox.setChecked(true);
			customPinCheckBox.setChecked(false);
			smartLockLayout.setBackgroundResource(R.drawable.bg_selected_lock);
			customCheckLayout
					.setBackgroundResource(R.drawable.bg_unselected_lock);
		} else if (customLockFlag.equals("Y")) {
			customPinText.setText("Change Pin");
			smartLockCheckBox.setChecked(false);
			customPinCheckBox.setChecked(true);
			smartLockLayout.setBackgroundResource(R.drawable.bg_unselected_lock);
		customCheckLayout.setBackgroundResource(R.drawable.bg_selected_lock);
}
		// createConfirmDeviceCredentialIntent needs API 21 (Lollipop), so the smart-lock option is
		// hidden on older devices.
		if (Build.VERSION.SDK_INT < 21) {
			smartLockLayout.setVisibility(View.GONE);
		}

		// Forgot-PIN mode skips the choice and goes straight to setting a new PIN under request
		// code 0.
		if (isForgotPinMode) {
			Intent in = new Intent(PinActivity.this, SetPinActivitySample.class);
			in.putExtra("from", "fromprudent");
			startActivityForResult(in, 0);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// If neither box is checked, Next does nothing.
				if(smartLockCheckBox.isChecked())
				{
					selectSmartLock();
				}
				else if(customPinCheckBox.isChecked())
				{
					selectCustomPin();
				}
			}
		});
	}


	/**
	 * When a custom PIN already exists, the user must first confirm it (request 6). That result
	 * then leads to the same phone-lock popup as the else branch. Below Jelly Bean the else branch
	 * shows nothing.
	 */
	public void selectSmartLock()
	{

		smartLockLayout.setBackgroundResource(R.drawable.bg_selected_lock);
		customCheckLayout.setBackgroundResource(R.drawable.bg_unselected_lock);
		if (customPinCheckBox.isChecked()) {
			customPinCheckBox.setChecked(false);
			smartLockCheckBox.setChecked(true);
		}

		if (customLockFlag.equalsIgnoreCase("Y")) {
			startActivityForResult(new Intent(this,
					ConfirmPinActivitySample.class), 6);
		} else {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (km.isKeyguardSecure()) {
					showFadePopup();
					showAlertPopup(
							"Do you want to continue with your phone lock?",
							"Please Click ok to continue");

				} else {
					showFadePopup();
					showAlertPopup("You need to set phone lock",
							"Please Click ok to go to setting.");
				}
			}
		}
	}

	/**
	 * Three paths are possible. An existing custom PIN is confirmed (request 2) and then replaced
	 * (request 0). An existing smart lock requires the device credential (request 5) before a PIN
	 * is set (request 0). With no lock at all, the set-PIN screen opens directly. Below Lollipop
	 * the smart-lock path does nothing.
	 */
	public void selectCustomPin()
	{
		smartLockLayout.setBackgroundResource(R.drawable.bg_unselected_lock);
		customCheckLayout.setBackgroundResource(R.drawable.bg_selected_lock);
		if (customLockFlag.equalsIgnoreCase("Y")) { // If Custom pin or change pin
			// option was selected already
			// verifying the already set pin
			startActivityForResult(new Intent(this,
					ConfirmPinActivitySample.class), 2);
		} else {
			if (smartLockFlag.equalsIgnoreCase("Y")) {
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (km.isKeyguardSecure()) {
						Intent intent = km
								.createConfirmDeviceCredentialIntent(
										"Authentication required",
										"password");
						startActivityForResult(intent, 5);
					} else {
						showFadePopup();
						showAlertPopup("You need to set phone lock",
								"Please Click ok to go to setting.");
					}
				}

			} else { // no lock chosen yet: open set custom pin
				Intent in = new Intent(PinActivity.this,
						SetPinActivitySample.class);
				in.putExtra("from", "fromprudent");
				startActivityForResult(in, 0);

			}
		}

	}

	@SuppressLint("NewApi")
	public boolean isDeviceSecure() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		if (km.isKeyguardSecure()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each button dismisses fadePopup, so showFadePopup must be called first. Every call site in
	 * this class does that. OK confirms the device credential (request 241) if a secure lock
	 * exists, otherwise it opens security settings (request 4). Cancel restores the checkboxes
	 * from the saved flags.
	 */
	public void showAlertPopup(String headerTextValue, String msgValue) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.appsecurity_popup, null);
		// Held in a final local so the anonymous click listeners can reach the popup window.
		final PopupViews popupViews = new PopupViews();
		popupViews.headerText = (TextView) v.findViewById(R.id.tvheader);
		popupViews.messageText = (TextView) v.findViewById(R.id.tvmessage);
		popupViews.okButton = (Button) v.findViewById(R.id.btnok);
		popupViews.cancelButton = (Button) v.findViewById(R.id.btncancel);
		popupViews.closeIcon = (ImageView) v.findViewById(R.id.close);
		popupViews.headerText.setText("" + headerTextValue);
		popupViews.messageText.setText("" + msgValue);
		final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		popupViews.popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupViews.popupWindow.setOutsideTouchable(false);
		// The window is built focusable and then switched to non-focusable before it is shown.
		popupViews.popupWindow.setFocusable(false);
		popupViews.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupViews.closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupViews.popupWindow.dismiss();
				fadePopup.dismiss();
			}
		});
		popupViews.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupViews.popupWindow.dismiss();
				fadePopup.dismiss();
				try {
					// Below Lollipop, or when starting the intent throws, the user gets the same
					// "does not support" toast instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (km.isKeyguardSecure()) {
							Intent intent = km
									.createConfirmDeviceCredentialIntent(
											"Unlock Acme\nConfirm your screen pattern, pin or password.",
											"password");
							startActivityForResult(intent, 241);
						} else {
							Intent intent = new Intent(
									Settings.ACTION_SECURITY_SETTINGS);
							startActivityForResult(intent, 4);
						}
					} else {
						Toast.makeText(PinActivity.this,
								"Your device does not support this smart lock functionality", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(PinActivity.this,
							"Your device does not support this smart lock functionality", Toast.LENGTH_LONG).show();
				}
			}
		});
		popupViews.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupViews.popupWindow.dismiss();
				fadePopup.dismiss();
				if (smartLockFlag.equalsIgnoreCase("Y")) {
					smartLockCheckBox.setChecked(true);
					customPinCheckBox.setChecked(false);
				} else if (customLockFlag.equalsIgnoreCase("Y")) {
					customPinCheckBox.setChecked(true);
					smartLockCheckBox.setChecked(false);
				}

			}
		});
	}

	/**
	 * Plain holder for the alert popup's views and its window.
	 */
	class PopupViews {
		public TextView headerText, messageText;
		private PopupWindow popupWindow;
		Button okButton, cancelButton;
		ImageView closeIcon;
	}

	/**
	 * Shows a full-screen, non-focusable overlay behind the alert popup. The window is stored in
	 * fadePopup so the alert's button handlers can dismiss it. Each call replaces the field, so
	 * only the latest overlay can be dismissed through it.
	 */
	public PopupWindow showFadePopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fadepopup, null);

		fadePopup = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, false);
		// A gravity of 0 places the overlay at the top-left with no offset, and MATCH_PARENT
		// sizing covers the screen.
		fadePopup.showAtLocation(v, 0, 0, 0);
		fadePopup.setOutsideTouchable(false);
		return fadePopup;
	}

	// The pin screens (requests 0, 1, 2 and 6) report 0 when done and 1 when cancelled
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes used here: 241 is the device credential from the alert popup, 0 sets a
		// PIN, 2 confirms an existing PIN before changing it, 4 returns from security settings, 5
		// is the device credential before switching to a custom PIN, and 6 confirms the custom PIN
		// before switching to smart lock. Code 1 is also handled.
		switch (requestCode) {
			case 241:
				// The smart lock is confirmed, so its flag is saved and the custom flag cleared
				// before the details are fetched. No connectivity check is made on this path.
				if (resultCode == RESULT_OK) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("strApplockflag", "Y");
					editor.putString("strSmartlockflag", "Y");
					editor.putString("strCustomlockflag", "");
					editor.commit();
					new FetchEmployeeTask().execute();
				}
				break;
			case 0:
				// A new PIN was saved, so the custom-PIN flags are recorded. Login mode goes
				// directly to the main screen at position 12. Otherwise the details are fetched
				// only when a network is available.
				if (resultCode == 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("strApplockflag", "Y");
					editor.putString("strSmartlockflag", "");
					editor.putString("strCustomlockflag", "Y");
					editor.commit();
					if (isLoginMode) {
						Bundle bundle = new Bundle();
						bundle.putInt("Position", 12);
						Intent intent = new Intent(getApplicationContext(),
								MainActivity_new.class);
						intent.putExtra("from", "fromprudent");
						intent.putExtra("position", 12);
						startActivity(intent);
						finish();
					} else {
						boolean isInternetConnected = AppUtils
								.isNetworkAvailable(getApplicationContext());
						if (isInternetConnected) {
							new FetchEmployeeTask().execute();
						} else {
							AppUtils.showAlert(activity, getResources()
									.getString(R.string.InternetConnection));
						}
					}

				} else if (resultCode == 1) {
					// Set-PIN was cancelled, so the screen is rebuilt from its original intent,
					// which re-reads the saved flags.
					restartActivity();
				}
				break;

			case 1:
				// The old PIN was verified, so a new one is requested. On cancel, the boxes return
				// to the saved choice, and forgot-PIN mode closes every activity in the task.
				if (resultCode == 0) {
					Intent intent = new Intent(PinActivity.this,
							SetPinActivitySample.class);
					intent.putExtra("from", "fromprudent");
					startActivityForResult(intent, 0);
				} else if (resultCode == 1) {
					Toast.makeText(PinActivity.this, "Pin change cancelled",
							Toast.LENGTH_SHORT).show();
					if (smartLockFlag.equalsIgnoreCase("Y")) {
						smartLockCheckBox.setChecked(true);
						customPinCheckBox.setChecked(false);
					} else if (customLockFlag.equalsIgnoreCase("Y")) {
						customPinCheckBox.setChecked(true);
						smartLockCheckBox.setChecked(false);
					}
					if (isForgotPinMode) {
						finishAffinity();
						finish();
					}
				}
				break;
			case 2:
				// The existing PIN was verified. With a custom PIN on record the user sets a new
				// one; otherwise the phone-lock popup is shown as in selectSmartLock.
				if (resultCode == 0) {
					if (customLockFlag.equalsIgnoreCase("Y")) {
						Intent in = new Intent(PinActivity.this,
								SetPinActivitySample.class);
						in.putExtra("from", "fromprudent");
						startActivityForResult(in, 0);
					} else {
						KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						if (km.isKeyguardSecure()) {
							showFadePopup();
							showAlertPopup(
									"Do you want to continue with your phone lock?",
									"Please Click ok to continue");
						} else {
							showFadePopup();
							showAlertPopup("You need to set phone lock",
									"Please Click ok to go to setting.");
						}
					}
				} else if (resultCode == 1) {
					Toast.makeText(PinActivity.this,
							"Pin confirm cancelled :|", Toast.LENGTH_SHORT)
							.show();
					if (smartLockFlag.equalsIgnoreCase("Y")) {
						smartLockCheckBox.setChecked(true);
						customPinCheckBox.setChecked(false);
					} else if (customLockFlag.equalsIgnoreCase("Y")) {
						customPinCheckBox.setChecked(true);
						smartLockCheckBox.setChecked(false);
					}
					if (isForgotPinMode) {
						finishAffinity();
						finish();
					}
				}
				break;
			case 4:
				// The result code is ignored. The lock screen is re-checked after the user returns
				// from settings, and if still no secure lock exists, nothing is saved and the
				// screen stays as it was.
				if(isDeviceSecure()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("strApplockflag", "Y");
					editor.putString("strSmartlockflag", "Y");
					editor.putString("strCustomlockflag", "");
					editor.commit();
					if(isLoginMode) {
						Bundle bundle = new Bundle();
						bundle.putInt("Position", 12);
						Intent intent = new Intent(getApplicationContext(),
								MainActivity_new.class);
						intent.putExtra("from", "fromprudent");
						intent.putExtra("position", 12);
						startActivity(intent);
						finish();
					} else {
						new FetchEmployeeTask().execute();
					}
				}
				break;
			case 5:
				// The device credential was confirmed, so the user may now set a custom PIN. A
				// cancelled prompt does nothing.
				if (resultCode == RESULT_OK) {
					Intent in = new Intent(PinActivity.this,
							SetPinActivitySample.class);
					in.putExtra("from", "fromprudent");
					startActivityForResult(in, 0);
				}
				break;

			case 6:
				// The custom PIN was confirmed, so the switch to smart lock continues through the
				// phone-lock popup.
				if (resultCode == 0) {
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					if (km.isKeyguardSecure()) {
						showFadePopup();
						showAlertPopup(
								"Do you want to continue with your phone lock?",
								"Please Click ok to continue");

					} else {
						showFadePopup();
						showAlertPopup("You need to set phone lock",
								"Please Click ok to go to setting.");
					}
				} else if (resultCode == 1) {
					Toast.makeText(PinActivity.this,
							"Pin confirm cancelled :|", Toast.LENGTH_SHORT)
							.show();
					if (smartLockFlag.equalsIgnoreCase("Y")) {
						smartLockCheckBox.setChecked(true);
						customPinCheckBox.setChecked(false);
					} else if (customLockFlag.equalsIgnoreCase("Y")) {
						customPinCheckBox.setChecked(true);
						smartLockCheckBox.setChecked(false);
					}
					if (isForgotPinMode) {
						finishAffinity();
						finish();
					}
				}
				break;
		}

	}

	/**
	 * The same intent is reused, so its extras, including "from" and the mode flags, carry over to
	 * the new instance.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	// Fetches the employee details from the service and saves them
	public void fetchEmployeeDetails() {
		try {
			response = "";
			status = "";
			// Two keys are generated. encryptionKey is sent as the "Key" parameter, and key builds
			// the SoapClient.
			encryptionKey = AppUtils.generateKey();
			String reqParams = AppUtils.buildJson(
					new String[]{"Client_Id", "ph_id", "GCMID",
							"DeviceType"},
					new String[]{clientId + "", policyHolderId + "",
							gcmId + "", "A"});
			String key = AppUtils.generateKey();
			String[] paramNames = new String[]{"jsonString", "Key", "IMEINO"};
			String[] paramValues = new String[]{reqParams + "", encryptionKey,
					imei};
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = "EmployeeDetailsForQuickAccess";
			serviceRequest.paramNames = paramNames;
			serviceRequest.paramValues = paramValues;
			serviceRequest.requestType = 0;
			SoapClient request = new SoapClient(key);
			response = request
					.callService(serviceRequest);
			// Only the response length is logged, never its content.
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Login Response", "length " + (response != null ? response.length() : 0));
			}
			if (response != null
					&& !response.equalsIgnoreCase("Network Error")) {
				JSONObject resPonseObject = new JSONObject(response);
				if (resPonseObject.has("requeststatus")) {
					// Only the first status entry is read, and response is replaced by its error
					// message.
					JSONArray jArray = resPonseObject.getJSONArray("requeststatus");
					status = jArray.getJSONObject(0).getString("status");
					response = jArray.getJSONObject(0).getString("errormessage");

				} else {
					status = "SUCCESS";

					// The shared member list is replaced before any fields are read. A missing key
					// below throws, which sets status to "Failed" and leaves the list empty.
					MemberRecord.allMembers = new ArrayList<MemberRecord>();
					JSONObject employeeDetailObject = resPonseObject.getJSONObject("employeedetail");
					JSONObject policyFlagObject = resPonseObject.getJSONObject("PolicyFlag");
					JSONObject flexiFlagObject = resPonseObject.getJSONObject("FLEXIFLAG");

					MemberRecord member = new MemberRecord();
					member.setClientId(employeeDetailObject.getString("ClientID"));
					member.setPolicyHolderId(employeeDetailObject.getString("Polholderid"));
					member.setEmployeeName(employeeDetailObject.getString("name"));
					member.setFeedbackUserName(employeeDetailObject.getString("feedback_username"));
					member.setClientName(employeeDetailObject.getString("client"));
					member.setAddress(employeeDetailObject.getString("address"));
					member.setEmail(employeeDetailObject.getString("email"));
					member.setClaimIntimationFlag(employeeDetailObject.getString("claimIntimationFlag"));
					member.setEmpCode(employeeDetailObject.getString("EmpCode"));
					member.setLoginStatus(employeeDetailObject.getString("LoginStatus"));
					member.setProfileCompleteFlag(employeeDetailObject.getString("ProfileComp"));
					member.setChangePasswordConfig(employeeDetailObject.getString("ChangePwdCofig"));
					member.setChangePasswordFlag(employeeDetailObject.getString("ChangePwd"));
					member.setAccessToken(employeeDetailObject.getString("AccessToken"));
					member.setDeviceImei(imei + "");
					member.setFeedbackFlag(employeeDetailObject.getString("FeedbackFlag"));
					member.setGmcFlag(policyFlagObject.getString("GMC"));
					member.setGpaFlag(policyFlagObject.getString("GPA"));
					member.setGtlFlag(policyFlagObject.getString("GTL"));
					member.setVoluntaryPolicyFlag(policyFlagObject.getString("Voluntary_Pol"));
					member.setTopUpFlag(policyFlagObject.getString("TopUp"));

					// A member built from this call starts unverified with a blank password.
					member.setVerified(false);
					member.setLoginPassword("");

					member.setGmcFlexiFlag(flexiFlagObject.getString("GMCFLEXI"));
					member.setGpaFlexiFlag(flexiFlagObject.getString("GPAFLEXI"));
					member.setGtlFlexiFlag(flexiFlagObject.getString("GTLFLEXI"));
					member.setFlexiFlag(flexiFlagObject.getString("FLEXI"));

					MemberRecord.allMembers.add(0, member);
					// saving all parames to pref
					prefsEditor = prefs.edit();
					prefsEditor.putString("ClientId", employeeDetailObject.getString("ClientID"));
					prefsEditor.putString("PolHolderId", employeeDetailObject.getString("Polholderid"));
					prefsEditor.putString("GCMID", gcmId);
					prefsEditor.putString("imeino", imei);
					prefsEditor.commit();
				}
			} else {
				status = "Failed";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status = "Failed";
			response = "Error";
		} catch (Exception e) {
			e.printStackTrace();
			status = "Failed";
			response = "Error";
		}
	}

	/**
	 * onPreExecute shows a blocking progress dialog on the UI thread, and doInBackground runs the
	 * network call. onPostExecute then either opens the main screen at position 12 or shows a
	 * retry toast.
	 */
	private class FetchEmployeeTask extends AsyncTask<Object, Object, Object> {
		/**
		 * The dialog is created with the task instance, and an AsyncTask runs only once, so every
		 * fetch needs a new FetchEmployeeTask.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(PinActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			this.progressDialog.setMessage("Please wait...");
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			fetchEmployeeDetails();
			return null;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog is dismissed only if still showing, which avoids dismissing an already
			// closed dialog.
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// status is always set by fetchEmployeeDetails before this runs, so any value other
			// than "SUCCESS" (server status or "Failed") leads to the toast.
			if (status.equalsIgnoreCase("SUCCESS")) {

				Bundle bundle = new Bundle();
				bundle.putInt("Position", 12);
				Intent intent = new Intent(getApplicationContext(),
						MainActivity_new.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("position", 12);
				startActivity(intent);
				finish();

			} else {
				Toast.makeText(PinActivity.this,
						"Unable to fetch details. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
