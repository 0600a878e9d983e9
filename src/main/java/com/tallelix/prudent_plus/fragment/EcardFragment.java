/*
 * Shows a signed-in member's policies and insured dependents and lets them view, download or print
 * each member's e-card. On resume, DependentsTask calls the insured-details SOAP method in the
 * background. parsePolicies then splits the returned Member1..MemberN records into ES and
 * voluntary policy lists for the two tabs, and loadMembersForPolicy fills the dependent list for
 * the chosen policy. Row and header buttons copy a member's TPA id, pmb id and e-card type into
 * fields, then start TemplateEcardTask or TpaEcardTask; their background fetch writes status and
 * ecardContent for onPostExecute to open, save, print or report. The replies "Illigle Access." and
 * "Session TimeOut" send the user back to DemoActivity.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.ViewEcardActivity;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.Member;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in package-private fields shared by listeners, AsyncTask callbacks and the fetch
 * methods. Each fetch writes status and a content field on a worker thread, and the matching
 * onPostExecute reads them on the main thread. A second task started before the first finishes
 * writes the same fields.
 */
public class EcardFragment extends Fragment {

    RelativeLayout relativeLayout;
    LinearLayout mainLayout;
    TextView policyLabel;
    TextView tpaIdEcardText, employeeNameEcardText, corporateNameEcardText;
    TextView downloadButton;
    LinearLayout mainForm;
    LinearLayout mediclaimTabLayout, voluntaryTabLayout;
    TextView mediclaimTab, voluntaryTab;
    View mediclaimFocus, voluntaryFocus;
    Spinner policySpinner;
    TextView tpaIdText, employeeNameText, corporateNameText;
    ListView dependentList;
    TextView errorText;
    private WebView webView;

    /**
     * selectedPrId is the policy whose members are listed, and it is sent as pr_id in both e-card
     * requests. The per-policy flags come from the PolicyItem picked in the spinner listener;
     * eCardNo and ecardTypeCode come from the member whose button was pressed. The empty-string
     * defaults let the equalsIgnoreCase checks on these fields run before any policy or member has
     * been chosen.
     */
    String selectedPrId, selectedPolicyType, activeTab, eCardNo = "", perLifeEcardFlag = "", ecardIntFlag = "", ecardType = "";

    /**
     * policies is set to either esPolicies or voluntaryPolicies by parsePolicies and the tab
     * listeners, and spinner positions index into it.
     */
    ArrayList<PolicyItem> policies, esPolicies, voluntaryPolicies;
    PolicyAdapter2 policyAdapter;
    /**
     * members holds the deduplicated members of the selected policy. It is created empty only when
     * a session exists, which makes onResume's size check start the first load. MemberAdapter
     * reads this field rather than its own copy.
     */
    ArrayList<Member> members;
    /**
     * responseText is written by fetchDependents on the worker thread. After a successful call it
     * is the JSON object of Member records, kept so that tab switches and spinner selections can
     * re-filter members without another request. On failure it holds the message to show, and
     * status is anything other than "SUCCESS".
     */
    String responseText, status;
    String clientId, holderId, accessToken, imei, pmbId, tpaId;
    /**
     * actionMode is "V" for view and "D" for download, and TemplateEcardTask reads it to choose
     * between opening and saving. ecardContent carries decoded template HTML, a URL, decoded PDF
     * text or an error message, depending on the request and how it ended.
     */
    String ecardContent, actionMode = "";
    /**
     * ecardPdfBytes holds the Base64-decoded TPA reply when it is not a URL; TpaEcardTask writes
     * these bytes to a file when the decoded text contains a PDF header.
     */
    byte[] ecardPdfBytes;
    String samplePdfPath = "sdcard/results/part3/chapter12/xmp_metadata.pdf";
    String automaticPdfPath = "results/part3/chapter12/xmp_metadata_automatic.pdf";
    String addedPdfPath = "results/part3/chapter12/xmp_metadata_added.pdf";
    String xmpXmlPath = "results/part3/chapter12/xmp.xml";
    byte[] helloBytes = "Hello".getBytes();
    byte[] worldBytes = "World".getBytes();
    boolean isFirstLoad = true;
    String ecardTypeCode = "";
    View rootView;
    String unusedText = "";

