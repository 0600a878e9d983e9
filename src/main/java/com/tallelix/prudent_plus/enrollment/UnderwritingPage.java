/*
 * Shows a GTL underwriting screen for one product and, when the download area is tapped, runs a
 * chain of steps. First it sends the underwriting coverage values to a SOAP service. Next it asks
 * a second service for a document URL, then downloads that file into a "pdf" folder on external
 * storage and offers to open it. The path runs CoveragesTask, fetchUnderwritingCoverages,
 * PdfUrlTask, fetchPdfUrl, viewPdfFromUrl, DownloadPdfTask, downloadFileToStorage and then one of
 * the open helpers. The steps hand results to each other through shared fields rather than return
 * values: responseText and responseStatus are written on worker threads and read in onPostExecute,
 * and baseName, fileExtension and fileName are set by viewPdfFromUrl and reused by every later
 * step. A reply of "Illigle Access." or "Session TimeOut" from either service marks the first
 * member unverified and sends the user back to DemoActivity.
 */
package com.tallelix.prudent_plus.enrollment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import com.tallelix.prudent_plus.utils.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the UI thread and the AsyncTask worker threads, and each step of
 * the download chain reads what the previous step left behind.
 */
public class UnderwritingPage  extends AppCompatActivity {
    /**
     * Copied from the first Coverage in onCreate and sent to the service with a "" prefix, so a
     * null value is sent as the text "null".
     */
    String baseValue, topupValue, criIllValue,trmIllValue, accRdrValue;
    ImageView alertIcon,logOutIcon,backIcon;
    String clientId,prId,prName,polHolderId,accessToken;
    ImageButton gotoDashboardButton;
    LinearLayout errorLayout, downloadLayout;
    TextView txtError,txtUnderwriting, txtPolicyName, txtDisclaimer,txtDownload,toolbarTitle;
    /**
     * Holds the most recent banner-hiding timer so that a newer error can interrupt it before
     * starting its own.
     */
    private Thread errorHideThread;
    private Enrollment policyDetails;
    ArrayList<Coverage> underwritingDetails;
    /**
     * Every request overwrites both responseText and responseStatus. responseStatus ends as
     * "SUCCESS", "false" for an error reported by the server, or "Failed" for network or parse
     * problems. pdfLink stays "" until fetchPdfUrl parses a pdf_url. lastPdfUrl keeps the URL last
     * given to viewPdfFromUrl so the file can be reopened after download.
     */
    String responseText = "", responseStatus = "",pdfLink = "", lastPdfUrl = "";
    int errorDisplayMillis = 18000;
    URL pdfUrl;
    /**
     * baseName and fileExtension are cut from the document URL, and fileName joins them.
     * storageDirPath and pdfDir are set during the download.
     */
    String baseName, fileName, fileExtension, storageDirPath;
    /**
     * Kept as a field so the finally block in downloadFileToStorage can close it on every path.
     */
    InputStream downloadStream;
    File pdfDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enr_gtl_underwriting_details);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString gives null for a missing key, and the "" prefix turns that into the text
            // "null". The serializable reads below replace these values whenever the keys are
            // present.
            prId = "" + extras.getString("pr_id");
            prName = "" + extras.getString("pr_name");
        }

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras.getSerializable("PD") != null) {
                // This Enrollment is carried back to GmcEnrollmentActivity when the dashboard
                // button is used.
                policyDetails = (Enrollment) intentExtras.getSerializable("PD");
            }
            if (intentExtras.getSerializable("pr_id") != null) {
                prId = (String) intentExtras.getSerializable("pr_id");
            }
            if (intentExtras.getSerializable("pr_name") != null) {
                prName = (String) intentExtras.getSerializable("pr_name");
            }
            if (intentExtras.getSerializable("underwriting_details") != null) {
                underwritingDetails = (ArrayList<Coverage>) intentExtras.getSerializable("underwriting_details");
            }
        }
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbarTitle=(TextView)findViewById(R.id.toolBarTitle);
        alertIcon = (ImageView)findViewById(R.id.ivAlert);
        logOutIcon = (ImageView)findViewById(R.id.ivLogOut);
        backIcon = (ImageView)findViewById(R.id.btnBack);
        // The toolbar's logout, back and alert icons are hidden; the system back key is handled by
        // onBackPressed instead.
        logOutIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        alertIcon.setVisibility(View.GONE);
        toolbarTitle.setText("GTL Underwriting");
        txtUnderwriting = (TextView) findViewById(R.id.txt_unerwriting);
        txtPolicyName = (TextView) findViewById(R.id.txt_policyname);
        txtDisclaimer = (TextView) findViewById(R.id.txt_desclaimer);
        txtDownload = (TextView) findViewById(R.id.txtdown);
        downloadLayout = (LinearLayout)findViewById(R.id.btn_downloadunderwriting);
        gotoDashboardButton = (ImageButton)findViewById(R.id.gotodashboard);
        errorLayout = (LinearLayout)findViewById(R.id.errorTextLayout);
        txtError = (TextView)findViewById(R.id.txt_error);

        Typeface myFonts = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        txtUnderwriting.setTypeface(myFonts);
        txtPolicyName.setTypeface(myFonts);
        txtDisclaimer.setTypeface(myFonts);
        txtDownload.setTypeface(myFonts);
        txtPolicyName.setText(""+prName);

        // Only the first Coverage in the list is read; any later entries are ignored.
        baseValue = underwritingDetails.get(0).getBaseValue();
        topupValue = underwritingDetails.get(0).getTopupValue();
        criIllValue = underwritingDetails.get(0).getCriticalIllnessValue();
        trmIllValue =underwritingDetails.get(0).getTerminalIllnessValue();
        accRdrValue = underwritingDetails.get(0).getAccidentRiderValue();

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked once before the two-request chain starts. When offline,
                // the chain never runs and the banner is shown, then hidden after the delay.
                if (AppUtils.isNetworkAvailable(UnderwritingPage.this)) {
                    new CoveragesTask().execute();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    txtError.setText("Internet Connection Not Available.");
                    hideErrorAfterDelay();
                }
            }
        });

        gotoDashboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens GmcEnrollmentActivity with POSITION 7 and the policy details.
                // finishAffinity then closes this task's activities so that back cannot return to
                // this screen.
                Intent goToDashBoard = new Intent(getApplicationContext(), GmcEnrollmentActivity.class);
                goToDashBoard.putExtra("POSITION", 7);
                goToDashBoard.putExtra("from","fromprudent");
                goToDashBoard.putExtra("PD", policyDetails);
                startActivity(goToDashBoard);
                finishAffinity();
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Called after super has finished this screen; it starts MainActivity_new with the
        // lowercase "position" key set to 12.
        Intent goToDashBoard = new Intent(getApplicationContext(), MainActivity_new.class);
        goToDashBoard.putExtra("position", 12);
        goToDashBoard.putExtra("from","fromprudent");
        startActivity(goToDashBoard);
        finish();
    }

    /**
     * Runs on CoveragesTask's worker thread and returns nothing; its only results are
     * responseStatus and responseText, which CoveragesTask.onPostExecute reads. Nine named values
     * are packed into JSON and sent to "UnderwritingCoveragesProcess" together with the service
     * key and the device IMEI.
     */
    public void fetchUnderwritingCoverages(){
        try{
            // polHolderId, clientId and accessToken come from getPolicyHolderId, getClientId and
            // getAccessToken of the first member. allMembers must hold at least one entry.
            polHolderId=""+ MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId =""+ MemberRecord.allMembers.get(0).getClientId();
            accessToken = ""+MemberRecord.allMembers.get(0).getAccessToken();
            // The IMEI is passed exactly as stored, without the "" prefix used for the other
            // values.
            String userIMEINo = MemberRecord.allMembers.get(0).getDeviceImei();
            String[] paramNames = {"ClientId","polHolderID", "AccesstokenId", "pr_id", "BaseValue","TopupValue", "CriIllValue", "TrmIllValue", "AccRdrValue"};
            String[] paramValues = {""+clientId,""+polHolderId, ""+accessToken,""+prId,""+baseValue,""+topupValue,""+criIllValue,""+trmIllValue,""+accRdrValue};

            String jsonData = AppUtils.buildJson(paramNames, paramValues);
            // Two different keys are involved: the device id from AppUtils goes to the SoapClient
            // constructor, while AppConstants.SERVICE_KEY travels as the "Key" request parameter.
            String key = AppUtils.getDeviceId(this);

            String[] pNam = {"JsonString", "Key", "IMEINO"};
            String[] pVal = {"" + jsonData, AppConstants.SERVICE_KEY, userIMEINo};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "UnderwritingCoveragesProcess";
            request.paramNames = pNam;
            request.paramValues = pVal;
            request.requestType = 0;
            SoapClient client = new SoapClient(key);
            responseText = client.callService(request);

            // The raw response is logged only when DemoActivity.debugFlag equals "true", ignoring
            // case.
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Test","ProceedUnderwriting Response"+responseText);
            }

            // Classification of the reply: a null reply or "Network Error" becomes Failed with
            // "Network Errors."; any body containing "requeststatus" is a server error, and its
            // first errormessage is shown. Everything else is SUCCESS, and the body is not parsed
            // here. For example, {"requeststatus":[{"errormessage":"Session TimeOut"}]} ends as
            // status "false" with text "Session TimeOut", which sends the user to login.
            if (responseText != null && !responseText.equalsIgnoreCase("Network Error")) {
                if (responseText.contains("requeststatus")) {
                    JSONObject object = new JSONObject(responseText);
                    JSONArray arrayObject = object.getJSONArray("requeststatus");
                    responseStatus = "false";
                    responseText = arrayObject.getJSONObject(0).getString("errormessage");
                } else {
                    responseStatus = "SUCCESS";
                }
            } else {
                responseStatus = "Failed";
                responseText = "Network Errors.";
            }
        }catch (JSONException e){
            e.printStackTrace();
            responseStatus = "Failed";
            responseText = "Error occured.";
        }catch (Exception e){
            e.printStackTrace();
            responseStatus = "Failed";
            responseText = "Network Errors.";
        }
    }

    /**
     * First step of the chain. A modal, non-cancelable progress dialog blocks the screen while the
     * coverage request runs off the UI thread.
     */
    public class CoveragesTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(UnderwritingPage.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchUnderwritingCoverages();
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (UnderwritingPage.this != null && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            // On success this task's dialog is already dismissed, and the next step shows its own
            // dialog while it fetches the document URL.
            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                new PdfUrlTask().execute();
            } else {
                // The match is exact and case-sensitive. Either message marks the first member
                // unverified and opens DemoActivity with the message and the isSessionTimout flag.
                // finishAffinity closes this screen's task stack.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(UnderwritingPage.this, DemoActivity.class);
                    i.putExtra("from","fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", responseText);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finishAffinity();
                } else {
                    // Every other failure shows the message in the banner, which hides itself
                    // after errorDisplayMillis.
                    errorLayout.setVisibility(View.VISIBLE);
                    txtError.setText(""+responseText);
                    hideErrorAfterDelay();
                }
            }
        }
    }

    /**
     * Second step of the chain. It asks the service for the document URL and hands it to
     * viewPdfFromUrl, sharing the same response fields as the first step.
     */
    public class PdfUrlTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(UnderwritingPage.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchPdfUrl();
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getApplicationContext() != null && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                // A successful reply with an empty pdfLink ends the chain silently. Exceptions
                // from viewPdfFromUrl are already caught inside that method, and this catch only
                // logs anything left.
                if(!pdfLink.equalsIgnoreCase("")){
                    try {
                        viewPdfFromUrl(pdfLink);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }


                }
            } else {
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent i = new Intent(UnderwritingPage.this, DemoActivity.class);
                    i.putExtra("from","fromprudent");
                    i.putExtra("isSessionTimout", true);
                    i.putExtra("msg", responseText);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    finishAffinity();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    txtError.setText(""+responseText);
                    hideErrorAfterDelay();
                }
            }
        }

        /**
         * Sends the same credentials and pr_id, without the coverage values, to
         * "GetUnderwritingFormPDF". Unlike the first step, a successful body is parsed as JSON to
         * read pdf_url.
         */
        public void fetchPdfUrl(){
            try{
                polHolderId=""+ MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId =""+ MemberRecord.allMembers.get(0).getClientId();
                accessToken = ""+MemberRecord.allMembers.get(0).getAccessToken();
                String userIMEINo = MemberRecord.allMembers.get(0).getDeviceImei();
                String[] paramNames = {"ClientId","polHolderID", "AccesstokenId", "pr_id"};
                String[] paramValues = {""+clientId,""+polHolderId, ""+accessToken,""+prId};

                String jsonData = AppUtils.buildJson(paramNames, paramValues);
                String key = AppUtils.getDeviceId(UnderwritingPage.this);

                String[] pNam = {"JsonString", "Key", "IMEINO"};
                String[] pVal = {"" + jsonData, AppConstants.SERVICE_KEY, userIMEINo};
                ServiceRequest request = new ServiceRequest();
                request.methodName = "GetUnderwritingFormPDF";
                request.paramNames = pNam;
                request.paramValues = pVal;
                request.requestType = 0;
                SoapClient client = new SoapClient(key);
                responseText = client.callService(request);

                if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                    Log.d("Test","GetUnderwritingform Response"+responseText);
                }

                if (responseText != null && !responseText.equalsIgnoreCase("Network Error")) {
                    if (responseText.contains("requeststatus")) {
                        JSONObject object = new JSONObject(responseText);
                        JSONArray arrayObject = object.getJSONArray("requeststatus");
                        responseStatus = "false";
                        responseText = arrayObject.getJSONObject(0).getString("errormessage");
                    } else {
                        // SUCCESS is set before parsing. If the body is not JSON or has no
                        // pdf_url, getString throws and the catch replaces this with "Failed" and
                        // "Error occured.", so success survives only with a parsed link.
                        responseStatus = "SUCCESS";

                        JSONObject object = new JSONObject(responseText);
                        pdfLink = object.getString("pdf_url");
                    }
                } else {
                    responseStatus = "Failed";
                    responseText = "Network Errors.";
                }
            }catch (JSONException e){
                e.printStackTrace();
                responseStatus = "Failed";
                responseText = "Error occured.";
            }catch (Exception e){
                e.printStackTrace();
                responseStatus = "Failed";
                responseText = "Network Errors.";
            }
        }
    }

    /**
     * The local file name comes from the URL. For a URL ending in /docs/form1.pdf, baseName is
     * "form1", fileExtension is "pdf", and the file is <external storage>/pdf/form1.pdf. If the
     * last '.' comes before the last '/', the first substring throws and the catch shows an error
     * dialog.
     */
    void viewPdfFromUrl(final String pdfUrl) {
        try {
            if (isNetworkAvailable()) {
                lastPdfUrl = ""+pdfUrl;
                this.pdfUrl = new URL(pdfUrl);
                baseName = pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1, pdfUrl.lastIndexOf('.'));
                fileExtension = pdfUrl.substring(pdfUrl.lastIndexOf('.') + 1, pdfUrl.length());
                fileName = baseName + "." + fileExtension;

                final File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

                // An existing file skips the download, and the user is asked whether to view the
                // copy already stored.
                if (!file.exists()) {
                    new DownloadPdfTask().execute();
                } else {
                    new AlertDialog.Builder(this).setTitle("ALERT")
                            .setMessage("Document Already Downloaded!! Do you want to view")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Word and Excel names go through openPdfFile, which picks a
                                    // MIME type from the extension and shows a chooser. All other
                                    // files are opened as application/pdf.
                                    if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls")
                                            || fileName.contains(".xlsx")) {
                                        openPdfFile(file);
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //use FileProvider to supply uri for all >=24 APIs
                                            File photoFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                            openPdfWithFileProvider(photoFile);
                                        }
                                        else { //use a plain view intent with a file URI below 24
                                            openPdfWithViewIntent();
                                        }
                                    }
                                }
                            }).setNegativeButton("No", null).show();
                }
            } else {
                // When offline, a message dialog with the InternetConnection string is shown and
                // no download starts.
                showMessageDialog(getResources().getString(R.string.InternetConnection));
            }
        } catch (Exception e) {
            // A malformed URL or any other failure is shown as "Error" followed by the exception
            // message.
            showErrorDialog("Error" + e.getMessage());
        }
    }


    /**
     * Shows the error banner for errorDisplayMillis (18000 ms = 18 s), then hides it on the UI
     * thread. An earlier timer is interrupted first, so only the newest timer hides the banner.
     */
    private void hideErrorAfterDelay() {
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        // The timer waits on its own monitor, which is why wait sits inside synchronized(this).
        // interrupt() from a later call ends the wait with InterruptedException, so runOnUiThread
        // is skipped and only the newest timer hides the banner.
        errorHideThread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        try {
                            wait(errorDisplayMillis);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The banner slides up 45 pixels over 30 ms as it is set to
                                    // GONE.
                                    Animation animation = new TranslateAnimation(0, 0, 0, -45);
                                    animation.setDuration(30);
                                    errorLayout.setAnimation(animation);
                                    errorLayout.setVisibility(View.GONE);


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

    /**
     * Returns true when an active network is connected or connecting. The view and open methods
     * use this check, while the download tap uses AppUtils.isNetworkAvailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * Recomputes baseName from the URL but reuses fileExtension from the last viewPdfFromUrl call,
     * so it relies on that method having run first. An existing file opens through openPdfFile;
     * otherwise the file is downloaded again.
     */
    void openPdfFromUrl(final String pdfUrl) {
        try {
            if (isNetworkAvailable()) {
                this.pdfUrl = new URL(pdfUrl);
                baseName = pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1, pdfUrl.lastIndexOf('.'));
                fileName = baseName + "." + fileExtension;

                final File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                if (!file.exists()) {
                    new DownloadPdfTask().execute();
                } else {
                    openPdfFile(file);
                }
            } else {
                showMessageDialog(getResources().getString(R.string.InternetConnection));
            }
        } catch (Exception exception) {
            showErrorDialog("Error" + exception.getMessage());
        }
    }

    public void openPdfFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //use FileProvider to supply uri for all >=24 APIs
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // declared with that authority, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // The extension is read from the URI string and mapped to a MIME type, so "form1.pdf"
            // gives "pdf" and then "application/pdf".
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (extension.equalsIgnoreCase("") || mimetype == null) {
                // if there is no extension or there is no definite mimetype, still try to open the file
                intent.setDataAndType(uri , "text/*");
            } else
            {
                intent.setDataAndType(uri, mimetype);
            }
            // The read grant lets the chosen app open the content URI, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent,"Choose an Application:"));
        }
        else { //use file URI below 24
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Below API 24 a plain file URI is used, so no FileProvider or permission grant is
            // involved.
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (extension.equalsIgnoreCase("") || mimetype == null) {
                // if there is no extension or there is no definite mimetype, still try to open the file
                intent.setDataAndType(Uri.fromFile(file), "text/*");
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimetype);
            }
            startActivity(Intent.createChooser(intent,"Choose an Application:"));
        }
    }

    /**
     * The type is fixed to application/pdf whatever the extension, and the viewer is started
     * directly without a chooser.
     */
    public void openPdfWithFileProvider(File file){
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(this,getPackageName() + ".provider", file);
        target.setDataAndType(uri, "application/pdf");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(target);
    }

    public void openPdfWithViewIntent(){
        // The path is rebuilt from the fileName field, so it points at whatever file the last
        // viewPdfFromUrl or download named.
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(file),"application/pdf");
        // The check confirms an app can handle the intent; if none can, a toast is shown instead
        // of starting an activity.
        if (target.resolveActivity(getPackageManager()) != null) {
            startActivity(target);

        } else {
            Toast.makeText(getApplicationContext(), "No application available to open this document", Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessageDialog(String message) {
        try {
            // A plain dialog whose OK button only closes it. Any exception while showing it is
            // logged and swallowed.
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void showErrorDialog(String message) {
        try {
            // Same as showMessageDialog, but with an "ALERT" title.
            new AlertDialog.Builder(this).setTitle("ALERT")
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void downloadPdf() {
        try {
            // The URL comes from the pdfUrl field set by viewPdfFromUrl or openPdfFromUrl, and the
            // returned directory is not used.
            downloadFileToStorage("" + pdfUrl);
        } catch (Exception e) {
            showErrorDialog("Error" + e.getMessage());
        }
    }

    /**
     * Third step of the chain. It downloads the file, then sleeps once a second for ten rounds,
     * publishing 10, 20 … 100, so the result dialog appears about ten seconds after the download
     * ends. onPreExecute and onProgressUpdate do nothing, so nothing is shown during that time.
     */
    public class DownloadPdfTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            downloadPdf();
            int count = 10;
            while (count <= 100) {
                try {
                    Thread.sleep(1000);
                    publishProgress(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count = count + 10;
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success is judged only by whether the file exists at the expected path. A failed
            // download deletes any partial file, so it reports "Error occured." here.
            if (!new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName).exists()) {
                showErrorDialog("Error occured.");
                return;
            }
            new AlertDialog.Builder(UnderwritingPage.this).setTitle("ALERT")
                    .setMessage("Downloaded Sucessfully!! Do you want to view")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls")
                                    || fileName.contains(".xlsx")) {
                                // Office files are reopened through openPdfFromUrl with
                                // lastPdfUrl, which now finds the file and passes it to
                                // openPdfFile.
                                openPdfFromUrl(lastPdfUrl);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //use FileProvider to supply uri for all >=24 APIs

                                    File photoFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                    openPdfWithFileProvider(photoFile);
                                }
                                else { //use a plain view intent with a file URI below 24
                                    openPdfWithViewIntent();
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    public File downloadFileToStorage(String inputstream) {
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            // fileName is rebuilt from the baseName and fileExtension left by the caller chain, so
            // the saved name matches the one DownloadPdfTask checks afterward.
            fileName = baseName + "." + fileExtension;
            inputstream = inputstream.replace(" ", "%20");

            URL url = new URL(inputstream);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            // A GET with no request body, so output is turned off.
            c.setDoOutput(false);

            c.connect();
            storageDirPath = Environment.getExternalStorageDirectory() + "/pdf/";
            pdfDir = new File(storageDirPath);


            // mkdirs has no effect when the folder already exists, and its result is not checked.
            pdfDir.mkdirs();
            outputFile = new File(pdfDir, fileName);
            fos = new FileOutputStream(outputFile);
            downloadStream = c.getInputStream();
            byte[] buffer = new byte[1024];
            int len1 = 0;

            // read returns -1 only at end of stream, and a zero-length read writes nothing, so the
            // loop copies every byte once.
            while ((len1 = downloadStream.read(buffer)) > -1) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            downloadStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(fos);
            if (outputFile != null) {
                outputFile.delete();
            }
        } finally {
            // The finally block releases the output stream, the input stream and the connection
            // whether the copy finished or failed.
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(downloadStream);
            if (c != null) {
                c.disconnect();
            }
        }
        return pdfDir;
    }
}
