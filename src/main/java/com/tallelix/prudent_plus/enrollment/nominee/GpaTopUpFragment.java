/*
 * Shows a GPA enrolment page where a member sees their base sum insured, may add one topup sum
 * insured from a spinner, watches the running premium total and submits the choice. onCreate reads
 * the arguments; onCreateView binds the views, copies the session values and starts LoadTask,
 * whose background step loadGpaData calls the GetGPASumInsured service and fills coveragePlans,
 * sumInsuredDetails, topupOptions and the read-more texts. LoadTask.onPostExecute then builds the
 * list adapter, the spinner and the total. Confirm and Proceed both run ProceedTask, whose
 * requestTopUpProceed posts the rows to GPATopupCoveragesProceed and then opens
 * GPAEnrollmentActivity. The background methods report back only through the shared status and
 * response fields, which each onPostExecute reads after its doInBackground has returned.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyListAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.TopupDetailsAdapter;
import com.tallelix.prudent_plus.enrollment.model.CoveragePlan;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.model.SumInsuredDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are the one store shared by the view handlers and both tasks. The service
 * fields are written on a background thread and read in onPostExecute once doInBackground has
 * returned.
 */
public class GpaTopUpFragment extends Fragment {
    ScrollView svMain;
    ImageView ivHeader;
    LinearLayout topHalfLayout;
    LinearLayout topSecondHalfLayout;
    RelativeLayout errorLayout;
    LinearLayout addTopupLayout;
    LinearLayout confirmBackLayout;
    TextView btnBack;
    TextView btnConfirm;
    TextView btnAdd;
    TextView btnProceed;
    MyListView lvBase;
    MyListView lvTopUp;
    TextView tvDays;
    TextView tvDate;
    TextView tvTitle;
    TextView tvSubTitle;
    TextView txtAvailable;
    TextView txtTopUp;
    TextView txtError;
    TextView tvDayLabel;
    /**
     * Scratch copy of the last premium string parsed in either service call, with its currency
     * text stripped. Each row overwrites it.
     */
    String premiumValue;
    Enrollment enrollment;
    TextView tvDateLabel;
    TextView tvTotalPremiumLabel;
    TextView tvTotalPremium;
    LinearLayout premiumLayout;
    /**
     * Rows shown in lvBase. Base plans from BaseSumInsured come first, and btnAdd appends topup
     * rows typed "Topup Sum Insured". Adapter event 0 always rewrites index 0, so the first row is
     * treated as the base plan. requestTopUpProceed sends the whole list.
     */
    ArrayList<CoveragePlan> coveragePlans;
    ArrayList<CoveragePlan> extraCoveragePlans;
    /**
     * Holds at most one entry: a CoveragePlan that only carries the three tax strings from
     * TaxDetails and is handed to the adapter.
     */
    ArrayList<CoveragePlan> taxDetails;
    /**
     * Choices for the base sum insured. loadGpaData creates one list and appends every base plan's
     * SumInsuredDtl entries to it, so the same list object is given to each base plan and to the
     * adapter, and adapter event 0 indexes into it. Whether it is empty also decides whether
     * btnAdd and removeSumInsured recompute the total themselves.
     */
    ArrayList<SumInsuredDetail> sumInsuredDetails;
    /**
     * Spinner entries. Index 0 is always the "Select" placeholder, added before the service
     * entries, so spinner position k holds the entry read from key "No"+k. A size of 1 or less
     * means there is nothing to add.
     */
    ArrayList<SumInsuredDetail> topupOptions;
    ArrayList<CoverageItem> coverageItems;
    TextView tvPolicyName;
    TopupDetailsAdapter topupAdapter;
    /**
     * The selected* fields mirror the spinner entry chosen last. The item listener sets them and
     * btnAdd reads them when it builds a topup row.
     */
    String selectedSumInsured;
    String selectedNameDisplay;
    String selectedSumInsuredId;
    String selectedSumInsuredPremium;
    String selectedCompPremium;
    String selectedSiType;
    String selectedPremium;
    String selectedMultipalVal;
    String basePremium;
    String topupPremium;
    /**
     * Text from the last service call: the raw reply, the server's errormessage, or "Error
     * Occured." after an exception. The error branches show it in txtError and compare it with the
     * two session-expiry texts.
     */
    String response = "";
    /**
     * Outcome of the last service call. Only "SUCCESS" (compared ignoring case) counts as success.
     * Any other value, including the empty string left when nothing was parsed, sends
     * onPostExecute to its error branches.
     */
    String status = "";
    /**
     * Base64 text from ConfirmMessage. LoadTask.onPostExecute decodes it as UTF-8 into
     * confirmMessage after the adapter is set.
     */
    String encodedConfirmMessage;
    String polHolderId;
    View viewWhite;
    /**
     * Comes from BanefitCat.banCat_id and is copied into every item of the topup JSON. When the
     * key is missing it stays null and each item carries the text "null".
     */
    String benefitCategoryId;
    String formattedTotal;
    /**
     * Running premium total. Each recomputation rebuilds it from zero, and it is rounded to whole
     * units before display.
     */
    double totalPremium = 0.0d;
    String clientId;
    String accessTokenId;
    String imeiNo;
    String prId;
    Spinner spTopUp;
    /**
     * Days left, parsed in bindViews. Zero or less switches the header to the closed-window text
     * in LoadTask.
     */
    int enrolmentWindowDays = 0;
    PremiumSummary premiumSummary;
    MemberDetail nomineeDetail;
    /**
     * Read by ProceedTask. "Y" (any case) leads to the nominee checks, and anything else goes
     * straight to the summary position. It stays empty when the reply has no NomineeFlag.
     */
    String nomineeFlag = "";
    TextView btnReadBase;
    TextView btnReadTopup;
    /**
     * Replaced on each call to hideErrorAfterDelay. A thread started earlier keeps running on its
     * own.
     */
    private Thread hideErrorThread;
    /**
     * The pr id from argument "param1". applyProductColors copies it into prId, and both service
     * calls send it.
     */
    private String prIdArgument;
    /**
     * Decoded read-more texts. After loading, an empty base or topup text hides its button. The
     * summary text is only passed on to GPAEnrollmentActivity.
     */
    private String readBaseContent = "";
    private String readTopupContent = "";
    private String readSummaryContent = "";
    /**
     * Sub-title text. It starts from argument "param3" and is replaced when the reply carries
     * GPAEnrolmentContent. An empty value leaves the layout's own sub-title.
     */
    private String enrolmentContentLabel = "";
    int requestTimeout = 18000;
    double baseAmount = 0.0d;
    double topUpAmount = 0.0d;
    double taxAmount = 0.0d;
    double serviceTaxAmount = 0.0d;
    double finalAmount = 0.0d;
    double bonusAmount = 0.0d;
    double surchargeAmount = 0.0d;
    double baseTotal = 0.0d;
    double topUpTotal = 0.0d;
    double taxTotal = 0.0d;
    double serviceTaxTotal = 0.0d;
    double finalTotal = 0.0d;
    double discountAmount = 0.0d;
    double loadingAmount = 0.0d;
    double gstAmount = 0.0d;
    double netAmount = 0.0d;
    double grossAmount = 0.0d;
    String confirmMessage = null;
    int selectedIndex = 0;
    double minPremium = 0.0d;
    double maxPremium = 0.0d;
    double previousPremium = 0.0d;
    double differentialAmount = 0.0d;
    double refundAmount = 0.0d;
    double payableAmount = 0.0d;
    double adjustedAmount = 0.0d;
    double residualAmount = 0.0d;
    /**
     * Groups digits in threes and shows no decimals, e.g. 1751.0 gives "1,751". Callers round the
     * total before formatting it.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    /**
     * Finds every view, applies the OpenSans font and fills the header from enrollment. enrollment
     * must already be set by onCreate, and getDaysRemaining must be numeric, or Integer.parseInt
     * throws NumberFormatException here.
     */
    public void bindViews(View v) {
        this.viewWhite = v.findViewById(R.id.viewWhite);
        this.ivHeader = (ImageView) v.findViewById(R.id.imageView3);
        this.topHalfLayout = (LinearLayout) v.findViewById(R.id.rl_top_half_round);
        this.topSecondHalfLayout = (LinearLayout) v.findViewById(R.id.ll_top_second_half);
        this.tvDays = (TextView) v.findViewById(R.id.tvDays);
        this.tvDateLabel = (TextView) v.findViewById(R.id.tvDateLbl);
        this.tvDayLabel = (TextView) v.findViewById(R.id.tvDayLbl);
        this.tvDate = (TextView) v.findViewById(R.id.tvDate);
        this.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        this.tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
        this.tvPolicyName = (TextView) v.findViewById(R.id.tvpolicyname);
        this.txtAvailable = (TextView) v.findViewById(R.id.txtAvailable);
        this.txtTopUp = (TextView) v.findViewById(R.id.txtsptopUp);
        this.tvTotalPremiumLabel = (TextView) v.findViewById(R.id.tvedtTotalPremium);
        this.tvTotalPremium = (TextView) v.findViewById(R.id.edtTotalPremium);
        this.svMain = (ScrollView) v.findViewById(R.id.svMain);
        this.errorLayout = (RelativeLayout) v.findViewById(R.id.errorTextLayout);
        this.addTopupLayout = (LinearLayout) v.findViewById(R.id.AddTopupLayout);
        this.confirmBackLayout = (LinearLayout) v.findViewById(R.id.ConfirmAndBackButtonLayout);
        this.txtError = (TextView) v.findViewById(R.id.txt_error);
        this.lvBase = (MyListView) v.findViewById(R.id.lvBase);
        this.lvTopUp = (MyListView) v.findViewById(R.id.lvTopUp);
        this.premiumLayout = (LinearLayout) v.findViewById(R.id.llgpapremiumview);
        this.spTopUp = (Spinner) v.findViewById(R.id.sptopUp);
        this.btnBack = (TextView) v.findViewById(R.id.btnBack);
        this.btnConfirm = (TextView) v.findViewById(R.id.btnConfirm);
        this.btnAdd = (TextView) v.findViewById(R.id.btnAdd);
        this.btnProceed = (TextView) v.findViewById(R.id.btnProceed);
        this.btnReadBase = (TextView) v.findViewById(R.id.btnReadGPABase);
        this.btnReadTopup = (TextView) v.findViewById(R.id.btnReadGPATopup);
        // The typeface is loaded from assets on each call, which needs the fragment attached so
        // that getActivity is non-null.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        this.txtError.setTypeface(tf);
        this.tvDays.setTypeface(tf);
        this.tvDateLabel.setTypeface(tf);
        this.tvDate.setTypeface(tf);
        this.tvTitle.setTypeface(tf);
        this.tvSubTitle.setTypeface(tf);
        this.tvTotalPremiumLabel.setTypeface(tf);
        this.tvTotalPremium.setTypeface(tf);
        this.txtTopUp.setTypeface(tf);
        this.txtAvailable.setTypeface(tf);
        this.tvPolicyName.setTypeface(tf);
        this.btnAdd.setTypeface(tf);
        this.btnProceed.setTypeface(tf);
        this.btnBack.setTypeface(tf);
        this.btnConfirm.setTypeface(tf);
        // The raw days text is shown as it arrives. The line below also parses it.
        this.tvDays.setText(this.enrollment.getDaysRemaining());
        // The days left in the enrolment window (getDaysRemaining) are both shown and parsed. They
        // must parse as an int. LoadTask treats zero or less as a closed window.
        this.enrolmentWindowDays = Integer.parseInt(this.enrollment.getDaysRemaining());
        this.tvPolicyName.setText(this.enrollment.getPolicyName());
        // Back opens MainActivity_new with extras position 13 and from "fromprudent".
        // finishAffinity then closes this activity and those below it in the task, so pressing
        // Back there does not return here.
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"NewApi"})
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 13);
                Intent i = new Intent(GpaTopUpFragment.this.getActivity(), MainActivity_new.class);
                i.putExtra("position", 13);
                i.putExtra("from", "fromprudent");
                GpaTopUpFragment.this.startActivity(i);
                GpaTopUpFragment.this.getActivity().finishAffinity();
            }
        });
    }


    /**
     * Packs the pr id, the Enrollment and the content label into the arguments bundle that
     * onCreate reads. The label is stored with putSerializable and read back with getString, which
     * returns it because the stored object is a String.
     */
    public static GpaTopUpFragment newInstance(String param1, Enrollment param2, String param3) {
        GpaTopUpFragment fragment = new GpaTopUpFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putSerializable("param2", param2);
        args.putSerializable("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the three arguments into fields. Without arguments, enrollment stays null and
        // bindViews fails on its first use, so newInstance is the way this fragment gets its data.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.prIdArgument = getArguments().getString("param1");
            this.enrollment = (Enrollment) getArguments().getSerializable("param2");
            this.enrolmentContentLabel = getArguments().getString("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. bindViews must fill the view fields before applyProductColors tints
        // them. applyProductColors must also copy clientId, accessTokenId and prId before LoadTask
        // reads them on its background thread.
        View view = inflater.inflate(R.layout.fragment_gpa_enr_page, container, false);
        bindViews(view);
        applyProductColors();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new LoadTask().execute(new Object[0]);
        } else {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.txtError.setText("Internet Connection Not Available.");
            hideErrorAfterDelay();
        }
        this.spTopUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, whose values are empty strings or unset. Choosing
                // it still overwrites every selected* field, and btnAdd then refuses to add. The
                // other branch copies the same fields and also prints them when debugFlag is
                // "true".
                if (position == 0) {
                    GpaTopUpFragment.this.selectedNameDisplay = GpaTopUpFragment.this.topupOptions.get(position).getDisplayName();
                    GpaTopUpFragment.this.selectedSumInsured = GpaTopUpFragment.this.topupOptions.get(position).getSumInsured();
                    GpaTopUpFragment.this.selectedSumInsuredId = GpaTopUpFragment.this.topupOptions.get(position).getSumInsuredId();
                    GpaTopUpFragment.this.selectedSumInsuredPremium = GpaTopUpFragment.this.topupOptions.get(position).getSumInsuredPremium();
                    GpaTopUpFragment.this.selectedCompPremium = GpaTopUpFragment.this.topupOptions.get(position).getCompPremium();
                    GpaTopUpFragment.this.selectedSiType = GpaTopUpFragment.this.topupOptions.get(position).getSiType();
                    GpaTopUpFragment.this.selectedMultipalVal = GpaTopUpFragment.this.topupOptions.get(position).getMultipleValue();
                    GpaTopUpFragment.this.selectedPremium = GpaTopUpFragment.this.topupOptions.get(position).getPremium();
                    return;
                }
                GpaTopUpFragment.this.selectedNameDisplay = GpaTopUpFragment.this.topupOptions.get(position).getDisplayName();
                GpaTopUpFragment.this.selectedSumInsured = GpaTopUpFragment.this.topupOptions.get(position).getSumInsured();
                GpaTopUpFragment.this.selectedSumInsuredId = GpaTopUpFragment.this.topupOptions.get(position).getSumInsuredId();
                GpaTopUpFragment.this.selectedSumInsuredPremium = GpaTopUpFragment.this.topupOptions.get(position).getSumInsuredPremium();
                GpaTopUpFragment.this.selectedCompPremium = GpaTopUpFragment.this.topupOptions.get(position).getCompPremium();
                GpaTopUpFragment.this.selectedSiType = GpaTopUpFragment.this.topupOptions.get(position).getSiType();
                GpaTopUpFragment.this.selectedMultipalVal = GpaTopUpFragment.this.topupOptions.get(position).getMultipleValue();
                GpaTopUpFragment.this.selectedPremium = GpaTopUpFragment.this.topupOptions.get(position).getPremium();
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("sumInsuredNameDislpay***" + GpaTopUpFragment.this.selectedNameDisplay);
                    System.out.println("sumInsured***" + GpaTopUpFragment.this.selectedSumInsured);
                    System.out.println("sumInsuredId***" + GpaTopUpFragment.this.selectedSumInsuredId);
                    System.out.println("sumInsuredPremium***" + GpaTopUpFragment.this.selectedSumInsuredPremium);
                    System.out.println("CompPremium***" + GpaTopUpFragment.this.selectedCompPremium);
                    System.out.println("SIType***" + GpaTopUpFragment.this.selectedSiType);
                    System.out.println("MultipalVal***" + GpaTopUpFragment.this.selectedMultipalVal);
                    System.out.println("preWithoutTax***" + GpaTopUpFragment.this.selectedPremium);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0, or -1 when nothing is selected, is rejected with the banner, so the
                // placeholder never becomes a row.
                if (GpaTopUpFragment.this.spTopUp.getSelectedItemPosition() <= 0) {
                    GpaTopUpFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    GpaTopUpFragment.this.txtError.setText("Please select the Topup Sum Insured.");
                    GpaTopUpFragment.this.hideErrorAfterDelay();
                    return;
                }
                // The "" + prefix turns unset (null) values into the text "null", so
                // buildTopUpJson never meets a null in a topup row.
                CoveragePlan plan = new CoveragePlan();
                plan.setType("Topup Sum Insured");
                plan.setSumInsuredNameDisplay("" + GpaTopUpFragment.this.selectedNameDisplay);
                plan.setSumInsured("" + GpaTopUpFragment.this.selectedSumInsured);
                plan.setSumInsuredId("" + GpaTopUpFragment.this.selectedSumInsuredId);
                plan.setPremium("" + GpaTopUpFragment.this.selectedPremium);
                plan.setSumInsuredPremium("" + GpaTopUpFragment.this.selectedSumInsuredPremium);
                plan.setCompPremium("" + GpaTopUpFragment.this.selectedCompPremium);
                plan.setSiType("" + GpaTopUpFragment.this.selectedSiType);
                plan.setMultipalVal("" + GpaTopUpFragment.this.selectedMultipalVal);
                GpaTopUpFragment.this.coveragePlans.add(plan);
                GpaTopUpFragment.this.topupAdapter.notifyDataSetChanged();
                // Only one topup can be added. The add area hides and the confirm buttons show
                // until removeSumInsured brings it back.
                GpaTopUpFragment.this.addTopupLayout.setVisibility(View.GONE);
                // The total is recomputed here only when there are no base choices; otherwise it
                // is left as is. Each pass formats to two decimals and parses back. For example,
                // premiums "1500" and "250.5" give 1500.00, then 1750.50, which is rounded to 1751
                // and shown as the RS text plus "1,751". Every row's premium must parse as a
                // number.
                if (GpaTopUpFragment.this.sumInsuredDetails.size() <= 0) {
                    GpaTopUpFragment.this.totalPremium = 0.0d;
                    for (int i = 0; i < GpaTopUpFragment.this.coveragePlans.size(); i++) {
                        GpaTopUpFragment.this.totalPremium = GpaTopUpFragment.this.totalPremium + Double.parseDouble("" + GpaTopUpFragment.this.coveragePlans.get(i).getSumInsuredPremium());
                        GpaTopUpFragment.this.formattedTotal = GpaTopUpFragment.this.formatAmount(GpaTopUpFragment.this.totalPremium);
                        GpaTopUpFragment.this.totalPremium = Double.parseDouble(GpaTopUpFragment.this.formattedTotal);
                    }
                    try {
                        GpaTopUpFragment.this.totalPremium = Math.round(GpaTopUpFragment.this.totalPremium);
                        GpaTopUpFragment.this.tvTotalPremium.setText(" " + GpaTopUpFragment.this.getResources().getString(R.string.RS) + " " + GpaTopUpFragment.this.amountFormat.format(GpaTopUpFragment.this.totalPremium));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GpaTopUpFragment.this.confirmBackLayout.setVisibility(View.VISIBLE);
            }
        });
        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm and Proceed run the same ProceedTask. The network is checked on each
                // click, and without it only a message is shown.
                if (AppUtils.isNetworkAvailable(GpaTopUpFragment.this.getActivity())) {
                    new ProceedTask().execute(new Object[0]);
                } else {
                    AppUtils.showMessage(GpaTopUpFragment.this.getActivity(), "Internet Connection Not Available.");
                }
            }
        });
        this.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(GpaTopUpFragment.this.getActivity())) {
                    new ProceedTask().execute(new Object[0]);
                } else {
                    AppUtils.showMessage(GpaTopUpFragment.this.getActivity(), "Internet Connection Not Available.");
                }
            }
        });
        this.btnReadBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the decoded text through DialogUtils.showHtmlDialog. The text is empty
                // until LoadTask succeeds, and the button is hidden while it is empty.
                DialogUtils.showHtmlDialog(GpaTopUpFragment.this.getActivity(), GpaTopUpFragment.this.readBaseContent);
            }
        });
        this.btnReadTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showHtmlDialog(GpaTopUpFragment.this.getActivity(), GpaTopUpFragment.this.readTopupContent);
            }
        });
        return view;
    }

    public void applyProductColors() {
        // Besides the colours, copies the session values from the first MemberRecord entry, so
        // allMembers must not be empty. These values must be set before LoadTask runs.
        this.polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        this.clientId = MemberRecord.allMembers.get(0).getClientId();
        this.accessTokenId = MemberRecord.allMembers.get(0).getAccessToken();
        // The "" + prefix turns a null IMEI into the text "null".
        this.imeiNo = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        this.prId = this.prIdArgument;
        // A PrType of "ES" in any case, e.g. "es", picks the sponsored colours and returns early.
        // Every other value falls through to the voluntary colours.
        if (this.enrollment.getPrType().equalsIgnoreCase("ES")) {
            this.viewWhite.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(this.topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(this.topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            this.btnProceed.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_sponsered));
            this.btnConfirm.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_sponsered));
            ViewCompat.setBackgroundTintList(this.ivHeader, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            return;
        }
        this.viewWhite.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
        ViewCompat.setBackgroundTintList(this.topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
        ViewCompat.setBackgroundTintList(this.topSecondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
        this.btnProceed.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_voluntary));
        this.btnConfirm.setBackground(getActivity().getResources().getDrawable(R.drawable.enr_filledbg_voluntary));
        ViewCompat.setBackgroundTintList(this.ivHeader, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
    }

    /**
     * Turns each row into one JSON object with the field names the proceed service reads. Sum
     * insured, premium and comp premium lose their commas and the "INR. " prefix, e.g. "INR.
     * 1,00,000" becomes "100000", while display names lose only commas. A null field throws
     * NullPointerException; that is not a JSONException, so it reaches the caller's catch and
     * fails the request.
     */
    private JSONArray buildTopUpJson(ArrayList<CoveragePlan> arrayList, ArrayList<SumInsuredDetail> topupList) {
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        try {
            while (i < arrayList.size()) {
                JSONObject item = new JSONObject();
                item.put("SumInsuredId", "" + arrayList.get(i).getSumInsuredId());
                Math.round(Float.parseFloat("" + arrayList.get(i).getSumInsured().replace(",", "").replace("INR. ", "")) * 100.0f);
                item.put("SumInsured", "" + arrayList.get(i).getSumInsured().replace(",", "").replace("INR. ", ""));
                item.put("Sum_Ins_NameDisplay", "" + arrayList.get(i).getSumInsuredNameDisplay().replace(",", ""));
                item.put("Type", "" + arrayList.get(i).getType());
                item.put("Premium", "" + arrayList.get(i).getPremium().replace(",", "").replace("INR. ", ""));
                item.put("CompPremium", "" + arrayList.get(i).getCompPremium().replace(",", "").replace("INR. ", ""));
                item.put("SIType", "" + arrayList.get(i).getSiType());
                item.put("MultipalVal", "" + arrayList.get(i).getMultipalVal());
                // Every row carries the same category id.
                item.put("banCat_id", "" + this.benefitCategoryId);
                jsonArray.put(item);
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Runs on ProceedTask's background thread. Clearing status and response first keeps the load
     * result out of this outcome.
     */
    public void requestTopUpProceed() {
        try {
            this.status = "";
            this.response = "";
            String strTopUpDtl = buildTopUpJson(this.coveragePlans, this.sumInsuredDetails).toString();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("strTopUpDtl" + strTopUpDtl);
            }
            // The session values go in JsonString and the rows in TopUpDtl, with the service key
            // and IMEI alongside. The parameter names and values arrays must stay in matching
            // order.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + this.clientId, "" + this.polHolderId, "" + this.accessTokenId, "" + this.prId});
            String strURL = AppUtils.getServiceUrl(getActivity());
            String[] parameters = new String[]{"JsonString", "TopUpDtl", "Key", "IMEINO"};
            String[] parameterValues = new String[]{"" + jsonString, "" + strTopUpDtl, AppConstants.SERVICE_KEY, "" + this.imeiNo};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GPATopupCoveragesProceed";
            request.paramNames = parameters;
            request.paramValues = parameterValues;
            request.requestType = 0;
            this.response = new SoapClient(strURL).callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "get Confirm gpa response " + this.response);
            }
            // A null reply or "Network Error" fails and leaves response unchanged, so the banner
            // shows that text; "" + null prints "null".
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                // Any reply containing "requeststatus" is treated as a server error object. Its
                // first errormessage becomes the banner text, and a session-expiry text sends the
                // user to login.
                JSONArray jsonArray = new JSONObject(this.response).getJSONArray("requeststatus");
                this.status = "Failed";
                this.response = jsonArray.getJSONObject(0).getString("errormessage");
            } else {
                this.coverageItems = new ArrayList();
                // A success reply is an array whose first object holds everything. A reply that
                // fits none of the three cases throws JSONException and ends as "Error Occured.".
                JSONObject gmcData = new JSONArray(this.response).getJSONObject(0);
                int temp = 0;
                if (gmcData.has("SumInsured")) {
                    JSONObject sumInsuredObject = gmcData.getJSONObject("SumInsured");
                    // Keys are read as No1 to NoN, where N is the key count, and temp is raised
                    // before each lookup. For example, two keys give No1 and No2. Any gap in the
                    // numbering throws and fails the whole call.
                    while (temp < sumInsuredObject.length()) {
                        temp++;
                        JSONObject membersObject = sumInsuredObject.getJSONObject("No" + temp);
                        CoverageItem coverageItem = new CoverageItem();
                        coverageItem.setCoverageName(membersObject.getString("My Coverages"));
                        coverageItem.setSumInsured(membersObject.getString("Sum Insured").replace("INR. ", "").replace("Rs. ", ""));
                        if (membersObject.has("Sum_Ins_NameDisplay")) {
                            coverageItem.setDisplayName(membersObject.getString("Sum_Ins_NameDisplay"));
                        } else {
                            coverageItem.setDisplayName("");
                        }
                        // Strips "INR. " and "Rs." but keeps commas, e.g. "Rs.1,200" gives
                        // "1,200".
                        this.premiumValue = membersObject.getString("Premium").replace("INR. ", "").replace("Rs.", "");
                        coverageItem.setPremium(this.premiumValue);
                        this.coverageItems.add(coverageItem);
                    }
                }
                this.premiumSummary = new PremiumSummary();
                // Premium and FinalPremium lose "INR. ", commas and "Rs.". ServiceTaxPrec,
                // ServiceTax and is_allow_payment_flg are read with getString, so a missing one
                // fails the call.
                this.premiumSummary.setPremiumValue(gmcData.getString("Premium").replace("INR. ", "").replace(",", "").replace("Rs.", ""));
                this.premiumSummary.setServiceTaxPercent(gmcData.getString("ServiceTaxPrec"));
                this.premiumSummary.setServiceTax(gmcData.getString("ServiceTax"));
                this.premiumSummary.setTotalPremium(gmcData.getString("FinalPremium").replace("INR. ", "").replace(",", "").replace("Rs.", ""));
                this.premiumSummary.setAllowPaymentFlag(gmcData.getString("is_allow_payment_flg"));
                if (gmcData.has("DifferentialPremium")) {
                    JSONObject differectialObject = gmcData.getJSONObject("DifferentialPremium");
                    // An is_diff of "N" (any case) stores only the flag and the refund message.
                    // Any other value also requires PayablePremium.
                    if (differectialObject.getString("is_diff").equalsIgnoreCase("N")) {
                        this.premiumSummary.setDifferentialFlag(differectialObject.getString("is_diff"));
                        this.premiumSummary.setRefundMessage(differectialObject.getString("refundmessage"));
                    } else {
                        this.premiumSummary.setDifferentialFlag(differectialObject.getString("is_diff"));
                        this.premiumSummary.setRefundMessage(differectialObject.getString("refundmessage"));
                        this.premiumSummary.setPayablePremium(differectialObject.getString("PayablePremium"));
                    }
                    if (differectialObject.has("isEnrollmentMsg")) {
                        // Only the Msg text inside isEnrollmentMsg is kept.
                        this.premiumSummary.setEnrollmentMessage(differectialObject.getJSONObject("isEnrollmentMsg").getString("Msg"));
                    }
                    if (differectialObject.has("ReadGPAsummary")) {
                        // The summary text arrives Base64 encoded.
                        this.readSummaryContent = differectialObject.getJSONObject("ReadGPAsummary").getString("ReadData_summary");
                        // The bytes are read as UTF-8.
                        this.readSummaryContent = new String(Base64.decode(this.readSummaryContent, Base64.DEFAULT), "UTF-8");
                    }
                }
                // Reached only after every step above has parsed. An exception replaces it with
                // "Failed".
                this.status = "SUCCESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * Runs on LoadTask's background thread. Every list is recreated, so a reload starts fresh.
     * After a failed or error reply the lists keep their earlier values, which are null on first
     * load.
     */
    public void loadGpaData() {
        try {
            this.status = "";
            this.response = "";
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + this.clientId, "" + this.polHolderId, "" + this.accessTokenId, "" + this.prId});
            String strURL = AppUtils.getServiceUrl(getActivity());
            String[] parameters = new String[]{"JsonString", "Key", "IMEINO"};
            String[] parameterValues = new String[]{"" + jsonString, AppConstants.SERVICE_KEY, "" + this.imeiNo};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetGPASumInsured";
            request.paramNames = parameters;
            request.paramValues = parameterValues;
            request.requestType = 0;
            this.response = new SoapClient(strURL).callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "get Confirm gmc response " + this.response);
            }
            // Uses the same three-way reply handling as requestTopUpProceed. onPostExecute only
            // asks whether status equals "SUCCESS", so any other error text behaves the same.
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                JSONArray jsonArray = new JSONObject(this.response).getJSONArray("requeststatus");
                this.status = "Falied";
                this.response = jsonArray.getJSONObject(0).getString("errormessage");
            } else {
                this.coveragePlans = new ArrayList();
                this.extraCoveragePlans = new ArrayList();
                this.taxDetails = new ArrayList();
                this.sumInsuredDetails = new ArrayList();
                this.topupOptions = new ArrayList();
                JSONObject gmcData = new JSONArray(this.response).getJSONObject(0);
                // The read-more texts arrive Base64 encoded.
                if (gmcData.has("ReadGPABase")) {
                    this.readBaseContent = gmcData.getJSONObject("ReadGPABase").getString("ReadData_Base");
                    this.readBaseContent = new String(Base64.decode(this.readBaseContent, Base64.DEFAULT), "UTF-8");
                }
                if (gmcData.has("ReadGPATopup")) {
                    this.readTopupContent = gmcData.getJSONObject("ReadGPATopup").getString("ReadData_Topup");
                    this.readTopupContent = new String(Base64.decode(this.readTopupContent, Base64.DEFAULT), "UTF-8");
                }
                // Overwrites the enrollment's rating date, which LoadTask shows while the window
                // is open.
                if (gmcData.has("EnrollEndDate")) {
                    JSONObject dataObject = gmcData.getJSONObject("EnrollEndDate");
                    this.enrollment.setRatingDate("" + dataObject.getString("LastDate"));
                }
                if (this.response.contains("GPAEnrolmentContent")) {
                    this.enrolmentContentLabel = gmcData.getJSONObject("GPAEnrolmentContent").getString("EnrolmentContentLabel");
                }
                if (gmcData.has("TaxDetails")) {
                    JSONObject taxObject = gmcData.getJSONObject("TaxDetails");
                    CoveragePlan coveragePlan = new CoveragePlan();
                    // BaseTax, tpuptax and tpupsitax are all required once TaxDetails is present.
                    coveragePlan.setBaseTax(taxObject.getString("BaseTax"));
                    coveragePlan.setTopupTax(taxObject.getString("tpuptax"));
                    coveragePlan.setTopupSiTax(taxObject.getString("tpupsitax"));
                    this.taxDetails.add(coveragePlan);
                }
                if (gmcData.has("NomineeFlag")) {
                    this.nomineeFlag = "";
                    JSONObject nomineeObject = gmcData.getJSONObject("NomineeFlag");
                    this.nomineeDetail = new MemberDetail();
                    // nomineeFlag and nomineeDetail are set together, so whenever nomineeFlag is
                    // "Y", nomineeDetail is non-null for ProceedTask.
                    this.nomineeFlag = "" + nomineeObject.getString("GPAPolRul_NomineeFlg");
                    this.nomineeDetail.setNomineeFlag(nomineeObject.getString("GPAPolRul_NomineeFlg"));
                    this.nomineeDetail.setNomineeFormMandatoryFlag(nomineeObject.getString("GPAPolRul_NomFormMandFlag"));
                    this.nomineeDetail.setUploadDocumentFlag(nomineeObject.getString("GPAPolRul_UpldDocFlag"));
                }
                if (gmcData.has("BanefitCat")) {
                    this.benefitCategoryId = gmcData.getJSONObject("BanefitCat").getString("banCat_id");
                }
                if (gmcData.has("GPAEnrolmentContent")) {
                    this.enrolmentContentLabel = gmcData.getJSONObject("GPAEnrolmentContent").getString("EnrolmentContentLabel");
                }
                // status becomes "SUCCESS" only when at least one base or topup entry is parsed. A
                // reply with neither leaves it empty, and LoadTask then shows the raw reply as the
                // error text.
                int i = 0;
                if (gmcData.has("BaseSumInsured")) {
                    // Replaces the lists made above. sumInsuredDetails is created once here and
                    // shared by every base plan.
                    this.coveragePlans = new ArrayList();
                    this.sumInsuredDetails = new ArrayList();
                    JSONObject baseSumInsuredObject = gmcData.getJSONObject("BaseSumInsured");
                    while (i < baseSumInsuredObject.length()) {
                        i++;
                        // Uses the same No1..NoN key walk as the proceed reply. Each base plan
                        // needs Type, SumInsured, SumInsuredId, CompPremium, SIType, MultipalVal,
                        // SumInsuredDtl and Premium.
                        JSONObject membersObject = baseSumInsuredObject.getJSONObject("No" + i);
                        CoveragePlan coveragePlan2 = new CoveragePlan();
                        coveragePlan2.setType(membersObject.getString("Type"));
                        coveragePlan2.setSumInsured(membersObject.getString("SumInsured"));
                        if (membersObject.has("Sum_Ins_NameDisplay")) {
                            coveragePlan2.setSumInsuredNameDisplay(membersObject.getString("Sum_Ins_NameDisplay"));
                        } else {
                            coveragePlan2.setSumInsuredNameDisplay("");
                        }
                        coveragePlan2.setSumInsuredId(membersObject.getString("SumInsuredId"));
                        coveragePlan2.setCompPremium(membersObject.getString("CompPremium"));
                        coveragePlan2.setSiType(membersObject.getString("SIType"));
                        coveragePlan2.setMultipalVal(membersObject.getString("MultipalVal"));
                        JSONObject sumInsureDtlObject = membersObject.getJSONObject("SumInsuredDtl");
                        int j;
                        // An empty SumInsuredDtl adds nothing, and the plan gets no details list.
                        if (sumInsureDtlObject.length() != 0) {
                            j = 0;
                            while (j < sumInsureDtlObject.length()) {
                                j++;
                                JSONObject jSONObject = sumInsureDtlObject.getJSONObject("No" + j);
                                SumInsuredDetail detailslist = new SumInsuredDetail();
                                detailslist.setSumInsuredId(jSONObject.getString("SumInsuredId"));
                                detailslist.setSumInsured(jSONObject.getString("SumInsured"));
                                if (jSONObject.has("Sum_Ins_NameDisplay")) {
                                    detailslist.setDisplayName(jSONObject.getString("Sum_Ins_NameDisplay"));
                                } else {
                                    detailslist.setDisplayName("");
                                }
                                detailslist.setType(jSONObject.getString("Type"));
                                detailslist.setCompPremium(jSONObject.getString("CompPremium"));
                                detailslist.setSiType(jSONObject.getString("SIType"));
                                detailslist.setMultipleValue(jSONObject.getString("MultipalVal"));
                                // Premiums here lose "INR " (without a dot), commas and "Rs.",
                                // e.g. "INR 2,450" gives "2450".
                                detailslist.setPremium(jSONObject.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                                this.premiumValue = jSONObject.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", "");
                                detailslist.setSumInsuredPremium(this.premiumValue);
                                // Marks the zero-based position of the detail matching the base sum insured.
                                if (membersObject.getString("SumInsured").equalsIgnoreCase(jSONObject.getString("SumInsured"))) {
                                    // For example, base "500000" with details No1 "300000" and No2
                                    // "500000" gives position 1. The index counts within this
                                    // plan's entries, even though the list they land in is shared.
                                    coveragePlan2.setSelectedPosition(j - 1);
                                }
                                this.sumInsuredDetails.add(detailslist);
                            }
                            // Each base plan gets a reference to the same shared list, which by
                            // then holds this plan's details and those of every earlier plan.
                            coveragePlan2.setSumInsuredDetails(this.sumInsuredDetails);
                        }
                        for (j = 0; j < baseSumInsuredObject.length(); j++) {
                            // The stripped Premium becomes both the row's premium and the value
                            // the totals add up.
                            this.basePremium = membersObject.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", "");
                            coveragePlan2.setSumInsuredPremium(this.basePremium);
                            coveragePlan2.setPremium(membersObject.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        }
                        this.coveragePlans.add(coveragePlan2);
                        this.status = "SUCCESS";
                    }
                }
                if (gmcData.has("ConfirmMessage")) {
                    // Kept encoded here and decoded on the UI thread after loading.
                    this.encodedConfirmMessage = gmcData.getJSONObject("ConfirmMessage").getString("ConfirmMsg");
                }
                if (gmcData.has("TopupSumInsured")) {
                    this.topupOptions = new ArrayList();
                    // The placeholder leaves CompPremium, SIType and MultipalVal unset, so
                    // choosing it leaves those selected* fields null.
                    SumInsuredDetail select = new SumInsuredDetail();
                    select.setSumInsured("Select");
                    select.setDisplayName("");
                    select.setSumInsuredPremium("");
                    select.setSumInsuredId("");
                    select.setPremium("");
                    this.topupOptions.add(select);
                    JSONObject topUpSumInsuredObject = gmcData.getJSONObject("TopupSumInsured");
                    int index = 0;
                    // Topup entries follow the placeholder in key order, which is what lets
                    // spinner position k match key "No"+k.
                    while (index < topUpSumInsuredObject.length()) {
                        index++;
                        // Every topup entry needs SumInsured, SumInsuredId, CompPremium, SIType,
                        // MultipalVal and Premium. Sum_Ins_NameDisplay is optional and defaults to
                        // "".
                        JSONObject jSONObject2 = topUpSumInsuredObject.getJSONObject("No" + index);
                        SumInsuredDetail detail = new SumInsuredDetail();
                        detail.setSumInsured(jSONObject2.getString("SumInsured"));
                        if (jSONObject2.has("Sum_Ins_NameDisplay")) {
                            detail.setDisplayName(jSONObject2.getString("Sum_Ins_NameDisplay"));
                        } else {
                            detail.setDisplayName("");
                        }
                        detail.setSumInsuredId(jSONObject2.getString("SumInsuredId"));
                        detail.setCompPremium(jSONObject2.getString("CompPremium"));
                        detail.setSiType(jSONObject2.getString("SIType"));
                        detail.setMultipleValue(jSONObject2.getString("MultipalVal"));
                        detail.setPremium(jSONObject2.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        this.topupPremium = jSONObject2.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", "");
                        detail.setSumInsuredPremium(this.topupPremium);
                        this.topupOptions.add(detail);
                        this.status = "SUCCESS";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    // Slides the error banner away after a one-second pause.
    public void hideErrorAfterDelay() {
        // Each call starts a new thread, which waits on its own monitor for 1000 ms and then posts
        // to the UI thread. If the fragment was detached meanwhile, getActivity is null, the
        // NullPointerException is caught and nothing is posted.
        this.hideErrorThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        try {
                            wait(1000);
                            GpaTopUpFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Moves the banner 45 pixels upward over one second while it
                                    // is set GONE.
                                    TranslateAnimation animOutFromTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, -45.0f);
                                    animOutFromTop.setDuration(1000);
                                    GpaTopUpFragment.this.errorLayout.setAnimation(animOutFromTop);
                                    GpaTopUpFragment.this.errorLayout.setVisibility(View.GONE);
                                    GpaTopUpFragment.this.errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (InternalError e3) {
                    e3.printStackTrace();
                }
            }
        };
        this.hideErrorThread.start();
    }

    /**
     * Formats the amount to two decimals with the US locale. For example, 1200.556 gives
     * "1200.56" and 99.999 gives "100.00". Callers parse the result back with Double.parseDouble.
     */
    public String formatAmount(double amount) {
        new DecimalFormat("#.##");
        return String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(amount)});
    }

    /**
     * Loads the page data under a dialog the user cannot cancel. The dialog is built when the task
     * is constructed, so the fragment must be attached; onCreateView is the only place the task
     * starts.
     */
    public class LoadTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(GpaTopUpFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            GpaTopUpFragment.this.loadGpaData();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Skips all UI work if the fragment lost its activity while loading, in which case the
            // dialog is not dismissed here.
            if (GpaTopUpFragment.this.getActivity() != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (GpaTopUpFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                    // The read buttons hide when their decoded text is empty and show otherwise.
                    if (GpaTopUpFragment.this.readBaseContent.equalsIgnoreCase("")) {
                        GpaTopUpFragment.this.btnReadBase.setVisibility(View.GONE);
                    } else {
                        GpaTopUpFragment.this.btnReadBase.setVisibility(View.VISIBLE);
                    }
                    if (GpaTopUpFragment.this.readTopupContent.equalsIgnoreCase("")) {
                        GpaTopUpFragment.this.btnReadTopup.setVisibility(View.GONE);
                    } else {
                        GpaTopUpFragment.this.btnReadTopup.setVisibility(View.VISIBLE);
                    }
                    if (!GpaTopUpFragment.this.enrolmentContentLabel.equalsIgnoreCase("")) {
                        GpaTopUpFragment.this.tvSubTitle.setText(GpaTopUpFragment.this.enrolmentContentLabel);
                    }
                    // Zero or negative days show the closed-window text in smaller 12sp type and
                    // hide both labels. Otherwise the days and the rating date from the reply are
                    // shown with their labels.
                    if (GpaTopUpFragment.this.enrolmentWindowDays <= 0) {
                        GpaTopUpFragment.this.tvDays.setText("Enrolment Window Closed");
                        GpaTopUpFragment.this.tvDays.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        GpaTopUpFragment.this.tvDate.setText("You are allowed to add only new members if plan allows.");
                        GpaTopUpFragment.this.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        GpaTopUpFragment.this.tvDayLabel.setVisibility(View.GONE);
                        GpaTopUpFragment.this.tvDateLabel.setVisibility(View.GONE);
                    } else {
                        GpaTopUpFragment.this.tvDays.setText(GpaTopUpFragment.this.enrollment.getDaysRemaining());
                        GpaTopUpFragment.this.tvDate.setText("" + GpaTopUpFragment.this.enrollment.getRatingDate());
                        GpaTopUpFragment.this.tvDayLabel.setVisibility(View.VISIBLE);
                        GpaTopUpFragment.this.tvDateLabel.setVisibility(View.VISIBLE);
                    }
                    // A list holding only the placeholder means there is no topup to add, so the
                    // confirm buttons show at once.
                    if (GpaTopUpFragment.this.topupOptions.size() <= 1) {
                        GpaTopUpFragment.this.addTopupLayout.setVisibility(View.GONE);
                        GpaTopUpFragment.this.confirmBackLayout.setVisibility(View.VISIBLE);
                    }
                    // A server row already typed "Topup Sum Insured" also hides the add area, as
                    // if the user had added it. With no rows at all, no adapter, total or spinner
                    // adapter is set.
                    if (GpaTopUpFragment.this.coveragePlans != null && GpaTopUpFragment.this.coveragePlans.size() > 0) {
                        for (int i = 0; i < GpaTopUpFragment.this.coveragePlans.size(); i++) {
                            if (GpaTopUpFragment.this.coveragePlans.get(i).getType().equalsIgnoreCase("Topup Sum Insured")) {
                                GpaTopUpFragment.this.addTopupLayout.setVisibility(View.GONE);
                                GpaTopUpFragment.this.confirmBackLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // The adapter reports row actions through ByteIntListener. Each action is
                        // moved to the UI thread before it touches views or lists.
                        GpaTopUpFragment.this.topupAdapter = new TopupDetailsAdapter(GpaTopUpFragment.this.getActivity(), GpaTopUpFragment.this.coveragePlans, GpaTopUpFragment.this.sumInsuredDetails, GpaTopUpFragment.this.taxDetails, GpaTopUpFragment.this.enrollment.getPrType(), new ByteIntListener() {
                            @Override
                            public void onByteEvent(byte action, int index) {
                                final byte b = action;
                                final int i = index;
                                GpaTopUpFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 0: base sum insured changed, 1: delete requested, 2: recalculate the total.
                                        if (b == (byte) 0) {
                                            // Copies choice i from the shared sumInsuredDetails
                                            // into row 0 and marks it selected, then recomputes
                                            // the total over every row.
                                            GpaTopUpFragment.this.coveragePlans.get(0).setSumInsured(GpaTopUpFragment.this.sumInsuredDetails.get(i).getSumInsured());
                                            GpaTopUpFragment.this.coveragePlans.get(0).setSumInsuredId(GpaTopUpFragment.this.sumInsuredDetails.get(i).getSumInsuredId());
                                            GpaTopUpFragment.this.coveragePlans.get(0).setSumInsuredPremium(GpaTopUpFragment.this.sumInsuredDetails.get(i).getSumInsuredPremium());
                                            GpaTopUpFragment.this.coveragePlans.get(0).setPremium(GpaTopUpFragment.this.sumInsuredDetails.get(i).getPremium());
                                            GpaTopUpFragment.this.coveragePlans.get(0).setSelectedPosition(i);
                                            GpaTopUpFragment.this.topupAdapter.notifyDataSetChanged();
                                            GpaTopUpFragment.this.totalPremium = 0.0d;
                                            for (int j = 0; j < GpaTopUpFragment.this.coveragePlans.size(); j++) {
                                                // A null premium resets the running sum to zero, so
                                                // only the rows after the last null count. For
                                                // example, "1000", null, "250" gives 250.
                                                if (GpaTopUpFragment.this.coveragePlans.get(j).getSumInsuredPremium() != null) {
                                                    GpaTopUpFragment.this.totalPremium = GpaTopUpFragment.this.totalPremium + Double.parseDouble("" + GpaTopUpFragment.this.coveragePlans.get(j).getSumInsuredPremium());
                                                    GpaTopUpFragment.this.formattedTotal = GpaTopUpFragment.this.formatAmount(GpaTopUpFragment.this.totalPremium);
                                                    GpaTopUpFragment.this.totalPremium = Double.parseDouble(GpaTopUpFragment.this.formattedTotal);
                                                } else {
                                                    GpaTopUpFragment.this.totalPremium = 0.0d;
                                                }
                                            }
                                            // A total of zero or less hides the premium area.
                                            // Otherwise the total shows rounded, e.g. 1750.50
                                            // displays as "1,751".
                                            if (GpaTopUpFragment.this.totalPremium <= 0.0d) {
                                                GpaTopUpFragment.this.premiumLayout.setVisibility(View.GONE);
                                            } else {
                                                GpaTopUpFragment.this.premiumLayout.setVisibility(View.VISIBLE);
                                                try {
                                                    GpaTopUpFragment.this.totalPremium = Math.round(GpaTopUpFragment.this.totalPremium);
                                                    GpaTopUpFragment.this.tvTotalPremium.setText(" " + GpaTopUpFragment.this.getResources().getString(R.string.RS) + " " + GpaTopUpFragment.this.amountFormat.format(GpaTopUpFragment.this.totalPremium));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (b == (byte) 1) {
                                            // Delete goes through a confirm dialog, and the row
                                            // leaves the list only on OK.
                                            GpaTopUpFragment.this.removeSumInsured(i);
                                        } else if (b == (byte) 2) {
                                            // Runs the same null-aware recomputation as event 0
                                            // without changing any row.
                                            GpaTopUpFragment.this.totalPremium = 0.0d;
                                            for (int j = 0; j < GpaTopUpFragment.this.coveragePlans.size(); j++) {
                                                if (GpaTopUpFragment.this.coveragePlans.get(j).getSumInsuredPremium() != null) {
                                                    GpaTopUpFragment.this.totalPremium = GpaTopUpFragment.this.totalPremium + Double.parseDouble("" + GpaTopUpFragment.this.coveragePlans.get(j).getSumInsuredPremium());
                                                    GpaTopUpFragment.this.formattedTotal = GpaTopUpFragment.this.formatAmount(GpaTopUpFragment.this.totalPremium);
                                                    GpaTopUpFragment.this.totalPremium = Double.parseDouble(GpaTopUpFragment.this.formattedTotal);
                                                } else {
                                                    GpaTopUpFragment.this.totalPremium = 0.0d;
                                                }
                                            }
                                            if (GpaTopUpFragment.this.totalPremium <= 0.0d) {
                                                GpaTopUpFragment.this.premiumLayout.setVisibility(View.GONE);
                                            } else {
                                                GpaTopUpFragment.this.premiumLayout.setVisibility(View.VISIBLE);
                                                try {
                                                    GpaTopUpFragment.this.totalPremium = Math.round(GpaTopUpFragment.this.totalPremium);
                                                    GpaTopUpFragment.this.tvTotalPremium.setText(" " + GpaTopUpFragment.this.getResources().getString(R.string.RS) + " " + GpaTopUpFragment.this.amountFormat.format(GpaTopUpFragment.this.totalPremium));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        // lvBase shows every row, base and topup, through this adapter.
                        GpaTopUpFragment.this.lvBase.setAdapter(GpaTopUpFragment.this.topupAdapter);
                        GpaTopUpFragment.this.topupAdapter.notifyDataSetChanged();
                        if (GpaTopUpFragment.this.encodedConfirmMessage != null) {
                            byte[] data = Base64.decode(GpaTopUpFragment.this.encodedConfirmMessage, Base64.DEFAULT);
                            try {
                                // The decoded text is kept in confirmMessage and printed when
                                // debugFlag is "true".
                                GpaTopUpFragment.this.confirmMessage = new String(data, "UTF-8");
                                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                                    System.out.println("confirmMessage***" + GpaTopUpFragment.this.confirmMessage);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The first total has no null check, unlike the adapter events, so every
                        // row's premium must parse as a number.
                        GpaTopUpFragment.this.totalPremium = 0.0d;
                        for (int i2 = 0; i2 < GpaTopUpFragment.this.coveragePlans.size(); i2++) {
                            GpaTopUpFragment.this.totalPremium = GpaTopUpFragment.this.totalPremium + Double.parseDouble("" + GpaTopUpFragment.this.coveragePlans.get(i2).getSumInsuredPremium());
                            GpaTopUpFragment.this.formattedTotal = GpaTopUpFragment.this.formatAmount(GpaTopUpFragment.this.totalPremium);
                            GpaTopUpFragment.this.totalPremium = Double.parseDouble(GpaTopUpFragment.this.formattedTotal);
                        }
                        if (GpaTopUpFragment.this.totalPremium <= 0.0d) {
                            GpaTopUpFragment.this.premiumLayout.setVisibility(View.GONE);
                        } else {
                            GpaTopUpFragment.this.premiumLayout.setVisibility(View.VISIBLE);
                            try {
                                GpaTopUpFragment.this.totalPremium = Math.round(GpaTopUpFragment.this.totalPremium);
                                GpaTopUpFragment.this.tvTotalPremium.setText(" " + GpaTopUpFragment.this.getResources().getString(R.string.RS) + " " + GpaTopUpFragment.this.amountFormat.format(GpaTopUpFragment.this.totalPremium));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // The spinner adapter is set last, after all lists are complete. Spinner
                        // position k then shows topupOptions entry k.
                        GpaTopUpFragment.this.spTopUp.setAdapter(new PolicyListAdapter(GpaTopUpFragment.this.getActivity(), GpaTopUpFragment.this.topupOptions));
                    }
                } else if ("Illigle Access.".equals(GpaTopUpFragment.this.response) || "Session TimeOut".equals(GpaTopUpFragment.this.response)) {
                    // These two reply texts mean the session has ended. The first member is marked
                    // unverified, and the login screen opens with the message, clearing any
                    // activities above it.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent relogin = new Intent(GpaTopUpFragment.this.getActivity(), LoginActivity.class);
                    relogin.putExtra("from", "fromprudent");
                    relogin.putExtra("isSessionTimout", true);
                    relogin.putExtra("msg", GpaTopUpFragment.this.response);
                    relogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GpaTopUpFragment.this.startActivity(relogin);
                    GpaTopUpFragment.this.getActivity().finish();
                } else {
                    // Any other failure shows the response text in the banner for about a second.
                    GpaTopUpFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    GpaTopUpFragment.this.txtError.setText("" + GpaTopUpFragment.this.response);
                    GpaTopUpFragment.this.hideErrorAfterDelay();
                }
            }
        }
    }

    /**
     * Submits the rows under a dialog the user cannot cancel, and on success opens the enrolment
     * summary flow.
     */
    public class ProceedTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(GpaTopUpFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            GpaTopUpFragment.this.requestTopUpProceed();
            return null;
        }

        @Override
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (GpaTopUpFragment.this.getActivity() != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (GpaTopUpFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                    // A nomineeFlag other than "Y" opens position 3 and finishes the task's
                    // activities. "Y" with the nominee form mandatory opens position 2 with the
                    // nominee flags and finishes only this activity. "Y" otherwise opens position
                    // 3 without them and finishes the task. Every route passes the summary,
                    // enrollment, coverage items, summary text and content label.
                    if (!GpaTopUpFragment.this.nomineeFlag.equalsIgnoreCase("Y")) {
                        Bundle b4 = new Bundle();
                        b4.putSerializable("SUMMARY", GpaTopUpFragment.this.premiumSummary);
                        b4.putSerializable("PD", GpaTopUpFragment.this.enrollment);
                        b4.putInt("POSITION", 3);
                        b4.putSerializable("GPASUMMARYLIST", GpaTopUpFragment.this.coverageItems);
                        b4.putString("ReadDataForBase", GpaTopUpFragment.this.readSummaryContent);
                        b4.putString("EnrolmentContentLabel", GpaTopUpFragment.this.enrolmentContentLabel);
                        Intent j = new Intent(GpaTopUpFragment.this.getActivity(), GPAEnrollmentActivity.class);
                        j.putExtras(b4);
                        GpaTopUpFragment.this.getActivity().startActivity(j);
                        GpaTopUpFragment.this.getActivity().finish();
                        GpaTopUpFragment.this.getActivity().finishAffinity();
                    } else if (GpaTopUpFragment.this.nomineeDetail.getNomineeFormMandatoryFlag().equalsIgnoreCase("Y")) {
                        Bundle b = new Bundle();
                        b.putSerializable("PD", GpaTopUpFragment.this.enrollment);
                        b.putSerializable("nominee", GpaTopUpFragment.this.nomineeDetail);
                        b.putSerializable("SUMMARY", GpaTopUpFragment.this.premiumSummary);
                        b.putSerializable("GPASUMMARYLIST", GpaTopUpFragment.this.coverageItems);
                        b.putInt("POSITION", 2);
                        b.putString("ReadDataForBase", GpaTopUpFragment.this.readSummaryContent);
                        b.putString("EnrolmentContentLabel", GpaTopUpFragment.this.enrolmentContentLabel);
                        Intent i = new Intent(GpaTopUpFragment.this.getActivity(), GPAEnrollmentActivity.class);
                        i.putExtras(b);
                        GpaTopUpFragment.this.getActivity().startActivity(i);
                        GpaTopUpFragment.this.getActivity().finish();
                    } else {
                        Bundle b2 = new Bundle();
                        b2.putSerializable("SUMMARY", GpaTopUpFragment.this.premiumSummary);
                        b2.putSerializable("PD", GpaTopUpFragment.this.enrollment);
                        b2.putInt("POSITION", 3);
                        b2.putSerializable("GPASUMMARYLIST", GpaTopUpFragment.this.coverageItems);
                        b2.putString("ReadDataForBase", GpaTopUpFragment.this.readSummaryContent);
                        b2.putString("EnrolmentContentLabel", GpaTopUpFragment.this.enrolmentContentLabel);
                        Intent intent = new Intent(GpaTopUpFragment.this.getActivity(), GPAEnrollmentActivity.class);
                        intent.putExtras(b2);
                        GpaTopUpFragment.this.getActivity().startActivity(intent);
                        GpaTopUpFragment.this.getActivity().finish();
                        GpaTopUpFragment.this.getActivity().finishAffinity();
                    }
                } else if ("Illigle Access.".equals(GpaTopUpFragment.this.response) || "Session TimeOut".equals(GpaTopUpFragment.this.response)) {
                    // Handles the same session-expiry texts and re-login steps as LoadTask.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent relogin = new Intent(GpaTopUpFragment.this.getActivity(), LoginActivity.class);
                    relogin.putExtra("from", "fromprudent");
                    relogin.putExtra("isSessionTimout", true);
                    relogin.putExtra("msg", GpaTopUpFragment.this.response);
                    relogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GpaTopUpFragment.this.startActivity(relogin);
                    GpaTopUpFragment.this.getActivity().finish();
                } else {
                    // Other failures leave the rows untouched, so the user can press Confirm or
                    // Proceed again.
                    GpaTopUpFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    GpaTopUpFragment.this.txtError.setText("" + GpaTopUpFragment.this.response);
                    GpaTopUpFragment.this.hideErrorAfterDelay();
                }
            }
        }
    }

    /**
     * Asks before deleting row index. On OK the row is removed and the total is recomputed, but
     * only when there are no base choices. The add area then shows again and the spinner resets to
     * the placeholder, which reruns the item listener. Cancel changes nothing.
     */
    public void removeSumInsured(final int index) {
        try {
            new AlertDialog.Builder(getActivity()).setMessage("Selected record would be permanently deleted from our system. " + "Please click OK to confirm.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GpaTopUpFragment.this.coveragePlans.remove(index);
                    GpaTopUpFragment.this.topupAdapter.notifyDataSetChanged();
                    // Sums the same way as btnAdd, in two decimals. For example, removing a 250.50
                    // topup from 1750.50 leaves the base 1500, shown as "1,500".
                    if (GpaTopUpFragment.this.sumInsuredDetails.size() <= 0) {
                        GpaTopUpFragment.this.totalPremium = 0.0d;
                        for (int i = 0; i < GpaTopUpFragment.this.coveragePlans.size(); i++) {
                            GpaTopUpFragment.this.totalPremium = GpaTopUpFragment.this.totalPremium + Double.parseDouble("" + GpaTopUpFragment.this.coveragePlans.get(i).getSumInsuredPremium());
                            GpaTopUpFragment.this.formattedTotal = GpaTopUpFragment.this.formatAmount(GpaTopUpFragment.this.totalPremium);
                            GpaTopUpFragment.this.totalPremium = Double.parseDouble(GpaTopUpFragment.this.formattedTotal);
                        }
                        try {
                            GpaTopUpFragment.this.totalPremium = Math.round(GpaTopUpFragment.this.totalPremium);
                            GpaTopUpFragment.this.tvTotalPremium.setText(" " + GpaTopUpFragment.this.getResources().getString(R.string.RS) + " " + GpaTopUpFragment.this.amountFormat.format(GpaTopUpFragment.this.totalPremium));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    GpaTopUpFragment.this.addTopupLayout.setVisibility(View.VISIBLE);
                    GpaTopUpFragment.this.confirmBackLayout.setVisibility(View.GONE);
                    // Returning to position 0 makes btnAdd refuse again until a new topup is
                    // chosen.
                    GpaTopUpFragment.this.spTopUp.setSelection(0);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            // An exception while building or showing the dialog is printed, and no row is removed.
            e.printStackTrace();
        }
    }
}
