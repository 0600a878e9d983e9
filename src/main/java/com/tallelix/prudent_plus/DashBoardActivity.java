/*
 * Shows the home grid of the member app, where each tile starts MainActivity_new with an integer
 * position extra that selects a section, or starts PolicyActivity for the policy list. Every
 * outgoing intent carries from=fromprudent, the same value onCreate demands of its own launch. The
 * first entry of the static MemberRecord.allMembers list is shared state: onCreate marks it
 * verified and a successful logout marks it unverified. Logout runs as a confirm dialog, then
 * LogoutTask, whose background step performLogout sends a SOAP request and stores a status string.
 * onPostExecute reads that status on the main thread and either leaves for DemoActivity or shows
 * it in a toast.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.PolicyActivity;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity
{
    TextView networkHospitalLabel, supportLabel, downloadLabel, myClaimsLabel,
            myPolicyLabel, ecardsLabel, myProfileLabel,  searchHspLabel,
            helpCenterLabel, documentLabel, aboutMarshLabel;
    /**
     * Filled from the first member by performLogout just before the logout request is built, so
     * the empty initial values are never the ones sent.
     */
    String policyHolderId = "", clientId = "", accessToken = "";
    ImageView alertButton, logoutButton;
    /**
     * Outcome of the last logout call: the literal SUCCESS, the server's errormessage text, or
     * Error. performLogout writes it on the background thread and LogoutTask.onPostExecute reads
     * it afterwards.
     */
    String logoutStatus;
    /**
     * Raw logout response body, read by the debug log and the parsing inside performLogout.
     */
    String logoutResponse;
    /**
     * Generated fresh for each logout and sent as the Key request parameter.
     */
    String sessionKey;
    String extraValue1="",extraValue2="",extraValue3="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Launch gate: unless the from extra equals fromprudent, ignoring case, the whole process
        // exits rather than just this screen. Because getString falls back to the empty string, a
        // missing from key also exits.
        if(getIntent().getExtras().getString("from","").equalsIgnoreCase("fromprudent"))
        {}
        else{
            System.exit(0);
        }

        // Entering the dashboard marks the first member verified; with no members loaded the
        // activity finishes instead. finish() only schedules teardown, so initViews below still
        // runs in that case.
        if(MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0)
            {
                MemberRecord.allMembers.get(0).setVerified(true);
            }
            else
                {

                    finish();

                    }



        initViews();


    }

    private void initViews()
    {

        // One typeface from the assets folder is applied to all eleven text labels below; the two
        // image buttons take none. createFromAsset throws if the file is absent, so the path must
        // match the packaged font.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"font/bahnschrift_0.ttf");
        networkHospitalLabel = (TextView)findViewById(R.id.tvNetworkHospital);
        supportLabel = (TextView)findViewById(R.id.tvSupport);
        downloadLabel = (TextView)findViewById(R.id.tvDownload);
        myClaimsLabel = (TextView)findViewById(R.id.tvMyClaims);
        myPolicyLabel = (TextView)findViewById(R.id.tvMyPolicy);
        ecardsLabel = (TextView)findViewById(R.id.tvEcards);

        myProfileLabel = (TextView)findViewById(R.id.tvMyProfile);
        searchHspLabel = (TextView)findViewById(R.id.tvSearchHsp);

        helpCenterLabel = (TextView)findViewById(R.id.tvHelpCenter);
        documentLabel = (TextView)findViewById(R.id.tvDocument);
        aboutMarshLabel = (TextView)findViewById(R.id.tvAboutMarsh);
        alertButton = (ImageView)findViewById(R.id.ibAlert);
        logoutButton = (ImageView)findViewById(R.id.ibLogOut);


        networkHospitalLabel.setTypeface(typeface);
        supportLabel.setTypeface(typeface);
        downloadLabel.setTypeface(typeface);
        myClaimsLabel.setTypeface(typeface);
        myPolicyLabel.setTypeface(typeface);
        ecardsLabel.setTypeface(typeface);

        myProfileLabel.setTypeface(typeface);
        searchHspLabel.setTypeface(typeface);

        helpCenterLabel.setTypeface(typeface);
        documentLabel.setTypeface(typeface);
        aboutMarshLabel.setTypeface(typeface);

        // Alerts open MainActivity_new at position 11.
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Bundle bundle = new Bundle();
                bundle.putInt("position", 11);
                Intent alerts = new Intent(DashBoardActivity.this,MainActivity_new.class);
                alerts.putExtra("position", 11);
                alerts.putExtra("from","fromprudent");
                startActivity(alerts);
                finish();

            }
        });

        // The click only opens the confirmation dialog; no request is sent until the user
        // confirms.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Opens MainActivity_new at position 3 and finishes the dashboard, removing it from the back
     * stack. It has the public, single-View signature that an android:onClick layout attribute
     * calls, as do the other OnClick methods. Across these handlers the positions run from 0 to
     * 11, with no handler using 7 and 11 shared by the alert button and OnClickAboutMarsh.
     */
    public void OnClickNetworkHospital(View view)
    {

            Bundle bundle = new Bundle();
            bundle.putInt("position", 3);
            Intent network = new Intent(this, MainActivity_new.class);
            network.putExtra("position", 3);
            network.putExtra("from", "fromprudent");
            startActivity(network);
            finish();

    }

    public void OnClickSupport(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 5);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 5);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }

    public void OnClickDownloads(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 4);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 4);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }

    public void OnClicksEcards(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 2);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 2);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }

    public void OnClickMyPolicy(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 0);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }

    public void OnClickMyClaims(View view)
    {


        Bundle bundle = new Bundle();
        bundle.putInt("position", 1);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 1);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();


    }

    public void OnClickMyProfile(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 6);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtra("position", 6);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }

    public void OnClickHelpCenter(View view)
    {


        // For this handler and the three below it, the position reaches the intent through the
        // bundle copied in by putExtras, so the bundle's value is what MainActivity_new receives.
        Bundle bundle = new Bundle();
        bundle.putInt("position", 8);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtras(bundle);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();

    }

    /**
     * Unlike the other tiles, this opens PolicyActivity with position 0 and isBack=true and does
     * not finish, so the dashboard stays beneath it on the back stack.
     */
    public void OnClickPolicyList(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putBoolean("isBack",true);
        Intent fetchrecords = new Intent(this,PolicyActivity.class);
        fetchrecords.putExtra("from","fromprudent");
        fetchrecords.putExtras(bundle);
        startActivity(fetchrecords);


    }

    public void OnClickSearchHsp(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 9);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtras(bundle);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }


    public void OnClickDocumentChecklist(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 10);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtras(bundle);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();
    }


    public void OnClickAboutMarsh(View view)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("position", 11);
        Intent network = new Intent(this, MainActivity_new.class);
        network.putExtras(bundle);
        network.putExtra("from", "fromprudent");
        startActivity(network);
        finish();

    }


    @Override
    public void onBackPressed()
    {
       // Back closes this activity together with every activity below it in the task that shares
       // its affinity, instead of returning to an earlier screen.
       finishAffinity();
    }


    public void showLogoutDialog()
    {
        try {

            new AlertDialog.Builder(this).
                    setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming checks connectivity first; when offline, only a toast
                            // appears and no request is made.
                            if(AppUtils.isNetworkAvailable(DashBoardActivity.this))
                            {
                                new LogoutTask().execute();
                            }
                            else
                            {
                                Toast.makeText(DashBoardActivity.this,"NO INTERNET CONNECTION",Toast.LENGTH_SHORT).show();
                            }



                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })

                    .show();
        } catch (Exception e) {

        }
    }

    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        /**
         * Built together with the task, shown in onPreExecute and dismissed in onPostExecute;
         * touching outside it does not close it, so the user waits for the call.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(DashBoardActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Runs off the main thread; the result is left in logoutStatus rather than returned,
            // and AsyncTask runs onPostExecute only after this returns.
            performLogout();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog.isShowing()) { // if dialog showing than dismiss the dialog
                progressDialog.dismiss();
            }


            // SUCCESS is the literal performLogout writes on success; any other value is the text
            // the toast below shows.
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {
                MemberRecord.allMembers.get(0).setVerified(false);


                // DemoActivity starts with CLEAR_TOP before this activity goes. On API 16 and
                // later, finishAffinity also closes every activity below this one that shares its
                // affinity; older versions lack that call and only finish this one.
                Intent logout = new Intent(DashBoardActivity.this,DemoActivity.class);
                logout.putExtra("from","fromprudent");
                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(logout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    finishAffinity();
                } else {
                    finish();
                }


            } else {
                Toast.makeText(DashBoardActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the values from getPolicyHolderId, getClientId and getAccessToken of the first member as
     * polHolderID, ClientId and AccesstokenId.
     */
    private void performLogout() {
        try {

            // Two keys are generated: sessionKey travels in the request as Key, while visitAppKey
            // is handed to the SoapClient constructor. IMEINO is sent as an empty string.
            sessionKey= AppUtils.generateKey();
            // Reads the first member directly; a null list or an empty one throws, and the catch
            // below turns either into status Error.
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();

            // The inner JSON carries the three member values under polHolderID, ClientId and
            // AccesstokenId. Concatenating with an empty string turns a null value into the text
            // null rather than failing.
            String JsonString = "" + AppUtils.buildJson(
                    new String[]{"polHolderID", "ClientId","AccesstokenId"},
                    new String[]{"" + policyHolderId, "" + clientId, "" +accessToken}
            );


            String visitAppKey = AppUtils.generateKey();
            String[] paramName = {"JSonString", "Key", "IMEINO"};
            String[] paramValue = {"" + JsonString, sessionKey, ""};
            String methodName = "EmployeeLogoutDetails";
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = methodName;
            serviceRequest.paramNames = paramName;
            serviceRequest.paramValues = paramValue;
            serviceRequest.requestType = 0;

            SoapClient visitClient = new SoapClient(visitAppKey);
            logoutResponse = visitClient.callService(serviceRequest);


            // The full response is logged at error level only when DemoActivity.debugFlag equals
            // true, ignoring case.
            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
            {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }

            // Success is detected by a case-sensitive substring search on the raw text. The body
            // is still parsed and requeststatus[0] is read, so a body that contains Success but is
            // not JSON with a non-empty requeststatus array ends in the catch with status Error.
            if (logoutResponse.contains("Success")) {
                JSONObject logoutobject = new JSONObject(logoutResponse);
                JSONArray jsonArrayReq = logoutobject.getJSONArray("requeststatus");
                JSONObject object = jsonArrayReq.getJSONObject(0);
                logoutStatus = "SUCCESS";

            } else {
                // Otherwise the errormessage of the first requeststatus entry becomes the status.
                // If the body has no errormessage, the status is "Error".
                JSONObject errorObject = new JSONObject(logoutResponse);

                // The test searches the whole serialized object, so when errormessage appears
                // somewhere other than requeststatus[0], the getters below throw and the catch
                // sets Error.
                if(errorObject.toString().contains("errormessage"))
                {
                    JSONArray jsonErrorArr = errorObject.getJSONArray("requeststatus");
                    JSONObject errobject = jsonErrorArr.getJSONObject(0);
                    String errormessage = errobject.getString("errormessage");
                    logoutStatus = errormessage;
                }
                else
                {
                    logoutStatus = "Error";
                }
            }


        } catch (Exception e)
        {
            // Any failure in building, sending or parsing, including a null response, leaves
            // logoutStatus as Error. Every path through this method therefore assigns a non-null
            // status for onPostExecute to compare.
            e.printStackTrace();
            logoutStatus = "Error";
        }
    }
}
