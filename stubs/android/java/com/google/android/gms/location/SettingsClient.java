/*
 * Stand-in for Google Play services' SettingsClient, which needs the Google Play services app on
 * the device. It checks the request against Android's own GPS provider setting.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public class SettingsClient {

    private final LocationManager m_locationManager;

    SettingsClient(Context context) {
        m_locationManager = FusedLocationProviderClient.locationManager(context);
    }

    /** True when the device can serve the request: nothing is asked, or its GPS provider is on. */
    public boolean checkLocationSettings(LocationSettingsRequest request) {
        return request.getLocationRequests().isEmpty()
                || m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
