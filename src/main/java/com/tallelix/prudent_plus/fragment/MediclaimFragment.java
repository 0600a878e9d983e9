/*
 * Shows a member's group policies in a spinner and, for the selected policy, coverage text,
 * exclusion text, insured lists or flexi benefits, all fetched from a SOAP service. onCreateView
 * reads the first MemberRecord and starts PolicyTask, whose result fills the spinner; choosing a
 * policy or tapping a tab then starts the task for the focused tab. Each AsyncTask runs one fetch
 * method on a background thread, which writes the shared status and response fields plus a result
 * field, and its onPostExecute reads them on the UI thread. A status of SUCCESS (case ignored)
 * renders the result; a response of exactly "Illigle Access." or "Session TimeOut" marks the first
 * member unverified, starts another activity with that message and finishes the host; anything
 * else is shown as an error text or "No Record Found.".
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
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.BenefitTabAdapter;
import com.tallelix.prudent_plus.adapters.GpaInsuredAdapter;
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
 * Each call to onCreateView creates fresh policy and summary lists and reloads the policies, so
 * the fields below hold only what the latest tasks fetched for the current view.
 */
public class MediclaimFragment extends Fragment {

    TextView coverageTabView;

    String imei;
    /**
     * Holds the raw service text right after a call. The fetch then replaces it with the service's
     * errormessage, "Network Error", "Error Occured.", "Error" or "No Record Found." as the case
     * requires, and every onPostExecute compares it exactly against the session-expiry messages.
     */
    String response;
    /**
     * Written by whichever fetch ran last and read by that task's onPostExecute; only SUCCESS,
     * case ignored, counts as success, so every other spelling such as Failed, failed or an empty
     * string takes the failure branches.
     */
    String status;
    /**
     * coverageHtml and exclusionHtml hold HTML decoded from the service's Base64 text;
     * CoverageTask and ExclusionTask load them into the one shared WebView.
     */
    String coverageHtml;
    String exclusionHtml;
    /**
     * Spinner data in the order of the service's No1..NoN keys; the spinner listener indexes it by
     * position, so it has to stay the same list the spinner's adapter was built from.
     */
    ArrayList<PolicyItem> policies;
    /**
     * Adapter over flexiBenefits, replaced by each flexi task that finds at least one entry.
     */
    BenefitTabAdapter flexiAdapter;

    /**
     * Holds only the last FlexiBenefit built by a flexi parse loop; flexiBenefits is the list the
     * adapter shows.
     */
    FlexiBenefit currentFlexi;
    Spinner policySpinner;
    LinearLayout coverageTabLayout, insuredTabLayout, exclusionTabLayout;
    /**
     * The focus bars also record which tab is active: the spinner listener checks their visibility
     * to decide which load to repeat for a newly chosen policy.
     */
    View coverageFocus, insuredFocus, exclusionFocus;
    LinearLayout coverageContainer, insuredContainer;

    ListView listView;
    WebView webView;

    /**
     * Row with the base, top-up and flexi links; InsuredTask shows it after a successful load with
     * at least one top-up insured, and hides it when there are none.
     */
    LinearLayout switchButtons;
    TextView baseSumButton, topUpSumButton, flexiButton, errorMark,errorMarkInsured;

    /**
     * Identifiers copied from the first MemberRecord in onCreateView and sent with the coverage,
     * insured, exclusion and policy requests.
     */
    String policyHolderId, clientId, accessToken;

    TextView insuredTabView, exclusionTabView;
    /**
     * Chooses which insured list InsuredTask shows: "Base" picks baseInsureds and "TopUp" picks
     * topUpInsureds. The flexi link sets it to "Flexi", which matches neither branch, so a later
     * InsuredTask leaves the list's current adapter in place.
     */
    String sectionType = "Base";
    /**
     * Pr_id of the chosen policy, sent as pr_id by the coverage, insured and exclusion fetches;
     * fetchPolicies sets it to the first policy's id and the spinner listener replaces it on
     * selection.
     */
    String selectedPolicyId;
    /**
     * Type of the selected spinner item; the flexi link starts a task only when it equals GMC, GPA
     * or GTL, ignoring case.
     */
    String policyType = "";

    /**
     * Filled by fetchInsureds from the reply's base and top-up sections; the base and top-up links
     * redisplay these cached lists without a new request.
     */
    ArrayList<InsuredDetail> baseInsureds;
    ArrayList<InsuredDetail> topUpInsureds;

    ArrayList<GmcInsuredItem> summaryList;
    /**
     * Shared by the three flexi tasks; each clears it before parsing a non-error reply, so it then
     * holds only that reply's entries.
     */
    List<FlexiBenefit> flexiBenefits = new ArrayList<FlexiBenefit>();

    /**
     * Factory that stores the given section number in the arguments bundle under "section_number".
     */
    public static Fragment newInstance(int sectionNumber) {
        MediclaimFragment fragment = new MediclaimFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MediclaimFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are bound first, because the listeners installed there and every task's onPostExecute
     * use these view fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_mediclaim, container, false);
        bindViews(rootView);

