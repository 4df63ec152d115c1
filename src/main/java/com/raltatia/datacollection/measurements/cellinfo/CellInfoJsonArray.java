/*
 * Converts a list of CellInfo readings into a JSONArray with one object per supported cell. CDMA,
 * GSM, LTE and WCDMA readings are each handed to their own CellInfoEntry subclass.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import java.util.List;

import org.json.JSONArray;

final class CellInfoJsonArray {
    /**
     * Stays an empty array when the constructor gets null or an empty list.
     */
    JSONArray cellInfoArray = new JSONArray();

    CellInfoJsonArray(List<CellInfo> allCellInfoList) {
        if (allCellInfoList != null && !allCellInfoList.isEmpty()) {
            cellInfoArray = toJsonArray(allCellInfoList);
        }
    }

    /**
     * Builds a new array on each call, appending entries in the same order as the input list.
     */
    private static JSONArray toJsonArray(List<CellInfo> allCellInfoList) {
        JSONArray jsonArray = new JSONArray();

        for (CellInfo cellInfo : allCellInfoList) {
            // Stays null for any CellInfo subclass not matched below, and such cells are then left
            // out of the array.
            CellInfoEntry cellInfoEntry = null;
            if (cellInfo instanceof CellInfoCdma) {
                cellInfoEntry = new CdmaCellInfo((CellInfoCdma) cellInfo);
            } else if (cellInfo instanceof CellInfoGsm) {
                cellInfoEntry = new GsmCellInfo((CellInfoGsm) cellInfo);
            } else if (cellInfo instanceof CellInfoLte) {
                cellInfoEntry = new LteCellInfo((CellInfoLte) cellInfo);
            } else if (cellInfo instanceof CellInfoWcdma) {
                cellInfoEntry = new WcdmaCellInfo((CellInfoWcdma) cellInfo);
            }

            if (cellInfoEntry != null) {
                jsonArray.put(cellInfoEntry.getJson());
            }
        }

        return jsonArray;
    }
}
