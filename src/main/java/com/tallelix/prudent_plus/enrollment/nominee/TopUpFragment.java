/*
 * Runs the top-up step of an enrolment flow: it lists insured members, lets the user pick a top-up
 * sum insured for each member, and submits the picks. It fetches a premium from a SOAP service
 * when an option has none cached. onCreate reads the arguments and onCreateView binds the views,
 * then each onResume fills the screen and installs a new PlanAdapter over the members list. The
 * fragment and the adapter share that list, and buildTopUpJson reads the choices from it when
 * SubmitTask posts them. A successful submit parses the summary sections of the response and opens
 * GmcEnrollmentActivity at a step chosen by the response.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter3;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session ids are read from the first entry of the static MemberRecord.allMembers, and the
 * back button reads the first entry of EnrollmentState.states, so both lists must be non-empty
 * whenever this screen is used.
 */
public class TopUpFragment extends android.support.v4.app.Fragment {
    MyListView addedList;

    /**
     * The one list this screen edits. PlanAdapter's constructor assigns it again, spinner choices
     * and fetched premiums are written into its elements, and buildTopUpJson reads those elements
     * back for submission.
     */
    private ArrayList<InsuredMember> members;
    private Enrollment policy;
    /**
     * Stays null until submitTopUp parses an InsuredDetail section, then goes to the next screen
     * as BASESUMMARY.
     */
    private ArrayList<InsuredMember> baseDetails;
    /**
     * Filled only from the TopUp section of a successful submit response and passed on as
     * TOPUPSUMMARY.
     */
    private ArrayList<InsuredMember> topUpDetails;
    /**
     * Created fresh on every non-error submit response, then filled from the isEnrollmentMsg,
     * Premium and TopUpPremium sections when they are present.
     */
    private PremiumSummary premiumSummary;
    /**
     * Created only when the FlexiBenefits array in the response is non-empty, so it can stay null
     * and still be put in the bundle for the flexi step.
     */
    ArrayList<FlexiBenefit> flexiBenefits;
    String unused = "";
    String unused1 = "";
    String unused2 = "";
    /**
     * flexiFlag is set by submitTopUp from FlexiFlag whenever FlexiBenefits is present. A value of
     * Y (any case) sends a successful submit to step 6, and any other value, including the
     * starting empty string, sends it to step 5.
     */
    String unused3 = "", unused4 = "", unused5 = "", unused6 = "", unused7 = "", flexiFlag = "";
    String unused8 = "";
    TextView daysText, processButton, backButton;
    TextView dateText, dayLabel, dateLabel;
    TextView titleText, subTitleText, readMoreView, policyNameText;
    /**
     * Starts empty, so the read-more button is hidden when the screen is first filled. submitTopUp
     * replaces it with the Base64-decoded ReadBase text, which is then passed on as
     * ReadDataForBase.
     */
    String readBaseData = "";
    TextView errorText;
    LinearLayout errorLayout;
    /**
     * First comes from the param4 argument and is shown as the subtitle. A GMCEnrolmentContent
     * section in the submit response overwrites it before it is forwarded.
     */
    String enrolmentContentLabel = "";

    String policySummaryLabel = "";
    /**
     * A new dialog is shown in every onResume and dismissed at the end of populateScreen.
     */
    ProgressDialog loadingDialog;
    LinearLayout topHalfLayout;
    LinearLayout secondHalfLayout;
    View whiteView;
    String sponsor = "";
    ScrollView mainScroll;
    View rootView;
    PlanAdapter planAdapter;
    /**
     * Holds only the newest banner timer, so the next showErrorBanner call can interrupt it before
     * starting another.
     */
    private Thread errorThread;
    /**
     * Whole numbers with thousands grouping and no decimals, for example 1234567 becomes
     * 1,234,567. Callers round the value before formatting.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    /**
     * Written by submitTopUp on the background thread and read by SubmitTask.onPostExecute on the
     * main thread. On an error reply topUpResponse is replaced by the server's error message.
     */
    String topUpResponse, topUpStatus;
    /**
     * This id, clientId, accessToken and imeiNo are copied from the first session record in
     * populateScreen, and submitTopUp sends them later.
     */
    String policyHolderId;
    String clientId;
    String accessToken;
    String imeiNo;
    String productId;
    /**
     * windowDays holds the parsed days remaining, and a value of zero or less switches the header
     * to the closed-window text.
     */
    int defaultLimit = 18000, windowDays;
    /**
     * Set from GMCTopUpAlertContent or flexiALertQuestionContent; when both are present the flexi
     * one is read later and wins.
     */
    private String topUpAlertLabel="";
    public TopUpFragment() {
        // Required empty public constructor
    }

