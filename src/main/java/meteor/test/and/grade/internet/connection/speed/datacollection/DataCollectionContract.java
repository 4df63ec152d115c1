/*
 * Declares what the data-collection presenter needs from its screen: an update callback, opening
 * the agreement, and a Context.
 */
package meteor.test.and.grade.internet.connection.speed.datacollection;

import android.content.Context;

public final class DataCollectionContract {
    public interface DataCollectionView {
        void onCollectionUpdated();

        void openAgreement();

        Context getContext();
    }
}
