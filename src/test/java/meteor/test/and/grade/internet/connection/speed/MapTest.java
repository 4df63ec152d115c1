package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.experience.MapResultsFragment;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;

@RunWith(RobolectricTestRunner.class)
// The marker icons are drawn bitmaps whose colours the test reads
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StoredResults.clear();
    }

    @Test
    public void mapShowsAMarkerPerResultColouredByRatingWithStatsAndBestFilter() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        // The three results differ enough to get three different overall ratings, which the set
        // below checks.
        SpeedTestResult best = StoredResults.store("Fast", now - 3000, 10, 200000, 100000, 60.1, 24.9, 1);
        StoredResults.store("Middle", now - 2000, 60, 8000, 2000, 61.1, 25.9, 0);
        StoredResults.store("Slow", now - 1000, 900, 100, 50, 62.1, 26.9, 0);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MapResultsFragment map = findMap(controller.get());
            // Markers are added asynchronously once the results load.
            StoredResults.waitUntil(() -> map.mapController.markers.size() == 3);
            Set<Rating> ratings = new HashSet<>();
            for (Marker marker : map.mapController.markers.values()) {
                // The rating is worked out again from the result kept in the marker's tag.
                Rating rating = AppConfigLoader.getOverallRating(app, (SpeedTestResult) marker.getTag());
                ratings.add(rating);
                // Each icon must contain at least one pixel of exactly its rating's colour.
                assertTrue(rating + " colour", containsColour(marker.getIcon().bitmap, PerformanceColors.INSTANCE.getColor(rating)));
            }
            assertEquals(3, ratings.size());

            View root = map.getView();
            // Three tests at three different coordinates also give three places.
            StoredResults.waitUntil(() -> "3".contentEquals(((TextView) root.findViewById(R.id.tvTopStatsTestsValue)).getText()));
            assertEquals("3", ((TextView) root.findViewById(R.id.tvTopStatsPlacesValue)).getText().toString());
            // Two of the three results count as cellular and one as wifi: 2/3 shows as 67% and 1/3
            // as 33%.
            assertEquals("67%", ((TextView) root.findViewById(R.id.tvTopStatsPercenteCellValue)).getText().toString());
            assertEquals("33%", ((TextView) root.findViewById(R.id.tvTopStatsPercenteWifiValue)).getText().toString());

            // The best-result filter leaves a single marker, the fastest result.
            root.findViewById(R.id.tvBestResult).performClick();
            StoredResults.waitUntil(() -> map.mapController.markers.size() == 1);
            assertEquals(best.id, ((SpeedTestResult) map.mapController.markers.values().iterator().next().getTag()).id);
        }
    }

    @Test
    public void locationButtonCentresOnTheDeviceAndDeniedPermissionShowsTheCard() throws Exception {
        // With both location permissions denied, the map shows the no-permission card.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals(View.VISIBLE, findMap(controller.get()).getView().findViewById(R.id.layoutNoPermission).getVisibility());
        }

        // Permission and a simulated fix are set up before the second activity starts, so the card
        // stays hidden and a location is available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.45);
        here.setLongitude(22.27);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MapResultsFragment map = findMap(controller.get());
            assertEquals(View.GONE, map.getView().findViewById(R.id.layoutNoPermission).getVisibility());
            // Waits for the map before pressing the button, which moves the map's camera.
            StoredResults.waitUntil(() -> map.mapController.map != null);
            map.getView().findViewById(R.id.fabLocation).performClick();
            // The camera target must match the simulated fix to within 1e-6 degrees.
            assertEquals(60.45, map.mapController.map.getCameraTarget().latitude, 1e-6);
            assertEquals(22.27, map.mapController.map.getCameraTarget().longitude, 1e-6);
        }
    }

    /**
     * Scans every pixel for an exact ARGB match and returns false for an empty bitmap. Real pixel
     * values need the native graphics mode.
     */
    private static boolean containsColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws if no map fragment is attached.
     */
    private static MapResultsFragment findMap(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapResultsFragment) {
                return (MapResultsFragment) fragment;
            }
        }
        throw new AssertionError("no map tab");
    }
}
