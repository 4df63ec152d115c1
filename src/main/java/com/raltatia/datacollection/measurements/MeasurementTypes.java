package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.cellinfo.BatteryMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CallParametersMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CallStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CellScanMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.HumidityMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.IntensiveDataTransferMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.LightMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.LocationMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.NetworkCapabilitiesMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.PressureMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.RecentLocationMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SignalMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.SystemStatus;
import com.raltatia.datacollection.measurements.cellinfo.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.TimeMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.results.Measurement;
import com.raltatia.datacollection.upload.StandardUploadScheduler;

/**
 * The kinds of measurement and of stored report, and the column suffixes of wrapped rows.
 */
public final class MeasurementTypes {
    private MeasurementTypes() {
    }

    /**
     * Names matter: MeasurementRunner picks the video player by matching _VIDEOTEST and EXOPLAYER
     * in them.
     */
    public enum MeasurementType {
        /**
         * EMPTY and DAILY have neither table nor measurement; both newMeasurement and newStore
         * return null for them.
         */
        EMPTY(null, null),
        DAILY(null, null),
        // Report tables: each is stored in the measurement database and uploaded on its own.
        CORE("core", null),
        CORE_SESSION("core_session", null),
        CORE_X_REPORT("core_x_report", null),
        CORE_X_SPEED("core_x_speed", null),
        /**
         * Shares its table with the Wi-Fi scan rows that MeasurementStore.addAll writes.
         */
        CORE_X_WIFISCAN(MeasurementStore.WIFI_SCAN_TABLE, null),
        CORE_X_UDP("core_x_udp", null),
        CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST("core_x_netflix_media_player_videotest", null),
        CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST("core_x_youtube_media_player_videotest", null),
        CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST("core_x_raltatia_media_player_videotest", null),
        CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST("core_x_facebook_media_player_videotest", null),
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST("core_x_youtube_exoplayer_videotest", null),
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST("core_x_raltatia_exoplayer_videotest", null),
        // Measurements: each runs on its own and gives one result.
        SPEED(null, null),
        TIME(null, TimeMeasurement.class),
        LOCATION(null, LocationMeasurement.class),
        WIFI_ON_OFF(null, WifiOnOffMeasurement.class),
        WIFI_SCAN(null, WifiScanMeasurement.class),
        CURRENT_WIFI(null, CurrentWifiMeasurement.class),
        CURRENT_CELL_LOC(null, CellInfoMeasurement.class),
        CELL_SCAN(null, CellScanMeasurement.class),
        BATTERY(null, BatteryMeasurement.class),
        CALL_IN_OUT(null, CallStateMeasurement.class),
        CALL_PARAMETERS(null, CallParametersMeasurement.class),
        CHECK_HAS_RECENT_LOCATION(null, RecentLocationMeasurement.class),
        CHECK_INTENSIVE_DATA_TRANSFER(null, IntensiveDataTransferMeasurement.class),
        DATA_USAGE(null, DataUsageMeasurement.class),
        HUMIDITY(null, HumidityMeasurement.class),
        LIGHT(null, LightMeasurement.class),
        TEMPERATURE(null, TemperatureMeasurement.class),
        NETWORK_CAPABILITIES(null, NetworkCapabilitiesMeasurement.class),
        SYSTEM_STATUS(null, SystemStatus.class),
        SIGNAL_STRENGTH(null, SignalMeasurement.class),
        SERVICE_STATE(null, SignalStateMeasurement.class),
        PRESSURE(null, PressureMeasurement.class);

        /** The table of a report type; null for the other types. */
        public final String tableName;
        /** ReportStore for report types, so the uploader can tell them apart; Object otherwise. */
        public final Class storeClass;
        /** The measurement that takes this type, where one can be made without arguments. */
        public final Class<? extends Measurement> measurementClass;

        /**
         * Every type with a table gets ReportStore as storeClass; all others get Object.
         */
        MeasurementType(String tableName, Class<? extends Measurement> measurementClass) {
            this.tableName = tableName;
            this.storeClass = tableName == null ? Object.class : ReportStore.class;
            this.measurementClass = measurementClass;
        }

        public Object newStore() {
            // Each call makes a new ReportStore, which also creates its table when missing.
            return tableName == null ? null : new ReportStore(tableName, StandardUploadScheduler.isTestType(this));
        }

        public Measurement newMeasurement() {
            // The Wi-Fi scan is one shared instance, so every caller gets the same object rather
            // than a new one.
            if (measurementClass == WifiScanMeasurement.class) {
                return WifiScanMeasurement.getInstance();
            }
            try {
                // Class.newInstance needs a reachable no-argument constructor; without one the
                // failure is rethrown as IllegalStateException.
                return measurementClass == null ? null : measurementClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("No measurement for " + this, e);
            }
        }
    }

    /**
     * Appended to column names when a reading is written twice into one row, e.g. NETWORK_TYPE
     * becomes NETWORK_TYPE_START and NETWORK_TYPE_END.
     */
    public enum ColumnSuffix {
        START("_START"),
        END("_END");

        public final String suffix;

        ColumnSuffix(String suffix) {
            this.suffix = suffix;
        }
    }
}
