/*
 * Runs the splash screen and its start-up checks. It decodes Base64 resources into static fields,
 * closes on rooted devices, checks for a newer version and fetches static login content from a
 * SOAP service. On success it requests storage, then location, then camera permissions; each
 * result handler moves to the next step whether or not the permission was granted. The chain ends
 * in a timed thread that reads saved lock flags and either opens LoginActivity or asks for the
 * device credential. A confirmed credential starts an employee-details fetch that picks the next
 * screen. The tasks, the thread and the UI share resultStatus, responseBody, prefs and the version
 * codes.
 */
package com.tallelix.prudent_plus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.PermissionUtils;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the compat callback so the results of the storage (0), location (5) and camera (1)
 * requests reach onRequestPermissionsResult.
 */
public class DemoActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Static so other screens can read them through the getters below; each keeps its initial
     * value until onCreate assigns it.
     */
    public static String bindingData="", debugFlag="", endpointUrl="", decodedKey ="", authKey="", dataSourcePath="";

    /**
     * Filled in onCreate from Base64 resources, like the fields above.
     */
    static String clientCode="", fileName="";
    private static String[] smsPermissions = { Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private static String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Package-visible so ContactPermissionClickListener can request these with code 2, which
     * onRequestPermissionsResult passes to the superclass.
     */
    static String[] contactPermissions = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * Raw reply of the last service call; fetchEmployeeDetails replaces it with the server's error
     * message, or with "Error" on an exception, and LoginTask matches or shows that text.
     */
    String responseBody;
    /**
     * Assigned only by the splash thread in startSplashTimer; fetchEmployeeDetails and LoginTask
     * use them afterwards, so they are null until that thread has run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set by VersionCheckTask off the UI thread and compared by LoadConfigTask; latestVersionCode
     * stays 0 if the fetch or parse fails, so no update is offered then.
     */
    int currentVersionCode;
    int latestVersionCode;
    /**
     * Assigned by showUpdateNotification and createUpdateChannel; the channel fields are set only
     * on API 26 and later.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    CharSequence channelName;
    String channelId;
    int channelImportance;
    /**
     * Anchor view for the snackbars shown after each permission result.
     */
    private View splashView;

    private Thread lockThread;
    /**
     * Keeps startSplashTimer from starting a second timer thread if the permission chain reaches
     * it more than once.
     */
    boolean threadStarted;

    /**
     * Read-only access to the values decoded in onCreate.
     */
    public static String getEndpointUrl() {
        return endpointUrl;
    }

    public static String getAuthKey() {
        return authKey;
    }

    public static String getFileName() {
        return fileName;
    }

    public static String getClientCode() {
        return clientCode;
    }

    public static String getDecodedKey() {
        return decodedKey;
    }

    public static String getBindingData() {
        return bindingData;
    }

    /**
     * checks if the device has root access
     * @return <code>true</code> if the device is likely to have root access
     * <code>false</code> otherwise
     */
    private static boolean isRootedDevice() {
        return hasSuBinary("su");
    }

    /**
     * check if the binary is found in one of the usual su directories
     * @return <code>true</code> if found the binary and false in other case
     */
    public static boolean hasSuBinary(String binaryName) {
        // Every directory is probed even after a hit, and the result is true if the binary exists
        // in any of them; for example a file at /system/xbin/su alone gives true.
        boolean suFound = false;
        String[] pathDirs = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/",
        };
        for (String pathDir : pathDirs)
            if (new File(pathDir + binaryName).exists())
                suFound = true;
        return suFound;
    }

    /**
     * Last step of the permission chain: with the camera already granted it starts the splash
     * timer directly; otherwise the result handler for code 1 does so.
     */
    public void checkCameraPermission()
    {
        int permission= ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(permission != PackageManager.PERMISSION_GRANTED)
        {
            requestCameraPermission();
        }

        else
        {
            startSplashTimer();
            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
            {
                Log.i("DemoActivity", "CAMERA permission has already been granted. Displaying camera preview.");
            }
        }
    }

    /**
     * The system prompt is raised whether or not a rationale is due. The result handler then
     * starts the splash timer.
     */
    private void requestCameraPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
        }

        else
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
        }
    }

    /**
     * Entry to the camera step, called when location is already granted and from the location
     * result handler.
     */
    public void proceedToCameraCheck()
    {
        checkCameraPermission();
    }
    private void onCameraRationaleDone()
    {
        checkCameraPermission();
    }

    /**
     * Second step: a granted fine-location permission goes straight on to the camera step;
     * otherwise code 5 is requested and its result handler continues the chain.
     */
    public void checkLocationPermission()
    {int userLocationPermission= ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(userLocationPermission != PackageManager.PERMISSION_GRANTED)
        {
            requestLocationPermission();
        }

        else
        {
            proceedToCameraCheck();
        }
    }

    /**
     * Same pattern as the camera step. The result handler moves on to the camera check.
     */
    private void requestLocationPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 5);
        }

        else
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 5);
        }
    }

    /**
     * First step, started by LoadConfigTask after the static content loads. Both storage
     * permissions must be granted to skip the prompt; if either is missing, both are requested
     * with code 0.
     */
    public void checkStoragePermissions()
    {
        boolean isStorageGallery = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean isStorageCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if(isStorageGallery &&isStorageCamera )
        {
            checkLocationPermission();
        }
        else
        {
            requestStoragePermissions();
        }
    }

    private void requestStoragePermissions()
    {
        // Both branches raise the same two-permission request with code 0, so no rationale UI is
        // shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ActivityCompat.requestPermissions(this, storagePermissions, 0);
        }

        else
        {
            ActivityCompat.requestPermissions(this, storagePermissions, 0);
        }
    }

    /**
     * Routes each result back into the chain: code 0 (storage) goes on to location, 5 (location)
     * to camera, 1 (camera) to the splash timer. The next step runs whether the permission was
     * granted or denied; only the snackbar text differs. Any other code, such as 2 from the
     * contact listener, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            if (requestCode == 1)
            {
                // The camera counts as granted only with exactly one result equal to
                // PERMISSION_GRANTED; an empty result array, which the platform delivers when a
                // request is interrupted, counts as denied.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Snackbar.make(splashView, R.string.permision_available_camera, Snackbar.LENGTH_SHORT).show();
                }

                else
                {
                    Snackbar.make(splashView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }


                // Runs on both outcomes so the splash always moves on.
                startSplashTimer();
            }
            else if (requestCode == 0)
            {
                // The verdict over all results comes from PermissionUtils.verifyPermissions;
                // either way the chain continues with the location check.
                if (PermissionUtils.verifyPermissions(grantResults))
                {
                    Snackbar.make(splashView, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                }

                else
                {
                    Snackbar.make(splashView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
                checkLocationPermission();
            }
            else if (requestCode == 5)
            {
                if (PermissionUtils.verifyPermissions(grantResults))
                {
                    Snackbar.make(splashView, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                }

                else
                {
                    Snackbar.make(splashView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
                proceedToCameraCheck();
            }

            else
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        catch(Exception e)
        {
            // Any exception is printed, and the chain is not continued from this callback.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prudent_splash);

        // With isSessionTimout true, a msg equal to "Illigle Access." (ignoring case) selects the
        // different-device toast, and any other message the session-timeout toast.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("isSessionTimout") == true) {
                if (extras.getString("msg").equalsIgnoreCase("Illigle Access.")) {
                    Toast.makeText(getApplicationContext(), "You are currently login from different device.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Session Timeout.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        // Kept for the snackbars shown in onRequestPermissionsResult.
        splashView= findViewById(R.id.rlMainSplashScreen);

        // The font asset is loaded once and applied to the three splash labels.
        Typeface tf= Typeface.createFromAsset(getAssets(), "font/bahnschrift_0.ttf");
        // Each launch starts with an empty member list, which fetchEmployeeDetails refills.
        MemberRecord.allMembers= new ArrayList<MemberRecord>();

        TextView textViewOne= findViewById(R.id.textViewone);
        TextView idForText= findViewById(R.id.idfor);
        TextView tvManage= findViewById(R.id.tvmanage);
        textViewOne.setTypeface(tf);
        idForText.setTypeface(tf);
        tvManage.setTypeface(tf);

        // A value equal to "true", ignoring case, turns on the debug logging checks used
        // throughout this class.
        debugFlag =""+getResources().getString(R.string.search);

        String actionResultMeta_I= ""+getResources().getString(R.string.action_result_meta_I);
        String actionResultMeta_s= ""+getResources().getString(R.string.action_result_meta_s);

        // These resources are stored Base64-encoded and are turned into text with the platform
        // default charset before being kept in the static fields.
        byte[] decodedkey= Base64.decode(actionResultMeta_s.getBytes(), Base64.DEFAULT);
        byte[] endpointurl= Base64.decode(actionResultMeta_I.getBytes(), Base64.DEFAULT);

        String decodedUrl= new String(endpointurl);
        // Applied after decoding, so every ~ in the decoded endpoint becomes &; for example
        // a=1~b=2 becomes a=1&b=2.
        String tempUrl= decodedUrl.replace("~", "&");
        decodedKey= new String(decodedkey);
        endpointUrl= tempUrl;

        bindingData =""+getResources().getString(R.string.bindingdata);
        // authKey, fileName, clientCode and dataSourcePath follow one pattern: read the resource,
        // Base64-decode it into the reused tempRecord array, then store the text.
        authKey= "" + getResources().getString(R.string.action_result_meta_R);
        byte[] tempRecord= Base64.decode(authKey.getBytes(), Base64.DEFAULT);
        authKey= new String(tempRecord);
        fileName= ""+getResources().getString(R.string.action_result_meta_file);
        tempRecord= Base64.decode(fileName.getBytes(), Base64.DEFAULT);
        fileName = new String(tempRecord);

         clientCode= ""+ getResources().getString(R.string.action_result_meta_C);
        tempRecord= Base64.decode(clientCode.getBytes(), Base64.DEFAULT);
        clientCode= new String(tempRecord);
        dataSourcePath= ""+ getResources().getString(R.string.action_result_meta_dsPath);
        tempRecord= Base64.decode(dataSourcePath.getBytes(), Base64.DEFAULT);
        dataSourcePath= new String(tempRecord);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The version check starts first. On API 11 and later AsyncTask's default serial executor
        // finishes its background work before LoadConfigTask's begins, so the version codes are
        // set by the time LoadConfigTask compares them.
        if(AppUtils.isNetworkAvailable(this))
           new VersionCheckTask().execute();
        // On a rooted device the activity closes before the config task or permission chain
        // starts; a version task already launched still runs.
        if(isRootedDevice())
        {
            Toast.makeText(getApplicationContext(),"It seems your device is rooted.\n This application won't work on rooted devices...\n\n",Toast.LENGTH_LONG).show();
            finish();
        }else {
            if (AppUtils.isNetworkAvailable(this)) {
                // lockDone is set by the splash thread, so a resume after it has fired, such as a
                // return from the credential screen, does not restart the config fetch and
                // permission chain.
                if (!lockDone) {
                    new LoadConfigTask().execute();
                }
            } else {
                // Without a network, the alert's Ok button finishes the activity.
                showAlert(this, getResources().getString(R.string.InternetConnection));
            }
        }
    }

    /**
     * Fetches a plain-text file from the version_update_url resource and posts an update
     * notification when its number exceeds the installed versionCode.
     */
    public class VersionCheckTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            BufferedReader br = null;
            try
            {
                URL url = new URL(getString(R.string.version_update_url));
                InputStreamReader isr = new InputStreamReader(url.openStream());
                br = new BufferedReader(isr);
                String version = "";

                String line;
                // only the last line of the file is kept
                while ((line = br.readLine()) != null)
                {
                    version = "" + line;
                }

                if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                    Log.d(" ", "Version : " + version);

                currentVersionCode = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                latestVersionCode = Integer.valueOf(version);

                if (latestVersionCode > currentVersionCode)
                {
                    // Called from the background thread; it only builds and posts a notification.
                    showUpdateNotification();
                }
                return null;
            }
            catch (Exception e)
            {
                // Any failure in the network read, the parse or the package lookup is swallowed;
                // the splash flow goes on without a version result.
                return null;
            }
            finally
            {
                // Closing the reader also closes the URL stream; a failure to close is ignored.
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts a notification whose tap opens the app's store listing by package name. On API 26 and
     * later the channel must exist first, so createUpdateChannel also assigns notificationManager
     * there.
     */
    private void showUpdateNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUpdateChannel();
        }
        else
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a notification needs a channel, so the builder gets channelId;
            // older versions use the builder without one.
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.prudentplusl_icon)
                    .setContentTitle("Contoso update available")
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
        } else {
                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.prudentplusl_icon)
                        .setContentTitle("Contoso update available")
                        .setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
        }

        // The id is fixed at 1, so posting again replaces the earlier update notification instead
        // of adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Called only on API 26 and later; creating a channel whose id already exists does not add a
     * second channel.
     */
    private void createUpdateChannel() {
        channelId = "Channel_1";
        channelName = "Channel Name";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            channelImportance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * LoadConfigTask shows this instead of starting the permission chain, so the splash timer
     * never starts on this path. The dialog cannot be cancelled, and its single button opens the
     * store page while this activity stays open behind it.
     */
    public void showUpdateDialog()
    {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setMessage("Kindly update to the latest version").setCancelable(false)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                try
                                {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tallelix.prudent_plus");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
    }

    /**
     * Runs on LoadConfigTask's worker thread. It sends zeroed ClientId, polHolderID and
     * AccesstokenId, a fresh session key and an empty IMEINO to Getstaticcontent. It parses the
     * JSON reply into one PolicyDetails2 in the static staticContentList and reports the outcome
     * through resultStatus.
     */
    private void fetchLoginConfig()
    {
        try
        {
            // Cleared first so a reply without { leaves it empty, which onPostExecute treats as a
            // network error.
            resultStatus = "";
            sessionKey = AppUtils.generateKey();

            String jsonString= AppUtils.buildJson
                    (
                            new String[] { "ClientId", "polHolderID", "AccesstokenId" },
                            new String[] { "0", "0", "0" }
                    );
            String deviceId = AppUtils.getDeviceId(this);

            String[] keysArray = new String[] { "JSonString", "Key", "IMEINO" };
            String[] valuesArray = new String[] { "" + jsonString, sessionKey, ""};

            ServiceRequest requestObject = new ServiceRequest();
            requestObject.methodName = "Getstaticcontent";
            requestObject.paramNames = keysArray;
            requestObject.paramValues = valuesArray;
            requestObject.requestType = 0;

            responseBody= (new SoapClient(deviceId)).callService(requestObject);

            // A reply without a brace, such as plain error text, skips parsing and leaves
            // resultStatus empty.
            if (responseBody.contains("{"))
            {
                JSONObject responseObject= new JSONObject(responseBody);
                PolicyDetails2 policyDetails= new PolicyDetails2();
                // LoginFooter and the three Tooltip objects are required; a missing key throws
                // JSONException and marks the call FAILED. The three AddClaim entries and Update
                // are optional.
                policyDetails.setLoginFooter(responseObject.getString("LoginFooter"));
                policyDetails.setGroupSponsoredTooltip(responseObject.getJSONObject("GroupSponsoredBenefits").getString("Tooltip"));
                policyDetails.setGroupVoluntaryTooltip(responseObject.getJSONObject("GroupVoluntaryBenefits").getString("Tooltip"));
                policyDetails.setExclusivePersonalTooltip(responseObject.getJSONObject("ExclusivePersonalInsurance").getString("Tooltip"));
                if(responseObject.has("AddClaim1"))
                {
                    policyDetails.setAddClaim1Tooltip(responseObject.getJSONObject("AddClaim1").getString("Tooltip"));
                }
                if(responseObject.has("AddClaim2"))
                {
                    policyDetails.setAddClaim2Tooltip(responseObject.getJSONObject("AddClaim2").getString("Tooltip"));
                }
                if(responseObject.has("AddClaim3"))
                {
                    policyDetails.setAddClaim3Tooltip(responseObject.getJSONObject("AddClaim3").getString("Tooltip"));
                }

                if(responseObject.has("Update"))
                {
                    policyDetails.setUpdate(responseObject.getString("Update"));
                }

                // A new list replaces the old one, so after success index 0 holds this reply's
                // content.
                PolicyDetails2.staticContentList = new ArrayList<PolicyDetails2>();
                PolicyDetails2.staticContentList.add(0, policyDetails);
                resultStatus = "SUCCESS";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            responseBody = "Error";
            resultStatus = "FAILED";
        }
        catch (Exception e)
        {
            // Other exceptions, including a null reply from callService, also end as FAILED but
            // leave responseBody as it was.
            resultStatus = "FAILED";
        }
    }
    /**
     * Milliseconds the splash thread waits before reading the lock flags; 3000 gives about three
     * seconds.
     */
    protected int splashDelay=3000;

    /**
     * Starts at most one background thread, which waits splashDelay, marks lockDone and picks the
     * next screen from the PinLockPrefs flags. With app lock and smart lock both Y on API 21 or
     * later and a secure keyguard, it asks for the device credential under request 241. A
     * non-secure keyguard, smart lock not Y, or app lock not Y each open LoginActivity with
     * from=fromprudent and close this screen.
     */
    public void startSplashTimer()
    {
        if(!threadStarted)
        {
            threadStarted= true;
            lockThread= new Thread(){
                @Override
                public void run(){
                    try {
                        // The monitor is the thread object itself and nothing notifies it, so the
                        // wait lasts the full delay unless the thread is interrupted.
                        synchronized (this) {
                            wait(splashDelay);
                        }
                    }
                    catch(InterruptedException ex)
                    {
                        // an interrupted wait still goes on to the lock check below
                    }
                    finally
                    {
                        // Set first, so a later onResume, such as on return from the credential
                        // screen, does not rerun the config fetch.
                        lockDone=true;
                        prefs = DemoActivity.this.getSharedPreferences("PinLockPrefs", MODE_PRIVATE);
                        prefsEditor = prefs.edit();

                        // Missing keys read as empty, which leads to the LoginActivity branches;
                        // for example app lock Y with smart lock N also opens LoginActivity.
                        appLockFlag = prefs.getString("strApplockflag", "");
                        smartLockFlag = prefs.getString("strSmartlockflag", "");
                        customLockFlag = prefs.getString("strCustomlockflag", "");

                        if(appLockFlag.equalsIgnoreCase("Y")) {
                            if(smartLockFlag.equalsIgnoreCase("Y")) {
                                KeyguardManager mKeyManager = (KeyguardManager) getSystemService("keyguard");
                                if (Build.VERSION.SDK_INT < 21) {
                                    // device credential confirmation needs API 21
                                } else {
                                    if (mKeyManager.isKeyguardSecure()) {
                                        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent("Authentication required", "password");
                                        // The result returns to onActivityResult under code 241,
                                        // which starts LoginTask on success.
                                        startActivityForResult(intent, 241);
                                    } else {
                                        // activity refers to this same DemoActivity; finish
                                        // removes the splash from the back stack.
                                        Intent intent = new Intent(DemoActivity.this.activity, LoginActivity.class);
                                        intent.putExtra("from", "fromprudent");
                                        DemoActivity.this.startActivity(intent);
                                        DemoActivity.this.finish();

                                    }
                                }
                            }else {
                                Intent intent = new Intent(DemoActivity.this.activity, LoginActivity.class);
                                intent.putExtra("from", "fromprudent");
                                DemoActivity.this.startActivity(intent);
                                DemoActivity.this.finish();
                            }
                        }else{
                            Intent intent = new Intent(DemoActivity.this.activity, LoginActivity.class);
                            intent.putExtra("from", "fromprudent");
                            DemoActivity.this.startActivity(intent);
                            DemoActivity.this.finish();
                        }
                    }
                }
            };
            lockThread.start();
        }
    }

    /**
     * Runs fetchLoginConfig off the UI thread. Back on the UI thread it then offers the update,
     * starts the permission chain or shows a closing alert.
     */
    public class LoadConfigTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            fetchLoginConfig();
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if(resultStatus.equalsIgnoreCase("SUCCESS"))
            {
                try {
                    // The update dialog needs both a newer version from VersionCheckTask and an
                    // Update value of exactly "Yes"; otherwise the storage step starts. Any
                    // exception here is printed, and neither path runs.
                    if (latestVersionCode > currentVersionCode && PolicyDetails2.staticContentList.get(0).getUpdate().equals("Yes")) {
                        showUpdateDialog();
                    }else {
                        checkStoragePermissions();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            else
                showAlert(DemoActivity.this, "Network Error.");
        }

    }


    /**
     * Shared outcome flag, written by the config and employee fetches on worker threads and read
     * in the tasks' onPostExecute; only "SUCCESS", ignoring case, counts as success.
     */
    String resultStatus="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 241 comes from the splash thread's credential request. Codes 0, 1 and 2 are
        // pin-screen results, checked against result codes 0 and 1.
        switch (requestCode) {
            case 241:
                // The device credential was confirmed.
                if (resultCode == RESULT_OK) {
                    // Without a network the AppUtils alert is shown instead of starting LoginTask,
                    // and this screen stays open.
                    if (AppUtils.isNetworkAvailable(this))
                        new DemoActivity.LoginTask().execute();
                    else
                        AppUtils.showAlert(this, getResources().getString(R.string.InternetConnection));

                } else {
                    Toast.makeText(this, "Failure: Unable to verify user's identity", Toast.LENGTH_SHORT).show();
                    // Any other result, including the user backing out, closes this screen.
                    this.finish();
                }
                break;
            case 0:
                if (resultCode == 0) {
                    Toast.makeText(this, "Pin is set :)", Toast.LENGTH_SHORT).show();
                } else if (resultCode == 1) {
                    Toast.makeText(this, "Pin set cancelled :|", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (resultCode == 0) {
                    // Result 0 under code 1 opens SetPinActivitySample, whose result comes back
                    // here under code 0.
                    Intent setpininttent = new Intent(this, SetPinActivitySample.class);
                    setpininttent.putExtra("from","fromprudent");
                    this.startActivityForResult(setpininttent, 0);
                } else if (resultCode == 1) {
                    Toast.makeText(this, "Pin change cancelled :|", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (resultCode == 0) {
                    Toast.makeText(this, "Pin is correct :)", Toast.LENGTH_SHORT).show();
                } else if (resultCode == 1) {
                    Toast.makeText(this, "Pin confirm cancelled :|", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reference to this instance, used by the splash thread's Intents.
     */
    Activity activity = this;
    /**
     * Set by the splash thread and read in onResume.
     */
    Boolean lockDone = false;

    /**
     * Runs on LoginTask's worker thread after the device credential is confirmed, and needs the
     * prefs and prefsEditor assigned by the splash thread. It sends the saved client, policy
     * holder and GCM ids to EmployeeDetailsForQuickAccess. It then either stores one MemberRecord
     * and refreshed prefs, or records the server's status and message.
     */
    public void fetchEmployeeDetails()
    {
        responseBody= "";
        resultStatus= "";
        try
        {
            // Missing entries read as empty strings and are sent that way.
            clientId= prefs.getString("ClientId", "");
            policyHolderId= prefs.getString("PolHolderId", "");
            imeiNo= prefs.getString("imeino", "");
            gcmId= prefs.getString("GCMID", "");

            sessionKey= AppUtils.generateKey();
            String jsonString= AppUtils.buildJson
                    (
                        new String[] { "Client_Id","ph_id","GCMID","DeviceType" },
                        new String[] { ""+clientId,""+policyHolderId,""+gcmId,"A" }
                    );
            String deviceId = AppUtils.getDeviceId(this);

            String[] keysArray = new String[] { "jsonString", "Key", "IMEINO" };
            // The saved imeino goes in IMEINO here, whereas the static-content call sends it
            // empty.
            String[] valuesArray = new String[] { "" + jsonString, sessionKey, imeiNo };
            ServiceRequest requestObject = new ServiceRequest();
            requestObject.methodName = "EmployeeDetailsForQuickAccess";
            requestObject.paramNames = keysArray;
            requestObject.paramValues = valuesArray;
            requestObject.requestType = 0;
            responseBody= new SoapClient(deviceId).callService(requestObject);

            if(debugFlag.equalsIgnoreCase("true"))
            {
                Log.d("Login Response", "response length: " + (responseBody == null ? 0 : responseBody.length()));
            }

            // A null reply, or a literal "Network Error" ignoring case, marks the call Failed
            // without parsing.
            if(responseBody != null && !responseBody.equalsIgnoreCase("Network Error"))
            {
                JSONObject loginResponse = new JSONObject(responseBody);

                // A requeststatus array marks a refusal; its first entry's status and errormessage
                // replace resultStatus and responseBody, and LoginTask matches or shows that text.
                if (loginResponse.has("requeststatus"))
                {
                    JSONArray statusArray = loginResponse.getJSONArray("requeststatus");
                    resultStatus = statusArray.getJSONObject(0).getString("status");
                    responseBody = statusArray.getJSONObject(0).getString("errormessage");
                }

                else
                {
                    resultStatus= "SUCCESS";
                    // employeedetail, PolicyFlag, FLEXIFLAG and every key read from them are
                    // required; a single missing key throws JSONException, and the catch
                    // overwrites the SUCCESS set above with Failed and responseBody "Error".
                    MemberRecord.allMembers= new ArrayList<MemberRecord>();
                    JSONObject employeedetailobject= loginResponse.getJSONObject("employeedetail");

                    JSONObject policyflagobject= loginResponse.getJSONObject("PolicyFlag");

                    JSONObject flexiflagobject= loginResponse.getJSONObject("FLEXIFLAG");

                    MemberRecord loginObject= new MemberRecord();
                    loginObject.setClientId(employeedetailobject.getString("ClientID"));
                    loginObject.setPolicyHolderId(employeedetailobject.getString("Polholderid"));
                    loginObject.setEmployeeName(employeedetailobject.getString("name"));
                    loginObject.setFeedbackUserName(employeedetailobject.getString("feedback_username"));
                    loginObject.setClientName(employeedetailobject.getString("client"));
                    loginObject.setAddress(employeedetailobject.getString("address"));
                    loginObject.setEmail(employeedetailobject.getString("email"));
                    loginObject.setClaimIntimationFlag(employeedetailobject.getString("claimIntimationFlag"));
                    loginObject.setEmpCode(employeedetailobject.getString("EmpCode"));
                    loginObject.setLoginStatus(employeedetailobject.getString("LoginStatus"));
                    loginObject.setProfileCompleteFlag(employeedetailobject.getString("ProfileComp"));
                    loginObject.setChangePasswordConfig(employeedetailobject.getString("ChangePwdCofig"));
                    loginObject.setChangePasswordFlag(employeedetailobject.getString("ChangePwd"));
                    loginObject.setChangeOldPwd90(employeedetailobject.getString("Change_OLD_PWD_90"));
                    loginObject.setAccessToken(employeedetailobject.getString("AccessToken"));
                    loginObject.setDeviceImei("" + imeiNo);
                    loginObject.setFeedbackFlag(employeedetailobject.getString("FeedbackFlag"));
                    loginObject.setQuickAccessFlag(employeedetailobject.getString("QuickAccessFlg"));
                    // PendingPoliciesFlag, Verified and LoginPassword get fixed values instead of
                    // values from the reply.
                    loginObject.setPendingPoliciesFlag("N");
                    loginObject.setGmcFlag(policyflagobject.getString("GMC"));
                    loginObject.setGpaFlag(policyflagobject.getString("GPA"));
                    loginObject.setGtlFlag(policyflagobject.getString("GTL"));
                    loginObject.setVoluntaryPolicyFlag(policyflagobject.getString("Voluntary_Pol"));
                    loginObject.setTopUpFlag(policyflagobject.getString("TopUp"));
                    loginObject.setVerified(false);
                    loginObject.setLoginPassword("");
                    loginObject.setGmcFlexiFlag(flexiflagobject.getString("GMCFLEXI"));
                    loginObject.setGpaFlexiFlag(flexiflagobject.getString("GPAFLEXI"));
                    loginObject.setGtlFlexiFlag(flexiflagobject.getString("GTLFLEXI"));
                    loginObject.setFlexiFlag(flexiflagobject.getString("FLEXI"));

                    // LoginTask reads its routing flags from index 0 of this fresh list.
                    MemberRecord.allMembers.add(0, loginObject);

                    // The returned ids replace the saved ones, while GCMID and imeino are written
                    // back unchanged.
                    prefsEditor.putString("ClientId", employeedetailobject.getString("ClientID"));
                    prefsEditor.putString("PolHolderId", employeedetailobject.getString("Polholderid"));
                    prefsEditor.putString("GCMID", gcmId);
                    prefsEditor.putString("imeino", imeiNo);
                    prefsEditor.putString("strotpconfigurable", employeedetailobject.getString("QuickAccessFlg"));
                    // Kept in a field for LoginTask, which clears the lock flags when it is N.
                    quickAccessFlag= ""+employeedetailobject.getString("QuickAccessFlg");

                    // commit writes synchronously on this worker thread, so the values are stored
                    // before onPostExecute runs.
                    prefsEditor.commit();
                }
            }
            else
            {
                resultStatus= "Failed";
            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
            resultStatus= "Failed";
            responseBody= "Error";
        }

        catch (Exception ee)
        {
            resultStatus= "Failed";
            responseBody= "Error";
        }
    }

    /**
     * Shows a progress dialog that outside touches cannot dismiss, runs fetchEmployeeDetails in
     * the background, then routes by its outcome.
     */
    private class LoginTask extends AsyncTask<Object, Object, Object>
    {
        private final ProgressDialog progressDialog= new ProgressDialog(DemoActivity.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            fetchEmployeeDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if(DemoActivity.this != null)
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {

                    // N turns quick access off: the three lock flags are blanked, so the next
                    // splash goes straight to LoginActivity.
                    if(quickAccessFlag.equalsIgnoreCase("N"))
                    {
                        prefsEditor.putString("strApplockflag", "");
                        prefsEditor.putString("strSmartlockflag", "");
                        prefsEditor.putString("strCustomlockflag", "");
                        prefsEditor.commit();
                    }

                    // Feedback takes priority over the 90-day password change; only when neither
                    // flag is Y does the main screen open at position 12, and this screen is not
                    // finished on that path.
                    if(MemberRecord.allMembers.get(0).getFeedbackFlag().equalsIgnoreCase("Y"))//FeedbackFlag : if Y means - It will take you to the feedback screen
                    {
                        Intent intent = new Intent(DemoActivity.this, FeedbackActivityNew.class);
                        intent.putExtra("from", "fromprudent");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else if(MemberRecord.allMembers.get(0).getChangeOldPwd90().equalsIgnoreCase("Y")){
                        Intent intent = new Intent(DemoActivity.this, ChangePasswordActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("oldpassword","yes");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Position", 12);
                        Intent in1 = new Intent(getApplicationContext(), MainActivity_new.class);
                        in1.putExtra("position", 12);
                        in1.putExtra("from", "fromprudent");
                        startActivity(in1);
                    }
                    } else {
                        // Only this exact server message, ignoring case, clears the lock flags and
                        // the OTP setting and opens LoginActivity. Any other failure text,
                        // including "Error", is shown in an alert whose Ok finishes the activity.
                        if (responseBody.equalsIgnoreCase("Your account is disabled as inactive on account of non-usage. Kindly use Forgot Password functionality.")) {
                            final Toast toast = Toast.makeText(getApplicationContext(), " Your account is disabled as inactive on account of non-usage. Kindly use Forgot Password functionality.", Toast.LENGTH_LONG);
                            toast.show();
                            prefsEditor.putString("strApplockflag","");
                            prefsEditor.putString("strSmartlockflag", "");
                            prefsEditor.putString("strCustomlockflag","");
                            prefsEditor.putString("strotpconfigurable", "");
                            prefsEditor.commit();

                            Intent intent1= new Intent(getApplicationContext(), LoginActivity.class);
                            intent1.putExtra("from", "fromprudent");
                            startActivity(intent1);
                        } else {
                            showAlert(DemoActivity.this, "" + responseBody);
                        }
                    }
            }
        }
    }

    /**
     * Filled by fetchEmployeeDetails from PinLockPrefs; sessionKey is regenerated for each service
     * call.
     */
    String gcmId, sessionKey, imeiNo;
    String clientId="", policyHolderId="";
    /**
     * Read from PinLockPrefs by the splash thread; Y, ignoring case, turns each lock on.
     */
    String appLockFlag="", smartLockFlag="", customLockFlag="";
    String quickAccessFlag;

    /**
     * Pressing Ok finishes the activity. The dialog keeps the builder's default cancelable
     * setting, so dismissing it another way leaves the activity open.
     */
    public void showAlert(Activity activity, String message)
    {
        try {
            AlertDialog alertDialog= new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            // Any failure to build or show the dialog is printed and ignored.
            e.printStackTrace();
        }
    }
}
