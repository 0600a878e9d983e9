/*
 * Shows the logged-in member's downloadable documents, split into up to three tabs. onCreateView
 * binds the views and reads the ids and token from the first entry of MemberRecord.allMembers.
 * When online it starts DownloadTask; otherwise it shows a connection message. The task's
 * background step calls loadDocuments, which makes a GetDownloadListV2 SOAP call and fills the
 * motor, personal and travel lists plus the status and resultMessage fields. onPostExecute then
 * reads those fields on the UI thread to show tabs, return to login or show an error, and showTab
 * swaps the indicator, icons and list adapter for tab 1, 2 or 3.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.DocumentAdapter;
import com.tallelix.prudent_plus.model.DocumentEntry;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.NetworkUtil;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {

	ListView downloadList;
	String polHolderId, clientId;
	/**
	 * Written by loadDocuments on the background thread and read by onPostExecute afterwards;
	 * status ends as "SUCCESS", "Failed" or empty, and resultMessage holds the raw reply or an
	 * error text.
	 */
	String status, resultMessage;
	View rootView;
	/**
	 * gmcTab, gpaTab and gtlTab map to showTab ids 1, 2 and 3, and so to the motor, personal and
	 * travel lists.
	 */
	LinearLayout gmcTab, gpaTab, gtlTab, tabLayout;
	ImageView gmcIcon, gpaIcon, gtlIcon, gmcIndicator, gpaIndicator,
			gtlIndicator;
	ExpandableListView expandableList;
	TextView errorView;
	String accessToken;
	/*
	 * Views
	 */
	View marginView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_download, container,
				false);
		downloadList = (ListView) rootView.findViewById(R.id.listdownload);
		expandableList = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView1);
		tabLayout = (LinearLayout) rootView.findViewById(R.id.lltab);
		gmcTab = (LinearLayout) rootView.findViewById(R.id.llGmc);
		gpaTab = (LinearLayout) rootView.findViewById(R.id.llGpa);
		gtlTab = (LinearLayout) rootView.findViewById(R.id.llGtl);
		gmcIcon = (ImageView) rootView.findViewById(R.id.ivGmc);
		gpaIcon = (ImageView) rootView.findViewById(R.id.ivGpa);
		gtlIcon = (ImageView) rootView.findViewById(R.id.ivGtl);
		gmcIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorGmc);
		gpaIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorGpa);
		gtlIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorGtl);
		marginView = rootView.findViewById(R.id.viewMargin);
		errorView = (TextView) rootView.findViewById(R.id.error_mark);
		tabLayout.setVisibility(View.VISIBLE);
		/*
		 * Get parameters from the logged-in member
		 */
		polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
		// The member's state, postal code and nominee name fields carry the policy holder id, client id
		// and access token here. allMembers must have at least one entry, because this code is not
		// inside a try.
		clientId = MemberRecord.allMembers.get(0).getClientId();
		accessToken = MemberRecord.allMembers.get(0).getAccessToken();
		// Offline, no task runs, so the lists stay empty; tabLayout is still visible and a tab
		// click only shows an empty list.
		if (NetworkUtil.isOnline(getActivity())) {
			errorView.setVisibility(View.GONE);
			downloadList.setVisibility(View.VISIBLE);
			new DownloadTask().execute();
		} else {
			errorView.setVisibility(View.VISIBLE);
			errorView
					.setText(getResources().getString(
							R.string.InternetConnection));
			downloadList.setVisibility(View.GONE);
		}

		// Tab clicks only switch the displayed list through showTab; they never reload from the
		// service.
		gmcTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		gpaTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(2);

			}
		});
		gtlTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(3);

			}
		});
		return rootView;
	}

	/*
	 * Document List
	 */
	List<DocumentEntry> allDocuments = new ArrayList<DocumentEntry>(),
			motorDocuments = new ArrayList<DocumentEntry>(),
			personalDocuments = new ArrayList<DocumentEntry>(),
			travelDocuments = new ArrayList<DocumentEntry>();

	/*
	 * Loads the document list from the service and sorts it by type
	 */
	@SuppressLint("LongLogTag")
	private void loadDocuments() {
		try {
			// Reset so that a reply with no entries leaves status empty, which onPostExecute does
			// not treat as success.
			resultMessage = "";
			status = "";
			String inputString;
			// The JSON payload repeats the ids and token; the "" + concatenation turns a null
			// field into the text "null" rather than passing null.
			inputString = AppUtils.buildJson(new String[] { "ClientId",
					"polHolderID", "AccesstokenId" }, new String[] {
					"" + clientId,
					"" + polHolderId,"" + accessToken });
			String url = AppUtils.getServiceUrl(getActivity());
			String inputKey[] = { "JsonString", "polHolderID", "ClientId",
					"Key", "IMEINO" };
			String inputValue[] = { "" + inputString, "" + polHolderId,
					"" + clientId, AppConstants.SERVICE_KEY,"" + MemberRecord.allMembers.get(0).getDeviceImei() };
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = "GetDownloadListV2";
			serviceRequest.paramNames = inputKey;
			serviceRequest.paramValues = inputValue;
			serviceRequest.requestType = 0;
			SoapClient soapClient = new SoapClient(url);
			resultMessage = soapClient.callService(serviceRequest);
			// A null reply or the client's "Network Error" text counts as a failure; in the latter
			// case resultMessage keeps that text for the error view.
			if (resultMessage != null && !resultMessage.equalsIgnoreCase("Network Error")) {
				JSONObject jObj = new JSONObject(resultMessage);
				// A requeststatus key marks a service-side error; only the first element's
				// errormessage is kept, and texts such as "Session TimeOut" from here drive the
				// login redirect in onPostExecute.
				if (jObj.has("requeststatus")) {
					JSONArray jArr = jObj.getJSONArray("requeststatus");
					status = "Failed";
					resultMessage = jArr.getJSONObject(0).getString(
							"errormessage");
				} else {
					// Convert JSONString to JSONObject
					JSONObject jsnobject = new JSONObject(resultMessage);
					// Each entry is keyed "Document List" followed by its index
					for (int i = 0; i < jsnobject.length(); i++) {
						// Keys must run from "Document List0" to one less than the key count; with
						// three keys, i goes 0, 1, 2. A missing or differently named key throws
						// JSONException, which ends as Failed/Error below.
						JSONObject jsonObjectDocument = jsnobject
								.getJSONObject("Document List" + i);
						DocumentEntry documentEntry = new DocumentEntry(
								jsonObjectDocument.getString("ll_nm"),
								jsonObjectDocument.getString("ll_file_nm"),
								jsonObjectDocument.getString("ll_type"));
						// Matching ignores case: "M" or an empty type goes to motor, "P" to
						// personal, "T" to travel, and any other type is read but placed in no
						// list. An empty type meets the first test, so it always lands in motor.
						if (jsonObjectDocument.getString("ll_type")
								.equalsIgnoreCase("M")
								|| jsonObjectDocument.getString("ll_type")
										.equalsIgnoreCase(""))
							motorDocuments.add(documentEntry);
						else if (jsonObjectDocument.getString("ll_type")
								.equalsIgnoreCase("P")
								|| jsonObjectDocument.getString("ll_type")
										.equalsIgnoreCase(""))
							personalDocuments.add(documentEntry);
						else if (jsonObjectDocument.getString("ll_type")
								.equalsIgnoreCase("T")
								|| jsonObjectDocument.getString("ll_type")
										.equalsIgnoreCase(""))
							travelDocuments.add(documentEntry);
						// Set per entry, so an object with no keys leaves status empty and the
						// success branch is skipped even though resultMessage holds the raw reply.
						status = "SUCCESS";
					}
				}
			} else {
				status = "Failed";
			}
		} catch (JSONException e) {
			// Any parse or call failure ends as status "Failed" with resultMessage "Error", which
			// onPostExecute shows in the error view.
			e.printStackTrace();
			status = "Failed";
			resultMessage = "Error";
		} catch (Exception e) {
			status = "Failed";
			resultMessage = "Error";
			e.printStackTrace();
		}
	}

	/*
	 * AsyncTask that loads the document list
	 */

	private class DownloadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built when the task is constructed in onCreateView, so it uses the activity attached at
		 * that moment.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage(" Please wait...");

			this.progressDialog.show();
			// Not cancelable, so the user cannot dismiss it during the call; only onPostExecute
			// dismisses it.
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setCancelable(false);
		}

		// don't do any UI stuff here
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; results reach onPostExecute only through the fragment's
			// fields and lists.
			loadDocuments();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the fragment was detached while the call ran, nothing is touched, the dialog
			// included.
			if (getActivity() != null) {
				if (this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}

				if (status.equalsIgnoreCase("SUCCESS")
						&& !resultMessage.equalsIgnoreCase("")) {
					// Show a tab for each non-empty document group and select the first one
					int tabCount=0, activeTabId=0;
					tabLayout.setVisibility(View.VISIBLE);
					// activeTabId keeps the first non-empty group in the order motor, personal,
					// travel. Example: motor empty, personal with 2 entries and travel with 1 give
					// tabCount 2 and tab 2 selected, and marginView is hidden.
					if (motorDocuments != null && motorDocuments.size() > 0) {
						marginView.setVisibility(View.GONE);
						gmcTab.setVisibility(View.VISIBLE);
						tabCount ++;
						activeTabId=1;
					} else
						gmcTab.setVisibility(View.GONE);
					if (personalDocuments != null
							&& personalDocuments.size() > 0) {
						marginView.setVisibility(View.GONE);
						tabCount++;
						gpaTab.setVisibility(View.VISIBLE);
						if (activeTabId!=1)
						activeTabId=2;
					} else
						gpaTab.setVisibility(View.GONE);
					if (travelDocuments != null
							&& travelDocuments.size() > 0) {
						marginView.setVisibility(View.GONE);
						tabCount++;
						gtlTab.setVisibility(View.VISIBLE);
						if (activeTabId!=1 && activeTabId!=2)
						activeTabId=3;
					} else
						gtlTab.setVisibility(View.GONE);
					// The weight sum equals the visible tab count so the visible tabs share the
					// row. If every group is empty, as with entries only of type "X", tabCount and
					// activeTabId stay 0 and showTab(0) changes nothing.
					tabLayout.setWeightSum(tabCount);
					showTab(activeTabId);

				} else if (resultMessage.contentEquals("Illigle Access.")
						|| resultMessage.contentEquals("Session TimeOut")) {
					/*
					 * Session Timeout & Illigal Access
					 */
					MemberRecord.allMembers.get(0).setVerified(false);
					// Only these exact, case-sensitive texts lead here; verified was cleared
					// first, then LoginActivity receives the message, and CLEAR_TOP with finish()
					// removes this screen.
					Intent fluIntent = new Intent(getActivity(), LoginActivity.class);
					fluIntent.putExtra("from", "fromprudent");
					fluIntent.putExtra("isSessionTimout", true);
					fluIntent.putExtra("msg", resultMessage);
					fluIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(fluIntent);
					getActivity().finish();
				} else {
					// Other failures hide the tabs and list and show resultMessage, such as the
					// service's errormessage, "Network Error" or "Error".
					tabLayout.setVisibility(View.GONE);
					/*
					 * Non illigal Error
					 */
					errorView.setText(resultMessage);
					errorView.setVisibility(View.VISIBLE);
					downloadList.setVisibility(View.GONE);
				}
			}
		}

	}

	/*
	 * Click Tabs
	 * 
	 * @param tabId: 1 for GMC, 2 for GPA, 3 for GTl
	 */
	public void showTab(int tabId) {
		// Each case shows one indicator, gives its icon the red image and the others grey, and
		// sets a new DocumentAdapter over that tab's list; any other id does nothing.
		switch (tabId) {
		case 1: {
			gmcIndicator.setVisibility(View.VISIBLE);
			gpaIndicator.setVisibility(View.INVISIBLE);
			gtlIndicator.setVisibility(View.INVISIBLE);
			gmcIcon.setImageResource(R.drawable.gmc_red);
			gpaIcon.setImageResource(R.drawable.gpa_grey);
			gtlIcon.setImageResource(R.drawable.gtl_grey);
			DocumentAdapter documentAdapter = new DocumentAdapter(getActivity(), motorDocuments);
			downloadList.setAdapter(documentAdapter);
			break;
		}
		case 2: {
			gmcIndicator.setVisibility(View.INVISIBLE);
			gpaIndicator.setVisibility(View.VISIBLE);
			gtlIndicator.setVisibility(View.INVISIBLE);
			gmcIcon.setImageResource(R.drawable.gmc_grey);
			gpaIcon.setImageResource(R.drawable.gpa_red);
			gtlIcon.setImageResource(R.drawable.gtl_grey);
			DocumentAdapter documentAdapter = new DocumentAdapter(getActivity(), personalDocuments);
			downloadList.setAdapter(documentAdapter);
			break;
		}
		case 3: {
			gmcIndicator.setVisibility(View.INVISIBLE);
			gpaIndicator.setVisibility(View.INVISIBLE);
			gtlIndicator.setVisibility(View.VISIBLE);
			gmcIcon.setImageResource(R.drawable.gmc_grey);
			gpaIcon.setImageResource(R.drawable.gpa_grey);
			gtlIcon.setImageResource(R.drawable.gtl_red);
			DocumentAdapter documentAdapter = new DocumentAdapter(getActivity(), travelDocuments);
			downloadList.setAdapter(documentAdapter);
			break;
		}
		default:
			break;
		}
	}

}
