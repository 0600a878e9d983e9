/*
 * Shows the outcome of a payment and, when underwriting is flagged, lets the user fetch and open
 * an underwriting form. The download button starts UnderwritingTask, which submits coverage values
 * over SOAP; on SUCCESS it chains PdfUrlTask, which asks for the form URL and hands it to
 * downloadDocument. That either offers to open a file already under external storage /pdf/ or runs
 * DownloadTask to save it and then offers to open it. The steps pass results through the shared
 * fields status, response, pdfUrlResult, fileName, baseFileName, fileExtension and downloadFailed,
 * so each step depends on the one before having set them. Session errors send the user back to
 * DemoActivity, and other errors appear in a banner that hides itself later.
 */
package com.tallelix.prudent_plus.enrollment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.ProgressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankYouPage extends AppCompatActivity {

    TextView disclaimerView,paymentTextView,paymentInstructionView,downloadTextView,errorTextView;
    ImageButton dashboardButton;
    LinearLayout downloadButtonLayout,underwritingLayout,errorLayout;

    /**
     * Filled only from the "underwriting_details" extra. proceedUnderwriting reads element 0, so
     * if the extra was absent the resulting exception lands in its generic catch and is reported
     * as "Network Errors.".
     */
    ArrayList<Coverage> underwritingDetails;

    /**
     * status and response are written by the background methods and read in the tasks'
     * onPostExecute. They carry each request's outcome from the worker thread to the UI thread.
     */
    String result="",prId,polHolderId,clientId,accessToken,baseValue,topupValue,criIllValue,trmIllValue,accRdrValue,
            response="",status = "", underwritingFlagText="";

    private Thread hideErrorThread;
    /**
     * Delay before the error banner is hidden: 18000 ms is 18 s.
     */
    int timeoutMillis = 18000;

    /**
     * Kept as a field so the finally block in downloadToStorage can close it. downloadFailed is
     * set there and read by DownloadTask.onPostExecute.
     */
    InputStream inputStream;
    boolean downloadFailed;

    URL pdfUrl ;
    String storageDirPath ;
    File downloadDir;
    /**
     * These hold the current document's name parts and URL. downloadDocument sets them, and
     * downloadToStorage, fetchDocument and the view dialogs read them later.
     */
    String fileExtension,pdfUrlResult="",fileName,baseFileName,documentUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyoupage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Prefixing with "" turns a missing extra into the text "null" rather than null, so
            // the equalsIgnoreCase calls below cannot throw. A missing Result becomes "null",
            // which is not "Success", so the failure view is shown.
            result = "" + extras.getString("Result");
            underwritingFlagText = "" + extras.getString("underwriting_flag");
            prId = "" + extras.getString("pr_id");
        }

        // A second pass reads the same extras through getSerializable. Any value present overrides
        // the first pass, and a String extra is returned here too because String is Serializable.
        Bundle extras1 = getIntent().getExtras();
        if (extras1 != null) {
            if (extras1.getSerializable("pr_id") != null) {
                prId = (String) extras1.getSerializable("pr_id");
            }
            if (extras1.getSerializable("Result") != null) {
                result = (String) extras1.getSerializable("Result");
            }
            if (extras1.getSerializable("underwriting_flag") != null) {
                underwritingFlagText = (String) extras1.getSerializable("underwriting_flag");
            }
            if (extras1.getSerializable("underwriting_details") != null) {
                underwritingDetails = (ArrayList<Coverage>) extras1.getSerializable("underwriting_details");
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        disclaimerView = (TextView)findViewById(R.id.txt_desclaimer);
        downloadTextView = (TextView)findViewById(R.id.txtdown);
        underwritingLayout = (LinearLayout)findViewById(R.id.llunderwriting);
        downloadButtonLayout = (LinearLayout)findViewById(R.id.btn_downloadunderwriting);
        errorLayout = (LinearLayout)findViewById(R.id.errorTextLayout);
        errorTextView = (TextView) findViewById(R.id.txt_error);


        paymentTextView = (TextView)findViewById(R.id.payment_text);
        paymentInstructionView = (TextView)findViewById(R.id.payment_instruction);


        Typeface typeface = Typeface.createFromAsset(getAssets(),"font/OpenSans-Regular.ttf");

            paymentTextView.setTypeface(typeface);
            paymentInstructionView.setTypeface(typeface);
            disclaimerView.setTypeface(typeface);
            downloadTextView.setTypeface(typeface);

            // Only "Y" or "y" shows the underwriting section. Any other value, including the
            // "null" text from a missing extra, hides it.
            if(underwritingFlagText.equalsIgnoreCase("Y")){
                underwritingLayout.setVisibility(View.VISIBLE);
            }
            else {
                underwritingLayout.setVisibility(View.GONE);
            }
            GifImageView gifImageView = (GifImageView) findViewById(R.id.GifImageView);

            // The comparison ignores case, so "SUCCESS" or "success" also selects the success
            // animation.
            if(result.equalsIgnoreCase("Success")) {
                gifImageView.setGifImageResource(R.drawable.sucess);
                paymentTextView.setText("Payment Successful.");
            }
            else {
                gifImageView.setGifImageResource(R.drawable.fail);
                paymentTextView.setText("Payment Failed");
            }

            dashboardButton = (ImageButton) findViewById(R.id.gotodashboard);

            dashboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back is ignored on this screen, so this button is how the user leaves it.
                    // finish() removes this screen so the dashboard does not return to it.
                    Intent intent = new Intent(getApplicationContext(), MainActivity_new.class);
                    intent.putExtra("position",12);
                    intent.putExtra("from", "fromprudent");
                    startActivity(intent);
                    finish();
                }
            });

        downloadButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the request is never sent. The message goes to the banner,
                // which hides itself after timeoutMillis.
                if(AppUtils.isNetworkAvailable(ThankYouPage.this)) {
                    UnderwritingTask task = new UnderwritingTask();
                    task.execute();
                }
                else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Internet Connection Not Available.");
                    hideErrorAfterDelay();
                }
            }
        });

    }

    /**
     * Runs on UnderwritingTask's worker thread and blocks on the SOAP call. It reads credentials
     * from the first entry of MemberRecord.allMembers and coverage values from the first
     * underwritingDetails entry. The result is left in status and response: a reply containing
     * "requeststatus" gives "false" plus its error message, and any other reply gives SUCCESS. A
     * JSON parse error gives "Error occured.", and any other exception, such as an empty member
     * list, gives "Network Errors.".
     */
    public void proceedUnderwriting(){

        try {

            polHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
            String imei = MemberRecord.allMembers.get(0).getDeviceImei();

            baseValue = underwritingDetails.get(0).getBaseValue();
            topupValue = underwritingDetails.get(0).getTopupValue();
            criIllValue = underwritingDetails.get(0).getCriticalIllnessValue();
            trmIllValue  = underwritingDetails.get(0).getTerminalIllnessValue();
            accRdrValue = underwritingDetails.get(0).getAccidentRiderValue();

            // Keys and values are paired by position, so both arrays must keep the same order and
            // length. The "" prefix writes a null field as "null".
            String jsonString = AppUtils.buildJson(
                    new String[]{"ClientId", "polHolderID", "AccesstokenId","pr_id","BaseValue","TopupValue","CriIllValue","TrmIllValue","AccRdrValue"},
                    new String[]{"" + clientId, "" + polHolderId, "" + accessToken,""+prId,""+baseValue,""+topupValue,""+criIllValue,""+trmIllValue,""+accRdrValue});

            String URL = AppUtils.getServiceUrl(ThankYouPage.this);
            String _key = AppConstants.SERVICE_KEY;
            // SOAP parameter names and values are also matched by index: JsonString, Key, IMEINO.
            String[] names = {
                    "JsonString", "Key", "IMEINO"};
            String[] values = {
                    "" + jsonString, _key,imei};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "UnderwritingCoveragesProcess";
            request.paramNames = names;
            request.paramValues = values;
            request.requestType = 0;

            SoapClient soapClient = new SoapClient(URL);
            response = soapClient.callService(request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "ProceedUnderwriting Response" + response);
            }

            // status starts as "Failed" for this run and becomes SUCCESS only in the branches
            // below. A null reply is reported as "Network Errors.".
            status = "Failed";
            if (response == null) {
                response = "Network Errors.";
            }
            if (response != null) {
                // A reply of exactly "Network Error" (any case) skips both branches. status stays
                // "Failed" and that text is shown as the error.
                if (!response.equalsIgnoreCase("Network Error")) {
                    // Example: the reply {"requeststatus":[{"errormessage":"Session TimeOut"}]}
                    // sets status "false" and response "Session TimeOut". UnderwritingTask then
                    // routes that to the session redirect.
                    if(response.contains("requeststatus")){
                        JSONObject jObject = new JSONObject(response);
                        JSONArray array = jObject.getJSONArray("requeststatus");
                        status = "false";
                        response = array.getJSONObject(0).getString("errormessage");
                    }
                    else {
                        status= "SUCCESS";
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error occured.";

        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Network Errors.";
        }
    }

    /**
     * Called on the UI thread with the form URL. The name is split at the last '/' and the last
     * '.': for ".../forms/UW123.pdf", baseFileName is "UW123", fileExtension is "pdf" and fileName
     * is "UW123.pdf". If the URL has no '.' after its last '/', substring throws, and the catch
     * shows an "Error" alert.
     */
    void downloadDocument(String url) {

        try {
            if(isNetworkAvailable()) {
                documentUrl = ""+url;
                pdfUrl = new URL(url);
                baseFileName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
                fileExtension = url.substring(url.lastIndexOf('.') + 1, url.length());
                fileName = baseFileName + "." + fileExtension;

                // An existing file at this path counts as already downloaded. A missing one
                // triggers a fresh DownloadTask.
                File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

                if (!file.exists()) {

                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("ALERT")
                            .setMessage("Document Already Downloaded!! Do you want to view")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Word and Excel extensions go to an app chooser with a MIME
                                    // type from the extension. Every other name is opened as a
                                    // PDF.
                                    if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        chooseAppToOpen(file);
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            File newFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                            openPdfViaProvider(newFile);
                                        } else {
                                            openPdfFromStorage();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            }
            else {
                showMessage(getResources().getString(R.string.InternetConnection));
            }
        }
        catch (Exception e) {
            // Any exception from parsing the URL or showing the dialog ends here. Its message is
            // appended directly after "Error".
            showAlert("Error" + e.getMessage());
        }
    }

    /**
     * Untitled dialog whose Ok button only dismisses it. Exceptions from building or showing it
     * are only logged.
     */
    public void showMessage(String msg)
    {
        try
        {
            new AlertDialog.Builder(this)
                    .setMessage ( msg )
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same as showMessage but with an "ALERT" title.
     */
    public void showAlert ( String msg )
    {
        try
        {
            new AlertDialog.Builder(this)
                    .setTitle("ALERT")
                    .setMessage ( msg )
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

    }

    public void openPdfFromStorage(){

        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        if (intent.resolveActivity(getPackageManager()) != null) {
            Log.d("App ", "available");
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "No application available to open this document", Toast.LENGTH_SHORT).show();
        }
    }

    public void chooseAppToOpen(File file){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

            String ext = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
            String mimeType1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            if (ext.equalsIgnoreCase("")||mimeType1==null)
                newIntent.setDataAndType(contentUri, "text/*");
            else
                newIntent.setDataAndType(contentUri, mimeType1);

            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(newIntent,"Choose an Application:"));
        }
        else {

            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            if (ext.equalsIgnoreCase("")||mimeType==null)
                newIntent.setDataAndType(Uri.fromFile(file),"text/*");
            else
                newIntent.setDataAndType(Uri.fromFile(file),mimeType);

            startActivity(Intent.createChooser(newIntent,"Choose an Application:"));
        }
    }

    /**
     * Wraps the file in a content URI from the same ".provider" authority and grants the viewer
     * read access to it.
     */
    public void openPdfViaProvider(File file){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.setDataAndType(photoURI, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
    }

    /**
     * Runs on DownloadTask's worker thread. "" + pdfUrl passes the URL's text form; a null pdfUrl
     * becomes "null", which fails to parse inside downloadToStorage and is recorded as a failure
     * there.
     */
    public void downloadCurrentDocument(){

        try {
            downloadToStorage("" + pdfUrl);

        }catch (Exception e) {
            showAlert("Error" + e.getMessage());

        }

    }

    /**
     * Streams the GET body into external storage /pdf/fileName and creates the folder if needed.
     * Errors are not thrown; they set downloadFailed. It returns the downloadDir field rather than
     * the file, and the callers shown ignore the return value.
     */
    public File downloadToStorage(String urlString) {

        HttpURLConnection urlConnection = null;
        FileOutputStream outputStream = null;
        File outputFile = null;
        // Reset at the start so a failure from an earlier run does not carry over into this one.
        downloadFailed = false;
        try {

            // Rebuilt from the fields set by downloadDocument or fetchDocument, so one of those
            // must run first.
            fileName = baseFileName + "." + fileExtension;

            // Only spaces are percent-encoded; every other character of the URL is passed through
            // unchanged.
            urlString = urlString.replace(" ", "%20");
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            storageDirPath = Environment.getExternalStorageDirectory() + "/pdf/";

            downloadDir = new File(storageDirPath);
            // The return value of mkdirs is ignored. If the folder cannot be made, opening the
            // FileOutputStream throws and the catch records the failure.
            downloadDir.mkdirs();
            outputFile = new File(downloadDir, fileName);
            // The output file is created before the response body is read. An HTTP error status
            // makes getInputStream throw, which leaves an empty file that the delete below
            // removes.
            outputStream = new FileOutputStream(outputFile);
            inputStream = urlConnection.getInputStream();
            // The body is copied in 1024-byte chunks until read returns -1. A 2500-byte body is
            // written as 1024, 1024 and then 452 bytes.
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > -1) {
                outputStream.write(buffer, 0, bufferLength);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            downloadFailed = true;
        } finally {
            // Runs on success and failure alike, closing both streams quietly and disconnecting
            // the connection.
            FileUtils.closeQuietly(outputStream);
            FileUtils.closeQuietly(inputStream);
            if (urlConnection != null) urlConnection.disconnect();
        }
        // Deleting a partial file matters because downloadDocument and fetchDocument treat any
        // existing file as already downloaded.
        if (downloadFailed && outputFile != null) {
            outputFile.delete();
        }
        return downloadDir;
    }

    /**
     * Runs the download in the background while a ProgressHelper built on the application context
     * is shown. Once it finishes, the task either reports the failure or offers to open the file.
     */
    public class DownloadTask extends AsyncTask<Integer,Integer,Void> {

        private ProgressHelper progressHelper;

        public DownloadTask(){

            progressHelper = new ProgressHelper(getApplicationContext());

        }
        @Override
        protected void onPreExecute() {

            progressHelper.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // The download runs to completion first. The loop below then publishes 10, 20 … 100 at
            // one-second intervals, so the progress display stays up about ten more seconds after
            // the file is saved.
            downloadCurrentDocument();
            for(int progrees = 10; progrees<=100; progrees+=10 ){
                try {
                    Thread.sleep(1000);
                    publishProgress(progrees);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

            progressHelper.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the dialogs below can be shown directly.
            progressHelper.dismiss();


            // downloadToStorage catches its own exceptions and records a failure in downloadFailed.
            if (downloadFailed) {
                showAlert("Download failed.");
                return;
            }
            new AlertDialog.Builder(ThankYouPage.this)
                    .setTitle("ALERT")
                    .setMessage("Downloaded Sucessfully!! Do you want to view")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Office files are routed through fetchDocument. By now the file
                            // exists, so fetchDocument opens the app chooser without downloading
                            // again.
                            if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                fetchDocument(documentUrl);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    File newFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                    openPdfViaProvider(newFile);
                                } else {
                                    openPdfFromStorage();
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }

    }

    /**
     * Works like downloadDocument, but it recomputes only baseFileName and reuses the
     * fileExtension set earlier. It also opens an existing file in the chooser without asking, and
     * it does not update documentUrl. If the file is missing, it starts another DownloadTask.
     */
    void fetchDocument(String url) {

        try {
            if(isNetworkAvailable()) {
                pdfUrl = new URL(url);
                baseFileName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));

                fileName = baseFileName + "." + fileExtension;

                File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

                if (!file.exists()) {

                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute();
                } else {
                    chooseAppToOpen(file);
                }
            } else {
                showMessage(getResources().getString(R.string.InternetConnection));
            }
        }
        catch (Exception e) {
            showAlert("Error" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Returns true when the active network is connected or connecting. A null active network, as
     * in airplane mode, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void hideErrorAfterDelay() {
        // Each call starts a new thread. An older thread is interrupted first, so only the newest
        // message hides the layout after its full 18 s.
        if (hideErrorThread != null) {
            hideErrorThread.interrupt();
        }
        hideErrorThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait() needs the monitor of the object it is called on, here the thread
                    // itself, so the call sits inside synchronized(this).
                    synchronized (this)
                    {
                        try
                        {
                            // If the wait is interrupted, the InterruptedException is caught and
                            // the runnable that hides the banner is never posted.
                            wait(timeoutMillis);
                            // View changes must run on the UI thread, so the hiding step is posted
                            // there.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Slides the banner up 45 pixels over 30 ms as it is set to
                                    // GONE.
                                    Animation am = new TranslateAnimation(0, 0, 0, -45);
                                    am.setDuration(30);
                                    errorLayout.setAnimation(am);
                                    errorLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace(); }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        } }
                }
                catch (InternalError e) { e.printStackTrace();
                    return; }
            }
        };

        hideErrorThread.start();
    }

    /**
     * Runs proceedUnderwriting in the background behind a modal "Loading..." dialog. It then
     * either starts PdfUrlTask, redirects on a session error, or shows the error banner.
     */
    public class UnderwritingTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built when the task is constructed, which happens in the click listener on the UI
         * thread.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(ThankYouPage.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by Back or by an outside touch, so the user waits for the request to
            // finish.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            proceedUnderwriting();
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);

            if (ThankYouPage.this != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only status SUCCESS moves on to fetching the form URL. The "false" and "Failed"
            // outcomes fall through to the checks below.
            if(status.equalsIgnoreCase("SUCCESS")){
                PdfUrlTask pdfUrlTask = new PdfUrlTask();
                pdfUrlTask.execute();
            }
            else if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")){
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent= new Intent(ThankYouPage.this,DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
            }
            else {
                errorLayout.setVisibility(View.VISIBLE);
                // Any other outcome, such as "Network Errors." or a server error message, is shown
                // as is in the banner.
                errorTextView.setText("" + response);
                hideErrorAfterDelay();
            }
        }
    }

    /**
     * Asks the service for the underwriting form's URL using the same modal dialog pattern, then
     * passes a non-empty URL to downloadDocument on the UI thread.
     */
    public class PdfUrlTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(ThankYouPage.this);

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

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);

            if (ThankYouPage.this.getApplicationContext() != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(status.equalsIgnoreCase("SUCCESS")){
                // An empty pdfUrlResult after SUCCESS leads to nothing further, and no message is
                // shown.
                if(!pdfUrlResult.equalsIgnoreCase("")){
                try {
                    downloadDocument(pdfUrlResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
            else if (response.contentEquals("Illigle Access.")
                    || response.contentEquals("Session TimeOut")) {
                // Same session-expiry handling as in UnderwritingTask.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(ThankYouPage.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                finishAffinity();
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorTextView.setText("" + response);
                hideErrorAfterDelay();
            }
        }

        /**
         * Sends the four identifying keys to GetUnderwritingFormPDF and leaves the outcome in
         * status, response and pdfUrlResult, using the same reply rules as proceedUnderwriting.
         */
        public void fetchPdfUrl(){
            try {
                polHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
                clientId = "" + MemberRecord.allMembers.get(0).getClientId();
                accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();

                String imei = MemberRecord.allMembers.get(0).getDeviceImei();

                String jsonString = AppUtils.buildJson(
                        new String[]{"ClientId", "polHolderID", "AccesstokenId","pr_id"},
                        new String[]{"" + clientId, "" + polHolderId, "" + accessToken,""+prId});

                String URL = AppUtils.getServiceUrl(ThankYouPage.this);
                String _key = AppConstants.SERVICE_KEY;
                String[] names = {
                        "JsonString", "Key", "IMEINO"};
                String[] values = {
                        "" + jsonString, _key,imei};

                ServiceRequest request = new ServiceRequest();
                request.methodName = "GetUnderwritingFormPDF";
                request.paramNames = names;
                request.paramValues = values;
                request.requestType = 0;

                SoapClient soapClient = new SoapClient(URL);
                response = soapClient.callService(request);

                if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                    Log.d("Test", "GetUnderwritingform Response" + response);
                }

                status = "Failed";
                if (response == null) {
                    response = "Network Errors.";
                }
                if (response != null) {
                    if (!response.equalsIgnoreCase("Network Error")) {
                        if(response.contains("requeststatus")){
                            JSONObject jObject = new JSONObject(response);
                            JSONArray array = jObject.getJSONArray("requeststatus");
                            status = "false";
                            response = array.getJSONObject(0).getString("errormessage");
                        }
                        else {
                            // status becomes SUCCESS before the reply is parsed. If the reply has
                            // no "pdf_url", the JSONException branch resets status to "Failed"
                            // with "Error occured.". A reply such as
                            // {"pdf_url":".../forms/UW123.pdf"} puts that path in pdfUrlResult.
                            status= "SUCCESS";
                            JSONObject result = new JSONObject(response);
                            pdfUrlResult = result.getString("pdf_url");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                status = "Failed";
                response = "Error occured.";

            } catch (Exception e) {
                e.printStackTrace();
                status = "Failed";
                response = "Network Errors.";
            }
        }

    }
}
