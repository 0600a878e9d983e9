/*
 * Displays a single enrolled policy: header details, a list of insured coverages and a list of
 * payment transactions, with buttons that leave for other screens. The fragment is created through
 * newInstance, and onCreate unpacks its arguments. bindViews then wires the views and starts
 * PolicyDetailsTask. That task calls the ManagePolicyGTLEnroll SOAP method on a worker thread and
 * parses the JSON reply into the fragment's fields. Its onPostExecute then reads those same fields
 * on the UI thread to fill the screen, and it starts LogoLoadTask only after a successful fetch
 * that returned a logo address.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.TransactionRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.GtlManagePolicyAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.TransactionDetailsAdapter;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields below are plain package-visible state shared by the two inner tasks. Each task's
 * background step writes them off the UI thread, and its onPostExecute reads them back on the UI
 * thread after the write has finished.
 */
public class ManagePolicyFragment extends Fragment {
    RelativeLayout topHalfLayout;
    LinearLayout secondHalfLayout;
    View bottomBackgroundView, transactionBackgroundView, topBackgroundView;

    ImageView companyLogo;
    TextView companyNameText, clientNameText, validityText, policyNameText, infoText;
    MyListView transactionListView, manageListView;
    TextView transactionLabel;
    TextView editButton, backButton;
    TextView instructionText;
    LinearLayout switchButtonsLayout;
    /**
     * Coverage rows gathered from every cover section of the reply, in the order the sections are
     * parsed. The list is replaced with a new one on each successful parse, and it stays null if
     * the service never answered with a parsable body.
     */
    ArrayList<Coverage> insuredMembers;
    /**
     * Transaction rows from the TransactionDetails section of the reply. The list is recreated
     * empty on each parse, so an old fetch's rows never carry over into a new one.
     */
    ArrayList<TransactionRecord> transactions;
    String policyHolderId = "";
    String clientId = "";
    String accessToken = "";
    /**
     * Set to "SUCCESS" only by the parser. onPostExecute treats any other value, including the
     * initial empty string, as a failure.
     */
    String resultStatus = "";
    /**
     * Holds the server's isEnableAddEditMem flag. Only "Y", compared case-insensitively, shows the
     * edit button, and only when the insured count is positive.
     */
    String addEditEnabled = "";
    /**
     * Premium caption from PremText, handed unchanged to the coverage list adapter.
     */
    String premiumText = "";
    String extraText = "";
    /**
     * Logo address from the ImgLogo section. It stays empty when that section is absent, and then
     * no logo download is attempted.
     */
    String logoUrl = "";
    String expiryDate;
    int insuredCount = 0;
    Bitmap logoBitmap;
    String policyRequestId = "";
    private Enrollment policyDetails;
    TextView errorText;
    /**
     * responseMessage first holds the raw service reply. The parser then replaces it with an error
     * text, and onPostExecute shows it or matches it against the session-expiry messages.
     */
    String responseMessage, imeiNumber;
    TextView dashboardButton;


    /**
     * Starts as the label passed to newInstance. The server's EnrolmentContentLabel overwrites it
     * when present, and it is shown only when non-empty.
     */
    private String enrolmentLabel = "";


