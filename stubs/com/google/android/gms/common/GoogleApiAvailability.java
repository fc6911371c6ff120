// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base, not
// served here). The services this app uses are the stand-ins compiled with it, so they are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in services ship with the app, so this is always {@link ConnectionResult#SUCCESS}.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // The real class checks the device and may report errors.
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
