package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;

import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * One visible cell of a cell scan, as a row of the cell_scan table. The operator code gives the
 * MCC and MNC where the cell itself doesn't.
 */
public final class CellScanEntry implements ContentValuesSource {
    /**
     * Every column except time and type may stay null, and toContentValues writes those nulls as
     * they are.
     */
    private final long time;
    private final String type;
    private Integer mcc;
    private Integer mnc;
    private Integer area;
    private Long cellId;
    private Integer psc;
    private Integer dbm;
    private Boolean registered;

    /**
     * The neighbour report carries no registration flag or network type, so such a cell is always
     * stored as NEIGHBOURING and unregistered.
     */
    public CellScanEntry(MeasurementRequest request, NeighboringCellInfo cell, String networkOperator) {
        time = timeOf(request);
        type = "NEIGHBOURING";
        setOperator(networkOperator);
        area = cell.getLac();
        // The int cid is widened to long to fit the CS_CELL_ID column that every cell type shares.
        cellId = (long) cell.getCid();
        psc = cell.getPsc();
        dbm = cell.getRssi();
        registered = false;
    }

    public CellScanEntry(MeasurementRequest request, CellInfo cell, String networkOperator) {
        time = timeOf(request);
        setOperator(networkOperator);
        registered = cell.isRegistered();
        // Every branch must assign type because it is final; the last else takes any other cell
        // type and leaves area, cell id, psc and dbm null.
        if (cell instanceof CellInfoLte) {
            type = "LTE";
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            area = id.getTac();
            cellId = (long) id.getCi();
            psc = id.getPci();
            dbm = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoWcdma) {
            type = "WCDMA";
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            area = id.getLac();
            cellId = (long) id.getCid();
            psc = id.getPsc();
            dbm = ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoGsm) {
            // GSM and CDMA cells set no psc here, so that column stays null for them.
            type = "GSM";
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            area = id.getLac();
            cellId = (long) id.getCid();
            dbm = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoCdma) {
            type = "CDMA";
            // For CDMA the network id fills the area column and the base station id the cell id
            // column.
            area = ((CellInfoCdma) cell).getCellIdentity().getNetworkId();
            cellId = (long) ((CellInfoCdma) cell).getCellIdentity().getBasestationId();
            dbm = ((CellInfoCdma) cell).getCellSignalStrength().getDbm();
        } else {
            type = "UNKNOWN";
        }
    }

    /**
     * A null request falls back to the current clock time.
     */
    private static long timeOf(MeasurementRequest request) {
        return request != null ? request.timeMillis : System.currentTimeMillis();
    }

    private void setOperator(String networkOperator) {
        // The first three digits are the MCC and the rest the MNC, e.g. "310260" gives MCC 310 and
        // MNC 260; a null or shorter code leaves both null.
        if (networkOperator == null || networkOperator.length() < 4) {
            return;
        }
        try {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        } catch (NumberFormatException ignore) {
            // An operator code that isn't numeric leaves both unknown.
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        contentValues.put("TIME", time);
        contentValues.put("CS_TYPE", type);
        contentValues.put("CS_MCC", mcc);
        contentValues.put("CS_MNC", mnc);
        contentValues.put("CS_AREA", area);
        contentValues.put("CS_CELL_ID", cellId);
        contentValues.put("CS_PSC", psc);
        contentValues.put("CS_DBM", dbm);
        contentValues.put("CS_REGISTERED", registered);
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }
}