    /**
     * Packs the policy id, the Enrollment object and the label into the arguments Bundle so they
     * survive fragment recreation. The label is stored with putSerializable but read back with
     * getString, which works because the stored value is a String.
     */
    public static ManagePolicyFragment newInstance(String param1, Enrollment param2, String enrolmentLabel) {
        ManagePolicyFragment fragment = new ManagePolicyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        args.putSerializable(ARG_PARAM3, enrolmentLabel);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Request id sent to the service as pr_id. It comes from the first newInstance argument.
     */
    private String policyId;


    public ManagePolicyFragment() {
        // Required empty public constructor
    }

    /**
     * Without arguments, policyDetails stays null and bindViews fails on its first use. The
     * fragment therefore has to be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            policyId = getArguments().getString(ARG_PARAM1);
            policyDetails = (Enrollment) getArguments().getSerializable(ARG_PARAM2);
            enrolmentLabel = getArguments().getString(ARG_PARAM3);
        }
    }

    /**
     * Inflation and all view setup happen here, so the network fetch starts every time the view is
     * created, including after the fragment returns from the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.enr_gtlmanagegpa_policy, container, false);
        bindViews(root);
        return root;
    }

    /**
     * Looks up every view, applies the font, installs the three click handlers and picks the
     * colour palette. It also starts the policy fetch, but only when AppUtils reports a network
     * connection; otherwise it shows the no-connection string and the screen keeps its empty
     * layout.
     */
    public void bindViews(View root) {
        topBackgroundView = root.findViewById(R.id.viewWhite);
        bottomBackgroundView = root.findViewById(R.id.viewWhiteff);
        transactionBackgroundView = root.findViewById(R.id.viewtxtTrans);


        topHalfLayout = (RelativeLayout) root.findViewById(R.id.rl_top_half_round);
        secondHalfLayout = (LinearLayout) root.findViewById(R.id.ll_top_second_half);
        companyLogo = (ImageView) root.findViewById(R.id.companyLogo);
        companyNameText = (TextView) root.findViewById(R.id.txtCompanyName);
        clientNameText = (TextView) root.findViewById(R.id.txtClientName);
        validityText = (TextView) root.findViewById(R.id.txtValidity);
        policyNameText = (TextView) root.findViewById(R.id.txtPlolicyName);
        infoText = (TextView) root.findViewById(R.id.txtInfo);
        manageListView = (MyListView) root.findViewById(R.id.listView_manage);
        editButton = (TextView) root.findViewById(R.id.editButton);
        backButton = (TextView) root.findViewById(R.id.backButton);
        dashboardButton = (TextView) root.findViewById(R.id.btnDashbord);
        instructionText = (TextView) root.findViewById(R.id.tvinstruction);
        errorText = (TextView) root.findViewById(R.id.error_mark_insured);
        switchButtonsLayout = (LinearLayout) root.findViewById(R.id.llSwitchButtons);
        transactionListView = (MyListView) root.findViewById(R.id.transactionListViewGTL);
        transactionLabel = (TextView) root.findViewById(R.id.txtTransactionLabel);
        transactionBackgroundView = root.findViewById(R.id.viewtxtTrans);

        // A Typeface is created from the bundled asset on each call and shared by all nine text
        // views below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        companyNameText.setTypeface(typeface);
        clientNameText.setTypeface(typeface);
        validityText.setTypeface(typeface);
        policyNameText.setTypeface(typeface);
        infoText.setTypeface(typeface);
        backButton.setTypeface(typeface);
        editButton.setTypeface(typeface);
        dashboardButton.setTypeface(typeface);
        instructionText.setTypeface(typeface);

        // The two header texts are set at once from local data. The validity date, the instruction
        // and the logo arrive later from the service reply.
        companyNameText.setText("Group Mediclaim");
        clientNameText.setText("" + policyDetails.getPolicyName());

        // Only the fetch is guarded by the connectivity check. The click handlers and the colours
        // below are set up either way.
        if (AppUtils.isNetworkAvailable(getActivity()))
            new PolicyDetailsTask().execute();
        else
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));

