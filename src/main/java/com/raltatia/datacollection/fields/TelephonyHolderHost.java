/*
 * Picks the device's TelephonyProvider once, when InstanceHolder is first loaded:
 * MultiSimTelephony on API 24 (N) and later, otherwise LegacyTelephonyProvider. AppContext.context
 * must already be set by then.
 */
package com.raltatia.datacollection.fields;

import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.permissions.Permissions;

/**
 * Provides the device [TelephonyManager].
 */
public final class TelephonyHolderHost {

    public static final class InstanceHolder {
        public static final TelephonyProvider provider;

        static {
            provider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new MultiSimTelephony(AppContext.context, Permissions.Holder.getInstance())
                : new LegacyTelephonyProvider(AppContext.context);
        }
    }
}
