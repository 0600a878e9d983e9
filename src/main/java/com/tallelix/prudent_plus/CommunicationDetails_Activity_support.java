/*
 * Shows one support ticket's conversation and lets the user reply to it, reopen it or rate it,
 * using SoapClient calls run on AsyncTask background threads. onCreate reads the ticket fields
 * from the launching intent, wires the views and starts ReplyLoadTask. The last message's status
 * then picks one of two layouts: the open layout for replying, or the closed layout for reopening
 * or rating, which also starts RatingLoadTask to fill the rating spinner. The submit button runs
 * AddReplyTask, which either reloads the thread or leaves for the main screen. The tasks pass
 * their outcomes back through shared activity fields rather than return values, and every request
 * takes its credentials from the first entry of MemberRecord.allMembers.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.adapters.ComplaintMessageAdapter;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.CommunicationItem;
import com.tallelix.prudent_plus.model.RatingItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to the service of either of the two session messages ("Illigle Access." or "Session
 * TimeOut") sends the user back to DemoActivity and finishes this activity; other failures appear
 * in the sliding error banner.
 */
public class CommunicationDetails_Activity_support extends Activity {
	/**
	 * Static, so it holds the extras of the most recently bound instance; bindViews reassigns it
	 * on each creation.
	 */
	static Bundle intentExtras = null;
	ImageView resetReplyIcon;
	String response;
	/**
	 * Selects what submit does: null before the first successful load (submit then retries the
	 * load), "RP" to reply to an open ticket, "RO" to reopen a closed one, "RC" to send a rating.
	 */
	String replyFlag;
	String complaintId;
	String resultStatus;
	String summary;
	String category;
	String requestDate;
	String responseDate;
	String clientId = "";
	String accessToken = "";
	String actionType = "";
	String ratingStatus;
	String errorMessage = "";
	/**
	 * Written by sendReply on the background thread and read by onReplyAdded afterwards; false
	 * unless the service status was "Success".
	 */
	boolean replySent;
	/**
	 * Parallel to fileContents, index for index; both arrays are replaced only when a reply
	 * response carries "File Info", and they stay null until then.
	 */
	String [] fileNames;
	String [] fileContents;
	/**
	 * Cleared and refilled by fetchReplies on the worker thread and read by onRepliesLoaded on the
	 * UI thread; the AsyncTask hand-off orders these accesses.
	 */
	List<CommunicationItem> communications = new ArrayList<CommunicationItem>();
	/**
	 * Rating i appears at spinner position i + 1, because position 0 holds the hint text.
	 */
	List<RatingItem> ratings = new ArrayList<RatingItem>();
	EditText replyField;;
	ListView chatList;
	/**
	 * Raw spinner position, so 0 means the hint is still selected and a real rating is 1 or more.
	 */
	int selectedRating=0;
	/**
	 * Kept so that a new banner timer can interrupt the previous one before it hides the banner.
	 */
	private Thread waitThread;
	RelativeLayout subcategoryLayout;
	RelativeLayout errorView;
	TextView errorText;;
	private final ArrayList<String> spinnerItems = new ArrayList<>();;
	Spinner ratingSpinner;
	LinearLayout openStatusLayout;
	LinearLayout closedStatusLayout;
	Button addReplyButton;
	Button reopenButton;
	Button rateThreadButton;
	TextView submitButton;
	TextView ticketNoView;
	TextView summaryView;
	TextView categoryView;
	TextView requestDateView;
	TextView responseDateView;


	TextView supportLabel;
	TextView ticketLabel;
	TextView categoryLabel;
	TextView summaryLabel;
	TextView requestDateLabel;
	TextView responseDateLabel;
	TextView responseRecordsLabel;
	TextView responseAreaLabel;
	String encryptionKey;
	private Toolbar toolbar;
	TextView toolbarTitle;
	ImageView backIcon,toolbarIcon, alertIcon, logoutIcon;

