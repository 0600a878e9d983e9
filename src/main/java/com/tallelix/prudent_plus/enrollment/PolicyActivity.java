/*
 * Lists a member's active sponsored and voluntary insurance policies in two ListViews and sends
 * each row to a details popup, an enrollment screen or a delete popup. onCreate starts
 * LoadPoliciesTask, whose background call loadActivePolicies fills Enrollment's static lists; its
 * onPostExecute then binds those lists to PolicyAdapter instances. Each server call runs a helper
 * on an AsyncTask worker thread. The helper sends a JSON string through SoapClient and leaves its
 * outcome in the shared responseStatus and responseMessage fields, which onPostExecute reads.
 * Popups come in pairs: the overlay in fadePopup is shown first, the content popup in logoutPopup
 * goes over it, and every close path dismisses both.
 */
package com.tallelix.prudent_plus.enrollment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.PinActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter4;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentCache;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import com.tallelix.prudent_plus.utils.FileUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyActivity extends AppCompatActivity {

    ListView sponsoredListView;
    ListView voluntaryListView;
    RelativeLayout voluntaryLayout;
    RelativeLayout sponsoredLayout;
    TextView sponsoredGroupTitle;
    TextView voluntaryGroupTitle;

    SharedPreferences sharedPrefs;
    /**
     * Holds the strotpconfigurable value from the PinLockPrefs preferences, read once in onCreate;
     * only "Y", in any case, makes the App security menu item visible.
     */
    String securityStatus = "";
    /**
     * Read more and learn more popup views
     */
    RelativeLayout moreDetailsLayout;
    TextView headerView;
    TextView productNameView;
    TextView productDetailView;
    TextView insurerNameView;
    TextView coveragesView;
    ImageView companyLogoView;
    WebView coverageWebView;
    ImageView readMoreCloseButton;
    TextView readMoreErrorMark;

    RelativeLayout learnMoreInfoLayout;
    RelativeLayout errorLayout;
    TextView daysRemainingView;
    ImageView learnMoreCloseButton;
    WebView learnMoreWebView;
    /**
     * Delete policy popup views
     */
    Spinner policySpinner;
    Button deletePolicyButton;
    Button cancelDeleteButton;
    TextView deleteMessageView;
    TextView errorMarkView;
    RelativeLayout deleteErrorLayout;


    String cachedPolicyId = "";
    String cachedPolicyType = "";
    String cachedPolicyName = "";

    /**
     * Copies of the first member's ids, taken by logout() at the moment it runs; no other method
     * reads them.
     */
    String logoutHolderId = "";
    String logoutClientId = "";
    String logoutAccessToken = "";

    /**
     * The list handed to the most recent delete popup, the same list object that the popup's
     * spinner shows.
     */
    ArrayList<Enrollment> selectedEnrollments = new ArrayList<>();
    /**
     * Index into approvedEnrollments of the policy picked in the delete spinner. It comes from
     * Enrollment.getScore(), which the action handler sets to the row index k in the voluntary
     * adapter's list, and DeletePolicyTask updates the row at this index.
     */
    int selectedPosition;

    PolicyAdapter sponsoredAdapter;

    /**
     * Launch extras kept for onBackPressed, where the isBack flag decides whether Back closes the
     * screen.
     */
    Bundle intentExtras;
    /**
     * Group policy name and id of the spinner choice, set by the delete popup's selection
     * listener; deleteVoluntaryPolicy sends selectedPolicyId as pr_id.
     */
    String selectedPolicyType;
    String selectedPolicyId;

    /**
     * Cached insurer logo for the read-more popup, paired with logoUrl. The read-more click clears
     * it when the row's logo URL differs from logoUrl, so one insurer's logo is downloaded once
     * and reused on later opens.
     */
    Bitmap logoBitmap;

    String logoUrl = "";

    Activity hostActivity;
    /**
     * Full-screen overlay created by showFadeOverlay. Every dismiss path calls fadePopup.dismiss()
     * without a null check, so the overlay must be shown before any content popup.
     */
    PopupWindow fadePopup;

    /**
     * Outcome fields shared by all background helpers and their tasks: the helper writes them on
     * the worker thread and onPostExecute reads them on the UI thread, so they hold whatever the
     * last helper wrote. responseStatus is "SUCCESS" on success. The user-facing error text is in
     * responseMessage, except after logout(), which puts it in responseStatus.
     */
    String responseStatus = "";
    String responseMessage = "";
    /**
     * Base64 text from the LearnMore reply; it is decoded only in LearnMoreTask.onPostExecute.
     */
    String learnMoreDescription = "";
    /**
     * Set from the tapped row before LearnMoreTask starts: the tooltip is shown in the popup,
     * while the id and the policy type become the pr_id and pol_type request fields.
     */
    String learnMoreTooltip;
    String learnMorePrId;
    String learnMorePolicyType;
    /**
     * Values copied from the tapped row by the read-more click. readMoreCoverHtml is the decoded
     * coverage HTML followed by a premium line, and it is what the popup's WebView loads.
     */
    String readMoreProductName;
    String readMoreInsurerName;
    String readMoreCoverageDetails;
    String readMorePremium;
    String readMoreCoverHtml;

    /**
     * Value from AppUtils.generateKey(), created in initViews and sent as the Key parameter of
     * every request; logout() replaces it with a fresh one before its own call.
     */
    String encryptionKey;

    /**
     * The first member's ids, read again from MemberRecord.allMembers at the start of each request
     * helper, so each request sends the current values.
     */
    String holderId = "";
    String clientId = "";
    String accessToken = "";

    /**
     * Adapter of the voluntary list. DeletePolicyTask calls notifyDataSetChanged on it, and it
     * exists whenever a delete can happen, because only this adapter's rows open the delete popup.
     */
    PolicyAdapter voluntaryAdapter;
    /**
     * The content popup currently on screen. The delete, learn-more and read-more popups all store
     * themselves here, so a new popup replaces the reference to the old one, and onBackPressed
     * checks it to decide whether Back closes a popup.
     */
    PopupWindow logoutPopup;

    private Toolbar toolbar;
    TextView toolbarTitle;
    ImageView toolbarIcon;
    ImageView logoutIcon;
    ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enr_policydetailspage);

        // The screen runs only when launched with the extra "from" set to fromprudent, in any
        // case; any other value ends the whole process through System.exit before any views are
        // set up.
        final String strFrom = getIntent().getExtras().getString("from", "");

        if (!strFrom.equalsIgnoreCase("fromprudent")) {
            System.exit(0);
        }

        // Read here, before the options menu is built, because onCreateOptionsMenu sets the App
        // security item's visibility from securityStatus.
        sharedPrefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        securityStatus = ""+sharedPrefs.getString("strotpconfigurable", "");

        // Starts the enrollment state afresh on each creation: a new states list holding one new
        // EnrollmentState at index 0, and an empty EnrollmentCache.cacheList. Both are static
        // fields, so this resets them for the whole app.
        EnrollmentState.states = new ArrayList<>();
        EnrollmentState state = new EnrollmentState();
        EnrollmentState.states.add(0, state);

        EnrollmentCache.cacheList = new ArrayList<>();
        new EnrollmentCache();
        intentExtras = getIntent().getExtras();
        // initViews must run before the task starts, because LoadPoliciesTask.onPostExecute binds
        // adapters to the list views found there and the request sends the encryptionKey it
        // generates.
        initViews();


        // Without a connection, only a message is shown and the lists stay empty; nothing in this
        // class retries the load later.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            new LoadPoliciesTask().execute();
        } else {
            AppUtils.showMessage(this,
                    getApplicationContext().getResources().getString(R.string.InternetConnection));
        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);

        MenuItem nav_App_Security = menu.findItem(R.id.nav_App_security);
        MenuItem nav_LogOut = menu.findItem(R.id.nav_Log_Out);

        // Logout is visible in both branches; only the App security item depends on securityStatus
        // being "Y".
        if(securityStatus.equalsIgnoreCase("Y")) {
            nav_App_Security.setVisible(true);
            nav_LogOut.setVisible(true);
        } else {
            nav_App_Security.setVisible(false);
            nav_LogOut.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // App security opens PinActivity with "from" set to fromprudent, the same marker this
        // screen checks in onCreate.
        if (id == R.id.nav_App_security) {

            Intent g = new Intent(getApplicationContext(), PinActivity.class);
            g.putExtra("from", "fromprudent");
            startActivity(g);

        }

        if (id == R.id.nav_Log_Out) {

            showLogoutConfirm();
        }

        // Both items fall through to the superclass, and its result is returned even when this
        // method has handled the item.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {


        // While a content popup is showing, Back only closes it and the overlay. Each content
        // popup gives up focus right after opening, so the key event reaches this method instead
        // of the popup.
        if (logoutPopup != null && logoutPopup.isShowing()) {
            logoutPopup.dismiss();
            fadePopup.dismiss();
        } else {
            // When launch extras are present, Back closes the screen only if isBack is true; when
            // isBack is false or absent, Back does nothing. Only a missing extras bundle also
            // closes the activities below this one in the task, through finishAffinity.
            if (intentExtras != null) {
                if (intentExtras.getBoolean("isBack", false)) {
                    finish();
                }
            } else {
                finish();
                finishAffinity();
            }
        }
    }


    public void initViews() {
        // Generated once per creation, so every request from this screen sends the same key until
        // logout replaces it.
        encryptionKey = AppUtils.generateKey();


        sponsoredListView = (ListView) findViewById(R.id.sponsoredpolicylist);
        voluntaryListView = (ListView) findViewById(R.id.voluntarypolicylist);
        voluntaryLayout = (RelativeLayout) findViewById(R.id.rlvoluntary);
        sponsoredLayout = (RelativeLayout) findViewById(R.id.rlsponsored);
        sponsoredGroupTitle = (TextView) findViewById(R.id.txtgrpsponsored);
        voluntaryGroupTitle = (TextView) findViewById(R.id.txtgrpvoluntary);

        // Both group titles use the Bahnschrift font file from the app's assets, loaded with the
        // same path that each popup method uses.
        Typeface title_type = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "font/bahnschrift_0.ttf");
        sponsoredGroupTitle.setTypeface(title_type);
        voluntaryGroupTitle.setTypeface(title_type);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        logoutIcon=(ImageView)findViewById(R.id.ivLogOut);
        backIcon=(ImageView)findViewById(R.id.btnBack);
        toolbarTitle=(TextView)findViewById(R.id.toolBarTitle);
        toolbarIcon=(ImageView)findViewById(R.id.toolBarIcon);
        // Both toolbar icons are hidden here and this class never shows them again. Logout is
        // reached through the options menu, although the hidden icon still has a listener wired to
        // the same confirmation.
        logoutIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        toolbarTitle.setText("Policy Details");
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_supportic));
        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutConfirm();
            }
        });
    }

    /**
     * Asks for confirmation before logging out. Yes starts LogoutTask when a connection exists and
     * otherwise only shows a toast; No just closes the dialog.
     */
    public void showLogoutConfirm() {
        // Any exception while building or showing the dialog is caught and ignored, leaving the
        // screen as it was.
        try {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            alert.setMessage("Do you want to logout ?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                            if (AppUtils.isNetworkAvailable(PolicyActivity.this)) {
                                new LogoutTask().execute();
                            } else {
                                Toast.makeText(PolicyActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                            }


                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

           alert.show();


        }

        catch (Exception e) {
        }

    }

    private void logout() {
        try {
            // A new key for this request. Because it replaces the encryptionKey field, any later
            // request from this screen also sends this key.
            encryptionKey = AppUtils.generateKey();

            // Reads index 0 of MemberRecord.allMembers. An empty list throws here, and the catch
            // below turns that into the toast text "Error".
            logoutHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            logoutClientId = MemberRecord.allMembers.get(0).getClientId();
            logoutAccessToken = MemberRecord.allMembers.get(0).getAccessToken();

            String logoutParams = "";
            // The JSON string goes into a parameter named JSonString, with a capital S, while the
            // other requests name it JsonString. All parameter names are sent exactly as written,
            // and IMEINO is sent empty.
            String[] paramNames = {"polHolderID", "ClientId", "AccesstokenId"};
            String[] curParamValues = {"" + logoutHolderId, "" + logoutClientId, "" + logoutAccessToken};

            logoutParams = logoutParams + AppUtils.buildJson(paramNames, curParamValues);

            String soapUrl = AppUtils.getServiceUrl(PolicyActivity.this);
            String[] requestParams = {"JSonString", "Key", "IMEINO"};
            String[] requestValues = {"" + logoutParams, encryptionKey, ""};

            ServiceRequest paymentReq = new ServiceRequest();
            paymentReq.methodName = "EmployeeLogoutDetails";
            paymentReq.paramNames = requestParams;
            paymentReq.paramValues = requestValues;
            paymentReq.requestType = 0;

            SoapClient soap = new SoapClient(soapUrl);
            responseMessage = soap.callService(paymentReq);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + responseMessage);
            }
            // Success is first decided by a substring test and then confirmed by parsing. The
            // reply must be a JSON object holding a requeststatus array with at least one element;
            // otherwise the parse throws and responseStatus ends as "Error".
            if(responseMessage.contains("Success")) {

                JSONObject json = new JSONObject(responseMessage);
                JSONArray arrayobj = json.getJSONArray("requeststatus");
                json = arrayobj.getJSONObject(0);
                responseStatus = "SUCCESS";

            } else {
                // The error text is stored in responseStatus rather than responseMessage, because
                // LogoutTask toasts responseStatus. A reply without "errormessage" gives
                // "Error".
                JSONObject jsonObj = new JSONObject(responseMessage);
                if (jsonObj.toString().contains("errormessage")) {
                    JSONArray arrayobj = jsonObj.getJSONArray("requeststatus");
                    jsonObj = arrayobj.getJSONObject(0);
                    responseStatus = jsonObj.getString("errormessage");
                } else {
                    responseStatus = "Error";
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            responseStatus = "Error";
        }

    }

    /**
     * Runs on LoadPoliciesTask's worker thread and rebuilds Enrollment's three static lists from
     * the GetActivePolicyDetails reply, without touching any views. The reply has one of two
     * shapes. A JSON object with a requeststatus array is an error: its errormessage is copied
     * into responseMessage and responseStatus becomes "false". A JSON array has a first object
     * holding up to three keyed groups, and only this shape leads to "SUCCESS".
     */
    public void loadActivePolicies() {

        try {

            holderId = MemberRecord.allMembers.get(0).getPolicyHolderId() + "";
            clientId = MemberRecord.allMembers.get(0).getClientId() + "";
            accessToken = MemberRecord.allMembers.get(0).getAccessToken() + "";

            String strParams = "";
            String[] paramNames = {"ClientId", "polHolderID", "AccesstokenId"};
            String[] curParamValues = {"" + clientId, "" + holderId, "" + accessToken};

            strParams += AppUtils.buildJson(paramNames, curParamValues);

            String url = AppUtils.getServiceUrl(PolicyActivity.this);
            String[] requestParams = {"JsonString", "Key", "IMEINO"};
            // The other requests send IMEINO empty, but this one sends a fixed value.
            String[] requestValues = {"" + strParams, encryptionKey, "292092"};

            ServiceRequest paymentReq = new ServiceRequest();
            paymentReq.methodName = "GetActivePolicyDetails";
            paymentReq.paramNames = requestParams;
            paymentReq.paramValues = requestValues;
            paymentReq.requestType = 0;

            SoapClient soap = new SoapClient(url);
            responseMessage = soap.callService(paymentReq);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "GetActivePolicyDetails Response" + responseMessage);
            }

            // A null reply or the exact text "Network Error" skips all parsing. responseStatus
            // then keeps its earlier value, and responseMessage holds the raw reply.
            if (responseMessage != null &&
                    !responseMessage.equalsIgnoreCase("Network Error")) {

                if (responseMessage.contains("requeststatus")) {

                    JSONArray array = new JSONObject(responseMessage).getJSONArray("requeststatus");
                    responseStatus = "false";
                    responseMessage = array.getJSONObject(0).getString("errormessage");

                } else {
                    JSONObject json = new JSONArray(responseMessage).getJSONObject(0);

                    // The three static lists are replaced with new empty ones before parsing, so a
                    // reload never keeps rows from an earlier reply. The three groups' rows go to
                    // pendingEnrollments, approvedEnrollments and rejectedEnrollments, in that
                    // order.
                    Enrollment.pendingEnrollments = new ArrayList<Enrollment>();
                    Enrollment.approvedEnrollments = new ArrayList<Enrollment>();
                    Enrollment.rejectedEnrollments = new ArrayList<Enrollment>();

                    json = new JSONArray(responseMessage).getJSONObject(0);

                    Enrollment.pendingEnrollments.clear();
                    Enrollment.rejectedEnrollments.clear();
                    Enrollment.approvedEnrollments.clear();

                    // Rows are read by the keys No1, No2 and so on, up to the object's key count,
                    // so the numbering must start at 1 and have no gaps. For example, keys No1,
                    // No2 and No4 give a length of 3. The lookup of No3 then throws, and the whole
                    // load ends as Failed with "Error occured.".
                    if(json.has("GroupSponsored")) {
                        JSONObject childJson = json.getJSONObject("GroupSponsored");

                        for (int i = 1; i <= childJson.length(); i++) {

                            Enrollment enrollment = new Enrollment();

                            JSONObject currNode = childJson.getJSONObject("No" + i);

                            // Server fields are stored in the Enrollment setters as written here,
                            // and the adapter reads them back through the matching getters. For
                            // example, getEnrollmentStatus() is Enr_status and getDaysRemaining() is Days
                            // remaining.
                            enrollment.setPrType(currNode.getString("pr_type"));
                            enrollment.setPolicyId(currNode.getString("Pr_id"));

                            enrollment.setPolicyName(currNode.getString("Policy Name"));
                            enrollment.setPolicyType(currNode.getString("Policy type"));

                            enrollment.setEnrollmentStatus(currNode.getString("Enr_status"));
                            enrollment.setInsurerName(currNode.getString("IcName"));

                            enrollment.setInsurerLogoUrl(currNode.getString("IC_Logo"));
                            enrollment.setPolicyPremium(currNode.getString("pol_premium"));
                            String policyDetails = "";
                            // Coverage arrives Base64 encoded and is decoded here into UTF-8 text;
                            // a blank value leaves policyDetails as "". Text that is not valid
                            // Base64 makes Base64.decode throw IllegalArgumentException, which the
                            // generic catch reports as "Network Errors.".
                            if (!currNode.getString("pol_coverage").trim().equalsIgnoreCase("")) {
                                byte[] decode = Base64.decode(currNode.getString("pol_coverage"), Base64.DEFAULT);
                                try {
                                    policyDetails = new String(decode, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            enrollment.setLastDate(policyDetails);
                            enrollment.setDaysRemaining(currNode.getString("Days remaining"));
                            enrollment.setToolTip(currNode.getString("ToolTip"));
                            enrollment.setLearnMoreFlag(currNode.getString("learnMore"));
                            enrollment.setStatus(currNode.getString("is_renew"));
                            // RatingNote marks the row's group: "N" for the sponsored rows here
                            // and "Y" for the voluntary rows below. PolicyAdapter reads it to
                            // choose the button branch and to decide whether the group limit check
                            // applies.
                            enrollment.setRatingNote("N");

                            Enrollment.pendingEnrollments.add(enrollment);

                        }
                    }

                    if(json.has("VoluntarySponsored")) {
                        JSONObject childJson = json.getJSONObject("VoluntarySponsored");

                        for (int i = 1; i <= childJson.length(); i++) {

                            Enrollment enrollment = new Enrollment();

                            JSONObject currNode = childJson.getJSONObject("No" + i);

                            enrollment.setPrType(currNode.getString("pr_type"));
                            enrollment.setPolicyId(currNode.getString("Pr_id"));

                            enrollment.setPolicyName(currNode.getString("Policy Name"));
                            enrollment.setPolicyType(currNode.getString("Policy type"));

                            enrollment.setEnrollmentStatus(currNode.getString("Enr_status"));
                            enrollment.setInsurerName(currNode.getString("IcName"));

                            enrollment.setInsurerLogoUrl(currNode.getString("IC_Logo"));
                            enrollment.setPolicyPremium(currNode.getString("pol_premium"));
                            String policyDetails = "";
                            if (!currNode.getString("pol_coverage").trim().equalsIgnoreCase("")) {
                                byte[] decode = Base64.decode(currNode.getString("pol_coverage"), Base64.DEFAULT);
                                try {
                                    policyDetails = new String(decode, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            enrollment.setLastDate(policyDetails);
                            enrollment.setDaysRemaining(currNode.getString("Days remaining"));
                            enrollment.setToolTip(currNode.getString("ToolTip"));
                            enrollment.setLearnMoreFlag(currNode.getString("learnMore"));
                            enrollment.setStatus(currNode.getString("is_renew"));
                            // Voluntary rows carry "Y", which sends their action button through
                            // the group limit check in PolicyAdapter.
                            enrollment.setRatingNote("Y");

                            Enrollment.approvedEnrollments.add(enrollment);

                        }

                    }

                    // VoluntaryGroup rows carry no display fields, only group membership, and
                    // never appear as list rows; they become the voluntaryPolicies list of the
                    // voluntary adapter.
                    if(json.has("VoluntaryGroup")) {

                        JSONObject childJson = json.getJSONObject("VoluntaryGroup");

                        for (int i = 1; i <= childJson.length(); i++) {

                            Enrollment enrollment = new Enrollment();

                            JSONObject currNode = childJson.getJSONObject("No" + i);

                            // Group rows are stored as written: MaxCount, Grpou_id, pr_id and
                            // Pr_nm go into groupMaxCount, groupId, groupPolicyId and
                            // groupPolicyName. The adapter's group limit check reads
                            // groupPolicyId, groupId and groupMaxCount.
                            enrollment.setGroupMaxCount(currNode.getString("MaxCount"));
                            enrollment.setGroupId(currNode.getString("Grpou_id"));
                            enrollment.setGroupPolicyId(currNode.getString("pr_id"));
                            enrollment.setGroupPolicyName(currNode.getString("Pr_nm"));

                            Enrollment.rejectedEnrollments.add(enrollment);

                        }
                    }
                    // SUCCESS is set even when none of the three keys is present, which leaves all
                    // lists empty; LoadPoliciesTask then leaves this screen for MainActivity_new.
                    responseStatus = "SUCCESS";
                }

            }

        } catch (JSONException ex) {
            // Malformed JSON or a missing field ends here with "Error occured."; any other
            // exception, such as an empty member list, is reported as "Network Errors.".
            ex.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error occured.";
        } catch (Exception e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Network Errors.";
        }

    }


    /**
     * Reads learnMorePrId and learnMorePolicyType, which the adapter sets before starting
     * LearnMoreTask. The stored description is still Base64 encoded. On an exception
     * responseStatus becomes "Failed".
     */
    public String loadLearnMore() {

        try {

            holderId = MemberRecord.allMembers.get(0).getPolicyHolderId() + "";
            clientId = MemberRecord.allMembers.get(0).getClientId() + "";
            accessToken = MemberRecord.allMembers.get(0).getAccessToken() + "";

            String strParams = "";
            String[] paramNames = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "pol_type"};
            String[] curParamValues = {"" + clientId, "" + holderId, "" + accessToken, "" + learnMorePrId, "" + learnMorePolicyType};

            strParams += AppUtils.buildJson(paramNames, curParamValues);

            String url = AppUtils.getServiceUrl(PolicyActivity.this);
            String[] requestParams = {"JsonString", "Key", "IMEINO"};
            String[] requestValues = {"" + strParams, encryptionKey, ""};

            ServiceRequest paymentReq = new ServiceRequest();
            paymentReq.methodName = "LearnMore";
            paymentReq.paramNames = requestParams;
            paymentReq.paramValues = requestValues;
            paymentReq.requestType = 0;

            SoapClient soap = new SoapClient(url);
            responseMessage = soap.callService(paymentReq);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("LearnMore response***", "LearnMore Decrypted Response : " + responseMessage);
            }

            // A null reply or "Network Error" sets Failed, while responseMessage keeps the raw
            // reply.
            if (responseMessage != null &&
                    !responseMessage.equalsIgnoreCase("Network Error")) {

                // The reply must be a JSON object. In an error reply, the first element of the
                // requeststatus array supplies errormessage as responseMessage. Any other object
                // must carry a Description string, or getString throws into the catch.
                JSONObject json = new JSONObject(responseMessage);
                if (json.has("requeststatus")) {
                    JSONArray array = json.getJSONArray("requeststatus");
                    responseStatus = "Failed";
                    responseMessage = array.getJSONObject(0).getString("errormessage");
                } else {
                    json = new JSONObject(responseMessage);
                    learnMoreDescription = json.getString("Description");
                    // On success, responseMessage still holds the raw reply text, and
                    // LearnMoreTask checks that it is non-empty before showing the popup.
                    responseStatus = "SUCCESS";
                }

            } else {
                responseStatus = "Failed";
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error occured.";
        }

        return responseStatus;
    }

    /**
     * Shows msg in a dialog whose Ok button only closes it; any exception while showing it is
     * printed and ignored.
     */
    public void showAlert(String msg) {
        try {
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Covers the whole window with the fadepopup layout as a backdrop for the next popup, and
     * returns it. It also stores the overlay in fadePopup, which the popups' close controls,
     * onBackPressed and DeletePolicyTask dismiss. Each call makes a new overlay and replaces the
     * field, and each caller shows one overlay per content popup.
     */
    public PopupWindow showFadeOverlay() {

        LayoutInflater layoutInflater1
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView1 = layoutInflater1.inflate(R.layout.fadepopup, null);
        // Created without focus, so key events keep going to the activity or to the content popup
        // shown after it.
        fadePopup = new PopupWindow(
                popupView1, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(popupView1, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        fadePopup.setTouchable(false);

        return fadePopup;
    }

    /**
     * Opens the delete popup when a voluntary policy's group already holds as many C-status
     * policies as its MaxCount allows. The spinner lists those policies. Pressing delete starts
     * DeletePolicyTask, which removes the chosen one on the server and sets that row's status to
     * P. The caller must show the overlay first, because both cancel controls dismiss fadePopup.
     */
    public void showDeletePolicyPopup(final ArrayList<Enrollment> enrollments) {

        final ArrayList<Enrollment> enrollments1 = enrollments;

        selectedEnrollments = enrollments;

            Activity context = hostActivity;
            LayoutInflater layoutInflater
                    = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.enr_deletepolicypopup, null);
            policySpinner = (Spinner) popupView.findViewById(R.id.spnpolicylist);
            deletePolicyButton = (Button) popupView.findViewById(R.id.btndeletepolicy);
            cancelDeleteButton = (Button) popupView.findViewById(R.id.btncanceldeletepolicy);
            ImageButton cancel_Btn = (ImageButton) popupView.findViewById(R.id.ibcancel);
            deleteMessageView = (TextView) popupView.findViewById(R.id.tvtext);
            errorMarkView = (TextView) popupView.findViewById(R.id.error_mark);
            deleteErrorLayout = (RelativeLayout) popupView.findViewById(R.id.error_layout);

            Typeface tFont = Typeface.createFromAsset(getAssets(),
                    "font/bahnschrift_0.ttf");
            deleteMessageView.setTypeface(tFont);


            // Created focusable, then made non-focusable and applied with update(), so Back is
            // handled by onBackPressed, which closes this popup and the overlay together.
            logoutPopup = new PopupWindow(
                    popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
            logoutPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            logoutPopup.setFocusable(false);
            logoutPopup.update();


            // PolicyAdapter4 renders the spinner entries from the same list the selection listener
            // indexes, so position n in the listener is entry n of enrollments1.
            final PolicyAdapter4 policyAdapter = new PolicyAdapter4(PolicyActivity.this, enrollments1);
            policySpinner.setAdapter(policyAdapter);


            // A Spinner also reports its initial selection, so the first entry is the choice until
            // the user picks another one.
            policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // Each spinner entry holds the group policy id in ratingValue, its name in
                    // ratingCode and its row index in the voluntary list in score, as built by the
                    // adapter's action handler. These three values carry the choice to
                    // deleteVoluntaryPolicy and DeletePolicyTask.
                    PolicyActivity.this.selectedPolicyId = enrollments1.get(position).getRatingValue();
                    PolicyActivity.this.selectedPolicyType = enrollments1.get(position).getRatingCode();

                    PolicyActivity.this.selectedPosition = enrollments1.get(position).getScore();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            cancelDeleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Either close control dismisses both the overlay and this popup; the
                    // isShowing checks skip any popup that is already closed.
                    if (fadePopup.isShowing()) {
                        fadePopup.dismiss();
                    }
                    if (logoutPopup.isShowing()) {
                        logoutPopup.dismiss();
                    }
                }
            });

            cancel_Btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (logoutPopup.isShowing()) {
                        logoutPopup.dismiss();
                    }
                    if (fadePopup.isShowing()) {
                        fadePopup.dismiss();
                    }
                }
            });

            deletePolicyButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The delete runs for the entry selected last. The popup stays open until
                    // DeletePolicyTask reports success, so a failure message appears over it.
                    if (AppUtils.isNetworkAvailable(PolicyActivity.this)) {
                        new DeletePolicyTask().execute();
                    } else {
                        AppUtils.showMessage(PolicyActivity.this,getResources().getString(R.string.InternetConnection));
                    }
                }
            });

    }

    /**
     * Runs on DeletePolicyTask's worker thread and asks the server to remove the policy whose id
     * is in selectedPolicyId. The outcome goes only into responseStatus and responseMessage;
     * DeletePolicyTask updates the Enrollment list afterwards on the UI thread.
     */
    public void deleteVoluntaryPolicy() {

        try {

            holderId = MemberRecord.allMembers.get(0).getPolicyHolderId() + "";
            clientId = MemberRecord.allMembers.get(0).getClientId() + "";
            accessToken = MemberRecord.allMembers.get(0).getAccessToken() + "";

            String deleteParams = "";
            String[] paramNames = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String[] curParamValues = {"" + clientId, "" + holderId, "" + accessToken, "" + selectedPolicyId};


            deleteParams += AppUtils.buildJson(paramNames, curParamValues);

            String soapUrl = AppUtils.getServiceUrl(PolicyActivity.this);
            String[] requestParams = {"JsonString", "Key", "IMEINO"};
            String[] requestValues = {"" + deleteParams, encryptionKey, ""};

            ServiceRequest paymentReq = new ServiceRequest();
            paymentReq.methodName = "DeleteGroupVoluntaryPolicy";
            paymentReq.paramNames = requestParams;
            paymentReq.paramValues = requestValues;
            paymentReq.requestType = 0;

            SoapClient soap = new SoapClient(soapUrl);
            responseMessage = soap.callService(paymentReq);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Delete policy Decrypted Response : " + responseMessage);
            }

            if (responseMessage != null &&
                    !responseMessage.equalsIgnoreCase("Network Error")) {

                // The two reply shapes differ. An error reply is a JSON array whose first object
                // holds a requeststatus array, and that array's status and errormessage are copied
                // as they are. DeletePolicyTask compares the status with equalsIgnoreCase, so a
                // status reading success in any case counts as success. A success reply is an
                // object with a RespaonseStatus array, whose errormessage text becomes
                // responseMessage.
                if (responseMessage.contains("requeststatus")) {

                    JSONArray array = new JSONArray(responseMessage);
                    JSONObject object = array.getJSONObject(0);
                    array = object.getJSONArray("requeststatus");
                    object = array.getJSONObject(0);
                    responseStatus = object.getString("status");
                    responseMessage = array.getJSONObject(0).getString("errormessage");

                } else {
                    JSONObject json = new JSONObject(responseMessage);
                    JSONArray array = json.getJSONArray("RespaonseStatus");
                    json = array.getJSONObject(0);
                    responseMessage = json.getString("errormessage");
                    responseStatus = "SUCCESS";
                }

            } else {
                responseStatus = "Failed";
            }

        } catch (JSONException ex) {

            // A reply that matches neither shape ends here without a stack trace. Other
            // exceptions, such as an empty member list, print one and set the network message.
            responseStatus = "Failed";
            responseMessage = "Error Occured.";

        } catch (Exception ex) {
            ex.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Network Error Occured.";
        }

    }


    /**
     * Shows the learn-more popup over the overlay: the tooltip goes in the days-remaining text
     * view and the description is rendered as HTML in a WebView with JavaScript enabled. Its close
     * control dismisses both popups, so showFadeOverlay must run first.
     */
    public void showLearnMorePopup(String tooltip, String description) {

        Activity context = hostActivity;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.learnmore_popup, null);
        headerView = (TextView) popupView.findViewById(R.id.hedertext);
        daysRemainingView = (TextView) popupView.findViewById(R.id.txtdaysRemain);
        learnMoreWebView = (WebView) popupView.findViewById(R.id.wvDeatils);
        learnMoreWebView.getSettings().setJavaScriptEnabled(true);
        learnMoreCloseButton = (ImageView) popupView.findViewById(R.id.learnclose);
        errorLayout = (RelativeLayout) popupView.findViewById(R.id.error_layout);
        learnMoreInfoLayout = (RelativeLayout) popupView.findViewById(R.id.learnMoreInfoLayout);

        Typeface tFont = Typeface.createFromAsset(getAssets(), "font/bahnschrift_0.ttf");

        headerView.setTypeface(tFont);
        daysRemainingView.setTypeface(tFont);

        // Uses the same focus handling as the delete popup, so Back reaches onBackPressed and
        // closes this popup together with the overlay.
        logoutPopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        logoutPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        logoutPopup.setFocusable(false);
        logoutPopup.update();

        daysRemainingView.setText("" + tooltip);
        // The HTML string is passed with an empty base URL and UTF-8 encoding, so the WebView
        // renders the text directly and fetches no page for it.
        learnMoreWebView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");

        learnMoreCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logoutPopup.dismiss();
                fadePopup.dismiss();

            }
        });
    }

    /**
     * Shows the details of a row whose learnMore flag is not Y: the product name, the coverage
     * HTML with its premium line, and the insurer logo. The logo comes from logoBitmap when
     * cached, or LoadImageTask downloads it from logoUrl, which the caller sets before this call.
     */
    public void showReadMorePopup(String productName, String insurerName, String coverageHtml) {

        Activity context = hostActivity;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.readmore_popup, null);
        headerView = (TextView) popupView.findViewById(R.id.hedertext);

        productNameView = (TextView) popupView.findViewById(R.id.txtProduct);
        productDetailView = (TextView) popupView.findViewById(R.id.txtProductDetail);
        insurerNameView = (TextView) popupView.findViewById(R.id.txtInsurer);
        coveragesView = (TextView) popupView.findViewById(R.id.txtCoverages);
        readMoreErrorMark = (TextView) popupView.findViewById(R.id.error_mark);
        readMoreCloseButton = (ImageView) popupView.findViewById(R.id.close);
        companyLogoView = (ImageView) popupView.findViewById(R.id.companyLogo);
        coverageWebView = (WebView) popupView.findViewById(R.id.webCoverageDetails);
        coverageWebView.getSettings().setJavaScriptEnabled(true);
        errorLayout = (RelativeLayout) popupView.findViewById(R.id.error_layout);
        moreDetailsLayout = (RelativeLayout) popupView.findViewById(R.id.moreDetailsLayout);

        Typeface tFont = Typeface.createFromAsset(getAssets(), "font/bahnschrift_0.ttf");

        headerView.setTypeface(tFont);

        productNameView.setTypeface(tFont);
        productDetailView.setTypeface(tFont);
        insurerNameView.setTypeface(tFont);
        coveragesView.setTypeface(tFont);
        readMoreErrorMark.setTypeface(tFont);

        logoutPopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        logoutPopup.showAtLocation(popupView, Gravity.CENTER, 20, 20);
        logoutPopup.setFocusable(false);
        logoutPopup.update();

        productDetailView.setText("" + productName);
        if (coverageHtml != null) {
            // Removes HTML-escaped tags while keeping real ones. For example, "Cover
            // &lt;b&gt;5L&lt;/b&gt;<br>" becomes "Cover 5L<br>".
            coverageHtml = coverageHtml.replaceAll("&lt;[^&]*&gt;", "");

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("coverage details " + coverageHtml);
            }
            coverageWebView.loadDataWithBaseURL("", coverageHtml, "text/html", "UTF-8", "");
        }
        readMoreCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logoutPopup.dismiss();
                fadePopup.dismiss();

            }
        });

        // A cached bitmap is shown at once. Otherwise a URL containing "http" is downloaded, and
        // any other URL shows a toast and leaves the logo view empty. For example, when the
        // read-more click sees a new URL it clears logoBitmap, so the next open downloads the new
        // logo.
        if (logoBitmap == null) {
            if (!logoUrl.contains("http") && !logoUrl.contains("https")) {
                Toast.makeText(getApplicationContext(), "Something want to wrong. ", Toast.LENGTH_SHORT).show();
            } else {
                new LoadImageTask().execute();
            }
        } else {
            companyLogoView.setImageBitmap(logoBitmap);
        }
    }


    /**
     * Fetches imageUrl with a plain GET and decodes the body, running on LoadImageTask's worker
     * thread. It returns null on any IOException, such as a malformed URL or a failed connection,
     * and BitmapFactory also returns null for data it cannot decode. The finally block closes the
     * stream and disconnects whether or not decoding succeeded.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads logoUrl into logoBitmap behind a non-cancelable progress dialog, then shows the
     * result in companyLogoView, which belongs to the read-more popup built most recently. When
     * the download fails, logoBitmap stays null, so the next read-more open tries again.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog = new ProgressDialog(PolicyActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the shared cache field on the worker thread; onPostExecute reads it on the UI
            // thread after this returns.
            logoBitmap = downloadBitmap(logoUrl);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (PolicyActivity.this != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (logoBitmap != null) {
                    companyLogoView.setImageBitmap(logoBitmap);
                }
            }
        }
    }

    /**
     * Binds Enrollment rows of either group to list items and chooses each row's two buttons. The
     * one-list constructor serves sponsored rows. The two-list constructor also takes the
     * VoluntaryGroup rows, which only the action button's group limit check reads. Clicks copy
     * their inputs into PolicyActivity's fields before starting that activity's tasks or popups.
     */
    public class PolicyAdapter extends BaseAdapter {

        ArrayList<Enrollment> policies;
        /**
         * Rebuilt on each Enroll Now click of a voluntary row: it holds the C-status policies in
         * the same group as the clicked one, in the form the delete spinner reads.
         */
        ArrayList<Enrollment> enrollablePolicies;
        /**
         * VoluntaryGroup rows; this is null when the adapter is built with the one-list
         * constructor.
         */
        ArrayList<Enrollment> voluntaryPolicies;

        /**
         * The activity that starts the enrollment screens; inside the adapter, this field hides
         * PolicyActivity's own hostActivity.
         */
        Activity hostActivity;
        LayoutInflater inflater;

        public PolicyAdapter(ArrayList<Enrollment> policies, Activity hostActivity) {

            this.policies = policies;
            this.hostActivity = hostActivity;
            inflater = this.hostActivity.getLayoutInflater();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("list size in adapter " + policies.size());
            }
        }


        public PolicyAdapter(ArrayList<Enrollment> policies,
                             ArrayList<Enrollment> voluntaryPolicies,
                             Activity hostActivity) {

            this.policies = policies;
            this.voluntaryPolicies = voluntaryPolicies;
            this.hostActivity = hostActivity;
            inflater = this.hostActivity.getLayoutInflater();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("list size in adapter " + policies.size());
                System.out.println("voluntary list size in adapter " + voluntaryPolicies.size());
            }
        }

        public int getCount() {
            return policies.size();
        }

        public Object getItem(int position) {
            return policies.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a new row on every call without reusing convertView, so the holder lives only
         * in the listeners created here, which capture position. Labels come from the enrollment
         * status (P, C or O), the renew flag from getStatus (N or Y), the group flag from
         * getRatingNote and the days left. The action listener reads the label back, so the label
         * decides which screen a click opens.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View currentView = inflater.inflate(R.layout.enr_policydetailsadapter, null);
            final PolicyAdapter.ViewHolder holder = new PolicyAdapter.ViewHolder();

            holder.policyNameView = (TextView) currentView.findViewById(R.id.tvpolicyname);

            holder.dateView = (TextView) currentView.findViewById(R.id.txtFuturedate);

            holder.readMoreButton = (Button) currentView.findViewById(R.id.btnreadmore);
            holder.actionButton = (Button) currentView.findViewById(R.id.btnenrollnow);

            holder.detailsLayout = (LinearLayout) currentView.findViewById(R.id.linearLayout3);
            holder.futureDateLayout = (RelativeLayout) currentView.findViewById(R.id.txtFuturedateLayout);

            // Days remaining must be an integer string after trimming; any other text makes
            // parseInt throw out of getView. In the O branches, zero days counts as closed, while
            // the final fallback closes only negative values.
            int leavedays = Integer.parseInt(policies.get(position).getDaysRemaining().trim());

            // The read-more button's label and background follow the learnMore flag, the same flag
            // its click handler tests to choose between LearnMoreTask and the read-more popup.
            if (policies.get(position).getLearnMoreFlag().equalsIgnoreCase("Y")) {
                holder.readMoreButton.setText("Learn More");
                holder.readMoreButton.setBackgroundResource(R.drawable.enr_learnmore);
            } else {
                holder.readMoreButton.setText("Read More");
                holder.readMoreButton.setBackgroundResource(R.drawable.enr_btnbackground);

            }
            // Branches are tried in order and the first match wins. For example, status P with
            // renew flag N and a tooltip starting "Enrolment starts from" hides the details block
            // and shows the tooltip as a future date; with any other tooltip, the same row offers
            // Enroll Now.
            if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("P")
                    && policies.get(position).getStatus().equalsIgnoreCase("N")) {
                if (policies.get(position).getToolTip().startsWith("Enrolment starts from")) {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.futureDateLayout.setVisibility(View.VISIBLE);
                    holder.dateView.setText(policies.get(position).getToolTip());
                } else {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enroll Now");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_enrnow);
                }
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("C")
                    && (policies.get(position).getStatus().equalsIgnoreCase("N"))) {
                // Status C with renew flag N gets Manage Policy; the group limit check counts C
                // rows as the places already taken in a group.
                holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                holder.actionButton.setText("Manage Policy");
                holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_managepol);
            } else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")
                    && (policies.get(position).getStatus().equalsIgnoreCase("N"))
                    && (policies.get(position).getRatingNote().equalsIgnoreCase("Y"))) {

                // Status O rows split on the days left. For example, Days remaining "5" gives
                // Enrol Now, while "0" or "-2" gives Enrolment Closed and hides the read-more
                // button.
                if (policies.get(position).getRatingNote().equalsIgnoreCase("Y") && leavedays > 0) {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrol Now");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_enrnow);
                } else {

                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrolment Closed");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwirhoutborder_enrclosed);
                    holder.readMoreButton.setVisibility(View.GONE);
                }
            }   else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")
                    && (policies.get(position).getStatus().equalsIgnoreCase("N"))
                    && (policies.get(position).getRatingNote().equalsIgnoreCase("N"))) {

                if (policies.get(position).getRatingNote().equalsIgnoreCase("N") && leavedays > 0) {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrol Now");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_enrnow);
                } else {

                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrolment Closed");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwirhoutborder_enrclosed);
                    holder.readMoreButton.setVisibility(View.GONE);
                }
            }   else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")
                    && (policies.get(position).getStatus().equalsIgnoreCase("Y"))
                    && (policies.get(position).getRatingNote().equalsIgnoreCase("Y"))) {

                // With renew flag Y, an open status O row offers Renew Policy instead of Enrol
                // Now, and it still closes when no days are left.
                if (policies.get(position).getRatingNote().equalsIgnoreCase("Y") && leavedays > 0) {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Renew Policy");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_enrnow);
                } else {

                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrolment Closed");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwirhoutborder_enrclosed);
                    holder.readMoreButton.setVisibility(View.GONE);
                }
            }else if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")
                    && (policies.get(position).getStatus().equalsIgnoreCase("Y"))
                    && (policies.get(position).getRatingNote().equalsIgnoreCase("N"))) {

                if (policies.get(position).getRatingNote().equalsIgnoreCase("N") && leavedays > 0) {
                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Renew Policy");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_enrnow);
                } else {

                    holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                    holder.actionButton.setText("Enrolment Closed");
                    holder.actionButton.setBackgroundResource(R.drawable.enr_btnwirhoutborder_enrclosed);
                    holder.readMoreButton.setVisibility(View.GONE);
                }
            } else if(policies.get(position).getStatus().equalsIgnoreCase("Y")) {
                holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                holder.actionButton.setText("Renew Policy");
                holder.actionButton.setBackgroundResource(R.drawable.enr_btnwithoutborder_renewpol);
            }  else if (leavedays < 0) {

                // Only rows that match no earlier branch and have negative days get here. Such a
                // row with zero or more days keeps whatever texts the inflated layout holds.
                holder.policyNameView.setText("" + policies.get(position).getPolicyName());
                holder.actionButton.setText("Enrolment Closed");
                holder.actionButton.setBackgroundResource(R.drawable.enr_btnwirhoutborder_enrclosed);
                holder.readMoreButton.setVisibility(View.GONE);
            }

            // Two paths. A learnMore flag of Y fetches text from the server through LearnMoreTask,
            // using the tooltip, id and type copied into PolicyActivity's fields. Any other flag
            // builds the read-more popup from data already held in the row.
            holder.readMoreButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                        System.out.println("LearnMore***" + policies.get(position).getLearnMoreFlag());
                    }

                    if (policies.get(position).getLearnMoreFlag().equalsIgnoreCase("Y")) {

                        learnMoreTooltip = policies.get(position).getToolTip();
                        learnMorePrId = policies.get(position).getPolicyId();
                        learnMorePolicyType = policies.get(position).getPolicyType();

                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("tooltip***" + learnMoreTooltip);
                            System.out.println("strprId***" + learnMorePrId);
                            System.out.println("PolicyType***" + learnMorePolicyType);
                        }


                        if (AppUtils.isNetworkAvailable(PolicyActivity.this)) {
                            new LearnMoreTask().execute();
                        } else {

                            AppUtils.showMessage(PolicyActivity.this,getResources().getString(R.string.InternetConnection));
                        }

                    } else {
                        readMoreProductName = policies.get(position).getPolicyName();
                        readMoreInsurerName = policies.get(position).getInsurerName();
                        readMoreCoverageDetails = policies.get(position).getLastDate();

                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("ProductName***" + readMoreProductName);
                            System.out.println("InsurerName***" + readMoreInsurerName);
                            System.out.println("Coveragedetails***" + readMoreCoverageDetails);
                        }

                        // Clearing logoBitmap only when the URL changes keeps one downloaded logo
                        // cached across opens of rows from the same insurer.
                        String newLogoUrl = policies.get(position).getInsurerLogoUrl();
                        if (!newLogoUrl.equals(logoUrl)) {
                            logoBitmap = null;
                        }
                        logoUrl = newLogoUrl;
                        readMorePremium = policies.get(position).getPolicyPremium();
                        // A premium of NIL or Employer Sponsored is shown as zero: readMorePremium
                        // becomes the RS string resource followed by " 0.00". The premium is then
                        // appended after a <br> to the decoded coverage HTML.
                        if (readMorePremium.equalsIgnoreCase("NIL")
                                || readMorePremium.equalsIgnoreCase("Employer Sponsored")) {
                            readMorePremium = getResources().getString(R.string.RS) + " 0.00";
                        }
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("Premium***" + readMorePremium);
                        }
                        readMoreCoverHtml = readMoreCoverageDetails + "<br>Premium : " + readMorePremium +
                                "</br>";
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("Cover***" + readMoreCoverHtml);
                        }


                        // The overlay is shown first because the popup's close control dismisses
                        // fadePopup.
                        showFadeOverlay();
                        showReadMorePopup(readMoreProductName, readMoreInsurerName,
                                readMoreCoverHtml);
                    }
                }
            });

            // Routes each click by the button's current label and the row's group flag. A
            // voluntary row (ratingNote Y) labelled Enroll Now, in an adapter that has group rows,
            // goes through the group limit check. Every other path either shows the tooltip for a
            // closed row or opens the enrollment screen for the policy type.
            holder.actionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The label set in getView is the state this handler acts on. "Enroll Now" and
                    // "Enrol Now" are different strings, so only rows labelled in the P branch
                    // take the group limit path; an O row labelled "Enrol Now" opens its screen
                    // directly with POSITION 1.
                    String actionLabel = holder.actionButton.getText().toString();

                    if (policies.get(position).getRatingNote().equalsIgnoreCase("Y")) {
                        if (voluntaryPolicies != null && voluntaryPolicies.size() > 0) {
                            enrollablePolicies = new ArrayList<Enrollment>();

                            if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                String maxCount = "";
                                String grId = "";
                                // Scans every group row and keeps the last one whose pr_id equals
                                // this policy's id. grId and maxCount are read from that row's
                                // getGroupId() and getGroupMaxCount(). If no group row matches,
                                // both stay "", and the group limit check further down is
                                // skipped.
                                for (int i = 0; i < voluntaryPolicies.size(); i++) {
                                    if (policies.get(position).getPolicyId().equalsIgnoreCase(voluntaryPolicies.get(i).getGroupPolicyId())) {

                                        grId = voluntaryPolicies.get(i).getGroupId();
                                        maxCount = voluntaryPolicies.get(i).getGroupMaxCount();
                                    }
                                }

                                // This second pass collects every row of the same group whose
                                // policy appears in this list with status C. For example, the
                                // clicked policy has pr_id 10, the group rows map 10, 11 and 12 to
                                // group A with MaxCount 2, and policies 11 and 12 are C here.
                                // enrollablePolicies then gets two entries, 2 >= 2, and the delete
                                // popup opens instead of enrollment.
                                for (int i = 0; i < voluntaryPolicies.size(); i++) {
                                    if (voluntaryPolicies.get(i).getGroupId().equalsIgnoreCase("" + grId)) {
                                        String prId = voluntaryPolicies.get(i).getGroupPolicyId();
                                        for (int k = 0; k < policies.size(); k++) {
                                            String category =
                                                    policies.get(k).getEnrollmentStatus();
                                            String prID = policies.get(k).getPolicyId();
                                            if (category.equalsIgnoreCase("C") && prID.equalsIgnoreCase("" + prId)) {

                                                Enrollment enrollment = new Enrollment();

                                                enrollment.setLevelName("" + voluntaryPolicies.get(i).getGroupPolicyName());
                                                enrollment.setRatingCode("" + voluntaryPolicies.get(i).getGroupPolicyName());
                                                enrollment.setRatingValue("" + voluntaryPolicies.get(i).getGroupPolicyId());
                                                // score keeps k, the index in this adapter's list,
                                                // so DeletePolicyTask can update that row after the
                                                // server deletes the policy.
                                                enrollment.setScore(k);

                                                enrollablePolicies.add(enrollment);
                                            }
                                        }
                                    }
                                }


                                // An empty MaxCount skips the limit; a non-numeric one makes
                                // parseInt throw from the click.
                                if (!maxCount.trim().equals("")
                                        && enrollablePolicies.size() >= Integer.parseInt(maxCount.trim())) {
                                    showFadeOverlay();
                                    showDeletePolicyPopup(enrollablePolicies);
                                } else {
                                    // Below the limit, the row opens the screen for its policy
                                    // type. Each launch passes the row as PD, POSITION 0 for
                                    // Enroll Now and 1 for any other label, and the label as
                                    // btntext; only the GMC launch adds the from marker. A type
                                    // other than GMC, GPA or GTL does nothing.
                                    if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);

                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);
                                        }

                                        Intent enrollment = new Intent(hostActivity, GmcEnrollmentActivity.class);
                                        enrollment.putExtra("from", "fromprudent");
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);
                                    } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);
                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);

                                        }
                                        Intent enrollment = new Intent(hostActivity, GPAEnrollmentActivity.class);
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);


                                    } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);
                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);
                                        }
                                        Intent enrollment = new Intent(hostActivity, GtlEnrollmentActivity.class);
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);
                                    }
                                }
                            } else {
                                // Outside the limit path, a voluntary row labelled Enrolment
                                // Closed shows its tooltip. Any other label, such as Manage
                                // Policy, Enrol Now or Renew Policy, opens the screen for its type
                                // with POSITION 1.
                                if (actionLabel.equalsIgnoreCase("Enrolment Closed")) {
                                        AppUtils.showMessage(PolicyActivity.this, "" + policies.get(position).getToolTip());

                                } else {
                                    if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);

                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);
                                        }

                                        Intent enrollment = new Intent(hostActivity, GmcEnrollmentActivity.class);
                                        enrollment.putExtra("from", "fromprudent");
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);
                                    } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);
                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);
                                        }
                                        Intent enrollment = new Intent(hostActivity, GPAEnrollmentActivity.class);
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);
                                    } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                        Enrollment enrollmentDetail = new Enrollment();
                                        enrollmentDetail = policies.get(position);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("PD", enrollmentDetail);
                                        if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                            bundle.putInt("POSITION", 0);
                                        } else {
                                            bundle.putInt("POSITION", 1);
                                        }
                                        Intent enrollment = new Intent(hostActivity, GtlEnrollmentActivity.class);
                                        enrollment.putExtras(bundle);
                                        enrollment.putExtra("btntext", actionLabel + "");
                                        hostActivity.startActivity(enrollment);
                                    }
                                }
                            }

                        } else {

                            // A voluntary row in an adapter with no group rows opens its screen at
                            // once, whatever its label.
                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GmcEnrollmentActivity.class);
                                enrollment.putExtra("from", "fromprudent");
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GPAEnrollmentActivity.class);
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GtlEnrollmentActivity.class);
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            }
                        }
                    } else {
                        // Sponsored rows with status O show their tooltip, whatever label getView
                        // gave them; rows with any other status open the screen for their type.
                        if (policies.get(position).getEnrollmentStatus().equalsIgnoreCase("O")) {
                            AppUtils.showMessage(PolicyActivity.this, "" + policies.get(position).getToolTip());

                        } else {
                            if (policies.get(position).getPolicyType().equalsIgnoreCase("GMC")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GmcEnrollmentActivity.class);
                                enrollment.putExtra("from", "fromprudent");
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GPA")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GPAEnrollmentActivity.class);
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            } else if (policies.get(position).getPolicyType().equalsIgnoreCase("GTL")) {
                                Enrollment enrollmentDetail = new Enrollment();
                                enrollmentDetail = policies.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PD", enrollmentDetail);
                                if (actionLabel.equalsIgnoreCase("Enroll Now")) {
                                    bundle.putInt("POSITION", 0);
                                } else {
                                    bundle.putInt("POSITION", 1);
                                }
                                Intent enrollment = new Intent(hostActivity, GtlEnrollmentActivity.class);
                                enrollment.putExtras(bundle);
                                enrollment.putExtra("btntext", actionLabel + "");
                                hostActivity.startActivity(enrollment);
                            }
                        }
                    }
                }
            });

            return currentView;
        }


        /**
         * Groups the row's views for the listeners created in the same getView call; it is not
         * attached to the row as a tag.
         */
        class ViewHolder {

            TextView policyNameView;
            TextView dateView;
            Button readMoreButton;
            Button actionButton;
            LinearLayout detailsLayout;
            RelativeLayout futureDateLayout;
        }
    }

    /**
     * Runs loadActivePolicies behind a non-cancelable progress dialog and shows the result. On
     * SUCCESS, each non-empty group gets its own adapter, and when both groups are empty the user
     * is sent to MainActivity_new. A session message signs the user out through DemoActivity. Any
     * other failure closes the dialog and shows nothing.
     */
    public class LoadPoliciesTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(PolicyActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            loadActivePolicies();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }


            if (responseStatus.equalsIgnoreCase("SUCCESS")) {

                // The sponsored block is made visible only when it has rows and is never hidden
                // here, while the voluntary block is hidden explicitly when it is empty.
                if (Enrollment.pendingEnrollments.size() > 0) {

                    sponsoredLayout.setVisibility(View.VISIBLE);
                    sponsoredAdapter = new PolicyAdapter(Enrollment.pendingEnrollments, PolicyActivity.this);
                    sponsoredListView.setAdapter(sponsoredAdapter);
                }

                if (Enrollment.approvedEnrollments.size() > 0) {

                    voluntaryLayout.setVisibility(View.VISIBLE);
                    // The voluntary adapter also receives the VoluntaryGroup rows that its group
                    // limit check needs; the sponsored adapter gets none.
                    voluntaryAdapter = new PolicyAdapter(Enrollment.approvedEnrollments, Enrollment.rejectedEnrollments,
                            PolicyActivity.this);
                    voluntaryListView.setAdapter(voluntaryAdapter);

                } else {
                    voluntaryLayout.setVisibility(View.GONE);
                }
                // With no sponsored and no voluntary rows, the screen hands over to
                // MainActivity_new with the from marker and a position extra of 12, then finishes.
                if (Enrollment.pendingEnrollments.size() <= 0 && Enrollment.approvedEnrollments.size() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Position", 12);
                    Intent intentHome = new Intent(getApplicationContext(), MainActivity_new.class);
                    intentHome.putExtra("from", "fromprudent");
                    intentHome.putExtra("position", 12);
                    startActivity(intentHome);
                    finish();
                }
            } else if (responseMessage.contentEquals("Illigle Access.")
                    || responseMessage.contentEquals("Session TimeOut")) {
                // The server texts "Illigle Access." and "Session TimeOut" are compared exactly,
                // case included. The first member is marked unverified and DemoActivity starts
                // with the message and isSessionTimout. On API 16 and later, finishAffinity closes
                // this activity and the ones below it; older versions only finish this one.
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(PolicyActivity.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    finish();
                }

            }
        }
    }

    /**
     * Runs deleteVoluntaryPolicy behind a progress dialog. On SUCCESS it closes the popup pair,
     * sets the removed row's status to P and redraws the voluntary list; a row with renew flag N
     * then shows Enroll Now, or the future-date block if its tooltip starts with "Enrolment starts
     * from". Session messages sign the user out, and any other failure shows responseMessage while
     * the popup stays open.
     */
    public class DeletePolicyTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(PolicyActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            deleteVoluntaryPolicy();
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (PolicyActivity.this != null) {



                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                if (responseStatus.equalsIgnoreCase("SUCCESS")) {

                    logoutPopup.dismiss();
                    fadePopup.dismiss();
                    // selectedPosition indexes approvedEnrollments because the delete popup opens
                    // only from the voluntary adapter, whose list is approvedEnrollments.
                    Enrollment.approvedEnrollments.get(selectedPosition).setEnrollmentStatus("P");
                    voluntaryAdapter.notifyDataSetChanged();

                } else if (responseMessage.contentEquals("Illigle Access.")
                        || responseMessage.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);

                    Intent intent = new Intent(PolicyActivity.this, DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    if (Build.VERSION.SDK_INT >= 16) {
                        finishAffinity();
                    } else {
                        finish();
                    }
                } else {
                    AppUtils.showMessage(PolicyActivity.this, "" + responseMessage);
                }
            }
        }
    }

    /**
     * Runs loadLearnMore behind a progress dialog, then decodes the Base64 description and shows
     * it with the saved tooltip. Session messages sign the user out as in the other tasks, and any
     * other failure shows responseMessage in an alert.
     */
    public class LearnMoreTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(PolicyActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            loadLearnMore();

            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Success also needs a non-empty responseMessage, which on success still holds the raw
            // reply.
            if (responseStatus.equalsIgnoreCase("SUCCESS")
                    && !responseMessage.equalsIgnoreCase("")) {

                if (learnMoreDescription != null) {
                    // If the UTF-8 conversion fails, decodedString stays null and the popup is
                    // still shown with it.
                    byte[] decode = Base64.decode(learnMoreDescription, Base64.DEFAULT);
                    String decodedString = null;
                    try {
                        decodedString = new String(decode, "UTF-8");
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                            System.out.println("Decodeed learn More string***" + decodedString);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The overlay is shown before the popup because the popup's close control
                    // dismisses it.
                    showFadeOverlay();
                    showLearnMorePopup(learnMoreTooltip, decodedString);


                }

            } else if (responseMessage.contentEquals("Illigle Access.")
                    || responseMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(PolicyActivity.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                showAlert("" + responseMessage);
            }
        }
    }

    /**
     * Runs logout() behind a progress dialog. On SUCCESS the first member is marked unverified and
     * DemoActivity starts with CLEAR_TOP; otherwise the error text, which logout() stores in
     * responseStatus, is shown in a toast. Only outside touches are disabled for this dialog, so
     * Back can still dismiss it.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(PolicyActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {

            logout();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (responseStatus.equalsIgnoreCase("SUCCESS")) {

                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(PolicyActivity.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                // Unlike the session-timeout path, this launch sends no isSessionTimout or msg
                // extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(PolicyActivity.this, responseStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
