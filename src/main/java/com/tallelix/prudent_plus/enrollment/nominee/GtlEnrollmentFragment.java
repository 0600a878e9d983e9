/*
 * Lets a member choose group term life coverages. A background task calls the GetGTLSumInsured
 * SOAP method and parses the JSON reply into the static lists on Coverage. The task then fills
 * four spinners (top-up, critical illness, terminal illness, accident rider) and a list of chosen
 * coverages. Add buttons move a picked option from its spinner list into
 * Coverage.selectedCoverageList, and the delete dialog moves a chosen row back into its spinner
 * list. The proceed button sends the chosen rows to GTLTopupCoveragesProceed and opens
 * GtlEnrollmentActivity with the parsed summary. The fragment needs its arguments from
 * newInstance, because applyTheme reads the policy before the load starts.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.SumInsuredAdapter;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.enrollment.model.SumInsuredDetail;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state sits in package-private fields and in static Coverage lists. loadSumInsured and
 * sendTopupProceed write status, responseMessage and those lists on a worker thread. Each task's
 * onPostExecute then reads them back on the main thread, so everything the screen needs must be
 * set before doInBackground returns.
 */
public class GtlEnrollmentFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the policy id, the Enrollment and the
     * content label, and by onCreate, which reads them back. The label is stored with
     * putSerializable but read with getString, so the value stored under ARG_PARAM3 must stay a
     * String.
     */
    public static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Prefix removed, together with "Rs. " and commas, from amounts the service returns, so that
     * the text can later go through Double.parseDouble. For example, "INR. 1,50,000" becomes
     * "1,50,000" and then "150000".
     */
    private final String currencySymbol = "INR. ";

    /**
     * View references set by bindViews. They stay null until onCreateView has run, so every task
     * and listener that touches them relies on the view having been created first.
     */
    TextView txtError;
    TextView DaysText;
    TextView tv_days;
    TextView tv_dateText;
    TextView terminalText;
    TextView accidentRiderText;
    TextView criticalText;
    TextView DateText;
    TextView gpaText;
    TextView instructionText;
    TextView topUpText;
    TextView topupSumText;
    TextView additionalText;
    TextView totalPreText;
    Spinner topupSpinner;
    Spinner criticalSpinner;
    Spinner terminalSpinner;
    Spinner accidentRiderSpinner;
    TextView addTopupButton;
    TextView addCriticalButton;
    TextView addTerminalButton;
    TextView addAccidentRiderButton;
    TextView proceedButton;
    ListView listViewSumInsured;
    /**
     * popwindow holds the full-screen fade overlay made by showFadePopup, and popupwindow holds
     * the info card. The card's close button dismisses both, so the overlay has to be shown before
     * the card, as the three info buttons do.
     */
    PopupWindow popupwindow;
    PopupWindow popwindow;
    String formattedTotal;
    View whiteView;
    LinearLayout layoutTopSecondHalf;
    LinearLayout layoutTopHalf;
    ImageView imageView5;
    ImageView imageView6;
    LinearLayout errorLayout;
    LinearLayout criticalLayout;
    LinearLayout terminalLayout;
    LinearLayout accidentRiderLayout;
    LinearLayout topupLayout;
    LinearLayout additionalLayout;
    LinearLayout totalPremiumLayout;
    ImageButton infocritical;
    ImageButton infoterminal;
    ImageButton infoaccidental;
    View rootView;

    /**
     * Critical illness values from the row last picked in criticalSpinner. The selection listener
     * writes them and the add button passes them to addCoverage. They keep the previous pick until
     * another selection event arrives.
     */
    String criticalSumInsured;
    String criticalDisplayName;
    String criticalId;
    String criticalPremiumRaw;
    String criticalSiType;
    String criticalFclSum;
    String criticalAboveFclSum;
    String criticalTillFclPremium;
    String criticalAboveFclCompPremium;
    String criticalAboveFclPremium;
    String criticalTypeName;
    String criticalMultipleValue;
    String criticalType;

    /**
     * Terminal illness values from the row last picked in terminalSpinner. They are filled the
     * same way as the critical illness group and passed in the same argument order to addCoverage.
     */
    String terminalSumInsured;
    String terminalDisplayName;
    String terminalId;
    String terminalPremiumRaw;
    String terminalSiType;
    String terminalFclSum;
    String terminalAboveFclSum;
    String terminalTillFclPremium;
    String terminalAboveFclCompPremium;
    String terminalAboveFclPremium;
    String terminalTypeName;
    String terminalMultipleValue;
    String terminalType;

    /**
     * Views of the most recently inflated info popup. Each show*InfoPopup call replaces them, so a
     * close listener acts on the card that was shown last.
     */
    TextView popupInfoText;
    TextView totalPreText1;
    TextView policyName1;
    ImageView close;
    /**
     * Flat list of detail rows for every base sum insured, built in loadSumInsured. The adapter
     * callbacks index it with the position they report for actions 0 and 3.
     */
    ArrayList<SumInsuredDetail> sumInsuredDetails;
    /**
     * Benefit category id from the BanefitCat block of the load reply. buildTopupDetails copies it
     * into every row sent on proceed. If the block is missing, it stays null and is sent as the
     * text "null".
     */
    String benefitCategoryId;
    /**
     * Premium totals parsed from the Summary block of the proceed reply and forwarded as
     * "Summary". The object is created only when that block is present.
     */
    Coverage premiumSummary;
    /**
     * Spinner adapters. They are rebuilt with a new ArrayAdapter whenever an option list changes
     * rather than being updated in place.
     */
    ArrayAdapter<String> topupAdapter;
    ArrayAdapter<String> criticalAdapter;
    ArrayAdapter<String> terminalAdapter;
    ArrayAdapter<String> accidentAdapter;

    /**
     * Top-up values from the row last picked in topupSpinner. They are written by its selection
     * listener and passed to addCoverage by the add button.
     */
    String topupSumInsured;
    String topupDisplayName;
    String topupId;
    String topupTypeCode;
    String topupPremiumRaw;
    String topupSiType;
    String topupFclSum;
    String topupAboveFclSum;
    String topupTillFclPremium;
    String topupAboveFclCompPremium;
    String topupAboveFclPremium;
    String topupTypeName;
    String topupMultipleValue;
    String topupType;

    /**
     * Adapter of the chosen-coverages list. addCoverage replaces it with a new instance, and the
     * callbacks read this field when they run, so they refresh whichever instance is current at
     * that moment.
     */
    SumInsuredAdapter SumInsuredAdapter;
    /**
     * Buttons that open baseData and topupData in an HTML dialog. Their listeners are set only
     * after a successful load.
     */
    TextView readGPABase;
    TextView readGPATopup;
    /**
     * Policy id from the arguments. applyTheme copies it into polHolderId, which both requests
     * send as pr_id.
     */
    private String policyId;
    /**
     * Enrollment from the arguments. applyTheme reads its name, days remaining and product type.
     * loadSumInsured may overwrite its rating date, and ProceedTask forwards the object as "PD".
     */
    private Enrollment policyDetails;
    private Thread errorHideThread;

    /**
     * Accident rider values from the row last picked in accidentRiderSpinner. They are filled and
     * passed to addCoverage in the same order as the other three groups.
     */
    String accidentSumInsured;
    String accidentDisplayName;
    String accidentId;
    String accidentPremiumRaw;
    String accidentSiType;
    String accidentFclSum;
    String accidentAboveFclSum;
    String accidentTillFclPremium;
    String accidentAboveFclCompPremium;
    String accidentAboveFclPremium;
    String accidentTypeName;
    String accidentMultipleValue;
    String accidentType;

    /**
     * Index of the picked row in each option list. addCoverage removes the row at this index from
     * the matching Coverage list, so the index must still point at the picked option when the add
     * button is pressed.
     */
    int topupPosition;
    int criticalPosition;
    int terminalPosition;
    int accidentPosition;
    /**
     * Spinner position read back from the spinner itself. The add buttons treat 0 as "nothing
     * chosen", because index 0 of each option list is the "Select" placeholder.
     */
    int topupSpinnerPosition;
    int criticalSpinnerPosition;
    int terminalSpinnerPosition;
    int accidentSpinnerPosition;
    /**
     * Nominee rules, created only when the load reply has a NomineeFlag block. ProceedTask
     * dereferences it only when nomineeFlag is "Y", and both values are set in that same block.
     */
    MemberDetail nominee;
    int lastClickedIndex;
    /**
     * Session values read again from MemberRecord.allMembers.get(0) at the start of each request
     * and placed in the JSON login string.
     */
    String memberHolderId;
    String clientId;
    String accessToken;
    /**
     * Copy of policyId sent as pr_id. It is set in applyTheme, which runs before either request
     * can start.
     */
    String polHolderId;
    /**
     * Label lists behind the four spinners. They are final and reused: each change clears the list
     * and refills it from the matching Coverage list, with two leading spaces on every label.
     */
    private final ArrayList<String> topupSpinnerItems = new ArrayList<>();
    private final ArrayList<String> criticalSpinnerItems = new ArrayList<>();
    private final ArrayList<String> terminalSpinnerItems = new ArrayList<>();
    private final ArrayList<String> accidentSpinnerItems = new ArrayList<>();
    /**
     * Text of R.string.search, loaded in onCreate. The terminal and accident info popups log only
     * when this text equals "true", ignoring case.
     */
    String searchLabel = "";
    /**
     * Raw service reply while a request runs. After parsing it holds the error text shown to the
     * user, so one field carries both meanings depending on the stage.
     */
    String responseMessage = "";
    /**
     * Request outcome. The tasks compare it to "SUCCESS" ignoring case, so any other value,
     * including "Falied", "Failed" or the initial "", is treated as failure.
     */
    String status = "";
    /**
     * Delay in milliseconds before startErrorHideTimer hides the error banner. 18000 ms keeps a
     * message visible for 18 seconds.
     */
    int timeoutMs = 18000;
    /**
     * UnderWriting value from the load reply, forwarded to the next screen as "underwritingflag".
     * It stays "" if the block is missing.
     */
    String underwritingFlag = "";
    /**
     * Days left to enrol, parsed in applyTheme. onPostExecute shows the closed-window message when
     * this is zero or less.
     */
    int remainingDays = 0;
    /**
     * Total premium shown in totalPreText, recomputed from Coverage.selectedCoverageList by the
     * adapter callbacks.
     */
    double totalPremium = 0.0;
    String premiumText = "";
    /**
     * Scratch holder for the premium string last parsed in loadSumInsured. Only its latest value
     * survives.
     */
    String strAmount = "";
    String selectedAmount = "";
    /**
     * GTLPolRul_NomineeFlg from the load reply. ProceedTask takes the nominee routes only when it
     * equals "Y", ignoring case.
     */
    String nomineeFlag = "";
    DecimalFormat currencyFormat = new DecimalFormat("#,###,###");
    /**
     * Base64-decoded UTF-8 text from ReadGTLDataBase and ReadGTLtopup. It is shown by the two read
     * buttons and stays "" when the reply lacks the key.
     */
    String baseData = "";
    String topupData = "";
    /**
     * Decoded ReadGTLsummary text from the proceed reply.
     */
    private String summary = "";
    /**
     * Product type from the Enrollment, passed to each SumInsuredAdapter instance.
     */
    private String productCode = "";
    /**
     * Instruction label. It comes from the arguments first and is replaced by GTLEnrolmentContent
     * from the load reply when that key is present.
     */
    private String enrolmentContentLabel = "";

    /**
     * Packs the three values into the argument Bundle that onCreate unpacks. The Enrollment must
     * be Serializable, since it travels through putSerializable.
     */
    public static GtlEnrollmentFragment newInstance(String policyId, Enrollment policyDetails, String enrolmentContentLabel) {
        GtlEnrollmentFragment fragment = new GtlEnrollmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, policyId);
        args.putSerializable(ARG_PARAM2, policyDetails);
        args.putSerializable(ARG_PARAM3, enrolmentContentLabel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the search label and the arguments before any view exists, so applyTheme can use
     * policyDetails and policyId during onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLabel = "" + getResources().getString(R.string.search);
        // Without arguments the three fields stay null, and applyTheme throws on
        // policyDetails.getPolicyName(). The fragment must therefore be created through
        // newInstance.
        if (getArguments() != null) {
            policyId = getArguments().getString(ARG_PARAM1);
            policyDetails = (Enrollment) getArguments().getSerializable(ARG_PARAM2);
            enrolmentContentLabel = getArguments().getString(ARG_PARAM3);
        }
    }

    /**
     * Inflates and themes the layout, then starts the coverage load. Every listener on this screen
     * is set later, by that load's onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is passed only so the layout gets matching parameters; false leaves
        // attaching the view to the fragment manager.
        rootView = inflater.inflate(R.layout.enr_gtlenrollmentfragment, container, false);
        // bindViews must come before applyTheme, because applyTheme sets fonts and tints on the
        // views it binds.
        bindViews(rootView);
        applyTheme();

        // Without a network the load never starts. No spinner, list or proceed listener is set,
        // and the screen keeps its layout defaults.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new LoadCoveragesTask().execute();
        }

        return rootView;
    }

    /**
     * Looks up every view this fragment touches. The first five lookups use the rootView field and
     * the rest use the argument. onCreateView passes rootView, so both search the same tree, but
     * rootView must be assigned before this call.
     */
    public void bindViews(View view) {
        whiteView = rootView.findViewById(R.id.viewWhite);
        layoutTopHalf = (LinearLayout) rootView.findViewById(R.id.rl_top_half_round);
        layoutTopSecondHalf = (LinearLayout) rootView.findViewById(R.id.ll_top_second_half);
        imageView5 = (ImageView) rootView.findViewById(R.id.imageView5);
        imageView6 = (ImageView) rootView.findViewById(R.id.imageView6);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        criticalLayout = (LinearLayout) view.findViewById(R.id.llcritical);
        terminalLayout = (LinearLayout) view.findViewById(R.id.llterminal);
        accidentRiderLayout = (LinearLayout) view.findViewById(R.id.llaccidentrider);
        topupLayout = (LinearLayout) view.findViewById(R.id.lltopupinsured);
        additionalLayout = (LinearLayout) view.findViewById(R.id.lladditionalcoverages);
        totalPremiumLayout = (LinearLayout) view.findViewById(R.id.lltotalpremium);
        infocritical = (ImageButton) view.findViewById(R.id.infocriticalillness);
        infoterminal = (ImageButton) view.findViewById(R.id.infoterminalillness);
        infoaccidental = (ImageButton) view.findViewById(R.id.infoaccidentrider);
        txtError = (TextView) view.findViewById(R.id.txt_error);
        DaysText = (TextView) view.findViewById(R.id.tvDays);
        tv_days = (TextView) view.findViewById(R.id.tvDayLbl);
        tv_dateText = (TextView) view.findViewById(R.id.tvDateLbl);
        terminalText = (TextView) view.findViewById(R.id.tvterminal);
        accidentRiderText = (TextView) view.findViewById(R.id.tvaccidentrider);
        criticalText = (TextView) view.findViewById(R.id.tvcritical);
        DateText = (TextView) view.findViewById(R.id.tvDate);
        gpaText = (TextView) view.findViewById(R.id.tvgtl);
        instructionText = (TextView) view.findViewById(R.id.tvinstruction);
        topUpText = (TextView) view.findViewById(R.id.tvtopup);
        totalPreText = (TextView) view.findViewById(R.id.tvtotalpremium);
        topupSumText = (TextView) view.findViewById(R.id.tvtopupsuminsured);
        additionalText = (TextView) view.findViewById(R.id.tvadditional);
        topupSpinner = (Spinner) view.findViewById(R.id.spntopuplist);
        criticalSpinner = (Spinner) view.findViewById(R.id.spncriticallist);
        terminalSpinner = (Spinner) view.findViewById(R.id.spnterminallist);
        accidentRiderSpinner = (Spinner) view.findViewById(R.id.spnaccidentriderlist);

        addTopupButton = (TextView) view.findViewById(R.id.btnaddtopup);
        addCriticalButton = (TextView) view.findViewById(R.id.btnaddcriticalillness);
        addTerminalButton = (TextView) view.findViewById(R.id.btnaddterminalillness);
        addAccidentRiderButton = (TextView) view.findViewById(R.id.btnaddaccidenrider);
        proceedButton = (TextView) view.findViewById(R.id.btnproceed);
        listViewSumInsured = (ListView) view.findViewById(R.id.listviewtopupsuminsured);

        totalPreText1 = (TextView) view.findViewById(R.id.tvtotalpre);
        policyName1 = (TextView) view.findViewById(R.id.tvpolicyname);

        readGPABase = (TextView) view.findViewById(R.id.btnReadGPABase);
        readGPATopup = (TextView) view.findViewById(R.id.btnReadGPATopup);
    }

    /**
     * Applies the font and the product-specific colours, and copies the policy fields the load
     * needs. The colour choice depends only on the product type.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void applyTheme() {

        // Copied here so that both the load and the proceed request send the same pr_id.
        polHolderId = policyId;

        // Loaded from the app assets on each call. Typeface.createFromAsset throws if the file is
        // missing, and that would stop onCreateView.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        txtError.setTypeface(font);
        DaysText.setTypeface(font);
        tv_days.setTypeface(font);

        tv_dateText.setTypeface(font);
        terminalText.setTypeface(font);
        accidentRiderText.setTypeface(font);
        criticalText.setTypeface(font);

        DateText.setTypeface(font);
        gpaText.setTypeface(font);
        instructionText.setTypeface(font);
        topUpText.setTypeface(font);

        topupSumText.setTypeface(font);
        additionalText.setTypeface(font);
        totalPreText.setTypeface(font);
        totalPreText1.setTypeface(font);

        policyName1.setTypeface(font);
        // The policy name is shown right away. The days and dates wait for onPostExecute.
        policyName1.setText(policyDetails.getPolicyName());
        // getDaysRemaining must be a whole number, because it is parsed as the remaining days.
        // Non-numeric text throws NumberFormatException out of onCreateView.
        remainingDays = Integer.parseInt(policyDetails.getDaysRemaining());
        // Kept for SumInsuredAdapter, which receives it each time the chosen list is rebuilt.
        productCode = policyDetails.getPrType();

        // "ES", in any letter case, selects the sponsored colours and the pink add buttons. Any
        // other product type gets the voluntary colours and the purple ones. The same test picks
        // the drawable that confirmDeleteCoverage restores.
        if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(layoutTopHalf, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(layoutTopSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            ViewCompat.setBackgroundTintList(proceedButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(imageView5, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(imageView6, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));

            addTerminalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
            addTopupButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
            addCriticalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
            addAccidentRiderButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));

        } else {
            // Voluntary branch: the same set of views as the ES branch, tinted with the voluntary
            // colour pair.
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(layoutTopHalf, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(layoutTopSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            ViewCompat.setBackgroundTintList(proceedButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(imageView5, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(imageView6, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));

            addTerminalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
            addTopupButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
            addCriticalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
            addAccidentRiderButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
        }
    }

    /**
     * Runs loadSumInsured off the main thread behind a modal progress dialog. In onPostExecute it
     * either builds the whole interactive screen or reports the failure.
     */
    @SuppressWarnings("deprecation")
    public class LoadCoveragesTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built along with the task in onCreateView, while an activity is attached, so
         * getActivity() returns a live context here.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by an outside touch or the back key, so the user
            // waits until onPostExecute closes it.
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // The network call and parsing run on the worker thread. loadSumInsured writes only
            // fields and static lists, and views are touched only after onPostExecute starts.
            loadSumInsured();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the fragment is still attached and the dialog is
            // showing.
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Success branch: shows the enrolment window and then sets up each coverage section
            // from the lists loadSumInsured filled.
            if (status.equalsIgnoreCase("SUCCESS")) {

                // A zero or negative count replaces the countdown with a closed-window notice and
                // hides both labels. For example, a days value of "0" takes this branch and "3"
                // takes the other one.
                if (remainingDays <= 0) {
                    DaysText.setText("Enrolment Window Closed");
                    DaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    DateText.setText("You are allowed to add only new members if plan allows.");
                    DateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv_days.setVisibility(View.GONE);
                    tv_dateText.setVisibility(View.GONE);
                } else {
                    // Shows the raw days text and the rating date. The date may have been replaced
                    // by EnrollEndDate from the reply.
                    DaysText.setText(policyDetails.getDaysRemaining());
                    DateText.setText("" + policyDetails.getRatingDate());
                    tv_days.setVisibility(View.VISIBLE);
                    tv_dateText.setVisibility(View.VISIBLE);
                }
                // The instruction keeps its layout text unless a non-empty label arrived through
                // the arguments or the reply.
                if (!enrolmentContentLabel.equalsIgnoreCase("")) {
                    instructionText.setText(enrolmentContentLabel);
                }

                totalPremiumLayout.setVisibility(View.VISIBLE);

                Coverage.selectedCoverageList.size();
                // Index 0 of topupList is the "Select" placeholder, so a size above 1 means at
                // least one real option. Size 1 holds only the placeholder, and size 0 means the
                // reply had no TopupSumInsured block.
                if (Coverage.topupList.size() > 1) {
                    topupLayout.setVisibility(View.VISIBLE);
                    if (Coverage.topupList.size() > 1) {
                        // Removes from the options every top-up value that is already in the
                        // chosen list, so the same sum cannot be picked twice. For example, a
                        // chosen sum insured of "500000" removes the option whose trimmed sum
                        // insured is "500000", ignoring case.
                        for (int m = 0; m < Coverage.selectedCoverageList.size(); m++) {
                            if (Coverage.selectedCoverageList.get(m).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {
                                String disName = Coverage.selectedCoverageList.get(m).getSumInsured();
                                for (int j = 0; j < Coverage.topupList.size(); j++) {
                                    if (disName.equalsIgnoreCase("" + Coverage.topupList.get(j).getSumInsured().trim())) {
                                        // This makes topupBackupList refer to the same list object
                                        // as topupList, so the size check on the backup below sees
                                        // the list after the removal.
                                        Coverage.topupBackupList = Coverage.topupList;
                                        Coverage.topupList.remove(j);
                                    }
                                }
                            }
                        }
                    }
                    // Only the placeholder is left, so there is nothing to pick and the section is
                    // hidden.
                    if (Coverage.topupList.size() == 1) {
                        topupLayout.setVisibility(View.GONE);
                    }
                    // topupBackupList is still the empty list from loadSumInsured unless a match
                    // was removed above. The button therefore turns into a text-only "UPDATE" only
                    // when a top-up is already chosen and more than one entry remains.
                    if (Coverage.topupBackupList.size() > 1) {
                        addTopupButton.setText("UPDATE");
                        addTopupButton.setBackground(null);
                    }

                    // Builds the label of each option from its display name when it has one, and
                    // from its sum insured otherwise. The placeholder, whose display name is "",
                    // shows as "  Select".
                    for (int i = 0; i < Coverage.topupList.size(); i++) {
                        if (Coverage.topupList.get(i).getDisplayName() == null
                                || Coverage.topupList.get(i).getDisplayName().equalsIgnoreCase("")) {
                            topupSpinnerItems.add("  " + Coverage.topupList.get(i).getSumInsured());
                        } else {
                            topupSpinnerItems.add("  " + Coverage.topupList.get(i).getDisplayName());
                        }
                    }

                    // The closed spinner uses the app's policyspinnertext layout, while the
                    // drop-down rows use the platform's simple item.
                    topupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                            topupSpinnerItems);
                    topupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    topupSpinner.setAdapter(topupAdapter);

                    // A spinner position equals a topupList index, because the labels were built
                    // from that list in the same order.
                    topupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View view, int position, long id) {

                            // Both position fields receive the same value. One is checked by the
                            // add button, and the other tells addCoverage which option to remove.
                            topupSpinnerPosition = topupSpinner.getSelectedItemPosition();
                            topupPosition = position;

                            topupDisplayName = Coverage.topupList.get(position).getDisplayName();
                            topupSumInsured = Coverage.topupList.get(position).getSumInsured();

                            topupId = Coverage.topupList.get(position).getSumInsuredId();
                            topupTypeCode = Coverage.topupList.get(position).getTypeName();

                            topupPremiumRaw = Coverage.topupList.get(position).getPremium();
                            topupSiType = Coverage.topupList.get(position).getSiType();

                            topupFclSum = Coverage.topupList.get(position).getFclSumInsured();
                            topupAboveFclSum = Coverage.topupList.get(position).getAboveFclSumInsured();
                            // The field names are shifted against the getters. Because addCoverage
                            // takes its arguments in the order the add button passes them, each
                            // value still reaches the setter that matches its getter; for example,
                            // getTillFclCompPremium ends in setTillFclCompPremium.
                            topupTillFclPremium = Coverage.topupList.get(position).getTillFclCompPremium();
                            topupAboveFclCompPremium = Coverage.topupList.get(position).getTillFclPremium();
                            topupAboveFclPremium = Coverage.topupList.get(position).getAboveFclCompPremium();
                            topupTypeName = Coverage.topupList.get(position).getAboveFclPremium();
                            topupMultipleValue = Coverage.topupList.get(position).getMultipleValue();
                            topupType = Coverage.topupList.get(position).getType();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Validates the pick, returns any already-chosen top-up to the options, and
                    // then adds the new pick. As a result the chosen list keeps a new top-up row
                    // instead of gaining a second one.
                    addTopupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String topupValidationMessage = "";
                            boolean isTopupInvalid = false;

                            // Position 0 is the "Select" placeholder, so nothing real has been
                            // chosen yet.
                            if (topupSpinnerPosition == 0) {
                                topupValidationMessage = " Please select a Voluntary sum assured.";
                                isTopupInvalid = true;
                            }

                            if (isTopupInvalid) {
                                txtError.setText("" + topupValidationMessage);
                                errorLayout.setVisibility(View.VISIBLE);
                                // The message is hidden again after timeoutMs.
                                startErrorHideTimer();
                            } else {
                                errorLayout.setVisibility(View.GONE);
                                // Replacement path taken when the load found a chosen top-up: that
                                // row is copied back into topupList as an option and removed from
                                // the chosen list before addCoverage runs.
                                if (Coverage.topupBackupList.size() > 1) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {
                                            // The copy stores the row's total premium as the
                                            // option's premium. That is the value the selection
                                            // listener reads into topupPremiumRaw, so picking the
                                            // option again restores the same amount.
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Topup Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.topupList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }
                                // Second replacement pass, keyed on the button text. It covers the
                                // case where addCoverage set "UPDATE" while the backup list is
                                // still empty, and it finds nothing to move if the first pass
                                // already moved the row.
                                if (addTopupButton.getText().equals("UPDATE")) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Topup Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.topupList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }

                                // The type name given here is what the delete path and the
                                // chosen-list callbacks later compare against, so it must match
                                // those string literals exactly.
                                addCoverage("Topup Sum Assured", topupSumInsured, topupDisplayName, topupId, topupPremiumRaw, topupSiType, topupFclSum, topupAboveFclSum, topupTillFclPremium, topupAboveFclCompPremium, topupAboveFclPremium, topupTypeName, topupMultipleValue, topupType);
                            }
                        }
                    });
                } else {
                    topupLayout.setVisibility(View.GONE);
                }

                // Same setup as the top-up section, for critical illness. Index 0 again holds the
                // placeholder, shared with the terminal and accident lists.
                if (Coverage.criticalList.size() > 1) {
                    if (Coverage.criticalList.size() > 1) {
                        for (int m = 0; m < Coverage.selectedCoverageList.size(); m++) {
                            if (Coverage.selectedCoverageList.get(m).getTypeName().equalsIgnoreCase("Critical Illness Sum Assured")) {
                                String disName = Coverage.selectedCoverageList.get(m).getSumInsured();
                                for (int j = 0; j < Coverage.criticalList.size(); j++) {
                                    // Unlike the top-up match, this comparison is case-sensitive
                                    // and does not trim the option's value.
                                    if (Coverage.criticalList.get(j).getSumInsured().equals("" + disName)) {
                                        Coverage.criticalBackupList = Coverage.criticalList;
                                        Coverage.criticalList.remove(j);
                                    }
                                }
                            }
                        }
                    }
                    // With only the placeholder left, the section is hidden; otherwise it is
                    // shown.
                    if (Coverage.criticalList.size() == 1) {
                        criticalLayout.setVisibility(View.GONE);
                    } else {
                        criticalLayout.setVisibility(View.VISIBLE);
                    }
                    // As with top-ups, the backup list is non-empty only when a chosen critical
                    // illness row was matched above.
                    if (Coverage.criticalBackupList.size() > 1) {
                        addCriticalButton.setText("UPDATE");
                        addCriticalButton.setBackground(null);
                    }

                    // Labels use the display name when present and the sum insured otherwise, the
                    // same rule as the top-up spinner, written with the test reversed.
                    for (int i = 0; i < Coverage.criticalList.size(); i++) {
                        if (Coverage.criticalList.get(i).getDisplayName() != null && !Coverage.criticalList.get(i).getDisplayName().equalsIgnoreCase("")) {
                            criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getDisplayName());
                        } else {
                            criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getSumInsured());
                        }
                    }

                    // Puts the dim overlay up first and the info card over it. The card's close
                    // button dismisses both windows.
                    infocritical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFadePopup();
                            showCriticalInfoPopup();
                        }
                    });

                    // The adapter is created after the labels are complete, so the spinner shows
                    // the reduced option list.
                    criticalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                            criticalSpinnerItems);
                    criticalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    criticalSpinner.setAdapter(criticalAdapter);

                    criticalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View view, int position, long id) {

                            // Records both the spinner position and the listener position for the
                            // add button and for addCoverage.
                            criticalSpinnerPosition = criticalSpinner.getSelectedItemPosition();
                            criticalPosition = position;

                            criticalDisplayName = Coverage.criticalList.get(position).getDisplayName();
                            criticalSumInsured = Coverage.criticalList.get(position).getSumInsured();
                            criticalPremiumRaw = Coverage.criticalList.get(position).getPremium();

                            criticalId = Coverage.criticalList.get(position).getSumInsuredId();
                            criticalSiType = Coverage.criticalList.get(position).getSiType();

                            criticalFclSum = Coverage.criticalList.get(position).getFclSumInsured();
                            criticalAboveFclSum = Coverage.criticalList.get(position).getAboveFclSumInsured();
                            // As in the top-up listener, the shifted field names still line up
                            // with addCoverage's parameters, so each value ends up in the setter
                            // named like its getter.
                            criticalTillFclPremium = Coverage.criticalList.get(position).getTillFclCompPremium();
                            criticalAboveFclCompPremium = Coverage.criticalList.get(position).getTillFclPremium();
                            criticalAboveFclPremium = Coverage.criticalList.get(position).getAboveFclCompPremium();
                            criticalTypeName = Coverage.criticalList.get(position).getAboveFclPremium();
                            criticalMultipleValue = Coverage.criticalList.get(position).getMultipleValue();
                            criticalType = Coverage.criticalList.get(position).getType();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Critical illness add button: the same validate, return and add steps as the
                    // top-up button, for the "Critical Illness Sum Assured" type.
                    addCriticalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String criticalvalidationMessage = "";
                            boolean isCriticalInvalid = false;

                            // Position 0 is the placeholder. The check reads the position last
                            // stored by the listener, not the spinner's current state.
                            if (criticalSpinnerPosition == 0) {
                                criticalvalidationMessage = "Please select the sum Assured under Critical Illness.";
                                isCriticalInvalid = true;

                            }

                            if (isCriticalInvalid) {
                                txtError.setText("" + criticalvalidationMessage);
                                errorLayout.setVisibility(View.VISIBLE);
                                startErrorHideTimer();

                            } else {
                                errorLayout.setVisibility(View.GONE);
                                // Moves an existing critical illness row back into the options
                                // before the new one is added. The row's total premium becomes the
                                // option's premium.
                                if (Coverage.criticalBackupList.size() > 1) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Critical Illness Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Critical Illness Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.criticalList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }
                                // Second pass keyed on the "UPDATE" text that addCoverage sets
                                // after an earlier add in this session.
                                if (addCriticalButton.getText().equals("UPDATE")) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Critical Illness Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Critical Illness Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.criticalList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }

                                // Adds the picked critical illness row and rebuilds both this
                                // spinner and the chosen-coverages adapter.
                                addCoverage("Critical Illness Sum Assured", criticalSumInsured, criticalDisplayName, criticalId, criticalPremiumRaw, criticalSiType, criticalFclSum, criticalAboveFclSum, criticalTillFclPremium, criticalAboveFclCompPremium, criticalAboveFclPremium, criticalTypeName, criticalMultipleValue, criticalType);
                            }
                        }
                    });

                } else {
                    criticalLayout.setVisibility(View.GONE);
                }

                // Terminal illness section, matched against chosen rows of type "Terminal Illness
                // Sum Assured" with the same case-sensitive comparison as critical illness.
                if (Coverage.terminalList.size() > 1) {
                    if (Coverage.terminalList.size() > 1) {
                        for (int m = 0; m < Coverage.selectedCoverageList.size(); m++) {
                            if (Coverage.selectedCoverageList.get(m).getTypeName().equalsIgnoreCase("Terminal Illness Sum Assured")) {
                                String disName = Coverage.selectedCoverageList.get(m).getSumInsured();
                                for (int j = 0; j < Coverage.terminalList.size(); j++) {
                                    if (Coverage.terminalList.get(j).getSumInsured().equals("" + disName)) {
                                        Coverage.terminalBackupList = Coverage.terminalList;
                                        Coverage.terminalList.remove(j);
                                    }
                                }
                            }
                        }
                    }
                    // The section is hidden when only the placeholder remains and shown otherwise.
                    if (Coverage.terminalList.size() == 1) {
                        terminalLayout.setVisibility(View.GONE);
                    } else {
                        terminalLayout.setVisibility(View.VISIBLE);
                    }
                    // "UPDATE" appears only when the matching loop above has pointed
                    // terminalBackupList at the reduced list and it still has more than one entry.
                    if (Coverage.terminalBackupList.size() > 1) {
                        addTerminalButton.setText("UPDATE");
                        addTerminalButton.setBackground(null);
                    }

                    // Labels prefer the display name and fall back to the sum insured. The delete
                    // path rebuilds this spinner from sum insured values alone.
                    for (int i = 0; i < Coverage.terminalList.size(); i++) {
                        if (Coverage.terminalList.get(i).getDisplayName() == null || Coverage.terminalList.get(i).getDisplayName().equalsIgnoreCase("")) {
                            terminalSpinnerItems.add("  " + Coverage.terminalList.get(i).getSumInsured());
                        } else {
                            terminalSpinnerItems.add("  " + Coverage.terminalList.get(i).getDisplayName());
                        }
                    }

                    // Same overlay-then-card order as the critical illness info button.
                    infoterminal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFadePopup();
                            showTerminalInfoPopup();

                        }
                    });

                    terminalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                            terminalSpinnerItems);
                    terminalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    terminalSpinner.setAdapter(terminalAdapter);

                    terminalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View view, int position, long id) {

                            // Fills the terminal fields from the picked row. Positions equal
                            // terminalList indexes because the labels were built from it in order.
                            terminalSpinnerPosition = terminalSpinner.getSelectedItemPosition();
                            terminalPosition = position;

                            terminalSumInsured = Coverage.terminalList.get(position).getSumInsured();
                            terminalDisplayName = Coverage.terminalList.get(position).getDisplayName();
                            terminalId = Coverage.terminalList.get(position).getSumInsuredId();

                            terminalPremiumRaw = Coverage.terminalList.get(position).getPremium();
                            terminalSiType = Coverage.terminalList.get(position).getSiType();
                            terminalFclSum = Coverage.terminalList.get(position).getFclSumInsured();
                            terminalAboveFclSum = Coverage.terminalList.get(position).getAboveFclSumInsured();
                            terminalTillFclPremium = Coverage.terminalList.get(position).getTillFclCompPremium();
                            terminalAboveFclCompPremium = Coverage.terminalList.get(position).getTillFclPremium();
                            terminalAboveFclPremium = Coverage.terminalList.get(position).getAboveFclCompPremium();
                            terminalTypeName = Coverage.terminalList.get(position).getAboveFclPremium();
                            terminalMultipleValue = Coverage.terminalList.get(position).getMultipleValue();
                            terminalType = Coverage.terminalList.get(position).getType();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Terminal illness add button, following the same steps as the other three add
                    // buttons.
                    addTerminalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String terminalvalidationMessage = "";
                            boolean isTerminalInvalid = false;

                            // Rejects the placeholder at position 0 and shows a terminal-specific
                            // message.
                            if (terminalSpinnerPosition == 0) {
                                terminalvalidationMessage = "Please select the sum Assured under Terminal Illness.";
                                isTerminalInvalid = true;
                            }

                            if (isTerminalInvalid) {
                                txtError.setText("" + terminalvalidationMessage);
                                errorLayout.setVisibility(View.VISIBLE);
                                startErrorHideTimer();

                            } else {
                                errorLayout.setVisibility(View.GONE);

                                // Returns any chosen terminal illness row to the options before
                                // the new pick is added, keeping its total premium as the option
                                // premium.
                                if (Coverage.terminalBackupList.size() > 1) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Terminal Illness Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Terminal Illness Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.terminalList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }
                                // Text-based second pass, for when "UPDATE" came from addCoverage
                                // rather than from the load.
                                if (addTerminalButton.getText().equals("UPDATE")) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Terminal Illness Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Terminal Illness Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.terminalList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }

                                // Adds the terminal pick, removes it from terminalList by
                                // terminalPosition, and rebuilds the spinner and the chosen list.
                                addCoverage("Terminal Illness Sum Assured", terminalSumInsured, terminalDisplayName, terminalId, terminalPremiumRaw, terminalSiType, terminalFclSum, terminalAboveFclSum, terminalTillFclPremium, terminalAboveFclCompPremium, terminalAboveFclPremium, terminalTypeName, terminalMultipleValue, terminalType);
                            }
                        }
                    });

                } else {

                    terminalLayout.setVisibility(View.GONE);
                }

                // Accident rider section, the fourth copy of the pattern, keyed on "Accident Rider
                // Sum Assured".
                if (Coverage.accidentList.size() > 1) {
                    if (Coverage.accidentList.size() > 1) {
                        for (int m = 0; m < Coverage.selectedCoverageList.size(); m++) {
                            if (Coverage.selectedCoverageList.get(m).getTypeName().equalsIgnoreCase("Accident Rider Sum Assured")) {
                                String disName = Coverage.selectedCoverageList.get(m).getSumInsured();
                                for (int j = 0; j < Coverage.accidentList.size(); j++) {
                                    if (Coverage.accidentList.get(j).getSumInsured().equals("" + disName)) {
                                        Coverage.accidentBackupList = Coverage.accidentList;
                                        Coverage.accidentList.remove(j);
                                    }
                                }
                            }
                        }
                    }
                    // The rider section is hidden when only the placeholder remains.
                    if (Coverage.accidentList.size() == 1) {
                        accidentRiderLayout.setVisibility(View.GONE);
                    } else {
                        accidentRiderLayout.setVisibility(View.VISIBLE);
                    }
                    // The backup list is non-empty only after a chosen accident rider row was
                    // matched and removed above.
                    if (Coverage.accidentBackupList.size() > 1) {
                        addAccidentRiderButton.setText("UPDATE");
                        addAccidentRiderButton.setBackground(null);
                    }

                    // Same labelling rule as the other spinners: display name first, then sum
                    // insured.
                    for (int i = 0; i < Coverage.accidentList.size(); i++) {
                        if (Coverage.accidentList.get(i).getDisplayName() != null && !Coverage.accidentList.get(i).getDisplayName().equalsIgnoreCase("")) {
                            accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getDisplayName());
                        } else {
                            accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getSumInsured());
                        }
                    }

                    // Shows the overlay and then the accident rider info card.
                    infoaccidental.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showFadePopup();
                            showAccidentInfoPopup();

                        }
                    });
                    accidentAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                            accidentSpinnerItems);
                    accidentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    accidentRiderSpinner.setAdapter(accidentAdapter);

                    accidentRiderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent,
                                View view, int position, long id) {

                            // Fills the accident fields from the picked row. They reach
                            // addCoverage in the order its parameters expect.
                            accidentSpinnerPosition = accidentRiderSpinner.getSelectedItemPosition();
                            accidentPosition = position;
                            accidentSumInsured = Coverage.accidentList.get(position).getSumInsured();
                            accidentDisplayName = Coverage.accidentList.get(position).getDisplayName();
                            accidentId = Coverage.accidentList.get(position).getSumInsuredId();
                            accidentPremiumRaw = Coverage.accidentList.get(position).getPremium();
                            accidentSiType = Coverage.accidentList.get(position).getSiType();
                            accidentFclSum = Coverage.accidentList.get(position).getFclSumInsured();
                            accidentAboveFclSum = Coverage.accidentList.get(position).getAboveFclSumInsured();
                            accidentTillFclPremium = Coverage.accidentList.get(position).getTillFclCompPremium();
                            accidentAboveFclCompPremium = Coverage.accidentList.get(position).getTillFclPremium();
                            accidentAboveFclPremium = Coverage.accidentList.get(position).getAboveFclCompPremium();
                            accidentTypeName = Coverage.accidentList.get(position).getAboveFclPremium();
                            accidentMultipleValue = Coverage.accidentList.get(position).getMultipleValue();
                            accidentType = Coverage.accidentList.get(position).getType();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Accident rider add button, following the same steps as the others.
                    addAccidentRiderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String accidentvalidationMessage = "";
                            boolean isAccidentInvalid = false;

                            // Position 0 is the placeholder, so the user is asked to pick a real
                            // amount.
                            if (accidentSpinnerPosition == 0) {
                                accidentvalidationMessage = "Please select the sum Assured under Accidental Rider.";
                                isAccidentInvalid = true;
                            }

                            if (isAccidentInvalid) {
                                txtError.setText("" + accidentvalidationMessage);
                                errorLayout.setVisibility(View.VISIBLE);
                                startErrorHideTimer();

                            } else {
                                errorLayout.setVisibility(View.GONE);
                                // Moves a chosen accident rider row back into the options before
                                // adding the new pick.
                                if (Coverage.accidentBackupList.size() > 1) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Accident Rider Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Accident Rider Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.accidentList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }
                                // Second pass keyed on the "UPDATE" text.
                                if (addAccidentRiderButton.getText().equals("UPDATE")) {
                                    for (int j = 0; j < Coverage.selectedCoverageList.size(); j++) {
                                        if (Coverage.selectedCoverageList.get(j).getTypeName().equalsIgnoreCase("Accident Rider Sum Assured")) {
                                            Coverage scl = new Coverage();
                                            scl.setDisplayName("" + Coverage.selectedCoverageList.get(j).getDisplayName());
                                            scl.setSumInsured("" + Coverage.selectedCoverageList.get(j).getSumInsured());
                                            scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(j).getSumInsuredId());
                                            scl.setTypeName("Accident Rider Sum Assured");
                                            scl.setPremium("" + Coverage.selectedCoverageList.get(j).getTotalPremium());
                                            scl.setSiType("" + Coverage.selectedCoverageList.get(j).getSiType());
                                            scl.setFclSumInsured("" + Coverage.selectedCoverageList.get(j).getFclSumInsured());
                                            scl.setAboveFclSumInsured("" + Coverage.selectedCoverageList.get(j).getAboveFclSumInsured());
                                            scl.setTillFclCompPremium("" + Coverage.selectedCoverageList.get(j).getTillFclCompPremium());
                                            scl.setTillFclPremium("" + Coverage.selectedCoverageList.get(j).getTillFclPremium());
                                            scl.setAboveFclCompPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclCompPremium());
                                            scl.setAboveFclPremium("" + Coverage.selectedCoverageList.get(j).getAboveFclPremium());
                                            scl.setMultipleValue("" + Coverage.selectedCoverageList.get(j).getMultipleValue());
                                            scl.setType("" + Coverage.selectedCoverageList.get(j).getType());
                                            Coverage.accidentList.add(scl);
                                            Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                            Coverage.selectedCoverageList.remove(j);
                                        }
                                    }
                                }

                                // Adds the accident rider pick and refreshes the related views.
                                addCoverage("Accident Rider Sum Assured", accidentSumInsured, accidentDisplayName, accidentId, accidentPremiumRaw, accidentSiType, accidentFclSum, accidentAboveFclSum, accidentTillFclPremium, accidentAboveFclCompPremium, accidentAboveFclPremium, accidentTypeName, accidentMultipleValue, accidentType);
                            }
                        }
                    });

                } else {
                    accidentRiderLayout.setVisibility(View.GONE);
                }

                // The chosen list is non-empty only when the reply had a BaseSumInsured block, so
                // without one the list view gets no adapter.
                if (Coverage.selectedCoverageList.size() > 0) {
                    // Callback codes from the adapter are handled as follows. Actions 0 and 3 copy
                    // the detail row at position into the first chosen row and recompute the
                    // total. Action 1 asks to delete the chosen row at position. Action 2 only
                    // recomputes the total.
                    SumInsuredAdapter = new SumInsuredAdapter(Coverage.selectedCoverageList, Coverage.taxDetailsList, getActivity(), sumInsuredDetails, productCode, new ByteIntListener() {
                        @Override
                        public void onByteEvent(final byte action, final int position) {

                            lastClickedIndex = position;

                            // The work is posted to the UI thread, so it runs there whichever
                            // thread the adapter calls from.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (action == 0) {
                                        // Only row 0 of the chosen list is rewritten, so this
                                        // assumes the base coverage is the first row. Here
                                        // position indexes the flat sumInsuredDetails list built
                                        // in loadSumInsured, not the chosen list.
                                        Coverage.selectedCoverageList.get(0).setDisplayName(sumInsuredDetails.get(position).getDisplayName());
                                        Coverage.selectedCoverageList.get(0).setSumInsured(sumInsuredDetails.get(position).getSumInsured());
                                        Coverage.selectedCoverageList.get(0).setSumInsuredId(sumInsuredDetails.get(position).getSumInsuredId());
                                        // The detail's premium becomes the row's total premium,
                                        // which is the field every total below adds up.
                                        Coverage.selectedCoverageList.get(0).setTotalPremium(sumInsuredDetails.get(position).getPremium());

                                        Coverage.selectedCoverageList.get(0).setFclSumInsured(sumInsuredDetails.get(position).getFclSumInsured());
                                        Coverage.selectedCoverageList.get(0).setAboveFclSumInsured(sumInsuredDetails.get(position).getAboveFclSumInsured());
                                        Coverage.selectedCoverageList.get(0).setTillFclCompPremium(sumInsuredDetails.get(position).getTillFclCompPremium());
                                        Coverage.selectedCoverageList.get(0).setTillFclPremium(sumInsuredDetails.get(position).getTillFclPremium());
                                        Coverage.selectedCoverageList.get(0).setAboveFclCompPremium(sumInsuredDetails.get(position).getAboveFclCompPremium());
                                        Coverage.selectedCoverageList.get(0).setAboveFclPremium(sumInsuredDetails.get(position).getAboveFclPremium());
                                        // Stores which detail row is now picked, in the same field
                                        // that loadSumInsured fills for the initial match.
                                        Coverage.selectedCoverageList.get(0).setSelectedPosition(position);
                                        Coverage.selectedCoverageList.get(0).setType(sumInsuredDetails.get(position).getType());

                                        Coverage.selectedCoverageList.get(0).setMultipleValue(sumInsuredDetails.get(position).getMultipleValue());

                                        SumInsuredAdapter.notifyDataSetChanged();
                                        // Running sum in which a row with a null total premium
                                        // resets the total to zero. Only rows after the last such
                                        // row are counted.
                                        totalPremium = 0;
                                        for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                            if (Coverage.selectedCoverageList.get(i).getTotalPremium() != null) {
                                                totalPremium = totalPremium + Double.parseDouble("" + Coverage.selectedCoverageList.get(i).getTotalPremium());
                                                formattedTotal = formatAmount(totalPremium);
                                                // Each step is rounded to two decimals through
                                                // formatAmount. For example, premiums "1200.456" and
                                                // "300.1" give 1200.46, then 1500.56, and Math.round
                                                // later shows 1501.0.
                                                totalPremium = Double.parseDouble(formattedTotal);
                                            } else {
                                                totalPremium = 0;
                                            }
                                        }
                                        // A total of zero or less hides the premium row instead of
                                        // showing a zero amount.
                                        if (totalPremium <= 0) {
                                            totalPremiumLayout.setVisibility(View.GONE);
                                        } else {
                                            totalPremiumLayout.setVisibility(View.VISIBLE);
                                            // Rounded to whole units before display. Because
                                            // totalPremium is a double, the text ends in ".0", as
                                            // in "1501.0".
                                            totalPremium = Math.round(totalPremium);
                                            totalPreText.setText(" " + getResources().getString(R.string.RS) + totalPremium);
                                        }
                                    }
                                    // Each type name picks the delete path for its own spinner. A
                                    // row whose type matches none of the four literals, such as a
                                    // base row, gets no dialog.
                                    if (action == 1) {

                                        if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {
                                            confirmDeleteCoverage(position, "Topup Sum Assured");
                                        }

                                        if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Critical Illness Sum Assured")) {

                                            confirmDeleteCoverage(position, "Critical Illness Sum Assured");
                                        }

                                        if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Terminal Illness Sum Assured")) {
                                            confirmDeleteCoverage(position, "Terminal Illness Sum Assured");
                                        }

                                        if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Accident Rider Sum Assured")) {
                                            confirmDeleteCoverage(position, "Accident Rider Sum Assured");
                                        }

                                    }

                                    // Recalculation only, using the same reset-on-null and
                                    // two-decimal steps as action 0.
                                    if (action == 2) {
                                        totalPremium = 0;
                                        for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                            if (Coverage.selectedCoverageList.get(i).getTotalPremium() != null) {
                                                double premium = Double.parseDouble(Coverage.selectedCoverageList.get(i).getTotalPremium());
                                                totalPremium = totalPremium + Double.parseDouble("" + premium);
                                                formattedTotal = formatAmount(totalPremium);
                                                totalPremium = Double.parseDouble(formattedTotal);
                                            } else {
                                                totalPremium = 0;
                                            }
                                        }
                                        if (totalPremium <= 0) {
                                            totalPremiumLayout.setVisibility(View.GONE);
                                        } else {
                                            totalPremiumLayout.setVisibility(View.VISIBLE);
                                            totalPremium = Math.round(totalPremium);
                                            totalPreText.setText(" " + getResources().getString(R.string.RS) + totalPremium);
                                        }
                                    }

                                    // Same copy as action 0, but without notifying the adapter, so
                                    // only the total text is refreshed here.
                                    if (action == 3) {
                                        Coverage.selectedCoverageList.get(0).setDisplayName(sumInsuredDetails.get(position).getDisplayName());
                                        Coverage.selectedCoverageList.get(0).setSumInsured(sumInsuredDetails.get(position).getSumInsured());
                                        Coverage.selectedCoverageList.get(0).setSumInsuredId(sumInsuredDetails.get(position).getSumInsuredId());
                                        Coverage.selectedCoverageList.get(0).setTotalPremium(sumInsuredDetails.get(position).getPremium());

                                        Coverage.selectedCoverageList.get(0).setFclSumInsured(sumInsuredDetails.get(position).getFclSumInsured());
                                        Coverage.selectedCoverageList.get(0).setAboveFclSumInsured(sumInsuredDetails.get(position).getAboveFclSumInsured());
                                        Coverage.selectedCoverageList.get(0).setTillFclCompPremium(sumInsuredDetails.get(position).getTillFclCompPremium());
                                        Coverage.selectedCoverageList.get(0).setTillFclPremium(sumInsuredDetails.get(position).getTillFclPremium());
                                        Coverage.selectedCoverageList.get(0).setAboveFclCompPremium(sumInsuredDetails.get(position).getAboveFclCompPremium());
                                        Coverage.selectedCoverageList.get(0).setAboveFclPremium(sumInsuredDetails.get(position).getAboveFclPremium());
                                        Coverage.selectedCoverageList.get(0).setSelectedPosition(position);
                                        Coverage.selectedCoverageList.get(0).setType(sumInsuredDetails.get(position).getType());
                                        Coverage.selectedCoverageList.get(0).setMultipleValue(sumInsuredDetails.get(position).getMultipleValue());

                                        totalPremium = 0;
                                        for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                            if (Coverage.selectedCoverageList.get(i).getTotalPremium() != null) {
                                                String premiumValue = "" + Coverage.selectedCoverageList.get(i).getTotalPremium();
                                                totalPremium = totalPremium + Double.parseDouble("" + Coverage.selectedCoverageList.get(i).getTotalPremium());
                                                formattedTotal = formatAmount(totalPremium);
                                                totalPremium = Double.parseDouble(formattedTotal);
                                            } else {
                                                totalPremium = 0;
                                            }
                                        }
                                        if (totalPremium <= 0) {
                                            totalPremiumLayout.setVisibility(View.GONE);
                                        } else {
                                            totalPremiumLayout.setVisibility(View.VISIBLE);
                                            totalPremium = Math.round(totalPremium);
                                            totalPreText.setText(" " + getResources().getString(R.string.RS) + totalPremium);
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // The list is attached only after the adapter and its callback exist. The
                    // invalidate call makes the list redraw from the current rows.
                    listViewSumInsured.setAdapter(SumInsuredAdapter);
                    SumInsuredAdapter.notifyDataSetInvalidated();
                }

                // The combined section disappears only when all three rider lists hold just the
                // placeholder. If the reply had no AddnCoverages, the lists are empty and the
                // section stays.
                if (Coverage.criticalList.size() == 1 && Coverage.terminalList.size() == 1 && Coverage.accidentList.size() == 1) {
                    additionalLayout.setVisibility(View.GONE);
                }

                // The proceed listener is set only on a successful load, so after a failure the
                // button does nothing.
                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The network is checked again at press time; without one the banner shows
                        // a fixed message instead of starting the request.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new ProceedTask().execute();
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            txtError.setText("Internet Connection Not Available.");
                            startErrorHideTimer();
                        }

                    }
                });

                // Shows the decoded base text, which is "" when the reply had no ReadGTLDataBase.
                readGPABase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showHtmlDialog(getActivity(), baseData);
                    }
                });

                readGPATopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showHtmlDialog(getActivity(), topupData);
                    }
                });
            } else {

                // The two session messages are matched exactly and case-sensitively. Any other
                // text, including the raw "Network Error" reply, is shown in the banner.
                if (!responseMessage.contentEquals("Illigle Access.") && !responseMessage.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    txtError.setText("" + responseMessage);
                    startErrorHideTimer();

                } else {
                    // A session failure clears the verified flag on the first member record and
                    // returns to DemoActivity. The extras tell it where the user came from and
                    // why.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    // CLEAR_TOP removes activities above an existing DemoActivity instance in the
                    // task, and the finish call below ends this activity as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    getActivity().finish();
                }

            }
        }
    }

    /**
     * Sends the chosen coverages and parses the review data for the next screen. ProceedTask calls
     * it on a worker thread. It depends on benefitCategoryId and the session values, and it
     * reports only through status, responseMessage, premiumSummary and the Coverage lists.
     */
    public void sendTopupProceed() {
        try {

            // Session values are read again here, so a session refreshed after the load is used.
            memberHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();

            clientId = "" + MemberRecord.allMembers.get(0).getClientId();

            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();

            // Names and values are paired by index, so both arrays must list the four login fields
            // in the same order.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + memberHolderId, "" + accessToken, "" + polHolderId});

            // One JSON object per chosen row, base row included.
            String strTopUpDtl = buildTopupDetails(Coverage.selectedCoverageList).toString();

            // The payload is printed only when the debug flag equals "true", ignoring case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("strTopUpDtl****" + strTopUpDtl);
            }

            String strEndPoint = AppUtils.getServiceUrl(getActivity());

            // Parameter names and values are paired by index. The last value is a fixed IMEINO
            // value sent with every request.
            String[] proc = new String[]{"JsonString", "TopUpDtl", "Key", "IMEINO"};
            String[] val = {"" + jsonString, "" + strTopUpDtl, AppConstants.SERVICE_KEY, "292092"};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GTLTopupCoveragesProceed";
            serviceRequest.paramNames = proc;
            serviceRequest.paramValues = val;
            serviceRequest.requestType = 0;

            // Blocking SOAP call; responseMessage holds its raw reply until it is parsed.
            SoapClient client = new SoapClient(strEndPoint);
            responseMessage = client.callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "GTLTopupCoveragesProceed details  Response" + responseMessage);
            }
            // Three outcomes: a null or "Network Error" reply fails, a reply containing
            // "requeststatus" carries an error, and anything else is parsed as a JSON array of
            // result sections.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                // The substring test alone selects the error path, so any reply containing that
                // word anywhere is treated as an error object.
                if (responseMessage.contains("requeststatus")) {
                    JSONObject obj = new JSONObject(responseMessage);
                    JSONArray array = obj.getJSONArray("requeststatus");
                    // The exact status text does not matter, since only "SUCCESS" counts as
                    // success.
                    status = "Falied";
                    JSONObject jsonObject1 = array.getJSONObject(0);
                    // The first element's errormessage becomes the banner text, or one of the two
                    // session messages that send the user back to DemoActivity.
                    responseMessage = jsonObject1.getString("errormessage");
                } else {

                    // Set before parsing, so a parse exception later still overrides it with
                    // "Failed" in the catch blocks.
                    status = "SUCCESS";
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    JSONObject jsonObject0 = jsonArray.getJSONObject(0);

                    // The summary arrives Base64-encoded and is decoded as UTF-8 text.
                    if (jsonObject0.has("ReadGTLsummary")) {
                        JSONObject jsonReadGtlSummary = jsonObject0.getJSONObject("ReadGTLsummary");
                        summary = jsonReadGtlSummary.getString("ReadData_summary");
                        byte[] data = Base64.decode(summary, Base64.DEFAULT);
                        String text = new String(data, "UTF-8");
                        summary = text;
                    }

                    // Both lists are replaced before parsing, even when their sections are
                    // missing. A retry therefore never appends to older results, and the next
                    // screen gets empty lists rather than stale ones.
                    Coverage.underwritingDetailList = new ArrayList<>();
                    Coverage.coverageSummaryList = new ArrayList<>();

                    if (jsonObject0.has("UnderWritingDtl")) {
                        JSONObject jsonObjectUnderWriting = jsonObject0.getJSONObject("UnderWritingDtl");

                        // Rows are keyed "No1" to "N" where N is the object's key count; three
                        // rows are read as No1, No2 and No3. A gap in the numbering makes
                        // getJSONObject throw, and the call ends as failed.
                        for (int m = 1; m <= jsonObjectUnderWriting.length(); m++) {

                            Coverage scl = new Coverage();

                            JSONObject jsonDataobj_data = jsonObjectUnderWriting.getJSONObject("No" + m);

                            // Coverage_Type is required; a row without it ends the whole call in
                            // the JSONException branch.
                            scl.setCoverageType(jsonDataobj_data.getString("Coverage_Type"));
                            if (jsonDataobj_data.has("Sum_Ins_NameDisplay")) {
                                scl.setDisplayName(jsonDataobj_data.getString("Sum_Ins_NameDisplay"));
                            } else {
                                scl.setDisplayName("");
                            }

                            // Every amount is normalised the same way. For example, "Rs. 2,400"
                            // becomes "2400".
                            scl.setSumAssured(jsonDataobj_data.getString("Sum Assured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            scl.setAboveFclSumAssured(jsonDataobj_data.getString("AbvFCLSumAssured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            scl.setFclSumInsured(jsonDataobj_data.getString("BelowFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            scl.setPremium(jsonDataobj_data.getString("PremiumWithoutTax").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            scl.setAboveFclPremium(jsonDataobj_data.getString("AboveFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            Coverage.underwritingDetailList.add(scl);

                        }

                    }

                    // Builds the coverage summary rows and the premium totals. Without a Summary
                    // block, premiumSummary is left as it was.
                    if (jsonObject0.has("Summary")) {
                        JSONObject jsonObjectSummary = jsonObject0.getJSONObject("Summary");

                        JSONObject jsonObjectSummaryDtl = jsonObjectSummary.getJSONObject("AddnCoverages");

                        // Uses the same "No1".."N" numbering rule as the underwriting rows.
                        for (int i = 1; i <= jsonObjectSummaryDtl.length(); i++) {

                            Coverage sumInsuredDetail = new Coverage();

                            JSONObject jsonDataobj_status = jsonObjectSummaryDtl.getJSONObject("No" + i);

                            // The coverage name is taken from the "My Coverages" key as is,
                            // without stripping amounts.
                            sumInsuredDetail.setCoverageName(jsonDataobj_status.getString("My Coverages"));

                            if (jsonDataobj_status.has("Sum_Ins_NameDisplay")) {
                                sumInsuredDetail.setDisplayName(jsonDataobj_status.getString("Sum_Ins_NameDisplay"));
                            } else {
                                sumInsuredDetail.setDisplayName("");
                            }
                            sumInsuredDetail.setSumAssured(jsonDataobj_status.getString("Sum Assured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            sumInsuredDetail.setFclSumInsured(jsonDataobj_status.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            sumInsuredDetail.setPremium(jsonDataobj_status.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            sumInsuredDetail.setAboveFclSumAssured(jsonDataobj_status.getString("AboveFCLSumAssured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            sumInsuredDetail.setAboveFclPremium(jsonDataobj_status.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                            Coverage.coverageSummaryList.add(sumInsuredDetail);
                        }

                        // A new summary object is created per successful call, so values from an
                        // earlier proceed do not leak into it.
                        premiumSummary = new Coverage();

                        premiumSummary.setPremium(jsonObjectSummary.getString("Premium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                        // The tax percentage is kept raw, without stripping currency text or
                        // commas.
                        premiumSummary.setServiceTaxPercent(jsonObjectSummary.getString("ServiceTaxPrec"));

                        premiumSummary.setServiceTax(jsonObjectSummary.getString("ServiceTax").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                        premiumSummary.setFinalPremium(jsonObjectSummary.getString("FinalPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());

                        // The allow-payment flag is passed on unchanged for the next screen.
                        premiumSummary.setAllowPaymentFlag(jsonObjectSummary.getString("is_allow_payment_flg"));

                        // is_diff "N" stores only the flag and the refund message. Any other value
                        // also stores PayablePremium, which must then be present, or the call
                        // fails.
                        if (jsonObjectSummary.has("DifferentialPremium")) {
                            JSONObject jsonObjectDifferentialPremium = jsonObjectSummary.getJSONObject("DifferentialPremium");
                            String is_diff = jsonObjectDifferentialPremium.getString("is_diff");
                            if (is_diff.equalsIgnoreCase("N")) {

                                premiumSummary.setDifferentialFlag(jsonObjectDifferentialPremium.getString("is_diff"));

                                premiumSummary.setRefundMessage(jsonObjectDifferentialPremium.getString("refundmessage"));

                            } else {

                                premiumSummary.setDifferentialFlag(jsonObjectDifferentialPremium.getString("is_diff"));

                                premiumSummary.setRefundMessage(jsonObjectDifferentialPremium.getString("refundmessage"));

                                premiumSummary.setPayablePremium(jsonObjectDifferentialPremium.getString("PayablePremium"));
                            }

                            // The enrolment message is optional and is read only when its block is
                            // there.
                            if (jsonObjectDifferentialPremium.has("isEnrollmentMsg")) {
                                JSONObject jsonObjectEnrollmentMsg = jsonObjectDifferentialPremium.getJSONObject("isEnrollmentMsg");

                                premiumSummary.setEnrollmentMessage(jsonObjectEnrollmentMsg.getString("Msg"));
                            }

                        }

                    }
                }
            } else {
                // A null or "Network Error" reply fails with responseMessage left unchanged.
                status = "Failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception ex) {
            ex.printStackTrace();
            status = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Serialises each chosen row with the key names the proceed method expects, stripping commas
     * from every value.
     */
    private JSONArray buildTopupDetails(ArrayList<Coverage> list) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                // The same benefit category id goes into every row.
                object.put("banCat_id", "" + benefitCategoryId);
                // Each getter is dereferenced before the "" + applies, so a null field throws
                // NullPointerException. This method does not catch it, and sendTopupProceed's
                // catch turns it into a failure. Rows made by addCoverage hold the text "null"
                // instead of null.
                object.put("SumInsured", "" + list.get(i).getSumInsured().replace(",", ""));
                object.put("Sum_Ins_NameDisplay", "" + list.get(i).getDisplayName().replace(",", ""));
                object.put("FCLSumInsured", "" + list.get(i).getFclSumInsured().replace(",", ""));
                object.put("AbvFCLSumInsured", "" + list.get(i).getAboveFclSumInsured().replace(",", ""));
                object.put("TillFCLCompPremium", "" + list.get(i).getTillFclCompPremium().replace(",", ""));
                object.put("TillFCLPremium", "" + list.get(i).getTillFclPremium().replace(",", ""));
                object.put("AbvFCLCompPremium", "" + list.get(i).getAboveFclCompPremium().replace(",", ""));
                object.put("AbvFCLPremium", "" + list.get(i).getAboveFclPremium().replace(",", ""));
                object.put("SIType", "" + list.get(i).getSiType().replace(",", ""));
                object.put("MultipalVal", "" + list.get(i).getMultipleValue().replace(",", ""));
                object.put("Type", "" + list.get(i).getType().replace(",", ""));
                array.put(object);
            }
        } catch (JSONException e) {
            // On a JSONException, the rows serialised so far are still returned.
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Runs sendTopupProceed behind a modal progress dialog and then routes the user based on
     * status and the nominee rules.
     */
    public class ProceedTask extends AsyncTask<Object, Object, Object> {

        /**
         * Created when the proceed button is pressed, while the fragment is attached.
         */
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
        protected Object doInBackground(Object... arg0) {

            // The request and parsing stay off the main thread. The results come back through
            // fields read in onPostExecute.
            sendTopupProceed();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the fragment is still attached.
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Success opens GtlEnrollmentActivity with the parsed summary. The route and the
            // POSITION value depend on the two nominee flags.
            if (status.equalsIgnoreCase("SUCCESS")) {
                // nomineeFlag stays "" when the load reply had no NomineeFlag block, so that case
                // takes the last route.
                if (nomineeFlag.equalsIgnoreCase("Y")) {
                    // Reached only when nomineeFlag is "Y", which means the same load block also
                    // created nominee.
                    if (nominee.getNomineeFormMandatoryFlag().equalsIgnoreCase("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD", policyDetails);
                        bundle.putSerializable("nominee", nominee);
                        bundle.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                        bundle.putSerializable("Summary", premiumSummary);
                        bundle.putSerializable("underwritingflag", underwritingFlag);
                        bundle.putSerializable("TaxDetails", Coverage.taxDetailsList);
                        bundle.putSerializable("GtlUnderwriting", Coverage.underwritingList);
                        bundle.putString("ReadDataForBase", baseData);
                        bundle.putString("EnrolmentContentLabel", enrolmentContentLabel);
                        // Only this route passes the nominee object and POSITION 4; the other two
                        // pass 3.
                        bundle.putInt("POSITION", 4);
                        Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD", policyDetails);
                        bundle.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                        bundle.putSerializable("Summary", premiumSummary);
                        bundle.putSerializable("TaxDetails", Coverage.taxDetailsList);
                        bundle.putSerializable("underwritingflag", underwritingFlag);
                        bundle.putSerializable("GtlUnderwriting", Coverage.underwritingList);
                        bundle.putString("ReadDataForBase", baseData);
                        bundle.putString("EnrolmentContentLabel", enrolmentContentLabel);
                        // Nominee flag "Y" with a non-mandatory form: the same extras except the
                        // nominee object.
                        bundle.putInt("POSITION", 3);
                        Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    }
                } else {

                    // No nominee flag: the same extras as the route before, with the underwriting
                    // flag written twice under one key.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", policyDetails);
                    bundle.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                    bundle.putSerializable("Summary", premiumSummary);
                    bundle.putSerializable("underwritingflag", underwritingFlag);
                    bundle.putSerializable("TaxDetails", Coverage.taxDetailsList);
                    bundle.putSerializable("underwritingflag", underwritingFlag);
                    bundle.putSerializable("GtlUnderwriting", Coverage.underwritingList);
                    bundle.putString("ReadDataForBase", baseData);
                    bundle.putString("EnrolmentContentLabel", enrolmentContentLabel);
                    bundle.putInt("POSITION", 3);
                    Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    // finishAffinity also finishes the activities below this one in the task that
                    // share its affinity. Only this route calls it.
                    getActivity().finishAffinity();
                }
            } else {
                // Same failure handling as the load: ordinary errors go to the banner, and the two
                // session messages log the user out.
                if (!responseMessage.contentEquals("Illigle Access.") && !responseMessage.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    txtError.setText("" + responseMessage);
                    startErrorHideTimer();

                } else {
                    // Clears the verified flag on the first member record before returning to
                    // DemoActivity.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Asks for confirmation and, on OK, returns the chosen row at position to its option list. It
     * then removes the row from the chosen list and rebuilds that type's spinner. The position is
     * captured when the dialog opens and used when OK is pressed, so it must still index the same
     * row then.
     */
    public void confirmDeleteCoverage(final int position, final String coverage) {
        try {

            // A standard AlertDialog built on the activity. Cancel closes it without changes.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage("Selected record would be permanently deleted from our system. Please click OK to confirm.")
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    SumInsuredAdapter.notifyDataSetChanged();

                                    // Only the branch whose literal matches the coverage argument
                                    // runs. The callers pass the same four literals.
                                    if (coverage.equalsIgnoreCase("Topup Sum Assured")) {

                                        Coverage scl = new Coverage();
                                        scl.setDisplayName("" + Coverage.selectedCoverageList.get(position).getDisplayName());
                                        scl.setSumInsured("" + Coverage.selectedCoverageList.get(position).getSumInsured());
                                        scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(position).getSumInsuredId());
                                        scl.setTypeName("Topup Sum Assured");
                                        // The row's total premium is stored as the option's
                                        // premium, so picking it again later restores the same
                                        // amount through the selection listener.
                                        scl.setPremium("" + Coverage.selectedCoverageList.get(position).getTotalPremium());
                                        // These fields are copied without "" +, so a null stays
                                        // null here, unlike in addCoverage.
                                        scl.setFclSumInsured(Coverage.selectedCoverageList.get(position).getFclSumInsured());
                                        scl.setAboveFclSumInsured(Coverage.selectedCoverageList.get(position).getAboveFclSumInsured());
                                        scl.setTillFclCompPremium(Coverage.selectedCoverageList.get(position).getTillFclCompPremium());
                                        scl.setTillFclPremium(Coverage.selectedCoverageList.get(position).getTillFclPremium());
                                        scl.setAboveFclCompPremium(Coverage.selectedCoverageList.get(position).getAboveFclCompPremium());
                                        scl.setAboveFclPremium(Coverage.selectedCoverageList.get(position).getAboveFclPremium());
                                        scl.setSiType(Coverage.selectedCoverageList.get(position).getSiType());
                                        scl.setMultipleValue(Coverage.selectedCoverageList.get(position).getMultipleValue());
                                        scl.setType(Coverage.selectedCoverageList.get(position).getType());
                                        // The returned option is appended at the end of the list,
                                        // after the placeholder and the remaining options.
                                        Coverage.topupList.add(scl);
                                        Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                        Coverage.previousCoverageList.size();
                                        // The row is removed from the chosen list after its values
                                        // have been copied.
                                        Coverage.selectedCoverageList.remove(position);

                                        // The section is shown again, because addCoverage may have
                                        // hidden it when only the placeholder was left.
                                        topupLayout.setVisibility(View.VISIBLE);

                                        // The labels are rebuilt from scratch so that they stay
                                        // index-aligned with topupList.
                                        topupSpinnerItems.clear();

                                        for (int i = 0; i < Coverage.topupList.size(); i++) {
                                            if (Coverage.topupList.get(i).getDisplayName() != null && !Coverage.topupList.get(i).getDisplayName().equalsIgnoreCase("")) {
                                                topupSpinnerItems.add("  " + Coverage.topupList.get(i).getDisplayName());
                                            } else {
                                                topupSpinnerItems.add("  " + Coverage.topupList.get(i).getSumInsured());
                                            }
                                        }

                                        // A new adapter replaces the old one, and the spinner
                                        // selection restarts from its first row.
                                        topupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                                                topupSpinnerItems);
                                        topupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        topupSpinner.setAdapter(topupAdapter);
                                        topupAdapter.notifyDataSetChanged();

                                        // With more than the placeholder present, the button loses
                                        // its "UPDATE" text and gets back its add drawable, chosen
                                        // by the same ES test as applyTheme.
                                        if (Coverage.topupList.size() > 1) {
                                            addTopupButton.setText("");
                                            if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
                                                addTopupButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));

                                            } else {
                                                addTopupButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
                                            }
                                        }

                                    }

                                    // Critical illness return path. It also re-shows the combined
                                    // section, which may have been hidden when all three rider
                                    // lists held only the placeholder.
                                    if (coverage.equalsIgnoreCase("Critical Illness Sum Assured")) {

                                        Coverage scl = new Coverage();
                                        scl.setDisplayName("" + Coverage.selectedCoverageList.get(position).getDisplayName());
                                        scl.setSumInsured("" + Coverage.selectedCoverageList.get(position).getSumInsured());
                                        scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(position).getSumInsuredId());
                                        scl.setTypeName("Critical Illness Sum Assured");
                                        scl.setPremium("" + Coverage.selectedCoverageList.get(position).getTotalPremium());
                                        scl.setFclSumInsured(Coverage.selectedCoverageList.get(position).getFclSumInsured());
                                        scl.setAboveFclSumInsured(Coverage.selectedCoverageList.get(position).getAboveFclSumInsured());
                                        scl.setTillFclCompPremium(Coverage.selectedCoverageList.get(position).getTillFclCompPremium());
                                        scl.setTillFclPremium(Coverage.selectedCoverageList.get(position).getTillFclPremium());
                                        scl.setAboveFclCompPremium(Coverage.selectedCoverageList.get(position).getAboveFclCompPremium());
                                        scl.setAboveFclPremium(Coverage.selectedCoverageList.get(position).getAboveFclPremium());
                                        scl.setSiType(Coverage.selectedCoverageList.get(position).getSiType());
                                        scl.setMultipleValue(Coverage.selectedCoverageList.get(position).getMultipleValue());
                                        scl.setType(Coverage.selectedCoverageList.get(position).getType());
                                        Coverage.criticalList.add(scl);
                                        Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                        // The copied row is removed from the chosen list at the
                                        // same position.
                                        Coverage.selectedCoverageList.remove(position);

                                        // Both the combined section and the critical illness
                                        // section are shown again before the spinner is rebuilt.
                                        additionalLayout.setVisibility(View.VISIBLE);
                                        criticalLayout.setVisibility(View.VISIBLE);
                                        criticalSpinnerItems.clear();

                                        for (int i = 0; i < Coverage.criticalList.size(); i++) {
                                            if (Coverage.criticalList.get(i).getDisplayName() != null && !Coverage.criticalList.get(i).getDisplayName().equalsIgnoreCase("")) {
                                                criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getDisplayName());
                                            } else {
                                                criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getSumInsured());
                                            }
                                        }

                                        criticalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                                                criticalSpinnerItems);
                                        criticalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        criticalSpinner.setAdapter(criticalAdapter);
                                        criticalAdapter.notifyDataSetChanged();

                                        if (Coverage.criticalList.size() > 1) {
                                            addCriticalButton.setText("");
                                            if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
                                                addCriticalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));

                                            } else {
                                                addCriticalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
                                            }
                                        }
                                    }

                                    // Terminal illness return path, with the same copy and remove
                                    // steps.
                                    if (coverage.equalsIgnoreCase("Terminal Illness Sum Assured")) {

                                        Coverage scl = new Coverage();
                                        scl.setDisplayName("" + Coverage.selectedCoverageList.get(position).getDisplayName());
                                        scl.setSumInsured("" + Coverage.selectedCoverageList.get(position).getSumInsured());
                                        scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(position).getSumInsuredId());
                                        scl.setTypeName("Terminal Illness Sum Assured");
                                        scl.setPremium("" + Coverage.selectedCoverageList.get(position).getTotalPremium());
                                        scl.setFclSumInsured(Coverage.selectedCoverageList.get(position).getFclSumInsured());
                                        scl.setAboveFclSumInsured(Coverage.selectedCoverageList.get(position).getAboveFclSumInsured());
                                        scl.setTillFclCompPremium(Coverage.selectedCoverageList.get(position).getTillFclCompPremium());
                                        scl.setTillFclPremium(Coverage.selectedCoverageList.get(position).getTillFclPremium());
                                        scl.setAboveFclCompPremium(Coverage.selectedCoverageList.get(position).getAboveFclCompPremium());
                                        scl.setAboveFclPremium(Coverage.selectedCoverageList.get(position).getAboveFclPremium());
                                        scl.setSiType(Coverage.selectedCoverageList.get(position).getSiType());
                                        scl.setMultipleValue(Coverage.selectedCoverageList.get(position).getMultipleValue());
                                        scl.setType(Coverage.selectedCoverageList.get(position).getType());
                                        Coverage.terminalList.add(scl);
                                        Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                        Coverage.selectedCoverageList.remove(position);

                                        terminalLayout.setVisibility(View.VISIBLE);
                                        additionalLayout.setVisibility(View.VISIBLE);
                                        terminalSpinnerItems.clear();

                                        // Here the labels always use the sum insured, while the
                                        // load and addCoverage prefer the display name.
                                        for (int i = 0; i < Coverage.terminalList.size(); i++) {
                                            terminalSpinnerItems.add("  " + Coverage.terminalList.get(i).getSumInsured());
                                        }

                                        terminalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                                                terminalSpinnerItems);
                                        terminalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        terminalSpinner.setAdapter(terminalAdapter);
                                        terminalAdapter.notifyDataSetChanged();

                                        // The add drawable is restored whenever an option besides
                                        // the placeholder is available again.
                                        if (Coverage.terminalList.size() > 1) {
                                            addTerminalButton.setText("");
                                            if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
                                                addTerminalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));

                                            } else {
                                                addTerminalButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
                                            }
                                        }
                                    }

                                    // Accident rider return path. The copy and removal match the
                                    // other three.
                                    if (coverage.equalsIgnoreCase("Accident Rider Sum Assured")) {

                                        Coverage scl = new Coverage();
                                        scl.setDisplayName("" + Coverage.selectedCoverageList.get(position).getDisplayName());
                                        scl.setSumInsured("" + Coverage.selectedCoverageList.get(position).getSumInsured());
                                        scl.setSumInsuredId("" + Coverage.selectedCoverageList.get(position).getSumInsuredId());
                                        scl.setTypeName("Accident Rider Sum Assured");
                                        scl.setPremium("" + Coverage.selectedCoverageList.get(position).getTotalPremium());
                                        scl.setFclSumInsured(Coverage.selectedCoverageList.get(position).getFclSumInsured());
                                        scl.setAboveFclSumInsured(Coverage.selectedCoverageList.get(position).getAboveFclSumInsured());
                                        scl.setTillFclCompPremium(Coverage.selectedCoverageList.get(position).getTillFclCompPremium());
                                        scl.setTillFclPremium(Coverage.selectedCoverageList.get(position).getTillFclPremium());
                                        scl.setAboveFclCompPremium(Coverage.selectedCoverageList.get(position).getAboveFclCompPremium());
                                        scl.setAboveFclPremium(Coverage.selectedCoverageList.get(position).getAboveFclPremium());
                                        scl.setSiType(Coverage.selectedCoverageList.get(position).getSiType());
                                        scl.setMultipleValue(Coverage.selectedCoverageList.get(position).getMultipleValue());
                                        scl.setType(Coverage.selectedCoverageList.get(position).getType());
                                        Coverage.accidentList.add(scl);
                                        Coverage.previousCoverageList = Coverage.selectedCoverageList;
                                        Coverage.selectedCoverageList.remove(position);

                                        accidentSpinnerItems.clear();

                                        for (int i = 0; i < Coverage.accidentList.size(); i++) {
                                            if (Coverage.accidentList.get(i).getDisplayName() != null && !Coverage.accidentList.get(i).getDisplayName().equalsIgnoreCase("")) {
                                                accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getDisplayName());
                                            } else {
                                                accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getSumInsured());
                                            }
                                        }

                                        accidentAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext,
                                                accidentSpinnerItems);
                                        accidentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        // The sections are made visible before the new adapter is
                                        // set on the spinner.
                                        additionalLayout.setVisibility(View.VISIBLE);
                                        accidentRiderLayout.setVisibility(View.VISIBLE);
                                        accidentRiderSpinner.setAdapter(accidentAdapter);
                                        accidentAdapter.notifyDataSetChanged();

                                        // Resets the accident button from "UPDATE" to the
                                        // product's add drawable.
                                        if (Coverage.accidentList.size() > 1) {
                                            addAccidentRiderButton.setText("");
                                            if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
                                                addAccidentRiderButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));

                                            } else {
                                                addAccidentRiderButton.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
                                            }
                                        }
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            // show() builds and displays the dialog at once. The OK listener runs later on the
            // main thread.
            alertDialogBuilder.show();

        } catch (Exception e) {
            // If building the dialog throws, only the stack trace is printed and no dialog
            // appears.
            e.printStackTrace();

        }
    }

    /**
     * Shows a full-screen overlay behind the info cards. It is built without focus and then set
     * non-touchable, and it is kept in popwindow so the card's close button can dismiss it.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fadepopup, null);
        // MATCH_PARENT in both directions makes the overlay cover the whole window.
        popwindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        // The inflated layout is also the anchor, so the overlay is placed at the window's
        // top-left corner.
        popwindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        popwindow.setOutsideTouchable(false);
        popwindow.setTouchable(false);
        // Returned for callers that want the window, though the info buttons ignore the result.
        return popwindow;
    }

    /**
     * Shows the critical illness description in a centred card. The card's close button also
     * dismisses the overlay, so showFadePopup must have run first.
     */
    public void showCriticalInfoPopup() {
        // Logs only when the debug flag equals "true", ignoring case.
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            Log.e("test", "inside critical illness popup");
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_info, null);

        popupInfoText = (TextView) popupView.findViewById(R.id.tvpopupinfo);
        close = (ImageView) popupView.findViewById(R.id.close);

        // Created focusable, then switched to non-focusable and updated after being shown.
        popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupwindow.setFocusable(false);
        popupwindow.update();
        popupInfoText.setText("Critical illness insurance or critical illness cover is an insurance product, where the insurer is contracted to typically make a lump sum cash payment if the policyholder is diagnosed with one of the critical illnesses listed in the insurance policy.");

        // The close listener dismisses whatever the two fields hold when it is tapped, which is
        // the latest card and the latest overlay.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindow.dismiss();
                popwindow.dismiss();
            }
        });

    }

    /**
     * Terminal illness info card, built like the critical illness one. Its logging depends on
     * searchLabel instead of the debug flag.
     */
    public void showTerminalInfoPopup() {
        // Logs only when the search label text equals "true", ignoring case.
        if (searchLabel.equalsIgnoreCase("true")) {
            Log.e("test", "inside terminal illness popup");
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_info, null);

        popupInfoText = (TextView) popupView.findViewById(R.id.tvpopupinfo);
        close = (ImageView) popupView.findViewById(R.id.close);

        // Replaces popupwindow, so a later close acts on this card.
        popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupwindow.setFocusable(false);
        popupwindow.update();
        popupInfoText.setText("Terminal illness is a medical term commonly used to refer to a disease that will result in the death of the patient regardless of any treatment intervention.");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindow.dismiss();
                popwindow.dismiss();
            }
        });

    }

    /**
     * Accident rider info card, built the same way as the other two.
     */
    public void showAccidentInfoPopup() {
        if (searchLabel.equalsIgnoreCase("true")) {
            Log.e("test", "inside accidental illness popup");
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_info, null);

        popupInfoText = (TextView) popupView.findViewById(R.id.tvpopupinfo);
        close = (ImageView) popupView.findViewById(R.id.close);

        // Centred card of full width and content height over the overlay.
        popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupwindow.setFocusable(false);
        popupwindow.update();
        popupInfoText.setText("Accidental death and dismemberment is a policy that pays benefits to the beneficiary if the cause of death is an accident. This is a limited form of life insurance which is generally less expensive.");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupwindow.dismiss();
                popwindow.dismiss();
            }
        });
    }

    /**
     * Adds one chosen row and updates everything that depends on it. The row is appended to
     * Coverage.selectedCoverageList, the picked option is removed from its type's list, that
     * spinner and its button state are rebuilt, and a new chosen-list adapter is created.
     */
    public void addCoverage(String coverageType, String sumInsured, String displayName, String sumInsuredId,
                            String premium, String siType, String fclSumInsured, String aboveFclSumInsured,
                            String tillFclCompPremium, String tillFclPremium, String aboveFclCompPremium,
                            String aboveFclPremium, String multipleValue, String type) {
        // Every value is prefixed with "", so a null argument is stored as the text "null" and
        // never as null.
        Coverage scl = new Coverage();
        scl.setDisplayName("" + displayName);
        scl.setSumInsured("" + sumInsured);
        scl.setSumInsuredId("" + sumInsuredId);
        scl.setTypeName("" + coverageType);
        // The option's premium becomes the row's total premium, which is the field the totals add
        // up.
        scl.setTotalPremium("" + premium);
        scl.setSiType("" + siType);
        scl.setFclSumInsured("" + fclSumInsured);
        scl.setAboveFclSumInsured("" + aboveFclSumInsured);
        scl.setTillFclCompPremium("" + tillFclCompPremium);
        scl.setTillFclPremium("" + tillFclPremium);
        scl.setAboveFclCompPremium("" + aboveFclCompPremium);
        scl.setAboveFclPremium("" + aboveFclPremium);
        scl.setMultipleValue("" + multipleValue);
        scl.setType("" + type);
        // The new row goes at the end, after the base row and any earlier picks.
        Coverage.selectedCoverageList.add(scl);

        // The four type strings differ, so at most one branch runs.
        if (coverageType.equalsIgnoreCase("Topup Sum Assured")) {
            if (Coverage.topupList.size() > 1) {
                // Removes the picked option by the listener's position. For example, ["Select", A,
                // B] at position 2 leaves ["Select", A].
                Coverage.topupList.remove(topupPosition);
            }
            // Labels are rebuilt to stay index-aligned with the reduced list.
            topupSpinnerItems.clear();
            for (int i = 0; i < Coverage.topupList.size(); i++) {
                if (Coverage.topupList.get(i).getDisplayName() != null && !Coverage.topupList.get(i).getDisplayName().equalsIgnoreCase("")) {
                    topupSpinnerItems.add("  " + Coverage.topupList.get(i).getDisplayName());
                } else {
                    topupSpinnerItems.add("  " + Coverage.topupList.get(i).getSumInsured());
                }
            }
            // A new adapter resets the spinner to its first row, the placeholder.
            topupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext, topupSpinnerItems);
            topupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            topupSpinner.setAdapter(topupAdapter);
            // Continuing the example, ["Select", A] still has an option, so the button reads
            // "UPDATE". Adding A next leaves ["Select"], which hides the section below.
            if (Coverage.topupList.size() > 1) {
                addTopupButton.setText("UPDATE");
                addTopupButton.setBackground(null);
            }
            // Only the placeholder remains, so the section is hidden.
            if (Coverage.topupList.size() == 1) {
                topupLayout.setVisibility(View.GONE);
            }
        }
        // Critical illness branch, with the same remove, relabel, rebuild and visibility steps as
        // the top-up branch.
        if (coverageType.equalsIgnoreCase("Critical Illness Sum Assured")) {
            if (Coverage.criticalList.size() > 1) {
                Coverage.criticalList.remove(criticalPosition);
            }
            criticalSpinnerItems.clear();
            for (int i = 0; i < Coverage.criticalList.size(); i++) {
                if (Coverage.criticalList.get(i).getDisplayName() != null && !Coverage.criticalList.get(i).getDisplayName().equalsIgnoreCase("")) {
                    criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getDisplayName());
                } else {
                    criticalSpinnerItems.add("  " + Coverage.criticalList.get(i).getSumInsured());
                }
            }
            criticalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext, criticalSpinnerItems);
            criticalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            criticalSpinner.setAdapter(criticalAdapter);
            if (Coverage.criticalList.size() > 1) {
                addCriticalButton.setText("UPDATE");
                addCriticalButton.setBackground(null);
            }
            if (Coverage.criticalList.size() == 1) {
                criticalLayout.setVisibility(View.GONE);
            }
        }
        // Terminal illness branch. Its labels follow the display-name-first rule.
        if (coverageType.equalsIgnoreCase("Terminal Illness Sum Assured")) {
            if (Coverage.terminalList.size() > 1) {
                Coverage.terminalList.remove(terminalPosition);
            }
            terminalSpinnerItems.clear();
            for (int i = 0; i < Coverage.terminalList.size(); i++) {
                if (Coverage.terminalList.get(i).getDisplayName() != null && !Coverage.terminalList.get(i).getDisplayName().equalsIgnoreCase("")) {
                    terminalSpinnerItems.add("  " + Coverage.terminalList.get(i).getDisplayName());
                } else {
                    terminalSpinnerItems.add("  " + Coverage.terminalList.get(i).getSumInsured());
                }
            }
            terminalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext, terminalSpinnerItems);
            terminalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            terminalSpinner.setAdapter(terminalAdapter);
            if (Coverage.terminalList.size() > 1) {
                addTerminalButton.setText("UPDATE");
                addTerminalButton.setBackground(null);
            }
            if (Coverage.terminalList.size() == 1) {
                terminalLayout.setVisibility(View.GONE);
            }
        }
        // Accident rider branch, removing the option at accidentPosition.
        if (coverageType.equalsIgnoreCase("Accident Rider Sum Assured")) {
            if (Coverage.accidentList.size() > 1) {
                Coverage.accidentList.remove(accidentPosition);
            }
            accidentSpinnerItems.clear();
            for (int i = 0; i < Coverage.accidentList.size(); i++) {
                if (Coverage.accidentList.get(i).getDisplayName() != null && !Coverage.accidentList.get(i).getDisplayName().equalsIgnoreCase("")) {
                    accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getDisplayName());
                } else {
                    accidentSpinnerItems.add("  " + Coverage.accidentList.get(i).getSumInsured());
                }
            }
            accidentAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext, accidentSpinnerItems);
            accidentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accidentRiderSpinner.setAdapter(accidentAdapter);
            if (Coverage.accidentList.size() > 1) {
                addAccidentRiderButton.setText("UPDATE");
                addAccidentRiderButton.setBackground(null);
            }
            if (Coverage.accidentList.size() == 1) {
                accidentRiderLayout.setVisibility(View.GONE);
            }
        }
        // Hides the combined section once all three rider lists are down to the placeholder.
        if (Coverage.criticalList.size() == 1 && Coverage.terminalList.size() == 1 && Coverage.accidentList.size() == 1) {
            additionalLayout.setVisibility(View.GONE);
        }

        // A new adapter is built for each add. Its callback handles the same action codes as the
        // one set during the load, with its own way of totalling.
        SumInsuredAdapter = new SumInsuredAdapter(Coverage.selectedCoverageList, Coverage.taxDetailsList, getActivity(), sumInsuredDetails, productCode, new ByteIntListener() {
            @Override
            public void onByteEvent(final byte action, final int position) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Action 0 copies the detail row into chosen row 0 and totals the rows.
                        if (action == 0) {
                            Coverage.selectedCoverageList.get(0).setDisplayName(sumInsuredDetails.get(position).getDisplayName());
                            Coverage.selectedCoverageList.get(0).setSumInsured(sumInsuredDetails.get(position).getSumInsured());
                            Coverage.selectedCoverageList.get(0).setSumInsuredId(sumInsuredDetails.get(position).getSumInsuredId());
                            Coverage.selectedCoverageList.get(0).setTotalPremium(sumInsuredDetails.get(position).getPremium());
                            Coverage.selectedCoverageList.get(0).setFclSumInsured(sumInsuredDetails.get(position).getFclSumInsured());
                            Coverage.selectedCoverageList.get(0).setAboveFclSumInsured(sumInsuredDetails.get(position).getAboveFclSumInsured());
                            Coverage.selectedCoverageList.get(0).setTillFclCompPremium(sumInsuredDetails.get(position).getTillFclCompPremium());
                            Coverage.selectedCoverageList.get(0).setTillFclPremium(sumInsuredDetails.get(position).getTillFclPremium());
                            Coverage.selectedCoverageList.get(0).setAboveFclCompPremium(sumInsuredDetails.get(position).getAboveFclCompPremium());
                            Coverage.selectedCoverageList.get(0).setAboveFclPremium(sumInsuredDetails.get(position).getAboveFclPremium());
                            Coverage.selectedCoverageList.get(0).setSelectedPosition(position);
                            Coverage.selectedCoverageList.get(0).setType(sumInsuredDetails.get(position).getType());
                            Coverage.selectedCoverageList.get(0).setMultipleValue(sumInsuredDetails.get(position).getMultipleValue());
                            Coverage.selectedCoverageList.get(0).setMultipleValue(sumInsuredDetails.get(position).getMultipleValue());
                            SumInsuredAdapter.notifyDataSetChanged();
                            // This sum has no null check, so a null premium becomes "null", which
                            // Double.parseDouble rejects with NumberFormatException.
                            totalPremium = 0;
                            for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                totalPremium += Double.parseDouble("" + Coverage.selectedCoverageList.get(i).getTotalPremium());
                            }
                            // Only the final total is rounded to two decimals. For example,
                            // "1200.456" plus "300.1" gives 1500.556, which formats as "1500.56".
                            String formattedTotalPremium = String.format(Locale.US, "%.2f", totalPremium);
                            if (totalPremium <= 0) {
                                totalPremiumLayout.setVisibility(View.GONE);
                            } else {
                                totalPremiumLayout.setVisibility(View.VISIBLE);
                                double d = Double.parseDouble("" + formattedTotalPremium.replace(",", ""));
                                double roundedValue = (double) Math.round(d);
                                // The text shows d, the two-decimal total, such as "1500.56", so
                                // the amount here is not rounded to whole units.
                                totalPreText.setText(" " + getResources().getString(R.string.RS) + d);
                            }
                        }
                        // Delete requests go to confirmDeleteCoverage by type name, exactly as in
                        // the load's callback.
                        if (action == 1) {
                            if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {
                                confirmDeleteCoverage(position, "Topup Sum Assured");
                            }
                            if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Critical Illness Sum Assured")) {
                                confirmDeleteCoverage(position, "Critical Illness Sum Assured");
                            }
                            if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Terminal Illness Sum Assured")) {
                                confirmDeleteCoverage(position, "Terminal Illness Sum Assured");
                            }
                            if (Coverage.selectedCoverageList.get(position).getTypeName().equalsIgnoreCase("Accident Rider Sum Assured")) {
                                confirmDeleteCoverage(position, "Accident Rider Sum Assured");
                            }
                        }
                        // Action 2 totals the rows again without changing them.
                        if (action == 2) {
                            totalPremium = 0;
                            for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                // Currency prefixes are removed but commas are not, so "Rs. 1,200"
                                // becomes "1,200", which Double.parseDouble rejects.
                                totalPremium += Double.parseDouble("" + Coverage.selectedCoverageList.get(i).getTotalPremium().replace(currencySymbol, "").replace("Rs. ", ""));
                            }
                            String formattedTotalPremium = String.format(Locale.US, "%.2f", totalPremium);
                            if (totalPremium <= 0) {
                                totalPremiumLayout.setVisibility(View.GONE);
                            } else {
                                totalPremiumLayout.setVisibility(View.VISIBLE);
                                double d = Double.parseDouble("" + formattedTotalPremium.replace(",", ""));
                                double roundedValue = (double) Math.round(d);
                                totalPreText.setText(" " + getResources().getString(R.string.RS) + d);
                            }
                        }
                        // Action 3 copies the detail row into row 0 like action 0, without
                        // notifying the adapter.
                        if (action == 3) {
                            Coverage.selectedCoverageList.get(0).setDisplayName(sumInsuredDetails.get(position).getDisplayName());
                            Coverage.selectedCoverageList.get(0).setSumInsured(sumInsuredDetails.get(position).getSumInsured());
                            Coverage.selectedCoverageList.get(0).setSumInsuredId(sumInsuredDetails.get(position).getSumInsuredId());
                            Coverage.selectedCoverageList.get(0).setTotalPremium(sumInsuredDetails.get(position).getPremium());
                            Coverage.selectedCoverageList.get(0).setFclSumInsured(sumInsuredDetails.get(position).getFclSumInsured());
                            Coverage.selectedCoverageList.get(0).setAboveFclSumInsured(sumInsuredDetails.get(position).getAboveFclSumInsured());
                            Coverage.selectedCoverageList.get(0).setTillFclCompPremium(sumInsuredDetails.get(position).getTillFclCompPremium());
                            Coverage.selectedCoverageList.get(0).setTillFclPremium(sumInsuredDetails.get(position).getTillFclPremium());
                            Coverage.selectedCoverageList.get(0).setAboveFclCompPremium(sumInsuredDetails.get(position).getAboveFclCompPremium());
                            Coverage.selectedCoverageList.get(0).setAboveFclPremium(sumInsuredDetails.get(position).getAboveFclPremium());
                            Coverage.selectedCoverageList.get(0).setSelectedPosition(position);
                            Coverage.selectedCoverageList.get(0).setType(sumInsuredDetails.get(position).getType());
                            Coverage.selectedCoverageList.get(0).setMultipleValue(sumInsuredDetails.get(position).getMultipleValue());
                            totalPremium = 0;
                            for (int i = 0; i < Coverage.selectedCoverageList.size(); i++) {
                                // This pass also removes commas and trims, so "Rs. 1,200" becomes
                                // "1200" before parsing.
                                totalPremium += Double.parseDouble("" + Coverage.selectedCoverageList.get(i).getTotalPremium().replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            }
                            String formattedTotalPremium = String.format(Locale.US, "%.2f", totalPremium);
                            if (totalPremium <= 0) {
                                totalPremiumLayout.setVisibility(View.GONE);
                            } else {
                                totalPremiumLayout.setVisibility(View.VISIBLE);
                                double d = Double.parseDouble("" + formattedTotalPremium.replace(",", ""));
                                double roundedValue = (double) Math.round(d);
                                totalPreText.setText(" " + getResources().getString(R.string.RS) + d);
                            }
                        }
                    }
                });
            }
        });
        // The list view switches to the new adapter built over the updated chosen list.
        listViewSumInsured.setAdapter(SumInsuredAdapter);
        SumInsuredAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the sum-insured options and rules for this policy and fills the Coverage lists and
     * fields that onPostExecute turns into the screen. It runs on the worker thread and reports
     * only through status, responseMessage and those fields.
     */
    public void loadSumInsured() {
        try {
            // The session values come from the first member record through these getters: getPolicyHolderId
            // for polHolderID, getClientId for ClientId and getAccessToken for AccesstokenId.
            // allMembers must hold at least one entry, or get(0) throws and the load ends as
            // failed.
            memberHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
            // Same login JSON as the proceed request, built from the values just read.
            String jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + memberHolderId, "" + accessToken, "" + polHolderId});
            // The endpoint comes from AppUtils and is passed to a new SoapClient.
            String strEndPoint = AppUtils.getServiceUrl(getActivity());
            // Unlike the proceed call, there is no TopUpDtl parameter; names and values are still
            // paired by index.
            String[] proc = {"JsonString", "Key", "IMEINO"};
            String[] val = {"" + jsonString, AppConstants.SERVICE_KEY, "292092"};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetGTLSumInsured";
            serviceRequest.paramNames = proc;
            serviceRequest.paramValues = val;
            serviceRequest.requestType = 0;
            // Blocking call, which is why this method has to run in doInBackground.
            responseMessage = new SoapClient(strEndPoint).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "GetGTLSumInsured details  Response" + responseMessage);
            }
            // Same three-way split as in sendTopupProceed: no usable reply, an error object, or a
            // JSON array of sections.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                // The error object's first errormessage replaces the raw reply as the text to
                // show.
                if (responseMessage.contains("requeststatus")) {
                    JSONArray array = new JSONObject(responseMessage).getJSONArray("requeststatus");
                    status = "Falied";
                    responseMessage = array.getJSONObject(0).getString("errormessage");
                } else {
                    // Set before parsing; a later exception overrides it with "Failed".
                    status = "SUCCESS";
                    // All shared Coverage lists are replaced before parsing, so options
                    // and selections from an earlier load do not carry over. The lists are static,
                    // so other screens that read them see the new data.
                    Coverage.topupList = new ArrayList<>();
                    Coverage.topupBackupList = new ArrayList<>();
                    Coverage.criticalList = new ArrayList<>();
                    Coverage.criticalBackupList = new ArrayList<>();
                    Coverage.accidentList = new ArrayList<>();
                    Coverage.accidentBackupList = new ArrayList<>();
                    Coverage.terminalList = new ArrayList<>();
                    Coverage.terminalBackupList = new ArrayList<>();
                    Coverage.selectedCoverageList = new ArrayList<>();
                    Coverage.previousCoverageList = new ArrayList<>();
                    Coverage.taxDetailsList = new ArrayList<>();
                    Coverage.underwritingList = new ArrayList<>();
                    Coverage.confirmMessageList = new ArrayList<>();
                    // Detail rows are rebuilt together with the static lists.
                    sumInsuredDetails = new ArrayList<>();
                    // All sections are read from the first element of the reply array.
                    JSONObject jsonObject0 = new JSONArray(responseMessage).getJSONObject(0);
                    // Decoded from Base64 as UTF-8 for the read button. The field stays "" when
                    // the key is missing.
                    if (jsonObject0.has("ReadGTLDataBase")) {
                        baseData = jsonObject0.getJSONObject("ReadGTLDataBase").getString("ReadData_Base");
                        byte[] data = Base64.decode(baseData, Base64.DEFAULT);
                        baseData = new String(data, "UTF-8");
                    }
                    // Top-up reading text, decoded the same way as the base text.
                    if (jsonObject0.has("ReadGTLtopup")) {
                        topupData = jsonObject0.getJSONObject("ReadGTLtopup").getString("ReadData_topup");
                        byte[] data = Base64.decode(topupData, Base64.DEFAULT);
                        topupData = new String(data, "UTF-8");
                    }
                    // One Coverage object collects the six tax values. The loop adds that same
                    // object once per key, so every entry in taxDetailsList refers to it.
                    if (jsonObject0.has("TaxDetails")) {
                        Coverage taxDetail = new Coverage();
                        JSONObject jsonTaxDetails = jsonObject0.getJSONObject("TaxDetails");
                        for (int i = 0; i < jsonTaxDetails.length(); i++) {
                            // All six keys are required. A missing one throws, and the whole load
                            // fails with the generic message.
                            taxDetail.setBaseTax(jsonTaxDetails.getString("basetax"));
                            taxDetail.setTopupTax(jsonTaxDetails.getString("tpuptax"));
                            taxDetail.setCriticalIllnessTax(jsonTaxDetails.getString("citax"));
                            taxDetail.setTerminalIllnessTax(jsonTaxDetails.getString("titax"));
                            taxDetail.setAccidentRiderTax(jsonTaxDetails.getString("artax"));
                            taxDetail.setSiTax(jsonTaxDetails.getString("sitax"));
                            Coverage.taxDetailsList.add(taxDetail);
                        }
                    }
                    // Runs before onPostExecute, so a label from the reply wins over the one from
                    // the arguments.
                    if (jsonObject0.has("GTLEnrolmentContent")) {
                        enrolmentContentLabel = jsonObject0.getJSONObject("GTLEnrolmentContent").getString("EnrolmentContentLabel");
                    }
                    // Each base row becomes one chosen row, and its nested detail rows are
                    // appended to the flat sumInsuredDetails list that the adapter callbacks
                    // index.
                    if (jsonObject0.has("BaseSumInsured")) {
                        JSONObject jsonBaseSumInsured = jsonObject0.getJSONObject("BaseSumInsured");
                        ArrayList<Coverage> list = new ArrayList<>();
                        // Rows are read as "No1" to "N", N being the key count. A gap throws, and
                        // the load fails.
                        for (int i = 1; i <= jsonBaseSumInsured.length(); i++) {
                            Coverage scl = new Coverage();
                            JSONObject jsonBase = jsonBaseSumInsured.getJSONObject("No" + i);
                            if (jsonBase.has("Sum_Ins_NameDisplay")) {
                                scl.setDisplayName(jsonBase.getString("Sum_Ins_NameDisplay"));
                            } else {
                                scl.setDisplayName("");
                            }
                            // Amounts are stripped of currency text and commas. For example, "Rs.
                            // 5,00,000" becomes "500000".
                            scl.setSumInsured(jsonBase.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setSumInsuredId(jsonBase.getString("SumInsuredId").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setFclSumInsured(jsonBase.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setAboveFclSumInsured(jsonBase.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setType(jsonBase.getString("Type").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setTypeName(jsonBase.getString("TypeName").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setAboveFclPremium(jsonBase.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setAboveFclCompPremium(jsonBase.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setTillFclPremium(jsonBase.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setTillFclCompPremium(jsonBase.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setSiType(jsonBase.getString("SIType").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setMultipleValue(jsonBase.getString("MultipalVal").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            // The base row's price goes into total premium, the field the totals
                            // and the proceed rows read.
                            strAmount = jsonBase.getString("TotalPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim();
                            scl.setTotalPremium(strAmount);
                            list.add(scl);
                            // Every base row needs a SumInsuredDtl object; getJSONObject throws
                            // without one.
                            JSONObject jsonSumInsuredDtl = jsonBase.getJSONObject("SumInsuredDtl");
                            // An empty detail object adds no rows and leaves the selected position
                            // unset.
                            if (jsonSumInsuredDtl.length() != 0) {
                                for (int j = 0; j < jsonSumInsuredDtl.length(); j++) {
                                    JSONObject jsonDetail = jsonSumInsuredDtl.getJSONObject("No" + (j + 1));
                                    SumInsuredDetail detail = new SumInsuredDetail();
                                    // isNull covers both a missing key and a JSON null; either one
                                    // gives an empty display name.
                                    if (!jsonDetail.isNull("Sum_Ins_NameDisplay")) {
                                        detail.setDisplayName(jsonDetail.getString("Sum_Ins_NameDisplay").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    } else {
                                        detail.setDisplayName("");
                                    }
                                    detail.setSumInsured(jsonDetail.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    // The id and SI type are kept raw, without stripping.
                                    detail.setSumInsuredId(jsonDetail.getString("SumInsuredId"));
                                    detail.setSiType(jsonDetail.getString("SIType"));
                                    detail.setFclSumInsured(jsonDetail.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setAboveFclSumInsured(jsonDetail.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setTillFclPremium(jsonDetail.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setTillFclCompPremium(jsonDetail.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setAboveFclCompPremium(jsonDetail.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setAboveFclPremium(jsonDetail.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setMultipleValue(jsonDetail.getString("MultipalVal").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setType(jsonDetail.getString("Type").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    detail.setTypeName(jsonDetail.getString("TypeName").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    // The detail premium is stripped but not trimmed; it is set
                                    // twice with the same text.
                                    strAmount = jsonDetail.getString("Premium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "");
                                    Log.e("strbasePremium : ", "" + strAmount);
                                    detail.setPremium(strAmount);
                                    detail.setPremium(jsonDetail.getString("Premium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", ""));
                                    detail.setCategory("Suminsured");
                                    // remember which detail row matches the base sum insured
                                    if (jsonBase.getString("SumInsured").equalsIgnoreCase(jsonDetail.getString("SumInsured"))) {
                                        // The index is counted within this base row's own details.
                                        // For example, details "Rs. 3,00,000" and "Rs. 5,00,000"
                                        // under a base of "Rs. 5,00,000" give 1. The comparison
                                        // uses the raw strings, ignoring case.
                                        scl.setSelectedPosition(j);
                                    }
                                    // Appended in reply order, so indexes run on across base rows
                                    // in this flat list.
                                    sumInsuredDetails.add(detail);
                                }
                            }
                        }
                        // The base rows become the chosen list. Without BaseSumInsured it stays
                        // the empty list made above, and no chosen-list adapter is built.
                        Coverage.selectedCoverageList = list;
                    }
                    // A "Select" row with an empty display name goes first, so index 0 is the
                    // placeholder that the add button rejects.
                    if (jsonObject0.has("TopupSumInsured")) {
                        Coverage selectItem = new Coverage();
                        selectItem.setSumInsured("Select");
                        selectItem.setDisplayName("");
                        selectItem.setSumInsuredId("");
                        selectItem.setPremium("");
                        Coverage.topupList.add(selectItem);
                        JSONObject jsonTopup = jsonObject0.getJSONObject("TopupSumInsured");
                        // Top-up options follow the placeholder in "No1".."N" order.
                        for (int i = 1; i <= jsonTopup.length(); i++) {
                            Coverage scl = new Coverage();
                            JSONObject jsonItem = jsonTopup.getJSONObject("No" + i);
                            if (jsonItem.has("Sum_Ins_NameDisplay")) {
                                scl.setDisplayName(jsonItem.getString("Sum_Ins_NameDisplay"));
                            } else {
                                scl.setDisplayName("");
                            }
                            scl.setSumInsured(jsonItem.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            // The id, type, type name and SI type are kept as sent, without
                            // stripping.
                            scl.setSumInsuredId(jsonItem.getString("SumInsuredId"));
                            scl.setFclSumInsured(jsonItem.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setAboveFclSumInsured(jsonItem.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setType(jsonItem.getString("Type"));
                            scl.setTypeName(jsonItem.getString("TypeName"));
                            scl.setAboveFclPremium(jsonItem.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setAboveFclCompPremium(jsonItem.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setTillFclPremium(jsonItem.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setTillFclCompPremium(jsonItem.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            scl.setSiType(jsonItem.getString("SIType"));
                            scl.setMultipleValue(jsonItem.getString("MultipalVal").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                            strAmount = jsonItem.getString("Premium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "");
                            scl.setPremium(strAmount);
                            Coverage.topupList.add(scl);
                        }
                    }
                    // At most one top-up confirmation message is stored.
                    if (jsonObject0.has("TopUpConfirmMessage")) {
                        JSONObject jsonConfirm = jsonObject0.getJSONObject("TopUpConfirmMessage");
                        Coverage confirm = new Coverage();
                        confirm.setTopupConfirmMessage(jsonConfirm.getString("ConfirmMessage"));
                        Coverage.confirmMessageList.add(confirm);
                    }
                    // A single placeholder object becomes index 0 of all three rider lists.
                    // Without AddnCoverages those lists stay empty.
                    if (jsonObject0.has("AddnCoverages")) {
                        Coverage selectItem = new Coverage();
                        selectItem.setSumInsured("Select");
                        selectItem.setDisplayName("");
                        selectItem.setSumInsuredId("");
                        selectItem.setPremium("");
                        Coverage.criticalList.add(selectItem);
                        Coverage.terminalList.add(selectItem);
                        Coverage.accidentList.add(selectItem);
                        JSONObject jsonAddn = jsonObject0.getJSONObject("AddnCoverages");
                        // Each rider key is optional; an empty object adds only the placeholder.
                        if (jsonAddn.has("CriticalIllness")) {
                            JSONObject jsonCritical = jsonAddn.getJSONObject("CriticalIllness");
                            if (jsonCritical.length() > 0) {
                                for (int i = 1; i <= jsonCritical.length(); i++) {
                                    Coverage scl = new Coverage();
                                    JSONObject jsonItem = jsonCritical.getJSONObject("No" + i);
                                    if (jsonItem.has("Sum_Ins_NameDisplay")) {
                                        scl.setDisplayName(jsonItem.getString("Sum_Ins_NameDisplay"));
                                    } else {
                                        scl.setDisplayName("");
                                    }
                                    scl.setSumInsured(jsonItem.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setSumInsuredId(jsonItem.getString("SumInsuredId"));
                                    scl.setSiType(jsonItem.getString("SIType"));
                                    scl.setFclSumInsured(jsonItem.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclSumInsured(jsonItem.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setTillFclCompPremium(jsonItem.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setTillFclPremium(jsonItem.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclCompPremium(jsonItem.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclPremium(jsonItem.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setMultipleValue(jsonItem.getString("MultipalVal").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setTypeName(jsonItem.getString("TypeName"));
                                    scl.setType(jsonItem.getString("Type"));
                                    // This premium is cleaned differently: "INR " and "Rs." are
                                    // removed, with no trim. For example, "INR 1,250" becomes
                                    // "1250".
                                    strAmount = jsonItem.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", "");
                                    scl.setPremium(strAmount);
                                    Coverage.criticalList.add(scl);
                                }
                            }
                        }
                        // Terminal illness options, read under the key TreminalIllness exactly as
                        // shown.
                        if (jsonAddn.has("TreminalIllness")) {
                            JSONObject jsonTerminal = jsonAddn.getJSONObject("TreminalIllness");
                            if (jsonTerminal.length() > 0) {
                                for (int i = 1; i <= jsonTerminal.length(); i++) {
                                    Coverage scl = new Coverage();
                                    JSONObject jsonItem = jsonTerminal.getJSONObject("No" + i);
                                    if (jsonItem.has("Sum_Ins_NameDisplay")) {
                                        scl.setDisplayName(jsonItem.getString("Sum_Ins_NameDisplay"));
                                    } else {
                                        scl.setDisplayName("");
                                    }
                                    scl.setSumInsured(jsonItem.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setSumInsuredId(jsonItem.getString("SumInsuredId"));
                                    scl.setSiType(jsonItem.getString("SIType"));
                                    scl.setFclSumInsured(jsonItem.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclSumInsured(jsonItem.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setTillFclCompPremium(jsonItem.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setTillFclPremium(jsonItem.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclCompPremium(jsonItem.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    scl.setAboveFclPremium(jsonItem.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim());
                                    // MultipalVal is kept raw here, without stripping.
                                    scl.setMultipleValue(jsonItem.getString("MultipalVal"));
                                    scl.setTypeName(jsonItem.getString("TypeName"));
                                    scl.setType(jsonItem.getString("Type"));
                                    strAmount = jsonItem.getString("Premium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").trim();
                                    scl.setPremium(strAmount);
                                    Coverage.terminalList.add(scl);
                                }
                            }
                        }
                        // Accident rider options, parsed like the others, with "Rs. " removed
                        // twice.
                        if (jsonAddn.has("AccidentRider")) {
                            JSONObject jsonAccident = jsonAddn.getJSONObject("AccidentRider");
                            if (jsonAccident.length() > 0) {
                                for (int i = 1; i <= jsonAccident.length(); i++) {
                                    Coverage scl = new Coverage();
                                    JSONObject jsonItem = jsonAccident.getJSONObject("No" + i);
                                    if (jsonItem.has("Sum_Ins_NameDisplay")) {
                                        scl.setDisplayName(jsonItem.getString("Sum_Ins_NameDisplay"));
                                    } else {
                                        scl.setDisplayName("");
                                    }
                                    scl.setSumInsured(jsonItem.getString("SumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setSumInsuredId(jsonItem.getString("SumInsuredId"));
                                    scl.setSiType(jsonItem.getString("SIType"));
                                    scl.setFclSumInsured(jsonItem.getString("FCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setAboveFclSumInsured(jsonItem.getString("AbvFCLSumInsured").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setTillFclCompPremium(jsonItem.getString("TillFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setTillFclPremium(jsonItem.getString("TillFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setAboveFclCompPremium(jsonItem.getString("AbvFCLCompPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setAboveFclPremium(jsonItem.getString("AbvFCLPremium").replace(currencySymbol, "").replace("Rs. ", "").replace(",", "").replace("Rs. ", "").trim());
                                    scl.setMultipleValue(jsonItem.getString("MultipalVal"));
                                    scl.setTypeName(jsonItem.getString("TypeName"));
                                    scl.setType(jsonItem.getString("Type"));
                                    // The rider premium is stripped of the currency prefix, commas
                                    // and "Rs. ", then trimmed.
                                    strAmount = jsonItem.getString("Premium").replace(currencySymbol, "").replace(",", "").replace("Rs. ", "").trim();
                                    scl.setPremium(strAmount);
                                    Coverage.accidentList.add(scl);
                                }
                            }
                        }
                        // Read from the top-level reply object, but only when AddnCoverages is
                        // also present.
                        if (jsonObject0.has("CriticalConfirmMessage")) {
                            Coverage confirm = new Coverage();
                            confirm.setCriticalConfirmMessage(jsonObject0.getJSONObject("CriticalConfirmMessage").getString("ConfirmMessage"));
                            Coverage.confirmMessageList.size();
                            Coverage.confirmMessageList.add(confirm);
                        }
                    }
                    // Changes the Enrollment held in policyDetails. onPostExecute shows the new
                    // date, and ProceedTask forwards the same object.
                    if (jsonObject0.has("EnrollEndDate")) {
                        JSONObject jsonEndDate = jsonObject0.getJSONObject("EnrollEndDate");
                        policyDetails.setRatingDate("" + jsonEndDate.getString("LastDate"));
                    }
                    // One Coverage object gathers the underwriting values, and the loop adds it
                    // once per key, so every list entry is the same object.
                    if (jsonObject0.has("UnderWriting")) {
                        Coverage underwriting = new Coverage();
                        JSONObject jsonUnderWriting = jsonObject0.getJSONObject("UnderWriting");
                        // All six underwriting keys are required on every pass.
                        for (int i = 0; i < jsonUnderWriting.length(); i++) {
                            underwritingFlag = "" + jsonUnderWriting.getString("UnderWriting");
                            underwriting.setUnderWriting(jsonUnderWriting.getString("UnderWriting"));
                            underwriting.setBaseValue(jsonUnderWriting.getString("BaseValue"));
                            underwriting.setTopupValue(jsonUnderWriting.getString("TopupValue"));
                            underwriting.setCriticalIllnessValue(jsonUnderWriting.getString("CriIllValue"));
                            underwriting.setTerminalIllnessValue(jsonUnderWriting.getString("TrmIllValue"));
                            underwriting.setAccidentRiderValue(jsonUnderWriting.getString("AccRdrValue"));
                            Coverage.underwritingList.add(underwriting);
                        }
                    }
                    // Kept for buildTopupDetails. Without this block the proceed rows carry
                    // "null".
                    if (jsonObject0.has("BanefitCat")) {
                        benefitCategoryId = jsonObject0.getJSONObject("BanefitCat").getString("banCat_id");
                    }
                    // Sets both the flag text and the nominee object; ProceedTask's routing relies
                    // on the two being set together.
                    if (jsonObject0.has("NomineeFlag")) {
                        nomineeFlag = "";
                        JSONObject jsonNominee = jsonObject0.getJSONObject("NomineeFlag");
                        nominee = new MemberDetail();
                        // The flag text drives routing. The three setters keep the raw rule values
                        // for the next screen.
                        nomineeFlag = "" + jsonNominee.getString("GTLPolRul_NomineeFlg");
                        nominee.setNomineeFlag(jsonNominee.getString("GTLPolRul_NomineeFlg"));
                        nominee.setNomineeFormMandatoryFlag(jsonNominee.getString("GTLPolRul_NomFormMandFlag"));
                        nominee.setUploadDocumentFlag(jsonNominee.getString("GTLPolRul_UpldDocFlag"));
                    }
                }
            } else {
                // A null or "Network Error" reply leaves responseMessage as returned, for the
                // banner.
                status = "Failed";
            }
        } catch (JSONException e) {
            // Any exception, including a missing required key, ends the load with the generic
            // message and none of the success setup.
            e.printStackTrace();
            status = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception ex) {
            ex.printStackTrace();
            status = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Hides the error banner timeoutMs after it was shown, using a new background thread for each
     * call.
     */
    public void startErrorHideTimer() {
        errorHideThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait must be called while holding the monitor of the object it waits on, so
                    // the thread locks itself. Nothing notifies it, so the wait lasts the full
                    // timeout.
                    synchronized (this) {
                        try {
                            // With 18000 ms the thread sleeps 18 seconds before hiding the banner.
                            wait(timeoutMs);
                            // The view change is posted to the UI thread, because views cannot be
                            // touched from this worker thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The banner slides up 45 pixels over 30 ms as it is set to
                                    // GONE.
                                    Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -45.0f);
                                    animation.setDuration(30L);
                                    errorLayout.setAnimation(animation);
                                    errorLayout.setVisibility(View.GONE);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // After detach, getActivity() returns null. The resulting
                            // NullPointerException is caught, so the hide is skipped rather than
                            // escaping the thread.
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError e) {
                    // Errors of type InternalError are printed and the thread ends.
                    e.printStackTrace();
                }
            }
        };
        // Each call starts its own thread, so several pending hides can exist at once.
        errorHideThread.start();
    }

    /**
     * Rounds to two decimals and returns the text that the total loops parse back into a double.
     */
    public String formatAmount(double amount) {
        new DecimalFormat("#.##");
        // Locale.US keeps "." as the decimal mark on any device, which Double.parseDouble needs.
        // For example, 1500.456 gives "1500.46" and 1500 gives "1500.00".
        return String.format(Locale.US, "%.2f", amount);
    }
}
