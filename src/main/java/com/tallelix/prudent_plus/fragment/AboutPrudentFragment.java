/*
 * Shows an HTML description fetched from a SOAP service in a WebView, or an error message instead.
 * onCreateView wires the views and calls loadAboutContent, which starts LoadAboutTask only when
 * the network is available. The task shows a progress dialog and runs fetchAboutDetails on a
 * worker thread, which builds the request from the first MemberRecord. It passes its outcome back
 * through the shared status and aboutHtml fields rather than a return value. onPostExecute then
 * renders the decoded HTML, sends the user back to DemoActivity on a session error, or shows the
 * status text.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AboutPrudentFragment extends android.support.v4.app.Fragment {

	/**
	 * Written by fetchAboutDetails on the worker thread and read in onPostExecute. "SUCCESS" means
	 * aboutHtml is filled, and every caught failure sets "Failed".
	 */
	String status = "";
	String response = "";
	String extraText = "";
	String extraLabel = "";
	String extraValue = "";
	String policyHolderId = "";
	String clientId = "";
	String accessToken = "";
	String authType = "";
	/**
	 * Base64 text of the HTML description, set only when the response contains an "About Us"
	 * entry.
	 */
	String aboutHtml;

	ExpandableListView expandableList;

	ArrayList<Object> objects = new ArrayList<Object>();
	List<Object> objectList = new ArrayList<>();

	WebView webView;
	TextView errorMark;

	ArrayList<Object> items;

	public AboutPrudentFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.activity_aboutprudent, container, false);
		webView = (WebView) layout.findViewById(R.id.wvAboutPrudent);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		errorMark = (TextView) layout.findViewById(R.id.error_mark);
		expandableList = (ExpandableListView) layout.findViewById(R.id.expandableListView1);

		loadAboutContent();

		return layout;
	}

	private void loadAboutContent() {

		items = new ArrayList<Object>();

		// Offline, no request is made and the message appears both in the inline label and in a
		// dialog.
		if (AppUtils.isNetworkAvailable(getActivity())) {

			errorMark.setVisibility(View.GONE);

			new LoadAboutTask().execute();

		} else {

			errorMark.setVisibility(View.VISIBLE);
			errorMark.setText(getString(R.string.InternetConnection));

			showErrorDialog(getResources().getString(R.string.InternetConnection));
		}
	}

	/**
	 * The OK button only dismisses the dialog, and any exception from building or showing it is
	 * printed rather than thrown.
	 */
	public void showErrorDialog(String error)
	{
		try {

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
			builder.setMessage(error).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LoadAboutTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built when the task instance is constructed, so getActivity() must already return the
		 * host at that point.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog.setMessage(" Please wait...");
			progressDialog.show();
			// Outside touches can't dismiss the dialog, so it stays up until onPostExecute closes
			// it.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... urls) {
			fetchAboutDetails();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			super.onPostExecute(unused);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// There are three outcomes: decoded content, a session error that forces a return to
			// DemoActivity, or any other status shown as text.
			if (status.equalsIgnoreCase("SUCCESS")) {

				// The description arrives as Base64-encoded HTML
				byte[] data = Base64.decode(aboutHtml, Base64.DEFAULT);
				String text = null;
				try {
					text = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The decoded bytes are read as UTF-8 and loaded with an empty base URL.
				webView.loadDataWithBaseURL("", text,"text/html", "UTF-8", "");

			}
			else if(status.contentEquals("Illigle Access.") || status.contentEquals("Session TimeOut")){
				// The first member is marked unverified, and DemoActivity is started with the
				// status as its message. finishAffinity then closes every activity in this task.
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent i = new Intent(getActivity(), DemoActivity.class);
				i.putExtra("from","fromprudent");
				i.putExtra("isSessionTimout",true);
				i.putExtra("msg",status);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				getActivity().finishAffinity();
			}
			else{
				errorMark.setText(status);
				errorMark.setVisibility(View.VISIBLE);
			}
		}
	}

	public void fetchAboutDetails() {

		try {

			// Reads from the first member record. An empty list throws here, and the outer catch
			// sets status to "Failed".
			clientId = MemberRecord.allMembers.get(0).getClientId();
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			String remarks = MemberRecord.allMembers.get(0).getDeviceImei();
			authType = "A";

			String[] keys = {"ClientId", "AccesstokenId", "polHolderID"};
			// Concatenating with "" turns a null field into the text "null" instead of failing.
			String[] values = {clientId+"", accessToken+"", policyHolderId+""};

			String jsonString = "" + AppUtils.buildJson(keys, values);

			String method = "GetAboutPrudentDetails";
			String[] parameters = { "JsonString", "Key", "IMEINO" };
			// The JSON string travels alongside the fixed service key and the device IMEI as the
			// three SOAP parameters.
			String[] paramValues = { jsonString+"",AppConstants.SERVICE_KEY, remarks+""};

			String combined = AppUtils.getServiceUrl(getActivity().getApplicationContext());
			ServiceRequest ems = new ServiceRequest();
			ems.methodName = method;
			ems.paramNames = parameters;
			ems.paramValues = paramValues;
			ems.requestType = 0;

			SoapClient mcs = new SoapClient(combined);
			response = mcs.callService(ems);

			// The raw response is logged only when the debug flag is the string "true".
			if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
				Log.e("TEST", "About Eastgate Response : "+response);
			}

			try {

				JSONObject obj = new JSONObject(response);

				// The key is checked on the raw text. Its value is itself a JSON string, so it is
				// parsed a second time to reach "Desc".
				if(response.contains("About Us")){

					JSONObject objAbout = new JSONObject(obj.getString("About Us"));
					aboutHtml = objAbout.getString("Desc");
					status = "SUCCESS";

				}else{
					status = "Failed";
				}

			} catch (Exception e) {

				// A response that isn't valid JSON, or that lacks "Desc", ends up here as
				// "Failed".
				status = "Failed";
				e.printStackTrace();
			}

		} catch (Exception e) {

			status = "Failed";
			e.printStackTrace();
		}
	}
}
