/*
 * Hides the dialog and opens this app's store page through a market URI, logging analytics before
 * the attempt and again only if the page opens.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;

public final class RateButtonClickListener implements View.OnClickListener {

    final MonsterRateView rateView;

    public RateButtonClickListener(MonsterRateView rateView) {
        this.rateView = rateView;
    }

    @Override
    public void onClick(View v) {
        rateView.dialog.hide();
        // Logged before the store is opened, so it counts every attempt whether or not a store app
        // exists.
        Analytics.INSTANCE.trackEvent("MonsterRateView"
                , "Monster dialog rate 5 stars", "Go to google play"
                , rateView.rating);

        Context context = rateView.context;
        // Built from this app's package name, so it points at the installed app's own listing.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Marked rated only after startActivity succeeds; when no app handles the link,
        // ActivityNotFoundException shows a toast and the preference stays unset.
        try {
            context.startActivity(intent);
            Analytics.INSTANCE.trackEvent("MonsterRateView", "Monster dialog, rate"
                    , "User has rated", rateView.rating);
            AppPreferences.getInstance().setMonsterRated();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
