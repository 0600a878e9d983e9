/*
 * Shows the signed-in member's group insurance policies as cards in a sponsored list and a
 * voluntary list, and sends each card's actions to enrollment screens, payment summaries and info
 * popups. onCreateView resets static enrollment state and starts PolicyLoadTask. Its background
 * loadPolicies call fills the static Enrollment lists from a SOAP service, and its onPostExecute
 * wraps those lists in PolicyListAdapter instances. Card buttons start further AsyncTasks
 * (learn-more, delete, and GMC, GPA or GTL payment); each calls one request method off the main
 * thread and then reacts on the main thread. The request methods share resultStatus,
 * resultMessage, selectedPolicy, prId and the popup fields, so each task's onPostExecute reads
 * what its own background call just wrote. Info popups are shown after showFadePopup, because
 * their close handlers dismiss fadePopup as well.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter4;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentCache;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
import com.tallelix.prudent_plus.model.BenefitDocument;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.AttachmentDownloader;

import com.tallelix.prudent_plus.utils.FileUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole policy screen. The adapters, tasks and request methods below are inner classes
 * or members that read and write this fragment's fields. Every task that shows a progress dialog
 * builds it from getActivity() when the task object is constructed, so such a task has to be
 * created while the fragment is attached to an activity.
 */
public class PolicyDetailsFragment extends android.support.v4.app.Fragment {


    View rootView;

    /**
     * sponsoredListView shows pendingEnrollments, parsed from the GroupSponsored section.
     * voluntaryListView shows approvedEnrollments, parsed from the VoluntarySponsored section.
     */
    ListView sponsoredListView, voluntaryListView;
    RelativeLayout voluntaryContainer, sponsoredContainer;
    TextView sponsoredTitle, voluntaryTitle;
    TextView deleteMessageView, deleteErrorMark;
    Spinner planSpinner;
    Button cancelDeleteButton, deletePolicyButton;
    /**
     * Index into the voluntary adapter's policies list, which is Enrollment.approvedEnrollments.
     * It is set from the score of the entry chosen in the delete spinner, and DeletePolicyTask
     * marks the entry at this index as "P" after a successful delete.
     */
    int selectedPosition;
    /**
     * Both adapters are replaced on every successful load and on every All-tab tap.
     * DeletePolicyTask calls notifyDataSetChanged on voluntaryAdapter, so that adapter has to wrap
     * the same approvedEnrollments list that the delete updates.
     */
    PolicyListAdapter sponsoredAdapter, voluntaryAdapter;
    /**
     * The policy whose enroll button was tapped last. The click handlers assign the list entry
     * itself, so the payment methods' writes (allow-payment flag, rating date, mapping flag and so
     * on) go straight into the shared static list entry that the payment tasks then put in the
     * bundle.
     */
    Enrollment selectedPolicy;
    String requestKey;
    /**
     * resultStatus and resultMessage are written by every request method on a background thread
     * and read in the matching onPostExecute and in the All-tab handler. Starting them as "" lets
     * equalsIgnoreCase and contentEquals run before any request has finished. Any status other
     * than "SUCCESS" counts as failure.
     */
    String resultStatus = "";
    String resultMessage = "";
    /**
     * Set by fetchLearnMoreDescription to the still-encoded Description field of the LearnMore
     * response. LearnMoreTask decodes it as Base64 and UTF-8 before showing it. loadPolicies uses
     * a local variable with the same name, so the policy load leaves this field untouched.
     */
    String description = "";
    Bundle launchExtras;
    /**
     * Filled by the delete spinner. selectedPolicyId takes the entry's rating value, which the
     * enroll handler fills from the group row's getGroupPolicyName, and deleteVoluntaryPolicy
     * sends it as pr_id. selectedPolicyName takes the rating code, which holds the group id.
     */
    String selectedPolicyId, selectedPolicyName;
    SharedPreferences preferences;
    String otpConfigurable = "";
    /**
     * Cached host activity. PolicyLoadTask and the All-tab handler finish it through this field
     * when both policy lists come back empty.
     */
    Activity activity;
    /**
     * Shared by all three popups. showDeletePolicyPopup, showLearnMorePopup and showReadMorePopup
     * each overwrite it, so a close handler dismisses whichever of them was created last.
     */
    PopupWindow deletePopup;
   /**
    * Four tab headers with matching underline views and labels. Each tab listener makes its own
    * underline visible and the other three invisible, and gives its own label the active color and
    * the others the inactive color.
    */
   LinearLayout sponsoredTab, voluntaryTab, allTab,otherTab;
    View sponsoredFocus, allFocus, voluntaryFocus, otherFocus;
    TextView sponsoredTabText, allTabText, voluntaryTabText, otherTabText;
    /**
     * Copied from selectedPolicy by makeGpaPayment and makeGtlPayment just before it is sent as
     * pr_id.
     */
    String enrollmentPolicyId;
    /**
     * Builds the screen: inflates the layout, resets the static enrollment state, creates the
     * summary holders the payment methods write into, binds views, starts the policy load if a
     * network is available, and wires the four tabs. Returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies the layout parameters.
        rootView = inflater.inflate(R.layout.enr_policydetailspage_new, container, false);


        activity = getActivity();
        // The "PinLockPrefs" file is opened in private mode. The "" + prefix on the next line
        // makes otpConfigurable an empty string when the key is absent.
        preferences = getActivity().getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        otpConfigurable = "" + preferences.getString("strotpconfigurable", "");
        // EnrollmentState.states is a static list. Each time the view is built, any earlier
        // contents are dropped and one fresh EnrollmentState is placed at index 0.
        EnrollmentState.states = new ArrayList<EnrollmentState>();
        EnrollmentState subEnrollmentState = new EnrollmentState();
        EnrollmentState.states.add(0, subEnrollmentState);

        // The static cache list is replaced with an empty list each time the view is built.
        EnrollmentCache.cacheList = new ArrayList<EnrollmentCache>();
        new EnrollmentCache();


        launchExtras = getActivity().getIntent().getExtras();
        // premiumSummary, gpaSummary and gpaSummaryList must exist before any payment task runs:
        // makeGtlPayment calls setters on premiumSummary without creating it, and makeGpaPayment
        // adds items to gpaSummaryList.
        premiumSummary = new Coverage();

        gpaSummary = new PremiumSummary();
        gpaSummaryList = new ArrayList<CoverageItem>();


        // Must run before the network task and the listeners, because both use the view fields
        // that bindViews fills.
        bindViews(rootView);
        // Without a network only a message is shown. No adapters are set, so the lists stay in
        // their layout-defined state until the view is built again.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new PolicyLoadTask().execute();
        } else {
            AppUtils.showMessage(getActivity(),getActivity().getResources().getString(R.string.InternetConnection));
        }

        // Shows only the sponsored container. The adapter is not rebuilt; the list keeps whatever
        // the last load or All-tab tap put in it.
        sponsoredTab.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                sponsoredTabText.setTextColor(getResources().getColor(R.color.activetab));
                                                allTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                voluntaryTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                otherTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                sponsoredFocus.setVisibility(View.VISIBLE);
                                                voluntaryFocus.setVisibility(View.INVISIBLE);
                                                allFocus.setVisibility(View.INVISIBLE);
                                                otherFocus.setVisibility(View.INVISIBLE);
                                                sponsoredContainer.setVisibility(View.VISIBLE);
                                                voluntaryContainer.setVisibility(View.GONE);
                                            }
                                        }
        );

        // Shows only the voluntary container, again using whatever adapter was last set.
        voluntaryTab.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                voluntaryFocus.setVisibility(View.VISIBLE);
                                                sponsoredFocus.setVisibility(View.INVISIBLE);
                                                allFocus.setVisibility(View.INVISIBLE);
                                                otherFocus.setVisibility(View.INVISIBLE);
                                                sponsoredTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                allTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                voluntaryTabText.setTextColor(getResources().getColor(R.color.activetab));
                                                otherTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                voluntaryContainer.setVisibility(View.VISIBLE);
                                                sponsoredContainer.setVisibility(View.GONE);
                                            }
                                        }
        );
        // Hides both list containers. Nothing else is shown in their place in this code.
        otherTab.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             otherFocus.setVisibility(View.VISIBLE);
                                             voluntaryFocus.setVisibility(View.INVISIBLE);
                                             allFocus.setVisibility(View.INVISIBLE);
                                             sponsoredFocus.setVisibility(View.INVISIBLE);
                                             sponsoredTabText.setTextColor(getResources().getColor(R.color.inactive));
                                             allTabText.setTextColor(getResources().getColor(R.color.inactive));
                                             voluntaryTabText.setTextColor(getResources().getColor(R.color.inactive));
                                             otherTabText.setTextColor(getResources().getColor(R.color.activetab));
                                             voluntaryContainer.setVisibility(View.GONE);
                                             sponsoredContainer.setVisibility(View.GONE);
                                         }
                                     }
        );
        // Repeats PolicyLoadTask's rendering from the static lists without a new network call. It
        // rebuilds both adapters and, when both lists are empty, leaves for MainActivity_new.
        allTab.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                allFocus.setVisibility(View.VISIBLE);
                                                voluntaryFocus.setVisibility(View.INVISIBLE);
                                                otherFocus.setVisibility(View.INVISIBLE);
                                                sponsoredFocus.setVisibility(View.INVISIBLE);
                                                sponsoredTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                allTabText.setTextColor(getResources().getColor(R.color.activetab));
                                                voluntaryTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                otherTabText.setTextColor(getResources().getColor(R.color.inactive));
                                                // resultStatus holds the outcome of whichever
                                                // request finished last, not only the policy load.
                                                // After a failed payment or delete the All tab does
                                                // nothing unless the message signals an expired
                                                // session.
                                                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                                                    // The sponsored container is only made visible here,
                                                    // never hidden, so an empty pending list leaves it
                                                    // as it was.
                                                    if (Enrollment.pendingEnrollments.size() > 0) {
                                                        sponsoredContainer.setVisibility(View.VISIBLE);
                                                        sponsoredAdapter = new PolicyListAdapter(Enrollment.pendingEnrollments, getActivity(), "SPONSORED");
                                                        sponsoredListView.setAdapter(sponsoredAdapter);
                                                    }
                                                    if (Enrollment.approvedEnrollments.size() > 0) {
                                                        voluntaryContainer.setVisibility(View.VISIBLE);
                                                        // The voluntary adapter also receives
                                                        // rejectedEnrollments, the VoluntaryGroup rules its
                                                        // enroll button uses to enforce each group's maximum
                                                        // count.
                                                        voluntaryAdapter = new PolicyListAdapter(Enrollment.approvedEnrollments, Enrollment.rejectedEnrollments, getActivity(), "VOLUNTARY");
                                                        voluntaryListView.setAdapter(voluntaryAdapter);
                                                    } else {
                                                        voluntaryContainer.setVisibility(View.GONE);
                                                    }
                                                    // With no sponsored and no voluntary policies,
                                                    // MainActivity_new is opened with "from" set to
                                                    // "fromprudent" and "position" set to 12, and the
                                                    // host activity is finished.
                                                    if (Enrollment.pendingEnrollments.size() <= 0 && Enrollment.approvedEnrollments.size() <= 0) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("Position", 12);
                                                        Intent intent = new Intent(getActivity(), MainActivity_new.class);
                                                        intent.putExtra("from", "fromprudent");
                                                        intent.putExtra("position", 12);
                                                       startActivity(intent);
                                                        activity.finish();
                                                    }

                                                } else {
                                                    // The two literal server messages mark an expired
                                                    // session. Member 0 is marked unverified and
                                                    // DemoActivity is opened with CLEAR_TOP, the
                                                    // session-timeout flag and the message; then the
                                                    // host activity finishes.
                                                    if (resultMessage.contentEquals("Illigle Access.") ||  resultMessage.contentEquals("Session TimeOut")  ) {
                                                        MemberRecord.allMembers.get(0).setVerified(false);
                                                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                                                        intent.putExtra("from", "fromprudent");
                                                        intent.putExtra("isSessionTimout", true);
                                                        intent.putExtra("msg", resultMessage);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        getActivity().finish();

                                                    }
                                                }


                                            }
                                        }
        );

        return rootView;
    }

    /**
     * Looks up every view used by the tabs and by PolicyLoadTask from the inflated root. The
     * OpenSans face is loaded from the assets folder on each call.
     */
    public void bindViews(View rootView)
    {
        // Fetched once per view build and sent as the Key parameter by loadPolicies,
        // deleteVoluntaryPolicy, loadGmcPaymentDetails and fetchLearnMoreDescription. The GPA and
        // GTL payment calls send AppConstants.SERVICE_KEY instead.
        requestKey = AppUtils.generateKey();
        sponsoredListView = (ListView) rootView.findViewById(R.id.sponsoredpolicylist);
        voluntaryListView = (ListView) rootView.findViewById(R.id.voluntarypolicylist);
        voluntaryContainer = (RelativeLayout) rootView.findViewById(R.id.rlvoluntary);

        sponsoredContainer = (RelativeLayout) rootView.findViewById(R.id.rlsponsored);

        sponsoredTitle = (TextView) rootView.findViewById(R.id.txtgrpsponsored);
        voluntaryTitle = (TextView) rootView.findViewById(R.id.txtgrpvoluntary);
        Typeface tfregular = Typeface.createFromAsset(getActivity().getAssets(),
                "font/OpenSans-Regular.ttf");
        sponsoredTitle.setTypeface(tfregular);
        voluntaryTitle.setTypeface(tfregular);

        sponsoredTab = (LinearLayout)rootView.findViewById(R.id.llsponsored);
        voluntaryTab = (LinearLayout)rootView.findViewById(R.id.llvoluntary);
        allTab = (LinearLayout)rootView.findViewById(R.id.llall);
        otherTab = (LinearLayout)rootView.findViewById(R.id.llother);

        sponsoredFocus= rootView.findViewById(R.id.viewFocus_sponsored);
        allFocus = rootView.findViewById(R.id.viewFocusAll);
        voluntaryFocus = rootView.findViewById(R.id.viewFocus_voluntary);
        otherFocus = rootView.findViewById(R.id.viewFocusOther);
        sponsoredTabText = (TextView)rootView.findViewById(R.id.tvSponsoredTab);
        allTabText = (TextView)rootView.findViewById(R.id.tvallTab);
        voluntaryTabText = (TextView )rootView.findViewById(R.id.tvvoluntaryTab);
        otherTabText = (TextView )rootView.findViewById(R.id.tvotherTab);

        downloadButton = (ImageView)rootView.findViewById(R.id.btnDownload);
    }