    /**
     * The keys here must match the ones read back in onCreate(Bundle). param3 is stored, but the shown
     * code reads only param1, param2 and param4.
     */
    public static TopUpFragment newInstance(ArrayList<InsuredMember> param1, Enrollment param2,
                                            String param3, String param4) {
        TopUpFragment fragment = new TopUpFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", param1);
        args.putSerializable("param2", param2);
        args.putString("param3", param3);
        args.putString("param4", param4);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            members = (ArrayList<InsuredMember>) getArguments().getSerializable("param1");
            policy = (Enrollment) getArguments().getSerializable("param2");
            enrolmentContentLabel = getArguments().getString("param4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_enr_customise_policy, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // populateScreen runs synchronously on the main thread and dismisses this dialog at its
        // end, so the dialog shows only while the screen is being filled.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading data...");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        populateScreen();
    }

    /**
     * Looks up every view the screen uses and applies one typeface to the text views. The typeface
     * is loaded from assets on each call.
     */
    public void bindViews(View view) {
        daysText = (TextView) view.findViewById(R.id.tvDays);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        subTitleText = (TextView) view.findViewById(R.id.tvSubTitle);
        readMoreView = (TextView) view.findViewById(R.id.btnReadMore);
        titleText.setText("Top up Plan details");
        subTitleText.setText(enrolmentContentLabel);
        mainScroll = (ScrollView) view.findViewById(R.id.svMain);
        whiteView = view.findViewById(R.id.viewWhite);
        topHalfLayout = (LinearLayout) view.findViewById(R.id.rl_top_half_round);
        secondHalfLayout = (LinearLayout) view.findViewById(R.id.ll_top_second_half);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        errorText = (TextView) view.findViewById(R.id.txt_error);
        addedList = (MyListView) view.findViewById(R.id.lvAdded);
        backButton = (TextView) view.findViewById(R.id.btnBack);
        processButton = (TextView) view.findViewById(R.id.btnProcess);
        dayLabel = (TextView) view.findViewById(R.id.tvDayLbl);
        dateLabel = (TextView) view.findViewById(R.id.tvDateLbl);
        policyNameText = (TextView) view.findViewById(R.id.tvpolicyname);
        Typeface customFont = Typeface.createFromAsset(getActivity()
                .getAssets(), "font/OpenSans-Regular.ttf");
        errorText.setTypeface(customFont);
        daysText.setTypeface(customFont);
        dayLabel.setTypeface(customFont);
        dateLabel.setTypeface(customFont);
        dateText.setTypeface(customFont);
        titleText.setTypeface(customFont);
        subTitleText.setTypeface(customFont);
        policyNameText.setTypeface(customFont);
        backButton.setTypeface(customFont);
        processButton.setTypeface(customFont);

    }

    public void populateScreen() {
        // These values come from the first session record and must be present before the process
        // button can submit. Every resume reads them again.
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();
        // productId is both the pr_id sent by submitTopUp and the product the adapter quotes
        // premiums for.
        productId = policy.getPolicyId();
        policyNameText.setText(policy.getPolicyName());
        // getDaysRemaining (the days left) must be a plain integer string. Empty, null or "12 days" throws
        // NumberFormatException. Zero or a negative value means the window is closed and switches
        // the screen to the closed message.
        windowDays = Integer.parseInt(policy.getDaysRemaining());
        if (windowDays <= 0) {
            daysText.setText("Enrolment Window Closed");
            daysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateText.setText("You are allowed to add only new members if plan allows.");
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dayLabel.setVisibility(View.GONE);
            dateLabel.setVisibility(View.GONE);

        } else {
            // While the window is open, the days string is shown exactly as received, with the
            // rating date beside it and both labels visible.
            daysText.setText(policy.getDaysRemaining());
            dateText.setText("" + policy.getRatingDate());
            dayLabel.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);

        }
        // A new adapter is built on each resume. Its constructor assigns members back to this
        // fragment, so the rows and buildTopUpJson work on the same list.
        planAdapter = new PlanAdapter(getActivity(), members, "TOPUP", productId,policy.getPrType());
        addedList.setAdapter(planAdapter);
        planAdapter.notifyDataSetChanged();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back target depends on the saved enrolment state. A non-empty top-up list
                // returns to step 3, otherwise non-empty base members return to step 2, and
                // otherwise the flow restarts at step 0.
                if (EnrollmentState.states.get(0).getTopUpList() != null
                        && EnrollmentState.states.get(0).getTopUpList().size() > 0) {

                    // Every saved top-up entry is marked as not included before leaving, so step 3
                    // does not show it as already chosen.
                    for (int i = 0; i < EnrollmentState.states.get(0).getTopUpList().size(); i++) {
                        EnrollmentState.states.get(0).getTopUpList().get(i).setIncluded(false);

                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", policy);
                    bundle.putInt("POSITION", 3);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else if (EnrollmentState.states.get(0).getBaseMembers() != null
                        && EnrollmentState.states.get(0).getBaseMembers().size() > 0) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", policy);
                    bundle.putInt("POSITION", 2);
                    bundle.putSerializable("PD", policy);
                    bundle.putSerializable("BASECUST", EnrollmentState.states.get(0).getBaseMembers());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();


                } else {
                    // This branch calls only finishAffinity, which also finishes the current
                    // activity together with the activities below it in the task.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", policy);
                    bundle.putInt("POSITION", 0);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finishAffinity();
                }

            }
        });

        // readBaseData is compared with the empty string ignoring case, so the read-more button
        // shows only when some text is held; on a first fill it is hidden.
        if (readBaseData.equalsIgnoreCase("")) {
            readMoreView.setVisibility(View.GONE);
        } else {
            readMoreView.setVisibility(View.VISIBLE);
        }


        readMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored text is handed to DialogUtils.showHtmlDialog, which receives it as
                // HTML.
                DialogUtils.showHtmlDialog(getActivity(), readBaseData);
            }
        });

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Submission needs at least getMinRequired members of the first member to have a
                // usable saId. For example, with three members, two of them chosen and a minimum
                // of 3, the count 2 is too low and the banner appears; with a minimum of 2 the
                // request is sent.
                if(buildTopUpJson(members).length() < members.get(0).getMinRequired()){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select the topup Sum Insured amount.");
                    showErrorBanner();
                }else {
                    // The network check runs only once the count passes, so the selection error
                    // wins when both problems are present.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new SubmitTask().execute();

                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Internet Connection Not Available.");
                        showErrorBanner();
                    }
                }
            }
        });

        // "ES" (any case) selects the sponsored palette, and every other value selects the
        // voluntary one.
        if(policy.getPrType().equalsIgnoreCase("ES")){
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
        }else{
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
        }
        // The dialog is dismissed only if populateScreen reaches this point; an earlier exception,
        // such as a bad days value, leaves it showing.
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Shows the error banner, then hides it about 3 s later with a 1 s slide of 45 px upward.
     * Every call interrupts the previous thread and starts a new one, and errorThread keeps only
     * the latest one.
     */
    public void showErrorBanner() {
        // The banner is raised above the list right away so it covers the content while it is
        // visible.
        errorLayout.bringToFront();
        if (errorThread != null) {
            errorThread.interrupt();
        }
        errorThread = new Thread() {
            public void run() {
                try {
                    try {
                        synchronized (this) {
                            try {
                                // The thread waits on its own monitor, which nothing notifies, so
                                // the wait ends only after the timeout or on an interrupt.
                                wait(3000);
                                // View changes have to run on the main thread. After the fragment
                                // detaches, getActivity() returns null, and the
                                // NullPointerException this causes is caught below, so no hide is
                                // queued.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Moves the banner 45 px upward over one second while it
                                        // is set to GONE.
                                        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -45);
                                        slide.setDuration(1000);
                                        errorLayout.setAnimation(slide);
                                        errorLayout.setVisibility(View.GONE);
                                        errorLayout.bringToFront();
                                    }
                                });

                            } catch (InterruptedException e) {
                                // An interrupt from a newer showErrorBanner call lands here,
                                // skipping the hide; the newer thread does the hide instead.
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (InternalError e) {
                        e.printStackTrace();
                    }
                } finally {
                }
            }
        };
        errorThread.start();

    }


    /**
     * Builds one row per member. Rows with more than one sum-insured option get a spinner whose
     * choice is written back into the member, and rows with a single option show that option's
     * label. The adapter's string fields are shared by all rows and by the premium fetch.
     */
    public class PlanAdapter extends BaseAdapter {

        Activity activity;
        LayoutInflater inflater;
        String planType;
        /**
         * sumInsuredId, sumInsuredName and selectedSumInsured hold the most recent choice from any
         * row, not a per-row value; fetchChangedPremium reads sumInsuredId through this.
         */
        String type = "",productId,sumInsuredId = "",selectedSumInsured = "",serviceMethod = "";
        String sumInsuredName = "";
        String holderId,clientId,accessToken,imeiNo;
        /**
         * response and status are written by fetchChangedPremium on a background thread and read
         * by SumInsuredTask.onPostExecute; each fetch overwrites them.
         */
        String response = "",status = "",premium = "";
        byte requestCode = 100;
        byte otherRequestCode = 102;
        Dialog popupDialog;

        public PlanAdapter(Activity context, ArrayList<InsuredMember> members, String type, String productId, String plan) {
            this.activity = context;
            // The list is assigned to the enclosing fragment's field, so getCount, getView and the
            // fetch all work on the fragment's members.
            TopUpFragment.this.members = members;
            this.inflater = context.getLayoutInflater();
            this.type = type;
            this.planType = plan;
            this.productId = productId;
            // The only service method this adapter calls is the sum-insured change quote.
            serviceMethod = "GetTopupChangeSumInsured";

        }

        @Override
        public int getCount() {
            // One row per member; an empty list shows no rows.
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            convertView = inflater.inflate(
                    R.layout.enr_custpolicy_adapter1, null);
            ViewHolder holder = new ViewHolder();

            holder.depNameView = (TextView) convertView.findViewById(R.id.tvDepName);
            holder.relationView = (TextView) convertView.findViewById(R.id.tvDepRel);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.lblName);
            holder.sumInsuredLabelView = (TextView) convertView.findViewById(R.id.lblSumInsure);
            holder.sumInsuredView = (TextView) convertView.findViewById(R.id.tvSumInsured);
            holder.premiumView = (TextView) convertView.findViewById(R.id.tvPremium);
            holder.sumInsuredLabel = (TextView) convertView.findViewById(R.id.lbSumInsured);
            holder.sumInsuredSeparator = (TextView) convertView.findViewById(R.id.sepSpSumInsured);
            holder.premiumLabel = (TextView) convertView.findViewById(R.id.lblPremium);
            holder.premiumSeparator = (TextView) convertView.findViewById(R.id.sepPremium);
            holder.relationLabel = (TextView) convertView.findViewById(R.id.lblRel);
            holder.relationSeparator = (TextView) convertView.findViewById(R.id.sepRel);
            holder.editButton = (ImageView) convertView.findViewById(R.id.tvEdit);
            holder.editButton2 = (ImageView) convertView.findViewById(R.id.tvEdit1);
            holder.undoButton = (ImageView) convertView.findViewById(R.id.tvUndo);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.tvDelete);
            holder.spinnerLayout = (LinearLayout) convertView.findViewById(R.id.llSp);
            holder.insuredSpinner = (Spinner) convertView.findViewById(R.id.spInsured);
            holder.separatorView = convertView.findViewById(R.id.view);
            holder.whiteBar1 = convertView.findViewById(R.id.viewWhite);
            holder.whiteBar2 = convertView.findViewById(R.id.viewWhite1);
            holder.whiteBar3 = convertView.findViewById(R.id.viewWhite2);
            holder.sumInsuredLayout = (LinearLayout) convertView.findViewById(R.id.llSuminsured);
            // Undo, edit and delete are always hidden in this screen; only the tint below is
            // applied to them.
            holder.undoButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.premiumWithoutTaxView = (TextView) convertView.findViewById(R.id.tvPremiumwotax);
            holder.premiumWithoutTaxLayout = (LinearLayout) convertView.findViewById(R.id.llPremiumwotax);
            holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.llBalanceSumInsured);
            holder.balanceSumInsuredView = (TextView)convertView.findViewById(R.id.tvBalanceSumInsured);
            holder.claimApprovedLayout = (LinearLayout) convertView.findViewById(R.id.llClaimApprovedAmount);
            holder.claimApprovedView = (TextView)convertView.findViewById(R.id.tvClaimApprovedAmount);
            Typeface customFont = Typeface.createFromAsset(activity
                    .getAssets(), "font/OpenSans-Regular.ttf");
            holder.depNameView.setTypeface(customFont);
            holder.relationView.setTypeface(customFont);
            holder.nameLabel.setTypeface(customFont);
            holder.relationLabel.setTypeface(customFont);
            holder.sumInsuredLabelView.setTypeface(customFont);
            holder.sumInsuredView.setTypeface(customFont);
            holder.premiumLabel.setTypeface(customFont);
            holder.premiumView.setTypeface(customFont);
            holder.sumInsuredLabel.setTypeface(customFont);
            holder.premiumSeparator.setTypeface(customFont);
            holder.sumInsuredSeparator.setTypeface(customFont);

            holder.depNameView.setText(members.get(position).getBeneficiary());
            holder.relationView.setText(members.get(position).getRelation());
            // Same rule as the screen palette: ES (any case) tints the row icons with the
            // sponsored colour, and any other plan type uses the voluntary one.
            if(planType.equalsIgnoreCase("ES")){
                ViewCompat.setBackgroundTintList(holder.editButton, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
                ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
                ViewCompat.setBackgroundTintList(holder.editButton2, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));

            }else{
                ViewCompat.setBackgroundTintList(holder.editButton, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
                ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
                ViewCompat.setBackgroundTintList(holder.editButton2, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            }
            // With more than one option the member can choose a sum insured, so the spinner and
            // premium rows are shown; with one or none the else branch shows a fixed label.
            if (members.get(position).getSumInsuredOptions().size() > 1) {
                holder.spinnerLayout.setVisibility(View.VISIBLE);
                holder.premiumWithoutTaxLayout.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);
                holder.whiteBar1.setVisibility(View.VISIBLE);
                holder.whiteBar2.setVisibility(View.VISIBLE);
                holder.whiteBar3.setVisibility(View.VISIBLE);
                PolicyAdapter3 policyAdapter = new PolicyAdapter3(activity, members.get(position).getSumInsuredOptions());
                holder.insuredSpinner.setAdapter(policyAdapter);
                // Preselects the option whose id matches the member's saId. It also copies the
                // member's premium into that option's group field, which the listener treats as
                // the cached premium for that option.
                for (int i = 0; i < members.get(position).getSumInsuredOptions().size(); i++) {
                    if (members.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(members.get(position).getSaId())) {
                        holder.insuredSpinner.setSelection(i);
                        members.get(position).getSumInsuredOptions().get(i).setGroup(members.get(position).getPremium());
                        break;
                    }
                }

                // Balance and claim amounts appear only for a Settled TPA status with a claim
                // other than 0.00, 0 or 00. Any other status, or a zero claim, hides both.
                if(members.get(position).getTpaStatus().equalsIgnoreCase("Settled")){
                    if(!members.get(position).getClaimApprovedAmount().equalsIgnoreCase("0.00")
                            && !members.get(position).getClaimApprovedAmount().equalsIgnoreCase("0")
                            && !members.get(position).getClaimApprovedAmount().equalsIgnoreCase("00")){
                        holder.balanceLayout.setVisibility(View.VISIBLE);
                        holder.claimApprovedLayout.setVisibility(View.VISIBLE);
                        holder.balanceSumInsuredView.setText(members.get(position).getBalanceSumInsured());
                        holder.claimApprovedView.setText(members.get(position).getClaimApprovedAmount());
                    }else {

                        holder.balanceLayout.setVisibility(View.GONE);
                        holder.claimApprovedLayout.setVisibility(View.GONE);
                    }
                }else{

                    holder.claimApprovedLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.GONE);
                }

                // Setting a selection makes the spinner report it through this listener, and
                // notifyDataSetChanged rebuilds every row with a new spinner, so the saId
                // comparisons below are what stop the rows from being rebuilt over and over.
                holder.insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Index 0 is treated as no choice and clears the member; any higher index
                        // is a real option.
                        if (pos > 0) {
                            sumInsuredId = members.get(position).getSumInsuredOptions().get(pos).getOptionId();
                            sumInsuredName =  members.get(position).getSumInsuredOptions().get(pos).getOptionLabel();
                            // The member's pmb id goes to SumInsuredTask in its sumInsuredName
                            // slot, and fetchChangedPremium sends it as pgr_id.
                            selectedSumInsured = members.get(position).getPmbId();
                            String premium = "";
                            // The option's group field holds its premium; null or empty is treated
                            // as 0, which hides the premium row.
                            premium = ""+members.get(position).getSumInsuredOptions().get(pos).getGroup();
                            if(premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("")){
                                premium = "0";
                            }
                            // The premium must be numeric once commas are removed; any other text
                            // makes Double.parseDouble throw NumberFormatException.
                            double premiumValue = Double.parseDouble(premium.replace(",",""));
                            if (premium != null && !premium.equalsIgnoreCase("") && !(premiumValue <= 0)) {
                                if (premium.equalsIgnoreCase("null")) {
                                    premium = " ";
                                }
                                holder.premiumWithoutTaxView.setVisibility(View.VISIBLE);
                                double baseTotal = Double.parseDouble("" + premium.replace(",", ""));
                                // The shown amount is rounded to whole rupees, for example
                                // 12,499.6 becomes 12500 and is displayed as 12,500 after the
                                // currency string.
                                baseTotal = Math.round(baseTotal);
                                holder.premiumWithoutTaxView.setText(" " +
                                        activity.getResources().getString(R.string.RS) +
                                        amountFormat.format(baseTotal));
                            } else {
                                holder.premiumWithoutTaxLayout.setVisibility(View.GONE);
                            }
                            // Without a network connection nothing is written, even when the
                            // option already has a cached premium, and the member keeps its
                            // previous choice.
                            if (AppUtils.isNetworkAvailable(activity)) {
                                // A cached premium is applied to the member directly; only an
                                // option with no premium yet goes to the server.
                                if (members.get(position).getSumInsuredOptions().get(pos).getGroup() != null && !members.get(position).getSumInsuredOptions().get(pos).getGroup().equalsIgnoreCase("")) {
                                    String sumInsured = members.get(position).getSumInsuredOptions().get(pos).getOptionId();
                                    // Writes happen only when the choice differs from the member's
                                    // current saId, so the rebuild caused by notifyDataSetChanged
                                    // reports the same option again and stops there.
                                    if (!members.get(position).getSaId().equalsIgnoreCase(sumInsured)) {
                                        members.get(position).setPremium(members.get(position).getSumInsuredOptions().get(pos).getGroup());
                                        members.get(position).setSaId(sumInsuredId);
                                        members.get(position).setSumInsured(sumInsuredId);
                                        planAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The fetch runs off the main thread; on SUCCESS its
                                    // onPostExecute refreshes the list, which shows the new
                                    // premium.
                                    new SumInsuredTask(position, pos, sumInsuredId, selectedSumInsured).execute();
                                }

                            } else {
                                AppUtils.showMessage(activity, "Internet Connection Not Available.");
                            }
                        } else {
                            // Selecting index 0 blanks the member's sum insured and premium but
                            // keeps the index-0 option id as its saId. buildTopUpJson then leaves
                            // the member out unless that id is non-blank and not 0.
                            String sumInsured = members.get(position).getSumInsuredOptions().get(pos).getOptionId();
                            if (!members.get(position).getSaId().equalsIgnoreCase(sumInsured)) {
                                members.get(position).setSumInsured("");
                                members.get(position).setSaId(sumInsured);
                                members.get(position).setPremium("");
                                planAdapter.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Selects the member's saId once more after the listener is attached, so the shown
                // option follows the member even if the first selection was reported before the
                // listener existed.
                for(int i = 0; i< members.get(position).getSumInsuredOptions().size(); i++){
                    if(members.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(members.get(position).getSaId())){
                        holder.insuredSpinner.setSelection(i);
                        break;
                    }
                }
                // In top-up mode, only members whose selectable flag is Y (any case) can change
                // the spinner; every other member sees it disabled.
                if(type.equalsIgnoreCase("TOPUP")){
                    if(members.get(position).getSelectableFlag().equalsIgnoreCase("Y")){
                        holder.insuredSpinner.setEnabled(true);
                    }else{
                        holder.insuredSpinner.setEnabled(false);
                    }
                }
            } else {
                // With one or no options, the spinner and its bars are hidden and the premium row
                // is prepared for display.
                holder.whiteBar1.setVisibility(View.GONE);
                holder.whiteBar2.setVisibility(View.GONE);
                holder.whiteBar3.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
                holder.spinnerLayout.setVisibility(View.GONE);
                holder.premiumWithoutTaxLayout.setVisibility(View.VISIBLE);
                // Each option that does not match hides the label until the matching one shows it,
                // so with no match the label stays hidden. With no options, the label keeps its
                // layout default.
                for (int i = 0; i < members.get(position).getSumInsuredOptions().size(); i++) {
                    if (members.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(members.get(position).getSaId())) {
                        holder.sumInsuredLayout.setVisibility(View.VISIBLE);
                        holder.sumInsuredView.setText(members.get(position).getSumInsuredOptions().get(i).getOptionLabel());
                        break;
                    } else {
                        holder.sumInsuredLayout.setVisibility(View.GONE);
                    }
                }
                // With exactly one option in top-up mode, the adapter-wide choice fields are set
                // to it, without touching the member.
                if(type.equalsIgnoreCase("TOPUP") && members.get(position).getSumInsuredOptions().size() == 1){


                    sumInsuredId = members.get(position).getSumInsuredOptions().get(0).getOptionId();
                    sumInsuredName =  members.get(position).getSumInsuredOptions().get(0).getOptionLabel();
                    selectedSumInsured = members.get(position).getPmbId();

                }
                String premium = "";
                premium = ""+members.get(position).getPremium();
                if(premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("")){
                    premium = "0";
                }
                // The member premium must be a plain number here, since commas are not removed
                // before parsing; 1,200 would make Double.parseDouble throw.
                double premiumValue = Double.parseDouble(premium);
                if (premium != null && !premium.equalsIgnoreCase("") && !(premiumValue <= 0)) {
                    if (premium.equalsIgnoreCase("null")) {
                        premium = " ";
                    }
                    holder.premiumWithoutTaxView.setVisibility(View.VISIBLE);
                    double baseTotal = Double.parseDouble("" + premium.replace(",", ""));
                    baseTotal = Math.round(baseTotal);
                    holder.premiumWithoutTaxView.setText(" " +
                            activity.getResources().getString(R.string.RS) +
                            amountFormat.format(baseTotal));
                } else {
                    holder.premiumWithoutTaxLayout.setVisibility(View.GONE);
                }

            }
            // The first row drops its top separator and two of the white bars, whatever the option
            // count.
            if (position == 0) {
                holder.separatorView.setVisibility(View.GONE);
                holder.whiteBar1.setVisibility(View.GONE);
                holder.whiteBar1.setVisibility(View.GONE);
                holder.whiteBar2.setVisibility(View.GONE);
            }

            // Tapping the member's name opens the read-only details popup for that row.
            holder.depNameView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsPopup(position);
                        }
                    });

            return convertView;
        }

        /**
         * Plain holder filled once per getView call; it is not stored as a view tag, so it lives
         * only for that call.
         */
        class ViewHolder {
            TextView depNameView, relationView, nameLabel;
            TextView sumInsuredLabelView, sumInsuredSeparator;
            TextView sumInsuredView;
            TextView premiumLabel;
            TextView premiumView;
            View whiteBar1, whiteBar2, whiteBar3, separatorView;
            TextView sumInsuredLabel;
            TextView premiumSeparator;
            TextView relationLabel,relationSeparator, premiumWithoutTaxView,balanceSumInsuredView,claimApprovedView;
            ImageView editButton, deleteButton, editButton2,undoButton;
            LinearLayout sumInsuredLayout, spinnerLayout,premiumWithoutTaxLayout, balanceLayout,claimApprovedLayout;
            Spinner insuredSpinner;
        }

        /**
         * Fetches the premium for one row's chosen option in the background, then refreshes the
         * rows or sends the user to login. rowPosition and childPosition address the member and
         * its option in members.
         */
        public class SumInsuredTask extends AsyncTask<Object, Object, Object> {
            int rowPosition = 0;
            int childPosition = 0;
            String sumInsuredId = "";
            String sumInsuredName = "";

            public SumInsuredTask(int position, int child, String suminsuredId, String sumInsuredName) {
                rowPosition = position;
                childPosition = child;
                this.sumInsuredId = suminsuredId;
                this.sumInsuredName = sumInsuredName;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // The result travels through the adapter's status, response and premium fields,
                // not through the return value.
                fetchChangedPremium(rowPosition, childPosition, sumInsuredId, sumInsuredName);
                return null;
            }

            @SuppressLint("NewApi")
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (activity != null) {
                    // Only SUCCESS refreshes the rows; other failures are silent, so the spinner
                    // shows the new option while the member keeps its old values.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        planAdapter.notifyDataSetChanged();
                    } else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", response);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.finishAffinity();
                    }
                }


            }


        }

        /**
         * Quotes a premium for one member's chosen sum insured. On success it stores the premium
         * in both the option and the member, sets the member's saId and sum insured, and leaves
         * status and response for onPostExecute.
         */
        public void fetchChangedPremium(int rowPosition, int childPosition, String sumInsuredId, String groupId) {

            try {
                // The session values are read again from the first session record on each fetch,
                // so a later change to that record is picked up.
                holderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId = MemberRecord.allMembers.get(0).getClientId();
                accessToken = MemberRecord.allMembers.get(0).getAccessToken();
                imeiNo = "" + MemberRecord.allMembers.get(0).getDeviceImei();

                // The two arrays are matched by index into the request JSON, so their orders must
                // agree. pgr_id carries the value passed in as groupId.
                String[] names = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "drpSIns", "pgr_id"};
                String[] values = {"" + clientId, "" + holderId, "" + accessToken, "" + productId, "" + sumInsuredId, "" + groupId};
                System.out.println("pgr id is "+groupId+"siId is "+this.sumInsuredId);
                String jsonString = "" + AppUtils.buildJson(names,
                        values);
                String METHOD_NAME = serviceMethod;
                String url = AppUtils.getServiceUrl(activity);
                String[] headerNames = {"JsonString", "Key", "IMEINO"};
                // The IMEINO header for this quote is a fixed value, while submitTopUp sends the
                // stored device value.
                String[] headerValues = {"" + jsonString, AppConstants.SERVICE_KEY, "000000"};
                ServiceRequest request = new ServiceRequest();
                request.methodName = METHOD_NAME;
                request.paramNames = headerNames;
                request.paramValues = headerValues;
                request.requestType = 0;
                SoapClient sClient = new SoapClient(url);
                // callService runs a blocking network call, which is why only the background task
                // calls this method.
                response = sClient.callService(request);
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.e("test", "Get changed SumInsured premium response " + response);
                }
                // A null reply or the literal Network Error marks the fetch failed and keeps that
                // text in response.
                if (response != null && !response.equalsIgnoreCase("Network Error")) {
                    // Any reply containing requeststatus is read as an error object whose first
                    // errormessage becomes response, for a session check in onPostExecute.
                    if (response.contains("requeststatus")) {
                        JSONObject errorObj = new JSONObject(response);
                        JSONArray errorArray = errorObj.getJSONArray("requeststatus");
                        status = "Falied";
                        JSONObject errorObj1 = errorArray.getJSONObject(0);
                        response = errorObj1.getString("errormessage");
                    } else {
                        // A normal reply is an array whose first object carries Premium as a
                        // string. A missing key throws JSONException, which the catch below turns
                        // into a failure.
                        JSONArray mainArray = new JSONArray(response);
                        JSONObject mainObj = mainArray.getJSONObject(0);
                        premium = mainObj.getString("Premium");
                        members.get(rowPosition).getSumInsuredOptions().get(childPosition).setGroup(premium);
                        members.get(rowPosition).setPremium(premium);
                        // this.sumInsuredId is the adapter's shared field, last set by
                        // onItemSelected, not the method parameter, so a newer selection made
                        // during the call is what gets stored.
                        members.get(rowPosition).setSaId(this.sumInsuredId);
                        members.get(rowPosition).setSumInsured(this.sumInsuredId);
                        System.out.println("premium in wm is "+premium);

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
         * Shows a non-cancelable popup with the member's name, relation, gender and date of birth;
         * it closes only through the close icon.
         */
        public void showDetailsPopup(int position) {
            Typeface customFont = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
            popupDialog = new Dialog(activity);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.setCancelable(false);
            popupDialog.setContentView(R.layout.enr_popup_gmc);

            TextView detailsView = (TextView) popupDialog.findViewById(R.id.tvDetails);
            TextView dateOfBirthView = (TextView) popupDialog.findViewById(R.id.tvDateOfBirth);
            TextView dobLabelView = (TextView) popupDialog.findViewById(R.id.lbDob);
            TextView relationView = (TextView) popupDialog.findViewById(R.id.tvRelation);
            TextView relationLabelView = (TextView) popupDialog.findViewById(R.id.lbRelation);
            TextView nameLabelView = (TextView) popupDialog.findViewById(R.id.txtName);
            TextView nameView = (TextView) popupDialog.findViewById(R.id.edtName);
            TextView genderLabelView = (TextView) popupDialog.findViewById(R.id.txtGender);
            TextView genderView = (TextView) popupDialog.findViewById(R.id.edtGender);
            TextView sumInsuredLabelView = (TextView) popupDialog.findViewById(R.id.txtSuminsured);
            TextView sumInsuredView = (TextView) popupDialog.findViewById(R.id.edtSuminsured);
            TextView premiumLabelView = (TextView) popupDialog.findViewById(R.id.txtPremium);
            TextView premiumView = (TextView) popupDialog.findViewById(R.id.edtPremium);
            ImageView closeView = (ImageView) popupDialog.findViewById(R.id.ivClose);
            LinearLayout suminsuredLayout = (LinearLayout) popupDialog.findViewById(R.id.suminsuedLayout);
            LinearLayout premiumLayout = (LinearLayout) popupDialog.findViewById(R.id.premiumLayout);
            // The sum insured and premium sections are hidden, and sumInsuredView is hidden as
            // well, even though the line below still gives it a value.
            suminsuredLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);

            detailsView.setTypeface(customFont);
            dateOfBirthView.setTypeface(customFont);
            relationLabelView.setTypeface(customFont);
            dobLabelView.setTypeface(customFont);
            relationView.setTypeface(customFont);
            nameLabelView.setTypeface(customFont);
            nameView.setTypeface(customFont);
            genderLabelView.setTypeface(customFont);
            genderView.setTypeface(customFont);
            sumInsuredLabelView.setTypeface(customFont);
            sumInsuredView.setTypeface(customFont);
            premiumLabelView.setTypeface(customFont);
            premiumView.setTypeface(customFont);
            nameView.setText(": " + members.get(position).getBeneficiary());
            relationView.setText(": " + members.get(position).getRelation());
            genderView.setText(": " + members.get(position).getGender());
            dateOfBirthView.setText(": " + members.get(position).getDob());
            sumInsuredView.setText(": " + members.get(position).getSumInsured());
            sumInsuredView.setVisibility(View.GONE);
            sumInsuredLabelView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            premiumLabelView.setVisibility(View.GONE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });


            popupDialog.show();

        }
    }

    /**
     * Posts the members' top-up choices, then sends the user forward, back to the start on session
     * expiry, or shows the server message in the banner.
     */
    public class SubmitTask extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog is built with the fragment's activity when the task object is created, so the
         * task must be created while the fragment is attached.
         */
        private final ProgressDialog progress = new ProgressDialog(TopUpFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progress.setMessage(" Please wait...");
            this.progress.setCanceledOnTouchOutside(false);
            this.progress.setCancelable(false);
            this.progress.show();

        }

        @Override
        protected Object doInBackground(Object... params) {
            submitTopUp();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A result that arrives after the fragment is detached is dropped, including the
            // dialog dismiss.
            if (getActivity() != null) {
                if (this.progress.isShowing()) {
                    this.progress.dismiss();
                }
                // submitTopUp sets topUpStatus on every path, so it is non-null here; only SUCCESS
                // moves on.
                if (topUpStatus.equalsIgnoreCase("SUCCESS")) {
                    // Y sends the summary plus flexi data to step 6, and any other value sends the
                    // summary with the policy summary label to step 5.
                    if (flexiFlag.equalsIgnoreCase("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD",policy);
                        bundle.putInt("POSITION", 6);
                        bundle.putSerializable("PD",policy);
                        bundle.putSerializable("BASESUMMARY",baseDetails);
                        bundle.putSerializable("TOPUPSUMMARY",topUpDetails);
                        bundle.putSerializable("SUMMARY",premiumSummary);
                        bundle.putSerializable("FlexiBenefits",flexiBenefits);
                        bundle.putString("ReadDataForBase",readBaseData);
                        bundle.putSerializable("EnrolmentContentLabel",enrolmentContentLabel);
                        bundle.putString("TOPUPALERTQUESTIONContentLabel",topUpAlertLabel);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD",policy);
                        bundle.putInt("POSITION", 5);
                        bundle.putSerializable("PD",policy);
                        bundle.putSerializable("BASESUMMARY",baseDetails);
                        bundle.putSerializable("TOPUPSUMMARY",topUpDetails);
                        bundle.putSerializable("SUMMARY",premiumSummary);
                        bundle.putString("PolicySummayLabel",policySummaryLabel);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }

                } else if (topUpResponse.contentEquals("Illigle Access.") || topUpResponse.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", topUpResponse);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finishAffinity();
                } else {
                    // Any other failure shows the server's errormessage, Network Error or the
                    // generic message in the timed banner.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + topUpResponse);
                    showErrorBanner();
                }
            }

        }
    }

    /**
     * Turns each member with a usable saId into one tpgr_id and sa_id pair. The array length is
     * the count of chosen members that the process button checks.
     */
    private JSONArray buildTopUpJson(ArrayList<InsuredMember> insuredArray) {
        JSONArray resultArray = new JSONArray();

        try {

            for (int i = 0; i < insuredArray.size(); i++) {
                // An saId that is null, blank or 0 after trimming is skipped. For example, saIds
                // of 5, blank and 0 give a one-element array.
                if (insuredArray.get(i).getSaId() != null && !insuredArray.get(i).getSaId().trim().equalsIgnoreCase("")
                        && !insuredArray.get(i).getSaId().trim().equalsIgnoreCase("0")) {

                    JSONObject obj = new JSONObject();
                    obj.put("tpgr_id", "" + insuredArray.get(i).getPmbId());
                    obj.put("sa_id", "" + insuredArray.get(i).getSaId());
                    resultArray.put(obj);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultArray;
    }

    /**
     * Runs on SubmitTask's background thread. It sends the choices, then parses every section that
     * is present into fields that onPostExecute bundles for the next step, and it sets topUpStatus
     * on every path.
     */
    private void submitTopUp() {
        try {
            // The choices go as a separate TopUpDtl header holding the JSON array text, next to
            // the session JSON.
            String insuredSet = buildTopUpJson(members).toString();
            String[] names = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String[] values = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + productId};
            String jsonString = "" + AppUtils.buildJson(names,
                    values);
            String METHOD_NAME = "GetGMCTopUpConfirmProceed";
            String url = AppUtils.getServiceUrl(getActivity());
            String[] headerNames = {"JsonString", "TopUpDtl", "Key", "IMEINO"};
            // Unlike the premium quote, the submit sends the stored device value as IMEINO.
            String[] headerValues = {"" + jsonString, "" + insuredSet, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest request = new ServiceRequest();
            request.methodName = METHOD_NAME;
            request.paramNames = headerNames;
            request.paramValues = headerValues;
            request.requestType = 0;
            SoapClient sClient = new SoapClient(url);
            topUpResponse = sClient.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("TopUp Response", "" + topUpResponse);
            }

            // A null reply or the literal Network Error counts as failure and leaves that text as
            // the banner message.
            if (topUpResponse != null && !topUpResponse.equalsIgnoreCase("Network Error")) {
                // An error reply keeps only the first errormessage, which SubmitTask compares with
                // the session messages.
                if (topUpResponse.contains("requeststatus")) {
                    JSONObject errorObj = new JSONObject(topUpResponse);
                    JSONArray errorArray = errorObj.getJSONArray("requeststatus");
                    topUpStatus = "Falied";
                    JSONObject errorObj1 = errorArray.getJSONObject(0);
                    topUpResponse = errorObj1.getString("errormessage");
                } else {
                    // Only the first object of the reply array is read; every section below is
                    // optional and is checked with has.
                    JSONArray mainArray = new JSONArray(topUpResponse);
                    JSONObject mainObj = mainArray.getJSONObject(0);
                    BeneficiaryParser2 parser = new BeneficiaryParser2();
                    premiumSummary = new PremiumSummary();

                    // ReadDataForBase is Base64 text that is decoded and read as UTF-8. Bad Base64
                    // throws IllegalArgumentException, which the generic catch turns into a
                    // failure.
                    if (mainObj.has("ReadBase")) {
                        JSONObject obj = mainObj.getJSONObject("ReadBase");
                        readBaseData = obj.getString("ReadDataForBase");
                        byte[] data = Base64.decode(readBaseData, Base64.DEFAULT);
                        readBaseData = new String(data, "UTF-8");
                    }
                    // With an InsuredDetail section, is_allow_payment_flg must be present too, or
                    // getString throws and the whole submit fails.
                    if (mainObj.has("InsuredDetail")) {
                        baseDetails = new ArrayList<InsuredMember>();
                        baseDetails = parser.parseBeneficiaries(mainObj.getJSONObject("InsuredDetail"));
                        policy.setAllowPaymentFlag(mainObj.getString("is_allow_payment_flg"));

                        // Both branches store is_diff and refundmessage. Any is_diff value other
                        // than N also needs PayablePremium, which is stored through setFileName.
                        if (mainObj.has("DifferentialPremium")) {

                            JSONObject diffobj = mainObj.getJSONObject("DifferentialPremium");
                            if (diffobj.getString("is_diff").equalsIgnoreCase("N")) {
                                policy.setDifferentialPremiumFlag(diffobj.getString("is_diff"));
                                policy.setRefundMessage(diffobj.getString("refundmessage"));
                            } else {

                                policy.setDifferentialPremiumFlag(diffobj.getString("is_diff"));
                                policy.setRefundMessage(diffobj.getString("refundmessage"));
                                policy.setFileName(diffobj.getString("PayablePremium"));

                            }
                        }
                    }

                    if (mainObj.has("isEnrollmentMsg")) {
                        JSONObject electonicFormObj = mainObj.getJSONObject("isEnrollmentMsg");
                        premiumSummary.setEnrollmentMessage(electonicFormObj.getString("Msg"));
                    }

                    if (mainObj.has("GMCEnrolmentContent")) {
                        JSONObject electonicFormObj = mainObj.getJSONObject("GMCEnrolmentContent");
                        enrolmentContentLabel = electonicFormObj.getString("EnrolmentContentLabel");
                    }
                    // If both alert sections are present, the flexi section is read second, so its
                    // label replaces this one.
                    if (mainObj.has("GMCTopUpAlertContent")) {
                        JSONObject electonicFormObj = mainObj.getJSONObject("GMCTopUpAlertContent");
                        topUpAlertLabel = electonicFormObj.getString("TOPUPALERTQUESTIONContentLabel");
                    }
                    if (mainObj.has("flexiALertQuestionContent")) {
                        JSONObject electonicFormObj = mainObj.getJSONObject("flexiALertQuestionContent");
                        topUpAlertLabel = electonicFormObj.getString("EnrolmentContentLabel");
                    }
                    if (mainObj.has("GMCPolicysummary")) {
                        JSONObject electonicFormObj = mainObj.getJSONObject("GMCPolicysummary");
                        policySummaryLabel = electonicFormObj.getString("PolicySummayLabel");
                    }
                    // A TopUp section also needs is_allow_payment_flg, which overwrites the value
                    // taken with InsuredDetail.
                    if (mainObj.has("TopUp")) {
                        topUpDetails = new ArrayList<InsuredMember>();
                        topUpDetails = parser.parseBeneficiaries(mainObj.getJSONObject("TopUp"));
                        policy.setAllowPaymentFlag(mainObj.getString("is_allow_payment_flg"));
                    }

                    // Currency prefixes are removed: for example, INR 1,234.00 is stored as
                    // 1,234.00, and the total Rs.1,416 is stored as 1416 because commas are
                    // removed from the total as well.
                    if (mainObj.has("Premium")) {
                        JSONObject premiumObj = mainObj.getJSONObject("Premium");
                        premiumSummary.setVisible(premiumObj.getString("is_Visible"));
                        premiumSummary.setPremiumValue(premiumObj.getString("PremiumValue").replace("INR ", "").replace("Rs.", ""));
                        premiumSummary.setServiceTax(premiumObj.getString("ServiceTax"));
                        premiumSummary.setTotalPremium(premiumObj.getString("TotalPremium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        premiumSummary.setServiceTaxPercent(premiumObj.getString("ServiceTaxPerc"));

                    }

                    // Top-up amounts are stored exactly as received, with no prefix or comma
                    // removal.
                    if (mainObj.has("TopUpPremium")) {
                        JSONObject premiumObj = mainObj.getJSONObject("TopUpPremium");
                        premiumSummary.setTopUpVisible(premiumObj.getString("is_TopUpVisible"));
                        premiumSummary.setTopUpPremiumValue(premiumObj.getString("TopUpPremiumValue"));
                        premiumSummary.setTopUpServiceTax(premiumObj.getString("TopUpServiceTax"));
                        premiumSummary.setTopUpTotalPremium(premiumObj.getString("TopIpTotalPremium"));
                    }
                    if (mainObj.has("FlexiBenefits")) {
                        JSONArray flexiArray = mainObj.getJSONArray("FlexiBenefits");
                        // optString returns an empty string when FlexiFlag is absent, which leads
                        // to step 5.
                        flexiFlag =  mainObj.optString("FlexiFlag");
                        // An empty array leaves flexiBenefits unchanged, which is null unless an
                        // earlier submit filled it.
                        if (flexiArray.length() > 0) {
                            flexiBenefits = new ArrayList<FlexiBenefit>();
                            FlexiBenefit obj;
                            try {
                                for (int i = 0; i < flexiArray.length(); i++) {

                                    obj = new FlexiBenefit();
                                    JSONObject flexiObj = flexiArray.getJSONObject(i);
                                    obj.setBenefitId(flexiObj.getString("FlxBen_Id"));
                                    obj.setBenefitName(flexiObj.getString("FlxBen_Name"));
                                    obj.setLogo(flexiObj.getString("FlxBen_Logo"));
                                    // A brochure that is JSON null or absent is stored as an empty
                                    // string. Every other key here must be present, or getString
                                    // throws.
                                    if (!flexiObj.isNull("FlxBen_Brochure")) {
                                        obj.setBrochure(flexiObj.getString("FlxBen_Brochure"));
                                    } else {
                                        obj.setBrochure("");
                                    }
                                    obj.setNewTag(flexiObj.getString("FlxBen_New_Tag"));
                                    obj.setEmployeeAmount(flexiObj.getString("FlxBen_Emplyee_Amt"));
                                    obj.setPackageName(flexiObj.getString("FlxPackage_Name"));
                                    obj.setTaken(flexiObj.getString("Flx_Taken"));
                                    obj.setAllowAllMembers(flexiObj.getString("Allow All Members"));
                                    obj.setBenCatId(flexiObj.getString("FlxPackageMapp_BenCat_Id"));
                                    obj.setTax(flexiObj.getString("Tax"));
                                    obj.setPackageId(flexiObj.getString("FlxPackage_Id"));
                                    obj.setMaxAmount(flexiObj.getString("FlxMaxMapp_Amt"));
                                    obj.setSumInsType(flexiObj.getString("FlxPackageMappB_sumInsType"));
                                    obj.setOtherMemberCount(flexiObj.getString("OtherMemCount"));
                                    obj.setPriority(flexiObj.getString("FlxMaxMappD_priority"));
                                    obj.setPolicyType(flexiObj.getString("Flexi Policy Type"));
                                    obj.setPartnerName(flexiObj.getString("FlxPartner_Name"));
                                    obj.setMaxId(flexiObj.getString("FlxMaxMappD_id"));
                                    obj.setTotalCount(flexiObj.getString("TotalCount"));
                                    obj.setSingleBenefit(flexiObj.getString("FlxMaxMapp_SingleBenefit"));
                                    obj.setOptFlexi(flexiObj.getString("Opt_Flexi"));
                                    flexiBenefits.add(obj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // SUCCESS is set only after every section is parsed, so any exception before
                    // this point leaves a failure status.
                    topUpStatus = "SUCCESS";
                }

            } else {
                topUpStatus = "Failed";

            }
        } catch (JSONException e) {
            e.printStackTrace();
            topUpStatus = "Failed";
            topUpResponse = "Error Occured.";

        } catch (Exception e) {
            e.printStackTrace();
            topUpStatus = "Failed";
            topUpResponse = "Error Occured.";

        }
    }

}