    /**
     * appContext is static so that the static openPdfFile and the package check can reach a
     * Context; it is set to the hosting activity in onCreateView.
     */
    public static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ecard, container, false);
        // bindViews must run before initSessionAndListeners, which writes into the name views and
        // attaches listeners to the bound views. activeTab starts as "M" to match the ES policies
        // that parsePolicies puts in the spinner first.
        bindViews(rootView);
        activeTab = "M";
        webView = (WebView) rootView.findViewById(R.id.myWebView);

        // When no session is stored, this call starts the login screen and finishes the activity,
        // but the inflated view is still returned.
        initSessionAndListeners();
        appContext = getActivity();
        return rootView;
    }

    /**
     * Called from the WebView client once the template page has loaded; the view argument is not
     * used.
     */
    public void onPrintClick(View view) {
        printWebView(webView);
    }

    /**
     * Below API level 19 no print adapter is created and nothing is printed. From 19 on, the
     * WebView's loaded content is handed to the system print service under a job named after the
     * app.
     */
    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter;

        if (Build.VERSION.SDK_INT >= 19) {
            printAdapter = webView.createPrintDocumentAdapter();
        } else {
            printAdapter = null;
        }
        String jobName = getString(R.string.app_name) + " Print Test";

        if (Build.VERSION.SDK_INT >= 19) {
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Dependents are fetched only while the member list is empty, so returning to the fragment
        // after a successful load does not repeat the request. Without a network connection only a
        // message is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (members.size() == 0)
                new DependentsTask().execute();
        } else {
            AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
        }
    }

    private void bindViews(View rootView) {

        // Looks up every view that the listeners and tasks use and gives the text views the font
        // from assets. The error text starts invisible until a failed or empty load reveals it.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        policyLabel = (TextView) rootView.findViewById(R.id.lbPolicyEcard);
        tpaIdEcardText = (TextView) rootView.findViewById(R.id.tvTpaIdEcard);
        employeeNameEcardText = (TextView) rootView.findViewById(R.id.tvEmployeeNameEcard);
        corporateNameEcardText = (TextView) rootView.findViewById(R.id.tvCorporateNameEcard);
        mainForm = (LinearLayout) rootView.findViewById(R.id.llMainForm);
        mediclaimTabLayout = (LinearLayout) rootView.findViewById(R.id.llMediclaim);
        voluntaryTabLayout = (LinearLayout) rootView.findViewById(R.id.llVoluntary);
        mediclaimTab = (TextView) rootView.findViewById(R.id.tvMedicalimEcard);
        voluntaryTab = (TextView) rootView.findViewById(R.id.tvVolnetaryEcard);
        mediclaimFocus = rootView.findViewById(R.id.viewFocusMedicalim);
        voluntaryFocus = rootView.findViewById(R.id.viewFocusVoluntary);
        tpaIdText = (TextView) rootView.findViewById(R.id.tvTpaId);
        employeeNameText = (TextView) rootView.findViewById(R.id.tvEmpName);
        corporateNameText = (TextView) rootView.findViewById(R.id.tvCorporateName);
        policySpinner = (Spinner) rootView.findViewById(R.id.spPolicy);
        dependentList = (ListView) rootView.findViewById(R.id.lvDependent);
        errorText = (TextView) rootView.findViewById(R.id.tvError);
        errorText.setVisibility(View.INVISIBLE);
        downloadButton = (TextView) rootView.findViewById(R.id.btnDownload);
        downloadButton.setTypeface(tf);

        policyLabel.setTypeface(tf);
        tpaIdEcardText.setTypeface(tf);
        employeeNameEcardText.setTypeface(tf);
        corporateNameEcardText.setTypeface(tf);

        tpaIdText.setTypeface(tf);
        employeeNameText.setTypeface(tf);
        corporateNameText.setTypeface(tf);
        errorText.setTypeface(tf);
        mediclaimTab.setTypeface(tf);
        voluntaryTab.setTypeface(tf);

    }

    private void initSessionAndListeners() {
        // The first stored member supplies the client id, holder id, access token and device IMEI
        // that every service request here sends, plus the employee and client names shown at the
        // top.
        if (MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0) {
            holderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            imei = MemberRecord.allMembers.get(0).getDeviceImei();
            employeeNameText.setText("" + MemberRecord.allMembers.get(0).getEmployeeName());
            corporateNameText.setText(": " + MemberRecord.allMembers.get(0).getClientName());
            members = new ArrayList<>();
        } else {
            // No stored session: send the user back to the login screen
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "fromprudent");
            getActivity().startActivity(intent);
            getActivity().finish();
        }

        // Selecting a policy copies its id and e-card flags into fields and re-filters members
        // from the cached responseText. The position indexes whichever list policies points at,
        // which is the list the same code path gave the spinner's adapter.
        policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPrId = policies.get(position).getPolicyId();
                selectedPolicyType = "" + policies.get(position).getPolicyType();
                perLifeEcardFlag = policies.get(position).getPerLifeEcardFlag();
                ecardIntFlag = policies.get(position).getEcardIntFlag();
                ecardType = policies.get(position).getEcardType();
                loadMembersForPolicy(selectedPrId, responseText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top download button always acts on the first member of the current policy,
                // and does nothing while members is empty.
                if (members == null || members.isEmpty()) {
                    return;
                }
                // The first member's TPA id, pmb id and e-card type drive the request. Type "U"
                // calls the TPA service only when the selected policy's ecardIntFlag is "Y" and
                // otherwise shows the issuance message. Type "T" fetches the template in download
                // mode. Any other type code does nothing.
                eCardNo = members.get(0).getTpaId();
                pmbId = members.get(0).getPmbId();
                ecardTypeCode = members.get(0).getEcardType();
                if (ecardTypeCode.equalsIgnoreCase("U")) {
                    if (ecardIntFlag.equalsIgnoreCase("Y")) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new TpaEcardTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), "E-card is in process of issuance however in case of health emergency, Please visit contact us page (Menu-->Contact Us)");
                    }
                }

                if (ecardTypeCode.equalsIgnoreCase("T")) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        actionMode = "D";
                        new TemplateEcardTask().execute();
                    } else {
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
            }
        });

        //MediClaim Policies On tab Click Listener
        mediclaimTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediclaimTab.setTextColor(Color.parseColor("#0679BC"));
                mediclaimTab.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.colored_tab_mediclaim), null, null, null);
                voluntaryTab.setTextColor(Color.parseColor("#000000"));
                voluntaryTab.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.tab_voluntary), null, null, null);

                voluntaryTabLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabview));
                mediclaimTabLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_addlaimwhite));
                activeTab = "M";

                policySpinner.setVisibility(View.VISIBLE);
                mediclaimFocus.setVisibility(View.VISIBLE);
                voluntaryFocus.setVisibility(View.GONE);
                policyLabel.setVisibility(View.VISIBLE);

                // The mediclaim tab restores the ES policies and resets the selection to the first
                // one before re-filtering members. When there are none, only the card header block
                // is hidden and the other views keep their current visibility.
                if (esPolicies != null && esPolicies.size() > 0) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    mainForm.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    dependentList.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);

                    policies = esPolicies;
                    selectedPrId = policies.get(0).getPolicyId();
                    PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), policies);
                    policySpinner.setAdapter(policyAdapter);
                    policyAdapter.notifyDataSetChanged();
                    loadMembersForPolicy(selectedPrId, responseText);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });

        //voluntary policies on tab click listener
        voluntaryTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voluntaryTab.setTextColor(Color.parseColor("#0679BC"));
                voluntaryTab.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.colored_tab_voluntary), null, null, null);
                mediclaimTab.setTextColor(Color.parseColor("#000000"));
                mediclaimTab.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.tab_mediclaim), null, null, null);

                mediclaimTabLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tab));
                voluntaryTabLayout.setBackground(getResources().getDrawable(R.drawable.claim_shadow_tabviewwhite));
                activeTab = "V";
                mediclaimFocus.setVisibility(View.GONE);
                voluntaryFocus.setVisibility(View.VISIBLE);

                // The voluntary tab does the same with voluntaryPolicies. When that list is empty,
                // it hides the form pieces and the download button and shows "No Record Found."
                // This branch does not set the download button back to visible when records exist.
                if (voluntaryPolicies != null && voluntaryPolicies.size() > 0) {
                    policyLabel.setVisibility(View.VISIBLE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    mainForm.setVisibility(View.VISIBLE);
                    policySpinner.setVisibility(View.VISIBLE);
                    dependentList.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);

                    policies = new ArrayList<PolicyItem>();
                    policies = voluntaryPolicies;
                    selectedPrId = policies.get(0).getPolicyId();
                    PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), voluntaryPolicies);
                    policySpinner.setAdapter(policyAdapter);
                    policyAdapter.notifyDataSetChanged();
                    loadMembersForPolicy(selectedPrId, responseText);
                } else {
                    downloadButton.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    policyLabel.setVisibility(View.GONE);
                    policySpinner.setVisibility(View.GONE);
                    dependentList.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("No Record Found.");
                }
            }
        });
    }

    // Fetches the insured members and their policies from the service
    private void fetchDependents() {
        // Runs on DependentsTask's worker thread and calls GetGMCInsuredDetails with pr_id set to
        // "0". It leaves status and responseText for onPostExecute: "SUCCESS" with the member
        // JSON, or another status with a message. A null reply becomes "Error Occured.", a
        // "Network Error" reply is kept as the message, and a reply containing "requeststatus"
        // yields its first errormessage.
        try {
            String jsonString = AppUtils.buildJson(
                    new String[]{
                            "ClientId",
                            "polHolderID",
                            "AccesstokenId",
                            "pr_id"
                    },
                    new String[]{
                            clientId + "",
                            holderId + "",
                            accessToken + "",
                            "0"
                    }
            );

            String url = AppUtils.getServiceUrl(getActivity());
            final String methodName = "GetGMCInsuredDetails";
            // The three SOAP parameters are the JSON payload, the shared service key and the
            // device IMEI; both e-card requests below use the same shape.
            String[] headerParamName = new String[]{
                    "JsonString",
                    "Key",
                    "IMEINO"
            };
            String[] headerParamValue = new String[]{
                    jsonString + "",
                    AppConstants.SERVICE_KEY,
                    imei + ""
            };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = methodName;
            serviceRequest.paramNames = headerParamName;
            serviceRequest.paramValues = headerParamValue;
            serviceRequest.requestType = 0;
            SoapClient soapClient = new SoapClient(url);
            responseText = soapClient.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + responseText);
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                if (responseText == null)
                    responseText = "Error Occured.";
            } else if (responseText.contains("requeststatus")) {
                JSONObject jsonObject = new JSONObject(responseText);
                JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                status = "Falied";
                responseText = jsonArray.getJSONObject(0).getString("errormessage");

            } else {
                // A success reply is a JSON array whose first element holds Member1, Member2 and
                // so on. Member1's pr_Id becomes the initial selection, and its TPAId is shown by
                // onPostExecute. responseText is replaced with that element alone so that later
                // parsing can look up members by key.
                JSONArray array = new JSONArray(responseText);
                JSONObject jsonObject = array.getJSONObject(0);
                selectedPrId = jsonObject.getJSONObject("Member1").getString("pr_Id");
                tpaId = jsonObject.getJSONObject("Member1").getString("TPAId");
                responseText = jsonObject.toString();
                status = "SUCCESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            responseText = "Error Occured.";
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void parsePolicies(String jsonString) {
        try {
            String previousPrId = "";
            JSONObject jsonObject = new JSONObject(jsonString);
            esPolicies = new ArrayList<>();
            voluntaryPolicies = new ArrayList<>();
            PolicyItem policyItem;

            // Reads keys Member1 to MemberN, where N is the number of keys in the object. The keys
            // must be numbered without gaps; otherwise getJSONObject throws and the catch shows
            // "No Record Found.".
            for (int i = 1; i <= jsonObject.length(); i++) {
                JSONObject memberObject = jsonObject.getJSONObject("Member" + i + "");
                policyItem = new PolicyItem();
                policyItem.setPolicyId(memberObject.getString("pr_Id"));
                policyItem.setPolicyName(memberObject.getString("Policy Name"));
                policyItem.setPolicyType(memberObject.getString("Policy type"));
                policyItem.setEcardIntFlag(memberObject.getString("EcardIntFlg"));
                policyItem.setPerLifeEcardFlag(memberObject.getString("PerLifeEcardFlag"));
                policyItem.setEcardType(memberObject.getString("EcardType"));


                // Records with Policy type "ES" go to esPolicies and all others to
                // voluntaryPolicies. A record is skipped only when its pr_Id equals that of the
                // record just before it, whatever its type. For example, ES 10, ES 10, ES 20, ES
                // 10 gives 10, 20, 10.
                if (memberObject.getString("Policy type").equalsIgnoreCase("ES")) {
                    if (!memberObject.getString("pr_Id").equalsIgnoreCase(previousPrId))
                        esPolicies.add(policyItem);
                    previousPrId = memberObject.getString("pr_Id");
                } else {
                    if (!memberObject.getString("pr_Id").equalsIgnoreCase(previousPrId))
                        voluntaryPolicies.add(policyItem);
                    previousPrId = memberObject.getString("pr_Id");
                }
            }

            // The ES list is shown first with its first policy selected. If there is no ES policy,
            // get(0) throws and the catch shows "No Record Found." even when voluntary policies
            // were parsed.
            policies = esPolicies;
            selectedPrId = policies.get(0).getPolicyId();
            policyAdapter = new PolicyAdapter2(getActivity(), policies);
            policySpinner.setAdapter(policyAdapter);
            loadMembersForPolicy(selectedPrId, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("No Record Found.");
        }
    }


    /**
     * Re-parses the cached Member records on every call and keeps those whose pr_Id matches prId,
     * dropping later records whose pmb_id is already listed. For example, Member1 (pr 10, pmb A),
     * Member2 (pr 10, pmb A), Member3 (pr 20, pmb B) and Member4 (pr 10, pmb C) with prId 10 give
     * A and C. On a JSON error, selectedPrId has already changed but members is left as it was.
     */
    public void loadMembersForPolicy(String prId, String jsonString) {
        try {
            JSONObject jsonObject;
            JSONObject memberObject;
            selectedPrId = prId;
            jsonObject = new JSONObject(jsonString);
            Member member;
            ArrayList<Member> memberList = new ArrayList<>();
            ArrayList<String> pmbIds = new ArrayList<>();


            for (int i = 1; i <= jsonObject.length(); i++) {
                memberObject = jsonObject.getJSONObject("Member" + i + "");
                if (memberObject.getString("pr_Id").equalsIgnoreCase(selectedPrId)) {
                    member = new Member();
                    member.setBeneficiary(memberObject.getString("beneficiary"));
                    member.setRelation(memberObject.getString("relation"));
                    member.setGender(memberObject.getString("gender"));
                    member.setDob(memberObject.getString("dob"));
                    if (memberObject.has("Sum_Ins_NameDisplay")) {
                        member.setSumInsuredDisplayName(memberObject.getString("Sum_Ins_NameDisplay"));
                    } else {
                        member.setSumInsuredDisplayName("");
                    }
                    member.setSumInsured(memberObject.getString("suminsured"));
                    member.setPolicyName(memberObject.getString("Policy Name"));
                    member.setPremium(memberObject.getString("premium"));
                    member.setGroupName(memberObject.getString("Group Name"));
                    member.setPolicyType(memberObject.getString("Policy type"));
                    member.setTpaId(memberObject.getString("TPAId"));
                    member.setAge(memberObject.getString("Age"));
                    member.setEcardType(memberObject.getString("EcardType"));
                    member.setPmbId(memberObject.getString("pmb_id"));
                    // Only the record at i == 1 is added without the duplicate scan, and only it
                    // sets pmbId. When Member1 belongs to another policy, pmbId keeps its earlier
                    // value.
                    if (i == 1) {
                        pmbId = memberObject.getString("pmb_id");
                        memberList.add(member);
                    } else {
                        boolean isAlreadyAdded = false;
                        for (int j = 0; j < memberList.size(); j++) {
                            if (memberObject.getString("pmb_id").equalsIgnoreCase(memberList.get(j).getPmbId())) {
                                isAlreadyAdded = true;
                            }
                        }
                        if (isAlreadyAdded == false)
                            memberList.add(member);
                    }
                }
            }
            members = memberList;
            // The adapter receives perLifeEcardFlag, which it stores as sourceText.
            showMembers(members, perLifeEcardFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMembers(ArrayList<Member> memberList, String flag) {
        MemberAdapter memberAdapter = new MemberAdapter(getActivity(), memberList, flag);
        dependentList.setAdapter(memberAdapter);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Counts and returns items from the fragment's members field rather than the list passed in;
     * showMembers passes that same field, so the two agree. Each row's buttons write the member's
     * TPA id, pmb id and e-card type into fragment fields before starting a task.
     */
    public class MemberAdapter extends BaseAdapter {

        Activity activity;
        ArrayList<Member> members;
        LayoutInflater inflater;
        String sourceText = "";

        public MemberAdapter(Activity activity, ArrayList<Member> members, String type) {
            this.activity = activity;
            this.members = members;
            inflater = activity.getLayoutInflater();
            sourceText = type;
        }

        @Override
        public int getCount() {
            return EcardFragment.this.members.size();
        }

        @Override
        public Object getItem(int position) {
            return EcardFragment.this.members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            final MemberViewHolder holder;
            rowView = inflater.inflate(R.layout.row_ecard, null);
            holder = new MemberViewHolder();
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
            holder.nameText = (TextView) rowView.findViewById(R.id.lbMemberName);
            holder.relationLabel = (TextView) rowView.findViewById(R.id.lbRelation);
            holder.memberValueText = (TextView) rowView.findViewById(R.id.tvMemberValue);
            holder.relationValueText = (TextView) rowView.findViewById(R.id.tvRelation);
            holder.viewButton = (ImageView) rowView.findViewById(R.id.btnimg_view);
            holder.downloadButton = (ImageView) rowView.findViewById(R.id.btnimg_download);

            if (EcardFragment.this.members.get(position).getRelation().equalsIgnoreCase("self")) {
                tpaId = EcardFragment.this.members.get(position).getTpaId();
                tpaIdText.setText(": " + tpaId);
            }

            holder.nameText.setTypeface(tf);
            holder.relationLabel.setTypeface(tf);
            holder.memberValueText.setTypeface(tf);
            holder.relationValueText.setTypeface(tf);

            holder.memberValueText.setText("" + EcardFragment.this.members.get(position).getBeneficiary());
            holder.relationValueText.setText(": " + EcardFragment.this.members.get(position).getRelation());

            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.e("click view ", "");

                    // The view button sends type "U" to the TPA service and "T" to the template
                    // service; other codes do nothing. actionMode "V" makes TemplateEcardTask open
                    // the result instead of saving it.
                    actionMode = "V";
                    eCardNo = EcardFragment.this.members.get(position).getTpaId();
                    ecardTypeCode = members.get(position).getEcardType();
                    pmbId = members.get(position).getPmbId();

                    if (ecardTypeCode.equalsIgnoreCase("U")) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new TpaEcardTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                        }
                    }

                    if (ecardTypeCode.equalsIgnoreCase("T")) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new TemplateEcardTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                        }
                    }
                }
            });

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                        Log.e("click view ", "");

                    // Unlike the view button, download sends every type code other than "U" to the
                    // template service, with actionMode "D".
                    actionMode = "D";
                    eCardNo = EcardFragment.this.members.get(position).getTpaId();
                    ecardTypeCode = members.get(position).getEcardType();
                    pmbId = members.get(position).getPmbId();

                    if (ecardTypeCode.equalsIgnoreCase("U")) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new TpaEcardTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                        }
                    } else if (AppUtils.isNetworkAvailable(getActivity())) {
                        new TemplateEcardTask().execute();
                    } else {
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
            });
            return rowView;
        }

        class MemberViewHolder {
            TextView nameText;
            TextView relationLabel;
            TextView memberValueText, relationValueText;
            ImageView viewButton;
            ImageView downloadButton;
        }
    }

    private void fetchTemplateEcard() {
        // Runs on TemplateEcardTask's worker thread, using selectedPrId, pmbId and ecardTypeCode
        // set by the click handler, with the type code sent as Flag. For type "T", the reply's
        // TemplateEcard[0].Template is Base64-decoded into an HTML string; otherwise
        // myecard[0].Ecards is used as it is. The outcome goes to status and ecardContent, with a
        // requeststatus key turning its first errormessage into the failure message.
        try {
            status = "";
            ecardContent = "";
            String jsonString = AppUtils.buildJson(
                    new String[]{
                            "ClientId",
                            "polHolderID",
                            "AccesstokenId",
                            "pr_id",
                            "pmb_id",
                            "Flag"
                    },
                    new String[]{
                            clientId + "",
                            holderId + "",
                            accessToken + "",
                            selectedPrId + "",
                            pmbId + "",
                            ecardTypeCode + "",

                    }
            );
            String url = AppUtils.getServiceUrl(getActivity());
            final String methodName = "GetTemplateBasedEcardsdDetails";
            String[] headerParamName = new String[]{
                    "JsonString",
                    "Key",
                    "IMEINO"
            };
            String[] headerParamValue = new String[]{
                    jsonString + "",
                    AppConstants.SERVICE_KEY,
                    "" + imei
            };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = methodName;
            serviceRequest.paramNames = headerParamName;
            serviceRequest.paramValues = headerParamValue;
            serviceRequest.requestType = 0;
            SoapClient soapClient = new SoapClient(url);
            ecardContent = soapClient.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + ecardContent);
            if (ecardContent == null || ecardContent.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                if (ecardContent == null)
                    ecardContent = "Error Occured.";
            } else {
                // A body that is not a JSON object throws here and ends as Failed with
                // "Error Occured.".
                JSONObject jsonObject = new JSONObject(ecardContent);
                if (jsonObject.has("requeststatus") == true) {
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    status = "Failed";
                    ecardContent = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject object = new JSONObject(ecardContent);

                    if (ecardTypeCode.contentEquals("T")) {
                        ecardContent = object.getJSONArray("TemplateEcard").getJSONObject(0).getString("Template");
                        byte[] valueDecoded = Base64.decode(ecardContent, Base64.DEFAULT);
                        // new String decodes the bytes with the platform default charset, which is
                        // UTF-8 on Android.
                        ecardContent = new String(valueDecoded);
                        Log.d("Template based ecard:", ecardContent);
                    } else {
                        ecardContent = object.getJSONArray("myecard").getJSONObject(0).getString("Ecards");
                    }
                    status = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            status = "Failed";
            e.printStackTrace();
            ecardContent = "Error Occured.";
        } catch (Exception e) {
            status = "Failed";
            e.printStackTrace();
            ecardContent = "Error Occured.";
        }
    }

    private void fetchTpaEcard() {
        // Sends the member's TPA id as EcardNo and the type code as eCard_type to
        // GetTpaIntegratedEcard. Type "T" is decoded as a template, as in fetchTemplateEcard. For
        // other types, an Ecards value containing "http" is kept as a URL. Any other value is
        // Base64-decoded twice: into ecardPdfBytes for writing, and into ecardContent as text that
        // TpaEcardTask scans for a PDF header.
        try {
            status = "";
            ecardContent = "";
            String jsonString = AppUtils.buildJson(
                    new String[]{
                            "ClientId",
                            "polHolderID",
                            "AccesstokenId",
                            "pr_id",
                            "EcardNo",
                            "eCard_type",
                    },
                    new String[]{
                            clientId + "",
                            holderId + "",
                            accessToken + "",
                            selectedPrId + "",
                            eCardNo + "",
                            this.ecardTypeCode + ""

                    }
            );

            String url = AppUtils.getServiceUrl(getActivity());
            final String methodName = "GetTpaIntegratedEcard";
            String[] headerParamName = new String[]{
                    "JsonString",
                    "Key",
                    "IMEINO"
            };
            String[] headerParamValue = new String[]{
                    jsonString + "",
                    AppConstants.SERVICE_KEY,
                    "" + imei
            };
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = methodName;
            serviceRequest.paramNames = headerParamName;
            serviceRequest.paramValues = headerParamValue;
            serviceRequest.requestType = 0;
            SoapClient soapClient = new SoapClient(url);
            ecardContent = soapClient.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + ecardContent);
            if (ecardContent == null || ecardContent.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                if (ecardContent == null)
                    ecardContent = "Error Occured.";
            } else {
                JSONObject jsonObject = new JSONObject(ecardContent);
                if (jsonObject.has("requeststatus") == true) {
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    status = "Failed";
                    ecardContent = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject object = new JSONObject(ecardContent);

                    if (ecardTypeCode.contentEquals("T")) {
                        ecardContent = object.getJSONArray("TemplateEcard").getJSONObject(0).getString("Template");
                        byte[] valueDecoded = Base64.decode(ecardContent, Base64.DEFAULT);
                        ecardContent = new String(valueDecoded);
                    } else {
                        ecardContent = object.getJSONArray("myecard").getJSONObject(0).getString("Ecards");
                        if (!ecardContent.contains("http")) {
                            byte[] valueDecoded = Base64.decode(ecardContent, Base64.DEFAULT);
                            ecardPdfBytes = Base64.decode(ecardContent, Base64.DEFAULT);
                            ecardContent = new String(valueDecoded);
                        }
                    }
                    status = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            status = "Failed";
            e.printStackTrace();
            ecardContent = "Error Occured.";
        } catch (Exception e) {
            status = "Failed";
            e.printStackTrace();
            ecardContent = "Error Occured.";
        }
    }

    /**
     * The dialog is built when the task is constructed, so the task must be created while the
     * fragment is attached. onPostExecute runs on the main thread after fetchDependents has set
     * status and responseText.
     */
    public class DependentsTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchDependents();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success, the TPA id from Member1 is shown before parsePolicies fills the spinner
            // and member list. Any other status shows the message, except "Illigle Access." and
            // "Session TimeOut". Those clear the first member's verified flag and restart at
            // DemoActivity with the message, ending every activity in this task through
            // finishAffinity.
            if (status.equalsIgnoreCase("SUCCESS")) {
                tpaIdText.setText(": " + tpaId);
                errorText.setVisibility(View.GONE);
                mainForm.setVisibility(View.VISIBLE);
                parsePolicies(responseText);
            } else {
                if (!responseText.contentEquals("Illigle Access.") && !responseText.contentEquals("Session TimeOut")) {
                    mainForm.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromportal");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
            }
        }

    }

    /**
     * Unlike DependentsTask, this dialog cannot be cancelled with the back key, so it stays up
     * until onPostExecute dismisses it.
     */
    public class TemplateEcardTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog.setMessage("Download time depends on your Network Strength...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchTemplateEcard();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success there are four outcomes. Viewing a template opens ViewEcardActivity with
            // the HTML, type code and pmb id. Viewing another type downloads a returned URL when a
            // PDF reader is installed. Downloading a template saves a PDF and prints the HTML.
            // Downloading another type opens or downloads the URL according to its extension.
            if (status.equalsIgnoreCase("SUCCESS")) {
                if (actionMode.equalsIgnoreCase("V")) {
                    if (ecardTypeCode.equalsIgnoreCase("T")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", ecardContent);
                        bundle.putString("EcardType", ecardTypeCode);
                        bundle.putString("pmbId", pmbId);
                        Intent intent = new Intent(getActivity(), ViewEcardActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } else {
                        // contains("http") alone already matches "https"; in view mode, content
                        // without it is ignored with no message.
                        if (ecardContent.contains("http") || ecardContent.contains("https")) {
                            if (FileUtils.isPdfReaderInstalled(getActivity()))
                                downloadPdf(getActivity(), ecardContent);
                            else
                                AppUtils.showMessage(getActivity(), "Please  Install the PDF Reader to open your E-card.");
                        }
                    }
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (ecardTypeCode.equalsIgnoreCase("T")) {
                            // The template file is always pdf/sample.pdf under the public
                            // Downloads folder, and FileOutputStream truncates it, so each
                            // download replaces the previous one.
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                            File pdfFolder = new File(path, "pdf");
                            if (!pdfFolder.exists()) {
                                pdfFolder.mkdir();
                            }
                            try {
                                File myFile = new File(pdfFolder, "sample.pdf");
                                myFile.createNewFile();
                                FileOutputStream fOut = new FileOutputStream(myFile);
                                // From KitKat on, a one-page 100 by 100 point PdfDocument is
                                // written with ecardContent drawn as one text line at (10, 10). On
                                // older releases the file is left empty.
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                    PdfDocument document = new PdfDocument();
                                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(100, 100, 1).create();
                                    PdfDocument.Page page = document.startPage(pageInfo);
                                    Canvas canvas = page.getCanvas();
                                    Paint paint = new Paint();
                                    canvas.drawText(ecardContent, 10, 10, paint);
                                    document.finishPage(page);
                                    document.writeTo(fOut);
                                    document.close();
                                }
                                fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Webview
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Printing starts from onPageFinished so that the WebView
                                    // holds the loaded HTML before its print adapter is created.
                                    // Returning false below keeps any navigation inside the
                                    // WebView.
                                    onPrintClick(rootView);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });
                            // The decoded HTML is loaded into the hidden WebView, and the print
                            // dialog is started from it once the page has loaded.
                            webView.loadDataWithBaseURL("", ecardContent, "text/html", "UTF-8", "");

                        } else {
                            // extension is everything from the last "." to the end; for example, a
                            // URL ending in card.pdf gives ".pdf" and goes through downloadPdf.
                            // Any other extension is handed to an app that handles ACTION_VIEW for
                            // the URL.
                            String extension = ecardContent.substring(ecardContent.lastIndexOf("."), ecardContent.length());

                            if (ecardContent.contains("http") || ecardContent.contains("https")) {
                                if (extension.contains("pdf")) {
                                    if (FileUtils.isPdfReaderInstalled(getActivity()))
                                        downloadPdf(getActivity(), ecardContent);
                                    else
                                        AppUtils.showMessage(getActivity(), "Please  Install the PDF Reader to open your E-card.");
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ecardContent));
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                    }
                }
            } else {
                // The two session messages restart at DemoActivity exactly as DependentsTask does;
                // any other message is shown as it is.
                if (!ecardContent.contentEquals("Illigle Access.") && !ecardContent.contentEquals("Session TimeOut")) {
                    AppUtils.showMessage(getActivity(), "" + ecardContent);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromportal");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", ecardContent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
            }
        }
    }

    /**
     * Handles replies from fetchTpaEcard. It does not read actionMode, so view and download act
     * the same for type "U".
     */
    public class TpaEcardTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.setMessage("Download time depends on your Network Strength...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchTpaEcard();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (status.equalsIgnoreCase("SUCCESS")) {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Decoded text containing the PDF header "%PDF" means ecardPdfBytes holds a
                    // PDF. It is written to a file named after the current time and opened with a
                    // PDF viewer.
                    if (ecardContent.contains("%PDF")) {
                        FileOutputStream fos = null;
                        File pdfFolder;
                        try {
                            pdfFolder = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "PDFs");
                            if (!pdfFolder.exists()) {
                                pdfFolder.mkdirs();
                            }
                            // The file name is the time in tenths of a second; for example, 12,345
                            // ms gives 123, so two saves within the same tenth share one file.
                            long timestamp = System.currentTimeMillis() / 100;
                            File outDir = new File(pdfFolder, String.valueOf(timestamp));
                            if (!outDir.exists()) {
                                boolean issuccess = pdfFolder.createNewFile();
                                Log.d("TAG", "onPostExecute: " + issuccess);
                            }
                            fos = new FileOutputStream(outDir);
                            fos.write(ecardPdfBytes);
                            fos.close();
                            if (outDir.exists()) {
                                Uri pdfFilePath;
                                // From API 24 a FileProvider content URI under the package name
                                // plus ".provider" is passed with read permission, because a file
                                // URI handed to another app throws there. Older releases use a
                                // file URI.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    pdfFilePath = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", outDir);
                                } else {
                                    pdfFilePath = Uri.fromFile(outDir);
                                }

                                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                                pdfOpenIntent.setDataAndType(pdfFilePath, "application/pdf");
                                pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(pdfOpenIntent);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing in finally covers the case where write throws before the
                            // earlier close; a second close after success has no effect on a
                            // FileOutputStream.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Text with no "http" and no PDF header is parsed as a URI and opened as
                        // it is.
                        if (!ecardContent.contains("http") && !ecardContent.contains("https")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ecardContent));
                            startActivity(intent);
                        } else {
                            // extension is the text from the last "."; only an extension
                            // containing ".pdf" takes the viewer path below.
                            String extension = ecardContent.substring(ecardContent.lastIndexOf("."), ecardContent.length());
                            if (extension.contains(".pdf")) {
                                try {
                                    // If the named viewer package is installed, its PDF viewer
                                    // activity is targeted directly. Otherwise any app that
                                    // handles ACTION_VIEW for the URL is used. An exception from
                                    // either start shows the PDF reader message.
                                    if (isPackageInstalled("com.google.android.apps.docs")) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        String googldoc = ecardContent;
                                        intent.setData(Uri.parse(googldoc));
                                        intent.setClassName("com.google.android.apps.docs", "com.google.android.apps.viewer.PdfViewerActivity");
                                        startActivity(intent);    //start Google Doc Activity.
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(ecardContent));
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    AppUtils.showMessage(getActivity(), "Please  Install the PDF Reader to open your E-card.");
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ecardContent));
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
                }
            } else {
                // The two session messages restart at DemoActivity as in the other tasks, but only
                // the current activity is ended with finish, not the whole task with
                // finishAffinity.
                if (!ecardContent.contentEquals("Illigle Access.") && !ecardContent.contentEquals("Session TimeOut")) {
                    AppUtils.showMessage(getActivity(), "" + ecardContent);
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromportal");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", ecardContent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }

    }

    /**
     * The file name is the URL text after the last "/", for example abc.pdf, stored in the app's
     * external Downloads folder. A name already present there is opened from disk without
     * downloading again. Otherwise DownloadManager fetches it, with a progress dialog shown until
     * the completion broadcast arrives.
     */
    @TargetApi(9)
    public static void downloadPdf(
            final Context context,
            String url) {
        String filePath = url;
        String fileNameWithExtension = filePath.substring(filePath.lastIndexOf("/") + 1);
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileNameWithExtension);
        if (file.exists()) {

            // Already downloaded: open it directly
            if (Build.VERSION.SDK_INT >= 24) {
                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                pdfOpenintent.setDataAndType(uri, "application/pdf");
                pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(pdfOpenintent);
            } else {
                FileUtils.openPdf(context, Uri.fromFile(file), file);
            }
        } else {
            // The indeterminate dialog carries the wait text as its title and has an empty
            // message.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "Download time depends on your Network Strength...", "", true);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileNameWithExtension);
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue so that the completion broadcast cannot
            // arrive first. It acts only while its dialog is showing and then unregisters itself,
            // so any later broadcast does nothing.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!progressDialog.isShowing()) {
                        return;
                    }
                    context.unregisterReceiver(this);

                    progressDialog.dismiss();
                    // The download id from the broadcast selects the row. Only STATUS_SUCCESSFUL
                    // leads to the open prompt; any other status closes the dialog with no
                    // message.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            new AlertDialog.Builder(context)
                                    .setTitle("ALERT")
                                    .setMessage("PDF has been downloaded successfully. Do you want to open?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // From API 24 the file opens through openPdfFile,
                                            // which relies on the static appContext; older
                                            // releases use FileUtils.openPdf with a file URI.
                                            if (Build.VERSION.SDK_INT >= 24) {
                                                openPdfFile(file);
                                            } else {
                                                FileUtils.openPdf(context, Uri.fromFile(file), file);
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", null).show();
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadManager.enqueue(request);
        }
    }

    /**
     * Builds a content URI through the FileProvider named after the app package plus ".provider"
     * and starts a PDF viewer with read permission. It uses appContext, so onCreateView must have
     * run first.
     */
    public static void openPdfFile(File myFile) {
        Uri pdfFilePath;
        pdfFilePath = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", myFile);
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(pdfFilePath, "application/pdf");
        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(pdfOpenIntent);
    }


    /**
     * getPackageInfo throws when the package is not installed, so the catch returns false for that
     * case and for any other failure.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = appContext.getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (Exception e) {
            return false;
        }

    }
}
