/*
 * Shows a terms text in a WebView, either HTML handed in through the intent or text fetched from a
 * SOAP service, and offers a logout that ends the session on the server. onCreate reads
 * credentials and flags from the intent, then either loads the passed HTML or starts
 * TermsDisclaimerTask. That task's worker step, fetchDisclaimer, fills the shared fields status,
 * response and disclaimer, and its onPostExecute reads them. Logout works the same way: a confirm
 * dialog starts TermsLogoutTask, whose worker step requestLogout sets status for onPostExecute to
 * act on. Results pass only through these activity fields, so each UI step relies on its worker
 * step having written them first.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermOfUseActivity extends AppCompatActivity {

    /**
     * These defaults are kept only when the intent has no extras at all; otherwise onCreate
     * replaces them with the extras, or with empty strings when a key is missing.
     */
    String clientId = "15";
    String policyHolderId = "181";
    String accessToken = "ACCESS_TOKEN_PLACEHOLDER";
    /**
     * Sent as the value of the problemloging JSON key when fetching the problem-logging terms.
     */
    String problemLogging = "problemloging";
    /**
     * Holds the Problems extra; only the exact, case-sensitive value Problems switches
     * fetchDisclaimer to the problem-logging service method.
     */
    String problemsFlag;
    ImageView toolBarIcon,alertIcon;
    ImageView logOutIcon,backIcon;
    TextView toolBarTitle,errorText;
    String clientCode = "";
    WebView detailsView;
    private Toolbar toolbar;
    /**
     * The worker steps write response, status and disclaimer, and the tasks' onPostExecute reads
     * them; fetchDisclaimer clears response, errorMessage and status before each fetch.
     */
    String response = "";
    String errorMessage = "";
    String status = "";
    String disclaimer;
    String imeiNo;
    String deviceKey;
    ServiceRequest request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_use);
        Bundle bundleReceive = getIntent().getExtras();
        String sTransToDept = bundleReceive.getString("from", "");
        // A launch whose from extra is not fromprudent, compared ignoring case, ends the whole
        // process, not just this activity.
        if (!sTransToDept.equalsIgnoreCase("fromprudent")) {
            System.exit(0);
        }

        // requestLogout generates a fresh key before each logout call, while fetchDisclaimer sends
        // the fixed SERVICE_KEY instead.
        deviceKey = AppUtils.generateKey();
        Typeface.createFromAsset(getAssets(), "font/Proxima Nova Alt Regular.otf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backIcon=(ImageView)findViewById(R.id.btnBack);
        alertIcon=(ImageView)findViewById(R.id.ivAlert);
        logOutIcon=(ImageView)findViewById(R.id.ivLogOut);
        toolBarTitle=(TextView)findViewById(R.id.toolBarTitle);
        toolBarIcon=(ImageView)findViewById(R.id.toolBarIcon);
        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);
        logOutIcon.setVisibility(View.VISIBLE);
        toolBarTitle.setText("Terms of Use");
        toolBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_myprofile));
        // A key missing from the extras yields an empty string, so credentials become empty rather
        // than keeping the defaults above.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            clientId = bundle.getString("ClientId", "");
            policyHolderId = bundle.getString("Polholderid", "");
            accessToken = bundle.getString("AccessToken", "");
            problemsFlag=bundle.getString("Problems","");
            imeiNo = bundle.getString("strImeiNo", "");
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorText=(TextView)findViewById(R.id.tvError);
        detailsView=(WebView)findViewById(R.id.wvDeatils);

        // Terms the caller has fetched already (the profile screens pass them as "Pdfpath") are
        // shown as they are. Otherwise the fetch starts only with a connection; without one the
        // WebView stays empty and only the message shows.
        if (!bundle.getString("Pdfpath", "").isEmpty()) {
            // With a null base URL the WebView uses about:blank as the base for the passed HTML.
            detailsView.loadDataWithBaseURL(null, bundle.getString("Pdfpath"), "text/html", "UTF-8", null);
        } else if(AppUtils.isNetworkAvailable(TermOfUseActivity.this)){
            TermsDisclaimerTask termsDisclaimerTask=new TermsDisclaimerTask();
            termsDisclaimerTask.execute();
        }else{
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("No Internet Connection.");
        }

        logOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });



    }

    /**
     * Only Yes with a connection starts the logout request; without one a toast appears and the
     * session is left as it is. Any exception while building the dialog is swallowed.
     */
    public void logout(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setMessage("Do you want to logout ?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(AppUtils.isNetworkAvailable(TermOfUseActivity.this)){
                                TermsLogoutTask session=new TermsLogoutTask();
                                session.execute();
                            }
                            else
                            {
                                Toast.makeText(TermOfUseActivity.this,"NO INTERNET CONNECTION",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }
    /**
     * Runs on the worker thread. It takes credentials from the first MemberRecord entry, not from
     * the intent, and overwrites the fields. It sets status to "SUCCESS", to the server's
     * errormessage, or to "Error" on any exception. If the reply has neither "Success" nor
     * "errormessage", status becomes "Error".
     */
    private void requestLogout() {
        try {
            deviceKey = AppUtils.generateKey();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientCode = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            String jsonString = "";
            // buildJson takes parallel name and value arrays, so the order of the two arrays must
            // match; the "" + prefix turns a null credential into the text null.
            jsonString = jsonString
                    + AppUtils.buildJson(new String[]{"polHolderID", "ClientId", "AccesstokenId"},
                    new String[]{"" + policyHolderId, "" + clientCode, "" + accessToken});


            String serverURL = AppUtils.getServiceUrl(this);
            String methodName = "EmployeeLogoutDetails";
            String[] ParamArray = new String[]{"JSonString", "Key", "IMEINO"};
            // IMEINO is sent empty for logout.
            String[] ValueArray = new String[]{"" + jsonString, deviceKey,""};
            ServiceRequest request = new ServiceRequest();
            request.methodName = methodName;
            request.paramNames = ParamArray;
            request.paramValues = ValueArray;
            request.requestType = 0;
            SoapClient androidHttpTransport = new SoapClient(serverURL);
            response = androidHttpTransport.callService(request);


            // The raw reply is logged only when the debug flag reads true, ignoring case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + response);

            }
            JSONArray obj;
            // Success anywhere in the reply text counts, but the reply must still parse as JSON
            // with a non-empty requeststatus array, or the getters throw and status ends as Error.
            if (response.contains("Success")) {
                JSONObject json = new JSONObject(response);
                obj = json.getJSONArray("requeststatus");
                obj.getJSONObject(0);
                status = "SUCCESS";
            } else {
                JSONObject json = new JSONObject(response);
                // Example: {"requeststatus":[{"errormessage":"Session TimeOut"}]} sets status to
                // Session TimeOut, which onPostExecute then shows as a toast.
                if (json.toString().contains("errormessage")) {
                    obj = json.getJSONArray("requeststatus");
                    status = obj.getJSONObject(0).getString("errormessage");
                } else {
                    status = "Error";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            status = "Error";
        }
    }

    /**
     * Runs requestLogout off the UI thread behind a progress dialog that touches outside do not
     * cancel; onPostExecute acts on the status left behind.
     */
    private class TermsLogoutTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(TermOfUseActivity.this);

        // can use UI thread here


        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();


        }

        // automatically done on worker thread (separate from UI thread)
        protected Object doInBackground(Object... args) {
            requestLogout();
            return null;
        }

        // can use UI thread here
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (status.equalsIgnoreCase("SUCCESS")) {
                // On success the first member is marked unverified and DemoActivity starts with
                // from set to fromprudent, the value this screen also requires. The task is then
                // closed: finishAffinity on API 16 and above, only this activity below that.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent i1 = new Intent(TermOfUseActivity.this, DemoActivity.class);
                i1.putExtra("from", "fromprudent");
                i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    finish();
                }

            } else
                Toast.makeText(TermOfUseActivity.this, status, Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Builds one of two SOAP requests, calls the service and leaves the outcome in fields. status
     * becomes SUCCESS with disclaimer holding the decoded HTML, or Failed with response set to the
     * server's errormessage, to Error after an exception, or left as the raw reply on a network
     * failure. The method returns response, but TermsDisclaimerTask reads the fields.
     */
    public String fetchDisclaimer() {
        errorMessage = "";
        response = "";
        status = "";
        try {
            String serverURL = "";
            String methodName = "";
            String[] ParamArray;
            String[] ValueArray;
            String jsonString = "";
            // If the request came from Problem Logging
            if (problemsFlag.equals("Problems")) {
                jsonString = AppUtils.buildJson(new String[]{"problemloging"},
                        new String[]{"" + problemLogging});
                serverURL = AppUtils.getServiceUrl(this);
                methodName = "GetTermsNconditionsProbLogging";
                ParamArray = new String[]{"JsonString", "Key", "IMEINO"};
                // Problem-logging requests send the fixed SERVICE_KEY and the IMEI passed in the
                // intent.
                ValueArray = new String[]{"" + jsonString, AppConstants.SERVICE_KEY, imeiNo};
                request = new ServiceRequest();
                request.methodName = methodName;
                request.paramNames = ParamArray;
                request.paramValues = ValueArray;
                request.requestType = 0;
                // If not from Problem Logging
            } else {
                jsonString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId"},
                        new String[]{"" + clientId, "" + policyHolderId, accessToken});
                serverURL = AppUtils.getServiceUrl(this);
                methodName = "GetDisclaimer";
                ParamArray = new String[]{"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
                // The disclaimer request sends ClientId and polHolderID twice, inside the JSON and
                // as separate SOAP parameters, and sends IMEINO empty.
                ValueArray = new String[]{"" + jsonString, "" + clientId, "" + policyHolderId, AppConstants.SERVICE_KEY, ""};
                request = new ServiceRequest();
                request.methodName = methodName;
                request.paramNames = ParamArray;
                request.paramValues = ValueArray;
                request.requestType = 0;
            }
            response = new SoapClient(serverURL).callService(request);
            if (response== null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {
                JSONObject json = new JSONObject(response);
                JSONArray jSONArray;
                // A requeststatus key marks an error reply whatever other keys it has. Its first
                // errormessage replaces response so onPostExecute can match session errors by
                // their text.
                if (json.has("requeststatus")) {
                    jSONArray = json.getJSONArray("requeststatus");
                    status = "Failed";
                    response = jSONArray.getJSONObject(0).getString("errormessage");
                } else {
                    disclaimer = json.getString("disclaimer");
                    // The disclaimer value is Base64 of UTF-8 HTML; invalid Base64 makes decode
                    // throw IllegalArgumentException, which the generic catch turns into Failed.
                    byte[] data = Base64.decode(disclaimer, Base64.DEFAULT);
                    disclaimer = new String(data, "UTF-8");
                    status = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error";
        } catch (Exception e2) {
            status = "Failed";
            response = "Error";
            e2.printStackTrace();
        }
        return response;
    }

    /**
     * Fetches the terms through fetchDisclaimer off the UI thread, then shows them, sends the user
     * to login, or shows the error text.
     */
    public class TermsDisclaimerTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog = new ProgressDialog(TermOfUseActivity.this);

        // can use UI thread here

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.show();
            this.progressDialog.setCanceledOnTouchOutside(false);
        }

        protected Void doInBackground(Void... args) {
            fetchDisclaimer();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();

            // On success, response still holds the raw JSON reply, so the non-empty test passes
            // for any reply that parsed.
            if (status.equalsIgnoreCase("SUCCESS")&& !response.equalsIgnoreCase("")) {

                detailsView.loadDataWithBaseURL(null,
                        "" + disclaimer, "text/html", "UTF-8", null);

            } else {
                // Only exact matches on these two server messages end the session: the member is
                // unverified and LoginActivity opens with the message and isSessionTimout set to
                // true. Any other failure text, such as Network Error or Error, appears in the
                // error label below the empty WebView.
                if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intentz = new Intent(TermOfUseActivity.this, LoginActivity.class);
                    intentz.putExtra("from", "fromprudent");
                    intentz.putExtra("isSessionTimout", true);
                    intentz.putExtra("msg", response);
                    intentz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentz);
                    finish();

                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(""+ response);
                }
            }
        }
    }
}
