/*
 * Bound service that streams UI field snapshots to registered client callbacks. A
 * MeasurementController produces the updates and calls back into this service, which it holds as a
 * listener. onUiFieldsUpdated then fans each snapshot out to the client set. Clients join and
 * leave that set through the binder's add and remove calls, and start or stop the controller's
 * periodic work through startUpdates and stopUpdates.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiListener;
import com.raltatia.datacollection.measurements.cellinfo.LocationProviderFactory;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UiUpdaterService extends Service implements UiListener {
    private UiUpdateInterface.UiUpdateInterfaceStub uiBinder;
    private MeasurementController updater;
    /**
     * Client callbacks. Binder calls add and remove entries while updates iterate, and the
     * copy-on-write set lets iteration run over a snapshot without locking.
     */
    final Set<UiUpdateCallback> listeners;

    public UiUpdaterService() {
        this.updater = new MeasurementController();
        this.listeners = new CopyOnWriteArraySet<UiUpdateCallback>();
        // Registers this service with the controller so its updates reach onUiFieldsUpdated.
        this.updater.listeners.add(this);
        this.uiBinder = new UiUpdateInterface.UiUpdateInterfaceStub(){

            @Override
            public final void addListener(UiUpdateCallback uiUpdateCallback) {
                listeners.add(uiUpdateCallback);
            }

            @Override
            public final void removeListener(UiUpdateCallback uiUpdateCallback) {
                listeners.remove(uiUpdateCallback);
            }

            @Override
            public final void startUpdates() {
                MeasurementController uiUpdater = updater;
                // getAndSet lets the setup run only for the call that flips running from false to
                // true; further starts while it is running do nothing.
                if (!uiUpdater.running.getAndSet(true)) {
                    uiUpdater.executor = Executors.newSingleThreadScheduledExecutor();
                    // Runs ResultNotifier at once and then every 500 ms (at 0, 500, 1000 ms and so
                    // on) on the executor's single thread.
                    uiUpdater.executor.scheduleAtFixedRate(new ResultNotifier(uiUpdater), 0L, 500L, TimeUnit.MILLISECONDS);
                    // The controller also registers as a listener with the location provider.
                    LocationProviderFactory.getLocationProvider().addListener(uiUpdater);
                }
            }

            @Override
            public final void stopUpdates() {
                UiUpdaterService.this.updater.stop();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Detaches this service from the controller and stops the controller's periodic work as
        // the service goes away.
        if (this.updater != null) {
            this.updater.listeners.remove(this);
            this.updater.listeners.clear();
            this.updater.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.uiBinder;
    }

    @Override
    public final void onUiFieldsUpdated(UiFieldsForOs uiFieldsForOs) {
        // The copy-on-write iterator walks a snapshot, so removing a dead callback inside the loop
        // is allowed and does not skip the remaining ones.
        Iterator<UiUpdateCallback> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            UiUpdateCallback uiUpdateCallback = iterator.next();
            try {
                uiUpdateCallback.onUiUpdate(uiFieldsForOs);
            }
            catch (RemoteException remoteException) {
                // The client's process has died; it will never unregister.
                this.listeners.remove(uiUpdateCallback);
            }
        }
    }
}
