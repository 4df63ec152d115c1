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
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.MeasurementRunner;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.VideoRequest;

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
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        SdkInitializer.initialize(app);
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "video/clip.mp4?q=sd_src_no_ratelimit"),
                new ShadowMediaPlayer.MediaInfo(60000, 300));

        ContentValues row = runTest(MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                VideoConfig.from(ConfigManager.getInstance().config, "SD", 1500));

        assertEquals("SD", row.getAsString("VIDEO_QUALITY"));
        assertTrue(row.getAsString("VIDEO_MEDIA_URL").endsWith("sd_src_no_ratelimit"));
        assertTrue(row.getAsLong("VIDEO_INITIAL_BUFFER_TIME") >= 300);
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
    }

    @Test
    public void aPageWithoutMediaEndsTheTestAsAnError() throws Exception {
        ContentValues row = runTest(MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST,
                new VideoConfig("none", server.baseUrl() + "config?id=%s", "SD", 1500));

        assertEquals("1", row.getAsString("VIDEO_IS_ERROR"));
        assertEquals("0", row.getAsString("VIDEO_FINISHED"));
        assertEquals("", row.getAsString("VIDEO_MEDIA_URL"));
    }

    private static ContentValues runTest(MeasurementType type, VideoConfig config) throws Exception {
        MeasurementStore.getInstance().createTable(type.tableName);
        long before;
        try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT ifnull(max(_id), 0) FROM " + type.tableName, null)) {
            cursor.moveToFirst();
            before = cursor.getLong(0);
        }
        new MeasurementRunner().start(new VideoRequest("test", type, config, new MeasurementConfig("1")));
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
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
