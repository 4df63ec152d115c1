/*
 * Takes a snapshot of the current Wi-Fi connection whenever the scan permission is held. It also
 * keeps the connected BSSID in preferences, so that a Wi-Fi scan is requested through
 * WifiScanMeasurement only when a valid BSSID differs from the stored one. perform does all of
 * this synchronously and stores a WifiDetails, and getResult calls finish and hands back that
 * stored snapshot.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

public final class CurrentWifiMeasurement extends BaseMeasurement implements ResultMeasurement {
    /**
     * This is the snapshot of wifi data, which is the result of this measurement.
     */
    private WifiDetails snapshot;

    /**
     * Length of a BSSID string such as 00:00:00:00:00:00.
     */
    private static final int WIFI_BSSID_LENGTH = 17;

    /**
     * This method is _not_ thread safe.
     */
    @Override
    public final void perform(final MeasurementRequest input) {
        if (Permissions.Holder.getInstance().hasWifiScanPermission()) {
            final WifiManager wifiManager = (WifiManager) AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            final String bssid;
            final WifiInfo connectionInfo;
            if (wifiManager != null && (connectionInfo = wifiManager.getConnectionInfo()) != null) {
                bssid = connectionInfo.getBSSID(); // nullable
            } else {
                bssid = null;
            }

            // A missing BSSID, one not 17 characters long, or the all-zero or all-F address counts
            // as not connected.
            final boolean looksConnected = bssid != null
                    && bssid.length() == WIFI_BSSID_LENGTH
                    && !bssid.equals("00:00:00:00:00:00")
                    && !bssid.equals("FF:FF:FF:FF:FF:FF");

            // Compared with the stored value, so staying on the same network triggers no new scan
            // request; after a clear, the next valid BSSID always counts as new.
            if (looksConnected && !bssid.equals(Prefs.InstanceHolder.INSTANCE.getPreferences().getString("pref_last_wifi_connection", ""))) {
                // wifiManager is non-null here, because bssid is only set when wifiManager was
                // available.
                WifiScanMeasurement.SingletonHolder.INSTANCE.recordScanIfDue(wifiManager);
                saveLastBssid(bssid);
            } else if (!looksConnected) {
                // If we are in a state where we appear to be
                // disconnected, clear the last connected BSSID.
                saveLastBssid(null);
            }

            // Built on every permitted run, connected or not; WifiDetails reads connection and
            // DHCP info itself at construction.
            snapshot = new WifiDetails(wifiManager);
        }
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.CURRENT_WIFI;
    }

    @Override
    public final ContentValuesSource getResult() {
        this.finish();
        return snapshot;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    private static void saveLastBssid(final String bssid) {
        // null is written as the empty string, matching the default perform passes when reading
        // the preference.
        Prefs.InstanceHolder.INSTANCE.setLastWifiConnection(bssid == null ? "" : bssid);
    }
}
