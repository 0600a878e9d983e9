/*
 * Runs a support screen with two tabs: a form for raising a support ticket (category, summary,
 * description and camera photos) and a searchable list of earlier tickets. Three AsyncTasks call
 * SOAP methods through SoapClient: GetCommunicationCategories when the view is created,
 * AddSupportRequest on submit, and GetAllSupportRequest when the history tab is opened. Each task
 * reads its credentials from the first MemberRecord and leaves its outcome in the shared
 * errorMessage field. Its onPostExecute then reads that field to choose between showing data,
 * showing a red or green banner, or restarting DemoActivity when the session has expired. The
 * banner is hidden later by a timer thread started in hideErrorLater.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.SupportTicketAdapter;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.model.Attachment;
import com.tallelix.prudent_plus.model.CommunicationItem2;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.model.SupportCategory;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.PermissionHelper;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment {

	View rootView;
	TextView addComplaintButton, viewComplaintButton;
	TextView categoryLabel, summaryLabel, descriptionLabel, submitButton;
	LinearLayout viewComplaintLayout, addComplaintLayout;
	EditText policyNumberEdit, descriptionEdit;
	Spinner categorySpinner;
	SpannableStringBuilder categoryText, summaryText, descriptionText;
	View addView, viewView;
	RelativeLayout errorView;
	TextView errorText;
	/**
	 * Spinner labels: index 0 is always the "Select Category" hint, so index i here matches
	 * categories.get(i - 1).
	 */
	private final ArrayList<String> categoryNames = new ArrayList<String>();
	/**
	 * The pending hide timer, kept so that a newer banner can interrupt it before it hides that
	 * banner early.
	 */
	private Thread errorHideThread;
	SupportTicketAdapter historyAdapter;
	private TextWatcher searchWatcher;
	byte pendingState = 1, idleState = 0;
	List<SupportCategory> categories = new ArrayList<SupportCategory>();
	/**
	 * Shared by all three tasks; errorMessage is written on a worker thread in doInBackground and
	 * read in onPostExecute, so a task's result is only valid until the next task starts.
	 */
	String policyHolderId = "", clientId = "", accessToken = "",
			pendingMessage = "", errorMessage = "";
	/**
	 * Spinner position, not a category id: 0 means the hint is selected and blocks submission.
	 */
	int selectedCategory = 0;
	LinearLayout attachmentLayout;
	private static final Integer[] attachmentIcons = {R.mipmap.ic_addattachment};

	ListView historyList;
	/**
	 * Whenever the list has been through resetAttachments, its last item is the uncaptured "add"
	 * placeholder, and captured photos sit before it.
	 */
	ArrayList<Attachment> attachments;
	Attachment currentAttachment;
	HorizontalListView attachmentList;
	AttachmentAdapter attachmentAdapter;
	LinearLayout askMeTab, queriesTab;
	EditText searchEdit;
	/**
	 * Raw text of the last service reply, overwritten by whichever task ran most recently.
	 */
	String response;
	ByteIntListener uploadListener;
	ImageButton takePhotoButton;
	int attachmentId, attachmentLimit = 0, attachmentIndex;
	/**
	 * How long the banner stays up before hideErrorLater slides it away: 18000 ms, which is 18
	 * seconds.
	 */
	int errorDisplayMillis = 18000;
	List<CommunicationItem2> communications = new ArrayList<CommunicationItem2>();

	/**
	 * Builds the screen and wires every click handler; the category load starts at once, so the
	 * spinner stays empty until CategoryLoadTask finishes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.activity_support_requests, null);
		final PermissionHelper permissionHelper = new PermissionHelper(getActivity());
		bindViews();
		loadCategories();

		attachmentList = (HorizontalListView) rootView
				.findViewById(R.id.lvAttachment);
		// Must exist before resetAttachments runs just below, because that method appends the
		// first placeholder to this list.
		attachments = new ArrayList<Attachment>();

		uploadListener = new ByteIntListener() {

			@Override
			public void onByteEvent(byte messageCode, int value) {

			}
		};
		takePhotoButton = (ImageButton) rootView
				.findViewById(R.id.ibTakePhoto);
		resetAttachments();
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one permission is requested per tap, so the user taps again after granting
				// camera access to be asked for storage access, and again to open the camera.
				if (!permissionHelper.hasCameraPermission()) {
					permissionHelper.requestCameraPermission();
				} else if (!permissionHelper.hasWriteStoragePermission()) {
					permissionHelper.requestWriteStoragePermission();
				} else {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// onActivityResult does not check request code 0, so any result reaching this
					// fragment is treated as a photo.
					startActivityForResult(intent, 0);
					// The captured photo fills the current "add" placeholder, the last item
					attachmentIndex = attachments.size() - 1;
				}

			}
		});

		addComplaintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the form fields to their empty state and sets the spinner back to the
				// hint, which makes selectedCategory 0 again through the spinner listener.
				policyNumberEdit.setText("");
				descriptionEdit.setText("");
				categorySpinner.setSelection(0);
				// Clearing first and then calling resetAttachments leaves exactly one placeholder
				// and no photos.
				attachments.clear();
				resetAttachments();
				errorView.setVisibility(View.GONE);
				addComplaintLayout.setVisibility(View.VISIBLE);
				viewComplaintLayout.setVisibility(View.GONE);
				addView.setVisibility(View.VISIBLE);
				viewView.setVisibility(View.INVISIBLE);
				addComplaintButton.setTextColor(getResources().getColor(R.color.active));
				viewComplaintButton.setTextColor(getResources().getColor(R.color.inactive));
				addComplaintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						getResources().getDrawable(R.mipmap.colored_support_askme),
						null,
						null,
						null);
				viewComplaintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						getResources().getDrawable(R.mipmap.previousqueries),
						null,
						null,
						null);

				// The tab backgrounds are swapped here and in the other tab's handler, so both
				// handlers must be changed together.
				queriesTab.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
				askMeTab.setBackground(getResources().getDrawable(R.drawable.claim_shadow_addlaimwhite));

			}
		});

		viewComplaintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the search runs the current watcher with an empty query before the list
				// is reloaded.
				searchEdit.setText("");
				viewComplaintLayout.setVisibility(View.VISIBLE);
				addComplaintLayout.setVisibility(View.GONE);
				addView.setVisibility(View.INVISIBLE);
				viewView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				viewComplaintButton.setTextColor(getResources().getColor(R.color.active));
				addComplaintButton.setTextColor(getResources().getColor(R.color.inactive));
				addComplaintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						getResources().getDrawable(R.mipmap.suport_askme),
						null,
						null,
						null);
				viewComplaintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						getResources().getDrawable(R.mipmap.colored_previousqueries),
						null,
						null,
						null);

				queriesTab.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
				askMeTab.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));

				// History is fetched again each time this tab is opened; with no network only a
				// dialog is shown and the old list stays.
				if (AppUtils.isNetworkAvailable(getActivity())) {
					new HistoryLoadTask().execute();
				} else {
					showMessageDialog(getResources().getString(R.string.InternetConnection));
				}
			}
		});

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Position 0 is the hint row, so validateAndSubmit rejects it.
				selectedCategory = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});

		return rootView;
	}

	/**
	 * Checks the form in a fixed order and reports only the first failing rule; when all rules
	 * pass and the network is up, it starts SubmitTask.
	 */
	private void validateAndSubmit(){
		String errorMsg = "";
		boolean hasError = false;
		// Red is set in every case, because SubmitTask may have turned the banner green on an
		// earlier success.
		errorView.setBackgroundColor(Color.parseColor("#FF0000"));

		// Example: a category is chosen and the summary is three spaces; trim() makes its length
		// 0, so the summary message is shown and the description is never checked.
		if (selectedCategory == 0) {
			errorMsg = " Please select a category.";
			hasError = true;
		} else if (policyNumberEdit.getText().toString().trim().length() < 1) {
			errorMsg = "Please enter the summary.";
			hasError = true;
		}  else  if (descriptionEdit.getText().toString().trim().length() < 1) {
			errorMsg = "Please enter the description.";
			hasError = true;
		}
		if (hasError) {
			errorText.setText("" + errorMsg);
			errorView.setVisibility(View.VISIBLE);
			// Restarts the hide timer so that this message gets the full display time.
			hideErrorLater();
		} else {
			errorView.setVisibility(View.GONE);
			if (AppUtils.isNetworkAvailable(getActivity())) {
				new SubmitTask().execute();
			} else {
				AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
			}
		}
	}

	private void bindViews() {
		addComplaintButton = (TextView) rootView.findViewById(R.id.btnAddComplaint);
		viewComplaintButton = (TextView) rootView.findViewById(R.id.btnViewComplaint);
		categoryLabel = (TextView) rootView.findViewById(R.id.tvcategory);
		// Colours only the asterisk: "Category * :" has length 12, so the span is [9, 10), the
		// '*'. The same length - 3 rule works for the other two labels only because each ends in
		// "* :" or "*" followed by " :".
		categoryText = new SpannableStringBuilder("Category * :");
		categoryText.setSpan(new ForegroundColorSpan(Color.RED),
				categoryText.length() - 3, categoryText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		categoryLabel.setText(categoryText);
		summaryLabel = (TextView) rootView.findViewById(R.id.tvsummary);
		summaryText = new SpannableStringBuilder("Summary * :");
		summaryText.setSpan(new ForegroundColorSpan(Color.RED),
				summaryText.length() - 3, summaryText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		summaryLabel.setText(summaryText);
		descriptionLabel = (TextView) rootView.findViewById(R.id.tvdescription);
		descriptionText = new SpannableStringBuilder("Description* :");
		descriptionText.setSpan(new ForegroundColorSpan(Color.RED),
				descriptionText.length() - 3, descriptionText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		descriptionLabel.setText(descriptionText);
		addView = rootView.findViewById(R.id.AddView);
		viewView = rootView.findViewById(R.id.Viewview);
		viewComplaintLayout = (LinearLayout) rootView
				.findViewById(R.id.lay_viewcomplaint);
		addComplaintLayout = (LinearLayout) rootView
				.findViewById(R.id.lay_addcomplaint);
		categorySpinner = (Spinner) rootView.findViewById(R.id.sp_category);
		descriptionEdit = (EditText) rootView.findViewById(R.id.edt_description);
		policyNumberEdit = (EditText) rootView.findViewById(R.id.edt_polno);
		submitButton = (TextView) rootView.findViewById(R.id.btn_Submit);
		errorView = (RelativeLayout) rootView.findViewById(R.id.error_view);
		errorText = (TextView) rootView.findViewById(R.id.error_text);
		attachmentLayout = (LinearLayout) rootView
				.findViewById(R.id.llAttachment);
		historyList = (ListView) rootView.findViewById(R.id.list_view);
		errorView.setVisibility(View.GONE);
		viewComplaintLayout.setVisibility(View.GONE);
		addComplaintLayout.setVisibility(View.VISIBLE);

		askMeTab = (LinearLayout) rootView.findViewById(R.id.llaskme);
		queriesTab = (LinearLayout) rootView.findViewById(R.id.llyourqueries);
		searchEdit = (EditText) rootView.findViewById(R.id.etsearch);
		searchEdit.setFocusable(true);

		// The font is loaded from assets on every view creation and applied to the form, the tab
		// labels, the banner and the search field.
		Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
		addComplaintButton.setTypeface(myFont);
		viewComplaintButton.setTypeface(myFont);
		categoryLabel.setTypeface(myFont);
		summaryLabel.setTypeface(myFont);
		descriptionLabel.setTypeface(myFont);
		descriptionEdit.setTypeface(myFont);
		policyNumberEdit.setTypeface(myFont);
		errorText.setTypeface(myFont);
		searchEdit.setTypeface(myFont);
		submitButton.setTypeface(myFont);
	}

	/**
	 * Both lists are cleared so that a second load does not append duplicate categories; the hint
	 * row is added back in onPostExecute.
	 */
	private void loadCategories() {
		categories.clear();
		categoryNames.clear();
		new CategoryLoadTask().execute();
	}

	/**
	 * Sends the form on a worker thread under a modal progress dialog; doInBackground returns
	 * null, and the outcome reaches onPostExecute only through errorMessage.
	 */
	public class SubmitTask extends AsyncTask<String, Void, String> {

		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override
		protected String doInBackground(String... params) {
			submitComplaint();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage("Please wait...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}

		@Override
		protected void onPostExecute(final String success) {
			super.onPostExecute(success);
			progressDialog.dismiss();
			// The form and attachments are cleared only after a successful request.
			errorText.setVisibility(View.VISIBLE);
			// The server text is compared without case; only this exact message clears the form
			// and leaves a single fresh placeholder.
			if (errorMessage.equalsIgnoreCase("Ticket raised successfully")) {
				categorySpinner.setSelection(0);
				policyNumberEdit.setText("");
				descriptionEdit.setText("");
				attachments.clear();
				resetAttachments();
			}
			errorText.setText("" + errorMessage);
			errorView.setVisibility(View.VISIBLE);
			try {
				if (errorMessage.equalsIgnoreCase("Ticket raised successfully")) {
					errorView.setBackgroundColor(Color.parseColor("#00a354"));
					// Cleared after the banner text is set, so the session check below cannot
					// match the success text.
					errorMessage = "";
				} else {
					errorView.setBackgroundColor(Color.parseColor("#FF0000"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			hideErrorLater();
			// These two exact server texts mean the session is no longer valid: the first member
			// is marked unverified and the app goes back to DemoActivity carrying the message.
			if (errorMessage.contentEquals("Illigle Access.") || errorMessage.contentEquals("Session TimeOut")) {

				MemberRecord.allMembers.get(0).setVerified(false);

				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", errorMessage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Closes this activity and the activities below it in the same task, so the user
				// cannot return to the support screen.
				getActivity().finishAffinity();
			}
		}
	}

	/**
	 * Builds the AddSupportRequest call on the worker thread and stores in errorMessage either the
	 * server's message or a general failure text; it reads the form widgets, so it must finish
	 * before the form is cleared.
	 */
	public void submitComplaint() {
		errorMessage = "";
		policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
		clientId = MemberRecord.allMembers.get(0).getClientId();
		accessToken = MemberRecord.allMembers.get(0).getAccessToken();
		try {
			String string = buildComplaintJson().toString();

			JSONArray attachmentInfo = buildAttachmentsJson(attachments);
			String attachment = "";
			// With no captured photos, Request_Data is sent as an empty string, not as "[]".
			if (attachmentInfo.length() > 0) {
				attachment = attachmentInfo.toString();
			}

			// Credentials are sent as a JSON array holding one object, for example [{...}], built
			// from the three values above.
			String abc = "["
					+ AppUtils
					.buildJson(new String[]{
									"ClientId", "polHolderID",
									"AccesstokenId"},
							new String[]{"" + clientId,
									""
											+ policyHolderId,

									"" + accessToken})
					+ "]";

			// A new key is made for each call and handed to SoapClient along with the request.
			String key = AppUtils.generateKey();
			String[] parameternames = new String[]{"JsonString",
					"ComplaintData", "Request_Data", "Key", "IMEINO"};
			String[] parametervalues = new String[]{
					abc+"",
					string, attachment, AppConstants.SERVICE_KEY, "292092"};
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = "AddSupportRequest";
			serviceRequest.paramNames = parameternames;
			serviceRequest.paramValues = parametervalues;
			serviceRequest.requestType = 0;
			SoapClient client = new SoapClient(key);
			response = client.callService(serviceRequest);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Response", "Add support request response is ==== "+ response);
			}
			// A null result or a missing key lands in the catch blocks below, which set a
			// general failure text for onPostExecute to show.
			JSONObject addResposne = parseResponse(response);
			errorMessage = addResposne.getString("errormessage");

		} catch (JSONException ex) {
			ex.printStackTrace();
			errorMessage = "Unable to submit your request. Please try again.";
		} catch (Exception exception) {
			exception.printStackTrace();
			errorMessage = "Unable to submit your request. Please try again.";
		}
	}

	/**
	 * Takes the text between the first '[' and the first ']' and parses it as one object:
	 * "[{\"errormessage\":\"x\"}]" gives {"errormessage":"x"}. On a JSON error it posts a
	 * stack-trace dialog and returns null.
	 */
	public JSONObject parseResponse(String rawResponse) {
		JSONObject object = null;
		try {
			// With no '[' the start becomes index 0; with no ']' substring throws
			// StringIndexOutOfBoundsException, which is not caught here and reaches the caller's
			// catch.
			String myString = rawResponse.substring(
					rawResponse.indexOf("[") + 1, rawResponse.indexOf("]"))
					.trim();
			object = new JSONObject(myString);
		} catch (final JSONException ex) {
			ex.printStackTrace();
			// Dialogs must be built on the main thread, and this may run on a worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showException(ex);
				}
			});
		}
		return object;
	}

	public void showException(Exception ex) {
		String stackTrace = Log.getStackTraceString(ex);
		showMessageDialog(stackTrace + "");
	}

	/**
	 * Builds the ComplaintData object from the form, with double quotes removed from the summary
	 * and the description; the loop runs only once.
	 */
	public JSONObject buildComplaintJson() {
		String summary = policyNumberEdit.getText().toString();
		String description = descriptionEdit.getText().toString();
		summary = summary.replaceAll("\"", "");
		description = description.replaceAll("\"", "");
		JSONObject object = null;
		for (int i = 0; i < 1; i++) {
			object = new JSONObject();
			try {
				object.put("Summary", "" + summary);
				// Maps spinner position to list index: position 3 sends the id of
				// categories.get(2). Any exception here is swallowed and leaves the object partly
				// filled.
				object.put("CategoryID", ""
						+ categories.get((selectedCategory - 1))
						.getId());
				object.put("Description", "" + description);
			} catch (Exception ex) {
			}
		}
		return object;
	}

	/**
	 * Turns the captured photos into File_* entries: [photo, photo, placeholder] gives two entries
	 * named img_0.jpg and img_1.jpg, with ids and counts 0 and 1.
	 */
	public JSONArray buildAttachmentsJson(ArrayList<Attachment> attachments) {
		JSONArray jsonArray = new JSONArray();
		try {
			// If the first item has not been captured, the list holds only the placeholder, so an
			// empty array is returned.
			if (attachments.get(0).isCaptured()) {
				// The last item is the "add" placeholder and is not sent
				for (int i = 0; i < attachments.size() - 1; i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("File_Name", "img_" + i + ".jpg");
					jsonObject.put("File_Id", "" + i);
					jsonObject.put("File_Content", "" + attachments.get(i).getContent());
					jsonObject.put("Count", "" + i);
					jsonObject.put("File_Size", "" + attachments.get(i).getSize());
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonArray;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED
				&& null != data) {
			try {
				// A new placeholder is appended first. Example: [P0] with attachmentIndex 0
				// becomes [P0, P1]; P0 is then filled with the photo, and P1 becomes the new "add"
				// slot.
				resetAttachments();
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				ByteArrayOutputStream compressedOs = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 60, compressedOs);
				// The Base64 text of these bytes is what buildAttachmentsJson sends as
				// File_Content.
				byte[] byteArray = compressedOs.toByteArray();
				if (attachments != null && attachments.size() > 0) {
					attachments.get(attachmentIndex).setContent(
							Base64.encodeToString(byteArray, 0));
					attachments.get(attachmentIndex).setBitmap(bitmap);
					attachments.get(attachmentIndex).setCaptured(true);
					// Size is the bitmap's memory size, not the encoded length; for example 640
					// row bytes × 120 rows gives "76800".
					attachments.get(attachmentIndex).setSize(""+(bitmap.getRowBytes() * bitmap.getHeight()));
					attachmentAdapter.notifyDataSetChanged();
				} else {
					uploadListener.onByteEvent(idleState, 1);
					attachments.get(attachmentIndex).setContent(
							Base64.encodeToString(byteArray, 0));
					attachments.get(attachmentIndex).setBitmap(bitmap);
					attachments.get(attachmentIndex).setCaptured(true);
					attachments.get(attachmentIndex).setSize(""+(bitmap.getRowBytes() * bitmap.getHeight()));
					attachmentAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A cancelled or empty result adds no placeholder, so the list stays as it was.
			Toast.makeText(getActivity(), "no file capture", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Appends a new uncaptured placeholder that shows the add-attachment icon, then builds a new
	 * adapter over the same list and sets it on the strip.
	 */
	private void resetAttachments() {
		Bitmap src = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_addattachment);
		currentAttachment = new Attachment();
		currentAttachment.setBitmap(src);
		currentAttachment.setId(attachmentId);
		currentAttachment.setCaptured(false);
		attachments.add(currentAttachment);
		if (attachments != null && attachments.size() > 0) {
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				System.out.println("List size is==== "+ attachments.size());
			}
			attachmentAdapter = new AttachmentAdapter(getActivity(), attachments);
			attachmentList.setAdapter(attachmentAdapter);
		}
	}

	/**
	 * Each call starts its own timer thread, replacing any earlier one that is still waiting.
	 */
	public void hideErrorLater() {
		// Interrupting makes the older thread's wait throw, so it never posts its hide and cannot
		// remove a newer banner early.
		if (errorHideThread != null) {
			errorHideThread.interrupt();
		}
		// Waits errorDisplayMillis, then slides the error banner away on the UI thread
		errorHideThread = new Thread() {
			public void run() {
				try {
					try {
						// Waits on this thread's own monitor, so only the interrupt above can end
						// the wait before the timeout.
						synchronized (this) {
							wait(errorDisplayMillis);
							// After the fragment detaches, getActivity() returns null; the
							// NullPointerException that follows is caught below and nothing is
							// hidden.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Moves the banner up by 45 pixels over 30 ms as it is set to
									// GONE.
									TranslateAnimation anim = new TranslateAnimation(
											0.0f, 0.0f, 0.0f, -45.0f);
									anim.setDuration(30);
									errorView.setAnimation(anim);
									errorView
											.setVisibility(View.GONE);
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} catch (InternalError e) {
					e.printStackTrace();
				}
			}
		};
		errorHideThread.start();
	}

	/**
	 * Holds the same list object as the fragment, so removals here change what
	 * buildAttachmentsJson later sends.
	 */
	private class AttachmentAdapter extends BaseAdapter {

		ArrayList<Attachment> items;
		Activity activity;
		LayoutInflater inflater;

		public AttachmentAdapter(Activity activity, ArrayList<Attachment> items) {
			this.activity = activity;
			this.items = items;
			this.inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			AttachmentHolder holder = null;
			if (view == null) {
				if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
					System.out.println("position in getview  is=== "+ position);
				}
				view = inflater.inflate(R.layout.custom_attachment_support, null);
				holder = new AttachmentHolder();
				view.setTag(holder);
			} else {
				holder = (AttachmentHolder) view.getTag();
			}

			// The child views are looked up on every bind, even when a recycled view already
			// carries a holder.
			holder.thumbnailView = (ImageView) view
					.findViewById(R.id.ivAttachment_custm);
			holder.removeView = (ImageView) view
					.findViewById(R.id.ivRemoveAttachment);
			holder.thumbnailView.setImageBitmap(items.get(position).getBitmap());
			holder.removeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is fixed when the row is bound; notifyDataSetChanged rebinds
					// the rows, so the positions stay current after a removal.
					int size = items.size();
					// The last item is the "add" placeholder and cannot be removed
					if (position == (size - 1)) {

					} else {
						// Example: removing position 0 from [A, B, P] leaves [B, P], with the
						// placeholder still last.
						items.remove(position);
						attachmentAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}

	class AttachmentHolder {
		ImageView thumbnailView;
		ImageView removeView;
	}

	/**
	 * Shows a dialog whose Ok button only closes it; any exception from building it, such as after
	 * the fragment detaches, is printed and ignored.
	 */
	public void showMessageDialog(String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setMessage(message).setPositiveButton("Ok",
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
	 * Fetches the ticket categories once the fragment is created and fills the spinner behind the
	 * hint row; it ends with errorMessage set to "SUCCESS", a server message, or a failure text.
	 */
	public class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override
		protected Void doInBackground(Void... params) {
			try {
				errorMessage = "";

				policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
				clientId = MemberRecord.allMembers.get(0).getClientId();
				accessToken = MemberRecord.allMembers.get(0).getAccessToken();
				String pNumberJson = ""
						+ AppUtils.buildJson(new String[]{
										"polHolderID", "ClientId",
										"AccesstokenId"},
								new String[]{
										""+ policyHolderId,"" + clientId	,"" + accessToken	});
				String key = AppUtils.generateKey();
				String[] pNames = new String[]{"JsonString", "Key", "IMEINO"};
				String[] pValues = new String[]{"" + pNumberJson, AppConstants.SERVICE_KEY,
						"292092"};
				ServiceRequest serviceRequest = new ServiceRequest();
				serviceRequest.methodName = "GetCommunicationCategories";
				serviceRequest.paramNames = pNames;
				serviceRequest.paramValues = pValues;
				serviceRequest.requestType = 0;
				SoapClient client = new SoapClient(key);
				response = client.callService(serviceRequest);
				if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
					Log.e("TEST", "Support category Decrypted Response : "
							+ response);
				}

				JSONObject jsonObject = new JSONObject(response);
				// The branch depends on whether the raw text contains "errormessage" anywhere, not
				// on a parsed field.
				if (response.contains("errormessage")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("requeststatus");

					// When several status entries come back, the last entry's message is the one
					// kept.
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(j);
						errorMessage = jsonObject1.getString("errormessage");
					}
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("CateGOry");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(j);
						// A category missing its id or name is skipped, and the rest still load.
						try {
							SupportCategory category = new SupportCategory(
									jsonObject1.getString("CateGOryId"),
									jsonObject1.getString("CateGOryName"));
							categories.add(category);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Set even when the array is empty, so onPostExecute shows only the hint row
					// and no banner.
					errorMessage = "SUCCESS";
				}
			} catch (Exception e) {
				// Any failure here, including an empty member list or a reply that is not JSON,
				// ends up as this one message.
				errorMessage = "Unable to load categories. Please try again.";
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage("Please wait...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}

		@Override
		protected void onPostExecute(final Void success) {
			super.onPostExecute(success);
			// The hint is added before the detach check, so it is always index 0, even on failure.
			categoryNames.add("Select Category");
			progressDialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			// Names are added in list order, which keeps spinner position = category index + 1.
			for (int i = 0; i < (categories.size()); i++) {
				categoryNames.add(categories.get(i).name);
			}

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.policyspinnertext,
					categoryNames);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(spinnerAdapter);
			// The same session-expiry handling as in SubmitTask; it runs before any other error is
			// shown.
			if (errorMessage.contentEquals("Illigle Access.") || errorMessage.contentEquals("Session TimeOut")) {

				MemberRecord.allMembers.get(0).setVerified(false);

				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", errorMessage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finishAffinity();
			} else if (!errorMessage.contentEquals("SUCCESS")) {
				errorView.setBackgroundColor(Color.parseColor("#FF0000"));
				errorText.setText("" + errorMessage);
				errorView.setVisibility(View.VISIBLE);
				hideErrorLater();
			}
		}
	}

	/**
	 * This class is for downloading the history of the customer.
	 */
	public class HistoryLoadTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		/**
		 * Loads the member's earlier tickets into communications; the result is reported only
		 * through errorMessage.
		 */
		@Override
		protected String doInBackground(String... params) {
			errorMessage = "";
			policyHolderId = "1";
			clientId = "CLIENT_ID_PLACEHOLDER";
			accessToken = "ACCESS_TOKEN_PLACEHOLDER";
			// The values actually sent come from the first member record, which replaces the three
			// assignments above.
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			try {
				String pNumberJson = ""
						+ AppUtils.buildJson(new String[]{
										"ClientId", "polHolderID",
										"AccesstokenId"},
								new String[]{
										"" + clientId, ""+ policyHolderId,"" + accessToken	});
				String key = AppUtils.generateKey();
				String[] pNames = new String[]{"JsonString", "Key", "IMEINO"};
				String[] pValues = new String[]{pNumberJson, AppConstants.SERVICE_KEY,
						"292092"};
				ServiceRequest serviceRequest = new ServiceRequest();
				serviceRequest.methodName = "GetAllSupportRequest";
				serviceRequest.paramNames = pNames;
				serviceRequest.paramValues = pValues;
				serviceRequest.requestType = 0;
				SoapClient client = new SoapClient(key);
				response = client.callService(serviceRequest);
				if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
					Log.e("TEST", "Communication history : "	+ response);
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The branch depends on whether the reply contains the text "errormessage", as
					// in CategoryLoadTask.
					if (response.contains("errormessage")) {
						JSONArray alertsArray = jsonObject
								.getJSONArray("requeststatus");

						for (int j = 0; j < alertsArray.length(); j++) {
							JSONObject jsonObject1 = alertsArray
									.getJSONObject(j);
							errorMessage = jsonObject1
									.getString("errormessage");
						}
					} else {
						JSONArray alertsArray = jsonObject
								.getJSONArray("Communications");
						// The list is cleared only when the reply holds tickets, so a failed
						// reload keeps the earlier list in memory.
						communications.clear();
						for (int j = 0; j < alertsArray.length(); j++) {
							JSONObject jsonObject1 = alertsArray
									.getJSONObject(j);
							try {
								// An entry missing any of the five fields is skipped, and the
								// others are still added.
								CommunicationItem2 communication = new CommunicationItem2(
										jsonObject1.getString("Ticket_No"),
										jsonObject1.getString("Summary"),
										jsonObject1.getString("CateGOry"),
										jsonObject1.getString("Request_Date"),
										jsonObject1.getString("Response_Date"));
								communications.add(communication);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Set even when the array is empty, so an empty list is shown without a
						// banner.
						errorMessage = "SUCCESS";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = "Unable to load history. Please try again.";
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Unable to load history. Please try again.";
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage("Please wait...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}

		@Override
		protected void onPostExecute(final String success) {
			super.onPostExecute(success);
			progressDialog.dismiss();
			// The list is shown only when this load succeeded; otherwise the session check runs.
			if (errorMessage.contentEquals("SUCCESS")) {
				historyAdapter = new SupportTicketAdapter(getActivity(),
						communications);
				historyList.setAdapter(historyAdapter);
				// The old watcher is removed first because it is bound to the previous adapter;
				// without this, each reload would add another watcher that filters a stale list.
				searchEdit.removeTextChangedListener(searchWatcher);
				searchWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// Filters on every keystroke using the whole current text, not only the
						// changed range.
						String text = searchEdit.getText().toString();
						historyAdapter.filter(text);
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				searchEdit.addTextChangedListener(searchWatcher);
			} else {
				// Session expiry takes priority; any other failure shows a banner with whatever
				// background colour was last set.
				if (errorMessage.contentEquals("Illigle Access.") || errorMessage.contentEquals("Session TimeOut")) {

					MemberRecord.allMembers.get(0).setVerified(false);

					Intent intent = new Intent(getActivity(), DemoActivity.class);
					intent.putExtra("from", "fromprudent");
					intent.putExtra("isSessionTimout", true);
					intent.putExtra("msg", errorMessage);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finishAffinity();
				} else {
					errorText.setText("" + errorMessage);
					errorView.setVisibility(View.VISIBLE);
					hideErrorLater();
				}

			}
		}
	}
}
