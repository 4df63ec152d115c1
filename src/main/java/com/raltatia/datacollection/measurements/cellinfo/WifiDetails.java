/*
 * Captures the current Wi-Fi connection and DHCP info from a WifiManager at construction. It maps
 * them onto WifiField database columns, together with fields from the scan result whose BSSID
 * matches the connection. Scan results are read lazily on the first request for a scan-based
 * column and cached for the rest of the object's life. When the connection info is null, getValue
 * returns null for every column, DHCP and scan age included. Static helpers build table statements
 * and column definitions from the same WifiField list.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.util.List;

/**
 * Holds information about current Wifi connection.
 */
public class WifiDetails implements ContentValuesSource, ContentValuesProvider {
    /** Connection info read at construction time; may be null. */
    public final WifiInfo connectionInfo;

    /**
     * Kept for the lazy scan-result lookup; it must be non-null, since the constructor calls it
     * immediately.
     */
    private final WifiManager wifiManager;
    /**
     * May be null; each DHCP column checks it before use.
     */
    private final DhcpInfo dhcpInfo;
    /**
     * Set only after a scan list was actually read, so a failed read is retried on the next
     * scan-based column.
     */
    private boolean scanned = false;
    /**
     * The first scan result whose BSSID equals the connection's; stays null when none matches.
     */
    private ScanResult findScanResult = null;

    public WifiDetails(WifiManager wifiManager) {
        this.wifiManager = wifiManager;

        this.connectionInfo = this.wifiManager.getConnectionInfo(); // Note: may be null.
        this.dhcpInfo = this.wifiManager.getDhcpInfo();
    }

    private void loadScanResult() {
        // Once a list was read, later calls reuse findScanResult, even if it is null.
        if (scanned) {
            return;
        }

        List<ScanResult> list = null;
        // Without the scan permission no list is requested, and a SecurityException from the call
        // is swallowed; both cases leave list null.
        if (Permissions.Holder.getInstance().hasWifiScanPermission()) {
            try {
                list = wifiManager.getScanResults();
            } catch (SecurityException ignored) {
            }
        }
        // Returning here leaves scanned false, so the next scan-based column tries again.
        if (list == null) {
            // No scan results could be read.
            // Do nothing; other fields should be populated, and the
            // values we are unable to read will remain null.
            return;
        }

        for (final ScanResult scanResult : list) {
            // connectionInfo is non-null here because getValue returns early otherwise; a null
            // connection BSSID never equals a scan BSSID, so nothing matches.
            if (scanResult.BSSID.equals(connectionInfo.getBSSID())) {
                findScanResult = scanResult;
                break;
            }
        }

        scanned = true;
    }

    @Override
    public final ContentValues toContentValues(ContentValues cv) {
        // Writes every WifiField column under its plain name, in declaration order, each value
        // taken from getValue.
        for (ColumnDef columnDef : WifiField.values()) {
            DbUtils.putValue(cv, columnDef.getName(), getValue(columnDef));
        }
        return cv;
    }

