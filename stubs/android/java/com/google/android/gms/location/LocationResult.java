/*
 * Stand-in for Google Play services' LocationResult, which needs the Google Play services app on
 * the device. It carries the fixes that Android's GPS provider reported.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> m_locations;

    LocationResult(List<Location> locations) {
        m_locations = locations;
    }

    public Location getLastLocation() {
        return m_locations.isEmpty() ? null : m_locations.get(m_locations.size() - 1);
    }
}
