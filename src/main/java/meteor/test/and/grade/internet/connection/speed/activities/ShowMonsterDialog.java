/*
 * When the step it is registered on reports done, shows the app chooser's tutorial dialog with a
 * single "got it" button. Tapping that button sets a preference flag and hides the dialog.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callback.DoneCallback;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class ShowMonsterDialog implements DoneCallback {

    final AppChooserActivity activity;

    ShowMonsterDialog(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {

        // The instance is kept on the activity, and the click handler reads it from that field
        // when the button is tapped.
        this.activity.monsterDialog = MonsterDialog.getInstance();
        //set button
        this.activity.monsterDialog.setPrimaryButton(this.activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set only by this button, not when the dialog is shown, so closing
                // the dialog any other way leaves it unset.
                AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_app_chooser");
                ShowMonsterDialog.this.activity.monsterDialog.hide();
            }
        });
        //show monster dialog
        this.activity.monsterDialog.show(this.activity.getString(R.string.monster_dialog_appchooser_title), this.activity.getString(R.string.monster_dialog_appchooser_message));
    }


}
