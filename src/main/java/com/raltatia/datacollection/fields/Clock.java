package com.raltatia.datacollection.fields;

import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Source of elapsed time.
 */
public final class Clock {

    /**
     * Returns the timestamp in nanoseconds.
     * @return the timestamp in nanoseconds
     */
    public static long elapsedRealtimeNanos() {
        // on Jelly Bean 4.2 or higher
        if (Build.VERSION.SDK_INT >= 17) {
            return SystemClock.elapsedRealtimeNanos();
        }
        // Before API 17, falls back to millisecond elapsed time scaled to nanoseconds, so the
        // lower six digits are zero.
        return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
    }
}
