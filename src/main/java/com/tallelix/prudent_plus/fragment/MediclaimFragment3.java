/*
 * Shows the member's sponsored policies in a spinner and, for the chosen policy, loads its
 * coverage or exclusion text into a WebView or its insured members into a list, each through a
 * SOAP call run in an AsyncTask. onCreateView copies credentials from the first entry of
 * MemberRecord.allMembers and starts the policy load; filling the spinner then triggers a load for
 * whichever tab's focus view is visible. Each task runs a fetch on the background thread that
 * leaves its outcome in the shared fields status and response, and its onPostExecute reads them on
 * the UI thread to fill the views or show the error. A reply of "Illigle Access." or "Session
 * TimeOut" ends the session: the first member is marked unverified and another activity is
 * started. On the insured tab, the Base, TopUP and Flexi switches choose between the base list, a
 * top-up list and flexi plans picked by policy type.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.BenefitTabAdapter;
import com.tallelix.prudent_plus.adapters.GmcInsuredAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.callbacks.Marker;
import com.tallelix.prudent_plus.enrollment.parse.PolicyGroupSimpleParser;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.parser.MemberParser;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields rather than being passed through AsyncTask results, so the listeners and
 * every task read and write the same policyId, status, response and lists, and one task's
 * onPostExecute sees whatever the last fetch wrote.
 */
public class MediclaimFragment3 extends Fragment {

    /**
     * Static, so it is shared by every instance and replaced on each newInstance call; it is kept
     * outside the fragment's arguments.
     */
    static Marker policySelection;

    /**
     * Key under which newInstance stores the section number in the fragment's argument Bundle.
     */
    private static String sectionNumberArg = "section_number";
    Spinner policySpinner;
    /**
     * clientId, polHolderId, accessToken and imeiNo are copied once from the first member and sent
     * with the policy, coverage, insured and exclusion requests. policyId is the spinner
     * selection, or the first policy right after a load. topUpFlag is the only one given a start
     * value, "", so the switch buttons stay hidden after an insured load until a reply sets it to
     * "Y".
     */
    String clientId, response, polHolderId, accessToken, imeiNo, policyId, status, coverageDescription, exclusionDescription, topUpFlag = "";
    /**
     * coverageContainer is shown for both the coverage and the exclusion tab, whose text goes into
     * coverageWebView and whose errors go into errorMark; insuredContainer holds the insured list
     * and its error text.
     */
    LinearLayout coverageTab, insuredTab, exclusionTab, coverageContainer, insuredContainer, switchButtons;
    /**
     * errorMark reports coverage and exclusion failures and the no-policy case, insuredErrorMark
     * those of the insured list and of the three switches.
     */
    TextView coverageTabText, insuredTabText, exclusionTabText, errorMark, insuredErrorMark, topUpSumButton, baseSumButton, flexiButton;
    ListView insuredList;
    WebView coverageWebView;
    /**
     * Policies from GetSponseredPolicy, in reply order; the spinner position indexes straight into
     * this list, so it must stay the same list the spinner adapter was built from.
     */
    ArrayList<PolicyItem> policyList;
    /**
     * topUpList holds the base insured members from GetGMCInsuredDetails and is reused by the Base
     * switch while non-empty; topUpInsuredList holds the members from GetGMCTopupInsuredDetails
     * and is kept apart, so a TopUP load leaves the cached base list intact.
     */
    ArrayList<GmcInsuredItem> topUpList, topUpInsuredList;
    /**
     * These views record which tab is active: each tab click makes its own one VISIBLE and the
     * other two GONE, and the spinner listener checks them in the order coverage, insured,
     * exclusion.
     */
    View coverageFocus, insuredFocus, exclusionFocus;
    /**
     * Set by the three switch buttons and starts as "Base"; the insured tab does not reset it, so
     * it keeps the last switch chosen.
     */
    String sumType = "Base";
    /**
     * flexiPlan is the item being filled in a flexi loop; flexiPlans is replaced by a new list,
     * not cleared, on each flexi fetch.
     */
    FlexiBenefit flexiPlan;
    List<FlexiBenefit> flexiPlans = new ArrayList<FlexiBenefit>();

    RelativeLayout header;
    String initialSumType = "Base";
    /**
     * Type of the selected policy, set by the spinner; the Flexi switch compares it, ignoring
     * case, with GMC, GPA and GTL, so while it is "" or any other type Flexi starts no task.
     */
    String policyType = "";
    BenefitTabAdapter flexiAdapter;

