/*
 * Builds the JSON object for one WCDMA cell, filling the json field inherited from CellInfoEntry
 * with type, MCC, MNC, cell id, signal values and UARFCN.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

final class WcdmaCellInfo extends CellInfoEntry {

    WcdmaCellInfo(CellInfoWcdma cellInfo) {
        super(cellInfo);
        // A JSONException stops the filling, and the keys already put stay in place.
        try {
            CellIdentityWcdma cellId = cellInfo.getCellIdentity();
            CellSignalStrengthWcdma signal = cellInfo.getCellSignalStrength();

            this.json.put("type", "wcdma");
            // From API 28 the string MCC/MNC is stored, which can be null and is then written as
            // JSONObject.NULL; lower levels store the int values.
            Object mcc = isAtLeastApi28() ? cellId.getMccString() : cellId.getMcc();
            this.json.put("mcc", mcc == null ? JSONObject.NULL : mcc);
            Object mnc = isAtLeastApi28() ? cellId.getMncString() : cellId.getMnc();
            this.json.put("mnc", mnc == null ? JSONObject.NULL : mnc);

            this.json.put("cid", cellId.getCid());

            this.json.put("asu", signal.getAsuLevel());
            this.json.put("dbm", signal.getDbm());
            this.json.put("level", signal.getLevel());

            // With it being added in api level 24 we couldn't fetch it for some of the lower supported api levels.
            this.json.put("uarfcn", isAtLeastApi24() ? cellId.getUarfcn() : JSONObject.NULL);

        } catch (JSONException e) { }
    }
}
