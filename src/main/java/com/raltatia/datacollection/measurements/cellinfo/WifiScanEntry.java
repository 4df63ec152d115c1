package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.net.wifi.ScanResult;

import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * One access point of a Wi-Fi scan, as a row of the wifi_scan table.
 */
public final class WifiScanEntry implements ContentValuesSource {
    /** The columns of the wifi_scan table. */
    public static final String[] COLUMNS = {
            "TIME", "WS_BSSID", "WS_SSID", "WS_LEVEL", "WS_FREQUENCY", "WS_CAPABILITIES", "WS_TIMESTAMP"
    };

    private final long time;
    private final ScanResult scanResult;

    public WifiScanEntry(MeasurementRequest request, ScanResult scanResult) {
        // Rows of one request share the request's time. Without a request, the entry's creation
        // time is used.
        this.time = request != null ? request.timeMillis : System.currentTimeMillis();
        this.scanResult = scanResult;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        // The indexes follow the order of COLUMNS; reordering the array moves values into other
        // columns.
        contentValues.put(COLUMNS[0], time);
        // scanResult must not be null here.
        contentValues.put(COLUMNS[1], scanResult.BSSID);
        contentValues.put(COLUMNS[2], scanResult.SSID);
        contentValues.put(COLUMNS[3], scanResult.level);
        contentValues.put(COLUMNS[4], scanResult.frequency);
        contentValues.put(COLUMNS[5], scanResult.capabilities);
        // The scan's own timestamp, in microseconds since boot, while TIME is epoch ms.
        contentValues.put(COLUMNS[6], scanResult.timestamp);
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }
}
