package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.results.Measurement;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Common base of the measurements: tracks whether a run has finished or was stopped and tells the
 * listeners once when it finishes.
 */
public abstract class BaseMeasurement implements Measurement, ListenableMeasurement {
    /**
     * Copy-on-write, so a listener may remove itself inside onFinished; adding one twice keeps one
     * entry. transient leaves listeners and run state out of serialization.
     */
    private final transient Set<MeasurementListener> finishListeners = new CopyOnWriteArraySet<>();
    private transient volatile boolean finished;
    private transient volatile boolean stopped;

    @Override
    public void prepare() {
        // Resets both flags so the same object can run again; listeners stay registered.
        finished = false;
        stopped = false;
    }

    @Override
    public final void addListener(MeasurementListener listener) {
        finishListeners.add(listener);
    }

    @Override
    public final void removeListener(MeasurementListener listener) {
        finishListeners.remove(listener);
    }

    /**
     * Marks the run done and tells each listener; a second call does nothing, so a result may be
     * read more than once.
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // Listeners run on the thread that calls finish.
        for (MeasurementListener listener : finishListeners) {
            listener.onFinished();
        }
    }

    /** Cancels the run: it counts as finished. */
    public void stop() {
        // Set before finish, so listeners already see isStopped as true.
        stopped = true;
        finish();
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isStopped() {
        return stopped;
    }
}
