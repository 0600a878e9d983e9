/*
 * Shows a remote document inside a WebView and lets the user log out from the toolbar. onCreate
 * checks the launching intent's "from" marker and reads the "pathurl" extra into documentPath.
 * setupViews then wires the toolbar and loads that path, sending PDFs through the Google Docs
 * embedded viewer. Logout runs in this order: the confirmLogout dialog, then LogoutTask, whose
 * background step performLogout sends a SOAP request built from the first member record and leaves
 * its outcome in logoutStatus. onPostExecute reads that field on the UI thread and either returns
 * to DemoActivity or shows a toast.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONObject;

public class ViewDocument extends Activity {

    /**
     * performLogout writes logoutResponse and logoutStatus on the AsyncTask background thread, and
     * onPostExecute reads them back on the UI thread; key holds the per-request key sent with the
     * JSON.
     */
    String logoutResponse,logoutStatus,key;
    WebView webView;
    Button backButton;

    /**
     * Because documentPath is static, every instance of this activity shares it, and each onCreate
     * overwrites it.
     */
    static String documentPath;
    String fileExtension;
    String polHolderId = "", clientId = "", accessToken = "";
    String reserved1 = "", reserved2 = "", reserved3 = "";
    private Toolbar toolbar;
    ImageView toolbarIcon,alertIcon,logoutIcon,backIcon;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);
        Bundle extras=getIntent().getExtras();
        if(extras!=null) {
            String from=extras.getString("from","");
            // Any "from" value other than this marker (case ignored) ends the whole process
            // through System.exit, not just this activity; when there are no extras at all the
            // check is skipped.
            if(from.equalsIgnoreCase("fromprudent")){

            }else{
                System.exit(0);
            }
        }
        webView=(WebView)findViewById(R.id.webViewmap);
        backButton=(Button)findViewById(R.id.btnbackformap);
        documentPath = getIntent().getExtras().getString("pathurl");
        if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            Log.d("pathurl", "is" + documentPath);
        }

        // Takes the text after the last dot: for "docs/file.pdf" the result is "pdf"; with no dot,
        // lastIndexOf returns -1, so the substring starts at 0 and the whole path comes back.
        fileExtension = documentPath.substring(documentPath.lastIndexOf('.') + 1, documentPath.length());
        if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            Log.d("URl", "is" + fileExtension);
        }

        setupViews();

    }

    public void setupViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon=(ImageView)findViewById(R.id.btnBack);
        alertIcon=(ImageView)findViewById(R.id.ivAlert);
        logoutIcon=(ImageView)findViewById(R.id.ivLogOut);
        titleText=(TextView)findViewById(R.id.toolBarTitle);
        toolbarIcon=(ImageView)findViewById(R.id.toolBarIcon);
        // The alert icon is hidden and made non-clickable on this screen, while the logout icon
        // stays visible.
        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);
        logoutIcon.setVisibility(View.VISIBLE);
        titleText.setText("Download");
        //set download icon
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_downloads));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });
        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmLogout();
            }
        });
        //for webview



        try {
            webView = (WebView) findViewById(R.id.webViewmap);
            // JavaScript is enabled for the loaded page, while access to local files and content
            // providers is switched off.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            // A single dialog is shared by the client callbacks below: each page start shows it
            // and each page finish dismisses it if it is still showing.
            final ProgressDialog progressDialog = new ProgressDialog(this);

            webView.setWebViewClient(new WebViewClient() {

                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;

                }
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                }
            });

            // The test matches ".pdf" anywhere in the path, so "file.pdf?id=1" also counts as a
            // PDF; the path is passed to the viewer as its url parameter.
            if (documentPath.contains(".pdf")) {
                String sourceStr = "https://docs.google.com/gview?embedded=true&url=";
                // Uri.encode escapes characters such as ":" and "/", so the whole document path
                // travels as one query value.
                String string = sourceStr + Uri.encode(documentPath);
                //using WebViewClient
                webView.loadUrl(string);
            } else {
                //using WebViewClient
                webView.loadUrl(documentPath);
            }
        } catch (Exception ex) {

            // An exception while configuring the WebView or starting the load is reported in an
            // alert, with "Error" in front of its message.
            showAlert("Error" + ex.getMessage());

        }
    }

    /**
     * Shows a titled alert whose only Ok button has an empty handler, so pressing it just closes
     * the dialog; any failure while building or showing the alert is printed rather than thrown.
     */
    public void showAlert(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ALERT")
                    .setMessage(msg)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                }
                            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Choosing Yes checks connectivity first and starts LogoutTask only when a network is
     * available; otherwise it only shows a toast, and No just closes the dialog.
     */
    public void confirmLogout() {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ViewDocument.this);
            builder1.setMessage( "Do you want to logout ?");
            builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    if(AppUtils.isNetworkAvailable(ViewDocument.this)) {
                        new LogoutTask().execute();
                    }else{
                        Toast.makeText(ViewDocument.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder1.show();

        } catch (Exception e) {

        }
    }

    /**
     * Runs on the LogoutTask worker thread and reads the first entry of MemberRecord.allMembers;
     * if the list is empty, get throws, and the catch turns the result into "Error".
     */
    private void performLogout() {

        try {

            key = AppUtils.generateKey();
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            // The "" + prefixes turn a null field into the text "null", so a missing access token
            // is sent as "null" rather than failing.
            String encryptedJson = "" + AppUtils.buildJson(

                    new String[]{"polHolderID", "ClientId", "AccesstokenId"},

                    new String[]{"" + polHolderId, "" + clientId, "" + accessToken}

            );

            String deviceId = AppUtils.getDeviceId(this);
            String imeiNo = "";

            // Parameter names and values are positional pairs: keys[i] is sent with values[i].
            String keys[] = {"JSonString", "Key", "IMEINO"};
            String values[] = {"" + encryptedJson, key, imeiNo};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "EmployeeLogoutDetails";
            request.paramNames = keys;
            request.paramValues = values;
            request.requestType = 0;

            SoapClient client = new SoapClient(deviceId);
            logoutResponse = client.callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }


            // Success is decided by a substring test on the raw response. The parse and the
            // requeststatus lookup must still succeed, because a failure there throws into the
            // catch and sets "Error".
            if (logoutResponse.contains("Success")) {
                JSONObject jsonObject = new JSONObject(logoutResponse);
                JSONObject requestObject = jsonObject.getJSONArray("requeststatus").getJSONObject(0);
                logoutStatus = "SUCCESS";
            } else {
                JSONObject jsonObject = new JSONObject(logoutResponse);
                String errorcheck = jsonObject.toString();
                // If the serialized JSON mentions "errormessage" anywhere but the first
                // requeststatus entry lacks it, getString throws and the status becomes "Error".
                if (errorcheck.contains("errormessage")) {
                    logoutStatus = jsonObject.getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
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
     * Its dialog is bound to the activity: onPreExecute shows it, doInBackground runs
     * performLogout off the UI thread, and onPostExecute dismisses it and acts on logoutStatus.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(ViewDocument.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        protected Object doInBackground(Object... params) {
            performLogout();
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Calling equalsIgnoreCase on the constant keeps this check from throwing even if
            // logoutStatus were null.
            if ("SUCCESS".equalsIgnoreCase(logoutStatus)) {

                // The first member is marked unverified before the screen returns to DemoActivity.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(ViewDocument.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                // CLEAR_TOP brings an existing DemoActivity forward and drops the activities above
                // it. On API 16 and newer, finishAffinity then closes every activity of this
                // affinity; older versions finish only this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(ViewDocument.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }




}
