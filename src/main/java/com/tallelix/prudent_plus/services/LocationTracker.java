/*
 * Reads the device position through a LocationManager taken from the Context passed in. onBind
 * returns null, so it cannot be bound. The constructor calls getLocation at once. getLocation
 * checks whether the network and GPS providers are enabled, registers this object for updates
 * (every 6000 ms or 10 m), and takes the last known fix, trying network first and GPS only when
 * network gave none. getLatitude and getLongitude read that stored fix. The listener callbacks are
 * empty, so the stored values change only when getLocation is called again.
 */
package com.tallelix.prudent_plus.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

@SuppressLint("Instantiatable")
public class LocationTracker extends Service implements LocationListener {

    /**
     * Every system service lookup and the settings dialog go through this supplied context, not
     * through the service's own.
     */
    private final Context context;
    protected LocationManager locationManager;
    double latitude,longitude;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean locationAvailable = false;
    Location lastLocation;

    @SuppressLint("Instantiatable")
    public LocationTracker(Context context){
        this.context = context;
        getLocation();
    }

    public Location getLocation(){
        try{
            locationManager = (LocationManager)context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // locationAvailable is only ever set to true, never back to false, so once either
            // provider has been seen enabled, canGetLocation keeps returning true.
            if(gpsEnabled || networkEnabled){
                this.locationAvailable = true;
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            6000,
                            10, this);
                    Log.d("Network","Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled && lastLocation==null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            6000,
                            10, this);
                    Log.d("GPS Enabled","GPS Enabled");

                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return lastLocation;
    }

    /**
     * Re-reads the value from lastLocation when there is one. Otherwise it returns the cached
     * value, which is 0.0 if no fix was ever obtained.
     */
    public double getLatitude(){
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }
    /**
     * True means a provider was enabled, not that a fix was obtained; getLocation may still have
     * returned null.
     */
    public boolean canGetLocation() {
        return this.locationAvailable;
    }


    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     * */
    public void showSettingsAlert() {
        // The context must be able to host a dialog. Settings opens the system location source
        // screen, and Cancel just dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // Showing Alert Message
        alertDialog.show();
    }
    /**
     * Empty, so the updates requested in getLocation never reach lastLocation or the stored
     * coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
