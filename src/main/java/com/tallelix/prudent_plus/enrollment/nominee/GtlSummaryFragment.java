/*
 * Shows the last summary step of a GTL enrollment. It reads the coverages, product and premium
 * details passed to newInstance, fills the premium, tax and payable views, and enables the proceed
 * button only once the terms checkbox is ticked. Confirming runs ConfirmEnrollmentTask, whose
 * background call to the AddConfirmGTLEnroll SOAP method writes the shared status, response and
 * paymentRequest fields. Its onPostExecute reads those fields to show a success dialog, show an
 * inline error, or return to DemoActivity when the session has ended. The Terms & Conditions link
 * runs PolicyTermsTask the same way: it fetches Base64 terms and shows them in a popup above a
 * fade overlay. The first entry of MemberRecord.allMembers supplies the client, holder and token
 * values sent with both requests.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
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
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.UnderwritingPage;
import com.tallelix.prudent_plus.enrollment.adapter.CoverageSummaryAdapter;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.MemberPlan;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GtlSummaryFragment extends Fragment {

    View rootView, backButtonView, whiteBackgroundView;
    CheckBox termsCheckBox;
    /**
     * View references filled by bindViews from the inflated summary layout. They stay null until
     * onCreateView has run, so no other method may be called before that.
     */
    TextView daysText, dayLabel, dateLabel, dateText, titleText, readMoreButton,editSummaryButton, subTitleText, declarationText,messageText,summaryPremiumText, taxPercText, taxPremiumText, totalPayText, termsText, policyNameText;
    TextView proceedButton, payableText, errorText, policyTermsText;
    ScrollView scrollView;
    LinearLayout errorLayout, topHalfLayout, topSecondHalfLayout, gtlTotalPremiumLayout,gmcLayout,topUpPremiumLayout;
    MyListView coveragesList;
    PopupWindow fadePopup, termsPopup;
    WebView policyTermsWebView;
    RelativeLayout policyTermsLayout, tnCLayout;
    ImageView tnCCloseButton;
    /**
     * Premium breakdown passed in as "param3". Its string amounts may contain thousands
     * separators, which are stripped before every Double.parseDouble call.
     */
    Coverage premiumDetails;
    Activity activity;
    int timeout = 18000;
    /**
     * Payable premium rounded in populateSummary. It stays at its default of 0 when the
     * differential flag is "N", and decides whether the refund message dialog appears.
     */
    int netPremiumRounded;
    String clientId, policyHolderId, accessToken, prId, disclaimer="", policyTermsEncoded, prudentTermsEncoded, imei;
    /**
     * Outcome of the most recent network call. Both confirmEnrollment and fetchTermsAndConditions
     * write these two fields on a background thread, and each task's onPostExecute reads them
     * back, so they always reflect whichever call finished last.
     */
    String response = "", status = "";
    private String readMoreUrl = "";
    String merchantKey = "", merchantKeyAmount = "", amount = "", extraInfo = "", extraText = "";
    /**
     * Built only on a successful confirmation. It carries the refund flag and message plus the
     * gateway fields from PGRequestParameter, stored through MemberPlan setters whose names do not
     * match the values they hold.
     */
    MemberPlan paymentRequest;
    DecimalFormat amountFormat;
    ArrayList<Coverage> underwritingDetails;
    private ArrayList<Coverage> coverages, coverageExtras;
    String underwritingFlag = "";
    private String subtitle = "";
    private Enrollment product;
    /**
     * The pending auto-hide thread for the error banner, kept so that a newer error can interrupt
     * it and restart the delay.
     */
    private Thread errorHideThread;

    public GtlSummaryFragment() {
        amountFormat = new DecimalFormat("#,###,###");
    }

    /**
     * Packs the eight values under the keys "param1" to "param8", which onCreate reads back. Every
     * value must be Serializable, and renaming a key on only one side leaves that field null.
     */
    public static GtlSummaryFragment newInstance(ArrayList<Coverage> coverages, Enrollment product, Coverage premiumDetails, ArrayList<Coverage> coverageExtras, String underwritingFlag, ArrayList<Coverage> underwritingDetails, String readMoreUrl, String subtitle) {
        GtlSummaryFragment f = new GtlSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", coverages);
        args.putSerializable("param2", product);
        args.putSerializable("param3", premiumDetails);
        args.putSerializable("param4", coverageExtras);
        args.putSerializable("param5", underwritingFlag);
        args.putSerializable("param6", underwritingDetails);
        args.putSerializable("param7", readMoreUrl);
        args.putSerializable("param8", subtitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays null, and populateSummary would then fail on product
        // and premiumDetails.
        if (getArguments() != null) {
            coverages = (ArrayList<Coverage>) getArguments().getSerializable("param1");
            product = (Enrollment) getArguments().getSerializable("param2");
            premiumDetails = (Coverage) getArguments().getSerializable("param3");
            coverageExtras = (ArrayList<Coverage>) getArguments().getSerializable("param4");
            underwritingFlag = (String) getArguments().getSerializable("param5");
            underwritingDetails = (ArrayList<Coverage>) getArguments().getSerializable("param6");
            // The values for param7 and param8 were stored with putSerializable, but getString
            // still returns them because they are String instances.
            readMoreUrl = getArguments().getString("param7");
            subtitle = getArguments().getString("param8");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before bindViews runs, because bindViews looks up the scroll
        // view through this.rootView rather than through its parameter.
        rootView = inflater.inflate(R.layout.enr_gtlsummarypage, container, false);
        bindViews(rootView);
        populateSummary();
        return rootView;
    }

    /**
     * Looks up every view in the layout, captures the disclaimer text and sets up the terms link
     * and checkbox. premiumDetails must already be restored by onCreate, because it is read here.
     */
    public void bindViews(View rootView) {
        whiteBackgroundView=rootView.findViewById(R.id.viewWhite);
        topHalfLayout=(LinearLayout)rootView.findViewById(R.id.rl_top_half_round);
        topSecondHalfLayout=(LinearLayout)rootView.findViewById(R.id.ll_top_second_half);
        scrollView = (ScrollView) this.rootView.findViewById(R.id.svMain);
        errorLayout=(LinearLayout)rootView.findViewById(R.id.errorTextLayout);
        errorText=(TextView)rootView.findViewById(R.id.txt_error);

        daysText = (TextView) rootView.findViewById(R.id.tvDays);
        dayLabel = (TextView) rootView.findViewById(R.id.tvDayLbl);
        dateLabel = (TextView) rootView.findViewById(R.id.tvDateLbl);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        subTitleText = (TextView) rootView.findViewById(R.id.tvSubTitle);
        declarationText = (TextView) rootView.findViewById(R.id.tvdeclairation);
        summaryPremiumText = (TextView) rootView.findViewById(R.id.tvsummarypremium);
        taxPercText = (TextView) rootView.findViewById(R.id.tvTaxperc);
        taxPremiumText = (TextView) rootView.findViewById(R.id.tvTaxpremium);
        totalPayText = (TextView) rootView.findViewById(R.id.tvsummaryTotalPay);
        editSummaryButton = (TextView) rootView.findViewById(R.id.btneditsummary);
        proceedButton = (TextView) rootView.findViewById(R.id.btnproceedsummary);
        coveragesList = (MyListView) rootView.findViewById(R.id.listviewcoverages);
        policyNameText = (TextView) rootView.findViewById(R.id.tvpolicyname);
        payableText = (TextView) rootView.findViewById(R.id.tvPayable);
        readMoreButton = (TextView) rootView.findViewById(R.id.btnReadMore);
        messageText =(TextView)rootView.findViewById(R.id.tvGTLMessage);

        disclaimer=premiumDetails.getEnrollmentMessage();
        backButtonView = rootView.findViewById(R.id.viewWhite_backbutton);
        gtlTotalPremiumLayout = (LinearLayout) rootView.findViewById(R.id.llgtltotalpremium);
        gmcLayout=(LinearLayout)rootView.findViewById(R.id.llGMC);
        topUpPremiumLayout = (LinearLayout) rootView.findViewById(R.id.llTopUpPremium);
        termsText = (TextView) rootView.findViewById(R.id.tvTermAndCondition);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.checkforterms);

        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // buildTermsLink makes only the "Terms & Conditions" part of this sentence clickable.
        // LinkMovementMethod, set on the line above, is what lets that span receive taps.
        termsText.setText(buildTermsLink("I have read the Plan Features & Policy Terms & Conditions"), TextView.BufferType.SPANNABLE);

        // Swaps the checkbox drawable by hand so that the ticked and unticked images track the
        // checked state. The proceed button reads the same isChecked value.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    termsCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void populateSummary() {


        // Needs at least one entry in MemberRecord.allMembers. The first member's ids, token and
        // device IMEI are copied into fields that later network calls send.
        policyHolderId = (MemberRecord.allMembers.get(0).getPolicyHolderId());
        clientId = (MemberRecord.allMembers.get(0).getClientId());
        accessToken = (MemberRecord.allMembers.get(0).getAccessToken());
        imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        prId = product.getPolicyId();

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        daysText.setTypeface(font);
        dayLabel.setTypeface(font);
        dateLabel.setTypeface(font);
        dateText.setTypeface(font);
        titleText.setTypeface(font);
        subTitleText.setTypeface(font);
        declarationText.setTypeface(font);
        termsText.setTypeface(font);
        errorText.setTypeface(font);
        editSummaryButton.setTypeface(font);
        proceedButton.setTypeface(font);
        policyNameText.setTypeface(font);
        payableText.setTypeface(font);

        policyNameText.setText("" + product.getPolicyName());
        subTitleText.setText(subtitle);

        // The button reads "PAY NOW" only when both the product's payment flag and the premium's
        // allow-payment flag are "Y" (case-insensitive). Any other combination gives "SUBMIT".
        // ConfirmEnrollmentTask later compares against this label.
        if(product.getPaymentEnabled().equalsIgnoreCase("Y")){
            if(premiumDetails.getAllowPaymentFlag().equalsIgnoreCase("Y")) {
                proceedButton.setText("PAY NOW");
            }else{
                proceedButton.setText("SUBMIT");
            }
        }else{
            proceedButton.setText("SUBMIT");
        }

        // Posted so that the scroll runs after layout. Calling it straight away could run before
        // the list and texts have been measured.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });

        daysText.setText("" + product.getDaysRemaining());
        dateText.setText("" + product.getRatingDate());

        // When the coverages list is empty no adapter is set, and the list stays blank.
        if (coverages.size() > 0) {
            CoverageSummaryAdapter adapter = new CoverageSummaryAdapter(getActivity(), coverages,coverageExtras);
            coveragesList.setAdapter(adapter);
        }

        // Strips commas before parsing, so "1,250.50" becomes "1250.50". The literal text "null"
        // and the empty string both become "0", so the total-premium block is hidden instead of
        // parse failing.
        String premAmt = "" + premiumDetails.getFinalPremium().replace(",", "");

        if (premAmt.equalsIgnoreCase("null") || premAmt.equalsIgnoreCase("")) {
            premAmt = "0";
        }
        double amt1 = Double.parseDouble(premAmt);
        // Only a strictly positive final premium shows the premium block. For example, "0" or "-5"
        // hides it.
        if (premAmt != null && !premAmt.equalsIgnoreCase("") && !(amt1 <= 0)) {
            if (!premAmt.equalsIgnoreCase("null")) {
                gtlTotalPremiumLayout.setVisibility(View.VISIBLE);
                // Base premium and final total are shown unrounded, for example "1250.5". Only the
                // tax amount is rounded, so 225.09 is shown as 225.
                double premium = Double.parseDouble("" + premiumDetails.getPremium().replace(",", ""));
                long premiumRounded = Math.round(premium);
                summaryPremiumText.setText(" " + getResources().getString(R.string.RS) + " " + (premium));
                taxPercText.setText("Tax@ " + premiumDetails.getServiceTaxPercent() + "%");
                double taxPremium = Double.parseDouble("" + premiumDetails.getServiceTax().replace(",", ""));
                taxPremiumText.setText(" " + getResources().getString(R.string.RS) + " " + (Math.round(taxPremium)));
                double totalPremium = Double.parseDouble("" + premiumDetails.getFinalPremium().replace(",", ""));
                long roundedTotalPremium = Math.round(totalPremium);
                totalPayText.setText(" " + getResources().getString(R.string.RS) + " " + (totalPremium));


                try{
                    // With differential flag "N", the net-premium (GMC) row is hidden and the
                    // top-up row takes the background used when no net premium applies. With any
                    // other flag, the payable amount decides the same choice.
                    if(premiumDetails.getDifferentialFlag().equalsIgnoreCase("N")){
                        gmcLayout.setVisibility(View.GONE);
                        topUpPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                    }else{
                        double netPremium=Double.parseDouble(""+premiumDetails.getPayablePremium().replace(",",""));
                        // The rounding only decides whether to show the row. For example, a
                        // payable of "0.4" rounds to 0 and hides the row, while "1,499.6" rounds
                        // to 1500 and shows "1499.6" unrounded.
                        netPremiumRounded=(int)Math.round(netPremium);
                        if(netPremiumRounded>0){
                            payableText.setText(" "+getResources().getString(R.string.RS)+" "+netPremium);
                        }else{
                            gmcLayout.setVisibility(View.GONE);
                            topUpPremiumLayout.setBackgroundResource(R.drawable.enr_netprimiumbefore);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // The refund dialog uses the same test as the payable row: flag "Y" and a rounded
                // net premium above zero.
                if(premiumDetails.getDifferentialFlag().equalsIgnoreCase("Y")) {
                    if (netPremiumRounded > 0) {
                        showMessageDialog(""+premiumDetails.getRefundMessage());
                    }
                }
            } else {
                gtlTotalPremiumLayout.setVisibility(View.GONE);
            }
        }else{
            gtlTotalPremiumLayout.setVisibility(View.GONE);
        }

        // Runs in order: the terms must be accepted, a network must be available, and then the
        // user confirms a Yes/No dialog before ConfirmEnrollmentTask starts.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!termsCheckBox.isChecked()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please read and accept the Terms and Conditions before confirming the policy details.");
                    // Each new error restarts the three-second auto-hide timer.
                    hideErrorAfterDelay();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        showConfirmDialog("Do you want to continue?");
                    } else {
                        AppUtils.showMessage(getActivity(), "Internet Connection Not Available.");
                    }

                }
            }
        });

        // The back view and the edit button both reopen GtlEnrollmentActivity at position 0 with
        // the same product, and finish the host activity so the summary is not left on the back
        // stack.
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putSerializable("PD",product);
                bundle.putInt("POSITION",0);
                Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        editSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putSerializable("PD",product);
                bundle.putInt("POSITION",0);
                Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        // An empty read-more URL hides the button. Any other value lets DialogUtils render it in
        // an HTML dialog.
        if(readMoreUrl.equalsIgnoreCase(""))
        {
            readMoreButton.setVisibility(View.GONE);
        }else{
            readMoreButton.setVisibility(View.VISIBLE);
        }
        readMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogUtils.showHtmlDialog(getActivity(), readMoreUrl);
            }
        });

        // A product type of "ES" (case-insensitive) gets the sponsored colour scheme. Every other
        // type gets the voluntary scheme, applied to the same four views.
        if (product.getPrType().equalsIgnoreCase("ES")) {
            whiteBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_sponsered));
        } else {
            whiteBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_voluntary));
        }
    }

    /**
     * Shows a dismiss-only dialog. Any exception while building or showing it, for example when
     * the fragment has no activity, is swallowed, so nothing is shown.
     */
    public void showMessageDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } catch (Exception e) {

        }
    }

    /**
     * Re-checks the network when Yes is tapped, because connectivity may have changed while the
     * dialog was open. No closes the dialog without starting a request.
     */
    public void showConfirmDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int id) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new ConfirmEnrollmentTask().execute();
                            } else {
                                AppUtils.showMessage(getActivity(), "Internet Connection Not Available.");
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the ConfirmEnrollmentTask background thread, so it touches no views and reports only
     * through status, response and paymentRequest. The amount sent is the final premium truncated
     * to an int, so "1,499.99" is sent as 1499.
     */
    public void confirmEnrollment() {
        try {

            int amt = (int) Double.parseDouble("" + premiumDetails.getFinalPremium().replace(",", ""));

            // AppUtils.buildJson pairs each key with the value at the same index, so both arrays
            // must keep the same order and length.
            String param = "" + AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id","tax_perc","total_Amt"}, new String[]{
                    "" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, "" + premiumDetails.getServiceTaxPercent(), "" + amt
            });
            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + param, AppConstants.SERVICE_KEY, "" + "000000"};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "AddConfirmGTLEnroll";
            request.paramNames = names;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient sp = new SoapClient(url);
            String result = sp.callService(request);
            response = result;

            // the response carries payment gateway credentials, so only its arrival is logged
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "get Confirm gtl response received");
            }

            // A null result or the text "Network Error" means the call failed. The response then
            // keeps that raw result, which onPostExecute shows as the error text.
            if (result == null || result.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else if (result.contains("requeststatus")) {
                JSONObject o1 = new JSONObject(result);
                JSONArray a1 = o1.getJSONArray("requeststatus");
                status = "Falied";
                response = a1.getJSONObject(0).getString("errormessage");
            } else {
                // Success replies are a JSON array. Its first object holds the response message
                // and may also hold optional RefundPremium and PGRequestParameter objects.
                JSONArray response2 = new JSONArray(result);
                JSONObject objj = response2.getJSONObject(0);

                status = "SUCCESS";
                response = objj.getJSONObject("RespaonseStatus").getString("errormessage");
                paymentRequest = new MemberPlan();
                if (objj.has("RefundPremium")) {
                    // The refund flag goes into tenure and the refund message into renewable.
                    // onPostExecute reads tenure "Y" to show that message as the success text.
                    JSONObject refundStatus = objj.getJSONObject("RefundPremium");
                    paymentRequest.setTenure(refundStatus.getString("is_Refund"));
                    paymentRequest.setRenewable(refundStatus.getString("refundmessage"));
                }

                if (objj.has("PGRequestParameter")) {
                    JSONObject object3 = objj.getJSONObject("PGRequestParameter");
                    // An empty PGRequestParameter object is skipped, so the gateway fields stay
                    // unset.
                    if (object3.length() > 0) {
                        paymentRequest.setPlanId("" + object3.getString("MerchantKey"));
                        paymentRequest.setProductCode("" + object3.getString("Amount"));
                        paymentRequest.setProductName("" + object3.getString("Email"));

                        merchantKey = paymentRequest.getPlanId();
                        amount = paymentRequest.getProductName();
                        // Joins the values stored through setPlanId and setProductName, which are
                        // MerchantKey and Email, with a colon. For example, "K1" and "E1" give
                        // "K1:E1", which is then kept in sumAssured.
                        merchantKeyAmount = merchantKey + ":" + amount;

                        paymentRequest.setSumAssured("" + merchantKeyAmount);
                        paymentRequest.setEnabled("" + object3.getString("ProductInfo"));
                        paymentRequest.setMinAge("" + object3.getString("FirstName"));
                        paymentRequest.setMaxAge("" + object3.getString("Phone"));
                        paymentRequest.setMinSum("" + object3.getString("TransactionID"));
                        paymentRequest.setMaxSum("https://payment-response.example/success");
                        paymentRequest.setWaitingPeriod("https://payment-response.example/failure");
                        paymentRequest.setDeductible("udf1");
                        paymentRequest.setCopay("udf2");
                        paymentRequest.setRoomRent("udf3");
                        paymentRequest.setNetwork("udf4");
                        paymentRequest.setRemark("udf5");
                        paymentRequest.setCategory("" + object3.getString("Salt"));
                    }
                }
                status = "SUCCESS";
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
     * Tapping Ok moves on and ends the current task with finishAffinity. An underwriting flag of
     * "Y" opens UnderwritingPage with the product id, name and underwriting details. Otherwise
     * GmcEnrollmentActivity opens at position 7.
     */
    public void showSuccessDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int id) {

                            if (underwritingFlag.equalsIgnoreCase("Y")) {
                                Bundle b = new Bundle();
                                b.putSerializable("PD", product);
                                b.putSerializable("pr_id", product.getPolicyId());
                                b.putSerializable("pr_name", product.getPolicyName());
                                b.putSerializable("underwriting_details", underwritingDetails);
                                Intent intent = new Intent(getActivity(), UnderwritingPage.class);
                                intent.putExtras(b);
                                startActivity(intent);
                                getActivity().finishAffinity();
                            } else {
                                Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                                intent.putExtra("POSITION", 7);
                                intent.putExtra("from", "fromprudent");
                                intent.putExtra("PD", product);
                                startActivity(intent);
                                getActivity().finishAffinity();
                            }
                        }
                    })
                    .show();

        } catch (Exception e) {
        }
    }

    /**
     * Indices 39 to 57 span the "Terms & Conditions" part of the sentence passed in from
     * bindViews. Both the colour and the click span depend on that exact text and its length of
     * 57, so changing the sentence means changing these offsets.
     */
    public SpannableStringBuilder buildTermsLink(String termsAndConditions) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(termsAndConditions);

        int forecolor = Color.rgb(70, 70, 70);
        ForegroundColorSpan fcsTheme = new ForegroundColorSpan(forecolor);
        String clickableLink = termsAndConditions.substring(39, 57);
        ClickableSpan clickableSpan = new ClickableSpan() {

            public void onClick(View textView) {
                // A tap on the link fetches the terms in PolicyTermsTask if a network is
                // available. Otherwise it shows the connection message.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new PolicyTermsTask().execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }
        };
        spannableString.setSpan(clickableSpan, 39, 57, 1);
        spannableString.setSpan(fcsTheme, 39, 57, 1);

        return spannableString;
    }

    /**
     * Wraps confirmEnrollment so that the SOAP call runs off the UI thread behind a
     * non-cancellable progress dialog. The result is acted on only if the fragment is still
     * attached.
     */
    public class ConfirmEnrollmentTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created when the task object is built, so the fragment must be attached at that moment
         * for getActivity to supply a context.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            confirmEnrollment();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status.equalsIgnoreCase("SUCCESS")) {
                    String buttonText=""+proceedButton.getText().toString();
                    // A refund flag of "Y" shows the server's refund message. Otherwise the fixed
                    // success text appears only when the button was not labelled "Pay Now". With
                    // the pay label and no refund, this branch shows nothing.
                    if (paymentRequest.getTenure().equalsIgnoreCase("Y")) {
                        showSuccessDialog("" + paymentRequest.getRenewable());
                    } else if (!buttonText.equalsIgnoreCase("Pay Now")) {
                        showSuccessDialog("Enrolment Successfully Done");
                    }
                } else if(!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(""+response);
                    hideErrorAfterDelay();
                }else{
                    // Marks the first member as unverified and restarts DemoActivity with the
                    // server message. It then closes every activity in this task so that the user
                    // cannot navigate back into the enrollment.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent=new Intent(getActivity(),DemoActivity.class);
                    intent.putExtra("from","fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    getActivity().finish();
                    getActivity().finishAffinity();
                }
            }
        }
    }


    /**
     * Covers the whole screen with a non-touchable overlay behind the terms popup. The popup's
     * close button dismisses it, so it must be shown first.
     */
    public PopupWindow showFadePopup() {
        //We need to get the instance of the LayoutInflater, use the context of this activity
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the view from a predefined XML layout
        View layout = inflater.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        fadePopup.setTouchable(false);
        return fadePopup;
    }

    /**
     * Shows the banner above sibling views, then hides it after three seconds with a one-second
     * slide of 45 pixels upward. An older pending thread is interrupted, and its wait then throws
     * InterruptedException, which is caught, so only the newest timer hides the banner.
     */
    public void hideErrorAfterDelay(){
        errorLayout.bringToFront();
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread() {
            public void run() {
                try {
                    try {
                        synchronized (this) {
                            try {
                                wait(3000);
                                // If the fragment has been detached during the wait, getActivity
                                // returns null. The resulting NullPointerException is caught, and
                                // the banner is left as it is.
                                getActivity().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {

                                        Animation clockwise = new TranslateAnimation(0.0f, 0, 0, -45);
                                        clockwise.setDuration(1000);
                                        errorLayout.setAnimation(clockwise);
                                        errorLayout.setVisibility(View.GONE);

                                    }});

                            } catch (InterruptedException ex) {

                                ex.printStackTrace();

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }

                        }
                    } catch (InternalError ex) {
                        ex.printStackTrace();
                    }
                } finally {

                }
            }
        };
        errorHideThread.start();
    }

    /**
     * Runs on the PolicyTermsTask background thread and stores the Base64 "PolicyTerms" and
     * "PrudentTerms" values for onPostExecute to decode. If an exception is thrown, status and
     * response keep the values they had before that point.
     */
    public String fetchTermsAndConditions() {
        try {
            String param = "" + AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id","pol_type"}, new String[]{
                    "" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, "GTL"
            });
            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + param, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetTermsAndCondtion";
            request.paramNames = names;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient sp = new SoapClient(url);
            String result = sp.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("TEST", "TermsAndCondtion Decrypted Response : " + result);
            response = result;
            // Failure replies here are a JSON object with a "requeststatus" array, unlike the
            // confirm call, which detects failure by searching the text.
            if (result == null || result.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject object1 = new JSONObject(result);
                if (object1.has("requeststatus")) {
                    JSONArray response2 = object1.getJSONArray("requeststatus");
                    JSONObject object3 = response2.getJSONObject(0);
                    status = "Failed";
                    response = object3.getString("errormessage");
                } else {
                    JSONObject response2 = new JSONObject(result);
                    JSONObject objj = response2.getJSONObject("TermsAndConditons");

                    // Each terms field is optional. A missing key leaves the previously stored
                    // value, or null on the first fetch.
                    if (objj.has("PolicyTerms")) {
                        policyTermsEncoded = objj.getString("PolicyTerms");
                    }
                    if (objj.has("PrudentTerms")) {
                        prudentTermsEncoded = objj.getString("PrudentTerms");
                    }
                    status = "SUCCESS";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sets the shared popup-open flag on the first EnrollmentState entry, and the close button
     * clears it again. Only the policy terms are loaded into the WebView, and only when they are
     * non-empty. Otherwise the policy section keeps its layout visibility.
     */
    public void showTermsPopup(String policyTermsd, String prudentTermsd) {
        //We need to get the instance of the LayoutInflater, use the context of this activity

        EnrollmentState.states.get(0).setPopupOpen(true);
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the view from a predefined XML layout
        View layout = inflater.inflate(R.layout.termandcondition_popup, null);
        policyTermsText = (TextView) layout.findViewById(R.id.txtPolicyTerms);
        policyTermsWebView = (WebView) layout.findViewById(R.id.webPolicyTermsDetails);
        policyTermsWebView.getSettings().setJavaScriptEnabled(true);
        tnCCloseButton = (ImageView) layout.findViewById(R.id.TnCclose);
        policyTermsLayout = (RelativeLayout) layout.findViewById(R.id.PolicyTnCLayout);
        tnCLayout = (RelativeLayout) layout.findViewById(R.id.TnCLayout);
        // Created focusable, then switched to non-focusable and refreshed with update so that the
        // change applies to the popup already on screen.
        termsPopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // display the popup in the center
        termsPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        termsPopup.setFocusable(false);
        termsPopup.update();

        if (policyTermsd != null && !policyTermsd.equalsIgnoreCase("")) {
            policyTermsLayout.setVisibility(View.VISIBLE);
            policyTermsWebView.loadDataWithBaseURL("", policyTermsd, "text/html", "UTF-8", "");
        }
        tnCCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also dismisses fadePopup, which assumes showFadePopup ran before this popup was
                // opened, as PolicyTermsTask does.
                termsPopup.dismiss();
                fadePopup.dismiss();
                EnrollmentState.states.get(0).setPopupOpen(false);
            }
        });
        termsPopup.setOutsideTouchable(true);
    }

    /**
     * Runs fetchTermsAndConditions behind a blocking progress dialog. On success it decodes the
     * terms and opens the fade overlay and then the terms popup, in that order. It handles failure
     * and session expiry the same way ConfirmEnrollmentTask does.
     */
    public class PolicyTermsTask extends
            AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchTermsAndConditions();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                try {
                    // Success also needs a non-empty response. A successful fetch leaves the raw
                    // reply in response, so this check fails only when the server returned an
                    // empty body.
                    if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {
                        String policyTermsDecoded = null;
                        if (policyTermsEncoded != null) {
                            // Decodes the Base64 text into bytes and reads them as UTF-8. If the
                            // encoded field was never received, the decoded value stays null.
                            byte[] data = Base64.decode(policyTermsEncoded, Base64.DEFAULT);
                            try {
                                policyTermsDecoded = new String(data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String prudentTermsDecoded = null;
                        if (prudentTermsEncoded != null) {
                            byte[] data = Base64.decode(prudentTermsEncoded, Base64.DEFAULT);
                            try {
                                prudentTermsDecoded = new String(data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        showFadePopup();
                        showTermsPopup(policyTermsDecoded, prudentTermsDecoded);
                    } else if(!response.contentEquals("Illigle Access.") && !response.contentEquals("Session TimeOut")){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(""+response);
                        hideErrorAfterDelay();
                    }else{
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent=new Intent(getActivity(),DemoActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", response);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }
                    // The progress dialog is closed after the branch is handled, and the catch
                    // block below closes it as well, so no failure path leaves it on screen.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
