/*
 * Shows a member's sponsored GTL policies and, for the policy picked in a spinner, its coverage
 * text, exclusion text, insured members or flexi benefits, each fetched through SoapClient on an
 * AsyncTask. onCreateView binds the views, takes the client, holder, token and device identifiers
 * from the first MemberRecord entry and starts PolicyLoader, whose result fills the spinner. The
 * spinner's selection listener then starts the loader for whichever tab's focus marker is visible.
 * Each load method runs in doInBackground and writes the shared response and status fields, which
 * the task's onPostExecute reads back on the UI thread to fill the views or show a message. The
 * server messages "Illigle Access." and "Session TimeOut" end the session by marking the member
 * unverified and opening another activity.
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.BenefitTabAdapter;
import com.tallelix.prudent_plus.adapters.InsuredGpaAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.InsuredDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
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
 * The loader tasks are inner classes so they can read and write this fragment's fields directly.
 * Every view they touch is looked up in bindViews, so no loader may be created before onCreateView
 * has run.
 */
public class MediclaimFragment2 extends android.support.v4.app.Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Holds the raw service reply while a load runs. Afterwards it may be replaced by the server's
     * error message or by a fixed placeholder such as "Error Occured.", and the loaders show it to
     * the user or compare it with the session-expiry messages.
     */
    String response;
    /**
     * Result flag shared by every load method: "SUCCESS" when data was parsed, any other value
     * otherwise. It is compared case-insensitively, so only the exact word SUCCESS counts as
     * success.
     */
    String status;
    /**
     * Spinner rows in the same order as the adapter, so a spinner position indexes straight into
     * this list.
     */
    ArrayList<PolicyItem> policies;
    Spinner policySpinner;
    /**
     * The coverage and exclusion tabs both draw into coverageLayout and its web view; only
     * insuredLayout belongs to the insured tab.
     */
    LinearLayout insuredTabLayout, exclusionTabLayout, coverageTabLayout,
            coverageLayout, insuredLayout;
    /**
     * Exactly one focus marker is made visible by each tab click, and the spinner listener reads
     * these visibilities to decide which tab's data to reload.
     */
    View coverageFocus, insuredFocus, exclusionFocus;
    TextView errorMark, errorMarkInsured;
    WebView coverageWebView;
    ListView insuredList;
    /**
     * Hold the Base64-decoded HTML that loadCoverage and loadExclusions produce for the web view.
     */
    String coverageHtml, exclusionHtml;
    LinearLayout switchButtons;
    TextView baseSumTab, topUpSumTab, coverageTab, insuredTab, exclusionTab, flexiTab;

    /**
     * tabMode starts as "Base" and follows the last base, top-up or flexi tab tapped. policyType
     * stays "" until a policy is selected.
     */
    String clientId, polHolderId, accessToken, imeiNo, policyId, policyType = "", tabMode = "Base";
    /**
     * baseInsureds also collects rider rows (accident, critical illness, terminal illness), while
     * topUpInsureds holds only top-up rows. Both stay null until the first successful insured
     * load.
     */
    ArrayList<InsuredDetail> baseInsureds, topUpInsureds;
    BenefitTabAdapter flexiAdapter;
    /**
     * Reused as a scratch object; each flexi loader replaces it with a fresh instance for every
     * row it parses.
     */
    FlexiBenefit currentFlexiBenefit;
    ArrayList<GmcInsuredItem> policySummaries;
    /**
     * One list shared by all three flexi loaders and handed straight to BenefitTabAdapter, so each
     * flexi load clears it before refilling it.
     */
    List<FlexiBenefit> flexiBenefits = new ArrayList<FlexiBenefit>();
    /**
     * Set by loadInsureds when any rider group was present, and passed to InsuredGpaAdapter only
     * for the base list.
     */
    boolean hasRider;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static android.support.v4.app.Fragment newInstance(int sectionNumber) {
        MediclaimFragment2 fragment = new MediclaimFragment2();
        Bundle args = new Bundle();
        // Arguments set here are kept by the fragment manager and restored if the fragment is
        // recreated.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public MediclaimFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_mediclaim, container, false);
        // Views must be bound before any loader starts, since every loader's onPostExecute writes
        // to these fields.
        bindViews(rootView);
        // The lists are rebuilt each time the view is created, so PolicyLoader appends to an empty
        // list rather than to rows from an earlier view.
        policySummaries = new ArrayList<GmcInsuredItem>();
        policies = new ArrayList<PolicyItem>();
        // With no member record nothing is loaded, and the identity fields stay null. The tab
        // listeners then find policies empty and show "No Record Found.".
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {

            // Only the first member entry supplies identity values; the session-expiry handling in
            // the loaders also marks that same entry unverified.
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();
            // With no network the policy list is never fetched, so the spinner stays empty until
            // the view is created again.
            if (AppUtils.isNetworkAvailable(MediclaimFragment2.this.getActivity())) {
                new PolicyLoader().execute();
            } else {
                AppUtils.showMessage(MediclaimFragment2.this.getActivity(), MediclaimFragment2.this.getActivity().getResources().getString(R.string.InternetConnection));
            }
        }


        return rootView;
    }

    /**
     * Looks up every view from the inflated layout, styles the tab labels and installs all click
     * and selection listeners. It uses getActivity() for the font assets, so it needs an attached
     * activity.
     */
    public void bindViews(View v) {
        // Both typefaces are loaded from the same asset file, so the tab labels end up with the
        // same font whichever one is applied last.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        Typeface normal = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

        policySpinner = (Spinner) v.findViewById(R.id.spPolicy);

        coverageTabLayout = (LinearLayout) v.findViewById(R.id.llCoverage);
        insuredTabLayout = (LinearLayout) v.findViewById(R.id.llInsured);
        exclusionTabLayout = (LinearLayout) v.findViewById(R.id.llExclusion);

        coverageLayout = (LinearLayout) v.findViewById(R.id.coverage);
        insuredLayout = (LinearLayout) v.findViewById(R.id.insured);

        coverageWebView = (WebView) v.findViewById(R.id.tvCoverage);
        insuredList = (ListView) v.findViewById(R.id.lvInsured);

        errorMark = (TextView) v.findViewById(R.id.error_mark);
        errorMarkInsured = (TextView) v.findViewById(R.id.error_mark_insured);

        coverageFocus = v.findViewById(R.id.viewFocusCoverage);
        insuredFocus = v.findViewById(R.id.viewFocusInsured);
        exclusionFocus = v.findViewById(R.id.viewFocusExclusion);

        switchButtons = (LinearLayout) v.findViewById(R.id.llSwitchButtons);
        baseSumTab = (TextView) v.findViewById(R.id.btnBaseSum);
        topUpSumTab = (TextView) v.findViewById(R.id.btnTopSum);
        flexiTab = (TextView) v.findViewById(R.id.btnFlexi);
        // Clearing the transformation method shows the label text as written instead of
        // transformed (for example upper-cased by a button style); the underline flag is then
        // OR-ed into the existing paint flags.
        baseSumTab.setTransformationMethod(null);
        baseSumTab.setPaintFlags(baseSumTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        topUpSumTab.setTransformationMethod(null);
        topUpSumTab.setPaintFlags(topUpSumTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        flexiTab.setTransformationMethod(null);
        flexiTab.setPaintFlags(flexiTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The flexi tab starts hidden.
        flexiTab.setVisibility(View.GONE);
        coverageTab = (TextView) v.findViewById(R.id.tvCoverageTab);
        insuredTab = (TextView) v.findViewById(R.id.tvInsuredTab);
        exclusionTab = (TextView) v.findViewById(R.id.tvExclusionTab);
        TextView policyTitle = (TextView) v.findViewById(R.id.tvPolicyRulePolicy);
        TextView title = (TextView) v.findViewById(R.id.tvTitle);
        policyTitle.setTypeface(typeface);
        title.setTypeface(typeface);
        errorMark.setTypeface(typeface);
        errorMarkInsured.setTypeface(typeface);
        coverageTab.setTypeface(typeface);
        insuredTab.setTypeface(typeface);
        exclusionTab.setTypeface(typeface);
        coverageTab.setTypeface(normal);
        insuredTab.setTypeface(normal);
        exclusionTab.setTypeface(normal);


        /*
            Policy selection listener.
         */
        policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both values come from the row at the selected position; policyType later decides
                // which flexi loader the flexi tab starts.
                policyId = policies.get(position).getPolicyId();
                policyType = policies.get(position).getPolicyType();

                // An empty policy id skips loading, but policyId and policyType are still
                // overwritten with that row's values.
                if (!policyId.equalsIgnoreCase("")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // Only one loader runs, chosen by which focus marker is visible. If none
                        // is visible, for example before any tab was tapped, selecting a policy
                        // loads nothing.
                        if (coverageFocus.getVisibility() == View.VISIBLE) {
                            new CoverageLoader().execute();
                        } else if (insuredFocus.getVisibility() == View.VISIBLE) {
                            new InsuredLoader().execute();
                        } else if (exclusionFocus.getVisibility() == View.VISIBLE) {
                            new ExclusionLoader().execute();
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        /*
              Coverage tab Listener.
        */

        coverageTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coverage shares coverageLayout and its web view with the exclusion tab; only the
                // focus marker tells the two apart.
                coverageLayout.setVisibility(View.VISIBLE);
                insuredLayout.setVisibility(View.GONE);

                coverageFocus.setVisibility(View.VISIBLE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.GONE);
                // Loading empty data blanks the web view so the previous tab's HTML is not shown
                // while the new request runs.
                coverageWebView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("");
                // The policies check stands in for "a policy has been loaded"; CoverageLoader uses
                // the policyId set by loadPolicies or the spinner.
                if (policies.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new CoverageLoader().execute();
                    } else {
                        // Hiding then showing the web view leaves it visible but blank, since its
                        // content was cleared above.
                        coverageWebView.setVisibility(View.GONE);
                        coverageWebView.setVisibility(View.VISIBLE);

                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));


                    }
                } else {
                    errorMark.setText("No Record Found.");
                }

            }
        });

        /*
             Insured tab Listener
         */

        insuredTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insured tab swaps coverageLayout for insuredLayout, unlike the exclusion
                // tab, which keeps the coverage layout.
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);


                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.VISIBLE);
                exclusionFocus.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.GONE);
                // The base/top-up switch stays hidden until InsuredLoader finishes; it is shown
                // again only when top-up rows exist.
                switchButtons.setVisibility(View.GONE);
                // With no policies loaded there is nothing to query, so the list is hidden and the
                // message shown in its place.
                if (policies.size() > 0) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new InsuredLoader().execute();
                    } else {
                        errorMarkInsured.setVisibility(View.VISIBLE);

                        // The connection message is shown both inline and through
                        // AppUtils.showMessage.
                        errorMarkInsured.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));


                    }
                } else {
                    // Reached when PolicyLoader found no policies or never ran.
                    switchButtons.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }
            }
        });

        /*
            Exclusion Tab  Listner
         */

        exclusionTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exclusions reuse the coverage layout and web view; the visible exclusion focus
                // marker is what makes a later spinner change reload exclusions rather than
                // coverage.
                coverageLayout.setVisibility(View.VISIBLE);
                insuredLayout.setVisibility(View.GONE);


                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.VISIBLE);
                // Clears the old coverage or exclusion HTML before the exclusion request starts.
                coverageWebView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("");
                if (policies.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new ExclusionLoader().execute();
                    } else {
                        // Unlike the coverage tab, the exclusion tab writes the connection message
                        // into errorMark as well.
                        errorMark.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    errorMark.setText("No Record Found.");
                }
            }
        });

        /*
            Base sum listener
         */
        baseSumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording "Base" here lets a later InsuredLoader run show the base list again
                // after a policy change.
                tabMode = "Base";
                baseSumTab.setTextColor(Color.parseColor("#0679BC"));
                topUpSumTab.setTextColor(Color.parseColor("#494949"));
                flexiTab.setTextColor(Color.parseColor("#494949"));
                baseSumTab.setTransformationMethod(null);
                baseSumTab.setPaintFlags(baseSumTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Uses the lists from the last insured load without a new request; they are null
                // if no insured load has succeeded yet.
                if (baseInsureds != null && baseInsureds.size() > 0) {
                    insuredList.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                    // Only the base list passes hasRider, because rider rows were merged into
                    // baseInsureds by loadInsureds.
                    InsuredGpaAdapter policyadapter = new InsuredGpaAdapter(getActivity(), baseInsureds, hasRider);
                    insuredList.setAdapter(policyadapter);
                    policyadapter.notifyDataSetChanged();
                } else {
                    // The insured tab is the one showing, so hiding coverageLayout here has no
                    // visible effect beyond making sure it stays hidden.
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }

            }
        });

        /*
            Top Up sum listener.
         */
        topUpSumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMode = "TopUp";
                topUpSumTab.setTextColor(Color.parseColor("#0679BC"));
                baseSumTab.setTextColor(Color.parseColor("#494949"));
                flexiTab.setTextColor(Color.parseColor("#494949"));
                topUpSumTab.setTransformationMethod(null);
                topUpSumTab.setPaintFlags(topUpSumTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (topUpInsureds != null && topUpInsureds.size() > 0) {
                    insuredList.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                    // Top-up rows never carry rider data, so the rider flag is always false for
                    // this list.
                    InsuredGpaAdapter policyadapter = new InsuredGpaAdapter(getActivity(), topUpInsureds, false);
                    insuredList.setAdapter(policyadapter);
                    policyadapter.notifyDataSetChanged();
                } else {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }
            }
        });

        /*
           Flexi tab Listener
         */
        flexiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base, top-up and flexi tabs each record their own mode in tabMode.
                tabMode = "Flexi";
                baseSumTab.setTextColor(Color.parseColor("#1d1d1d"));
                topUpSumTab.setTextColor(Color.parseColor("#1d1d1d"));
                flexiTab.setTextColor(Color.parseColor("#0679BC"));
                flexiTab.setTransformationMethod(null);
                flexiTab.setPaintFlags(flexiTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // The list is made visible before the flexi request finishes; the loader hides it
                // again if there are no rows or an error.
                insuredList.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);
                // The checks are case-insensitive and independent. When policyType matches none of
                // GMC, GPA or GTL, including the initial "", no request is made and the list keeps
                // its previous adapter.
                if (policyType.equalsIgnoreCase("GMC")) {
                    // The try only covers creating and starting the task on the UI thread;
                    // failures during the request are handled inside the task itself.
                    try {
                        new GmcFlexiLoader().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (policyType.equalsIgnoreCase("GPA")) {
                    try {
                        new GpaFlexiLoader().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (policyType.equalsIgnoreCase("GTL")) {
                    try {
                        new GtlFlexiLoader().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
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


    /**
     * Runs on the background thread from PolicyLoader. It asks the service for GTL sponsored
     * policies, appends one PolicyItem per entry to policies, and reports the outcome through
     * status and response.
     */
    private void loadPolicies() {
        try {
            // Reset first so a successful parse with zero entries leaves status empty, which
            // PolicyLoader treats as failure.
            status = "";
            // Appending "" turns each value into a String, so a null field is sent as the text
            // "null". The policy type asked for is fixed to "GTL".
            String requestData = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "Type"},
                    new String[]{clientId + "", polHolderId + "", accessToken + "", "GTL"});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());
            String[] paramNames = {"JsonString", "Key", "IMEINO"};
            // Parameter names differ in letter case between the service calls in this class and
            // are sent exactly as written.
            String paramValues[] = {requestData + "", AppConstants.SERVICE_KEY, imeiNo + ""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetSponseredPolicy";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            // This is a blocking network call, which is why the method may only be called from
            // doInBackground.
            response = new SoapClient(serviceUrl).callService(serviceRequest);
            // The raw reply is logged only when DemoActivity.debugFlag is the text "true", in any
            // letter case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("Dependent Response", response + "");
            }
            // A reply of "Network Error" is treated the same as no reply at all.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {

                JSONObject responseObj = new JSONObject(response);
                // A "requeststatus" array marks a server-side rejection; its first entry's
                // "errormessage" replaces response so PolicyLoader can match it against the
                // session-expiry messages.
                if (responseObj.has("requeststatus")) {
                    JSONArray r = responseObj.getJSONArray("requeststatus");
                    // Any value other than SUCCESS means failure to the caller, so this value
                    // works as a failure flag.
                    status = "Falied";

                    response = r.getJSONObject(0).getString("errormessage");

                } else {
                    JSONObject responseObject = new JSONObject(response);
                    JSONObject myBenefitObject = responseObject.getJSONObject("GTL");
                    // Entries are named "No1", "No2" and so on, one per key. For example, a GTL
                    // object with keys No1 and No2 gives two iterations and two PolicyItems. A gap
                    // in the numbering throws JSONException, leaving the rows already added in
                    // policies but reporting failure.
                    for (int i = 1; i <= myBenefitObject.length(); i++) {
                        JSONObject jsonObject = myBenefitObject.getJSONObject("No" + i);
                        PolicyItem p = new PolicyItem();
                        p.setPolicyId(jsonObject.getString("Pr_id"));
                        p.setPolicyName(jsonObject.getString("Policy Name"));
                        p.setPolicyType(jsonObject.getString("Policy type"));
                        // policyId always ends up as the first policy's id, which matches the
                        // spinner's first row until the user picks another.
                        policyId = myBenefitObject.getJSONObject("No1").getString("Pr_id");
                        policies.add(p);
                        // Set inside the loop, so an empty GTL object never reaches SUCCESS.
                        status = "SUCCESS";
                    }
                }
            } else {
                status = "Failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            status = "Failed";
            e.printStackTrace();
            response = "Error Occured.";
        }

    }

    /**
     * Runs on the background thread from CoverageLoader. It fetches coverage for the current
     * policyId, decodes the description, stores it in coverageHtml, and reports the outcome
     * through status and response. Every path sets status, so stale values do not carry over.
     */
    private void loadCoverage() {
        try {
            String requestData = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{clientId + "", polHolderId + "", accessToken + "", policyId + ""});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());
            String[] paramNames = {"JsonString", "Key", "IMEINO"};
            String paramValues[] = {requestData + "", AppConstants.SERVICE_KEY, imeiNo + ""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLCoverageDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            response = new SoapClient(serviceUrl).callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", response + "");
            }
            if (response != null && !response.equalsIgnoreCase("Network Error")) {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("requeststatus")) {
                    JSONArray r = responseObj.getJSONArray("requeststatus");
                    status = "Falied";
                    response = r.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject responseObject = new JSONObject(response);
                    // Throws JSONException if the key is missing, which ends as "Error Occured.".
                    JSONObject myBenefitObject = responseObject.getJSONObject("GTLCoverageDetails");
                    if (myBenefitObject.length() > 0) {
                        // Only the entry named "Policy 1" is read, even when the object holds more
                        // entries.
                        coverageHtml = myBenefitObject.getJSONObject("Policy 1").getString("Benefit_Descriptions");
                        if (coverageHtml.length() > 0) {
                            // The description arrives Base64-encoded; it is decoded to bytes and
                            // then read as UTF-8 text for the web view. Invalid Base64 throws and
                            // is caught below as a general failure.
                            byte[] data = Base64.decode("" + coverageHtml, Base64.DEFAULT);
                            coverageHtml = new String(data, "UTF-8");
                            status = "SUCCESS";
                        } else {
                            // An empty description becomes a failure whose message CoverageLoader
                            // shows in errorMark.
                            response = "No Record Found.";
                            status = "Failed";
                        }
                    } else {
                        response = "No Record Found.";
                        status = "Failed";
                    }
                }
            } else {
                status = "Failed";
            }
        } catch (JSONException e) {
            status = "Failed";
            e.printStackTrace();
            response = "Error Occured.";
        } catch (Exception e) {
            status = "Failed";
            e.printStackTrace();
            response = "Error Occured.";
        }
    }

    private void loadInsureds() {
        try {
            // Reset before the request so rider rows from a previously selected policy do not
            // carry their flag over.
            hasRider = false;
            status = "";
            String requestData = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{clientId + "", polHolderId + "", accessToken + "", policyId + ""});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());
            // This call sends the parameter name with a capital S, and the name is passed through
            // unchanged.
            String[] paramNames = {"JSonString", "Key", "IMEINO"};
            String paramValues[] = {requestData + "", AppConstants.SERVICE_KEY, imeiNo + ""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLInsuredDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            response = new SoapClient(serviceUrl).callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", response + "");
            }
            if (response != null && !response.equalsIgnoreCase("Network Error")) {

                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("requeststatus")) {
                    JSONArray r = responseObj.getJSONArray("requeststatus");
                    status = "Falied";
                    response = r.getJSONObject(0).getString("errormessage");
                } else {
                    // The lists are replaced only when a reply parses, so on network errors or
                    // server rejections the previous policy's rows remain in place.
                    baseInsureds = new ArrayList<>();
                    topUpInsureds = new ArrayList<>();
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("Base Insured")) {
                        JSONObject baseObjects = responseObject.getJSONObject("Base Insured");
                        // The counter is raised before the lookup, so keys are read as "Number 1"
                        // through "Number N", where N is the object's key count. An object with
                        // three keys reads Number 1, Number 2 and Number 3.
                        int i = 0;
                        while (i < baseObjects.length()) {
                            i++;
                            JSONObject jsonObject = baseObjects.getJSONObject("Number " + (i));
                            InsuredDetail p = new InsuredDetail();
                            p.setInsuredDetails(jsonObject.getString("Insured_Details"));
                            if (jsonObject.has("Sum_Ins_NameDisplay")) {
                                p.setSumInsNameDisplay(jsonObject.getString("Sum_Ins_NameDisplay"));
                            } else {
                                p.setSumInsNameDisplay("");
                            }
                            // Currency prefixes are removed before the value is stored: "INR
                            // 500000" becomes "500000" and "Rs.200000" becomes "200000". Any other
                            // text is left as it is.
                            p.setSumInsured(jsonObject.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                            p.setEmpPremium(jsonObject.getString("Emp_Premium"));
                            p.setPolicyName(jsonObject.getString("Policy_Name"));
                            p.setPolicyType(jsonObject.getString("Policy_Type"));
                            baseInsureds.add(p);
                            status = "SUCCESS";
                        }
                    }
                    // Accident, critical-illness and terminal-illness groups are parsed the same
                    // way as base rows and appended to baseInsureds, and each row found sets
                    // hasRider.
                    if (responseObject.has("Accident Rider Assured")) {
                        JSONObject baseObjects = responseObject.getJSONObject("Accident Rider Assured");
                        int i = 0;
                        while (i < baseObjects.length()) {
                            i++;
                            JSONObject jsonObject = baseObjects.getJSONObject("Number " + (i));
                            InsuredDetail p = new InsuredDetail();
                            p.setInsuredDetails(jsonObject.getString("Insured_Details"));
                            if (jsonObject.has("Sum_Ins_NameDisplay")) {
                                p.setSumInsNameDisplay(jsonObject.getString("Sum_Ins_NameDisplay"));
                            } else {
                                p.setSumInsNameDisplay("");
                            }
                            p.setSumInsured(jsonObject.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                            p.setEmpPremium(jsonObject.getString("Emp_Premium"));
                            p.setPolicyName(jsonObject.getString("Policy_Name"));
                            p.setPolicyType(jsonObject.getString("Policy_Type"));
                            baseInsureds.add(p);
                            hasRider = true;
                            status = "SUCCESS";
                        }
                    }
                    if (responseObject.has("Critical Illness Assured")) {
                        JSONObject baseObjects = responseObject.getJSONObject("Critical Illness Assured");
                        int i = 0;
                        while (i < baseObjects.length()) {
                            i++;
                            JSONObject jsonObject = baseObjects.getJSONObject("Number " + (i));
                            InsuredDetail p = new InsuredDetail();
                            p.setInsuredDetails(jsonObject.getString("Insured_Details"));
                            if (jsonObject.has("Sum_Ins_NameDisplay")) {
                                p.setSumInsNameDisplay(jsonObject.getString("Sum_Ins_NameDisplay"));
                            } else {
                                p.setSumInsNameDisplay("");
                            }
                            p.setSumInsured(jsonObject.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                            p.setEmpPremium(jsonObject.getString("Emp_Premium"));
                            p.setPolicyName(jsonObject.getString("Policy_Name"));
                            p.setPolicyType(jsonObject.getString("Policy_Type"));
                            baseInsureds.add(p);
                            hasRider = true;
                            status = "SUCCESS";
                        }
                    }
                    if (responseObject.has("Terminal Illness Assured")) {
                        JSONObject baseObjects = responseObject.getJSONObject("Terminal Illness Assured");
                        int i = 0;
                        while (i < baseObjects.length()) {
                            i++;
                            JSONObject jsonObject = baseObjects.getJSONObject("Number " + (i));
                            InsuredDetail p = new InsuredDetail();
                            p.setInsuredDetails(jsonObject.getString("Insured_Details"));
                            if (jsonObject.has("Sum_Ins_NameDisplay")) {
                                p.setSumInsNameDisplay(jsonObject.getString("Sum_Ins_NameDisplay"));
                            } else {
                                p.setSumInsNameDisplay("");
                            }
                            p.setSumInsured(jsonObject.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                            p.setEmpPremium(jsonObject.getString("Emp_Premium"));
                            p.setPolicyName(jsonObject.getString("Policy_Name"));
                            p.setPolicyType(jsonObject.getString("Policy_Type"));
                            baseInsureds.add(p);
                            hasRider = true;
                            status = "SUCCESS";
                        }
                    }
                    // Top-up rows go to their own list, and their count decides whether
                    // InsuredLoader shows the base/top-up switch.
                    if (responseObject.has("Top up Insured")) {
                        JSONObject topUpObjects = responseObject.getJSONObject("Top up Insured");
                        int i = 0;
                        while (i < topUpObjects.length()) {
                            i++;
                            JSONObject jsonObject = topUpObjects.getJSONObject("Number " + (i));
                            InsuredDetail p = new InsuredDetail();
                            p.setInsuredDetails(jsonObject.getString("Insured_Details"));
                            if (jsonObject.has("Sum_Ins_NameDisplay")) {
                                p.setSumInsNameDisplay(jsonObject.getString("Sum_Ins_NameDisplay"));
                            } else {
                                p.setSumInsNameDisplay("");
                            }
                            p.setSumInsured(jsonObject.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                            p.setEmpPremium(jsonObject.getString("Emp_Premium"));
                            p.setPolicyName(jsonObject.getString("Policy_Name"));
                            p.setPolicyType(jsonObject.getString("Policy_Type"));
                            topUpInsureds.add(p);
                            status = "SUCCESS";
                        }

                    }
                    // A reply with none of the known groups still counts as success, leaving both
                    // lists empty; InsuredLoader then shows "No Record Found." for the active
                    // list.
                    status = "SUCCESS";
                }
            } else {
                status = "Failed";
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
     * Runs on the background thread from ExclusionLoader. It mirrors loadCoverage against the
     * exclusion service, adds a DeviceType value to the request, and stores the decoded HTML in
     * exclusionHtml.
     */
    private void loadExclusions() {
        try {
            String requestData = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "DeviceType", "pr_id"},
                    new String[]{clientId + "", polHolderId + "", accessToken + "", "A", policyId + ""});
            String serviceUrl = AppUtils.getServiceUrl(getActivity());
            // This call uses a lower-case first letter in the parameter name, sent exactly as
            // written.
            String[] paramNames = {"jsonString", "Key", "IMEINO"};
            String paramValues[] = {requestData + "", AppConstants.SERVICE_KEY, imeiNo + ""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLExclusionDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            response = new SoapClient(serviceUrl).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", response + "");
            }
            if (response != null && !response.equalsIgnoreCase("Network Error")) {


                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("requeststatus")) {
                    JSONArray r = responseObj.getJSONArray("requeststatus");
                    status = "Falied";
                    response = r.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject responseObject = new JSONObject(response);
                    // As with coverage, only the "Policy 1" entry is read and its
                    // "Exclusion_Descriptions" value is Base64-decoded as UTF-8.
                    JSONObject myBenefitObject = responseObject.getJSONObject("GTLExclusionDetails");
                    if (myBenefitObject.length() > 0) {
                        exclusionHtml = myBenefitObject.getJSONObject("Policy 1").getString("Exclusion_Descriptions");
                        if (exclusionHtml.length() > 0) {
                            byte[] data = Base64.decode("" + exclusionHtml, Base64.DEFAULT);
                            exclusionHtml = new String(data, "UTF-8");
                            status = "SUCCESS";
                        } else {
                            status = "Failed";
                            response = "No Record Found.";
                        }
                    } else {
                        response = "No Record Found.";
                        status = "Failed";
                    }

                }
            } else {
                status = "Failed";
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
     * Shows a blocking progress dialog, runs loadPolicies off the UI thread, and then fills the
     * policy spinner or shows a failure.
     */
    public class PolicyLoader extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog is built when the task object is created, so the task must be created while
         * the fragment is attached to an activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Loading...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            loadPolicies();
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Both status and the policies list are checked, because a reply can report SUCCESS
            // with zero rows kept only if an exception happened after rows were added.
            if (status.equalsIgnoreCase("SUCCESS")) {
                if (policies.size() > 0) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        Log.e("policy Response", response + "");
                    }

                    // Once the adapter is set and the spinner reports its initial selection, the
                    // selection listener loads the tab whose focus marker is visible.
                    PolicyAdapter2 adapter = new PolicyAdapter2(getActivity(), policies);
                    policySpinner.setAdapter(adapter);


                } else {
                    // No policies: the switch is hidden and the coverage area is reused to show
                    // the message.
                    switchButtons.setVisibility(View.GONE);
                    coverageLayout.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("No Record Found.");
                }
            } else {

                // Only these two exact server messages end the session; every other failure just
                // shows "No Record Found.".
                if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
                    // Marking the first member unverified before leaving makes the session end
                    // visible to the activity that is opened next.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    // CLEAR_TOP together with finishAffinity closes this activity's task stack so
                    // the user cannot navigate back to the expired screens.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                } else {
                    // Any other failure, including network errors and parse errors, shows a
                    // generic message instead of response.
                    switchButtons.setVisibility(View.GONE);
                    coverageLayout.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("No Record Found.");
                }
            }

        }
    }

    /**
     * Shows a progress dialog, runs loadCoverage off the UI thread, and shows the decoded coverage
     * HTML or an error in the shared coverage area.
     */
    public class CoverageLoader extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Loading...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            loadCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // On success both the layout and the web view are made visible, since a previous
            // failure may have hidden the web view.
            if (status.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                // The empty base URL and UTF-8 encoding match how coverageHtml was decoded in
                // loadCoverage.
                coverageWebView.loadDataWithBaseURL("", coverageHtml, "text/html", "UTF-8", "");


            } else {

                if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                } else {
                    // Here the message in response is shown as-is: the server's error text, "No
                    // Record Found." or "Error Occured.".
                    coverageWebView.setVisibility(View.GONE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("" + response);
                }
            }

        }
    }


    /**
     * Shows a progress dialog, runs loadInsureds off the UI thread, and then shows the base or
     * top-up list chosen by tabMode, or an error.
     */
    public class InsuredLoader extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage(" Please wait...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            loadInsureds();
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The switch is shown first and hidden again below when there are no top-up rows or
            // the load failed.
            switchButtons.setVisibility(View.VISIBLE);
            if (status.equalsIgnoreCase("SUCCESS")) {
                // topUpInsureds is non-null here because SUCCESS is set only on the path that
                // creates it.
                if (topUpInsureds.size()<=0) {
                    switchButtons.setVisibility(View.GONE);
                }
                errorMarkInsured.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                // Only "Base" and "TopUp" are handled; when tabMode is "Flexi", neither branch
                // runs and the list keeps its current adapter.
                if (tabMode.equalsIgnoreCase("Base")) {
                    if (baseInsureds != null && baseInsureds.size() > 0) {
                        InsuredGpaAdapter policyadapter = new InsuredGpaAdapter(getActivity(), baseInsureds, hasRider);
                        insuredList.setAdapter(policyadapter);
                    } else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }
                // The base and top-up branches are separate ifs, but tabMode holds one value, so
                // at most one of them runs.
                if (tabMode.equalsIgnoreCase("TopUp")) {
                    if (topUpInsureds != null && topUpInsureds.size() > 0) {
                        InsuredGpaAdapter policyadapter = new InsuredGpaAdapter(getActivity(), topUpInsureds, false);
                        insuredList.setAdapter(policyadapter);
                    } else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }
            } else {

                // On session expiry this screen closes through finishAffinity, like the policy,
                // coverage and exclusion loaders.
                if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                } else {
                    // A failed load hides the switch and list and shows the failure text inline.
                    switchButtons.setVisibility(View.GONE);
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }

        }
    }

    /**
     * Shows a progress dialog, runs loadExclusions off the UI thread, and shows the decoded
     * exclusion HTML or an error in the coverage area it shares with the coverage tab.
     */
    public class ExclusionLoader extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Loading...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            loadExclusions();
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (status.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                // The exclusion HTML replaces whatever the shared web view was showing.
                coverageWebView.loadDataWithBaseURL("", exclusionHtml, "text/html", "UTF-8", "");


            } else {

                if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(getActivity(), DemoActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finishAffinity();
                } else {
                    // Hiding the insured list is harmless when the coverage area is already
                    // showing, and it makes sure only the error text is visible.
                    insuredList.setVisibility(View.GONE);
                    coverageWebView.setVisibility(View.GONE);
                    coverageLayout.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);
                    errorMark.setText("" + response);
                }
            }

        }
    }

    /**
     * Fetches GMC flexi benefits for the member, fills flexiBenefits and shows them in the insured
     * list through BenefitTabAdapter. The request and parsing are done inline here rather than in
     * a separate load method.
     */
    private class GmcFlexiLoader extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before it is made non-cancelable, so for a moment it can still
            // be dismissed.
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg) {
            try {
                // Both shared fields are cleared, since the success check below also requires a
                // non-empty response.
                response = "";
                status = "";
                // The inner request has no policy id, so the flexi result depends only on client,
                // holder and token, not on the policy selected in the spinner.
                String[] pNames = {"ClientId", "polHolderID", "AccesstokenId"};
                String[] pValues = {clientId + "", polHolderId + "", accessToken};

                String requestData = AppUtils.buildJson(pNames, pValues);
                String serviceUrl = AppUtils.getServiceUrl(getActivity());
                // Unlike the other requests, the outer parameters repeat ClientId and polHolderID
                // next to the JSON string.
                pNames = new String[]{"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                // The device id is read from the member record here instead of from the imeiNo
                // field; both come from the same entry.
                pValues = new String[]{requestData + "", clientId + "", polHolderId + "", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei() + ""};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGMCFlexiInsured";
                serviceRequest.paramNames = pNames;
                serviceRequest.paramValues = pValues;
                serviceRequest.requestType = 0;

                SoapClient serviceClient = new SoapClient(serviceUrl);
                response = serviceClient.callService(serviceRequest);

                // A null reply or "Network Error" fails without touching response's text beyond
                // what the client returned.
                if (response == null || (response != null && response.equalsIgnoreCase("Network Error"))) {
                    status = "Failed";
                } else {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("requeststatus")) {
                        JSONArray r = responseObj.getJSONArray("requeststatus");
                        response = r.getJSONObject(0).getString("errormessage");
                        status = "Failed";
                    } else {

                        // Cleared only when the reply parsed without a server error, so a failed
                        // request leaves the previous rows in place.
                        flexiBenefits.clear();

                        JSONObject responseObject = new JSONObject(response);
                        // The check looks for the text anywhere in the reply, not only as a key;
                        // if the text appears but the key is missing, getJSONArray throws and the
                        // failure message becomes "Error".
                        if (responseObject.toString().contains("GMCFlexi")) {
                            JSONArray listMyBenefit = responseObject.getJSONArray("GMCFlexi");

                            // Each array element becomes one FlexiBenefit built from its
                            // "primium", "mybenifit" and "partnername" values. A missing value
                            // throws and ends the whole load as "Error".
                            for (int i = 0; i < listMyBenefit.length(); i++) {
                                currentFlexiBenefit = new FlexiBenefit();
                                JSONObject benefitObj = listMyBenefit.getJSONObject(i);

                                currentFlexiBenefit.setPremium(benefitObj.getString("primium"));
                                currentFlexiBenefit.setBenefit(benefitObj.getString("mybenifit"));
                                currentFlexiBenefit.setPartnerName(benefitObj.getString("partnername"));

                                flexiBenefits.add(currentFlexiBenefit);
                                // Set inside the loop, so an empty array leaves status empty and
                                // the failure branch runs, showing the response text.
                                status = "SUCCESS";
                            }
                        } else {
                            // Any value but SUCCESS counts as failure, so the lower-case word only
                            // serves as a failure flag.
                            status = "failed";
                        }

                    }


                }

            } catch (JSONException e) {
                // Parse errors and other failures both report "Error", which is shown inline in
                // errorMarkInsured.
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Skips all view updates, including the dialog dismissal, once the fragment is no
            // longer attached to an activity.
            if (getActivity() == null) {
                return;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // response holds the raw reply on success, so it is non-empty whenever the parse
            // really succeeded.
            if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {

                // A new adapter is created on every load, over the same shared flexiBenefits list.
                if (flexiBenefits.size() > 0) {
                    flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                    insuredList.setAdapter(flexiAdapter);
                    insuredList.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                } else {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }

            } else {

                // These flexi loaders match the session-expiry messages with contentEquals and
                // open LoginActivity, closing only this activity with finish().
                if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    // The extras are the same as in the other loaders, so the opened screen
                    // receives the same session-timeout flag and message.
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    // Other failures show response as-is: the server's error text, "Error" or the
                    // raw reply.
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }

    /**
     * Same flow as GmcFlexiLoader, but it calls the GPA flexi service and reads the "GPAFlexi"
     * array.
     */
    private class GpaFlexiLoader extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg) {
            try {
                response = "";
                status = "";
                String[] pNames = {"ClientId", "polHolderID", "AccesstokenId"};
                String[] pValues = {clientId + "", polHolderId + "", accessToken};

                String requestData = AppUtils.buildJson(pNames, pValues);
                String serviceUrl = AppUtils.getServiceUrl(getActivity());
                pNames = new String[]{"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                pValues = new String[]{requestData + "", clientId + "", polHolderId + "", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei() + ""};
                ServiceRequest serviceRequest = new ServiceRequest();
                // Only the service method name and the array key differ from the GMC loader; the
                // request parameters are built the same way.
                serviceRequest.methodName = "GetGPAFlexiInsured";
                serviceRequest.paramNames = pNames;
                serviceRequest.paramValues = pValues;
                serviceRequest.requestType = 0;

                SoapClient serviceClient = new SoapClient(serviceUrl);
                response = serviceClient.callService(serviceRequest);

                if (response == null || (response != null && response.equalsIgnoreCase("Network Error"))) {
                    status = "Failed";
                } else {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("requeststatus")) {
                        JSONArray r = responseObj.getJSONArray("requeststatus");
                        response = r.getJSONObject(0).getString("errormessage");
                        status = "Failed";
                    } else {

                        flexiBenefits.clear();

                        JSONObject responseObject = new JSONObject(response);
                        // Matched by plain text anywhere in the reply, as in the GMC loader; the
                        // key must also exist or the load ends as "Error".
                        if (responseObject.toString().contains("GPAFlexi")) {
                            JSONArray listMyBenefit = responseObject.getJSONArray("GPAFlexi");

                            for (int i = 0; i < listMyBenefit.length(); i++) {
                                currentFlexiBenefit = new FlexiBenefit();
                                JSONObject benefitObj = listMyBenefit.getJSONObject(i);

                                currentFlexiBenefit.setPremium(benefitObj.getString("primium"));
                                currentFlexiBenefit.setBenefit(benefitObj.getString("mybenifit"));
                                currentFlexiBenefit.setPartnerName(benefitObj.getString("partnername"));

                                flexiBenefits.add(currentFlexiBenefit);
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (getActivity() == null) {
                return;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Success needs both the SUCCESS flag and a non-empty reply, which an empty array
            // never reaches.
            if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {

                if (flexiBenefits.size() > 0) {
                    flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                    insuredList.setAdapter(flexiAdapter);
                    insuredList.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                } else {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }

            } else {

                // Session expiry here opens LoginActivity and finishes only this activity.
                if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }

    /**
     * Same flow as GmcFlexiLoader, but it calls the GTL flexi service and reads the "GTLFlexi"
     * array.
     */
    private class GtlFlexiLoader extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(" Please wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg) {
            try {
                response = "";
                status = "";
                String[] pNames = {"ClientId", "polHolderID", "AccesstokenId"};
                String[] pValues = {clientId + "", polHolderId + "", accessToken};

                String requestData = AppUtils.buildJson(pNames, pValues);
                String serviceUrl = AppUtils.getServiceUrl(getActivity());
                pNames = new String[]{"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                pValues = new String[]{requestData + "", clientId + "", polHolderId + "", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei() + ""};
                ServiceRequest serviceRequest = new ServiceRequest();
                // Only the service method name and the array key differ from the other two flexi
                // loaders.
                serviceRequest.methodName = "GetGTLFlexiInsured";
                serviceRequest.paramNames = pNames;
                serviceRequest.paramValues = pValues;
                serviceRequest.requestType = 0;

                SoapClient serviceClient = new SoapClient(serviceUrl);
                response = serviceClient.callService(serviceRequest);

                if (response == null || (response != null && response.equalsIgnoreCase("Network Error"))) {
                    status = "Failed";
                } else {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("requeststatus")) {
                        JSONArray r = responseObj.getJSONArray("requeststatus");
                        response = r.getJSONObject(0).getString("errormessage");
                        status = "Failed";
                    } else {

                        flexiBenefits.clear();

                        JSONObject responseObject = new JSONObject(response);
                        // Matched by plain text anywhere in the reply; if the text appears but the
                        // key does not, the load ends as "Error".
                        if (responseObject.toString().contains("GTLFlexi")) {
                            JSONArray listMyBenefit = responseObject.getJSONArray("GTLFlexi");

                            for (int i = 0; i < listMyBenefit.length(); i++) {
                                currentFlexiBenefit = new FlexiBenefit();
                                JSONObject benefitObj = listMyBenefit.getJSONObject(i);

                                currentFlexiBenefit.setPremium(benefitObj.getString("primium"));
                                currentFlexiBenefit.setBenefit(benefitObj.getString("mybenifit"));
                                currentFlexiBenefit.setPartnerName(benefitObj.getString("partnername"));

                                flexiBenefits.add(currentFlexiBenefit);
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (getActivity() == null) {
                return;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The same two-part success check as the other flexi loaders: the SUCCESS flag and a
            // non-empty reply.
            if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {

                if (flexiBenefits.size() > 0) {
                    flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                    insuredList.setAdapter(flexiAdapter);
                    insuredList.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                } else {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }

            } else {

                // Session expiry is handled exactly as in the GMC and GPA loaders: LoginActivity
                // with the timeout extras, then finish().
                if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("from", "fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", response);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    // On failure the list is hidden and the failure text shown in its place,
                    // matching the other flexi loaders.
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }
}