	String policyHolderId="";
	int timeoutMillis=18000;
	private String blockedCharacters = "{[]}/";
	/**
	 * Returns the inserted text unchanged when it is empty or made only of letters, digits and
	 * spaces, and also when it contains the whole punctuation run below as one substring; any
	 * other insertion is replaced by "", which drops it.
	 */
	private InputFilter inputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (source != null && source.equals("")) {
				return source;
			}
			if (source.toString().matches("[a-zA-Z0-9 ]*")) {
				return source;
			}
			if (source.toString().contains("$%^&*()-+!@#|.></?,;'")) {
				return source;
			}
			return "";
		}
	};

	/**
	 * The extras check runs before any view is bound, and the rating listener is set only after
	 * bindViews has assigned ratingSpinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_details);

		Bundle extras = getIntent().getExtras();
		// With extras present, a "from" value other than "fromprudent" (case ignored) ends the
		// whole process. Without extras the check is skipped.
		if (extras != null) {
			String state = extras.getString("from", "");
			if (!state.equalsIgnoreCase("fromprudent")) {
				System.exit(0);
			}
		}
		bindViews();
		setupRatingSpinner();
		if (AppUtils.isNetworkAvailable(this)) {
			errorView.setVisibility(View.GONE);
			// The empty String array reaches doInBackground as the varargs array itself, so the
			// cast to String[] there holds.
			new ReplyLoadTask().execute(new String[0]);
		} else {
			errorText.setText(getResources().getString(R.string.InternetConnection));
			errorView.setVisibility(View.VISIBLE);
			errorView.setFocusable(true);
			errorView.requestFocus();
			errorView.bringToFront();
			// Without network the banner stays up for about three seconds and then slides away; no
			// load runs until submit is pressed.
			showErrorTemporarily();
		}

	}

	/**
	 * Copies the ticket fields from the intent, finds every view, applies the asset font and
	 * installs the toolbar, reset, submit, reopen and rate listeners. The open layout is shown by
	 * default until the loaded thread's status decides otherwise.
	 */
	private void bindViews() {

		intentExtras = getIntent().getExtras();
		complaintId = intentExtras.getString("ComId");
		summary = intentExtras.getString("Summary");
		category = intentExtras.getString("Category");
		requestDate = intentExtras.getString("Dateofrequest");
		responseDate = intentExtras.getString("dateofresponse");

		openStatusLayout = findViewById(R.id.lay_statusopen);
		closedStatusLayout =  findViewById(R.id.lay_statusclose);
		chatList = findViewById(R.id.chat_list);
		addReplyButton = findViewById(R.id.btn_addreply);
		reopenButton = findViewById(R.id.btn_reopen);
		rateThreadButton =  findViewById(R.id.btn_ratethread);
		ticketNoView = findViewById(R.id.txtTicketNo);
		summaryView =  findViewById(R.id.txtsummary);
		categoryView = findViewById(R.id.txtcategory);
		requestDateView =  findViewById(R.id.txtdateofrequest);
		responseDateView = findViewById(R.id.txtdateofresponse);
		replyField =  findViewById(R.id.edt_reply);
		submitButton =  findViewById(R.id.btn_submit);
		//----------------For Toolbar-----------------------------//
		toolbar =  findViewById(R.id.toolbar);
		backIcon =  findViewById(R.id.btnBack);
		alertIcon =  findViewById(R.id.ivAlert);
		logoutIcon =  findViewById(R.id.ivLogOut);
		toolbarTitle =  findViewById(R.id.toolBarTitle);
		toolbarIcon =  findViewById(R.id.toolBarIcon);
		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.GONE);
		logoutIcon.setVisibility(View.VISIBLE);
		toolbarTitle.setText("Ask Me");
		logoutIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//--------------------------------------------------------//
		ratingSpinner = findViewById(R.id.sp_ratings);
		openStatusLayout.setVisibility(View.VISIBLE);
		closedStatusLayout.setVisibility(View.GONE);
		resetReplyIcon = findViewById(R.id.resetreply);
		supportLabel =  findViewById(R.id.tvogsupport);
		ticketLabel= findViewById(R.id.labelticketno);
		categoryLabel= findViewById(R.id.labelcategory);
		summaryLabel =  findViewById(R.id.labelsummary);
		requestDateLabel= findViewById(R.id.labeldateofrequest);
		responseDateLabel= findViewById(R.id.labeldateofresponse);
		responseRecordsLabel= findViewById(R.id.laberesponserecords);
		responseAreaLabel= findViewById(R.id.labelresponseactivityarea);
		subcategoryLayout = findViewById(R.id.rlspsubcategory);
		subcategoryLayout.setVisibility(View.GONE);
		// String concatenation turns a missing extra into the text "null" instead of throwing.
		ticketNoView.setText(""+complaintId);
		categoryView.setText(""+category);
		summaryView.setText(""+summary);
		requestDateView.setText(""+requestDate);
		responseDateView.setText(""+responseDate);
		errorView = findViewById(R.id.error_view);
		errorText = findViewById(R.id.error_text);
		subcategoryLayout = findViewById(R.id.rlspsubcategory);
		replyField.setEnabled(true);

		Typeface typeFace= Typeface.createFromAsset(getApplicationContext().getAssets(), "font/OpenSans-Regular.ttf");
		errorText.setTypeface(typeFace);
		supportLabel.setTypeface(typeFace);
		ticketLabel.setTypeface(typeFace);
		ticketNoView.setTypeface(typeFace);

		categoryLabel.setTypeface(typeFace);
		categoryView.setTypeface(typeFace);
		summaryLabel.setTypeface(typeFace);
		summaryView.setTypeface(typeFace);
		requestDateLabel.setTypeface(typeFace);
		requestDateView.setTypeface(typeFace);
		responseDateLabel.setTypeface(typeFace);
		responseDateView.setTypeface(typeFace);
		responseRecordsLabel .setTypeface(typeFace);

		addReplyButton.setTypeface(typeFace);
		reopenButton.setTypeface(typeFace);
		rateThreadButton.setTypeface(typeFace);
		submitButton.setTypeface(typeFace);
		resetReplyIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replyField.setText("");
			}
		});
		// Picks one of three paths from replyFlag. Null retries the thread load. "RP" or "RO"
		// needs reply text. Any other value ("RC") needs a chosen rating. A missing network shows
		// the banner instead.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtils.isNetworkAvailable(CommunicationDetails_Activity_support.this)) {
					if (replyFlag == null) {
						new ReplyLoadTask().execute(new String[0]);
					} else if (replyFlag.contentEquals("RP") || replyFlag.contentEquals("RO")) {
						// Trimming makes a reply of only spaces, such as "   ", count as length 0,
						// so the error shows and nothing is sent.
						if (replyField.getText().toString().trim().length() < 1) {
							errorText.setText("Please Enter Reply ");
							errorView.setVisibility(View.VISIBLE);
							errorView.bringToFront();
							errorView.setFocusable(true);
							errorView.requestFocus();
						} else {
							new CommunicationDetails_Activity_support.AddReplyTask().execute(new String[0]);
						}
					} else {
						// Position 0 is the hint, so the user must move the spinner before a
						// rating can be sent.
						if (selectedRating == 0) {

							errorText.setText("Please Select Rating");
							errorView.setVisibility(View.VISIBLE);
							errorView.bringToFront();
							errorView.setFocusable(true);
							errorView.requestFocus();
						} else {
							new CommunicationDetails_Activity_support.AddReplyTask().execute(new String[0]);
						}
					}
				}
				else{
					errorText.setText(getResources().getString(R.string.InternetConnection));
					errorView.setVisibility(View.VISIBLE);
					errorView.bringToFront();
					errorView.setFocusable(true);
					errorView.requestFocus();
					showErrorTemporarily();
				}
			}
		});
		// Switches to reopen mode ("RO"): the reply field becomes editable, the rating area is
		// hidden and the two buttons swap highlight colours.
		reopenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyFlag ="RO";
				replyField.setEnabled(true);
				replyField.setFocusable(true);
				subcategoryLayout.setVisibility(View.GONE);

				rateThreadButton.setBackgroundResource(R.drawable.edittext_bachground);
				rateThreadButton.setTextColor(Color.parseColor("#000000"));
				reopenButton.setBackgroundResource(R.drawable.selected_btn_blue);
				reopenButton.setTextColor(Color.parseColor("#FFFFFF"));
			}
		});
		// Switches to rating mode ("RC"): the subcategory layout is shown and the rate button
		// takes the blue highlight, so the next submit sends a rating id instead of text.
		rateThreadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyFlag = "RC";
				subcategoryLayout.setVisibility(View.VISIBLE);
				replyField.setEnabled(true);
				replyField.setFocusable(true);
				rateThreadButton.setBackgroundResource(R.drawable.selected_btn_blue);
				rateThreadButton.setTextColor(Color.parseColor("#FFFFFF"));
				reopenButton.setBackgroundResource(R.drawable.edittext_bachground);
				reopenButton.setTextColor(Color.parseColor("#000000"));
			}
		});

	}

	/**
	 * Only records the chosen position; onNothingSelected leaves the previous value in
	 * selectedRating.
	 */
	private void setupRatingSpinner(){

		ratingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedRating = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Builds the ReplyString payload with ReplyFlag and ReplyMessage; the loop body runs once. For
	 * "RP" or "RO" the message is the typed text. Otherwise it is the id of the chosen rating:
	 * with selectedRating 2 it sends ratings.get(1).getId(). The caller must have set replyFlag,
	 * which the submit path checks before starting AddReplyTask.
	 */
	public JSONObject buildReplyJson() throws JSONException {
		JSONObject obj = null;
		for(int i = 0; i< 1; i++) {
			obj = new JSONObject();
			obj.put("ReplyFlag", ""+replyFlag);
			String replyMessage = replyField.getText().toString()+"";
			// contains, not equality, so any flag holding "RP" or "RO" as a substring counts as a
			// text reply.
			if(replyFlag.contains("RP")||replyFlag.contains("RO")){
				obj.put("ReplyMessage", ""+replyMessage);

			}
			else{
				// Position 0 of the spinner is the "Select Rating" hint
				obj.put("ReplyMessage", ""+ratings.get(selectedRating-1).getId());
			}
		}
		return obj;
	}

	/**
	 * Hides the error banner about three seconds after it is shown. Interrupting the earlier
	 * thread makes its wait throw InterruptedException, which is caught and skips that thread's
	 * hide, so only the newest timer hides the banner.
	 */
	public void showErrorTemporarily(){

		if (waitThread != null) {
			waitThread.interrupt();
		}
		waitThread = new Thread(){

			@Override
			public void run() {
				try {

					// Object.wait needs the monitor of the object it is called on, here the thread
					// itself, so the synchronized block is required.
					synchronized (this) {
						try {

							wait(3000);
							// View changes must run on the UI thread, so the hide is posted from
							// the worker thread.
							runOnUiThread(new Runnable(){
								public void run() {

									// Slides the banner 45 pixels upward over one second while it
									// is set to GONE.
									TranslateAnimation animate = new TranslateAnimation(
											0,                 // fromXDelta
											0,                 // toXDelta
											0,                 // fromYDelta
											-45); // toYDelta
									animate.setDuration(1000);
									errorView.setAnimation(animate);
									errorView.setVisibility(View.GONE);
									errorView.bringToFront();


								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				} catch (InternalError e) {
					e.printStackTrace();
				}
			}
		};
		waitThread.start();
	}

	/**
	 * Only defers to the default back handling, which finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * "Yes" starts LogoutTask when the network is up and shows a toast otherwise; "No" only closes
	 * the dialog. Any exception while building the dialog is swallowed.
	 */
	public void showLogoutDialog(){
		try {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setMessage("Do you want to logout ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (AppUtils.isNetworkAvailable(CommunicationDetails_Activity_support.this)) {
								new LogoutTask().execute();
							} else {
								Toast.makeText(CommunicationDetails_Activity_support.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					}).show();

		}catch (Exception e){
		}
	}
	/**
	 * Shows a progress dialog, runs performLogout off the UI thread, then acts on resultStatus
	 * once back on the UI thread.
	 */
	private class LogoutTask extends AsyncTask<Object, Object, Object> {

		private final ProgressDialog progressDialog = new ProgressDialog(CommunicationDetails_Activity_support.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... objects) {
			performLogout();
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// performLogout sets resultStatus on every path, including its catch block, so it is
			// non-null here; any value other than "SUCCESS" is shown as a toast.
			if(resultStatus.equalsIgnoreCase("SUCCESS")){
				// Marks the stored member unverified, then relaunches DemoActivity and closes this
				// activity; finishAffinity (API 16 and later) also closes the activities below it
				// in the same affinity.
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent i = new Intent(CommunicationDetails_Activity_support.this, DemoActivity.class);
				i.putExtra("from", "fromprudent");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				//Code to kill the previous activitys ...
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					finishAffinity();

				} else {
					finish();
				}
			}else{
				Toast.makeText(CommunicationDetails_Activity_support.this, resultStatus, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Wraps policy holder, client id and access token as a JSON string in the JSonString parameter
	 * of EmployeeLogoutDetails. generateKey is called twice: one key travels in the request, the
	 * other builds the SoapClient.
	 */
	private void performLogout(){
		try {
			// Logout sends a freshly generated request key and an empty IMEINO. The other calls
			// send AppConstants.SERVICE_KEY and the stored device value.
			encryptionKey = AppUtils.generateKey();
			policyHolderId =MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			String[]Name = {"polHolderID","ClientId","AccesstokenId" };
			String[]Values = {policyHolderId+"",clientId+"",accessToken+""};
			String postData = AppUtils.buildJson(Name, Values);
			String key = AppUtils.generateKey();
			String reqName[] = {"JSonString", "Key", "IMEINO"};
			String reqvalue[] = {postData+"", encryptionKey, ""};
			ServiceRequest request = new ServiceRequest();
			request.methodName = "EmployeeLogoutDetails";
			request.paramNames = reqName;
			request.paramValues = reqvalue;
			request.requestType = 0;

			SoapClient client = new SoapClient(key);
			response = client.callService(request);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
				Log.e("TEST","Logout Decrypted Response : "+response);
			}
			// Success is decided by the text "Success" anywhere in the raw response; the
			// requeststatus array is still parsed, so a response without it falls into the catch
			// and becomes "Error".
			if(response.contains("Success")){
				JSONObject json = new JSONObject(response);
				JSONArray arr = json.getJSONArray("requeststatus");
				JSONObject jsonObject = arr.getJSONObject(0);
				resultStatus="SUCCESS";
			}else{
				JSONObject json = new JSONObject(response);
				// The server's errormessage is shown when present; otherwise the generic "Error".
				if(json.toString().contains("errormessage")){
					JSONArray arr = json.getJSONArray("requeststatus");
					JSONObject jsonObject = arr.getJSONObject(0);
					resultStatus = jsonObject.getString("errormessage");
				}else{
					resultStatus="Error";
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			resultStatus="Error";
		}
	}

	/**
	 * Sends the reply or rating for this ticket and then branches on the fields that sendReply
	 * sets; doInBackground returns null, so the outcome does not travel through the result value.
	 */
	public class AddReplyTask extends AsyncTask{

		private final ProgressDialog progressDialog = new ProgressDialog(CommunicationDetails_Activity_support.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return sendReply((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onReplyAdded((String) o);
		}

		/**
		 * Session messages lead back to DemoActivity. A failed send shows errorMessage in the
		 * banner. A sent reply or reopen reloads the thread, while a sent rating opens
		 * MainActivity_new with position 5 and finishes this activity.
		 */
		protected void onReplyAdded(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(errorMessage.contentEquals("Illigle Access.")||errorMessage.contentEquals("Session TimeOut")){
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(CommunicationDetails_Activity_support.this, DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout",true);
				intent.putExtra("msg",errorMessage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				//Code to kill the previous activitys ...
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					finishAffinity();

				} else {
					finish();
				}
			}
			else if(!replySent){
				errorText.setText(""+ errorMessage);
				errorView.setVisibility(View.VISIBLE);
				errorView.bringToFront();
				showErrorTemporarily();
			}
			else{
				// Reloading sets replyFlag again from the refreshed thread's last status.
				if (replyFlag.contains("RP")||replyFlag.contains("RO")) {
					new ReplyLoadTask().execute(new String[0]);
				}
				else{
					Bundle bundle = new Bundle();
					bundle.putInt("Position",5);
					Intent support_intent = new Intent(getApplicationContext(), MainActivity_new.class);
					support_intent.putExtra("from", "fromprudent");
					support_intent.putExtra("position", 5);
					startActivity(support_intent);
					finish();



				}}
		}
		/**
		 * Resets errorMessage, replySent and response first, so values from an earlier call cannot
		 * leak into this outcome. It then posts the ticket credentials as JSonString and
		 * buildReplyJson's output as ReplyString to AddSupportReply.
		 */
		protected String sendReply(String... params) {
			try {
				errorMessage = "";
				replySent = false;
				response = "";
				clientId = MemberRecord.allMembers.get(0).getClientId();
				policyHolderId =MemberRecord.allMembers.get(0).getPolicyHolderId();
				accessToken = MemberRecord.allMembers.get(0).getAccessToken();
				String imei = MemberRecord.allMembers.get(0).getDeviceImei();
				actionType = "A";
				String[]Name = {"polHolderID","ComId","ClientId","AccesstokenId" };
				String[]Values = {policyHolderId+"", complaintId+"",clientId+"",accessToken+""};
				String postData = AppUtils.buildJson(Name, Values);
				JSONObject replyJson = buildReplyJson();
				if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
					Log.d("Reply","is" +replyJson.toString());
				}

				String key = AppUtils.generateKey();
				String reqNames[] = {"JSonString", "ReplyString", "Key", "IMEINO"};
				String reqvalues[] = {postData+"", replyJson+"", AppConstants.SERVICE_KEY, imei+""};
				ServiceRequest request = new ServiceRequest();
				request.methodName = "AddSupportReply";
				request.paramNames = reqNames;
				request.paramValues = reqvalues ;
				request.requestType = 0;
				SoapClient client = new SoapClient(key);

				response = client.callService(request);

				if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
					Log.e("TEST","Add Reply  : "+response);
				}

				JSONObject obj = new JSONObject(response);
				JSONObject jsonObject = obj.getJSONObject("requeststatus");
				// Reads the same errormessage key once per key in requeststatus, so the result is
				// that single value. An empty requeststatus leaves errorMessage as "", and a
				// missing key throws into the catch.
				for(int j=0;j<jsonObject.length();j++){
					errorMessage = jsonObject.getString("errormessage");
				}
				// optString returns "" for a missing status, so a response without one counts as
				// not sent.
				replySent = jsonObject.optString("status").equalsIgnoreCase("Success");

			} catch (Exception e) {
				e.printStackTrace();
				// This text matches neither session message, so onReplyAdded shows it as the error.
				errorMessage = "Error Occured.";
			}
			return null;
		}
	}

	/**
	 * Loads the ticket's messages and attachments, fills the chat list and sets the layouts and
	 * replyFlag from the latest message.
	 */
	public class ReplyLoadTask extends AsyncTask {

		private final ProgressDialog progressDialog = new ProgressDialog(CommunicationDetails_Activity_support.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchReplies((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onRepliesLoaded((String) o);
		}

		/**
		 * Success needs both a non-empty communications list and errorMessage equal to "SUCCESS",
		 * which fetchReplies sets only while adding messages.
		 */
		protected void onRepliesLoaded(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if(communications.size()>0 && errorMessage.contentEquals("SUCCESS")){



				ComplaintMessageAdapter messageAdapter =new ComplaintMessageAdapter(CommunicationDetails_Activity_support.this, communications,fileNames, fileContents);
				chatList.setAdapter(messageAdapter);
				replyField.setText("");
				// Only the last message counts: status "O" or "W" keeps the ticket open for
				// replies; any other status shows the closed layout and starts loading ratings.
				if(communications.get(communications.size()-1).getStatus().contentEquals("O") || communications.get(communications.size()-1).getStatus().contentEquals("W")){
					openStatusLayout.setVisibility(View.VISIBLE);
					closedStatusLayout.setVisibility(View.GONE);
					subcategoryLayout = findViewById(R.id.rlspsubcategory);
					subcategoryLayout.setVisibility(View.GONE);
					replyFlag="RP";
				}
				else{
					openStatusLayout.setVisibility(View.GONE);
					closedStatusLayout.setVisibility(View.VISIBLE);
					subcategoryLayout.setVisibility(View.GONE);
					new RatingLoadTask().execute(new String[0]);
					replyFlag = "RO";

				}


			}
			else{
				if(errorMessage.contentEquals("Illigle Access.")||errorMessage.contentEquals("Session TimeOut")){
					MemberRecord.allMembers.get(0).setVerified(false);
					Intent intent = new Intent(CommunicationDetails_Activity_support.this, DemoActivity.class);
					intent.putExtra("from", "fromprudent");
					intent.putExtra("isSessionTimout",true);
					intent.putExtra("msg",errorMessage);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					//Code to kill the previous activitys ...
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						finishAffinity();

					} else {
						finish();
					}
				}
				else{
					errorText.setText(""+ errorMessage);
					errorView.setVisibility(View.VISIBLE);
					errorView.setFocusable(true);
					errorView.requestFocus();
					showErrorTemporarily();
				}
			}


		}
		/**
		 * Calls GetSupportReply with the ticket id and credentials. Any response text containing
		 * "errormessage" takes the error path. Otherwise the Communication array rebuilds the
		 * message list and the File Info array rebuilds the attachment arrays.
		 */
		protected String fetchReplies(String... params) {
			errorMessage="";
			response = "";
			clientId = MemberRecord.allMembers.get(0).getClientId();
			policyHolderId =MemberRecord.allMembers.get(0).getPolicyHolderId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			String imei = MemberRecord.allMembers.get(0).getDeviceImei();
			actionType = "A";
			try {
				String[]Name = {"polHolderID","ComId","ClientId","AccesstokenId" };
				String[]Values = {policyHolderId+"", complaintId+"",clientId+"",accessToken+""};
				String postData = AppUtils.buildJson(Name, Values);

				String key = AppUtils.generateKey();
				String reqNames[] = {"JSonString", "Key", "IMEINO"};
				String reqvalues[] = {postData+"", AppConstants.SERVICE_KEY, imei+""};
				ServiceRequest request = new ServiceRequest();
				request.methodName = "GetSupportReply";
				request.paramNames = reqNames;
				request.paramValues = reqvalues ;
				request.requestType = 0;
				SoapClient client = new SoapClient(key);

				response = client.callService(request);

				if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
					Log.e("TEST","Support reply response is : "+response);
				}
				// The regex "\\\\" matches one backslash, so every backslash is stripped:
				// {\"a\":1} becomes {"a":1} before parsing.
				response = response.replaceAll("\\\\","");

				JSONObject json = new JSONObject(response);

				if(response.contains("errormessage")){
					JSONArray RatingArray = json.getJSONArray("requeststatus");
					// With several status entries, the last errormessage read is the one kept.
					for(int j=0;j<RatingArray.length();j++){
						JSONObject jsonObject = RatingArray.getJSONObject(j);
						errorMessage = jsonObject.getString("errormessage");
					}

				}else {

					JSONArray jsonArray = json.getJSONArray("Communication");

					// Cleared only on this path, so an error response leaves the previous messages
					// in the list.
					communications.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						CommunicationItem communication = new CommunicationItem(
								jsonObj.getString("ReplyDate"),
								jsonObj.getString("ReplyUser"),
								jsonObj.getString("ReplyFrom"),
								jsonObj.getString("ReplyStatus"),
								jsonObj.getString("ReplyMessage"));

						communications.add(communication);
						// Set inside the loop, so an empty Communication array leaves errorMessage
						// as "", and onRepliesLoaded then shows an empty banner.
						errorMessage="SUCCESS";
					}
					// Decided by searching the raw text, so the key must appear exactly as "File
					// Info", space included.
					if(response.contains("File Info")) {

						JSONArray fileinfo = json.getJSONArray("File Info");
						if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
							Log.d("Attachment Size",""+fileinfo.length());
						}
						fileNames = new String[fileinfo.length()];
						fileContents = new String[fileinfo.length()];


						for (int i = 0; i < fileinfo.length(); i++) {
							JSONObject jsonObj = fileinfo.getJSONObject(i);
							if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
								Log.d("name","is" +jsonObj.getString("FileName"));
							}
							fileContents[i] = jsonObj.getString("FileContent");
							fileNames[i] = jsonObj.getString("FileName");


						}

                    }
				}



			} catch (JSONException e) {
				// A JSONException, including a missing field in one message, gets its own message;
				// other failures get the generic one.
				errorMessage= "json error occured.";
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "error occured.";
			}
			return null;
		}
	}
	/**
	 * Fetches the list of rating choices and fills the rating spinner once the thread is found
	 * closed.
	 */
	public class RatingLoadTask extends AsyncTask {

		private final ProgressDialog progressDialog = new ProgressDialog(CommunicationDetails_Activity_support.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchRatings((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onRatingsLoaded((String) o);
		}

		/**
		 * Builds the spinner items with the hint first: ratings [Good, Poor] give [Select Rating,
		 * Good, Poor], so choosing Poor at position 2 maps to ratings.get(1).
		 */
		protected void onRatingsLoaded(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Cleared before the status check, so after a failure the item list holds no earlier
			// choices.
			spinnerItems.clear();
			if(ratingStatus.contentEquals("SUCCESS")) {
				spinnerItems.add("Select Rating");
				for (int i = 0; i < ratings.size(); i++) {
					spinnerItems.add(ratings.get(i).getName());
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						CommunicationDetails_Activity_support.this, android.R.layout.simple_spinner_item, spinnerItems);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
				ratingSpinner.setAdapter(dataAdapter);
			}

			else{
				if(ratingStatus.contentEquals("Illigle Access.")||ratingStatus.contentEquals("Session TimeOut")){
					MemberRecord.allMembers.get(0).setVerified(false);
					Intent intent = new Intent(CommunicationDetails_Activity_support.this, DemoActivity.class);
					intent.putExtra("from", "fromprudent");
					intent.putExtra("isSessionTimout",true);
					intent.putExtra("msg",ratingStatus);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					//Code to kill the previous activitys ...
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						finishAffinity();

					} else {
						finish();
					}
				}
				else{
					errorText.setText(""+ ratingStatus);
					errorView.setVisibility(View.VISIBLE);
					errorView.bringToFront();
					errorView.setFocusable(true);
					errorView.requestFocus();
					showErrorTemporarily();
				}
			}

		}
		/**
		 * Sends only the credentials to GetSupportRating; the rating list does not depend on the
		 * ticket id.
		 */
		protected String fetchRatings(String... params) {
			try {
				ratingStatus="";
				clientId = MemberRecord.allMembers.get(0).getClientId();
				policyHolderId =MemberRecord.allMembers.get(0).getPolicyHolderId();
				accessToken = MemberRecord.allMembers.get(0).getAccessToken();
				String imei = MemberRecord.allMembers.get(0).getDeviceImei();
				actionType = "A";
				String[]Name = {"polHolderID","ClientId","AccesstokenId" };
				String[]Values = {policyHolderId+"",clientId+"",accessToken+""};
				String postData = AppUtils.buildJson(Name, Values);
				String key = AppUtils.generateKey();
				String reqNames[] = {"JSonString", "Key", "IMEINO"};
				String reqvalues[] = {postData+"", AppConstants.SERVICE_KEY, imei+""};
				ServiceRequest request = new ServiceRequest();
				request.methodName = "GetSupportRating";
				request.paramNames = reqNames;
				request.paramValues = reqvalues ;
				request.requestType = 0;
				SoapClient client = new SoapClient(key);

				response = client.callService(request);
				if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
					Log.e("TEST","SupportRating req : "+response);
				}
				JSONObject json = new JSONObject(response);

				// As with replies, the text "errormessage" anywhere in the response selects the
				// error path, and the last status entry's message wins.
				if(response.contains("errormessage")){
					JSONArray RatingArray = json.getJSONArray("requeststatus");
					for(int j=0;j<RatingArray.length();j++){
						JSONObject jsonObject = RatingArray.getJSONObject(j);
						ratingStatus = jsonObject.getString("errormessage");
					}

				}else {

					JSONArray jsonArray = json.getJSONArray("Rating");

					ratings.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						RatingItem rating = new RatingItem(
								jsonObj.getString("RatingId"),
								jsonObj.getString("RatingName"));

						ratings.add(rating);
						// ratingStatus becomes "SUCCESS" only when at least one rating arrives. An
						// empty list leaves it "", so the spinner is cleared and the error banner
						// shows that empty status.
						ratingStatus="SUCCESS";
					}
				}



			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a malformed response or an empty member list, ends as
				// "Error", which is then shown in the banner.
				ratingStatus = "Error";
			}
			return null;
		}
	}



}
