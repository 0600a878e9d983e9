/*
 * Shows the final enrolment summary for a policy proposal and submits it. newInstance packs the
 * arguments and onCreate unpacks them. onCreateView then inflates the layout and runs bindViews,
 * which finds the views and wires the terms text, checkbox and spinner, and then bindData, which
 * fills in days, premiums, member lists, tab switching, back navigation and the confirm action.
 * ConfirmEnrolmentTask and TermsFetchTask each run a network method in the background that writes
 * the shared responseStatus and responseText fields, which their onPostExecute then reads. Session
 * data comes from the static lists MemberRecord.allMembers and EnrollmentState.states, both read
 * at index 0.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.DependentSummaryAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.DependentSummaryAdapter2;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.MemberPlan;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance: bindViews and bindData use the argument objects without
 * null checks, so a fragment built without arguments fails as soon as its view is created.
 */
public class EnrollmentSummaryFragment extends Fragment {

    /**
     * Bundle keys for the seven newInstance arguments, in the order of its parameters; onCreate
     * reads them back with the same keys.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";
    public static final String ARG_PARAM4 = "param4";
    public static final String ARG_PARAM5 = "param5";
    public static final String ARG_PARAM6 = "param6";
    public static final String ARG_PARAM7 = "param7";
    /**
     * Premium figures arrive as display strings with comma separators; every use strips the commas
     * before parsing.
     */
    PremiumSummary enrolmentData;
    int sumInsuredDefault = 18000;
    TextView daysText, dateText, titleText, subTitleText, insuranceText, topUpLabelText,flexiLabelText, declarationText;
    View greyView,whiteView;
    private ArrayList<InsuredMember> baseMembers;
    private ArrayList<InsuredMember> topUpMembers;
    String planInfo = "";
    CheckBox termsCheckBox;
    View summarySeparator;
    View backButtonView;
    MyListView baseListView, topUpListView, flexiListView;
    TextView termsText, policyNameText, dayLabel, dateLabel;
    RelativeLayout topUpLayout,flexiLayout, baseLayout, termsLayout, policyTermsLayout,totalLayout;
    LinearLayout topUpPremiumLayout, gmcLayout, netPremiumLayout, topUpTaxLayout, gmcTotalLayout, totalBaseLayout, topUpLabelLayout,topSecondHalfLayout,topHalfLayout, baseLabelLayout,flexiLabelLayout,flexiPremiumLayout,flexiTaxLayout,tabLayout;
    TextView backButton, confirmButton;
    TextView baseSumButton, topUpSumButton, flexiButton;
    LinearLayout errorLayout;
    TextView errorText;
    ImageView termsCloseButton;
    /**
     * Proposal being enrolled; it supplies the days remaining, policy id, refund text and several
     * flags. The flags are compared with equalsIgnoreCase on the getter's result, so each flag
     * read here must be non-null.
     */
    Enrollment proposalDetails;
    String prudentTerms;
    Activity activity;
    int memberCount;
    /**
     * Shown together by TermsFetchTask and dismissed together by the terms close button.
     */
    PopupWindow termsPopup, fadePopup;
    /**
     * Shared between the background call and onPostExecute of both tasks: the network method
     * writes them and the main thread reads them. Only "SUCCESS" counts as success; any other
     * status is handled as failure, and responseText then carries the message to show or one of
     * the session-expiry texts.
     */
    String responseText = "", responseStatus = "";
    TextView policyTermsText, payableText, topUpTaxPercentText, flexiTaxPercentText, baseTaxPercentText, baseServiceTaxText, basePremiumText, topUpPremiumText, totalPayText, topUpServiceTaxText,flexiServiceTaxText,flexiPremiumText;
    WebView policyTermsWebView;
    String policyTerms;
    /**
     * Timer thread of the latest error banner, kept so the next showErrorBanner call can interrupt
     * it.
     */
    private Thread errorHideThread;
    private Spinner optionsSpinner;
    TextView gmcMessageText;
    /**
     * Filled at the start of bindData from the session and the proposal. Both network methods send
     * them, and they run only from click handlers attached after these are set.
     */
    String polHolderId, clientId, accessToken, imei, prId;
    ScrollView mainScrollView;
    /**
     * Text of the chosen spinner item, passed to every DependentSummaryAdapter2 built for the base
     * and top-up lists; it starts as the first spinner item.
     */
    String sumInsuredType = "SUM INSURED";
    /**
     * Premiums rounded to whole units with Math.round. The first premium block in bindData sets
     * them, and the second block reuses the base ones. netPremiumRounded stays 0 unless the
     * differential branch runs, and a positive value later opens the refund dialog.
     */
    int basePremiumRounded, baseServiceTaxRounded, topUpPremiumRounded, topUpServiceTaxRounded, totalPayRounded,netPremiumRounded;
    /**
     * Groups thousands with commas and shows no fraction digits; 12500.75 is shown as 12,501 under
     * DecimalFormat's default half-even rounding.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    /**
     * Built by submitEnrolment from a success reply; ConfirmEnrolmentTask reads getTenure() and
     * getRenewable() from it.
     */
    MemberPlan paymentInfo;
    /**
     * Set together from the payment parameters in submitEnrolment; merchantKeyAndAmount joins two
     * of them with a colon.
     */
    String merchantKey = "", merchantKeyAndAmount = "", paymentAmount = "";
    String paymentMessage = "";
    /**
     * These start empty, but onCreate replaces them with whatever the arguments hold, which may be
     * null. That is why bindData and the flexi tab check them for null.
     */
    private ArrayList<FlexiMember> flexiMembers = new ArrayList<>();
    private ArrayList<FlexiBenefit> flexiBenefits = new ArrayList<>();
    private String warningMessage = "";

    public EnrollmentSummaryFragment() {

    }

