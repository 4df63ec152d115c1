package com.raltatia.datacollection.measurements.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.crypto.ClientConfig;
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.MeasurementRunner;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.VideoRequest;
import com.raltatia.datacollection.upload.DataUploader;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import standin.DataServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTestsTest {
    private DataServer server;

    @Before
    public void setUp() throws Exception {
        server = DataServer.start(0);
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The video tests see a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        SdkInitializer.initialize(app);
        // VideoConfig.from reads ConfigManager's config, so it must be downloaded before any test
        // builds one.
        ConfigDownloader.InstanceHolder.getInstance().download(app, ConfigManager.getInstance());
    }

    @After
    public void tearDown() {
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aMediaPlayerTestStoresItsStatsRow() throws Exception {
        // the platform player under Robolectric plays what is registered for the address
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 300);
        // playback runs dry for 400 ms after 200 ms: a stall
        media.scheduleBufferUnderrunAtOffset(200, 400);
        // Registered under the exact address that will be played, query string included. Any other
        // address finds no media here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "video/clip.mp4?q=sd_src_no_ratelimit"), media);

        ContentValues row = runTest(MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                VideoConfig.from(ConfigManager.getInstance().config, "SD", 1500));

        assertEquals("SD", row.getAsString("VIDEO_QUALITY"));
        assertTrue(row.getAsString("VIDEO_MEDIA_URL").endsWith("sd_src_no_ratelimit"));
        assertTrue(row.getAsLong("VIDEO_INITIAL_BUFFER_TIME") >= 300);
        // The scheduled underrun alone gives 400 ms of stall.
        assertTrue(row.getAsLong("VIDEO_STALL_TIME") >= 400);
        assertTrue(row.getAsLong("VIDEO_STALLING_RATIO") > 0);
        assertEquals("0", row.getAsString("VIDEO_IS_ERROR"));
    }

    @Test
    public void anExoPlayerTestLoadsTheMediaAndStoresItsStatsRow() throws Exception {
        ContentValues row = runTest(MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
                VideoConfig.from(ConfigManager.getInstance().config, "HD", 1500));

        assertEquals("HD", row.getAsString("VIDEO_QUALITY"));
        assertTrue(row.getAsString("VIDEO_MEDIA_URL").endsWith("hd_src_no_ratelimit"));
        assertTrue(row.getAsLong("VIDEO_INITIAL_BUFFER_TIME") >= 0);
        // the first frame comes once the first media bytes are in
        assertEquals("0", row.getAsString("VIDEO_IS_ERROR"));
        // the served clip's header: 20 s, 360 lines; its 256 KB of frames make about 105 kbit/s
        assertEquals(20000, (long) row.getAsLong("VIDEO_DURATION"));
        assertEquals(360, (int) row.getAsInteger("VIDEO_RESOLUTION"));
        // 256 × 1024 bytes × 8 / 20 s = 104,858 bit/s, within the 200 bit/s allowed of 105,000.
        assertEquals(105000, row.getAsLong("VIDEO_BITRATE"), 200);
    }

    @Test
    public void aPageWithoutMediaEndsTheTestAsAnError() throws Exception {
        ContentValues row = runTest(MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                new VideoConfig("none", server.baseUrl() + "config?id=%s", "SD", 1500));

        assertEquals("1", row.getAsString("VIDEO_IS_ERROR"));
        assertEquals("0", row.getAsString("VIDEO_FINISHED"));
        assertEquals("", row.getAsString("VIDEO_MEDIA_URL"));
    }

    @Test
    public void aCollectionRoundRunsTheVideoTestThatTheConfigNamesAndItsRowGoesToVideo() throws Exception {
        MeasurementType type = MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
        // The server names this test in its config, and the download that follows makes
        // ConfigManager hold it.
        server.videoTest = type.tableName;
        ConfigDownloader.InstanceHolder.getInstance().download(RuntimeEnvironment.getApplication(), ConfigManager.getInstance());
        // Taken first, so only a row written by this round counts.
        long before = lastId(type);

        // the agreement's path: the SDK initialised, collection at the default frequency
        Application app = RuntimeEnvironment.getApplication();
        ViewUtils.initDataCollection(app, true);
        ViewUtils.applyCollectionMode(app, AppPreferences.getDataCollectionFrequency());
        ContentValues row = waitForRow(type, before);
        // Stopped once the row is in, before the asserts, so collection does not go on past the
        // test.
        ViewUtils.stopDataCollection(app);

        // the config asks for HD
        assertEquals("HD", row.getAsString("VIDEO_QUALITY"));
        assertEquals("0", row.getAsString("VIDEO_IS_ERROR"));
        com.raltatia.datacollection.measurements.results.MeasurementStore store =
                (com.raltatia.datacollection.measurements.results.MeasurementStore) type.newStore();
        DataUploader.getInstance(ClientConfig.getInstance()).upload(type, store, store.getRecord(), DataUploader.Schedule.STANDARD);
        // Any post to "video" with a report matching the row's timestamp counts as sent.
        boolean sent = false;
        for (DataServer.Received post : server.receivedAt("video")) {
            JSONArray reports = post.json.getJSONArray("reports");
            for (int i = 0; i < reports.length(); i++) {
                sent |= reports.getJSONObject(i).getLong("VIDEO_TIMESTAMP") == row.getAsLong("VIDEO_TIMESTAMP");
            }
        }
        assertTrue(sent);
    }

    private static ContentValues runTest(MeasurementType type, VideoConfig config) throws Exception {
        long before = lastId(type);
        new MeasurementRunner().start(new VideoRequest("test", type, config, new MeasurementConfig("1")));
        return waitForRow(type, before);
    }

    private static long lastId(MeasurementType type) {
        MeasurementStore.getInstance().createTable(type.tableName);
        // ifnull turns the max of an empty table into 0, so every row counts as new.
        try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT ifnull(max(_id), 0) FROM " + type.tableName, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static ContentValues waitForRow(MeasurementType type, long before) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper 100 ms per pass so work posted to it runs. The sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Only rows written after the _id taken before the test run count.
            try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT * FROM " + type.tableName + " WHERE _id > ?",
                    new String[]{String.valueOf(before)})) {
                if (cursor.moveToFirst()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    return row;
                }
            }
        }
        throw new AssertionError("no video row");
    }
}
