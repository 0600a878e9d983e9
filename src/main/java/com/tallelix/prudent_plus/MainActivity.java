/*
 * Main screen that hosts drawer navigation and logout. Drawer selections, the alert icon and an
 * incoming "position" extra all go through showFragment, which either swaps a fragment and toolbar
 * title and icon, or for position 0 starts PolicyActivity. The activity needs a "from" extra equal
 * to "fromprudent" and reads "strotpconfigurable" from "PinLockPrefs" to set up its menu. Logout
 * goes from confirmLogout to LogoutTask, whose background step logoutRequest sends
 * "EmployeeLogoutDetails" with credentials from MemberRecord.allMembers.get(0) and leaves the
 * outcome in logoutStatus for onPostExecute. A back press opens MainActivity_new at position 12.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.enrollment.PolicyActivity;
import com.tallelix.prudent_plus.fragment.AboutPrudentFragment;
import com.tallelix.prudent_plus.fragment.AlertNotificationFragment;
import com.tallelix.prudent_plus.fragment.ClaimsFragment;
import com.tallelix.prudent_plus.fragment.DocumentChecklistFragment;
import com.tallelix.prudent_plus.fragment.DownloadListFragment;
import com.tallelix.prudent_plus.fragment.EcardFragment;
import com.tallelix.prudent_plus.fragment.FragmentDrawer;
import com.tallelix.prudent_plus.fragment.HelpCenterFragment;
import com.tallelix.prudent_plus.fragment.HospitalSearchFragment;
import com.tallelix.prudent_plus.fragment.HospitalSearchFragment2;
import com.tallelix.prudent_plus.fragment.MyPolicyFragment;
import com.tallelix.prudent_plus.fragment.ProfileFragment;
import com.tallelix.prudent_plus.fragment.SupportFragment;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.network.SoapClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerItemSelectedListener
{
    private static String TAG = MainActivity.class.getSimpleName();
    private Toolbar toolbar;
    private FragmentDrawer drawerFragment;
    /**
     * polHolderId, clientId and accessToken are copied from the first member record at logout
     * time; response holds the raw logout reply.
     */
    String otpConfigurable="",polHolderId="",clientId="",accessToken="",requestJson="",statusMessage="",errorMessage="",response;
    /**
     * logoutStatus is written on the background thread and read in LogoutTask.onPostExecute;
     * deviceKey is regenerated for each logout request.
     */
    String logoutStatus,deviceKey;
    /**
     * Defaults to 0, so a launch without a "position" extra starts the policy screen.
     */
    int selectedPosition = 0;
    ImageView alertIcon,logoutIcon,toolbarIcon;
    TextView toolbarTitle;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("PinLockPrefs", MODE_PRIVATE);
        // Value saved by LoginViaOTPActivity from the server's QuickAccessFlg; "Y" makes the app
        // security menu item visible.
        otpConfigurable = ""+prefs.getString("strotpconfigurable","");


        // The activity must be started with extras; a missing or different "from" value falls to
        // the empty default and ends the whole process through System.exit.
        Bundle bundle = getIntent().getExtras();
        String bb = bundle.getString("from", "");

        if(bb.equalsIgnoreCase("fromprudent")) {

        }else {
            System.exit(0);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarIcon = (ImageView) findViewById(R.id.toolBarIcon);
        alertIcon = (ImageView) findViewById(R.id.ivAlert);
        logoutIcon = (ImageView) findViewById(R.id.ivLogOut);

        // The logout icon is hidden, but logout stays reachable through the options menu item.
        logoutIcon.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Find our drawer view
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(
                R.id.fragment_navigation_drawer);

        // Setup drawer view
        drawerFragment.setupDrawer(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar
        );
        // Drawer selections come back through onItemSelected.
        drawerFragment.setOnItemSelectedListener((FragmentDrawer.DrawerItemSelectedListener) this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // getInt returns 0 when "position" is absent.
            selectedPosition = extras.getInt("position");
        }

         showFragment(selectedPosition);
           alertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens position 12, the alerts screen.
                    showFragment(12);

                }
            });
        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        MenuItem nav_app_security = menu.findItem(R.id.nav_App_security);
        MenuItem nav_logout = menu.findItem(R.id.nav_Log_Out);
        // Logout is visible in both branches; only app security depends on the flag.
        if(otpConfigurable.equalsIgnoreCase("Y")){
            nav_app_security.setVisible(true);
            nav_logout.setVisible(true);
        }else{
            nav_app_security.setVisible(false);
            nav_logout.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

         int id = item.getItemId();

        // Both checks run independently, and every selection is still passed to the superclass.
        if (id == R.id.nav_App_security) {
            Intent intent = new Intent(getApplicationContext(),PinActivity.class);
            intent.putExtra("from","fromprudent");
            startActivity(intent);
        }
        if (id == R.id.nav_Log_Out) {
         confirmLogout();
         }

        return super.onOptionsItemSelected(item);
    }

    // Called by the drawer fragment when a menu item is selected.
    @Override
    public void onItemSelected(View view, int position) {
        showFragment(position);
    }
    /**
     * Positions 1 to 12 replace the fragment in container_body; position 0 starts an activity and
     * returns early; any other value leaves the screen unchanged. The alert icon is visible on
     * every position except 12, the alerts screen itself.
     */
    private void showFragment(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        switch (position) {

            case 0:

                l_showPolicyScreen();

                return;
            case 1:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new MyPolicyFragment();
                title = getString(R.string.title_mypolicy);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_mypolicy));
                break;
            case 2:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new ClaimsFragment();
                title = getString(R.string.title_myclaims);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_myclaim));
                break;
            case 3:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new EcardFragment();
                title = getString(R.string.title_ecard);
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_myecard));
                break;
            case 4:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new HospitalSearchFragment();
                title = "Network Hospitals";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_networkhospital));
                break;
            case 5:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new DownloadListFragment();
                title = "Download";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_downloads));
                break;

            case 6:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new SupportFragment();
                title = "Ask Me";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_supportic));
                break;

            case 7:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new ProfileFragment();
                title = "My Profile";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_myprofile));
                break;
            case 8:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new HelpCenterFragment();
                title = "Contact Us";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_contactus));
                break;
            case 9:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new HospitalSearchFragment2();
                title = "Nearby Hospitals";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_nearbyhospital));
                break;

            case 10:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new DocumentChecklistFragment();
                title = "Document Checklist";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_doccheklist));
                break;
            case 11:
                alertIcon.setVisibility(View.VISIBLE);
                fragment = new AboutPrudentFragment();
                title = "About Northwind";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_aboutmarsh));
                break;
            case 12:
                alertIcon.setVisibility(View.GONE);
                fragment = new AlertNotificationFragment();
                title = "Alerts";
                toolbarTitle.setText(title);
                toolbarIcon.setImageDrawable(getResources().getDrawable(R.mipmap.menu_alert));
                break;


            default:
                break;
        }

        // fragment is null only for positions outside 1 to 12, where neither the title nor the
        // container changes.
        if (fragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, fragment);
            // No back stack entry is added, so each replace discards the previous fragment.
            transaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle(title);
            toolbarTitle.setText(title);
        }
    }

    // Position 0 opens the policy screen instead of a fragment
    private void l_showPolicyScreen() {
        alertIcon.setVisibility(View.VISIBLE);

        Bundle mBundle = new Bundle();
        // PolicyActivity receives isBack set to true along with the same "from" extra this
        // activity requires.
        mBundle.putBoolean("isBack", true);

        Intent intent = new Intent(getApplicationContext(),PolicyActivity.class);
        intent.putExtra("from","fromprudent");
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this activity first, then MainActivity_new is opened on position
        // 12, the alerts entry.
        super.onBackPressed();

        Bundle mBundle=new Bundle();
        mBundle.putInt("Position", 12);


        Intent intent = new Intent(getApplicationContext(),MainActivity_new.class);
        intent.putExtra("from","fromprudent");
        intent.putExtra("position",12);
        startActivity(intent);
        finish();

    }

    /**
     * The confirmation dialog only starts a logout on Yes; any exception while building it is
     * ignored.
     */
    public void confirmLogout() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setMessage("Do you want to logout ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Connectivity is checked when Yes is tapped, not when the dialog
                            // opens.
                            if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                                new LogoutTask().execute();
                            } else {
                                Toast.makeText(MainActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }catch (Exception e){}
    }
    private class LogoutTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        @Override
        protected Object doInBackground(Object... arg0) {
            logoutRequest();
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // logoutRequest assigns logoutStatus on every path, so it is not null here.
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {
                // The first record is marked unverified before leaving.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(MainActivity.this,DemoActivity.class);
                intent.putExtra("from","fromprudent");
                // CLEAR_TOP together with finishAffinity, available from API 16, removes the
                // activities below DemoActivity; older versions finish only this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                // On failure the toast shows the server's errormessage or "Error".
                Toast.makeText(MainActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs MemberRecord.allMembers to hold at least one record; an empty list throws from get(0)
     * and the catch sets logoutStatus to "Error".
     */
    private void logoutRequest() {
        try {

            deviceKey = AppUtils.generateKey();
            polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            // Values pair by index with polHolderID, ClientId and AccesstokenId.
            String in[] = {"" + polHolderId, "" + clientId, "" + accessToken};
            String[] webFieldArray = {"polHolderID", "ClientId", "AccesstokenId"};

            String requestString = "" + AppUtils.buildJson(webFieldArray, in);
            String strUrl = AppUtils.getServiceUrl(MainActivity.this);
            String parameterNames[] = {"JSonString", "Key", "IMEINO"};
            // The IMEINO parameter is sent empty for logout.
            String args[] = {"" + requestString, deviceKey, ""};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "EmployeeLogoutDetails";
            request.paramNames = parameterNames;
            request.paramValues = args;
            request.requestType = 0;
            SoapClient client = new SoapClient(strUrl);
            response = client.callService(request);

            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("TEST", "Logout Decrypted Response : " + response);

            // Success is a plain substring test on the raw reply, which must still parse as JSON
            // with a "requeststatus" array: {"requeststatus":[{"status":"Success"}]} gives
            // SUCCESS. A null reply throws here and ends in "Error".
            if (response.contains("Success"))
            {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("requeststatus");
                JSONObject mObj = array.getJSONObject(0);
                logoutStatus = "SUCCESS";

            } else {
                JSONObject object = new JSONObject(response);
                // A reply with neither "Success" nor "errormessage" sets logoutStatus to "Error".
                if (object.toString().contains("errormessage")) {
                    JSONArray array = object.getJSONArray("requeststatus");
                    JSONObject mObj = array.getJSONObject(0);
                    // Message comes from the first element of "requeststatus" and is shown as the
                    // toast text.
                    logoutStatus = mObj.getString("errormessage");
                } else {
                    logoutStatus = "Error";
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            logoutStatus = "Error";
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        // The member list is saved as a Serializable under key "test" inside a nested bundle
        // stored as "user"; this requires the list and its records to be serializable.
        bundle.putSerializable("test", MemberRecord.allMembers);
        outState.putBundle("user", bundle);
    }


}
