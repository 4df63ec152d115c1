// Stand-in for Play services' LocationSettingsResponse (play-services-location).
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
