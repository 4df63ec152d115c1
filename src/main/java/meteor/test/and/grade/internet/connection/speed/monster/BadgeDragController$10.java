package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.PointF;

import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;

/**
 * Callback that moves the badge to a given point with the controller's overshoot bounce over
 * 300ms.
 */
final class BadgeDragController$10 implements ActionCallback
{
    final BadgeDragController controller;

    final PointF point;

    BadgeDragController$10(BadgeDragController badgedragcontroller, PointF pointf)
    {
        controller = badgedragcontroller;
        point= pointf;
    }

    @Override
    public final void run()
    {
        controller.animator.moveTo(controller.badgeLayout, point.x, point.y, 0, 300, null, controller.overshoot);
    }
}
