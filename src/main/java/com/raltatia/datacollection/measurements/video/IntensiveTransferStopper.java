/*
 * Base for measurements whose stop() first sends an explicit broadcast with the
 * intensive-data-transfer-off action to IntensiveDataTransferReceiver, then runs BaseMeasurement's
 * stop.
 */
package com.raltatia.datacollection.measurements.video;

import android.content.Intent;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public abstract class IntensiveTransferStopper extends BaseMeasurement {
    @Override
    public final void stop() {
        Intent intent = new Intent(AppContext.context, IntensiveDataTransferReceiver.class);
        intent.setAction("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF");
        AppContext.context.sendBroadcast(intent);
        super.stop();
    }
}
