/*
 * Checks and requests the write-storage and camera runtime permissions on behalf of one Activity.
 * Storage requests use request code 2 and camera requests use code 3, and the activity's
 * permission result callback tells them apart by those numbers.
 */
package com.tallelix.prudent_plus.services;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionHelper {

    Activity activity;

    public PermissionHelper(Activity activity){
        this.activity = activity;
    }

    public boolean hasWriteStoragePermission(){
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission(){
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);

        return hasCameraPermission == PackageManager.PERMISSION_GRANTED;

    }

    public void requestWriteStoragePermission(){
        // Both branches send the same request. When the system reports that a rationale should be
        // shown, a long toast explaining the need is shown as well.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    2);
            Toast.makeText(activity,"External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Follows the same pattern as the storage request, for the camera with request code 3.
     */
    public void requestCameraPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.CAMERA },
                    3);
            Toast.makeText(activity,"Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.CAMERA},
                    3);
        }
    }

}
