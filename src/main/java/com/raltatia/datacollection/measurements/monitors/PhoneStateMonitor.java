package com.raltatia.datacollection.measurements.monitors;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.measurements.dependencies.Dependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for per-manager phone listeners. start() and stop() only act on a state change of running,
 * so repeated calls do nothing.
 */
public abstract class PhoneStateMonitor implements Dependency {
    /**
     * {@link TelephonyManager}s to listen on
     */
    List<TelephonyManager> managers = new ArrayList<>();

    /**
     * {@link PhoneStateListener}s registered per {@link TelephonyManager}.
     */
    final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();

    /**
     * Thread on which the listeners are registered
     */
    private HandlerThread handlerThread;
    /**
     * State controller for the Listeners
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    PhoneStateMonitor() {
        // Started in the constructor so that a looper exists before the first start().
        startThread();
    }

    @Override
    public final void start() {
        if (running.compareAndSet(false, true)) {
            // The manager list is reread on every start, so subscriptions added while stopped are
            // picked up.
            managers = TelephonyHolderHost.InstanceHolder.provider.getTelephonyManagers();

            // stop() quits the thread and drops it, so a restart needs a new thread.
            if (handlerThread == null) {
                startThread();
            }



            // Run registration on Listener thread
            new Handler(handlerThread.getLooper()).post(new Runnable() {

                @Override
                public final void run() {
                    synchronized (listeners) {
                        // A stop() that came first has already unregistered everything.
                        if (!running.get()) {
                            return;
                        }
                        for (TelephonyManager manager : managers) {
                            // A PhoneStateListener binds its callbacks to the looper of the thread
                            // that creates it. Creating it here makes callbacks arrive on
                            // handlerThread.
                            PhoneStateListener listener = createListener(manager);
                            manager.listen(listener, getListenEvents());
                            listeners.put(manager, listener);
                        }
                    }
                }
            });

        }
    }

    @Override
    public final void stop() {
        if (running.compareAndSet(true, false)) {
            if (handlerThread != null) {
                // After quit(), messages still queued on the thread are not run, including a
                // registration not yet done.
                handlerThread.quit();
                handlerThread = null;
            }
            synchronized (listeners) {
                for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listeners.entrySet()) {
                    TelephonyManager phone = entry.getKey();
                    PhoneStateListener listener = entry.getValue();

                    if (phone != null && listener != null) {
                        // LISTEN_NONE unregisters this listener from the manager.
                        phone.listen(listener, PhoneStateListener.LISTEN_NONE);
                    }
                    if (phone != null) {
                        // The subclass hook runs for every stored manager, even when its listener is
                        // null.
                        removeListener(phone);
                    }
                }
                listeners.clear();
            }
        }
    }

    private void startThread() {
        handlerThread = new HandlerThread(getThreadName());
        handlerThread.start();
    }

    /**
     * @param manager Telephony manager
     * @return {@link PhoneStateListener} that will be used to register the listener.
     */
    abstract PhoneStateListener createListener(final TelephonyManager manager);

    abstract void removeListener(TelephonyManager manager);

    abstract int getListenEvents();

    abstract String getThreadName();
}
