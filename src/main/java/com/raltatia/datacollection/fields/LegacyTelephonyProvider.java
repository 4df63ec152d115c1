/*
 * Single-SIM TelephonyProvider used below API 24. It exposes only the system default
 * TelephonyManager and reports no subscription data.
 */
package com.raltatia.datacollection.fields;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public final class LegacyTelephonyProvider implements TelephonyProvider {

    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * Holds at most one manager and stays empty if the system service is unavailable. It is
     * returned directly, not as a copy.
     */
    private List<TelephonyManager> telephonyManagers = new ArrayList<>();

    LegacyTelephonyProvider(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManagers.add(telephonyManager);
        }
    }

    @Override
    public List<TelephonyManager> getTelephonyManagers() {
        return telephonyManagers;
    }

    @Override
    public TelephonyManager getDefaultTelephonyManager() {
        return telephonyManager;
    }

    @Override
    public SubscriptionInfo getSubscriptionInfo(TelephonyManager manager) {
        return null; //unavailable for API < 24
    }

    @Override
    public SubscriptionManager getSubscriptionManager() {
        return null;
    }

}
