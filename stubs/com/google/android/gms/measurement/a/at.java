// Stand-in for Play services' internal measurement service, under the obfuscated name
// AnalyticsConnectorImpl calls: a(context, params) gives the one service, i its AppMeasurement,
// c() its settings and a(boolean) sets whether measurement is enabled. Nothing is measured or sent.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class at {
    private static at instance;

    public final AppMeasurement i = new AppMeasurement(this);
    private boolean enabled = true;

    private at(l params) {
        enabled = params.e == null || params.e.getBoolean("dataCollectionDefaultEnabled", true);
    }

    public static synchronized at a(Context context, l params) {
        if (instance == null) {
            instance = new at(params);
        }
        return instance;
    }

    public at c() {
        return this;
    }

    public void a(boolean measurementEnabled) {
        enabled = measurementEnabled;
    }
}
