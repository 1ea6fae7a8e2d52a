/*
 * Stand-in for Google Play services' LocationRequest, which needs the Google Play services app on
 * the device. Only GPS is served (FusedLocationProviderClient), so every request is high accuracy.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long m_interval = 0;
    private long m_fastestInterval = -1;

    public void setPriority(int priority) {
        // The GPS provider is the one served, whatever the priority.
    }

    public void setInterval(long millis) {
        m_interval = millis;
    }

    public void setFastestInterval(long millis) {
        m_fastestInterval = millis;
    }

    /** The least time between two fixes handed on: the fastest interval, else the interval. */
    long getMinTime() {
        return m_fastestInterval >= 0 ? m_fastestInterval : m_interval;
    }
}
