/*
 * Shows the underwriting review step of an enrollment flow. It takes the proposal, coverage,
 * product, loading, tax and nominee data from its arguments, lists them, and offers edit, proceed
 * and download actions. Proceed runs a SOAP call on a background task, which parses the returned
 * coverage summary and on success restarts GtlEnrollmentActivity at a later position. Download
 * first asks the service for a document URL, then saves the document under a pdf folder on
 * external storage unless it is already there, and opens it with a viewer intent. Background work
 * and UI callbacks pass results through shared fields such as status, response, pdfUrl, summary,
 * fileName and extension, so each task's doInBackground must finish writing them before its
 * onPostExecute reads them.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.UnderwritingAdapter;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.MyListView;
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

public class UnderwritingFragment  extends android.support.v4.app.Fragment {


    /**
     * View references filled by bindViews; they stay null until onCreateView has run.
     */
    TextView errorText, daysText, dateLabel, dateText, dateLabel2,policyNameText, belowText,
             editButton,proceedButton,downloadButton,policyNameTitle;
    LinearLayout errorLayout;
    Context context;
    MyListView underwritingList;
    /**
     * Copied from the first product entry in populateView and sent as request values by
     * proceedUnderwriting.
     */
    String criIllValue,trmIllValue,accRdrValue;
    /**
     * prId mirrors policyId. polHolderId, clientId and accessToken are refilled from the first
     * MemberRecord entry before each service call.
     */
    String polHolderId, clientId, accessToken, prId, topupValue , baseValue ;
    /**
     * fileName is always rebuilt as baseName + "." + extension, both cut from the last path
     * segment of the document URL.
     */
    String fileName,baseName,extension;
    /**
     * pdfLink keeps the URL last passed to downloadOrView, so the post-download dialog can hand it
     * to downloadAndView.
     */
    String downloadDirPath,pdfLink = "";
    File downloadDir;
    InputStream inputStream;
    /**
     * Reset at the start of downloadToStorage, set when it catches an exception, and read by
     * DownloadPdfTask.onPostExecute.
     */
    boolean downloadFailed;
    /**
     * Set on the UI thread by downloadOrView or downloadAndView before DownloadPdfTask starts;
     * downloadDocument reads it on the background thread.
     */
    URL documentUrl;

    private String policyId;
    private Enrollment proposal;
    MemberDetail nominee;

    /**
     * Coverage, loading and tax lists feed the adapter. The product list supplies the request
     * values, and the tax list is also forwarded after a successful proceed.
     */
    ArrayList<Coverage> loadingList;
    ArrayList<Coverage> productList;
    ArrayList<Coverage> coverageList;
    ArrayList<Coverage> taxList;
    /**
     * Built by proceedUnderwriting only when the response carries a Summary object; otherwise it
     * keeps its earlier value, null on first use, and is still put in the bundle.
     */
    Coverage summary;


    /**
     * Replaced on each hideErrorAfterDelay call; threads started earlier keep running to their own
     * timeout.
     */
    private Thread hideErrorThread;
    /**
     * 18000 ms, so the error banner hides 18 seconds after it is shown.
     */
    int hideDelayMillis = 18000;
    String extraInfo = "";
    /**
     * Shared by both tasks. status is "SUCCESS", "false" (server-reported error, response then
     * holds its errormessage) or "Failed" (response then holds a fixed message).
     */
    String response ="", status="";
    /**
     * Filled by fetchPdfUrl; an empty value means FormPdfUrlTask starts no download.
     */
    String pdfUrl="";
    String underwritingFlag="";

    public UnderwritingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the arguments under "param1" to "param9", and onCreate reads them back with the same
     * keys, so a renamed key must change in both places. The third parameter becomes coverageList
     * and the fourth productList.
     */
    public static UnderwritingFragment newInstance(String proposalPloicyId, Enrollment pd, ArrayList<Coverage> coverage, ArrayList<Coverage> product, ArrayList<Coverage> loadingList,
                                                   ArrayList<Coverage> taxList, MemberDetail nominee,String underwritingFlag, String extraInfo) {
        UnderwritingFragment fragment = new UnderwritingFragment();
        Bundle args = new Bundle();
        args.putString("param1", proposalPloicyId);
        args.putSerializable("param2", pd);
        args.putSerializable("param3", coverage);
        args.putSerializable("param4", product);
        args.putSerializable("param5", loadingList);
        args.putSerializable("param6", taxList);
        args.putSerializable("param7", nominee);
        args.putSerializable("param8", underwritingFlag);
        args.putSerializable("param9", extraInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field here stays null, and populateView needs productList,
        // proposal and the other lists, so the fragment has to be created through newInstance.
        if (getArguments() != null) {
            policyId = getArguments().getString("param1");
            proposal = (Enrollment) getArguments().getSerializable("param2");
            coverageList = (ArrayList<Coverage>) getArguments().getSerializable("param3");
            productList = (ArrayList<Coverage>) getArguments().getSerializable("param4");
            loadingList = (ArrayList<Coverage>) getArguments().getSerializable("param5");
            taxList = (ArrayList<Coverage>) getArguments().getSerializable("param6");
            nominee = (MemberDetail) getArguments().getSerializable("param7");
            underwritingFlag = (String) getArguments().getSerializable("param8");
            extraInfo = getArguments().getString("param9");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set here from the hosting activity; the dialog, download and open helpers all
        // use it, so they can run only after the view is created.
        View view = inflater.inflate(R.layout.enr_gtl_underwriting, container, false);
        context = getActivity();
        // bindViews must run before populateView, because populateView sets fonts, text and
        // listeners on the bound views.
        bindViews(view);
        populateView();
        return view;
    }

    /**
     * Reads its values from productList.get(0), so the list must hold at least one entry before
     * this runs. It then fills the header, attaches the adapter and wires the three buttons.
     */
    public void populateView(){
        String Id = policyId;
        prId = Id;
        baseValue = productList.get(0).getBaseValue();
        topupValue = productList.get(0).getTopupValue();
        criIllValue = productList.get(0).getCriticalIllnessValue();
        trmIllValue = productList.get(0).getTerminalIllnessValue();
        accRdrValue = productList.get(0).getAccidentRiderValue();
        // The typeface is loaded from the app's assets at this relative path each time the view is
        // created.
        String fontPath = "font/OpenSans-Regular.ttf";
        // Applying font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        errorText.setTypeface(tf);
        daysText.setTypeface(tf);
        dateLabel.setTypeface(tf);
        dateText.setTypeface(tf);
        dateLabel2.setTypeface(tf);
        policyNameText.setTypeface(tf);
        belowText.setTypeface(tf);
        editButton.setTypeface(tf);
        proceedButton.setTypeface(tf);
        downloadButton.setTypeface(tf);
        policyNameTitle.setTypeface(tf);

        policyNameTitle.setText(proposal.getPolicyName());
        // Concatenating with an empty string turns whatever type the getter returns into text for
        // the TextView.
        daysText.setText(""+proposal.getDaysRemaining());
        dateText.setText(""+proposal.getRatingDate());
        UnderwritingAdapter upils = new UnderwritingAdapter(getActivity(), coverageList,
                loadingList, taxList);
        underwritingList.setAdapter(upils);

        // The download button is made visible only when the first product's underwriting flag
        // equals "Y", ignoring case; otherwise the layout's own visibility stays.
        if(productList.size() > 0 && productList.get(0).getUnderWriting().equalsIgnoreCase("Y")){
            downloadButton.setVisibility(View.VISIBLE);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network before starting the task; when offline, the banner is shown
                // and then hidden after hideDelayMillis.
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    new FormPdfUrlTask().execute();
                }  else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Internet Connection Not Available.");
                    hideErrorAfterDelay();
                }
            }
        });

        // Reopens GtlEnrollmentActivity at POSITION 0 with the proposal and finishes the current
        // activity, so this screen is not left on the back stack.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bu = new Bundle();
                bu.putSerializable("PD", proposal);
                bu.putInt("POSITION", 0);
                Intent go = new Intent(getActivity(), GtlEnrollmentActivity.class);
                go.putExtras(bu);
                getActivity().startActivity(go);
                getActivity().finish();
            }
        });

        // ProceedUnderwritingTask runs proceedUnderwriting off the UI thread and then routes by
        // the status it leaves behind.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppUtils.isNetworkAvailable(getActivity())) {
                    new ProceedUnderwritingTask().execute();
                }  else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Internet Connection Not Available.");
                    hideErrorAfterDelay();
                }



            }
        });

    }

    /**
     * Runs on a background thread and must not touch views. It builds a nine-field JSON payload,
     * wraps it with the service key and device id in a SOAP request, and leaves its outcome in
     * status, response, summary and the static coverage summary list.
     */
    public void proceedUnderwriting() {
        try {
            // Credentials come from the first entry of MemberRecord.allMembers; if that list is
            // empty, the exception falls to the generic catch and reports "Network Errors.".
            polHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = "" + MemberRecord.allMembers.get(0).getClientId();
            accessToken = "" + MemberRecord.allMembers.get(0).getAccessToken();
            String serviceKey = AppConstants.SERVICE_KEY;


            String imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();

            // request and paylist are parallel arrays paired by index, so a new field must go into
            // both at the same position.
            String[] request = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "BaseValue", "TopupValue",
                    "CriIllValue", "TrmIllValue", "AccRdrValue"};

            String[] paylist = {"" + clientId, "" + polHolderId,
                    "" + accessToken, "" + prId, "" + baseValue, "" + topupValue,
                    "" + criIllValue, "" + trmIllValue, "" + accRdrValue};

            String js = AppUtils.buildJson(request, paylist);
            String baseurl = AppUtils.getServiceUrl(getActivity());

            // Outer SOAP parameter names, matched by position to vlist: the JSON string, the
            // service key and the device id.
            String[] plist = {"JsonString", "Key", "IMEINO"};
            String[] vlist = {"" + js, serviceKey, imeiNo};

            ServiceRequest srequest = new ServiceRequest();
            srequest.methodName = "UnderwritingCoveragesProcess";
            srequest.paramNames = plist;
            srequest.paramValues = vlist;
            srequest.requestType = 0;

            SoapClient client = new SoapClient(baseurl);

            response = client.callService(srequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "ProceedUnderwriting Response" +response);
            }

            // A null reply or the literal "Network Error", compared ignoring case, is reported as
            // "Network Errors." without parsing.
            if (response != null && !response.equalsIgnoreCase("Network Error")) {
                // Any reply containing the text "requeststatus" is read as an error object, and
                // the first entry's errormessage replaces response.
                if (response.contains("requeststatus")) {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray ja = jobj.getJSONArray("requeststatus");
                    status = "false";
                    response = ja.getJSONObject(0).getString("errormessage");
                } else {
                    status = "SUCCESS";
                    // The success body is parsed as an array, and only its first object is read.
                    JSONArray outer = new JSONArray(response);
                    JSONObject master = outer.getJSONObject(0);

                    if (master.has("Summary")) {
                        JSONObject summaryObject = master.getJSONObject("Summary");
                        // The static list is replaced before parsing, so entries from an earlier
                        // call are dropped; it is later passed on in the bundle.
                        Coverage.coverageSummaryList = new ArrayList<Coverage>();
                        JSONObject addnlCoverage = summaryObject.getJSONObject("AddnCoverages");
                        // Reads keys No1 to NoN, where N is the number of keys in AddnCoverages;
                        // with 3 keys it reads No1, No2 and No3. Keys named any other way make
                        // getJSONObject throw, which ends as "Error occured.".
                        for (int i = 1; i <= addnlCoverage.length(); i++) {
                            JSONObject addnls = addnlCoverage.getJSONObject("No" + i);
                            Coverage Pi =  new Coverage();
                            Pi.setCoverageName(addnls.getString("My Coverages"));
                            if (addnls.has("Sum_Ins_NameDisplay")) {
                                Pi.setDisplayName(addnls.getString("Sum_Ins_NameDisplay"));
                            } else {
                                Pi.setDisplayName("");
                            }
                            // Strips currency prefixes, so "INR 5,00,000" becomes "5,00,000" and
                            // "Rs.2000" becomes "2000". The premium fields below strip only "INR
                            // ".
                            Pi.setSumAssured(addnls.getString("Sum Assured" ).replace( "INR ", "" ).replace( "Rs.", "" ));
                            Pi.setFclSumInsured(addnls.getString("FCLSumInsured" ).replace( "INR ", "" ).replace( "Rs.", "" ));
                            Pi.setPremium(addnls.getString("TillFCLPremium" ).replace( "INR ", "" ));
                            Pi.setAboveFclSumAssured(addnls.getString("AboveFCLSumAssured" ).replace( "INR ", "" ));
                            Pi.setAboveFclPremium(addnls.getString("AbvFCLPremium" ).replace( "INR ", "" ));
                            Coverage.coverageSummaryList.add(Pi);
                        }
                        // status is already "SUCCESS" whether or not a Summary object was present.
                        summary = new Coverage();
                        summary.setPremium(summaryObject.getString("Premium" ).replace( "INR ", "" ).replace( "Rs.", "" ));
                        summary.setServiceTaxPercent(summaryObject.getString("ServiceTaxPrec" ));
                        summary.setServiceTax(summaryObject.getString("ServiceTax" ).replace( "INR ", "" ));
                        summary.setFinalPremium(summaryObject.getString("FinalPremium" ).replace( "INR ",""));
                    }

                }
            } else {
                status = "Failed";
                response = "Network Errors.";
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
     * Starts a thread that waits hideDelayMillis, then posts to the UI thread a 30 ms upward slide
     * of the error banner and hides it. No code here notifies that thread, so the wait runs the
     * full delay unless the thread is interrupted.
     */
    private void hideErrorAfterDelay() {
        hideErrorThread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        try {

                            // wait needs the monitor of the object it is called on, which is why
                            // it sits inside synchronized(this) on the thread object itself.
                            wait(hideDelayMillis);
                            // If the fragment has been detached by now, getActivity returns null,
                            // and the resulting NullPointerException is caught below.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Moves the view from a y offset of 0 to -45 pixels over the
                                    // 30 ms set next, just before it is hidden.
                                    Animation animation = new TranslateAnimation( 0, 0, 0,-45f);
                                    // Set the duration in milliseconds for this animation
                                    animation.setDuration( 30 );
                                    errorLayout.setAnimation( animation );
                                    errorLayout.setVisibility(View.GONE);
                                }
                            });

                        }catch (InterruptedException iex){
                            iex.printStackTrace();
                        } catch ( NullPointerException nex ){
                            nex.printStackTrace();
                        }
                    }
                } catch ( InternalError ie ){
                    ie.printStackTrace();
                }
            }
        };
        hideErrorThread.start();
    }

    /**
     * Looks up views in the enr_gtl_underwriting layout; each cast has to match the view type
     * declared there for that id.
     */
    public void bindViews(View vi){

        errorText = (TextView) vi.findViewById(R.id.txt_error);
        errorLayout = (LinearLayout)vi.findViewById(R.id.errorTextLayout);
        daysText = (TextView) vi.findViewById(R.id.tvDays);
        dateLabel = (TextView) vi.findViewById(R.id.tvDateLbl);
        dateText = (TextView) vi.findViewById(R.id.tvDate);
        dateLabel2 = (TextView) vi.findViewById(R.id.tvDateLbl);
        policyNameText = (TextView) vi.findViewById(R.id.txtPlolicyName);
        belowText = (TextView) vi.findViewById(R.id.tvbelow);
        underwritingList = (MyListView)vi.findViewById(R.id.lv_underwritingdetails);
        editButton = (TextView)vi.findViewById(R.id.btneditunderwriting);
        proceedButton = (TextView)vi.findViewById(R.id.btnproceedunderwriting);
        downloadButton = (TextView)vi.findViewById(R.id.btndownloadunderwriting);
        policyNameTitle = (TextView)vi.findViewById(R.id.tvpolicyname);
    }

    public void openPdf(File document) {

        if(Build.VERSION.SDK_INT >= 24) {

            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider"; it must match a provider
            // declared in the manifest that exposes this folder, or getUriForFile throws
            // IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", document);

            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(photoURI.toString());

            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            if (!fileExtension.equalsIgnoreCase("") && mimetype != null) {
                pdfOpenintent.setDataAndType(photoURI, mimetype);
                // The read grant lets the app picked in the chooser open the content URI.
                pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                pdfOpenintent.setDataAndType(photoURI, "text/*");
                pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Intent intent = Intent.createChooser(pdfOpenintent, "Choose an Application:");

            context.startActivity(intent);
        }
        else
        {

            // Below API 24 the file URI is passed directly and no grant flag is needed.
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(document).toString());

            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            if (!fileExtension.equalsIgnoreCase("") && mimetype != null) {
                pdfOpenintent.setDataAndType(Uri.fromFile(document), mimetype);

            } else {
                pdfOpenintent.setDataAndType(Uri.fromFile(document), "text/*");

            }
            Intent intent = Intent.createChooser(pdfOpenintent, "Choose an Application:");
            context.startActivity(intent);
        }
    }

    /**
     * Recomputes documentUrl, baseName and fileName from the URL but reuses the extension field
     * last set by downloadOrView. If the file is present it opens it through openPdf's chooser;
     * otherwise it starts another download.
     */
    void downloadAndView(String getPdfPath) {
        try {
            if (this.isNetworkAvailable()) {
                documentUrl = new URL(getPdfPath);
                baseName = getPdfPath.substring(getPdfPath.lastIndexOf('/')+1,getPdfPath.lastIndexOf('.'));
                fileName = baseName + "."+ extension;
                File downloadedFile = new File(Environment.getExternalStorageDirectory() +"/pdf/"+ fileName);

                if(!downloadedFile.exists()){

                    new DownloadPdfTask().execute();

                }else{

                    openPdf(downloadedFile);
                }
            } else {
                showMessage(getResources().getString(R.string.InternetConnection));
            }
        } catch(Exception e) {
            showAlert("Error" + e.getMessage());
        }
    }


    void downloadOrView(String getPdfPath) {
        try {

            if (this.isNetworkAvailable()) {
                // Kept so that the post-download dialog can reopen doc and xls files through
                // downloadAndView.
                pdfLink = "" + getPdfPath;
                documentUrl = new URL(getPdfPath);
                baseName = getPdfPath.substring(getPdfPath.lastIndexOf('/')+1,getPdfPath.lastIndexOf('.'));
                extension =  getPdfPath.substring(getPdfPath.lastIndexOf('.')+1,getPdfPath.length());
                fileName = baseName + "."+ extension;
                // Declared final so that the dialog's click listener can capture it.
                final File downloadedFile = new File(Environment.getExternalStorageDirectory() +"/pdf/"+ fileName);

                if(!downloadedFile.exists()){
                    new DownloadPdfTask().execute();

                }else{

                    new AlertDialog.Builder(context)
                            .setTitle("ALERT")
                            .setMessage("Document Already Downloaded!! Do you want to view")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // contains matches anywhere in the name, so ".doc" already
                                    // covers ".docx" and ".xls" covers ".xlsx". These go to the
                                    // chooser in openPdf; any other name is opened as a PDF.
                                    if(fileName.contains(".doc") || fileName.contains(".docx") ||
                                            fileName.contains(".xls") || fileName.contains(".xlsx")){

                                        openPdf(downloadedFile);

                                    }else{

                                        // API 24 and up go through the content provider; older
                                        // versions use the file URI in openPdfFromStorage.
                                        if(Build.VERSION.SDK_INT >= 24) {

                                            File document = new File(Environment.getExternalStorageDirectory() +"/pdf/"+ fileName);

                                            openPdfWithProvider(document);

                                        }else {

                                            openPdfFromStorage();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();


                }
            }else{
                showMessage(getResources().getString(R.string.InternetConnection));
            }
        } catch (Exception e) {
            showAlert("Error" + e.getMessage());
        }
    }



    /**
     * Downloads documentUrl on a background thread, then offers to view the result. It relies on
     * baseName, extension and fileName being set before execute, and they must not change while it
     * runs.
     */
    public class DownloadPdfTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * Built at construction time with context, so the task must be created after onCreateView
         * has set context.
         */
        private ProgressHelper progressHelper = new ProgressHelper(context);

        @Override
        protected void onPreExecute() {
            progressHelper.show();
        }


        @Override
        protected Void doInBackground(Integer... params) {
            // The download finishes first; the progress values 10 to 100 are then published one
            // second apart, adding about ten seconds before the dialog closes.
            downloadDocument();

            for (int i = 10; i <= 100; i += 10) {
                try {
                    Thread.sleep(1000);
                    publishProgress(i);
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

            progressHelper.dismiss();

            // downloadFailed was set by downloadToStorage on this same run, because it resets the
            // flag at its start.
            if (downloadFailed) {
                showAlert("Download failed.");
                return;
            }
            new AlertDialog.Builder(context)
                    .setTitle("ALERT")
                    .setMessage("Downloaded Sucessfully!! Do you want to view")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // doc and xls names go back through downloadAndView with pdfLink,
                            // which now finds the file present and opens it through openPdf's
                            // chooser.
                            if(fileName.contains(".doc") || fileName.contains(".docx") ||
                                    fileName.contains(".xls") ||fileName.contains(".xlsx")){

                                downloadAndView(pdfLink);

                            }else{

                                if(Build.VERSION.SDK_INT >= 24) {

                                    File document = new File(Environment.getExternalStorageDirectory() +"/pdf/"+ fileName);
                                    openPdfWithProvider(document);

                                }else {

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
     * Opens the file as "application/pdf" through a content URI, with a read grant for the
     * receiving app; the authority must match the one used in openPdf.
     */
    public void openPdfWithProvider(File document){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName()+ ".provider", document);
        intent.setDataAndType(photoURI, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

    }

    /**
     * Runs on DownloadPdfTask's background thread. downloadToStorage catches its own exceptions
     * and reports them through downloadFailed rather than throwing.
     */
    public void downloadDocument() {
        try {
            downloadToStorage(documentUrl + "");
        } catch (Exception e) {
            showAlert("Error" + e.getMessage());
        }

    }

    public File downloadToStorage(String fname) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        File outputFile = null;
        downloadFailed = false;
        try {
            // Recomputed from baseName and extension, which downloadOrView must have set before
            // the task started.
            fileName = baseName + "."+ extension;
            String encodedUrl = fname.replace(" ", "%20");
            URL url = new URL(encodedUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();

            downloadDirPath = Environment.getExternalStorageDirectory() + "/pdf/";
            downloadDir = new File(downloadDirPath);
            downloadDir.mkdirs();

            outputFile = new File(downloadDir, fileName);
            fos = new FileOutputStream(outputFile);

            inputStream = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at end of stream, which ends the loop; any other count, including 0,
            // writes that many bytes.
            while ((bufferLength = inputStream.read(buffer)) > -1) {
                fos.write(buffer, 0, bufferLength);
            }

            // Streams are closed here on success and again in the finally block on every path.
            fos.close();
            inputStream.close();

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("--document downloaded--ok--" + fname);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadFailed = true;
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(inputStream);
            if (conn != null) conn.disconnect();
        }
        // A partly written file is removed after a failure, so the exists() check in
        // downloadOrView does not treat a truncated file as already downloaded.
        if (downloadFailed && outputFile != null) {
            outputFile.delete();
        }

        return downloadDir;
    }

    /**
     * Used below API 24. It opens fileName from the pdf folder by file URI as "application/pdf",
     * and shows a toast instead when no installed app resolves the intent.
     */
    public void openPdfFromStorage() {

        File file =  new File(Environment.getExternalStorageDirectory() +"/pdf/"+ fileName);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");


        PackageManager packageManager = context.getPackageManager();

        if (intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent);

        } else {
            Toast.makeText(context, "No application available to open this document", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses context, so it needs the view to be created first. It returns true when an active
     * network is connected or connecting, and false when there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Plain dialog with an Ok button and no title; any exception from building or showing it is
     * printed instead of thrown.
     */
    public void showMessage(String message) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showMessage, but with the title "ALERT".
     */
    public void showAlert(String message){
        try {
            new AlertDialog.Builder(context)
                    .setTitle("ALERT")
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a modal, non-cancelable dialog while proceedUnderwriting runs, then routes. SUCCESS
     * opens GtlEnrollmentActivity at POSITION 4 when both nominee flags are "Y", otherwise at
     * POSITION 3. The two session messages sign the user out; any other failure shows the message
     * in the banner.
     */
    public class ProceedUnderwritingTask extends AsyncTask<Object, Object, Object>  {


        /**
         * Built with getActivity when the task is constructed, so the task must be created while
         * the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set progressdialog message
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            // Show progressdialog
            progressDialog.show();



        }

        @Override
        protected Object doInBackground(Object... object) {
            proceedUnderwriting();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The dialog is dismissed only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (status.equalsIgnoreCase("SUCCESS")) {

                // Only the mandatory-nominee case passes the nominee object and position 4; the
                // other two branches build the same bundle at position 3.
                if(nominee.getNomineeFlag().equalsIgnoreCase("Y")) {
                    if (nominee.getNomineeFormMandatoryFlag().equalsIgnoreCase("Y")) {
                        Bundle bu = new Bundle();
                        bu.putSerializable("PD", proposal);
                        bu.putSerializable("nominee", nominee);
                        bu.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                        bu.putSerializable("Summary", summary);
                        bu.putSerializable("TaxDetails", taxList);
                        bu.putSerializable("underwritingflag", underwritingFlag);
                        bu.putInt("POSITION", 4);
                        Intent go = new Intent(getActivity(), GtlEnrollmentActivity.class);
                        go.putExtras(bu);
                        getActivity().startActivity(go);

                        getActivity().finish();
                    } else {
                        Bundle bu = new Bundle();
                        bu.putSerializable("PD", proposal);
                        bu.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                        bu.putSerializable("Summary", summary);
                        bu.putSerializable("TaxDetails", taxList);
                        bu.putSerializable("underwritingflag", underwritingFlag);
                        bu.putInt("POSITION", 3);
                        Intent go = new Intent(getActivity(), GtlEnrollmentActivity.class);
                        go.putExtras(bu);
                        getActivity().startActivity(go);

                        getActivity().finish();
                    }
                }
                else{
                    Bundle bu = new Bundle();
                    bu.putSerializable("PD", proposal);
                    bu.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                    bu.putSerializable("Summary", summary);
                    bu.putSerializable("TaxDetails", taxList);
                    bu.putSerializable("underwritingflag", underwritingFlag);
                    bu.putInt("POSITION", 3);
                    Intent go = new Intent(getActivity(), GtlEnrollmentActivity.class);
                    go.putExtras(bu);
                    getActivity().startActivity(go);

                    getActivity().finish();

                }
            } else if (response.contentEquals("Illigle Access.") ||  response.contentEquals("Session TimeOut")) {

                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", response );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                getActivity().finishAffinity();

            } else {

                // Any other failure text, including "Network Errors." and "Error occured.", goes
                // into the banner, which hides after hideDelayMillis.
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + response);
                hideErrorAfterDelay();
            }

        }
    }

    /**
     * Fetches the document URL in the background, then calls downloadOrView on the UI thread. When
     * status is not SUCCESS or no URL came back, it only closes the dialog and shows nothing.
     */
    public class FormPdfUrlTask extends AsyncTask<Object, Object, Object> {


        private final ProgressDialog progressDialog = new ProgressDialog( getActivity() );

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );

            // Set progressdialog message
            progressDialog.setMessage( "Loading..." );
            progressDialog.setCanceledOnTouchOutside( false );
            progressDialog.setCancelable( false );

            // Show progressdialog
            progressDialog.show( );


        }

        @Override
        protected Object doInBackground(Object... object) {
            fetchPdfUrl( );

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute( result );

            if (getActivity( ) != null) {
                if (progressDialog.isShowing( )) {
                    progressDialog.dismiss( );
                }
            }
            if (status.equalsIgnoreCase( "SUCCESS" ) && !pdfUrl.equalsIgnoreCase( "" )) {

                try {

                    downloadOrView( pdfUrl );

                } catch (Exception ex) {
                    ex.printStackTrace( );
                }

            }

        }


        /**
         * Sends only the four identity fields, without product values, to GetUnderwritingFormPDF.
         * A successful body is parsed as a single JSON object, and a missing "pdf_url" key throws
         * JSONException, which ends as status "Failed".
         */
        public void fetchPdfUrl() {
            String serviceKey = AppConstants.SERVICE_KEY;
            try {

                polHolderId = "" + MemberRecord.allMembers.get( 0 ).getPolicyHolderId( );
                clientId = "" + MemberRecord.allMembers.get( 0 ).getClientId( );
                accessToken = "" + MemberRecord.allMembers.get( 0 ).getAccessToken( );

                String imeiNo = MemberRecord.allMembers.get( 0 ).getDeviceImei( );

                String[] request = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};


                String[] paylist = {"" + clientId, "" + polHolderId,
                        "" + accessToken, "" + prId
                };

                String js = AppUtils.buildJson( request, paylist );
                String baseurl = AppUtils.getServiceUrl( getActivity( ) );

                String[] plist = {"JsonString", "Key", "IMEINO"};
                String[] vlist = {"" + js, serviceKey, imeiNo};


                ServiceRequest srequest = new ServiceRequest( );
                srequest.methodName = "GetUnderwritingFormPDF";
                srequest.paramNames = plist;
                srequest.paramValues = vlist;
                srequest.requestType = 0;


                SoapClient client = new SoapClient( baseurl );
                response = client.callService( srequest );

                if (DemoActivity.debugFlag.equalsIgnoreCase( "true" )) {
                    Log.d( "Test", "GetUnderwritingform Response" + response );
                }

                if (response != null && !response.equalsIgnoreCase( "Network Error" )) {
                    if (response.contains( "requeststatus" )) {
                        JSONObject jobj = new JSONObject( response );
                        JSONArray ja = jobj.getJSONArray( "requeststatus" );
                        status = "false";
                        response = ja.getJSONObject( 0 ).getString( "errormessage" );
                    } else {
                        status = "SUCCESS";
                        // Unlike proceedUnderwriting, which reads an array, this reply is read as
                        // a plain object.
                        JSONObject jobj = new JSONObject( response );

                        pdfUrl = jobj.getString( "pdf_url" );

                    }


                } else {
                    status = "Failed";
                    response = "Network Errors.";
                }

            } catch (JSONException e) {
                e.printStackTrace( );
                status = "Failed";
                response = "Error occured.";

            } catch (Exception e) {
                e.printStackTrace( );
                status = "Failed";
                response = "Network Errors.";

            }


        }
    }

}
