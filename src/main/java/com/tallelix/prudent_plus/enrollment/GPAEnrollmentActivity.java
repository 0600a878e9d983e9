/*
 * Runs the GPA enrollment screens: one activity hosts a single fragment container and swaps pages
 * by a position index (0 top-up, 1 manage policy, 2 nominee form, 3 summary, 7 feedback). onCreate
 * copies the policy, summary, nominee and label data from the intent extras into fields, and
 * showPage hands those fields to each fragment it builds. The toolbar info button either shows the
 * policy tooltip as an alert or opens a dimmed read-more popup with the coverage HTML and an
 * insurer logo, which is downloaded once in the background and cached in logoBitmap. The options
 * menu offers PIN security (only when the stored flag is "Y") and logout. Logout calls a SOAP
 * service off the main thread and, on success, returns to DemoActivity and closes the task's
 * activities.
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
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.tallelix.prudent_plus.enrollment.nominee.FeedbackFragment;
import com.tallelix.prudent_plus.enrollment.nominee.GPAManagePolicyFragment;
import com.tallelix.prudent_plus.enrollment.nominee.GpaSummaryFragment;
import com.tallelix.prudent_plus.enrollment.nominee.GpaTopUpFragment;
import com.tallelix.prudent_plus.enrollment.nominee.NomineeFormFragment;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the page index, the toolbar header and all popups and background tasks for
 * the GPA flow; the fragments get their data only through the newInstance arguments built in
 * showPage.
 */
