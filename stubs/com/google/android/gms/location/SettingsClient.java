// Stand-in for Play services' SettingsClient (play-services-location): the settings are the state
// of LocationManager's gps and network providers.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Always succeeds; Play services may fail.
        return Tasks.forResult(new LocationSettingsResponse(PlatformLocation.settingsStates(context)));
    }
}
