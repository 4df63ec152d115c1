package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class GradeExperienceTest {
    private static final String TABLE = MeasurementTypes.MeasurementType.CORE_X_REPORT.tableName;

    @Test
    public void sendIsHeldBackUntilARatingIsChosenThenStoresTheReport() throws Exception {
        ViewUtils.initDataCollection(RuntimeEnvironment.getApplication(), true);
        // Created up front so the row count works on a fresh store.
        MeasurementStore.getInstance().createTable(TABLE);
        // Counted beforehand because other rows may already exist; the send must add exactly one.
        final long rowsBefore = countRows();
        // The first app in the sorted list, which extra_item_nr 0 selects.
        AppConfig app = AppConfigLoader.getSortedAppStatuses(RuntimeEnvironment.getApplication()).get(0).app;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradeAppExperienceActivity.class)
                .putExtra("extra_item_nr", 0);

        try (ActivityController<GradeAppExperienceActivity> controller =
                     Robolectric.buildActivity(GradeAppExperienceActivity.class, intent).setup()) {
            GradeAppExperienceActivity activity = controller.get();
            ((Spinner) activity.findViewById(R.id.spinnerActivities)).setSelection(1);
            ((Spinner) activity.findViewById(R.id.spinnerTimeAgo)).setSelection(2);
            // Lets the spinners' selection callbacks run before the button is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // An activity and a time are chosen but no rating yet, so sending stays disabled.
            assertFalse(activity.findViewById(R.id.btSend).isEnabled());

            ((ToggleButton) activity.findViewById(R.id.tbOk)).setChecked(true);
            assertTrue(activity.findViewById(R.id.btSend).isEnabled());
            ((EditText) activity.findViewById(R.id.etCustomComment)).setText(" stalls at night ");
            activity.findViewById(R.id.btSend).performClick();

            // The report is stored off the main thread, so the test waits for the new row.
            StoredResults.waitUntil(() -> countRows() == rowsBefore + 1);
            try (Cursor row = MeasurementStore.database.rawQuery(
                    "SELECT QOE_APP, QOE_ACTIVITY, QOE_DURATION, QOE_RATING, QOE_COMMENT FROM " + TABLE + " ORDER BY _id DESC LIMIT 1", null)) {
                assertTrue(row.moveToFirst());
                assertEquals(app.packageName, row.getString(0));
                // Spinner position 1 stands for the app's first activity.
                assertEquals(app.activities.get(0).key, row.getString(1));
                // Time spinner position 2 is stored as 600.
                assertEquals(600, row.getInt(2));
                assertEquals("OK", row.getString(3));
                // The comment is stored with its surrounding spaces trimmed.
                assertEquals("stalls at night", row.getString(4));
            }
        }
    }

    private static long countRows() {
        try (Cursor cursor = MeasurementStore.database.rawQuery("SELECT count(*) FROM " + TABLE, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
