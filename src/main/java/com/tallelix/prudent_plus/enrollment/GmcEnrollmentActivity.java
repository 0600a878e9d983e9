/*
 * Runs a policy enrollment flow in one activity by swapping fragments into a single container by
 * page index. onCreate leaves the process unless the launching intent carries the expected "from"
 * extra, then copies the intent extras into fields and shows the requested page. showPage hands
 * those fields to each page's fragment and publishes the base and top-up lists into the shared
 * EnrollmentState.states.get(0), which onBackPressed reads back when it steps to an earlier page.
 * The toolbar info button opens a popup with policy details and downloads the insurer logo once in
 * the background. The logout menu item calls a SOAP service on a background task and, on success,
 * returns to DemoActivity.
 */
package com.tallelix.prudent_plus.enrollment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.PinActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.nominee.DependentFormFragment;
import com.tallelix.prudent_plus.enrollment.nominee.EnrollmentSummaryFragment;
import com.tallelix.prudent_plus.enrollment.nominee.FeedbackFragment;
import com.tallelix.prudent_plus.enrollment.nominee.FlexiBenefitDetailsFragment;
import com.tallelix.prudent_plus.enrollment.nominee.PolicyCustomiseFragment;
import com.tallelix.prudent_plus.enrollment.nominee.PolicyDetailFragment;
import com.tallelix.prudent_plus.enrollment.nominee.TopUpDetailsFragment;
import com.tallelix.prudent_plus.enrollment.nominee.TopUpFragment;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page index in currentPage picks the fragment, toolbar title and back behaviour; the indexes
 * shown are 0 to 7, and any other value falls back to page 0 behaviour.
 */
