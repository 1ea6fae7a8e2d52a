/*
 * Stand-in for Google Play services' LocationCallback, which needs the Google Play services app on
 * the device. FusedLocationProviderClient calls it with each GPS fix.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
