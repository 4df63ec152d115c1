package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;

/**
 * One app in the chooser: a check box to choose it and a handle to drag it into its place.
 */
final class AppChooserItem {
    final AppPerformanceStatus status;
    final View view;
    final CheckBox checkBox;
    final ChoiceListener listener;

    AppChooserItem(AppChooserActivity activity, AppPerformanceStatus status) {
        this.status = status;
        // The list is passed as parent only for its layout params. With attachToRoot false the row
        // is not added to it here.
        view = LayoutInflater.from(activity).inflate(R.layout.app_chooser_item, activity.appList, false);
        ((ImageView) view.findViewById(R.id.ivAppLogo)).setImageResource(status.getIconResId(activity));
        ((TextView) view.findViewById(R.id.tvName)).setText(status.app.name);
        checkBox = view.findViewById(R.id.cbChosen);
        // The listener gets the drag handle, not the row, so unchecking hides only the handle and
        // the row keeps its place.
        listener = new ChoiceListener(activity, view.findViewById(R.id.ivDragHandle));
        // The listener is set before setChecked below, so a box that starts checked runs the same
        // path as a tap. That includes ShowContentCallback and setting activity.changed.
        checkBox.setOnCheckedChangeListener(listener);
        // A stored app whose databaseId is -1 starts unchecked.
        checkBox.setChecked(status.inDatabase && status.databaseId != -1);
        view.findViewById(R.id.ivDragHandle).setOnTouchListener(new DragTouchListener(activity));
    }

    /** A chosen app shows its drag handle, and the hint above the list has done its work. */
    final class ChoiceListener implements CompoundButton.OnCheckedChangeListener {
        final AppChooserActivity activity;
        final View contentView;

        ChoiceListener(AppChooserActivity activity, View contentView) {
            this.activity = activity;
            this.contentView = contentView;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            activity.changed = true;
            if (checked) {
                new ShowContentCallback(AppChooserItem.this).run();
            } else {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
