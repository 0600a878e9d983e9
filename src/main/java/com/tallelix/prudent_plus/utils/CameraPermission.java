package com.tallelix.prudent_plus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The camera permission that taking or attaching a photo needs.
 */
public class CameraPermission {

    /**
     * True when the camera permission is granted. Otherwise asks the user for it and returns
     * false; the caller's action then runs on a later tap, once the permission is granted.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 3 is the camera code that PermissionHelper uses as well.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
        return false;
    }
}
