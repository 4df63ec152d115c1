/*
 * Checks whether WiFi is enabled through the system WifiManager on each perform call. The value
 * goes into a new WifiState, and setWifiOn also copies it to WifiState's shared instance.
 * getResult marks the measurement finished and returns that state, which is null if perform has
 * not run. The timeout is zero.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

public final class WifiStateMeasurement extends BaseMeasurement implements ResultMeasurement {

    private WifiState wifiState;

    @Override
    public final void perform(final MeasurementRequest instruction) {

        WifiManager wifiManager = (WifiManager) AppContext.context.getSystemService(
                Context.WIFI_SERVICE);

        wifiState = new WifiState();
        wifiState.setWifiOn(wifiManager.isWifiEnabled());
    }

    @Override
    public final ContentValuesSource getResult() {
        finish();

        return wifiState;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
