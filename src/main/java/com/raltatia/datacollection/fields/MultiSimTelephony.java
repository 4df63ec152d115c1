/*
 * TelephonyProvider for API 24 and later that lists a TelephonyManager per active SIM. The list is
 * built lazily on the first getTelephonyManagers call and cached from then on. It always starts
 * with the default manager; if READ_PHONE_STATE is granted and a SubscriptionManager exists, a
 * per-subscription manager is added for each SIM whose subscriber id differs from the default's.
 * getSubscriptionInfo maps a manager back to its SubscriptionInfo by matching the SIM serial
 * against each subscription's ICCID.
 */
package com.raltatia.datacollection.fields;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public final class MultiSimTelephony implements TelephonyProvider {

    private Context context;
    private com.raltatia.datacollection.permissions.Permissions permissionHelper;
    private TelephonyManager telephonyManager;
    private SubscriptionManager subscriptionManager;
    private List<TelephonyManager> telephonyManagers = new ArrayList<>();

    MultiSimTelephony(Context context, com.raltatia.datacollection.permissions.Permissions permissions) {
        this.context = context;
        this.permissionHelper = permissions;
        this.subscriptionManager = (SubscriptionManager)
                this.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        this.telephonyManager = (TelephonyManager)
                this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<TelephonyManager> getTelephonyManagers() {
        //Default telephony manager is available for both: single and multi sim devices
        if (telephonyManagers.isEmpty() && telephonyManager != null) {
            addManager(telephonyManager);
            //rest of the initialization requires READ_PHONE_STATE permission and subscription manager to be initialized
            if (!permissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE) || subscriptionManager == null) {
                // Without permission or a SubscriptionManager, the result is just the default
                // manager.
                return telephonyManagers;
            }

            //first get the subscriber id of the default telephonyManager instance,
            //then create a TelephonyManager for each active subscription id (active simcard)
            //and add those whose getSubscriberId() differs from the one of the default manager
            final String subscriberId = telephonyManager.getSubscriberId();
            final List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();

            // Without a default subscriber id there is nothing to compare against, so only the
            // default manager is kept.
            if (subscriberId == null || subscriptions == null) {
                return telephonyManagers;
            }

            for (SubscriptionInfo subscription : subscriptions) {
                int subId = subscription.getSubscriptionId();
                TelephonyManager simTelephonyManager = telephonyManager.createForSubscriptionId(subId);
                // Skips the subscription the default manager already covers. With the default on
                // subscriber A and active SIMs A and B, the list becomes the default manager plus
                // the one for B.
                if (simTelephonyManager != null && !subscriberId.equals(simTelephonyManager.getSubscriberId())) {
                    //add only those subscriptions that have different subscriber id than the default one
                    addManager(simTelephonyManager);
                }
            }
        }
        return telephonyManagers;
    }

    private void addManager(TelephonyManager manager) {
        telephonyManagers.add(manager);
    }

    @Override
    public TelephonyManager getDefaultTelephonyManager() {
        return telephonyManager;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public SubscriptionInfo getSubscriptionInfo(TelephonyManager manager) {
        // Returns null when the permission is missing, the subscription list is null, or no active
        // subscription's ICCID equals the manager's SIM serial.
        if (subscriptionManager == null ||
                !permissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
        if (infos == null) {
            return null;
        }
        for (SubscriptionInfo subscription : infos) {
            String simSerial = manager.getSimSerialNumber();
            if (simSerial != null && simSerial.equals(subscription.getIccId())) {
                return subscription;
            }
        }
        return null;
    }

    @Override
    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

}
