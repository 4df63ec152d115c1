package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsWelcomeAndFreshInstallGoesOnToTheAgreement() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one launcher activity is expected, so the get(0) below is unambiguous.
        assertEquals(1, found.size());
        Class<? extends Activity> launcherClass =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(launcherClass, launcher).setup()) {
            Activity welcome = controller.get();
            Button letsGo = welcome.findViewById(R.id.btLetsGo);
            assertNotNull(letsGo);

            letsGo.performClick();

            // On a fresh install, Let's go must start the agreement and finish the welcome screen,
            // so Back does not return to it.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(welcome.isFinishing());
        }
    }
}
