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
        // Set before the service starts so that even the first update carries this SSID and BSSID.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Updates are added from another thread while the test thread polls the list in waitUntil.
        final List<UiFieldsForOs> received = new CopyOnWriteArrayList<>();
        UiUpdateCallback client = client(received);

        UiUpdateInterface service = UiUpdateInterface.UiUpdateInterfaceStub.asInterface(
                Robolectric.setupService(UiUpdaterService.class).onBind(new Intent()));
        service.addListener(client);
        service.startUpdates();
        // Two updates are needed to check that their times do not go backwards.
        waitUntil(() -> received.size() >= 2);
        service.stopUpdates();

        UiFieldsForOs fields = received.get(0);
        assertEquals("Office", fields.getWifiSsid());
        assertEquals("12:34:56:78:9a:bc", fields.getWifiBssid());
        // Later updates may share a timestamp but never carry an earlier one.
        assertTrue(received.get(1).getTime() >= fields.getTime());
    }

    @Test
    public void aClientRemovedThroughAnotherProxyOfItsBinderGetsNoMoreUpdates() throws Exception {
        final List<UiFieldsForOs> removed = new CopyOnWriteArrayList<>();
        final List<UiFieldsForOs> kept = new CopyOnWriteArrayList<>();
        IBinder removedBinder = client(removed).asBinder();
        UiUpdateInterface service = UiUpdateInterface.UiUpdateInterfaceStub.asInterface(
                Robolectric.setupService(UiUpdaterService.class).onBind(new Intent()));
        // a remote client arrives as a new proxy on each call
        service.addListener(new UiUpdateCallback.UiUpdateCallbackStub.UiUpdateCallbackProxy(removedBinder));
        // A different proxy object over the same binder: removal has to match by binder, not by
        // object identity.
        service.removeListener(new UiUpdateCallback.UiUpdateCallbackStub.UiUpdateCallbackProxy(removedBinder));
        // The kept client shows that updates really went out, so the empty list of the removed one
        // means something.
        service.addListener(client(kept));
        service.startUpdates();
        waitUntil(() -> kept.size() >= 2);
        service.stopUpdates();

        assertTrue(removed.isEmpty());
    }

    private static UiUpdateCallback client(final List<UiFieldsForOs> received) {
        return new UiUpdateCallback.UiUpdateCallbackStub() {
            @Override
            public IBinder asBinder() {
                // The stub is its own binder, so proxies built from it reach this object.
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
    }

    /**
     * Polls every 50 ms and fails after 30 s. The condition is called once more after each sleep.
     */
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
