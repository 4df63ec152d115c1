package com.raltatia.datacollection.internal.uitranslators;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoSnapshot;
import com.raltatia.datacollection.measurements.cellinfo.CellInfoSnapshot.CellField;
import com.raltatia.datacollection.measurements.cellinfo.ConnectionType;
import com.raltatia.datacollection.measurements.cellinfo.SignalStateMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.TimeResult;
import com.raltatia.datacollection.measurements.cellinfo.WifiDetails;

/**
 * Reads the UI fields out of one combined result: the Wi-Fi, cell, service-state, time and
 * connection parts. A part the pass did not give reads as empty; a missing number as -1.
 */
public final class MeasurementTranslator implements NeighbourCellSource {
    private static final int INVALID = -1;

    public final WifiDetails wifiDetails;
    public final CellInfoSnapshot cellInfo;
    public final SignalStateMeasurement.SignalStateResult signalInfo;
    public final TimeResult timeInfo;
    public final ConnectionType networkInfo;

    /**
     * Each part the result lacks becomes an empty one, so the getters below never meet null.
     */
    public MeasurementTranslator(MeasurementResult result) {
        WifiDetails wifi = result.find(WifiDetails.class);
        // This fallback needs AppContext.context to be set.
        this.wifiDetails = wifi != null ? wifi : new WifiDetails((WifiManager)
                AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        CellInfoSnapshot cell = result.find(CellInfoSnapshot.class);
        this.cellInfo = cell != null ? cell : new CellInfoSnapshot(null);
        SignalStateMeasurement.SignalStateResult signal = result.find(SignalStateMeasurement.SignalStateResult.class);
        this.signalInfo = signal != null ? signal : SignalStateMeasurement.SignalStateResult.EMPTY;
        TimeResult time = result.find(TimeResult.class);
        this.timeInfo = time != null ? time : new TimeResult();
        ConnectionType connection = result.find(ConnectionType.class);
        this.networkInfo = connection != null ? connection : new ConnectionType();
    }

    public String getWifiValue(ColumnDef field) {
        return asString(wifiDetails.getValue(field));
    }

    public String getCellValue(ColumnDef field) {
        return asString(cellInfo.getValue(field));
    }

    /** The serving cell's country code, whichever radio it is on. */
    public int getMcc() {
        // LTE is tried first, then GSM, then WCDMA; the first field holding a number wins.
        return firstInt(CellField.LTE_MCC, CellField.GSM_MCC, CellField.WCDMA_MCC);
    }

    @Override
    public int getCid() {
        return firstInt(CellField.LTE_CI, CellField.GSM_CID, CellField.WCDMA_CID);
    }

    @Override
    public int getLac() {
        // For LTE, the tracking area code takes the place of the LAC.
        return firstInt(CellField.LTE_TAC, CellField.GSM_LAC, CellField.WCDMA_LAC);
    }

    @Override
    public int getPsc() {
        // There is no GSM field here, so a GSM cell reads -1 unless LTE or WCDMA gives one.
        return firstInt(CellField.LTE_PCI, CellField.WCDMA_PSC);
    }

    @Override
    public int getSignalStrength() {
        // In dBm; CDMA is tried last, after LTE, GSM and WCDMA.
        return firstInt(CellField.CS_LTE_DBM, CellField.CS_GSM_DBM, CellField.CS_WCDMA_DBM, CellField.CS_CDMA_DBM);
    }

    /** 0 to 4 bars, as the platform's signal level gives them. */
    @Override
    public int getStrengthBars() {
        return firstInt(CellField.CS_LTE_LEVEL, CellField.CS_GSM_LEVEL, CellField.CS_WCDMA_LEVEL, CellField.CS_CDMA_LEVEL);
    }

    @Override
    public int getStrengthPercent() {
        int bars = getStrengthBars();
        // Each bar is 25 percent: 3 bars give 75 and 4 give 100; -1 stays -1.
        return bars == INVALID ? INVALID : bars * 25;
    }

    @Override
    public String getNetworkId() {
        return getCellValue(CellField.NETWORK_ID);
    }

    @Override
    public String getNetworkTypeDetailed() {
        return getCellValue(CellField.NETWORK_TYPE);
    }

    /**
     * Absent values and non-numbers are skipped, not parsed.
     */
    private int firstInt(CellField... fields) {
        for (CellField field : fields) {
            Object value = cellInfo.getValue(field);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        }
        return INVALID;
    }

    private static String asString(Object value) {
        // null stays null instead of becoming the text "null".
        return value == null ? null : String.valueOf(value);
    }
}
