/*
 * Abstracts single-SIM and multi-SIM telephony access behind one interface.
 */
package com.raltatia.datacollection.fields;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Encapsulates retrieving a [TelephonyManager] instance.
 */
public interface TelephonyProvider {
    List<TelephonyManager> getTelephonyManagers();

    TelephonyManager getDefaultTelephonyManager();

    /**
     * May return null, as the legacy provider always does.
     */
    SubscriptionInfo getSubscriptionInfo(TelephonyManager manager);

    SubscriptionManager getSubscriptionManager();
}
