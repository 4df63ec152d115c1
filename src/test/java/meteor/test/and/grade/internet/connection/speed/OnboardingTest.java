package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.routines.RoutineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.LinkTextHelper;
import standin.DataServer;

/**
 * Runs the first start: the welcome screen, the agreement, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private DataServer server;

    @Before
    public void startServer() throws Exception {
        // Collection starts once the user agrees, so the SDK needs a server to reach.
        server = DataServer.start(0);
        System.setProperty(AppContext.SERVER_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared so later tests do not reach this stopped server.
        System.clearProperty(AppContext.SERVER_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void agreeStoresConsentStartsCollectionAndASecondStartGoesStraightToMain() {
        try (ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            // Pressing the welcome button leads to the agreement screen.
            welcome.get().findViewById(R.id.btLetsGo).performClick();
            assertEquals(AgreementActivity.class.getName(),
                    shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        }
        try (ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class).setup()) {
            agreement.get().findViewById(R.id.buttonAgree).performClick();
            // Agreeing posts work to the main looper; idling runs it before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            // Agreeing stores consent, enables collection, sets the SDK context and schedules the
            // routine.
            assertTrue(AppPreferences.hasUserAgreedToCollectData());
            assertTrue(AppPreferences.isDataCollectionEnabled());
            assertNotNull(AppContext.context);
            assertTrue(RoutineService.isScheduled());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(agreement.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(agreement.get().isFinishing());
        }
        // With consent stored, a new welcome screen forwards straight to the main screen.
        try (ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void linksInTheAgreementOpenTheBrowserOrTheCollectionSettings() {
        try (ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class).setup()) {
            TextView description = agreement.get().findViewById(R.id.descriptionAgreement);
            Spanned text = (Spanned) description.getText();
            LinkTextHelper[] links = text.getSpans(0, text.length(), LinkTextHelper.class);
            // The agreement text carries exactly three link spans, and the checks below depend on
            // their order.
            assertEquals(3, links.length);

            // The second link opens the privacy page in a browser.
            links[1].onClick(description);
            Intent browser = shadowOf(agreement.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.example.com/privacy", browser.getDataString());

            // The first link opens the data collection settings.
            links[0].onClick(description);
            assertEquals(SettingsDataCollectionActivity.class.getName(),
                    shadowOf(agreement.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
