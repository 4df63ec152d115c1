package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsOfNeighbourCellsForOs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UiUpdaterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aClientBoundToTheUiServiceReceivesTheLiveFields() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID("12:34:56:78:9a:bc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        final List<UiFieldsForOs> received = new CopyOnWriteArrayList<>();
        UiUpdateCallback client = new UiUpdateCallback.UiUpdateCallbackStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs neighbourCells) {
            }

            @Override
            public void onUiUpdate(UiFieldsForOs uiFields) {
                received.add(uiFields);
            }
        };

        UiUpdateInterface service = UiUpdateInterface.UiUpdateInterfaceStub.asInterface(
                Robolectric.setupService(UiUpdaterService.class).onBind(new Intent()));
        service.addListener(client);
        service.startUpdates();
        waitUntil(() -> received.size() >= 2);
        service.stopUpdates();

        UiFieldsForOs fields = received.get(0);
        assertEquals("Office", fields.getWifiSsid());
        assertEquals("12:34:56:78:9a:bc", fields.getWifiBssid());
        assertTrue(received.get(1).getTime() >= fields.getTime());
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