public class GPAEnrollmentActivity extends AppCompatActivity {
    public String pendingText = "";
    SharedPreferences prefs;
    Activity activity = this;
    /**
     * appSecurityEnabled holds the "strotpconfigurable" preference, read once in onCreate and
     * compared to "Y" ignoring case when the menu is built; readData comes from the
     * "ReadDataForBase" extra and is passed on to the nominee and summary pages.
     */
    String appSecurityEnabled = "",readData="";
    /**
     * Index of the page on screen; showPage, onBackPressed and updateHeader all switch on it, so
     * each new page number must be added to all three.
     */
    int currentPosition;
    /**
     * Static, so it is shared by every instance of this activity and replaced by whichever
     * instance ran onCreate last.
     */
    static Bundle extras;
    String policyHolderId="",clientId = "",accessToken="",unusedText="", unusedLabel="",unusedValue="",enrolmentLabel = "",topupAlertLabel = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmc_enrollment);

        // The preference file is opened privately under "PinLockPrefs"; the "" prefix keeps
        // appSecurityEnabled non-null for the equalsIgnoreCase call in onCreateOptionsMenu.
        prefs = getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        appSecurityEnabled = "" + prefs.getString("strotpconfigurable", "");

        // Must run before showPage, because showPage calls updateHeader, which writes to
        // toolbarTitle and toolbarIcon; those views are only looked up here.
        initViews();
        extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "POSITION" extra gives page 0, the top-up page.
            currentPosition = getIntent().getIntExtra("POSITION" ,0);
            // Each extra is copied only when present, so a missing one leaves its field null.
            // Every page showPage builds reads policyDetails.getPolicyId() or passes
            // policyDetails, so the "PD" extra is needed for any page to open.
            if(extras.getSerializable("PD")!=null)
                policyDetails = (Enrollment) extras.getSerializable("PD");
            if(extras.getSerializable("GPASUMMARYLIST")!=null)
                summaryList = (ArrayList<CoverageItem>) extras.getSerializable("GPASUMMARYLIST");
            if(extras.getSerializable("SUMMARY")!=null)
                premiumSummary = (PremiumSummary) extras.getSerializable("SUMMARY");
            if(extras.getSerializable("nominee")!=null)
                nominee = (MemberDetail) extras.getSerializable("nominee");
            if(extras.getSerializable("ReadDataForBase")!=null)
                readData = extras.getString("ReadDataForBase");
            if(extras.getString("EnrolmentContentLabel")!=null)
                enrolmentLabel = extras.getString("EnrolmentContentLabel");
            if(extras.getString("TOPUPALERTQUESTIONContentLabel")!=null)
                topupAlertLabel = extras.getString("TOPUPALERTQUESTIONContentLabel");
        }
        // Shows the first page; with no extras at all currentPosition keeps its default of 0.
        showPage(currentPosition);
    }
    /**
     * Set from the "PD", "SUMMARY" and "nominee" extras in onCreate and passed unchanged to the
     * fragments in showPage.
     */
    Enrollment policyDetails;
    PremiumSummary premiumSummary;
    MemberDetail nominee;

    /**
     * The logout item is made visible in both branches; only the app-security item depends on the
     * "Y" flag.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        MenuItem nav_App_security = menu.findItem(R.id.nav_App_security);
        MenuItem nav_Log_Out = menu.findItem(R.id.nav_Log_Out);
        if (appSecurityEnabled.equalsIgnoreCase("Y")) {
            nav_App_security.setVisible(true);
            nav_Log_Out.setVisible(true);
        } else {
            nav_App_security.setVisible(false);
            nav_Log_Out.setVisible(true);
        }
        return true;
    }

    /**
     * Both ids are checked separately, and the superclass handler is still called after either
     * action.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.nav_App_security) {
            // Opens the PIN screen with "from" set to "fromprudent"; this activity stays on the
            // back stack.
            Intent l_Store_Main = new Intent(getApplicationContext(), PinActivity.class);
            l_Store_Main.putExtra("from", "fromprudent");
            startActivity(l_Store_Main);
        }
        if (id == R.id.nav_Log_Out) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the header first, then records the position and replaces whatever fragment is in
     * containerGMC. For example, showPage(2) sets the title to "Nominee Details" and builds
     * NomineeFormFragment with the policy id, policy, nominee, premium summary, coverage list,
     * readData and label. A position with no case still changes currentPosition but leaves both
     * header and fragment unchanged.
     */
    public void showPage(int position) {
        updateHeader(position);
        currentPosition = position;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0:
                // Each page uses the same slide-in and slide-out-right animations and replace()
                // rather than add(), so only one page fragment sits in the container and no
                // fragment back stack is kept.
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, GpaTopUpFragment.newInstance(policyDetails.getPolicyId(), policyDetails,enrolmentLabel)).commit();
                break;
            case 1:
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, GPAManagePolicyFragment.newInstance(policyDetails.getPolicyId(), policyDetails,enrolmentLabel)).commit();
                break;
            case 2:
                    supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_right)
                            .replace(R.id.containerGMC, NomineeFormFragment.newInstance(policyDetails.getPolicyId(), policyDetails, nominee, premiumSummary, summaryList, readData,enrolmentLabel)).commit();
                break;


            case 3:
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, GpaSummaryFragment.newInstance(premiumSummary,policyDetails,summaryList,readData,enrolmentLabel)).commit();
                break;
            // Feedback gets only the policy; updateHeader has no case 7, so the title and icon
            // stay as the previous page left them.
            case 7:
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right)
                        .replace(R.id.containerGMC, FeedbackFragment.newInstance(policyDetails)).commit();
        }
    }

    /**
     * Back from pages 0, 1 or 7 leaves the flow for MainActivity_new with position 13 and finishes
     * this activity. Back from 2 (nominee) or 3 (summary) returns to page 0 instead. Any other
     * position matches no case, and since super.onBackPressed is never called, back then does
     * nothing.
     */
    public void onBackPressed() {
        switch (currentPosition) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("position", 13);
                Intent intent = new Intent(this, MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                finish();
                break;
            case 0:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("position", 13);
                Intent intent1 = new Intent(this, MainActivity_new.class);
                intent1.putExtra("position", 13);
                intent1.putExtra("from", "fromprudent");
                startActivity(intent1);
                finish();
                break;
            case 2:
                currentPosition = 0;
                showPage(currentPosition);
                break;
            case 7:
                new Bundle().putInt("position", 13);
                Intent intent2 = new Intent(this, MainActivity_new.class);
                intent2.putExtra("position", 13);
                intent2.putExtra("from", "fromprudent");
                startActivity(intent2);
                finish();
                break;
            case 3:
                currentPosition = 0;
                showPage(currentPosition);
                break;
        }
    }

    ImageView toolbarIcon,infoButton,backButton;
    TextView toolbarTitle;

    /**
     * Sets the toolbar text and icon for pages 0 to 3: pages 0 and 1 use the ab_enr_gmc icon,
     * pages 2 and 3 the ab_enr_summary icon. Other positions leave the header as it is.
     */
    public void updateHeader(int position) {
        switch (position) {
            case 1:
                toolbarTitle.setText("Manage Policy");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_gmc));
                break;
            case 0:
                toolbarTitle.setText("Policy Enrollment");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_gmc));
                break;
            case 2:
                toolbarTitle.setText("Nominee Details");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;
            case 3:
                toolbarTitle.setText("Enrolment Summary");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;
        }
    }

    private Toolbar toolbar;
    /**
     * Binds the toolbar views and wires the info and back buttons. The title set here is shown
     * only until showPage calls updateHeader for a known page.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle =(TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);
        infoButton =(ImageView) findViewById(R.id.ivInfo);
        backButton =(ImageView) findViewById(R.id.btnBack);

        infoButton.setVisibility(View.VISIBLE);
        toolbarTitle.setText("GPA Policy Enrollment");
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads from policyDetails at click time, so the popup and tooltip show whatever
                // policy the activity received in onCreate.
                productName = policyDetails.getPolicyName();
                insurerName = policyDetails.getInsurerName();
                coverageDetails = policyDetails.getLastDate();
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("ProductName***" + productName);
                    System.out.println("InsurerName***" + insurerName);
                    System.out.println("Coveragedetails***" + coverageDetails);
                }
                // Strips currency text and thousands separators from the premium. For example,
                // "Rs. 1,250" becomes " 1250" after "Rs." and "," are removed. "NIL" and "Employer
                // Sponsored" are replaced by the RS string and " 0.00".
                premium = policyDetails.getPolicyPremium().replace("Rs.", "").replace(",", "").replace("INR", "");
                if (premium.equalsIgnoreCase("NIL") || premium.equalsIgnoreCase("Employer Sponsored")) {
                    premium = " " + getResources().getString(R.string.RS) + " 0.00";
                }

                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("Premium***" + premium);
                }
                // Html.fromHtml turns the coverage markup into styled text, and String.valueOf
                // keeps only its plain characters; the <br> tags added next are then the only
                // markup in coverText.
                String Cov = String.valueOf(Html.fromHtml(coverageDetails));
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("Cov***" + Cov);
                }
                coverText = Cov + "<br>Premium :  " + getResources().getString(R.string.RS) + premium + "</br>";
                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("Cover***" + coverText);
                }
                // getDaysRemaining() must hold an integer string, since Integer.parseInt throws on
                // anything else and nothing in this listener catches it.
                int leavedate = Integer.parseInt(policyDetails.getDaysRemaining());
              // Shows the tooltip alert in two cases: the rating note contains "Y", the status
              // contains "P" or "O", and the days remaining are at least 0; or the rating note
              // lacks "Y" and the status contains "P". For example, note "Y", status "O" and days
              // "-1" fail both tests and open the read-more popup.
              if(policyDetails.getRatingNote().contains("Y") &&
                      (policyDetails.getEnrollmentStatus().contains("P") || policyDetails.getEnrollmentStatus().contains("O")) && leavedate >= 0) {
                    AppUtils.showAlert(GPAEnrollmentActivity.this,""+policyDetails.getToolTip());
             }
                else if( !policyDetails.getRatingNote().contains("Y") && policyDetails.getEnrollmentStatus().contains("P")) {
                    AppUtils.showAlert(GPAEnrollmentActivity.this,""+policyDetails.getToolTip());
                }
                else {
                    // The full-screen fade popup is shown before the read-more popup so it lies
                    // underneath as a dimmed backdrop; the close button in the read-more popup
                    // dismisses both.
                    showFadePopup();
                    showReadMore(productName, insurerName, coverText);
                }
            }
        });

        // Goes to MainActivity_new position 13 from any page, unlike onBackPressed, which steps
        // back to page 0 from pages 2 and 3.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 13);
                Intent intent = new Intent(GPAEnrollmentActivity.this, MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Filled by the info-button listener before showReadMore runs; coverText is what showReadMore
     * receives as its coverageDetails argument.
     */
    String productName, insurerName, coverageDetails, premium;
    String coverText;
    /**
     * moreDetailsPopup is the read-more card and loadingPopup the backdrop under it; the close
     * button dismisses both together.
     */
    PopupWindow moreDetailsPopup;
    PopupWindow loadingPopup;
    TextView productText, productDetailText, insurerText, coveragesText, errorText,headerText,iconNameText;
    ImageView closeButton,companyLogo;
    WebView coverageWebView;
    RelativeLayout errorLayout, moreDetailsLayout;
    String logoUrl;

    /**
     * Inflates the fade layout into a non-focusable popup that fills the screen at 0,0. It is also
     * stored in loadingPopup so the read-more close button can dismiss it.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater inflater = (LayoutInflater) GPAEnrollmentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fadepopup,
                null);
        loadingPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        loadingPopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        loadingPopup.setOutsideTouchable(false);
        return loadingPopup;
    }

    /**
     * Builds and shows the read-more popup. The product and insurer labels are filled from
     * policyDetails rather than from the name parameters. The coverageDetails parameter hides the
     * field of the same name and here holds coverText.
     */
    public void showReadMore(String productName, String insurerName, String coverageDetails) {
        Activity mContext = activity;
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.readmore_popup,
                null);
        headerText = (TextView) layout.findViewById(R.id.hedertext);
        productText = (TextView) layout.findViewById(R.id.txtProduct);
        productDetailText = (TextView) layout.findViewById(R.id.txtProductDetail);
        insurerText = (TextView) layout.findViewById(R.id.txtInsurer);
        coveragesText = (TextView) layout.findViewById(R.id.txtCoverages);
        errorText = (TextView) layout.findViewById(R.id.error_mark);
        closeButton = (ImageView) layout.findViewById(R.id.close);
        companyLogo = (ImageView) layout.findViewById(R.id.companyLogo);
        iconNameText =(TextView) layout.findViewById(R.id.tvicname);
        logoUrl = policyDetails.getInsurerLogoUrl();

        coverageWebView = (WebView) layout.findViewById(R.id.webCoverageDetails);
        coverageWebView.getSettings().setJavaScriptEnabled(true);
        errorLayout = (RelativeLayout) layout.findViewById(R.id.error_layout);
        moreDetailsLayout = (RelativeLayout) layout.findViewById(R.id.moreDetailsLayout);


        // Loads the OpenSans font from assets on every call and applies it to the popup's text
        // views; the insurer-name view keeps its layout font.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        headerText.setTypeface(font);
        productText.setTypeface(font);
        productDetailText.setTypeface(font);
        insurerText.setTypeface(font);
        coveragesText.setTypeface(font);
        errorText.setTypeface(font);
        // The constructor marks the popup focusable, but setFocusable(false) runs before it is
        // shown, so it opens non-focusable and, with outside touches off, it is closed through its
        // close button.
        moreDetailsPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreDetailsPopup.setOutsideTouchable(false);
        moreDetailsPopup.setFocusable(false);
        moreDetailsPopup.showAtLocation(layout, Gravity.CENTER, 20, 20);
        moreDetailsPopup.update();

        productDetailText.setText(""+policyDetails.getPolicyName());
        iconNameText.setText(""+policyDetails.getInsurerName());
        if (coverageDetails != null) {
            // Strip escaped HTML tags from the coverage text
            String Cov = coverageDetails.replaceAll("&lt;[^&]*&gt;", "");
            Cov = "" + Cov;
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("coverage details " + Cov);
            }
            // Loads the text as UTF-8 HTML with an empty base URL, so only the markup itself is
            // rendered.
            coverageWebView.loadDataWithBaseURL( "" , Cov, "text/html", "UTF-8", "");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDetailsPopup.dismiss();
                loadingPopup.dismiss();
            }
        });
        // logoBitmap works as a cache across popup openings, so the logo is downloaded only until
        // one download succeeds. Any URL containing "http", which includes https ones, starts
        // LogoLoadTask; any other value only shows a toast and leaves the logo view empty.
        if (logoBitmap == null) {
            if (logoUrl.contains("http") || logoUrl.contains("https")) {
                new LogoLoadTask().execute();
            } else{
                Toast.makeText(getApplicationContext(), "Something want to wrong. ", Toast.LENGTH_SHORT).show();
            }
        }else{
            companyLogo.setImageBitmap(logoBitmap);
        }
    }

    /**
     * Asks for confirmation. On "Yes" it runs LogoutTask when the network is available; otherwise
     * it shows the no-connection message in the read-more popup's error view if that popup has
     * been built, or else as a toast. "No" only closes the dialog.
     */
    public void confirmLogout() {
        try {

            new AlertDialog.Builder(this).setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(GPAEnrollmentActivity.this)) {
                                new LogoutTask().execute();
                            } else if (errorText != null) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(getResources().getString(R.string.InternetConnection));
                            } else {
                                Toast.makeText(GPAEnrollmentActivity.this, getResources().getString(R.string.InternetConnection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a "Please wait..." dialog, runs performLogout on a background thread, then acts on
     * logoutStatus back on the UI thread.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(GPAEnrollmentActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        protected Object doInBackground(Object... params) {
            performLogout();
            return null;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // performLogout sets logoutStatus on every path, including its catch block, so it is
            // never null here. Only "SUCCESS" counts as a logout; any other value is shown to the
            // user as is.
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {
                // Clears the verified flag on the first member, then opens DemoActivity. On API 16
                // and later, finishAffinity closes every activity in this task; older versions
                // close only this one.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent l_Store_Main = new Intent(GPAEnrollmentActivity.this, DemoActivity.class);
                l_Store_Main.putExtra("from", "fromprudent");
                l_Store_Main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(l_Store_Main);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(GPAEnrollmentActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }

    String logoutResponse, logoutStatus;
    String encryptionKey;

    /**
     * Builds a JSON string from the first member's policy-holder id, client id and access token,
     * then sends it with a fresh key from AppUtils.generateKey and an empty IMEINO as the SOAP
     * method "EmployeeLogoutDetails". The result is stored in logoutStatus for
     * LogoutTask.onPostExecute rather than returned.
     */
    private void performLogout() {
        try {
            encryptionKey = AppUtils.generateKey();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            String strbase = "" + AppUtils.buildJson(new String[]{"polHolderID","ClientId","AccesstokenId"},new String[]{""+policyHolderId,""+clientId,""+accessToken});

            String url = AppUtils.getServiceUrl(GPAEnrollmentActivity.this);

            String[] paramNames = {"JSonString", "Key", "IMEINO"};
            String[] paramValues = {strbase+"", encryptionKey, ""};

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "EmployeeLogoutDetails";
            serviceRequest.paramNames = paramNames;
            serviceRequest.paramValues = paramValues;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            logoutResponse = client.callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }

            // Matches "Success" case-sensitively. The response must still parse as JSON with a
            // "requeststatus" array, or the exception sends control to the catch block and the
            // status becomes "Error".
            if (logoutResponse.contains("Success")) {
                JSONObject object = new JSONObject(logoutResponse);
                JSONArray array = object.getJSONArray("requeststatus");
                JSONObject secondobject = array.getJSONObject(0);
                logoutStatus = "SUCCESS";
            } else {
                // When the reply lacks "Success", the parsed object is serialized again and
                // searched for "errormessage". If found, that message from the first
                // "requeststatus" entry becomes the status that onPostExecute shows in a toast.
                JSONObject innerObject = new JSONObject(logoutResponse);
                String stg = innerObject.toString();
                // When neither "Success" nor "errormessage" appears, logoutStatus becomes "Error".
                if (stg.contains("errormessage")) {
                    JSONArray array = innerObject.getJSONArray("requeststatus");
                    JSONObject secondobject = array.getJSONObject(0);
                    logoutStatus = secondobject.getString("errormessage");

                } else {
                    logoutStatus = "Error";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logoutStatus = "Error";
        }
    }

    /**
     * Stays null until a download decodes successfully, so each later popup opening tries again
     * after a failure.
     */
    Bitmap logoBitmap ;
    /**
     * Downloads the insurer logo behind a dialog that can be neither cancelled nor dismissed by
     * touch, then sets it on the popup's companyLogo view.
     */
    class LogoLoadTask extends AsyncTask<Void, Void, Void> {
        // ProgressDialog
        private final ProgressDialog progressDialog = new ProgressDialog(GPAEnrollmentActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, which HttpURLConnection needs on Android; onPostExecute
            // reads the result on the UI thread.
            logoBitmap =downloadBitmap(logoUrl);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (GPAEnrollmentActivity.this !=null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null bitmap, from an IOException or from data BitmapFactory cannot decode,
                // leaves the logo view as it was.
                if (logoBitmap != null) {
                    companyLogo.setImageBitmap(logoBitmap);
                }
            }
        }
    }

    /**
     * Opens an HttpURLConnection to the URL and decodes the response body as a bitmap. It returns
     * null on an IOException, including a malformed URL, and decodeStream returns null for data
     * that is not an image.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = null;
            conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bmImg = BitmapFactory.decodeStream(is);
            return bmImg;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Set from the "GPASUMMARYLIST" extra in onCreate and passed to the nominee and summary pages;
     * null when that extra is absent.
     */
    private ArrayList<CoverageItem> summaryList;
}
