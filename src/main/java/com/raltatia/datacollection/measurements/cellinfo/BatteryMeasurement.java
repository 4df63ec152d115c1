/*
 * Reads the battery status once per perform call and hands it back as a result. perform builds a
 * fresh BatteryState and fills it from the last battery broadcast the system holds. getResult
 * marks the measurement finished and returns that state, so the result is null until perform has
 * run.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

/**
 * Measures the battery state
 */
public final class BatteryMeasurement extends BaseMeasurement
    implements ResultMeasurement {

    private BatteryState batteryState;

    @Override
    public final void perform(final MeasurementRequest instruction) {

        batteryState = new BatteryState();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and only returns the sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none, in which case update leaves
        // every field at its default.
        Intent intent = AppContext.context.registerReceiver(null, intentFilter);
        batteryState.update(intent);
    }

    @Override
    public final ContentValuesSource getResult() {
        finish();

        return batteryState;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.BATTERY;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

}
