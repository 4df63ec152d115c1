/*
 * Collects network and install details for reporting: operator names, the SIM's MCC and MNC code,
 * a location fix, a roaming flag and permission values. The location and roaming flag come from
 * running LocationMeasurement and CellInfoMeasurement. The location and the SIM code are cached
 * per instance after the first non-null result. Operator names change only when
 * refreshOperatorNames is called. InstallationField lists the reportable columns, and the five UTM
 * ones are also exposed as utmFields.
 */
package com.raltatia.datacollection.measurements.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.DataUsageSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.LocationFields;
import com.raltatia.datacollection.measurements.cellinfo.LocationMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

import java.util.ArrayList;
import java.util.Arrays;

public final class NetworkDetails {

    /**
     * UTM campaign parameters
     */
    private final InstallationField[] utmParams = {
            InstallationField.UTM_SOURCE,
            InstallationField.UTM_MEDIUM,
            InstallationField.UTM_TERM,
            InstallationField.UTM_CONTENT,
            InstallationField.UTM_CAMPAIGN};
    /**
     * A separate, changeable copy of the five UTM fields, so callers can edit the list without
     * touching utmParams.
     */
    public final ArrayList<InstallationField> utmFields = new ArrayList<>(Arrays.asList(utmParams));

    private DataUsageSnapshot dataUsage;

    /**
     * Network operator name
     */
    public String networkName;
    /**
     * SIM operator name
     */
    public String simOperatorName;
    private String simOperatorCode;

    private LocationFields cachedLocation;

    public NetworkDetails() {
    }

    /**
     * Reads both names on every call; needs AppContext.context set and the telephony service
     * present.
     */
    public final void refreshOperatorNames() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);

        networkName = telephonyManager.getNetworkOperatorName();
        simOperatorName = telephonyManager.getSimOperatorName();
    }

    @SuppressLint("NewApi")
    public final String getSimOperatorCode() {
        // Cached only once it is non-null. Below API 24, or without READ_PHONE_STATE, the method
        // returns null and tries again on the next call.
        if (simOperatorCode == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return null;
            }
            if (Permissions.Holder.getInstance().isGranted(android.Manifest.permission.READ_PHONE_STATE)) {
                try {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) AppContext.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (subscriptionManager != null) {
                        SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                        if (info != null) {
                            // MCC and MNC joined, e.g. 310 and 260 give "310260". Before API 29
                            // they are ints, so an MNC's leading zero is lost there.
                            simOperatorCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? info.getMccString() + info.getMncString() : info.getMcc() + "" + info.getMnc();
                            if (simOperatorCode.equals("null")) {
                                simOperatorCode = null;
                            }
                        }
                    }
                } catch (NoClassDefFoundError ignored) {
                }
            }
        }
        return simOperatorCode;
    }

    /**
     * Runs a LocationMeasurement on the first call and keeps its result. A null result leaves the
     * cache empty, so the next call measures again. The result must be a LocationFields, or the
     * cast throws ClassCastException.
     */
    public final LocationFields getLocation() {
        if (cachedLocation == null) {
            LocationMeasurement locationMeasurement = new LocationMeasurement();
            locationMeasurement.perform(null);
            cachedLocation = (LocationFields) locationMeasurement.getResult();
        }

        return cachedLocation;

    }

    /**
     * Turns true into 1 and false into 0, and keeps null as null, for Integer columns.
     */
    public static Integer booleanToInt(Boolean value) {
        if (value == null) {
            return null;
        }
        return (value) ? 1 : 0;
    }

    /**
     * Takes a new cell snapshot on every call. A null snapshot, or a value that is not a Boolean,
     * gives null through the catch instead of throwing.
     */
    public static Boolean isNetworkRoaming() {
        CellInfoMeasurement cellInfoMeasurement = new CellInfoMeasurement();
        cellInfoMeasurement.perform(null);
        CellInfoSnapshot cellInfoObject = (CellInfoSnapshot) cellInfoMeasurement.getResult();
        try {
            CellInfoSnapshot.CellField roamingField = CellInfoSnapshot.CellField.IS_NETWORK_ROAMING;
            Boolean roaming = (Boolean) cellInfoObject.getValue(roamingField);
            return roaming;
        } catch (ClassCastException | NullPointerException ignored) {
            // In case we have a value different from Boolean.
            return null;
        }
    }

    public final Object getPermissionValue(String permission) {
        // A full DataUsageMeasurement runs on every call, whatever permission is asked about.
        DataUsageMeasurement dataUsageMeasurement = new DataUsageMeasurement();
        dataUsageMeasurement.perform(null);

        // The measurement result is stored in dataUsage as a side effect. The return value comes
        // only from the check of that permission.
        dataUsage = (DataUsageSnapshot) dataUsageMeasurement.getResult();
        return Permissions.Holder.getInstance().checkPermission(permission);
    }

    /**
     * Each constant carries its sinceVersion as its code and the Java type of its value. getName
     * returns the constant name, so renaming a constant renames its column.
     */
    public enum InstallationField implements ColumnDef {
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),

        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),

        IS_NETWORK_ROAMING(3028000, Boolean.class),
        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),

        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class),
        TOS_GOOGLE_PLAY_SERVICES_VERSION(3033000, Integer.class);


        private final int sinceVersion;
        private final Class valueClass;

        InstallationField(int sinceVersion, Class valueClass) {
            this.sinceVersion = sinceVersion;
            this.valueClass = valueClass;

        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getCode() {
            return sinceVersion;
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }
    }
}
