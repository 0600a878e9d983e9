/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves: the
 * availability check LoginActivity and LoginViaOTPActivity run before registering for push
 * messages. The services the app would use here (GCM registration, the SMS retriever) are the
 * host's own stand-ins, so the check answers ConnectionResult.SUCCESS. The callers' failure path
 * (a recoverable error shows getErrorDialog, any other finishes the screen) is kept working for
 * any other code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always SUCCESS: this device's Play services are the stand-ins beside this class. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** True for the codes a user can fix by installing, updating or enabling Play services. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog telling the user what is wrong with Play services; null for SUCCESS. The caller
     * shows it. requestCode is where a real fix-up screen would report back; this dialog only
     * informs, so it is unused.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return null;
            case ConnectionResult.SERVICE_MISSING:
                message = "This app needs Google Play services, which are not installed on this device.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app needs a newer version of Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app needs Google Play services, which are disabled on this device.";
                break;
            default:
                message = "Google Play services are not available on this device.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
