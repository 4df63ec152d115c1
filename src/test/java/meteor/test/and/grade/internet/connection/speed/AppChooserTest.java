package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;

@RunWith(RobolectricTestRunner.class)
public class AppChooserTest {

    @Test
    public void anAppAddedAndOneLeftOutInTheChooserSaveAsTheListInScreenOrder() {
        // YouTube is installed, so the first use picks it and tops it up with the other defaults
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Main");
        // A launcher filter on YouTube's main activity makes the package manager report YouTube as
        // installed.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtube, launcher);
        // Read before the chooser opens; this first read is what picks the default list.
        assertEquals(List.of("Youtube", "Facebook", "WhatsApp"), names());
        try (ActivityController<AppChooserActivity> controller = Robolectric.buildActivity(AppChooserActivity.class).setup()) {
            AppChooserActivity chooser = controller.get();
            ViewGroup list = chooser.findViewById(R.id.layoutAppList);
            // Rows are matched by their shown name: Facebook is unticked and Instagram is ticked.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                CharSequence name = ((TextView) row.findViewById(R.id.tvName)).getText();
                if ("Facebook".contentEquals(name)) {
                    ((CheckBox) row.findViewById(R.id.cbChosen)).setChecked(false);
                } else if ("Instagram".contentEquals(name)) {
                    ((CheckBox) row.findViewById(R.id.cbChosen)).setChecked(true);
                }
            }
            chooser.findViewById(R.id.btSave).performClick();

            assertTrue(chooser.isFinishing());
            // The chooser closes itself with result code 1, not RESULT_OK (-1).
            assertEquals(1, shadowOf(chooser).getResultCode());
        }
        // Ticked apps keep their screen order: Facebook is gone and Instagram comes after
        // WhatsApp.
        assertEquals(List.of("Youtube", "WhatsApp", "Instagram"), names());
    }

    /**
     * Names of the apps, in the order AppConfigLoader sorts them.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (AppPerformanceStatus status : AppConfigLoader.getSortedAppStatuses(RuntimeEnvironment.getApplication())) {
            names.add(status.app.name);
        }
        return names;
    }
}
