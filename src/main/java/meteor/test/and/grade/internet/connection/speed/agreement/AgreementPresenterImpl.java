/*
 * Turns the agreement screen's user actions into stored consent flags, the data-collection on/off
 * setting and navigation. accept records that the screen was seen and switches collection off.
 * goToSettings can run any number of times and sets wentToSettings. agree later reads that flag to
 * decide whether the stored collection setting is forced on or left as the user set it, then
 * starts or stops collection to match and opens the main screen.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class AgreementPresenterImpl implements AgreementContract.AgreementPresenter {
    private AgreementContract.AgreementView view;
    private SettingsHolder holder;
    /**
     * Only goToSettings sets this, and nothing here clears it; agree uses it to tell whether the
     * user may have changed the collection setting.
     */
    private boolean wentToSettings;
    private Analytics analytics;

    public AgreementPresenterImpl(
            AgreementContract.AgreementView view, AppPreferences preferences, Analytics analytics
    ) {
        this.view = view;
        holder = new SettingsHolder(preferences);
        this.analytics = analytics;
    }

    @Override
    public final void accept() {
        analytics.trackEvent("AgreementActivity", "Agreement shown", "", -1L);
        AppPreferences.getPreferences().edit().putBoolean(
                "pref_has_user_seen_agreement_activity", true
        ).commit();
        AppPreferences.setDataCollectionEnabled(false);
        ViewUtils.stopDataCollection(view.getContext());
    }

    @Override
    public final void agree() {
        analytics.trackEvent("AgreementActivity", "Agreed", "", -1L);
        AppPreferences.getPreferences()
                .edit()
                .putBoolean(
                        "pref_has_user_agreed_to_collect_data", true
                )
                .commit();
        // Example: the user visits settings, turns collection off there and then agrees, so the
        // second event is logged, the setting stays off and the stopDataCollection branch below
        // runs.
        if (!wentToSettings) {
            analytics.trackEvent(
                    "AgreementActivity",
                    "Data collection enabled with agreement",
                    "",
                    -1L
            );
        } else if (!AppPreferences.isDataCollectionEnabled()) {
            analytics.trackEvent(
                    "AgreementActivity",
                    "Data collection disabled from settings",
                    "",
                    -1L
            );
        } else {
            analytics.trackEvent(
                    "AgreementActivity",
                    "Data collection kept enabled from settings",
                    "",
                    -1L
            );
        }
        // Without a settings visit, agreeing turns collection on; after a visit, the user's
        // setting stands.
        if (!wentToSettings) {
            AppPreferences.setDataCollectionEnabled(true);
        }
        ViewUtils.initDataCollection(view.getContext(), AppPreferences.isDataCollectionEnabled());
        if (AppPreferences.isDataCollectionEnabled()) {
            ViewUtils.applyCollectionMode(
                    view.getContext(),
                    AppPreferences.getDataCollectionFrequency()
            );
        } else {
            ViewUtils.stopDataCollection(view.getContext());
        }
        view.openMainScreen();
    }

    @Override
    public final void goToSettings() {
        analytics.trackEvent("AgreementActivity", "Go to settings", "", -1L);
        // Only the first visit forces collection on; later visits leave the user's choice alone.
        if (!wentToSettings) {
            AppPreferences.setDataCollectionEnabled(true);
        }
        wentToSettings = true;
        view.openSettingsScreen();
    }

    @Override
    public final void openLink(String error) {
        view.openUrl(error);
    }
}
