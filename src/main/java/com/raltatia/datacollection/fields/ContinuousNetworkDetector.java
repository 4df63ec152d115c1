/*
 * Runs one background thread that samples the network type through a NetworkStateProvider and
 * reports to a NetworkChangeListener. The first sample is reported once through onNetworkDown, and
 * later samples go through onNetworkUp only when the type or subtype differs from the last one
 * reported. start and stop share the thread field, and every listener call is made while holding
 * the listener's monitor.
 */
package com.raltatia.datacollection.fields;

/**
 * Polls the device connectivity information every 300 ms
 * and notifies of the current status and of any changes.
 */
public final class ContinuousNetworkDetector {
    private Thread thread;
    NetworkStateProvider sampler;
    NetworkChangeListener listener;

    public ContinuousNetworkDetector(NetworkStateProvider sampler,
                                     NetworkChangeListener listener) {

        this.sampler = sampler;
        this.listener = listener;
    }

    /**
     * Returns true only when a live thread was found and interrupted; the loop then ends at its
     * next isInterrupted check.
     */
    public final boolean stop() {
        boolean isStopped = false;

        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            isStopped = true;
        }

        return isStopped;
    }

    public final boolean start() {
        boolean isStarted = false;

        // A new thread is built only when none exists, the old one has ended, or it was
        // interrupted; the result is true only in that case.
        if (thread == null || !thread.isAlive() || thread.isInterrupted()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first sample becomes the baseline for change detection and is reported
                    // before polling begins.
                    NetworkTypeInfo lastActive = sampler.getNetworkTypeInfo();

                    synchronized (listener) {
                        listener.onNetworkDown(lastActive);
                    }

                    while (!Thread.currentThread().isInterrupted()) {
                        NetworkTypeInfo nti = sampler.getNetworkTypeInfo();
                        // A change in type or subtype counts; for example, type 0 subtype 13
                        // followed by type 0 subtype 3 is reported.
                        boolean hasChanged = lastActive.type != nti.type || lastActive.subtype != nti.subtype;

                        if (hasChanged) {
                            synchronized (listener) {
                                listener.onNetworkUp(nti);
                                // Updated inside the same lock, so the baseline only moves forward
                                // after the listener has been told.
                                lastActive = nti;
                            }
                        }

                        // sleepQuietly restores the interrupt flag if stop() interrupts the sleep,
                        // which ends the while loop.
                        Util.sleepQuietly(300);
                    }
                }
            });

            thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
            thread.start();
            isStarted = true;
        }

        return isStarted;
    }
}
