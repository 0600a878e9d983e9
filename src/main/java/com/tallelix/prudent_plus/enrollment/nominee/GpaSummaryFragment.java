/*
 * Shows the final summary of a GPA enrolment and lets the user confirm it. The screen shows the
 * policy header, one row per coverage, premium, GST and payable totals, and a terms checkbox.
 * newInstance packs the premium summary, enrolment, coverage list, help URL and subtitle into
 * arguments, onCreate unpacks them, and onCreateView hands the inflated layout to bindViews, which
 * fills every view and wires the buttons. Confirm runs ConfirmTask and the terms link runs
 * TermsLoadTask; each calls a blocking SOAP method on a background thread, which leaves its
 * outcome in the shared status and response fields for onPostExecute to read. Both tasks send a
 * session-expiry reply back to DemoActivity and show any other failure in a banner that hides
 * itself after three seconds.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.MemberPlan;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GpaSummaryFragment extends android.support.v4.app.Fragment {

    /**
     * The enrolment being summarised. Its policy id is sent with both service calls, and it is
     * passed back as the PD extra whenever the screen is left.
     */
    private Enrollment proposal;
    PopupWindow fadePopup, termsPopup;
    Activity activity;
    CheckBox termsCheckBox;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    LinearLayout topUpPremiumLayout, errorLayout;
    RelativeLayout totalPremiumLayout, policyTnCLayout, tnCLayout;
    TextView enrollmentMessageView, dateValue, daysValue, titleView, subTitleView, policyNameView, payableView, modifyButton,
            confirmButton, readMoreButton, premiumLabel, basePremiumView, topUpPremiumLabel, topUpPremiumView,
            baseServiceTaxLabel, baseServiceTaxView, viewPremiumView, totalPayView, topUpServiceTaxView = null,
            errorView, topUpTaxPercentView, termsView, policyTermsView, dateLabel, dayLabel;

    ScrollView mainScroll;
    /**
     * response and status are shared by both background methods and both onPostExecute handlers,
     * so a terms fetch and a confirmation overwrite each other's results. status counts as success
     * only when it equals SUCCESS, ignoring case.
     */
    String response = "", status = "", policyHolderId = "", clientId = "", accessToken = "", planName = "";
    String merchantKey = "", paymentHash = "", amount = "", unusedText = "", termsPolicyHolderId, termsClientId, termsAccessToken, imeiNo, proposalId;
    String policyTerms, companyTerms;
    MyListView summaryList;
    LinearLayout gmcLayout;
    MemberPlan paymentRequest;
    ArrayList<CoverageItem> coverageList;
    PremiumSummary premiumDetails;
    /**
     * Drops the fraction, rounding half-even, and groups by thousands: for example 1234.56 becomes
     * "1,235" and 1500000 becomes "1,500,000".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    ImageView closeButton;
    WebView policyTermsWebView;
    /**
     * The thread that hides the current error banner. It is kept so that a newer error can
     * interrupt it and restart the three-second window.
     */
    private Thread waitThread;
    View whiteView, backButtonView;
    LinearLayout topHalfLayout, topSecondHalfLayout;
    String helpUrl = "", subTitle = "";
    int timeout = 18000;
    /**
     * Rounded payable premium, set only when the differential flag isn't N. It otherwise stays 0,
     * which also suppresses the refund-message dialog in bindViews.
     */
    int payableAmount;

    public GpaSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the empty constructor: bindViews dereferences the premium
     * summary and the enrolment without null checks, so both must arrive through these arguments.
     */
    public static GpaSummaryFragment newInstance(PremiumSummary extra, Enrollment detail, ArrayList<CoverageItem> base, String help, String subTitle) {
        GpaSummaryFragment fragment = new GpaSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, extra);
        args.putSerializable(ARG_PARAM2, detail);
        args.putSerializable(ARG_PARAM3, base);
        args.putString(ARG_PARAM4, help);
        args.putString(ARG_PARAM5, subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, and bindViews then fails on
        // premiumDetails.
        if (getArguments() != null) {
            premiumDetails = (PremiumSummary) getArguments().getSerializable(ARG_PARAM1);
            proposal = (Enrollment) getArguments().getSerializable(ARG_PARAM2);
            coverageList = (ArrayList<CoverageItem>) getArguments().getSerializable(ARG_PARAM3);
            helpUrl = getArguments().getString(ARG_PARAM4);
            subTitle = getArguments().getString(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that bindViews and the adapter can reach resources through the host activity.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_gpa_enrsummary_page, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Runs submitConfirmation off the UI thread behind a blocking progress dialog, then acts on
     * the status, response and paymentRequest fields it left behind.
     */
    public class ConfirmTask extends AsyncTask<Object, Object, Object> {
        /**
         * Built when the task is constructed, so the task must be created while the fragment is
         * attached to an activity.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancellable, so the user can't press confirm again while the request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... _data) {
            // The return value is ignored; results travel only through the fragment's fields.
            submitConfirmation();
            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Success needs both the SUCCESS status and a non-empty message from the service. When
            // no payment block arrived, only the refund flag in getTenure decides which message is
            // shown.
            if (status.equalsIgnoreCase("SUCCESS") && !GpaSummaryFragment.this.response.equalsIgnoreCase("")) {
                String buttonText = "" + confirmButton.getText().toString();
                if (paymentRequest.getTenure().equalsIgnoreCase("Y")) {
                    // getTenure holds the is_Refund flag and getRenewable holds the refund
                    // message, as stored by submitConfirmation.
                    showSuccessDialog("" + paymentRequest.getRenewable());
                } else {
                    // The button is labelled "PAY NOW", which matches "Pay Now" ignoring case, so
                    // no success dialog appears here on the payment path. For a "SUBMIT" label the
                    // fixed success text is shown.
                    if (!buttonText.equalsIgnoreCase("Pay Now")) {
                        showSuccessDialog("Enrolment Successfully Done");
                    }
                }
            } else if (GpaSummaryFragment.this.response.contentEquals("Illigle Access.")
                    || GpaSummaryFragment.this.response.contentEquals("Session TimeOut")) {
                // Either session-expiry reply marks the first stored member unverified, then
                // reopens DemoActivity with the message and clears this task with finishAffinity.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", GpaSummaryFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GpaSummaryFragment.this.startActivity(intent);
                getActivity().finishAffinity();
            } else {
                // Any other failure shows the service's message, or the local fallback text, in
                // the error banner.
                errorLayout.setVisibility(View.VISIBLE);
                GpaSummaryFragment.this.errorView.setText("" + GpaSummaryFragment.this.response);
                showErrorTemporarily();
            }
        }
    }

    /**
     * Sends the confirmation to the AddConfirmGPAEnroll SOAP method and parses the reply. It sets
     * status, response and, on success, paymentRequest. This call blocks on the network and must
     * only run off the UI thread, as ConfirmTask does.
     */
    public String submitConfirmation() {
        try {
            // Credentials come from the first entry of the shared member list, which must already
            // be populated.
            policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
            proposalId = proposal.getPolicyId();

            // Commas are stripped before parsing and the value is rounded to whole units:
            // "12,345.50" becomes 12345.5 and is sent as 12346.
            int totalAmount = (int) Math.round(Double.parseDouble("" + premiumDetails.getTotalPremium().replace(",", "")));

            String strjson = "";
            // Keys and values are parallel arrays, so an added field must go at the same index in
            // both.
            String[] keyArray = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "tax_perc", "total_Amt"};
            String[] value = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + proposalId, "" + premiumDetails.getServiceTaxPercent(), "" + totalAmount};
            strjson += AppUtils.buildJson(keyArray, value);

            ServiceRequest coreLayerObject;
            SoapClient requestClient;
            String[] parameterNames;
            String[] parameterValues;
            String key = AppUtils.generateKey();

            // The three SOAP parameters are the JSON body, the fixed service key and an IMEI,
            // which is sent empty here, unlike in the terms fetch.
            parameterNames = new String[]{"JsonString", "Key", "IMEINO"};
            parameterValues = new String[]{"" + strjson, AppConstants.SERVICE_KEY, ""};
            coreLayerObject = new ServiceRequest();
            coreLayerObject.methodName = "AddConfirmGPAEnroll";
            coreLayerObject.paramNames = parameterNames;
            coreLayerObject.paramValues = parameterValues;
            coreLayerObject.requestType = 0;
            requestClient = new SoapClient(key);
            // The raw reply replaces response; every later branch rewrites response with the text
            // to display.
            response = requestClient.callService(coreLayerObject);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("confirm enrollment***", "GPA confirm summary Decrypted Response received");
            }
            // A literal "Network Error" reply is treated as a failure, and that text stays in
            // response for the error banner.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {
                // The error shape is an object with a requeststatus array; its first entry's
                // errormessage becomes the displayed text.
                if (response.contains("requeststatus")) {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("requeststatus");
                    // Any value other than SUCCESS is read as failure by onPostExecute.
                    status = "Falied";
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    response = jsonObject1.getString("errormessage");
                } else {
                    // The success shape is a JSON array whose first object carries the status,
                    // optional refund data and optional payment-gateway parameters.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    status = "SUCCESS";
                    JSONObject responseStatus = jsonObject2.getJSONObject("RespaonseStatus");
                    // This message becomes response, and onPostExecute treats an empty message as
                    // a failure even though status is SUCCESS.
                    response = responseStatus.getString("errormessage");
                    paymentRequest = new MemberPlan();
                    // The refund block is optional; without it the tenure and renewable fields
                    // keep the defaults of a new MemberPlan.
                    if (jsonObject2.has("RefundPremium")) {
                        JSONObject jsonObject1 = jsonObject2.getJSONObject("RefundPremium");
                        paymentRequest.setTenure(jsonObject1.getString("is_Refund"));
                        paymentRequest.setRenewable(jsonObject1.getString("refundmessage"));
                    }
                    // Payment-gateway fields are copied into MemberPlan setters as they stand, for
                    // example MerchantKey into planId and Amount into productCode. Fixed callback
                    // addresses and the udf1 to udf5 field names are added alongside them. An
                    // empty object is skipped.
                    if (jsonObject2.has("PGRequestParameter")) {
                        JSONObject jsonObject1 = jsonObject2.getJSONObject("PGRequestParameter");
                        if (jsonObject1.length() > 0) {
                            paymentRequest.setPlanId("" + jsonObject1.getString("MerchantKey"));
                            paymentRequest.setProductCode("" + jsonObject1.getString("Amount"));
                            paymentRequest.setProductName("" + jsonObject1.getString("Email"));
                            merchantKey = paymentRequest.getPlanId();
                            amount = paymentRequest.getProductName();
                            // The colon-joined pair is kept in paymentHash and also stored through
                            // setSumAssured.
                            paymentHash = merchantKey + ":" + amount;
                            paymentRequest.setSumAssured("" + paymentHash);
                            paymentRequest.setEnabled("" + jsonObject1.getString("ProductInfo"));
                            paymentRequest.setMinAge("" + jsonObject1.getString("FirstName"));
                            paymentRequest.setMaxAge("" + jsonObject1.getString("Phone"));
                            paymentRequest.setMinSum("" + jsonObject1.getString("TransactionID"));
                            paymentRequest.setMaxSum("https://payuresponse.firebaseapp.com/success");
                            paymentRequest.setWaitingPeriod("https://payuresponse.firebaseapp.com/failure");
                            paymentRequest.setDeductible("udf1");
                            paymentRequest.setCopay("udf2");
                            paymentRequest.setRoomRent("udf3");
                            paymentRequest.setNetwork("udf4");
                            paymentRequest.setRemark("udf5");
                            paymentRequest.setCategory("" + jsonObject1.getString("Salt"));
                        }
                    }

                    status = "SUCCESS";
                }
            } else {
                status = "Failed";
                if (response == null) {
                    response = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
        return status;
    }

    /**
     * Binds every view of the summary layout and fills it from premiumDetails, proposal and
     * coverageList. It then chooses which premium blocks are visible, labels and colours the
     * confirm button, and attaches all click handlers.
     */
    public void bindViews(View view) {

        dateLabel = (TextView) view.findViewById(R.id.tvDateLbl);
        dateValue = (TextView) view.findViewById(R.id.tvDate);
        dayLabel = (TextView) view.findViewById(R.id.tvDayLbl);
        daysValue = (TextView) view.findViewById(R.id.tvDays);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        subTitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        policyNameView = (TextView) view.findViewById(R.id.tvpolicyname);
        payableView = (TextView) view.findViewById(R.id.tvPayable);
        mainScroll = (ScrollView) view.findViewById(R.id.svMain);
        summaryList = (MyListView) view.findViewById(R.id.lvSummary);
        totalPremiumLayout = (RelativeLayout) view.findViewById(R.id.TotPrelLayout);
        backButtonView = view.findViewById(R.id.viewWhite_backbutton);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        //base  premium
        premiumLabel = (TextView) view.findViewById(R.id.txtpremium);
        basePremiumView = (TextView) view.findViewById(R.id.edtBasePremium);
        //topup premium
        topUpPremiumLabel = (TextView) view.findViewById(R.id.txtTopUpPremium);
        topUpPremiumView = (TextView) view.findViewById(R.id.edtTopUpPremium);
        //service  tax
        baseServiceTaxLabel = (TextView) view.findViewById(R.id.txtBaseServiceTax);
        baseServiceTaxView = (TextView) view.findViewById(R.id.edtBaseServiceTax);
        //top service  tax
        topUpTaxPercentView = (TextView) view.findViewById(R.id.tvTopUpTaxPer);
        topUpServiceTaxView = (TextView) view.findViewById(R.id.tvTopUpServiceTax);
        //top   premium
        viewPremiumView = (TextView) view.findViewById(R.id.tvviewpremium);
        totalPayView = (TextView) view.findViewById(R.id.tvTotalPay);
        termsView = (TextView) view.findViewById(R.id.tvTermAndCondition);
        errorView = (TextView) view.findViewById(R.id.txt_error);


        gmcLayout = (LinearLayout) view.findViewById(R.id.llGMC);
        enrollmentMessageView = (TextView) view.findViewById(R.id.tvEnrollmentMessage);
        planName = premiumDetails.getEnrollmentMessage();
        topUpPremiumLayout = (LinearLayout) view.findViewById(R.id.llTopUpPremium);
        termsCheckBox = (CheckBox) view.findViewById(R.id.checkforterms);
        modifyButton = (TextView) view.findViewById(R.id.btnModify);
        confirmButton = (TextView) view.findViewById(R.id.btnConfirm);
        readMoreButton = (TextView) view.findViewById(R.id.btnReadMore);
        whiteView = view.findViewById(R.id.viewWhite);
        topSecondHalfLayout = (LinearLayout) view.findViewById(R.id.ll_top_second_half);
        topHalfLayout = (LinearLayout) view.findViewById(R.id.rl_top_half_round);
        // The font is loaded from assets once here and shared by every label on the page.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        errorView.setTypeface(typeface);
        dateLabel.setTypeface(typeface);
        dateValue.setTypeface(typeface);
        dayLabel.setTypeface(typeface);
        daysValue.setTypeface(typeface);
        titleView.setTypeface(typeface);
        baseServiceTaxView.setTypeface(typeface);
        topUpTaxPercentView.setTypeface(typeface);
        topUpServiceTaxView.setTypeface(typeface);
        subTitleView.setTypeface(typeface);
        premiumLabel.setTypeface(typeface);
        basePremiumView.setTypeface(typeface);
        topUpPremiumLabel.setTypeface(typeface);
        topUpPremiumView.setTypeface(typeface);
        baseServiceTaxLabel.setTypeface(typeface);
        baseServiceTaxView.setTypeface(typeface);
        viewPremiumView.setTypeface(typeface);
        totalPayView.setTypeface(typeface);
        modifyButton.setTypeface(typeface);
        confirmButton.setTypeface(typeface);
        policyNameView.setTypeface(typeface);
        subTitleView.setText(subTitle);

        // buildTermsText makes characters 29 to 47 clickable, which is exactly "Terms &
        // Conditions" in this sentence, so any change to the wording needs matching offsets there.
        String texttermsCond = "I have read and agree to the Terms & Conditions of the plan.";
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setText(buildTermsText(texttermsCond), TextView.BufferType.SPANNABLE);
        // Only swaps the checkbox drawable; the confirm handler reads isChecked directly.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });

        policyNameView.setText("" + proposal.getPolicyName());
        daysValue.setText("" + proposal.getDaysRemaining());
        dateValue.setText("" + proposal.getRatingDate());
        String value;

        // A null or empty total is normalised to "0" before parsing, so the check below reduces to
        // "total greater than zero".
        value = "" + premiumDetails.getTotalPremium().replace(",", "");

        if ((value.equalsIgnoreCase("null")) || (value.equalsIgnoreCase(""))) {
            value = "0";
        }
        double topUpPremiumValue = Double.parseDouble(value);
        // For example, a total of "0" skips this block: the totals layout is hidden and the modify
        // button is shown. A total of "4,200" keeps the totals visible.
        if ((value != null) && (!value.equalsIgnoreCase("")) && (!(topUpPremiumValue <= 0)) && (!value.equalsIgnoreCase("null"))) {
            totalPremiumLayout.setVisibility(View.VISIBLE);
            // The tax percentage is shown as it arrives, for example "GST @ 18%".
            baseServiceTaxLabel.setText("GST @ " + premiumDetails.getServiceTaxPercent() + "%");
            double numberValue = Double.parseDouble("" + premiumDetails.getPremiumValue().replace(",", ""));
            int amount = (int) Math.round(numberValue);
            // The base premium keeps the formatter's rounding, so "1,999.60" is shown as "2,000"
            // after the rupee symbol.
            basePremiumView.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(numberValue));

            // A missing or unparsable service-tax value only leaves the tax amount blank; the rest
            // of the screen still fills.
            try {

                value = "" + premiumDetails.getServiceTax().replace(",", "");

                topUpPremiumValue = Double.parseDouble(value);
                amount = (int) Math.round(topUpPremiumValue);
                baseServiceTaxView.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(topUpPremiumValue));

            } catch (Exception e) {
                e.printStackTrace();
            }
            value = "" + premiumDetails.getTotalPremium().replace(",", "");
            topUpPremiumValue = Double.parseDouble(value);
            amount = (int) Math.round(topUpPremiumValue);
            topUpPremiumView.setText(" " + getResources().getString(R.string.RS) + " " + amountFormat.format(topUpPremiumValue));

            // Flag N means there is no differential amount: the payable block is hidden and the
            // net-premium background is used instead.
            try {
                if (premiumDetails.getDifferentialFlag().equalsIgnoreCase("N")) {
                    gmcLayout.setVisibility(View.GONE);
                    topUpPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                } else {
                    value = "" + premiumDetails.getPayablePremium().replace(",", "");
                    double payable = Double.parseDouble(value);
                    // For example, a payable of "349.5" rounds to 350, which is greater than zero,
                    // so it is displayed. A payable that rounds to 0 hides the block just as flag
                    // N does.
                    payableAmount = (int) Math.round(payable);
                    if (payableAmount > 0) {
                        payableView.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(payable));
                    } else {
                        gmcLayout.setVisibility(View.GONE);
                        topUpPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no positive total there is nothing to show, and the modify button is made
            // visible so the plan can be changed.
            totalPremiumLayout.setVisibility(View.GONE);
            modifyButton.setVisibility(View.VISIBLE);
        }

        // "PAY NOW" appears only when both the enrolment's payment flag and the summary's
        // allow-payment flag are Y; every other combination gives "SUBMIT".
        if (proposal.getPaymentEnabled().equalsIgnoreCase("Y")) {
            if (premiumDetails.getAllowPaymentFlag().equalsIgnoreCase("Y")) {
                confirmButton.setText("PAY NOW");
            } else {
                confirmButton.setText("SUBMIT");
            }
        } else {
            confirmButton.setText("SUBMIT");
        }
        // The adapter uses this fragment's formatter and reads the coverage list that was passed
        // through the arguments.
        SummaryAdapter listAdapter = new SummaryAdapter(getActivity(), coverageList);
        summaryList.setAdapter(listAdapter);

        // Posted so that it runs after layout, which returns the page to the top once the list
        // rows have been added.
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                mainScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // payableAmount is greater than zero only when the differential block above was shown, so
        // the refund message appears only alongside a payable amount.
        if (premiumDetails.getDifferentialFlag().equalsIgnoreCase("Y") && payableAmount > 0)
            showMessageDialog("" + premiumDetails.getRefundMessage());

        // Returns to GPAEnrollmentActivity at position 0 with the same enrolment, then finishes
        // this activity and its affinity so that the summary is not left on the back stack.
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PD", proposal);
                bundle.putInt("POSITION", 0);
                Intent activityChangeIntent = new Intent(getActivity(), GPAEnrollmentActivity.class);
                activityChangeIntent.putExtras(bundle);
                getActivity().startActivity(activityChangeIntent);
                getActivity().finish();
                getActivity().finishAffinity();
            }
        });

        // Behaves the same as the back view: reopens the enrolment form at its first position with
        // the current enrolment.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PD", proposal);
                bundle.putInt("POSITION", 0);
                Intent activityChangeIntent = new Intent(getActivity(), GPAEnrollmentActivity.class);
                activityChangeIntent.putExtras(bundle);
                getActivity().startActivity(activityChangeIntent);
                getActivity().finish();
                getActivity().finishAffinity();
            }
        });

        // Confirmation needs the terms checkbox first, then a network connection; only when both
        // hold does ConfirmTask start.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!termsCheckBox.isChecked()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorView.setText("Please read and accept the Terms and Conditions before confirming the policy details.");
                    showErrorTemporarily();
                } else if (AppUtils.isNetworkAvailable(getActivity())) {
                    ConfirmTask task = new ConfirmTask();
                    task.execute();
                } else {
                    AppUtils.showMessage(getActivity(), "Internet Connection Not Available.");
                }
            }
        });

        // The read-more button appears only when a help URL was passed in; an empty string hides
        // it.
        if (helpUrl.equalsIgnoreCase("")) {
            readMoreButton.setVisibility(View.GONE);
        } else {
            readMoreButton.setVisibility(View.VISIBLE);
        }
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showHtmlDialog(getActivity(), helpUrl);
            }
        });
        // Enrolments whose type is ES get the sponsored colour palette and button background;
        // every other type gets the voluntary one.
        if (proposal.getPrType().equalsIgnoreCase("ES")) {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            confirmButton.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_sponsered));
        } else {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            confirmButton.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_voluntary));
        }

    }


    /**
     * Builds the terms sentence with characters 29 to 47 clickable and coloured dark grey. A tap
     * loads the terms through TermsLoadTask, or shows a connectivity message when offline.
     */
    public SpannableStringBuilder buildTermsText(String text) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);
        ForegroundColorSpan fcspan = new ForegroundColorSpan(Color.rgb(70, 70, 70));
        String forecolor = text.substring(29, 47);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textview) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    TermsLoadTask task = new TermsLoadTask();
                    task.execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }

        };

        // "Terms & Conditions" part of the sentence is clickable and coloured
        spanTxt.setSpan(clickableSpan, 29, 47, 1);
        spanTxt.setSpan(fcspan, 29, 47, 1);
        return spanTxt;
    }

    /**
     * Shows the error banner above the other views, then hides it with a short upward slide after
     * three seconds. Each call restarts that timer.
     */
    public void showErrorTemporarily() {
        errorLayout.bringToFront();
        // Interrupting the previous thread breaks its wait, so it skips its hide step and only the
        // newest banner schedules one.
        if (waitThread != null) {
            waitThread.interrupt();
        }
        waitThread = new Thread() {
            @Override
            public void run() {

                try {
                    // wait() requires holding the thread's own monitor, so the three-second delay
                    // runs inside this block.
                    synchronized (this) {
                        try {
                            wait(3000);
                            // If the fragment has been detached, getActivity() returns null and
                            // the resulting NullPointerException is caught here.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The banner slides 45 pixels upward over one second while
                                    // being set to GONE.
                                    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -45);
                                    slide.setDuration(1000);
                                    errorLayout.setAnimation(slide);
                                    errorLayout.setVisibility(View.GONE);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException n) {
                            n.printStackTrace();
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
     * Shows the final message. Ok opens GmcEnrollmentActivity at position 7 with the enrolment,
     * and finishAffinity closes this task. Failures while building the dialog are ignored.
     */
    public void showSuccessDialog(String message) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(final DialogInterface dialog, int id) {
                            Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                            intent.putExtra("POSITION", 7);
                            intent.putExtra("from", "fromprudent");
                            intent.putExtra("PD", proposal);
                            startActivity(intent);
                            getActivity().finishAffinity();
                        }
                    })
                    .show();
        } catch (Exception e) {

        }

    }

    /**
     * A plain dismissible message; any failure while showing it is ignored.
     */
    public void showMessageDialog(String message) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Requests the terms for this enrolment from the GetTermsAndCondtion SOAP method and stores
     * the policyTerms and companyTerms strings. It blocks on the network, so it runs only inside
     * TermsLoadTask. Results are returned through the same shared status and response fields as
     * the confirmation.
     */
    public String fetchTermsAndConditions() {
        try {
            termsPolicyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            termsClientId = MemberRecord.allMembers.get(0).getClientId();
            termsAccessToken = MemberRecord.allMembers.get(0).getAccessToken();
            // Unlike the confirmation call, this request sends the member's stored IMEI.
            imeiNo = "" + MemberRecord.allMembers.get(0).getDeviceImei();
            proposalId = proposal.getPolicyId();
            String strjson = "";
            String[] keyArray = new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "pol_type"};
            // The policy type is fixed to GPA for this screen.
            String[] value = new String[]{"" + termsClientId, "" + termsPolicyHolderId, "" + termsAccessToken, "" + proposalId, "GPA"};
            strjson += AppUtils.buildJson(keyArray, value);

            String key = AppUtils.generateKey();

            ServiceRequest coreLayerObject;
            SoapClient requestClient;
            String[] parameterNames;
            String[] parameterValues;

            parameterNames = new String[]{"JsonString", "Key", "IMEINO"};
            parameterValues = new String[]{"" + strjson, AppConstants.SERVICE_KEY, "" + imeiNo};
            coreLayerObject = new ServiceRequest();
            coreLayerObject.methodName = "GetTermsAndCondtion";
            coreLayerObject.paramNames = parameterNames;
            coreLayerObject.paramValues = parameterValues;
            coreLayerObject.requestType = 0;
            requestClient = new SoapClient(key);
            response = requestClient.callService(coreLayerObject);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "TermsAndCondtion Decrypted Response : " + response);
            }
            // Both reply shapes are JSON objects here: requeststatus marks an error, otherwise the
            // terms sit under TermsAndConditons.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.has("requeststatus")) {
                    JSONArray jsonArray = rootObject.getJSONArray("requeststatus");
                    status = "Failed";
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    response = jsonObject.getString("errormessage");

                } else {
                    JSONObject rootArray = new JSONObject(response);
                    JSONObject innerObject = rootArray.getJSONObject("TermsAndConditons");
                    // Each key is optional. A key that is absent leaves the field holding whatever
                    // a previous call stored, or null.
                    if (innerObject.has("PolicyTerms")) {
                        policyTerms = innerObject.getString("PolicyTerms");
                    }

                    if (innerObject.has("PrudentTerms")) {
                        companyTerms = innerObject.getString("PrudentTerms");
                    }
                    status = "SUCCESS";
                }
            } else {
                // A "Network Error" reply keeps that text in response, so onPostExecute shows it
                // in the banner.
                status = "Failed";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
        }
        return status;
    }

    /**
     * Puts a full-screen, non-focusable overlay behind the terms popup. It is kept in fadePopup so
     * that the terms popup's close button can dismiss it.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fadeLayout = layoutInflater.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(fadeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(fadeLayout, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

    /**
     * Shows the terms popup centred on screen and loads the policy terms HTML when present. It
     * must follow showFadePopup, because its close button dismisses fadePopup too.
     */
    public void showTermsPopup(String policyS, String companyS) {
        // Marks the first shared enrolment state as having a popup open, until the close button
        // clears it.
        EnrollmentState.states.get(0).setPopupOpen(true);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.termandcondition_popup, null);
        policyTermsView = (TextView) popupView.findViewById(R.id.txtPolicyTerms);
        policyTermsWebView = (WebView) popupView.findViewById(R.id.webPolicyTermsDetails);
        policyTermsWebView.getSettings().setJavaScriptEnabled(true);
        closeButton = (ImageView) popupView.findViewById(R.id.TnCclose);
        policyTnCLayout = (RelativeLayout) popupView.findViewById(R.id.PolicyTnCLayout);
        tnCLayout = (RelativeLayout) popupView.findViewById(R.id.TnCLayout);
        termsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        termsPopup.setOutsideTouchable(false);
        termsPopup.setFocusable(false);
        termsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        termsPopup.update();
        // The policy-terms section stays hidden unless decoded HTML arrived; a null or empty
        // string skips the web view.
        if ((policyS != null) && (!policyS.equalsIgnoreCase(""))) {
            policyTnCLayout.setVisibility(View.VISIBLE);
            policyTermsWebView.loadDataWithBaseURL("", policyS, "text/html", "UTF-8", "");
        }
        // Closing dismisses both popups and resets the shared popup flag.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsPopup.dismiss();
                fadePopup.dismiss();
                EnrollmentState.states.get(0).setPopupOpen(false);

            }
        });
        termsPopup.setOutsideTouchable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Loads the terms off the UI thread. It then Base64-decodes both terms strings as UTF-8 and
     * opens the overlay and the terms popup, or handles failure the same way ConfirmTask does.
     */
    public class TermsLoadTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... _data) {
            fetchTermsAndConditions();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            // Skips all UI work if the fragment was detached while the request ran. In that case
            // the progress dialog is not dismissed here.
            if (getActivity() != null) {
                try {
                    String company = null, policy = null;
                    // Success needs a SUCCESS status and a non-empty response; a null terms field
                    // simply leaves its decoded string null.
                    if ((status.equalsIgnoreCase("SUCCESS")) && (!GpaSummaryFragment.this.response.equalsIgnoreCase(""))) {
                        if (policyTerms != null) {
                            byte[] data = Base64.decode(policyTerms, Base64.DEFAULT);
                            try {
                                policy = new String(data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (companyTerms != null) {
                            byte[] data = Base64.decode(companyTerms, Base64.DEFAULT);
                            try {
                                company = new String(data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The overlay is shown first so that the terms popup sits above it and its
                        // close handler finds fadePopup set.
                        PopupWindow fadeWindow = showFadePopup();
                        showTermsPopup(policy, company);
                    } else {

                        // A session-expiry reply resets verification and restarts at DemoActivity,
                        // as in ConfirmTask.
                        if (GpaSummaryFragment.this.response.contentEquals("Illigle Access.")
                                || GpaSummaryFragment.this.response.contentEquals("Session TimeOut")) {
                            MemberRecord.allMembers.get(0).setVerified(false);
                            Intent it = new Intent(getActivity(), DemoActivity.class);
                            it.putExtra("from", "fromprudent");
                            it.putExtra("isSessionTimout", true);
                            it.putExtra("msg", GpaSummaryFragment.this.response);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            GpaSummaryFragment.this.startActivity(it);
                            getActivity().finish();
                            getActivity().finishAffinity();
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            GpaSummaryFragment.this.errorView.setText("" + GpaSummaryFragment.this.response);
                            showErrorTemporarily();
                        }
                    }
                    // The progress dialog is dismissed after the popups or error handling, and
                    // also in the catch below, so it never stays up after an exception.
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Lists each coverage with its name, sum insured and premium. The premium row is shown only
     * for a positive premium.
     */
    public class SummaryAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<CoverageItem> items;
        LayoutInflater inflater;

        public SummaryAdapter(Activity activity, ArrayList<CoverageItem> coverages) {
            this.activity = activity;
            this.items = coverages;
            this.inflater = activity.getLayoutInflater();

        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, since coverages have no id of their own here.
            return i;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so every view
            // in the row is set from scratch.
            convertView = inflater.inflate(R.layout.gpa_sumary_base_top_page, null);
            final ViewHolder holder = new ViewHolder();
            holder.coveragesLabel = (TextView) convertView.findViewById(R.id.txtCoverages);
            holder.coveragesValue = (TextView) convertView.findViewById(R.id.edtCoverages);
            holder.sumInsuredLabel = (TextView) convertView.findViewById(R.id.txtSumInsured);
            holder.sumInsuredValue = (TextView) convertView.findViewById(R.id.edtSumInsured);
            holder.premiumLabel = (TextView) convertView.findViewById(R.id.txtPremium);
            holder.premiumValue = (TextView) convertView.findViewById(R.id.edtPremium);
            holder.premiumLayout = (RelativeLayout) convertView.findViewById(R.id.premiumLayout);

            // The font is reloaded from assets for each row.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
            holder.coveragesLabel.setTypeface(typeface);
            holder.coveragesValue.setTypeface(typeface);
            holder.sumInsuredLabel.setTypeface(typeface);
            holder.sumInsuredValue.setTypeface(typeface);
            holder.premiumLabel.setTypeface(typeface);
            holder.premiumValue.setTypeface(typeface);

            // A coverage named "Topup Sum Insured" is shown as "Voluntary Plan"; other names get a
            // leading space.
            if (items.get(position).getCoverageName().equalsIgnoreCase("Topup Sum Insured")) {
                holder.coveragesValue.setText("Voluntary Plan");
            } else {
                holder.coveragesValue.setText(" " + items.get(position).getCoverageName());
            }

            // The sum insured is rounded before formatting: "2,50,000.6" parses to 250000.6 and is
            // shown as "250,001".
            double number = Double.parseDouble("" + items.get(position).getSumInsured().replace(",", ""));
            int amount = (int) Math.round(number);
            // A non-empty display name replaces the formatted sum insured entirely.
            if ((items.get(position).getDisplayName() != null && !items.get(position).getDisplayName().equalsIgnoreCase(""))) {
                holder.sumInsuredValue.setText(items.get(position).getDisplayName());
            } else {
                holder.sumInsuredValue.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(amount));
            }

            // A null or empty premium is normalised to "0", which hides the premium row below.
            String value = "" + items.get(position).getPremium().replace(",", "");

            if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("")) {
                value = "0";
            }

            double primiumValue = Double.parseDouble(value);

            // Only a premium above zero shows the row; for example "0" or "-10" hides it.
            if ((value != null) && (!value.equalsIgnoreCase("")) && (!(primiumValue <= 0)) && (!value.equalsIgnoreCase("null"))) {
                holder.premiumLayout.setVisibility(View.VISIBLE);
                number = Double.parseDouble("" + items.get(position).getPremium().replace(",", ""));
                amount = (int) Math.round(number);
                holder.premiumValue.setText(" " + activity.getResources().getString(R.string.RS) + "" + amountFormat.format(number));
            } else {
                holder.premiumLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Built fresh for each row and never attached as a tag, so it only groups the lookups
         * inside getView.
         */
        class ViewHolder {

            TextView coveragesLabel, coveragesValue, sumInsuredLabel, sumInsuredValue, premiumLabel, premiumValue;
            RelativeLayout premiumLayout;

        }
    }
}
