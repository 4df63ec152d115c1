/*
 * Drives a data-collection screen through its view. finishOnboarding passes the stored enabled
 * flag to ViewUtils.initDataCollection and then tells the view that collection changed.
 * requestAgreement only asks the view to open the agreement screen.
 */
package meteor.test.and.grade.internet.connection.speed.datacollection;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

import meteor.test.and.grade.internet.connection.speed.datacollection.DataCollectionContract.DataCollectionView;

public final class DataCollectionPresenter {
    public Analytics analytics;
    public CollectionPolicy policy;
    private DataCollectionView view;

    public DataCollectionPresenter(
            DataCollectionView view,
            AppPreferences preferences,
            Analytics analytics
    ) {
        this.view = view;
        policy = new CollectionPolicy(preferences);
        this.analytics = analytics;
    }

    /**
     * Order matters: initialisation runs before the view's onCollectionUpdated callback.
     */
    public final void finishOnboarding() {
        updateCollectionState();
        notifyUpdated();
    }

    private void updateCollectionState() {
        ViewUtils.initDataCollection(view.getContext(), AppPreferences.isDataCollectionEnabled());
    }

    private void notifyUpdated() {
        view.onCollectionUpdated();
    }

    public final void requestAgreement() {
        view.openAgreement();
    }
}
