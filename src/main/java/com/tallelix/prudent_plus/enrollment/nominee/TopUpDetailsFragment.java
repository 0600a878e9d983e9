/*
 * Shows the dependents who can be added to a top-up cover for one enrollment proposal, and lets
 * the user confirm a selection, skip the step, or go back. The dependents come from the fragment
 * arguments, or from a GetGMCTopUpDetail SOAP call in FetchTopUpTask when the arguments hold none.
 * Each of the three AsyncTasks makes its service call in doInBackground and leaves the outcome in
 * the shared fields status and response, plus any parsed data fields. Its onPostExecute then reads
 * those fields and does one of three things: opens GmcEnrollmentActivity at a numbered step, sends
 * the user to DemoActivity when the session has expired, or shows the error banner. Every call
 * uses credentials from the first entry of MemberRecord.allMembers. initViews reads them before it
 * can start a task, so it must run before any call.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.TopUpDetailsAdapter;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
import com.tallelix.prudent_plus.enrollment.parse.MemberDaysLeftParser;
import com.tallelix.prudent_plus.enrollment.parse.MemberListParser;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of state lives in package or private fields shared by the view setup, the three
 * tasks and the banner timer, so a change to one field can affect several screens' routing.
 */
public class TopUpDetailsFragment extends Fragment {

    /**
     * Sent as IMEINO on every call. initViews builds it by string concatenation, so a null device
     * id becomes the text null instead of throwing.
     */
    String imeiNumber = "";
    String clientId, policyHolderId, accessToken, proposalNumber;
    /**
     * Holds the outcome of the latest service call. Written on the background thread and read in
     * onPostExecute. status equals SUCCESS only after a clean parse. response holds the raw reply,
     * the server's errormessage, or Error Occured. after an exception.
     */
    String response="", status="";
    /**
     * Dependents shown in the list. fetchTopUpDetails can replace them with the parsed reply, and
     * their isIncluded flags decide whether confirm may proceed and what it sends.
     */
    ArrayList<Beneficiary> members =new ArrayList<Beneficiary>();
    LinearLayout errorLayout;
    TextView errorText, backButton, confirmButton, skipButton, instructionText, statementText;
    ListView topUpList;
    int sessionTimeout = 18000;
    View whiteBackground;
    /**
     * Read from FlexiFlag in the skip reply. Y routes to step 6, and any other value routes to
     * step 5. It keeps its previous value, starting as empty, when the reply has no FlexiBenefits
     * key.
     */
    String flexiFlag = "";
    /**
     * Base64-decoded UTF-8 text from the submit reply's ReadBase section, passed on to step 4.
     */
    private String readDataForBase = "";
    String policySummaryLabel = "";
    /**
     * The two labels start from the fragment arguments. A skip or submit reply that carries the
     * matching content section overwrites them before they are forwarded.
     */
    private String enrolmentContentLabel = "";
    private String topUpAlertLabel = "";
    /**
     * Supplies the policy name, the pr_id sent to every call, and the PrType that picks the ES
     * colour scheme. The skip call also writes payment and differential-premium fields onto it
     * before it is passed to the next step.
     */
    private Enrollment proposal;
    private PremiumSummary summary;
    private ArrayList<InsuredMember> baseCustomers;
    private ArrayList<InsuredMember> topUpCustomers;
    /**
     * Timer of the banner currently shown, kept so that a newer banner can interrupt it.
     */
    private Thread errorHideThread;
    ImageView addMemberIcon;
    ArrayList<InsuredMember> addedMembers;
    TextView instructionFirstText, instructionSecondText;
    TextView policyNameText;
    ArrayList<FlexiBenefit> flexiBenefits;


    /**
     * Fragments need an empty public constructor so the framework can recreate them; all inputs
     * arrive through the arguments set in newInstance.
     */
    public TopUpDetailsFragment() {
    }

