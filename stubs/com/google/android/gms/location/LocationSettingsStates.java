// Stand-in for Play services' LocationSettingsStates (play-services-location).
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }
}
