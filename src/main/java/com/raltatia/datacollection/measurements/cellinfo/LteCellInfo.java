/*
 * Turns one LTE cell reading into the shared JSON entry. It writes the operator codes, cell,
 * tracking-area and physical ids, and signal values. Radio channel, bandwidth and the
 * RSRP/RSSNR/RSRQ readings are written only on API levels that provide them, and as JSON null
 * otherwise.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

final class LteCellInfo extends CellInfoEntry {

    LteCellInfo(CellInfoLte cellInfoLte) {
        super(cellInfoLte);
        try {
            CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();

            CellSignalStrengthLte cellSignalStrength = cellInfoLte.getCellSignalStrength();

            this.json.put("type", "lte");
            // Same pattern as the MCC/MNC handling: the string getter on API 28 and above, the int
            // getter below, and null mapped to JSON null.
            Object mcc = isAtLeastApi28() ? cellIdentity.getMccString() : cellIdentity.getMcc();
            this.json.put("mcc", mcc == null ? JSONObject.NULL : mcc);
            Object mnc = isAtLeastApi28() ? cellIdentity.getMncString() : cellIdentity.getMnc();
            this.json.put("mnc", mnc == null ? JSONObject.NULL : mnc);

            this.json.put("dbm", cellSignalStrength.getDbm());
            this.json.put("level", cellSignalStrength.getLevel());

            this.json.put("ci", cellIdentity.getCi());
            this.json.put("tac", cellIdentity.getTac());
            this.json.put("pci", cellIdentity.getPci());
            // Timing advance is read on every API level here, unlike the GSM entry, which gates it
            // on API 26.
            this.json.put("timing_advance", cellSignalStrength.getTimingAdvance());

            // The key is spelled "erfcn" and holds the EARFCN value from API 24 on.
            this.json.put("erfcn", isAtLeastApi24() ? cellIdentity.getEarfcn() : JSONObject.NULL);
            this.json.put("bandwidth", isAtLeastApi28() ? cellIdentity.getBandwidth() : JSONObject.NULL);
            // RSRP, RSSNR and RSRQ need API 26; below that, each of the three keys is written as
            // JSON null.
            this.json.put("rsrp", isAtLeastApi26() ? cellSignalStrength.getRsrp() : JSONObject.NULL);
            this.json.put("rssnr", isAtLeastApi26() ? cellSignalStrength.getRssnr() : JSONObject.NULL);
            this.json.put("rsrq", isAtLeastApi26() ? cellSignalStrength.getRsrq() : JSONObject.NULL);
        } catch (JSONException ignore) {
        }
    }
}
