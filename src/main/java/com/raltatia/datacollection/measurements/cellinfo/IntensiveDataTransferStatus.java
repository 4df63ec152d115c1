/*
 * Turns the intensive-data-transfer state into a schedule constraint and stores no column data. It
 * keeps no fields, so the answer is worked out from IntensiveDataTransferReceiver each time
 * getScheduleConstraints is called, not when the measurement ran.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public final class IntensiveDataTransferStatus
        implements ContentValuesSource,
                   ContentValuesProvider {


    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        // The receiver is refreshed before its flag is read on every call.
        IntensiveDataTransferReceiver.refresh();
        final boolean isInForeground = IntensiveDataTransferReceiver.isTransferActive();
        if (isInForeground) {
            return ScheduleConstraints.INTENSIVE_DATA_TRANSFER_ON;
        } else {
            return ScheduleConstraints.INTENSIVE_DATA_TRANSFER_OFF;
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // Both overloads return null instead of the passed ContentValues, so callers receive no
        // values from this source.
        return null;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues,
                                             ColumnSuffix columnSuffix) {
        return null;
    }
}
