/*
 * Shows the flexi benefits offered for one enrollment, lets the user opt in or out of each and
 * pick members for a benefit, then either submits the choices or skips them and moves on to
 * position 5 of GmcEnrollmentActivity. newInstance packs the arguments, onCreate unpacks them, and
 * initViews binds them to views and wires the buttons and adapter callbacks. Each callback starts
 * an AsyncTask whose doInBackground calls one SOAP method. That method writes the shared
 * responseStatus and responseMessage fields plus parsed results, and onPostExecute reads them on
 * the UI thread to navigate, return to DemoActivity, or show the error banner.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.AddedMemberAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.FlexiDetailsAdapter;
import com.tallelix.prudent_plus.enrollment.model.AddedMember;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.DialogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters call back into the fragment: FlexiDetailsAdapter through onItemChecked when a
 * benefit row is toggled, and AddedMemberAdapter through onChecked when a member row in the dialog
 * is toggled.
 */
public class FlexiBenefitDetailsFragment extends Fragment implements AddedMemberAdapter.MemberCheckListener, FlexiDetailsAdapter.ItemCheckListener
 {
    /**
     * The enrollment being worked on. Its policy id goes into every request, and the parse methods
     * update its payment flag, differential-premium flag, refund message and file name from
     * responses.
     */
    Enrollment productDetails;
    /**
     * premiumSummary starts as the summary passed in and is replaced by loadSkipDetails.
     * flexiPremiumSummary is built only by loadFlexiDetails and is forwarded after a confirm.
     */
    PremiumSummary premiumSummary, flexiPremiumSummary;

    /**
     * insuredDetails and topUpDetails start from the arguments. loadSkipDetails refreshes both,
     * while loadFlexiDetails puts the TopUp list into insuredDetails and the insured list into
     * flexiInsuredDetails.
     */
    private ArrayList<InsuredMember> insuredDetails, topUpDetails, flexiInsuredDetails;
    /**
     * The benefit rows shown in the list. onItemChecked edits each row's opt flag in place, and
     * loadFlexiDetails sends this same list, so what the adapter shows is what gets submitted.
     */
    private ArrayList<FlexiBenefit> flexiBenefits;
    LinearLayout errorLayout;
    TextView skipButton, readMoreButton, policyNameText, errorText, instructionText1, instructionText2;
    TextView confirmButton, backButton;
    ImageView addImageView;
    View whiteView;
    ListView flexiListView;
    int timeoutMs = 18000;
    /**
     * The latest banner-hiding thread, kept so the next hideErrorAfterDelay call can interrupt it.
     */
    private Thread hideErrorThread;
    /**
     * Shared result of the last network call: set in doInBackground and read in onPostExecute.
     * responseMessage first holds the raw response body and is replaced by the server's error text
     * or a fixed message on failure.
     */
    String responseMessage = "";
    /**
     * Compared case-insensitively with "SUCCESS" by every task; any other value counts as failure.
     */
    String responseStatus = "";
    /**
     * Device id read from the first stored member and sent as IMEINO with every request.
     */
    String imei = "";
    /**
     * Session values taken from MemberRecord.allMembers in initViews and placed in the inner
     * JsonString of every request.
     */
    String clientId, policyHolderId, accessToken, prId ;

    /**
     * Members returned for the benefit chosen in onItemChecked. The list is replaced only when a
     * response carries a non-empty AddedMember array.
     */
    ArrayList<AddedMember> addedMembers;
    /**
     * Members to attach to the chosen benefit. The list is seeded with members the server marks
     * Flexi_Selected, then edited by onChecked. It is appended to across calls rather than reset.
     */
    ArrayList<AddedMember> selectedMembers = new ArrayList<>();
    /**
     * The single benefit built in onItemChecked. Both addFlexiMembers and insertMemberInFlexi send
     * it, so it must be set before either task runs.
     */
    JSONObject selectedFlexiJson;
    /**
     * When empty, the read-more button is hidden in initViews.
     */
    String readMoreUrl = "";
    /**
     * Per-member flexi premiums from the last successful loadFlexiDetails, forwarded as
     * FLEXIMEMBER.
     */
    private ArrayList<FlexiMember> flexiMembers;
    /**
     * Label from the GMCPolicysummary section, forwarded as PolicySummayLabel. It stays empty if
     * the response omits that section.
     */
    String policySummaryLabel = "";
    /**
     * Instruction texts shown in initViews. A later response can replace the label field, but that
     * does not redraw the view.
     */
    private String enrolmentContentLabel = "", enrolmentContentHtml = "";


    /**
     * Stores the arguments under keys param1 to param9, which onCreate reads back by the same
     * names; onCreate takes the read-more URL from param9.
     */
    public static FlexiBenefitDetailsFragment newInstance(PremiumSummary summary, ArrayList<InsuredMember> taken, ArrayList<InsuredMember> topup,
                                                          Enrollment enrollment, ArrayList<FlexiBenefit> flexiBenefits2,
                                                          String readMoreUrl, String label, String cHtml) {
        FlexiBenefitDetailsFragment fragment = new FlexiBenefitDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", summary);
        args.putSerializable("param2", taken);
        args.putSerializable("param3", topup);
        args.putSerializable("param4", enrollment);
        args.putSerializable("param5", flexiBenefits2);
        args.putString("param6", readMoreUrl);
        args.putSerializable("param7", label);
        args.putSerializable("param8", cHtml);
        args.putSerializable("param9", readMoreUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the arguments before onCreateView runs, so initViews can use them. Without
     * arguments every field keeps its default, which leaves productDetails null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            premiumSummary = (PremiumSummary) getArguments().getSerializable("param1");
            insuredDetails = (ArrayList<InsuredMember>) getArguments().getSerializable("param2");
            topUpDetails = (ArrayList<InsuredMember>) getArguments().getSerializable("param3");
            productDetails = (Enrollment) getArguments().getSerializable("param4");
            flexiBenefits = (ArrayList<FlexiBenefit>) getArguments().getSerializable("param5");
            enrolmentContentLabel = getArguments().getString("param7");
            enrolmentContentHtml = getArguments().getString("param8");
            readMoreUrl = getArguments().getString("param9");
        }
    }

    /**
     * Inflates the layout and passes it straight to initViews, which binds the data and listeners
     * before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enr_flexibenifitdetails, container, false);
        initViews(view);
        return view;
    }

    /**
     * Reads the session from the first member in MemberRecord.allMembers, so that list must be
     * non-empty and productDetails must already be set. Colours depend on the enrollment type, the
     * benefit list is bound only when non-empty, and every button gets its listener here.
     */
    public void initViews(View view) {
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        prId = productDetails.getPolicyId();

        whiteView = view.findViewById(R.id.viewWhite);
        confirmButton = (TextView) view.findViewById(R.id.btnconfirmtopup);
        backButton = (TextView) view.findViewById(R.id.btnbacktopup);
        skipButton = (TextView) view.findViewById(R.id.btnskiptopup);
        addImageView = (ImageView) view.findViewById(R.id.img_add);
        policyNameText = (TextView) view.findViewById(R.id.tvpolicyname);
        flexiListView = (ListView) view.findViewById(R.id.lstFlexiBenifitdetails);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        errorText = (TextView) view.findViewById(R.id.txt_error);
        readMoreButton = (TextView) view.findViewById(R.id.btnReadMore);
        instructionText1 = (TextView) view.findViewById(R.id.tvinstruction1);
        instructionText2 = (TextView) view.findViewById(R.id.tvinstruction2);

        // Html.fromHtml turns the HTML content into styled text, while the label is shown as plain
        // text.
        instructionText1.setText(enrolmentContentLabel);
        instructionText2.setText(Html.fromHtml(enrolmentContentHtml));

        policyNameText.setText(productDetails.getFileName());
        // Type "ES" in any case takes the sponsored colour set and the _pink add icon. Every other
        // type, including an empty one, takes the voluntary colour set and the _pur icon.
        if (productDetails.getPrType().equalsIgnoreCase("ES")) {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            skipButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            addImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
        } else {
            whiteView.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            skipButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            addImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pur));
        }

        // With no benefits the list gets no adapter and stays empty; confirm then only shows a
        // message.
        if (flexiBenefits != null && flexiBenefits.size() > 0) {
            FlexiDetailsAdapter adapter = new FlexiDetailsAdapter(flexiBenefits, getActivity(), productDetails.getPrType(), this);
            flexiListView.setAdapter(adapter);
        }

        // Returns to GmcEnrollmentActivity. If the shared state holds base members, it opens
        // position 2 with them as BASECUST; otherwise it opens position 0 with only the
        // enrollment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // EnrollmentState.states is read through its first entry, so that list must be
                // non-empty when back is pressed.
                if(EnrollmentState.states.get(0).getBaseMembers() != null && EnrollmentState.states.get(0).getBaseMembers().size()> 0){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", productDetails);
                    bundle.putInt("POSITION", 2);
                    bundle.putSerializable("PD", productDetails);
                    bundle.putSerializable("BASECUST", EnrollmentState.states.get(0).getBaseMembers());
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    // finish closes this activity, and finishAffinity then closes the activities
                    // below it that share its affinity, so pressing back does not return here.
                    getActivity().finish();
                    getActivity().finishAffinity();
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", productDetails);
                    bundle.putInt("POSITION", 0);
                    Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finishAffinity();
                }
            }
        });

        // Skip needs a network connection. It runs SkipDetailsTask, whose success clears the
        // pending lists in EnrollmentState before moving on.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new SkipDetailsTask().execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }
        });

        // Confirm submits every benefit row with its current opt flag, but only when the list has
        // rows and a network is available.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flexiBenefits.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new FlexiDetailsTask().execute();
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    AppUtils.showMessage(getActivity(), "Please add flexi benefit");
                }
            }
        });

        // Any empty URL hides the button; otherwise the button opens the URL in an HTML dialog.
        if(readMoreUrl.equalsIgnoreCase("")){
            readMoreButton.setVisibility(View.GONE);
        }else {
            readMoreButton.setVisibility(View.VISIBLE);
        }

        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showHtmlDialog(getActivity(), readMoreUrl);
            }
        });
    }

    /**
     * Runs loadFlexiDetails off the UI thread behind a non-cancellable progress dialog, then
     * routes on the result. The dialog is created along with the task, so the task must be created
     * while the fragment is attached.
     */
    public class FlexiDetailsTask extends AsyncTask<Object, Object, Object> {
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
        protected Object doInBackground(Object... args) {
            loadFlexiDetails();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the flexi results go to position 5: flexiInsuredDetails as BASESUMMARY,
            // and insuredDetails, which loadFlexiDetails filled from TopUp, as TOPUPSUMMARY.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PD", productDetails);
                bundle.putInt("POSITION", 5);
                bundle.putSerializable("PD", productDetails);
                bundle.putSerializable("BASESUMMARY", flexiInsuredDetails);
                bundle.putSerializable("TOPUPSUMMARY", insuredDetails);
                bundle.putSerializable("SUMMARY", flexiPremiumSummary);
                bundle.putSerializable("FLEXIMEMBER", flexiMembers);
                bundle.putSerializable("FlexiBenefits", flexiBenefits);
                bundle.putString("PolicySummayLabel", policySummaryLabel);
                Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().finishAffinity();
            } else if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                // CLEAR_TOP removes any activities above an existing DemoActivity, and
                // finishAffinity closes the current activity and those below it with the same
                // affinity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            } else {
                // Any other failure shows responseMessage in the banner, which then hides itself
                // after a delay.
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + responseMessage);
                hideErrorAfterDelay();
            }
        }
    }

    /**
     * Follows the same flow as FlexiDetailsTask, but runs loadSkipDetails and forwards the
     * non-flexi summary and lists.
     */
    public class SkipDetailsTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... args) {
            loadSkipDetails();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The pending selections and details in the shared state are emptied before leaving; a
            // null list is skipped.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                if(EnrollmentState.states.get(0).getPendingSelections() != null)
                    EnrollmentState.states.get(0).getPendingSelections().clear();

                if(EnrollmentState.states.get(0).getPendingDetails() != null)
                    EnrollmentState.states.get(0).getPendingDetails().clear();


                Bundle bundle = new Bundle();
                bundle.putSerializable("PD", productDetails);
                bundle.putInt("POSITION", 5);
                bundle.putSerializable("PD", productDetails);
                // Forwards the lists as loadSkipDetails left them. A list whose section was
                // missing from the response keeps its value from the arguments, while the summary
                // is always rebuilt.
                bundle.putSerializable("BASESUMMARY", insuredDetails);
                bundle.putSerializable("TOPUPSUMMARY", topUpDetails);
                bundle.putSerializable("SUMMARY", premiumSummary);
                bundle.putString("PolicySummayLabel", policySummaryLabel);
                Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().finishAffinity();
            } else if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + responseMessage);
                hideErrorAfterDelay();
            }
        }
    }

    /**
     * Calls SkipFlexiDetials and parses the refreshed enrollment data. A null body or "Network
     * Error" fails and keeps the raw message. A body containing "requeststatus" fails with the
     * server's first errormessage. Anything else is read as a JSON array whose first object holds
     * the sections.
     */
    public void loadSkipDetails() {
        try {
            String data = "";
            String req[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String resp[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId};
            data += AppUtils.buildJson(req, resp);
            String url = AppUtils.getServiceUrl(getActivity());
            // The SOAP call takes three named parameters: the inner JSON, the service key and the
            // device id. The names and values are listed in matching order.
            String param[] = {"JsonString", "Key", "IMEINO"};
            String Value[] = {"" + data, "" + AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "SkipFlexiDetials";
            serviceRequest.paramNames = param;
            serviceRequest.paramValues = Value;
            serviceRequest.requestType = 0;
            SoapClient loginSoapClient = new SoapClient(url);
            responseMessage = loginSoapClient.callService(serviceRequest);
            // Logging happens only when DemoActivity.debugFlag is "true", in any case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "skip top up details response " + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    // The error form is a JSON object whose requeststatus array carries the
                    // message in its first entry.
                    JSONObject responseObject = new JSONObject(responseMessage);
                    JSONArray responseArray = responseObject.getJSONArray("requeststatus");
                    responseStatus = "Falied";
                    responseMessage = responseArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray responseArray = new JSONArray(responseMessage);
                    JSONObject jsonObject = responseArray.getJSONObject(0);
                    BeneficiaryParser2 benefParse = new BeneficiaryParser2();

                    // A fresh summary is built on every successful parse, so any section absent
                    // from the response leaves its fields at their defaults rather than at the
                    // values passed in.
                    premiumSummary = new PremiumSummary();
                    // is_allow_payment_flg is required whenever InsuredDetail is present. A
                    // missing key throws, and the whole call fails with "Error Occured.".
                    if (jsonObject.has("InsuredDetail")) {
                        insuredDetails = new ArrayList<>();
                        insuredDetails = benefParse.parseBeneficiaries(jsonObject.getJSONObject("InsuredDetail"));
                        productDetails.setAllowPaymentFlag(jsonObject.getString("is_allow_payment_flg"));
                        if (jsonObject.has("DifferentialPremium")) {
                            JSONObject diffPremiumobj = jsonObject.getJSONObject("DifferentialPremium");
                            // Both branches store the flag and the refund message. Only a value
                            // other than "N" also puts PayablePremium into the enrollment's file
                            // name, which is forwarded with the enrollment.
                            if (diffPremiumobj.getString("is_diff").equalsIgnoreCase("N")) {
                                productDetails.setDifferentialPremiumFlag(diffPremiumobj.getString("is_diff"));
                                productDetails.setRefundMessage(diffPremiumobj.getString("refundmessage"));
                            } else {
                                productDetails.setDifferentialPremiumFlag(diffPremiumobj.getString("is_diff"));
                                productDetails.setRefundMessage(diffPremiumobj.getString("refundmessage"));
                                productDetails.setFileName(diffPremiumobj.getString("PayablePremium"));
                            }
                        }
                    }
                    if (jsonObject.has("TopUp")) {
                        topUpDetails = new ArrayList<>();
                        topUpDetails = benefParse.parseBeneficiaries(jsonObject.getJSONObject("TopUp"));
                    }
                    // Each optional section is read only when present. A section that is present
                    // but lacks one of its keys throws and fails the whole call.
                    if (jsonObject.has("isEnrollmentMsg")) {
                        JSONObject isEnrollmentMsgobj = jsonObject.getJSONObject("isEnrollmentMsg");
                        premiumSummary.setEnrollmentMessage(isEnrollmentMsgobj.getString("Msg"));
                    }
                    if (jsonObject.has("Premium")) {
                        JSONObject premiumObj = jsonObject.getJSONObject("Premium");
                        premiumSummary.setVisible(premiumObj.getString("is_Visible"));
                        // Amounts lose "INR ", commas and "Rs.", so "INR 1,250.00" becomes
                        // "1250.00". Service tax and the top-up values are stored as sent.
                        premiumSummary.setPremiumValue(premiumObj.getString("PremiumValue").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        premiumSummary.setServiceTax(premiumObj.getString("ServiceTax"));
                        premiumSummary.setTotalPremium(premiumObj.getString("TotalPremium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        premiumSummary.setServiceTaxPercent(premiumObj.getString("ServiceTaxPerc"));
                    }
                    if (jsonObject.has("TopUpPremium")) {
                        JSONObject topUpPremiumObj = jsonObject.getJSONObject("TopUpPremium");
                        premiumSummary.setTopUpVisible(topUpPremiumObj.getString("is_TopUpVisible"));
                        premiumSummary.setTopUpPremiumValue(topUpPremiumObj.getString("TopUpPremiumValue"));
                        premiumSummary.setTopUpServiceTax(topUpPremiumObj.getString("TopUpServiceTax"));
                        premiumSummary.setTopUpTotalPremium(topUpPremiumObj.getString("TopIpTotalPremium"));
                    }
                    // Only the label field is updated here; the HTML content already shown in
                    // initViews is not.
                    if (jsonObject.has("GMCEnrolmentContent")) {
                        JSONObject object = jsonObject.getJSONObject("GMCEnrolmentContent");
                        enrolmentContentLabel = object.getString("EnrolmentContentLabel");
                    }
                    if (jsonObject.has("GMCPolicysummary")) {
                        JSONObject object = jsonObject.getJSONObject("GMCPolicysummary");
                        policySummaryLabel = object.getString("PolicySummayLabel");
                    }
                    // Reached only after every present section has parsed without an exception.
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
            }

        } catch (JSONException e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        }
    }

    /**
     * Called by the benefit adapter. The row's opt flag is set first, so the JSON built below
     * carries the new value. Only a CALL_API event also builds selectedFlexiJson and fetches the
     * members for that benefit. For example, checking row 2 with type CALL_API sets that row's
     * Opt_Flexi to "Y" and starts AddMembersTask with it.
     */
    @Override
    public void onItemChecked(int position, String type, boolean isChecked) {
        try {
            if (!isChecked) {
                flexiBenefits.get(position).setOptFlexi("N");
            } else {
                flexiBenefits.get(position).setOptFlexi("Y");
            }
            if (type.equalsIgnoreCase("CALL_API")) {
                FlexiBenefit b = flexiBenefits.get(position);
                selectedFlexiJson = new JSONObject();
                // Uses the same keys as toFlexiBenefitJson, plus the brochure and the total count.
                selectedFlexiJson.put("FlxPartner_Name", b.getPartnerName());
                selectedFlexiJson.put("FlxBen_Emplyee_Amt", b.getEmployeeAmount());
                selectedFlexiJson.put("Flexi Policy Type", b.getPolicyType());
                selectedFlexiJson.put("FlxMaxMappD_id", b.getMaxId());
                selectedFlexiJson.put("FlxBen_Id", b.getBenefitId());
                selectedFlexiJson.put("FlxMaxMapp_SingleBenefit", b.getSingleBenefit());
                selectedFlexiJson.put("Flx_Taken", b.getTaken());
                selectedFlexiJson.put("Opt_Flexi", b.getOptFlexi());
                selectedFlexiJson.put("FlxBen_New_Tag", b.getNewTag());
                selectedFlexiJson.put("FlxPackageMappB_sumInsType", b.getSumInsType());
                selectedFlexiJson.put("FlxMaxMappD_priority", b.getPriority());
                selectedFlexiJson.put("FlxMaxMapp_Amt", b.getMaxAmount());
                selectedFlexiJson.put("OtherMemCount", b.getOtherMemberCount());
                selectedFlexiJson.put("Allow All Members", b.getAllowAllMembers());
                selectedFlexiJson.put("FlxPackage_Id", b.getPackageId());
                selectedFlexiJson.put("FlxPackage_Name", b.getPackageName());
                selectedFlexiJson.put("FlxPackageMapp_BenCat_Id", b.getBenCatId());
                selectedFlexiJson.put("FlxBen_Name", b.getBenefitName());
                selectedFlexiJson.put("Tax", b.getTax());
                selectedFlexiJson.put("FlxPartner_Name", b.getPartnerName());
                selectedFlexiJson.put("FlxBen_Brochure", b.getBrochure());
                selectedFlexiJson.put("FlxBen_Emplyee_Amt", b.getEmployeeAmount());
                selectedFlexiJson.put("TotalCount", b.getTotalCount());
                selectedFlexiJson.put("FlxPackage_Name", b.getPackageName());
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    new AddMembersTask().execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs addFlexiMembers. On success it opens the member picker dialog; otherwise it handles
     * session and other failures the same way as the other tasks.
     */
    public class AddMembersTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... args) {
            addFlexiMembers();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                showAddedMembersDialog();
            } else if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + responseMessage);
                hideErrorAfterDelay();
            }
        }
    }

    /**
     * Calls AddFlexiBenefitsMembers with the session JSON and selectedFlexiJson, then builds
     * addedMembers from the AddedMember array. Success needs only a readable array response, so a
     * missing or empty AddedMember array still succeeds and leaves addedMembers as it was.
     */
    public void addFlexiMembers() {
        try {
            String data = "";
            String req[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String resp[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId};
            data += AppUtils.buildJson(req, resp);
            String url = AppUtils.getServiceUrl(getActivity());
            String param[] = {"JsonString", "FlexiMemb", "Key", "IMEINO"};
            // selectedFlexiJson is sent as its own FlexiMemb parameter, beside the session JSON.
            String Value[] = {"" + data, selectedFlexiJson.toString(), "" + AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "AddFlexiBenefitsMembers";
            serviceRequest.paramNames = param;
            serviceRequest.paramValues = Value;
            serviceRequest.requestType = 0;
            SoapClient loginSoapClient = new SoapClient(url);
            responseMessage = loginSoapClient.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("test", "skip top up details response " + responseMessage);
            }
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject responseObject = new JSONObject(responseMessage);
                    JSONArray responseArray = responseObject.getJSONArray("requeststatus");
                    responseStatus = "Falied";
                    responseMessage = responseArray.getJSONObject(0).getString("errormessage");

                } else {
                    JSONArray responseArray = new JSONArray(responseMessage);
                    JSONObject jsonObject = responseArray.getJSONObject(0);

                    if (jsonObject.has("AddedMember")) {
                        JSONArray membersobj = jsonObject.getJSONArray("AddedMember");
                        if (membersobj.length() > 0) {
                            addedMembers = new ArrayList<>();
                            // Counts from 1 and reads index i - 1, which visits every element from
                            // index 0 in order.
                            for (int i = 1; i <= membersobj.length(); i++) {
                                JSONObject memberObject = membersobj.getJSONObject(i - 1);
                                AddedMember member = new AddedMember();
                                member.setFrId(memberObject.getString("fr_id"));
                                member.setPhId(memberObject.getString("ph_id"));
                                member.setFirstName(memberObject.getString("fname"));
                                member.setMiddleName(memberObject.getString("mname"));
                                member.setLastName(memberObject.getString("lname"));
                                member.setDob(memberObject.getString("DOB"));
                                member.setDoe(memberObject.getString("DOE"));
                                member.setFlexiSelected(memberObject.getString("Flexi_Selected"));
                                member.setGender(memberObject.getString("gender"));
                                member.setRelation(memberObject.getString("Relation"));
                                member.setMemberFlag(memberObject.getString("MemberFlag"));
                                // Members the server already marks "Y" in any case start out
                                // selected. They are appended to selectedMembers, which is not
                                // reset between calls.
                                if (memberObject.getString("Flexi_Selected").equalsIgnoreCase("Y"))
                                    selectedMembers.add(member);
                                addedMembers.add(member);
                            }
                        }
                    }
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        }
    }

    /**
     * Callers make the banner visible first. After three seconds it slides up 45 pixels over one
     * second and is hidden. Each call interrupts the previous thread and starts its own, and
     * hideErrorThread keeps only the latest.
     */
    public void hideErrorAfterDelay() {
        // Raises the banner above its siblings so it draws on top while shown.
        errorLayout.bringToFront();
        // Interrupting the earlier thread ends its wait early, so an older timer cannot hide a
        // newer message.
        if (hideErrorThread != null) {
            hideErrorThread.interrupt();
        }
        hideErrorThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, here the thread
                    // itself. Nothing notifies that monitor, so wait returns only after the
                    // timeout or an interrupt.
                    synchronized (this) {
                        try {
                            wait(3000);
                            // getActivity returns null once the fragment is detached. The
                            // resulting NullPointerException is caught below, and the banner is
                            // left as it is.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation anim = new TranslateAnimation(0f, 0f, 0f, -45f);
                                    anim.setDuration(1000);
                                    errorLayout.setAnimation(anim);
                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } catch (NullPointerException ex2) {
                            ex2.printStackTrace();
                        }
                    }
                } catch (InternalError ex3) {
                    ex3.printStackTrace();
                }
            }
        };
        hideErrorThread.start();
    }

    /**
     * Builds a non-cancellable member picker, so only confirm closes it. The adapter reports
     * toggles to onChecked. Confirm needs at least one selected member and a network connection;
     * it starts InsertMemberTask and only then dismisses, so the dialog stays open when offline.
     */
    private void showAddedMembersDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_members);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        ListView memberListView = (ListView) dialog.findViewById(R.id.lstAddedMember);
        TextView confirmView = (TextView) dialog.findViewById(R.id.btnconfirmtopup);

        // With no members the list stays empty, and confirm then depends only on members already
        // in selectedMembers.
        if (addedMembers != null && addedMembers.size() > 0) {
            AddedMemberAdapter adapter = new AddedMemberAdapter(addedMembers, getActivity(), productDetails.getPrType(), this);
            memberListView.setAdapter(adapter);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMembers.size() > 0) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new InsertMemberTask().execute();
                        dialog.dismiss();
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                    }
                } else {
                    AppUtils.showMessage(getActivity(), "Please add Member");
                }
            }
        });
        dialog.show();

    }

    /**
     * position indexes addedMembers, the list the dialog adapter was built from. Unchecking
     * removes the first element equal to that member; checking appends it.
     */
    @Override
    public void onChecked(int position, boolean isChecked) {
        // Guards against a null list; the field is normally initialised when the fragment is
        // constructed.
        if (selectedMembers == null)
            selectedMembers = new ArrayList<>();
        if (!isChecked) {
            selectedMembers.remove(addedMembers.get(position));
        } else {
            selectedMembers.add(addedMembers.get(position));
        }
    }

    /**
     * Runs insertMemberInFlexi. Success only shows a toast and leaves this screen in place.
     */
    public class InsertMemberTask extends AsyncTask<Object, Object, Object> {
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
        protected Object doInBackground(Object... args) {
            insertMemberInFlexi();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                Toast.makeText(getActivity(), "Member added successfully ", Toast.LENGTH_SHORT).show();
            } else if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + responseMessage);
                hideErrorAfterDelay();
            }
        }
    }

    /**
     * Calls InsertMemberInFlexiBenefit with the session JSON, the chosen benefit and the selected
     * members. Only a body containing "requeststatus" sets the result: status "Success" in any
     * case succeeds, and anything else fails with the errormessage. Any other non-null body leaves
     * responseStatus as the previous call set it, for example "SUCCESS" from addFlexiMembers.
     */
    private void insertMemberInFlexi() {
        try {
            // The selection is serialised as it stands when the task runs.
            String reqmemberdata = toMemberJson(selectedMembers);
            String data = "";
            String req[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String resp[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId};
            data += AppUtils.buildJson(req, resp);
            String url = AppUtils.getServiceUrl(getActivity());
            String param[] = {"JsonString", "insFlexiBenDtl", "insFlexiMemDtl", "Key", "IMEINO"};
            // Sends five values in the same order as the names: session JSON, benefit JSON, member
            // array JSON, service key and device id.
            String Value[] = {"" + data, "" + selectedFlexiJson.toString(), reqmemberdata, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest req1 = new ServiceRequest();
            req1.methodName = "InsertMemberInFlexiBenefit";
            req1.paramNames = param;
            req1.paramValues = Value;
            req1.requestType = 0;

            SoapClient exceptionSoapClient = new SoapClient(url);
            responseMessage = exceptionSoapClient.callService(req1);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Response Process", "" + responseMessage);
            }
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject responseObject = new JSONObject(responseMessage);
                    JSONArray responseArray = responseObject.getJSONArray("requeststatus");
                    String resl = responseArray.getJSONObject(0).getString("status");
                    if (resl.equalsIgnoreCase("Success")) {
                        responseStatus = "SUCCESS";
                    } else {
                        responseStatus = "Falied";
                        responseMessage = responseArray.getJSONObject(0).getString("errormessage");
                    }
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        }
    }

    /**
     * Writes each member with the same keys addFlexiMembers reads, so members pass back to the
     * server in the form they arrived. An empty list gives "[]". A JSON error stops the loop, and
     * the members added so far are still returned.
     */
    private String toMemberJson(ArrayList<AddedMember> benList) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < benList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("gender", benList.get(i).getGender());
                obj.put("lname", benList.get(i).getLastName());
                obj.put("ph_id", benList.get(i).getPhId());
                obj.put("DOB", benList.get(i).getDob());
                obj.put("Relation", benList.get(i).getRelation());
                obj.put("fname", benList.get(i).getFirstName());
                obj.put("fr_id", benList.get(i).getFrId());
                obj.put("DOE", benList.get(i).getDoe());
                obj.put("Flexi_Selected", benList.get(i).getFlexiSelected());
                obj.put("MemberFlag", benList.get(i).getMemberFlag());
                obj.put("mname", benList.get(i).getMiddleName());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Calls AddFlexiBenefitsDetails with every benefit row and parses the flexi summary into its
     * own fields, leaving premiumSummary and topUpDetails unchanged. Null bodies, "Network Error"
     * and "requeststatus" errors are handled the same way as in loadSkipDetails.
     */
    private void loadFlexiDetails() {
        try {
            String reqFlexibdata = toFlexiBenefitJson(flexiBenefits);
            String data = "";
            String req[] = {"ClientId", "polHolderID", "AccesstokenId", "Pr_id"};
            String resp[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId};
            data += AppUtils.buildJson(req, resp);
            String url = AppUtils.getServiceUrl(getActivity());
            String param[] = {"JsonString", "FlexiDtl", "Key", "IMEINO"};
            String Value[] = {"" + data, "" + reqFlexibdata, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest req1 = new ServiceRequest();
            req1.methodName = "AddFlexiBenefitsDetails";
            req1.paramNames = param;
            req1.paramValues = Value;
            req1.requestType = 0;

            SoapClient exceptionSoapClient = new SoapClient(url);
            responseMessage = exceptionSoapClient.callService(req1);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Response Process", "" + responseMessage);
            }
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject responseObject = new JSONObject(responseMessage);
                    JSONArray responseArray = responseObject.getJSONArray("requeststatus");
                    responseStatus = "Falied";
                    responseMessage = responseArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray responseArray = new JSONArray(responseMessage);
                    JSONObject jsonObject = responseArray.getJSONObject(0);
                    BeneficiaryParser2 benefParse = new BeneficiaryParser2();

                    // Rebuilt on every successful parse, as in loadSkipDetails.
                    flexiPremiumSummary = new PremiumSummary();
                    if (jsonObject.has("InsuredDetail")) {
                        flexiInsuredDetails = new ArrayList<>();
                        flexiInsuredDetails = benefParse.parseBeneficiaries(jsonObject.getJSONObject("InsuredDetail"));
                        productDetails.setAllowPaymentFlag(jsonObject.getString("is_allow_payment_flg"));
                        if (jsonObject.has("DifferentialPremium")) {
                            JSONObject diffPremiumobj = jsonObject.getJSONObject("DifferentialPremium");
                            if (diffPremiumobj.getString("is_diff").equalsIgnoreCase("N")) {
                                productDetails.setDifferentialPremiumFlag(diffPremiumobj.getString("is_diff"));
                                productDetails.setRefundMessage(diffPremiumobj.getString("refundmessage"));
                            } else {
                                productDetails.setDifferentialPremiumFlag(diffPremiumobj.getString("is_diff"));
                                productDetails.setRefundMessage(diffPremiumobj.getString("refundmessage"));
                                productDetails.setFileName(diffPremiumobj.getString("PayablePremium"));
                            }
                        }
                    }
                    // The TopUp list goes into insuredDetails here, which FlexiDetailsTask
                    // forwards as TOPUPSUMMARY.
                    if (jsonObject.has("TopUp")) {
                        insuredDetails = new ArrayList<>();
                        insuredDetails = benefParse.parseBeneficiaries(jsonObject.getJSONObject("TopUp"));
                    }
                    if (jsonObject.has("isEnrollmentMsg")) {
                        JSONObject isEnrollmentMsgobj = jsonObject.getJSONObject("isEnrollmentMsg");
                        flexiPremiumSummary.setEnrollmentMessage(isEnrollmentMsgobj.getString("Msg"));
                    }
                    if (jsonObject.has("Premium")) {
                        JSONObject premiumObj = jsonObject.getJSONObject("Premium");
                        flexiPremiumSummary.setVisible(premiumObj.getString("is_Visible"));
                        flexiPremiumSummary.setPremiumValue(premiumObj.getString("PremiumValue").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        flexiPremiumSummary.setServiceTax(premiumObj.getString("ServiceTax"));
                        flexiPremiumSummary.setTotalPremium(premiumObj.getString("TotalPremium").replace("INR ", "").replace(",", "").replace("Rs.", ""));
                        flexiPremiumSummary.setServiceTaxPercent(premiumObj.getString("ServiceTaxPerc"));
                    }
                    if (jsonObject.has("TopUpPremium")) {
                        JSONObject topUpPremiumObj = jsonObject.getJSONObject("TopUpPremium");
                        flexiPremiumSummary.setTopUpVisible(topUpPremiumObj.getString("is_TopUpVisible"));
                        flexiPremiumSummary.setTopUpPremiumValue(topUpPremiumObj.getString("TopUpPremiumValue"));
                        flexiPremiumSummary.setTopUpServiceTax(topUpPremiumObj.getString("TopUpServiceTax"));
                        flexiPremiumSummary.setTopUpTotalPremium(topUpPremiumObj.getString("TopIpTotalPremium"));
                    }
                    // A FlexiPremium section not marked "Y" is treated as a failure with a fixed
                    // prompt to select a benefit. The method returns before the content, summary
                    // label and member sections are read, though any fields set above keep their
                    // new values.
                    if (jsonObject.has("FlexiPremium")) {
                        JSONObject flexiPremiumObj = jsonObject.getJSONObject("FlexiPremium");
                        if (!flexiPremiumObj.getString("is_FlexiVisible").equalsIgnoreCase("Y")) {
                            responseStatus = "Failed";
                            responseMessage = "Please select atlist one flexi benefit";
                            return;
                        }
                        flexiPremiumSummary.setFlexiVisible(flexiPremiumObj.getString("is_FlexiVisible"));
                        flexiPremiumSummary.setFlexiServiceTaxPercent(flexiPremiumObj.getString("FlexiServiceTaxPerc"));
                        flexiPremiumSummary.setFlexiTotalPremium(flexiPremiumObj.getString("FlexiTotalPremium"));
                        flexiPremiumSummary.setFlexiPremiumValue(flexiPremiumObj.getString("FlexiPremiumValue"));
                        flexiPremiumSummary.setFlexiServiceTax(flexiPremiumObj.getString("FlexiServiceTax"));
                    }
                    if (jsonObject.has("GMCEnrolmentContent")) {
                        JSONObject object = jsonObject.getJSONObject("GMCEnrolmentContent");
                        enrolmentContentLabel = object.getString("EnrolmentContentLabel");
                    }

                    if (jsonObject.has("GMCPolicysummary")) {
                        JSONObject object = jsonObject.getJSONObject("GMCPolicysummary");
                        policySummaryLabel = object.getString("PolicySummayLabel");
                    }

                    // Each member entry needs all three keys. A bad entry stops the loop inside
                    // its own try, keeping the members read so far, and the call still succeeds. A
                    // missing or empty array leaves flexiMembers as it was.
                    if (jsonObject.has("FlexiMembers")) {
                        JSONArray membersobj = jsonObject.getJSONArray("FlexiMembers");
                        if (membersobj.length() > 0) {
                            flexiMembers = new ArrayList<>();
                            try {
                                for (int i = 0; i < membersobj.length(); i++) {
                                    FlexiMember member = new FlexiMember();
                                    JSONObject memberObject = membersobj.getJSONObject(i);
                                    member.setRelation(memberObject.getString("FlexiRelation"));
                                    member.setBenefitName(memberObject.getString("FlexiBenName"));
                                    member.setPremiumValue(memberObject.getString("FlexiMemPremiumValue"));
                                    flexiMembers.add(member);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only when FlexiPremium is absent or marked "Y" and every present
                    // section has parsed.
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error Occured.";
            e.printStackTrace();
        }
    }

    /**
     * Serialises every benefit row, opted in or not, each with the Opt_Flexi flag set by
     * onItemChecked. An empty list gives "[]". A JSON error stops the loop, and the rows written
     * so far are still sent.
     */
    private String toFlexiBenefitJson(ArrayList<FlexiBenefit> benList) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < benList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("FlxPartner_Name", benList.get(i).getPartnerName());
                obj.put("FlxBen_Emplyee_Amt", benList.get(i).getEmployeeAmount());
                obj.put("Flexi Policy Type", benList.get(i).getPolicyType());
                obj.put("FlxMaxMappD_id", benList.get(i).getMaxId());
                obj.put("FlxBen_Id", benList.get(i).getBenefitId());
                obj.put("FlxMaxMapp_SingleBenefit", benList.get(i).getSingleBenefit());
                obj.put("Flx_Taken", benList.get(i).getTaken());
                obj.put("Opt_Flexi", benList.get(i).getOptFlexi());
                obj.put("FlxBen_New_Tag", benList.get(i).getNewTag());
                obj.put("FlxPackageMappB_sumInsType", benList.get(i).getSumInsType());
                obj.put("FlxMaxMappD_priority", benList.get(i).getPriority());
                obj.put("FlxMaxMapp_Amt", benList.get(i).getMaxAmount());
                obj.put("OtherMemCount", benList.get(i).getOtherMemberCount());
                obj.put("Allow All Members", benList.get(i).getAllowAllMembers());
                obj.put("FlxPackage_Id", benList.get(i).getPackageId());
                obj.put("FlxPackage_Name", benList.get(i).getPackageName());
                obj.put("FlxPackageMapp_BenCat_Id", benList.get(i).getBenCatId());
                obj.put("FlxBen_Name", benList.get(i).getBenefitName());
                obj.put("Tax", benList.get(i).getTax());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full request payload is logged on each call.
        Log.e("getSelectedMemberData: ", array.toString());
        return array.toString();
    }

}
