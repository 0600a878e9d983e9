package com.tallelix.prudent_plus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.callbacks.BooleanListener;
import com.tallelix.prudent_plus.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: network check, messages, the JSON text sent as a service call's
 * JsonString, the service address and key, the device id and the e-mail check.
 */
public class AppUtils {

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isOnline(context);
    }

    /** Shows a short-lived message (a long toast). */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Shows a message in a dialog that the user closes with OK. */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Builds the JSON object text of a request: each name with the value at the same index, in
     * order. For example {"ClientId","pr_id"} and {"12","7"} give {"ClientId":"12","pr_id":"7"}.
     */
    public static String buildJson(String[] names, String[] values) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < names.length; i++) {
                json.put(names[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The service endpoint that DemoActivity decoded at start-up. */
    public static String getServiceUrl(Context context) {
        return DemoActivity.getEndpointUrl();
    }

    /** The service key that DemoActivity decoded at start-up. */
    public static String generateKey() {
        return DemoActivity.getDecodedKey();
    }

    /** The phone's device id (IMEI), or "0000" when the phone doesn't give one. */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (deviceId == null) {
            deviceId = "0000";
        }
        return deviceId;
    }

    /** The app's name as the launcher shows it. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Tells the listener whether the soft keyboard is open (true) or closed (false), each time
     * that changes while the activity's window is laid out.
     */
    public static void registerVisibilityListener(Activity activity, final BooleanListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardOpen = false;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = rootView.getRootView().getHeight();
                // The keyboard counts as open when it covers more than 15 % of the screen.
                boolean open = screenHeight - visibleFrame.bottom > screenHeight * 0.15;
                if (open != keyboardOpen) {
                    keyboardOpen = open;
                    listener.onToggle(open);
                }
            }
        });
    }
}
