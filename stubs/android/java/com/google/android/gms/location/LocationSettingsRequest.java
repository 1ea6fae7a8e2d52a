/*
 * Stand-in for Google Play services' LocationSettingsRequest, which needs the Google Play services
 * app on the device. SettingsClient checks it against Android's own location settings.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    private final List<LocationRequest> m_requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        m_requests = requests;
    }

    List<LocationRequest> getLocationRequests() {
        return m_requests;
    }

    public static class Builder {
        private final List<LocationRequest> m_requests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            m_requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(m_requests));
        }
    }
}
