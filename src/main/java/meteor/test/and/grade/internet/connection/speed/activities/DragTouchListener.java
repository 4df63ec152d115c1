/*
 * Makes a view follow the finger: on press and on each move, the touched view's top-left corner is
 * placed under the touch point, converted from screen coordinates to its parent's coordinates.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {

    final AppChooserActivity activity;

    DragTouchListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveView(view, motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(view, motionEvent);
                break;
            // Lifting the finger does nothing, so the view stays where the last move put it.
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning true for every action consumes the gesture, so this listener keeps receiving
        // the move events after the press.
        return true;
    }

    private static void moveView(View view, MotionEvent event) {
        // Raw coordinates are screen-based while setX/setY are parent-relative, so the parent's
        // place on the screen is taken off.
        int[] parentOnScreen = new int[2];
        ((View) view.getParent()).getLocationOnScreen(parentOnScreen);
        // For example, a touch at raw x 500 inside a parent whose left edge is at screen x 40
        // gives setX(460).
        view.setX(event.getRawX() - parentOnScreen[0]);
        view.setY(event.getRawY() - parentOnScreen[1]);
    }

}
