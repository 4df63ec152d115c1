// Stand-in for Play services' SettingsApi (play-services-location).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        LocationSettingsStates states = PlatformLocation.settingsStates(client.getContext());
        int code = states.isLocationUsable() ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        return new PendingResult<>(new LocationSettingsResult(new Status(code), states));
    }
}
