package com.raltatia.datacollection.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.fields.TelephonyProvider;
import com.raltatia.datacollection.permissions.Permissions;

/**
 * This class provides information about the state of the network connection:
 * whether network connectivity is currently available and otherwise some information on network connectivity status.
 */
public final class NetworkConnectionInfo {
    /**
     * This may be null. In that case getNetworkType returns -1 instead of querying it.
     */
    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;

    public NetworkConnectionInfo(Context context, TelephonyProvider telephonyProvider) {
        this.telephonyManager = telephonyProvider.getDefaultTelephonyManager();
        // This is obtained through the application context. It may be null, which
        // getActiveNetworkType reports as -3.
        this.connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return {@code android.telephony.TelephonyManager#getNetworkType} or -1 in case there is no {@link TelephonyManager}
     */
    public final int getNetworkType() {
        return telephonyManager != null ? telephonyManager.getNetworkType() : -1;
    }

    /**
     * @return The connection type. Can be any value listed by:
     *      {@link android.net.ConnectivityManager}'s TYPE_* constants, or -1 if no network is active,
     *      -2 in case this cannot be identified due to missing permissions or -3 in case {@link android.net.ConnectivityManager} is null
     */
    public final int getActiveNetworkType() {
        // The permission check runs first, so a missing permission gives -2 even when the manager
        // is also null.
        if (!hasNetworkStatePermission()) {
            return -2;
        }
        if (connectivityManager == null) {
            return -3;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives -1, which is kept apart from the -2 and -3 error codes above.
        return activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
    }

    /**
     * @return true if the {@code android.permission.ACCESS_NETWORK_STATE} is granted, false otherwise.
     */
    private static boolean hasNetworkStatePermission() {
        Permissions holder = Permissions.Holder.getInstance();
        return holder.isGranted("android.permission.ACCESS_NETWORK_STATE");
    }
}
