/*
 * Reads WiFi scan results and stores them as database rows. perform requires location permission.
 * It keeps the request, looks up the WifiManager and records the current time as the last scan
 * time when scanning is enabled and due. For repeating requests it then schedules a one-shot timer
 * task that inserts each scan entry into the wifi_scan table after getTimeout milliseconds.
 * getScanResults wraps each ScanResult in a WifiScanEntry tied to the stored request. One shared
 * instance is reached through getInstance.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ReportableMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WifiScanMeasurement extends BaseMeasurement implements ReportableMeasurement {

    private WifiManager wifiManager;

    public static WifiScanMeasurement getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Records the current time as the last WiFi scan time if a scan is enabled and due.
     * @param wifiManager WifiManager, nothing is recorded when null
     */
    static void recordScanIfDue(final WifiManager wifiManager) {

        // No scan is started here. Only the stored last-scan time in preferences changes, and only
        // when WiFi scan permission is held.
        if (wifiManager == null
                || !Permissions.Holder.getInstance().hasWifiScanPermission()) {
            return;
        }

        final long currentTimeMillis = System.currentTimeMillis();

        if (shouldScan(currentTimeMillis)) {
            Prefs.InstanceHolder.INSTANCE.setLastWifiScanResultsTime(currentTimeMillis);

        }

    }

    private static boolean shouldScan(final long currentTimeMillis) {
        return isScanEnabled() && isScanDue(currentTimeMillis);
    }

    private static boolean isScanDue(final long currentTimeMillis) {
        // The comparison is strictly greater. With the last scan at 10,000 ms and an interval of
        // 60,000 ms, a call at 70,000 ms is not due and a call at 70,001 ms is.
        return (currentTimeMillis - getLastScanTime()) > getScanInterval();
    }

    static long getLastScanTime() {
        return Prefs.InstanceHolder.INSTANCE.getLastWifiScanResultsTime();
    }

    private static long getScanInterval() {
        return ConfigManager.getInstance().config.getWifiScanInterval();
    }

    private static boolean isScanEnabled() {
        return ConfigManager.getInstance().config.isWifiScanEnabled();
    }

    private MeasurementRequest instruction;

    @Override
    public final void perform(final MeasurementRequest instruction) {

        if (Permissions.Holder.getInstance().hasLocationPermission()) {

            this.instruction = instruction;

            wifiManager = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);

            // record the scan time if a scan is due
            recordScanIfDue(wifiManager);

            // A non-repeating request writes nothing here, and its results come only from callers
            // of getScanResults.
            if (instruction.repeat) {
                // Set timers etc
                final Timer scanTimer = new Timer();
                scanTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                MeasurementStore.getInstance();
                                for (final ContentValuesSource wifiScan : getScanResults()) {

                                    ContentValues values = wifiScan.toContentValues(new ContentValues());
                                    MeasurementStore.database.insert("wifi_scan", null, values);
                                }
                                // Cancelling ends the timer's background thread once the single
                                // run is done.
                                scanTimer.cancel();
                            }
                        }, getTimeout()
                );
            }

        }

    }

    public final List<ContentValuesSource> getScanResults() {
        List<ContentValuesSource> results = new CopyOnWriteArrayList<>();

        List<ScanResult> scans = null;
        // Without WiFi scan permission, or when the call throws SecurityException or returns null,
        // an empty list comes back and finish is not called.
        if (Permissions.Holder.getInstance().hasWifiScanPermission()) {
            try {
                scans = wifiManager.getScanResults();
            } catch (SecurityException securityException) {
                // Missing permission; no scan results are returned
            }
        }

        if (scans == null) {
            return results;
        } else {

            for (ScanResult scanResult : scans) {
                results.add(new WifiScanEntry(instruction, scanResult));
            }

            // finish runs only on this path, including when the scan list is empty.
            finish();

            return results;

        }
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.WIFI_SCAN;
    }

    @Override
    public final int getTimeout() {
        return 1000;
    }

    public static final class SingletonHolder {
        public static final WifiScanMeasurement INSTANCE = new WifiScanMeasurement();
    }
}
