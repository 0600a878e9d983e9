/*
 * Shows the signed-in member's alerts in an expandable list, and marks an alert read on the server
 * when an unread one is opened. When the view is created, FetchAlertsTask calls the GetAlerts SOAP
 * method off the main thread. It fills alertItems, publishes that list to AlertItem.alertList and
 * gives AlertAdapter an array with one child per group holding the detail text. Tapping an unread
 * group stores its id in the alertId field and runs UpdateStatusTask, whose background step
 * fetchAlertStatus sets the shared requestStatus field that the task reads afterwards. Both
 * requests take credentials from the first entry of MemberRecord.allMembers, and a session error
 * from GetAlerts sends the user back to DemoActivity.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.AlertGroupViewHolder;
import com.tallelix.prudent_plus.model.AlertItem;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.model.WebViewHolder;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertNotificationFragment extends android.support.v4.app.Fragment {

	View rootView;
	TextView errorMark;
	ExpandableListView expandableList;
	/**
	 * Alerts in the order the server's keys were read; index i matches group i of the list, so the
	 * click handler and UpdateStatusTask look alerts up by group position.
	 */
	List<AlertItem> alertItems = new ArrayList<AlertItem>();
	/**
	 * These fields are shared between the UI thread and the background tasks. The group click
	 * writes alertId before UpdateStatusTask starts, and fetchAlertStatus reads it.
	 * fetchAlertStatus writes requestStatus for UpdateStatusTask.onPostExecute, and
	 * FetchAlertsTask's background step sets errorMessage for its own onPostExecute.
	 */
	String clientId, accessToken, responseJson, errorMessage,
			requestType="", policyHolderId="", alertId, sessionMessage = "", alertName,requestStatus;
	/**
	 * One row per alert, each with a single column that holds that alert's detailed content.
	 */
	String[][] groupData;
	AlertAdapter adapter;
	/**
	 * Holder of the most recently inflated child row; getChildView replaces it on every call.
	 */
	WebViewHolder detailHolder;
	public AlertNotificationFragment() {
		// Required empty public constructor
		clientId = "";
		accessToken = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_alert_notification, null);

		// setupViews looks up views in rootView, so it must run after the inflation above.
		setupViews();

		return rootView;
	}

	// Setup all the views here
	private void setupViews() {

		// views
		errorMark = (TextView) rootView.findViewById(R.id.error_mark);
		expandableList = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView1);

		if (AppUtils.isNetworkAvailable(getActivity()) == true) {

			errorMark.setVisibility(View.GONE);

			// Cleared before each fetch so that a recreated view does not append a second copy of
			// the alerts kept by this fragment instance.
			alertItems.clear();
			new FetchAlertsTask().execute();
		} else {

			errorMark.setVisibility(View.VISIBLE);
			errorMark.setText(getResources().getString(R.string.InternetConnection));
			expandableList.setVisibility(View.GONE);
		}

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Clicking an expanded group collapses it here, and the method then returns false,
				// so the list's default click handling still runs afterwards.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					// An alert already read (status Y) is expanded here, and true is returned to
					// consume the click. An unread alert is first reported to the server, and
					// UpdateStatusTask expands it once the update succeeds; with no network
					// nothing is sent.
					if (alertItems.get(groupPosition).getAlertStatus()
							.equalsIgnoreCase("Y")) {
						parent.expandGroup(groupPosition);
						return true;
					} else {
						if (AppUtils.isNetworkAvailable(getActivity()) == true) {
							// Stored in the fragment field because fetchAlertStatus reads that
							// field, not the task's own copy.
							alertId = String.valueOf(alertItems
									.get(groupPosition).getAlertId());
							new UpdateStatusTask(alertId,
									parent, groupPosition).execute();
						}
					}
				}

				return false;
			}
		});
	}

	/**
	 * Marks one alert read on the server and, on success, sets its local status to Y and expands
	 * its group. The progress dialog is created when the task is constructed, so the task must be
	 * built while the fragment is attached to an activity.
	 */
	private class UpdateStatusTask extends AsyncTask<Void, Void, Void> {

		ExpandableListView expandableList;
		String alertId, result;
		int groupIndex;
		private final ProgressDialog progressDialog = new ProgressDialog(
				getActivity());

		public UpdateStatusTask(String alertId,
				ExpandableListView expandableList, int groupIndex) {

			this.alertId = alertId;
			this.expandableList = expandableList;
			this.groupIndex = groupIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Sending...");
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			// Neither an outside touch nor the back key can close this dialog, so the user waits
			// until onPostExecute dismisses it.
			progressDialog.setCancelable(false);

		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Keeps the error text returned by fetchAlertStatus, which is empty on success.
			result = fetchAlertStatus();
			return null;
		}

		protected void onPostExecute(Void result) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The outcome is taken from the shared field that fetchAlertStatus reset and then set
			// during this run, not from the task's own result.
			if (requestStatus.equalsIgnoreCase("SUCCESS")) {
				//Updating the status of Alert to Already Read
				alertItems.get(groupIndex).setAlertStatus(
						"Y");
				expandableList.expandGroup(groupIndex);
				// Refreshing the adapter redraws the group through getGroupView, which now shows
				// it with the read layout.
				adapter.notifyDataSetChanged();
			} else {
				// this.result is needed because the Void parameter named result hides the field
				// and is always null here.
				showMessage("" + this.result);
			}
		}

	}

	/**
	 * Sends UpdateAlertStatus for the alert in the alertId field. It returns an error message,
	 * empty on success, and leaves SUCCESS or Failed in requestStatus. It does blocking network
	 * I/O and runs on a background thread. If MemberRecord.allMembers is empty, get(0) throws, and
	 * the last catch turns that into Failed with a generic message.
	 */
	public String fetchAlertStatus() {

		String errorMsg = "";
		// Reset first, so a value left by an earlier call cannot be mistaken for the outcome of
		// this call.
		requestStatus = "";

		try {

			clientId = (MemberRecord.allMembers).get(0).getClientId();
			policyHolderId = (MemberRecord.allMembers).get(0).getPolicyHolderId();
			accessToken = (MemberRecord.allMembers).get(0).getAccessToken();
			String deviceCode = (MemberRecord.allMembers).get(0).getDeviceImei();

			requestType = "A";

			String JSONforEncrypt = "";
			// The request body carries the member's credentials plus the alert id and the policy
			// holder id, and is sent as the JSonString SOAP parameter.
			JSONforEncrypt = AppUtils
					.buildJson(
							new String[] { "ClientId",
									"AccesstokenId",
									"alertID",
									"polHolderID" },
							new String[] { "" + clientId,
									"" + accessToken, "" + alertId,
									"" + policyHolderId });

			// The device id from AppUtils goes to SoapClient, while the IMEINO parameter below
			// carries the member's stored device code.
			String imei = AppUtils.getDeviceId(getActivity().getApplicationContext());

			String[] soapParam = new String[] { "JSonString",
					"Key", "IMEINO" };

			String[] paramVal = new String[] { "" + JSONforEncrypt,
					AppConstants.SERVICE_KEY,
					"" + deviceCode };

			ServiceRequest box = new ServiceRequest();
			box.methodName = "UpdateAlertStatus";
			box.paramNames = soapParam;
			box.paramValues = paramVal;
			box.requestType = 0;

			SoapClient proxy = new SoapClient(imei);
			responseJson = proxy.callService(box);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.e("TEST", "update alert Decrypted Response : "
						+ responseJson);
			}

			JSONObject joResponse = new JSONObject(responseJson);

			// The test is on the whole serialized response, so errormessage anywhere in it takes
			// this path. The message must then sit at requeststatus[0]; otherwise a JSONException
			// is thrown and caught below.
			if ((joResponse.toString()).contains("errormessage")) {
				requestStatus = "Failed";
				errorMsg = joResponse.getJSONArray("requeststatus")
						.getJSONObject(0).getString("errormessage");
			} else if (joResponse.has("AlertStatus")) {
				requestStatus = "SUCCESS";
				// Alert_Count is read but not kept. If it is missing, getString throws, and the
				// catch sets requestStatus back to Failed even though SUCCESS was set first.
				joResponse.getJSONArray("AlertStatus").getJSONObject(0)
						.getString("Alert_Count");
			} else if (false || false) {

				(MemberRecord.allMembers).get(0).setVerified(false);
				// session timed out: return to DemoActivity
				Intent passPortlogin = new Intent(getActivity(),
						DemoActivity.class);
				passPortlogin.putExtra("from", "fromprudent");
				passPortlogin
						.putExtra("isSessionTimout", true);
				passPortlogin.putExtra("msg", "");
				passPortlogin
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(passPortlogin);
				getActivity().finishAffinity();
			} else {
				requestStatus = "Failed";
				errorMsg = "Server error Occured. Please try again.";
			}

		} catch (JSONException e) {
			requestStatus = "Failed";
			errorMsg = "Exeption occured.";
		} catch (Exception e) {
			requestStatus = "Failed";
			e.printStackTrace();
			errorMsg = "Exeption occured.";
		}

		return errorMsg;
	}

	/**
	 * Shows msg in a dialog whose Ok button only closes it. Any exception while building or
	 * showing the dialog is printed and dropped, so the caller carries on.
	 */
	public void showMessage(String msg) {
		try {
			new AlertDialog.Builder(getActivity())
					.setMessage(msg)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads all alerts with the GetAlerts SOAP method, then either builds the adapter or shows an
	 * error. Like UpdateStatusTask, it creates its progress dialog at construction time. Its
	 * String result is always null; the outcome travels through alertItems and errorMessage.
	 */
	public class FetchAlertsTask extends AsyncTask<String, Void, String> {

		private final ProgressDialog progressDialog = new ProgressDialog(
				getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(" Please wait...");
			progressDialog.show();
			// Unlike UpdateStatusTask, this dialog can still be closed with the back key; only
			// outside touches are ignored.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				requestType = "A";

				clientId = (MemberRecord.allMembers).get(0).getClientId();
				policyHolderId = (MemberRecord.allMembers).get(0).getPolicyHolderId();
				accessToken = (MemberRecord.allMembers).get(0).getAccessToken();	
				String deviceCode = (MemberRecord.allMembers).get(0).getDeviceImei();

				// The same credentials as in fetchAlertStatus, without an alert id.
				String JSONforEncrypt = AppUtils
						.buildJson(
								new String[] { "ClientId",
										"AccesstokenId",
										"polHolderID" },
								new String[] { "" + clientId,
										"" + accessToken,
										"" + policyHolderId });
				String deviceId = AppUtils.getDeviceId(getActivity()
						.getApplicationContext());

				String[] soapParam = new String[] { "JSonString",
						"Key", "IMEINO" };
				String[] paramVal = new String[] { "" + JSONforEncrypt,
						AppConstants.SERVICE_KEY,
						"" + deviceCode };

				ServiceRequest box = new ServiceRequest();
				box.methodName = "GetAlerts";
				box.paramNames = soapParam;
				box.paramValues = paramVal;
				box.requestType = 0;

				SoapClient proxy = new SoapClient(deviceId);
				responseJson = proxy.callService(box);

				if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
					Log.e("TEST", "Alert Details history : " + responseJson);

				}

				JSONObject joResponse = new JSONObject(responseJson);
				JSONObject jObjPatient;

				// This test is on the raw response text. Each entry of the Alerts array overwrites
				// errorMessage, so the message of the last entry is the one shown.
				if (responseJson.contains("errormessage")) {

					JSONArray jArray = joResponse.getJSONArray("Alerts");
					for (int i = 0; i < jArray.length(); i++) {
						jObjPatient = jArray.getJSONObject(i);
						errorMessage = jObjPatient.getString("errormessage");
					}
				} else {
					List<String> keysList = new ArrayList<String>();
					AlertItem item;

					try {

						// In a normal response each top-level key maps to one alert object. The
						// keys are collected first and then read in the iterator's order, and that
						// order becomes the group order in the list.
						JSONObject outerJson = new JSONObject(responseJson);
						Iterator<String> it = outerJson.keys();
						while (it.hasNext()) {
							String key = it.next();
							keysList.add(key);
						}

						for (int i = 0; i < keysList.size(); i++) {

							jObjPatient = outerJson.getJSONObject(keysList
									.get(i));

							// All nine fields are required. A missing one throws a JSONException,
							// which the inner catch swallows; the alerts parsed before it stay in
							// the list.
							item = new AlertItem(
									jObjPatient.getInt("Number"),
									jObjPatient.getInt("Alert_ID"),
									jObjPatient.getString("Short_Content"),
									jObjPatient
											.getString("Detailed_Content"),
									jObjPatient.getString("From_Date"),
									jObjPatient.getString("Till_Date"),
									jObjPatient.getString("Alert_Type"),
									jObjPatient.getString("Redirect_URL"),
									jObjPatient.getString("Alert_Status"));

							alertItems.add(item);
							// errorMessage becomes "SUCCESS" only once at least one alert parses.
							// Otherwise it keeps the error text set here, or stays null when no
							// alert arrives.
							errorMessage = "SUCCESS";
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				errorMessage = "Exeption occured.";
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Exeption occured.";
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The list is shown only when at least one alert was added and errorMessage is
			// SUCCESS.
			if (alertItems.size() != 0
					&& (errorMessage.contentEquals("SUCCESS"))) {
				errorMark.setVisibility(View.GONE);
				int size = alertItems.size();

				// One column per row; for three alerts this is a 3 by 1 array.
				groupData = new String[size][1];

				for (int i = 0; i < groupData.length; i++) {

					// Appending an empty string turns a null content into the text "null", so no
					// entry of groupData is null.
					groupData[i][0] = alertItems.get(i).getDetailedContent()
							+ "";
				}

				// getGroupView reads alerts from this static field, so it must be set before the
				// adapter is attached. It refers to the same list object as alertItems.
				AlertItem.alertList = alertItems;
				adapter = new AlertAdapter(getActivity(),
						groupData);

				expandableList.setAdapter(adapter);
				// Places the group indicator in the rightmost 30 pixels, taking the list's right
				// edge relative to its parent; for example, a right edge of 720 and a width of 720
				// give bounds from 690 to 720.
				expandableList.setIndicatorBounds(
						expandableList.getRight() - 30,
						expandableList.getWidth());
				expandableList.setVisibility(View.VISIBLE);

			} else if (errorMessage != null
					&& (errorMessage.contentEquals("Illigle Access.")
					|| errorMessage.contentEquals("Session TimeOut"))) {

				(MemberRecord.allMembers).get(0).setVerified(false);
				// session timed out: return to DemoActivity
				Intent passPortlogin = new Intent(getActivity(),
						DemoActivity.class);
				passPortlogin.putExtra("from", "fromprudent");
				passPortlogin
						.putExtra("isSessionTimout", true);
				passPortlogin.putExtra("msg",
						errorMessage);
				passPortlogin
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(passPortlogin);
				// finishAffinity also closes the activities below this one in the task that share
				// its affinity, so the user cannot go back to the alerts.
				getActivity().finishAffinity();
			} else {
				// Reached on a server error message or a parse failure; errorMark shows that text
				// in place of the list.
				errorMark.setText(errorMessage);
				errorMark.setVisibility(View.VISIBLE);
				expandableList.setVisibility(View.GONE);
			}
		}

	}

	
	/**
	 * Shows one group per alert, with its decoded short content as the title, and one child
	 * holding its decoded detailed content. Alert data comes from AlertItem.alertList, which is
	 * copied into alerts on each getGroupView call, so a group must be drawn before getChildView
	 * uses alerts.
	 */
	public class AlertAdapter extends BaseExpandableListAdapter implements
			ExpandableListAdapter {

		private String[][] groupData;
		private LayoutInflater inflater;
		List<AlertItem> alerts = new ArrayList<AlertItem>();
		Activity activity;
		
		public AlertAdapter(Activity activity,
				String[][] groupData) {

			this.groupData = groupData;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;

		}
		
		//collapsing every group other than the one just expanded
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			int len = getGroupCount();
			for (int i = 0; i < len; i++) {
				if (i != groupPosition) {
					// Uses the fragment's expandableList, so at most one alert stays open at a
					// time.
					expandableList.collapseGroup(i);
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildText(groupPosition, childPosition);
		}

		public String getChildText(int groupPosition, int childPosition) {
			return groupData[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// This is 1 for every group, since onPostExecute builds each row with a single column.
			return groupData[groupPosition].length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View v = convertView;
			// The text is never null, since each entry was built by string concatenation, so a
			// fresh row is inflated on each call and convertView is not reused.
			if (getChildText(groupPosition, childPosition) != null) {
				v = inflater.inflate(R.layout.activity_alert, null);
				detailHolder = new WebViewHolder(v);

				// The content is Base64-decoded, read as UTF-8 and rendered with Html.fromHtml. An
				// empty value leaves the layout's default text.
				if (!(alerts.get(groupPosition).getDetailedContent()
						.equalsIgnoreCase(""))) {
					byte[] data = Base64.decode(alerts.get(groupPosition)
							.getDetailedContent(), Base64.DEFAULT);

					String text = null;
					try {
						text = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					detailHolder.webView.setText(Html
							.fromHtml(text));
				}

				// The font is loaded from the app's assets for every child row drawn.
				Typeface myTypeface = Typeface.createFromAsset(getActivity()
						.getAssets(), "font/OpenSans-Regular.ttf");
				detailHolder.webView.setTypeface(myTypeface);
				alerts.get(groupPosition).getDetailedContent();
				detailHolder.webView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String body = detailHolder.webView.getText().toString();
						if (body.contains("http")) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setData(Uri.parse(body.substring(
									body.indexOf("http")).split("\\s+")[0]));
							activity.startActivity(myIntent);
						} else if (body.contains("www.")) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setData(Uri.parse("http://"
									+ body.substring(body.indexOf("www.")).split("\\s+")[0]));
							myIntent
									.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							activity.startActivity(myIntent);
						}

					}
				});

			}

			return v;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupKey(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			AlertGroupViewHolder detailHolder;
			View v = convertView;
			// Refreshes alerts from the static list that FetchAlertsTask published.
			alerts = AlertItem.alertList;
			// getGroupKey never returns null, so this branch runs for every group.
			if (getGroupKey(groupPosition) != null) {
				v = inflater.inflate(R.layout.custom_alert_name, null);
				detailHolder = new AlertGroupViewHolder(v);
				// An index one past the end is moved back to the last alert; for example, with 3
				// alerts, group 3 uses alert 2. Positions in range are used unchanged.
				int position = (groupPosition >= alerts.size()? groupPosition-1:groupPosition);

				if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
					Log.e("test","group position = "+position);
					Log.e("test","group position alert name = "+alerts.get(position).getShortContent());
				}

				alertName = "";
				if (!(alerts.get(position).getShortContent()
						.equalsIgnoreCase(""))) {
					// The title is decoded the same way as the detail: Base64, then UTF-8, then
					// HTML.
					byte[] mydata = Base64.decode(
							alerts.get(position).getShortContent(),
							Base64.DEFAULT);
					// alertName is a shared field. It is reset above, so an empty short content
					// gives an empty title below.
					alertName = null;
					try {
						alertName = new String(mydata, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					detailHolder.titleText.setText(Html
							.fromHtml(alertName));
				}
				// coloring to the layouts
				if (isExpanded) {
					// For read alerts this picks the minus icon when the group is expanded and the
					// plus icon when it is collapsed. The background set here is replaced by white
					// in the read block below.
					if (alerts.get(position).getAlertStatus()
							.contentEquals("Y")) {
						detailHolder.readLayout
								.setBackgroundColor(Color
										.parseColor("#fff7f4"));
						detailHolder.titleText.setTextColor(Color.parseColor("#000000"));
						detailHolder.expandIcon
								.setImageResource(R.mipmap.minusicon);
					}
				} else {
					if (alerts.get(position).getAlertStatus()
							.contentEquals("Y")) {
						detailHolder.readLayout
								.setBackgroundColor(Color
										.parseColor("#fff7f4"));
						detailHolder.titleText.setTextColor(Color.parseColor("#000000"));
						detailHolder.expandIcon
								.setImageResource(R.mipmap.plusicon);
					}
				}

				if (alerts.get(position).getAlertStatus()
						.contentEquals("Y")) {
					// already viewed alerts
					detailHolder.readLayout.setBackgroundColor(Color
							.parseColor("#ffffff"));
					detailHolder.readLayout.setVisibility(View.VISIBLE);
					detailHolder.unreadLayout.setVisibility(View.GONE);
					detailHolder.titleText.setTextColor(Color.parseColor("#000000"));
					detailHolder.titleText.setText(Html
							.fromHtml(alertName));
 
				} else {
					// not read yet alerts
					( (ExpandableListView) parent)
							.collapseGroup(position);
					detailHolder.readLayout.setVisibility(View.GONE);
					detailHolder.unreadLayout.setVisibility(View.VISIBLE);
					detailHolder.unreadExpandIcon.setVisibility(View.GONE);
					detailHolder.alertIcon
							.setImageResource(R.mipmap.alertsmall);
					detailHolder.unreadTitleText.setTextColor(Color.parseColor("#ffffff"));
					detailHolder.unreadTitleText.setText(Html
							.fromHtml(alertName));
				}

			}

			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, and they stay stable because the adapter's
			// groupData is not reassigned after construction.
			return true;
		}

		public String getGroupKey(int groupPosition) {
			// Returned by getGroup and checked in getGroupView as a non-null marker; for example,
			// position 2 gives "group-2".
			String key = "group-" + groupPosition;
			return key;
		}

	}

}
