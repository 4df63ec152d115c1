package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.fields.Prefs;

/**
 * Whether a data-heavy test (a video test) is running: it is told ON when one starts and OFF when
 * it stops, and keeps the state in the SDK's preferences so every process sees it.
 */
public final class IntensiveDataTransferReceiver extends BroadcastReceiver {
    public static final String ACTION_ON = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON";
    public static final String ACTION_OFF = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF";
    static final String PREF_ACTIVE = "intensive_data_transfer_active";

    /**
     * The in-memory copy. Another process sees a change only after it calls refresh().
     */
    private static volatile boolean transferActive;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored and the state is left as it was.
        boolean active = ACTION_ON.equals(intent.getAction());
        if (active || ACTION_OFF.equals(intent.getAction())) {
            transferActive = active;
            // commit writes synchronously, so the value is stored before onReceive returns.
            Prefs.getPreferences().edit().putBoolean(PREF_ACTIVE, active).commit();
        }
    }

    /** Rereads the stored state. */
    public static void refresh() {
        // Reads false when nothing has been stored yet.
        transferActive = Prefs.getPreferences().getBoolean(PREF_ACTIVE, false);
    }

    public static boolean isTransferActive() {
        return transferActive;
    }
}
