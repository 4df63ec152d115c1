/*
 * Takes one cell-info snapshot per telephony manager. perform reads the default manager into its
 * own snapshot, then reads every manager from the provider into a fresh snapshot kept in the
 * static READERS map. getResult returns the default manager's snapshot and getSources returns the
 * whole map, and both call finish first. Because READERS is static and cleared at the start of
 * perform, the map always holds the results of the most recent perform call across all instances.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.fields.TelephonyProvider;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.results.TelephonyMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellInfoMeasurement extends BaseMeasurement implements TelephonyMeasurement, ResultMeasurement {

    /**
     * Keyed by manager instance; cleared at the start of each perform, so entries from earlier
     * runs do not linger.
     */
    private static final Map<TelephonyManager, ContentValuesSource> READERS = new HashMap<>();
    private transient TelephonyManager telephonyManager;
    private transient CellInfoSnapshot cellInfoReader;

    @Override
    public final void perform(MeasurementRequest measurementRequest) {
        READERS.clear();
        final TelephonyProvider provider = TelephonyHolderHost.InstanceHolder.provider;
        // The default manager's snapshot is kept in the field and is put into READERS only if the
        // provider's list also contains that manager.
        telephonyManager = provider.getDefaultTelephonyManager();
        cellInfoReader = new CellInfoSnapshot(telephonyManager);
        // getAllCellInfo needs API 17 (JELLY_BEAN_MR1); on older devices the snapshot is kept
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            collectCellInfo(telephonyManager, cellInfoReader);
        }
        // The list is iterated inside a block synchronized on the wrapper itself, which is the
        // lock the wrapper's own methods use.
        final List<TelephonyManager> telephonyManagers = Collections.synchronizedList(provider.getTelephonyManagers());
        synchronized (telephonyManagers) {
            for (final TelephonyManager manager : telephonyManagers) {
                // A new local snapshot per manager, separate from the field of the same name.
                final CellInfoSnapshot cellInfoReader = new CellInfoSnapshot(manager);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    collectCellInfo(manager, cellInfoReader);
                }
                // Every manager gets an entry, even when nothing could be read for it.
                READERS.put(manager, cellInfoReader);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private static void collectCellInfo(final TelephonyManager manager, final CellInfoSnapshot reader) {
        if (manager == null) {
            return;
        }

        // needed for telephonyManager.getAllCellInfo();
        if (Permissions.Holder.getInstance().hasLocationPermission()) {
            try {
                final List<CellInfo> allCellInfo = manager.getAllCellInfo();
                // A null or empty result leaves the snapshot as it was created.
                if (allCellInfo != null && !allCellInfo.isEmpty()) {
                    reader.updateCellInfo(allCellInfo);
                }
            } catch (final SecurityException ignore) {
            }
        }
    }

    @Override
    public final ContentValuesSource getResult() {
        // If the field is still null but READERS has entries, the snapshot is looked up under the
        // stored default manager.
        if (cellInfoReader == null && !READERS.isEmpty()) {
            cellInfoReader = (CellInfoSnapshot) READERS.get(telephonyManager);
        }
        finish();
        return cellInfoReader;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public final Map<TelephonyManager, ContentValuesSource> getSources() {
        finish();
        return READERS;
    }

    @Override
    public final int getTimeout() {
        // A timeout of 0 is returned for this measurement.
        return 0;
    }
}
