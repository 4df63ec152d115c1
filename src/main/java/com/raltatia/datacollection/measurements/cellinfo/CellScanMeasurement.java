/*
 * Runs a one-shot cell scan. perform obtains the TelephonyManager and chooses an operator code,
 * then fills a list of CellScanEntry objects from the neighbouring-cell or all-cell API. It then
 * notifies listeners and, for a persisting request, calls finish and hands the list to
 * MeasurementStore. The TelephonyManager and the measurement list are static, so every instance
 * and call shares and replaces them.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.MeasurementListener;
import com.raltatia.datacollection.measurements.results.ReportableMeasurement;
import com.raltatia.datacollection.permissions.Permissions;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CellScanMeasurement extends BaseMeasurement implements ReportableMeasurement {

    /**
     * A copy-on-write set, so iteration sees a snapshot and listeners can be added or removed
     * during notification without ConcurrentModificationException.
     */
    static final Set<MeasurementListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final void perform(final MeasurementRequest measurementRequest)
    {
        telephonyManager = (TelephonyManager) AppContext.context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String networkOperator = telephonyManager.getNetworkOperator();
        String simOperator = telephonyManager.getSimOperator();
        // An operator code shorter than four characters, such as an empty string, is replaced by
        // the SIM operator code, and that code is what each CellScanEntry receives.
        if (networkOperator.length() < 4){
            networkOperator = simOperator;
        }

        // A new list on every call discards the entries of the previous scan.
        measurements = new CopyOnWriteArrayList<>() ;

        Permissions permissions = Permissions.Holder.getInstance();
        // Without location permission, or if the scan throws SecurityException, the list stays
        // empty. Listeners are still notified, and a persisting request still stores the empty
        // list.
        if (permissions.hasLocationPermission()) {
            try {
                addCells(measurementRequest, networkOperator);
            } catch (SecurityException e) {
            }
        }

        notifyListeners();
        if (measurementRequest.persist) {
            MeasurementStore store = MeasurementStore.getInstance();
            // finish runs before the entries are added to the store.
            finish();
            store.addAll(measurements);
        }
    }

    private static void addCells(MeasurementRequest measurementRequest,
                                 String networkOperator) {
        // Below API 23 (M) neighbouring cells are read. From API 23 on, the JELLY_BEAN_MR1 test
        // always holds and getAllCellInfo is used. A null result from either call adds no entries.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && Permissions.Holder.getInstance().hasLocationPermission()){

            List<NeighboringCellInfo> neighboringCellInfos = null;
            neighboringCellInfos = telephonyManager.getNeighboringCellInfo();
            if(neighboringCellInfos != null){
                for (NeighboringCellInfo cellInfo : neighboringCellInfos) {
                    measurements.add(new CellScanEntry(measurementRequest,cellInfo, networkOperator));
                }
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Permissions.Holder.getInstance().hasLocationPermission()){

            List<CellInfo> cellInfos = null;
            cellInfos = telephonyManager.getAllCellInfo();
            if(cellInfos != null){
                for (CellInfo cellInfo : cellInfos) {
                    measurements.add(new CellScanEntry(measurementRequest,cellInfo, networkOperator));
                }
            }
        }
    }

    @Override
    public final MeasurementType getType()
    {
        return MeasurementType.CELL_SCAN;
    }

    private static void notifyListeners()
    {
        for (MeasurementListener listener : listeners) {
        }
    }

    private static TelephonyManager telephonyManager;

    private static List<ContentValuesSource> measurements;

    @Override
    public final int getTimeout()
    {
        return 0;
    }
}
