/*
 * Dismisses the AlertDialog it was built with; SettingsDataCollectionActivity attaches it to the
 * agree button of its non-cancelable agreement dialog, so this click is how the user closes it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
  final SettingsDataCollectionActivity activity;
  final AlertDialog dialog;

  DismissDialogListener(SettingsDataCollectionActivity subactivity, AlertDialog subdialog) {
    this.activity = subactivity;
    this.dialog = subdialog;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
  }
}
