/*
 * Shows HTML content passed in the launching intent inside a WebView, and lets the user either
 * print that page or open the content in an installed PDF reader once write-storage permission is
 * granted. Logout runs as a network call: the dialog starts a background task whose worker writes
 * logoutStatus, which the task then reads back on the UI thread to decide between leaving the
 * session and showing an error. Login credentials come from the first entry of
 * MemberRecord.allMembers. onCreate must inflate the layout, then find views, then wire listeners,
 * in that order.
 */
package com.tallelix.prudent_plus.enrollment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.PermissionHelper;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Screen for viewing the nominee form; it reuses the e-card layout and toolbar views.
 */
public class NomineeFormActivity extends AppCompatActivity  {

    private Toolbar toolbar;
    WebView webView;
    Button downloadButton;

    String ecardType;
    String pmbId, logoutResponse, logoutStatus;

    /**
     * These starting paths are replaced in setupScreen with paths under the external storage pdf
     * folder.
     */
    String nomineePdf1 = "sdcard/results/part3/chapter12/xmp_metadata.pdf";
    String nomineePdf2 = "results/part3/chapter12/xmp_metadata_automatic.pdf";
    String nomineePdf3 = "results/part3/chapter12/xmp_metadata_added.pdf";
    String nomineePdf4 = "results/part3/chapter12/xmp.xml";
    String encryptionKey;

    ImageView alertIcon, logoutIcon,backIcon;
    TextView toolbarTitle;
    ImageView toolbarIcon;

    String htmlHeader = "<html><head></head><body>";
    String htmlFooter = "</body></html>";
    String content;

