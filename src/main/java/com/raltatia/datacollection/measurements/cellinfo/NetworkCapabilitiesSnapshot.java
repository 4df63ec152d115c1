package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable record of the active network's capability flags; each field is null when it was not
 * measurable on this API level or the reading failed.
 */
public final class NetworkCapabilitiesSnapshot implements ContentValuesSource, ContentValuesProvider, Serializable {

    /**
     * Every column shares one schema version and is stored as a nullable boolean.
     */
    public enum NetworkCapabilityField implements ColumnDef {
        NC_IS_CAPTIVE_PORTAL(Boolean.class),
        NC_IS_CBS_AVAILABLE(Boolean.class),
        NC_IS_DUN_AVAILABLE(Boolean.class),
        NC_IS_EIMS_AVAILABLE(Boolean.class),
        NC_IS_FOREGROUND_APPS(Boolean.class),
        NC_IS_FOTA_AVAILABLE(Boolean.class),
        NC_IS_IA_AVAILABLE(Boolean.class),
        NC_IS_IMS_AVAILABLE(Boolean.class),
        NC_IS_INTERNET_AVAILABLE(Boolean.class),
        NC_IS_MMS_AVAILABLE(Boolean.class),
        NC_IS_RCS_AVAILABLE(Boolean.class),
        NC_IS_SUPL_AVAILABLE(Boolean.class),
        NC_IS_WIFI_P2P_AVAILABLE(Boolean.class),
        NC_IS_XCAP_AVAILABLE(Boolean.class),
        NC_IS_NOT_CONGESTED(Boolean.class),
        NC_IS_NOT_METERED(Boolean.class),
        NC_IS_NOT_RESTRICTED(Boolean.class),
        NC_IS_NOT_ROAMING(Boolean.class),
        NC_IS_NOT_SUSPENDED(Boolean.class),
        NC_IS_NOT_VPN(Boolean.class),
        NC_IS_TRUSTED(Boolean.class),
        NC_IS_VALIDATED(Boolean.class),
        NC_IS_TRANSPORT_BLUETOOTH(Boolean.class),
        NC_IS_TRANSPORT_CELLULAR(Boolean.class),
        NC_IS_TRANSPORT_ETHERNET(Boolean.class),
        NC_IS_TRANSPORT_LOWPAN(Boolean.class),
        NC_IS_TRANSPORT_VPN(Boolean.class),
        NC_IS_TRANSPORT_WIFI(Boolean.class),
        NC_IS_TRANSPORT_WIFI_AWARE(Boolean.class);

        final Class valueType;
        final int version = 3040000;

        @Override
        public final Class getTargetClass() {
            return this.valueType;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getCode() {
            return this.version;
        }

        private NetworkCapabilityField(Class valueType2) {
            this.valueType = valueType2;
        }
    }

    Boolean captivePortal;
    Boolean cbsAvailable;
    Boolean dunAvailable;
    Boolean eimsAvailable;
    Boolean foregroundApps;
    Boolean fotaAvailable;
    Boolean iaAvailable;
    Boolean imsAvailable;
    Boolean internetAvailable;
    Boolean mmsAvailable;
    Boolean notCongested;
    Boolean notMetered;
    Boolean notRestricted;
    Boolean notRoaming;
    Boolean notSuspended;
    Boolean notVpn;
    Boolean rcsAvailable;
    Boolean suplAvailable;
    Boolean transportBluetooth;
    Boolean transportCellular;
    Boolean transportEthernet;
    Boolean transportLowpan;
    Boolean transportVpn;
    Boolean transportWifi;
    Boolean transportWifiAware;
    Boolean trusted;
    Boolean validated;
    Boolean wifiP2pAvailable;
    Boolean xcapAvailable;

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        // Writes all columns in enum order, nulls included.
        for (ColumnDef columnDef : NetworkCapabilityField.values()) {
            DbUtils.putValue(contentValues, columnDef.getName(), getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, ColumnSuffix columnSuffix) {
        for (ColumnDef columnDef : NetworkCapabilityField.values()) {
            // The suffix is appended to each column name so one row can hold several snapshots.
            DbUtils.putValue(contentValues, columnDef.getName() + columnSuffix.suffix, getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        // Returns null, unlike the other sources here, which return ScheduleConstraints.EMPTY.
        return null;
    }

    public static List<String> getFieldNames(int newVersion, int currentVersion, String tableName, int columnMode) {
        return DbUtils.alterTableStatements(newVersion, currentVersion, tableName, NetworkCapabilityField.values(), columnMode);
    }

    public static String getFieldName(int i) {
        return DbUtils.columnDefinitions(NetworkCapabilityField.values(), i);
    }

    /**
     * Every enum constant needs a case here; a constant added without one is silently written as
     * null.
     */
    private Object getValue(ColumnDef columnDef) {
        switch ((NetworkCapabilityField) columnDef) {
            case NC_IS_TRANSPORT_VPN:
                return this.transportVpn;
            case NC_IS_TRANSPORT_WIFI:
                return this.transportWifi;
            case NC_IS_CBS_AVAILABLE:
                return this.cbsAvailable;
            case NC_IS_DUN_AVAILABLE:
                return this.dunAvailable;
            case NC_IS_EIMS_AVAILABLE:
                return this.eimsAvailable;
            case NC_IS_FOREGROUND_APPS:
                return this.foregroundApps;
            case NC_IS_FOTA_AVAILABLE:
                return this.fotaAvailable;
            case NC_IS_IA_AVAILABLE:
                return this.iaAvailable;
            case NC_IS_IMS_AVAILABLE:
                return this.imsAvailable;
            case NC_IS_INTERNET_AVAILABLE:
                return this.internetAvailable;
            case NC_IS_MMS_AVAILABLE:
                return this.mmsAvailable;
            case NC_IS_NOT_CONGESTED:
                return this.notCongested;
            case NC_IS_NOT_METERED:
                return this.notMetered;
            case NC_IS_NOT_RESTRICTED:
                return this.notRestricted;
            case NC_IS_NOT_ROAMING:
                return this.notRoaming;
            case NC_IS_NOT_SUSPENDED:
                return this.notSuspended;
            case NC_IS_NOT_VPN:
                return this.notVpn;
            case NC_IS_RCS_AVAILABLE:
                return this.rcsAvailable;
            case NC_IS_SUPL_AVAILABLE:
                return this.suplAvailable;
            case NC_IS_TRUSTED:
                return this.trusted;
            case NC_IS_VALIDATED:
                return this.validated;
            case NC_IS_CAPTIVE_PORTAL:
                return this.captivePortal;
            case NC_IS_WIFI_P2P_AVAILABLE:
                return this.wifiP2pAvailable;
            case NC_IS_XCAP_AVAILABLE:
                return this.xcapAvailable;
            case NC_IS_TRANSPORT_BLUETOOTH:
                return this.transportBluetooth;
            case NC_IS_TRANSPORT_CELLULAR:
                return this.transportCellular;
            case NC_IS_TRANSPORT_LOWPAN:
                return this.transportLowpan;
            case NC_IS_TRANSPORT_ETHERNET:
                return this.transportEthernet;
            case NC_IS_TRANSPORT_WIFI_AWARE:
                return this.transportWifiAware;
            default:
                return null;
        }
    }
}
