/*
 * Callback passed to the controller's size animator by movableBadge: once the resize ends, it
 * moves the badge to the stored point using the controller's own animator and overshoot
 * interpolator.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.PointF;

import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;

final class MoveBadgeCallback implements ActionCallback
{
    final BadgeDragController controller;

    final PointF point;

    MoveBadgeCallback(BadgeDragController controller, PointF point)
    {
        this.controller = controller;
        this.point = point;
    }

    @Override
    public final void run()
    {
        // Reads the controller's fields when it runs, so it uses whatever badge view exists at
        // that moment.
        controller.animator.moveTo(controller.badgeLayout, point.x, point.y, 0, 300, null, controller.overshoot);
    }
}
