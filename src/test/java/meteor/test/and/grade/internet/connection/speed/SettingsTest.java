package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.TextView;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.internal.SynchronousService;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider;
import com.raltatia.datacollection.routines.RoutineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import standin.DataServer;

/**
 * Each test starts its own DataServer and points the SDK at it through a system property. tearDown
 * clears the property so no later test reaches a stopped server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private DataServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = DataServer.start(0);
        // The property is set before the application is fetched and collection is set up, which
        // happens on the next lines.
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // collection as the agreement leaves it: on, at the default frequency
        AppPreferences.setDataCollectionEnabled(true);
        ViewUtils.initDataCollection(app, true);
        ViewUtils.applyCollectionMode(app, AppPreferences.getDataCollectionFrequency());
        // Runs the work the two calls above posted to the main looper, so every test starts with
        // collection already scheduled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void swipeBetweenTabsOffThenBackTurnsThePagersSwipeOff() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<SettingsGeneralActivity> general = Robolectric.buildActivity(SettingsGeneralActivity.class).setup()) {
            CustomViewPager pager = main.get().findViewById(R.id.viewPager);
            ((Checkable) general.get().findViewById(R.id.swSwipeBetweenTabs)).setChecked(true);
            // The callback is invoked by hand after each toggle, so the pager's flag follows the
            // switch. The request code and result are just what this test passes.
            main.get().onActivityResult(3000, 0, null);
            assertTrue(pager.swipeEnabled);

            ((Checkable) general.get().findViewById(R.id.swSwipeBetweenTabs)).setChecked(false);
            main.get().onActivityResult(3000, 0, null);
            assertFalse(pager.swipeEnabled);
        }
    }

    @Test
    public void monoColourBlindModeChangesTheRatingColours() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Before the mode is changed, the palette matches the normal colour resource.
            assertEquals(app.getColor(R.color.speed_awesome), PerformanceColors.INSTANCE.awesomeColor);
        }
        // The settings screen is closed before a new MainActivity is built, and the new colours
        // are checked on that activity.
        try (ActivityController<SettingsGeneralActivity> general = Robolectric.buildActivity(SettingsGeneralActivity.class).setup()) {
            ((Checkable) general.get().findViewById(R.id.swColourBlindMode)).setChecked(true);
            ((android.widget.RadioGroup) general.get().findViewById(R.id.radioGroupColorModes)).check(R.id.rbMonoBlind);
        }
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Expected mono colour-blind values, compared as ARGB ints.
            assertEquals(0xFF212121, PerformanceColors.INSTANCE.awesomeColor);
            assertEquals(0xFFE0E0E0, PerformanceColors.INSTANCE.poorColor);
        }
    }

    @Test
    public void collectionOffReachesTheServiceAndHighFrequencySetsMode4() {
        // Redirects the app's bind to this in-process SynchronousService instance, so the bind
        // reaches a live service.
        SynchronousService service = Robolectric.setupService(SynchronousService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SynchronousService.class),
                new ComponentName(app, SynchronousService.class), service.onBind(new Intent()));
        // setUp must already have scheduled the routine, or the "off" check below would pass
        // without doing anything.
        assertTrue(RoutineService.isScheduled());
        Intent fromSettings = new Intent(app, SettingsDataCollectionActivity.class).putExtra("EXTRAS_ORIGIN", "SETTINGS");

        try (ActivityController<SettingsDataCollectionActivity> screen =
                     Robolectric.buildActivity(SettingsDataCollectionActivity.class, fromSettings).setup()) {
            ((Checkable) screen.get().findViewById(R.id.swDataCollection)).setChecked(false);
            // Lets the switch listener's posted work run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(RoutineService.isScheduled());
            assertEquals(0, DeviceInfoProvider.getInstance().getCollectionSpeed());
            // Pausing the screen must not schedule the routine again while collection is off.
            screen.pause();
            assertFalse(RoutineService.isScheduled());
        }

        try (ActivityController<SettingsDataCollectionActivity> screen =
                     Robolectric.buildActivity(SettingsDataCollectionActivity.class, fromSettings).setup()) {
            ((Checkable) screen.get().findViewById(R.id.swDataCollection)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            TimeSlider slider = screen.get().findViewById(R.id.sliderDataCollection);
            // a tap on the slider's last band, HIGH
            float x = slider.getWidth() - 1;
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
            // Moves the clock 2 seconds so work the slider posts after the tap gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(AppPreferences.CollectionFrequency.HIGH, AppPreferences.getDataCollectionFrequency());
            // The collection speed is read only after pause, where the test expects the chosen
            // frequency to reach the SDK.
            screen.pause();
            assertEquals(4, DeviceInfoProvider.getInstance().getCollectionSpeed());
            assertTrue(RoutineService.isScheduled());
        }
    }

    @Test
    public void settingsShowTheSdksDeviceId() {
        try (ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            String shown = ((TextView) settings.get().findViewById(R.id.tvDeviceIdTime)).getText().toString();
            // Requiring a non-empty text as well means an empty ID on both sides still fails.
            assertEquals(DeviceInfoProvider.getInstance().getDeviceIdFromTime(), shown);
            assertFalse(shown.isEmpty());
        }
    }
}
