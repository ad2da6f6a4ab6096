// Stand-in for Google Play services' GooglePlayServicesUtil: always reports
// Play services as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    /**
     * Always 0 here, unlike Play services, which checks the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
