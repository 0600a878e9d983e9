/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves: the status
 * codes that GooglePlayServicesUtil's availability check answers with. The app compares the
 * answer with SUCCESS; the other codes are the ones the check treats as recoverable.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
    /** Play services are not installed. */
    public static final int SERVICE_MISSING = 1;
    /** The installed Play services are too old. */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    /** Play services are installed but disabled. */
    public static final int SERVICE_DISABLED = 3;
    /** The installed Play services are not genuine. */
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
