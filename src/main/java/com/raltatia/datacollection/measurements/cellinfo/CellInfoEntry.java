/*
 * Base of the per-technology JSON entries. It writes the fields every CellInfo has, and subclass
 * constructors add their own keys to the same object afterwards. The static API-level checks let
 * subclasses choose between a platform getter and JSON null.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.os.Build;
import android.telephony.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellInfoEntry {
    /**
     * Created before any constructor runs, so subclasses can put keys into it straight after super
     * returns.
     */
    protected JSONObject json = new JSONObject();

    public CellInfoEntry(CellInfo cellInfo) {
        try {
            this.json.put("registered", cellInfo.isRegistered());
            this.json.put("timestamp", cellInfo.getTimeStamp());
            // The connection status getter is read only on API 28 and above; older devices get
            // JSON null, so the key is always present.
            this.json.put("connection_status", isAtLeastApi28() ? cellInfo.getCellConnectionStatus() : JSONObject.NULL);
        } catch (JSONException ignore) {
        }
    }

    static boolean isAtLeastApi24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    static boolean isAtLeastApi28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    static boolean isAtLeastApi26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public final JSONObject getJson() {
        return this.json;
    }
}
