/*
 * Listens for service-state changes on each TelephonyManager that PhoneStateMonitor registers, and
 * passes each new ServiceState, together with its manager, to SignalStateMeasurement. The single
 * instance lives in SingletonHolder, and creating it starts the monitor's handler thread.
 */
package com.raltatia.datacollection.measurements.monitors;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;

public final class ServiceStateMonitor extends PhoneStateMonitor {

    public static final class SingletonHolder {
        private static final ServiceStateMonitor instance = new ServiceStateMonitor();

        public static ServiceStateMonitor getInstance() {
            return instance;
        }
    }

    @Override
    final PhoneStateListener createListener(final TelephonyManager manager) {
        return new PhoneStateListener() {
            @Override
            public final void onServiceStateChanged(ServiceState serviceState) {

                SignalStateMeasurement.onServiceStateChanged(serviceState, manager);
            }
        };
    }

    /**
     * Nothing to release per manager; stop() has already unregistered the listener before it calls
     * this.
     */
    @Override
    final void removeListener(TelephonyManager manager) {
    }

    /**
     * Values from {@link PhoneStateListener#LISTEN_SERVICE_STATE}
     */
    @Override
    final int getListenEvents() {
        return 1;
    }

    @Override
    final String getThreadName() {
        return "ServiceStateMonitor";
    }
}
