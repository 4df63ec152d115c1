package com.raltatia.datacollection.measurements.installation;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.Prefs;

/**
 * The fields of the daily installation report: when it was made and how the SDK is set to run.
 */
public final class ReportFieldValues {
    private ReportFieldValues() {
    }

    public enum ReportField {
        TIME,
        RUN_SPEED,
        SENDING_PREFERENCE,
        CONFIG_DOWNLOAD_TIME,
        AUTO_EXPORT
    }

    public static Object getValue(ReportField field) {
        switch (field) {
            case TIME:
                // The moment of the call, in epoch ms.
                return System.currentTimeMillis();
            case RUN_SPEED:
                return Prefs.getRunSpeed();
            case SENDING_PREFERENCE:
                return Prefs.getSendingPreference();
            case CONFIG_DOWNLOAD_TIME:
                return Prefs.getConfigDownloadTime();
            case AUTO_EXPORT:
                return AppContext.isExportEnabled();
            default:
                // Reached only by a constant without a case, which reads as null.
                return null;
        }
    }
}
