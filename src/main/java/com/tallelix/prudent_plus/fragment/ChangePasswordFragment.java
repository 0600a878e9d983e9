/*
 * Lets the signed-in member change their password and then sends them on to the next screen. The
 * sign-in button's handler checks the three fields. If they pass, it starts ChangePasswordTask,
 * whose background step changePassword sends the ids of the first MemberRecord plus both passwords
 * to the ChangePassword SOAP method. changePassword leaves the outcome in the shared fields status
 * and response. onPostExecute reads them to show the result popup, send the user back to the start
 * screen on a session message, or show an inline error. The popup's OK button picks the profile,
 * PIN or main screen from the profile flag and the OTP preference.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.MyProfileActivity;
import com.tallelix.prudent_plus.PinActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment{

	EditText oldPasswordField,newPasswordField,reEnterPasswordField;
	TextView signInButton,errorText;
	/**
	 * status and response are written by changePassword on the background thread and read
	 * afterwards by onPostExecute and the popup's OK handler. encryptionKey is made once per view
	 * and sent as Key on every attempt while the view lives.
	 */
	String oldPassword,newPassword,confirmPassword,policyHolderId,clientId,accessTokenId,status,response,encryptionKey,otpConfigurable="";
	SharedPreferences prefs;
	Dialog popupDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_password, null);

		// "Y" means the current password has expired
		if(MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")){
			showAlert("Kindly change your password as your password is 90 days old");
		}

		encryptionKey = AppUtils.generateKey();

		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

		prefs = getActivity().getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
		// A missing preference reads as "", which the popup handler treats the same as any value
		// other than "Y".
		otpConfigurable = prefs.getString("strotpconfigurable", "");


		oldPasswordField = v.findViewById(R.id.edtxtCurrentPassword);
		newPasswordField = v.findViewById(R.id.edtxtNewPassword);
		reEnterPasswordField = v.findViewById(R.id.edtxtReEnterPassword);

		errorText = v.findViewById(R.id.txt_error);
		signInButton = v.findViewById(R.id.buttonSignIn);
		// Clears the text transformation so the label is drawn as written, for example without
		// all-caps.
		signInButton.setTransformationMethod(null);
		signInButton.setPaintFlags(signInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		ImageView imgCompanyLogo = v.findViewById(R.id.txtCompany);
		// Only the old-password field's font depends on a non-empty static content list; the other
		// four views get the font whatever the list holds.
		if(PolicyDetails2.staticContentList!=null && PolicyDetails2.staticContentList.size()>0)
		{
			oldPasswordField.setTypeface(mFont);
		}
		newPasswordField.setTypeface(mFont);
		reEnterPasswordField.setTypeface(mFont);
		errorText.setTypeface(mFont);
		signInButton.setTypeface(mFont);

		// All three fields follow the same pattern: the hint is blanked while the field has focus.
		// It is set back to a fixed text on blur, which replaces any hint from the layout.
		oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					oldPasswordField.setHint("");
				} else {
					oldPasswordField.setHint("OLD PASSWORD");
				}
			}
		});

		newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					newPasswordField.setHint("");
				} else {
					newPasswordField.setHint("NEW PASSWORD");
				}
			}
		});

		reEnterPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					reEnterPasswordField.setHint("");
				} else {
					reEnterPasswordField.setHint("RE-ENTER PASSWORD");
				}
			}
		});

		imgCompanyLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Any app that handles ACTION_VIEW may open this; if none exists, the
					// exception is caught and a toast is shown instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {

					Toast.makeText(getActivity(), "No Application can handle this request. \n" +
							" Please install web browser. ", Toast.LENGTH_LONG).show();
				}

			}
		});

		// The three request ids come from getPolicyHolderId, getClientId and getAccessToken of the first
		// record. Without a record they stay null, and "" + null would send the text "null".
		if(MemberRecord.allMembers.size() > 0){
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessTokenId = MemberRecord.allMembers.get(0).getAccessToken();
		} else {
			// finish() does not stop this method, so the listener below is still attached and the
			// view is still returned.
			getActivity().finish();
		}

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				oldPassword = oldPasswordField.getText().toString();

				newPassword = newPasswordField.getText().toString();

				confirmPassword = reEnterPasswordField.getText().toString();

				status = "";

				// The checks run in order and only the first failure is shown. Empty means exactly
				// "", so a field holding only spaces passes. The match of new and confirmed
				// password is case-sensitive: "Abc" against "abc" fails.
				if(oldPassword.equalsIgnoreCase("")){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Please Enter the Old Password");
				} else if(newPassword.equalsIgnoreCase("")){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Please Enter the New Password");
				} else if(confirmPassword.equalsIgnoreCase("")){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Please confirm the New Password");
				}  else if(!confirmPassword.equals(newPassword)){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("confirm password does not match with your new password.");
				} else {
					// A fresh task is made on each valid click, because an AsyncTask instance can
					// be executed only once.
					new ChangePasswordTask().execute();
				}
			}
		});

		return v;
	}

	public class ChangePasswordTask extends AsyncTask<Object, Object, Object>{

		/**
		 * Built with the activity current when the task is constructed, on the UI thread inside
		 * the click handler.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				getActivity());

		protected void onPreExecute() {
			// Hides an error left from the previous attempt before the new request starts.
			errorText.setVisibility(View.GONE);

			super.onPreExecute();
			this.dialog.setMessage(" Please wait...");
			this.dialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			changePassword();
			return null;
		}

		protected void onPostExecute(final Object result) {

			super.onPostExecute(result);
			// If the fragment is detached when the reply arrives, every UI step is skipped, the
			// dismissal of the progress dialog included.
			if (getActivity() == null) {
				return;
			}
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// A success shows the server's message in the popup. Otherwise the text in response
			// decides between sending the user back to the start screen and showing it inline.
			if(status.equalsIgnoreCase("SUCCESS")){
				showResultPopup(response);

			} else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {

				// Session is no longer valid: return to the start screen
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent myIntent = new Intent(getActivity(),
						DemoActivity.class);
				myIntent.putExtra("from","fromprudent");
				myIntent.putExtra("isSessionTimout",true);
				myIntent.putExtra("msg",response);
				myIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

				// Closes this activity and those below it in the same task, so the back button
				// cannot return to the expired session.
				getActivity().finishAffinity();
			} else {
				errorText.setVisibility(View.VISIBLE);
				// Holds the server's errormessage, the literal "Network Error", or "Error" after a
				// null reply or a parse failure.
				errorText.setText(""+response);
			}

		}
	}
	/**
	 * Builds a two-level request. The ids and both passwords become a JSON string via
	 * AppUtils.buildJson, which is sent as JSonString together with Key and an IMEINO that is
	 * always "" here. The method then parses the reply into status and response.
	 */
	private void changePassword(){
		String JsonString;
		String[] parameterNames2, parameterValues2;
		String imeiNoStr = "";
		try{
			String[] parameterNames1;
			String[] parameterValues1;
			parameterNames1 = new String[]{"polHolderID", "ClientId", "AccesstokenId", "NewPassword", "OldPassword"};
			// Commas in the passwords are sent as plus signs, so "ab,c" goes out as "ab+c". The
			// new password is read again from its field rather than taken from newPassword.
			parameterValues1 = new String[]{"" + policyHolderId,
					"" + clientId,
					"" + accessTokenId,
					""+newPasswordField.getText().toString().replace(",", "+"),
					""+ oldPassword.replace(",", "+")};

			JsonString = AppUtils.buildJson(parameterNames1,
					parameterValues1);

			String 	URL= AppUtils.getServiceUrl(getActivity());

			parameterNames2 = new String[]{"JSonString", "Key", "IMEINO"};
			parameterValues2 = new String[]{"" + JsonString,
					encryptionKey,
					imeiNoStr};

			ServiceRequest request = new ServiceRequest();
			request.methodName = "ChangePassword";
			request.paramNames = parameterNames2;
			request.paramValues = parameterValues2;
			request.requestType = 0;
			SoapClient cc = new SoapClient(URL);
			response = cc.callService(request);

			// The raw reply is logged only when the debug flag is the text "true", in any letter
			// case.
			if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
				Log.d("ChangePassword Response", ""+response);
			}

			// A reply with a requeststatus array is a failure, and its first element's
			// errormessage becomes the text shown. Any other JSON must carry a ChangePassword
			// string, which becomes the success message. Text that is not JSON, or lacks these
			// keys, falls into the catch blocks.
			if(response!=null && !response.equalsIgnoreCase("Network Error")){
				JSONObject jsonObj=new JSONObject(response);
				if(jsonObj.has("requeststatus")){
					JSONArray jsonArray=jsonObj.getJSONArray("requeststatus");
					status = "Failed";
					JSONObject jsonobject=jsonArray.getJSONObject(0);
					response=jsonobject.getString("errormessage");
				} else {
					JSONObject jsonObj1=new JSONObject(response);
					response=jsonObj1.getString("ChangePassword");
					status = "SUCCESS";
				}

			} else {
				status = "Failed";
				// A "Network Error" reply is kept unchanged as the message to show.
				if(response == null){
					response = "Error";
				}

			}


		} catch (JSONException e) {
			e.printStackTrace();
			// Both catch blocks give the same outcome, so every failure path leaves status
			// "Failed" and a non-null response.
			status = "Failed";
			response = "Error";
		}
		catch (Exception e) {
			e.printStackTrace();
			status = "Failed";
			response = "Error";
		}
	}
	/**
	 * Shows a one-button alert that OK closes. setCancelable(false) is applied to the dialog
	 * returned by show(). Any exception, for example with no activity attached, is swallowed and
	 * no alert appears.
	 */
	public void showAlert(String msg){
		try{
			AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
			aDialog.setMessage("" + msg)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								@SuppressLint("NewApi")
								public void onClick(DialogInterface dialogInterface,
													int i) {
									dialogInterface.dismiss();
								}
							}).show().setCancelable(false);

		} catch( Exception e) {

		}
	}

	/**
	 * Shows msg in a custom dialog using its own font. The OK button only routes onward when
	 * status is "SUCCESS" at the time of the tap.
	 */
	public void showResultPopup(String msg){
		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "font/bahnschrift_0.ttf");
		popupDialog = new Dialog(getActivity());
		popupDialog.setContentView(R.layout.popup_alert);
		TextView title = (TextView) popupDialog.findViewById(R.id.tvDetails);
		TextView tvMsg = (TextView) popupDialog.findViewById(R.id.tvMsg);
		final Button buttonOk = (Button) popupDialog.findViewById(R.id.btnClose);

		tvMsg.setText(""+msg);

		title.setTypeface(mFont);
		tvMsg.setTypeface(mFont);
		buttonOk.setTypeface(mFont);

		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				if(status.equalsIgnoreCase("SUCCESS")){
					// Profile not completed yet: open it first
					if(MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")){
						// Marks the first record with "Y" before the profile screen opens.
						MemberRecord.allMembers.get(0).setChangePasswordFlag("Y");
						Intent myIntent = new Intent(getActivity(),
								MyProfileActivity.class);
						myIntent.putExtra("from","fromprudent");
						startActivity(myIntent);
						getActivity().finish();
					} else {
						// With the OTP preference "Y", the user goes to PinActivity with isLogin
						// true; otherwise they go to the main activity.
						if(otpConfigurable.equalsIgnoreCase("Y")){
							Intent myIntent = new Intent(getActivity(), PinActivity.class);
							myIntent.putExtra("from","fromprudent");
							myIntent.putExtra("isLogin",true);
							startActivity(myIntent);
							getActivity().finish();

						} else{
							Bundle b = new Bundle();
							b.putInt("Position", 12);
							Intent myIntent = new Intent(getActivity(),
									MainActivity_new.class);
							myIntent.putExtra("from","fromprudent");
							myIntent.putExtra("position",12);
							startActivity(myIntent);
							getActivity().finish();
						}
					}
				}

			}
		});
		// Tapping outside does not close the popup, so the routing runs from the OK button.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();

	}
}
