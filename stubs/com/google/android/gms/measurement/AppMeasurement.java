// Stand-in for Play services' AppMeasurement (play-services-measurement): a = its internal
// measurement service, which AnalyticsConnectorImpl switches on and off.
package com.google.android.gms.measurement;

import com.google.android.gms.measurement.a.at;

public class AppMeasurement {
    public final at a;

    public AppMeasurement(at service) {
        this.a = service;
    }
}