    @Override
    public final ContentValues toContentValues(ContentValues cv, MeasurementTypes.ColumnSuffix suffix) {
        for (ColumnDef columnDef : WifiField.values()) {
            // Same columns, each name with the given suffix appended.
            DbUtils.putValue(cv, columnDef.getName() + suffix.suffix, getValue(columnDef));
        }
        return cv;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getValues(int schemaVersion, int dbVersion, String tableName, int maxLatency) {
        // Delegates to DbUtils with the full WifiField list; the parameters pass through
        // unchanged.
        return DbUtils.alterTableStatements(schemaVersion, dbVersion, tableName, WifiField.values(), maxLatency);
    }

    public static String getValueName(int idx) {
        // Delegates to DbUtils with the WifiField list and the given index.
        return DbUtils.columnDefinitions(WifiField.values(), idx);
    }

    /**
     * Requires non-null connectionInfo; getValue checks that before calling here.
     */
    public final String getSsid() {
        return stripQuotes(connectionInfo.getSSID());
    }

    private static String stripQuotes(String ssid) {
        // Null and empty SSIDs are returned as they are.
        if (ssid == null || ssid.length() == 0) {
            return ssid;
        }
        // Only a value that both starts and ends with a double quote is unwrapped, e.g. "Net" in
        // quotes becomes Net; a value quoted at one end only is left unchanged.
        if (ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1, ssid.length()).equals("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Integer getFrequency() {
        // getFrequency exists on WifiInfo from API level 21, so older levels report null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return connectionInfo.getFrequency();
        }

        return null;
    }

    /**
     * Column definitions; declaration order is the write order, and each entry carries its code
     * and value class.
     */
    public enum WifiField implements ColumnDef {
        WF_BSSID(3000000, String.class),
        WF_FREQ(3000000, Integer.class),
        WF_SSID(3000000, String.class),
        WF_HIDDEN_SSID(3000000, Boolean.class),
        WF_LINK_SPD(3000000, Integer.class),
        WF_RSSI(3000000, Integer.class),
        WF_MAC_ADDRESS(3000000, String.class),
        WF_IP(3000000, Integer.class),
        WF_SUPPLICANT_STATE(3000000, String.class),

        // DHCP stuff
        DHCP_DNS1(3000000, Integer.class),
        DHCP_DNS2(3000000, Integer.class),
        DHCP_GATEWAY(3000000, Integer.class),
        DHCP_IP(3000000, Integer.class),
        DHCP_LEASE_DUR(3000000, Integer.class),
        DHCP_NETMASK(3000000, Integer.class),
        DHCP_SERVER_ADDR(3000000, Integer.class),

        // mostly read from the matching scan result
        WF_CAPABILITIES(3000000, String.class),
        WF_CENTER_FQ_0(3000000, Integer.class),
        WF_CENTER_FQ_1(3000000, Integer.class),
        WF_CHANNEL_WD(3000000, Integer.class),
        WF_FQ(3000000, Integer.class),
        WF_80211MC(3000000, Boolean.class),
        WF_PASSPOINT(3000000, Boolean.class),
        WF_LEVEL(3000000, Integer.class),
        WF_OPERATOR_NAME(3000000, String.class),
        WF_VENUE_NAME(3000000, String.class),
        /**
         * The only column whose code is 3020000 instead of 3000000.
         */
        WF_SCAN_AGE(3020000, Long.class),
        ;

        final int typeCode;
        final Class valueClass;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }

        @Override
        public final int getCode() {
            return typeCode;
        }

        WifiField(final int typeCode, final Class valueClass) {
            this.typeCode = typeCode;
            this.valueClass = valueClass;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final Object getValue(ColumnDef columnDef) {
        // A null connection makes every column null, including the DHCP and scan-age values that
        // do not depend on it.
        if (connectionInfo == null) {
            return null;
        }

        // The cast throws ClassCastException for any ColumnDef that is not a WifiField.
        switch ((WifiField) columnDef) {
            case WF_IP:
                return connectionInfo.getIpAddress();
            case WF_BSSID:
                return connectionInfo.getBSSID();
            case WF_RSSI:
                return connectionInfo.getRssi();
            case WF_LINK_SPD:
                return connectionInfo.getLinkSpeed();
            case WF_SSID:
                return getSsid();
            case WF_FREQ:
                return getFrequency();
            case WF_HIDDEN_SSID:
                return connectionInfo.getHiddenSSID();
            case WF_MAC_ADDRESS:
                return connectionInfo.getMacAddress();
            case WF_SUPPLICANT_STATE:
                return connectionInfo.getSupplicantState();

            // ap/scan result fields:

            case WF_CAPABILITIES:
                // Every scan-based case calls loadScanResult first; only the first successful call
                // reads the list.
                loadScanResult();
                if (findScanResult == null) return null;
                return findScanResult.capabilities;
            case WF_CENTER_FQ_0:
                loadScanResult();
                // An SDK level above 22 means API 23 (M) or later, where these ScanResult fields
                // exist; earlier levels report null without looking at the scan result.
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.centerFreq0;
                }
                return null;
            case WF_CENTER_FQ_1:
                loadScanResult();
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.centerFreq1;
                }
                return null;
            case WF_CHANNEL_WD:
                // No value is read for this column; it is always null.
                return null;
            case WF_FQ:
                // frequency needs no SDK check, so it is reported on every level when a match
                // exists.
                loadScanResult();
                if (findScanResult == null) return null;
                return findScanResult.frequency;
            case WF_80211MC:
                loadScanResult();
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.is80211mcResponder();
                }
                return null;
            case WF_PASSPOINT:
                loadScanResult();
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.isPasspointNetwork();
                }
                return null;
            case WF_LEVEL: // reports the connection RSSI as well
                return connectionInfo.getRssi();
            case WF_OPERATOR_NAME:
                loadScanResult();
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.operatorFriendlyName;
                }
                return null;
            case WF_VENUE_NAME:
                loadScanResult();
                if (Build.VERSION.SDK_INT > 22) {
                    if (findScanResult == null) return null;
                    return findScanResult.venueName;
                }
                return null;
            case WF_SCAN_AGE:
                // Computed from System.currentTimeMillis, so getLastScanTime must be on the same
                // wall clock for the difference to mean elapsed milliseconds; it needs no matching
                // scan result.
                return System.currentTimeMillis() - WifiScanMeasurement.getInstance().getLastScanTime();

            // DHCP fields:

            case DHCP_DNS1:
                // Each DHCP column returns null when getDhcpInfo gave null at construction.
                if (dhcpInfo == null) return null;
                return dhcpInfo.dns1;
            case DHCP_DNS2:
                if (dhcpInfo == null) return null;
                return dhcpInfo.dns2;
            case DHCP_GATEWAY:
                if (dhcpInfo == null) return null;
                return dhcpInfo.gateway;
            case DHCP_IP:
                if (dhcpInfo == null) return null;
                return dhcpInfo.ipAddress;
            case DHCP_LEASE_DUR:
                if (dhcpInfo == null) return null;
                return dhcpInfo.leaseDuration;
            case DHCP_NETMASK:
                if (dhcpInfo == null) return null;
                return dhcpInfo.netmask;
            case DHCP_SERVER_ADDR:
                if (dhcpInfo == null) return null;
                return dhcpInfo.serverAddress;
            // Unknown fields fall through to the null return below.
            default:
                break;
        }
        return null;
    }
}
