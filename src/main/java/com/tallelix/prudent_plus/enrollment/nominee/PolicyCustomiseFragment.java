/*
 * Shows a policy's insured members in a list, lets the user pick a sum-insured option for each
 * member, and submits those choices to the SOAP method ProceedCustomizationDetails. onStart calls
 * populateViews, which reads credentials from the first MemberRecord entry, fills the header from
 * the Enrollment and attaches PolicyAdapter to the fragment's insuredMembers list. Spinner changes
 * in PolicyAdapter write the chosen option id and premium back into those same InsuredMember
 * objects. The premium comes either from a value cached on the option or from a
 * GetchangeSumInsured call run by SumInsuredPremiumTask. The process button turns that shared list
 * into a JSON array with buildMemberJson, and EnrolmentTask sends it on a background thread
 * through sendCustomisation, whose parsed fields then choose which GmcEnrollmentActivity step
 * opens. Enrolment failures show a banner that showErrorTemporarily hides again, and session
 * errors from either call open DemoActivity or LoginActivity with the message.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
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
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter3;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
import com.tallelix.prudent_plus.enrollment.parse.MemberDaysLeftParser;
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
 * Keeps the screen's state in plain fields shared by populateViews, EnrolmentTask and the inner
 * PolicyAdapter, which reads insuredMembers, twoDForm and policyAdapter from here. Fields written
 * by sendCustomisation on the background thread are read in onPostExecute on the UI thread only
 * after doInBackground has returned.
 */
public class PolicyCustomiseFragment extends Fragment {


    String	gmcMessage="";
    String statusMessage = "";
    String errorMessage = "",warningMessage = "";
    /**
     * Enrollment passed in through ARG_PARAM2. sendCustomisation also writes the payment flag and
     * the differential premium and refund fields into it before it is forwarded to the next step
     * as "PD".
     */
    private Enrollment policy;
    ProgressDialog loadingDialog;
    String	fromScreen="";

    String 	memberNameFilter="";
    String  sumInsuredFilter="";
    String 	premiumFilter="";
    String  relationFilter="";
    String  genderFilter="";

    int	defaultSumInsured=18000;
    TextView backButton,processButton;
    LinearLayout bottomHalfLayout;

    // Fragment argument keys
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * List from ARG_PARAM1 that backs the list view. Spinner handlers and fetchChangedPremium
     * change its items in place, and buildMemberJson reads those same items when the user submits.
     */
    private ArrayList<InsuredMember> insuredMembers;
    /**
     * Credentials for the enrolment call, copied from the first MemberRecord entry in
     * populateViews; prId is the policy id from the Enrollment.
     */
    String	clientId;
    String	holderId;
    String	accessToken;
    String	prId;

    /**
     * Created only when insuredMembers is not empty. The adapter calls notifyDataSetChanged on
     * this same reference, so any row change redraws the whole list.
     */
    PolicyAdapter policyAdapter;

    TextView daysText, dateText, titleText, subTitleText,
            policyNameText, errorText;
    MyListView memberListView;
    LinearLayout errorLayout;
    ScrollView scrollView;
    private Thread errorTimerThread;
    View rootView;
    View whiteView;
    TextView readMoreButton;
    /**
     * Raw reply of the enrolment call. A server error status replaces it with the error message
     * and an exception replaces it with "Error Occured.", so onPostExecute always has readable
     * text to put in the banner on those paths.
     */
    String apiResponse;
    /**
     * Set on every path through sendCustomisation. onPostExecute treats only "SUCCESS", in any
     * letter case, as success, and every other value as failure.
     */
    String apiStatus;
    LinearLayout topHalfLayout;
    /**
     * Parsed from the policy's days-remaining text. Zero or below means the enrolment window is
     * shown as closed.
     */
    int remainingDays;
    /**
     * flexiFlag and hasInsuredMembers start empty and are set only when a reply has the matching
     * key. A later reply without that key therefore keeps the earlier value.
     */
    String flexiFlag="";
    String hasInsuredMembers="";
    /**
     * Members parsed by MemberDaysLeftParser from a non-empty InsuredMember section. They are sent
     * as "TOPUP" when hasInsuredMembers is Y.
     */
    ArrayList<Beneficiary> topUpMembers;
    /**
     * Rebuilt for every reply that parses as an array, then filled from the optional Premium,
     * TopUpPremium and isEnrollmentMsg sections.
     */
    PremiumSummary premiumSummary;
    /**
     * Formats whole premiums with comma groups of three and no decimals; for example, 1234568
     * becomes "1,234,568". PolicyAdapter uses it for each row's premium text.
     */
    DecimalFormat twoDForm = new DecimalFormat("#,###,###");
    /**
     * Parsed from the TopUp and InsuredDetail sections of the reply and forwarded as TOPUPSUMMARY
     * and BASESUMMARY to steps 5 and 6.
     */
    private ArrayList<InsuredMember> topUpSummary;
    private ArrayList<InsuredMember> baseSummary;
    /**
     * Replaced only when the reply's FlexiBenefits array is non-empty; an empty array leaves the
     * previous list in place.
     */
    ArrayList<FlexiBenefit>  flexiBenefits;
    String imei;
    /**
     * enrolmentContentLabel comes from ARG_PARAM4 and can be replaced by GMCEnrolmentContent in
     * the reply. topUpAlertLabel and policySummaryLabel come only from the reply.
     */
    String enrolmentContentLabel="",topUpAlertLabel="";
    String policySummaryLabel="";
    /**
     * An empty value hides the read-more button. Any other value is opened by
     * DialogUtils.showHtmlDialog when the button is tapped.
     */
    String readMoreUrl="";
    TextView daysLeftLabel, dateLabel;



