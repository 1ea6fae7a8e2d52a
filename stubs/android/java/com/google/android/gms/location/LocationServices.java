/*
 * Stand-in for Google Play services' LocationServices. The real fused provider needs the Google
 * Play services app on the device; this one hands on to Android's own LocationManager GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
