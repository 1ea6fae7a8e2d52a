/*
 * Stand-in for Google Play services' FusedLocationProviderClient. The real client needs the Google
 * Play services app on the device; this one hands each request on to Android's own LocationManager
 * GPS provider and each fix it reports back to the request's LocationCallback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager m_locationManager;
    private final Map<LocationCallback, LocationListener> m_listeners = new HashMap<LocationCallback, LocationListener>();

    FusedLocationProviderClient(Context context) {
        m_locationManager = locationManager(context);
    }

    /** The application's LocationManager, so that every caller shares the one the device feeds. */
    static LocationManager locationManager(Context context) {
        Context app = context.getApplicationContext();
        return (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (m_listeners) {
            removeLocationUpdates(callback);
            m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinTime(), 0, listener, looper);
            m_listeners.put(callback, listener);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        synchronized (m_listeners) {
            LocationListener listener = m_listeners.remove(callback);
            if (listener != null)
                m_locationManager.removeUpdates(listener);
        }
    }
}