        summaryList = new ArrayList<GmcInsuredItem>();
        // Both lists are created after bindViews but before control returns to the framework, so
        // no tap can reach a tab listener while policies is still null.
        policies = new ArrayList<PolicyItem>();
        // All identifiers are taken from the first member record: policyHolderId from getPolicyHolderId(),
        // clientId from getClientId(), accessToken from getAccessToken() and imei from
        // getDeviceImei(). With no members nothing is fetched, the spinner stays empty and the tabs
        // report "No Record Found.".
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imei = MemberRecord.allMembers.get(0).getDeviceImei();

            // Offline, the only feedback is an alert; the spinner stays empty, and later tab taps
            // report "No Record Found." because policies is empty.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // onCreateView starts only PolicyTask; every other task starts from the spinner
                // listener or from a tab or link click.
                new PolicyTask().execute();
            } else {
                AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
            }
        }

        return rootView;
    }

    /**
     * Looks up every view, styles the links and tabs, and installs all listeners; it must run
     * before any task, since the tasks write into these views.
     */
    public void bindViews(View rootView){

        // Both font paths name the same asset, so titleTypeFace and normalTypeFace render alike.
        String fontTitleBold = "font/OpenSans-Regular.ttf";
        String fontTitle = "font/OpenSans-Regular.ttf";
        Typeface titleTypeFace = Typeface.createFromAsset(getActivity().getAssets(), fontTitleBold);
        Typeface normalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), fontTitle);

        policySpinner = (Spinner)rootView.findViewById(R.id.spPolicy);

        coverageTabLayout = (LinearLayout)rootView.findViewById(R.id.llCoverage);
        insuredTabLayout = (LinearLayout)rootView.findViewById(R.id.llInsured);
        exclusionTabLayout = (LinearLayout)rootView.findViewById(R.id.llExclusion);

        coverageContainer = (LinearLayout)rootView.findViewById(R.id.coverage);
        insuredContainer = (LinearLayout)rootView.findViewById(R.id.insured);

        webView = (WebView)rootView.findViewById(R.id.tvCoverage);
        listView = (ListView)rootView.findViewById(R.id.lvInsured);

        errorMark = (TextView)rootView.findViewById(R.id.error_mark);
        errorMarkInsured = (TextView)rootView.findViewById(R.id.error_mark_insured);

        coverageFocus = rootView.findViewById(R.id.viewFocusCoverage);
        insuredFocus = rootView.findViewById(R.id.viewFocusInsured);
        exclusionFocus = rootView.findViewById(R.id.viewFocusExclusion);

        switchButtons = (LinearLayout)rootView.findViewById(R.id.llSwitchButtons);
        // The switch row starts hidden and appears only after InsuredTask finds top-up insureds.
        switchButtons.setVisibility(View.GONE);
        baseSumButton = (TextView)rootView.findViewById(R.id.btnBaseSum);
        topUpSumButton = (TextView)rootView.findViewById(R.id.btnTopSum);
        flexiButton = (TextView)rootView.findViewById(R.id.btnFlexi);

        coverageTabView = (TextView)rootView.findViewById(R.id.tvCoverageTab);
        insuredTabView = (TextView)rootView.findViewById(R.id.tvInsuredTab);
        exclusionTabView = (TextView)rootView.findViewById(R.id.tvExclusionTab);

        // A null transformation shows each label's text unchanged, with no all-caps or similar
        // transform, and OR-ing in the underline flag keeps the other paint flags.
        baseSumButton.setTransformationMethod(null);
        baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        topUpSumButton.setTransformationMethod(null);
        topUpSumButton.setPaintFlags(topUpSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        flexiButton.setTransformationMethod(null);
        flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The flexi link starts hidden, though its click listener is still installed below.
        flexiButton.setVisibility(View.GONE);

        TextView tvPolicyRulePolicy = (TextView) rootView.findViewById(R.id.tvPolicyRulePolicy);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

        insuredContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        tvPolicyRulePolicy.setTypeface(titleTypeFace);
        tvTitle.setTypeface(titleTypeFace);
        errorMark.setTypeface(titleTypeFace);
        errorMarkInsured.setTypeface(titleTypeFace);
        coverageTabView.setTypeface(titleTypeFace);
        insuredTabView.setTypeface(titleTypeFace);
        exclusionTabView.setTypeface(titleTypeFace);

        // These calls replace the title typeface set just above, so the three tab labels end up
        // with normalTypeFace.
        coverageTabView.setTypeface(normalTypeFace);
        insuredTabView.setTypeface(normalTypeFace);
        exclusionTabView.setTypeface(normalTypeFace);

        // Records the chosen policy's id and type, then repeats the load of the tab whose focus
        // bar is visible; if no bar is visible, nothing loads.
        policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes policies directly, which is valid because PolicyTask builds the
            // spinner's adapter from this same list.
            selectedPolicyId = policies.get(position).getPolicyId();
            policyType = policies.get(position).getPolicyType();
            // An empty Pr_id skips any reload and leaves the previous content on screen.
            if (!selectedPolicyId.equalsIgnoreCase("")) {
                // Reload whichever tab is currently focused for the newly selected policy
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (coverageFocus.getVisibility() == View.VISIBLE) {
                        new CoverageTask().execute();
                    } else if (insuredFocus.getVisibility() == View.VISIBLE) {
                        new InsuredTask().execute();
                    } else if (exclusionFocus.getVisibility() == View.VISIBLE) {
                        new ExclusionTask().execute();
                    }
                } else {
                    AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                }
            }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Switches to coverage. The WebView and error text are blanked first because the exclusion
        // tab shares both, so its content would otherwise stay visible while coverage loads.
        coverageTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverageContainer.setVisibility(View.VISIBLE);
                insuredContainer.setVisibility(View.GONE);

                coverageFocus.setVisibility(View.VISIBLE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.GONE);

                // Loading empty HTML clears whatever the WebView showed before.
                webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("");
                // With no policies there is no selectedPolicyId to send, so the tab shows "No
                // Record Found." without making a request.
                if (policies.size() > 0){
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new CoverageTask().execute();
                    }else{
                        webView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }else{
                    errorMark.setText("No Record Found.");
                }
            }
        });
        // Shows the insured pane and hides its error text and switch row; InsuredTask then decides
        // again whether they appear.
        insuredTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);

                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.VISIBLE);
                exclusionFocus.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.GONE);
                switchButtons.setVisibility(View.GONE);
                if (policies.size() > 0){
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new InsuredTask().execute();
                    }else{
                        // Offline, both the insured pane's error text and an alert carry the
                        // connection message, and the list keeps whatever it showed before.
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }else{
                    switchButtons.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }
            }
        });
        // Exclusion reuses coverageContainer, the WebView and errorMark; only the focus bar and
        // the task started differ from the coverage tab.
        exclusionTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverageContainer.setVisibility(View.VISIBLE);
                insuredContainer.setVisibility(View.GONE);

                coverageFocus.setVisibility(View.GONE);
                insuredFocus.setVisibility(View.GONE);
                exclusionFocus.setVisibility(View.VISIBLE);
                webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                errorMark.setText("");
                // As on the coverage tab, an empty policy list short-circuits to "No Record
                // Found." with no request.
                if (policies.size() > 0){
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new ExclusionTask().execute();
                    }else{
                        errorMark.setText("" + getActivity().getResources().getString(R.string.InternetConnection));
                        AppUtils.showAlert(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }else{
                    errorMark.setText("No Record Found.");
                }
            }
        });

        // Shows the base list cached by the last InsuredTask without a request, and recolors the
        // links so only this one carries the selected color. sectionType is left unchanged, so the
        // next InsuredTask, for example after another policy is chosen, still picks its list from
        // sectionType.
        baseSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseSumButton.setTextColor(Color.parseColor("#0679BC"));
                topUpSumButton.setTextColor(Color.parseColor("#494949"));
                flexiButton.setTextColor(Color.parseColor("#494949"));

                baseSumButton.setTransformationMethod(null);
                baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // baseInsureds stays null until fetchInsureds first reaches its parsing branch,
                // hence the null check.
                if (baseInsureds != null && baseInsureds.size() > 0){
                    listView.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                    GpaInsuredAdapter adapter = new GpaInsuredAdapter(getActivity(), baseInsureds);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }else{
                    coverageContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }
            }
        });
        // Same as the base link, but over topUpInsureds.
        topUpSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topUpSumButton.setTextColor(Color.parseColor("#0679BC"));
                baseSumButton.setTextColor(Color.parseColor("#494949"));
                flexiButton.setTextColor(Color.parseColor("#494949"));

                topUpSumButton.setTransformationMethod(null);
                topUpSumButton.setPaintFlags(topUpSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                if (topUpInsureds != null && topUpInsureds.size() > 0){
                    listView.setVisibility(View.VISIBLE);
                    errorMarkInsured.setVisibility(View.GONE);
                    GpaInsuredAdapter adapter = new GpaInsuredAdapter(getActivity(), topUpInsureds);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }else{
                    coverageContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }
            }
        });
        // Marks the Flexi section and requests flexi benefits for the selected policy's type. For
        // any other type no task starts, but the list is still made visible with the adapter it
        // already had.
        flexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionType = "Flexi";
                baseSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                topUpSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                flexiButton.setTextColor(Color.parseColor("#0679BC"));

                flexiButton.setTransformationMethod(null);
                flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                listView.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);

                // The type can equal at most one of GMC, GPA and GTL, so at most one of these
                // three independent checks starts a task.
                if (policyType.equalsIgnoreCase("GMC")) {
                    // A new task object is built on every click, because an AsyncTask instance can
                    // be executed only once.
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

    /**
     * Loads the policy list once per onCreateView and hands it to the spinner. The progress dialog
     * is built from getActivity() when the task object is created, so the task must be created
     * while the fragment is attached; the same holds for every task below.
     */
    public class PolicyTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            // The modal, non-cancelable dialog keeps the user from starting another load while
            // this one writes the shared status and response fields.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchPolicies();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // fetchPolicies sets SUCCESS only inside its parse loop, so an empty GPA object leaves
            // status empty and the flow falls through to the last branch, which shows "No Record
            // Found.".
            if (status.equalsIgnoreCase("SUCCESS")){
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")){
                        Log.e("policy Response", "" + response);
                    }
                }

                if (policies.size() > 0){
                    // Setting the adapter lets the spinner select an item, and that selection
                    // reaches the listener in bindViews, which loads the focused tab.
                    PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), policies);
                    policySpinner.setAdapter(policyAdapter);
                }else{
                    coverageContainer.setVisibility(View.VISIBLE);
                    errorMark.setVisibility(View.VISIBLE);

                    switchButtons.setVisibility(View.GONE);
                    insuredContainer.setVisibility(View.GONE);
                    errorMark.setText("No Record Found.");
                }
            }else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                // The service reports an expired or rejected session through these exact messages.
                // The first member is marked unverified, DemoActivity is started with the message
                // and a cleared top, and finishAffinity closes this activity and the ones below it
                // in the task that share its affinity.
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }else{
                // Network failures end here too: fetchPolicies sets response to "Network Error",
                // but this branch shows "No Record Found." whatever the response text is.
                switchButtons.setVisibility(View.GONE);
                coverageContainer.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);

                switchButtons.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.GONE);
                errorMark.setText("No Record Found.");
            }
        }
    }



    /**
     * Loads the selected policy's coverage HTML into the shared WebView.
     */
    public class CoverageTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blanking the WebView before the request keeps the previous tab's HTML from showing
            // during the load.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (status.equalsIgnoreCase("SUCCESS")){
                // Visibility is set explicitly on success because an earlier failed coverage or
                // exclusion load may have hidden the WebView.
                coverageContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                webView.loadDataWithBaseURL("", coverageHtml, "text/html", "UTF-8", "");
            }else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }else{
                // On failure the text in response is shown as is, for example "No Record Found."
                // for an empty description or "Network Error" when the call returned nothing.
                webView.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText(""+response);
            }
        }
    }



    /**
     * Same flow as CoverageTask but with exclusionHtml; its failure branch also hides the insured
     * ListView.
     */
    public class ExclusionTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchExclusion();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (status.equalsIgnoreCase("SUCCESS")){
                coverageContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                webView.loadDataWithBaseURL("", exclusionHtml, "text/html", "UTF-8", "");
            }else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }else{
                listView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);

                coverageContainer.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText(""+response);
            }
        }
    }

    /**
     * Loads the selected policy's base and top-up insureds and shows one list, chosen by
     * sectionType.
     */
    public class InsuredTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchInsureds();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // fetchInsureds sets SUCCESS after parsing even when neither section exists, so with
            // sectionType Base an empty reply reaches this branch with two empty lists and ends in
            // "No Record Found.".
            if (status.equalsIgnoreCase("SUCCESS")){
                // topUpInsureds is non-null here because fetchInsureds creates both lists before
                // it can set SUCCESS.
                if (topUpInsureds.size() <= 0)
                    switchButtons.setVisibility(View.GONE);
                else
                    switchButtons.setVisibility(View.VISIBLE);

                // The insured view is shown before a list is chosen, so each branch below only has
                // to hide what does not apply.
                errorMarkInsured.setVisibility(View.GONE);
                coverageContainer.setVisibility(View.GONE);
                insuredContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

                if (sectionType.equalsIgnoreCase("Base")){
                    if (baseInsureds != null && baseInsureds.size() > 0){
                        GpaInsuredAdapter adapter = new GpaInsuredAdapter(getActivity(), baseInsureds);
                        listView.setAdapter(adapter);
                    }else{
                        coverageContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

                // Reached only when sectionType is "TopUp"; the base branch above and this one
                // cannot both run.
                if (sectionType.equalsIgnoreCase("TopUp")){
                    if (topUpInsureds != null && topUpInsureds.size() > 0){
                        GpaInsuredAdapter adapter = new GpaInsuredAdapter(getActivity(), topUpInsureds);
                        listView.setAdapter(adapter);
                    }else{
                        coverageContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }
            }else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                // Same session-expiry handling as PolicyTask.
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }else{
                // Other failures show response in the insured pane and hide the switch row and
                // list, for example "Network Error" or the service's errormessage.
                switchButtons.setVisibility(View.GONE);
                coverageContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.VISIBLE);
                errorMarkInsured.setText(""+response);
            }
        }
    }



    //######################################## Data Fetching ########################################

    private void fetchPolicies() {
        // Runs on the background thread. Asks GetSponseredPolicy for GPA policies and appends one
        // PolicyItem per entry to policies; it does not clear the list, so it relies on
        // onCreateView creating a fresh one before the task starts.
        try {
            status = "";

            // AppUtils.buildJson builds the body from parallel key and value arrays; the +"" turns
            // a null identifier into the text "null" instead of passing a null value.
            String xmlRequest = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "Type"},
                    new String[]{clientId+"", policyHolderId+"", accessToken+"", "GPA"}
            );

            String endpoint = AppUtils.getServiceUrl(getActivity());
            // The SOAP call takes three named parameters: the JSON body, the service key constant
            // and the device IMEI.
            String[] paramNames = { "JsonString", "Key", "IMEINO" };
            String[] paramValues = { xmlRequest+"", AppConstants.SERVICE_KEY, imei+"" };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetSponseredPolicy";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            SoapClient client = new SoapClient(endpoint);
            this.response = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("Dependent Response", ""+response);

            // A null reply and the client's "Network Error" text are both normalized to "Network
            // Error" before any JSON parsing.
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                response = "Network Error";
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            // An error reply carries a requeststatus array. Its first element's errormessage
            // becomes response, which onPostExecute compares with the session-expiry messages, and
            // status is set to a value other than SUCCESS.
            if (jsonObject.has("requeststatus")) {
                JSONArray requeststatusArray = jsonObject
                        .getJSONArray("requeststatus");
                JSONObject jo = requeststatusArray.getJSONObject(0);
                this.status = "Falied";
                this.response = jo.getString("errormessage");
            }else{
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("GPA");

                // Entries are keyed No1, No2 and so on instead of being held in an array, so the
                // loop counts keys: a GPA object with three keys reads No1, No2 and No3. Any key
                // outside that sequence makes some NoK lookup throw, and the catch reports "Error
                // Occured.".
                for (int i = 1; i <= jsonObject.length(); i++) {
                    JSONObject jsonObjectChild = jsonObject.getJSONObject("No" + i);

                    PolicyItem item = new PolicyItem();
                    item.setPolicyId(jsonObjectChild.getString("Pr_id"));
                    item.setPolicyName(jsonObjectChild.getString("Policy Name"));
                    item.setPolicyType(jsonObjectChild.getString("Policy type"));

                    // Each iteration sets selectedPolicyId to the first entry's id again, so after
                    // the loop it names No1 whatever the entry count.
                    selectedPolicyId = jsonObject.getJSONObject("No1").getString("Pr_id");
                    policies.add(item);

                    // SUCCESS is set only once at least one entry has been parsed.
                    status = "SUCCESS";
                }
            }
        } catch (JSONException ex) {
            // Both catches give the same outcome. A parse error after some entries were added
            // leaves those entries in policies, while status reads Failed.
            ex.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception ex) {
            status = "Failed";
            ex.printStackTrace();
            response = "Error Occured.";
        }
    }


    /**
     * Runs on the background thread. Calls GetGPACoverageDetails for selectedPolicyId and leaves
     * the decoded benefit HTML in coverageHtml.
     */
    private void fetchCoverage() {
        try {
            // Both shared fields are reset first, so a SUCCESS left by an earlier task cannot
            // carry into this task's result.
            status = "";
            response = "";

            String xmlRequest = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{clientId+"", policyHolderId+"", accessToken+"", selectedPolicyId+""}
            );

            String endpoint = AppUtils.getServiceUrl(getActivity());
            String[] paramNames = { "JsonString", "Key", "IMEINO" };
            String[] paramValues = { xmlRequest+"", AppConstants.SERVICE_KEY, imei+"" };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPACoverageDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            SoapClient client = new SoapClient(endpoint);
            this.response = client.callService(serviceRequest);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", ""+ response);

            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                response = "Network Error";
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("requeststatus")) {
                JSONArray requeststatusArray = jsonObject
                        .getJSONArray("requeststatus");
                JSONObject jo = requeststatusArray.getJSONObject(0);
                this.status = "Falied";
                this.response = jo.getString("errormessage");
            }else{
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("GPACoverageDetails");

                // Only the entry named "Policy 1" is read; any further entries are ignored.
                if (jsonObject.length() > 0){

                    JSONObject jsonObjectChild = jsonObject.getJSONObject("Policy 1");
                    coverageHtml = jsonObjectChild.getString("Benefit_Descriptions");
                    // Benefit_Descriptions is Base64 text that is decoded to bytes and read as
                    // UTF-8; invalid Base64 makes Base64.decode throw IllegalArgumentException,
                    // which the generic catch handles.
                    byte[] data = Base64.decode(coverageHtml, Base64.DEFAULT);
                    coverageHtml = new String(data, "UTF-8");

                    // A description that decodes to an empty string is reported as "No Record
                    // Found.".
                    if (coverageHtml.length() > 0){
                        status = "SUCCESS";
                    }else {
                        response = "No Record Found.";
                        status = "Failed";
                    }
                }else{
                    response = "No Record Found.";
                    status = "Failed";
                }
            }
        } catch (JSONException ex) {
            // These catches set only response, so status keeps its earlier non-SUCCESS value and
            // CoverageTask shows "Error Occured." in its failure branch.
            ex.printStackTrace();
            response = "Error Occured.";
        } catch (Exception ex) {
            ex.printStackTrace();
            response = "Error Occured.";
        }
    }

    /**
     * Runs on the background thread. Calls GetGPAInsuredDetails for selectedPolicyId and rebuilds
     * baseInsureds and topUpInsureds from the reply.
     */
    private void fetchInsureds() {
        try {
            status = "";
            response = "";

            String xmlRequest = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{clientId+"", policyHolderId+"", accessToken+"", selectedPolicyId+""}
            );

            String endpoint = AppUtils.getServiceUrl(getActivity());
            String[] paramNames = { "JSonString", "Key", "IMEINO" };
            String[] paramValues = { xmlRequest+"", AppConstants.SERVICE_KEY ,imei+""};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPAInsuredDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            SoapClient client = new SoapClient(endpoint);
            this.response = client.callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);

            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                response = "Network Error";
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("requeststatus")) {
                JSONArray requeststatusArray = jsonObject
                        .getJSONArray("requeststatus");
                JSONObject jo = requeststatusArray.getJSONObject(0);
                this.status = "Falied";
                this.response = jo.getString("errormessage");
            }else{
                // The lists are recreated only for a non-error reply; after an error reply or a
                // network failure, the lists from the previous load remain for the base and top-up
                // links.
                baseInsureds = new ArrayList<InsuredDetail>();
                topUpInsureds = new ArrayList<InsuredDetail>();
                
                summaryList = new ArrayList<GmcInsuredItem>();

                JSONObject insuredRoot = new JSONObject(response);
                // Each section is optional. Inside one, entries are keyed Number 1, Number 2 and
                // so on and are counted by the section's key count, as in the policy list.
                if (insuredRoot.has("Base Insured")) {
                    jsonObject = insuredRoot.getJSONObject("Base Insured");

                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject jsonObjectChild = jsonObject.getJSONObject("Number " + (i + 1));

                        InsuredDetail item = new InsuredDetail();
                        item.setInsuredDetails(jsonObjectChild.getString("Insured_Details"));
                        // Sum_Ins_NameDisplay is optional and defaults to an empty string; the
                        // other fields are required, and a missing one throws JSONException, which
                        // ends in "Error Occured.".
                        if (jsonObjectChild.has("Sum_Ins_NameDisplay"))
                            item.setSumInsNameDisplay(jsonObjectChild.getString("Sum_Ins_NameDisplay"));
                        else
                            item.setSumInsNameDisplay("");
                        // Currency prefixes are stripped from the amount: "INR 500000" becomes
                        // "500000", while "Rs. 500000" becomes " 500000" with its leading space
                        // kept.
                        item.setSumInsured(jsonObjectChild.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                        item.setEmpPremium(jsonObjectChild.getString("Emp_Premium"));
                        item.setPolicyName(jsonObjectChild.getString("Policy_Name"));
                        item.setPolicyType(jsonObjectChild.getString("Policy_Type"));
                        baseInsureds.add(item);

                        status = "SUCCESS";
                    }
                }

                // Top-up entries are parsed the same way into topUpInsureds.
                if (insuredRoot.has("Top up Insured")) {
                    jsonObject = insuredRoot.getJSONObject("Top up Insured");

                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject jsonObjectChild = jsonObject.getJSONObject("Number " + (i + 1));

                        InsuredDetail item = new InsuredDetail();
                        item.setInsuredDetails(jsonObjectChild.getString("Insured_Details"));
                        if (jsonObjectChild.has("Sum_Ins_NameDisplay"))
                            item.setSumInsNameDisplay(jsonObjectChild.getString("Sum_Ins_NameDisplay"));
                        else
                            item.setSumInsNameDisplay("");
                        item.setSumInsured(jsonObjectChild.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                        item.setEmpPremium(jsonObjectChild.getString("Emp_Premium"));
                        item.setPolicyName(jsonObjectChild.getString("Policy_Name"));
                        item.setPolicyType(jsonObjectChild.getString("Policy_Type"));
                        topUpInsureds.add(item);

                        status = "SUCCESS";
                    }
                }
                // SUCCESS is set even when neither section is present, which leaves both lists
                // empty.
                status = "SUCCESS";
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception ex) {
            ex.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }

    /**
     * Runs on the background thread. Calls GetGPAExclusionDetails for selectedPolicyId, sending
     * DeviceType "A" along with the coverage request's fields, and leaves the decoded exclusion
     * HTML in exclusionHtml.
     */
    private void fetchExclusion() {
        try {
            status = "";
            response = "";

            String xmlRequest = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId", "DeviceType", "pr_id"},
                    new String[]{clientId+"", policyHolderId+"", accessToken+"", "A", selectedPolicyId+""}
            );

            String endpoint = AppUtils.getServiceUrl(getActivity());
            String[] paramNames = { "JsonString", "Key", "IMEINO" };
            String[] paramValues = { xmlRequest+"", AppConstants.SERVICE_KEY, imei+"" };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPAExclusionDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;

            SoapClient client = new SoapClient(endpoint);
            this.response = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", ""+response);

            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                response = "Network Error";
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("requeststatus")) {
                JSONArray requeststatusArray = jsonObject
                        .getJSONArray("requeststatus");
                JSONObject jo = requeststatusArray.getJSONObject(0);
                this.status = "Falied";
                this.response = jo.getString("errormessage");
            }else{
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("GPAExclusionDetails");

                // As with coverage, only "Policy 1" is read and its Base64 Exclusion_Descriptions
                // is decoded as UTF-8; an empty result becomes "No Record Found.".
                if (jsonObject.length() > 0){
                    JSONObject jsonObjectChild = jsonObject.getJSONObject("Policy 1");
                    exclusionHtml = jsonObjectChild.getString("Exclusion_Descriptions");

                    byte[] data = Base64.decode(exclusionHtml, Base64.DEFAULT);
                    exclusionHtml = new String(data, "UTF-8");
                    if (exclusionHtml.length() > 0){
                        status = "SUCCESS";
                    }else {
                        response = "No Record Found.";
                        status = "Failed";
                    }
                }else{
                    response = "No Record Found.";
                    status = "Failed";
                }
            }
        } catch (JSONException ex) {
            // Unlike fetchCoverage, these catches set status to Failed as well as setting the
            // message, and they print no stack trace.
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception ex) {
            status = "Failed";
            response = "Error Occured.";
        }
    }

    /**
     * Loads flexi benefits for a GMC policy into flexiBenefits and shows them in the insured
     * ListView; doInBackground and onPostExecute delegate to fetchGmcFlexi and showGmcResult.
     */
    private class GmcFlexiTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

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
            fetchGmcFlexi(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showGmcResult(result);
        }

        /**
         * The request carries the client and policy-holder ids both in the JSON body and as
         * separate SOAP parameters, and reads the IMEI from the first MemberRecord at call time
         * rather than from the imei field. No pr_id is sent; the selected policy affects only
         * which of the three flexi tasks runs.
         */
        protected Void fetchGmcFlexi(Void... params) {
            try {
                response = "";
                status = "";

                String xmlRequest = AppUtils.buildJson(
                        new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                        new String[]{clientId+"", policyHolderId+"", accessToken}
                );

                String endpoint = AppUtils.getServiceUrl(getActivity());
                String[] paramNames = {"JsonString", "ClientId", "polHolderID","Key", "IMEINO"};
                String[] paramValues = {xmlRequest+"", clientId+"", policyHolderId+"", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei()+""};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGMCFlexiInsured";
                serviceRequest.paramNames = paramNames;
                serviceRequest.paramValues = paramValues;
                serviceRequest.requestType = 0;

                SoapClient client = new SoapClient(endpoint);
                response = client.callService(serviceRequest);

                // Here response is left as returned instead of being replaced, so a "Network
                // Error" reply is later shown as that text.
                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                    return null;
                }

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray requeststatusArray = jsonObject
                            .getJSONArray("requeststatus");
                    JSONObject jo = requeststatusArray.getJSONObject(0);
                    // A requeststatus reply supplies the message that showGmcResult compares with
                    // the session-expiry texts.
                    response = jo.getString("errormessage");
                    status = "Failed";
                } else {
                    // The list is cleared only after a non-error reply, so an error reply keeps
                    // the previous entries in memory even though the view shows the error.
                    flexiBenefits.clear();

                    jsonObject = new JSONObject(response);
                    // The key check searches the serialized text of the whole object; getJSONArray
                    // then requires GMCFlexi to be a top-level array, and its JSONException would
                    // end as status Failed and response "Error".
                    if (jsonObject.toString().contains("GMCFlexi")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("GMCFlexi");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            currentFlexi = new FlexiBenefit();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            // Every array element needs primium, mybenifit and partnername; one
                            // missing field aborts the whole parse through the catch.
                            currentFlexi.setPremium(jsonObject1.getString("primium"));
                            currentFlexi.setBenefit(jsonObject1.getString("mybenifit"));
                            currentFlexi.setPartnerName(jsonObject1.getString("partnername"));
                            flexiBenefits.add(currentFlexi);

                            // SUCCESS requires at least one array element.
                            status = "SUCCESS";
                        }
                    } else {
                        status = "failed";
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                status = "Failed";
                response = "Error";
            } catch (Exception ex) {
                status = "Failed";
                response = "Error";
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. The getActivity() check skips all view work,
         * including dismissing the dialog, once the fragment is detached.
         */
        protected void showGmcResult(Void result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Success needs both SUCCESS and a non-empty response. Any entries replace the
                // list's adapter, so the insured list shown before is swapped for the benefit list
                // in the same ListView.
                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiBenefits.size() > 0) {

                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                        listView.setAdapter(flexiAdapter);

                        listView.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                } else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {

                    // Session expiry here starts LoginActivity and finishes only the host
                    // activity, unlike the policy, coverage, exclusion and insured tasks, which
                    // start DemoActivity and call finishAffinity.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {

                    // Other failures show response verbatim, for example the service's
                    // errormessage or "Error".
                    coverageContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }

    /**
     * Same flow as GmcFlexiTask, but for GPA policies.
     */
    private class GpaFlexiTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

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
            fetchGpaFlexi(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showGpaResult(result);
        }

        /**
         * Matches fetchGmcFlexi except for the method name GetGPAFlexiInsured and the array key
         * GPAFlexi, so a change to the request or parsing has to be made in all three flexi tasks.
         */
        protected Void fetchGpaFlexi(Void... params) {
            try {
                response = "";
                status = "";

                String xmlRequest = AppUtils.buildJson(
                        new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                        new String[]{clientId+"", policyHolderId+"", accessToken}
                );

                String endpoint = AppUtils.getServiceUrl(getActivity());
                String[] paramNames = {"JsonString", "ClientId", "polHolderID","Key", "IMEINO"};
                String[] paramValues = {xmlRequest+"", clientId+"", policyHolderId+"", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei()+""};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGPAFlexiInsured";
                serviceRequest.paramNames = paramNames;
                serviceRequest.paramValues = paramValues;
                serviceRequest.requestType = 0;

                SoapClient client = new SoapClient(endpoint);
                response = client.callService(serviceRequest);

                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                    return null;
                }

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray requeststatusArray = jsonObject
                            .getJSONArray("requeststatus");
                    JSONObject jo = requeststatusArray.getJSONObject(0);
                    response = jo.getString("errormessage");
                    status = "Failed";
                } else {
                    // Cleared only after a non-error reply, as in the GMC task.
                    flexiBenefits.clear();

                    jsonObject = new JSONObject(response);
                    // The text search and getJSONArray behave as in the GMC task, with GPAFlexi as
                    // the key.
                    if (jsonObject.toString().contains("GPAFlexi")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("GPAFlexi");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            currentFlexi = new FlexiBenefit();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            currentFlexi.setPremium(jsonObject1.getString("primium"));
                            currentFlexi.setBenefit(jsonObject1.getString("mybenifit"));
                            currentFlexi.setPartnerName(jsonObject1.getString("partnername"));
                            flexiBenefits.add(currentFlexi);

                            // SUCCESS requires at least one GPAFlexi element.
                            status = "SUCCESS";
                        }
                    } else {
                        status = "failed";
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                status = "Failed";
                response = "Error";
            } catch (Exception ex) {
                status = "Failed";
                response = "Error";
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Renders the GPA result as showGmcResult does, including the detached-fragment check.
         */
        protected void showGpaResult(Void result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiBenefits.size() > 0) {

                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                        listView.setAdapter(flexiAdapter);

                        listView.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                } else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {

                    // Session expiry leads to LoginActivity and finish, as in the GMC task.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {

                    coverageContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }

    /**
     * Same flow as GmcFlexiTask, but for GTL policies.
     */
    private class GtlFlexiTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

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
            fetchGtlFlexi(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showGtlResult(result);
        }

        /**
         * Matches the other flexi fetches except for the method name GetGTLFlexiInsured and the
         * array key GTLFlexi.
         */
        protected Void fetchGtlFlexi(Void... params) {
            try {
                response = "";
                status = "";

                String xmlRequest = AppUtils.buildJson(
                        new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                        new String[]{clientId+"", policyHolderId+"", accessToken}
                );

                String endpoint = AppUtils.getServiceUrl(getActivity());
                String[] paramNames = {"JsonString", "ClientId", "polHolderID","Key", "IMEINO"};
                String[] paramValues = {xmlRequest+"",clientId+"", policyHolderId+"", AppConstants.SERVICE_KEY, MemberRecord.allMembers.get(0).getDeviceImei()+""};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGTLFlexiInsured";
                serviceRequest.paramNames = paramNames;
                serviceRequest.paramValues = paramValues;
                serviceRequest.requestType = 0;

                SoapClient client = new SoapClient(endpoint);
                response = client.callService(serviceRequest);

                if (response == null || response.equalsIgnoreCase("Network Error")) {
                    status = "Failed";
                    return null;
                }

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("requeststatus")) {
                    JSONArray requeststatusArray = jsonObject
                            .getJSONArray("requeststatus");
                    JSONObject jo = requeststatusArray.getJSONObject(0);
                    response = jo.getString("errormessage");
                    status = "Failed";
                } else {
                    // Cleared only after a non-error reply, so an error keeps the last entries
                    // from any flexi task.
                    flexiBenefits.clear();

                    jsonObject = new JSONObject(response);
                    // The text search and getJSONArray behave as in the GMC task, with GTLFlexi as
                    // the key.
                    if (jsonObject.toString().contains("GTLFlexi")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("GTLFlexi");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            currentFlexi = new FlexiBenefit();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            currentFlexi.setPremium(jsonObject1.getString("primium"));
                            currentFlexi.setBenefit(jsonObject1.getString("mybenifit"));
                            currentFlexi.setPartnerName(jsonObject1.getString("partnername"));
                            flexiBenefits.add(currentFlexi);

                            // SUCCESS requires at least one GTLFlexi element.
                            status = "SUCCESS";
                        }
                    } else {
                        status = "failed";
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                status = "Failed";
                response = "Error";
            } catch (Exception ex) {
                status = "Failed";
                response = "Error";
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Renders the GTL result as showGmcResult does, including the detached-fragment check.
         */
        protected void showGtlResult(Void result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Success needs both SUCCESS and a non-empty response; an empty array leaves
                // status unset, so it is not treated as success.
                if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                    if (flexiBenefits.size() > 0) {

                        flexiAdapter = new BenefitTabAdapter(getActivity(), flexiBenefits);
                        listView.setAdapter(flexiAdapter);

                        listView.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                    } else {
                        coverageContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                } else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {

                    // Session expiry leads to LoginActivity and finish, as in the other flexi
                    // tasks.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {

                    // Other failures hide the list and show response in the insured pane's error
                    // text.
                    coverageContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("" + response);
                }
            }
        }
    }

}
