/*
 * Yields an IntensiveDataTransferStatus that reports whether an intensive data transfer is active.
 * perform reads nothing and only creates the status object, which evaluates the receiver when its
 * constraints are requested.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

public final class IntensiveDataTransferMeasurement
        extends BaseMeasurement
        implements ResultMeasurement {



    // region variables
    private IntensiveDataTransferStatus state;
    // endregion

    @Override
    public final void perform(MeasurementRequest request) {
        // Each perform replaces the previous status; getResult before any perform returns null.
        state = new IntensiveDataTransferStatus();
    }

    @Override
    public final ContentValuesSource getResult() {
        // finish is called before the result is handed back, so the measurement is closed by the
        // time the caller sees the status.
        finish();
        return state;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
