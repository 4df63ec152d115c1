/*
 * Bound service that carries out the sync controls sent through the synchronous binder interface.
 * Its stub forwards each call to SDK-wide state: the summary provider, the shared AppContext
 * fields and preferences, the upload scheduler's sending preference, and AppContext's start and
 * stop of sync. Settings are written both to memory and to preferences, so the in-memory value
 * applies at once and the stored one is there for later reads.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.crypto.ConfigException;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.summary.SummaryProvider;
import com.raltatia.datacollection.upload.StandardUploadScheduler;

public class SynchronousService
        extends Service {
    private SynchronousInterface.SynchronousInterfaceStub binder = new SynchronousInterface.SynchronousInterfaceStub() {
        @Override
        public final String getSummary() {
            return SummaryProvider.getInstance().getSummary();
        }

        @Override
        public final void setAutoExport(boolean enabled) {
            AppContext.context = SynchronousService.this.getApplicationContext();
            AppContext.autoExport = enabled;
            // commit writes the preference synchronously before returning, and its boolean result
            // is ignored.
            Prefs.InstanceHolder.INSTANCE.getPreferences().edit().putBoolean("autoExport", AppContext.autoExport).commit();
        }

        @Override
        public final void setSyncMode(int mode) {
            // Updates the scheduler's in-memory value first and then the stored preference, so
            // both hold the same mode.
            StandardUploadScheduler.SendingPreference.Holder.INSTANCE.value = mode;
            Prefs.InstanceHolder.INSTANCE.setSendingPreference(mode);
        }

        @Override
        public final void startSync() {
            try {
                // The plain startSync always passes flag 0; startSyncWithFlag passes its caller's
                // value instead.
                AppContext.startSync(SynchronousService.this.getApplicationContext(), 0);
                return;
            }
            catch (ConfigException e) {
                // A ConfigException is swallowed, so the client gets no sign of the failure.
                return;
            }
        }

        @Override
        public final void startSyncWithFlag(int flag) {
            try {
                AppContext.startSync(SynchronousService.this.getApplicationContext(), flag);
                return;
            }
            catch (ConfigException e) {
                return;
            }
        }

        @Override
        public final void stopSync() {
            try {
                // Same pattern: a ConfigException ends the call silently.
                AppContext.stopSync(SynchronousService.this.getApplicationContext());
                return;
            }
            catch (ConfigException e) {
                return;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
