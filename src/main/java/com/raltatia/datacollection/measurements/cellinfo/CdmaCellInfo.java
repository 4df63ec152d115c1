/*
 * Turns one CDMA cell reading into the shared JSON entry. The base constructor fills in the
 * registration, timestamp and connection fields first. This constructor then adds the signal
 * strength values and the base station identity, including the separate CDMA and EVDO readings.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;

import org.json.JSONException;

final class CdmaCellInfo extends CellInfoEntry {

    CdmaCellInfo(CellInfoCdma cellInfoCdma) {
        super(cellInfoCdma);
        // If any put throws, the remaining puts are skipped, but keys already written stay in the
        // entry.
        try {
            CellSignalStrengthCdma cellSignalStrength = cellInfoCdma.getCellSignalStrength();
            CellIdentityCdma cellIdentity = cellInfoCdma.getCellIdentity();

            // The type tag here is upper case, "CDMA", while the other entries use lower-case tags
            // such as "gsm".
            json.put("type", "CDMA");
            json.put("dbm", cellSignalStrength.getDbm());
            json.put("asu", cellSignalStrength.getAsuLevel());
            json.put("level", cellSignalStrength.getLevel());

            // Identity and CDMA/EVDO values use upper-case keys, while the common signal fields
            // above use lower-case keys.
            json.put("BASESTATION_ID", cellIdentity.getBasestationId());
            json.put("LATITUDE", cellIdentity.getLatitude());
            json.put("LONGITUDE", cellIdentity.getLongitude());
            json.put("NETWORK_ID", cellIdentity.getNetworkId());
            json.put("SYSTEM_ID", cellIdentity.getSystemId());
            json.put("CDMA_ECIO", cellSignalStrength.getCdmaEcio());
            json.put("CDMA_DBM", cellSignalStrength.getCdmaDbm());
            json.put("CDMA_LEVEL", cellSignalStrength.getCdmaLevel());
            json.put("EVDO_ECIO", cellSignalStrength.getEvdoEcio());
            json.put("EVDO_DBM", cellSignalStrength.getEvdoDbm());
            json.put("EVDO_LEVEL", cellSignalStrength.getEvdoLevel());
            json.put("EVDO_SNR", cellSignalStrength.getEvdoSnr());
        } catch (JSONException ignore) {
        }
    }
}