    /**
     * Builds a fresh fragment with the section number in its arguments. The Marker goes into the
     * static field and not into the Bundle, so only the section number is kept in the arguments
     * the system restores with the fragment.
     */
    public static Fragment newInstance(int sectionNumber, Marker _policySelection) {
        MediclaimFragment3 fragment = new MediclaimFragment3();
        policySelection = _policySelection;

        Bundle args = new Bundle();
        args.putInt(sectionNumberArg, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mediclaim, container, false);
        // initViews runs first so that every view field is set before a task's onPostExecute
        // touches it; the lists are created before PolicyTask starts because fetchPolicies appends
        // to policyList.
        initViews(view);
        topUpList = new ArrayList<>();
        policyList = new ArrayList<>();
        // With no members nothing is fetched: the credentials stay null and policyList stays
        // empty, so every tab click takes its "No Record Found." branch.
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();
            // Offline, only an alert is shown; this is the only place PolicyTask is started, so
            // the spinner stays empty until the view is created again.
            if (AppUtils.isNetworkAvailable(getActivity()))
                new PolicyTask().execute();
            else
                AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
        }
        return view;
    }

    /**
     * Looks up every view, sets fonts and underlines, and installs all listeners; it reads
     * MemberRecord.allMembers only to decide the first visibility of the switch buttons.
     */
    public void initViews(View view) {
        // Both typefaces are read from the same asset path; Typeface.createFromAsset throws if
        // that asset is missing from the app.
        final Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        final Typeface tabFont = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        policySpinner = (Spinner) view.findViewById(R.id.spPolicy);
        coverageTab = (LinearLayout) view.findViewById(R.id.llCoverage);
        insuredTab = (LinearLayout) view.findViewById(R.id.llInsured);
        exclusionTab = (LinearLayout) view.findViewById(R.id.llExclusion);
        coverageContainer = (LinearLayout) view.findViewById(R.id.coverage);
        insuredContainer = (LinearLayout) view.findViewById(R.id.insured);
        coverageWebView = (WebView) view.findViewById(R.id.tvCoverage);
        insuredList = (ListView) view.findViewById(R.id.lvInsured);
        errorMark = (TextView) view.findViewById(R.id.error_mark);
        insuredErrorMark = (TextView) view.findViewById(R.id.error_mark_insured);
        coverageFocus = view.findViewById(R.id.viewFocusCoverage);
        insuredFocus = view.findViewById(R.id.viewFocusInsured);
        exclusionFocus = view.findViewById(R.id.viewFocusExclusion);
        switchButtons = (LinearLayout) view.findViewById(R.id.llSwitchButtons);
        header = (RelativeLayout) view.findViewById(R.id.rlHeader);
        // Hidden by default; the block below shows the switches again only when the first member's
        // top-up flag is "Y".
        switchButtons.setVisibility(View.GONE);
        baseSumButton = (TextView) view.findViewById(R.id.btnBaseSum);
        topUpSumButton = (TextView) view.findViewById(R.id.btnTopSum);
        flexiButton = (TextView) view.findViewById(R.id.btnFlexi);
        coverageTabText = (TextView) view.findViewById(R.id.tvCoverageTab);
        insuredTabText = (TextView) view.findViewById(R.id.tvInsuredTab);
        exclusionTabText = (TextView) view.findViewById(R.id.tvExclusionTab);


        TextView tvRule = (TextView) view.findViewById(R.id.tvPolicyRulePolicy);
        TextView tvHeader = (TextView) view.findViewById(R.id.tvTitle);

        tvRule.setTypeface(boldTypeface);
        tvHeader.setTypeface(boldTypeface);
        errorMark.setTypeface(boldTypeface);
        insuredErrorMark.setTypeface(boldTypeface);
        coverageTabText.setTypeface(tabFont);
        insuredTabText.setTypeface(tabFont);
        exclusionTabText.setTypeface(tabFont);
        topUpSumButton.setTypeface(boldTypeface);
        baseSumButton.setTypeface(boldTypeface);
        flexiButton.setTypeface(boldTypeface);

        // A null transformation method shows the text exactly as set, and OR-ing
        // UNDERLINE_TEXT_FLAG into the current paint flags adds underlining while keeping the
        // flags already there.
        baseSumButton.setTransformationMethod(null);
        baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        topUpSumButton.setTransformationMethod(null);
        topUpSumButton.setPaintFlags(topUpSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        flexiButton.setTransformationMethod(null);
        flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            // Initial switch visibility follows getTopUpFlag() of the first member, where "Y" in
            // any case shows them.
            if (MemberRecord.allMembers.get(0).getTopUpFlag().equalsIgnoreCase("Y"))
                switchButtons.setVisibility(View.VISIBLE);
            else
                switchButtons.setVisibility(View.GONE);
        }
        // Fires when the user picks a policy and also when the spinner selects its first item
        // after PolicyTask sets the adapter, so this one path loads the first policy's data for
        // the tab in view.
        policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes policyList directly, which holds because PolicyAdapter2 is
                // built from this same list in PolicyTask.
                policyType = policyList.get(position).getPolicyType();
                policyId = policyList.get(position).getPolicyId();
                // An empty Pr_id loads nothing, but policyType and policyId are already updated
                // above, so the Flexi switch still follows this selection.
                if (!policyId.equalsIgnoreCase("")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // The active tab is read from its focus view; when none of the three is
                        // visible, no task starts.
                        if (coverageFocus.getVisibility() == View.VISIBLE) {
                            new CoverageTask().execute();
                        } else if (insuredFocus.getVisibility() == View.VISIBLE) {
                            // Any sumType other than "Base", that is TopUP or Flexi, reloads the
                            // top-up list here and drops the previous policy's base list, so that
                            // Base loads the new one.
                            if (sumType.equalsIgnoreCase("Base"))
                                new InsuredTask().execute();
                            else {
                                topUpList.clear();
                                new TopUpInsuredTask().execute();
                            }
                        } else if (exclusionFocus.getVisibility() == View.VISIBLE) {
                            new ExclusionTask().execute();
                        }
                    } else {
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Switches to the coverage tab and blanks the WebView before the fetch, so text of the
        // previous tab or policy does not stay on screen; errorMark holds "No Record Found." until
        // CoverageTask replaces or hides it.
        coverageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverageContainer.setVisibility(View.VISIBLE);
                insuredContainer.setVisibility(View.GONE);
                coverageFocus.setVisibility(View.VISIBLE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("No Record Found.");
                // An empty policyList means no policy was loaded and there is no policyId to send,
                // so only the message is shown.
                if (policyList.size() > 0) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new CoverageTask().execute();
                    } else {
                        // The WebView ends visible and blank, with errorMark keeping the "No
                        // Record Found." text set above and the alert reporting the missing
                        // connection.
                        coverageWebView.setVisibility(View.GONE);
                        coverageWebView.setVisibility(View.VISIBLE);
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    errorMark.setText("No Record Found.");
                }
            }
        });
        // Always opens on the base list: it hides the switches and runs InsuredTask, whose reply
        // flag decides whether the switches come back.
        insuredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.VISIBLE);
                exclusionFocus.setVisibility(View.GONE);
                insuredErrorMark.setVisibility(View.GONE);
                switchButtons.setVisibility(View.GONE);
                if (policyList.size() > 0) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new InsuredTask().execute();
                    } else {
                        // Offline, the message is shown inline in the insured area as well as in
                        // an alert.
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    // Without policies the coverage container and errorMark stand in for the
                    // insured list, which is hidden.
                    coverageContainer.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    switchButtons.setVisibility(View.GONE);
                    insuredContainer.setVisibility(View.GONE);
                    errorMark.setText("No Record Found.");
                }
            }
        });
        // Uses the same container, WebView and errorMark as the coverage tab; the WebView is
        // blanked and errorMark emptied so that ExclusionTask's result, either text, is the only
        // thing shown.
        exclusionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverageContainer.setVisibility(View.VISIBLE);
                insuredContainer.setVisibility(View.GONE);
                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.VISIBLE);
                coverageWebView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("");
                if (policyList.size() > 0) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new ExclusionTask().execute();
                    } else {
                        errorMark.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    errorMark.setText("No Record Found.");
                }
            }
        });

        // Selects the base list. A non-empty topUpList from an earlier InsuredTask is shown again
        // with no network call; an empty one, as after the spinner cleared it, triggers
        // InsuredTask.
        baseSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumType = "Base";
                baseSumButton.setTextColor(Color.parseColor("#0679BC"));
                topUpSumButton.setTextColor(Color.parseColor("#494949"));
                flexiButton.setTextColor(Color.parseColor("#494949"));
                baseSumButton.setTransformationMethod(null);
                baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                insuredErrorMark.setVisibility(View.GONE);

                // A new adapter is built on each click; notifyDataSetChanged on the adapter just
                // set only asks the list to redraw.
                if (topUpList != null && topUpList.size() > 0) {
                    GmcInsuredAdapter adp = new GmcInsuredAdapter(getActivity(), topUpList);
                    insuredList.setAdapter(adp);
                    adp.notifyDataSetChanged();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity()))
                        new InsuredTask().execute();
                    else
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                }
            }
        });

        // Selects the top-up list and always fetches it anew; the result goes into
        // topUpInsuredList, so the cached base list in topUpList stays for the Base switch.
        topUpSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumType = "TopUP";
                topUpSumButton.setTextColor(Color.parseColor("#0679BC"));
                flexiButton.setTextColor(Color.parseColor("#0679BC"));
                baseSumButton.setTextColor(Color.parseColor("#494949"));
                topUpSumButton.setTransformationMethod(null);
                topUpSumButton.setPaintFlags(topUpSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                insuredErrorMark.setVisibility(View.GONE);
                if (AppUtils.isNetworkAvailable(getActivity()))
                    new TopUpInsuredTask().execute();
                else
                    AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
            }
        });

        // Picks the flexi task by policyType, ignoring case; a type matches at most one of the
        // three checks. On success the flexi tasks set no container visibility, so the plans
        // appear in insuredList within whatever container is showing.
        flexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumType = "Flexi";
                baseSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                topUpSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                flexiButton.setTextColor(Color.parseColor("#0679BC"));
                flexiButton.setTransformationMethod(null);
                flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                insuredList.setVisibility(View.VISIBLE);
                insuredErrorMark.setVisibility(View.GONE);
                if (policyType.equalsIgnoreCase("GMC")) {
                    // The try only catches what building or starting the task throws on the UI
                    // thread; errors in the background are caught inside each task.
                    try {
                        new GmcFlexiTask().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (policyType.equalsIgnoreCase("GPA")) {
                    try {
                        new GpaFlexiTask().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (policyType.equalsIgnoreCase("GTL")) {
                    try {
                        new GtlFlexiTask().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    // Fetch Policies
    private void fetchPolicies() {
        // Runs on PolicyTask's background thread. Sends GetSponseredPolicy and appends each policy
        // of the reply to policyList; status ends as "SUCCESS" only when at least one policy was
        // read, and any other value means failure with response holding the text that
        // onPostExecute checks.
        try {
            // Reset so that a "SUCCESS" left by an earlier task is not taken for this call's
            // result.
            status = "";
            // "" + value turns a null field into the text "null" before buildJson sees it;
            // for example, a null clientId is passed as "null". The Type "GMC" pairs with the GMC
            // object read from the reply.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "Type"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "GMC"});
            // The endpoint comes from AppUtils.getServiceUrl; callService returns the reply text
            // directly, so it blocks until the reply arrives, which is why this runs on the task's
            // background thread.
            String serviceUrl = AppUtils.getServiceUrl(getActivity());

            // The request travels as three SOAP parameters: the JSON built above, the service key
            // from AppConstants and the device IMEI, paired with keys by index.
            String[] keys = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest _request = new ServiceRequest();
            _request.methodName = "GetSponseredPolicy";
            _request.paramNames = keys;
            _request.paramValues = values;
            _request.requestType = 0;
            SoapClient soapClient = new SoapClient(serviceUrl);
            response = soapClient.callService(_request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("Dependent Response", "" + response);

            // A null reply or the text "Network Error", in any case, is a failure that keeps
            // response as it is; PolicyTask then shows "No Record Found." rather than this text.
            if (null == response || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // A server-side refusal arrives as a requeststatus array; its first errormessage
                // replaces response, and status gets a value other than "SUCCESS", so
                // onPostExecute can check for the session-ending texts.
                if (jsonObject.has("requeststatus")) {
                    JSONArray json = jsonObject.getJSONArray("requeststatus");
                    status = "Falied";

                    jsonObject = json.getJSONObject(0);
                    response = jsonObject.getString("errormessage");
                } else {
                    jsonObject = new JSONObject(response);
                    JSONObject jObj = jsonObject.getJSONObject("GMC");
                    // Policies arrive as keys "No1", "No2", ... inside the GMC object, and the
                    // loop expects them to run from 1 without gaps. With three keys it asks for
                    // No1 to No3, so a missing No2 throws JSONException and ends in "Failed". An
                    // empty GMC object skips the loop and leaves status "", a failure.
                    for (int i = 1; i <= jObj.length(); i++) {
                        JSONObject jobj = jObj.getJSONObject("No" + i);
                        PolicyItem policy = new PolicyItem();

                        policy.setPolicyId(jobj.getString("Pr_id"));
                        policy.setPolicyName(jobj.getString("Policy Name"));
                        policy.setPolicyType(jobj.getString("Policy type"));
                        // Set to the first policy on every pass, so after the loop policyId names
                        // No1 whatever the count; the spinner later overwrites it with the
                        // selection.
                        policyId = jObj.getJSONObject("No1").getString("Pr_id");
                        policyList.add(policy);

                        // Set only after an add, so "SUCCESS" means at least one policy; a later
                        // key that fails still throws and turns status to "Failed", while the
                        // policies already added stay in policyList.
                        status = "SUCCESS";
                    }

                }

            }
        } catch (JSONException e) {
            // Both catch blocks end alike, status "Failed" and the fixed text "Error Occured.", so
            // a parse error and any other exception look the same to onPostExecute.
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }

    /**
     * Shows a progress dialog, runs fetchPolicies off the UI thread, then fills the spinner or
     * shows the error; only onCreateView starts it.
     */
    public class PolicyTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        /**
         * The dialog is built when the task is created on the UI thread, using the activity the
         * fragment is attached to at that moment.
         */
        PolicyTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Neither a back press nor a touch outside closes the dialog, so the user waits until
            // onPostExecute dismisses it.
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... Object) {
            fetchPolicies();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before any branch runs, including the one that leaves the activity.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (status.equalsIgnoreCase("SUCCESS")) {
                if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                    Log.e("policy Response", "" + response);
                if (policyList.size() > 0) {
                    // Setting the adapter leads the spinner to select position 0 and call
                    // onItemSelected, which loads data for the first policy in the active tab.
                    PolicyAdapter2 adp = new PolicyAdapter2(getActivity(), policyList);
                    policySpinner.setAdapter(adp);
                } else {
                    coverageContainer.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    switchButtons.setVisibility(View.GONE);
                    errorMark.setText("No Record Found.");
                }

            } else {
                // Other failures show "No Record Found." instead of response; only these two exact
                // texts end the session, since contentEquals is case-sensitive.
                if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                    switchButtons.setVisibility(View.GONE);
                    coverageContainer.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("No Record Found.");
                } else {
                    // The first member is marked unverified, DemoActivity starts with the message
                    // and session flag, CLEAR_TOP closes activities above an existing DemoActivity
                    // in the task, and finishAffinity closes this activity together with those
                    // below it that share its affinity.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                }
            }
        }
    }


    // Fetch coverage details
    private void fetchCoverage() {
        // Sends GetGMCCoverageDetails for the selected policyId and, on success, leaves the
        // decoded HTML in coverageDescription for CoverageTask. Only the entry named "Policy 1" is
        // read; other entries of GMCCoverageDetails are ignored.
        try {
            // DeviceType is sent as "A"; pr_id is the policy chosen in the spinner, or the first
            // policy if the spinner has not set one yet.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "DeviceType", "pr_id"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "A", "" + policyId});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());

            // This call names its JSON parameter jsonString with a lower-case j, where the policy
            // and insured calls use JsonString; parameter names are sent as written.
            String[] keys = {"jsonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest _request = new ServiceRequest();
            _request.methodName = "GetGMCCoverageDetails";
            _request.paramNames = keys;
            _request.paramValues = values;
            _request.requestType = 0;
            SoapClient soapClient = new SoapClient(serviceUrl);
            response = soapClient.callService(_request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);

            if (null == response || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray json = jsonObject.getJSONArray("requeststatus");
                    status = "Falied";

                    jsonObject = json.getJSONObject(0);
                    response = jsonObject.getString("errormessage");
                } else {
                    jsonObject = new JSONObject(response);
                    JSONObject jObj = jsonObject.getJSONObject("GMCCoverageDetails");

                    // An empty GMCCoverageDetails object and an empty decoded text both end as "No
                    // Record Found.", which CoverageTask shows in errorMark.
                    if (jObj.length() > 0) {
                        JSONObject jobj = jObj.getJSONObject("Policy 1");
                        coverageDescription = jobj.getString("Benefit_Descriptions");
                        // Benefit_Descriptions holds Base64 text; decoding it and reading the
                        // bytes as UTF-8 gives the HTML the WebView loads. Malformed Base64 makes
                        // Base64.decode throw IllegalArgumentException, which the general catch
                        // turns into "Error Occured.".
                        byte[] data = Base64.decode(coverageDescription, Base64.DEFAULT);
                        String decodedString = new String(data, "UTF-8");
                        coverageDescription = decodedString;
                        if (coverageDescription.length() > 0)
                            status = "SUCCESS";
                        else {
                            response = "No Record Found.";
                            status = "Failed";
                        }
                    } else {
                        response = "No Record Found.";
                        status = "Failed";
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }


    /**
     * Runs fetchCoverage off the UI thread and shows the HTML in coverageWebView or the error text
     * in errorMark; the coverage tab and the spinner start it.
     */
    public class CoverageTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        CoverageTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... Object) {
            fetchCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // On success the WebView replaces the error text, loaded with the same empty base URL,
            // "text/html" type and UTF-8 encoding the tab handlers use to blank it.
            if (status.equalsIgnoreCase("SUCCESS")) {
                coverageContainer.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", coverageDescription, "text/html", "UTF-8", "");

            } else {
                // response is shown as it stands, so a "Network Error" reply or a server
                // errormessage reaches the user word for word.
                if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                    coverageWebView.setVisibility(View.GONE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("" + response);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                }
            }
        }
    }

    // Get Insured Details
    private void fetchInsuredDetails() {
        // Sends GetGMCInsuredDetails for policyId. A normal reply is a JSON array rather than an
        // object, so the refusal check searches the raw text for requeststatus instead of parsing
        // an object first.
        try {
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "" + policyId});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());

            String[] keys = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest _request = new ServiceRequest();
            _request.methodName = "GetGMCInsuredDetails";
            _request.paramNames = keys;
            _request.paramValues = values;
            _request.requestType = 0;
            SoapClient soapClient = new SoapClient(serviceUrl);
            response = soapClient.callService(_request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);

            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                if (response.contains("requeststatus")) {
                    // Any reply whose text contains requeststatus is parsed as an object; one that
                    // is not an object throws and ends as "Error Occured.".
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray json = jsonObj.getJSONArray("requeststatus");
                    status = "Falied";
                    JSONObject jsonObject = json.getJSONObject(0);
                    response = jsonObject.getString("errormessage");
                } else {
                    // The first element holds the insured members, the second the top-up flag
                    JSONArray jsonArray = new JSONArray(response);
                    // TopupFlg is read from element 1 before the members; an array with fewer than
                    // two elements throws, leaving topUpFlag at its previous value.
                    JSONObject jsonObj = jsonArray.getJSONObject(1);
                    topUpFlag = jsonObj.getString("TopupFlg");
                    jsonObj = jsonArray.getJSONObject(0);
                    // response is overwritten with element 0 as text, since MemberParser.parse
                    // takes a string; any failure after this point reports "Error Occured."
                    // instead of the reply.
                    response = jsonObj.toString();
                    // Replacing the reference means an adapter already showing the old list keeps
                    // it until InsuredTask binds a new adapter to this one.
                    topUpList = new ArrayList<GmcInsuredItem>();
                    MemberParser parser = new MemberParser();
                    topUpList = parser.parse(response);
                    // An empty member list counts as failure; response then holds element 0's
                    // text, which InsuredTask shows in insuredErrorMark.
                    if (topUpList.size() > 0)
                        status = "SUCCESS";
                    else
                        status = "Failed";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }

    /**
     * Runs fetchInsuredDetails and shows topUpList; started by the insured tab, by the Base switch
     * when its cache is empty and by the spinner while Base is selected.
     */
    public class InsuredTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        InsuredTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... Object) {
            fetchInsuredDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();


            // Switch visibility is set from topUpFlag before the status check, so it also applies
            // on failure; topUpFlag only changes on a parsed array reply, so a failed call reuses
            // the last flag.
            if (topUpFlag.equalsIgnoreCase("Y")) {
                switchButtons.setVisibility(View.VISIBLE);
            } else {
                switchButtons.setVisibility(View.GONE);
            }

            // Shows the insured container in place of coverage and binds a new adapter to the
            // freshly parsed topUpList.
            if (status.equalsIgnoreCase("SUCCESS")) {
                insuredErrorMark.setVisibility(View.GONE);
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                GmcInsuredAdapter adp = new GmcInsuredAdapter(getActivity(), topUpList);
                insuredList.setAdapter(adp);

            } else {
                // Failures that do not end the session hide the list and show the message inline;
                // insuredContainer's visibility is left as it was.
                if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                    coverageContainer.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    insuredErrorMark.setVisibility(View.VISIBLE);
                    insuredErrorMark.setText("" + response);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                }
            }

        }

    }


    // Fetch exclusion details
    private void fetchExclusion() {
        // Follows the same steps as fetchCoverage with GetGMCExclusionDetails, reading
        // Exclusion_Descriptions from "Policy 1" of GMCExclusionDetails into exclusionDescription;
        // empty and failing replies end the same way.
        try {
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "DeviceType", "pr_id"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "A", "" + policyId});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());

            String[] keys = {"jsonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest _request = new ServiceRequest();
            _request.methodName = "GetGMCExclusionDetails";
            _request.paramNames = keys;
            _request.paramValues = values;
            _request.requestType = 0;
            SoapClient soapClient = new SoapClient(serviceUrl);
            response = soapClient.callService(_request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);

            if (null == response || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray json = jsonObject.getJSONArray("requeststatus");
                    status = "Falied";

                    jsonObject = json.getJSONObject(0);
                    response = jsonObject.getString("errormessage");
                } else {
                    jsonObject = new JSONObject(response);
                    JSONObject jObj = jsonObject.getJSONObject("GMCExclusionDetails");

                    if (jObj.length() > 0) {
                        JSONObject jobj = jObj.getJSONObject("Policy 1");
                        exclusionDescription = jobj.getString("Exclusion_Descriptions");
                        byte[] data = Base64.decode(exclusionDescription, Base64.DEFAULT);
                        String decodedString = new String(data, "UTF-8");
                        exclusionDescription = decodedString;
                        // An empty decoded text counts as no record, so ExclusionTask shows "No
                        // Record Found." rather than a blank page.
                        if (exclusionDescription.length() > 0)
                            status = "SUCCESS";
                        else {
                            response = "No Record Found.";
                            status = "Failed";
                        }
                    } else {
                        response = "No Record Found.";
                        status = "Failed";
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }


    /**
     * Runs fetchExclusion and loads the result into the same WebView the coverage tab uses;
     * started by the exclusion tab and by the spinner while that tab is active.
     */
    public class ExclusionTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        ExclusionTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... Object) {
            fetchExclusion();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (status.equalsIgnoreCase("SUCCESS")) {
                coverageContainer.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", exclusionDescription, "text/html", "UTF-8", "");

            } else {
                if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                    // This failure path also hides insuredList and makes coverageContainer visible
                    // before showing response in errorMark.
                    insuredList.setVisibility(View.GONE);
                    coverageWebView.setVisibility(View.GONE);
                    coverageContainer.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("" + response);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                }
            }
        }
    }


    // Fetch Top up Insured
    private void fetchTopUpInsured() {
        // Sends GetGMCTopupInsuredDetails for policyId and parses the whole reply with
        // PolicyGroupSimpleParser.parsePolicies into topUpInsuredList. Unlike the base call, the
        // reply is first parsed as a JSON object, so a reply that is not an object ends as "Error
        // Occured.".
        try {
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "" + policyId});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());

            String[] keys = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest _request = new ServiceRequest();
            _request.methodName = "GetGMCTopupInsuredDetails";
            _request.paramNames = keys;
            _request.paramValues = values;
            _request.requestType = 0;
            SoapClient soapClient = new SoapClient(serviceUrl);
            response = soapClient.callService(_request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);

            if (null == response || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray json = jsonObject.getJSONArray("requeststatus");
                    status = "Falied";

                    jsonObject = json.getJSONObject(0);
                    response = jsonObject.getString("errormessage");
                } else {

                    topUpInsuredList = new ArrayList<GmcInsuredItem>();
                    PolicyGroupSimpleParser parser = new PolicyGroupSimpleParser();
                    topUpInsuredList = parser.parsePolicies(response);
                    // At least one member is needed; an empty result fails with response still
                    // holding the raw reply, which TopUpInsuredTask then shows.
                    if (topUpInsuredList.size() > 0)
                        status = "SUCCESS";
                    else
                        status = "Failed";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }


    /**
     * Runs fetchTopUpInsured and shows topUpInsuredList; started by the TopUP switch and by the
     * spinner when the switch is not Base. It does not touch switchButtons, so they stay as
     * InsuredTask left them.
     */
    public class TopUpInsuredTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        TopUpInsuredTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... Object) {
            fetchTopUpInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (status.equalsIgnoreCase("SUCCESS")) {
                insuredErrorMark.setVisibility(View.GONE);
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);

                // A new adapter over topUpInsuredList replaces the base adapter in the same
                // insuredList.
                GmcInsuredAdapter adp = new GmcInsuredAdapter(getActivity(), topUpInsuredList);
                insuredList.setAdapter(adp);

            } else {
                if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                    coverageContainer.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    insuredErrorMark.setVisibility(View.VISIBLE);
                    insuredErrorMark.setText("" + response);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                }
            }

        }

    }


    /**
     * Fetches the GPA flexi plans for the client and policy holder, not for one policy, and shows
     * them in insuredList through BenefitTabAdapter. Unlike the other tasks it resets status and
     * response itself and skips all UI work once the fragment is detached.
     */
    private class GpaFlexiTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        GpaFlexiTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cleared first so that an earlier task's result is not taken for this one's;
                // onPostExecute also requires response to be non-empty.
                response = "";
                status = "";

                String callName = "GetGPAFlexiInsured";

                // The JSON carries no pr_id; the client and holder ids are also sent as separate
                // SOAP parameters next to it.
                String jsonRequest = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId"}, new String[]{"" + clientId, "" + polHolderId, accessToken});
                String serviceUrl = AppUtils.getServiceUrl(getActivity());

                String[] keys = {"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                // IMEINO is read straight from the first member's getDeviceImei(), the same source
                // imeiNo gets in onCreateView.
                String[] values = {"" + jsonRequest, "" + clientId, "" + polHolderId, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest _request = new ServiceRequest();
                _request.methodName = callName;
                _request.paramNames = keys;
                _request.paramValues = values;
                _request.requestType = 0;
                SoapClient soapClient = new SoapClient(serviceUrl);
                response = soapClient.callService(_request);

                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // A refusal sets response to the server's errormessage, which onPostExecute
                    // compares with the session-ending texts.
                    if (jsonObject.has("requeststatus")) {
                        JSONArray json = jsonObject.getJSONArray("requeststatus");

                        jsonObject = json.getJSONObject(0);
                        response = jsonObject.getString("errormessage");

                        status = "Failed";
                    } else {
                        // A new list, so that repeated Flexi clicks do not append to the previous
                        // plans and the adapter shown keeps its own until a new one is set.
                        flexiPlans = new ArrayList<FlexiBenefit>();
                        JSONObject arrObj = new JSONObject(response);
                        // The key is looked for in the serialized text, so a reply that mentions
                        // GPAFlexi anywhere gets past this check; if GPAFlexi is then not a
                        // top-level array, getJSONArray throws and the catch reports "Error".
                        if (arrObj.toString().contains("GPAFlexi")) {
                            JSONArray Jarray = arrObj.getJSONArray("GPAFlexi");
                            for (int i = 0; i < Jarray.length(); i++) {
                                flexiPlan = new FlexiBenefit();
                                JSONObject object = Jarray.getJSONObject(i);
                                // primium, mybenifit and partnername are read with getString, so a
                                // plan lacking any of them throws and fails the whole list, not
                                // just that plan.
                                flexiPlan.setPremium(object.getString("primium"));
                                flexiPlan.setBenefit(object.getString("mybenifit"));
                                flexiPlan.setPartnerName(object.getString("partnername"));
                                flexiPlans.add(flexiPlan);

                                // Set only inside the loop, so an empty GPAFlexi array leaves
                                // status "" and onPostExecute takes its error branch, showing
                                // response, which still holds the reply.
                                status = "SUCCESS";
                            }
                        } else {
                            // Lower case still fails, since onPostExecute compares with "SUCCESS"
                            // ignoring case and this is a different word.
                            status = "failed";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "Failed";
                // Flexi tasks use "Error" as their generic message, where the other fetches use
                // "Error Occured.".
                response = "Error";
            } catch (Exception e) {
                status = "Failed";
                response = "Error";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // getActivity() is null once the fragment is detached; then nothing below runs,
            // dismissing the dialog included.
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiPlans.size() > 0) {
                        // Binding BenefitTabAdapter replaces whatever adapter insuredList had,
                        // base or top-up, until another switch binds its own.
                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiPlans);
                        insuredList.setAdapter(flexiAdapter);
                        insuredList.setVisibility(View.VISIBLE);
                        insuredErrorMark.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("No Record Found.");
                    }
                } else {
                    if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("" + response);
                    } else {
                        // Ending the session here starts LoginActivity and finishes only the host
                        // activity, where the other tasks start DemoActivity and call
                        // finishAffinity.
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent i = new Intent(MediclaimFragment3.this.getActivity(), LoginActivity.class);
                        i.putExtra("from", "fromprudent");
                        i.putExtra("isSessionTimout", true);
                        i.putExtra("msg", response);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            }
        }
    }


    /**
     * Same flow as GpaFlexiTask with GetGTLFlexiInsured and the GTLFlexi array, started when
     * policyType is GTL; the request, parsing rules and UI outcome match it step for step.
     */
    private class GtlFlexiTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        GtlFlexiTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                response = "";
                status = "";

                String callName = "GetGTLFlexiInsured";

                String jsonRequest = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId"}, new String[]{"" + clientId, "" + polHolderId, accessToken});
                String serviceUrl = AppUtils.getServiceUrl(getActivity());

                String[] keys = {"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                String[] values = {"" + jsonRequest, "" + clientId, "" + polHolderId, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest _request = new ServiceRequest();
                _request.methodName = callName;
                _request.paramNames = keys;
                _request.paramValues = values;
                _request.requestType = 0;
                SoapClient soapClient = new SoapClient(serviceUrl);
                response = soapClient.callService(_request);

                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("requeststatus")) {
                        JSONArray json = jsonObject.getJSONArray("requeststatus");

                        jsonObject = json.getJSONObject(0);
                        response = jsonObject.getString("errormessage");

                        status = "Failed";
                    } else {
                        flexiPlans = new ArrayList<FlexiBenefit>();
                        JSONObject arrObj = new JSONObject(response);
                        // As in the GPA task, the key is found by a text search and the array read
                        // afterwards, so a missing or non-array GTLFlexi ends as "failed" or
                        // "Error".
                        if (arrObj.toString().contains("GTLFlexi")) {
                            JSONArray Jarray = arrObj.getJSONArray("GTLFlexi");
                            for (int i = 0; i < Jarray.length(); i++) {
                                flexiPlan = new FlexiBenefit();
                                JSONObject object = Jarray.getJSONObject(i);
                                flexiPlan.setPremium(object.getString("primium"));
                                flexiPlan.setBenefit(object.getString("mybenifit"));
                                flexiPlan.setPartnerName(object.getString("partnername"));
                                flexiPlans.add(flexiPlan);

                                status = "SUCCESS";
                            }
                        } else {
                            status = "failed";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "Failed";
                response = "Error";
            } catch (Exception e) {
                status = "Failed";
                response = "Error";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A detached fragment skips every UI step, the dialog included.
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiPlans.size() > 0) {
                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiPlans);
                        insuredList.setAdapter(flexiAdapter);
                        insuredList.setVisibility(View.VISIBLE);
                        insuredErrorMark.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("No Record Found.");
                    }
                } else {
                    if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("" + response);
                    } else {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent i = new Intent(MediclaimFragment3.this.getActivity(), LoginActivity.class);
                        i.putExtra("from", "fromprudent");
                        i.putExtra("isSessionTimout", true);
                        i.putExtra("msg", response);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Same flow again with GetGMCFlexiInsured and the GMCFlexi array, started when policyType is
     * GMC, ignoring case.
     */
    private class GmcFlexiTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        GmcFlexiTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                response = "";
                status = "";

                String callName = "GetGMCFlexiInsured";

                String jsonRequest = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId"}, new String[]{"" + clientId, "" + polHolderId, accessToken});
                String serviceUrl = AppUtils.getServiceUrl(getActivity());

                String[] keys = {"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                String[] values = {"" + jsonRequest, "" + clientId, "" + polHolderId, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest _request = new ServiceRequest();
                _request.methodName = callName;
                _request.paramNames = keys;
                _request.paramValues = values;
                _request.requestType = 0;
                SoapClient soapClient = new SoapClient(serviceUrl);
                response = soapClient.callService(_request);

                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("requeststatus")) {
                        JSONArray json = jsonObject.getJSONArray("requeststatus");

                        jsonObject = json.getJSONObject(0);
                        response = jsonObject.getString("errormessage");

                        status = "Failed";
                    } else {
                        // A new list on each run; flexiAdapter keeps its old list until
                        // onPostExecute replaces the adapter.
                        flexiPlans = new ArrayList<FlexiBenefit>();
                        JSONObject arrObj = new JSONObject(response);
                        if (arrObj.toString().contains("GMCFlexi")) {
                            JSONArray Jarray = arrObj.getJSONArray("GMCFlexi");
                            for (int i = 0; i < Jarray.length(); i++) {
                                flexiPlan = new FlexiBenefit();
                                JSONObject object = Jarray.getJSONObject(i);
                                flexiPlan.setPremium(object.getString("primium"));
                                flexiPlan.setBenefit(object.getString("mybenifit"));
                                flexiPlan.setPartnerName(object.getString("partnername"));
                                flexiPlans.add(flexiPlan);

                                status = "SUCCESS";
                            }
                        } else {
                            status = "failed";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "Failed";
                response = "Error";
            } catch (Exception e) {
                status = "Failed";
                response = "Error";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Success also needs a non-empty response, which holds here because response keeps
                // the reply text when no refusal was found.
                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiPlans.size() > 0) {
                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiPlans);
                        insuredList.setAdapter(flexiAdapter);
                        insuredList.setVisibility(View.VISIBLE);
                        insuredErrorMark.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("No Record Found.");
                    }
                } else {
                    if (!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")) {
                        coverageContainer.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        insuredErrorMark.setVisibility(View.VISIBLE);
                        insuredErrorMark.setText("" + response);
                    } else {
                        // Only the exact texts "Illigle Access." and "Session TimeOut" reach this
                        // branch, which marks the first member unverified and opens LoginActivity
                        // with the message.
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent i = new Intent(MediclaimFragment3.this.getActivity(), LoginActivity.class);
                        i.putExtra("from", "fromprudent");
                        i.putExtra("isSessionTimout", true);
                        i.putExtra("msg", response);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            }
        }
    }


}