    /**
     * Runs loadPolicies on a background thread behind a progress dialog that cannot be cancelled,
     * then renders the static lists on the main thread.
     */
    public class PolicyLoadTask extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog is built when the task object is constructed, so getActivity() must be
         * non-null at that moment.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Please wait...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * loadPolicies already turns its own errors into resultStatus and resultMessage. This
         * catch only logs anything that escapes, and onPostExecute then relies on the fields
         * alone.
         */
        @Override
        protected Object doInBackground(Object... arg0) {
            try {

                loadPolicies();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the load. It dismisses the dialog and then takes the same
         * three paths as the All-tab handler: show lists, leave when both are empty, or handle an
         * expired session.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();


            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                // Entries in pendingEnrollments come from the GroupSponsored section and carry
                // rating note "N", which selects the sponsored colors and the sponsored click
                // path.
                if (Enrollment.pendingEnrollments.size() > 0) {
                    sponsoredContainer.setVisibility(View.VISIBLE);
                    sponsoredAdapter = new PolicyListAdapter(Enrollment.pendingEnrollments, getActivity(), "SPONSORED");
                    sponsoredListView.setAdapter(sponsoredAdapter);
                }
                if (Enrollment.approvedEnrollments.size() > 0) {
                    voluntaryContainer.setVisibility(View.VISIBLE);
                    // The group rules go to the voluntary adapter only, so group-limit checks
                    // apply to voluntary cards alone.
                    voluntaryAdapter = new PolicyListAdapter(Enrollment.approvedEnrollments, Enrollment.rejectedEnrollments, getActivity(), "VOLUNTARY");
                    voluntaryListView.setAdapter(voluntaryAdapter);
                } else {
                    voluntaryContainer.setVisibility(View.GONE);
                }
                // Reached only after a successful parse in which both sections were empty or
                // absent.
                if (Enrollment.pendingEnrollments.size() <= 0 && Enrollment.approvedEnrollments.size() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Position", 12);
                    Intent intent = new Intent(getActivity(), MainActivity_new.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("position", 12);
                    startActivity(intent);
                    activity.finish();
                }

            } else {
                // Other failure messages, such as "Network Errors.", produce no visible feedback
                // on this path.
                if (resultMessage.contentEquals("Illigle Access.") ||  resultMessage.contentEquals("Session TimeOut")  ) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", resultMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();

                }
            }

        }
    }

    /**
     * Refreshed from member 0 at the start of each request method and sent in its JSON body. They
     * are plain strings, so a null source value reaches the request as the text "null".
     */
    String policyHolderId = "", clientId = "", accessToken = "";
    /**
     * Each policy that carries Benefit_Manual gets a newly allocated list from this field. The
     * list handed to one policy's setDocuments is therefore not refilled for the next policy.
     */
    ArrayList<BenefitDocument> benefitDocuments = new ArrayList<BenefitDocument>();

    /**
     * Calls GetActivePolicyDetails and fills the three static Enrollment lists. It handles three
     * response shapes: the literal "Network Error", an object holding a requeststatus array (a
     * server error), or an array whose first object holds the GroupSponsored, VoluntarySponsored
     * and VoluntaryGroup sections. Runs on a background thread through PolicyLoadTask.
     */
    public void loadPolicies() {
        try {
            // getPolicyHolderId, getClientId and getAccessToken of member 0 supply the holder id, client
            // id and access token. The "" + prefix turns a null into the text "null". An empty
            // member list throws, and the load reports "Network Errors.".
            policyHolderId = "" +MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
            String strCall="GetActivePolicyDetails";
            // buildJson pairs each key with the value at the same index, so the two arrays must
            // stay the same length and in the same order.
            String strRequestString = AppUtils.buildJson(new String[]{"ClientId",
                            "polHolderID", "AccesstokenId"},
                    new String[]{"" + clientId, "" + policyHolderId,
                            "" + accessToken});

            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String[]paramNames={"JsonString","Key","IMEINO"};
            // The Key parameter is the per-view requestKey; IMEINO is a fixed literal here.
            String[]paramValues={""+strRequestString,requestKey,"292092"};
            // requestType is 0 for every call in this file. callService returns the response text,
            // which is stored in resultMessage before any parsing.
            ServiceRequest  service=new ServiceRequest();
            service.methodName = strCall;
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            resultMessage=new SoapClient(strServiceURL).callService(service);
           if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
               Log.d("Test","GetActivePolicyDetails Response"+ resultMessage);
           }
            if (resultMessage != null && !resultMessage.equalsIgnoreCase("Network Error")) {
                // A substring test on the raw text: any response mentioning requeststatus is
                // treated as an error object, whose first entry's errormessage replaces the raw
                // text and whose status is set to "false".
                if (resultMessage.contains("requeststatus")) {
                    JSONObject parentKitJson = new JSONObject(resultMessage);

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = "false";
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");

                } else {
                    // Parsing the array once before the static lists are replaced means a response
                    // that is not an array, or an empty array, throws here and leaves the previous
                    // lists in place.
                    new JSONArray(resultMessage).getJSONObject(0);
                    // Fresh list objects replace the old ones, so any adapter built before this
                    // call keeps pointing at the old lists until it is rebuilt.
                    Enrollment.pendingEnrollments = new ArrayList<Enrollment>();
                    Enrollment.approvedEnrollments = new ArrayList<Enrollment>();
                    Enrollment.rejectedEnrollments = new ArrayList<Enrollment>();
                    JSONObject policiesJson = new JSONArray(resultMessage).getJSONObject(0);

                    Enrollment.pendingEnrollments.clear();
                    Enrollment.rejectedEnrollments.clear();
                    Enrollment.approvedEnrollments.clear();
                    if (policiesJson.has("GroupSponsored")) {
                        JSONObject sponsoredJson = policiesJson.getJSONObject("GroupSponsored");

                        benefitDocuments.clear();
                        // Items are read by key "No1" through "NoN", where N is the number of keys
                        // in the section. For keys No1, No2 and No3 the loop reads all three. A
                        // gap in the numbering, or any extra key, makes getJSONObject throw, and
                        // the whole load ends as "Failed" with "Error occured.".
                        for (int i = 1; i <= sponsoredJson.length(); i++) {
                            Enrollment pedingPolicy = new Enrollment();
                            JSONObject objectJson = sponsoredJson.getJSONObject("No" + i);
                            // getString throws for any missing key, so every listed field is
                            // required on each policy item.
                            pedingPolicy.setPrType(objectJson.getString("pr_type"));
                            pedingPolicy.setPolicyId(objectJson.getString("Pr_id"));
                            pedingPolicy.setPolicyName(objectJson.getString("Policy Name"));
                            pedingPolicy.setPolicyType(objectJson.getString("Policy type"));
                            pedingPolicy.setEnrollmentStatus(objectJson.getString("Enr_status"));
                            pedingPolicy.setInsurerName(objectJson.getString("IcName"));
                            pedingPolicy.setInsurerLogoUrl(objectJson.getString("IC_Logo"));
                            pedingPolicy.setPolicyPremium(objectJson.getString("pol_premium"));
                            pedingPolicy.setPaymentEnabled(objectJson.getString("Payment_enable"));
                            pedingPolicy.setMakePaymentFlag(objectJson.getString("MakePayment_flag"));
                            String description = "";
                            // pol_coverage is Base64 text in DEFAULT mode (flag 0). It is decoded
                            // to UTF-8 and stored through setLastDate; the read-more popup later
                            // reads it with getLastDate as its coverage HTML. A blank field gives
                            // "". Malformed Base64 throws IllegalArgumentException, which the
                            // outer catch reports as "Network Errors.".
                            if (!objectJson.getString("pol_coverage").trim().equalsIgnoreCase("")) {
                                byte[] value = Base64.decode(objectJson.getString("pol_coverage"), 0);
                                try {
                                    description = new String(value, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            pedingPolicy.setLastDate(description);
                            pedingPolicy.setDaysRemaining(objectJson.getString("Days remaining"));
                            pedingPolicy.setToolTip(objectJson.getString("ToolTip"));
                            pedingPolicy.setLearnMoreFlag(objectJson.getString("learnMore"));
                            pedingPolicy.setStatus(objectJson.getString("is_renew"));
                            // Rating note "N" marks a sponsored card and "Y" a voluntary card. The
                            // adapter uses it to pick the enroll label, and the enroll click uses
                            // "Y" to turn on the group-limit path.
                            pedingPolicy.setRatingNote("N");

                            // Benefit_Manual is optional. When it is absent, setDocuments is not
                            // called for this policy.
                            if (objectJson.has("Benefit_Manual")) {
                                benefitDocuments = new ArrayList<BenefitDocument>();
                                JSONArray attachmentListJson = objectJson.getJSONArray("Benefit_Manual");
                                for (int j = 0; j < attachmentListJson.length(); j++) {
                                    JSONObject fileJson = attachmentListJson.getJSONObject(j);
                                    BenefitDocument recordFile = new BenefitDocument();
                                    recordFile.setFileName(fileJson.getString("fileName"));
                                    recordFile.setUrl(fileJson.getString("url"));
                                    benefitDocuments.add(recordFile);
                                }
                                pedingPolicy.setDocuments(benefitDocuments);
                            }

                            Enrollment.pendingEnrollments.add(pedingPolicy);

                        }
                    }
                    // Parsed exactly like GroupSponsored, except that the rating note is "Y" and
                    // the document list is not cleared first.
                    if (policiesJson.has("VoluntarySponsored")) {
                        JSONObject approvedJson = policiesJson.getJSONObject("VoluntarySponsored");

                        for (int i = 1; i <= approvedJson.length(); i++) {
                            Enrollment approvedPolicy = new Enrollment();
                            JSONObject objectJson = approvedJson.getJSONObject("No" + i);
                            approvedPolicy.setPrType(objectJson.getString("pr_type"));
                            approvedPolicy.setPolicyId(objectJson.getString("Pr_id"));
                            approvedPolicy.setPolicyName(objectJson.getString("Policy Name"));
                            approvedPolicy.setPolicyType(objectJson.getString("Policy type"));
                            approvedPolicy.setEnrollmentStatus(objectJson.getString("Enr_status"));
                            approvedPolicy.setInsurerName(objectJson.getString("IcName"));
                            approvedPolicy.setInsurerLogoUrl(objectJson.getString("IC_Logo"));
                            approvedPolicy.setPolicyPremium(objectJson.getString("pol_premium"));
                            approvedPolicy.setPaymentEnabled(objectJson.getString("Payment_enable"));
                            approvedPolicy.setMakePaymentFlag(objectJson.getString("MakePayment_flag"));
                            String description = "";
                            if (!objectJson.getString("pol_coverage").trim().equalsIgnoreCase("")) {
                                byte[] value = Base64.decode(objectJson.getString("pol_coverage"), 0);
                                try {
                                    description = new String(value, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            approvedPolicy.setLastDate(description);
                            approvedPolicy.setDaysRemaining(objectJson.getString("Days remaining"));
                            approvedPolicy.setToolTip(objectJson.getString("ToolTip"));
                            approvedPolicy.setLearnMoreFlag(objectJson.getString("learnMore"));
                            approvedPolicy.setStatus(objectJson.getString("is_renew"));
                            approvedPolicy.setRatingNote("Y");
                            if (objectJson.has("Benefit_Manual")) {
                                benefitDocuments = new ArrayList<BenefitDocument>();
                                JSONArray attachmentListJson = objectJson.getJSONArray("Benefit_Manual");
                                for (int j = 0; j < attachmentListJson.length(); j++) {
                                    JSONObject fileJson = attachmentListJson.getJSONObject(j);
                                    BenefitDocument recordFile = new BenefitDocument();
                                    recordFile.setFileName(fileJson.getString("fileName"));
                                    recordFile.setUrl(fileJson.getString("url"));
                                    benefitDocuments.add(recordFile);
                                }
                                approvedPolicy.setDocuments(benefitDocuments);
                            }
                            Enrollment.approvedEnrollments.add(approvedPolicy);

                        }
                    }
                    // VoluntaryGroup rows are group rules, not cards. groupMaxCount holds
                    // MaxCount, groupId the group id, groupPolicyId the pr_id of a member policy
                    // and groupPolicyName Pr_nm. They are stored in rejectedEnrollments and
                    // handed only to the voluntary adapter.
                    if (policiesJson.has("VoluntaryGroup")) {
                        JSONObject approvedJson = policiesJson.getJSONObject("VoluntaryGroup");

                        // Group rows use the same No1 to NoN numbering and need MaxCount,
                        // Grpou_id, pr_id and Pr_nm on each item.
                        for (int i = 1; i <= approvedJson.length(); i++) {
                            Enrollment rejectedPolicy = new Enrollment();
                            JSONObject objectJson = approvedJson.getJSONObject("No" + i);
                            rejectedPolicy.setGroupMaxCount(objectJson.getString("MaxCount"));
                            rejectedPolicy.setGroupId(objectJson.getString("Grpou_id"));
                            rejectedPolicy.setGroupPolicyId(objectJson.getString("pr_id"));
                            rejectedPolicy.setGroupPolicyName(objectJson.getString("Pr_nm"));

                            if (objectJson.has("Benefit_Manual")) {
                                benefitDocuments = new ArrayList<BenefitDocument>();
                                JSONArray attachmentListJson = objectJson.getJSONArray("Benefit_Manual");
                                for (int j = 0; j < attachmentListJson.length(); j++) {
                                    JSONObject fileJson = attachmentListJson.getJSONObject(j);
                                    BenefitDocument recordFile = new BenefitDocument();
                                    recordFile.setFileName(fileJson.getString("fileName"));
                                    recordFile.setUrl(fileJson.getString("url"));
                                    benefitDocuments.add(recordFile);
                                }
                                rejectedPolicy.setDocuments(benefitDocuments);
                            }
                            Enrollment.rejectedEnrollments.add(rejectedPolicy);

                        }
                    }
                    // SUCCESS is set only after all present sections have parsed. An exception
                    // part-way through leaves some lists partly filled and reports failure
                    // instead.
                    resultStatus = "SUCCESS";

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Network Errors.";

        }
    }

    /**
     * List adapter for one policy list. listType ("SPONSORED" or "VOLUNTARY") picks the card
     * colors. voluntaryPolicies holds the group rules and is set only by the four-argument
     * constructor; it stays null for the sponsored list. getView builds a new row each time and
     * wires all of that row's click handlers.
     */
    public class PolicyListAdapter extends BaseAdapter {
        /**
         * Rebuilt on every group-limit check with the enrolled policies that fill the tapped
         * policy's group. It is passed to showDeletePolicyPopup.
         */
        ArrayList<Enrollment> selectedPolicies;
        ArrayList<Enrollment> policies;
        Activity activity;
        LayoutInflater inflater;
        String listType;
        ArrayList<Enrollment> voluntaryPolicies;

        /**
         * Three-argument form used for the sponsored list, which has no group rules.
         */
        public PolicyListAdapter(ArrayList<Enrollment> sponsoredList, Activity ac, String type) {
            this.policies = sponsoredList;
            this.activity = ac;
            inflater = ac.getLayoutInflater();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("list size in adapter " + sponsoredList.size());
            }
            listType = type;
        }

        /**
         * Four-argument form used for the voluntary list. approvedList holds the VoluntaryGroup
         * rows, not card data.
         */
        public PolicyListAdapter(ArrayList<Enrollment> pendingList, ArrayList<Enrollment> approvedList, Activity ac, String type) {
            this.policies = pendingList;
            this.voluntaryPolicies = approvedList;
            this.activity = ac;
            inflater = ac.getLayoutInflater();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("list size in adapter " + pendingList.size());
                System.out.println("voluntary list size in adapter " + approvedList.size());
            }
            listType = type;
        }

        @Override
        public int getCount() {
            // Only the card list is counted; the group rules never become rows.
            return policies.size();
        }

        @Override
        public Object getItem(int position) {
            return policies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and the holder is not stored as a tag. Every call inflates a
            // new row, loads the font from assets and starts a new logo download.
            final View holderView = inflater.inflate(R.layout.demoenr_policydetailsadapter, null);

            final PolicyViewHolder holder = new PolicyViewHolder();
            holder.nameView = (TextView) holderView.findViewById(R.id.tvpolicyname);
            holder.learnMoreIcon = (ImageView) holderView.findViewById(R.id.btn_covrage_details);
            holder.coverageIcon = (ImageView) holderView.findViewById(R.id.btnreadmore);
            holder.downloadIcon  = (ImageView) holderView.findViewById(R.id.btnDownload);
            holder.enrollButton = (TextView) holderView.findViewById(R.id.btnenrollnow);
            holder.editIcon = (ImageView) holderView.findViewById(R.id.tvEdit1);
            holder.companyNameView = (TextView) holderView.findViewById(R.id.tvcompanyname);
            holder.cardBackground = (RelativeLayout) holderView.findViewById(R.id.img_card_bg);
            holder.dayLabelView = (TextView) holderView.findViewById(R.id.tvDayLbl);
            holder.dayLabelAltView = (TextView) holderView.findViewById(R.id.tvDayLblol);
            holder.enrolledView = (TextView) holderView.findViewById(R.id.tvEnr);
            holder.closedView = (TextView) holderView.findViewById(R.id.tvClosed);
            holder.remainingDaysView = (TextView) holderView.findViewById(R.id.tvRDays);
            holder.daysLayout = (LinearLayout) holderView.findViewById(R.id.lldays);
            holder.closedLayout = (LinearLayout) holderView.findViewById(R.id.llenrclosed);



            Typeface tfregular = Typeface.createFromAsset(activity.getAssets(),
                    "font/OpenSans-Regular.ttf");
            holder.nameView.setTypeface(tfregular);
            holder.enrollButton.setTypeface(tfregular);
            holder.enrollButton.setTransformationMethod(null);
            // Days remaining must be an integer string; a non-numeric value throws
            // NumberFormatException out of getView. A negative value shows the closed layout. Zero
            // or more shows the days layout with the raw text, for example "5".
            String strDays = policies.get(position).getDaysRemaining();
            int days = Integer.parseInt(strDays.trim());
            if (days < 0) {
                holder.daysLayout.setVisibility(View.GONE);
                holder.closedLayout.setVisibility(View.VISIBLE);

            } else {
                holder.daysLayout.setVisibility(View.VISIBLE);
                holder.closedLayout.setVisibility(View.GONE);
                holder.remainingDaysView.setText(strDays);
            }
            // Any other list type keeps the backgrounds and colors defined in the row layout.
            switch (listType) {
                case "SPONSORED":
                    holder.cardBackground.setBackground(activity.getResources().getDrawable(R.drawable.sponser_bg));
                    holder.enrollButton.setBackground(activity.getResources().getDrawable(R.drawable.enr_filledbg_sponsered));
                    holder.nameView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.companyNameView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.remainingDaysView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.dayLabelView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.dayLabelAltView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.enrolledView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    holder.closedView.setTextColor(activity.getResources().getColor(R.color.sponsored_txt_color));
                    break;
                case "VOLUNTARY":
                    holder.cardBackground.setBackground(activity.getResources().getDrawable(R.drawable.voluntary_bg));
                    holder.enrollButton.setBackground(activity.getResources().getDrawable(R.drawable.enr_filledbg_voluntary));
                    holder.nameView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.companyNameView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.remainingDaysView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.dayLabelView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.dayLabelAltView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.enrolledView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    holder.closedView.setTextColor(activity.getResources().getColor(R.color.voluntary_txt_color));
                    break;
            }
            // The logo is fetched asynchronously into the row's editIcon through ImageLoadTask.
            // Synchronous failures are only logged, so the row still renders.
            try {
                holder.companyNameView.setText(policies.get(position).getInsurerName());
               String url = policies.get(position).getInsurerLogoUrl();
                new ImageLoadTask(holder.editIcon).execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The info icon (btnreadmore) is shown only when the learn-more flag is "Y". Both
            // branches set the same background.
            if (policies.get(position).getLearnMoreFlag().equalsIgnoreCase("Y")) {
                holder.coverageIcon.setBackgroundResource(R.mipmap.enr_infoyelow);
                holder.coverageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.coverageIcon.setBackgroundResource(R.mipmap.enr_infoyelow);
                holder.coverageIcon.setVisibility(View.GONE);
            }



            // Picks the button label; the first matching branch wins. P with is_renew N shows
            // "ENROLL NOW" unless the tooltip starts with "Enrollment starts from", which keeps
            // the layout's label. C with is_renew N shows "MAKE PAYMENT" when the make-payment
            // flag is "Y" and "MY COVERAGE" otherwise. O shows an enroll or renew label when days
            // is above zero and "ENROLMENT CLOSED" otherwise. Any remaining policy with is_renew Y
            // shows "RENEW POLICY", and a negative days count shows "ENROLMENT CLOSED".
            if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("P") && policies.get(position).getStatus().equalsIgnoreCase("N")) {
                if ((policies.get(position).getToolTip().startsWith("Enrollment starts from"))) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLL NOW");
                    holder.enrollButton.setTransformationMethod(null);

                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("C") && policies.get(position).getStatus().equalsIgnoreCase("N")) {
                if (policies.get(position).getMakePaymentFlag().equalsIgnoreCase("Y")) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("MAKE PAYMENT");
                    holder.enrollButton.setTransformationMethod(null);


                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("MY COVERAGE");

                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O") && policies.get(position).getStatus().equalsIgnoreCase("N")
                    && policies.get(position).getRatingNote().equalsIgnoreCase("Y")) {
                // The inner rating-note test repeats the outer one, so the label depends only on
                // days here. Example: status O, is_renew N, note Y and days 0 give "ENROLMENT
                // CLOSED", while the days layout still shows "0" because only negative days switch
                // to the closed layout.
                if (policies.get(position).getRatingNote().equalsIgnoreCase("Y") && days > 0) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLL NOW");
                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLMENT CLOSED");
                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O") && policies.get(position).getStatus().equalsIgnoreCase("N")
                    && policies.get(position).getRatingNote().equalsIgnoreCase("N")) {
                // Sponsored open cards get "ENROL NOW", spelled differently from the voluntary
                // "ENROLL NOW". The click handler sends sponsored O cards to the tooltip branch
                // whatever their label.
                if (policies.get(position).getRatingNote().equalsIgnoreCase("N") && days > 0) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROL NOW");
                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLMENT CLOSED");
                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O") && policies.get(position).getStatus().equalsIgnoreCase("Y")
                    && policies.get(position).getRatingNote().equalsIgnoreCase("Y")) {
                if (policies.get(position).getRatingNote().equalsIgnoreCase("Y") && days > 0) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("RENEW POLICY");
                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLMENT CLOSED");
                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O") && policies.get(position).getStatus().equalsIgnoreCase("Y")
                    && policies.get(position).getRatingNote().equalsIgnoreCase("N")) {
                if (policies.get(position).getRatingNote().equalsIgnoreCase("N") && days > 0) {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("RENEW POLICY");
                } else {
                    holder.nameView.setText("" + policies.get(position).getPolicyName());
                    holder.enrollButton.setText("ENROLMENT CLOSED");
                }
            } else if (policies.get(position).getStatus().equalsIgnoreCase("Y")) {
                holder.nameView.setText("" + policies.get(position).getPolicyName());
                holder.enrollButton.setText("RENEW POLICY");

            } else if (days < 0) {
                holder.nameView.setText("" + policies.get(position).getPolicyName());
                holder.enrollButton.setText("ENROLMENT CLOSED");
            }

            // The btn_covrage_details icon opens the read-more popup. It copies the card's name,
            // insurer and coverage HTML into fragment fields, recomputes the premium text, and
            // builds coverageHtml before showing the fade layer and the popup.
            holder.learnMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productName = policies.get(position).getPolicyName();
                    insurerName = policies.get(position).getInsurerName();
                    coverageDetails = policies.get(position).getLastDate();
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        System.out.println("ProductName***" + productName);
                        System.out.println("InsurerName***" + insurerName);
                        System.out.println("Coveragedetails***" + coverageDetails);
                    }
                    String newImageUrl = policies.get(position).getInsurerLogoUrl(); //LOGO
                    // A logo URL different from the last one clears the cached bitmap, so
                    // showReadMorePopup downloads the new logo instead of showing the previous
                    // insurer's.
                    if (!newImageUrl.equals(imageUrl)) {
                        logoBitmap = null;
                    }
                    imageUrl = newImageUrl;

                    premiumText = policies.get(position).getPolicyPremium();

                    // "NIL" and "Employer Sponsored" premiums show as a zero amount with the
                    // R.string.RS symbol. Any other premium has each "Rs" replaced by that symbol;
                    // for example "Rs 1,200" becomes the symbol followed by " 1,200".
                    if (!(premiumText.equalsIgnoreCase("NIL") || (premiumText.equalsIgnoreCase("Employer Sponsored")))) {
                        premiumText = policies.get(position).getPolicyPremium().replace("Rs", getResources().getString(R.string.RS));
                    } else {
                        premiumText = " " + getResources().getString(R.string.RS) + " 0.00";
                    }
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        System.out.println("Premium***" + premiumText);
                    }


                    // The <br> tag puts the premium line below the coverage text in the WebView.
                    coverageHtml = coverageDetails + "<br>" + "Premium : " + premiumText + "</br>";
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        System.out.println("Cover***" + coverageHtml);
                    }
                    // Both parts are empty only when the coverage is empty and the raw premium was
                    // "", since the zero-premium branch never yields "". The popup then hides its
                    // coverage views.
                    if (coverageDetails.equalsIgnoreCase("") && premiumText.equalsIgnoreCase("")) {
                        coverageHtml = "";
                    }


                    // The fade layer is shown first because the popup's close button dismisses
                    // fadePopup as well.
                    showFadePopup();
                    showReadMorePopup(productName, insurerName, coverageHtml);


                }
            });
            // The download icon appears only for policies with at least one benefit document.
            if ( policies.get(position).getDocuments().size() > 0 ) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new downloader is created on each tap and kept in the fragment field.
                    attachmentDownloader = new AttachmentDownloader(getActivity());
                    attachmentDownloader.downloadAttachments(getActivity(),policies.get(position).getDocuments());
                }
            });

            // Runs the LearnMore request only for cards whose learn-more flag is "Y". tooltipText,
            // prId and policyType are stored first because fetchLearnMoreDescription and
            // LearnMoreTask read them from the fields.
            holder.coverageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        System.out.println("LearnMore***" + policies.get(position).getLearnMoreFlag());
                    }
                    if ((policies.get(position).getLearnMoreFlag().equalsIgnoreCase("Y"))) {

                        tooltipText = policies.get(position).getToolTip();
                        prId = policies.get(position).getPolicyId();

                        policyType = policies.get(position).getPolicyType();
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("tooltip***" + tooltipText);
                            System.out.println("strprId***" + prId);
                            System.out.println("PolicyType***" + policyType);
                        }
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new LearnMoreTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(),getResources().getString(R.string.InternetConnection));
                        }
                    }


                }
            });
            // Decides what a tap does from the label currently on the button, so the labels chosen
            // in getView drive the action. Voluntary cards (rating note Y) take the group-limit or
            // routing paths. Sponsored cards in status O only show their tooltip. All other cards
            // go straight to routing by policy type.
            holder.enrollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strButtonText = holder.enrollButton.getText().toString();
                    if (policies.get(position).getRatingNote().equalsIgnoreCase("Y")) {
                        // voluntaryPolicies is null only in an adapter built with the
                        // three-argument constructor. A null or empty rule list skips the
                        // group-limit check and routes directly.
                        if (voluntaryPolicies != null) {
                            if (voluntaryPolicies.size() > 0) {
                                selectedPolicies = new ArrayList<Enrollment>();
                                if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                    // Collect the enrolled policies that share the voluntary group of this policy
                                    String strEmptyValueString = "";
                                    String strEmptyPolicyId = "";
                                    // If several group rows name the tapped policy, the last match
                                    // decides the group id and MaxCount. If none match, both stay
                                    // "".
                                    for (int k = 0; k < voluntaryPolicies.size(); k++) {
                                        if (policies.get(position).getPolicyId().equalsIgnoreCase(voluntaryPolicies.get(k).getGroupPolicyId())) {
                                            strEmptyPolicyId = voluntaryPolicies.get(k).getGroupId();
                                            strEmptyValueString = voluntaryPolicies.get(k).getGroupMaxCount();
                                        }
                                    }
                                    // For every rule row in that group, any card with status C
                                    // whose id equals the row's pr_id is collected. Its group id,
                                    // group policy name and pr_id are copied in, and its index in
                                    // policies is stored as the score so the delete can update
                                    // that card. This local selectedPolicy hides the field, which
                                    // is left untouched.
                                    for (int n = 0; n < voluntaryPolicies.size(); n++) {
                                        if (voluntaryPolicies.get(n).getGroupId().equalsIgnoreCase("" + strEmptyPolicyId)) {
                                            String strDepartment = voluntaryPolicies.get(n).getGroupPolicyId();
                                            for (int j = 0; j < policies.size(); j++) {
                                                if (policies.get(j).getEnrollmentStatus().equalsIgnoreCase("C")) {
                                                    if (policies.get(j).getPolicyId().equalsIgnoreCase("" + strDepartment)) {

                                                        Enrollment selectedPolicy = new Enrollment();
                                                        selectedPolicy.setRatingCode("" + voluntaryPolicies.get(n).getGroupId());
                                                        selectedPolicy.setRatingValue("" + voluntaryPolicies.get(n).getGroupPolicyName());
                                                        selectedPolicy.setLinkedPolicyId("" + voluntaryPolicies.get(n).getGroupPolicyId());
                                                        selectedPolicy.setScore(j);
                                                        selectedPolicies.add(selectedPolicy);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // An empty MaxCount leaves the limit at 0, so any enrolled
                                    // policy in the group triggers the delete popup. A non-numeric
                                    // MaxCount throws NumberFormatException inside the click
                                    // handler.
                                    int maxCount = 0;
                                    if (strEmptyValueString != null && !strEmptyValueString.equalsIgnoreCase("")) {
                                        maxCount = Integer.parseInt(strEmptyValueString.trim());
                                    }
                                    // Example: MaxCount "2" with enrolled P1 and P2 in the group;
                                    // tapping Enroll Now on P3 collects 2 entries, and 2 is at
                                    // least 2, so the delete popup lists P1 and P2. With only P1
                                    // enrolled, 1 is less than 2 and enrollment proceeds.
                                    if (selectedPolicies.size() > 0 && selectedPolicies.size() >= maxCount) {
                                        showFadePopup();
                                        showDeletePolicyPopup(selectedPolicies);
                                    } else {
                                        // Routes by policy type. Enroll Now or Renew Policy puts
                                        // POSITION 0 and MY COVERAGE puts POSITION 1. Make Payment
                                        // puts no POSITION but starts the payment task, and the
                                        // enrollment activity is opened here too. Only GMC copies
                                        // the card id into prId, which loadGmcPaymentDetails
                                        // reads.
                                        if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                            selectedPolicy = new Enrollment();
                                            selectedPolicy = policies.get(position);

                                            Bundle bn = new Bundle();
                                            bn.putSerializable("PD", selectedPolicy);
                                            if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                bn.putInt("POSITION", 0);
                                            } else {
                                                if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                    bn.putInt("POSITION", 1);

                                                } else {
                                                    if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                        prId = "" + policies.get(position).getPolicyId();
                                                        new GmcPaymentTask().execute();
                                                    }
                                                }
                                            }
                                            Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                            intent.putExtra("from", "fromprudent");
                                            intent.putExtras(bn);
                                            intent.putExtra("btntext", "" + strButtonText);
                                            activity.startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                        } else {
                                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                                selectedPolicy = new Enrollment();
                                                selectedPolicy = policies.get(position);

                                                Bundle bn = new Bundle();
                                                bn.putSerializable("PD", selectedPolicy);
                                                if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                    bn.putInt("POSITION", 0);
                                                } else {
                                                    if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                        bn.putInt("POSITION", 1);
                                                    } else {
                                                        if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                            new GpaPaymentTask().execute();
                                                        }
                                                    }
                                                }
                                                Intent intent = new Intent(activity, GPAEnrollmentActivity.class);
                                                intent.putExtras(bn);
                                                intent.putExtra("btntext", "" + strButtonText);
                                                activity.startActivity(intent);
                                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                            } else {
                                                if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                                    selectedPolicy = new Enrollment();
                                                    selectedPolicy = policies.get(position);

                                                    Bundle bn = new Bundle();
                                                    bn.putSerializable("PD", selectedPolicy);
                                                    if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                        bn.putInt("POSITION", 0);
                                                    } else {
                                                        if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                            bn.putInt("POSITION", 1);
                                                        } else {
                                                            if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                                new GtlPaymentTask().execute();
                                                            }
                                                        }
                                                    }
                                                    Intent intent = new Intent(activity, GtlEnrollmentActivity.class);
                                                    intent.putExtras(bn);
                                                    intent.putExtra("btntext", "" + strButtonText);
                                                    activity.startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The label comparison ignores case, so "ENROLMENT CLOSED"
                                    // cards show their tooltip instead of opening a screen.
                                    if (strButtonText.equalsIgnoreCase("Enrolment Closed")) {
                                        AppUtils.showMessage(getActivity(), "" + policies.get(position).getToolTip());
                                    } else {
                                        // In this GMC branch the activity opens only for the
                                        // coverage label. Make Payment only starts GmcPaymentTask,
                                        // which opens GmcEnrollmentActivity itself after a
                                        // successful response.
                                        if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                            selectedPolicy = new Enrollment();
                                            selectedPolicy = policies.get(position);

                                            Bundle bn = new Bundle();
                                            bn.putSerializable("PD", selectedPolicy);
                                            if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                bn.putInt("POSITION", 0);
                                                Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                                intent.putExtra("from", "fromprudent");
                                                intent.putExtras(bn);
                                                intent.putExtra("btntext", "" + strButtonText);
                                                activity.startActivity(intent);
                                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                            } else {
                                                if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                    bn.putInt("POSITION", 1);
                                                    Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                                    intent.putExtra("from", "fromprudent");
                                                    intent.putExtras(bn);
                                                    intent.putExtra("btntext", "" + strButtonText);
                                                    activity.startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                                } else {
                                                    if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                        prId = "" + policies.get(position).getPolicyId();
                                                        new GmcPaymentTask().execute();
                                                    }
                                                }
                                            }

                                        } else {
                                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                                selectedPolicy = new Enrollment();
                                                selectedPolicy = policies.get(position);

                                                Bundle bn = new Bundle();
                                                bn.putSerializable("PD", selectedPolicy);
                                                if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                    bn.putInt("POSITION", 0);
                                                } else {
                                                    if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                        bn.putInt("POSITION", 1);
                                                    } else {
                                                        if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                            new GpaPaymentTask().execute();
                                                        }
                                                    }
                                                }
                                                Intent intent = new Intent(activity, GPAEnrollmentActivity.class);
                                                intent.putExtras(bn);
                                                intent.putExtra("btntext", "" + strButtonText);
                                                activity.startActivity(intent);
                                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                            } else {
                                                if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                                    selectedPolicy = new Enrollment();
                                                    selectedPolicy = policies.get(position);

                                                    Bundle bn = new Bundle();
                                                    bn.putSerializable("PD", selectedPolicy);
                                                    if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                        bn.putInt("POSITION", 0);
                                                    } else {
                                                        if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                            bn.putInt("POSITION", 1);
                                                        } else {
                                                            if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                                new GtlPaymentTask().execute();
                                                            }
                                                        }
                                                    }
                                                    Intent intent = new Intent(activity, GtlEnrollmentActivity.class);
                                                    intent.putExtras(bn);
                                                    intent.putExtra("btntext", "" + strButtonText);
                                                    activity.startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty rule list skips the group check; routing matches the
                                // GMC, GPA and GTL branches above.
                                if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                    selectedPolicy = new Enrollment();
                                    selectedPolicy = policies.get(position);

                                    Bundle bn = new Bundle();
                                    bn.putSerializable("PD", selectedPolicy);
                                    if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                        bn.putInt("POSITION", 0);
                                    } else {
                                        if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                            bn.putInt("POSITION", 1);
                                        } else {
                                            if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                prId = "" + policies.get(position).getPolicyId();
                                                new GmcPaymentTask().execute();
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                    intent.putExtra("from", "fromprudent");
                                    intent.putExtras(bn);
                                    intent.putExtra("btntext", "" + strButtonText);
                                    activity.startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                } else {
                                    if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                        selectedPolicy = new Enrollment();
                                        selectedPolicy = policies.get(position);

                                        Bundle bn = new Bundle();
                                        bn.putSerializable("PD", selectedPolicy);
                                        if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                            bn.putInt("POSITION", 0);
                                        } else {
                                            if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                bn.putInt("POSITION", 1);
                                            } else {
                                                if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                    new GpaPaymentTask().execute();
                                                }
                                            }
                                        }
                                        Intent intent = new Intent(activity, GPAEnrollmentActivity.class);
                                        intent.putExtras(bn);
                                        intent.putExtra("btntext", "" + strButtonText);
                                        activity.startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                    } else {
                                        if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                            selectedPolicy = new Enrollment();
                                            selectedPolicy = policies.get(position);

                                            Bundle bn = new Bundle();
                                            bn.putSerializable("PD", selectedPolicy);
                                            if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                                bn.putInt("POSITION", 0);
                                            } else {
                                                if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                    bn.putInt("POSITION", 1);
                                                } else {
                                                    if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                        new GtlPaymentTask().execute();
                                                    }
                                                }
                                            }
                                            Intent intent = new Intent(activity, GtlEnrollmentActivity.class);
                                            intent.putExtras(bn);
                                            intent.putExtra("btntext", "" + strButtonText);
                                            activity.startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                        }
                                    }
                                }
                            }
                        } else {
                            // Same routing, used when the adapter has no rule list at all.
                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                selectedPolicy = new Enrollment();
                                selectedPolicy = policies.get(position);

                                Bundle bn = new Bundle();
                                bn.putSerializable("PD", selectedPolicy);
                                if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                    bn.putInt("POSITION", 0);
                                } else {
                                    if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                        bn.putInt("POSITION", 1);
                                    } else {
                                        if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                            prId = "" + policies.get(position).getPolicyId();
                                            new GmcPaymentTask().execute();
                                        }
                                    }
                                }
                                Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                intent.putExtra("from", "fromprudent");
                                intent.putExtras(bn);
                                intent.putExtra("btntext", "" + strButtonText);
                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                            } else {
                                if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                    selectedPolicy = new Enrollment();
                                    selectedPolicy = policies.get(position);

                                    Bundle bn = new Bundle();
                                    bn.putSerializable("PD", selectedPolicy);
                                    if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                        bn.putInt("POSITION", 0);
                                    } else {
                                        if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                            bn.putInt("POSITION", 1);
                                        } else {
                                            if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                new GpaPaymentTask().execute();
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(activity, GPAEnrollmentActivity.class);
                                    intent.putExtras(bn);
                                    intent.putExtra("btntext", "" + strButtonText);
                                    activity.startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                } else {
                                    if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                        selectedPolicy = new Enrollment();
                                        selectedPolicy = policies.get(position);

                                        Bundle bn = new Bundle();
                                        bn.putSerializable("PD", selectedPolicy);
                                        if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                            bn.putInt("POSITION", 0);
                                        } else {
                                            if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                                bn.putInt("POSITION", 1);
                                            } else {
                                                if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                    new GtlPaymentTask().execute();
                                                }
                                            }
                                        }
                                        Intent intent = new Intent(activity, GtlEnrollmentActivity.class);
                                        intent.putExtras(bn);
                                        intent.putExtra("btntext", "" + strButtonText);
                                        activity.startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                    }
                                }
                            }
                        }


                    } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")) {
                        AppUtils.showMessage(getActivity(), "" + policies.get(position).getToolTip());
                    } else {


                        // In this path GMC opens its activity only for Enroll Now, Renew Policy or
                        // MY COVERAGE. Make Payment sets prId and leaves navigation to
                        // GmcPaymentTask, while GPA and GTL always open their activity.
                        if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                            selectedPolicy = new Enrollment();
                            selectedPolicy = policies.get(position);

                            Bundle bn = new Bundle();
                            bn.putSerializable("PD", selectedPolicy);
                            if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                bn.putInt("POSITION", 0);
                                Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                intent.putExtra("from", "fromprudent");
                                intent.putExtras(bn);
                                intent.putExtra("btntext", "" + strButtonText);
                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                            } else {
                                if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                    bn.putInt("POSITION", 1);
                                    Intent intent = new Intent(activity, GmcEnrollmentActivity.class);
                                    intent.putExtra("from", "fromprudent");
                                    intent.putExtras(bn);
                                    intent.putExtra("btntext", "" + strButtonText);
                                    activity.startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                } else {
                                    if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                        prId = "" + policies.get(position).getPolicyId();
                                        new GmcPaymentTask().execute();
                                    }
                                }
                            }

                        } else {

                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                selectedPolicy = new Enrollment();
                                selectedPolicy = policies.get(position);

                                Bundle bn = new Bundle();
                                bn.putSerializable("PD", selectedPolicy);
                                if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                    bn.putInt("POSITION", 0);
                                } else {
                                    if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                        bn.putInt("POSITION", 1);
                                    } else {
                                        if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                            new GpaPaymentTask().execute();
                                        }
                                    }
                                }

                                Intent intent = new Intent(activity, GPAEnrollmentActivity.class);

                                intent.putExtras(bn);
                                intent.putExtra("btntext", "" + strButtonText);
                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                            } else {
                                if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                    selectedPolicy = new Enrollment();
                                    selectedPolicy = policies.get(position);

                                    Bundle bn = new Bundle();
                                    bn.putSerializable("PD", selectedPolicy);
                                    if (strButtonText.equalsIgnoreCase("Enroll Now") || strButtonText.equalsIgnoreCase("Renew Policy")) {
                                        bn.putInt("POSITION", 0);
                                    } else {
                                        if (strButtonText.equalsIgnoreCase("MY COVERAGE")) {
                                            bn.putInt("POSITION", 1);
                                        } else {
                                            if (strButtonText.equalsIgnoreCase("Make Payment")) {
                                                new GtlPaymentTask().execute();
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(activity, GtlEnrollmentActivity.class);
                                    intent.putExtras(bn);
                                    intent.putExtra("btntext", "" + strButtonText);
                                    activity.startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                                }
                            }
                        }
                    }
                }
            });


            return holderView;
        }

        /**
         * Plain holder for one row's views. A new one is filled on each getView call and discarded
         * with the row.
         */
        class PolicyViewHolder {
            TextView nameView;
            TextView dayLabelView, dayLabelAltView, enrolledView, closedView;
            ImageView coverageIcon, learnMoreIcon;
            ImageView downloadIcon;
            TextView enrollButton;
            TextView remainingDaysView;
            LinearLayout daysLayout, closedLayout;
            ImageView editIcon;
            RelativeLayout cardBackground;
            TextView companyNameView;
        }
    }

    AttachmentDownloader attachmentDownloader;
    /**
     * Returns today's date plus the given number of days as dd/MM/yyyy. Today is formatted and
     * parsed back so the calendar starts at midnight, and Calendar.add rolls months and years over
     * and accepts negative days. If the parse fails, the current time is kept; the result is
     * unchanged because only the date is formatted.
     */
    public String addDaysToToday(int days) {
        Date today = new java.util.Date();

        String strOutputDate = new SimpleDateFormat("dd/MM/yyyy")
                .format(today);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(formatter.parse(strOutputDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        c.add(Calendar.DATE, days);
        strOutputDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        return strOutputDate;
    }

    /**
     * Calls DeleteGroupVoluntaryPolicy with the pr_id chosen in the delete spinner. The error
     * shape here is an array whose first object holds requeststatus, and its status is taken from
     * the response. The success shape is an object whose RespaonseStatus array supplies the
     * message. Runs through DeletePolicyTask.
     */
    public void deleteVoluntaryPolicy() {
        try {
            policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();


            String strRequestString = "" + AppUtils.buildJson(new String[]{"ClientId",
                            "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + policyHolderId,
                            "" + accessToken, "" + selectedPolicyId});
            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String[]paramNames={"JsonString","Key","IMEINO"};
            // Unlike the policy load, this call sends an empty IMEINO.
            String[]paramValues={""+strRequestString,requestKey,""};
            ServiceRequest  service=new ServiceRequest();
            service.methodName = "DeleteGroupVoluntaryPolicy";
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            resultMessage=new SoapClient(strServiceURL).callService(service);

            if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.e("TEST", "Delete policy Decrypted Response : "
                        + resultMessage);
            }

            // A null or "Network Error" response sets "Failed" but leaves resultMessage as the raw
            // return value, which DeletePolicyTask then shows.
            if (resultMessage != null  && !resultMessage.equalsIgnoreCase("Network Error")) {
                if (resultMessage.contains("requeststatus")) {
                    JSONObject parentKitJson = new JSONArray(resultMessage).getJSONObject(0);

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = RequestJsonArray.getJSONObject(0).getString("status");
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");


                } else {
                    JSONObject parentJson = new JSONObject(resultMessage);
                    JSONArray messageJsonArray = parentJson.getJSONArray("RespaonseStatus");
                    resultMessage = messageJsonArray.getJSONObject(0).getString("errormessage");
                    resultStatus = "SUCCESS";

                }
            } else {
                resultStatus = "Failed";

            }

        } catch (JSONException e) {
            resultStatus = "Failed";
            resultMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Network Error Occured.";

        }
    }

    /**
     * Calls GetMakePaymentDtls for prId, which the GMC Make Payment routes set just before
     * starting GmcPaymentTask. It fills baseSummaryList, topUpSummaryList, premiumDetails and
     * policySummaryLabel, and writes payment, differential and mapping flags into selectedPolicy,
     * which must be set before this runs.
     */
    public void loadGmcPaymentDetails() {
        try {
            policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();


            String strRequestString = "" + AppUtils.buildJson(new String[]{"ClientId",
                            "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + policyHolderId,
                            "" + accessToken, "" + prId});
            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String[]paramNames={"JsonString","Key","IMEINO"};
            String[]paramValues={""+strRequestString,requestKey,""};
            ServiceRequest  service=new ServiceRequest();
            service.methodName = "GetMakePaymentDtls";
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            resultMessage=new SoapClient(strServiceURL).callService(service);

            if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.e("test", "Get make payment details response*** : "
                        + resultMessage);
            }
            if (resultMessage != null && !resultMessage.equalsIgnoreCase("Network Error")) {
                // Any status other than "SUCCESS" stops GmcPaymentTask from leaving the screen.
                if (resultMessage.contains("requeststatus")) {
                    JSONObject parentKitJson = new JSONObject(resultMessage);

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = "Falied";
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");


                }

                else{
                    JSONArray PremiumJsonArray = new JSONArray(resultMessage);
                    JSONObject beneficiariesJson = PremiumJsonArray.getJSONObject(0);
                    BeneficiaryParser2 beneficiaryParser = new BeneficiaryParser2();
                    premiumDetails = new PremiumSummary();
                    // Insured members are parsed by BeneficiaryParser2. Without InsuredDetail the
                    // previous baseSummaryList is kept.
                    if (beneficiariesJson.has("InsuredDetail")) {

                        baseSummaryList = new ArrayList<InsuredMember>();
                        baseSummaryList = beneficiaryParser.parseBeneficiaries(beneficiariesJson.getJSONObject("InsuredDetail"));

                    }
                    if (beneficiariesJson.has("Premium")) {

                        JSONObject PremiumJson = beneficiariesJson
                                .getJSONObject("Premium");
                        premiumDetails.setVisible(PremiumJson.getString("is_Visible"));
                        // Currency text is stripped so the values are bare numbers; for example
                        // "INR 1,250.00" becomes "1250.00". ServiceTax and the percentage are
                        // stored as received.
                        premiumDetails.setPremiumValue(PremiumJson.getString("PremiumValue").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        premiumDetails.setServiceTax(PremiumJson.getString("ServiceTax"));
                        premiumDetails.setTotalPremium(PremiumJson.getString("TotalPremium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        premiumDetails.setServiceTaxPercent(PremiumJson.getString("ServiceTaxPerc"));

                    }

                    // Top-up members are read only when both TopUpPremium and TopUp are present;
                    // otherwise topUpSummaryList keeps its earlier value. TopUpPremium itself
                    // needs all four of its keys.
                    if (beneficiariesJson.has("TopUpPremium")) {
                        if (beneficiariesJson.has("TopUp")) {
                            topUpSummaryList = new ArrayList<InsuredMember>();
                            topUpSummaryList = beneficiaryParser.parseBeneficiaries(beneficiariesJson.getJSONObject("TopUp"));

                        }
                        JSONObject topUpJson = beneficiariesJson
                                .getJSONObject("TopUpPremium");
                        premiumDetails.setTopUpVisible(topUpJson.getString("is_TopUpVisible"));
                        premiumDetails.setTopUpPremiumValue(topUpJson.getString("TopUpPremiumValue"));
                        premiumDetails.setTopUpServiceTax(topUpJson.getString("TopUpServiceTax"));
                        premiumDetails.setTopUpTotalPremium(topUpJson.getString("TopIpTotalPremium"));
                    }
                    // is_allow_payment_flg is required; without it the parse stops here and
                    // resultStatus is not set to SUCCESS.
                    selectedPolicy.setAllowPaymentFlag("" + beneficiariesJson.getString("is_allow_payment_flg"));

                    if (beneficiariesJson.has("DifferentialPremium")) {
                        JSONObject differentialJson = beneficiariesJson.
                                getJSONObject("DifferentialPremium");
                        // Both outcomes store the flag and refund message. Only a flag other than
                        // "N" also stores PayablePremium, through setFileName.
                        if (differentialJson.getString("is_diff").equalsIgnoreCase("N")) {
                            selectedPolicy.setDifferentialPremiumFlag(differentialJson.getString("is_diff"));
                            selectedPolicy.setRefundMessage(differentialJson.getString("refundmessage"));
                        } else {
                            selectedPolicy.setDifferentialPremiumFlag(differentialJson.getString("is_diff"));
                            selectedPolicy.setRefundMessage(differentialJson.getString("refundmessage"));
                            selectedPolicy.setFileName(differentialJson.getString("PayablePremium"));
                        }
                    }
                    if (beneficiariesJson.has("isMapping")) {
                        JSONObject isMappingJson = beneficiariesJson.
                                getJSONObject("isMapping");

                        selectedPolicy.setMappingFlag(isMappingJson.getString("Mapping"));

                    }


                    if (beneficiariesJson.has("isEnrollmentMsg")) {
                        JSONObject isEnrollmentMsgJson = beneficiariesJson.
                                getJSONObject("isEnrollmentMsg");
                        premiumDetails.setEnrollmentMessage(isEnrollmentMsgJson.getString("Msg"));
                    }


                    if (beneficiariesJson.has("GMCPolicysummary")) {
                        JSONObject isMessageJsonObject = beneficiariesJson
                                .getJSONObject("GMCPolicysummary");
                        policySummaryLabel = isMessageJsonObject.getString("PolicySummayLabel");


                    }

                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Calls LearnMore with the card's pr_id and policy type and stores the Base64 Description for
     * LearnMoreTask. The response is parsed as a single object, so an array response throws and is
     * reported as "Failed" with "Error occured.". The returned status is the same value left in
     * resultStatus.
     */
    public String fetchLearnMoreDescription() {
        try {

            policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();

            String strRequestString = "" + AppUtils.buildJson(new String[]{"ClientId",
                            "polHolderID", "AccesstokenId", "pr_id", "pol_type"},
                    new String[]{"" + clientId, "" + policyHolderId,
                            "" + accessToken, "" + prId, "" + policyType});
            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String[]paramNames={"JsonString","Key","IMEINO"};
            String[]paramValues={""+strRequestString,requestKey,""};
            ServiceRequest  service=new ServiceRequest();
            service.methodName = "LearnMore";
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            resultMessage=new SoapClient(strServiceURL).callService(service);

            if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.e("LearnMore response***", "LearnMore Decrypted Response : "
                        + resultMessage);
            }


            if (resultMessage != null && !resultMessage.equalsIgnoreCase("Network Error")) {
                JSONObject parentKitJson = new JSONObject(resultMessage);
                // Unlike the substring tests in the other request methods, this one checks for a
                // real requeststatus key on the parsed object.
                if (parentKitJson.has("requeststatus")) {

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = "Failed";
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject learnmoreJson = new JSONObject(resultMessage);

                    description = learnmoreJson.getString("Description");

                    resultStatus = "SUCCESS";
                }


            } else {
                resultStatus = "Failed";

            }

        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error occured.";
        }
        return resultStatus;
    }



    /**
     * Runs deleteVoluntaryPolicy behind a progress dialog. On success it closes both popups and
     * updates the card locally instead of reloading from the server.
     */
    public class DeletePolicyTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {

                deleteVoluntaryPolicy();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // If the fragment has been detached, nothing is touched and the dialog is left as it
            // is.
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    deletePopup.dismiss();
                    fadePopup.dismiss();
                    // Status "P" makes the voluntary card show the enroll label again on its next
                    // redraw, which notifyDataSetChanged triggers. selectedPosition must still
                    // index approvedEnrollments from the same load that built voluntaryAdapter.
                    Enrollment.approvedEnrollments.get(selectedPosition).setEnrollmentStatus("P");
                    voluntaryAdapter.notifyDataSetChanged();
                } else {
                    if (resultMessage.contentEquals("Illigle Access.") ||
                            resultMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", resultMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();


                    } else {
                        // Other failures show the message and keep both popups open, so the user
                        // can pick another policy or try again.
                        AppUtils.showMessage(getActivity(), "" + resultMessage);
                    }
                }
            }
        }
    }

    /**
     * Runs fetchLearnMoreDescription behind a progress dialog, then decodes the description and
     * shows the learn-more popup over the fade layer.
     */
    public class LearnMoreTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {

                fetchLearnMoreDescription();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // On success resultMessage still holds the raw response, so this only requires that
            // the response was not empty.
            if (resultStatus.equalsIgnoreCase("SUCCESS") && !resultMessage.equalsIgnoreCase("")) {
                if (description != null) {
                    byte[] value = Base64.decode(description, 0);
                    String actualValue = null;
                    try {
                        // If the UTF-8 conversion fails, actualValue stays null and the popup
                        // receives null as its HTML.
                        actualValue = new String(value, "UTF-8");
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("Decodeed learn More string***" + actualValue);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showFadePopup();
                    showLearnMorePopup(tooltipText, actualValue);

                }


            } else {
                if (resultMessage.contentEquals("Illigle Access.") ||
                        resultMessage.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", resultMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // This session path calls finishAffinity, which also finishes the activities
                    // below this one in the task that share its affinity; the other tasks call
                    // finish.
                    getActivity().finishAffinity();


                } else {
                    showErrorDialog("" + resultMessage);
                }
            }
        }
    }

    ImageView learnMoreCloseButton;
    TextView headerView, productNameView, productDetailView, insurerNameView, coveragesView, coverageErrorMark;
    TextView daysRemainingView, icNameView;
    Bitmap logoBitmap;
    ImageView companyLogo;
    WebView coverageWebView, learnMoreWebView;
    ImageView closeButton;
    PopupWindow fadePopup;
    RelativeLayout deleteErrorLayout, learnMoreInfoLayout, learnMoreErrorLayout, moreDetailsLayout;
    String productName, insurerName, coverageDetails, premiumText;

    /**
     * Shows a plain alert with an "Ok" button; the dialog closes on tap without further action.
     * Exceptions, for example from a detached fragment, are only logged.
     */
    public void showErrorDialog(String msg) {
        try {
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setMessage(msg);
            build.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            build.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a full-screen popup from the fadepopup layout and shows it at the top-left corner,
     * beneath the popup shown next. It is stored in fadePopup so the close and cancel handlers can
     * dismiss it. Each call creates a new window and overwrites the field.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(customView, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

    ArrayList<Enrollment> policyList = new ArrayList<Enrollment>();


    /**
     * Shows a spinner of the enrolled policies that fill the tapped policy's group; deleting one
     * frees a place. The selection listener copies the chosen entry's rating value, rating code
     * and score into selectedPolicyId, selectedPolicyName and selectedPosition for
     * DeletePolicyTask.
     */
    public void showDeletePolicyPopup(final ArrayList<Enrollment> list) {
        policyList = list;


        int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
        int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.enr_deletepolicypopup, null);
        planSpinner = (Spinner) customView.findViewById(R.id.spnpolicylist);
        deletePolicyButton = (Button) customView.findViewById(R.id.btndeletepolicy);
        cancelDeleteButton = (Button) customView.findViewById(R.id.btncanceldeletepolicy);
        ImageButton closeIcon = (ImageButton) customView.findViewById(R.id.ibcancel);
        deleteMessageView = (TextView) customView.findViewById(R.id.tvtext);
        deleteErrorMark = (TextView) customView.findViewById(R.id.error_mark);
        deleteErrorLayout = (RelativeLayout) customView.findViewById(R.id.error_layout);
        Typeface tfregular = Typeface.createFromAsset(getActivity().getAssets(),
                "font/OpenSans-Regular.ttf");

        deleteMessageView.setTypeface(tfregular);

        // Created focusable, then set non-focusable, and update() applies that change to the
        // window already showing.
        deletePopup = new PopupWindow(customView, MATCH_PARENT, WRAP_CONTENT, true);
        deletePopup.showAtLocation(customView, Gravity.CENTER, 0, 0);//H,V
        deletePopup.setFocusable(false);
        deletePopup.update();

        PolicyAdapter4 policyListAdapter = new PolicyAdapter4(getActivity(), list);
        planSpinner.setAdapter(policyListAdapter);
        planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its initial selection as well, so the three fields normally hold
            // the first entry even if the user never changes it.
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                selectedPolicyId = list.get(position1).getRatingValue();
                selectedPolicyName = list.get(position1).getRatingCode();
                selectedPosition = list.get(position1).getScore();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Cancel and the close icon both dismiss the delete popup and the fade layer, each guarded
        // by isShowing so a popup already closed is skipped.
        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fadePopup.isShowing()) {
                    fadePopup.dismiss();
                }
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.d("Error", "check " );
                }
                if (deletePopup.isShowing()) {
                    deletePopup.dismiss();
                }
            }

        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.d("Error", "check " );
                }
                if (deletePopup.isShowing()) {
                    deletePopup.dismiss();
                }
                if (fadePopup.isShowing()) {
                    fadePopup.dismiss();
                }

            }
        });
        // Starts the delete only with a network available; otherwise the popup stays open and a
        // message is shown.
        deletePolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new DeletePolicyTask().execute();
                } else {
                    AppUtils.showMessage(getActivity(),getResources().getString(R.string.InternetConnection));
                }
            }

        });
    }

    /**
     * Shows the decoded learn-more HTML in a WebView with JavaScript enabled. The first argument
     * is placed in the daysRemaining text view; LearnMoreTask passes the tooltip text there.
     */
    public void showLearnMorePopup(String daysRemaining, String displayString) {

        int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
        int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.learnmore_popup, null);
        headerView = (TextView) customView.findViewById(R.id.hedertext);
        daysRemainingView = (TextView) customView.findViewById(R.id.txtdaysRemain);
        learnMoreWebView = (WebView) customView.findViewById(R.id.wvDeatils);
        learnMoreWebView.getSettings().setJavaScriptEnabled(true);
        learnMoreCloseButton = (ImageView) customView.findViewById(R.id.learnclose);
        learnMoreErrorLayout = (RelativeLayout) customView.findViewById(R.id.error_layout);
        learnMoreInfoLayout = (RelativeLayout) customView.findViewById(R.id.learnMoreInfoLayout);
        Typeface tfregular = Typeface.createFromAsset(getActivity().getAssets(),
                "font/OpenSans-Regular.ttf");
        headerView.setTypeface(tfregular);
        daysRemainingView.setTypeface(tfregular);

        // Overwrites deletePopup, so from now on the close button and any other handler using that
        // field act on this popup.
        deletePopup = new PopupWindow(customView, MATCH_PARENT, WRAP_CONTENT, true);
        deletePopup.showAtLocation(customView, Gravity.CENTER, 0, 0);//H,V
        deletePopup.setFocusable(false);
        deletePopup.update();
        daysRemainingView.setText("" + daysRemaining);
        // The empty base URL and "text/html" with UTF-8 make the WebView render displayString as
        // an HTML document.
        learnMoreWebView.loadDataWithBaseURL("", displayString, "text/html", "UTF-8", "");


        learnMoreCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
                fadePopup.dismiss();

            }
        });


    }

    /**
     * Shows product, insurer and coverage HTML, plus the insurer logo, in a centered popup over
     * the fade layer. The logo comes from the cached logoBitmap or from a LogoDownloadTask for
     * imageUrl, which the card click sets before calling this.
     */
    public void showReadMorePopup(String product, String insurer, String coverage) {
        int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
        int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.readmore_popup, null);
        headerView = (TextView) customView.findViewById(R.id.hedertext);
        productNameView = (TextView) customView.findViewById(R.id.txtProduct);
        productDetailView = (TextView) customView.findViewById(R.id.txtProductDetail);
        insurerNameView = (TextView) customView.findViewById(R.id.txtInsurer);
        icNameView = (TextView) customView.findViewById(R.id.tvicname);

        coveragesView = (TextView) customView.findViewById(R.id.txtCoverages);
        coverageErrorMark = (TextView) customView.findViewById(R.id.error_mark);
        closeButton = (ImageView) customView.findViewById(R.id.close);
        companyLogo = (ImageView) customView.findViewById(R.id.companyLogo);
        coverageWebView = (WebView) customView.findViewById(R.id.webCoverageDetails);
        coverageWebView.getSettings().setJavaScriptEnabled(true);
        learnMoreErrorLayout = (RelativeLayout) customView.findViewById(R.id.error_layout);
        moreDetailsLayout = (RelativeLayout) customView.findViewById(R.id.moreDetailsLayout);
        Typeface tfregular = Typeface.createFromAsset(getActivity().getAssets(),
                "font/OpenSans-Regular.ttf");

        headerView.setTypeface(tfregular);
        productNameView.setTypeface(tfregular);
        icNameView.setTypeface(tfregular);
        productDetailView.setTypeface(tfregular);
        insurerNameView.setTypeface(tfregular);
        coveragesView.setTypeface(tfregular);
        coverageErrorMark.setTypeface(tfregular);

        // Stored in deletePopup, so the close button below dismisses this popup together with the
        // fade layer.
        deletePopup = new PopupWindow(customView, MATCH_PARENT, WRAP_CONTENT, true);
        deletePopup.setOutsideTouchable(false);
        deletePopup.setFocusable(false);
        // With CENTER gravity the 20 and 20 pixel offsets move the popup away from the exact
        // center.
        deletePopup.showAtLocation(customView, Gravity.CENTER, 20, 20);//H,V
        deletePopup.update();
        productDetailView.setText("" + product);
        icNameView.setText("" + insurer);
        if (coverage != null) {
            // Removes HTML-escaped tags whose body contains no '&', so "a&lt;b&gt;c" becomes "ac".
            // Real tags such as <br> are kept and rendered.
            String strStyle = "" + coverage.replaceAll("&lt;[^&]*&gt;", "");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("coverage details " + strStyle);
            }
            coverageWebView.loadDataWithBaseURL("", strStyle, "text/html", "UTF-8", "");
            coverage = strStyle;
        }

        // An empty coverage string hides both the coverage label and its WebView, leaving only
        // product, insurer and logo.
        if (coverage.equalsIgnoreCase("")) {
            coveragesView.setVisibility(View.GONE);
            coverageWebView.setVisibility(View.GONE);

        }


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
                fadePopup.dismiss();

            }
        });
        // A downloaded logo is reused while imageUrl stays the same; a new imageUrl clears
        // logoBitmap, so the logo is downloaded again.
        if (logoBitmap == null) {


            // The "http" test also matches https URLs. A URL without it shows a toast and leaves
            // the logo view empty.
            if (imageUrl.contains("http") || (imageUrl.contains("https"))) {
                new LogoDownloadTask().execute();
            } else {
                Toast.makeText(getActivity(), "Something want to wrong. ", Toast.LENGTH_SHORT).show();
            }


        } else
            companyLogo.setImageBitmap(logoBitmap);


    }

    /**
     * Downloads imageUrl into the logoBitmap field on a background thread and shows it in
     * companyLogo, the logo view of the most recent read-more popup.
     */
    class LogoDownloadTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            // The dialog is shown before it is made non-cancelable; both settings still apply to
            // the dialog already on screen.
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        protected Void doInBackground(Void... params) {

            logoBitmap = downloadBitmap(imageUrl);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When the fragment is detached, the bitmap is still cached in logoBitmap but not
            // shown, and the dialog is left as it is.
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (logoBitmap != null) {
                    companyLogo.setImageBitmap(logoBitmap);
                } else
                    Toast.makeText(getActivity(), "Image Downloading failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens a connection to url, decodes the response body with BitmapFactory, and returns the
     * bitmap, or null when the body cannot be decoded or an IOException occurs. The finally block
     * closes the stream through FileUtils.closeQuietly and disconnects on both paths.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection con = null;
        InputStream input = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoInput(true);
            con.connect();
            input = con.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(input);
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Loads one card's insurer logo. The view is held through a WeakReference, so a row that has
     * been discarded can be garbage-collected while the download runs.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        WeakReference<ImageView> imageViewReference;

        public ImageLoadTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params[0]);
        }

        /**
         * A malformed URL throws MalformedURLException, which is an IOException, so it also yields
         * null instead of escaping.
         */
        public Bitmap loadBitmap(String url) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setDoInput(true);
                con.connect();
                return BitmapFactory.decodeStream(con.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its bitmap. The image is set only if the view still exists
            // and the decode succeeded.
            if (isCancelled()) {
                bitmap = null;
            }
            ImageView imageView = imageViewReference.get();
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    private ImageView downloadButton;


    /**
     * prId is written by the info-icon click and by the GMC Make Payment routes.
     * fetchLearnMoreDescription and loadGmcPaymentDetails both read it, so the click that ran last
     * decides which policy is requested.
     */
    String tooltipText, prId, policyType;
    /**
     * Starts as "" so the first equals comparison in the card click runs without a null check.
     */
    String imageUrl = "";
    String coverageHtml;

    /**
     * gpaSummary is replaced by each successful makeGpaPayment and passed to
     * GPAEnrollmentActivity. gpaSummaryList collects the parsed sum-insured items.
     */
    PremiumSummary gpaSummary;
    ArrayList<CoverageItem> gpaSummaryList;
    String gpaPolicyHolderId, gpaClientId, gpaAccessToken;
    String  imeiNumber;

    /**
     * Runs makeGpaPayment behind a progress dialog. On success it opens GPAEnrollmentActivity at
     * POSITION 3 with the GPA summary, the policy and the coverage list, then finishes the current
     * activity and its affinity group.
     */
    public class GpaPaymentTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {

                makeGpaPayment();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * finishAffinity is API 16, hence the NewApi suppression.
         */
        @SuppressLint("NewApi")
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    Bundle bn = new Bundle();
                    bn.putSerializable("SUMMARY", gpaSummary);
                    bn.putSerializable("PD", selectedPolicy);
                    bn.putInt("POSITION", 3);
                    bn.putSerializable("GPASUMMARYLIST", gpaSummaryList);

                    Intent intent = new Intent(getActivity(), GPAEnrollmentActivity.class);
                    intent.putExtras(bn);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();

                } else {
                    // The GPA session path opens LoginActivity; the other tasks open DemoActivity.
                    // Failures with other messages show nothing.
                    if (resultMessage.contentEquals("Illigle Access.") || resultMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", resultMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();

                    }
                }
            }
        }
    }

    String premiumValue1;

    /**
     * Calls GPAMakePayement for selectedPolicy, which must be set before the task runs. It fills
     * gpaSummaryList and a new gpaSummary, and copies the enrollment end date into the policy.
     * Both result fields are cleared first, so an earlier SUCCESS cannot carry over.
     */
    public void makeGpaPayment() {
        try {
            resultStatus = "";
            resultMessage = "";
            gpaPolicyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            gpaClientId = MemberRecord.allMembers.get(0).getClientId();
            gpaAccessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imeiNumber = "" + MemberRecord.allMembers.get(0).getDeviceImei();
            enrollmentPolicyId = selectedPolicy.getPolicyId();
            String strTopUpDtl = "";
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("strTopUpDtl****" + strTopUpDtl);
            }
            String strRequestString = AppUtils.buildJson(new String[]{
                            "ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + gpaClientId, "" + gpaPolicyHolderId, "" + gpaAccessToken, "" + enrollmentPolicyId});
            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String[]paramNames={"JsonString","Key","IMEINO"};
            // This call sends AppConstants.SERVICE_KEY as Key and the member's remarks as
            // IMEINO.
            String[]paramValues={""+strRequestString, AppConstants.SERVICE_KEY,""+imeiNumber};
            ServiceRequest  service=new ServiceRequest();
            service.methodName = "GPAMakePayement";
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            SoapClient sc=new SoapClient(strServiceURL);
            resultMessage=sc.callService(service);

            if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.e("test", "GPAMakePayement Response " + resultMessage);
            }

            if (resultMessage != null  && !resultMessage.equalsIgnoreCase("Network Error") ) {
                if (resultMessage.contains("requeststatus")) {
                    JSONObject parentKitJson = new JSONObject(resultMessage);

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = "Failed";
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");


                } else {

                    // The response must be an array with at least two objects: the first holds the
                    // premium data and the second the enrollment end date.
                    JSONArray resultJsonArray = new JSONArray(resultMessage);
                    JSONObject resultJson = resultJsonArray.getJSONObject(0);

                    if (resultJson.has("SumInsured")) {
                        JSONObject suminsuredJson = resultJson.getJSONObject("SumInsured");

                        // Items are read as No1 to NoN, with j + 1 converting the zero-based loop
                        // index into the key number.
                        for (int j = 0; j < suminsuredJson.length(); j++) {
                            JSONObject sumInsuredObject = suminsuredJson.getJSONObject("No" + (j + 1));
                            CoverageItem gpaSummaryItem = new CoverageItem();
                            gpaSummaryItem.setCoverageName(sumInsuredObject.getString("My Coverages"));
                            // Sum insured drops the prefixes "INR. " and "Rs. ", so "Rs. 500"
                            // becomes "500". The premium drops "INR. " and "Rs." without the
                            // space, so "Rs.500" also becomes "500".
                            gpaSummaryItem.setSumInsured(sumInsuredObject.getString("Sum Insured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            if (suminsuredJson.has("Sum_Ins_NameDisplay")) {
                                gpaSummaryItem.setDisplayName(suminsuredJson.getString("Sum_Ins_NameDisplay"));
                            } else {
                                gpaSummaryItem.setDisplayName("");
                            }
                            premiumValue1 = sumInsuredObject.getString("Premium").replace("INR. ", "")
                                    .replace("Rs.", "");
                            gpaSummaryItem.setPremium(premiumValue1);
                            gpaSummaryList.add(gpaSummaryItem);
                        }

                    }
                    gpaSummary = new PremiumSummary();
                    // Premium and FinalPremium drop "INR ", commas and "Rs."; for example "INR
                    // 1,000" becomes "1000". ServiceTaxPrec, ServiceTax and is_allow_payment_flg
                    // are required.
                    gpaSummary.setPremiumValue(resultJson.getString("Premium").replace("INR ", "").replace(",", "").replace("Rs.", ""));

                    gpaSummary.setServiceTaxPercent(resultJson.getString("ServiceTaxPrec"));
                    gpaSummary.setServiceTax(resultJson.getString("ServiceTax"));

                    gpaSummary.setTotalPremium(resultJson.getString("FinalPremium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                    gpaSummary.setAllowPaymentFlag(resultJson.getString("is_allow_payment_flg"));

                    if (resultJson.has("DifferentialPremium")) {
                        JSONObject differentialJson = resultJson.getJSONObject("DifferentialPremium");
                        if (differentialJson.getString("is_diff").equalsIgnoreCase("N")) {
                            gpaSummary.setDifferentialFlag(differentialJson.getString("is_diff"));
                            gpaSummary.setRefundMessage(differentialJson.getString("refundmessage"));
                        } else {
                            gpaSummary.setDifferentialFlag(differentialJson.getString("is_diff"));
                            gpaSummary.setRefundMessage(differentialJson.getString("refundmessage"));
                            gpaSummary.setPayablePremium(differentialJson.getString("PayablePremium"));

                        }
                        if (differentialJson.has("isEnrollmentMsg")) {
                            JSONObject isEnrollmentMsgJson = differentialJson.
                                    getJSONObject("isEnrollmentMsg");
                            gpaSummary.setEnrollmentMessage(isEnrollmentMsgJson.getString("Msg"));
                        }


                    }
                    // getJSONObject(1) throws on a one-element array. The call then ends as
                    // "Failed" even though the premium data above was parsed.
                    JSONObject enrollEndDateObject = resultJsonArray.getJSONObject(1);
                    if (enrollEndDateObject.has("EnrollEndDate")) {
                        JSONObject enrollEndDateJson = enrollEndDateObject.getJSONObject("EnrollEndDate");
                        selectedPolicy.setRatingDate(enrollEndDateJson.getString("LastDate"));


                    }

                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";

            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error Occured.";
        }
    }


    /**
     * premiumSummary is the one object created in onCreateView. makeGtlPayment writes into it and
     * GtlPaymentTask passes it on as "Summary".
     */
    Coverage coverageSummaryItem1, underwritingItem;
    String underwritingFlag = "";
    Coverage premiumSummary;
    /**
     * Runs makeGtlPayment behind a progress dialog. On success it passes the policy,
     * premiumSummary and the three static Coverage lists to GtlEnrollmentActivity at POSITION 3,
     * then finishes the current activity and its affinity group.
     */
    public class GtlPaymentTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(" Please wait...");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {

                makeGtlPayment();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    Bundle bn = new Bundle();
                    bn.putSerializable("PD", selectedPolicy);
                    bn.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                    bn.putSerializable("Summary", premiumSummary);
                    bn.putSerializable("underwritingflag", underwritingFlag);
                    bn.putSerializable("TaxDetails", Coverage.taxDetailsList);
                    bn.putSerializable("underwritingflag", underwritingFlag);
                    bn.putSerializable("GtlUnderwriting", Coverage.underwritingDetailList);
                    bn.putInt("POSITION", 3);
                    Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                    intent.putExtras(bn);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();

                } else {
                    if (resultMessage.contentEquals("Illigle Access.") || resultMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", resultMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();

                    }
                }
            }
        }
    }

    /**
     * Calls GTLMakePayement for selectedPolicy. It fills the static Coverage lists for
     * underwriting, coverage summary and tax details, writes premiumSummary, and copies the
     * enrollment end date into the policy. A fixed IMEINO literal and AppConstants.SERVICE_KEY are
     * sent.
     */
    public void makeGtlPayment() {
        try {
            policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();

            enrollmentPolicyId = selectedPolicy.getPolicyId();


            String strRequestString = AppUtils.buildJson(new String[]{
                            "ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + enrollmentPolicyId});
            DemoActivity.debugFlag.equalsIgnoreCase("true");
            String strServiceURL = AppUtils.getServiceUrl(getActivity());
            String txturl = "GTLMakePayement";
            String[]paramNames={"JsonString","Key","IMEINO"};
            String[]paramValues={""+strRequestString, AppConstants.SERVICE_KEY,"292092"};
            ServiceRequest  service=new ServiceRequest();
            service.methodName = txturl;
            service.paramNames = paramNames;
            service.paramValues = paramValues;
            service.requestType = 0;
            SoapClient sc=new SoapClient(strServiceURL);
            resultMessage=sc.callService(service);

            if( DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Test", "GTLMakePayement Response" + resultMessage);
            }

            if (resultMessage != null && !resultMessage.equalsIgnoreCase("Network Error")) {
                if (resultMessage.contains("requeststatus")) {
                    JSONObject parentKitJson = new JSONObject(resultMessage);

                    JSONArray RequestJsonArray = parentKitJson.getJSONArray("requeststatus");

                    resultStatus = "Falied";
                    resultMessage = RequestJsonArray.getJSONObject(0).getString("errormessage");


                } else {
                    // SUCCESS is set before parsing; any later exception overwrites it with
                    // "Failed" in the catch blocks.
                    resultStatus = "SUCCESS";
                    JSONArray resultJsonArray = new JSONArray(resultMessage);
                    JSONObject resultJson = resultJsonArray.getJSONObject(0);
                    // The three static lists are replaced before parsing, so results from an
                    // earlier call never mix with this one.
                    Coverage.underwritingDetailList = new ArrayList<Coverage>();
                    Coverage.coverageSummaryList = new ArrayList<Coverage>();
                    Coverage.taxDetailsList = new ArrayList<Coverage>();

                    if (resultJson.has("UnderWritingDtl")) {
                        JSONObject underwritingJson = resultJson.getJSONObject("UnderWritingDtl");

                        // Items are keyed No1 to NoN. Amounts drop "INR. " and "Rs. "; for example
                        // "Rs. 2000" becomes "2000".
                        for (int i = 1; i <= underwritingJson.length(); i++) {
                            underwritingItem = new Coverage();
                            JSONObject objectJson = underwritingJson.getJSONObject("No" + i);

                            underwritingItem.setCoverageType(objectJson.getString("Coverage_Type"));
                            if (objectJson.has("Sum_Ins_NameDisplay")) {
                                underwritingItem.setDisplayName(objectJson.getString("Sum_Ins_NameDisplay"));
                            } else {
                                underwritingItem.setDisplayName("");
                            }
                            underwritingItem.setSumAssured(objectJson.getString("Sum Assured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            underwritingItem.setAboveFclSumAssured(objectJson.getString("AbvFCLSumAssured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            underwritingItem.setFclSumInsured(objectJson.getString("BelowFCLSumInsured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            underwritingItem.setPremium(objectJson.getString("PremiumWithoutTax").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            underwritingItem.setAboveFclPremium(objectJson.getString("AboveFCLPremium").replace("INR. ", "")
                                    .replace("Rs. ", ""));


                            Coverage.underwritingDetailList.add(underwritingItem);
                        }
                    }
                    if (resultJson.has("Summary")) {

                        // A Summary without AddnCoverages throws, and the call ends as "Failed".
                        JSONObject summaryJson = resultJson.getJSONObject("Summary");
                        JSONObject coverageJsonObject1 = summaryJson.getJSONObject("AddnCoverages");

                        for (int i = 1; i <= coverageJsonObject1.length(); i++) {
                            coverageSummaryItem1 = new Coverage();
                            JSONObject objectJson = coverageJsonObject1.getJSONObject("No" + i);

                            coverageSummaryItem1.setCoverageName(objectJson.getString("My Coverages"));
                            if (objectJson.has("Sum_Ins_NameDisplay")) {
                                coverageSummaryItem1.setDisplayName(objectJson.getString("Sum_Ins_NameDisplay"));
                            } else {
                                coverageSummaryItem1.setDisplayName("");
                            }
                            coverageSummaryItem1.setSumAssured(objectJson.getString("Sum Assured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            coverageSummaryItem1.setFclSumInsured(objectJson.getString("FCLSumInsured").replace("INR. ", "")
                                    .replace("Rs. ", ""));

                            coverageSummaryItem1.setPremium(objectJson.getString("TillFCLPremium").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            coverageSummaryItem1.setAboveFclSumAssured(objectJson.getString("AboveFCLSumAssured").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            coverageSummaryItem1.setAboveFclPremium(objectJson.getString("AbvFCLPremium").replace("INR. ", "")
                                    .replace("Rs. ", ""));
                            Coverage.coverageSummaryList.add(coverageSummaryItem1);
                        }
                        premiumSummary.setPremium(summaryJson.getString("Premium").replace("INR. ", "").replace("Rs. ", ""));
                        premiumSummary.setServiceTaxPercent(summaryJson.getString("ServiceTaxPrec"));
                        premiumSummary.setServiceTax(summaryJson.getString("ServiceTax").replace("INR. ", "").replace("Rs. ", ""));
                        premiumSummary.setFinalPremium(summaryJson.getString("FinalPremium").replace("INR. ", "").replace("Rs. ", ""));
                        premiumSummary.setAllowPaymentFlag(summaryJson.getString("is_allow_payment_flg"));
                        if (summaryJson.has("DifferentialPremium")) {
                            JSONObject differentialJson = summaryJson.getJSONObject("DifferentialPremium");
                            if (differentialJson.getString("is_diff").equalsIgnoreCase("N")) {
                                premiumSummary.setDifferentialFlag(differentialJson.getString("is_diff"));
                                premiumSummary.setRefundMessage(differentialJson.getString("refundmessage"));
                            } else {
                                premiumSummary.setDifferentialFlag(differentialJson.getString("is_diff"));
                                premiumSummary.setRefundMessage(differentialJson.getString("refundmessage"));
                                premiumSummary.setPayablePremium(differentialJson.getString("PayablePremium"));

                            }
                            if (differentialJson.has("isEnrollmentMsg")) {
                                JSONObject isEnrollmentMsgJson = differentialJson.
                                        getJSONObject("isEnrollmentMsg");
                                premiumSummary.setEnrollmentMessage(isEnrollmentMsgJson.getString("Msg"));
                            }


                        }

                    }
                    // As in the GPA response, the enrollment end date must sit in the second array
                    // element.
                    JSONObject enrollEndDateObject = resultJsonArray.getJSONObject(1);
                    if (enrollEndDateObject.has("EnrollEndDate")) {
                        JSONObject enrollEndDateJson = enrollEndDateObject.getJSONObject("EnrollEndDate");
                        selectedPolicy.setRatingDate(enrollEndDateJson.getString("LastDate"));
                    }
                }
            } else {
                resultStatus = "Failed";

            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            resultMessage = "Error Occured.";
        }
    }

    /**
     * Filled by loadGmcPaymentDetails from InsuredDetail and TopUp and passed by GmcPaymentTask as
     * BASESUMMARY and TOPUPSUMMARY.
     */
    ArrayList<InsuredMember> baseSummaryList, topUpSummaryList;

    String policySummaryLabel = "";

    /**
     * Runs loadGmcPaymentDetails behind a progress dialog. On success it opens
     * GmcEnrollmentActivity at POSITION 5 with the member and premium summaries, then finishes the
     * current activity. Any other status shows nothing.
     */
    public class GmcPaymentTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                loadGmcPaymentDetails();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // The card's days-remaining count becomes a calendar date; for example "7"
                    // gives today plus seven days in dd/MM/yyyy, stored as the policy's rating
                    // date before the policy is put in the bundle.
                    int leaveDays = Integer.parseInt("" + selectedPolicy.getDaysRemaining());
                    String strDate = addDaysToToday(leaveDays);
                    selectedPolicy.setRatingDate(strDate);
                    Bundle bn = new Bundle();
                    bn.putSerializable("PD", selectedPolicy);
                    bn.putInt("POSITION", 5);
                    bn.putSerializable("PD", selectedPolicy);
                    bn.putSerializable("BASESUMMARY", baseSummaryList);
                    bn.putSerializable("TOPUPSUMMARY", topUpSummaryList);
                    bn.putSerializable("SUMMARY", premiumDetails);
                    bn.putString("PolicySummayLabel", policySummaryLabel);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bn);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Premium, top-up and enrollment-message values for the GMC payment screen.
     * loadGmcPaymentDetails replaces it on each successful parse, and GmcPaymentTask passes it as
     * "SUMMARY".
     */
    private PremiumSummary premiumDetails;

}
