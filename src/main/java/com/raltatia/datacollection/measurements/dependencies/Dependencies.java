package com.raltatia.datacollection.measurements.dependencies;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.cellinfo.CallEventRecord;

/**
 * The dependencies that measurements declare.
 */
public final class Dependencies {
    private Dependencies() {
    }

    /**
     * The call-event monitor: follows the phone's call state and keeps the latest event in
     * CallEventRecord, with the direction of the call (IN when it rang first, OUT otherwise).
     */
    public static final class DependencyType implements Dependency {
        /**
         * A single instance, so every measurement that starts or stops it shares one listener and
         * one thread.
         */
        private static final DependencyType INSTANCE = new DependencyType();

        private HandlerThread thread;
        private PhoneStateListener listener;
        private int lastState = TelephonyManager.CALL_STATE_IDLE;

        private DependencyType() {
        }

        public static DependencyType getInstance() {
            return INSTANCE;
        }

        @Override
        public synchronized void start() {
            // A second start while running does nothing.
            if (thread != null) {
                return;
            }
            thread = new HandlerThread("CallEventMonitor");
            thread.start();
            // Registration is posted to the new thread so the listener is created there.
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    register();
                }
            });
        }

        private synchronized void register() {
            // stop may already have run before this task did; in that case nothing is registered.
            if (thread == null) {
                return;
            }
            // Made on the monitor's thread, so the callbacks arrive there.
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    record(state);
                }
            };
            try {
                telephonyManager().listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                listener = null;
            }
        }

        synchronized void record(int state) {
            CallEventRecord event = CallEventRecord.getInstance();
            // IDLE then RINGING then OFFHOOK gives IN. IDLE then OFFHOOK gives OUT. RINGING then
            // OFFHOOK keeps IN, because lastState isn't IDLE.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                event.direction = CallEventRecord.CallDirection.IN;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK
                    && lastState == TelephonyManager.CALL_STATE_IDLE) {
                event.direction = CallEventRecord.CallDirection.OUT;
            }
            // The raw call state as text.
            event.ceCode = String.valueOf(state);
            event.ceMsg = state == TelephonyManager.CALL_STATE_IDLE ? "IDLE"
                    : state == TelephonyManager.CALL_STATE_RINGING ? "RINGING" : "OFFHOOK";
            lastState = state;
        }

        @Override
        public synchronized void stop() {
            if (thread == null) {
                return;
            }
            if (listener != null) {
                telephonyManager().listen(listener, PhoneStateListener.LISTEN_NONE);
                listener = null;
            }
            // quit ends the looper. Clearing thread lets a later start make a new one.
            thread.quit();
            thread = null;
        }

        private static TelephonyManager telephonyManager() {
            return (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }
}
