/*
 * Static typed accessors over one SharedPreferences file named "oscontribution", fetched anew from
 * AppContext.context on each call. AppContext.context must therefore be set before any accessor
 * runs. Writes use commit, which writes synchronously and blocks the caller. Some getters migrate
 * legacy values on read: getDoublePref converts stored floats to double bits, and
 * getSendingPreference converts a legacy string setting into an int and persists it.
 */
package com.raltatia.datacollection.fields;

import android.content.SharedPreferences;

import com.raltatia.datacollection.AppContext;

/**
 * Interface between app storage and app preferences.
 */
public final class Prefs {

    private Prefs() { }

    public static void setDeviceShuttingDown(boolean isDeviceShuttingDown) {
        getPreferences().edit().putBoolean("is_device_shutting_down", isDeviceShuttingDown).commit();
    }

    public static long getSignificantChangeLastTime() {
        return getPreferences().getLong("pref_significant_change_last_time", 0L);
    }

    /**
     * Doubles are stored as raw long bits, so a missing key reads as 0.0.
     */
    public static double getDoublePref(String prefKey) {
        double prefVal;
        try {
            prefVal = Double.longBitsToDouble(Prefs.getPreferences().getLong(prefKey, 0));
        } catch (ClassCastException e) {
            try {
                prefVal = Prefs.getPreferences().getFloat(prefKey, 0.0f);
                Prefs.getPreferences().edit().putLong(prefKey, Double.doubleToLongBits(prefVal)).commit();
            } catch (Exception e1) {
                prefVal = 0.0d;
            }
        }
        return prefVal;
    }

    public static void setLastWifiConnection(String connectionData) {
        getPreferences().edit().putString("pref_last_wifi_connection", connectionData).commit();
    }

    public static long getLastWifiScanResultsTime() {
        return getPreferences().getLong("pref_last_wifi_scan_results_time", 0L);
    }

    public static void setLastWifiScanResultsTime(long wifiScanTime) {
        getPreferences().edit().putLong("pref_last_wifi_scan_results_time", wifiScanTime).commit();
    }

    public static void setDeviceIdTime(String deviceIdTime) {
        getPreferences().edit().putString("DEVICE_ID_TIME", deviceIdTime).commit();
    }

    public static String getDeviceIdTime() {
        // Returns null when no value has been stored.
        return getPreferences().getString("DEVICE_ID_TIME", null);
    }

    public static String getFcmId() {
        return getPreferences().getString("fcmId", "");
    }

    /**
     * -1 means no value has been stored.
     */
    public static int getRunSpeed() {
        return getPreferences().getInt("runSpeed", -1);
    }

    public static void setRandom12HourOffset(int randomTwelveHourOffset) {
        getPreferences().edit().putInt("pref_random_12_hour_offset", randomTwelveHourOffset).commit();
    }

    public static int getRandom12HourOffset() {
        return getPreferences().getInt("pref_random_12_hour_offset", 46800000);
    }

    public static void setSendingPreference(int sendingPref) {
        getPreferences().edit().putInt("sending_preference", sendingPref).commit();
    }

    /**
     * -1 marks an unset value, which triggers a one-time resolution from the legacy string
     * setting.
     */
    public static int getSendingPreference() {
        int sendingPref = getPreferences().getInt("sending_preference", -1);
        return sendingPref == -1 ? resolveSendingPreference() : sendingPref;
    }

    public static String getClientKey() {
        return getPreferences().getString("key_client_key", "");
    }

    public static String getClientCode() {
        return getPreferences().getString("client_code", "no-client-code-set");
    }

    /**
     * Maps the legacy "sendingPreference" string to an int and stores it under
     * "sending_preference", so it resolves only once. WIFI_ONLY gives 0, ALWAYS_ALLOW_3G gives 1,
     * and WIFI_PRIORITIZED or any unknown text gives 2.
     */
    private static int resolveSendingPreference() {
        String preferenceString = "WIFI_PRIORITIZED";
        try {
            // If the legacy key holds a non-string value, the ClassCastException is ignored and
            // WIFI_PRIORITIZED is used.
            preferenceString = getPreferences().getString("sendingPreference", preferenceString);
        } catch (ClassCastException ignore) {}

        final int sendingPreference;
        switch (preferenceString) {
            case "WIFI_PRIORITIZED":
                sendingPreference = 2;
                break;
            case "WIFI_ONLY":
                sendingPreference = 0;
                break;
            case "ALWAYS_ALLOW_3G":
                sendingPreference = 1;
                break;
            default:
                sendingPreference = 2;
        }

        setSendingPreference(sendingPreference);
        return sendingPreference;
    }

    public static long getConfigDownloadTime() {
        return getPreferences().getLong("config_download_time", 0L);
    }

    /**
     * Returns whether the commit succeeded.
     */
    public static boolean setConfigDownloadTime(long time) {
        return getPreferences().edit().putLong("config_download_time", time).commit();
    }

    public static SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        return AppContext.context.getSharedPreferences("oscontribution", 0);
    }

    /**
     * The flag is kept per measurement class, under a key formed from a prefix plus the class
     * name.
     */
    public static boolean didOneshotRun(String measurementClass) {
        return getPreferences()
                .getBoolean("did_oneshot_run_for_" + measurementClass, false);
    }

    public static void setUsingJobScheduler(boolean usingJobScheduler) {
        Prefs.getPreferences().edit().putBoolean("is_using_jobscheduler", usingJobScheduler).commit();
    }

    public static final class InstanceHolder {
        public static final Prefs INSTANCE = new Prefs();
    }
}
