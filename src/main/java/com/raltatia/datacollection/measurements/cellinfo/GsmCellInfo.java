/*
 * Turns one GSM cell reading into the shared JSON entry. After the common fields it adds the
 * operator codes, area and cell ids, signal values, and the extra identity fields. Fields whose
 * getters need a newer API level are written as JSON null on older devices.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

final class GsmCellInfo extends CellInfoEntry {

    GsmCellInfo(CellInfoGsm cellInfoGsm) {
        super(cellInfoGsm);
        try {
            CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();

            CellSignalStrengthGsm cellSignalStrength = cellInfoGsm.getCellSignalStrength();

            this.json.put("type", "gsm");
            // On API 28 and above the MCC comes from the string getter and may be null; older
            // devices give the int getter's value instead.
            Object mcc = isAtLeastApi28() ? cellIdentity.getMccString() : cellIdentity.getMcc();
            // A null MCC string is written as JSON null so the key is still present.
            this.json.put("mcc", mcc == null ? JSONObject.NULL : mcc);
            Object mnc = isAtLeastApi28() ? cellIdentity.getMncString() : cellIdentity.getMnc();
            this.json.put("mnc", mnc == null ? JSONObject.NULL : mnc);
            this.json.put("lac", cellIdentity.getLac());
            this.json.put("cid", cellIdentity.getCid());

            this.json.put("asu", cellSignalStrength.getAsuLevel());
            this.json.put("dbm", cellSignalStrength.getDbm());
            this.json.put("level", cellSignalStrength.getLevel());

            // ARFCN needs API 24, BSIC needs API 28 and timing advance needs API 26; below those
            // levels each is written as JSON null.
            this.json.put("arfcn", isAtLeastApi24() ? cellIdentity.getArfcn() : JSONObject.NULL);
            this.json.put("bsic", isAtLeastApi28() ? cellIdentity.getBsic() : JSONObject.NULL);
            this.json.put("timing_advance", isAtLeastApi26() ? cellSignalStrength.getTimingAdvance() : JSONObject.NULL);
        } catch (JSONException ignore) {
        }
    }
}