    public PolicyCustomiseFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the members, the enrollment, the read-more URL and the content label under ARG_PARAM1
     * to ARG_PARAM4. onCreate reads them back by the same keys, so the two methods must stay in
     * step.
     */
    public static PolicyCustomiseFragment newInstance(ArrayList<InsuredMember> insuredMemberArrayList,
                                                      Enrollment enrollment,String readMoreUrl,String enrolmentContentLabel) {

        PolicyCustomiseFragment fragment = new PolicyCustomiseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, insuredMemberArrayList);
        args.putSerializable(ARG_PARAM2, enrollment);
        args.putString(ARG_PARAM3, readMoreUrl);
        args.putString(ARG_PARAM4, enrolmentContentLabel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the four arguments. populateViews needs insuredMembers and policy, so this fragment
     * has to be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            insuredMembers = (ArrayList<InsuredMember>) getArguments().getSerializable(ARG_PARAM1);
            policy=(Enrollment)getArguments().getSerializable(ARG_PARAM2);
            readMoreUrl=getArguments().getString(ARG_PARAM3);
            enrolmentContentLabel=getArguments().getString(ARG_PARAM4);
        }
    }

    /**
     * Inflates the layout and looks up its views once. populateViews fills them later in onStart,
     * so every reference exists before any listener is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enr_customise_policy, container, false);
        bindViews(rootView);

        return rootView;
    }

    /**
     * Shows a loading dialog and fills the screen each time the fragment starts. populateViews
     * dismisses the dialog at its end, so both happen within this one UI-thread call. Listeners,
     * and the adapter when there are members, are attached again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading data...");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        populateViews();
    }

    /**
     * Looks up every view of the inflated layout and gives the text views the OpenSans font from
     * assets. It must run before populateViews, which uses these references.
     */
    public void bindViews(View rootView) {

        whiteView = rootView.findViewById(R.id.viewWhite);
        topHalfLayout = (LinearLayout) rootView.findViewById(R.id.rl_top_half_round);
        bottomHalfLayout = (LinearLayout) rootView.findViewById(R.id.ll_top_second_half);

        daysText = (TextView) rootView.findViewById(R.id.tvDays);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        subTitleText = (TextView) rootView.findViewById(R.id.tvSubTitle);
        policyNameText = (TextView) rootView.findViewById(R.id.tvpolicyname);

        scrollView = (ScrollView) rootView.findViewById(R.id.svMain);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.errorTextLayout);
        errorText = (TextView) rootView.findViewById(R.id.txt_error);

        memberListView = (MyListView) rootView.findViewById(R.id.lvAdded);

        backButton = (TextView) rootView.findViewById(R.id.btnBack);
        readMoreButton = (TextView) rootView.findViewById(R.id.btnReadMore);
        processButton = (TextView) rootView.findViewById(R.id.btnProcess);

        daysLeftLabel = (TextView) rootView.findViewById(R.id.tvDayLbl);
        dateLabel = (TextView) rootView.findViewById(R.id.tvDateLbl);

        // Apply the app font
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        errorText.setTypeface(myTypeface);
        daysText.setTypeface(myTypeface);
        daysLeftLabel.setTypeface(myTypeface);
        dateLabel.setTypeface(myTypeface);
        dateText.setTypeface(myTypeface);
        titleText.setTypeface(myTypeface);
        subTitleText.setTypeface(myTypeface);
        policyNameText.setTypeface(myTypeface);
        backButton.setTypeface(myTypeface);
        readMoreButton.setTypeface(myTypeface);
        processButton.setTypeface(myTypeface);
    }


    /**
     * Fills the header, the list and the buttons from policy, insuredMembers and the first
     * MemberRecord entry. MemberRecord.allMembers must hold at least one entry here.
     */
    public void populateViews() {
        holderId=MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId=MemberRecord.allMembers.get(0).getClientId();
        accessToken=MemberRecord.allMembers.get(0).getAccessToken();
        prId=policy.getPolicyId();

        policyNameText.setText(""+policy.getPolicyName());

        // getDaysRemaining must be an integer string, because parseInt throws on anything else.
        // For example, "0" shows the closed-window texts at 12sp and hides both labels, while "5"
        // shows 5 and the rating date.
        remainingDays = Integer.parseInt(policy.getDaysRemaining());

        // A non-empty content label replaces the subtitle; an empty one keeps the text from the
        // layout.
        if(!enrolmentContentLabel.equalsIgnoreCase("")){
            subTitleText.setText(""+enrolmentContentLabel);
        }

        if (remainingDays <= 0) {
            daysText.setText("Enrolment Window Closed");
            daysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateText.setText("You are allowed to add only new members if plan allows.");
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            daysLeftLabel.setVisibility(View.GONE);
            dateLabel.setVisibility(View.GONE);
        } else {
            daysText.setText(policy.getDaysRemaining());
            dateText.setText("" + policy.getRatingDate());
            daysLeftLabel.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // An empty list gets no adapter, so the list view stays empty and policyAdapter stays
        // null.
        if(insuredMembers.size()>0){
            policyAdapter = new PolicyAdapter(getActivity(),insuredMembers, "BASE", prId,policy.getPrType());
            memberListView.setAdapter(policyAdapter);
            policyAdapter.notifyDataSetChanged();
        }


        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts members with a usable sum-insured id through buildMemberJson and compares
                // that count with the first member's minimum. For example, three members with ids
                // "12", "0" and none give an array of length 1, so a minimum of 2 shows the banner
                // and nothing is sent. The check reads insuredMembers.get(0), so it relies on the
                // list holding a member.
                if(buildMemberJson(insuredMembers).length()<insuredMembers.get(0).getMinRequired()){

                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select the Sum Insured amount.");
                    showErrorTemporarily();
                }else{
                    // EnrolmentTask starts only when a network is available; otherwise the same
                    // banner shows the offline message.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new EnrolmentTask().execute();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Internet Connection Not Available.");
                        showErrorTemporarily();

                    }
                }

            }
        });

        // The read-more button is visible only when a URL was passed in.
        if(readMoreUrl.equalsIgnoreCase("")){
            readMoreButton.setVisibility(View.GONE);
        }else{
            readMoreButton.setVisibility(View.VISIBLE);
        }


        if(readMoreUrl.equalsIgnoreCase("")){
            readMoreButton.setVisibility(View.GONE);
        }else{
            readMoreButton.setVisibility(View.VISIBLE);
        }

        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showHtmlDialog(getActivity(),readMoreUrl);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens GmcEnrollmentActivity at POSITION 0 with the same policy. This activity
                // is not finished here.
                Bundle args = new Bundle();
                args.putSerializable("PD", policy);
                args.putInt("POSITION", 0);
                Intent intent=new Intent(getActivity(), GmcEnrollmentActivity.class);
                intent.putExtra("from","fromprudent");
                intent.putExtras(args);
                getActivity().startActivity(intent);
            }
        });

        // Plan type ES tints the header, the band and the process button with the sponsored
        // colours; any other type gets the voluntary colours. PolicyAdapter makes the same choice
        // for its row icons.
        if(policy.getPrType().equalsIgnoreCase("ES")){
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(bottomHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
        }else{
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(bottomHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
        }


        // Closes the dialog shown in onStart. populateViews does no background work, so the screen
        // is already filled when the dialog closes.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Hides the error banner after three seconds. A new background thread waits, then slides the
     * banner 45 pixels up over one second on the UI thread. errorTimerThread keeps only the newest
     * thread; the earlier one is interrupted first, so it does not hide the banner.
     */
    public void showErrorTemporarily() {

        // Raises the banner above its sibling views so the message is not covered.
        errorLayout.bringToFront();

        if (errorTimerThread != null) {
            errorTimerThread.interrupt();
        }
        errorTimerThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        try {
                            // wait needs the monitor held by the synchronized block around it.
                            // Nothing calls notify, so only the three-second timeout or an
                            // interrupt ends the wait.
                            wait(3000);
                            // Slide the error banner out on the UI thread
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Animation mAnimation = new TranslateAnimation(0f, 0f, 0f, -45f);
                                    mAnimation.setDuration(1000);
                                    errorLayout.setAnimation(mAnimation);

                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // getActivity returns null once the fragment is detached. The
                            // resulting NullPointerException is caught here, so the timer thread
                            // ends without posting the hide.
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError ex) {
                    ex.printStackTrace();
                }
            }
        };

        errorTimerThread.start();
    }

    /**
     * Builds the MemberData payload: one object per member whose sa id is set, not blank and not
     * "0", holding its pmb_pgr_id and sa_id as strings. Members with no choice are left out rather
     * than sent empty, so the array's length also counts the members who have chosen. A
     * JSONException stops the loop and returns whatever was built up to that point.
     */
    private JSONArray buildMemberJson(ArrayList<InsuredMember> insuranceEnrollmentModel) {

        JSONArray memberArray=new JSONArray();
        try {

            for (int i = 0; i < insuranceEnrollmentModel.size(); i++) {

                if(insuranceEnrollmentModel.get(i).getSaId()!=null &&
                        !insuranceEnrollmentModel.get(i).getSaId().trim().equalsIgnoreCase("") &&
                        !insuranceEnrollmentModel.get(i).getSaId().trim().equalsIgnoreCase("0")) {

                    JSONObject jsonObject = new JSONObject();


                    jsonObject.put("pmb_pgr_id", "" + insuranceEnrollmentModel.get(i).getPmbId());
                    jsonObject.put("sa_id", "" + insuranceEnrollmentModel.get(i).getSaId());

                    memberArray.put(jsonObject);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberArray;
    }

    /**
     * Runs sendCustomisation off the UI thread behind a dialog that cannot be cancelled. It then
     * picks the next screen from the fields that sendCustomisation set.
     */
    public class EnrolmentTask extends
            AsyncTask<Object, Object, Object> {

        /**
         * Created together with the task object, on the UI thread inside the click handler, so
         * getActivity returns the live activity at that moment.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(
                getActivity());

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
            // The outcome travels through fragment fields, not through the return value.
            sendCustomisation();

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // When the fragment has lost its activity during the call, everything is skipped,
            // including dismissing the dialog.
            if (getActivity() != null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // On success the reply decides the step. hasInsuredMembers Y opens POSITION 3 with
                // the top-up members. Otherwise FlexiFlag Y opens POSITION 6 with the summaries
                // and flexi benefits, and any other case opens POSITION 5 with the summaries and
                // the policy summary label.
                if (apiStatus.equalsIgnoreCase("SUCCESS")) {

                    if(hasInsuredMembers.equalsIgnoreCase("Y")) {

                        Bundle args = new Bundle();
                        args.putSerializable("PD", policy);
                        args.putInt("POSITION", 3);
                        args.putSerializable("PD", policy);
                        args.putSerializable("TOPUP", topUpMembers);
                        args.putString("EnrolmentContentLabel", enrolmentContentLabel);
                        args.putString("TOPUPALERTQUESTIONContentLabel", topUpAlertLabel);
                        Intent intent=new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        // finish closes this activity, and finishAffinity also closes the
                        // activities below it in the task that share its affinity. The
                        // GmcEnrollmentActivity just started sits above it and stays open.
                        getActivity().finishAffinity();
                    }
                    else if(flexiFlag.equalsIgnoreCase("Y")){

                        Bundle args = new Bundle();
                        args.putSerializable("PD", policy);
                        args.putInt("POSITION", 6);
                        args.putSerializable("PD", policy);
                        args.putSerializable("BASESUMMARY", baseSummary);
                        args.putSerializable("TOPUPSUMMARY", topUpSummary);
                        args.putSerializable("SUMMARY", premiumSummary);
                        args.putSerializable("FlexiBenefits", flexiBenefits);
                        args.putString("EnrolmentContentLabel", enrolmentContentLabel);
                        args.putString("TOPUPALERTQUESTIONContentLabel", topUpAlertLabel);
                        Intent intent=new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }else{
                        Bundle args = new Bundle();
                        args.putSerializable("PD", policy);
                        args.putInt("POSITION", 5);
                        args.putSerializable("PD", policy);
                        args.putSerializable("BASESUMMARY", baseSummary);
                        args.putSerializable("TOPUPSUMMARY", topUpSummary);
                        args.putSerializable("SUMMARY", premiumSummary);
                        args.putString("PolicySummayLabel", policySummaryLabel);
                        Intent intent=new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }

                } else {
                    // These two exact, case-sensitive texts mean the session has ended. The first
                    // member is marked unverified, and DemoActivity opens with the message and a
                    // timeout flag; CLEAR_TOP closes any activities above an existing DemoActivity
                    // in the task.
                    if (apiResponse.contentEquals("Illigle Access.") || apiResponse.contentEquals("Session TimeOut")) {

                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent=new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", apiResponse);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Any other failure text goes to the banner, including "Error Occured."
                        // from an exception.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(""+apiResponse);
                        showErrorTemporarily();
                    }
                }

            }
        }
    }

    /**
     * Runs on the background thread: builds the request, calls the SOAP service and turns the
     * reply into fields for onPostExecute. It touches no views, but it writes policy, the
     * summaries, the labels and the flags directly.
     */
    private void sendCustomisation() {

        try {

            String memberInfo=buildMemberJson(insuredMembers).toString();
            // JsonString carries the credentials and the policy id as JSON text built by
            // AppUtils.buildJson. MemberData carries the buildMemberJson array as a separate
            // string.
            String strParam = AppUtils.buildJson(
                    new String[] { "ClientId", "polHolderID",
                            "AccesstokenId",
                            "pr_id"
                    },
                    new String[] { "" + clientId, "" + holderId,
                            "" + accessToken,""+prId});
            String deviceImei=AppUtils.getDeviceId(getActivity());

            String[] paramNames={"JsonString","MemberData","Key","IMEINO"};
            String[] paramValues={""+strParam,""+memberInfo,AppConstants.SERVICE_KEY,""+imei};
            ServiceRequest serviceRequest=new ServiceRequest();
            serviceRequest.methodName = "ProceedCustomizationDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;
            // The device id from AppUtils.getDeviceId is passed to the SoapClient constructor.
            SoapClient soapClient=new SoapClient(deviceImei);
            apiResponse = soapClient.callService(serviceRequest);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {

                Log.d("Response", "" + apiResponse);
            }

            // A null reply or the text "Network Error" sets only apiStatus to failure; apiResponse
            // keeps whatever SoapClient returned.
            if (apiResponse != null
                    && !apiResponse.equalsIgnoreCase("Network Error")
                    ) {


                // Any reply containing requeststatus is read as an error object, and the
                // errormessage of its first entry replaces apiResponse. Every other reply must be
                // a JSON array whose first object holds the optional sections below.
                if(apiResponse.contains("requeststatus")){
                    // Server returned an error status
                    JSONObject jsonObject = new JSONObject(
                            apiResponse);
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    apiStatus = "Falied";
                    apiResponse = jsonArray
                            .getJSONObject(0).getString(
                                    "errormessage");
                }else {

                    JSONArray jsonArray = new JSONArray(apiResponse);

                    JSONObject jsonObject=jsonArray.getJSONObject(0);

                    BeneficiaryParser2 beneficiaryParser=new BeneficiaryParser2();

                    // A fresh summary for each reply, so premium values from an earlier call do
                    // not carry over into this one.
                    premiumSummary=new PremiumSummary();

                    // InsuredDetail holds the base members. When it is present,
                    // is_allow_payment_flg must also be present; otherwise getString throws and
                    // the whole call counts as failed.
                    if(jsonObject.has("InsuredDetail")) {

                        baseSummary = new ArrayList();

                        baseSummary=beneficiaryParser.parseBeneficiaries(jsonObject.getJSONObject("InsuredDetail"));

                        policy.setAllowPaymentFlag(jsonObject.getString("is_allow_payment_flg"));

                        // is_diff N stores only the flag and the refund message. Any other value
                        // also stores PayablePremium in the policy's file name field.
                        if(jsonObject.has("DifferentialPremium")) {
                            JSONObject DifferentialTopUpPremiumObject = jsonObject.getJSONObject("DifferentialPremium");
                            if (DifferentialTopUpPremiumObject.getString("is_diff").equalsIgnoreCase("N")) {
                                policy.setDifferentialPremiumFlag(DifferentialTopUpPremiumObject.getString("is_diff"));
                                policy.setRefundMessage(DifferentialTopUpPremiumObject.getString("refundmessage"));

                            } else {

                                policy.setDifferentialPremiumFlag(DifferentialTopUpPremiumObject.getString("is_diff"));
                                policy.setRefundMessage(DifferentialTopUpPremiumObject.getString("refundmessage"));
                                policy.setFileName(DifferentialTopUpPremiumObject.getString("PayablePremium"));
                            }
                        }
                    }

                    if(jsonObject.has("TopUp")) {

                        topUpSummary = new ArrayList();

                        topUpSummary=beneficiaryParser.parseBeneficiaries(jsonObject.getJSONObject("TopUp"));
                    }

                    if(jsonObject.has("isEnrollmentMsg")) {
                        JSONObject premiumObject = jsonObject.getJSONObject("isEnrollmentMsg");
                        premiumSummary.setEnrollmentMessage(premiumObject.getString("Msg"));
                    }

                    if(jsonObject.has("Premium")) {
                        JSONObject premiumObject = jsonObject.getJSONObject("Premium");
                        premiumSummary.setVisible(premiumObject.getString("is_Visible"));
                        // Strips "INR ", commas and "Rs." so that the value can later be parsed as
                        // a number. For example, "INR 12,345" becomes "12345" and "Rs.1,200"
                        // becomes "1200". ServiceTax and ServiceTaxPerc are stored unchanged.
                        premiumSummary.setPremiumValue(premiumObject.getString("PremiumValue").replace("INR ","").replace(",","").replace("Rs.",""));
                        premiumSummary.setServiceTax(premiumObject.getString("ServiceTax"));
                        premiumSummary.setTotalPremium(premiumObject.getString("TotalPremium").replace("INR ","").replace(",","").replace("Rs.",""));
                        premiumSummary.setServiceTaxPercent(premiumObject.getString("ServiceTaxPerc"));


                    }

                    // Top-up values are stored exactly as received, without the stripping applied
                    // to the base premium.
                    if(jsonObject.has("TopUpPremium")) {
                        JSONObject topUpObject = jsonObject.getJSONObject("TopUpPremium");
                        premiumSummary.setTopUpVisible(topUpObject.getString("is_TopUpVisible"));
                        premiumSummary.setTopUpPremiumValue(topUpObject.getString("TopUpPremiumValue"));
                        premiumSummary.setTopUpServiceTax(topUpObject.getString("TopUpServiceTax"));
                        premiumSummary.setTopUpTotalPremium(topUpObject.getString("TopIpTotalPremium"));
                    }

                    // A present but empty InsuredMember section sets hasInsuredMembers to N, which
                    // lets onPostExecute fall through to the flexi or summary step. An absent key
                    // leaves the flag unchanged.
                    if(jsonObject.has("InsuredMember")) {
                        JSONObject topUpMembersObject = jsonObject.getJSONObject("InsuredMember");

                        if(topUpMembersObject.length()>0){

                            topUpMembers=(new MemberDaysLeftParser()).parseBeneficiaries(topUpMembersObject);
                            hasInsuredMembers="Y";
                        }else{

                            hasInsuredMembers="N";

                        }

                    }

                    // A label in the reply replaces the one from the arguments and is forwarded to
                    // the next step.
                    if(jsonObject.has("GMCEnrolmentContent")) {
                        JSONObject GMCEnrolmentContentJsonObject = jsonObject.getJSONObject("GMCEnrolmentContent");

                        enrolmentContentLabel=GMCEnrolmentContentJsonObject.getString("EnrolmentContentLabel");

                    }

                    if(jsonObject.has("GMCTopUpAlertContent")) {
                        JSONObject topUpAlertLabelJsonObject = jsonObject.getJSONObject("GMCTopUpAlertContent");
                        topUpAlertLabel=topUpAlertLabelJsonObject.getString("TOPUPALERTQUESTIONContentLabel");
                    }

                    if(jsonObject.has("GMCPolicysummary")) {
                        JSONObject policyJsonObject = jsonObject.getJSONObject("GMCPolicysummary");
                        policySummaryLabel=policyJsonObject.getString("PolicySummayLabel");
                    }

                    // The presence of FlexiFlag requires a FlexiBenefits array as well. Without
                    // it, getJSONArray throws and the whole reply is treated as failed with "Error
                    // Occured.".
                    if(jsonObject.has("FlexiFlag")) {

                        JSONArray flexiArray = jsonObject.getJSONArray("FlexiBenefits");

                        flexiFlag = jsonObject.optString("FlexiFlag");

                        // Every entry must contain every key read below, because getString throws
                        // on a missing key.
                        if (flexiArray.length() > 0) {

                            flexiBenefits=new ArrayList<>();

                            for (int i = 0; i < flexiArray.length(); i++) {

                                FlexiBenefit flexiBenefit = new FlexiBenefit();

                                JSONObject flexiJsonObject = flexiArray.getJSONObject(i);

                                flexiBenefit.setBenefitId(flexiJsonObject.getString("FlxBen_Id"));
                                flexiBenefit.setBenefitName(flexiJsonObject.getString("FlxBen_Name"));
                                flexiBenefit.setLogo(flexiJsonObject.getString("FlxBen_Logo"));
                                flexiBenefit.setBrochure(flexiJsonObject.getString("FlxBen_Brochure"));
                                flexiBenefit.setNewTag(flexiJsonObject.getString("FlxBen_New_Tag"));
                                flexiBenefit.setEmployeeAmount(flexiJsonObject.getString("FlxBen_Emplyee_Amt"));
                                flexiBenefit.setPackageName(flexiJsonObject.getString("FlxPackage_Name"));
                                flexiBenefit.setTaken(flexiJsonObject.getString("Flx_Taken"));
                                flexiBenefit.setAllowAllMembers(flexiJsonObject.getString("Allow All Members"));
                                flexiBenefit.setBenCatId(flexiJsonObject.getString("FlxPackageMapp_BenCat_Id"));
                                flexiBenefit.setTax(flexiJsonObject.getString("Tax"));
                                flexiBenefit.setPackageId(flexiJsonObject.getString("FlxPackage_Id"));
                                flexiBenefit.setMaxAmount(flexiJsonObject.getString("FlxMaxMapp_Amt"));
                                flexiBenefit.setSumInsType(flexiJsonObject.getString("FlxPackageMappB_sumInsType"));
                                flexiBenefit.setOtherMemberCount(flexiJsonObject.getString("OtherMemCount"));
                                flexiBenefit.setPriority(flexiJsonObject.getString("FlxMaxMappD_priority"));
                                flexiBenefit.setPolicyType(flexiJsonObject.getString("Flexi Policy Type"));
                                flexiBenefit.setPartnerName(flexiJsonObject.getString("FlxPartner_Name"));
                                flexiBenefit.setMaxId(flexiJsonObject.getString("FlxMaxMappD_id"));
                                flexiBenefit.setTotalCount(flexiJsonObject.getString("TotalCount"));
                                flexiBenefit.setSingleBenefit(flexiJsonObject.getString("FlxMaxMapp_SingleBenefit"));
                                flexiBenefit.setOptFlexi(flexiJsonObject.getString("Opt_Flexi"));

                                flexiBenefits.add(flexiBenefit);
                            }
                        }
                    }
                    // Reached only after every section present in the reply has parsed without an
                    // exception.
                    apiStatus="SUCCESS";

                }


            } else {
                apiStatus="Failed";
            }

        } catch (JSONException e) {
            // Parsing or service errors replace the reply with a generic message, so the banner
            // still has text to show.
            e.printStackTrace();
            apiStatus="Failed";
            apiResponse="Error Occured.";
        }catch (Exception e) {
            e.printStackTrace();
            apiStatus="Failed";
            apiResponse="Error Occured.";
        }
    }

    /**
     * Builds one row per entry of the fragment's insuredMembers list and reacts to sum-insured
     * choices by updating that list and redrawing through the fragment's policyAdapter. Its own
     * clientId, holderId, accessToken, prId and apiStatus fields hide the fragment fields of the
     * same names inside this class. The premium lookup therefore does not overwrite the enrolment
     * call's state.
     */
    public class PolicyAdapter extends BaseAdapter {

        Activity activity;
        LayoutInflater inflater;

        /**
         * Row type passed in by the fragment. BASE also turns on the selectable-flag lock in
         * getView.
         */
        String	insuredType="";
        /**
         * Shared by all rows and set by the latest selection above position 0. fetchChangedPremium
         * also reads sumInsuredId when it stores the member's ids.
         */
        String  sumInsuredId="";
        String  sumInsuredLabelText="";
        String 	pgrId="";
        String clientId;
        String holderId;
        String accessToken;
        String planId;
        Dialog popupDialog;
        /**
         * State of the premium lookup: changeMethodName is the SOAP method, responseText the reply
         * or error text, apiStatus its outcome, and premiumResult the last premium received.
         */
        String prId,changeMethodName="",responseText="",apiStatus="",premiumResult="";
        byte	statusPending=100;
        byte	statusDone=102;
        String sponsorType;


        /**
         * The case-insensitive check matches the "BASE" that populateViews passes, which selects
         * GetchangeSumInsured; for any other type the method name stays empty. Rows are drawn from
         * the fragment's insuredMembers list.
         */
        public PolicyAdapter(Activity activity, ArrayList<InsuredMember> insuredMembers, String insuredType, String prId, String sponsorType) {
            this.activity = activity;

            this.inflater = activity.getLayoutInflater();

            this.insuredType=insuredType;
            this.prId=prId;
            this.sponsorType=sponsorType;

            if(insuredType.equalsIgnoreCase("Base")){
                changeMethodName="GetchangeSumInsured";
            }
        }

        @Override
        public int getCount() {
            return insuredMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return insuredMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.enr_custpolicy_adapter1, null);
            final ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tvDepName);
            holder.relationText = (TextView) view
                    .findViewById(R.id.tvDepRel);
            holder.nameLabel = (TextView) view.findViewById(R.id.lblName);
            holder.sumInsuredTitle = (TextView) view.findViewById(R.id.lblSumInsure);

            holder.sumInsuredText = (TextView) view
                    .findViewById(R.id.tvSumInsured);
            holder.premiumText = (TextView) view.findViewById(R.id.tvPremium);

            holder.sumInsuredLabel = (TextView) view
                    .findViewById(R.id.lbSumInsured);

            holder.sumInsuredSeparator = (TextView) view
                    .findViewById(R.id.sepSpSumInsured);
            holder.premiumLabel = (TextView) view.findViewById(R.id.lblPremium);
            holder.premiumSeparator = (TextView) view
                    .findViewById(R.id.sepPremium);
            holder.balanceLayout=(LinearLayout)view.findViewById(R.id.llBalanceSumInsured);
            holder.balanceText=(TextView)view.findViewById(R.id.tvBalanceSumInsured);
            holder.claimApprovedLayout=(LinearLayout)view.findViewById(R.id.llClaimApprovedAmount);
            holder.claimApprovedText=(TextView)view.findViewById(R.id.tvClaimApprovedAmount);
            holder.relationLabel = (TextView) view.findViewById(R.id.lblRel);
            holder.relationSeparator = (TextView) view
                    .findViewById(R.id.sepRel);
            holder.editButton = (ImageView) view.findViewById(R.id.tvEdit);
            holder.editIcon=(ImageView) view.findViewById(R.id.tvEdit1);
            holder.undoButton = (ImageView) view.findViewById(R.id.tvUndo);
            holder.deleteButton = (ImageView) view.findViewById(R.id.tvDelete);
            holder.spinnerLayout = (LinearLayout) view.findViewById(R.id.llSp);
            holder.insuredSpinner = (Spinner) view.findViewById(R.id.spInsured);
            holder.divider = view.findViewById(R.id.view);
            holder.divider1 = view.findViewById(R.id.viewWhite1);
            holder.divider2 = view.findViewById(R.id.viewWhite2);
            holder.sumInsuredLayout=(LinearLayout)view.findViewById(R.id.llSuminsured);

            holder.undoButton.setVisibility(View.GONE);

            holder.editButton.setVisibility(View.GONE);

            holder.deleteButton.setVisibility(View.GONE);

            holder.premiumWithoutTax=(TextView)view.findViewById(R.id.tvPremiumwotax);
            holder.premiumWithoutTaxLayout=(LinearLayout)view.findViewById(R.id.llPremiumwotax);

            // Apply the app font
            Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
            holder.nameText.setTypeface(myTypeface);
            holder.relationText.setTypeface(myTypeface);
            holder.nameLabel.setTypeface(myTypeface);
            holder.relationLabel.setTypeface(myTypeface);
            holder.sumInsuredTitle.setTypeface(myTypeface);
            holder.sumInsuredText.setTypeface(myTypeface);
            holder.premiumLabel.setTypeface(myTypeface);
            holder.premiumText.setTypeface(myTypeface);
            holder.sumInsuredLabel.setTypeface(myTypeface);
            holder.premiumSeparator.setTypeface(myTypeface);
            holder.sumInsuredSeparator.setTypeface(myTypeface);

            holder.nameText.setText(insuredMembers.get(position).getBeneficiary());
            holder.relationText.setText(insuredMembers.get(position).getRelation());

            if(sponsorType.equalsIgnoreCase("ES")){
                ViewCompat.setBackgroundTintList(holder.editButton, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
                ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
                ViewCompat.setBackgroundTintList(holder.editIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));

            }else{
                ViewCompat.setBackgroundTintList(holder.editButton, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
                ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
                ViewCompat.setBackgroundTintList(holder.editIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            }

            // Members with sum-insured options get the spinner, the dividers and the premium line;
            // the rest take the else branch.
            if(insuredMembers.get(position).getSumInsuredOptions().size()>0) {

                holder.spinnerLayout.setVisibility(View.VISIBLE);
                holder.premiumWithoutTaxLayout.setVisibility(View.VISIBLE);

                holder.divider.setVisibility(View.VISIBLE);
                holder.divider1.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);

                PolicyAdapter3 adapter = new PolicyAdapter3(activity, insuredMembers.get(position).getSumInsuredOptions());

                holder.insuredSpinner.setAdapter(adapter);

                // Selects the member's current option and caches the member's premium on it as the
                // option's group. Choosing that option again later then takes the local path in
                // the listener instead of a network call, as long as that premium is not null or
                // empty.
                for (int i = 0; i < insuredMembers.get(position).getSumInsuredOptions().size(); i++) {

                    if (insuredMembers.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(insuredMembers.get(position).getSaId())) {

                        holder.insuredSpinner.setSelection(i);
                        insuredMembers.get(position).getSumInsuredOptions().get(i).setGroup(insuredMembers.get(position).getPremium());
                        break;
                    }

                }
                // Balance and approved-claim lines appear only for a Settled TPA status with a
                // claim amount other than "0.00", "0" or "00". For example, "1500.00" shows both
                // lines and "0" hides both.
                if (insuredMembers.get(position).getTpaStatus().equalsIgnoreCase("Settled")) {

                    if (insuredMembers.get(position).getClaimApprovedAmount().equalsIgnoreCase("0.00") ||
                            insuredMembers.get(position).getClaimApprovedAmount().equalsIgnoreCase("0") ||
                            insuredMembers.get(position).getClaimApprovedAmount().equalsIgnoreCase("00")) {

                        holder.balanceLayout.setVisibility(View.GONE);
                        holder.claimApprovedLayout.setVisibility(View.GONE);
                    } else {

                        holder.balanceLayout.setVisibility(View.VISIBLE);
                        holder.claimApprovedLayout.setVisibility(View.VISIBLE);
                        holder.balanceText.setText(insuredMembers.get(position).getBalanceSumInsured());
                        holder.claimApprovedText.setText(insuredMembers.get(position).getClaimApprovedAmount());
                    }
                } else {

                    holder.claimApprovedLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.GONE);
                }

                holder.insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        // Runs for each selection, including selections made in code. Position 0
                        // takes the else branch below, and any later position first updates the
                        // shared sumInsuredId, label and pgrId.
                        sumInsuredLabelText = insuredMembers.get(position).getSumInsuredOptions().get(pos).getOptionLabel();
                        if (pos > 0) {

                            sumInsuredId = insuredMembers.get(position).getSumInsuredOptions().get(pos).getOptionId();
                            sumInsuredLabelText = insuredMembers.get(position).getSumInsuredOptions().get(pos).getOptionLabel();
                            pgrId = insuredMembers.get(position).getPmbId();

                            // Concatenation turns a null group into "null". That value, like ""
                            // and "no value", becomes "0" and hides the premium line.
                            String premium = "" + insuredMembers.get(position).getSumInsuredOptions().get(pos).getGroup();


                            if (premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("") ||
                                    premium.equalsIgnoreCase("no value")) {

                                premium = "0";
                            }

                            // Commas are removed before parsing. For example, "1,234.6" parses as
                            // 1234.6, rounds to 1235 and is shown as the RS string followed by
                            // "1,235".
                            double premiumAmount = Double.parseDouble(premium.replace(",", ""));

                            if (premium == null || premium.equalsIgnoreCase("") ||
                                    premiumAmount <= 0) {

                                holder.premiumWithoutTaxLayout.setVisibility(View.GONE);
                            } else {
                                if (premium.equalsIgnoreCase("null")) {

                                    premium = " ";
                                }

                                holder.premiumWithoutTax.setVisibility(View.VISIBLE);
                                int premiumET = (int) Math.round(Double.parseDouble("" + premium.replace(",", "")));

                                holder.premiumWithoutTax.setText(" " + activity.getResources().getString(R.string.RS) + twoDForm.format(premiumET));
                            }

                            // When offline, the member keeps its old values while the spinner
                            // shows the new choice until the list is next redrawn.
                            if (AppUtils.isNetworkAvailable(activity)) {

                                // A premium already cached on the option is applied locally.
                                // Without one, SumInsuredPremiumTask asks the server and fills the
                                // premium in.
                                if (insuredMembers.get(position).getSumInsuredOptions().get(pos).getGroup() != null
                                        && !insuredMembers.get(position).getSumInsuredOptions().get(pos).getGroup().equalsIgnoreCase("")) {


                                    String newOptionId = insuredMembers.get(position).getSumInsuredOptions().get(pos).getOptionId();

                                    // Skips the update when the option is already the member's, so
                                    // a selection that only restores the current choice changes
                                    // nothing.
                                    if (!insuredMembers.get(position).getSaId().equalsIgnoreCase(newOptionId)) {
                                        insuredMembers.get(position).setPremium(insuredMembers.get(position).getSumInsuredOptions().get(pos).getGroup());
                                        // The member's premium receives the option's premium, while
                                        // its option id and sum insured receive the option id.
                                        // fetchChangedPremium writes the same fields in the same way.
                                        insuredMembers.get(position).setSaId(sumInsuredId);
                                        insuredMembers.get(position).setSumInsured(sumInsuredId);

                                        policyAdapter.notifyDataSetChanged();
                                    }


                                } else {
                                    // The task runs the lookup in the background and redraws the
                                    // list on success.
                                    new SumInsuredPremiumTask(position, pos, sumInsuredId, pgrId).execute();
                                }


                            } else {
                                AppUtils.showMessage(activity, "Internet Connection Not Available.");
                            }
                        } else {

                            // Position 0 shows the option's cached premium by the same null, empty
                            // and "no value" rule as above.
                            String premium = "" + insuredMembers.get(position).getSumInsuredOptions().get(pos).getGroup();

                            if (premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("") ||
                                    premium.equalsIgnoreCase("no value")) {

                                premium = "0";
                            }

                            double premiumAmount = Double.parseDouble(premium);

                            if (premium == null || premium.equalsIgnoreCase("") ||
                                    premiumAmount <= 0) {

                                holder.premiumWithoutTaxLayout.setVisibility(View.GONE);
                            } else {
                                if (premium.equalsIgnoreCase("null")) {

                                    premium = " ";
                                }

                                holder.premiumWithoutTax.setVisibility(View.VISIBLE);
                                int premiumET = (int) Math.round(Double.parseDouble("" + premium.replace(",", "")));

                                holder.premiumWithoutTax.setText(" " + activity.getResources().getString(R.string.RS) + twoDForm.format(premiumET));
                            }

                            // Choosing position 0 clears the member's sum insured and premium and
                            // stores option 0's id as its sa id, with no server call.
                            // buildMemberJson later leaves the member out if that id is blank or
                            // "0".
                            String newOptionId = insuredMembers.get(position).getSumInsuredOptions().get(pos).getOptionId();

                            if (!insuredMembers.get(position).getSaId().equalsIgnoreCase(newOptionId)) {
                                insuredMembers.get(position).setSumInsured("");
                                insuredMembers.get(position).setSaId(newOptionId);
                                insuredMembers.get(position).setPremium("");
                                policyAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

                // Selects the member's current option again now that the listener is attached.
                for (int i = 0; i < insuredMembers.get(position).getSumInsuredOptions().size(); i++) {

                    if (insuredMembers.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(insuredMembers.get(position).getSaId())) {

                        holder.insuredSpinner.setSelection(i);
                        break;
                    }
                }


                // Only BASE rows can be locked. For them, the spinner is enabled only when
                // getSelectableFlag is Y.
                if (insuredType.equalsIgnoreCase("BASE")) {

                    if (insuredMembers.get(position).getSelectableFlag().equalsIgnoreCase("Y")) {

                        holder.insuredSpinner.setEnabled(true);
                    } else {

                        holder.insuredSpinner.setEnabled(false);
                    }
                }
            }
            else {

                // Without options, the spinner and dividers are hidden and the row shows only the
                // member's stored premium.
                holder.divider1.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.spinnerLayout.setVisibility(View.GONE);
                holder.premiumWithoutTaxLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < insuredMembers.get(position).getSumInsuredOptions().size(); i++) {

                    if (insuredMembers.get(position).getSumInsuredOptions().get(i).getOptionId().equalsIgnoreCase(insuredMembers.get(position).getSaId())) {

                        holder.sumInsuredLayout.setVisibility(View.VISIBLE);
                        holder.sumInsuredText.setText(insuredMembers.get(position).getSumInsuredOptions().get(i).getOptionLabel());
                        break;

                    }else {
                        holder.sumInsuredLayout.setVisibility(View.GONE);
                    }
                }

                // Follows the same premium rule as the spinner rows: null, empty or "no value"
                // counts as 0 and hides the line. Otherwise, for example, "25000" is shown as the
                // RS string followed by "25,000".
                String premium = "" + insuredMembers.get(position).getPremium();

                if (premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("") ||
                        premium.equalsIgnoreCase("no value")) {

                    premium = "0";
                }

                double premiumAmount = Double.parseDouble(premium);

                if(premium==null || premium.equalsIgnoreCase("") ||
                        premiumAmount <=0 ) {

                    holder.premiumWithoutTaxLayout.setVisibility(View.GONE);
                }else{

                    if(premium.equalsIgnoreCase("null")) {

                        premium = " ";
                    }

                    holder.premiumWithoutTax.setVisibility(View.VISIBLE);
                    int premiumET= (int) Math.round(Double.parseDouble(""+premium.replace(",","")));

                    holder.premiumWithoutTax.setText(" "+activity.getResources().getString(R.string.RS)+twoDForm.format(premiumET));
                }
            }

            // The first row never shows dividers, whichever branch ran above.
            if(position==0) {

                holder.divider.setVisibility(View.GONE);
                holder.divider1.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
            }

            // Tapping the name opens the member details popup for this position.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGmcPopup( position);
                }
            });

            return view;
        }

        /**
         * Plain holder for one row's views; a new one is made on each getView call and is not
         * stored on the view.
         */
        class ViewHolder {
            TextView nameText;
            TextView relationText;
            TextView nameLabel;
            TextView sumInsuredTitle;
            TextView sumInsuredText;
            TextView premiumText;
            TextView sumInsuredLabel;
            TextView sumInsuredSeparator;
            TextView premiumLabel;
            TextView premiumSeparator;
            LinearLayout balanceLayout;
            TextView balanceText;
            LinearLayout claimApprovedLayout;
            TextView claimApprovedText;
            TextView relationLabel;
            TextView relationSeparator;
            ImageView editButton;
            ImageView editIcon;
            ImageView deleteButton;
            ImageView undoButton;
            LinearLayout spinnerLayout;
            Spinner insuredSpinner;
            View divider;
            View divider1;
            View divider2;
            TextView premiumWithoutTax;
            LinearLayout premiumWithoutTaxLayout;
            LinearLayout sumInsuredLayout;
        }

        /**
         * Carries the row position, the option position, the selected option id and the pgr id
         * into fetchChangedPremium on a background thread, then redraws the list on success.
         */
        public class SumInsuredPremiumTask extends AsyncTask<Object, Object, Object> {
            int memberPosition,optionPosition;
            String sumInsuredValue,memberPgrId;

            public SumInsuredPremiumTask(int position, int optionPosition, String sumInsuredId, String pgrId) {

                this.memberPosition=position;
                this.optionPosition=optionPosition;
                this.sumInsuredValue=sumInsuredId;
                this.memberPgrId=pgrId;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                fetchChangedPremium(memberPosition, optionPosition, sumInsuredValue, memberPgrId);
                return null;
            }

            @SuppressLint("NewApi")
            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);

                // Only session errors are acted on: they mark the first member unverified and open
                // LoginActivity with the message. Any other failure neither redraws the list nor
                // shows a message.
                if (activity != null) {

                    if (apiStatus.equalsIgnoreCase("SUCCESS")) {
                        policyAdapter.notifyDataSetChanged();
                    } else {

                        if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")) {

                            MemberRecord.allMembers.get(0).setVerified(false);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("from","fromprudent");
                            intent.putExtra("isSessionTimout", true);
                            intent.putExtra("msg", responseText);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.finishAffinity();
                        }
                    }
                }
            }
        }

        /**
         * Asks GetchangeSumInsured for the premium of one member with one option, sending the
         * option id as drpSIns along with the member's pgr id. On success it writes the premium
         * into both the option's group and the member, and sets the member's sa id and sum insured
         * from the adapter's sumInsuredId field. It runs on the background thread and writes only
         * data, never views.
         */
        public void fetchChangedPremium(int memberPosition, int optionPosition, String selectedOptionId, String memberPgrId) {

            try {

                // Reads the credentials into the adapter's own fields on each call, from the first
                // MemberRecord entry.
                holderId=MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId=MemberRecord.allMembers.get(0).getClientId();
                accessToken=MemberRecord.allMembers.get(0).getAccessToken();

                planId=""+MemberRecord.allMembers.get(0).getDeviceImei();

                String strParam = AppUtils.buildJson(
                        new String[] { "ClientId", "polHolderID",
                                "AccesstokenId", "pr_id","drpSIns","pgr_id"
                        },
                        new String[] { "" + clientId, "" + holderId,
                                "" + accessToken,""+prId,""+selectedOptionId,""+memberPgrId});

                System.out.println("pgr id is "+memberPgrId+"siId is "+sumInsuredId);

                strParam=""+strParam;
                String imei=AppUtils.getDeviceId(activity);

                String[] paramNames={"JsonString","Key","IMEINO"};
                // The IMEINO parameter is the fixed string shown. The device value from getDeviceId
                // goes only to the SoapClient constructor.
                String[] paramValues={""+strParam,AppConstants.SERVICE_KEY,"000000"};
                ServiceRequest serviceRequest=new ServiceRequest();
                serviceRequest.methodName = changeMethodName;
                serviceRequest.paramNames = paramNames;
                serviceRequest.paramValues = paramValues;
                serviceRequest.requestType = 0;
                SoapClient soapClient=new SoapClient(imei);
                responseText = soapClient.callService(serviceRequest);

                if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {

                    Log.e("test", "Get changed SumInsured premium response " + responseText);
                }

                if (responseText != null
                        && !responseText.equalsIgnoreCase("Network Error")
                        ) {

                    // Error replies carry requeststatus, and the errormessage of its first entry
                    // becomes responseText. Other replies are an array whose first object supplies
                    // Premium.
                    if(responseText.contains("requeststatus")){
                        // Server returned an error status
                        JSONObject jsonObject = new JSONObject(
                                responseText);
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("requeststatus");
                        apiStatus = "Falied";
                        responseText = jsonArray
                                .getJSONObject(0).getString(
                                        "errormessage");
                    }
                    else {

                        JSONArray jsonArray = new JSONArray(responseText);
                        JSONObject jobject=jsonArray.getJSONObject(0);
                        premiumResult=jobject.getString("Premium");

                        // Caching the premium on the option lets a later selection of the same
                        // option skip this call.
                        insuredMembers.get(memberPosition).getSumInsuredOptions().get(optionPosition).setGroup(premiumResult);
                        insuredMembers.get(memberPosition).setPremium(premiumResult);
                        insuredMembers.get(memberPosition).setSaId(sumInsuredId);
                        insuredMembers.get(memberPosition).setSumInsured(sumInsuredId);

                        System.out.println("premium in wm is "+premiumResult);
                        apiStatus="SUCCESS";
                    }

                } else {
                    apiStatus="Failed";
                }

            } catch (JSONException e) {
                // Any exception marks failure with a generic text. onPostExecute then shows
                // nothing unless the text is a session message.
                e.printStackTrace();
                apiStatus="Failed";
                responseText="Error Occured.";
            }catch (Exception e) {
                e.printStackTrace();
                apiStatus="Failed";
                responseText="Error Occured.";
            }
        }


        /**
         * Shows a dialog with the member's name, relation, gender and date of birth. The dialog
         * cannot be cancelled, so only the close icon dismisses it, and it is kept in popupDialog
         * so that the close listener can reach it. The sum insured and premium rows stay hidden
         * even though the sum insured text is filled.
         */
        public void showGmcPopup(final int pos){

            Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

            popupDialog=new Dialog(activity);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.setCancelable(false);
            popupDialog.setContentView(R.layout.enr_popup_gmc);


            TextView tvDetails=(TextView)popupDialog.findViewById(R.id.tvDetails);
            TextView tvDob=(TextView)popupDialog.findViewById(R.id.tvDateOfBirth);
            TextView lbDob=(TextView)popupDialog.findViewById(R.id.lbDob);
            TextView tvRelation=(TextView)popupDialog.findViewById(R.id.tvRelation);
            TextView lbRelation=(TextView)popupDialog.findViewById(R.id.lbRelation);

            TextView txtName=(TextView)popupDialog.findViewById(R.id.txtName);
            TextView edtName=(TextView)popupDialog.findViewById(R.id.edtName);

            TextView txtGender=(TextView)popupDialog.findViewById(R.id.txtGender);
            TextView edtGender=(TextView)popupDialog.findViewById(R.id.edtGender);

            TextView txtSuminsured=(TextView)popupDialog.findViewById(R.id.txtSuminsured);
            TextView edtSuminsured=(TextView)popupDialog.findViewById(R.id.edtSuminsured);

            TextView txtPremium=(TextView)popupDialog.findViewById(R.id.txtPremium);
            TextView edtPremium=(TextView)popupDialog.findViewById(R.id.edtPremium);


            ImageView imgViewClose=(ImageView) popupDialog.findViewById(R.id.ivClose);

            LinearLayout suminsuedLayout=(LinearLayout)popupDialog.findViewById(R.id.suminsuedLayout);
            LinearLayout premiumLayout=(LinearLayout)popupDialog.findViewById(R.id.premiumLayout);

            suminsuedLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);

            tvDetails.setTypeface(myTypeface);
            tvDob.setTypeface(myTypeface);
            lbRelation.setTypeface(myTypeface);
            lbDob.setTypeface(myTypeface);
            tvRelation.setTypeface(myTypeface);

            txtName.setTypeface(myTypeface);
            edtName.setTypeface(myTypeface);

            txtGender.setTypeface(myTypeface);
            edtGender.setTypeface(myTypeface);


            txtSuminsured.setTypeface(myTypeface);
            edtSuminsured.setTypeface(myTypeface);

            txtPremium.setTypeface(myTypeface);
            edtPremium.setTypeface(myTypeface);



            // Each value gets a ": " prefix through string concatenation, so a null field is shown
            // as ": null".
            edtName.setText(": "+insuredMembers.get(pos).getBeneficiary());
            tvRelation.setText(": "+insuredMembers.get(pos).getRelation());
            edtGender.setText(": "+insuredMembers.get(pos).getGender());
            tvDob.setText(": "+insuredMembers.get(pos).getDob());
            edtSuminsured.setText(": "+insuredMembers.get(pos).getSumInsured());

            edtSuminsured.setVisibility(View.GONE);
            txtSuminsured.setVisibility(View.GONE);
            edtPremium.setVisibility(View.GONE);
            txtPremium.setVisibility(View.GONE);

            imgViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });

            popupDialog.show();
        }

    }

}
