package com.raltatia.datacollection.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.R;
import com.raltatia.datacollection.crypto.ClientConfig;
import com.raltatia.datacollection.internal.SynchronousInterface;
import com.raltatia.datacollection.internal.SynchronousService;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ResultRecord;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import standin.DataServer;

/**
 * Runs a whole collection round against a local DataServer, with collection set up the way the
 * agreement leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCollectionTest {
    private static final MeasurementTypes.MeasurementType CORE = MeasurementTypes.MeasurementType.CORE;
    private DataServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server's own base URL is handed to the SDK through a system property, so no address
        // is fixed in the test.
        server = DataServer.start(0);
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the SDK is initialised below, so initialisation sees
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        // installed four days ago, so the first uploads are due
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        // A sticky battery broadcast of 55 out of 100; the uploaded core row is later expected to
        // carry BT_LEVEL 55.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 55).putExtra("scale", 100));
        // the agreement's path: the SDK initialised, collection at the default frequency
        ViewUtils.initDataCollection(app, true);
        ViewUtils.applyCollectionMode(app, AppPreferences.getDataCollectionFrequency());
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not send to this stopped server.
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aRoundStoresCoreRowsUploadsThemWithTheDailyReportOnceAndARefusedBatchStays() throws Exception {
        assertTrue(RoutineService.isScheduled());
        // Needed for the CSV auto-export into external storage that is checked below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SynchronousInterface.SynchronousInterfaceStub.asInterface(
                Robolectric.setupService(SynchronousService.class).onBind(new Intent())).setAutoExport(true);

        // the scheduled round runs on the main looper and posts its core row; the server holds the answer
        CountDownLatch release = new CountDownLatch(1);
        // Until the latch is counted down, the server holds back its answer to every upload.
        server.answerUploadsAfter = release;
        waitUntil(() -> server.receivedAt("core").size() == 1);
        // a significant move starts another round meanwhile: it waits for the first, so the two
        // don't both find the daily report due
        RoutineService.triggerEvent(ScheduleConstraints.SIGNIFICANT_LOCATION_AND_TIME_CHANGE);
        // The sleep gives the second round time to run; with the first upload still unanswered, no
        // daily report may have arrived.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3000);
        assertEquals(0, server.receivedAt("daily").size());
        release.countDown();
        // Once answered, exactly one daily report goes out for both rounds.
        waitUntil(() -> server.receivedAt("daily").size() == 1);
        JSONObject row = server.receivedAt("core").get(0).json.getJSONArray("reports").getJSONObject(0);
        assertEquals(55, row.getInt("BT_LEVEL"));
        // with auto-export on, the uploaded core rows were also written to a CSV file
        File exports = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_directory_name));
        // The file name is the core table name, an underscore, anything, then .csv; exactly one
        // such file must exist.
        String[] csv = exports.list((dir, name) -> name.startsWith(CORE.tableName + "_") && name.endsWith(".csv"));
        assertEquals(1, csv.length);

        server.refuseUploads = true;
        // rounds within the hour, this one after those still waiting, store their rows and leave
        // the upload for later
        RoutineService.runRound();
        // At least two core rows are stored at this point, and the refused upload must remove none
        // of them.
        long stored = countRows(CORE.tableName);
        assertTrue(stored >= 2);
        // Fully qualified because the imported MeasurementStore is a different class with the same
        // name.
        com.raltatia.datacollection.measurements.results.MeasurementStore store =
                (com.raltatia.datacollection.measurements.results.MeasurementStore) CORE.newStore();
        DataUploader.getInstance(ClientConfig.getInstance()).upload(CORE, store, (ResultRecord) store.getRecord(),
                DataUploader.Schedule.STANDARD);
        // A refused batch leaves every stored row in place, and the server counts no second core
        // upload.
        assertEquals(stored, countRows(CORE.tableName));
        assertEquals(1, server.receivedAt("core").size());
        // the daily report goes out once a day
        Thread.sleep(500);
        assertEquals(1, server.receivedAt("daily").size());
    }

    /**
     * Creates the table first so the count query has a table to run on.
     */
    private static long countRows(String table) {
        MeasurementStore.getInstance().createTable(table);
        try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT count(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Polls the condition for up to 30 seconds and throws AssertionError after that. Each pass
     * advances the main looper by 50 ms of its clock and sleeps 20 ms of real time, so the server
     * and background threads can progress.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
