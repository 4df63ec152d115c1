/*
 * Reports whether the device's location setting is switched on. From KitKat it reads the
 * LOCATION_MODE secure setting, and before that it checks whether the allowed-providers string is
 * non-empty.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

final class LocationModeChecker {
    private Context context;

    public LocationModeChecker(Context context) {
        this.context = context;
    }

    public final boolean isLocationEnabled() {
        // A null context is treated as location off.
        if (context == null) {
            return false;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Defaults to off, so a missing setting reads as disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                // ignore
            }

            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            try {
                String providersAllowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                // Any non-empty provider list counts as enabled; an exception while reading falls
                // through to the final false.
                if (!TextUtils.isEmpty(providersAllowed)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // ignore
            }

        }

        return false;

    }
}
