package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.internal.SpeedTestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import standin.DataServer;

/**
 * Drives a full speed test from the start button against a local DataServer, with the SDK's
 * SpeedTestService bound in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {
    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = DataServer.start(0);
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's service runs in this process, as Android binds it for the app.
        IBinder binder = Robolectric.setupService(SpeedTestService.class).onBind(new Intent());
        // Maps the service intent to this binder, so the app's bindService reaches the instance
        // created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SpeedTestService.class), new ComponentName(app, SpeedTestService.class), binder);
    }

    @After
    public void stopServer() {
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void startRunsTheTestAgainstTheServersAndStoresTheResult() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            controller.get().findViewById(R.id.btStartTest).performClick();

            // Polls for up to 60 seconds. The test runs on background threads, so the main looper
            // is advanced while waiting.
            List<SpeedTestResult> stored = waitForStoredResult(60000);
            assertTrue(stored.size() >= 1);
            SpeedTestResult result = stored.get(0);
            assertTrue(result.minMedianLatency > 0);
            assertTrue(result.downloadSpeedTrimmed > 0);
            assertTrue(result.uploadSpeedTrimmed > 0);
            // Both counters must grow, which shows the traffic actually went through the local
            // server.
            assertTrue(server.downloadedBytes.get() > 0);
            assertTrue(server.uploadedBytes.get() > 0);

            // the card below lists the default apps, each with the colour of its rating for this result
            RecyclerView apps = controller.get().findViewById(R.id.recyclerView);
            waitUntilRatingsShow(apps);
            // Expected order of the default apps at the top of the list.
            String[] names = {"Youtube", "Facebook", "WhatsApp"};
            for (int i = 0; i < names.length; i++) {
                View item = apps.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(names[i], ((TextView) item.findViewById(R.id.tvName)).getText().toString());
                // The expected colour comes from the same sorted list and rating the card uses, so
                // this checks the wiring and not the palette values.
                AppConfig app = AppConfigLoader.getSortedAppStatuses(controller.get()).get(i).app;
                assertEquals(new PorterDuffColorFilter(PerformanceColors.INSTANCE.getColor(app.getRating(result)), PorterDuff.Mode.SRC_ATOP),
                        item.findViewById(R.id.vRating).getBackground().getColorFilter());
            }
            apps.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent performance = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(AppPerformanceActivity.class.getName(), performance.getComponent().getClassName());
            // The tapped position travels as extra_item_nr, the extra AppPerformanceActivity is
            // started with below.
            assertEquals(1, performance.getIntExtra("extra_item_nr", -1));
        }
    }

    @Test
    public void aFailedConfigDownloadReachesTheScreenAsAnError() throws Exception {
        // With the config refused, the run must end in an error before any result is stored.
        server.refuseConfig = true;
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            int storedBefore = SpeedTestDatabase.getInstance(controller.get()).speedTestDao().getSince(0).size();
            View start = controller.get().findViewById(R.id.btStartTest);
            start.performClick();
            // The start button hides as soon as a run begins.
            assertEquals(View.GONE, start.getVisibility());

            // At most 40 rounds of 100 ms looper time plus a short real sleep, so background
            // threads can report the failure.
            for (int i = 0; i < 40 && start.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }

            assertEquals(View.VISIBLE, start.getVisibility());
            assertTrue(hasText(controller.get().getWindow().getDecorView(),
                    controller.get().getString(R.string.speed_test_error_message)));
            // The keep-screen-on flag must be cleared after a failed run.
            assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The row count is unchanged, so a failed run stores nothing.
            assertEquals(storedBefore, SpeedTestDatabase.getInstance(controller.get()).speedTestDao().getSince(0).size());
        }
    }

    @Test
    public void anAppTappedBeforeAnyTestTellsThereAreNoResults() throws Exception {
        // An empty database, so the tap finds no results to open.
        StoredResults.clear();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView apps = controller.get().findViewById(R.id.recyclerView);
            // Lays out the list by hand so a view holder exists at position 0.
            apps.measure(0, 0);
            apps.layout(0, 0, 1000, 500);
            // Drops activities started during setup, so the null check sees only what the tap
            // starts.
            shadowOf(controller.get()).clearNextStartedActivities();
            apps.findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertTrue(hasText(controller.get().getWindow().getDecorView(),
                    controller.get().getString(R.string.no_speed_test_results_in_history)));
        }
    }

    @Test
    public void aPerformancePageRecreatedByTheSystemShowsItsAppAgain() {
        // One stored result, so the performance page has data to show.
        StoredResults.store("Home", System.currentTimeMillis(), 30, 30000, 6000, 60.2, 24.8, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class).putExtra("extra_item_nr", 1);
        try (ActivityController<AppPerformanceActivity> controller = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup()) {
            // Destroys and rebuilds the activity as the system would. The page must show the same
            // app afterwards.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            AppConfig app = AppConfigLoader.getSortedAppStatuses(controller.get()).get(1).app;
            assertTrue(hasText(controller.get().getWindow().getDecorView(), app.name));
        }
    }

    /**
     * Up to 100 rounds, each advancing the looper 100 ms. Each round re-measures and re-lays out
     * the list so newly bound rows are found. Throws if the first row never shows its rating.
     */
    private static void waitUntilRatingsShow(RecyclerView apps) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            apps.measure(0, 0);
            apps.layout(0, 0, 1000, 500);
            RecyclerView.ViewHolder first = apps.findViewHolderForAdapterPosition(0);
            if (first != null && first.itemView.findViewById(R.id.vRating).getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no ratings on the app card");
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. contentEquals
     * compares against any CharSequence, including spanned text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * At timeout this returns the list, possibly empty, instead of throwing, and the caller's size
     * check reports the failure.
     */
    private static List<SpeedTestResult> waitForStoredResult(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<SpeedTestResult> stored;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            stored = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao().getSince(0);
        } while (stored.isEmpty() && System.currentTimeMillis() < end);
        return stored;
    }
}
