/*
 * Lets a signed-in member look up network hospitals for a group policy through a chain of SOAP
 * calls: policies, then a per-policy note, then states, then cities, then the hospital list.
 * onCreateView reads the member's credentials from the first MemberRecord, tries to
 * reverse-geocode the device location into currentState and currentCity, and starts
 * PolicyLoadTask. Each task's onPostExecute fills a spinner whose selection listener starts the
 * next task, and a matching state or city is preselected so the chain can reach HospitalLoadTask
 * without a tap. The background fetch methods pass their outcome to the UI thread only through the
 * shared fields status and response and the lists they refill, so each task acts on whatever those
 * fields hold when its onPostExecute runs. Results appear in an expandable list whose header is
 * the search form, with one group per hospital and a single detail child, while timed threads hide
 * the error banner and the scroll counter.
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
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.ViewSearchMapActivity;
import com.tallelix.prudent_plus.model.HelpCenterHolder;
import com.tallelix.prudent_plus.model.HospitalInfo;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.LocationTracker;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five load tasks and the adapter are inner (non-static) classes, so they read and write these
 * fields directly instead of passing values through AsyncTask parameters or results.
 */
public class HospitalSearchFragment extends android.support.v4.app.Fragment{
	protected int defaultTimeout = 18000;
	LinearLayout noteLayout,toastLayout;
	RelativeLayout errorLayout;
	EditText areaEdit;
	TextView searchButton,stateText,cityText,areaText,errorText,policyRuleText,noteText,toastText,disInfoText;
	LinearLayout blacklistDownloadLayout;
	ExpandableListView resultList;
	/**
	 * Hospitals parsed by fetchHospitals; refilled on each hospital search and copied into every
	 * adapter that shows results.
	 */
	ArrayList<HospitalInfo> hospitals;
	ArrayList<PolicyDetails> policies;
	ArrayList<PolicyDetails> states;
	ArrayList<PolicyDetails> cities;
	/**
	 * stateId, cityId and policyId hold the ids of the current spinner choices and are sent by the
	 * fetch methods, where an empty string means nothing is chosen; status and response carry each
	 * fetch's outcome to its task's onPostExecute.
	 */
	String areaName="",searchText = "" , clientId,accessToken,policyName,status,policyHolderId,stateId="",cityId="",selectedCity ="",policyId="";
	public Thread hideThread;
	/**
	 * waitMillis is how long the error banner stays visible, 18000 ms; firstVisible receives the
	 * visible item count from the scroll listener.
	 */
	int waitMillis = 18000,policyIndex = 0,firstVisible;
	/**
	 * One single-entry row per shown hospital; its length is the adapter's group count and the
	 * total in the scroll counter.
	 */
	String[][] hospitalRows;
	/**
	 * True while a result group is open; set by the adapter's expand and collapse callbacks and
	 * read by the scroll counter.
	 */
	boolean groupExpanded = false;
	/**
	 * visibleEnd is one past the last visible list position; scrollState is the last value from
	 * onScrollStateChanged, where 0 is the idle state.
	 */
	int visibleEnd=0,scrollState=0;
	ArrayList<String> stringList;
	String[] policyNames,stateNames,cityNames;
	/**
	 * Options of the list-type spinner; the chosen text is sent as NetworkHospitalListType, and
	 * "Blacklist" also reveals the download row after a search.
	 */
	String[] blacklistOptions={"Active","Blacklist"};
	/**
	 * currentCity and currentState come from reverse geocoding and drive the spinner preselection;
	 * they stay empty when no address was found.
	 */
	String response,currentCity="",currentState="",selectedState;
	Spinner policySpinner,citySpinner,stateSpinner,hospitalListSpinner;
	double latitude,longitude;
	LocationTracker locationService;
	View networkView;
	ImageView infoIcon;
	/**
	 * Note HTML, its link and the clickable phrase as returned by fetchNote; blacklistUrl stays
	 * empty until a hospital search reply carries blacklist data.
	 */
	String noteMessage="",noteLink="",noteClickText="",networkListType = "",blacklistUrl="";
	/**
	 * Decoded blacklist file contents, written to storage by the download click.
	 */
	byte[] blacklistBytes;

