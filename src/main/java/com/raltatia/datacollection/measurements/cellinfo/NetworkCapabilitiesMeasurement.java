package com.raltatia.datacollection.measurements.cellinfo;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build.VERSION;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

/**
 * Records the capabilities of the active network into a snapshot; the previous snapshot is kept
 * whenever a reading cannot be taken.
 */
public final class NetworkCapabilitiesMeasurement extends BaseMeasurement implements ResultMeasurement {

    /**
     * Starts as an empty snapshot so getSnapshot never returns null, even before the first
     * measurement.
     */
    private NetworkCapabilitiesSnapshot snapshot = new NetworkCapabilitiesSnapshot();

    @Override
    public final void perform(MeasurementRequest instruction) {
        // Needs API 23 or later, since getActiveNetwork is used below.
        if (isSupported()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without ACCESS_NETWORK_STATE, or with no connectivity service, nothing is measured
            // and the old snapshot stays.
            if (connectivityManager != null && Permissions.Holder.getInstance().isGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                // With no active network the old snapshot is kept, not cleared.
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // A new object is filled in rather than the current one, so readers never see
                    // a half-filled snapshot.
                    NetworkCapabilitiesSnapshot networkCapabilitiesEvent = new NetworkCapabilitiesSnapshot();
                    // When capabilities are null, an all-null snapshot still replaces the old one.
                    if (networkCapabilities != null) {
                        boolean isSdkSupported = isSupported();
                        if (isSdkSupported) {
                            // The integer arguments are the platform's NET_CAPABILITY_ and
                            // TRANSPORT_ constants, passed as raw values.
                            networkCapabilitiesEvent.cbsAvailable = Boolean.valueOf(networkCapabilities.hasCapability(5));
                            networkCapabilitiesEvent.dunAvailable = Boolean.valueOf(networkCapabilities.hasCapability(2));
                            networkCapabilitiesEvent.eimsAvailable = Boolean.valueOf(networkCapabilities.hasCapability(10));
                            networkCapabilitiesEvent.fotaAvailable = Boolean.valueOf(networkCapabilities.hasCapability(3));
                            networkCapabilitiesEvent.iaAvailable = Boolean.valueOf(networkCapabilities.hasCapability(7));
                            networkCapabilitiesEvent.imsAvailable = Boolean.valueOf(networkCapabilities.hasCapability(4));
                            networkCapabilitiesEvent.internetAvailable = Boolean.valueOf(networkCapabilities.hasCapability(12));
                            networkCapabilitiesEvent.mmsAvailable = Boolean.valueOf(networkCapabilities.hasCapability(0));
                            networkCapabilitiesEvent.notMetered = Boolean.valueOf(networkCapabilities.hasCapability(11));
                            networkCapabilitiesEvent.notRestricted = Boolean.valueOf(networkCapabilities.hasCapability(13));
                            networkCapabilitiesEvent.notVpn = Boolean.valueOf(networkCapabilities.hasCapability(15));
                            networkCapabilitiesEvent.rcsAvailable = Boolean.valueOf(networkCapabilities.hasCapability(8));
                            networkCapabilitiesEvent.suplAvailable = Boolean.valueOf(networkCapabilities.hasCapability(1));
                            networkCapabilitiesEvent.trusted = Boolean.valueOf(networkCapabilities.hasCapability(14));
                            networkCapabilitiesEvent.wifiP2pAvailable = Boolean.valueOf(networkCapabilities.hasCapability(6));
                            networkCapabilitiesEvent.xcapAvailable = Boolean.valueOf(networkCapabilities.hasCapability(9));
                            networkCapabilitiesEvent.transportBluetooth = Boolean.valueOf(networkCapabilities.hasTransport(2));
                            networkCapabilitiesEvent.transportCellular = Boolean.valueOf(networkCapabilities.hasTransport(0));
                            networkCapabilitiesEvent.transportEthernet = Boolean.valueOf(networkCapabilities.hasTransport(3));
                            networkCapabilitiesEvent.transportVpn = Boolean.valueOf(networkCapabilities.hasTransport(4));
                            networkCapabilitiesEvent.transportWifi = Boolean.valueOf(networkCapabilities.hasTransport(1));
                            networkCapabilitiesEvent.captivePortal = Boolean.valueOf(networkCapabilities.hasCapability(17));
                            networkCapabilitiesEvent.validated = Boolean.valueOf(networkCapabilities.hasCapability(16));
                        }
                        // Wi-Fi Aware transport exists only from API 26; on older versions it
                        // stays null.
                        if (VERSION.SDK_INT >= 26) {
                            networkCapabilitiesEvent.transportWifiAware = Boolean.valueOf(networkCapabilities.hasTransport(5));
                        }
                        // LoWPAN transport exists only from API 27.
                        if (VERSION.SDK_INT >= 27) {
                            networkCapabilitiesEvent.transportLowpan = Boolean.valueOf(networkCapabilities.hasTransport(6));
                        }
                        // Foreground, congestion, roaming and suspended capabilities exist only
                        // from API 28.
                        if (VERSION.SDK_INT >= 28) {
                            networkCapabilitiesEvent.foregroundApps = Boolean.valueOf(networkCapabilities.hasCapability(19));
                            networkCapabilitiesEvent.notCongested = Boolean.valueOf(networkCapabilities.hasCapability(20));
                            networkCapabilitiesEvent.notRoaming = Boolean.valueOf(networkCapabilities.hasCapability(18));
                            networkCapabilitiesEvent.notSuspended = Boolean.valueOf(networkCapabilities.hasCapability(21));
                        }
                    }
                    // Replacing the reference in one assignment keeps readers from seeing a mix of
                    // old and new fields.
                    this.snapshot = networkCapabilitiesEvent;
                }
            }
        }
    }

    private static boolean isSupported() {
        return VERSION.SDK_INT >= 23;
    }

    /**
     * Takes a fresh measurement before returning, so each call reflects the current network.
     */
    @Override
    public final ContentValuesSource getResult() {
        finish();
        return this.snapshot;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.NETWORK_CAPABILITIES;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
