/*
 * Runs the signed-in member's main screen: a navigation drawer, a toolbar with an alert icon and
 * an options menu, and one container whose fragment is swapped for each page. Pages are picked by
 * an integer id. The launch intent's "position" extra, the alert icon and most drawer items each
 * choose one, and showPage or the drawer listener then replaces the fragment and sets the toolbar
 * title. The chosen id is kept in position, which onBackPressed uses either to close the task from
 * the dashboard (id 12) or to relaunch this activity on the dashboard. Logout runs from a
 * confirmation dialog through LogoutTask, which calls callLogoutApi off the main thread and then
 * opens DemoActivity or shows the server's message. Member data comes from the static
 * MemberRecord.allMembers list, whose first entry supplies the menu flags and the logout
 * credentials.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.fragment.AboutPrudentFragment;
import com.tallelix.prudent_plus.fragment.AlertNotificationFragment;
import com.tallelix.prudent_plus.fragment.ChangePasswordFragment;
import com.tallelix.prudent_plus.fragment.ClaimsFragment;
import com.tallelix.prudent_plus.fragment.DocumentChecklistFragment;
import com.tallelix.prudent_plus.fragment.DownloadFragment;
import com.tallelix.prudent_plus.fragment.DownloadListFragment;
import com.tallelix.prudent_plus.fragment.EcardFragment;
import com.tallelix.prudent_plus.fragment.HelpCenterFragment;
import com.tallelix.prudent_plus.fragment.HospitalSearchFragment;
import com.tallelix.prudent_plus.fragment.HospitalSearchFragment2;
import com.tallelix.prudent_plus.fragment.MyPolicyFragment;
import com.tallelix.prudent_plus.fragment.PolicyDetailsFragment;
import com.tallelix.prudent_plus.fragment.ProfileFragment;
import com.tallelix.prudent_plus.fragment.SupportFragment;
import com.tallelix.prudent_plus.enrollment.nominee.NomineeFragment;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each page change is a replace on R.id.main_container_wrapper with no back-stack entry, so the
 * fragment manager holds no page history. Back navigation is driven by the position field instead.
 */
public class MainActivity_new extends AppCompatActivity {


