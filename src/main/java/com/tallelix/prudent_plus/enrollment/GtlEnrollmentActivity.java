/*
 * Runs a multi-step enrollment flow inside one activity. onCreate copies a policy record plus
 * coverage, tax, underwriting and nominee data from the launching intent's extras. showStep then
 * swaps the fragment in containerGTL for the numbered step, and updateToolbar relabels the toolbar
 * to match. The position field holds the current step, and onBackPressed reads it to choose
 * between going back to step 0 and leaving for MainActivity_new. The info icon shows either a
 * tooltip message or a pair of popups with coverage HTML and a downloaded insurer logo. The menu
 * offers a PIN screen and a confirmed SOAP logout that runs off the main thread.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.tallelix.prudent_plus.enrollment.nominee.ManagePolicyFragment;
import com.tallelix.prudent_plus.enrollment.nominee.NomineeFormFragment2;
import com.tallelix.prudent_plus.enrollment.nominee.GtlEnrollmentFragment;
import com.tallelix.prudent_plus.enrollment.nominee.GtlSummaryFragment;
import com.tallelix.prudent_plus.enrollment.nominee.UnderwritingFragment;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GtlEnrollmentActivity extends AppCompatActivity
{
    /**
     * Alias of the activity itself, used as the Context when the read-more popup is inflated.
     */
    Activity activity = this;
    SharedPreferences prefs;
    /**
     * Only a value equal to "Y", ignoring case, makes the app-security menu item visible. Because
     * getString defaults to "", the field is never null.
     */
    String appSecurityEnabled = "";
    /**
     * performLogout writes these on the background thread and LogoutTask.onPostExecute reads them
     * on the main thread. logoutStatus ends as "SUCCESS", a server error message, or "Error".
     */
    String logoutResponse, logoutStatus;
    private Toolbar toolbar;
    TextView toolbarTitle;
    ImageView backButton, infoIcon, toolbarIcon;
    /**
     * fadePopup is a full-screen layer shown just before readMorePopup, so it sits beneath it. The
     * popup close button dismisses both; the back key dismisses only readMorePopup.
     */
    PopupWindow readMorePopup, fadePopup;
    TextView headerLabel, productLabel, productDetailLabel, iconLabel, insurerLabel, coveragesLabel, errorMarkLabel;
    RelativeLayout errorLayout, moreDetailsLayout;
    ImageView closeButton, companyLogo;
    WebView coverageWebView;
    /**
     * Groups thousands and drops the fraction; for example 1500.75 formats as "1,501".
     */
    DecimalFormat premiumFormat = new DecimalFormat("#,###,###");
    String premiumText, coverageSummary, productName, insurerName, coverageDetails, logoUrl;
    /**
     * Cached across popup openings. Once a download succeeds, later openings show it without
     * touching the network.
     */
    Bitmap logoBitmap;
    /**
     * Current step number. Steps 0 to 4 and 7 have their own fragment; any other value falls to
     * the default branch of showStep.
     */
    int position;
    /**
     * Must arrive in the "PD" extra: every showStep branch and the info icon handler read it.
     */
    Enrollment policyDetails;
    private ArrayList<Coverage> coverageList, taxList;
    Coverage summary;
    String underwritingFlag, readDataForBase = "";
    ArrayList<Coverage> underwritingList;
    ArrayList<Coverage> underwritingDetails;
    MemberDetail nominee;
    ArrayList<Coverage> baseInsuredDetails;
    /**
     * Filled by performLogout from the first MemberRecord just before the logout request is built.
     */
    String sessionKey;
    String policyHolderId = "";
    String clientId = "";
    String accessToken = "";
    String rawCoverage = "";
    String rawPremium = "";
    String rawDeclaration = ""; 
    /**
     * Passed to the fragments for steps 0 to 3 and to the default branch; it stays "" when the
     * extra is absent.
     */
    String enrolmentContentLabel = ""; 
    String topUpAlertLabel = "";
    public String displayText = "";
    String labelText = "";
    String buttonText;


    /**
     * Order matters here. Preferences are read before the menu is created, so onCreateOptionsMenu
     * sees the flag. bindViews runs before showStep because updateToolbar writes into toolbarTitle
     * and toolbarIcon. Each extra is copied only when present, so absent keys keep the field
     * defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enr_activity_gtl_enrollment);

        prefs = this.getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        appSecurityEnabled = "" + prefs.getString("strotpconfigurable", "");
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Defaults to 0, so an intent without "POSITION" opens the enrollment step.
            position = getIntent().getIntExtra("POSITION", 0);

            if (bundle.getSerializable("PD") != null) {
                policyDetails = (Enrollment) bundle.getSerializable("PD");
            }
            if (bundle.getSerializable("GtlBaseinsureddetails") != null) {
                baseInsuredDetails = (ArrayList<Coverage>) bundle.getSerializable("GtlBaseinsureddetails");
            }
            if (bundle.getSerializable("underwritingflag") != null) {
                underwritingFlag = (String) bundle.getSerializable("underwritingflag");
            }

            if (bundle.getSerializable("GtlUnderwritingdetails") != null) {
                underwritingDetails = (ArrayList<Coverage>) bundle.getSerializable("GtlUnderwritingdetails");
            }

            if (bundle.getSerializable("GtlUnderwriting") != null) {
                underwritingList = (ArrayList<Coverage>) bundle.getSerializable("GtlUnderwriting");
            }
            if (bundle.getSerializable("Summary") != null) {
                summary = (Coverage) bundle.getSerializable("Summary");

            }

            if (bundle.getSerializable("CoverageSUMMARY") != null) {
                coverageList = (ArrayList<Coverage>) bundle.getSerializable("CoverageSUMMARY");
            }
            if (bundle.getSerializable("TaxDetails") != null) {
                taxList = (ArrayList<Coverage>) bundle.getSerializable("TaxDetails");

            }
            if (bundle.getSerializable("nominee") != null) {
                nominee = (MemberDetail) bundle.getSerializable("nominee");

            }

            if (bundle.getSerializable("ReadDataForBase") != null) {
                readDataForBase = (String) bundle
                        .getString("ReadDataForBase");
            }

            if (bundle.getString("EnrolmentContentLabel") != null){
                enrolmentContentLabel = bundle.getString("EnrolmentContentLabel");
            }

            if (bundle.getString("TOPUPALERTQUESTIONContentLabel") != null){
                topUpAlertLabel = bundle.getString("TOPUPALERTQUESTIONContentLabel");
            }

            // Unlike the fields above, this one is null when the "btntext" extra is missing.
            buttonText = bundle.getString("btntext");
        }
        // Runs even when there were no extras, and in that case it shows step 0.
        showStep(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        MenuItem security = menu.findItem(R.id.nav_App_security);
        MenuItem logout = menu.findItem(R.id.nav_Log_Out);

        // Logout is visible in both branches; only the security item follows the flag. Because
        // equalsIgnoreCase is used, "y" also counts as enabled.
        if (appSecurityEnabled.equalsIgnoreCase("Y")) {

            //check app security is enabled or not if not enabled then menu item should not visible.
            security.setVisible(true);
            logout.setVisible(true);
        }else{

            security.setVisible(false);
            logout.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case(R.id.nav_App_security):
                // PinActivity opens on top of this activity, which stays in the stack.
                Intent in = new Intent(getApplicationContext(), PinActivity.class);
                in.putExtra("from", "fromprudent");
                startActivity(in);
                break;

            case(R.id.nav_Log_Out):
                confirmLogout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // An open read-more popup absorbs the back press. It is closed and the step is left
        // unchanged.
        if (readMorePopup != null && readMorePopup.isShowing()) {
            readMorePopup.dismiss();
        }
        else {
            // Steps 0 and 1 leave for MainActivity_new and finish this activity. The default
            // branch, which covers step 4 and any unmapped value, returns to step 0 and stays
            // here.
            switch(position){
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",13);
                    Intent i = new Intent(this, MainActivity_new.class);
                    // MainActivity_new receives position 13 together with the "from" marker that
                    // the other screens also pass.
                    i.putExtra("position",13);
                    i.putExtra("from","fromprudent");
                    startActivity(i);
                    this.finish();
                    return;
                }
                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",13);
                    Intent i = new Intent(this, MainActivity_new.class);
                    i.putExtra("position",13);
                    i.putExtra("from","fromprudent");
                    startActivity(i);
                    this.finish();
                    return;
                }
                case 2:
                    position = 0;
                    showStep(position);
                    position = 0;
                    showStep(position);
                    break;
                case 3:
                    position = 0;
                    showStep(position);
                    break;

                case 7:
                    break;

                default:
                    position = 0;
                    showStep(position);
                    return;
            }

            // steps 2, 3 and 7 leave for the main screen
            Bundle bundle = new Bundle();
            bundle.putInt("position",13);
            Intent i = new Intent(this, MainActivity_new.class);
            i.putExtra("position",13);
            i.putExtra("from","fromprudent");
            startActivity(i);
            this.finish();
        }
    }

    /**
     * Each branch replaces the single fragment in containerGTL without adding to the back stack,
     * so the system back key never pops fragments. Navigation between steps relies on position and
     * onBackPressed instead. The fragments get only the data captured in onCreate; nothing here
     * reads the intent again. Steps 5 and 6 have no branch and fall to default, which shows the
     * same fragment as step 0.
     */
    public void showStep(int pos){

        FragmentManager fragmentManager;
        fragmentManager = getSupportFragmentManager();

        updateToolbar(pos);

        // Stored even for values that reach default, so onBackPressed sees the number that was
        // requested.
        position = pos;

        switch (pos) {

            case 0:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.containerGTL, GtlEnrollmentFragment.newInstance(policyDetails.getPolicyId(), policyDetails, enrolmentContentLabel ) ).commit();
                break;

            case 1:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.containerGTL, ManagePolicyFragment.newInstance(policyDetails.getPolicyId(), policyDetails, enrolmentContentLabel))
                        .commit();
                break;

            // Underwriting receives every list it needs at once. Any list whose extra was missing
            // is passed as null.
            case 2:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.containerGTL, UnderwritingFragment.newInstance(policyDetails.getPolicyId(), policyDetails,
                                underwritingDetails, underwritingList, baseInsuredDetails, taxList,
                                nominee, underwritingFlag, enrolmentContentLabel))
                        .commit();
                break;

            // Summary uses coverageList and summary plus the underwriting data, but not nominee.
            case 3:

                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.containerGTL,
                                GtlSummaryFragment.newInstance(coverageList, policyDetails,
                                        summary, taxList, underwritingFlag, underwritingList, readDataForBase, enrolmentContentLabel)).commit();
                break;

                // The nominee form also carries the summary, tax and coverage data along with the
                // nominee.
                case 4:
                    fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.anim_slide_in_right,
                                    R.anim.anim_slide_out_right)
                            .replace(R.id.containerGTL,
                                    NomineeFormFragment2.newInstance(
                                            policyDetails.getPolicyId(),
                                            policyDetails, nominee,
                                            summary, taxList, coverageList, underwritingFlag,
                                            underwritingList, readDataForBase))
                            .commit();
                    break;

                // Feedback needs only the policy record.
                case 7:
                    fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.anim_slide_in_right,
                                    R.anim.anim_slide_out_right)
                            .replace(R.id.containerGTL,
                                    FeedbackFragment.newInstance(policyDetails))
                            .commit();
                    break;

            default:
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.containerGTL, GtlEnrollmentFragment.newInstance(policyDetails.getPolicyId(), policyDetails, enrolmentContentLabel) ).commit();
                break;
        }
    }


    /**
     * Titles for steps 0 to 3 begin with a space, while those for 4 and 7 do not. The default
     * branch reuses the step 0 title but shows the ab_enr_topup icon.
     */
    public void updateToolbar(int pos){
        switch(pos){

            case 0:
                toolbarTitle.setText(" Policy Enrollment");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_gmc));
                break;

            case 1:
                toolbarTitle.setText(" Manage Policy");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;

            case 2:
                toolbarTitle.setText(" Underwriting");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;

            case 3:
                toolbarTitle.setText(" Summary");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;

            case 4:
                toolbarTitle.setText("Nominee Details");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                break;

                    case 7:
                    toolbarTitle.setText("Feedback");
                    toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
                    break;

            default:
                toolbarTitle.setText(" Policy Enrollment");
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_topup));
                break;
        }
    }

    /**
     * Must run after setContentView, because it looks up views in that layout. Setting the support
     * action bar is what puts the onCreateOptionsMenu items into this toolbar.
     */
    public void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);
        infoIcon = (ImageView) findViewById(R.id.ivInfo);
        backButton = (ImageView)findViewById(R.id.btnBack);
        infoIcon.setVisibility(View.VISIBLE);

        // Temporary title; updateToolbar overwrites it as soon as showStep runs.
        toolbarTitle.setText("GMC Policy Enrollment");

        infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup's product, insurer and coverage texts come from getPolicyName,
                // getInsurerName and getLastDate.
                productName = policyDetails.getPolicyName();
                insurerName = policyDetails.getInsurerName();
                coverageDetails = policyDetails.getLastDate();

                if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    System.out.println("ProductName***" + productName);
                    System.out.println("InsurerName***" + insurerName);
                    System.out.println("Coveragedetails***" + coverageDetails);
                }
                // Currency markers and commas are stripped before parsing. For example, "Rs.
                // 1,20,000" becomes " 120000", Double.parseDouble ignores the leading space, and
                // the formatter yields "120,000".
                premiumText = policyDetails.getPolicyPremium();
                premiumText= premiumText.replace("Rs.","").replace(",","").replace("INR","");

                // The replacement text then goes through the same parse attempt below.
                if(premiumText.equalsIgnoreCase("NIL")||premiumText.equalsIgnoreCase("Employer Sponsored")){
                    premiumText=" "+getResources().getString(R.string.RS)+" 0.00";
                }

                // DecimalFormat only formats numbers; text that is not a number is shown as it is
                String formattedPremium;
                try {
                    formattedPremium = premiumFormat.format(Double.parseDouble(premiumText));
                } catch (NumberFormatException ex) {
                    formattedPremium = premiumText;
                }

                // Builds the HTML shown in the WebView: the last-date text, a line break, then the
                // premium with the RS string in front.
                coverageSummary = coverageDetails + "<br>Premium :  " + getResources().getString(R.string.RS)+formattedPremium+"</br>";
                System.out.println("Cover***" +coverageSummary);

                // getDaysRemaining must hold an integer; text that is not a number throws
                // NumberFormatException out of this click handler.
                int exitdate = Integer.parseInt(policyDetails.getDaysRemaining());

                // Two cases show the tooltip instead of the popups. The first is a rating note
                // with "Y", status with "P" or "O", and days of at least 0. The second is a note
                // without "Y" and status with "P". For example, note "Y", status "P" and days -1
                // match neither case, so the popups open.
                if(policyDetails.getRatingNote().contains("Y") &&
                        (policyDetails.getEnrollmentStatus().contains("P")
                                || policyDetails.getEnrollmentStatus().contains("O")) && exitdate >= 0){

                AppUtils.showMessage(GtlEnrollmentActivity.this,""+policyDetails.getToolTip());

                }else if(!policyDetails.getRatingNote().contains("Y") && policyDetails.getEnrollmentStatus().contains("P")){

                AppUtils.showMessage(GtlEnrollmentActivity.this,""+policyDetails.getToolTip());

                        }else {

                    // The fade layer is shown first so that the read-more popup appears above it.
                    showFadePopup();
                    showReadMorePopup(productName, insurerName, coverageSummary);

                }

            }
        });

        // Unlike onBackPressed, this uses finishAffinity, so the activities below this one in the
        // same affinity close too.
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position",13);
                Intent i = new Intent(GtlEnrollmentActivity.this, MainActivity_new.class);
                i.putExtra("position",13);
                i.putExtra("from","fromprudent");
                startActivity(i);
                GtlEnrollmentActivity.this.finishAffinity();
            }
        });



    }

    /**
     * Inflates a fresh popup on every call and rebinds the view fields to it, so they always refer
     * to the latest popup. It fills the product name and coverage HTML, then shows the logo from
     * the cache or starts a download.
     */
    public void showReadMorePopup(String product, String insurer, String coverage) {
        Context mContext = activity;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.readmore_popup, null);

        headerLabel= (TextView) popupView.findViewById(R.id.hedertext);
        productLabel = (TextView) popupView.findViewById(R.id.txtProduct);
        productDetailLabel = (TextView) popupView.findViewById(R.id.txtProductDetail);
        insurerLabel = (TextView) popupView.findViewById(R.id.txtInsurer);
        coveragesLabel = (TextView) popupView.findViewById(R.id.txtCoverages);
        errorMarkLabel = (TextView) popupView.findViewById(R.id.error_mark);

        closeButton = (ImageView) popupView.findViewById(R.id.close);
        companyLogo = (ImageView) popupView.findViewById(R.id.companyLogo);

       iconLabel = (TextView) popupView.findViewById(R.id.tvicname);
         // The logo address comes from getInsurerLogoUrl and is read on every popup open.
         logoUrl = policyDetails.getInsurerLogoUrl();

        coverageWebView= (WebView) popupView.findViewById(R.id.webCoverageDetails);
        coverageWebView.getSettings().setJavaScriptEnabled(true);
        errorLayout = (RelativeLayout) popupView.findViewById(R.id.error_layout);
        moreDetailsLayout = (RelativeLayout) popupView.findViewById(R.id.moreDetailsLayout);


        // Font
        String fonpath = "font/OpenSans-Regular.ttf";
        // The font is loaded from assets each time the popup opens.
        Typeface typ = Typeface.createFromAsset(getAssets(), fonpath);
        headerLabel.setTypeface(typ);
        productLabel.setTypeface(typ);
        productDetailLabel.setTypeface(typ);
        insurerLabel.setTypeface(typ);
        coveragesLabel.setTypeface(typ);
        errorMarkLabel.setTypeface(typ);

        // The constructor marks the popup focusable, but setFocusable(false) runs before showing,
        // so it is shown without focus. The back key therefore reaches onBackPressed, which
        // dismisses it.
        readMorePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        readMorePopup.setOutsideTouchable(false);
        readMorePopup.setFocusable(false);
        // Centred, shifted by 20 pixels on each axis; update applies the settings to the window
        // now on screen.
        readMorePopup.showAtLocation(popupView, Gravity.CENTER, 20, 20);
        readMorePopup.update();

        productDetailLabel.setText(""+ policyDetails.getPolicyName());
        iconLabel = (TextView) popupView.findViewById(R.id.tvicname);

        if(coverage!=null) {
            String modulateCoverage=""+coverage;

            // This removes escaped tags only, from "&lt;" to the next "&gt;" with no '&' in
            // between. For example, "A&lt;b&gt;B" becomes "AB". Real tags are kept and rendered by
            // the WebView.
            modulateCoverage= modulateCoverage.replaceAll("&lt;[^&]*&gt;","");

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {

                System.out.println("coverage details " + modulateCoverage);
            }
            // Loads the coverage as UTF-8 HTML with an empty base URL.
            coverageWebView.loadDataWithBaseURL("", modulateCoverage, "text/html","UTF-8", "");}

            // On the info-icon path fadePopup was created just before this popup, so both can be
            // dismissed here.
            closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                readMorePopup.dismiss();
                fadePopup.dismiss();
            }
        });

        // A contains("http") check also matches every "https" address. The logo is downloaded only
        // when logoBitmap is still null, and a failed download leaves it null, so the next opening
        // retries.
        if (logoBitmap == null) {

            if (logoUrl.contains("http") || logoUrl.contains("https")) {
                // The task writes logoBitmap and sets it on companyLogo, which by then refers to
                // the current popup's view.
                new ImageLoadTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Something want to wrong. ", Toast.LENGTH_SHORT).show();
            }

        } else {
            companyLogo.setImageBitmap(logoBitmap);
        }

    }

    /**
     * Called only from ImageLoadTask.doInBackground, because Android throws
     * NetworkOnMainThreadException for network use on the main thread. Returns null on an
     * IOException, and also when BitmapFactory cannot decode the stream.
     */
    public Bitmap downloadBitmap(String url)
    {
        HttpURLConnection urlConnection = null;

        try
        {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows a progress dialog that cannot be cancelled while the logo downloads in the background.
     * onPostExecute then runs on the main thread, closes the dialog and applies the bitmap only if
     * one was decoded.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Void>
    {
        private final ProgressDialog progressDialog = new ProgressDialog(GtlEnrollmentActivity.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            logoBitmap = downloadBitmap(logoUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            if (GtlEnrollmentActivity.this != null)
            {
                 if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if(logoBitmap != null)
                {
                    companyLogo.setImageBitmap(logoBitmap);
                }
            }

        }
    }

    /**
     * Asks for confirmation first. Yes checks connectivity before starting LogoutTask, and
     * otherwise shows a toast; No just closes the dialog. Exceptions raised while building the
     * dialog are caught and discarded.
     */
    public void confirmLogout(){


        try{

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Do you want to logout ?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    if (AppUtils.isNetworkAvailable(GtlEnrollmentActivity.this)) {
                        new LogoutTask().execute();
                    } else {
                        Toast.makeText(GtlEnrollmentActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                    }

                }});


            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                }

            });

            builder.show();


        } catch (Exception e) {}


    }

     /**
      * Runs performLogout on a background thread behind a progress dialog, then reads logoutStatus
      * on the main thread. On success it clears the first member's verified flag, opens
      * DemoActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this task. Any other status is shown
      * as a toast.
      */
     private class LogoutTask extends AsyncTask<Object, Object, Object>
    {
        private final ProgressDialog progressDialog = new ProgressDialog(GtlEnrollmentActivity.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            performLogout();
            return null;
        }

        @Override
        protected void onPostExecute(Object object)
        {
            super.onPostExecute(object);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(logoutStatus.equalsIgnoreCase("SUCCESS"))
            {
                // Assumes MemberRecord.allMembers holds at least one entry; performLogout read the
                // same entry.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent in = new Intent(GtlEnrollmentActivity.this, DemoActivity.class);
                in.putExtra("from","fromprudent");
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

                // finishAffinity exists only from API 16, so older devices just finish this
                // activity.
                if (Build.VERSION.SDK_INT >= 16)
                    finishAffinity();
                else
                    finish();

            }
            else
            {
                Toast.makeText(GtlEnrollmentActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Builds a JSON body from the first member's holder id, client id and access token, sends it
     * with a fresh key to the EmployeeLogoutDetails SOAP method, and sets logoutStatus from the
     * reply. Any exception sets logoutStatus to "Error", whether from an empty member list, a
     * failed call or a reply that is not JSON.
     */
    private void performLogout() {

        try {

            final String SOAP_SERVICE_METHOD_NAME = "EmployeeLogoutDetails";


            String JSonString = "";

            String Key = "";
            String IMEINO = "";


            // A new key is generated on every call and sent as the Key parameter.
            sessionKey = AppUtils.generateKey();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            // Names and values pair up by index in buildJson. Prefixing "" turns a null id into
            // the text "null" rather than a null entry.
            String[] columnNames = {"polHolderID", "ClientId", "AccesstokenId"};
            String[] columnValuess = {"" + policyHolderId, "" + clientId, "" + accessToken };

            JSonString = "" + AppUtils.buildJson(columnNames, columnValuess);
            Key = sessionKey;

            IMEINO = AppUtils.getDeviceId(this);

            String decryptMsg = "";

            String[] keyNames = {"JSonString", "Key", "IMEINO"};
            String[] values = {"" + JSonString, Key, ""};

            ServiceRequest sr = new ServiceRequest();
            sr.methodName = SOAP_SERVICE_METHOD_NAME;
            sr.paramNames = keyNames;
            sr.paramValues = values;
            sr.requestType = 0;

            SoapClient cl = new SoapClient(IMEINO);
            decryptMsg = cl.callService(sr);

            logoutResponse = decryptMsg;

            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }

            // Success is judged by a case-sensitive "Success" anywhere in the reply. The JSON must
            // still parse and contain a first requeststatus entry before SUCCESS is set; otherwise
            // the catch sets "Error".
            if (logoutResponse.contains("Success"))
            {
                JSONObject rootObject = new JSONObject(logoutResponse);
                JSONArray requeststatus = rootObject.getJSONArray("requeststatus");
                JSONObject requestObject = requeststatus.getJSONObject(0);
                logoutStatus="SUCCESS";
            }
            else
            {
                // A non-JSON reply throws here and ends as "Error". For example,
                // {"requeststatus":[{"errormessage":"Session expired"}]} sets logoutStatus to
                // "Session expired", and LogoutTask shows that as a toast.
                JSONObject rootObject = new JSONObject(logoutResponse);

                if(rootObject.toString().contains("errormessage"))
                {
                    JSONArray requeststatus = rootObject.getJSONArray("requeststatus");
                    JSONObject requestObject = requeststatus.getJSONObject(0);
                    logoutStatus = requestObject.getString("errormessage");
                }
                else
                {
                    logoutStatus = "Error";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logoutStatus ="Error";
        }

    }

    /**
     * Shows a full-screen, non-focusable overlay at the top-left corner. The popup is stored in
     * fadePopup, which the read-more close button dismisses.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater layoutInflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
       final  View popView =layoutInflater.inflate(R.layout.fadepopup, null);
        fadePopup= new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
        fadePopup.showAtLocation(popView, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

}
