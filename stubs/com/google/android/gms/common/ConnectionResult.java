// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-basement, not
// served here): the status code that GoogleApiAvailability reports.
package com.google.android.gms.common;

public class ConnectionResult {

    /** The services are there and usable. */
    public static final int SUCCESS = 0;
}
