/*
 * Hides the shared MonsterDialog singleton when the view this listener is set on is clicked,
 * whichever view that is. It keeps a reference to the SpeedTestFragment passed in.
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public final class DismissClickListener implements View.OnClickListener {
    final SpeedTestFragment fragment;

    public DismissClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MonsterDialog dialog = MonsterDialog.getInstance();
        dialog.hide();
    }
}