    /**
     * Packs the dependents, the proposal and the two label strings under param1 to param4.
     * onCreate reads them back under the same keys.
     */
    public static TopUpDetailsFragment newInstance(ArrayList<Beneficiary> members, Enrollment data, String enrolmentContentLabel,String topUpALertLabel) {
        TopUpDetailsFragment fragment = new TopUpDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", members);
        args.putSerializable("param2", data);
        args.putSerializable("param3",enrolmentContentLabel);
        args.putSerializable("param4",topUpALertLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels were stored with putSerializable but are read with getString, which works
        // because the stored values are Strings.
        if (getArguments() != null) {
            members = (ArrayList) getArguments().getSerializable("param1");
            proposal = (Enrollment) getArguments().getSerializable("param2");
            enrolmentContentLabel = getArguments().getString("param3");
            topUpAlertLabel = getArguments().getString("param4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.enr_topupdetails,
                container, false);

        initViews(view);
        return view;
    }

    public void initViews(View view) {
        whiteBackground = view.findViewById(R.id.viewWhite);
        addMemberIcon = (ImageView) view.findViewById(R.id.img_add);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        errorText = (TextView) view.findViewById(R.id.txt_error);
        topUpList = (ListView) view.findViewById(R.id.lsttopupdetails);
        instructionText = (TextView) view.findViewById(R.id.tvinstruction);
        instructionFirstText = (TextView) view.findViewById(R.id.tvinstruction1);
        instructionSecondText = (TextView) view.findViewById(R.id.tvinstruction2);
        statementText = (TextView) view.findViewById(R.id.tvstatement);
        policyNameText = (TextView)view.findViewById(R.id.tvpolicyname);
        // Loads the asset font once and applies it to every text view and button.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"font/OpenSans-Regular.ttf");
        statementText.setTypeface(typeface);
        errorText.setTypeface(typeface);
        statementText.setTypeface(typeface);
        instructionText.setTypeface(typeface);
        instructionFirstText.setTypeface(typeface);
        errorText.setTypeface(typeface);
        statementText.setTypeface(typeface);
        instructionText.setTypeface(typeface);
        instructionSecondText.setTypeface(typeface);
        policyNameText.setTypeface(typeface);


        backButton = (TextView) view.findViewById(R.id.btnbacktopup);
        confirmButton = (TextView) view.findViewById(R.id.btnconfirmtopup);
        skipButton = (TextView) view.findViewById(R.id.btnskiptopup);

        backButton.setTypeface(typeface);
        confirmButton.setTypeface(typeface);
        skipButton.setTypeface(typeface);
        instructionFirstText.setText(enrolmentContentLabel);
        instructionSecondText.setText(Html.fromHtml(topUpAlertLabel));
        // proposal must be non-null here. It is dereferenced again for the adapter, the colour
        // scheme and every request.
        policyNameText.setText(proposal.getPolicyName());

        // MemberRecord.allMembers must be non-empty. Its first entry supplies the session
        // credentials for all three service calls, read once here.
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imeiNumber = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        proposalNumber = proposal.getPolicyId();

        // Members passed in skip the network. A null or empty list starts the fetch, whose
        // onPostExecute builds the adapter once the reply is parsed.
        if (members != null && members.size() > 0) {
            TopUpDetailsAdapter baseDetailsAdapter = new TopUpDetailsAdapter(members, getActivity(), proposal.getPrType());
            topUpList.setAdapter(baseDetailsAdapter);
        }
        else {
            if(AppUtils.isNetworkAvailable(getActivity())) {
                new FetchTopUpTask().execute();
            }
            else {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Returns to step 2 with the saved base members when EnrollmentState holds any,
                // and otherwise to step 0. finishAffinity closes this activity and those below it
                // with the same affinity, so the new GmcEnrollmentActivity starts on its own.
                if (EnrollmentState.states.get(0).getBaseMembers() != null && EnrollmentState.states.get(0).getBaseMembers().size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("PD", proposal);
                    // POSITION selects which enrollment step GmcEnrollmentActivity opens. The same
                    // numbering is used by skip (5 or 6) and confirm (4).
                    args.putInt("POSITION", 2);
                    args.putSerializable("PD", proposal);
                    args.putSerializable("BASECUST", EnrollmentState.states.get(0).getBaseMembers());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(args);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("PD", proposal);
                    args.putInt("POSITION", 0);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(args);
                    getActivity().startActivity(intent);
                    getActivity().finishAffinity();
                }
            }
        });

        // Skip sends every member with its enabled state to the server and moves on without a
        // top-up. Routing depends on the reply, as handled in SkipTopUpTask.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    new SkipTopUpTask().execute();
                }
                else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops at the first included member. For example, flags false, true, false set
                // check on the second pass. An empty list never enters the loop, so check stays
                // false and the error banner appears.
                boolean check = false;
                for(int i=0 ; i<members.size() ; i++)
                {
                    if(members.get(i).isIncluded())
                    {
                        check = true;
                        break;
                    }
                }

                if(check)
                {
                    if(AppUtils.isNetworkAvailable(getActivity())) {
                        new SubmitTopUpTask().execute();
                    }
                    else {
                        AppUtils.showMessage(getActivity(), "Internet Connection Not Available.");
                    }
                }
                else
                {
                    errorLayout.setVisibility(View.VISIBLE);
                    // This message is set directly, so it does not go through response and never
                    // triggers the session-expiry path.
                    errorText.setText("Please select at least one dependent.");
                    hideErrorAfterDelay();
                }



            }
        });

        // ES proposals get the sponsored colour set and all others the voluntary set. Only the
        // background strip, the skip text, the confirm tint and the add-member icon change. The
        // comparison ignores case.
        if (proposal.getPrType().equalsIgnoreCase("ES")) {
            whiteBackground.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            skipButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            addMemberIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
        }
        else {
            whiteBackground.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            skipButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            addMemberIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
        }

    }

    /**
     * Loads the top-up dependents when none were passed in. The progress dialog blocks the screen
     * while the call runs.
     */
    public class FetchTopUpTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built from getActivity() when the task is constructed, so the task must be created while
         * the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancellable, even by touching outside it, so the user cannot press
            // buttons while the call is in flight.
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result is carried in the fragment fields, not in the return value, which is
            // always null.
            fetchTopUpDetails();
            return null;
        }

        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            // The dialog is dismissed only if it is still showing, which avoids an error when it
            // has already gone.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A SUCCESS status with members fills the list; anything else shows the message or
            // handles session expiry.
            if(status.equalsIgnoreCase("SUCCESS") && members.size()>0)
            {
                TopUpDetailsAdapter baseDetailsAdapter = new TopUpDetailsAdapter(members,getActivity(), proposal.getPrType());
                topUpList.setAdapter(baseDetailsAdapter);
            }
            else {
                // With SUCCESS but no members, response still holds the reply text; after a
                // failure it holds the error message. That text is compared against the two
                // session-expiry messages and otherwise shown in the banner.
                if(response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut"))
                {
                    // Either session-expiry text marks the member unverified and restarts
                    // DemoActivity with the message. CLEAR_TOP removes activities above an
                    // existing DemoActivity, and finishAffinity closes the enrollment screens.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from","fromprudent");
                    intent.putExtra("isSessionTimout",true);
                    intent.putExtra("msg",response);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
                else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + response);
                    hideErrorAfterDelay();
                }

            }
        }

        /**
         * Builds an inner JSON of ClientId, polHolderID, AccesstokenId and pr_id. It then sends
         * that JSON to GetGMCTopUpDetail as JsonString, together with the service key and the
         * device id. Every path ends by setting status, and sometimes response, for onPostExecute.
         */
        public void fetchTopUpDetails() {
            try {
                String jsonStr = "";
                String servicename = "";
                String[] name = null;
                String[] values = null;

                name = new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
                // Each value is concatenated onto an empty string, so a null field is sent as the
                // text null instead of throwing.
                values = new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + proposalNumber};
                jsonStr = "" + AppUtils.buildJson(name, values);

                servicename = "GetGMCTopUpDetail";
                String encryKey = AppConstants.SERVICE_KEY;

                String url = AppUtils.getServiceUrl(getActivity());

                name = new String[]{"JsonString", "Key", "IMEINO"};
                values = new String[]{"" + jsonStr, encryKey, "" + imeiNumber};

                ServiceRequest request = new ServiceRequest();
                request.methodName = servicename;
                request.paramNames = name;
                request.paramValues = values;
                request.requestType = 0;
                SoapClient soapClient = new SoapClient(url);

                // Blocking network call. It is allowed here because doInBackground runs off the
                // main thread.
                response = soapClient.callService(request);

                if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                    Log.e("test", "get top up details response "+response);

                // A reply of Network Error counts as failure, and that text stays in response, so
                // the banner shows it.
                if (response != null && !response.equalsIgnoreCase("Network Error")) {

                    // Any reply containing requeststatus is treated as an error object. The first
                    // entry's errormessage replaces response, and status gets a value other than
                    // SUCCESS, so onPostExecute takes the error path.
                    if (response.contains("requeststatus")) {
                        JSONObject status = new JSONObject(response);
                        JSONArray jsonArray2 = status.getJSONArray("requeststatus");
                        // The local JSONObject named status hides the field, so the field is
                        // reached through TopUpDetailsFragment.this.
                        TopUpDetailsFragment.this.status = "Falied";
                        response = jsonArray2.getJSONObject(0).getString("errormessage");
                    } else {
                        JSONArray array = new JSONArray(response);
                        JSONObject jsonObjectArray = array.getJSONObject(0);
                        // Only the first array element is read. A present InsuredMember counts as
                        // SUCCESS even when it is empty; members then keeps its earlier contents,
                        // and onPostExecute shows response if that list is empty.
                        if (jsonObjectArray.has("InsuredMember")) {
                            JSONObject getInsuredMemberObj = jsonObjectArray.getJSONObject("InsuredMember");
                            if (getInsuredMemberObj.length() > 0) {
                                MemberDaysLeftParser parser = new MemberDaysLeftParser();

                                members = parser.parseBeneficiaries(getInsuredMemberObj);
                            }
                            status = "SUCCESS";

                        } else {
                            status = "Failed";
                        }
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

    }

    /**
     * Builds the MemberData payload for skip as a JSON array with one object per member holding
     * oh_id, im_id and is_Enable.
     */
    private String buildMemberData(ArrayList<Beneficiary> members1) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < members1.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("oh_id", members1.get(i).getOhId());
                jsonObject.put("im_id", members1.get(i).getImId());
                // Maps the stored enabled text to a flag, ignoring case. False or false gives N;
                // True, an empty string or any other text gives Y.
                if(members1.get(i).getEnabled().equalsIgnoreCase("False"))
                    jsonObject.put("is_Enable", "N");
                else
                    jsonObject.put("is_Enable", "Y");
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException, the members added so far are still returned. An empty list gives [].
        return jsonArray.toString();
    }


    /**
     * Tells the server the top-up step was skipped, then moves to the summary or flexi-benefit
     * step using the data parsed from the reply.
     */
    public class SkipTopUpTask extends AsyncTask<Object, Object, Object> {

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
        protected Object doInBackground(Object... params) {
            skipTopUpDetails();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            // Does no UI work if the fragment was detached while the call ran, since getActivity()
            // would be null.
            if (getActivity() != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if(status.equalsIgnoreCase("SUCCESS"))
                {
                    // Empties the shared base summaries and top-up member lists in EnrollmentState
                    // before moving on. A null list is left alone.
                    if(EnrollmentState.states.get(0).getBaseSummaries()!=null)
                        EnrollmentState.states.get(0).getBaseSummaries().clear();
                    if(EnrollmentState.states.get(0).getTopUpMembers()!=null)
                        EnrollmentState.states.get(0).getTopUpMembers().clear();

                    // FlexiFlag Y routes to step 6 with the flexi benefits and both labels. Any
                    // other value, including the default empty string, routes to step 5 with the
                    // policy summary label.
                    if(flexiFlag.equalsIgnoreCase("Y")) {
                        Bundle args = new Bundle();
                        args.putSerializable("PD", proposal);
                        args.putInt("POSITION", 6);
                        args.putSerializable("PD", proposal);
                        // baseCustomers and topUpCustomers come from the skip reply. Each stays
                        // null, or keeps an earlier value, if that reply lacked InsuredDetail or
                        // TopUp.
                        args.putSerializable("BASESUMMARY", baseCustomers);
                        args.putSerializable("TOPUPSUMMARY", topUpCustomers);
                        args.putSerializable("SUMMARY", summary);
                        args.putSerializable("FlexiBenefits", flexiBenefits);
                        args.putString("EnrolmentContentLabel",enrolmentContentLabel);
                        args.putString("TOPUPALERTQUESTIONContentLabel",topUpAlertLabel);

                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }
                    else
                    {
                        Bundle args = new Bundle();
                        args.putSerializable("PD", proposal);
                        args.putInt("POSITION", 5);
                        args.putSerializable("PD", proposal);
                        args.putSerializable("BASESUMMARY", baseCustomers);
                        args.putSerializable("TOPUPSUMMARY", topUpCustomers);
                        args.putSerializable("SUMMARY", summary);
                        args.putString("EnrolmentContentLabel",enrolmentContentLabel);
                        args.putString("PolicySummayLabel",policySummaryLabel);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }
                } else {
                    // Same session-expiry handling as the fetch task. Any other failure text
                    // appears in the banner for three seconds.
                    if(response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut"))
                    {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtra("isSessionTimout",true);
                        intent.putExtra("msg",response);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finishAffinity();
                    }
                    else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + response);
                        hideErrorAfterDelay();
                    }
                }
            }
        }
    }

    /**
     * Runs on the SkipTopUpTask background thread. It sends the credentials and every member's
     * enabled state to SkipGmcTopUpDetials, then fills baseCustomers, topUpCustomers, summary, the
     * labels, flexiFlag and flexiBenefits from whichever sections the reply carries.
     */
    public void skipTopUpDetails() {
        try {
            String jsonStr = "";
            String servicename = "";
            String[] name = null;
            String[] values = null;
            String memberData = "";

            name = new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            values = new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + proposalNumber};
            jsonStr = "" + AppUtils.buildJson(name, values);
            // Every member is sent, not only the included ones, with is_Enable mapped to Y or N.
            memberData = ""+buildMemberData(members);
            servicename = "SkipGmcTopUpDetials";
            String encryKey = AppConstants.SERVICE_KEY;

            String url = AppUtils.getServiceUrl(getActivity());

            name = new String[]{"JsonString", "MemberData", "Key", "IMEINO"};
            values = new String[]{"" + jsonStr, "" + memberData, "" + encryKey, "" + imeiNumber};

            ServiceRequest request = new ServiceRequest();
            request.methodName = servicename;
            request.paramNames = name;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient soapClient = new SoapClient(url);

            response = soapClient.callService(request);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("test", "skip top up details response "+response);

            if (response != null && !response.equalsIgnoreCase("Network Error")) {

                // Error replies are detected by the requeststatus substring before any array
                // parsing. errormessage becomes the banner text.
                if (response.contains("requeststatus")) {
                    JSONObject status = new JSONObject(response);
                    JSONArray jsonArray2 = status.getJSONArray("requeststatus");
                    // this.status reaches the field past the local JSONObject of the same name.
                    this.status = "Falied";
                    response = jsonArray2.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray array = new JSONArray(response);
                    JSONObject jsonObjectArray = array.getJSONObject(0);
                    BeneficiaryParser2 beneficiaryParser2 = new BeneficiaryParser2();
                    // A fresh summary is made on each parsed reply, so premium values from an
                    // earlier reply never carry over.
                    summary = new PremiumSummary();

                    if (jsonObjectArray.has("InsuredDetail")) {

                        baseCustomers = new ArrayList<>();
                        baseCustomers = beneficiaryParser2.parseBeneficiaries(jsonObjectArray.getJSONObject("InsuredDetail"));
                        // is_allow_payment_flg is read with getString, so a reply with
                        // InsuredDetail but without that key throws, and the call ends as Failed.
                        proposal.setAllowPaymentFlag(jsonObjectArray.getString("is_allow_payment_flg"));
                        if(jsonObjectArray.has("DifferentialPremium"))
                        {
                            JSONObject differentialPremiumObject = jsonObjectArray.getJSONObject("DifferentialPremium");

                            // Both branches store is_diff and refundmessage. Only a value other
                            // than N also stores PayablePremium through setFileName.
                            if(differentialPremiumObject.getString("is_diff").equalsIgnoreCase("N"))
                            {
                                proposal.setDifferentialPremiumFlag(differentialPremiumObject.getString("is_diff"));
                                proposal.setRefundMessage(differentialPremiumObject.getString("refundmessage"));
                            }
                            else {
                                proposal.setDifferentialPremiumFlag(differentialPremiumObject.getString("is_diff"));
                                proposal.setRefundMessage(differentialPremiumObject.getString("refundmessage"));
                                proposal.setFileName(differentialPremiumObject.getString("PayablePremium"));
                            }
                        }

                    }
                    if (jsonObjectArray.has("TopUp")) {

                        topUpCustomers = new ArrayList<>();
                        topUpCustomers = beneficiaryParser2.parseBeneficiaries(jsonObjectArray.getJSONObject("TopUp"));
                    }
                    if (jsonObjectArray.has("isEnrollmentMsg")) {
                        JSONObject isEnrollmentMsgObj = jsonObjectArray.getJSONObject("isEnrollmentMsg");
                        summary.setEnrollmentMessage(isEnrollmentMsgObj.getString("Msg"));
                    }
                    if (jsonObjectArray.has("Premium")) {
                        JSONObject getPremiumObj = jsonObjectArray.getJSONObject("Premium");
                        summary.setVisible(getPremiumObj.getString("is_Visible"));
                        // Strips INR, commas and Rs. so the value becomes a plain number string.
                        // For example, INR 1,250 becomes 1250, and Rs.1,250 becomes Rs.1250 and
                        // then 1250. TotalPremium goes through the same steps.
                        summary.setPremiumValue(getPremiumObj.getString("PremiumValue").replace("INR ","").replace(",","").replace("Rs.",""));
                        summary.setServiceTax(getPremiumObj.getString("ServiceTax"));
                        summary.setTotalPremium(getPremiumObj.getString("TotalPremium").replace("INR ","").replace(",","").replace("Rs.",""));
                        summary.setServiceTaxPercent(getPremiumObj.getString("ServiceTaxPerc"));
                    }
                    if (jsonObjectArray.has("TopUpPremium")) {
                        JSONObject geTopUpPremiumObj = jsonObjectArray.getJSONObject("TopUpPremium");
                        summary.setTopUpVisible(geTopUpPremiumObj.getString("is_TopUpVisible"));
                        // Top-up premium values are stored exactly as received, without the
                        // stripping applied to the base premium.
                        summary.setTopUpPremiumValue(geTopUpPremiumObj.getString("TopUpPremiumValue"));
                        summary.setTopUpServiceTax(geTopUpPremiumObj.getString("TopUpServiceTax"));
                        summary.setTopUpTotalPremium(geTopUpPremiumObj.getString("TopIpTotalPremium"));
                    }

                    if (jsonObjectArray.has("GMCEnrolmentContent")) {
                        JSONObject policyDetailObject = jsonObjectArray.getJSONObject("GMCEnrolmentContent");
                        // Overwrites the label that came in the arguments, so the next step gets
                        // the server's current text.
                        enrolmentContentLabel = policyDetailObject.getString("EnrolmentContentLabel");
                    }

                    if (jsonObjectArray.has("GMCTopUpAlertContent")) {
                        JSONObject policyDetailObject = jsonObjectArray.getJSONObject("GMCTopUpAlertContent");
                        topUpAlertLabel = policyDetailObject.getString("TOPUPALERTQUESTIONContentLabel");
                    }

                    if (jsonObjectArray.has("GMCPolicysummary")) {
                        JSONObject policyDetailObject = jsonObjectArray.getJSONObject("GMCPolicysummary");
                        policySummaryLabel = policyDetailObject.getString("PolicySummayLabel");
                    }

                    if (jsonObjectArray.has("FlexiBenefits")) {
                        JSONArray jsonArray1 = jsonObjectArray.getJSONArray("FlexiBenefits");
                        // optString returns an empty string when FlexiFlag is missing, and that
                        // routes to step 5.
                        flexiFlag = jsonObjectArray.optString("FlexiFlag");

                        // flexiBenefits is rebuilt only when the array is non-empty. An empty
                        // array leaves the earlier list, which may still be null.
                        if (jsonArray1.length() > 0) {
                            flexiBenefits = new ArrayList<>();

                            // A missing key in any benefit throws here and is caught locally.
                            // Benefits parsed before it are kept, the rest are dropped, and the
                            // call still ends as SUCCESS.
                            try {

                                for (int index = 0; index < jsonArray1.length(); index++) {
                                    FlexiBenefit data = new FlexiBenefit();
                                    JSONObject jsonObject = jsonArray1.getJSONObject(index);

                                    // Every listed key is required and must match the server
                                    // spelling exactly, spaces included; getString throws if one
                                    // is absent.
                                    data.setBenefitId(jsonObject.getString("FlxBen_Id"));
                                    data.setBenefitName(jsonObject.getString("FlxBen_Name"));
                                    data.setLogo(jsonObject.getString("FlxBen_Logo"));
                                    data.setBrochure(jsonObject.getString("FlxBen_Brochure"));
                                    data.setNewTag(jsonObject.getString("FlxBen_New_Tag"));
                                    data.setEmployeeAmount(jsonObject.getString("FlxBen_Emplyee_Amt"));
                                    data.setPackageName(jsonObject.getString("FlxPackage_Name"));
                                    data.setTaken(jsonObject.getString("Flx_Taken"));
                                    data.setAllowAllMembers(jsonObject.getString("Allow All Members"));
                                    data.setBenCatId(jsonObject.getString("FlxPackageMapp_BenCat_Id"));
                                    data.setTax(jsonObject.getString("Tax"));
                                    data.setPackageId(jsonObject.getString("FlxPackage_Id"));
                                    data.setMaxAmount(jsonObject.getString("FlxMaxMapp_Amt"));
                                    data.setSumInsType(jsonObject.getString("FlxPackageMappB_sumInsType"));
                                    data.setOtherMemberCount(jsonObject.getString("OtherMemCount"));
                                    data.setPriority(jsonObject.getString("FlxMaxMappD_priority"));
                                    data.setPolicyType(jsonObject.getString("Flexi Policy Type"));
                                    data.setPartnerName(jsonObject.getString("FlxPartner_Name"));
                                    data.setMaxId(jsonObject.getString("FlxMaxMappD_id"));
                                    data.setTotalCount(jsonObject.getString("TotalCount"));
                                    data.setSingleBenefit(jsonObject.getString("FlxMaxMapp_SingleBenefit"));
                                    data.setOptFlexi(jsonObject.getString("Opt_Flexi"));

                                    flexiBenefits.add(data);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Reached once the first array element has parsed, even when none of the
                    // optional sections was present.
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
     * Builds the confirm payload: one object per member with oh_id, im_id, Days_left, pmb_id, the
     * raw enabled value, and selecetdFlag. For example, two members where only the second is
     * included give selecetdFlag N, then Y.
     */
    private String buildSelectedMemberData(ArrayList<Beneficiary> members1) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < members1.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("oh_id", members1.get(i).getOhId());
                jsonObject.put("im_id", members1.get(i).getImId());
                jsonObject.put("Days_left", members1.get(i).getDaysLeft());
                jsonObject.put("pmb_id", members1.get(i).getPmbId());
                // Sent as stored, unlike buildMemberData, which maps it to Y or N.
                jsonObject.put("is_Enable", members1.get(i).getEnabled());
                if(members1.get(i).isIncluded())
                    jsonObject.put("selecetdFlag", "Y");
                else
                    jsonObject.put("selecetdFlag", "N");
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Submits the selected dependents and, on success, opens step 4 with the members the server
     * reports as added.
     */
    public class SubmitTopUpTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same blocking dialog as the other tasks, with a different message.
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            submitTopUpDetails();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Object success) {
            super.onPostExecute(success);
            if (getActivity() != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                // Success here requires a non-empty AddedMember list, as checked in
                // submitTopUpDetails.
                if(status.equalsIgnoreCase("SUCCESS"))
                {
                    Bundle args = new Bundle();
                    args.putSerializable("PD", proposal);
                    args.putInt("POSITION", 4);
                    args.putSerializable("PD", proposal);
                    // addedMembers and readDataForBase are set by submitTopUpDetails on the
                    // background thread before this runs.
                    args.putSerializable("TOPUPCUST", addedMembers);
                    args.putString("ReadDataForBase", readDataForBase);
                    args.putString("EnrolmentContentLabel",enrolmentContentLabel);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from","fromprudent");
                    intent.putExtras(args);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                } else {
                    if(response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut"))
                    {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from","fromprudent");
                        intent.putExtra("isSessionTimout",true);
                        intent.putExtra("msg",response);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finishAffinity();
                    }
                    else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + response);
                        hideErrorAfterDelay();
                    }
                }
            }
        }
    }

    private void submitTopUpDetails() {
        try {
            String jsonStr = "";
            String servicename = "";
            String[] name = null;
            String[] values = null;
            String memberData = "";
            // Every member is included, each carrying its own selection flag. The confirm click
            // has already ensured at least one is selected.
            memberData = buildSelectedMemberData(members);

            name = new String[]{"ClientId", "polHolderID", "AccesstokenId","pr_id"};
            values = new String[]{"" + clientId, ""
                    + policyHolderId, "" + accessToken, ""+proposalNumber};
            jsonStr = AppUtils.buildJson(name, values);
            servicename = "AddUpdateGmcTopUpDetials";
            String encryKey = AppConstants.SERVICE_KEY;

            String url = AppUtils.getServiceUrl(getActivity());

            name = new String[]{"JsonString", "MemberData", "Key", "IMEINO"};
            values = new String[]{"" + jsonStr, "" + memberData, encryKey, "" + imeiNumber};

            ServiceRequest request = new ServiceRequest();
            request.methodName = servicename;
            request.paramNames = name;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient soapClient = new SoapClient(url);

            response = soapClient.callService(request);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Response Process", ""+response);

            // Error detection works the same way as in the fetch and skip calls: Network Error or
            // a requeststatus object marks failure.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {

                if (response.contains("requeststatus")) {
                    JSONObject status = new JSONObject(response);
                    JSONArray jsonArray2 = status.getJSONArray("requeststatus");
                    this.status = "Falied";
                    response = jsonArray2.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray array = new JSONArray(response);
                    JSONObject jsonObject = array.getJSONObject(0);
                    // ReadDataForBase arrives Base64-encoded and is decoded to UTF-8 text. When
                    // ReadBase is missing, the previous value is kept.
                    if (jsonObject.has("ReadBase")) {
                        JSONObject obj = jsonObject.getJSONObject("ReadBase");
                        readDataForBase = obj.getString("ReadDataForBase");
                        byte[] aData = Base64.decode(readDataForBase, Base64.DEFAULT);
                        readDataForBase = new String(aData, "UTF-8");
                    }

                    if (jsonObject.has("GMCEnrolmentContent")) {
                        JSONObject policyDetailObject = jsonObject.getJSONObject("GMCEnrolmentContent");
                        enrolmentContentLabel = policyDetailObject.getString("EnrolmentContentLabel");
                    }

                    addedMembers = new ArrayList<>();
                    // AddedMember is required. getJSONObject throws when it is missing, and the
                    // call ends as Failed with Error Occured.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("AddedMember");
                    MemberListParser parser = new MemberListParser();
                    addedMembers = parser.parseInsuredMembers(jsonObject1);

                    // An empty added list fails the call even though the reply parsed. response
                    // still holds the raw reply in that case, and the banner shows it.
                    if(addedMembers.size()>0)
                    {
                        status = "SUCCESS";
                    }
                    else{
                        status = "Failed";
                    }
                }
            } else {
                status = "Failed";
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }
    }

    // Hides the error banner with a slide animation after three seconds.
    public void hideErrorAfterDelay() {
        // Brings the banner above sibling views so the list cannot cover it while it is visible.
        errorLayout.bringToFront();
        // Interrupting a pending timer makes its wait throw. That thread then ends without hiding
        // anything, so only the newest banner's timer hides it.
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, hence the synchronized
                    // block on this thread object. wait(3000) gives the delay and throws
                    // InterruptedException if the timer is interrupted.
                    synchronized (this) {
                        try {
                            wait(3000);
                            // View changes must run on the UI thread. getActivity() returns null
                            // once the fragment is detached; the resulting NullPointerException is
                            // caught below, and the thread simply ends.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Slides the banner 45 pixels upward over one second
                                            // while it is set to GONE.
                                            Animation animation = new TranslateAnimation(0, 0, 0, -45);
                                            animation.setDuration(1000);
                                            errorLayout.setAnimation(animation);
                                            errorLayout.setVisibility(View.GONE);
                                            errorLayout.bringToFront();
                                        }
                                    });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError e) {
                    e.printStackTrace();
                }

            }
        };
        errorHideThread.start();
    }
}