public class GmcEnrollmentActivity extends AppCompatActivity {
    /**
     * Policy read from the "PD" extra. showPage and the info popup dereference it with no null
     * check, so the launching intent must supply it.
     */
    Enrollment policyData;
    String companyLogoUrl;
    ArrayList<Beneficiary> topUpList;
    String coverDescription;
    Bitmap logoBitmap;
    SharedPreferences prefs;
    /**
     * Starts as "" so that value is the fallback for the preference lookup; the App security menu
     * item is shown only when this equals "Y", ignoring case.
     */
    String pinEnabled = "";
    int currentPage;
    String policyName;
    String insurerName;
    String premiumAmount;
    /**
     * Groups thousands with commas and drops the fraction using DecimalFormat's default half-even
     * rounding, e.g. 12345.6 becomes "12,346".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    /**
     * Alias of this activity, read back in showReadMorePopup.
     */
    Activity activity = this;
    RelativeLayout errorLayout, moreDetailsLayout;
    TextView productText, productDetailText, insurerText, coverageText, errorMark, icName,
            headerText;
    WebView coverageWebView;
    ImageView closeButton;
    ImageView companyLogoView;
    String coverHtml;
    String logoutResponse;
    String logoutStatus;
    private ArrayList<InsuredMember> topUpCustomers;
    private ArrayList<InsuredMember> baseCustomers;
    private ArrayList<InsuredMember> baseSummaries;
    private ArrayList<InsuredMember> topUpSummaries;
    PremiumSummary enrollmentSummary;
    /**
     * The label fields start as "" so fragments get an empty string rather than null when the
     * matching extra is absent.
     */
    String baseReadData = "";
    String policySummaryLabel = "";
    String enrolmentContentLabel = "";
    String topUpAlertLabel = "";
    private ArrayList<FlexiMember> flexiMembers;
    private ArrayList<FlexiBenefit> flexiBenefits;
    private Toolbar toolbar;
    ImageView toolbarIcon, infoButton, backButton;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmc_enrollment);

        // getExtras() is dereferenced before the null check further down, so the activity expects
        // to be launched with extras.
        String fromWhere = getIntent().getExtras().getString("from","");

        // Any other caller value, including the "" default, ends the whole process rather than
        // just this activity.
        if (!fromWhere.equalsIgnoreCase("fromprudent")){
            System.exit(0);
        }

        // The same preference file and key are read here only to decide the menu visibility in
        // onCreateOptionsMenu, which runs after onCreate.
        prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        pinEnabled = prefs.getString("strotpconfigurable", pinEnabled);

        // Must run before showPage, because showPage calls updateTitleForPage, which writes to the
        // toolbar views bound here.
        initViews();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Starting page index, defaulting to page 0, the dependent form.
            currentPage = getIntent().getIntExtra("POSITION", 0);

            // Each extra is checked before the cast, so an absent extra leaves its field null and
            // that null is passed on to the page's fragment.
            if (extras.getSerializable("PD") != null) {
                policyData = (Enrollment) extras.getSerializable("PD");
            }
            if (extras.getSerializable("TOPUP") != null) {
                topUpList = (ArrayList<Beneficiary>) extras.getSerializable("TOPUP");
            }
            if (extras.getSerializable("TOPUPCUST") != null) {
                topUpCustomers = (ArrayList<InsuredMember>) extras.getSerializable("TOPUPCUST");
            }

            if (extras.getSerializable("BASECUST") != null) {
                baseCustomers = (ArrayList<InsuredMember>) extras.getSerializable("BASECUST");
            }

            if (extras.getSerializable("BASESUMMARY") != null) {
                baseSummaries = (ArrayList<InsuredMember>) extras.getSerializable("BASESUMMARY");
            }

            if (extras.getSerializable("TOPUPSUMMARY") != null) {
                topUpSummaries = (ArrayList<InsuredMember>) extras.getSerializable("TOPUPSUMMARY");
            }

            if (extras.getSerializable("SUMMARY") != null) {
                enrollmentSummary = (PremiumSummary) extras.getSerializable("SUMMARY");
            }

            if (extras.getSerializable("FlexiBenefits") != null) {
                flexiBenefits = (ArrayList<FlexiBenefit>) extras.getSerializable("FlexiBenefits");
            }

            if (extras.getSerializable("FLEXIMEMBER") != null) {
                flexiMembers = (ArrayList<FlexiMember>) extras.getSerializable("FLEXIMEMBER");
            }

            if (extras.getSerializable("ReadDataForBase") != null) {
                baseReadData = extras.getString("ReadDataForBase");
            }

            if (extras.getString("EnrolmentContentLabel") != null) {
                enrolmentContentLabel = extras.getString("EnrolmentContentLabel");
            }
            if (extras.getString("TOPUPALERTQUESTIONContentLabel") != null) {
                topUpAlertLabel = extras.getString("TOPUPALERTQUESTIONContentLabel");
            }
            if (extras.getString("PolicySummayLabel") != null) {
                policySummaryLabel = extras.getString("PolicySummayLabel");
            }

            // Runs only when extras exist, so with no extras no fragment is added to the
            // container.
            showPage(currentPage);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout item ends up visible in both branches; only the App security item depends on
        // the preference.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        MenuItem appSecurity = menu.findItem(R.id.nav_App_security);
        MenuItem logoutMenu = menu.findItem(R.id.nav_Log_Out);
        if (pinEnabled.equalsIgnoreCase("Y")) {
            appSecurity.setVisible(true);
            logoutMenu.setVisible(true);
        } else {
            appSecurity.setVisible(false);
            logoutMenu.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_App_security) {

            // The PIN screen gets the same "from" extra this activity checks in onCreate.
            Intent intent = new Intent(getApplicationContext(), PinActivity.class);
            intent.putExtra("from", "fromprudent");
            startActivity(intent);
        }

        if (id == R.id.nav_Log_Out) {
            showLogoutDialog();
        }
        // Runs for every item so the superclass can still handle items this method does not match.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // An open details popup takes the first back press, and nothing else happens on that
        // press.
        if (detailsPopup != null && detailsPopup.isShowing()) {
           detailsPopup.dismiss();
        } else {
            // While a fragment reports its own popup as open, back presses are ignored. This
            // assumes the shared state list already holds at least one entry.
            EnrollmentState state = EnrollmentState.states.get(0);
            if (!state.isPopupOpen()) {
                // Pages 0, 1 and 7 leave for MainActivity_new with position 13. Pages 2, 3, 6 and
                // unknown indexes return to page 0. Page 5 goes back to the top-up or base page,
                // and page 4 goes back to page 3.
                switch (currentPage) {
                    case 7:
                        Bundle mArgs = new Bundle();
                        mArgs.putInt("position", 13);

                        Intent intent = new Intent(GmcEnrollmentActivity.this, MainActivity_new.class);
                        intent.putExtra("position", 13);
                        intent.putExtra("from", "fromprudent");
                        startActivity(intent);
                        finish();
                        break;
                    case 6:
                        currentPage = 0;
                        showPage(currentPage);
                        break;
                    case 5:

                        // Goes back to the page whose data is still in shared state. If top-up
                        // members were saved, page 4 is shown; otherwise, with base members, page
                        // 2; with neither, page 0. For example, an empty top-up list and two base
                        // members lead to page 2.
                        if (EnrollmentState.states.get(0).getTopUpMembers() != null && EnrollmentState.states.get(0).getTopUpMembers().size() > 0) {
                            // Reloads the field from shared state because showPage(4) writes
                            // topUpCustomers back into that state and passes it to the fragment.
                            // This keeps any changes the fragment made to that list.
                            topUpCustomers = EnrollmentState.states.get(0).getTopUpMembers();

                            currentPage = 4;
                            showPage(currentPage);
                        } else if (EnrollmentState.states.get(0).getBaseMembers() != null && EnrollmentState.states.get(0).getBaseMembers().size() > 0) {
                            baseCustomers = EnrollmentState.states.get(0).getBaseMembers();
                            currentPage = 2;
                            showPage(currentPage);
                        } else {

                            currentPage = 0;
                            showPage(currentPage);
                        }

                        break;

                    case 4:
                        // Page 4 came from page 3, so the top-up list that page 3 stored in shared
                        // state is restored before it is shown again.
                        topUpList = EnrollmentState.states.get(0).getTopUpList();

                        currentPage = 3;
                        showPage(currentPage);

                        break;
                    case 3:

                        currentPage = 0;
                        showPage(currentPage);

                        break;
                    case 2:
                        currentPage = 0;
                        showPage(currentPage);
                        break;
                    case 1:

                        Bundle bundle = new Bundle();
                        bundle.putInt("position", 13);

                        Intent intent1 = new Intent(GmcEnrollmentActivity.this, MainActivity_new.class);
                        intent1.putExtra("position", 13);
                        intent1.putExtra("from", "fromprudent");
                        startActivity(intent1);

                        finish();
                        break;
                    case 0:
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("position", 13);
                        Intent intent2 = new Intent(GmcEnrollmentActivity.this, MainActivity_new.class);
                        intent2.putExtra("position", 13);
                        intent2.putExtra("from", "fromprudent");
                        startActivity(intent2);

                        finish();
                        break;
                    default:
                        currentPage = 0;
                        showPage(currentPage);
                        break;
                }
            }
        }
    }

    /**
     * Binds the toolbar views and their click handlers. It must be called after setContentView,
     * since it looks the views up in the inflated layout.
     */
    public void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);
        infoButton = (ImageView) findViewById(R.id.ivInfo);
        backButton = (ImageView) findViewById(R.id.btnBack);

        // The info button is always shown; its handler decides whether to show an alert or the
        // details popup.
        infoButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("GMC Policy Enrollment");

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are read when the button is clicked, not when the activity is
                // created, so policyData must be set by then.
                policyName = policyData.getPolicyName();
                insurerName = policyData.getInsurerName();
                coverDescription = policyData.getLastDate();
                premiumAmount = policyData.getPolicyPremium();
                // Strips currency markers and grouping so the text can be parsed, e.g. "Rs.1,200"
                // becomes "1200" and "INR 5,000" becomes " 5000". Double.parseDouble ignores the
                // leading space.
                premiumAmount = premiumAmount.replace("Rs.", "").replace(",", "").replace("INR", "");

                // These two words mean no premium; the replacement string goes into the parse
                // below, and if it is not numeric the catch keeps it unchanged.
                if (premiumAmount.equalsIgnoreCase("NIL") || premiumAmount.equalsIgnoreCase("Employer Sponsored"))
                    premiumAmount = " " + getResources().getString(R.string.RS)+" 0.00";

                // DecimalFormat only formats numbers, so the amount is parsed first
                String formattedPremium;
                try {
                    // For example, "1200" is formatted as "1,200".
                    formattedPremium = amountFormat.format(Double.parseDouble(premiumAmount));
                } catch (NumberFormatException e) {
                    formattedPremium = premiumAmount;
                }

                // The text from getLastDate comes first, then the premium after a line break. For
                // "1200" the tail reads "Premium :  " + the RS string + "1,200".
                coverHtml = coverDescription + "<br>" + "Premium :  "+getResources().getString(R.string.RS) + formattedPremium + "</br>";

                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("Cover***" + coverHtml);
                }

                // getDaysRemaining must hold integer text; any other text throws here and the
                // click handler stops. The value only matters in the first branch.
                int daysToLeave = Integer.parseInt(policyData.getDaysRemaining());

                // With a rating note containing "Y", an alert is shown when the status contains
                // "P" or "O" and days are zero or more. Without "Y", an alert is shown only for
                // status "P". For example, "Y", "O" and 3 days give the alert, while "Y", "O" and
                // -1 days open the popup.
                if (policyData.getRatingNote().contains("Y") && (policyData.getEnrollmentStatus().contains("P") || policyData.getEnrollmentStatus().contains("O")) && daysToLeave >= 0) {

                    AppUtils.showAlert(GmcEnrollmentActivity.this, "" + policyData.getToolTip());

                } else if (!policyData.getRatingNote().contains("Y") && policyData.getEnrollmentStatus().contains("P")) {

                    AppUtils.showAlert(GmcEnrollmentActivity.this, "" + policyData.getToolTip());

                } else {
                    // The fade overlay is shown first so the details popup, which is added after
                    // it, sits above it. The close button later dismisses both.
                    showFadePopup();
                    showReadMorePopup(policyName, insurerName, coverHtml);
                }

            }
        });

        // Leaves for MainActivity_new the same way back does on pages 0, 1 and 7, but without
        // checking the page or any open popup.
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("position", 13);

                Intent intent = new Intent(GmcEnrollmentActivity.this, MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * Asks for confirmation. "Yes" starts LogoutTask only when the network is available, and "No"
     * just closes the dialog. Exceptions while building the dialog are swallowed.
     */
    public void showLogoutDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SuppressLint("NewApi")
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    if (AppUtils.isNetworkAvailable(GmcEnrollmentActivity.this)) {

                                        LogoutTask logoutTask = new LogoutTask();
                                        logoutTask.execute();
                                    } else {
                                        Toast.makeText(GmcEnrollmentActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                }
                            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * A new key is generated for each logout request and sent as the "Key" parameter.
     */
    String encryptionKey;

    /**
     * Runs on LogoutTask's background thread. Every path, including any exception, leaves
     * logoutStatus as "SUCCESS", the server's error message, or "Error", and onPostExecute reads
     * that value.
     */
    private void requestLogout() {
        try {
            encryptionKey = AppUtils.generateKey();

            // Uses the first member record; an empty list throws, which the catch turns into
            // "Error".
            String polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            String ClientId = MemberRecord.allMembers.get(0).getClientId();
            String AccesstokenId = MemberRecord.allMembers.get(0).getAccessToken();

            // Keys and values are paired by position. Concatenating with "" turns a null id or
            // token into the text "null".
            String json = AppUtils.buildJson(
                    new String[]{"polHolderID", "ClientId", "AccesstokenId"},
                    new String[]{"" + polHolderId, "" + ClientId, "" + AccesstokenId}
            );

            String imeiNumber = AppUtils.getDeviceId(GmcEnrollmentActivity.this);

            String[] paramNames = {"JSonString", "Key", "IMEINO"};

            // The device id goes to the SoapClient constructor, while the "IMEINO" parameter is
            // sent as an empty string.
            String[] paramValues = {"" + json, encryptionKey, ""};

            ServiceRequest request = new ServiceRequest();

            request.methodName = "EmployeeLogoutDetails";

            request.paramNames = paramNames;

            request.paramValues = paramValues;

            request.requestType = 0;

            SoapClient client = new SoapClient(imeiNumber);

            logoutResponse = client.callService(request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }
            // Success is found by the substring "Success" anywhere in the reply. The JSON parsing
            // that follows does not change the result, but a reply without "requeststatus" throws
            // there and the catch sets "Error".
            if (logoutResponse.contains("Success")) {
                JSONObject jObject = new JSONObject(logoutResponse);
                JSONArray jsonArray = jObject.getJSONArray("requeststatus");
                JSONObject statusObj = jsonArray.getJSONObject(0);
                logoutStatus = "SUCCESS";
            } else {
                JSONObject jObject = new JSONObject(logoutResponse);
                // When the reply has no "errormessage", logoutStatus becomes "Error".
                if (jObject.toString().contains("errormessage")) {
                    JSONArray jsonArray = jObject.getJSONArray("requeststatus");
                    JSONObject statusObj = jsonArray.getJSONObject(0);
                    // For example, a reply whose first requeststatus entry has errormessage
                    // "Invalid token" sets logoutStatus to "Invalid token", which onPostExecute
                    // then shows in a toast.
                    String status = statusObj.getString("errormessage");
                    logoutStatus = status;
                } else {
                    logoutStatus = "Error";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logoutStatus = "Error";
        }
    }

    // Log out task
    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created when the task object is constructed on the UI thread, shown before the request,
         * and dismissed in onPostExecute.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(GmcEnrollmentActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... args) {

            // Only fills logoutStatus; the UI work waits for onPostExecute on the main thread.
            requestLogout();

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            // Compared ignoring case, so any reply carrying "Success" is handled here because
            // requestLogout stores exactly "SUCCESS".
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {
                // Marks the first member as not verified before leaving, so that in-memory record
                // no longer shows as verified.
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(GmcEnrollmentActivity.this,DemoActivity.class);
                intent.putExtra("from","fromprudent");
                // Clears the activities above an existing DemoActivity. On API 16 and later,
                // finishAffinity also closes every activity in this task's affinity, not just this
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }

            } else {
                // Shows the server's error message or "Error" and leaves the user on the current
                // page.
                Toast.makeText(GmcEnrollmentActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by showPage before it stores the new index. Pages 3 and 4 share a title and icon, and
     * pages 6, 7 and unknown indexes use the default.
     */
    public void updateTitleForPage(int currentPage) {
        switch (currentPage) {
            case 0:
                toolbarTitle.setText(" Enrollment");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_gmc));
                break;
            case 1:
                toolbarTitle.setText("Manage Policy");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;
            case 2:
                toolbarTitle.setText("Base coverage");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_gmc));
                break;
            case 3:
                toolbarTitle.setText("TopUp Details");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_topup));
                break;
            case 4:
                toolbarTitle.setText("TopUp Details");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_topup));
                break;
            case 5:
                toolbarTitle.setText("Enrolment Summary");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;
            default:
                toolbarTitle.setText(" Policy Enrollment");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_topup));
                break;
        }
    }

    /**
     * Null until the info popup is first opened; onBackPressed checks it before using it.
     */
    PopupWindow detailsPopup;
    /**
     * Stays null until the fade overlay is first shown, and the popup's close button dismisses it.
     */
    PopupWindow fadePopup;

    /**
     * Shows a full-screen overlay that does not take focus. A new window is created on each call
     * and it replaces the reference in fadePopup.
     */
    public PopupWindow showFadePopup() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View fadePopupView = inflater.inflate(R.layout.fadepopup, null);

        fadePopup = new PopupWindow(fadePopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

        fadePopup.showAtLocation(fadePopupView, Gravity.NO_GRAVITY, 0, 0);

        fadePopup.setOutsideTouchable(false);

        return fadePopup;
    }

    /**
     * Builds the details popup, fills it with the policy name, insurer and cover HTML, and shows
     * the insurer logo from cache or loads it.
     */
    public void showReadMorePopup(String product, String insurer, String coverDetails) {

        // This local variable has the same name as the field, so it hides the field inside this
        // method.
        Activity activity = this.activity;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.readmore_popup, null);

        headerText = (TextView) customView.findViewById(R.id.hedertext);
        productText = (TextView) customView.findViewById(R.id.txtProduct);
        productDetailText = (TextView) customView.findViewById(R.id.txtProductDetail);
        insurerText = (TextView) customView.findViewById(R.id.txtInsurer);
        coverageText = (TextView) customView.findViewById(R.id.txtCoverages);
        errorMark = (TextView) customView.findViewById(R.id.error_mark);
        closeButton = (ImageView) customView.findViewById(R.id.close);
        companyLogoView = (ImageView) customView.findViewById(R.id.companyLogo);
        icName = (TextView) customView.findViewById(R.id.tvicname);
        // Stored in the field because BitmapLoadTask reads it on the background thread.
        companyLogoUrl = policyData.getInsurerLogoUrl();

        coverageWebView = (WebView) customView.findViewById(R.id.webCoverageDetails);
        coverageWebView.getSettings().setJavaScriptEnabled(true);

        errorLayout = (RelativeLayout) customView.findViewById(R.id.error_layout);
        moreDetailsLayout = (RelativeLayout) customView.findViewById(R.id.moreDetailsLayout);

        // The font is loaded from the assets each time the popup opens.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        headerText.setTypeface(typeface);
        productText.setTypeface(typeface);
        productDetailText.setTypeface(typeface);
        insurerText.setTypeface(typeface);
        coverageText.setTypeface(typeface);
        errorMark.setTypeface(typeface);

        // Initialize a new instance of popup window
        detailsPopup = new PopupWindow(customView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        detailsPopup.setOutsideTouchable(false);
        // Set before the popup is shown, so the popup does not take key focus. Back presses then
        // reach the activity, whose onBackPressed dismisses the popup.
        detailsPopup.setFocusable(false);

        // Display the popup in the center
        detailsPopup.showAtLocation(customView, Gravity.CENTER, 20, 20);

        detailsPopup.update();

        // Concatenating with "" shows a null name as the text "null" instead of throwing.
        productDetailText.setText(policyData.getPolicyName() + "");
        icName.setText(policyData.getInsurerName() + "");

        if (coverDetails != null) {
            String coverageDetails = coverDetails + "";
            // This removes escaped tags whose body contains no '&'. For example, "a&lt;b&gt;c"
            // becomes "ac". Real tags such as "<br>" are left for the WebView to render.
            coverageDetails = coverageDetails.replaceAll("&lt;[^&]*&gt;", "");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("coverage details " + coverageDetails);
            }
            // The HTML is rendered with an empty base URL, so the <br> tags from coverHtml display
            // as line breaks.
            coverageWebView.loadDataWithBaseURL("", coverageDetails, "text/html", "UTF-8", "");
        }

        // Closes both the details popup and the fade overlay behind it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsPopup.dismiss();
                fadePopup.dismiss();
            }
        });

        // The logo is downloaded once and kept in logoBitmap, so later openings reuse it without
        // going to the network.
        if (logoBitmap == null) {
            // Any URL containing "https" also contains "http", so the first test alone decides.
            // Other values show a toast and leave the logo empty.
            if (companyLogoUrl.contains("http") || companyLogoUrl.contains("https")) {

                new BitmapLoadTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Something want to wrong. ", Toast.LENGTH_SHORT).show();
            }
        } else {
            companyLogoView.setImageBitmap(logoBitmap);
        }

    }

    /**
     * Stores the index, updates the toolbar and replaces whatever fragment is in the container. No
     * transaction is added to the back stack, so back navigation relies on onBackPressed and
     * currentPage.
     */
    public void showPage(int index) {
        updateTitleForPage(index);
        currentPage = index;
        FragmentManager fm = getSupportFragmentManager();

        switch (index) {
            case 0:
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, DependentFormFragment.newInstance(policyData.getPolicyId(), policyData))
                        .commit();
                break;
            case 1:
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, PolicyDetailFragment.newInstance(policyData.getPolicyId(), policyData))
                        .commit();
                break;
            case 2:
                // Pages 2, 3 and 4 publish their list into the shared state before the fragment is
                // created, which is what onBackPressed later reads back.
                EnrollmentState enrollmentState = EnrollmentState.states.get(0);
                enrollmentState.setBaseMembers(baseCustomers);
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, PolicyCustomiseFragment.newInstance(baseCustomers, policyData, baseReadData, enrolmentContentLabel))
                        .commit();
                break;
            case 3:

                enrollmentState = EnrollmentState.states.get(0);
                enrollmentState.setTopUpList(topUpList);

                // Takes both content labels, unlike page 4, which gets the base read data and the
                // enrolment label.
                TopUpDetailsFragment topUpDetailsFragment = TopUpDetailsFragment.newInstance(topUpList, policyData, enrolmentContentLabel, topUpAlertLabel);
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, topUpDetailsFragment)
                        .commit();
                break;
            case 4:
                enrollmentState = EnrollmentState.states.get(0);
                enrollmentState.setTopUpMembers(topUpCustomers);

                TopUpFragment topUpFragment = TopUpFragment.newInstance(topUpCustomers, policyData, baseReadData, enrolmentContentLabel);
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, topUpFragment)
                        .commit();
                break;
            case 5:
                // The summary page gets every summary list, the flexi data and the policy summary
                // label from the extras.
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, EnrollmentSummaryFragment.newInstance(enrollmentSummary, baseSummaries, topUpSummaries, policyData, flexiMembers, flexiBenefits, policySummaryLabel))
                        .commit();
                break;

            case 6:
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, FlexiBenefitDetailsFragment.newInstance(enrollmentSummary, baseSummaries, topUpSummaries, policyData, flexiBenefits, baseReadData, enrolmentContentLabel, topUpAlertLabel))
                        .commit();
                break;
            case 7:
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, FeedbackFragment.newInstance(policyData))
                        .commit();
                break;
            default:
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, DependentFormFragment.newInstance(policyData.getPolicyId(), policyData))
                        .commit();
                break;
        }
    }

    /**
     * Makes a blocking network call, so it is only called from BitmapLoadTask's background thread.
     * It returns null on an IOException, and it is also null when decodeStream cannot read the
     * data as an image.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL ulrn = new URL(url);
            HttpURLConnection con = (HttpURLConnection) ulrn.openConnection();
            con.setDoInput(true);
            con.connect();
            Bitmap bmp = BitmapFactory.decodeStream(con.getInputStream());
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the logo from companyLogoUrl behind a progress dialog that cannot be cancelled,
     * then sets the logo in the current popup.
     */
    class BitmapLoadTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog progressDialog = new ProgressDialog(GmcEnrollmentActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Written on the background thread and read in onPostExecute on the main thread. A
            // null result leaves the cache empty, so the next popup tries again.
            logoBitmap = downloadBitmap(companyLogoUrl);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (GmcEnrollmentActivity.this != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // When the download failed, the logo view keeps whatever the layout gave it.
                if (logoBitmap != null) {
                    companyLogoView.setImageBitmap(logoBitmap);
                }
            }
        }

    }
}