    /**
     * Packs all seven values into the argument Bundle so the system can restore them when it
     * recreates the fragment.
     */
    public static EnrollmentSummaryFragment newInstance(PremiumSummary enrolmentData, ArrayList<InsuredMember> baseMembers, ArrayList<InsuredMember> topUpMembers, Enrollment proposalDetails, ArrayList<FlexiMember> flexiMembers, ArrayList<FlexiBenefit> flexiBenefits, String warningMessage) {
        EnrollmentSummaryFragment fragment = new EnrollmentSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, enrolmentData);
        args.putSerializable(ARG_PARAM2, baseMembers);
        args.putSerializable(ARG_PARAM3, topUpMembers);
        args.putSerializable(ARG_PARAM4, proposalDetails);
        args.putSerializable(ARG_PARAM5, flexiMembers);
        args.putSerializable(ARG_PARAM6, flexiBenefits);
        args.putSerializable(ARG_PARAM7, warningMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments enrolmentData stays null and bindViews throws on it.
        if (getArguments() != null) {
            enrolmentData = (PremiumSummary) getArguments().getSerializable(ARG_PARAM1);
            baseMembers = (ArrayList<InsuredMember>) getArguments().getSerializable(ARG_PARAM2);
            topUpMembers = (ArrayList<InsuredMember>) getArguments().getSerializable(ARG_PARAM3);
            proposalDetails = (Enrollment) getArguments().getSerializable(ARG_PARAM4);
            // These literals equal ARG_PARAM5 and ARG_PARAM6.
            flexiMembers = (ArrayList<FlexiMember>) getArguments().getSerializable("param5");
            flexiBenefits = (ArrayList<FlexiBenefit>) getArguments().getSerializable("param6");
            // The value was stored with putSerializable but is read with getString, which works
            // because it is a String. A missing or null value gives null, which bindViews treats
            // as no warning.
            warningMessage = getArguments().getString(ARG_PARAM7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.newdesign, container, false);
        // bindViews must run first: bindData writes into the view fields that bindViews looks up.
        bindViews(rootView);
        bindData();
        return rootView;
    }

    /**
     * Looks up every view in the inflated layout and stores it in a field. Later code uses these
     * fields without null checks, so each id used here has to exist in R.layout.newdesign.
     */
    public void bindViews(View view) {
        daysText = view.findViewById(R.id.tvDays);
        dateText = view.findViewById(R.id.tvDate);
        titleText = view.findViewById(R.id.tvTitle);
        subTitleText = view.findViewById(R.id.tvSubTitle);
        insuranceText = view.findViewById(R.id.tvinsurance);
        topUpLabelText = view.findViewById(R.id.tvTopUpLable);
        flexiLabelText = view.findViewById(R.id.tvFlexiLable);
        declarationText = view.findViewById(R.id.tvdeclaration);
        mainScrollView = view.findViewById(R.id.svMain);
        policyNameText = view.findViewById(R.id.tvpolicyname);
        baseSumButton = view.findViewById(R.id.btnBaseSum);
        topUpSumButton = view.findViewById(R.id.btnTopSum);
        flexiButton = view.findViewById(R.id.btnFlexi);
        baseLayout = view.findViewById(R.id.rl_base);
        topUpLayout = view.findViewById(R.id.rl_topup);
        flexiLayout = view.findViewById(R.id.rl_flexi);
        summarySeparator = view.findViewById(R.id.viewSummarySeparator);
        errorLayout = view.findViewById(R.id.errorTextLayout);
        errorText = view.findViewById(R.id.txt_error);
        baseListView = (MyListView) view.findViewById(R.id.lvBase);
        topUpListView = (MyListView) view.findViewById(R.id.lvTopUp);
        flexiListView = (MyListView) view.findViewById(R.id.lvFlexi);
        backButton = view.findViewById(R.id.btnBack);
        backButtonView = view.findViewById(R.id.viewWhite_backbutton);
        confirmButton = view.findViewById(R.id.btnConfirm);
        termsText = view.findViewById(R.id.tvTermAndCondition);
        topUpPremiumLayout = view.findViewById(R.id.llTopUpPremium);
        gmcLayout = view.findViewById(R.id.llGMC);
        netPremiumLayout = view.findViewById(R.id.lr_netpremium);
        topUpTaxLayout = view.findViewById(R.id.llTopTax);
        totalLayout = view.findViewById(R.id.lltotal);
        totalBaseLayout = view.findViewById(R.id.tv_totalbaseprimium);
        greyView = view.findViewById(R.id.viewGrey);
        whiteView = view.findViewById(R.id.viewWhite);

        flexiPremiumLayout = view.findViewById(R.id.llFlexiPremium);
        flexiTaxLayout = view.findViewById(R.id.llFlexiTax);
        flexiPremiumText = view.findViewById(R.id.tvFlexiPremium);
        flexiTaxPercentText = view.findViewById(R.id.tvFlexiTaxPer);
        flexiServiceTaxText = view.findViewById(R.id.tvFlexiServiceTax);
        tabLayout = view.findViewById(R.id.rltab);
        topSecondHalfLayout = view.findViewById(R.id.ll_top_second_half);
        topHalfLayout = view.findViewById(R.id.rl_top_half_round);
        basePremiumText = view.findViewById(R.id.tvBasePremium);
        baseServiceTaxText = view.findViewById(R.id.tvBaseServiceTax);
        topUpPremiumText = view.findViewById(R.id.tvTopUpPremium);
        topUpServiceTaxText = view.findViewById(R.id.tvTopUpServiceTax);
        totalPayText = view.findViewById(R.id.tvTotalPay);
        payableText = view.findViewById(R.id.tvPayable);
        gmcMessageText = (TextView) view.findViewById(R.id.tvGMCMessage);
        // Read here, so enrolmentData must already have been set by onCreate.
        planInfo = enrolmentData.getEnrollmentMessage();
        baseTaxPercentText = view.findViewById(R.id.tvBaseTaxPer);
        topUpTaxPercentText = view.findViewById(R.id.tvTopUpTaxPer);
        dayLabel = (TextView) view.findViewById(R.id.tvDayLbl);
        dateLabel = (TextView) view.findViewById(R.id.tvDateLbl);
        gmcTotalLayout = view.findViewById(R.id.llgmctotalpremium);
        topUpLabelLayout = view.findViewById(R.id.lenearlayout_TopUpLable);
        flexiLabelLayout = view.findViewById(R.id.lenearlayout_Flexi);
        baseLabelLayout = view.findViewById(R.id.lenearlayout_baseLable);
        termsCheckBox = (CheckBox) view.findViewById(R.id.checkforterms);

        //Link for Terms Hyperlink
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method set just above lets the ClickableSpan from makeTermsSpannable
        // receive taps. BufferType.SPANNABLE keeps the spans on the text.
        termsText.setText(makeTermsSpannable("I have read and agree to the Terms & Conditions of the plan."), TextView.BufferType.SPANNABLE);

        // Only swaps the checkbox image. The confirm handler reads isChecked directly, so this
        // listener does not affect submission.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });


        // One typeface loaded from assets is shared by all the labels and buttons below;
        // createFromAsset fails if the font file is absent.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        errorText.setTypeface(tf);
        daysText.setTypeface(tf);
        dayLabel.setTypeface(tf);
        dateLabel.setTypeface(tf);
        dateText.setTypeface(tf);
        titleText.setTypeface(tf);
        subTitleText.setTypeface(tf);
        insuranceText.setTypeface(tf);
        topUpLabelText.setTypeface(tf);
        flexiLabelText.setTypeface(tf);
        declarationText.setTypeface(tf);
        termsText.setTypeface(tf);
        policyNameText.setTypeface(tf);
        baseSumButton.setTypeface(tf);
        topUpSumButton.setTypeface(tf);
        flexiButton.setTypeface(tf);
        confirmButton.setTypeface(tf);
        backButton.setTypeface(tf);
        policyNameText.setText("" + proposalDetails.getPolicyName());

        // The warning row is shown only for a non-null, non-empty message; otherwise it is removed
        // from the layout.
        if (warningMessage != null && !warningMessage.equalsIgnoreCase("")) {
            gmcMessageText.setVisibility(View.VISIBLE);
            gmcMessageText.setText(warningMessage);
        } else {
            gmcMessageText.setVisibility(View.GONE);
        }

        // The button text later decides the flow: ConfirmEnrolmentTask compares it
        // case-insensitively with "Pay now", and showPayNowDialog compares it with "Pay Now". A
        // flag of "Y" gives PAY NOW and anything else gives SUBMIT.
        if (proposalDetails.getAllowPaymentFlag().equalsIgnoreCase("Y")) {
            if (proposalDetails.getAllowPaymentFlag().equalsIgnoreCase("Y")) {
                confirmButton.setText("PAY NOW");
            } else {
                confirmButton.setText("SUBMIT");
            }
        } else {
            confirmButton.setText("SUBMIT");
        }

        optionsSpinner = view.findViewById(R.id.moreOptionsDropdown);
        // The chosen label text itself becomes sumInsuredType, so renaming an item changes the
        // value the adapters receive.
        String[] items = new String[]{"SUM INSURED", "Claim Approved Amount", "Balance Sum Insured"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.options_spinner_layout, items);
        optionsSpinner.setAdapter(adapter);
        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Repaints the selected label white, records its text, and rebuilds the base and
            // top-up lists with the new type. Android normally also reports the initial selection
            // once the spinner is laid out, so this can run right after bindData has filled the
            // lists.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                sumInsuredType = adapterView.getItemAtPosition(i).toString();

                // baseMembers is used without a null check, so it must be non-null; the top-up
                // list is null-checked first.
                if (baseMembers.size() > 0) {
                    DependentSummaryAdapter2 baseAdapter = new DependentSummaryAdapter2(getActivity(), baseMembers, "BASE", sumInsuredType);
                    baseListView.setAdapter(baseAdapter);
                }

                if (topUpMembers != null) {
                    if (topUpMembers.size() > 0) {
                        DependentSummaryAdapter2 topUpAdapter = new DependentSummaryAdapter2(getActivity(), topUpMembers, "TOPUP", sumInsuredType);
                        topUpListView.setAdapter(topUpAdapter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the views from the arguments and session data and attaches every click handler.
     * Several later blocks overwrite values set by earlier ones, so the order of the blocks
     * decides the final text, most of all for the total payable.
     */
    public void bindData() {

        // Ids and the token come from the first entry of the static MemberRecord.allMembers list,
        // which must be populated before this screen opens.
        polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        prId = proposalDetails.getPolicyId();
        // parseInt throws on an empty or non-numeric value, so the proposal must carry a whole
        // number of days. Zero or below counts as a closed window: for "0" the closed text is
        // shown and the two labels are hidden.
        memberCount = Integer.parseInt(proposalDetails.getDaysRemaining());

        if (memberCount <= 0) {
            daysText.setText("Enrolment Window Closed");

            daysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateText.setText("You are allowed to add only new members if plan allows.");
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dayLabel.setVisibility(View.GONE);
            dateLabel.setVisibility(View.GONE);
        } else {

            daysText.setText(proposalDetails.getDaysRemaining());
            dateText.setText("" + proposalDetails.getRatingDate());
            dayLabel.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // topUpMembers must be non-null here. A non-empty list shows the top-up tab and gives the
        // base tab the tab-style background; an empty list hides the top-up tab and button.
        if (topUpMembers.size() > 0) {
            topUpLayout.setVisibility(View.VISIBLE);
            topUpSumButton.setVisibility(View.VISIBLE);
            baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));

        } else {
            topUpSumButton.setVisibility(View.GONE);
            topUpLayout.setVisibility(View.GONE);
            baseLayout.setBackground(getResources().getDrawable(R.drawable.shadow_base_summary));
        }

        // Flexi members, when present, set the base tab background again, so the flexi background
        // wins when both extra tabs exist. A null list leaves the flexi views as the layout
        // declares them.
        if (flexiMembers != null) {
            if (flexiMembers.size() > 0) {
                flexiLayout.setVisibility(View.VISIBLE);
                flexiButton.setVisibility(View.VISIBLE);
                baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_addlaimwhite));
            } else {
                flexiLayout.setVisibility(View.GONE);
                flexiButton.setVisibility(View.GONE);
            }
        }

        // Commas are stripped before parsing, so "12,500.75" becomes "12500.75". The text "null"
        // or an empty string is mapped to "0" so that parseDouble does not throw; a total of zero
        // or below then takes the else branch.
        String gmcPremium = "" + enrolmentData.getTotalPremium().replace(",", "");
        if (gmcPremium.equalsIgnoreCase("null") || gmcPremium.equalsIgnoreCase("")) {
            gmcPremium = "0";
        }
        double gmcPmValue = Double.parseDouble(gmcPremium);
        // Entered only for a GMC total above zero. Otherwise the total layout stays visible but
        // the base breakdown and the grey view are hidden.
        if (gmcPremium != null && !gmcPremium.equalsIgnoreCase("") && !(gmcPmValue <= 0)) {
            if (gmcPremium.equalsIgnoreCase("null")) {
                greyView.setVisibility(View.INVISIBLE);
            }
            gmcTotalLayout.setVisibility(View.VISIBLE);

            topUpTaxPercentText.setText("GST @ " + enrolmentData.getServiceTaxPercent() + "%");
            baseTaxPercentText.setText("GST @ " + enrolmentData.getServiceTaxPercent() + "%");
            flexiTaxPercentText.setText("GST @ " + enrolmentData.getFlexiServiceTaxPercent() + "%");
            // Each amount is used twice: the rounded int is kept in a field for later blocks, and
            // the display formats the unrounded double. For "1,049.5" the field gets 1050 and the
            // display shows 1,050. A parse failure ends the block at that amount, and the
            // remaining fields keep their previous values.
            try {
                String basePremiumVal = "" + enrolmentData.getPremiumValue().replace(",", "");
                double basePremiumDouble = Double.parseDouble(basePremiumVal);
                basePremiumRounded = (int) Math.round(basePremiumDouble);
                basePremiumText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                basePremiumVal = "" + enrolmentData.getServiceTax().replace(",", "");
                basePremiumDouble = Double.parseDouble(basePremiumVal);
                baseServiceTaxRounded = (int) Math.round(basePremiumDouble);
                baseServiceTaxText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                basePremiumVal = "" + enrolmentData.getTopUpPremiumValue().replace(",", "");
                basePremiumDouble = Double.parseDouble(basePremiumVal);
                topUpPremiumRounded = (int) Math.round(basePremiumDouble);
                topUpPremiumText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                basePremiumVal = "" + enrolmentData.getTopUpServiceTax().replace(",", "");
                basePremiumDouble = Double.parseDouble(basePremiumVal);
                topUpServiceTaxRounded = (int) Math.round(basePremiumDouble);
                topUpServiceTaxText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                basePremiumVal = "" + enrolmentData.getTotalPremium().replace(",", "");
                basePremiumDouble = Double.parseDouble(basePremiumVal);
                totalPayRounded = (int) Math.round(basePremiumDouble);
                totalPayText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                // With the differential flag "N" the net-payable row is removed. Otherwise the net
                // amount is parsed from getFileName() of the proposal, and only a negative value
                // removes the row. "-250" gives -250 and hides it, while "1,200" gives 1200 and
                // shows 1,200.
                if (proposalDetails.getDifferentialPremiumFlag().equalsIgnoreCase("N")) {
                    gmcLayout.setVisibility(View.GONE);
                    netPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                } else {
                    double basePremiumNetValue = Double.parseDouble("" + proposalDetails.getFileName().replace(",", ""));
                    netPremiumRounded = (int) Math.round(basePremiumNetValue);
                    if (netPremiumRounded < 0) {
                        gmcLayout.setVisibility(View.GONE);
                        netPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                    } else {
                        payableText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(netPremiumRounded));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            gmcTotalLayout.setVisibility(View.VISIBLE);
            totalBaseLayout.setVisibility(View.GONE);
            greyView.setVisibility(View.INVISIBLE);
        }

        // This uses the same "null"/empty-to-"0" mapping as the GMC total and runs whether or not
        // the first block did. For a positive top-up premium it rewrites the base rows from the
        // rounded fields, so they show whole numbers formatted from ints.
        String topUpPremium = "" + enrolmentData.getTopUpPremiumValue().replace(",", "");
        if (topUpPremium.equalsIgnoreCase("null") || topUpPremium.equalsIgnoreCase("")) {
            topUpPremium = "0";
        }
        double topUpPmValue = Double.parseDouble(topUpPremium);
        if (topUpPremium != null && !topUpPremium.equalsIgnoreCase("") && !(topUpPmValue <= 0)) {
            if (topUpPremium.equalsIgnoreCase("null")) {
            }
            topUpPremiumLayout.setVisibility(View.VISIBLE);
            topUpTaxPercentText.setText("GST @ " + enrolmentData.getServiceTaxPercent() + "%");
            baseTaxPercentText.setText("GST @ " + enrolmentData.getServiceTaxPercent() + "%");
            // basePremiumRounded and baseServiceTaxRounded are set only by the first block; if the
            // GMC total was zero they are still 0 and are shown as 0.
            basePremiumText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumRounded));
            baseServiceTaxText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(baseServiceTaxRounded));

            try {
                String basePremiumVal = "" + enrolmentData.getTopUpPremiumValue().replace(",", "");
                double basePremiumDouble = Double.parseDouble(basePremiumVal);
                topUpPremiumRounded = (int) Math.round(basePremiumDouble);
                topUpPremiumText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                basePremiumVal = "" + enrolmentData.getTopUpServiceTax().replace(",", "");
                basePremiumDouble = Double.parseDouble(basePremiumVal);
                topUpServiceTaxRounded = (int) Math.round(basePremiumDouble);
                topUpServiceTaxText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // totalPayRounded is the rounded GMC total from the first block, so the total row
            // still leaves out the top-up here; the top-up visibility block further down may
            // replace it.
            totalPayText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(totalPayRounded));
            if (proposalDetails.getDifferentialPremiumFlag().equalsIgnoreCase("N")) {
                gmcLayout.setVisibility(View.GONE);

            } else {
                // Unlike the first block, zero also hides the net row here (the test is <= 0). The
                // rounded value is local, so netPremiumRounded keeps what the first block set.
                double basePremiumNetValue = Double.parseDouble("" + proposalDetails.getFileName().replace(",", ""));
                int premiumValueRound = (int) Math.round(basePremiumNetValue);
                if (premiumValueRound <= 0) {
                    gmcLayout.setVisibility(View.GONE);

                } else {
                    payableText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(premiumValueRound));
                }

            }
        } else {
            topUpPremiumLayout.setVisibility(View.GONE);
        }

        // The refund dialog depends only on netPremiumRounded from the first premium block. With
        // flag "Y" and a net of 300, the message opens as soon as the view is built.
        if (proposalDetails.getDifferentialPremiumFlag().equalsIgnoreCase("Y")) {
            if (netPremiumRounded > 0) {
                showMessageDialog("" + proposalDetails.getRefundMessage());
            }

        }


        // The base list is filled whatever the top-up state is; baseMembers must be non-null.
        if (baseMembers.size() > 0) {
            DependentSummaryAdapter2 baseAdapter = new DependentSummaryAdapter2(getActivity(), baseMembers, "BASE", sumInsuredType);
            baseListView.setAdapter(baseAdapter);
        }

        // Shown when either part is visible and hidden only for "False" together with "N". Any
        // other combination, such as an unexpected Visible value with "N", keeps the layout's
        // default visibility.
        if (enrolmentData.getVisible().equalsIgnoreCase("True") || enrolmentData.getTopUpVisible().equalsIgnoreCase("Y")) {
            totalLayout.setVisibility(View.VISIBLE);
        } else if (enrolmentData.getVisible().equalsIgnoreCase("False") && enrolmentData.getTopUpVisible().equalsIgnoreCase("N")) {
            totalLayout.setVisibility(View.GONE);
        }

        try {
            // Both branches hide the top-up label, and the adapter is set only for a non-empty
            // list. Exceptions are only printed, so a failure here does not stop the rest of
            // bindData.
            if (topUpMembers != null && topUpMembers.size() > 0) {

                topUpLabelText.setVisibility(View.GONE);
                topUpLabelLayout.setVisibility(View.GONE);
                DependentSummaryAdapter2 topUpAdapter = new DependentSummaryAdapter2(getActivity(), topUpMembers, "TOPUP", sumInsuredType);
                topUpListView.setAdapter(topUpAdapter);
            } else {
                topUpLabelText.setVisibility(View.GONE);
                topUpLabelLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Makes the top-up tab active: it gets the white background, the base and flexi tabs get
        // the inactive style, and only the top-up label row stays visible. With no top-up members
        // it instead hides the top-up tab and the summary separator and shows the empty-state
        // label.
        topUpSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (topUpMembers != null && topUpMembers.size() > 0) {

                        topUpLabelText.setVisibility(View.GONE);
                        topUpLabelLayout.setVisibility(View.VISIBLE);
                        baseLabelLayout.setVisibility(View.GONE);
                        flexiLabelText.setVisibility(View.GONE);
                        flexiLabelLayout.setVisibility(View.GONE);
                        baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));
                        flexiLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
                        topUpLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
                        DependentSummaryAdapter2 topUpAdapter = new DependentSummaryAdapter2(getActivity(), topUpMembers, "TOPUP", sumInsuredType);
                        topUpListView.setAdapter(topUpAdapter);
                    } else {
                        baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));
                        topUpLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
                        topUpLayout.setVisibility(View.GONE);
                        summarySeparator.setVisibility(View.GONE);
                        topUpLabelText.setVisibility(View.VISIBLE);
                        topUpLabelLayout.setVisibility(View.VISIBLE);
                        baseLabelLayout.setVisibility(View.GONE);
                        flexiLabelText.setVisibility(View.GONE);
                        flexiLabelLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The base tab is switched by visibility and background alone. Its adapter is set in
        // bindData and by the spinner, so nothing is rebuilt here.
        baseSumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    topUpLabelText.setVisibility(View.GONE);
                    topUpLabelLayout.setVisibility(View.GONE);
                    flexiLabelText.setVisibility(View.GONE);
                    flexiLabelLayout.setVisibility(View.GONE);
                    baseLabelLayout.setVisibility(View.VISIBLE);
                    topUpLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
                    flexiLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
                    baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_addlaimwhite));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The flexi list is built only when this tab is tapped. It uses DependentSummaryAdapter
        // rather than the ...2 variant and does not take sumInsuredType. An empty or null list
        // hides the flexi tab and shows its empty label.
        flexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (flexiMembers != null && flexiMembers.size() > 0) {

                        flexiLabelText.setVisibility(View.GONE);
                        flexiLabelLayout.setVisibility(View.VISIBLE);
                        topUpLabelLayout.setVisibility(View.GONE);
                        baseLabelLayout.setVisibility(View.GONE);
                        baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));
                        topUpLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
                        flexiLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
                        DependentSummaryAdapter flexiAdapter = new DependentSummaryAdapter(getActivity(), flexiMembers, "FLEXI MEMBER");
                        flexiListView.setAdapter(flexiAdapter);
                    } else {
                        flexiLayout.setVisibility(View.GONE);
                        baseLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));
                        topUpLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
                        flexiLabelText.setVisibility(View.VISIBLE);
                        flexiLabelLayout.setVisibility(View.VISIBLE);
                        topUpLabelLayout.setVisibility(View.GONE);
                        baseLabelLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The total row is written in this order: the GMC total from the first block, then the
        // getTotalPremium sum for a visible top-up, then the flexi total for visible flexi, so the
        // last one that applies is shown. getTotalPremium parses three strings without the "null"
        // mapping used above, so they must be numeric when the top-up is visible.
        if (enrolmentData.getTopUpVisible().equalsIgnoreCase("Y")) {
            // A sum of "1791.00" becomes 1791 and is shown as 1,791.
            int premiumValue = (int) Math.round(Double.parseDouble(getTotalPremium()));
            totalPayText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(premiumValue));
            topUpPremiumLayout.setVisibility(View.VISIBLE);
            topUpTaxLayout.setVisibility(View.VISIBLE);
        } else {
            topUpPremiumLayout.setVisibility(View.GONE);
            topUpTaxLayout.setVisibility(View.GONE);
        }

        // A null flexi flag is handled like "N": both flexi rows are removed.
        if (enrolmentData.getFlexiVisible() != null) {
            if (enrolmentData.getFlexiVisible().equalsIgnoreCase("Y")) {
                flexiPremiumLayout.setVisibility(View.VISIBLE);
                flexiTaxLayout.setVisibility(View.VISIBLE);

                try {
                    // The flexi total replaces the total payable outright, and the flexi premium
                    // and tax rows show their own amounts. A parse failure leaves the rows after
                    // it unset.
                    String basePremiumVal = "" + enrolmentData.getFlexiTotalPremium().replace(",", "");
                    int premiumValue = (int) Math.round(Double.parseDouble(basePremiumVal));
                    totalPayText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(premiumValue));

                    basePremiumVal = "" + enrolmentData.getFlexiPremiumValue().replace(",", "");
                    double basePremiumDouble = Double.parseDouble(basePremiumVal);
                    flexiPremiumText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));

                    basePremiumVal = "" + enrolmentData.getFlexiServiceTax().replace(",", "");
                    basePremiumDouble = Double.parseDouble(basePremiumVal);
                    flexiServiceTaxText.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(basePremiumDouble));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                flexiPremiumLayout.setVisibility(View.GONE);
                flexiTaxLayout.setVisibility(View.GONE);
            }
        } else {
            flexiPremiumLayout.setVisibility(View.GONE);
            flexiTaxLayout.setVisibility(View.GONE);
        }

        // Returns to an earlier enrolment step by starting GmcEnrollmentActivity with a POSITION
        // and the list for that step, checked on the first EnrollmentState entry in this order:
        // top-up members give 4, the top-up list gives 3, base members give 2, and none of them
        // gives 0. finishAffinity closes this task's activities. backButton below repeats the same
        // routing, so both must be changed together.
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EnrollmentState.states.get(0).getTopUpMembers() != null
                        && EnrollmentState.states.get(0).getTopUpMembers().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", proposalDetails);
                    bundle.putInt("POSITION", 4);
                    bundle.putSerializable("TOPUPCUST", EnrollmentState.states.get(0).getTopUpMembers());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else if (EnrollmentState.states.get(0).getTopUpList() != null
                        && EnrollmentState.states.get(0).getTopUpList().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", proposalDetails);
                    bundle.putInt("POSITION", 3);
                    bundle.putSerializable("TOPUP", EnrollmentState.states.get(0).getTopUpList());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else if (EnrollmentState.states.get(0).getBaseMembers() != null
                        && EnrollmentState.states.get(0).getBaseMembers().size() > 0) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putInt("POSITION", 2);
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putSerializable("BASECUST", EnrollmentState.states.get(0).getBaseMembers());
                    Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    mIntent.putExtra("from", "fromprudent");
                    mIntent.putExtras(mBundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putInt("POSITION", 0);
                    Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    mIntent.putExtra("from", "fromprudent");
                    mIntent.putExtras(mBundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finishAffinity();
                }
            }
        });

        // Same routing as backButtonView above, attached to the back text itself.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                if (EnrollmentState.states.get(0).getTopUpMembers() != null
                        && EnrollmentState.states.get(0).getTopUpMembers().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", proposalDetails);
                    bundle.putInt("POSITION", 4);
                    bundle.putSerializable("TOPUPCUST", EnrollmentState.states.get(0).getTopUpMembers());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else if (EnrollmentState.states.get(0).getTopUpList() != null
                        && EnrollmentState.states.get(0).getTopUpList().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", proposalDetails);
                    bundle.putInt("POSITION", 3);
                    bundle.putSerializable("TOPUP", EnrollmentState.states.get(0).getTopUpList());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else if (EnrollmentState.states.get(0).getBaseMembers() != null
                        && EnrollmentState.states.get(0).getBaseMembers().size() > 0) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putInt("POSITION", 2);
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putSerializable("BASECUST", EnrollmentState.states.get(0).getBaseMembers());
                    Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    mIntent.putExtra("from", "fromprudent");
                    mIntent.putExtras(mBundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PD", proposalDetails);
                    mBundle.putInt("POSITION", 0);
                    Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    mIntent.putExtra("from", "fromprudent");
                    mIntent.putExtras(mBundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finishAffinity();
                }
            }
        });

        // Submission needs the terms box ticked and an available network. Without the tick the
        // error banner explains why; without a network a message is shown and nothing is sent.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!termsCheckBox.isChecked()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please read and accept the Terms and Conditions before confirming the policy details.");
                    showErrorBanner();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new ConfirmEnrolmentTask().execute();
                    } else {
                        AppUtils.showMessage(getActivity(), "Internet Connection Not Available.");
                    }
                }
            }
        });

        // A proposal type of "ES" gets the sponsored colour set and any other type gets the
        // voluntary set; the same five views are tinted in both cases.
        if (proposalDetails.getPrType().equalsIgnoreCase("ES")) {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(tabLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
        } else {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(tabLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
        }
    }

    /**
     * Plain message dialog whose OK only dismisses it. Any exception while building or showing it
     * is swallowed, so nothing appears when the activity can no longer show dialogs.
     */
    public void showMessageDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();

        } catch (Exception e) {
        }
    }

    /**
     * Runs submitEnrolment off the main thread behind a progress dialog that cannot be cancelled,
     * then routes the result. The dialog is built when the task object is created, so the task
     * must be created while the fragment is attached. Results travel through the shared fields;
     * doInBackground always returns null.
     */
    public class ConfirmEnrolmentTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(
                getActivity());

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            submitEnrolment();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // If the fragment has lost its activity, the result is dropped and the progress dialog
            // is left as it is.
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On success a refund flag of "Y" in paymentInfo takes priority and shows the
                // refund message. Otherwise the button text chooses between the pay-now path and a
                // plain success dialog.
                if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                    String btnText = "" + confirmButton.getText().toString();
                    if (paymentInfo.getTenure().equalsIgnoreCase("Y")) {
                        showSuccessDialog("" + paymentInfo.getRenewable());
                    } else if (btnText.equalsIgnoreCase("Pay now")) {
                        try {
                            // With the mapping flag "Y" the user is told about the extra benefits.
                            // That dialog's OK only closes it on this path, because its own check
                            // skips the Pay Now text. Otherwise step 7 of GmcEnrollmentActivity
                            // opens.
                            if(proposalDetails.getMappingFlag().equalsIgnoreCase("Y"))
                            {
                                showPayNowDialog("You are now eligible to enroll for additional voluntary benefits.");
                            }
                            else {
                                Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                                intent.putExtra("POSITION", 7);
                                intent.putExtra("from", "fromprudent");
                                intent.putExtra("PD", proposalDetails);
                                startActivity(intent);
                                getActivity().finishAffinity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showSuccessDialog("Enrolment Successfully Done");
                    }
                } else {
                    // These two exact service texts mark the session unverified and send the user
                    // to DemoActivity with the expiry flag and the message. contentEquals is
                    // case-sensitive, unlike the equalsIgnoreCase checks elsewhere. Any other
                    // failure text is shown in the error banner.
                    if (responseText.contentEquals("Illigle Access.") || (responseText.contentEquals("Session TimeOut"))) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent mIntent = new Intent(getActivity(), DemoActivity.class);
                        mIntent.putExtra("from", "fromprudent");
                        mIntent.putExtra("isSessionTimout", true);
                        mIntent.putExtra("msg", responseText);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseText);
                        showErrorBanner();
                    }
                }
            }
        }
    }

    /**
     * Results of activities started from this screen are not used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Runs on the background thread of TermsFetchTask. It sends the session ids and the fixed type
     * "GMC" as a JSON string through SoapClient, then leaves the outcome in responseStatus and
     * responseText and the two encoded texts in policyTerms and prudentTerms. A reply holding
     * "requeststatus" is a service error, and its first errormessage becomes responseText.
     */
    public String fetchTermsAndConditions() {
        try {
            String keys[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "pol_type"};
            String values[] = {"" + clientId, "" + polHolderId, "" + accessToken, "" + prId, "GMC"};
            String commonStringRequest = "" + AppUtils.buildJson(keys, values);
            String url = AppUtils.getServiceUrl(getActivity());
            String operationName = "GetTermsAndCondtion";
            String[] parameterNames = new String[]{"JsonString", "Key", "IMEINO"};
            String[] parameterValue = new String[]{"" + commonStringRequest, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = operationName;
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValue;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            responseText = client.callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "TermsAndCondtion Decrypted Response : " + responseText);
            }
            // A null reply or the text "Network Error" counts as a failed call. A valid reply is
            // parsed twice: once to look for the error array, and again for the TermsAndConditons
            // object, whose key names must match the service's spelling.
            if (responseText != null && !responseText.equalsIgnoreCase("Network Error")) {
                JSONObject errorJsonObj = new JSONObject(responseText);
                if (errorJsonObj.has("requeststatus")) {

                    JSONArray reqStatusObj = errorJsonObj.getJSONArray("requeststatus");
                    responseStatus = "Failed";
                    responseText = reqStatusObj.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject responseStatusJsonObject1 = new JSONObject(responseText);
                    JSONObject userDetailJsonObject1 = (responseStatusJsonObject1).getJSONObject("TermsAndConditons");
                    // Each text is stored only when its key is present, so a missing key leaves
                    // the value from an earlier fetch in the field.
                    if (userDetailJsonObject1.has("PolicyTerms")) {
                        policyTerms = userDetailJsonObject1.getString("PolicyTerms");
                    }
                    if (userDetailJsonObject1.has("PrudentTerms")) {
                        prudentTerms = userDetailJsonObject1.getString("PrudentTerms");
                    }
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStatus;
    }

    /**
     * Builds the agreement sentence with a tappable, dark grey (70, 70, 70) part. A tap starts
     * TermsFetchTask when a network is available and otherwise shows the no-connection message.
     */
    public SpannableStringBuilder makeTermsSpannable(String textString) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(textString);

        int color = Color.rgb(70, 70, 70);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // Indices 29 to 47 cover exactly the words "Terms & Conditions" in the sentence passed
        // from bindViews; a different sentence needs new offsets for both spans.
        String sub = textString.substring(29, 47);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new TermsFetchTask().execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }

        }, 29, 47, 1);
        spanTxt.setSpan(colorSpan, 29, 47, 1);
        return spanTxt;
    }

    /**
     * Brings the error layout above its siblings and hides it again after three seconds with a
     * short upward slide. The delay runs on a plain thread, and the hide is posted back to the UI
     * thread.
     */
    public void showErrorBanner() {
        errorLayout.bringToFront();
        // Each call starts its own timer. An earlier timer is interrupted first, so it cannot hide
        // a repeated error sooner.
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        synchronized (this) {
                            // wait on the thread's own monitor gives a 3000 ms delay that an
                            // interrupt can end early; it then lands in the InterruptedException
                            // handler and skips the hide.
                            wait(3000);

                            // getActivity() returns null once the fragment is detached; the
                            // NullPointerException is caught below and the banner simply stays.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view slides 45 pixels up over one second while being set
                                    // to GONE.
                                    Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                                            -45.0f);
                                    animation.setDuration(1000);
                                    errorLayout.setAnimation(animation);
                                    errorLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                } catch (InternalError ex) {
                    ex.printStackTrace();
                } finally {
                }
            }
        };
        errorHideThread.start();
    }

    /**
     * Marks the shared enrolment state as having a popup open, inflates the terms layout and shows
     * it centred. The close button dismisses this popup and fadePopup and clears the flag, so
     * showFadePopup must run first, as TermsFetchTask does.
     */
    public void showTermsPopup(String policy, String prudent) {
        EnrollmentState.states.get(0).setPopupOpen(true);
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.termandcondition_popup, null);
        policyTermsText = (TextView) popupView.findViewById(R.id.txtPolicyTerms);
        policyTermsWebView = (WebView) popupView.findViewById(R.id.webPolicyTermsDetails);
        policyTermsWebView.getSettings().setJavaScriptEnabled(true);
        termsCloseButton = (ImageView) popupView.findViewById(R.id.TnCclose);
        policyTermsLayout = (RelativeLayout) popupView.findViewById(R.id.PolicyTnCLayout);
        termsLayout = (RelativeLayout) popupView.findViewById(R.id.TnCLayout);
        // The popup is created focusable and then made non-focusable, and update() applies that
        // change to the window already shown.
        termsPopup = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        termsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        termsPopup.setFocusable(false);
        termsPopup.update();

        // Only the policy text is loaded. It is rendered as UTF-8 HTML from the decoded string,
        // and only when non-null and non-empty; otherwise the policy section keeps its layout
        // visibility.
        if (policy != null && !policy.equalsIgnoreCase("")) {
            policyTermsLayout.setVisibility(View.VISIBLE);
            policyTermsWebView.loadDataWithBaseURL("", policy, "text/html", "UTF-8", "");
        }
        termsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsPopup.dismiss();
                fadePopup.dismiss();
                EnrollmentState.states.get(0).setPopupOpen(false);
            }
        });
        termsPopup.setOutsideTouchable(true);
    }

    /**
     * Covers the window with a full-size popup placed behind the terms popup that is shown next.
     * It is not touchable, so touches pass through it. The instance is kept in fadePopup for the
     * close handler.
     */
    public PopupWindow showFadePopup() {

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fadePopupView = layoutInflater.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(
                fadePopupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, false);

        fadePopup.showAtLocation(fadePopupView, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        fadePopup.setTouchable(false);
        return fadePopup;
    }

    /**
     * Same pattern as ConfirmEnrolmentTask: a progress dialog, fetchTermsAndConditions in the
     * background, and results read from the shared fields in onPostExecute.
     */
    public class TermsFetchTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(
                getActivity());

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result is ignored; onPostExecute reads the fields this call sets.
            fetchTermsAndConditions();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                try {
                    // Success also needs a non-empty responseText, which on success still holds
                    // the raw reply.
                    if (responseStatus.equalsIgnoreCase("SUCCESS") && !responseText.equalsIgnoreCase("")) {
                        byte[] policyTermsData = null;
                        String policyTermsDecoded = null;
                        String prudentTermsDecoded = null;
                        byte[] data = null;
                        if (policyTerms != null) {
                            // Both texts arrive Base64-encoded and are decoded to UTF-8 strings. A
                            // null field leaves its decoded value null, and showTermsPopup then
                            // shows no policy text.
                            policyTermsData = Base64.decode(policyTerms, Base64.DEFAULT);
                            try {
                                policyTermsDecoded = new String(policyTermsData, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (prudentTerms != null) {
                            data = Base64.decode(prudentTerms, Base64.DEFAULT);
                            try {
                                prudentTermsDecoded = new String(data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // The fade overlay is shown first so the terms popup sits above it and the
                        // close handler finds fadePopup set.
                        showFadePopup();
                        showTermsPopup(policyTermsDecoded, prudentTermsDecoded);
                    } else {
                        if (responseText.contentEquals("Illigle Access.") || (responseText.contentEquals("Session TimeOut"))) {
                            MemberRecord.allMembers.get(0).setVerified(false);
                            Intent mIntent = new Intent(getActivity(), DemoActivity.class);
                            mIntent.putExtra("from", "fromprudent");
                            mIntent.putExtra("isSessionTimout", true);
                            mIntent.putExtra("msg", responseText);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mIntent);
                            getActivity().finish();
                            getActivity().finishAffinity();
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("" + responseText);
                            showErrorBanner();
                        }
                    }
                    // The progress dialog is dismissed after either outcome and also in the catch,
                    // but the session-expiry path has already finished the activity by the time
                    // this runs.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

    }

    /**
     * Adds the GMC total, the top-up premium and the top-up tax, rounding each to a whole number
     * first, and returns the sum with two decimals. "1,200.40", "500.50" and "90.2" become 1200 +
     * 501 + 90 = 1791, returned as "1791.00". Locale.US keeps the dot separator, so callers can
     * read the result back with parseDouble. A non-numeric input throws.
     */
    public String getTotalPremium() {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        float totalPremium = (float) Math.round(Float.parseFloat((enrolmentData.getTotalPremium().replace(",", ""))))
                + (float) Math.round(Float.parseFloat((enrolmentData.getTopUpPremiumValue().replace(",", ""))))
                + (float) Math.round(Float.parseFloat((enrolmentData.getTopUpServiceTax().replace(",", ""))));

        return String.format(Locale.US, "%.2f", totalPremium);
    }

    /**
     * Shows msg with an OK button. OK opens step 7 of GmcEnrollmentActivity and closes the task's
     * activities only when the confirm button does not read Pay Now; otherwise it just closes the
     * dialog. Exceptions while building the dialog are swallowed.
     */
    public void showPayNowDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int id) {
                    String btnText = "" + confirmButton.getText().toString();
                    if (!btnText.equalsIgnoreCase("Pay Now")) {
                        Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        mIntent.putExtra("POSITION", 7);
                        mIntent.putExtra("from", "fromprudent");
                        mIntent.putExtra("PD", proposalDetails);
                        startActivity(mIntent);
                        getActivity().finishAffinity();
                    }
                }
            }).show();

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the background thread of ConfirmEnrolmentTask and leaves its outcome in
     * responseStatus, responseText and paymentInfo. It picks the amount, calls
     * AddConfirmEnrollWithFlexi with the flexi JSON when flexi is visible and AddConfirmEnroll
     * when the flexi flag is null, then parses the reply. Any exception, JSON or otherwise, ends
     * as "Failed" with the text "Error Occured.".
     */
    public void submitEnrolment() {
        try {
            String premiumVal = "";
            // The amount follows the same precedence as the total row in bindData: the flexi
            // total, then the top-up sum, then the GMC total.
            if (enrolmentData.getTopUpVisible().equalsIgnoreCase("Y")) {
                premiumVal = getTotalPremium();
            } else {
                premiumVal = "" + enrolmentData.getTotalPremium().replace(",", "");
            }
            // With flexi benefits the flexi total is sent instead
            String totalAmount = enrolmentData.getFlexiVisible() != null && enrolmentData.getFlexiVisible().equalsIgnoreCase("Y")
                    ? enrolmentData.getFlexiTotalPremium().replace(",", "") : premiumVal;
            // The cast drops the fraction instead of rounding: "1791.00" gives 1791 and "1234.99"
            // gives 1234.
            int premiumValue = (int) Double.parseDouble(totalAmount);
            if (enrolmentData.getFlexiVisible() != null) {
                if (enrolmentData.getFlexiVisible().equalsIgnoreCase("Y")) {
                    String fleBenJsonArray = toFlexiBenefitJson(flexiBenefits);
                    Log.e("FlexiBenDtl : ", "" + fleBenJsonArray);
                    String flxenJsonArray = toFlexiMembersJson(flexiMembers);
                    Log.e("FlexiMemDtl: ", "" + flxenJsonArray);

                    // The request JSON carries the ids, the GMC tax percent and the whole-number
                    // amount; both operations use the same keys.
                    String keys[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "tax_perc", "total_Amt"};
                    String values[] = {"" + clientId, "" + polHolderId, "" + accessToken, "" + prId, "" + enrolmentData.getServiceTaxPercent(), "" + premiumValue};
                    String commonStringRequest = "" + AppUtils.buildJson(keys, values);
                    String url = AppUtils.getServiceUrl(getActivity());
                    String operationName = "AddConfirmEnrollWithFlexi";
                    String[] parameterNames = new String[]{"JsonString", "FlexiBenDtl", "FlexiMember", "Key", "IMEINO"};
                    String[] parameterValue = new String[]{"" + commonStringRequest, "" + flxenJsonArray, "" + fleBenJsonArray, AppConstants.SERVICE_KEY, "000000"};
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.methodName = operationName;
                    serviceRequest.paramNames = parameterNames;
                    serviceRequest.paramValues = parameterValue;
                    serviceRequest.requestType = 0;
                    SoapClient client = new SoapClient(url);
                    responseText = client.callService(serviceRequest);
                }
            } else {
                String keys[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "tax_perc", "total_Amt"};
                String values[] = {"" + clientId, "" + polHolderId, "" + accessToken, "" + prId, "" + enrolmentData.getServiceTaxPercent(), "" + premiumValue};
                String commonStringRequest = "" + AppUtils.buildJson(keys, values);
                String url = AppUtils.getServiceUrl(getActivity());
                String operationName = "AddConfirmEnroll";
                String[] parameterNames = new String[]{"JsonString", "Key", "IMEINO"};
                String[] parameterValue = new String[]{"" + commonStringRequest, AppConstants.SERVICE_KEY, "000000"};
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.methodName = operationName;
                serviceRequest.paramNames = parameterNames;
                serviceRequest.paramValues = parameterValue;
                serviceRequest.requestType = 0;
                SoapClient client = new SoapClient(url);
                responseText = client.callService(serviceRequest);
            }
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "get Confirm gmc response " + responseText);
            }
            // An error reply is recognised by the text "requeststatus" anywhere in it and is then
            // parsed for its first errormessage. responseStatus then holds a value other than
            // "SUCCESS", which onPostExecute treats as failure.
            if (responseText != null && !responseText.equalsIgnoreCase("Network Error")) {
                if (responseText.contains("requeststatus")) {
                    JSONObject errorJsonObj = new JSONObject(responseText);
                    JSONArray reqStatusObj = errorJsonObj.getJSONArray("requeststatus");
                    responseStatus = "Falied";
                    responseText = reqStatusObj.getJSONObject(0).getString("errormessage");
                } else {
                    // A success reply is a JSON array whose first object holds RespaonseStatus,
                    // spelled as the service sends it; its errormessage becomes responseText even
                    // on success.
                    JSONObject responseStatusJsonObject1 = new JSONArray(responseText).getJSONObject(0);
                    responseStatus = "SUCCESS";
                    responseText = responseStatusJsonObject1
                            .getJSONObject("RespaonseStatus").getString("errormessage");

                    // A fresh MemberPlan holds the refund and payment data: is_Refund goes into
                    // tenure and refundmessage into renewable, which onPostExecute reads.
                    paymentInfo = new MemberPlan();
                    if (responseStatusJsonObject1.has("RefundPremium")) {
                        JSONObject refundPremium = responseStatusJsonObject1.getJSONObject("RefundPremium");
                        paymentInfo.setTenure(refundPremium.getString("is_Refund"));
                        paymentInfo.setRenewable(refundPremium.getString("refundmessage"));
                    }

                    // The payment-gateway parameters are copied into general MemberPlan setters,
                    // and only this block defines which setter holds which field, so any reader of
                    // paymentInfo must use the same mapping. An empty object leaves them unset.
                    if (responseStatusJsonObject1.has("PGRequestParameter")) {
                        JSONObject jsonObj = responseStatusJsonObject1.getJSONObject("PGRequestParameter");
                        if (jsonObj.length() > 0) {
                            paymentInfo.setPlanId("" + jsonObj.getString("MerchantKey"));
                            paymentInfo.setProductCode("" + jsonObj.getString("Amount"));
                            paymentInfo.setProductName("" + jsonObj.getString("Email"));
                            merchantKey = paymentInfo.getPlanId();
                            paymentAmount = paymentInfo.getProductName();
                            merchantKeyAndAmount = merchantKey + ":" + paymentAmount;
                            paymentInfo.setSumAssured("" + merchantKeyAndAmount);
                            paymentInfo.setEnabled("" + jsonObj.getString("ProductInfo"));
                            paymentInfo.setMinAge("" + jsonObj.getString("FirstName"));
                            paymentInfo.setMaxAge("" + jsonObj.getString("Phone"));
                            paymentInfo.setMinSum("" + jsonObj.getString("TransactionID"));
                            paymentInfo.setMaxSum("https://payuresponse.firebaseapp.com/success");
                            paymentInfo.setWaitingPeriod("https://payuresponse.firebaseapp.com/failure");
                            // The labels udf1 to udf5 are stored as fixed strings, not read from
                            // the reply.
                            paymentInfo.setDeductible("udf1");
                            paymentInfo.setCopay("udf2");
                            paymentInfo.setRoomRent("udf3");
                            paymentInfo.setNetwork("udf4");
                            paymentInfo.setRemark("udf5");
                            paymentInfo.setCategory("" + jsonObj.getString("Salt"));
                        }
                    }
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseText = "Error Occured.";
        }
    }

    /**
     * Turns each benefit into a JSON object under the service's key names, some of which contain
     * spaces, and keeps only those whose opt flag is "Y" in any case. Benefits flagged Y, N and y
     * give an array of two objects. A JSONException stops the loop and returns what was added so
     * far. A null opt flag throws, and submitEnrolment reports the failure.
     */
    private String toFlexiBenefitJson(ArrayList<FlexiBenefit> data) {
        JSONArray flxBenDtls = new JSONArray();
        JSONObject result;
        try {
            for (int i = 0; i < data.size(); i++) {
                result = new JSONObject();
                result.put("FlxMaxMappD_id", data.get(i).getMaxId());
                result.put("Flexi Policy Type", data.get(i).getPolicyType());
                result.put("FlxBen_Id", data.get(i).getBenefitId());
                result.put("Flx_Taken", data.get(i).getTaken());
                result.put("FlxPackageMappB_sumInsType", data.get(i).getSumInsType());
                result.put("FlxMaxMapp_Amt", data.get(i).getMaxAmount());
                result.put("Allow All Members", data.get(i).getAllowAllMembers());
                result.put("FlxPackage_Id", data.get(i).getPackageId());
                result.put("FlxPackage_Name", data.get(i).getPackageName());
                result.put("FlxPackageMapp_BenCat_Id", data.get(i).getBenCatId());
                result.put("Tax", data.get(i).getTax());
                result.put("Opt_Flexi", data.get(i).getOptFlexi());

                if (data.get(i).getOptFlexi().equalsIgnoreCase("Y")) {
                    flxBenDtls.put(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("getSelectedMemberData: ", flxBenDtls.toString());

        return flxBenDtls.toString();
    }

    /**
     * Includes every member with only its premium value and benefit name; an empty list gives
     * "[]".
     */
    private String toFlexiMembersJson(ArrayList<FlexiMember> fnDetails) {
        JSONArray flxMembers = new JSONArray();
        JSONObject result;
        try {
            for (int i = 0; i < fnDetails.size(); i++) {
                result = new JSONObject();
                result.put("FlexiMemPremiumValue", fnDetails.get(i).getPremiumValue());
                result.put("FlexiBenName", fnDetails.get(i).getBenefitName());

                flxMembers.put(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("getSelectedMemberData: ", flxMembers.toString());
        return flxMembers.toString();
    }

    /**
     * Shows msg with an OK button that continues the flow: with mapping flag "Y" it chains to
     * showPayNowDialog, otherwise it opens step 7 of GmcEnrollmentActivity and closes the task's
     * activities. Exceptions while building the dialog are swallowed.
     */
    @SuppressLint("NewApi")
    public void showSuccessDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int id) {
                    if (proposalDetails.getMappingFlag().equalsIgnoreCase("Y")) {
                        showPayNowDialog("You are now eligible to enroll for additional voluntary benefits.");
                    } else {
                        Intent mIntent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        mIntent.putExtra("POSITION", 7);
                        mIntent.putExtra("from", "fromprudent");
                        mIntent.putExtra("PD", proposalDetails);
                        startActivity(mIntent);
                        getActivity().finishAffinity();
                    }
                }
            }).show();

        } catch (Exception e) {
        }
    }

}
