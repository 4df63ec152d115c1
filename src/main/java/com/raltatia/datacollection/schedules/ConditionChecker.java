package com.raltatia.datacollection.schedules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.raltatia.datacollection.AppContext;

/**
 * Whether the device is on Wi-Fi or on power right now.
 */
public final class ConditionChecker {
    public enum Condition {
        WIFI_CONNECTED,
        POWER_CONNECTED
    }

    public static boolean isMet(Condition condition) {
        switch (condition) {
            case WIFI_CONNECTED:
                // Either the service or the active network may be missing, and both give false.
                ConnectivityManager connectivity =
                        (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
                return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            case POWER_CONNECTED:
                // With a null receiver this returns the last sticky battery broadcast without
                // registering anything, or null if there is none.
                Intent battery = AppContext.context.registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // EXTRA_PLUGGED is 0 on battery, so any plug type counts as power.
                return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            default:
                return false;
        }
    }
}
