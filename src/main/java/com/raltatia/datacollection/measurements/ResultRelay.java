package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.connectivity.NetworkConnectionInfo;
import com.raltatia.datacollection.fields.NetworkGenerations;
import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.internal.SpeedTestResultListener;
import com.raltatia.datacollection.measurements.cellinfo.LocationFields;
import com.raltatia.datacollection.measurements.cellinfo.TimeFixedLocation;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speed.StateListener;
import com.raltatia.datacollection.measurements.speed.TestState;

/**
 * Hands each state of a speed test on as a SpeedTestResult, with where and on which network it
 * was taken. The public address isn't known here and stays null.
 */
public final class ResultRelay implements StateListener {
    private final SpeedTestResultListener listener;

    public ResultRelay(SpeedTestResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(SpeedMeasurementResult measurement, TestState state) {
        // A new result for each state change, so every callback gets its own object.
        SpeedTestResult result = SpeedTestResult.fromMeasurement(measurement);
        Context context = AppContext.context;
        TimeFixedLocation location = LocationFields.getLatestLocation();
        // Without a known location, latitude and longitude are left as fromMeasurement set them.
        if (location != null) {
            result.latitude = location.latitude;
            result.longitude = location.longitude;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            result.networkName = telephony.getNetworkOperatorName();
            result.networkNameSim = telephony.getSimOperatorName();
            // nameOf turns the TelephonyManager network type constant into a name.
            result.networkType = NetworkGenerations.nameOf(telephony.getNetworkType());
        }
        result.networkConnectionTypeInt = new NetworkConnectionInfo(context,
                TelephonyHolderHost.InstanceHolder.provider).getActiveNetworkType();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // getSSID wraps UTF-8 names in double quotes, which are stripped here: "home" in
            // quotes becomes home.
            result.ssid = ssid == null ? null : ssid.replace("\"", "");
            result.internalIp = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }
        // Called on the thread that reported the state.
        listener.onResult(result, state);
    }
}
