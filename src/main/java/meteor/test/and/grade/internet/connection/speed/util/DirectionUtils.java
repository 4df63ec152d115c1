package meteor.test.and.grade.internet.connection.speed.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout direction and margins of views.
 */
public final class DirectionUtils {
    private DirectionUtils() {
    }

    public static boolean isRtl(Context context) {
        // This is the configuration's direction, not a view's, so a view with its own
        // layoutDirection can differ.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Sets the margins in px of a view whose layout parameters have margins; others are left alone.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Left and right are absolute sides, not start and end. Callers check isRtl to mirror
        // them.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Without a new layout pass the changed margins would not show.
            view.requestLayout();
        }
    }
}
