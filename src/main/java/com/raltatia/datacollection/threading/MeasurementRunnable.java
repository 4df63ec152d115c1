/*
 * Adapts a MeasurementRequest to a Runnable so that it can be queued on an executor. run prepares
 * the request's measurement, attaches a one-shot finish listener and then performs the
 * measurement.
 */
package com.raltatia.datacollection.threading;

import com.raltatia.datacollection.measurements.ListenableMeasurement;
import com.raltatia.datacollection.measurements.MeasurementListener;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.Measurement;

/**
 * Runs the measurement of a {@link MeasurementRequest}. A listener registered
 * on the measurement removes itself once it is notified.
 */
public final class MeasurementRunnable implements Runnable {
    private final MeasurementRequest task;

    public MeasurementRunnable(MeasurementRequest task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MeasurementRequest request = task;
        Measurement measurement = request.measurement;
        measurement.prepare();
        ((ListenableMeasurement) measurement).addListener(new MeasurementListener() {
            @Override
            public final void onFinished() {
                ((ListenableMeasurement) measurement).removeListener(this);
            }
        });
        measurement.perform(request);
    }
}
