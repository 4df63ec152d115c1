package com.raltatia.datacollection.fields;

import android.content.Context;

import com.raltatia.datacollection.configurations.ConfigManager;

/**
 * The remote kill switch of the uploads, and the time the upload schedule counts from.
 */
public final class SdkStatus {
    private SdkStatus() {
    }

    public static boolean isDisabled() {
        // Reads the live config on each call; before any config, or without the key, the result is
        // false.
        return ConfigManager.getInstance().config.isDisabled();
    }

    /** Before anything was sent, the schedule counts from the app's installation. */
    public static long getInitialSendTime(Context context) {
        return Util.getInstallTime(context);
    }
}
