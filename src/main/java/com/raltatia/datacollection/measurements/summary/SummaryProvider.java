package com.raltatia.datacollection.measurements.summary;

import android.database.DatabaseUtils;

import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON summary of the SDK's state: the collection speed, and the rows each report table holds.
 */
public final class SummaryProvider {
    /**
     * Created eagerly, once per process.
     */
    private static final SummaryProvider INSTANCE = new SummaryProvider();

    private SummaryProvider() {
    }

    public static SummaryProvider getInstance() {
        return INSTANCE;
    }

    public String getSummary() {
        JSONObject summary = new JSONObject();
        // On a JSON error the summary keeps only the fields put before it.
        try {
            summary.put("runSpeed", Prefs.getRunSpeed());
            summary.put("configDownloadTime", Prefs.getConfigDownloadTime());
            JSONObject rows = new JSONObject();
            MeasurementStore store = MeasurementStore.getInstance();
            for (MeasurementTypes.MeasurementType type : MeasurementTypes.MeasurementType.values()) {
                // Types without a table are left out of storedRows.
                if (type.tableName != null) {
                    // Makes sure the table exists before it is counted.
                    store.createTable(type.tableName);
                    rows.put(type.name(), DatabaseUtils.queryNumEntries(MeasurementStore.database, type.tableName));
                }
            }
            summary.put("storedRows", rows);
        } catch (JSONException e) {
            // Only the fields written so far are in the summary.
        }
        return summary.toString();
    }
}
