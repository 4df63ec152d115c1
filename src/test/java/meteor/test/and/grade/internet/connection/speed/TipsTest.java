package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.experience.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.BadgeDragController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    /**
     * Milliseconds per day. The long factor keeps multiples such as 8 * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        // Results left by other tests would change what the tips and the rating prompt see.
        StoredResults.clear();
    }

    @Test
    public void historyTipShowsOnTheFirstVisitUntilGotIt() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            idle(1000);
            // Hides any dialog raised at start-up, so later checks see only the tip under test.
            MonsterDialog.getInstance().hide();
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
            idle(2000);
            // The badge must be showing before its init callback is invoked by hand in place of a
            // tap.
            assertTrue(BadgeDragController.getInstance().isShowing());

            BadgeDragController.getInstance().initCallback.init();
            idle(500);
            assertTrue(MonsterDialog.getInstance().isShown());
            assertEquals(main.getString(R.string.monster_dialog_historytab_title), MonsterDialog.getInstance().titleView.getText().toString());
            MonsterDialog.getInstance().primaryButton.performClick();
            idle(500);
            assertFalse(MonsterDialog.getInstance().isShown());
            // Got it stores the preference that marks the history tip as seen.
            assertTrue(AppPreferences.getBooleanPref("pref_monster_dialog_history"));
        }
    }

    @Test
    public void theMonsterTappedOnTheSpeedTabWhileResultsShowGivesItsTip() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            idle(1000);
            MonsterDialog.getInstance().hide();
            // the results card is up and the app list not yet faded in, as during a test
            for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SpeedTestFragment) {
                    ((SpeedTestFragment) fragment).startButton.setVisibility(View.GONE);
                    ((SpeedTestFragment) fragment).recyclerView.setAlpha(0f);
                }
            }

            BadgeDragController.getInstance().initCallback.init();
            idle(500);
            assertTrue(MonsterDialog.getInstance().isShown());
            assertEquals(main.getString(R.string.monster_dialog_title_speedtest), MonsterDialog.getInstance().titleView.getText().toString());
        }
    }

    @Test
    public void badgeDraggedToTheBinTurnsTipsOff() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            idle(1000);
            MonsterDialog.getInstance().hide();
            BadgeDragController.getInstance().show();
            idle(2000);
            assertTrue(AppPreferences.isMonsterEnabled());
            View container = main.findViewById(R.id.activity_main);
            // Bottom centre of the container, one pixel above its edge, where the test expects the
            // bin to be.
            float x = container.getWidth() / 2f;
            float y = container.getHeight() - 1;
            BadgeDragController badge = BadgeDragController.getInstance();
            // The drag goes down at (10, 10), moves twice to the bin point with time between the
            // moves, then lifts there.
            badge.onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            badge.onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            idle(500);
            badge.onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            idle(500);
            badge.onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            idle(500);
            assertFalse(AppPreferences.isMonsterEnabled());
        }
    }

    @Test
    public void ratingPromptFollowsItsConditionsAndThreeStarsOpenFeedback() {
        long now = System.currentTimeMillis();
        // Four results, one per day from 4 days ago to 1 day ago. A fifth, stored after start-up,
        // is today's.
        for (int i = 0; i < 4; i++) {
            StoredResults.store("T" + i, now - (4 - i) * DAY, 30, 20000, 5000, 60, 24, 1);
        }
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            idle(1000);
            MonsterDialog.getInstance().hide();
            SpeedTestResult fifth = StoredResults.store("T4", now, 30, 20000, 5000, 60, 24, 1);

            // Last asked 6 days ago, so the prompt must stay hidden.
            AppPreferences.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", now - 6 * DAY).commit();
            main.onTestFinished(fifth);
            idle(1000);
            assertFalse(MonsterDialog.getInstance().isShown());

            // Last asked 8 days ago, so the prompt must now show. The same result is passed again
            // and only the stored time differs.
            AppPreferences.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", now - 8 * DAY).commit();
            main.onTestFinished(fifth);
            idle(1000);
            assertTrue(MonsterDialog.getInstance().isShown());
            assertEquals(main.getString(R.string.monster_rate_title), MonsterDialog.getInstance().titleView.getText().toString());

            MonsterDialog.getInstance().dialogView.findViewById(R.id.ratingStar3).performClick();
            assertTrue(MonsterDialog.getInstance().primaryButton.isEnabled());
            MonsterDialog.getInstance().primaryButton.performClick();
            Intent feedback = shadowOf(main).getNextStartedActivity();
            // Skips other activities started along the way until the feedback screen appears.
            while (feedback != null && !MessageMonsterActivity.class.getName().equals(feedback.getComponent().getClassName())) {
                feedback = shadowOf(main).getNextStartedActivity();
            }
            assertNotNull(feedback);
            assertEquals(3, feedback.getIntExtra("RATING_VALUE", 0));
        }
    }

    @Test
    public void feedbackNeedsATextAndThenStartsAnEmail() {
        // a mail app to take the message
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity for SENDTO with mailto, so the email intent has somewhere to
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        try (ActivityController<MessageMonsterActivity> controller = Robolectric.buildActivity(MessageMonsterActivity.class).setup()) {
            MessageMonsterActivity screen = controller.get();
            EditText text = screen.findViewById(R.id.etFeedback);
            // Done on an empty field must set an error and start nothing.
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertNotNull(text.getError());
            assertNull(shadowOf(screen).getNextStartedActivity());

            // A feedback type is picked before the text is entered.
            screen.findViewById(R.id.rbBug).performClick();
            text.setText("The map is empty");
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Intent email = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, email.getAction());
            assertEquals("mailto:", email.getDataString());
            assertEquals("The map is empty", email.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void inviteAFriendStartsAShareChooser() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            NavigationView navigation = main.findViewById(R.id.navigationView);
            navigation.getMenu().performIdentifierAction(R.id.nav_invite_friend, 0);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The share intent is carried inside the chooser's EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(main.getString(R.string.invite_friend_message), share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Advances only the main looper's clock and does not wait for background threads.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
