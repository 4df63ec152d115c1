package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.experience.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One day in milliseconds: 86400000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SpeedTestDao dao;

    @Before
    public void setUp() {
        dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao();
        // Emptied before each test so the counts only see the results stored here.
        StoredResults.clear();
    }

    @Test
    public void historyListsNewestFirstFiltersByDaySwipeDeletesAndTapOpensDetails() throws Exception {
        // Stored two days back, so it drops out of the day filter below.
        StoredResults.store("Older", System.currentTimeMillis() - 2 * DAY, 40, 20000, 5000, 60.1, 24.9, 1);
        final SpeedTestResult newer = StoredResults.store("Newer", System.currentTimeMillis(), 30, 30000, 6000, 60.2, 24.8, 2);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final HistoryFragment history = findHistory(controller.get());
            final RecyclerView list = history.getView().findViewById(R.id.recyclerViewHistory);
            // Results load asynchronously, so the adapter may not be set at first.
            StoredResults.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // A measure and layout pass creates the view holders; without it
            // findViewHolderForAdapterPosition returns null.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // Newest first: the result stored now sits at position 0 even though it was stored
            // second.
            assertEquals("Newer", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
            assertEquals("Older", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName)).getText().toString());
            TextView header = history.getView().findViewById(R.id.tvHistoryListHeader);
            // The header starts with the number of listed results.
            assertTrue(header.getText().toString().startsWith("2 "));

            // A progress of 0 keeps only today's result and filters out the one from two days ago.
            history.onProgress(0);
            StoredResults.waitUntil(() -> list.getAdapter().getItemCount() == 1);
            assertTrue(header.getText().toString().startsWith("1 "));

            // Laid out again because the list's contents changed.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent details = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(TestDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The details screen gets the result's id as an int extra; -1 would mean the extra is
            // missing.
            assertEquals(newer.id, details.getIntExtra("SPEEDTEST_ID", -1));

            // A swipe removes the result from the database, not only from the list.
            history.adapter.onSwiped(0);
            StoredResults.waitUntil(() -> dao.getById(newer.id) == null);
            assertEquals(0, list.getAdapter().getItemCount());
            // getSince(0) returns everything stored, and only the older result remains.
            assertEquals(1, dao.getSince(0).size());
        }
    }

    @Test
    public void detailsShowTheFiguresRenameIsStoredAndShareSendsAJpeg() throws Exception {
        final SpeedTestResult result = StoredResults.store("Home", System.currentTimeMillis(), 30, 30000, 6000, 60.25, 24.75, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class)
                .putExtra("SPEEDTEST_ID", result.id);

        try (ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup()) {
            TestDetailsActivity details = controller.get();
            // The coordinates are shown with their stored two decimals, 60.25 and 24.75.
            assertEquals("60.25", ((TextView) details.findViewById(R.id.tvLatitude)).getText().toString());
            assertEquals("24.75", ((TextView) details.findViewById(R.id.tvLongitude)).getText().toString());

            // The same menu item first opens the name for editing and then, chosen again, saves
            // it.
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));
            // The edit field is found through focus, which the first selection gives it.
            EditText nameEdit = findEditText(details);
            nameEdit.setText("Office");
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));
            // The rename is saved asynchronously.
            StoredResults.waitUntil(() -> "Office".equals(dao.getById(result.id).name));

            // an app that takes a shared image, for the chooser to offer
            ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
            shadowOf(details.getPackageManager()).addActivityIfNotPresent(mail);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(details.getPackageManager()).addIntentFilterForActivity(mail, filter);
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_test_result));
            // The share goes through a chooser that wraps an ACTION_SEND intent whose stream is
            // the image.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(chooser);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            Application app = RuntimeEnvironment.getApplication();
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                // FF D8 is the JPEG start-of-image marker.
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
        }
    }

    /**
     * Detaching and attaching the fragment destroys and recreates its view; the new list must get
     * its results again.
     */
    @Test
    public void aRebuiltHistoryViewListsTheResultsAgain() throws Exception {
        StoredResults.store("Home", System.currentTimeMillis(), 30, 30000, 6000, 60.2, 24.8, 2);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            HistoryFragment history = findHistory(controller.get());
            StoredResults.waitUntil(() -> history.adapter != null);
            // as the tab's pager does when it drops the view and later brings it back
            FragmentManager manager = history.getParentFragmentManager();
            manager.beginTransaction().detach(history).commitNow();
            manager.beginTransaction().attach(history).commitNow();

            // Looked up after reattaching because the old view was dropped.
            final RecyclerView list = history.getView().findViewById(R.id.recyclerViewHistory);
            StoredResults.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void detailsOpenedWithoutAResultHideTheMapAndLeaveTheNameAlone() throws Exception {
        // Started without a SPEEDTEST_ID extra, so there is no result to show.
        try (ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class).setup()) {
            TestDetailsActivity details = controller.get();
            View map = details.getFragmentManager().findFragmentById(R.id.map).getView();
            StoredResults.waitUntil(() -> map.getVisibility() == View.GONE);

            ((EditText) details.findViewById(R.id.etName)).setText("Office");
            // With no result, choosing the rename item must simply not throw.
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));
        }
    }

    /**
     * Throws if the main activity has no history fragment attached.
     */
    private static HistoryFragment findHistory(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryFragment) {
                return (HistoryFragment) fragment;
            }
        }
        throw new AssertionError("no history tab");
    }

    /**
     * Returns the focused view, which must be an EditText.
     */
    private static EditText findEditText(TestDetailsActivity details) {
        android.view.View found = details.getWindow().getDecorView().findFocus();
        assertTrue(found instanceof EditText);
        return (EditText) found;
    }
}
