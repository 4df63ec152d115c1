// Stand-in for Play services' measurement InitializationParams, under the obfuscated name
// AnalyticsConnectorImpl builds.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class l {
    public final long a;
    public final long b;
    public final boolean c;
    public final String d;
    public final Bundle e;

    public l(long a, long b, boolean c, String d, Bundle e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
