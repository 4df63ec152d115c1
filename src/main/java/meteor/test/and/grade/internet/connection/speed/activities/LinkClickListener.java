/*
 * Receives link taps from the agreement dialog text: a URL starting with "https" opens through an
 * ACTION_VIEW intent started from the owning activity, and any other link is ignored.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;

import meteor.test.and.grade.internet.connection.speed.util.LinkTextHelper;

final class LinkClickListener implements LinkTextHelper.LinkListener {
  final SettingsDataCollectionActivity activity;

  LinkClickListener(SettingsDataCollectionActivity subActivity) {
    this.activity = subActivity;
  }

  @Override
  public final void onUrlClicked(String url) {
    // The check is case-sensitive, so a plain "http" link or an upper-case scheme does nothing.
    if (url.startsWith("https")) {
      SettingsDataCollectionActivity subActivity = this.activity;
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      subActivity.startActivity(intent);
    }
  }
}
