package com.raltatia.datacollection.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.internal.SynchronousInterface;
import com.raltatia.datacollection.internal.SynchronousService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Checks the standard upload conditions and the installation block of the upload payload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadConditionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncModeWifiOnlyHoldsUploadsBackOnMobileData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SynchronousInterface sync = SynchronousInterface.SynchronousInterfaceStub.asInterface(
                Robolectric.setupService(SynchronousService.class).onBind(new Intent()));
        // 50 hours after the last send: past the 12-hour minimum, before the 72-hour maximum
        long lastSend = System.currentTimeMillis() - 50 * 60 * 60 * 1000L;

        sync.setSyncMode(0);
        // 43200000 ms is 12 hours and 259200000 ms is 72 hours. With sync mode 0 the mobile
        // connection fails the conditions; mode 1 lets the same send time pass.
        assertFalse(StandardUploadScheduler.getInstance().conditionsMet(lastSend, 43200000, 259200000));
        sync.setSyncMode(1);
        assertTrue(StandardUploadScheduler.getInstance().conditionsMet(lastSend, 43200000, 259200000));
    }

    @Test
    @Config(shadows = PrivilegedDeviceId.class)
    public void theUploadedInstallationKeepsTheMncsLeadingZeroWhenTheDeviceIdIsRefused() throws Exception {
        // With READ_PHONE_STATE granted, the code gets as far as asking for the device id, which
        // the shadow below refuses.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkInitializer.initialize(app);
        // The default data subscription id matches the id of the subscription info, so its MCC and
        // MNC are the ones read.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("234").setMnc("05").buildSubscriptionInfo());

        // MCC 234 joined with MNC 05 gives 23405; handling the MNC as a number would drop the zero
        // and give 2345.
        assertEquals("23405", ReportSerializer.buildPayload().getJSONObject("installation").getString("TOS_SB_NETWORK_ID"));
    }

    /** The platform wants a privileged permission for the device id as well as READ_PHONE_STATE. */
    @Implements(TelephonyManager.class)
    public static class PrivilegedDeviceId extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected String getDeviceId() {
            // Thrown even though READ_PHONE_STATE is granted, so the payload has to be built
            // without a device id.
            throw new SecurityException("privileged permission");
        }
    }
}