	@Override
	public View onCreateView(LayoutInflater inflaterViewPolicy, ViewGroup containerViewPolict, Bundle savedInstanceStateViewPolicy){
		View vlaueViewPolicy = inflaterViewPolicy.inflate(R.layout.network_main, containerViewPolict, false);
		errorText = (TextView) vlaueViewPolicy.findViewById(R.id.txt_error);
		errorLayout = (RelativeLayout) vlaueViewPolicy.findViewById(R.id.linearLayout2);
		toastLayout = (LinearLayout) vlaueViewPolicy.findViewById(R.id.linear_lay);
		toastText = (TextView) vlaueViewPolicy.findViewById(R.id.texttoast);
		// Inflated without a parent because it is attached later as a header of the result list.
		networkView = inflaterViewPolicy.inflate(R.layout.network, null);
		noteLayout = (LinearLayout)networkView.findViewById(R.id.ll_bottom_view);
		policyRuleText = (TextView) networkView.findViewById(R.id.txtPolicyRule);
		stateText = (TextView) networkView.findViewById(R.id.txtState);
		cityText = (TextView) networkView.findViewById(R.id.txtCity);
		areaText = (TextView) networkView.findViewById(R.id.txtArea);
		disInfoText = (TextView) networkView.findViewById(R.id.DisInfo);
		noteText = (TextView) networkView.findViewById(R.id.txt_note);
		blacklistDownloadLayout = (LinearLayout) networkView.findViewById(R.id.rlDownloadBlacklist);
		areaEdit = (EditText) networkView.findViewById(R.id.edtAreaHospital);
		hospitalListSpinner = (Spinner) networkView.findViewById(R.id.spNetworkHospitalList);
		hospitalListSpinner = (Spinner) networkView.findViewById(R.id.spNetworkHospitalList);
		policySpinner = (Spinner) networkView.findViewById(R.id.sppolicyRule);
		stateSpinner = (Spinner) networkView.findViewById(R.id.spState);
		citySpinner = (Spinner) networkView.findViewById(R.id.spCity);
		searchButton = (TextView) networkView.findViewById(R.id.Searchbutton);
		locationService = new LocationTracker(getActivity());
		infoIcon = (ImageView) networkView.findViewById(R.id.info);
		resultList = (ExpandableListView) vlaueViewPolicy.findViewById(R.id.expandableListView1);
		infoIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				String info = "Just choose your state, city, area or specific hospital and click on 'Search' and find the " +
						"contact details of the nearby hospitals that offer cashless hospitalization in Group " +
						"Health Insurance Plan.";
				showMessage(info);
			}
		});
		policies = new ArrayList<>();
		states = new ArrayList<>();
		cities = new ArrayList<>();
		stringList = new ArrayList<>();
		hospitals = new ArrayList<>();
		Typeface typeRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
		policyRuleText.setTypeface(typeRegular);
		stateText.setTypeface(typeRegular);
		cityText.setTypeface(typeRegular);
		areaText.setTypeface(typeRegular);
		errorText.setTypeface(typeRegular);
		toastText.setTypeface(typeRegular);
		areaEdit.setTypeface(typeRegular);
		searchButton.setTypeface(typeRegular);
		// Credentials come from the first member record, so MemberRecord.allMembers must hold at
		// least one entry before this view is created; every request below sends these three
		// values.
		policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
		clientId = MemberRecord.allMembers.get(0).getClientId();
		accessToken = MemberRecord.allMembers.get(0).getAccessToken();
		// A spinner reports its initial selection to its listener once laid out, so
		// networkListType becomes "Active" before any search unless the user picks the other
		// option.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, blacklistOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		hospitalListSpinner.setAdapter(adapter);
		hospitalListSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
						String selectedItemStatus = (String) hospitalListSpinner.getItemAtPosition(pos);
						networkListType=selectedItemStatus;
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0){

					}
				});
		// hospitals was created empty just above, so this branch runs each time the view is
		// created; each path inside it either starts PolicyLoadTask or shows the no-connection
		// alert.
		if (hospitals.size() <= 0){
			if(AppUtils.isNetworkAvailable(getActivity())) {
				if (locationService.canGetLocation()){
					latitude = locationService.getLatitude();
					longitude = locationService.getLongitude();
					// Preselect the state and city of the current location when the lists arrive
					Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
					try
					{
						// Asks for at most one address. An IOException from the geocoder and an
						// empty result both still load policies, but leave currentState and
						// currentCity empty so nothing gets preselected.
						List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
						if (addresses.size() > 0)
						{
							// getLocality and getAdminArea may return null; equalsIgnoreCase(null)
							// returns false in the state and city tasks, so no entry is
							// preselected then.
							currentCity = addresses.get(0).getLocality();
							currentState = addresses.get(0).getAdminArea();
							if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
								Log.d("current_city******", "current_city******" + currentCity);
								Log.d("current_state******", "current_state******" + currentState);
							}
							if(AppUtils.isNetworkAvailable(getActivity())){
								PolicyLoadTask policyLoadTask = new PolicyLoadTask();
								policyLoadTask.execute();
							}
							else
							{
								AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
							}
						}
						else
						{
							if (AppUtils.isNetworkAvailable(getActivity())) {
								PolicyLoadTask policyLoadTask = new PolicyLoadTask();
								policyLoadTask.execute();
							} else {
								AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
							}
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						if(AppUtils.isNetworkAvailable(getActivity())){
							PolicyLoadTask policyLoadTask = new PolicyLoadTask();
							policyLoadTask.execute();
						}
						else
						{
							AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
						}
					}
				}
				else
				{
					// Without a location fix the user is pointed to the location settings, and
					// policies still load with no state or city to preselect.
					locationService.showSettingsAlert();
					if(AppUtils.isNetworkAvailable(getActivity())){
						PolicyLoadTask policyLoadTask = new PolicyLoadTask();
						policyLoadTask.execute();
					}
					else
					{
						AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
					}
				}
			}
			else
			{
				AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
			}
		}
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view){
				// Read at click time and sent as the area filter; an empty field sends an empty
				// area.
				areaName=""+areaEdit.getText().toString();
				if(AppUtils.isNetworkAvailable(getActivity()))
				{
					// Checks run in order and stop at the first failure. A null policyName, before
					// any policy spinner selection, passes this check; "Please select policy" is
					// the placeholder installed when no policies were found. Position 0 of the
					// state and city spinners is always their placeholder.
					if (policyName != null && policyName.equalsIgnoreCase("Please select policy"))
					{
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("Please select policy name");
						hideErrorAfterDelay();
					}
					else if(stateSpinner.getSelectedItemPosition()==0)
					{
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("Please select state");
						hideErrorAfterDelay();
					}
					else if(citySpinner.getSelectedItemPosition()==0)
					{
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("Please select city");
						hideErrorAfterDelay();
					}
					else {
						// Cleared before the task starts. The adapter currently shown reads its
						// own copy until onPostExecute installs a new one.
						hospitals.clear();
						new HospitalLoadTask().execute();
					}
				}
				else {
					AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
				}
			}
		});
		// The form becomes a list header so it scrolls with the results; adding it before
		// setAdapter is required on older platform versions.
		resultList.addHeaderView(networkView);
		hospitalRows = new String[0][];
		// Starts with zero groups; the null hospital list is never read because getGroupCount
		// returns rows.length, which is 0 here.
		resultList.setAdapter(new HospitalListAdapter(getActivity(), hospitalRows,null));
		resultList.setVisibility(View.VISIBLE);
		resultList.setDivider(null);
		resultList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState1)
			{
				if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
					Log.d("Scroollstate","is"+scrollState1);
				scrollState=scrollState1;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				firstVisible= visibleItemCount;
				// The form header occupies position 0, so visibleEnd - 1 counts hospital groups
				// scrolled into view. Example: first visible item 0 with 5 items visible gives
				// visibleEnd 5 and the text "4 of N"; with a group open its child row is one more
				// visible item, so one is subtracted first.
				visibleEnd = firstVisibleItem + visibleItemCount;
				// The counter is shown only while the list is moving (state not idle) and at least
				// one item is visible.
				if(visibleEnd !=0 && scrollState !=0) {
					if (groupExpanded) {
						visibleEnd = visibleEnd - 1;
					}
					toastText.setText(visibleEnd - 1 + " of " + hospitalRows.length);
					toastText.setVisibility(View.VISIBLE);
					toastLayout.setVisibility(View.VISIBLE);
					toastLayout.bringToFront();
					// With no hospitals the counter text is hidden at once instead of waiting for
					// the timed hide.
					if (hospitals.size() > 0) {
						hideToastAfterDelay();
					} else {
						toastText.setVisibility(View.GONE);
					}
				}
				if(visibleEnd == totalItemCount && visibleEnd != 0  )
				{
					if((visibleEnd) != hospitalRows.length )
					{}
				}
			}
		});
		blacklistDownloadLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Saves the downloaded blacklist and opens it in an external viewer
				if (!blacklistUrl.equalsIgnoreCase(""))
				{
					FileOutputStream outputStream = null;
					// Non-cancelable so the user cannot leave while the file is written and the
					// viewer is started.
					final ProgressDialog m_Dialog = new ProgressDialog(getActivity());
					m_Dialog.setMessage("Download time depends on your Network Strength...");
					m_Dialog.setCancelable(false);
					m_Dialog.setCanceledOnTouchOutside(false);
					m_Dialog.show();
					try
					{
						String root = getActivity().getExternalFilesDir(null).getAbsolutePath();
						File myDir = new File(root + "XLSs");
						if (!myDir.exists())
						{
							myDir.mkdirs();
						}
						File file;
						// The name is the clock in tenths of a second, e.g. 123456789 ms gives the
						// file name 1234567, so two taps within the same tenth would write the
						// same file.
						file = new File(myDir, String.valueOf(System.currentTimeMillis() / 100));
						if (!file.exists())
						{
							boolean result = myDir.createNewFile();
							Log.d("TAG", "onPostExecute: " + result);
						}
						outputStream = new FileOutputStream(file);
						outputStream.write(blacklistBytes);
						outputStream.close();
						if (file.exists())
						{
							Uri fileUri;
							// From API 24 a file URI handed to another app is rejected, so a
							// content URI from the FileProvider registered under the package name
							// plus ".provider" is used instead.
							if (Build.VERSION.SDK_INT >= 24)
							{
								fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
							}
							else
							{
								fileUri = Uri.fromFile(file);
							}
							Intent intent;
							intent = new Intent(Intent.ACTION_VIEW);
							// A wildcard application type lets any installed app that views
							// application files offer to open it.
							intent.setDataAndType(fileUri, "application/*");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Without this grant the receiving app could not read the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
							if (m_Dialog.isShowing())
							{
								m_Dialog.dismiss();
							}
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						if (m_Dialog.isShowing())
						{
							m_Dialog.dismiss();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						if (m_Dialog.isShowing())
						{
							m_Dialog.dismiss();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if (m_Dialog.isShowing())
						{
							m_Dialog.dismiss();
						}
					}
					finally
					{
						// The dialog is dismissed on every path: after the viewer starts, in each
						// catch, and here once more after the stream is closed.
						if (outputStream != null)
						{
							try
							{
								outputStream.close();
								if (m_Dialog.isShowing())
								{
									m_Dialog.dismiss();
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
								if (m_Dialog.isShowing())
								{
									m_Dialog.dismiss();
								}
							}
						}
					}
				}
			}
		});
		return vlaueViewPolicy;
	}
	/**
	 * Runs on HospitalLoadTask's background thread: sends the current policy, state, city, area
	 * and list-type choices to GetHospitalDetails and refills hospitals from the reply. It returns
	 * nothing; status, response, blacklistUrl, blacklistBytes and hospitals are its output.
	 */
	private void fetchHospitals(){
		String result1 = "";
		try {
			String hospitalSoapAction = "GetHospitalDetails";

			// The two arrays are matched by position; prefixing each value with "" turns a null
			// field into the text "null".
			String reqStrHospital = AppUtils.buildJson(
					new String[]{"ClientId", "polHolderID", "StateID", "CityID", "AccesstokenId", "pr_id", "area", "NetworkHospitalListType"},
					new String[]{"" + clientId, "" + policyHolderId, ""+stateId, ""+cityId, "" + accessToken, "" + policyId, "" + areaName, networkListType});
			// The JSON travels as one SOAP parameter next to the service key and a fixed IMEINO
			// value; each fetch method below uses the same three-parameter shape.
			String[] tags = {
					"JSonString",
					"Key",
					"IMEINO"
			};
			String[] tagsValues = {
					"" + reqStrHospital,
					AppConstants.SERVICE_KEY,
					"292092"
			};

			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.methodName = hospitalSoapAction;
			serviceRequest.paramNames = tags;
			serviceRequest.paramValues = tagsValues;
			serviceRequest.requestType = 0;

			SoapClient sClient = new SoapClient(AppUtils.getServiceUrl(getActivity()));
			response = sClient.callService(serviceRequest);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
				Log.d("ChangePassword Response","" + response);
			// A null reply or the "Network Error" text counts as failure without parsing. A reply
			// carrying requeststatus is the server's status envelope, read here as an object: its
			// status is kept and its errormessage replaces response, which onPostExecute shows or
			// matches against the session-expiry texts.
			if (response != null && !response.equalsIgnoreCase("Network Error"))
			{
				JSONObject obj = new JSONObject(response);
				if(obj.has("requeststatus")){
					JSONObject errJsonObject = obj.getJSONObject("requeststatus");
					status = errJsonObject.getString("status");
					result1 = errJsonObject.getString("errormessage");
					response = result1;

				}
				else{
				// Set before parsing, so a parse failure further down leaves status SUCCESS with
				// response "Error", and onPostExecute then shows whatever hospitals holds at that
				// point.
				status="SUCCESS";
				JSONObject jsobj = new JSONObject(response);
				JSONObject hospitalList = jsobj.getJSONObject("HospitalList");
				blacklistUrl=jsobj.getString("BlackListPathUrl");
				// The blacklist file arrives Base64-encoded
				if(!blacklistUrl.equalsIgnoreCase("")){
					byte[] data = Base64.decode(blacklistUrl, Base64.DEFAULT);
					blacklistBytes=Base64.decode(blacklistUrl, Base64.DEFAULT);
					blacklistUrl = new String(data, "UTF-8");
				}
				// The Search button clears the list too, but the automatic search started by
				// CityLoadTask does not, so this clear keeps results from piling up.
				hospitals.clear();
				// Keys run "Number 1" to "Number n", where n is the map's key count; a missing
				// numbered key throws JSONException and ends the loop with the hospitals added so
				// far.
				for(int i=1;i<=hospitalList.length();i++){
					JSONObject hospitalObj = hospitalList.getJSONObject("Number " +i);
					HospitalInfo hospital = new HospitalInfo();
					hospital.setHospitalName(hospitalObj.getString("Hospital Name"));
					hospital.setAddress1(hospitalObj.getString("Address 1"));
					hospital.setAddress2(hospitalObj.getString("Address 2"));
					hospital.setAddress3(hospitalObj.getString("Address 3"));
					hospital.setCity(hospitalObj.getString("City"));
					hospital.setPincode(hospitalObj.getString("Pincode"));
					hospital.setState(hospitalObj.getString("State"));
					hospital.setPhone(hospitalObj.getString("Phone"));
					hospital.setFax(hospitalObj.getString("Fax"));
					hospitals.add(hospital);

				}
			}}
			else {
				status="Failed";
			}
		}catch (JSONException jsException){
			jsException.printStackTrace();
			response="Error";
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	    /**
	     * Background half of StateLoadTask: asks GetStates for the member's states and refills
	     * states from the "States" map, keyed "Number 1" up to the map's key count.
	     */
	    private void fetchStates(){
	    	String result1 = "";
        try{
            String soapAction = "GetStates";
            String req1 = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                    new String[]{"" + clientId, "" + policyHolderId, "" + accessToken});
            String[] tag = {
                    "JSonString",
                    "Key",
                    "IMEINO"
            };
            String[] tagValue = {""+req1,
                    AppConstants.SERVICE_KEY,
                    "292092"};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = soapAction;
            serviceRequest.paramNames= tag;
            serviceRequest.paramValues= tagValue;
            serviceRequest.requestType = 0;

            SoapClient sClient = new SoapClient(AppUtils.getServiceUrl(getActivity()));
           response = sClient.callService(serviceRequest);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("ChangePassword Response","" + response);
			if (response != null && !response.equalsIgnoreCase("Network Error"))
			{
				JSONObject obj = new JSONObject(response);
				if(obj.has("requeststatus")){
					// Here requeststatus is an array and only its first entry's status and message
					// are used; the same holds in fetchCities, fetchPolicies and fetchNote.
					JSONArray errJsonObject = obj.getJSONArray("requeststatus");
					status = errJsonObject.getJSONObject(0).getString("status");
					result1 = errJsonObject.getJSONObject(0).getString("errormessage");
					response=result1;

				}
				else{
				status="SUCCESS";
				JSONObject jsobj = new JSONObject(response);
				JSONObject statesJson = jsobj.getJSONObject("States");
				states.clear();
				for(int i=1;i<=statesJson.length();i++){
					JSONObject stateJson = statesJson.getJSONObject("Number " +i);
					PolicyDetails policyDetails = new PolicyDetails();
					policyDetails.setStateId(stateJson.getString("StateID"));
					policyDetails.setStateName(stateJson.getString("StateName"));
					states.add(policyDetails);

				}
			}}
			else {
				status="Failed";
			}
		}catch (JSONException jsException){
            jsException.printStackTrace();
			response="Error";

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	/**
	 * Asks GetCities for the cities of stateId, so the state listener must set stateId before
	 * starting CityLoadTask. The reply's top-level object is the city map itself, with keys
	 * "Number1", "Number2" and so on, without a space, up to its key count.
	 */
	private void fetchCities() {
		String result1 = "";
		try {
			String soapActionGetCity = "GetCities";
			String req1 = AppUtils.buildJson(
					new String[]{"ClientId", "polHolderID", "AccesstokenId", "StateID"},
					new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, ""+stateId});
			String[] tag = {
					"JSonString",
					"Key",
					"IMEINO"
			};
			String[] tagValue = {"" + req1,
					AppConstants.SERVICE_KEY,
					"292092"};
			ServiceRequest serviceRequestCity = new ServiceRequest();
			serviceRequestCity.methodName = soapActionGetCity;
			serviceRequestCity.paramNames = tag;
			serviceRequestCity.paramValues = tagValue;
			serviceRequestCity.requestType = 0;

			SoapClient sClient = new SoapClient(AppUtils.getServiceUrl(getActivity()));
			response = sClient.callService(serviceRequestCity);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
				Log.d("ChangePassword Response", "" + response);
			if (response != null && !response.equalsIgnoreCase("Network Error")){
			JSONObject obj = new JSONObject(response);
				if(obj.has("requeststatus")){
					JSONArray errJsonObject = obj.getJSONArray("requeststatus");
					status = errJsonObject.getJSONObject(0).getString("status");
					result1 = errJsonObject.getJSONObject(0).getString("errormessage");
					response=result1;

				}
				else{
				status="SUCCESS";
				JSONObject hospitalList = obj;
				cities.clear();
				for(int i=1;i<=hospitalList.length();i++){
					JSONObject hospitalObj = hospitalList.getJSONObject("Number" +i);
					PolicyDetails policyDetails = new PolicyDetails();
					policyDetails.setCityId(hospitalObj.getString("CityId"));
					policyDetails.setCityName(hospitalObj.getString("CityName"));
					cities.add(policyDetails);

				}
			}}
			else {
				status="Failed";
			}
		}catch (JSONException jsException){
			jsException.printStackTrace();
			response="Error";

		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	 /**
	  * Asks GetAllActivePolicy for the member's policies and keeps only GMC entries in policies,
	  * in reply order, which is also the policy spinner's order. Unlike the other fetch methods,
	  * any exception here sets both status to Failed and response to Error.
	  */
	 private void fetchPolicies() {
		 String result1 = "";
			 try {
				 String soapAction = "GetAllActivePolicy";
				 String req1 = AppUtils.buildJson(
						 new String[]{"polHolderID", "ClientId", "AccesstokenId"},
						 new String[]{"" + policyHolderId, "" + clientId, "" + accessToken});
				 String[] tag1 = {
						 "JsonString",
						 "Key",
						 "IMEINO"
				 };
				 String[] tagValue1 = {"" + req1,
						 AppConstants.SERVICE_KEY,
						 "292092"};
				 ServiceRequest serviceRequestLogin = new ServiceRequest();
				 serviceRequestLogin.methodName = soapAction;
				 serviceRequestLogin.paramNames = tag1;
				 serviceRequestLogin.paramValues = tagValue1;
				 serviceRequestLogin.requestType = 0;
				 SoapClient sClient = new SoapClient(AppUtils.getServiceUrl(getActivity()));
				 response = sClient.callService(serviceRequestLogin);
				 if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
				 	Log.d("ChangePassword Response", "" + response);
				if (response != null && !response.equalsIgnoreCase("Network Error"))
				{
					JSONObject obj = new JSONObject(response);
					if(obj.has("requeststatus")){
						JSONArray errJsonObject = obj.getJSONArray("requeststatus");
						status = errJsonObject.getJSONObject(0).getString("status");
						result1 = errJsonObject.getJSONObject(0).getString("errormessage");
						response=result1;

					}
					else {
						JSONObject obj1 = new JSONObject(response);
						JSONObject allPolicies = obj1.getJSONObject("AllPolicy");
						policies.clear();
						// An empty map is a list without policies, not a failure.
						status = "SUCCESS";
						// Keys run "Policy 1" to "Policy n". Example: three entries of which two
						// are GMC leave policies with two items, so the spinner lists two names.
						for (int i = 1; i <= allPolicies.length(); i++) {
							JSONObject json = allPolicies.getJSONObject("Policy " + i);
							PolicyDetails policyDetails = new PolicyDetails();
							policyDetails.setPolicyMainType(json.getString("Policy_Main_Type"));
							policyDetails.setPolicySubType(json.getString("Policy_Sub_Type"));
							policyDetails.setPolicyName(json.getString("Policy_Name"));
							policyDetails.setPrId(json.getString("Pr_Id"));
							policyDetails.setTpaId(json.getString("Tpa_Id"));
							// Only group (GMC) policies are offered in the list
							if(json.getString("Policy_Main_Type").contentEquals("GMC")){
								policies.add(policyDetails);}

						}
					}
				}
				else
				{
					status="Failed";
				}
			 }catch (JSONException jsException)
			 {
				 jsException.printStackTrace();
				 status = "Failed";
				 response="Error";
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
				 status = "Failed";
				 response="Error";
			 }
		 }
	/**
	 * Asks GetNetworkHospitalNote for the note of policyId and keeps the first "Info" entry's
	 * Note, Link and Clickable_txt; an empty Note lets NoteLoadTask go on to the state list.
	 */
	private void fetchNote(){
		String result1 = "";
		try {
			String soapActionNote = "GetNetworkHospitalNote";
			String req1 = AppUtils.buildJson(
					new String[]{"ClientId", "polHolderID", "AccesstokenId","Pr_Id"},
					new String[]{"" + clientId, "" + policyHolderId, "" + accessToken,""+policyId});
			String[] tag = {
					"JsonString",
					"Key",
					"IMEINO"
			};
			String[] tagValue = {"" + req1,
					AppConstants.SERVICE_KEY,
					"292092"};
			ServiceRequest serviceRequestNote = new ServiceRequest();
			serviceRequestNote.methodName = soapActionNote;
			serviceRequestNote.paramNames = tag;
			serviceRequestNote.paramValues = tagValue;
			serviceRequestNote.requestType = 0;

			SoapClient sClient = new SoapClient(AppUtils.getServiceUrl(getActivity()));
			response = sClient.callService(serviceRequestNote);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
				Log.d("Note Response", "" + response);
			if (response != null && !response.equalsIgnoreCase("Network Error")){
				JSONObject obj = new JSONObject(response);
				if(obj.has("requeststatus")){
					JSONArray errJsonObject = obj.getJSONArray("requeststatus");
					status = errJsonObject.getJSONObject(0).getString("status");
					result1 = errJsonObject.getJSONObject(0).getString("errormessage");
					response=result1;

				}
				else{
				status="SUCCESS";
				new JSONObject(response);
				JSONArray jsonArray = obj.getJSONArray("Info");
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				noteMessage=jsonObject.getString("Note");
				noteLink=jsonObject.getString("Link");
				noteClickText=jsonObject.getString("Clickable_txt");
			}}
			else {
				status="Failed";
			}
		}catch (JSONException jsException){
			jsException.printStackTrace();
			response="Error";

		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Plain dialog with an Ok button that only closes it; used by the info icon. Any exception
	 * while building or showing it is printed and ignored.
	 */
	public void showMessage( String message)
	{
		try {
			new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which)
						{
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hides the error banner after waitMillis from a new background thread, posting the change to
	 * the UI thread. Each call starts its own thread and replaces hideThread, so the first timer
	 * to fire hides the latest message too. Example: errors at 0 s and 10 s are both hidden at 18
	 * s, only 8 s after the second appeared.
	 */
	public void hideErrorAfterDelay()
	{
		hideThread = new Thread() {
			@Override
			public void run()
			{
				try {
					synchronized (this)
					{
						try {
							// wait needs this thread object's monitor, hence the synchronized
							// block; nothing in this class notifies it, so it returns after the
							// full timeout.
							wait(waitMillis);
							// If the fragment has been detached by then, getActivity() returns
							// null and the resulting NullPointerException is caught below.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// A short upward slide of 45 pixels over 20 ms accompanies the
									// hide.
									TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -45);
									transAnim.setDuration(20);
									errorLayout.setAnimation(transAnim);
									errorLayout.setVisibility(View.GONE);
									errorLayout.bringToFront();
								}
							});
						}catch (InterruptedException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				} catch (InternalError e) {
					e.printStackTrace();
				}
			}
		};
		hideThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Shows a blocking progress dialog, runs fetchHospitals in the background, then renders the
	 * outcome as a result list, an error banner, or a return to DemoActivity on session expiry. It
	 * is started by the Search button and also by CityLoadTask when the geocoded city was
	 * preselected.
	 */
	public class HospitalLoadTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Built when the task object is created, so the task must be constructed while the
		 * fragment is attached to an activity.
		 */
		private final ProgressDialog hospitalDialogTask = new ProgressDialog(getActivity());
		protected void onPreExecute()
		{
			super.onPreExecute();
			hospitalDialogTask.setMessage("Please wait...");
			hospitalDialogTask.setCanceledOnTouchOutside(false);
			hospitalDialogTask.setCancelable(false);
			hospitalDialogTask.show();
		}
		@Override
		protected Object doInBackground(Object... arg0)
		{
			fetchHospitals();
			return null;
		}
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (hospitalDialogTask.isShowing())
				hospitalDialogTask.dismiss();
			// On a parsed list response holds the raw JSON; when a status envelope came back it
			// holds the server's message instead, and a SUCCESS envelope saying "No data found."
			// clears the results below.
			if (status.equalsIgnoreCase("SUCCESS") && !response.equals("")){
				if(!(response.equalsIgnoreCase("No data found."))) {
					// With the Blacklist type chosen the download row is shown; with any other
					// type it is hidden.
					if(networkListType.equalsIgnoreCase("Blacklist")){
						if(!blacklistUrl.equalsIgnoreCase("")){
							blacklistDownloadLayout.setVisibility(View.VISIBLE);
						}
						else{
							blacklistDownloadLayout.setVisibility(View.VISIBLE);
						}

					}
					else{
						blacklistDownloadLayout.setVisibility(View.GONE);
					}
					// A SUCCESS reply with no hospitals leaves the previous adapter and its rows
					// on screen.
					if (hospitals.size() > 0) {
						// Each row has a single column, so each group gets exactly one child; the
						// adapter draws the child from the hospital copy, and the row text only
						// decides that the child exists.
						hospitalRows = new String[hospitals.size()][1];
						for (int i = 0; i < hospitalRows.length; i++) {
							hospitalRows[i][0] = "Address: " + hospitals.get(i).getAddress1() + " " + hospitals.get(i).getAddress2() + " " + hospitals.get(i).getAddress3() + "\nState:  " +
									hospitals.get(i).getState() + "\nCity:  " + hospitals.get(i).getCity()+ "\nPinCode:  " + hospitals.get(i).getPincode()+
									"\nFax: "+ hospitals.get(i).getFax()+"\nPhone No:  " + hospitals.get(i).getPhone();
						}
						// The adapter gets a copy, so the next search can clear and refill the
						// fragment's list while these rows are still shown.
						resultList.setAdapter(new HospitalListAdapter(getActivity(), hospitalRows,new ArrayList<>(hospitals)));
						resultList.setVisibility(View.VISIBLE);
						resultList.setDivider(null);
					}
				}
				else {
					// "No data found." shows the message and replaces the list with an empty
					// adapter, so stale results disappear.
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("" + response);
					hideErrorAfterDelay();
					hospitalRows = new String[0][];
					resultList.setAdapter(new HospitalListAdapter(getActivity(), hospitalRows,null));
					resultList.setVisibility(View.VISIBLE);
					resultList.setDivider(null);
				}
			} else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
				// The member is marked unverified and DemoActivity receives the message to show;
				// finishAffinity closes this activity together with those below it in the task
				// that share its affinity.
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", response);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finishAffinity();
			}
			else{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("" + response);
				hideErrorAfterDelay();
			}
		}
	}
	/**
	 * Loads states after a policy's note came back empty, fills the state spinner with a
	 * placeholder first, preselects the geocoded state and installs the listener that clears or
	 * loads cities.
	 */
	public class StateLoadTask extends AsyncTask<Object, Object, Object>
	{
		private final ProgressDialog stateDialogTask = new ProgressDialog(getActivity());
		protected void onPreExecute()
		{
			super.onPreExecute();
			stateDialogTask.setMessage("Please wait...");
			stateDialogTask.setCanceledOnTouchOutside(false);
			stateDialogTask.setCancelable(false);
			stateDialogTask.show();
		}
		@Override
		protected Object doInBackground(Object... arg0)
		{
			fetchStates();
			return null;
		}
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (stateDialogTask.isShowing())
				stateDialogTask.dismiss();
			if (status.equalsIgnoreCase("SUCCESS") && !response.equals("")){
				if(!(response.equalsIgnoreCase("No data found."))) {
					if (states.size() > 0) {
						// Example: states A, B, C with currentState equal to B ignoring case give
						// stateNames [placeholder, A, B, C] and index 2. Both branches write the
						// same name to slot i+1; a match only records the index, and the last
						// match wins.
						stateNames = new String[states.size()+1];
						stateNames[0]="Please Select State";
						int index=0;
						boolean bool=false;
						for(int i=0; i<states.size(); i++){
							if(states.get(i).getStateName().toString().equalsIgnoreCase(currentState)){
								index=i+1;
								stateNames[index]=states.get(i).getStateName();
								bool=true;
							}
							else{
								stateNames[i+1]=states.get(i).getStateName();
							}
						}
						ArrayAdapter<String> adapter4 =
								new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, stateNames);
						adapter4.setDropDownViewResource(android.R.layout.simple_list_item_1);
						stateSpinner.setAdapter(adapter4);
						// The listener is attached after setSelection, but the spinner still
						// reports the selection once laid out, so a preselected state goes on to
						// load its cities.
						if(bool==true){
							stateSpinner.setSelection(index);
						}
						stateSpinner.setOnItemSelectedListener(
								new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
										if(pos==0){
											selectedState=(String) stateSpinner.getItemAtPosition(pos);
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("States*****","States*****"+selectedState);
											// The placeholder was stored as "Please Select State",
											// which matches this text ignoring case, so choosing
											// it clears both ids and reduces the city spinner to a
											// lone placeholder.
											if(stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Please select state")){
												stateId="";
												cityId="";
												cityNames=new String[1];
												cityNames[0]="Please select city";
												ArrayAdapter<String> ad = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, cityNames);
												ad.setDropDownViewResource(android.R.layout.simple_list_item_1);
												citySpinner.setAdapter(ad);
												ad.notifyDataSetChanged();
											}
										}
										else{
											selectedState=(String) stateSpinner.getItemAtPosition(pos);
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("States*****","States*****"+selectedState);
											// Spinner position 0 is the placeholder, so position p
											// maps to states.get(p - 1); each real choice starts a
											// fresh CityLoadTask.
											stateId= states.get(pos-1).getStateId();
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("StateId*****","StateId*****"+stateId);
											CityLoadTask loadTask = new CityLoadTask();
											loadTask.execute();
										}
									}
									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});
					}
				}
				else{
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(""+response);
					hideErrorAfterDelay();
				}
			} else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", response);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finishAffinity();
			}
			else{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(""+response);
				hideErrorAfterDelay();
			}
		}
	}
	/**
	 * Fills the city spinner for the chosen state, preselects the geocoded city and, when that
	 * city was found, starts the hospital search on its own.
	 */
	public class CityLoadTask extends AsyncTask<Object, Object, Object>
	{
		private final ProgressDialog cityDialogTask = new ProgressDialog(getActivity());
		protected void onPreExecute()
		{
			super.onPreExecute();
			cityDialogTask.setMessage("Please wait...");
			cityDialogTask.setCanceledOnTouchOutside(false);
			cityDialogTask.setCancelable(false);
			cityDialogTask.show();
		}
		@Override
		protected Object doInBackground(Object... arg0)
		{
			fetchCities();
			return null;
		}
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (cityDialogTask.isShowing())
				cityDialogTask.dismiss();
			if (status.equalsIgnoreCase("SUCCESS") && !response.equals("")){
				if(!(response.equalsIgnoreCase("No data found."))) {
					if (cities.size() > 0) {
						// Same layout as the state list: slot 0 is the placeholder and city i sits
						// at slot i + 1.
						cityNames = new String[cities.size()+1];
						cityNames[0]="Please Select City";
						boolean bool=false;
						int index=0;
						// Reset first so an id left over from the previous state is not sent; it
						// ends non-empty only when the geocoded city is in this list.
						cityId="";
						for(int i=0; i<cities.size(); i++){
							if(cities.get(i).getCityName().toString().equalsIgnoreCase(currentCity)){
								bool=true;
								index=i+1;
								cityId=cities.get(i).getCityId();
								cityNames[index]=cities.get(i).getCityName();
							}
							else{
								cityNames[i+1]=cities.get(i).getCityName();
							}
						}
						ArrayAdapter<String> adapter5 =
								new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, cityNames);
						adapter5.setDropDownViewResource(android.R.layout.simple_list_item_1);
						citySpinner.setAdapter(adapter5);
						if(bool==true){
							citySpinner.setSelection(index);
						}
						citySpinner.setOnItemSelectedListener(
								new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
										if(pos==0){
											selectedCity=(String) citySpinner.getItemAtPosition(pos);
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("Cities*****","Cities*****"+selectedCity);
											// Clearing the id keeps the request in step with the
											// Search button, which rejects position 0.
											cityId="";
										}
										else{
											selectedCity=(String) citySpinner.getItemAtPosition(pos);
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("Cities*****","Cities*****"+selectedCity);
											// Position p maps to cities.get(p - 1) because of the
											// placeholder in slot 0.
											cityId= cities.get(pos-1).getCityId();
											if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
												Log.d("CityId*****","CityId*****"+cityId);
										}
									}
									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});
						// Search right away when the current city was found in the list
						if(!cityId.equalsIgnoreCase("")){
							HospitalLoadTask loadTask = new HospitalLoadTask();
							loadTask.execute();
						}

					}
				}
				else{
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(""+response);
					hideErrorAfterDelay();
				}
			} else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", response);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finishAffinity();
			}
			else{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(""+response);
				hideErrorAfterDelay();
			}
		}
	}
	/**
	 * Loads the member's GMC policies and fills the policy spinner; selecting a policy records its
	 * id and starts NoteLoadTask, which leads on to the state list.
	 */
	public class PolicyLoadTask extends AsyncTask<Object, Object, Object>
	{
		private final ProgressDialog policyDialogTask = new ProgressDialog(getActivity());
		protected void onPreExecute()
		{
			super.onPreExecute();
			policyDialogTask.setMessage("Please wait...");
			policyDialogTask.setCanceledOnTouchOutside(false);
			policyDialogTask.setCancelable(false);
			policyDialogTask.show();
		}
		@Override
		protected Object doInBackground(Object... arg0)
		{
			fetchPolicies();
			return null;
		}
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (policyDialogTask.isShowing())
				policyDialogTask.dismiss();
			if (status.equalsIgnoreCase("SUCCESS") && !response.equals("")){
				// A "No data found." reply installs a lone placeholder; selecting it sets
				// policyName to that placeholder, which makes the Search button ask for a policy.
				if(response.equalsIgnoreCase("No data found.")){
					policyNames = new String[1];
					policyNames[0]="Please select policy";
					ArrayAdapter<String> adapter =
							new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, policyNames);
					adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
					policySpinner.setAdapter(adapter);
					policySpinner.setOnItemSelectedListener(
							new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
									// Each selection also empties the result list so nothing from
									// an earlier search stays visible.
									policyIndex = pos;
									hospitalRows = new String[0][];
									resultList.setAdapter(new HospitalListAdapter(getActivity(), hospitalRows,null));
									resultList.setDivider(null);
									policyName = (String) policySpinner.getItemAtPosition(pos);
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
				}
				else{
					if(policies.size() >0){
					// policies holds only GMC entries, so every slot receives a sub-type and
					// spinner position i matches policies.get(i), which the listener relies on.
					policyNames = new String[policies.size()];
					for (int i = 0; i < policies.size(); i++){
						String policyType = policies.get(i).getPolicyMainType();
						if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
							Log.d("policyType*****","policyType*****"+policyType);
							if(policyType.contentEquals("GMC")){
								policyNames[i]=policies.get(i).getPolicySubType();
						}
					}
					ArrayAdapter<String> adapter =
							new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, policyNames);
					adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
					policySpinner.setAdapter(adapter);
					policySpinner.setOnItemSelectedListener(
							new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
									// Changing policy empties the result list, then the note for
									// the new policy decides whether the state list loads.
									hospitalRows = new String[0][];
									resultList.setAdapter(new HospitalListAdapter(getActivity(), hospitalRows,null));
									resultList.setDivider(null);
									policyName = (String) policySpinner.getItemAtPosition(pos);
									policyId=policies.get(pos).getPrId();
									NoteLoadTask loadTask = new NoteLoadTask();
									loadTask.execute();
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
				}}
			} else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", response);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finishAffinity();
			}
			else{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(""+response);
				hideErrorAfterDelay();
			}
		}
	}
	/**
	 * Fetches the selected policy's note; a non-empty note is shown with its clickable link and
	 * the search form is hidden, otherwise the form is shown and states are loaded.
	 */
	public class NoteLoadTask extends AsyncTask<Object, Object, Object>
	{
		private final ProgressDialog noteDialogTask = new ProgressDialog(getActivity());
		protected void onPreExecute()
		{
			super.onPreExecute();
			noteDialogTask.setMessage("Please wait...");
			noteDialogTask.setCanceledOnTouchOutside(false);
			noteDialogTask.setCancelable(false);
			noteDialogTask.show();
		}
		@Override
		protected Object doInBackground(Object... arg0)
		{
			fetchNote();
			return null;
		}
		@Override
		protected void onPostExecute(Object response1)
		{
			super.onPostExecute(response1);
			if (noteDialogTask.isShowing())
				noteDialogTask.dismiss();
			if (status.equalsIgnoreCase("SUCCESS") && !response.equals("")){
				// A note replaces the search form; without one the states are loaded
				if(!noteMessage.equalsIgnoreCase("")){
					// The note is shown as rendered HTML first, then showNoteWithLink replaces it
					// with the version carrying the tappable phrase.
					noteText.setText(Html.fromHtml(noteMessage));
					noteText.setVisibility(View.VISIBLE);
						showNoteWithLink();
					noteLayout.setVisibility(View.GONE);
				}
				else{
					StateLoadTask loadTask = new StateLoadTask();
					loadTask.execute();
					noteLayout.setVisibility(View.VISIBLE);
					noteText.setText("");
					noteText.setVisibility(View.GONE);
				}
			}
			else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(getActivity(), DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("isSessionTimout", true);
				intent.putExtra("msg", response);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
			else{
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(""+response);
				hideErrorAfterDelay();
			}
		}
	}


	/**
	 * Same timed-thread pattern as hideErrorAfterDelay but with a fixed 8000 ms, hiding the scroll
	 * counter; it shares hideThread, so that field refers to whichever timer started last. During
	 * a long scroll each onScroll call shows the counter again and starts another timer, and the
	 * earliest pending timer hides it.
	 */
	public void hideToastAfterDelay() {
		hideThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						try {
							wait(8000);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toastLayout.setVisibility(View.GONE);
									toastText.setVisibility(View.GONE);
									toastLayout.bringChildToFront(resultList);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
				catch (InternalError e){
					e.printStackTrace();
				}
			}
		};
		hideThread.start();
	}	public class HospitalListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {
		public HospitalListAdapter(Activity activity, String[][] value, ArrayList<HospitalInfo> hospitals1) {
			rows = value;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
			hospitals=hospitals1;
		}
		/**
		 * Field initializers run before the constructor body, so the list passed to the
		 * constructor replaces this empty one, even when it is null.
		 */
		List<HospitalInfo>hospitals=new ArrayList<>();
		private String[][] rows;
		private LayoutInflater inflater;
		Activity activity;
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildText(groupPosition, childPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupText(groupPosition);
		}

		/**
		 * Closing every other group keeps at most one detail row open, which the scroll counter's
		 * single subtraction assumes.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			// Keep only one group open at a time
			int groupCount = getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				if (i != groupPosition) {
					resultList.collapseGroup(i);
				}
			}
			groupExpanded=true;
		}
		/**
		 * With one-column rows only child position 0 exists for each group.
		 */
		public String getChildText(int groupPosition, int childPosition) {
			return rows[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return rows[groupPosition].length;
		}
		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			groupExpanded=false;
		}
		/**
		 * Inflates a new detail row on each call, ignoring convertView, and fills it from the
		 * hospital copy; the row string only guards against null.
		 */
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			String value = getChildText(groupPosition, childPosition);
			if (value != null) {
				row = inflater.inflate(R.layout.child_list_item, null);
				final HelpCenterHolder holder = new HelpCenterHolder(row);
				Typeface typeRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
				holder.addressView.setTypeface(typeRegular);
				holder.faxView.setTypeface(typeRegular);
				holder.contactView.setTypeface(typeRegular);
					// Address text runs address lines, city, then pincode joined to state, e.g.
					// "Address: a1 a2 a3 ,city , pin-state".
					holder.addressView.setText("Address: " + hospitals.get(groupPosition).getAddress1().toString() + " " + hospitals.get(groupPosition).getAddress2().toString() + " " +
							hospitals.get(groupPosition).getAddress3().toString() + " ," + hospitals.get(groupPosition).getCity() +
							" , " + hospitals.get(groupPosition).getPincode() + "-" + hospitals.get(groupPosition).getState().toString());
					holder.contactView.setText("Phone:  " + hospitals.get(groupPosition).getPhone());
					holder.faxView.setText("Fax: " + hospitals.get(groupPosition).getFax());
					holder.contactView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// ACTION_DIAL opens the dialer with the number filled in without
							// placing the call, so no call permission is needed.
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:" + hospitals.get(groupPosition).getPhone()));
							getActivity().startActivity(callIntent);
						}
					});
					holder.mapButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// state and city are stored on the adapter right before openMap, which
							// reads them, so they always belong to the tapped hospital.
							state = hospitals.get(groupPosition).getState();
							city = hospitals.get(groupPosition).getCity();
							// The map query is the hospital's state, city and name joined by
							// spaces.
							String addressMap="https://maps.google.com?q="+hospitals.get(groupPosition).getState()+" "+hospitals.get(groupPosition).getCity()+" "+hospitals.get(groupPosition).getHospitalName();
							openMap(addressMap);
						}
					});
			}
			return row;
		}
		String state,city;
		/**
		 * Starts ViewSearchMapActivity with the query URL, state and city in a bundle plus a
		 * "from" extra; any failure to start it is printed and ignored.
		 */
		public void openMap(String address)
		{
			try {
				Bundle dataBundle = new Bundle();
				dataBundle.putString("Child", "Map");
				dataBundle.putString("URL", ""+address);
				dataBundle.putString("State", state);
				dataBundle.putString("City", city);
				Intent mapIntent = new Intent(activity, ViewSearchMapActivity.class);
				mapIntent.putExtra("from","fromprudent");
				mapIntent.putExtras(dataBundle);
				activity.startActivity(mapIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/**
		 * A non-null placeholder, so getGroupView always inflates a row; the shown title comes
		 * from the hospital list instead.
		 */
		public String getGroupText(int groupPosition)
		{
			return ("group-" + groupPosition);
		}
		@Override
		public int getGroupCount()
		{
			return rows.length;
		}
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}
		/**
		 * Inflates a fresh white row per call and titles it with the hospital name; the title
		 * color is the same in both states, so only the plus or minus icon shows whether the group
		 * is open.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent)
		{
			View row = convertView;
			String value = getGroupText(groupPosition);
			if (value != null)
			{
				row = inflater.inflate(R.layout.list_item, null);
				final HelpCenterHolder holder = new HelpCenterHolder(row);
				row.setBackgroundColor(Color.parseColor("#FFFFFF"));
				Typeface typeRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
				holder.title.setTypeface(typeRegular);
				holder.title.setText(hospitals.get(groupPosition).getHospitalName());
					if (isExpanded) {
						holder.title.setTextColor(Color.parseColor("#0679BC"));
						holder.icon.setImageResource(R.mipmap.minusicon);
					} else {
						holder.title.setTextColor(Color.parseColor("#0679BC"));
						holder.icon.setImageResource(R.mipmap.plusicon);
					}
			}
			return row;
		}
		@Override
		public boolean hasStableIds() {
			// Ids equal positions, and each new search installs a new adapter rather than changing
			// this one's data.
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	/**
	 * Renders the HTML note and turns the first occurrence of noteClickText in its rendered text
	 * into a colored, tappable span that opens noteLink. Offsets are taken from the rendered text
	 * because the span is set on the rendered Spanned, not on the HTML source. Example: a rendered
	 * note "Tap here to view" with clickable text "here" gives start 4 and end 8.
	 */
	private void showNoteWithLink(){
		int clickColor = Color.rgb(26,167,195);
		ForegroundColorSpan clickSpan = new ForegroundColorSpan(clickColor);
		String content=Html.fromHtml(noteMessage)+"";
		int start = content.indexOf(noteClickText);
		int end = start + noteClickText.length();
		Spanned spannedNewString = Html.fromHtml(noteMessage);
		SpannableStringBuilder messageSpan = new SpannableStringBuilder(spannedNewString);
		ClickableSpan clickableSpan=new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The link opens only while a network is available; otherwise the tap does
				// nothing.
				if (AppUtils.isNetworkAvailable(getContext())) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(noteLink));
					startActivity(intent);
				}
			}
		};
		messageSpan.setSpan(clickableSpan, start, end, 1);
		messageSpan.setSpan(clickSpan, start, end, 1);
		// A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
		noteText.setMovementMethod(LinkMovementMethod.getInstance());
		noteText.setText(messageSpan);
	}
}
