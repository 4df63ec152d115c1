/*
 * Reads the active network from ConnectivityManager, gated on ACCESS_NETWORK_STATE as reported by
 * the shared Permissions instance. Without the permission, or without an active network, it
 * reports type and subtype -1 and not connected.
 */
package com.raltatia.datacollection.fields;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.permissions.Permissions;

/**
 * Provides networking state.
 */
public final class NetworkStateProvider {
    private ConnectivityManager connectivityManager;

    public NetworkStateProvider(Context context) {
        this.connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Always returns an object, never null; -1 for both fields means no active network or no
     * permission.
     */
    public NetworkTypeInfo getNetworkTypeInfo() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            int subtype = activeNetworkInfo.getSubtype();
            return new NetworkTypeInfo(type, subtype);
        } else {
            return new NetworkTypeInfo(-1, -1);
        }
    }

    @SuppressLint("MissingPermission")
    private NetworkInfo getActiveNetworkInfo() {
        NetworkInfo activeNetwork = null;
        Permissions permissions = Permissions.Holder.getInstance();
        if (permissions.isGranted(ACCESS_NETWORK_STATE)) {
            if (connectivityManager != null) {
                activeNetwork = this.connectivityManager.getActiveNetworkInfo();
            }
        }
        return activeNetwork;
    }

    /**
     * True only if the permission is granted and the active network reports itself connected.
     */
    public boolean isConnected() {
        Permissions permissions = Permissions.Holder.getInstance();
        if (!permissions.isGranted(ACCESS_NETWORK_STATE)) {
            return false;
        }
        final NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