        /*dashboard btn click event*/
        dashboardButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("Position", 12);
                // Returns to MainActivity_new with position 12 and the "fromprudent" origin tag,
                // then finishes the hosting activity so this screen is not left on the back stack.
                Intent intent = new Intent(getActivity(), MainActivity_new.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("position", 12);
                startActivity(intent);
                getActivity().finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("position", 13);
                // Same hand-off as the dashboard button, but with position 13.
                Intent intent = new Intent(getActivity(), MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                getActivity().finish();
            }
        });


        /*edit btn click event*/
        editButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Hands the same Enrollment object to GtlEnrollmentActivity under the key "PD",
                // with POSITION 0.
                b.putSerializable("PD", policyDetails);
                b.putInt("POSITION", 0);

                Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                intent.putExtras(b);
                getActivity().startActivity(intent);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so the enrollment screen becomes the root.
                getActivity().finishAffinity();
            }
        });


        // Employer code "ES" (any case) selects the sponsored palette, and every other value
        // selects the voluntary one. getPrType must not return null.
        if (policyDetails.getPrType().equalsIgnoreCase("ES")) {
            topBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            transactionBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            bottomBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));

            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            ViewCompat.setBackgroundTintList(editButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));

        } else {
            topBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));

            ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            ViewCompat.setBackgroundTintList(editButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));

            transactionBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            bottomBackgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));

        }
    }

    /**
     * Blocking download run on LogoLoadTask's worker thread. It returns the decoded image, or null
     * when an IOException occurs or when BitmapFactory cannot decode the stream. The finally block
     * disconnects the connection on every path.
     */
    public Bitmap downloadBitmap(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // BitmapFactory.decodeStream returns null rather than throwing for data it cannot
            // decode, so a non-image body reaches the caller as null.
            Bitmap bmp = BitmapFactory.decodeStream(input);
            input.close();
            return bmp;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }


    /**
     * Second stage, started only from PolicyDetailsTask's success path. It downloads logoUrl into
     * logoBitmap and then places it in companyLogo, keeping a modal progress dialog up meanwhile.
     */
    class LogoLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task object is constructed, so the task must be created
         * while the fragment is attached and getActivity returns its host.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final Void... args) {
            // Writes the shared logoBitmap field, which onPostExecute reads after this returns.
            logoBitmap = downloadBitmap(logoUrl);
            return null;
        }

        protected void onPostExecute(final Void ret) {
            super.onPostExecute(ret);
            // If the fragment has been detached, the dialog is not dismissed and the image is not
            // set.
            if (getActivity() != null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A failed download leaves whatever image companyLogo had from the layout.
                if (logoBitmap != null) {
                    companyLogo.setImageBitmap(logoBitmap);
                }

            }
        }
    }

    /**
     * First stage of loading the screen. It runs fetchPolicyDetails on a worker thread behind a
     * non-cancellable progress dialog, then drives every data-dependent view from the fields the
     * fetch filled in. The result travels only through fragment fields, since doInBackground
     * returns null.
     */
    public class PolicyDetailsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created together with the task, and therefore while bindViews still has an attached
         * activity.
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
        protected Object doInBackground(Object... objects) {
            // All parsing results are left in fragment fields. The Object parameters and the
            // return value are unused by this task.
            fetchPolicyDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The fragment may have been detached while the fetch ran. In that case the views
            // are left untouched.
            if (getActivity() == null) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // The insured count is parsed from getDaysRemaining, which must hold a whole
                    // number. A non-numeric value throws NumberFormatException here on the UI
                    // thread.
                    insuredCount = Integer.parseInt(policyDetails.getDaysRemaining());
                    // With a count of zero or less, editing is hidden and the dashboard button's
                    // text gets a fixed colour, whatever the server's add/edit flag says.
                    if (insuredCount <= 0) {
                        editButton.setVisibility(View.INVISIBLE);
                        dashboardButton.setTextColor(Color.parseColor("#f6754b"));
                    } else {
                        if (addEditEnabled.equalsIgnoreCase("Y")) {
                            editButton.setVisibility(View.VISIBLE);
                        } else
                            editButton.setVisibility(View.INVISIBLE);
                    }
                    // The label may have come from the argument or from the reply. An empty string
                    // keeps the layout's own instruction text.
                    if (!enrolmentLabel.equalsIgnoreCase("")) {
                        instructionText.setText(enrolmentLabel);
                    }
                    if (expiryDate != null && !expiryDate.equalsIgnoreCase("")) {
                        validityText.setText("" + expiryDate);
                    }
                    // Any non-empty address containing "http", which also covers "https", starts
                    // the logo download. A non-empty address without it only shows a toast, and an
                    // empty one does nothing.
                    if (logoUrl != null && !logoUrl.equalsIgnoreCase("")) {
                        if (logoUrl.contains("http") || logoUrl.contains("https")) {
                            new LogoLoadTask().execute();
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong. ", Toast.LENGTH_LONG).show();
                        }
                    }

                    // An empty coverage list shows errorText with its layout text, since the
                    // success path never sets that text.
                    if (insuredMembers != null && insuredMembers.size() > 0) {
                        GtlManagePolicyAdapter adapter = new GtlManagePolicyAdapter(getActivity(), insuredMembers, premiumText);
                        manageListView.setAdapter(adapter);
                    } else
                        errorText.setVisibility(View.VISIBLE);

                    // The transaction label and its coloured bar are shown or hidden together with
                    // the list, so an empty list leaves no header behind.
                    if (transactions != null && transactions.size() > 0) {
                        transactionLabel.setVisibility(View.VISIBLE);
                        transactionBackgroundView.setVisibility(View.VISIBLE);
                        TransactionDetailsAdapter adapter = new TransactionDetailsAdapter(getActivity(), transactions);
                        transactionListView.setAdapter(adapter);
                    } else {
                        transactionLabel.setVisibility(View.GONE);
                        transactionBackgroundView.setVisibility(View.GONE);
                    }

                } else if (responseMessage != null && (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut"))) {
                    // Reached when the service reported one of these two exact messages through
                    // its requeststatus error text. The first stored member is marked unverified,
                    // and DemoActivity is opened with the message and the isSessionTimout flag;
                    // CLEAR_TOP removes the activities above it if it is already in the task.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Any other failure shows the message the parser left, such as the server's
                    // errormessage or "Error Occured." from a parse failure.
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseMessage);
                }


        }

        /*This is Method to Fetch PolicyDetails*/
        private void fetchPolicyDetails() {
            // Builds the request from the first stored member and the policy id, calls the
            // service, then maps the reply into resultStatus, responseMessage and the list and
            // text fields. Parsing has two layers. The outer catches turn early failures,
            // including a reply that is not JSON, into "Failed" with "Error Occured.". The inner
            // catch only logs, so anything parsed before the failing point is kept.
            try {
                // Both outcome fields are cleared first, so a value from an earlier run cannot be
                // read as this run's result.
                resultStatus = "";
                responseMessage = "";
                // MemberRecord.allMembers must hold at least one member. If it is empty, get(0)
                // throws, and the generic catch at the end turns that into "Failed" with "Error
                // Occured.".
                policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId = "" + MemberRecord.allMembers.get(0).getClientId();
                accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
                imeiNumber = "" + MemberRecord.allMembers.get(0).getDeviceImei();
                policyRequestId = policyId;
                // The credentials travel as one JSON string built from parallel key and value
                // arrays. The two arrays must stay the same length and order, since the i-th name
                // is paired with the i-th value.
                String jsonCredentials = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                        new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + policyRequestId});
                String serviceUrl = AppUtils.getServiceUrl(getActivity());
                String[] names = {"JSonString", "Key", "IMEINO"};
                // Same parallel-array pairing for the SOAP parameters: JSonString carries the
                // credentials built above, Key the app constant, and IMEINO the device value.
                String[] values = {"" + jsonCredentials, AppConstants.SERVICE_KEY, "" + imeiNumber};
                ServiceRequest serviceRequest = new ServiceRequest();

                serviceRequest.methodName = "ManagePolicyGTLEnroll";
                serviceRequest.paramNames = names;
                serviceRequest.paramValues = values;
                serviceRequest.requestType = 0;
                SoapClient client = new SoapClient(serviceUrl);
                // Blocking network call. It is safe here only because this method runs from
                // doInBackground.
                responseMessage = client.callService(serviceRequest);
                if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                    Log.d("Dependent Response", "" + responseMessage);
                // A null reply or the exact text "Network Error", in any case, is treated as a
                // failure before any JSON parsing is tried.
                if (responseMessage == null || responseMessage.equalsIgnoreCase("Network Error")) {
                    resultStatus = "Failed";
                } else {

                    // A reply that is not valid JSON throws JSONException here, which the outer
                    // catch turns into "Error Occured.".
                    JSONObject jsonObj = new JSONObject(responseMessage);
                    // A requeststatus array marks a service-side error. Its first entry's
                    // errormessage becomes responseMessage, and onPostExecute matches that text
                    // against the session-expiry messages.
                    if (jsonObj.has("requeststatus")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("requeststatus");
                        resultStatus = "Falied";
                        responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
                    } else {
                        // A fresh list is made before any section is read, so sections found later
                        // append to it in the order written below.
                        insuredMembers = new ArrayList<>();
                        JSONObject insuredObj = null;
                        try {
                            // Parsing again from here on puts every later lookup under the inner
                            // catch, which keeps partial results instead of reporting a failure.
                            jsonObj = new JSONObject(responseMessage);
                            if (jsonObj.has("ManagePolicyObj")) {
                                JSONObject managePolicyObj = jsonObj.getJSONObject("ManagePolicyObj");
                                // The expiry date sits in a nested object that has the same key
                                // name as its parent, PolicyExpDate.
                                if (managePolicyObj.has("PolicyExpDate")) {
                                    insuredObj = managePolicyObj.getJSONObject("PolicyExpDate");
                                    expiryDate = insuredObj.getString("PolicyExpDate");
                                }
                                if (managePolicyObj.has("ImgLogo")) {
                                    insuredObj = managePolicyObj.getJSONObject("ImgLogo");
                                    logoUrl = insuredObj.getString("Image");
                                }
                                if (managePolicyObj.has("GMCEnrolmentContent")) {
                                    insuredObj = managePolicyObj.getJSONObject("GMCEnrolmentContent");
                                    enrolmentLabel = insuredObj.getString("EnrolmentContentLabel");
                                }
                                // Each cover section is an object whose entries are keyed "Number
                                // 1", "Number 2" and so on, one per insured. The loop raises i
                                // before building the key, so for an object with 3 entries it
                                // reads "Number 1" to "Number 3". A gap in the numbering throws
                                // and ends parsing through the inner catch.
                                if (managePolicyObj.has("Base Insured")) {
                                    insuredObj = managePolicyObj.getJSONObject("Base Insured");
                                    int i = 0;
                                    while (i < insuredObj.length()) {
                                        i++;
                                        JSONObject coverObj = insuredObj.getJSONObject("Number " + i);
                                        Coverage pc = new Coverage();
                                        if (coverObj.has("Sum_Ins_NameDisplay"))
                                            pc.setDisplayName(coverObj.getString("Sum_Ins_NameDisplay"));
                                        else
                                            pc.setDisplayName("");
                                        pc.setInsuredDetails(coverObj.getString("Insured_Details"));
                                        // Currency prefixes are removed before storing the
                                        // amounts. For example, "INR. 500000" becomes "500000" and
                                        // "Rs.200000" becomes "200000"; for the premium, the
                                        // removed prefix is "Rs. " with a trailing space.
                                        pc.setSumInsured(coverObj.getString("Sum_Insured").replace("INR. ", "").replace("Rs.", ""));
                                        pc.setEmployeePremium(coverObj.getString("Emp_Premium").replace("INR. ", "").replace("Rs. ", ""));
                                        pc.setPolicyName(coverObj.getString("Policy_Name"));
                                        pc.setPolicyType(coverObj.getString("Policy_Type"));
                                        pc.setAboveFclSumInsured(coverObj.getString("AbvFCLSumInsured"));
                                        pc.setUnderwritingStatus(coverObj.getString("UnderWrtStatus"));
                                        insuredMembers.add(pc);
                                        resultStatus = "SUCCESS";
                                    }
                                }

                                // Same layout and field mapping as the base section. The only
                                // difference is that Insured_Details is read before the display
                                // name, which changes nothing in the stored Coverage.
                                if (managePolicyObj.has("Accident Rider Assured")) {
                                    insuredObj = managePolicyObj.getJSONObject("Accident Rider Assured");
                                    int i = 0;
                                    while (i < insuredObj.length()) {
                                        i++;
                                        JSONObject coverObj = insuredObj.getJSONObject("Number " + i);
                                        Coverage pc = new Coverage();
                                        pc.setInsuredDetails(coverObj.getString("Insured_Details"));
                                        if (coverObj.has("Sum_Ins_NameDisplay"))
                                            pc.setDisplayName(coverObj.getString("Sum_Ins_NameDisplay"));
                                        else
                                            pc.setDisplayName("");
                                        pc.setSumInsured(coverObj.getString("Sum_Insured").replace("INR. ", "").replace("Rs.", ""));
                                        pc.setEmployeePremium(coverObj.getString("Emp_Premium").replace("INR. ", "").replace("Rs. ", ""));
                                        pc.setPolicyName(coverObj.getString("Policy_Name"));
                                        pc.setPolicyType(coverObj.getString("Policy_Type"));
                                        pc.setAboveFclSumInsured(coverObj.getString("AbvFCLSumInsured"));
                                        pc.setUnderwritingStatus(coverObj.getString("UnderWrtStatus"));
                                        insuredMembers.add(pc);
                                        resultStatus = "SUCCESS";
                                    }
                                }

                                if (managePolicyObj.has("Critical Illness Assured")) {
                                    insuredObj = managePolicyObj.getJSONObject("Critical Illness Assured");
                                    int i = 0;
                                    while (i < insuredObj.length()) {
                                        i++;
                                        JSONObject coverObj = insuredObj.getJSONObject("Number " + i);
                                        Coverage pc = new Coverage();
                                        pc.setInsuredDetails(coverObj.getString("Insured_Details"));
                                        if (coverObj.has("Sum_Ins_NameDisplay"))
                                            pc.setDisplayName(coverObj.getString("Sum_Ins_NameDisplay"));
                                        else
                                            pc.setDisplayName("");
                                        pc.setSumInsured(coverObj.getString("Sum_Insured").replace("INR. ", "").replace("Rs.", ""));
                                        pc.setEmployeePremium(coverObj.getString("Emp_Premium").replace("INR. ", "").replace("Rs. ", ""));
                                        pc.setPolicyName(coverObj.getString("Policy_Name"));
                                        pc.setPolicyType(coverObj.getString("Policy_Type"));
                                        pc.setAboveFclSumInsured(coverObj.getString("AbvFCLSumInsured"));
                                        pc.setUnderwritingStatus(coverObj.getString("UnderWrtStatus"));
                                        insuredMembers.add(pc);
                                        resultStatus = "SUCCESS";
                                    }
                                }

                                if (managePolicyObj.has("Terminal Illness Assured")) {
                                    insuredObj = managePolicyObj.getJSONObject("Terminal Illness Assured");
                                    int i = 0;
                                    while (i < insuredObj.length()) {
                                        i++;
                                        JSONObject coverObj = insuredObj.getJSONObject("Number " + i);
                                        Coverage pc = new Coverage();
                                        pc.setInsuredDetails(coverObj.getString("Insured_Details"));
                                        if (coverObj.has("Sum_Ins_NameDisplay"))
                                            pc.setDisplayName(coverObj.getString("Sum_Ins_NameDisplay"));
                                        else
                                            pc.setDisplayName("");
                                        pc.setSumInsured(coverObj.getString("Sum_Insured").replace("INR. ", "").replace("Rs.", ""));
                                        pc.setEmployeePremium(coverObj.getString("Emp_Premium").replace("INR. ", "").replace("Rs. ", ""));
                                        pc.setPolicyName(coverObj.getString("Policy_Name"));
                                        pc.setPolicyType(coverObj.getString("Policy_Type"));
                                        pc.setAboveFclSumInsured(coverObj.getString("AbvFCLSumInsured"));
                                        pc.setUnderwritingStatus(coverObj.getString("UnderWrtStatus"));
                                        insuredMembers.add(pc);
                                        resultStatus = "SUCCESS";
                                    }
                                }


                                // Same entry layout as the sections above, but the amount handling
                                // differs; see the next two lines.
                                if (managePolicyObj.has("Top up Insured")) {
                                    insuredObj = managePolicyObj.getJSONObject("Top up Insured");
                                    int i = 0;
                                    while (i < insuredObj.length()) {
                                        i++;
                                        JSONObject coverObj = insuredObj.getJSONObject("Number " + i);
                                        Coverage pc = new Coverage();
                                        pc.setInsuredDetails(coverObj.getString("Insured_Details"));
                                        if (coverObj.has("Sum_Ins_NameDisplay"))
                                            pc.setDisplayName(coverObj.getString("Sum_Ins_NameDisplay"));
                                        else
                                            pc.setDisplayName("");
                                        // Here the removed prefix is "INR " without a period. For
                                        // example, "INR 100000" becomes "100000".
                                        pc.setSumInsured(coverObj.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
                                        // The premium for this section is stored exactly as
                                        // received, prefix included.
                                        pc.setEmployeePremium(coverObj.getString("Emp_Premium"));
                                        pc.setPolicyName(coverObj.getString("Policy_Name"));
                                        pc.setPolicyType(coverObj.getString("Policy_Type"));
                                        pc.setAboveFclSumInsured(coverObj.getString("AbvFCLSumInsured"));
                                        pc.setUnderwritingStatus(coverObj.getString("UnderWrtStatus"));
                                        insuredMembers.add(pc);
                                        resultStatus = "SUCCESS";
                                    }
                                }

                                // Whenever ManagePolicyObj exists, the fetch counts as successful,
                                // even if no cover section added a row; onPostExecute then shows
                                // errorText for the empty list. Without ManagePolicyObj,
                                // resultStatus stays empty and the screen takes the failure path.
                                resultStatus = "SUCCESS";
                            }


                            // These top-level sections are read whether ManagePolicyObj existed or
                            // not, so the flag and caption can be set even when the fetch is not
                            // successful.
                            if (jsonObj.has("EnableAddEdit")) {
                                JSONObject enableAddEditObj = jsonObj.getJSONObject("EnableAddEdit");
                                addEditEnabled = enableAddEditObj.getString("isEnableAddEditMem");
                            }

                            if (jsonObj.has("PremText")) {
                                JSONObject managePolicyObj = jsonObj.getJSONObject("PremText");
                                premiumText = managePolicyObj.getString("PremiumTextDisplay");
                            }

                            // Reset before parsing so an empty or missing TransactionDetails
                            // section yields an empty list, which hides the transaction area.
                            transactions = new ArrayList<>();
                            if (jsonObj.has("TransactionDetails")) {
                                insuredObj = jsonObj.getJSONObject("TransactionDetails");
                                int i = 0;
                                while (i < insuredObj.length()) {
                                    i++;
                                    // Transaction keys have no space before the number: for i = 1
                                    // the key is "transaction details1". As with the cover
                                    // sections, a missing number throws into the inner catch.
                                    JSONObject coverObj = insuredObj.getJSONObject("transaction details" + i);
                                    TransactionRecord tr = new TransactionRecord();
                                    tr.setTransactionId(coverObj.getString("transactionid"));
                                    tr.setTransactionDate(coverObj.getString("transactiondate"));
                                    tr.setAmount(coverObj.getString("amount"));
                                    tr.setStatus(coverObj.getString("status"));
                                    transactions.add(tr);
                                }
                            }
                        } catch (Exception ex) {
                            // Only logs. resultStatus keeps whatever value it had reached, and the
                            // lists keep the rows added so far.
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                // Reached mainly when the reply is not JSON or the requeststatus array is
                // malformed. It overwrites the message with a fixed text, so the session-expiry
                // check in onPostExecute cannot match afterwards.
                e.printStackTrace();
                resultStatus = "Failed";
                responseMessage = "Error Occured.";
            } catch (Exception e) {
                // Catches anything else raised before the inner try, such as an empty member list.
                // It reports the failure the same way as a JSON error.
                e.printStackTrace();
                resultStatus = "Failed";
                responseMessage = "Error Occured.";
            }
        }
    }
}
