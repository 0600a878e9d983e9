/*
 * Shows a web page, passed in as the URL extra, in a WebView under a toolbar, and offers a logout
 * that calls a SOAP service. onCreate ends the process unless the launching intent carries the
 * expected from marker, then initViews wires the toolbar, configures the WebView and loads the
 * page. Logout runs through showLogoutConfirmation and LogoutTask, whose background step
 * requestLogout sends the member's ids and token and leaves the outcome in the logoutStatus field,
 * which onPostExecute reads on the UI thread to either return to DemoActivity or show the message.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewSearchMapActivity extends Activity {
    /**
     * Filled by requestLogout from the first member record just before the service call.
     */
    String polHolderId = "", clientId = "", accessToken = "", deviceKey;
    /**
     * decryptedResponse is the raw service reply, logoutStatus is SUCCESS or a failure message,
     * and mapUrl is the page to show.
     */
    String decryptedResponse, logoutStatus, mapUrl;
    String spareValueOne = "", spareValueTwo = "", spareValueThree = "";
    TextView toolBarTitle;
    ImageView toolBarIcon, alertIcon, logoutIcon, backButton;
    private Toolbar toolbar;
    Button backToMapButton;
    WebView mapWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);

        // only allowed to be started from within the app
        String from = getIntent().getExtras().getString("from", "");
        // Any other value, including a missing key that defaults to an empty string, ends the
        // whole process via System.exit rather than just this activity.
        if (from.equalsIgnoreCase("fromprudent")) {
        } else {
            System.exit(0);
        }

        initViews();
    }


    public void initViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            backButton = (ImageView) findViewById(R.id.btnBack);
            alertIcon = (ImageView) findViewById(R.id.ivAlert);
            logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
            toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
            toolBarIcon = (ImageView) findViewById(R.id.toolBarIcon);
            // The alert icon is hidden and made non-clickable here, while the logout icon stays
            // visible.
            alertIcon.setClickable(false);


            alertIcon.setVisibility(View.INVISIBLE);
            logoutIcon.setVisibility(View.VISIBLE);
            toolBarTitle.setText("Hospitals");
            toolBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_networkhospital));

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            logoutIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLogoutConfirmation();

                }
            });
            mapWebView = (WebView) findViewById(R.id.webViewmap);
            backToMapButton = (Button)findViewById(R.id.btnbackformap);

            // The client id is logged only when the debug flag string equals true, ignoring case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("Change password", "Client Id = " + MemberRecord.allMembers.get(0).getClientId());
            }

            Bundle b= getIntent().getExtras();
            if(b!=null){
                mapUrl = b.getString("URL");
            }



            // Scripts are enabled so the loaded page can run its own JavaScript.
            mapWebView.getSettings().setJavaScriptEnabled(true);

            // Declared final so the WebViewClient below can use it; one dialog is reused for every
            // page load.
            final ProgressDialog progressDialog = new ProgressDialog(this);

            mapWebView.setWebViewClient(new WebViewClient() {
                // Loading the link in the same view and returning true keeps navigation inside
                // this screen instead of handing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    mapWebView.loadUrl(url);
                    return true;
                }

                // Only dismisses when showing, so a finish event without a matching start does
                // nothing.
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Shown at each page start and cannot be dismissed by a touch outside;
                    // onPageFinished closes it.
                    progressDialog.setMessage("Download time depends on your Network Strength...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                }
            });

            mapWebView.loadUrl(mapUrl);

        } catch (Exception e) {
            // Any exception during setup is shown as an alert instead of closing the screen.
            showAlert("Error" + e.getMessage());
        }
    }

    public void showAlert(String msg) {

        try {
            // Any exception while building or showing the dialog is printed and otherwise ignored.
            new AlertDialog.Builder(ViewSearchMapActivity.this)
                    .setTitle("ALERT")
                    .setMessage(msg)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void OnBackClickForMAp(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this activity, as the toolbar back button does.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the superclass never handles it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    public void showLogoutConfirmation() {
        try {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // The task is only started with a network connection; otherwise a
                            // toast is shown and nothing is sent.
                            if (AppUtils.isNetworkAvailable(ViewSearchMapActivity.this)) {
                                new LogoutTask().execute();
                            } else {
                                Toast.makeText(ViewSearchMapActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                }
            }).show();
        } catch (Exception ex) {
        }
    }


    /**
     * Runs on the AsyncTask background thread, so it touches no views; every path, success, server
     * error or exception, sets logoutStatus before returning.
     */
    private void requestLogout() {
        try {
            // The generated key is sent as the Key parameter alongside the JSON string.
            deviceKey = AppUtils.generateKey();

            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            // Names and values are parallel arrays paired by index; prefixing with an empty string
            // turns a null field into the text null.
            String[] inputParams = {"polHolderID", "ClientId", "AccesstokenId"};
            String[] paramsValues = {"" + polHolderId, "" + clientId, "" + accessToken};
            String request = "" + AppUtils.buildJson(inputParams, paramsValues);

            // The device id goes to the SoapClient constructor, while the IMEINO parameter itself
            // is sent as an empty string.
            String imei = AppUtils.getDeviceId(ViewSearchMapActivity.this);
            String[] allNames = {"JSonString", "Key", "IMEINO"};
            String[] allParams = {"" + request, deviceKey, ""};

            ServiceRequest req = new ServiceRequest();
            {
                req.methodName = "EmployeeLogoutDetails";
                req.paramNames = allNames;
                req.paramValues = allParams;
                req.requestType = 0;
            }

            SoapClient sc = new SoapClient(imei);
            decryptedResponse = sc.callService(req);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + decryptedResponse);
            }

            // This is a plain substring test on the raw reply, done before parsing; the next line
            // reads requeststatus entry zero and throws if that array is absent, which sends
            // control to the catch and gives Error.
            if (decryptedResponse.contains("Success")) {
                JSONObject jsonObj = new JSONObject(decryptedResponse);
                jsonObj.getJSONArray("requeststatus").getJSONObject(0);
                logoutStatus = "SUCCESS";
            } else {
                JSONObject jsonObj = new JSONObject(decryptedResponse);
                String failureMessage = "Error";
                // Only when the reply text mentions errormessage is the message read from
                // requeststatus entry zero; otherwise the status stays Error.
                if (jsonObj.toString().contains("errormessage")) {

                    JSONArray serviceRequestStatusArray = jsonObj.getJSONArray("requeststatus");
                    JSONObject serviceRequestStatusObject = serviceRequestStatusArray.getJSONObject(0);
                    failureMessage = serviceRequestStatusObject.getString("errormessage");
                }
                logoutStatus = failureMessage;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Covers a null reply, which throws on contains, as well as malformed JSON.
            logoutStatus = "Error";
        }
    }


    /**
     * Shows a blocking progress dialog, performs requestLogout off the UI thread, then acts on
     * logoutStatus.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {

        /**
         * One dialog per task instance, created when the task is constructed on the UI thread.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(ViewSearchMapActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            requestLogout();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // doInBackground has finished by now, so logoutStatus holds this attempt's result.
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {
                // Clearing the flag on the shared first member marks the session as ended for
                // other screens that read it.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent i = new Intent(ViewSearchMapActivity.this, DemoActivity.class);
                i.putExtra("from", "fromapp");
                // CLEAR_TOP removes activities above an existing DemoActivity instance in the
                // task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // finishAffinity exists from API 16, so older devices only finish this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }

            } else {
                // Shows the server's errormessage text, or Error when none was found.
                Toast.makeText(ViewSearchMapActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
