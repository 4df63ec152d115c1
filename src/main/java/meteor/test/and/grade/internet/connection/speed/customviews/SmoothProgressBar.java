/*
 * A ProgressBar whose progress drawable is tinted with an SRC_ATOP colour filter. setColor applies
 * a tint at once, while animateColor blends from the last requested colour to a new one over
 * animationDuration. color holds the last requested tint, starting at 0, and both methods skip a
 * request equal to it.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import meteor.test.and.grade.internet.connection.speed.animation.HsvColorBlender;

public class SmoothProgressBar extends ProgressBar {
    private int color = 0;

    private int animationDuration = 900;

    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void animateColor(int color) {
        if (color == this.color)
            return;

        final HsvColorBlender blender = new HsvColorBlender(this.color, color);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1f);
        colorAnimator.setDuration(animationDuration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // mutate gives this bar its own drawable state, so the filter does not reach other
                // views sharing the same drawable.
                getProgressDrawable().mutate().setColorFilter(blender.blend(animation.getAnimatedFraction()), PorterDuff.Mode.SRC_ATOP);
            }
        });
        colorAnimator.start();

        // Stored as soon as the animation starts, so a call made while it runs blends from this
        // target rather than from the colour on screen.
        this.color = color;
    }

    public void setColor(int color) {

        if (color == this.color)
            return;

        this.color = color;
        getProgressDrawable().mutate().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setColorChangeAnimationDuration(int animationDuration) {

        if (animationDuration == this.animationDuration)
            return;

        this.animationDuration = animationDuration;
    }
}
