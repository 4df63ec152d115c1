/*
 * Produces a RecentLocationStatus that reports whether a recent location fix exists. perform only
 * creates the status object, which checks the location provider when its constraints are
 * requested.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

public final class RecentLocationMeasurement
        extends BaseMeasurement
        implements ResultMeasurement {

    // region variables
    private RecentLocationStatus state;
    // endregion

    @Override
    public final void perform(MeasurementRequest request) {
        // Each perform replaces the previous status; getResult before any perform returns null.
        state = new RecentLocationStatus();
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    @Override
    public final ContentValuesSource getResult() {
        // finish is called before the status is returned, so the measurement is complete when the
        // caller receives it.
        finish();
        return state;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }
}
