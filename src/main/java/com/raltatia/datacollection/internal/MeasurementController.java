/*
 * Shared state for a measurement run: a fixed array of measurement objects, a running flag, an
 * executor, the latest combined result and the set of UI listeners. ResultNotifier reads the array
 * and the listeners and writes the result back here. stop() acts at most once per running period,
 * shutting the executor down and unregistering from the location provider.
 */
package com.raltatia.datacollection.internal;

import com.raltatia.datacollection.internal.uitranslators.UiListener;
import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.LocationMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.LocationProviderFactory;
import com.raltatia.datacollection.measurements.cellinfo.LocationSettings;
import com.raltatia.datacollection.measurements.cellinfo.LocationUpdateListener;
import com.raltatia.datacollection.measurements.cellinfo.TimeFixedLocation;
import com.raltatia.datacollection.measurements.cellinfo.TimeMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SignalMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MeasurementController
        implements LocationUpdateListener
{
    /**
     * Static, so every controller and every ResultNotifier share these same instances, and results
     * are gathered in this array order.
     */
    static final ResultMeasurement[] measurements = { new SignalMeasurement(), new CellInfoMeasurement(), new CurrentWifiMeasurement(), new WifiOnOffMeasurement(), new SignalStateMeasurement(), new TimeMeasurement(), new LocationMeasurement() };
    final AtomicBoolean running = new AtomicBoolean(false);
    ScheduledExecutorService executor;
    MeasurementResult result;
    /**
     * Copy-on-write, so listeners can be added or removed while ResultNotifier iterates over them
     * without a ConcurrentModificationException.
     */
    final Set<UiListener> listeners = new CopyOnWriteArraySet<>();

    public final void stop()
    {
        // getAndSet makes stop idempotent: only the call that sees true does the shutdown, and
        // later calls do nothing.
        if (running.getAndSet(false))
        {
            executor.shutdownNow();
            LocationProviderFactory.getLocationProvider().removeListener(this);
        }
    }

    /**
     * The location is ignored; the registration this listener holds is removed in stop().
     */
    @Override
    public final void onLocationUpdate(final TimeFixedLocation location, LocationSettings settings)
    {
    }
}