    /**
     * Assigned in onCreate before any page is shown. Every page switch in this class commits
     * through it.
     */
    private FragmentManager fragmentManager;
    private Fragment actionBar = null;
    ImageView logoutIcon;
    ImageView backButton;
    RelativeLayout headerLayout;
    TextView profileNameView;
    TextView profileIdView;
    TextView titleView;
    ImageView alertIcon;
    String title;
    SharedPreferences prefs;
    /**
     * Copy of the "strotpconfigurable" preference, read once in onCreate. The "" + prefix there
     * keeps it non-null, so onCreateOptionsMenu can call equalsIgnoreCase on it without a check.
     */
    String pinLockConfig="";
    /**
     * Id of the page last chosen, using the same numbering as showPage (12 is the dashboard). It
     * is set from the intent, the alert icon and drawer items, and onBackPressed reads it.
     */
    int position;
    /**
     * These three are filled by callLogoutApi from the first member record just before they are
     * sent, so they hold values only after a logout attempt.
     */
    String policyHolderId = "";
    String clientId = "";
    String accessToken = "";
    String spareText1 = "";
    String spareText2 = "";
    String spareText3 = "";
    /**
     * Written on the AsyncTask worker thread by callLogoutApi and read on the main thread in
     * onPostExecute. AsyncTask runs onPostExecute only after doInBackground returns, which orders
     * the write before the read.
     */
    String logoutStatus;
    /**
     * Raw reply text of the last logout call. callLogoutApi parses it as JSON.
     */
    String response;
    /**
     * New value from AppUtils.generateKey on each logout call, sent as the "Key" parameter.
     */
    String sessionKey;
    MemberRecord userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_main1);


        Bundle extras = getIntent().getExtras();
        String fromPrudet;
        // The check applies only when the intent has extras: if "from" is missing or differs from
        // "fromprudent" (ignoring case), the whole process exits. An intent with no extras skips
        // the check. Every intent built in this class sets this extra, so its own relaunches pass.
        if (extras != null) {
             fromPrudet= extras.getString("from","");
            if(!fromPrudet.equalsIgnoreCase("fromprudent"))  {
                System.exit(0);
            }
        }
        prefs = this.getSharedPreferences("PinLockPrefs", Context.MODE_PRIVATE);
        // Stored for onCreateOptionsMenu, which the framework calls after onCreate. "Y" there
        // shows the app-security item.
        pinLockConfig = "" + prefs.getString("strotpconfigurable", "");
        // Locks the screen to portrait, so the activity is not recreated on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, so tapping it opens or
        // closes the drawer. syncState makes the icon match the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Loaded from the app's assets. Only the two drawer-header text views below use it.
        Typeface custombold = Typeface.createFromAsset(getAssets(), "font/bahnschrift_0.ttf");

        fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction();


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        userData = new MemberRecord();

        try {
            // Both menu flags come from the first member record. A getDownloadFormFlag value of "false" hides
            // the Download item, and a getNominationFlag value of "false" hides menu_AddGpaGtl, both
            // ignoring case. Any other text shows the item. With an empty list or a null value,
            // the exception is swallowed, and any item not yet set keeps the visibility the menu
            // layout gives it.
            String downloadFlag = MemberRecord.allMembers.get(0).getDownloadFormFlag();
            String addGpaFlag = MemberRecord.allMembers.get(0).getNominationFlag();
            if (downloadFlag.equalsIgnoreCase("false")){
                navigationView.getMenu().findItem(R.id.menu_Download).setVisible(false);

            }else{
                navigationView.getMenu().findItem(R.id.menu_Download).setVisible(true);
            }
            if (addGpaFlag.equalsIgnoreCase("False")){
                navigationView.getMenu().findItem(R.id.menu_AddGpaGtl).setVisible(false);

            }else{
                navigationView.getMenu().findItem(R.id.menu_AddGpaGtl).setVisible(true);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // The header is inflated at runtime, so its views are found through headerView and not
        // through the activity. The name and mail id come from preferences and show empty when
        // those keys are absent.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_layout);
        profileNameView = (TextView) headerView.findViewById(R.id.profile_name);
        profileIdView = (TextView) headerView.findViewById(R.id.profile_officialId);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.rlnavigationheader);
        profileNameView.setText(prefs.getString("NAME",""));
        profileNameView.setTypeface(custombold);
        profileIdView.setText(prefs.getString("OFFICIAL_MAILID",""));
        profileIdView.setTypeface(custombold);
        // Tapping the header opens the profile page with a slide animation and closes the drawer.
        // position is not updated, so a later back press acts on the page chosen before it.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertIcon.setVisibility(View.VISIBLE);
                title = "My Profile";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.main_container_wrapper, new ProfileFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                assert drawer != null;
                drawer.closeDrawer(Gravity.START);
            }
        });

        // These lookups must come before showPage at the end of onCreate, which writes to
        // alertIcon and titleView. The header and alert listeners use them too, but those run only
        // on a tap, after onCreate has finished.
        titleView = (TextView) findViewById(R.id.toolBarTitle);
        alertIcon = (ImageView) findViewById(R.id.ivAlert);
        logoutIcon = (ImageView) findViewById(R.id.ivLogOut);
        backButton = (ImageView) findViewById(R.id.btnBack);

        // The logout icon and back button start hidden and nothing here shows them. Logout stays
        // reachable through the drawer and the options menu.
        logoutIcon.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();
        // getInt returns 0 when the key is absent, and position keeps its default of 0 when there
        // are no extras. Either way the first page is 0, My Policy. The relaunch in onBackPressed
        // passes 12 and opens the dashboard.
        Bundle extras2 = getIntent().getExtras();
        if (extras2 != null) {
            position = extras2.getInt("position");
        }

        // The alert icon opens page 11. showPage hides the icon on that page, so it cannot be
        // tapped again while alerts are shown.
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 11;
                showPage(position);
            }
        });

        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        // Shows the first page. This must run after titleView, alertIcon and fragmentManager are
        // set above.
        showPage(position);

        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Handle navigation view item clicks here.
                        int id = menuItem.getItemId();


                        // Reset to the app name before the switch. Every page case overwrites it,
                        // and the logout case leaves it unused.
                        title = getString(R.string.app_name);
                        // Each case records the same id that showPage uses for that page, so back
                        // handling treats a drawer choice like a launch with that position. For
                        // example, choosing Claims sets position to 1, and a later back press
                        // relaunches on the dashboard and does not close the task.
                        switch (id) {
                            case R.id.menu_mypolicy:
                                position = 0;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = getString(R.string.title_mypolicy);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new MyPolicyFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;

                            case R.id.menu_myclaims:
                                position = 1;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = getString(R.string.title_myclaims);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new ClaimsFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;

                            case R.id.menu_myecards:
                                position = 2;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = getString(R.string.title_ecard);
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new EcardFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            // Shown only when the first member's download flag allows it (see
                            // onCreate). It records id 4, the id showPage maps to the same
                            // fragment.
                            case R.id.menu_Download:
                                position = 4;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Downloads";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new DownloadListFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_AskMe:
                                position = 5;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Support";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new SupportFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            // Records 5, the value Support also uses. onBackPressed only compares
                            // position with 12, so both lead to the dashboard relaunch on back.
                            case R.id.menu_AddGpaGtl:
                                position = 5;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Nominee Details";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new NomineeFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_ContactUs:
                                position = 7;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Contact Us";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new HelpCenterFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            // Sets position 12. A back press from here closes the task and does
                            // not relaunch.
                            case R.id.menu_home:
                                position = 12;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Dashboard";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new DashboardFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_Alert:
                                position = 11;
                                alertIcon.setVisibility(View.GONE);
                                title = "Alerts";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new AlertNotificationFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;

                            case R.id.menu_networkhospital:
                                position = 3;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Network Hospitals";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new HospitalSearchFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_DocumentChecklist:
                                position = 9;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Document Checklist";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new DocumentChecklistFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_NearbyHospitals:
                                position = 8;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Nearby Hospitals";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new HospitalSearchFragment2()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_AboutPrudent:
                                position = 10;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "About Acme";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new AboutPrudentFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            case R.id.menu_policylist:
                                position = 13;
                                alertIcon.setVisibility(View.VISIBLE);
                                title = "Manage Policies";
                                titleView.setText(title);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.main_container_wrapper, new PolicyDetailsFragment()).commit();
                                getSupportActionBar().setTitle(title);
                                titleView.setText(title);
                                break;
                            // Logout only opens the confirmation dialog. position and the shown
                            // page stay unchanged.
                            case R.id.menu_Logout:
                                showLogoutDialog();
                                break;


                        }

                        // The drawer closes after every item, logout included. Returning true
                        // marks the tapped item as the selected one in the drawer.
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        assert drawer != null;
                        drawer.closeDrawer(Gravity.START);
                        return true;
                    }


                });


    }

    @Override
    public void onBackPressed() {
        // The superclass runs first. Since no page was added to the back stack, it finishes this
        // instance, and the branch below decides what follows.
        super.onBackPressed();
        // From the dashboard (12), finishAffinity closes the task's activities. From any other
        // page a fresh instance opens on the dashboard. For example, back from Claims opens the
        // dashboard, and a second back closes the task.
        if(position == 12){
            finishAffinity();
        }else {
            Bundle bundle = new Bundle();
            int pos = 12;
            bundle.putInt("Position", pos);

            Intent intent = new Intent(MainActivity_new.this, MainActivity_new.class);
            // "from" is set so the new instance passes the check in onCreate, and "position" 12
            // makes its first page the dashboard.
            intent.putExtra("from", "fromprudent");
            intent.putExtra("position", pos);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Stores the member list in the saved instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        Bundle userBundle = new Bundle();

        // The member list is nested in its own bundle under the key "test", and that bundle is
        // stored under "user".
        userBundle.putSerializable("test", MemberRecord.allMembers);

        toSave.putBundle("user", userBundle);

    }


    /**
     * Fills the toolbar's options menu from the drawer menu resource. Only the app-security and
     * logout items are adjusted here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        MenuItem appSecurityFlag = menu.findItem(R.id.nav_App_security);
        MenuItem menuItemLogout = menu.findItem(R.id.nav_Log_Out);
        // App security is shown only when pinLockConfig is "Y" in any case, for example "y". The
        // logout item is visible in both branches.
        if (pinLockConfig.equalsIgnoreCase("Y")) {
            appSecurityFlag.setVisible(true);
            menuItemLogout.setVisible(true);
        } else {
            appSecurityFlag.setVisible(false);
            menuItemLogout.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens PinActivity with the same "from" extra this activity uses. The handler does not
        // return early, so the superclass still sees the item.
        if (id == R.id.nav_App_security) {
            Intent launchNextActivity;
            launchNextActivity = new Intent(getApplicationContext(), PinActivity.class);
            launchNextActivity.putExtra("from", "fromprudent");
            startActivity(launchNextActivity);
        }
        if (id == R.id.nav_Log_Out) {
            showLogoutDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a yes/no dialog. Only "Yes" does anything, and that is to start the logout
     * request. Any exception while building or showing the dialog is swallowed, and no dialog
     * appears.
     */
    public void showLogoutDialog() {

        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

            alertDialog.setMessage("Do you want to logout ?");

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

                    // Connectivity is checked before the task starts. Without a connection only a
                    // toast is shown and the member stays signed in.
                    if (AppUtils.isNetworkAvailable(MainActivity_new.this)) {

                        new LogoutTask().execute();
                    } else {
                        Toast.makeText(MainActivity_new.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Setting Negative "No" Button
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        } catch (Exception x) {
        }
    }

    /**
     * Runs the logout request off the main thread and turns its result into navigation.
     * logoutStatus passes the result from doInBackground to onPostExecute.
     */
    private class LogoutTask extends AsyncTask<Object, Object, Object> {

        /**
         * Created when the task is constructed, which happens in the dialog's click handler on the
         * main thread. onPreExecute shows it and onPostExecute dismisses it.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(MainActivity_new.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            // Blocks taps outside the dialog while the request is running.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on the worker thread, so the blocking service call in callLogoutApi does not
            // stall the UI. The result goes through the logoutStatus field, not the return value.
            callLogoutApi();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Dismissed before either branch, so the progress dialog does not stay up after a
            // failure toast.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // callLogoutApi sets logoutStatus on each path that ends in an exception or a return.
            // Only the exact text "SUCCESS" (ignoring case) counts as signed out; any other text
            // is shown as is.
            if (logoutStatus.equalsIgnoreCase("SUCCESS")) {

                // Marks the first member unverified before leaving, so the shared list no longer
                // reports a verified session.
                MemberRecord.allMembers.get(0).setVerified(false);

                Intent intent = new Intent(MainActivity_new.this, DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                // CLEAR_TOP removes activities above an existing DemoActivity in the task. The
                // "from" extra matches what the activities in this class check for.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finishAffinity needs API 16. Below that, only this activity is finished.
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    finish();
                }
            } else {
                // Shows either the server's "errormessage" text or "Error" from callLogoutApi.
                Toast.makeText(MainActivity_new.this, logoutStatus, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Maps a page id to its fragment, toolbar title and alert-icon visibility. Ids 0 to 15 each
     * replace the container's fragment. Any other id only sets title to the app name and changes
     * nothing on screen.
     */
    private void showPage(final int pageId) {
        title = getString(R.string.app_name);
        // Within this class, ids 6, 14 and 15 are reached only through the intent's "position"
        // extra, since no drawer item or icon passes them. For example, a launch with position 14
        // opens Change Password with the alert icon hidden.
        switch (pageId) {
            case 0:
                alertIcon.setVisibility(View.VISIBLE);
                title = getString(R.string.title_mypolicy);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new MyPolicyFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;

            case 1:
                alertIcon.setVisibility(View.VISIBLE);
                title = getString(R.string.title_myclaims);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new ClaimsFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;

            case 2:
                alertIcon.setVisibility(View.VISIBLE);
                title = getString(R.string.title_ecard);
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new EcardFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;

            case 3:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Network Hospitals";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new HospitalSearchFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;

            case 4:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Downloads";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new DownloadListFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;

            case 5:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Support";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new SupportFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 6:
                alertIcon.setVisibility(View.VISIBLE);
                title = "My Profile";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new ProfileFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 7:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Contact Us";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new HelpCenterFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 8:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Nearby Hospitals";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new HospitalSearchFragment2()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 9:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Document Checklist";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new DocumentChecklistFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 10:
                alertIcon.setVisibility(View.VISIBLE);
                title = "About Acme";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new AboutPrudentFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 11:
                // The alerts page hides the alert icon, so the icon does not link to the page
                // already shown.
                alertIcon.setVisibility(View.GONE);
                title = "Alerts";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new AlertNotificationFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 12:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Dashboard";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new DashboardFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 13:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Manage Policies";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new PolicyDetailsFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            // Like page 11, this page hides the alert icon, and the icon stays hidden until
            // another page is shown.
            case 14:
                alertIcon.setVisibility(View.GONE);
                title = "Change Password";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new ChangePasswordFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
            case 15:
                alertIcon.setVisibility(View.VISIBLE);
                title = "Download Centre";
                titleView.setText(title);
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container_wrapper, new DownloadFragment()).commit();
                getSupportActionBar().setTitle(title);
                titleView.setText(title);
                break;
        }
    }

    /**
     * Sends the logout request for the first member and sets logoutStatus from the reply. It
     * blocks on the network, so it runs only from LogoutTask.doInBackground. An empty member list,
     * a null reply or a reply that is not JSON ends in the catch, with logoutStatus "Error".
     */
    private void callLogoutApi() {

        try {
            sessionKey = AppUtils.generateKey();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();


            String jsonString = "";
            // The member's ids are sent as an inner JSON string built from these parallel key and
            // value arrays. The "" + prefix turns a null value into the text "null" and keeps the
            // array entries non-null.
            String[] keySet = {"polHolderID", "ClientId", "AccesstokenId"};
            String[] valueSet = {"" + policyHolderId, "" + clientId, "" + accessToken};

            jsonString = "" + AppUtils.buildJson(keySet, valueSet);


            // The device id goes to the SoapClient constructor. The "IMEINO" request parameter
            // itself is sent as an empty string.
            String IMEINo = AppUtils.getDeviceId(MainActivity_new.this);
            String[] keys = {"JSonString", "Key", "IMEINO"};
            String[] values = {"" + jsonString, sessionKey, ""};


            ServiceRequest request = new ServiceRequest();
            request.methodName = "EmployeeLogoutDetails";
            request.paramNames = keys;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient sc = new SoapClient(IMEINo);
            // Blocking call. Whatever text comes back is stored in response before it is checked.
            String logoutEncryptedResponse = sc.callService(request);
            response = logoutEncryptedResponse;
            // The reply is logged only when DemoActivity.debugFlag is "true", ignoring case.
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + response);
            }

            // Case-sensitive substring test on the raw text. A reply containing "Success" anywhere
            // is taken down this path; one containing only "SUCCESS" goes to the error branch.
            if (response.contains("Success")) {
                JSONObject json = new JSONObject(response);

                // Parsing still requires a JSON object with a non-empty "requeststatus" array. If
                // either is missing, an exception skips the next line and logoutStatus becomes
                // "Error" in the catch.
                JSONArray responseArray = json.getJSONArray("requeststatus");
                JSONObject reqStatusObject = responseArray.getJSONObject(0);

                logoutStatus = "SUCCESS";
            } else {
                // A failure reply must be a JSON object. The "errormessage" of its first
                // "requeststatus" entry becomes logoutStatus, which onPostExecute shows verbatim
                // in a toast. If the text has no "errormessage" at all, logoutStatus becomes
                // "Error".
                JSONObject errorResponse = new JSONObject(response);
                String errorCode = errorResponse.toString();
                if (errorCode.contains("errormessage")) {
                    JSONArray responseArray = errorResponse.getJSONArray("requeststatus");
                    JSONObject reqStatusObject = responseArray.getJSONObject(0);
                    logoutStatus = reqStatusObject.getString("errormessage");

                } else {
                    logoutStatus = "Error";
                }
            }


        } catch (Exception e) {
            // Any exception in the steps above, including a parse or index failure, leaves "Error"
            // in logoutStatus, which onPostExecute then shows in a toast.
            e.printStackTrace();
            logoutStatus = "Error";
        }

    }


}
