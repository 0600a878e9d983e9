/*
 * Shows the enrolled group policies of the signed-in member in a spinner. For the chosen policy it
 * shows the coverage text, the insured list or the exclusion text, each fetched from a SOAP
 * service. On view creation the first entry of MemberRecord.allMembers supplies the credentials
 * and a PolicyListTask fills the spinner. After that, the spinner selection, the three tab layouts
 * and the base, top-up and flexi buttons each start one AsyncTask, chosen by the policy type
 * string. Each task runs a fetch on the background thread that writes the shared fields
 * responseBody and resultStatus plus one result field, and its onPostExecute reads them back on
 * the UI thread to show data, an error text, or a session-expiry redirect.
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
import com.tallelix.prudent_plus.adapters.GmcInsuredAdapter;
import com.tallelix.prudent_plus.adapters.GpaInsuredAdapter;
import com.tallelix.prudent_plus.adapters.InsuredGpaAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.InsuredDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.parser.MemberParser;
import com.tallelix.prudent_plus.enrollment.parse.PolicyGroupSimpleParser;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediclaimFragment4 extends Fragment {
    /**
     * The three tab layouts receive the taps. coverageLayout and insuredLayout are the two content
     * panels, and each tab handler leaves only one of them visible. switchButtonsLayout holds the
     * base, flexi and top-up buttons; it starts hidden and only the insured tasks reveal it.
     */
    LinearLayout coverageTabLayout, insuredTabLayout,
            exclusionTabLayout, coverageLayout, insuredLayout,switchButtonsLayout;
    /**
     * Renders both coverage and exclusion HTML, since the coverage and exclusion tabs share one
     * panel. Each of those tab clicks loads an empty page into it before the request starts, so
     * text from the previous tab or policy does not stay on screen while the new request runs.
     */
    WebView coverageWebView;
    /**
     * Shared by the base, top-up and flexi views. Whichever task finishes last sets its adapter,
     * replacing the one before, so the list always shows the latest response rather than the
     * latest tap.
     */
    ListView insuredList;
    /**
     * Filled by PolicyListTask from policies. Its selection callback writes selectedPolicyId and
     * policyType, which every fetch method and every routing branch reads afterwards.
     */
    Spinner policySpinner;
    /**
     * errorMark carries messages for the coverage and exclusion panel, and errorMarkInsured for
     * the insured panel. The three button views work as the base, flexi and top-up switch, with
     * the active one marked by the highlight text color.
     */
    TextView coverageTabView, insuredTabView, exclusionTabView, errorMark,errorMarkInsured,baseSumButton,flexiButton,topUpButton;
    /**
     * After any tab click exactly one of these three indicators is VISIBLE. The spinner handler
     * reads them to decide which tab's data to reload when another policy is chosen, so a new tab
     * must hide the other indicators the same way.
     */
    View coverageFocusView, insuredFocusView, exclusionFocusView;
    /**
     * Written by the fetch methods on the background thread and read by onPostExecute on the UI
     * thread. All tasks share these two fields, so they hold only the outcome of the last fetch
     * that wrote them. Only "SUCCESS", in any case, counts as success; every other value,
     * including the empty string, takes an error path.
     */
    String responseBody, resultStatus;
     /**
      * Copied from the first member record in onCreateView. In the request builders the "" +
      * prefix turns a null value into the four-letter text "null" rather than failing.
      */
     String clientId,policyHolderId, accessToken;
    /**
     * currentTab chooses the base or top-up list and is compared ignoring case, so "TopUP" and
     * "TopUp" match. policyType starts empty, so the insured tab and the switch buttons skip every
     * type branch until the spinner has chosen a policy. imei is sent as IMEINO with most
     * requests.
     */
    String selectedPolicyId, coverageText, exclusionText,currentTab="Base",policyType="",imei;
    /**
     * Reset to false and then set by fetchGtlInsured whenever any rider group is present. Only the
     * base GTL adapter receives it; top-up GTL lists are always given false.
     */
    boolean hasRider;
    /**
     * Appended to by fetchPolicies in the order GMC, GPA, GTL. Spinner positions index straight
     * into it, so its order must match the adapter's rows.
     */
    ArrayList<PolicyItem> policies;
    /**
     * GMC base insured rows from fetchGmcInsured. The base button reuses this list instead of
     * fetching when it is non-empty. fetchGpaInsured replaces it with an empty list, so after a
     * GPA load the GMC base view fetches again.
     */
    ArrayList<GmcInsuredItem> insuredItems;
    /**
     * GMC top-up rows. They are rebuilt on every top-up request and never reused from an earlier
     * one.
     */
    ArrayList<GmcInsuredItem> topupInsuredItems;
    /**
     * Rebuilt by fetchGpaInsured and fetchGtlInsured before parsing, so after a successful call
     * both lists belong to the last GPA or GTL insured response, even when one of them is empty.
     */
    ArrayList<InsuredDetail> baseInsuredDetails, topupInsuredDetails;
    /**
     * Taken from the second element of the GMC insured response. "Y" in any case makes the base,
     * top-up and flexi switch visible after a GMC insured load.
     */
    String topupFlag;
    /**
     * The three flexi tasks each build a new flexiItems list per response and wrap it in a new
     * BenefitTabAdapter, so an adapter already on screen keeps its own list.
     */
    BenefitTabAdapter flexiAdapter;
    List<FlexiBenefit> flexiItems = new ArrayList<>();
    /**
     * Holds only the row being filled inside a flexi parse loop; each iteration assigns a new
     * instance before adding it.
     */
    FlexiBenefit flexiItem;

    /**
     * Stores the section number under "section_number" in the fragment arguments. Nothing in this
     * class reads the value back.
     */
    public static Fragment newInstance(int sectionNumber) {
        MediclaimFragment4 fragment = new MediclaimFragment4();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps no saved state. Every view creation reloads the policy list from the service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are inflated and bound before any task starts, because each task's ProgressDialog
        // and onPostExecute use getActivity() and the bound view fields.
        View rootView = inflater.inflate(
                R.layout.fragment_mediclaim, container, false);
        bindViews(rootView);
        // Both lists are created fresh each time the view is created, so a recreated view does not
        // keep policies appended by an earlier PolicyListTask.
        insuredItems = new ArrayList<GmcInsuredItem>();
        policies = new ArrayList<PolicyItem>();
        // Credentials come only from the first member record. With no members nothing is
        // requested, policies stays empty, and every tab click then shows "No Record Found.".
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imei = MemberRecord.allMembers.get(0).getDeviceImei();

            // The connection is checked once, here. Without one, only a message appears and the
            // spinner stays empty until the view is created again.
            if (AppUtils.isNetworkAvailable(getActivity()))
                new PolicyListTask().execute();

            else
                AppUtils.showMessage(getActivity(), getActivity().getResources()
                        .getString(R.string.InternetConnection));

        }
        return rootView;
    }

    /**
     * Looks up every view, applies fonts and underlines, and installs all listeners. It must run
     * before PolicyListTask starts, because that task and the tasks it triggers write to these
     * fields.
     */
    public void bindViews(View rootView) {

        // Both typefaces load the same asset file. The tab labels receive both, and the second
        // assignment is the one that remains in effect.
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

        Typeface typefaceMuli = Typeface.createFromAsset(getActivity().getAssets(),
                "font/OpenSans-Regular.ttf");

        policySpinner = (Spinner) rootView.findViewById(R.id.spPolicy);
        coverageTabLayout = (LinearLayout) rootView
                .findViewById(R.id.llCoverage);
        insuredTabLayout = (LinearLayout) rootView.findViewById(R.id.llInsured);
        exclusionTabLayout = (LinearLayout) rootView
                .findViewById(R.id.llExclusion);
        coverageLayout = (LinearLayout) rootView
                .findViewById(R.id.coverage);
        insuredLayout = (LinearLayout) rootView
                .findViewById(R.id.insured);
        coverageWebView = (WebView) rootView.findViewById(R.id.tvCoverage);
        insuredList = (ListView) rootView.findViewById(R.id.lvInsured);
        errorMark = (TextView) rootView.findViewById(R.id.error_mark);
        errorMarkInsured = (TextView) rootView.findViewById(R.id.error_mark_insured);
        coverageFocusView = rootView.findViewById(R.id.viewFocusCoverage);
        insuredFocusView = rootView.findViewById(R.id.viewFocusInsured);
        exclusionFocusView = rootView.findViewById(R.id.viewFocusExclusion);
        switchButtonsLayout=(LinearLayout)rootView.findViewById(R.id.llSwitchButtons);
        // Hidden from the start. Only an insured task shows it, after learning whether a top-up
        // list exists.
        switchButtonsLayout.setVisibility(View.GONE);

        baseSumButton=(TextView)rootView.findViewById(R.id.btnBaseSum);
        flexiButton =(TextView)rootView.findViewById(R.id.btnFlexi);
        topUpButton=(TextView)rootView.findViewById(R.id.btnTopSum);

        // A null transformation method removes any text transformation a button style may apply,
        // such as all-caps. OR-ing UNDERLINE_TEXT_FLAG into the current flags adds the underline
        // while keeping flags already set.
        baseSumButton.setTransformationMethod(null);
        baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        flexiButton.setTransformationMethod(null);
        flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        topUpButton.setTransformationMethod(null);
        topUpButton.setPaintFlags(topUpButton.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        coverageTabView = (TextView) rootView.findViewById(R.id.tvCoverageTab);
        insuredTabView = (TextView) rootView.findViewById(R.id.tvInsuredTab);
        exclusionTabView = (TextView) rootView
                .findViewById(R.id.tvExclusionTab);


        TextView tvPolicyRule = (TextView)rootView.findViewById(R.id.tvPolicyRulePolicy);
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tvTitle);

        tvPolicyRule .setTypeface(myFont);
        tvTitle .setTypeface(myFont);
        errorMark .setTypeface(myFont);
        errorMarkInsured .setTypeface(myFont);

        coverageTabView .setTypeface(myFont);
        insuredTabView .setTypeface(myFont);
        exclusionTabView .setTypeface(myFont);

        coverageTabView .setTypeface(typefaceMuli);
        insuredTabView .setTypeface(typefaceMuli);
        exclusionTabView .setTypeface(typefaceMuli);

        // The title text is fixed here rather than taken from resources, so it does not change
        // with the policy type.
        tvTitle .setText("Group Voluntary Benefits");

        policySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Reads the policy by spinner position. This works only while policies and
                        // the adapter rows share the same order.
                        selectedPolicyId = policies.get(position).getPolicyId();
                       policyType=policies.get(position).getPolicyType();
                        // An empty policy id ends the callback without any request and leaves the
                        // panels as they were.
                        if (!selectedPolicyId.equalsIgnoreCase("")) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                // The visible focus indicator tells which tab is open, so changing
                                // the policy reloads only that tab's data and leaves the other
                                // tabs to load on their next click.
                                if (coverageFocusView.getVisibility()==View.VISIBLE) {
                                    // The type is matched with contains and checked in the order
                                    // GMC, GPA, GTL. A type such as "GMC Top Up" still reaches the
                                    // GMC tasks here, while the base, top-up and flexi buttons use
                                    // equalsIgnoreCase and would match none of their branches.
                                    if (policyType.contains("GMC")) {
                                        new  GmcCoverageTask().execute();
                                    } else if (policyType.contains("GPA")) {
                                        new GpaCoverageTask().execute();
                                    } else if (policyType.contains("GTL")) {
                                        // Only the GTL coverage path sets the insured panel
                                        // background here; the coverage panel itself is left
                                        // unchanged.
                                        insuredLayout.setBackgroundColor(Color.parseColor("#160679BC"));
                                        new GtlCoverageTask().execute();
                                    }
                                }else if (insuredFocusView.getVisibility()==View.VISIBLE) {
                                    // A policy change always resets the switch to base: the base
                                    // label gets the highlight color and the other two get the
                                    // plain color, so the labels match the list about to load.
                                    currentTab="Base";
                                    baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    baseSumButton.setTextColor(Color.parseColor("#0679BC"));
                                    topUpButton.setPaintFlags(topUpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    topUpButton.setTextColor(Color.parseColor("#1d1d1d"));
                                    flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    flexiButton.setTextColor(Color.parseColor("#1d1d1d"));

                                    // currentTab was set to "Base" just above, so the GMC branch
                                    // always starts GmcInsuredTask from here.
                                    if (policyType.contains("GMC")) {
                                        if (currentTab.equalsIgnoreCase("Base")) {
                                            // GMC lists get a white panel background, while GPA
                                            // and GTL set the tinted color used elsewhere in this
                                            // class.
                                            insuredLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                            new GmcInsuredTask().execute();
                                        }else {
                                            new GmcTopupInsuredTask().execute();
                                        }
                                    } else if (policyType.contains("GPA")) {
                                        insuredLayout.setBackgroundColor(Color.parseColor("#160679BC"));
                                        new GpaInsuredTask().execute();
                                    } else if (policyType.contains("GTL")) {
                                        insuredLayout.setBackgroundColor(Color.parseColor("#160679BC"));
                                        new GtlInsuredTask().execute();
                                    }
                                } else if (exclusionFocusView.getVisibility()==View.VISIBLE) {

                                    // The exclusion reload follows the same type order as
                                    // coverage, and no background change is made.
                                    if (policyType.contains("GMC")) {
                                        new GmcExclusionTask().execute();
                                    } else if (policyType.contains("GPA")) {
                                        new GpaExclusionTask().execute();
                                    } else if (policyType.contains("GTL")) {
                                        new GtlExclusionTask().execute();
                                    }

                                }
                            } else
                                AppUtils
                                        .showMessage(getActivity(),
                                                getActivity().getResources()
                                                        .getString(
                                                                R.string.InternetConnection));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Coverage tab: shows the coverage panel and indicator, blanks the web view and error
        // text, and then starts the coverage task for the current policy type.
        coverageTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverageLayout.setVisibility(View.VISIBLE);
                insuredLayout.setVisibility(View.GONE);
                coverageFocusView.setVisibility(View.VISIBLE);
                insuredFocusView.setVisibility(View.GONE);
                exclusionFocusView.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", "",
                        "text/html", "UTF-8", "");
                errorMark.setText("");
                // An empty policies list means the policy load failed or returned nothing, so no
                // request is made and the panel shows "No Record Found." instead.
                if (policies.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {

                        // policyType here is the value left by the last spinner selection. If no
                        // policy was ever selected, none of the branches match and the panel stays
                        // blank.
                        if (policyType.contains("GMC")) {
                            new GmcCoverageTask().execute();
                        } else if (policyType.contains("GPA")) {
                            new GpaCoverageTask().execute();
                        } else if (policyType.contains("GTL")) {
                            new GtlCoverageTask().execute();
                        }

                    } else {
                        // Hiding and then showing the web view leaves it visible with the blank
                        // page just loaded, while the toast reports the missing connection.
                        coverageWebView.setVisibility(View.GONE);
                        coverageWebView.setVisibility(View.VISIBLE);
                        AppUtils
                                .showMessage(getActivity(),
                                        getActivity().getResources()
                                                .getString(
                                                        R.string.InternetConnection));
                    }
                } else {
                    errorMark.setText("No Record Found.");
                }

            }
        });

        // Insured tab: shows the insured panel and indicator and hides the error text and switch
        // buttons, so that both reflect only the response about to arrive.
        insuredTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                coverageFocusView.setVisibility(View.GONE);
                insuredFocusView.setVisibility(View.VISIBLE);
                exclusionFocusView.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.GONE);
                switchButtonsLayout.setVisibility(View.GONE);

                if (policies.size() > 0) {
                    // Opening the insured tab always starts on the base list. Because currentTab
                    // is "Base" here, the GMC branch always picks GmcInsuredTask.
                    currentTab="Base";
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // policyType is empty until the spinner has selected a policy. In that
                        // case no task starts and the panel stays as set above.
                        if(!policyType.equalsIgnoreCase("")){
                            if (policyType.contains("GMC")) {
                                insuredLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                if (currentTab.equalsIgnoreCase("Base")) {
                                    new GmcInsuredTask().execute();
                                }else {
                                    new GmcTopupInsuredTask().execute();
                                }
                            } else if (policyType.contains("GPA")) {
                                insuredLayout.setBackgroundColor(Color.parseColor("#160679BC"));
                                new GpaInsuredTask().execute();
                            } else if (policyType.contains("GTL")) {
                                insuredLayout.setBackgroundColor(Color.parseColor("#160679BC"));
                                new GtlInsuredTask().execute();
                            }
                        }
                    } else {
                        // Unlike the coverage tab, the no-connection message is also written into
                        // the insured panel, so it stays visible after the toast disappears.
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText(""
                                + getActivity().getResources()
                                .getString(R.string.InternetConnection));
                        AppUtils.showMessage(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.InternetConnection));
                    }
                } else {
                    // With no policies the coverage panel and list are hidden and only the error
                    // text stays, so the insured tab never shows stale rows.
                    switchButtonsLayout.setVisibility(View.GONE);
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText("No Record Found.");
                }

            }

        });

        // Exclusion tab: uses the same panel and web view as the coverage tab. Only the focus
        // indicator differs, and that difference is what the spinner handler checks to pick the
        // exclusion reload.
        exclusionTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The shared panel is made visible first, so an error from the exclusion task can
                // appear in errorMark inside it.
                coverageLayout.setVisibility(View.VISIBLE);
                insuredLayout.setVisibility(View.GONE);
                coverageFocusView.setVisibility(View.GONE);
                insuredFocusView.setVisibility(View.GONE);
                exclusionFocusView.setVisibility(View.VISIBLE);
                coverageWebView.loadDataWithBaseURL("", "",
                        "text/html", "UTF-8", "");
                errorMark.setText("");
                if (policies.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {

                    // policyType is matched with contains, in the same order as the coverage tab,
                    // so the tabs route a given type the same way.
                    if (policyType.contains("GMC")) {
                        new GmcExclusionTask().execute();
                    } else if (policyType.contains("GPA")) {
                        new GpaExclusionTask().execute();
                    } else if (policyType.contains("GTL")) {
                        new GtlExclusionTask().execute();
                    }


                    } else {
                        errorMark.setText(""
                                + getActivity().getResources()
                                .getString(R.string.InternetConnection));
                        AppUtils.showMessage(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.InternetConnection));
                    }
                } else {
                    errorMark.setText("No Record Found.");
                }

            }
        });

        // Base button: the GMC branch shows the cached list when it is non-empty and otherwise
        // fetches. The GPA and GTL branches never fetch; they show the base list left by the last
        // GPA or GTL insured task.
        baseSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab="Base";
                baseSumButton.setTextColor(Color.parseColor("#0679BC"));
                topUpButton.setTextColor(Color.parseColor("#1d1d1d"));
                flexiButton.setTextColor(Color.parseColor("#1d1d1d"));
                // Restores the base label's own style. The other two labels keep their underline
                // and only change color.
                baseSumButton.setTransformationMethod(null);
                baseSumButton.setPaintFlags(baseSumButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);


                // These checks use equalsIgnoreCase, so only the exact type names "GMC", "GPA" and
                // "GTL" in any case select a branch.
                if (policyType.equalsIgnoreCase("GMC")){
                    if (insuredItems != null && insuredItems.size() > 0) {
                        GmcInsuredAdapter gmcAdapter = new GmcInsuredAdapter(
                                getActivity(), insuredItems);
                        insuredList.setAdapter(gmcAdapter);
                    } else if (AppUtils.isNetworkAvailable(getActivity()))
                        new GmcInsuredTask().execute();
                    else
                        AppUtils.showMessage(getActivity(),
                                getActivity().getResources()
                                        .getString(R.string.InternetConnection));
                }

                if (policyType.equalsIgnoreCase("GPA")) {
                    // An empty or absent base list also hides the coverage panel, leaving only the
                    // insured error text visible.
                    if (baseInsuredDetails != null && baseInsuredDetails.size() > 0) {
                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                        GpaInsuredAdapter gpaAdapter = new GpaInsuredAdapter(getActivity(),baseInsuredDetails);
                        insuredList.setAdapter(gpaAdapter);
                        gpaAdapter.notifyDataSetChanged();
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

                if (policyType.equalsIgnoreCase("GTL")) {
                    if (baseInsuredDetails != null && baseInsuredDetails.size() > 0) {
                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                        // The base GTL list is the only place the rider flag is passed, so rider
                        // rows can be drawn differently from plain base rows.
                        InsuredGpaAdapter gtlAdapter = new InsuredGpaAdapter(getActivity(),baseInsuredDetails,hasRider);
                        insuredList.setAdapter(gtlAdapter);
                        gtlAdapter.notifyDataSetChanged();
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

            }
        });


        // Top-up button: stores "TopUP", which still matches the "TopUp" checks in the insured
        // tasks because they ignore case.
        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab="TopUP";
                baseSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                topUpButton.setTextColor(Color.parseColor("#0679BC"));
                flexiButton.setTextColor(Color.parseColor("#1d1d1d"));
                topUpButton.setTransformationMethod(null);
                topUpButton.setPaintFlags(topUpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                insuredList.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);

                // Unlike the base button, the GMC top-up branch always fetches and keeps no cached
                // copy between taps.
                if (policyType.equalsIgnoreCase("GMC")){
                    if (AppUtils.isNetworkAvailable(getActivity()))
                        new GmcTopupInsuredTask().execute();
                    else
                        AppUtils.showMessage(getActivity(),
                                getActivity().getResources()
                                        .getString(R.string.InternetConnection));
                }

                if (policyType.equalsIgnoreCase("GPA")) {
                    // GPA and GTL show the top-up list kept from the last insured task. It is
                    // empty rather than null once an insured task has succeeded.
                    if (topupInsuredDetails != null && topupInsuredDetails.size() > 0) {
                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                        GpaInsuredAdapter gpaAdapter = new GpaInsuredAdapter(getActivity(),topupInsuredDetails);
                        insuredList.setAdapter(gpaAdapter);
                        gpaAdapter.notifyDataSetChanged();
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

                if (policyType.equalsIgnoreCase("GTL")) {
                    if (topupInsuredDetails != null && topupInsuredDetails.size() > 0) {
                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);
                        // The rider flag is passed as false for top-up rows, whatever hasRider
                        // holds.
                        InsuredGpaAdapter gtlAdapter = new InsuredGpaAdapter(getActivity(),topupInsuredDetails,false);
                        insuredList.setAdapter(gtlAdapter);
                        gtlAdapter.notifyDataSetChanged();
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

            }
        });

        // Flexi button: starts the flexi task for the current type. Because equalsIgnoreCase
        // compares whole names, at most one of the three independent checks can match.
        flexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab="Flexi";
                baseSumButton.setTextColor(Color.parseColor("#1d1d1d"));
                topUpButton.setTextColor(Color.parseColor("#1d1d1d"));
                flexiButton.setTextColor(Color.parseColor("#0679BC"));
                flexiButton.setTransformationMethod(null);
                flexiButton.setPaintFlags(flexiButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                insuredList.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);

                if (policyType.equalsIgnoreCase("GMC")){
                    // An exception thrown while starting the task is only logged, and the list
                    // stays as set above.
                    try {
                        new GmcFlexiTask().execute();
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }
                }
                if (policyType.equalsIgnoreCase("GPA")) {
                    try {
                        new GpaFlexiTask().execute();
                    }catch (Exception ec){
                        ec.printStackTrace();
                    }
                }
                if (policyType.equalsIgnoreCase("GTL")) {
                    try {
                        new GtlFlexiTask().execute();
                    }catch (Exception ec){
                        ec.printStackTrace();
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
     * Loads the policy list: shows a modal dialog, runs fetchPolicies off the UI thread, and then
     * fills the spinner or shows an error on the coverage panel.
     */
    public class PolicyListTask extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog is built when the task object is created, so the fragment must be attached at
         * that point for getActivity() to supply a context.
         */
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            // The dialog is not cancelable by touch or back, so the user cannot start another task
            // while the shared result fields are being rewritten.
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchPolicies();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            // If the response held none of the three policy groups, resultStatus is still the
            // empty string set in fetchPolicies, and the flow reaches the "No Record Found."
            // branch.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                // SUCCESS is set only inside the loop, after a policy has been added, so a
                // successful load always has at least one row here.
                if (policies.size() > 0) {

                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        Log.e("policy Response", "" + responseBody);
                    }
                    PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(),
                            policies);
                    // Setting the adapter makes the spinner select position 0, and its selection
                    // callback then starts the load for whichever tab indicator is visible.
                    policySpinner.setAdapter(policyAdapter);
                }
            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                // Marks the first member unverified and opens DemoActivity with the message and a
                // session-timeout flag. CLEAR_TOP together with finishAffinity closes this
                // activity and every activity below it in the same affinity.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                // Shows the coverage panel with "No Record Found." and reveals the switch buttons,
                // whatever the actual error text was.
                insuredLayout.setVisibility(View.GONE);
                switchButtonsLayout.setVisibility(View.VISIBLE);
                coverageLayout.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText("No Record Found.");
            }
        }
    }

    /**
     * Loads the GMC base insured list through fetchGmcInsured. On success it shows the list with
     * GmcInsuredAdapter; it shows or hides the switch buttons according to topupFlag.
     */
    public class GmcInsuredTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGmcInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();
            // topupFlag is unset when the service answered with an error
            if ("Y".equalsIgnoreCase(topupFlag)) {
                switchButtonsLayout.setVisibility(View.VISIBLE);
            } else
                switchButtonsLayout.setVisibility(View.GONE);

            // On success the insured panel replaces the coverage panel and the adapter wraps the
            // list that fetchGmcInsured just stored.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                errorMarkInsured.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                GmcInsuredAdapter gmcAdapter = new GmcInsuredAdapter(
                        getActivity(), insuredItems);
                insuredList.setAdapter(gmcAdapter);

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                // The error text is responseBody. It holds the service's errormessage, "Error
                // Occured.", or the raw text returned by the SOAP call.
                coverageLayout.setVisibility(View.GONE);
                insuredList.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.VISIBLE);
                errorMarkInsured
                        .setText(responseBody);
            }
        }
    }

    /**
     * Loads the GMC top-up insured list through fetchGmcTopupInsured and shows it with the same
     * adapter type as the base list.
     */
    public class GmcTopupInsuredTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGmcTopupInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            // This task leaves the switch buttons as they are, so the user can move back to the
            // base list.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                errorMarkInsured.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);
                GmcInsuredAdapter gmcAdapter = new GmcInsuredAdapter(
                        getActivity(), topupInsuredItems);
                insuredList.setAdapter(gmcAdapter);

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                coverageLayout.setVisibility(View.GONE);
                insuredList.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.VISIBLE);
                errorMarkInsured
                        .setText(responseBody);
            }
        }


    }

    /**
     * Loads the GMC coverage HTML through fetchGmcCoverage into the shared web view.
     */
    public class GmcCoverageTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGmcCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                 errorMark.setVisibility(View.GONE);
                // An empty base URL and "UTF-8" are passed because coverageText already holds
                // decoded HTML. The same call is used for exclusion text elsewhere.
                coverageWebView.loadDataWithBaseURL("", coverageText, "text/html", "UTF-8", "");
                // The switch buttons belong to the insured view, so a coverage result hides them
                // on success and on error.
                switchButtonsLayout.setVisibility(View.GONE);

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {

                coverageWebView.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText(responseBody);
                switchButtonsLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Loads the GMC exclusion HTML through fetchGmcExclusion into the same web view used for
     * coverage.
     */
    public class GmcExclusionTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGmcExclusion();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", exclusionText, "text/html", "UTF-8", "");
            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                // On error the list and web view are hidden but the panel stays visible, so
                // errorMark, which sits inside it, can show the text.
                insuredList.setVisibility(View.GONE);
                coverageWebView.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark
                        .setText("" + responseBody);
            }
        }
    }

    /**
     * Loads GPA coverage HTML through fetchGpaCoverage. Unlike the GMC task, it does not touch the
     * switch buttons.
     */
    public class GpaCoverageTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGpaCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", coverageText, "text/html", "UTF-8", "");

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {

                coverageWebView.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText(responseBody);
            }
        }
    }

    /**
     * Loads GPA insured rows through fetchGpaInsured. The switch buttons appear only when a top-up
     * list came back, and currentTab then picks whether the base or top-up rows are shown.
     */
    public class GpaInsuredTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGpaInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                // On SUCCESS fetchGpaInsured has already created both lists, so size() is read
                // from a list that exists, possibly empty.
                if(topupInsuredDetails.size()<=0)
                    switchButtonsLayout.setVisibility(View.GONE);
                else
                    switchButtonsLayout.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);

                // Both callers set currentTab to "Base" before starting this task, so the base
                // branch is the one normally taken.
                if (currentTab.equalsIgnoreCase("Base")) {
                    if (baseInsuredDetails != null && baseInsuredDetails.size() > 0) {
                        GpaInsuredAdapter gpaAdapter = new GpaInsuredAdapter(
                                getActivity(), baseInsuredDetails);
                        insuredList.setAdapter(gpaAdapter);
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

                // The comparison ignores case and therefore matches "TopUP" as stored by the
                // top-up button.
                if (currentTab.equalsIgnoreCase("TopUp")) {
                    if (topupInsuredDetails != null && topupInsuredDetails.size() > 0) {
                        GpaInsuredAdapter gpaAdapter = new GpaInsuredAdapter(
                                getActivity(), topupInsuredDetails);
                        insuredList.setAdapter(gpaAdapter);
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                switchButtonsLayout.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredList.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.VISIBLE);
                errorMarkInsured
                        .setText("" + responseBody);
            }


        }

    }

    /**
     * Loads GPA exclusion HTML through fetchGpaExclusion into the shared web view.
     */
    public class GpaExclusionTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");

            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGpaExclusion();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);

                coverageWebView.loadDataWithBaseURL("", exclusionText, "text/html", "UTF-8", "");
            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                insuredList.setVisibility(View.GONE);
                coverageWebView.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark
                        .setText("" + responseBody);
            }

        }

    }

    /**
     * Loads GTL coverage HTML through fetchGtlCoverage into the shared web view.
     */
    public class GtlCoverageTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGtlCoverage();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);
                coverageWebView.loadDataWithBaseURL("", coverageText, "text/html", "UTF-8", "");

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {

                coverageWebView.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setText("" + responseBody);
            }

        }

    }

    /**
     * Loads GTL insured rows through fetchGtlInsured. Base and rider rows share one list, and
     * rider presence is passed on through hasRider.
     */
    public class GtlInsuredTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGtlInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
               // As in the GPA task, the top-up list exists on SUCCESS, so its size decides
               // whether the switch buttons show.
               if(topupInsuredDetails.size()<=0)
                   switchButtonsLayout.setVisibility(View.GONE);
                else
                   switchButtonsLayout.setVisibility(View.VISIBLE);
                errorMarkInsured.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.GONE);
                insuredLayout.setVisibility(View.VISIBLE);
                insuredList.setVisibility(View.VISIBLE);

                if (currentTab.equalsIgnoreCase("Base")) {
                    if (baseInsuredDetails != null && baseInsuredDetails.size() > 0) {
                        // hasRider lets the adapter know that rider rows were appended after the
                        // base rows.
                        InsuredGpaAdapter gtlAdapter = new InsuredGpaAdapter(getActivity(),baseInsuredDetails,hasRider);
                        insuredList.setAdapter(gtlAdapter);
                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }

                if (currentTab.equalsIgnoreCase("TopUp")) {
                    if (topupInsuredDetails != null && topupInsuredDetails.size() > 0) {
                        InsuredGpaAdapter gtlAdapter = new InsuredGpaAdapter(getActivity(),baseInsuredDetails,false);
                        insuredList.setAdapter(gtlAdapter);
                    }else {
                        switchButtonsLayout.setVisibility(View.GONE);
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }
                }
            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                coverageLayout.setVisibility(View.GONE);
                insuredList.setVisibility(View.GONE);
                errorMarkInsured.setVisibility(View.VISIBLE);
                errorMarkInsured
                        .setText("" + responseBody);
            }

        }

    }

    /**
     * Loads GTL exclusion HTML through fetchGtlExclusion into the shared web view.
     */
    public class GtlExclusionTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Loading...");

            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchGtlExclusion();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            if (progress.isShowing())
                progress.dismiss();

            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                coverageLayout.setVisibility(View.VISIBLE);
                coverageWebView.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.GONE);

                coverageWebView.loadDataWithBaseURL("", exclusionText, "text/html", "UTF-8", "");

            } else if ("Illigle Access.".equals(responseBody)
                    || "Session TimeOut".equals(responseBody)) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent aa = new Intent(getActivity(), DemoActivity.class);
                aa.putExtra("from", "fromprudent");
                aa.putExtra("isSessionTimout", true);
                aa.putExtra("msg", responseBody);
                aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aa);
                getActivity().finishAffinity();
            } else {
                insuredList.setVisibility(View.GONE);
                coverageWebView.setVisibility(View.GONE);
                coverageLayout.setVisibility(View.VISIBLE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark
                        .setText("" + responseBody);
            }

        }

    }

    /**
     * Runs on the background thread. It sends the member credentials to
     * "GetEnrolledVoluntryPolicy", appends one PolicyItem per policy found, and leaves its outcome
     * in resultStatus and responseBody for PolicyListTask.
     */
    private void fetchPolicies() {
        try {
            // The inner parameters are serialised by AppUtils.buildJson into a single string. Keep
            // the key and value arrays in the same order and length, because they are passed
            // together.
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId"};
            // The "" + prefix turns a null credential into the text "null". For example, a null
            // clientId is sent as "null".
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            // The outer SOAP parameters are the inner JSON string, the fixed service key and the
            // device id. The casing of the JSON parameter name differs between methods in this
            // class and is sent as written.
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY, ""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetEnrolledVoluntryPolicy";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            // The service URL comes from AppUtils.getServiceUrl, and a new client is made for each
            // call.
            SoapClient client = new SoapClient(urlToGetData);

            // Reset first, so a response with no policy groups leaves "" rather than a "SUCCESS"
            // from an earlier load.
            resultStatus = "";

            // A blocking network call. This is why every fetch method runs only from
            // doInBackground.
            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("Dependent Response", "" + responseBody);

            }

            // A null reply and the literal "Network Error" both fail without parsing. responseBody
            // keeps that value for the error display.
            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                // A reply that is not a JSON object throws JSONException, which the catch below
                // turns into "Failed" with "Error Occured.".
                JSONObject resp = new JSONObject(responseBody);

                // Service errors arrive as a "requeststatus" array. The first element's
                // errormessage replaces responseBody so the task can show it or match it against
                // the session messages.
                if (resp.has("requeststatus")) {
                    JSONArray reqStatusArray = resp
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = reqStatusArray.getJSONObject(0).getString(
                            "errormessage");

                } else {


                    PolicyItem policyItem;

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // Groups are read in the fixed order GMC, GPA, GTL, and the spinner lists them
                    // in that order.
                    if(jsonObject.has("GMC")){
                        JSONObject groupObject=jsonObject.getJSONObject("GMC");
                        // Keys must be "No1" to "NoN", where N is the object's length. For
                        // example, {"No1":…,"No2":…} has length 2 and yields two items; a key
                        // outside that pattern makes getJSONObject throw, and the whole load is
                        // reported as "Error Occured.".
                        for(int i=1;i<=groupObject.length();i++){
                            JSONObject policyObj=groupObject.getJSONObject("No"+i);
                            policyItem = new PolicyItem();
                            policyItem.setPolicyId(policyObj.getString("Pr_id"));
                            policyItem.setPolicyName(policyObj.getString("Policy Name"));
                            policyItem.setPolicyType(policyObj.getString("Type"));
                            // Each iteration resets selectedPolicyId to the group's first policy.
                            // After parsing it holds the first policy of the last group present,
                            // until the spinner callback overrides it.
                            selectedPolicyId= groupObject.getJSONObject("No1").getString("Pr_id");
                            policies.add(policyItem);
                            // SUCCESS is set per added item, so it only appears once at least one
                            // policy is in the list.
                            resultStatus="SUCCESS";
                        }
                    }

                    if(jsonObject.has("GPA")){
                        JSONObject groupObject=jsonObject.getJSONObject("GPA");
                        for(int i=1;i<=groupObject.length();i++){
                            JSONObject policyObj=groupObject.getJSONObject("No"+i);
                            policyItem = new PolicyItem();
                            policyItem.setPolicyId(policyObj.getString("Pr_id"));
                            policyItem.setPolicyName(policyObj.getString("Policy Name"));
                            policyItem.setPolicyType(policyObj.getString("Type"));
                            selectedPolicyId= groupObject.getJSONObject("No1").getString("Pr_id");
                            policies.add(policyItem);
                            resultStatus="SUCCESS";
                        }
                    }
                    if(jsonObject.has("GTL")){
                        JSONObject groupObject=jsonObject.getJSONObject("GTL");
                        for(int i=1;i<=groupObject.length();i++){
                            JSONObject policyObj=groupObject.getJSONObject("No"+i);
                            policyItem = new PolicyItem();
                            policyItem.setPolicyId(policyObj.getString("Pr_id"));
                            policyItem.setPolicyName(policyObj.getString("Policy Name"));
                            policyItem.setPolicyType(policyObj.getString("Type"));
                            selectedPolicyId= groupObject.getJSONObject("No1").getString("Pr_id");
                            policies.add(policyItem);
                            resultStatus="SUCCESS";
                        }
                    }

                }

            }


        } catch (JSONException e) {
            // Both catches set the same values. Items appended before the exception stay in
            // policies, but the task shows the error branch.
            resultStatus = "Failed";
            e.printStackTrace();
            responseBody = "Error Occured.";
        } catch (Exception e) {
            resultStatus = "Failed";
            e.printStackTrace();
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GMC coverage for selectedPolicyId and leaves the decoded HTML in coverageText. Every
     * path sets resultStatus, so no reset is needed first.
     */
    private void fetchGmcCoverage() {
        try {
            // The coverage and exclusion requests also send DeviceType with the value "A",
            // alongside the policy id.
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "DeviceType", "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken, "A",
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"jsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGMCCoverageDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject resp = new JSONObject(responseBody);

                if (resp.has("requeststatus")) {
                    JSONArray reqStatusArray = resp
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = reqStatusArray.getJSONObject(0).getString(
                            "errormessage");
                } else {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getJSONObject throws when "GMCCoverageDetails" is absent, which ends in
                    // "Error Occured." rather than "No Record Found.".
                    JSONObject jsonObject1 = jsonObject
                            .getJSONObject("GMCCoverageDetails");

                    if (jsonObject1.length() > 0) {
                        // Only the "Policy 1" entry is read. Any further entries in the details
                        // object are ignored.
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        coverageText = jsonObject2.getString("Benefit_Descriptions");


                        // The description is Base64 text. It is decoded and then read as UTF-8
                        // into HTML for the web view, and empty text counts as no record.
                        // Malformed Base64 makes Base64.decode throw IllegalArgumentException,
                        // which the general catch reports as "Error Occured.".
                        if ( coverageText.length()>0) {

                            byte[] data = Base64.decode("" + coverageText,
                                    Base64.DEFAULT);
                            coverageText = new String(data, "UTF-8");
                            resultStatus = "SUCCESS";
                        } else {
                            responseBody = "No Record Found.";
                            resultStatus = "Failed";
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }


                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GMC base insured rows for selectedPolicyId into insuredItems and sets topupFlag from
     * the same response.
     */
    private void fetchGmcInsured() {
        try {
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGMCInsuredDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                // A normal reply here is a JSON array, which cannot be opened as an object. The
                // error case is therefore detected by a substring test on the raw text before any
                // parsing.
                if (responseBody.contains("requeststatus")) {
                    JSONObject respObj = new JSONObject(responseBody);
                    JSONArray reqStatusArray = respObj
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = reqStatusArray.getJSONObject(0).getString(
                            "errormessage");
                } else {
                    // The array layout is fixed: element 0 holds the member data given to
                    // MemberParser, and element 1 holds "TopupFlg". With fewer than two elements
                    // getJSONObject throws and the call ends as "Error Occured.".
                    JSONArray Array = new JSONArray(responseBody);
                    topupFlag = Array.getJSONObject(1).getString("TopupFlg");
                    insuredItems = new ArrayList<GmcInsuredItem>();


                        // responseBody is replaced by element 0's text because MemberParser.parse
                        // takes a string. On SUCCESS the task does not show this value.
                        responseBody = Array.getJSONObject(0).toString();
                        MemberParser memberRecord_parser = null;
                        memberRecord_parser = new MemberParser();
                        insuredItems = memberRecord_parser
                                .parse(responseBody);
                        // An empty parse result is reported as a failure, so the task hides the
                        // list and shows the error text.
                        if (insuredItems.size() > 0) {
                            resultStatus = "SUCCESS";
                        } else
                            resultStatus = "Failed";


                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GMC exclusion text for selectedPolicyId and leaves the decoded HTML in
     * exclusionText.
     */
    private void fetchGmcExclusion() {
        try {
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "DeviceType", "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken, "A",
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"jsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGMCExclusionDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject resp = new JSONObject(responseBody);
                if (resp.has("requeststatus")) {
                    JSONArray reqStatusArray = resp
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = reqStatusArray.getJSONObject(0).getString(
                            "errormessage");
                } else {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObject1 = jsonObject
                            .getJSONObject("GMCExclusionDetails");

                    if (jsonObject1.length() > 0) {

                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        exclusionText = jsonObject2.getString("Exclusion_Descriptions");

                        // The condition is true only for an empty string; any non-empty text, even
                        // whitespace, goes on to Base64 decoding.
                        if (exclusionText.equalsIgnoreCase("") && exclusionText.length() <= 0) {
                            responseBody = "No Record Found.";
                            resultStatus = "Failed";
                        } else {
                            byte[] data = Base64.decode("" + exclusionText, Base64.DEFAULT);
                            exclusionText = new String(data, "UTF-8");
                            resultStatus = "SUCCESS";
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GMC top-up insured rows for selectedPolicyId. The error check here parses the reply
     * as an object, so a reply that is not a JSON object ends as "Error Occured.".
     */
    private void fetchGmcTopupInsured() {
        try {
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGMCTopupInsuredDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);
            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");

                } else {

                    topupInsuredItems = new ArrayList<GmcInsuredItem>();
                    PolicyGroupSimpleParser policy_parser = null;
                    policy_parser = new PolicyGroupSimpleParser();
                    // PolicyGroupSimpleParser receives the whole response text, and its returned
                    // list replaces the empty one created just above.
                    topupInsuredItems = policy_parser
                            .parsePolicies(responseBody);
                    if (topupInsuredItems.size() > 0) {
                        resultStatus = "SUCCESS";
                    } else
                        resultStatus = "Failed";

                }
            }


        } catch (JSONException e) {

            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GPA coverage text for selectedPolicyId. It clears both shared fields first, and
     * unlike the GMC variant it sends no DeviceType.
     */
    private void fetchGpaCoverage() {
        try {
            resultStatus = "";
            responseBody = "";

            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPACoverageDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);
            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");
                } else {

                    JSONObject jsonObject1 = new JSONObject(responseBody)
                            .getJSONObject("GPACoverageDetails");

                    if (jsonObject1.length() > 0) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        coverageText = jsonObject2.getString("Benefit_Descriptions");

                        // As in the GMC variant, the text is decoded only when non-empty, and
                        // empty text is reported as "No Record Found.".
                        if (coverageText.length()>0) {

                            byte[] data = Base64.decode(coverageText,
                                    Base64.DEFAULT);
                            coverageText = new String(data, "UTF-8");
                            resultStatus = "SUCCESS";
                        } else {
                            responseBody = "No Record Found.";
                            resultStatus = "Failed";
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }
                }
            }


        } catch (JSONException e) {

            e.printStackTrace();
            responseBody = "Error Occured.";
            resultStatus = "Failed";
        } catch (Exception e) {
            e.printStackTrace();
            responseBody = "Error Occured.";
            resultStatus = "Failed";
        }
    }

    /**
     * Fetches GPA insured rows and splits them into baseInsuredDetails and topupInsuredDetails.
     * The call counts as successful even when both groups are absent.
     */
    private void fetchGpaInsured() {
        try {
            resultStatus = "";
            responseBody = "";
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            // This method sends the parameter name spelled "JSonString".
            String[] keysToRequest = new String[]{"JSonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPAInsuredDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);
            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");

                } else {
                    // Both lists are replaced before parsing, so rows from an earlier policy never
                    // mix with this response.
                    baseInsuredDetails=new ArrayList<>();
                    topupInsuredDetails=new ArrayList<>();

                    InsuredDetail detail;

                    // Clearing insuredItems makes a later GMC base tap fetch again instead of
                    // showing GMC rows next to GPA data.
                    insuredItems=new ArrayList<>();
                    JSONObject insuredJson=new JSONObject(responseBody);

                    if(insuredJson.has("Base Insured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Base Insured");
                        // i is incremented at the top of the body, so keys run from "Number 1" to
                        // "Number N". For example, a group of length 3 reads "Number 1", "Number
                        // 2" and "Number 3"; any other key name throws.
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            // Sum_Ins_NameDisplay is optional and defaults to "". The other five
                            // fields are required, and a missing one throws JSONException.
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            // Every "INR " and "Rs." is removed from the sum insured. For example,
                            // "INR 5,00,000" becomes "5,00,000" and "Rs.200000" becomes "200000".
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            baseInsuredDetails.add(detail);
                            resultStatus="SUCCESS";
                        }
                    }
                    // Top-up rows use the same per-row fields and the same "Number N" key scheme
                    // as base rows.
                    if(insuredJson.has("Top up Insured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Top up Insured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            topupInsuredDetails.add(detail);
                            resultStatus="SUCCESS";
                        }
                    }

                    // Set unconditionally, so a reply with neither group still succeeds with two
                    // empty lists. The task then shows "No Record Found." for the chosen tab.
                    resultStatus="SUCCESS";

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GPA exclusion text. Unlike its neighbours, its catches record the failure without
     * printing the stack trace.
     */
    private void fetchGpaExclusion() {
        try {
            resultStatus = "";
            responseBody = "";
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "DeviceType", "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken, "A",
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGPAExclusionDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);
            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");
                } else {

                    JSONObject jsonObject1 = new JSONObject(responseBody)
                            .getJSONObject("GPAExclusionDetails");

                    if (jsonObject1.length() > 0) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        exclusionText= jsonObject2.getString("Exclusion_Descriptions");

                        if (exclusionText.equalsIgnoreCase("") && exclusionText.length() <= 0) {
                            resultStatus = "Failed";
                            responseBody = "No Record Found.";

                        } else {
                            // SUCCESS is set before decoding. If Base64.decode throws, the general
                            // catch overwrites it with "Failed".
                            resultStatus = "SUCCESS";
                            byte[] data = Base64.decode(exclusionText,
                                    Base64.DEFAULT);
                            exclusionText = new String(data, "UTF-8");
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }

                }
            }


        } catch (JSONException e) {

            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GTL coverage text. Here the text is decoded before the emptiness check, so an empty
     * description decodes to an empty string and is reported as "No Record Found.".
     */
    private void fetchGtlCoverage() {
        try {
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLCoverageDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);
            responseBody = client.callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);
            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");

                } else {
                    JSONObject jsonObject1 = new JSONObject(responseBody)
                            .getJSONObject("GTLCoverageDetails");
                    if (jsonObject1.length() > 0) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        coverageText = jsonObject2.getString("Benefit_Descriptions");

                        byte[] data = Base64.decode(coverageText,
                                Base64.DEFAULT);
                        coverageText = new String(data, "UTF-8");

                        if (coverageText.length() > 0) {
                            resultStatus = "SUCCESS";

                        } else {
                            responseBody = "No Record Found.";
                            resultStatus = "Failed";
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }

                }
            }


        } catch (JSONException e) {

            resultStatus = "Failed";
            e.printStackTrace();
            responseBody = "Error Occured.";
        } catch (Exception e) {
            resultStatus = "Failed";
            e.printStackTrace();
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GTL insured rows. Base rows and the three rider groups all go into
     * baseInsuredDetails, and top-up rows go into topupInsuredDetails.
     */
    private void fetchGtlInsured() {
        try {
            // Reset first so a rider found for an earlier policy does not carry over to this one.
            hasRider=false;
            resultStatus = "";
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken,
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"JSonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLInsuredDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");

                } else {
                    baseInsuredDetails=new ArrayList<>();
                    topupInsuredDetails=new ArrayList<>();

                    InsuredDetail detail;

                    JSONObject insuredJson=new JSONObject(responseBody);

                    if(insuredJson.has("Base Insured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Base Insured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            baseInsuredDetails.add(detail);
                            resultStatus="SUCCESS";
                        }
                    }

                    // Rider groups are appended after the base rows in the fixed order accident,
                    // critical illness, terminal illness, and each sets hasRider.
                    if(insuredJson.has("Accident Rider Assured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Accident Rider Assured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            baseInsuredDetails.add(detail);
                            hasRider=true;
                            resultStatus="SUCCESS";
                        }
                    }

                    if(insuredJson.has("Critical Illness Assured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Critical Illness Assured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");

                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            baseInsuredDetails.add(detail);
                            hasRider=true;
                            resultStatus="SUCCESS";
                        }
                    }


                    if(insuredJson.has("Terminal Illness Assured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Terminal Illness Assured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            baseInsuredDetails.add(detail);
                            hasRider=true;
                            resultStatus="SUCCESS";
                        }
                    }

                    // Top-up rows are kept apart from base and rider rows, and the top-up view
                    // never passes the rider flag.
                    if(insuredJson.has("Top up Insured")){
                        JSONObject groupJson=insuredJson.getJSONObject("Top up Insured");
                        for(int i=0;i<groupJson.length();){
                            i=i+1;
                            JSONObject objInsured=groupJson.getJSONObject("Number "+i);
                            detail = new InsuredDetail();
                            detail.setInsuredDetails(objInsured.getString("Insured_Details"));
                            if(objInsured.has("Sum_Ins_NameDisplay"))
                                detail.setSumInsNameDisplay(objInsured.getString("Sum_Ins_NameDisplay"));
                            else
                                detail.setSumInsNameDisplay("");
                            detail.setSumInsured(objInsured.getString("Sum_Insured").replace("INR ","").replace("Rs.",""));
                            detail.setEmpPremium(objInsured.getString("Emp_Premium"));
                            detail.setPolicyName(objInsured.getString("Policy_Name"));
                            detail.setPolicyType(objInsured.getString("Policy_Type"));
                            topupInsuredDetails.add(detail);
                            resultStatus="SUCCESS";
                        }
                    }

                    // As in the GPA variant, success does not depend on any group being present.
                    resultStatus="SUCCESS";

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }

    /**
     * Fetches GTL exclusion text for selectedPolicyId, decoding only non-empty text, as the GMC
     * variant does.
     */
    private void fetchGtlExclusion() {
        try {
            String[] keysToRegister = new String[]{"ClientId",
                    "polHolderID", "AccesstokenId",
                    "DeviceType", "pr_id"};
            String[] valuesToRegister = new String[]{"" + clientId,
                    "" + policyHolderId, "" + accessToken, "A",
                    "" + selectedPolicyId};
            String parameterString = AppUtils
                    .buildJson(keysToRegister, valuesToRegister);
            String urlToGetData = AppUtils.getServiceUrl(getActivity());
            String[] keysToRequest = new String[]{"jsonString",
                    "Key","IMEINO"};
            String[] valuesToRequest = new String[]{"" + parameterString,
                    AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLExclusionDetails";
            serviceRequest.paramNames = keysToRequest;
            serviceRequest.paramValues = valuesToRequest;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(urlToGetData);

            responseBody = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseBody);

            }

            if (responseBody == null
                    || responseBody.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = jsonArray.getJSONObject(0).getString(
                            "errormessage");
                } else {
                    JSONObject jsonObject1 = new JSONObject(responseBody)
                            .getJSONObject("GTLExclusionDetails");

                    if (jsonObject1.length() > 0) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("Policy 1");
                        exclusionText = jsonObject2.getString("Exclusion_Descriptions");

                        if (exclusionText.length() > 0) {
                            byte[] data = Base64.decode(""+exclusionText,
                                    Base64.DEFAULT);
                            exclusionText = new String(data, "UTF-8");
                            resultStatus = "SUCCESS";

                        } else {
                            responseBody = "No Record Found.";
                            resultStatus = "Failed";
                        }
                    } else {
                        responseBody = "No Record Found.";
                        resultStatus = "Failed";
                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
        }
    }


    /**
     * Fetches and shows GPA flexi benefits. Unlike the other tasks, it builds and parses the
     * request inside doInBackground, and a session message sends the user to LoginActivity.
     */
    private class GpaFlexiTask extends AsyncTask<Void,Void,Void> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        protected void onPreExecute(){
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            // The dialog is shown first and then made non-cancelable; the two settings take effect
            // on the dialog already showing.
            progress.show();
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
        }

        protected Void doInBackground(Void...params){

            try{
                // Both shared fields are cleared so an earlier result cannot be mistaken for this
                // one.
                responseBody ="";
                resultStatus ="";

                String[] keysToRegister = new String[]{"ClientId",
                        "polHolderID", "AccesstokenId"};

                // accessToken is passed without the "" + prefix, so a null token reaches buildJson
                // as null rather than as "null".
                String[] valuesToRegister = new String[]{"" + clientId,"" + policyHolderId, accessToken};
                String parameterString = AppUtils
                        .buildJson(keysToRegister,
                                valuesToRegister);
                String urlToGetData = AppUtils.getServiceUrl(getActivity());
                // ClientId and polHolderID are sent both inside the JSON string and as separate
                // SOAP parameters. The device id is read from the member record instead of the
                // imei field.
                String[] keysToRequest = new String[]{"JsonString","ClientId",
                        "polHolderID", "Key","IMEINO"};
                String[] valuesToRequest = new String[]{""+parameterString,
                        ""+ clientId,""+ policyHolderId, AppConstants.SERVICE_KEY,
                        ""+ MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGPAFlexiInsured";
                serviceRequest.paramNames = keysToRequest;
                serviceRequest.paramValues = valuesToRequest;
                serviceRequest.requestType = 0;
                SoapClient client = new SoapClient(urlToGetData);

                responseBody = client.callService(serviceRequest);


                if (responseBody == null
                        || responseBody.equalsIgnoreCase("Network Error")) {
                    resultStatus = "Failed";
                } else {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.has("requeststatus")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                        responseBody = jsonArray.getJSONObject(0).getString(
                                "errormessage");
                        resultStatus = "Failed";
                    } else {

                        // A new list, so repeated taps on the flexi button do not append
                        // duplicate rows and the adapter shown keeps its own until a new one is set.
                        flexiItems = new ArrayList<>();
                        JSONObject jsonObject1=new JSONObject(responseBody);

                        // The key is found by a substring test on the text. getJSONArray then
                        // requires a top-level "GPAFlexi" array, and anything else throws and ends
                        // as "Failed" with "Error".
                        if(jsonObject1.toString().contains("GPAFlexi")){
                            JSONArray jsonArray = jsonObject1.getJSONArray("GPAFlexi");
                            // Each element needs "primium", "mybenifit" and "partnername" spelled
                            // exactly so; a missing key throws.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                flexiItem = new FlexiBenefit();
                                JSONObject objInsured=jsonArray.getJSONObject(i);
                                flexiItem.setPremium(objInsured.getString("primium"));
                                flexiItem.setBenefit(objInsured.getString("mybenifit"));
                                flexiItem.setPartnerName(objInsured.getString("partnername"));
                                flexiItems.add(flexiItem);
                                // SUCCESS is set only inside the loop. An empty array leaves
                                // resultStatus empty, and onPostExecute then takes its last branch
                                // and shows responseBody as it stands.
                                resultStatus="SUCCESS";

                            }
                        }else {
                            // Any value other than "SUCCESS" takes the error branch, so the
                            // lower-case "failed" needs no special handling.
                            resultStatus="failed";
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
                resultStatus="Failed";
                // Flexi failures store "Error" instead of the "Error Occured." used by the fetch
                // methods, so that is the text the list panel shows.
                responseBody="Error";
            }catch (Exception e) {

                resultStatus="Failed";
                responseBody="Error";
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if(MediclaimFragment4.this!=null) {
                if(progress.isShowing()) progress.dismiss();
                // Success requires both the status and a non-empty responseBody. After a parse
                // responseBody still holds the raw reply, so it is non-empty.
                if(resultStatus.equalsIgnoreCase("SUCCESS") && !responseBody.equalsIgnoreCase("")){

                    if(flexiItems.size()>0){
                        flexiAdapter = new BenefitTabAdapter(
                                getActivity(),
                                flexiItems);
                        insuredList
                                .setAdapter( flexiAdapter);

                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);

                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }

                }else if("Illigle Access.".equals(responseBody) || "Session TimeOut".equals(responseBody))
                {
                    // Unlike the other tasks, this opens LoginActivity and closes only the current
                    // activity with finish().
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent aa = new Intent(  getActivity(),
                            LoginActivity.class);
                    aa.putExtra("from", "fromprudent");
                    aa.putExtra("isSessionTimout", true);
                    aa.putExtra("msg", responseBody);
                    aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aa);
                    getActivity().finish();
                }else
                {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText(""+responseBody);

                }

            }
        }


    }

    /**
     * Fetches and shows GTL flexi benefits in the same way as the GPA flexi task, using the
     * "GetGTLFlexiInsured" method and the "GTLFlexi" array.
     */
    private class GtlFlexiTask extends AsyncTask<Void,Void,Void> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        protected void onPreExecute(){
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.show();
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
        }

        protected Void doInBackground(Void...params){

            try{
                responseBody ="";
                // Both shared fields are cleared so the result check in onPostExecute sees only
                // this response.
                resultStatus ="";

                String[] keysToRegister = new String[]{"ClientId",
                        "polHolderID", "AccesstokenId"};

                String[] valuesToRegister = new String[]{"" + clientId,"" + policyHolderId, accessToken};
                String parameterString = AppUtils
                        .buildJson(keysToRegister,valuesToRegister);
                String urlToGetData = AppUtils.getServiceUrl(getActivity());
                String[] keysToRequest = new String[]{"JsonString","ClientId",
                        "polHolderID", "Key","IMEINO"};
                String[] valuesToRequest = new String[]{""+parameterString,
                        ""+ clientId,""+ policyHolderId, AppConstants.SERVICE_KEY,
                        ""+ MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGTLFlexiInsured";
                serviceRequest.paramNames = keysToRequest;
                serviceRequest.paramValues = valuesToRequest;
                serviceRequest.requestType = 0;
                SoapClient client = new SoapClient(urlToGetData);

                responseBody = client.callService(serviceRequest);


                if (responseBody == null
                        || responseBody.equalsIgnoreCase("Network Error")) {
                    resultStatus = "Failed";
                } else {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.has("requeststatus")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                        responseBody = jsonArray.getJSONObject(0).getString(
                                "errormessage");
                        resultStatus = "Failed";
                    } else {

                        // A new list per response, so the adapter already shown keeps its rows
                        // until it is replaced.
                        flexiItems = new ArrayList<>();
                        JSONObject jsonObject1=new JSONObject(responseBody);

                        // A substring test, followed by getJSONArray, which throws unless
                        // "GTLFlexi" is a top-level array.
                        if(jsonObject1.toString().contains("GTLFlexi")){
                            JSONArray jsonArray = jsonObject1.getJSONArray("GTLFlexi");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                flexiItem = new FlexiBenefit();
                                JSONObject objInsured=jsonArray.getJSONObject(i);
                                flexiItem.setPremium(objInsured.getString("primium"));
                                flexiItem.setBenefit(objInsured.getString("mybenifit"));
                                flexiItem.setPartnerName(objInsured.getString("partnername"));
                                flexiItems.add(flexiItem);
                                // As in the GPA flexi task, an empty array leaves resultStatus
                                // empty and falls through to the error branch.
                                resultStatus="SUCCESS";

                            }
                        }else {
                            resultStatus="failed";
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
                resultStatus="Failed";
                responseBody="Error";
            }catch (Exception e) {

                resultStatus="Failed";
                responseBody="Error";
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if(MediclaimFragment4.this!=null) {
                if(progress.isShowing()) progress.dismiss();
                // Shows the list on success; an empty list shows "No Record Found." in the insured
                // panel.
                if(resultStatus.equalsIgnoreCase("SUCCESS") && !responseBody.equalsIgnoreCase("")){

                    if(flexiItems.size()>0){
                        flexiAdapter = new BenefitTabAdapter(
                                getActivity(),
                                flexiItems);
                        insuredList
                                .setAdapter( flexiAdapter);

                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);

                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }

                }else if("Illigle Access.".equals(responseBody) || "Session TimeOut".equals(responseBody))
                {
                    // A session message marks the member unverified, opens LoginActivity with the
                    // message, and closes only this activity.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent aa = new Intent(  getActivity(),
                            LoginActivity.class);
                    aa.putExtra("from", "fromprudent");
                    aa.putExtra("isSessionTimout", true);
                    aa.putExtra("msg", responseBody);
                    aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aa);
                    getActivity().finish();
                }else
                {
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText(""+responseBody);

                }

            }
        }

    }

    /**
     * Fetches and shows GMC flexi benefits in the same way as the other two flexi tasks, using
     * "GetGMCFlexiInsured" and the "GMCFlexi" array.
     */
    private class GmcFlexiTask extends AsyncTask<Void,Void,Void> {
        private final ProgressDialog progress = new ProgressDialog(getActivity());

        protected void onPreExecute(){
            super.onPreExecute();
            progress.setMessage(" Please wait...");
            progress.show();
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
        }

        protected Void doInBackground(Void...params){

            try{
                responseBody = "";
                // Both shared fields are cleared before the call, so a null or "Network Error"
                // reply is the only value left in responseBody on that path.
                resultStatus ="";

                String[] keysToRegister = new String[]{"ClientId",
                        "polHolderID", "AccesstokenId"};

                String[] valuesToRegister = new String[]{"" + clientId,"" + policyHolderId, accessToken};
                String parameterString = AppUtils
                        .buildJson(keysToRegister,valuesToRegister);
                String urlToGetData = AppUtils.getServiceUrl(getActivity());
                String[] keysToRequest = new String[]{"JsonString","ClientId",
                        "polHolderID", "Key","IMEINO"};
                String[] valuesToRequest = new String[]{""+parameterString,
                        ""+ clientId,""+ policyHolderId, AppConstants.SERVICE_KEY,
                        ""+ MemberRecord.allMembers.get(0).getDeviceImei()};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = "GetGMCFlexiInsured";
                serviceRequest.paramNames = keysToRequest;
                serviceRequest.paramValues = valuesToRequest;
                serviceRequest.requestType = 0;
                SoapClient client = new SoapClient(urlToGetData);
                responseBody = client.callService(serviceRequest);

                if (responseBody == null
                        || responseBody.equalsIgnoreCase("Network Error")) {
                    resultStatus = "Failed";
                } else {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.has("requeststatus")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                        responseBody = jsonArray.getJSONObject(0).getString(
                                "errormessage");
                        resultStatus = "Failed";
                    } else {

                        // A new list per response, so repeated taps replace the rows rather than
                        // appending to them.
                        flexiItems = new ArrayList<>();
                        JSONObject jsonObject1=new JSONObject(responseBody);

                        // The substring test passes for any text containing "GMCFlexi".
                        // getJSONArray still throws unless that name is a top-level array key.
                        if(jsonObject1.toString().contains("GMCFlexi")){
                            JSONArray jsonArray = jsonObject1.getJSONArray("GMCFlexi");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                flexiItem=new FlexiBenefit();
                                JSONObject objInsured=jsonArray.getJSONObject(i);
                                flexiItem.setPremium(objInsured.getString("primium"));
                                flexiItem.setBenefit(objInsured.getString("mybenifit"));
                                flexiItem.setPartnerName(objInsured.getString("partnername"));
                                flexiItems.add(flexiItem);
                                resultStatus="SUCCESS";

                            }
                        }else {
                            resultStatus="failed";
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
                resultStatus = "Failed";
                responseBody="Error";
            }catch (Exception e) {
                resultStatus ="Failed";
                responseBody = "Error";
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if(MediclaimFragment4.this!=null) {
                if(progress.isShowing()) progress.dismiss();

                // Requires SUCCESS and a non-empty responseBody before the list is built; every
                // other outcome shows responseBody in the insured panel.
                if(resultStatus.equalsIgnoreCase("SUCCESS") && !responseBody.equalsIgnoreCase("")){

                    if(flexiItems.size()>0){
                        flexiAdapter = new BenefitTabAdapter(
                                getActivity(),
                                flexiItems);
                        insuredList
                                .setAdapter( flexiAdapter);
                        insuredList.setVisibility(View.VISIBLE);
                        errorMarkInsured.setVisibility(View.GONE);

                    }else {
                        coverageLayout.setVisibility(View.GONE);
                        insuredList.setVisibility(View.GONE);
                        errorMarkInsured.setVisibility(View.VISIBLE);
                        errorMarkInsured.setText("No Record Found.");
                    }

                }else if("Illigle Access.".equals(responseBody) || "Session TimeOut".equals(responseBody))
                {
                    // A session message marks the member unverified, opens LoginActivity with the
                    // message, and finishes only the current activity.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent aa = new Intent(  getActivity(),
                            LoginActivity.class);
                    aa.putExtra("from", "fromprudent");
                    aa.putExtra("isSessionTimout", true);
                    aa.putExtra("msg", responseBody);
                    aa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aa);
                    getActivity().finish();
                }else
                {
                    // Any other failure hides the coverage panel and the list and shows
                    // responseBody. After an exception that text is "Error".
                    coverageLayout.setVisibility(View.GONE);
                    insuredList.setVisibility(View.GONE);
                    errorMarkInsured.setVisibility(View.VISIBLE);
                    errorMarkInsured.setText(""+responseBody );
                }

            }
        }

    }

}
