/*
 * Lets a logged-in member find hospitals near the device's location and shows them on a map inside
 * a WebView, either in-network hospitals for a chosen group policy or any nearby hospital. On
 * creation it loads the member's active policies through a SOAP call into a spinner. Picking a
 * policy or tapping a mode button first resolves city and state from the device position
 * (LocationLookupTask) when city is still empty, then runs NetworkHospitalTask or
 * NonNetworkHospitalTask according to searchMode. Background work and UI code share state through
 * fields (city, state, latitude, longitude, responseText, resultStatus, the hospital lists), so
 * each onPostExecute reads what its doInBackground left there. Maps are generated as HTML, written
 * to an internal file and loaded into the WebView.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.ViewSearchMapActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.model.HospitalInfo2;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.parser.JsonFetcher;
import com.tallelix.prudent_plus.services.LocationTracker;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.MapHtmlBuilder;
import com.tallelix.prudent_plus.utils.NonNetworkMapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalSearchFragment2 extends android.support.v4.app.Fragment {
    TextView policyLabel;
    RelativeLayout spinnerLayout;
    Spinner policySpinner;
    TextView errorText;
    WebView webView;
    View addView;
    View viewView;
    LinearLayout headerLayout;
    LinearLayout nonNetworkButton;
    LinearLayout networkButton;
    /**
     * Raw reply of the last SOAP call; the fetch methods overwrite it with the server's error
     * message, "Error" or "Parsing Error", and the post-execute code compares it to session-expiry
     * messages.
     */
    String responseText;
    /**
     * Only policies whose main type is "GMC"; null until the first fetch finishes, and indexes
     * match the spinner positions.
     */
    ArrayList<PolicyItem> policies;
    /**
     * Map size in pixels passed to the HTML builders; set once in onCreateView from the screen
     * size.
     */
    int mapWidth;
    int mapHeight;
    String clientId;
    String policyId;
    String accessToken;
    /**
     * Either "Network" or "NonNetwork"; LocationLookupTask reads it after a lookup to decide which
     * hospital search to start, so it must be set before that task runs.
     */
    String searchMode;
    /**
     * "", "SUCCESS" or "Failed"; reset at the start of each location lookup and read in its
     * post-execute step.
     */
    String locationStatus;
    /**
     * "", "SUCCESS" or "Failed" for the last SOAP fetch; an empty value is treated as failure by
     * NetworkHospitalTask.
     */
    String resultStatus;
    /**
     * An empty city means no location has been resolved yet; the click handlers and spinner use
     * this to decide whether a location lookup must run before searching.
     */
    String city;
    String state;
    /**
     * Policy and TPA ids of the policy last accepted in the spinner, sent with the hospital
     * search.
     */
    String prId;
    String tpaId;
    List<HospitalInfo2> networkHospitals;
    List<HospitalInfo2> nonNetworkHospitals;
    LocationTracker locationHelper;
    /**
     * Last position read from LocationTracker; used both for reverse geocoding and as the map
     * centre.
     */
    double latitude;
    double longitude;
    /**
     * False until the first onResume, so that call, which follows view creation, does not trigger
     * a second lookup.
     */
    boolean resumed;
    /**
     * Spinner position last accepted with location permission granted; the spinner is reset to it
     * when permission is missing.
     */
    int selectedIndex = 0;

    /**
     * Starts in network mode with empty city and state, so the first search of either mode
     * resolves the location first.
     */
    public HospitalSearchFragment2() {
        this.resumed = false;
        this.searchMode = "Network";
        this.city = "";
        this.state = "";
    }

    /**
     * Builds the view, wires the two mode buttons and the policy spinner, sizes the map and starts
     * loading policies. Every later search is started from these listeners or from onResume.
     */
    @Override
    @TargetApi(13)
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search_hospital1, container, false);
        this.policyLabel = (TextView)rootView.findViewById(R.id.lbPolicyEcard);
        this.spinnerLayout = (RelativeLayout)rootView.findViewById(R.id.rlSpinner);
        this.policySpinner = (Spinner)rootView.findViewById(R.id.spPolicy);
        this.errorText = (TextView)rootView.findViewById(R.id.tvError);
        this.webView = (WebView)rootView.findViewById(R.id.wvSearchHospital);
        this.addView = rootView.findViewById(R.id.AddView);
        this.viewView = rootView.findViewById(R.id.Viewview);
        this.headerLayout = (LinearLayout)rootView.findViewById(R.id.HeaderLayout);
        this.nonNetworkButton = (LinearLayout)rootView.findViewById(R.id.NonNetWorkHospitalLayout);
        this.networkButton = (LinearLayout)rootView.findViewById(R.id.NetWorkHospitalLayout);
        this.addView.setVisibility(View.VISIBLE);
        this.locationHelper = new LocationTracker(this.getActivity());
        // Credentials come from the first entry of MemberRecord.allMembers, so at least one member
        // must be loaded before this fragment is created.
        this.policyId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        this.clientId = MemberRecord.allMembers.get(0).getClientId();
        this.accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        this.webView.getSettings().setDisplayZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript in the generated map HTML can reach MapJsBridge under the name "app",
        // for example app.makeToast(lat, lon); JavaScript must be enabled first for this to be
        // usable.
        this.webView.addJavascriptInterface(new MapJsBridge(this.getActivity()),"app");
        this.networkHospitals = new ArrayList<HospitalInfo2>();
        this.nonNetworkHospitals = new ArrayList<HospitalInfo2>();
        this.networkHospitals = new ArrayList<HospitalInfo2>();
        this.nonNetworkHospitals = new ArrayList<HospitalInfo2>();
        // Non-network mode needs no policy, so the policy label, spinner and error text are hidden
        // and the search runs straight away.
        this.nonNetworkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                HospitalSearchFragment2.this.viewView.setVisibility(View.VISIBLE);
                HospitalSearchFragment2.this.addView.setVisibility(View.GONE);
                HospitalSearchFragment2.this.errorText.setVisibility(View.GONE);
                HospitalSearchFragment2.this.policyLabel.setVisibility(View.GONE);
                HospitalSearchFragment2.this.spinnerLayout.setVisibility(View.GONE);
                HospitalSearchFragment2.this.webView.setVisibility(View.VISIBLE);
                // Set before any task starts, because LocationLookupTask reads searchMode when it
                // finishes to choose the follow-up search.
                HospitalSearchFragment2.this.searchMode = "NonNetwork";
                if (AppUtils.isNetworkAvailable(HospitalSearchFragment2.this.getActivity())) {
                    if (HospitalSearchFragment2.this.city.equalsIgnoreCase("")) {
                        // No city yet: the lookup task resolves it and then itself starts
                        // NonNetworkHospitalTask.
                        new LocationLookupTask().execute(new Void[0]);
                    }
                    else {
                        new NonNetworkHospitalTask().execute(new String[0]);
                    }
                }
                else {
                    AppUtils.showMessage(HospitalSearchFragment2.this.getActivity(), HospitalSearchFragment2.this.getActivity().getResources().getString(R.string.InternetConnection));
                }
            }
        });
        // Network mode depends on policies loaded by PolicyLoadTask; with none, only the error
        // text is shown and no request is made.
        this.networkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                HospitalSearchFragment2.this.searchMode = "Network";
                HospitalSearchFragment2.this.viewView.setVisibility(View.GONE);
                HospitalSearchFragment2.this.addView.setVisibility(View.VISIBLE);
                if (HospitalSearchFragment2.this.policies != null && HospitalSearchFragment2.this.policies.size() > 0) {
                    HospitalSearchFragment2.this.errorText.setVisibility(View.GONE);
                    HospitalSearchFragment2.this.policyLabel.setVisibility(View.VISIBLE);
                    HospitalSearchFragment2.this.spinnerLayout.setVisibility(View.VISIBLE);
                    HospitalSearchFragment2.this.webView.setVisibility(View.VISIBLE);
                    if (AppUtils.isNetworkAvailable(HospitalSearchFragment2.this.getActivity())) {
                        if (HospitalSearchFragment2.this.city.equalsIgnoreCase("")) {
                            new LocationLookupTask().execute(new Void[0]);
                        }
                        else {
                            // Reuses the city, state and position from an earlier lookup, and
                            // prId/tpaId from the last accepted spinner selection.
                            new NetworkHospitalTask().execute(new Object[0]);
                        }
                    }
                    else {
                        AppUtils.showMessage(HospitalSearchFragment2.this.getActivity(), HospitalSearchFragment2.this.getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
                else {
                    HospitalSearchFragment2.this.errorText.setVisibility(View.VISIBLE);
                    HospitalSearchFragment2.this.webView.setVisibility(View.GONE);
                }
            }
        });
        final DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Width is the screen width less a fixed 190 pixels and height is half the screen height;
        // for example a 1080 x 1920 display gives a 890 x 960 map.
        this.mapWidth = size.x - 190;
        this.mapHeight = size.y /2;
        // Setting the adapter in PolicyLoadTask makes the spinner report its initial selection, so
        // this listener also starts the first network search.
        this.policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,final long id) {
                HospitalSearchFragment2.this.errorText.setVisibility(View.GONE);
                // The position indexes the same policies list that was handed to PolicyAdapter2.
                HospitalSearchFragment2.this.prId = HospitalSearchFragment2.this.policies.get(position).getPolicyId();
                HospitalSearchFragment2.this.tpaId = HospitalSearchFragment2.this.policies.get(position).getTpaId();
                HospitalSearchFragment2.this.locationHelper = new LocationTracker(HospitalSearchFragment2.this.getActivity());
                final boolean hasPermission = HospitalSearchFragment2.this.hasLocationPermission();
                if (!hasPermission) {
                    // Revert to the previous selection until location permission is granted
                    HospitalSearchFragment2.this.policySpinner.post(new Runnable() {
                        public void run() {
                            // Posting defers the reset until this selection callback has returned,
                            // then moves the spinner back to the last accepted position.
                            HospitalSearchFragment2.this.policySpinner.setSelection(HospitalSearchFragment2.this.selectedIndex);
                        }
                    });
                    HospitalSearchFragment2.this.requestLocationPermission();
                }
                else {
                    // selectedIndex only moves forward when permission is held, so a selection
                    // made without permission is rolled back to it.
                    HospitalSearchFragment2.this.selectedIndex = position;
                    if (HospitalSearchFragment2.this.city.equalsIgnoreCase("")) {
                        new LocationLookupTask().execute(new Void[0]);
                    }
                    else {
                        new NetworkHospitalTask().execute(new Object[0]);
                    }
                }
            }
            
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // Policies are loaded once per view creation, and only when the network is reachable;
        // otherwise only a message is shown and the spinner stays empty.
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            new PolicyLoadTask().execute(new Object[0]);
        }
        else {
            AppUtils.showMessage(this.getActivity(), this.getActivity().getResources().getString(R.string.InternetConnection));
        }
        return rootView;
    }
    
    /**
     * Later resumes, such as returning from the permission dialog or the location settings screen,
     * re-check the location provider and permission. A lookup runs again only when the list for
     * the current mode is empty, so existing results are not fetched twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first call happens on creation; later calls re-check the location state
        if (this.resumed) {
            if (AppUtils.isNetworkAvailable(this.getActivity())) {
                this.locationHelper = new LocationTracker(this.getActivity());
                if (this.locationHelper.canGetLocation()) {
                    if (!this.hasLocationPermission()) {
                        // A new permission request is made here only when the platform reports
                        // that no rationale should be shown.
                        if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                            this.requestLocationPermission();
                        }
                    }
                    else if (this.searchMode.equalsIgnoreCase("Network")) {
                        // In network mode a lookup also needs loaded policies, because the
                        // follow-up search sends the selected policy ids.
                        if (this.networkHospitals.size() <= 0) {
                            if (this.policies != null && this.policies.size() > 0) {
                                new LocationLookupTask().execute(new Void[0]);
                            }
                        }
                    }
                    else if (this.nonNetworkHospitals.size() <= 0) {
                        new LocationLookupTask().execute(new Void[0]);
                    }
                }
                else {
                    // Location cannot be obtained, so the user is sent to the settings prompt
                    // instead of searching.
                    this.locationHelper.showSettingsAlert();
                }
            }
            else {
                AppUtils.showMessage(this.getActivity(), "Please Check Internet Connection.");
            }
        }
        else {
            this.resumed = true;
        }
    }
    
    /**
     * Performs a GET with a 15 s connect and 10 s read timeout and returns the body with its lines
     * joined without separators. IOException is passed to the caller, and the stream is closed in
     * finally on both paths.
     */
    private String downloadString(final String urlString) throws IOException {
        InputStream stream = null;
        try {
            final URL url = new URL(urlString);
            final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Reading the response code makes the request complete; getInputStream then throws
            // IOException for error statuses, which reaches the caller.
            connection.getResponseCode();
            stream = connection.getInputStream();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            final StringBuilder result = new StringBuilder();
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                result.append(line);
            }
            return result.toString();
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
    
    /**
     * Runs on a background thread from NetworkHospitalTask. It calls the "HospitalLocator" SOAP
     * method with the member's credentials, the resolved city and state and the selected policy
     * ids, then fills networkHospitals and sets resultStatus and responseText for onPostExecute.
     * It catches all exceptions and reports them through those fields.
     */
    private void fetchNetworkHospitals() {
        try {
            this.responseText = "";
            this.resultStatus = "";
            // Prefixing with "" turns a null field into the text "null"; for example, before any
            // policy is selected prId is sent as "null". DeviceType is always "A".
            final String requestJSonData = AppUtils.buildJson(new String[] { "ClientId", "polHolderID", "city_Name", "state_Name", "AccesstokenId", "pr_id", "tpa_id", "DeviceType" }, new String[] { "" + this.clientId, "" + this.policyId, "" + this.city, "" + this.state, "" + this.accessToken, "" + this.prId, "" + this.tpaId, "A" });
            final String url = AppUtils.getServiceUrl(this.getActivity());
            final String[] nmArr = { "JSonString", "Key", "IMEINO" };
            // Each SOAP call carries the JSON payload, the service key from AppConstants and the
            // first member's device IMEI.
            final String[] valArr = { "" + requestJSonData, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei() };
            final ServiceRequest request = new ServiceRequest();
            request.methodName = "HospitalLocator";
            request.paramNames = nmArr;
            request.paramValues = valArr;
            request.requestType = 0;
            final SoapClient soapClient = new SoapClient(url);
            this.responseText = soapClient.callService(request);
            if (this.networkHospitals.size() > 0) {
                this.networkHospitals.clear();
            }
            // A fresh list replaces the old results before parsing, so a failed call leaves
            // networkHospitals empty.
            this.networkHospitals = new ArrayList<HospitalInfo2>();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("ChangePassword Response", "" + this.responseText);
            }
            // A null reply, or one equal to "Network Error" in any case, counts as a transport
            // failure.
            if (this.responseText != null && !this.responseText.equalsIgnoreCase("Network Error")) {
                JSONObject temp = new JSONObject(this.responseText);
                // An error reply holds a "requeststatus" array; the first entry's errormessage
                // becomes responseText so onPostExecute can match session-expiry messages.
                if (temp.has("requeststatus")) {
                    final JSONArray hospJs = temp.getJSONArray("requeststatus");
                    this.resultStatus = "Failed";
                    temp = hospJs.getJSONObject(0);
                    this.responseText = temp.getString("errormessage");
                }
                else {
                    final JSONObject response = new JSONObject(this.responseText);
                    final JSONObject hospitalsJs = response.getJSONObject("Hospitals");
                    // Entries are keyed "Number 1", "Number 2", ...
                    for (int i = 1; i <= hospitalsJs.length(); ++i) {
                        // Keys must run without gaps from 1 to the object's size: with three
                        // entries the loop reads "Number 1" to "Number 3", and a missing key
                        // throws JSONException, which is caught below and marks the call Failed.
                        final JSONObject hospitalJs = hospitalsJs.getJSONObject("Number " + i);
                        final HospitalInfo2 hosp = new HospitalInfo2();
                        hosp.setStateName(hospitalJs.getString("State_Name"));
                        hosp.setCity(hospitalJs.getString("City_Name"));
                        hosp.setHospitalName(hospitalJs.getString("Hospital_Name"));
                        hosp.setAddress(hospitalJs.getString("Hospital_Addrs1"));
                        hosp.setAddress2(hospitalJs.getString("Hospital_Addrs2"));
                        hosp.setAddress3(hospitalJs.getString("Hospital_Addrs3"));
                        hosp.setPinCode(hospitalJs.getString("Hospital_pin"));
                        hosp.setLatitude(hospitalJs.getString("latitude"));
                        hosp.setLongitude(hospitalJs.getString("longitude"));
                        // Hospitals without a latitude cannot be placed on the map and are
                        // dropped, though the call still counts as a success.
                        if (hospitalJs.getString("latitude").length() > 0) {
                            this.networkHospitals.add(hosp);
                        }
                        // SUCCESS is only set inside the loop, so an empty "Hospitals" object
                        // leaves resultStatus as "", and onPostExecute then shows the error text.
                        this.resultStatus = "SUCCESS";
                    }
                }
            }
            else {
                this.resultStatus = "Failed";
            }
        }
        catch (JSONException e) {
            // Setting responseText to "Error" also keeps the session-expiry check in onPostExecute
            // from matching.
            e.printStackTrace();
            this.resultStatus = "Failed";
            this.responseText = "Error";
        }
        catch (Exception e2) {
            this.resultStatus = "Failed";
            this.responseText = "Error";
            e2.printStackTrace();
        }
    }
    
    /**
     * Only fine location is checked; coarse permission alone counts as missing.
     */
    private boolean hasLocationPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Shows an explanation toast when the platform asks for a rationale, then requests fine
     * location with request code 1. The request goes through the activity, so the result reaches
     * the activity's callback, and the fragment reacts in onResume when the dialog closes.
     */
    private void requestLocationPermission() {
        final boolean canAskPermission = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION");
        if (canAskPermission) {
            Toast.makeText(this.getActivity(), "Location permission is needed to find nearby hospitals.", Toast.LENGTH_LONG).show();
        }
        android.support.v4.app.ActivityCompat.requestPermissions(this.getActivity(), new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
    }
    
    /**
     * Runs on a background thread from PolicyLoadTask. It calls the "GetAllActivePolicy" SOAP
     * method and keeps GMC policies in policies, reporting the outcome through resultStatus and
     * responseText with the same error-envelope handling as the hospital search.
     */
    private void fetchPolicies() {
        try {
            this.resultStatus = "";
            this.responseText = "";
            final String requestJSonData = AppUtils.buildJson(new String[] { "polHolderID", "ClientId", "AccesstokenId" }, new String[] { "" + this.policyId, "" + this.clientId, "" + this.accessToken });
            final String url = AppUtils.getServiceUrl(this.getActivity());
            final String[] nmArr = { "JsonString", "Key", "IMEINO" };
            final String[] valArr = { "" + requestJSonData, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei() };
            final ServiceRequest request = new ServiceRequest();
            request.methodName = "GetAllActivePolicy";
            request.paramNames = nmArr;
            request.paramValues = valArr;
            request.requestType = 0;
            final SoapClient soapClient = new SoapClient(url);
            this.responseText = soapClient.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("ChangePassword Response", "" + this.responseText);
            }
            // The list is created only after the SOAP call returns, so if that call throws,
            // policies keeps its old value, which is null on the first load.
            this.policies = new ArrayList<PolicyItem>();
            if (this.responseText != null && !this.responseText.equalsIgnoreCase("Network Error")) {
                JSONObject temp = new JSONObject(this.responseText);
                if (temp.has("requeststatus")) {
                    final JSONArray policiesJs = temp.getJSONArray("requeststatus");
                    this.resultStatus = "Failed";
                    temp = policiesJs.getJSONObject(0);
                    this.responseText = temp.getString("errormessage");
                }
                else {
                    final JSONObject response = new JSONObject(this.responseText);
                    final JSONObject policiesJs2 = response.getJSONObject("AllPolicy");
                    // Entries are keyed "Policy 1", "Policy 2", ...; only GMC policies are listed
                    for (int i = 1; i <= policiesJs2.length(); ++i) {
                        final JSONObject policyJs = policiesJs2.getJSONObject("Policy " + i);
                        final PolicyItem pol = new PolicyItem();
                        pol.setPolicySubType(policyJs.getString("Policy_Sub_Type"));
                        pol.setPolicyName(policyJs.getString("Policy_Name"));
                        pol.setPolicyId(policyJs.getString("Pr_Id"));
                        pol.setTpaId(policyJs.getString("Tpa_Id"));
                        // The comparison is exact and case-sensitive, so a main type such as "gmc"
                        // is not listed.
                        if (policyJs.getString("Policy_Main_Type").contentEquals("GMC")) {
                            this.policies.add(pol);
                        }
                        // SUCCESS is set even when every policy is filtered out; PolicyLoadTask
                        // decides only on the list size.
                        this.resultStatus = "SUCCESS";
                    }
                }
            }
            else {
                this.resultStatus = "Failed";
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.resultStatus = "Failed";
            // Parse failures are reported as "Parsing Error" here, while the hospital search uses
            // "Error".
            this.responseText = "Parsing Error";
        }
        catch (Exception e2) {
            e2.printStackTrace();
            this.resultStatus = "Failed";
            this.responseText = "Error";
        }
    }
    
    /**
     * Reverse-geocodes the outer latitude and longitude through a geocoding web service, writing
     * the locality into the outer city and the first-level administrative area into the outer
     * state. The other address parts are kept only in its own fields. It is called from
     * LocationLookupTask's background work, not on the main thread.
     */
    public class GoogleAddressLookup
    {
        private String street;
        private String sublocality;
        private String locality;
        private String adminArea;
        private String country;
        private String county;
        private String postalCode;
        
        public GoogleAddressLookup() {
            this.street = "";
            this.sublocality = "";
            this.locality = "";
            this.adminArea = "";
            this.country = "";
            this.county = "";
            this.postalCode = "";
        }
        
        public void lookupAddress() {
            // Fields are cleared on every call so a second lookup does not mix its parts with the
            // previous result.
            this.street = "";
            this.sublocality = "";
            this.locality = "";
            this.adminArea = "";
            this.country = "";
            this.county = "";
            this.postalCode = "";
            try {
                // The base comes from the maps_api_url string resource; a position of 19.5, 72.5
                // gives a query of "geocode/json?latlng=19.5,72.5&sensor=true".
                final String url3 = getString(R.string.maps_api_url) + "geocode/json?latlng=" + HospitalSearchFragment2.this.latitude + "," + HospitalSearchFragment2.this.longitude + "&sensor=true";
                final JSONObject json = JsonFetcher.fetch(url3);
                final String status = json.getString("status");
                if (status.equalsIgnoreCase("OK")) {
                    final JSONArray aResponse = json.getJSONArray("results");
                    // Only the first result is used, and only the first entry of each component's
                    // "types" array decides where its name goes.
                    final JSONObject aResponseObj = aResponse.getJSONObject(0);
                    final JSONArray aAddress = aResponseObj.getJSONArray("address_components");
                    for (int j = 0; j < aAddress.length(); ++j) {
                        final JSONObject aAddressItem = aAddress.getJSONObject(j);
                        final String thisName = aAddressItem.getString("long_name");
                        final String firstType = aAddressItem.getJSONArray("types").getString(0);
                        if (!TextUtils.isEmpty(thisName) || !thisName.equals(null) || thisName.length() > 0 || thisName != "") {
                            if (firstType.equalsIgnoreCase("street_number")) {
                                // A street number resets street to the number plus a space and a
                                // route is appended to it: "12" then "Main Rd" gives "12 Main Rd".
                                // If the route arrives first, the street number overwrites it.
                                this.street = thisName + " ";
                            }
                            else if (firstType.equalsIgnoreCase("route")) {
                                this.street += thisName;
                            }
                            else if (firstType.equalsIgnoreCase("sublocality")) {
                                this.sublocality = thisName;
                            }
                            else if (firstType.equalsIgnoreCase("locality")) {
                                this.locality = thisName;
                                // Writing the outer city here is what lets LocationLookupTask
                                // detect that this lookup succeeded.
                                HospitalSearchFragment2.this.city = thisName;
                            }
                            else if (firstType.equalsIgnoreCase("administrative_area_level_2")) {
                                this.county = thisName;
                            }
                            else if (firstType.equalsIgnoreCase("administrative_area_level_1")) {
                                this.adminArea = thisName;
                                HospitalSearchFragment2.this.state = thisName;
                            }
                            else if (firstType.equalsIgnoreCase("country")) {
                                this.country = thisName;
                            }
                            else if (firstType.equalsIgnoreCase("postal_code")) {
                                this.postalCode = thisName;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any failure, including a missing field or a non-OK status, leaves city and state
                // as they were before the call.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the current position, resolves city and state, and on success starts the hospital
     * search for the current searchMode; otherwise it shows a toast. The progress dialog is
     * created on the main thread in the constructor.
     */
    private class LocationLookupTask extends AsyncTask<Void, Void, Void>
    {
        private final ProgressDialog progressDialog;
        
        public LocationLookupTask() {
            this.progressDialog = new ProgressDialog(HospitalSearchFragment2.this.getActivity());
        }
        
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Fetching your location ...");
            this.progressDialog.show();
        }
        
        /**
         * Background part of the lookup, reached through doInBackground. It prefers the platform
         * Geocoder and falls back to GoogleAddressLookup when that yields no address.
         */
        protected Void computeLocation(final Void... voids) {
            HospitalSearchFragment2.this.locationStatus = "";
            List<Address> addresses = null;
            HospitalSearchFragment2.this.latitude = HospitalSearchFragment2.this.locationHelper.getLatitude();
            HospitalSearchFragment2.this.longitude = HospitalSearchFragment2.this.locationHelper.getLongitude();
            // Only a positive latitude is treated as a usable position; any other reading marks
            // the lookup Failed without geocoding.
            if (HospitalSearchFragment2.this.latitude > 0.0) {
                final Geocoder gcd = new Geocoder(HospitalSearchFragment2.this.getActivity(), Locale.getDefault());
                try {
                    // At most one address is requested; an exception, such as the geocoding
                    // service being unavailable, is logged and leaves addresses null.
                    addresses = gcd.getFromLocation(HospitalSearchFragment2.this.latitude, HospitalSearchFragment2.this.longitude, 1);
                }
                catch (Exception e) {
                    Log.e("addresses: ", e.toString());
                    e.printStackTrace();
                }
                if (addresses != null && !addresses.isEmpty()) {
                    // Concatenating with "" turns a missing locality or admin area into the text
                    // "null", which is non-empty, so later clicks skip the lookup.
                    HospitalSearchFragment2.this.city = "" + addresses.get(0).getLocality();
                    HospitalSearchFragment2.this.state = "" + addresses.get(0).getAdminArea();
                    HospitalSearchFragment2.this.locationStatus = "SUCCESS";
                }
                else if (HospitalSearchFragment2.this.locationStatus.equalsIgnoreCase("")) {
                    // Fall back to the Google geocoding web service
                    new GoogleAddressLookup().lookupAddress();
                    // city may also be non-empty from an earlier lookup, for example one started
                    // by onResume, in which case this still reports SUCCESS.
                    if (!HospitalSearchFragment2.this.city.equalsIgnoreCase("")) {
                        HospitalSearchFragment2.this.locationStatus = "SUCCESS";
                    }
                }
                else {
                    HospitalSearchFragment2.this.locationStatus = "Failed";
                }
            }
            else {
                HospitalSearchFragment2.this.locationStatus = "Failed";
            }
            return null;
        }
        
        /**
         * Runs on the main thread after computeLocation. The dialog is dismissed first, so a
         * following hospital task can show its own dialog.
         */
        protected void showLocationResult(final Void result) {
            this.progressDialog.dismiss();
            try {
                if (HospitalSearchFragment2.this.locationStatus.equalsIgnoreCase("SUCCESS")) {
                    if (HospitalSearchFragment2.this.searchMode.equalsIgnoreCase("Network")) {
                        // The search starts only after the lookup, so it sees the freshly resolved
                        // city, state and position.
                        new NetworkHospitalTask().execute(new Object[0]);
                    }
                    else {
                        new NonNetworkHospitalTask().execute(new String[0]);
                    }
                }
                else {
                    final Toast toast = Toast.makeText(HospitalSearchFragment2.this.getActivity(), "Unable to locate hospitals.Please try again after some time. ", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            catch (Exception e) {
                // Exceptions are only logged, so the user may see no message at all.
                e.printStackTrace();
            }
        }
        
        protected Void doInBackground(final Void... arg0) {
            return this.computeLocation(arg0);
        }
        
        protected void onPostExecute(final Void result) {
            this.showLocationResult(result);
        }
    }
    
    /**
     * Object exposed to the map page's JavaScript as "app". Its method opens ViewSearchMapActivity
     * with a maps query URL for the tapped marker.
     */
    public class MapJsBridge
    {
        private Context context;
        
        public MapJsBridge(final Context context) {
            this.context = context;
        }
        
        @JavascriptInterface
        public void makeToast(final String lat,final String lon) {
            final Intent myIntent = new Intent(HospitalSearchFragment2.this.getActivity().getApplicationContext(), ViewSearchMapActivity.class);
            final String URL = "http://maps.google.com?q=" + lat;
            final Bundle b = new Bundle();
            b.putString("URL", URL);
            myIntent.putExtra("from", "fromprudent");
            myIntent.putExtras(b);
            HospitalSearchFragment2.this.startActivity(myIntent);
        }
    }
    
    /**
     * Shows a non-cancelable progress dialog, runs fetchNetworkHospitals in the background, then
     * either draws the map, handles a session-expiry reply or shows the error text.
     */
    public class NetworkHospitalTask extends AsyncTask<Object, Object, Object>
    {
        private final ProgressDialog progressDialog;
        
        public NetworkHospitalTask() {
            this.progressDialog = new ProgressDialog(HospitalSearchFragment2.this.getActivity());
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Download time depends on your Network Strength...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        
        @Override
        protected Object doInBackground(final Object... params) {
            HospitalSearchFragment2.this.fetchNetworkHospitals();
            return null;
        }
        
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // Both a SUCCESS status and a non-empty reply are required before drawing the map.
            if (HospitalSearchFragment2.this.resultStatus.equalsIgnoreCase("SUCCESS") && !HospitalSearchFragment2.this.responseText.equalsIgnoreCase("")) {
                HospitalSearchFragment2.this.errorText.setVisibility(View.GONE);
                if (HospitalSearchFragment2.this.networkHospitals.size() > 0) {
                    HospitalSearchFragment2.this.webView.setVisibility(View.VISIBLE);
                    final MapHtmlBuilder mapHtml = new MapHtmlBuilder();
                    final String htmlContent = mapHtml.buildMapHtml(HospitalSearchFragment2.this.networkHospitals, HospitalSearchFragment2.this.latitude, HospitalSearchFragment2.this.longitude, HospitalSearchFragment2.this.mapWidth, HospitalSearchFragment2.this.mapHeight);
                    // The old file is deleted first because MODE_APPEND would otherwise add the
                    // new page after the previous map.
                    HospitalSearchFragment2.this.getActivity().getApplicationContext().deleteFile("NetworkHospital.html");
                    try {
                        final FileOutputStream outputStream = HospitalSearchFragment2.this.getActivity().getApplicationContext().openFileOutput("NetworkHospital.html", Context.MODE_APPEND);
                        // getBytes encodes with the platform default charset.
                        outputStream.write(htmlContent.getBytes());
                        outputStream.close();
                    }
                    catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                    final File sd = Environment.getDataDirectory();
                    // The path rebuilds where openFileOutput stores the file, data directory +
                    // "/data/" + package + "/files/", for example
                    // "/data/data/<package>/files/NetworkHospital.html".
                    HospitalSearchFragment2.this.webView.loadUrl("file://" + sd.getAbsolutePath() + "/data/" + HospitalSearchFragment2.this.getActivity().getApplicationContext().getPackageName() + "/files/NetworkHospital.html");
                }
                else {
                    // The search succeeded but no hospital had a latitude, so the error text
                    // replaces the map.
                    HospitalSearchFragment2.this.webView.setVisibility(View.GONE);
                    HospitalSearchFragment2.this.errorText.setVisibility(View.VISIBLE);
                }
            }
            else if (HospitalSearchFragment2.this.responseText.contentEquals("Illigle Access.") || HospitalSearchFragment2.this.responseText.contentEquals("Session TimeOut")) {
                final MemberRecord memRecord = MemberRecord.allMembers.get(0);
                memRecord.setVerified(false);
                final Intent exitInt = new Intent(HospitalSearchFragment2.this.getActivity(), DemoActivity.class);
                exitInt.putExtra("from", "fromprudent");
                exitInt.putExtra("isSessionTimout", true);
                exitInt.putExtra("msg", HospitalSearchFragment2.this.responseText);
                exitInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HospitalSearchFragment2.this.startActivity(exitInt);
                HospitalSearchFragment2.this.getActivity().finishAffinity();
            }
            else {
                HospitalSearchFragment2.this.webView.setVisibility(View.GONE);
                HospitalSearchFragment2.this.errorText.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed after every branch, including the session-expiry one.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }
    
    /**
     * Loads the member's policies in the background behind a non-cancelable dialog, then fills the
     * spinner or shows the server message in the WebView.
     */
    public class PolicyLoadTask extends AsyncTask<Object, Object, Object>
    {
        private final ProgressDialog progressDialog;
        
        public PolicyLoadTask() {
            this.progressDialog = new ProgressDialog(HospitalSearchFragment2.this.getActivity());
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        
        @Override
        protected Object doInBackground(final Object... params) {
            HospitalSearchFragment2.this.fetchPolicies();
            return null;
        }
        
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (HospitalSearchFragment2.this.policies != null && HospitalSearchFragment2.this.policies.size() > 0) {
                HospitalSearchFragment2.this.spinnerLayout.setVisibility(View.VISIBLE);
                HospitalSearchFragment2.this.policyLabel.setVisibility(View.VISIBLE);
                final PolicyAdapter2 policyAdapter = new PolicyAdapter2(HospitalSearchFragment2.this.getActivity(), HospitalSearchFragment2.this.policies);
                // Setting the adapter causes the spinner's initial selection, which starts the
                // first network hospital search through the listener set in onCreateView.
                HospitalSearchFragment2.this.policySpinner.setAdapter(policyAdapter);
                policyAdapter.notifyDataSetChanged();
            }
            else {
                HospitalSearchFragment2.this.spinnerLayout.setVisibility(View.VISIBLE);
                HospitalSearchFragment2.this.policyLabel.setVisibility(View.VISIBLE);
                // With no policies, the reply text (the server's error message, "Error" or
                // "Parsing Error") is HTML-escaped and shown as a plain page, while the label and
                // spinner stay visible.
                HospitalSearchFragment2.this.webView.loadData(TextUtils.htmlEncode("" + HospitalSearchFragment2.this.responseText), "text/html", "utf-8");
            }
            // The session check runs whatever the list outcome; unlike NetworkHospitalTask it
            // closes only this activity with finish().
            if (HospitalSearchFragment2.this.responseText.contentEquals("Illigle Access.") || HospitalSearchFragment2.this.responseText.contentEquals("Session TimeOut")) {
                final MemberRecord memRecord = MemberRecord.allMembers.get(0);
                memRecord.setVerified(false);
                final Intent exitInt = new Intent(HospitalSearchFragment2.this.getActivity(), DemoActivity.class);
                exitInt.putExtra("from", "fromprudent");
                exitInt.putExtra("isSessionTimout", true);
                exitInt.putExtra("msg", HospitalSearchFragment2.this.responseText);
                exitInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HospitalSearchFragment2.this.startActivity(exitInt);
                HospitalSearchFragment2.this.getActivity().finish();
            }
        }
    }
    
    /**
     * Searches for any hospital near the current position through a places web query, then draws
     * them with NonNetworkMapBuilder. The result string of the background step decides what
     * onPostExecute shows.
     */
    private class NonNetworkHospitalTask extends AsyncTask<String, Void, String>
    {
        private final ProgressDialog progressDialog;
        
        public NonNetworkHospitalTask() {
            this.progressDialog = new ProgressDialog(HospitalSearchFragment2.this.getActivity());
        }
        
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Download time depends on your Network Strength...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        
        /**
         * Returns "SUCCESS", "No Record Founds.", an error text, or "" when the service status is
         * not OK; only "SUCCESS" leads to a map.
         */
        protected String fetchNearbyHospitals(final String... hospitals) {
            try {
                if (HospitalSearchFragment2.this.nonNetworkHospitals.size() > 0) {
                    HospitalSearchFragment2.this.nonNetworkHospitals.clear();
                }
                // A fresh list replaces old results, so every failure path leaves
                // nonNetworkHospitals empty.
                HospitalSearchFragment2.this.nonNetworkHospitals = new ArrayList<HospitalInfo2>();
                String message = "";
                // Searches places of type hospital within a 5000 metre radius around the current
                // latitude and longitude.
                final String url3 = getString(R.string.maps_api_url) + "place/search/json?location=" + HospitalSearchFragment2.this.latitude + "," + HospitalSearchFragment2.this.longitude + "&radius=5000&types=hospital&sensor=true&key=YOUR_API_KEY";
                final String apiResponse = HospitalSearchFragment2.this.downloadString(url3);
                JSONObject jSONObject = new JSONObject();
                jSONObject = new JSONObject(apiResponse);
                final String status = jSONObject.getString("status");
                if (status.equalsIgnoreCase("OK")) {
                    final JSONArray results = jSONObject.getJSONArray("results");
                    if (results.length() > 0) {
                        final int len = results.length();
                        for (int x = 0; x < len; ++x) {
                            final JSONObject result = results.getJSONObject(x);
                            final String name = result.getString("name");
                            final String address = result.getString("vicinity");
                            // State comes from the location lookup, not from the result, so every
                            // hospital gets the user's state.
                            final String state = "" + HospitalSearchFragment2.this.state;
                            final JSONObject geometry = result.getJSONObject("geometry");
                            final JSONObject location = geometry.getJSONObject("location");
                            final String latitude = location.getString("lat");
                            final String longitude = location.getString("lng");
                            // The "vicinity" text is used for both address fields, and the
                            // remaining fields are left empty.
                            final HospitalInfo2 hosp = new HospitalInfo2(name, address, address, "", state, "", "", latitude, longitude);
                            // A latitude must be longer than one character for the hospital to be
                            // mapped.
                            if (latitude.length() > 1) {
                                HospitalSearchFragment2.this.nonNetworkHospitals.add(hosp);
                            }
                        }
                        // SUCCESS is returned even when every entry was dropped; showHospitalMap
                        // then checks the list size.
                        message = "SUCCESS";
                    }
                    else {
                        message = "No Record Founds.";
                    }
                }
                return message;
            }
            catch (IOException e) {
                // resultStatus is set for consistency, but showHospitalMap decides on the returned
                // string only.
                HospitalSearchFragment2.this.resultStatus = "Failed";
                return "Network Error Occured.";
            }
            catch (JSONException e2) {
                HospitalSearchFragment2.this.resultStatus = "Failed";
                e2.printStackTrace();
                return "Json Exception Occured.";
            }
        }
        
        /**
         * Runs on the main thread with the background result; it follows the same write-then-load
         * steps as the network map but uses NonNetworkMapBuilder and its own file name.
         */
        protected void showHospitalMap(final String data) {
            if (data.equalsIgnoreCase("SUCCESS")) {
                if (HospitalSearchFragment2.this.nonNetworkHospitals.size() > 0) {
                    HospitalSearchFragment2.this.webView.setVisibility(View.VISIBLE);
                    final NonNetworkMapBuilder mapBuilder = new NonNetworkMapBuilder();
                    final String htmlContent = mapBuilder.buildMapHtml(HospitalSearchFragment2.this.nonNetworkHospitals, HospitalSearchFragment2.this.latitude, HospitalSearchFragment2.this.longitude, HospitalSearchFragment2.this.mapWidth, HospitalSearchFragment2.this.mapHeight);
                    // Deleted first for the same reason as the network map: MODE_APPEND would
                    // otherwise extend the old page.
                    HospitalSearchFragment2.this.getActivity().getApplicationContext().deleteFile("NonNetworkHospitalMap.html");
                    try {
                        final FileOutputStream outputStream = HospitalSearchFragment2.this.getActivity().getApplicationContext().openFileOutput("NonNetworkHospitalMap.html", Context.MODE_APPEND);
                        outputStream.write(htmlContent.getBytes());
                        outputStream.close();
                    }
                    catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                    final File sd = Environment.getDataDirectory();
                    // Loads the file from the same internal files directory that openFileOutput
                    // wrote to.
                    HospitalSearchFragment2.this.webView.loadUrl("file://" + sd.getAbsolutePath() + "/data/" + HospitalSearchFragment2.this.getActivity().getApplicationContext().getPackageName() + "/files/NonNetworkHospitalMap.html");
                }
                else {
                    HospitalSearchFragment2.this.webView.setVisibility(View.GONE);
                    final Toast toast = Toast.makeText(HospitalSearchFragment2.this.getActivity(), "Unable to locate hospitals.Please try again after some time ", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                // Any result other than SUCCESS, including "No Record Founds." and the empty
                // string from a non-OK status, hides the map and shows the toast.
                HospitalSearchFragment2.this.webView.setVisibility(View.GONE);
                final Toast toast2 = Toast.makeText(HospitalSearchFragment2.this.getActivity(), "Unable to locate hospitals.Please try again after some time ", Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
        
        protected String doInBackground(final String... size) {
            // The size parameter is just the task's varargs; fetchNearbyHospitals ignores it and
            // reads the position from the fragment fields.
            return this.fetchNearbyHospitals(size);
        }
        
        protected void onPostExecute(final String result) {
            this.showHospitalMap(result);
        }
    }
}
