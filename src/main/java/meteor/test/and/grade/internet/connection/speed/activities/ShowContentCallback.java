/*
 * Reveals an item's content view and hides the activity header's hint, reaching both through the
 * item's listener.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;

final class ShowContentCallback implements ActionCallback {

    final AppChooserItem item;

    ShowContentCallback(AppChooserItem item) {
        this.item = item;
    }


    @Override
    public void run() {
        item.listener.contentView.setVisibility(View.VISIBLE);
        item.listener.activity.header.hintView.setVisibility(View.GONE);
    }
}
