/*
 * A measurement holding a separate ContentValuesSource for each TelephonyManager it covers.
 */
package com.raltatia.datacollection.measurements.results;

import android.telephony.TelephonyManager;

import java.util.Map;

public interface TelephonyMeasurement extends Measurement {
    Map<TelephonyManager, ContentValuesSource> getSources();
}
