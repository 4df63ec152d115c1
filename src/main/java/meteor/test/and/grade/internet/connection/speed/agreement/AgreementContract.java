/*
 * Pairs the agreement screen's presenter actions (accept, agree, open a link, go to settings) with
 * the view operations and Context that the presenter drives.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import android.content.Context;

public final class AgreementContract {
    public interface AgreementPresenter {
        void accept();

        void openLink(String url);

        void agree();

        void goToSettings();
    }

    public interface AgreementView {
        void openUrl(String url);

        void openSettingsScreen();

        Context getContext();

        void openMainScreen();
    }
}
