package com.raltatia.datacollection.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.ConfigResult;
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.cellinfo.ExperienceReport;
import com.raltatia.datacollection.measurements.speed.MeasurementTask;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import standin.DataServer;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {
    private DataServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = DataServer.start(0);
        // Points the SDK at the local server. tearDown clears it so it does not carry over to
        // other tests.
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The core row reads location, cell, phone and Wi-Fi state, and each of these needs its
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        SdkInitializer.initialize(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aRequestThroughTheRunnerStoresItsRowWithTheCoreValues() throws Exception {
        // A sticky battery broadcast stays available after it is sent, so the battery level can be
        // read from it later. Level 42 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        ExperienceReport report = new ExperienceReport();
        report.packageName = "com.example.video";
        report.rating = "4";

        new MeasurementRunner(report).start(new MeasurementRequest("test",
                MeasurementTypes.MeasurementType.CORE_X_REPORT, null, true));

        // Waits up to 10 s, since the runner writes its row off the test thread.
        ContentValues row = waitForLastRow(MeasurementTypes.MeasurementType.CORE_X_REPORT.tableName, "QOE_APP", 10000);
        assertEquals("com.example.video", row.getAsString("QOE_APP"));
        assertEquals("4", row.getAsString("QOE_RATING"));
        assertEquals(Integer.valueOf(42), row.getAsInteger("BT_LEVEL_START"));
        // The battery does not change during the run, so start and end levels are both 42.
        assertEquals(Integer.valueOf(42), row.getAsInteger("BT_LEVEL_END"));
    }

    @Test
    public void aCoreRowTakesBatteryWifiCellAndLocationFromTheDevice() {
        ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77).putExtra("scale", 100));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("12:34:56:78:9a:bc");
        shadowOf(wifi).setConnectionInfo(info);
        // The registered LTE cell is the one whose PCI, 123, must reach LTE_PCI.
        CellIdentityLte identity = CellIdentityLteBuilder.newBuilder().setMcc("244").setMnc("91").setPci(123).build();
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(identity).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(cell));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        location.setTime(System.currentTimeMillis());
        // Latitude and longitude are compared within 1e-6 of the simulated fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);

        // Called directly, so the row is built on the test thread with no runner or wait.
        ContentValues row = MeasurementRunner.collectCore(new ContentValues(), null);

        assertEquals(Integer.valueOf(77), row.getAsInteger("BT_LEVEL"));
        assertEquals("Home", row.getAsString("WF_SSID"));
        assertEquals(Integer.valueOf(123), row.getAsInteger("LTE_PCI"));
        assertEquals(60.17, row.getAsDouble("LATITUDE"), 1e-6);
        assertEquals(24.94, row.getAsDouble("LONGITUDE"), 1e-6);
    }

    @Test
    public void aDownloadedConfigIsReadIntoTheSpeedTestsValues() {
        ConfigResult result = ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());

        assertEquals(ConfigResult.Status.SUCCESS, result.status);
        assertEquals(200, result.code);
        // These counts are what the test server's config holds. The values must follow it if it
        // changes.
        assertEquals(5, ConfigManager.getInstance().settings.getManualPingCount());
        assertEquals(3, ConfigManager.getInstance().settings.getPingCount());
        assertEquals(3, ConfigManager.getInstance().getStages(MeasurementTask.TestStageType.STANDARD).size());
    }

    @Test
    public void aHostWhosePingsAllFailedStoresNoMinimumLatency() {
        ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());
        // The host comes from the first server of the first standard stage, so the config must be
        // downloaded first.
        SpeedMeasurementResult.ServerResult host = new SpeedMeasurementResult.ServerResult(
                ConfigManager.getInstance().getStages(MeasurementTask.TestStageType.STANDARD).get(0).servers.get(0));
        // a failed ping is recorded as a negative latency
        host.latencies.add(-1f);
        host.latencies.add(-1f);
        SpeedMeasurementResult result = new SpeedMeasurementResult();
        result.hostResults.add(host);

        // -1 stands for no successful ping. With only failed pings there is no real minimum.
        assertEquals(Integer.valueOf(-1), result.toContentValues(new ContentValues()).getAsInteger("SP_HTTP_LAT_0_MIN"));
    }

    @Test
    public void aFailedConfigDownloadGivesTheResultThatCallersCheck() {
        // An HTTP error response must give FAILURE with its status code, not a success.
        server.refuseConfig = true;
        ConfigResult refused = ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());
        assertEquals(ConfigResult.Status.FAILURE, refused.status);
        assertTrue(refused.code >= 400);

        // With the server stopped there is no response at all, shown by code -1. tearDown stops it
        // again, so a second stop must be tolerated.
        server.stop();
        ConfigResult unreachable = ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());
        assertEquals(ConfigResult.Status.FAILURE, unreachable.status);
        assertEquals(-1, unreachable.code);

        // A download time of 0 means never downloaded, which is FAILURE, not EXPIRED.
        assertEquals(ConfigResult.Status.FAILURE, ConfigResult.checkDownloadTime(0));
        // 8 days ago is 8 * 24 * 60 * 60 * 1000 = 691,200,000 ms before now, old enough to count
        // as EXPIRED.
        assertEquals(ConfigResult.Status.EXPIRED,
                ConfigResult.checkDownloadTime(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
    }

    private static ContentValues waitForLastRow(String table, String column, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 50 ms for the newest row by _id until the timeout ends.
        while (System.currentTimeMillis() < end) {
            MeasurementStore.getInstance().createTable(table);
            try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT * FROM " + table + " ORDER BY _id DESC LIMIT 1", null)) {
                // A row whose table lacks the column does not count, and the loop keeps waiting.
                if (cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                    ContentValues row = new ContentValues();
                    android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                    return row;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No row in " + table);
    }
}
