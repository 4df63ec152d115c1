/*
 * Welcome screen that routes the user through data-collection onboarding via
 * DataCollectionPresenter. The presenter calls back through openAgreement or onCollectionUpdated,
 * each of which opens the next screen and closes this one. On create, a resolved collection policy
 * finishes onboarding at once. A user who has not agreed, has the update flag set and has not seen
 * the agreement is sent to the agreement screen. Otherwise preferences are initialized and the
 * first start time is stored. The button sets the flag and then finishes onboarding or asks for
 * agreement.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.datacollection.CollectionPolicy;
import meteor.test.and.grade.internet.connection.speed.datacollection.DataCollectionContract;
import meteor.test.and.grade.internet.connection.speed.datacollection.DataCollectionPresenter;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class WelcomeActivity extends BaseActivity
        implements DataCollectionContract.DataCollectionView {

    /**
     * Built in onCreate before the button can be clicked, so the click handler can rely on it.
     */
    private DataCollectionPresenter onboarding;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the theme applies before any view is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        onboarding = new DataCollectionPresenter(this, AppPreferences.getInstance(), Analytics.INSTANCE);

        final Button button = (Button) findViewById(R.id.btLetsGo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final DataCollectionPresenter presenter = onboarding;
                presenter.analytics.trackEvent("WelcomeActivity", "Clicked button to accept terms", "", -1L);
                // commit() writes synchronously, so the flag is stored before initialize and the
                // policy check run.
                AppPreferences.getPreferences().edit().putBoolean("pref_update_hack_done", true).commit();
                AppPreferences.initialize();
                if (CollectionPolicy.isResolved()) {
                    presenter.finishOnboarding();
                    return;
                }
                presenter.requestAgreement();
            }
        });

        final DataCollectionPresenter presenter = onboarding;
        if (CollectionPolicy.isResolved()) {
            presenter.finishOnboarding();
            return;
        }
        if (!AppPreferences.hasUserAgreedToCollectData()
                && AppPreferences.isUpdateHackDone()
                && !AppPreferences.hasSeenAgreementActivity()) {
            presenter.requestAgreement();
            return;
        }
        AppPreferences.initialize();
        final long currentTimeMillis = System.currentTimeMillis();
        // Overwritten on every onCreate that gets past both early returns.
        AppPreferences.getPreferences().edit().putLong("pref_first_start_time", currentTimeMillis).commit();
    }

    @Override public final void openAgreement() {
        final Intent intent = new Intent(WelcomeActivity.this, AgreementActivity.class);
        launchIntent(intent);
    }

    /**
     * Finishing keeps Back from returning to the welcome screen.
     */
    private void launchIntent(final Intent intent) {
        ViewUtils.startActivityAnimated(WelcomeActivity.this, intent);
        finish();
    }

    @Override public final Context getContext() {
        return getApplicationContext();
    }

    @Override public final void onCollectionUpdated() {
        final Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        launchIntent(intent);
    }
}