    /**
     * Filled by performLogout from the first member record just before the logout request is
     * built.
     */
    String policyHolderId = "", clientId = "", accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ecard);

        // initViews must run first because setupScreen reads the WebView and attaches listeners to
        // the views it finds.
        initViews();
        setupScreen();
    }

    private void initViews() {
        webView=(WebView) findViewById(R.id.webView);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        downloadButton = (Button) findViewById(R.id.btnDownload);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon = (ImageView) findViewById(R.id.btnBack);
        alertIcon = (ImageView) findViewById(R.id.ivAlert);
        logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);

        // The alert icon is invisible and non-clickable here, while logout stays visible.
        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);
        logoutIcon.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Nominee Form");
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_enr_summary));
    }


    private void setupScreen() {

        // Without extras, content stays null and string concatenation puts the literal text null
        // into the page body.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            content = bundle.getString("content");
            ecardType = bundle.getString("EcardType");
            pmbId = bundle.getString("pmbId");
        }
        // The fragment is wrapped in a bare html and body shell and loaded with an empty base URL.
        webView.loadDataWithBaseURL("", htmlHeader + content + htmlFooter, "text/html", "UTF-8", "");

        final String str = Environment.getExternalStorageDirectory().getPath();

        Log.d("str", "is" + str);

        // With storage path /storage/emulated/0 and pmbId 123, nomineePdf1 becomes
        // /storage/emulated/0/pdf/Nominee1_123.pdf; the other three names do not depend on pmbId.
        nomineePdf1 = str+"/pdf/"+"Nominee1_"+pmbId+".pdf";
        nomineePdf2 = str+"/pdf/"+"Nominee2.pdf";
        nomineePdf3 = str+"/pdf/"+"Nominee3.pdf";
        nomineePdf4 = str+"/pdf/"+"Nominee4.pdf";

        // mkdir creates only the final pdf directory, whose parent is the external storage root.
        File sdcard = new File(str+"/pdf");
        if(!sdcard.exists())
            sdcard.mkdir();

        // Opens MainActivity_new with intent extras position 11 and from fromprudent.
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle1 = new Bundle();
                bundle1.putInt("position", 11);
                Intent intent = new Intent(NomineeFormActivity.this, MainActivity_new.class);
                intent.putExtra("position", 11);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
            }
        });

        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper permissionHelper = new PermissionHelper(NomineeFormActivity.this);

                // Without permission this click only asks for it, and no print or PDF open happens
                // until the user taps again.
                if (permissionHelper.hasWriteStoragePermission()) {
                    // Type T prints the rendered WebView; any other type hands content to a PDF
                    // reader, or shows a message when no reader is found.
                    if (ecardType.contentEquals("T")) {
                        printEcard();
                    } else {
                        if (FileUtils.isPdfReaderInstalled(NomineeFormActivity.this)) {
                            FileUtils.openPdf(NomineeFormActivity.this, content);
                        } else
                            AppUtils.showMessage(NomineeFormActivity.this, "Please  Install the PDF Reader to open your E-card.");

                    }

                } else {
                    permissionHelper.requestWriteStoragePermission();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Yes starts LogoutTask only when a network is available, otherwise shows a toast; No just
     * closes the dialog.
     */
    public void showLogoutDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(NomineeFormActivity.this)) {
                                new LogoutTask().execute();
                            } else {
                                Toast.makeText(NomineeFormActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }

    }

    String pendingValueF = "", pendingValueG = "", pendingValueH = "";
    /**
     * Runs on the worker thread of LogoutTask and leaves its result in logoutStatus: SUCCESS, the
     * server's errormessage, or Error. Any exception, including an empty member list, a null reply
     * or unparsable JSON, ends in Error.
     */
    private void performLogout() {

        try {
            // A fresh key is generated for every call and sent as the Key parameter.
            encryptionKey = AppUtils.generateKey();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            String jsonInput = "";
            String[] params = {"polHolderID", "ClientId", "AccesstokenId"};

            // The empty-string prefix turns a null credential into the text null rather than
            // failing.
            String[] values = {"" + policyHolderId,
                    "" + clientId,
                    "" + accessToken
            };

            // The three values are sent under the keys polHolderID, ClientId and AccesstokenId
            // inside the JSonString parameter.
            jsonInput = "" + AppUtils.buildJson(params, values);
            String imeiNumber = AppUtils.getDeviceId(this);
            String[] paramNames = {"JSonString", "Key", "IMEINO"};
            // The IMEINO parameter is sent blank, while the device id goes to the SoapClient
            // constructor instead.
            String[] params1 = {"" + jsonInput, encryptionKey, ""};
            ServiceRequest idata = new ServiceRequest();
            idata.methodName = "EmployeeLogoutDetails";
            idata.paramNames = paramNames;
            idata.paramValues = params1;
            idata.requestType = 0;

            SoapClient sc = new SoapClient(imeiNumber);
            logoutResponse = sc.callService(idata);

            // The raw reply is logged only when the debug flag equals true, ignoring case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            // Success is decided by a substring test on the raw reply, before any JSON parsing.
            if (logoutResponse.contains("Success")) {
                JSONObject responseObject;
                responseObject = new JSONObject(logoutResponse);
                // The looked-up element is not kept, but the lookup throws when requeststatus or
                // its first element is missing, which sends the flow to Error.
                responseObject.getJSONArray("requeststatus").getJSONObject(0);
                logoutStatus = "SUCCESS";
            } else {
                JSONObject responseObject;
                responseObject = new JSONObject(logoutResponse);
                // A failure reply without "errormessage" yields "Error".
                if (responseObject.toString().contains("errormessage")) {
                    // For a reply such as {"requeststatus":[{"errormessage":"Invalid token"}]},
                    // the toast later shows Invalid token.
                    logoutStatus = responseObject.getJSONArray("requeststatus").getJSONObject(0).
                            getString("errormessage");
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
     * Shows a progress dialog on the UI thread, runs performLogout in the background, and acts on
     * logoutStatus once the call is done.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            // Touches outside the dialog do not close it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... args) {

            performLogout();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissing only a dialog that is still showing avoids acting on one that has already
            // been closed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Putting the literal first keeps a null logoutStatus from throwing.
            if ("SUCCESS".equalsIgnoreCase(logoutStatus)) {
                // The first member is marked unverified before returning to DemoActivity with
                // cleared top activities.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormActivity.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // From Jelly Bean on, finishAffinity closes every activity of this task affinity;
                // on older versions only this screen finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    finishAffinity();
                else
                    finish();

            } else {
                // Shows the server's errormessage text or the fallback Error.
                Toast.makeText(NomineeFormActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //printer methods...
    public void printEcard() {
        printPage(webView);
    }

    /**
     * On KitKat and later, prints the WebView's current rendering through the system print service
     * using default attributes and a job name built from the app name. Below KitKat, no adapter is
     * created and no print job is started.
     */
    private void printPage(WebView mWebView) {

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a PrintDocumentAdapter instance
        PrintDocumentAdapter printAdapter;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            printAdapter = mWebView.createPrintDocumentAdapter();
        } else {
            printAdapter = null;
        }

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Print Test";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
    }

}
