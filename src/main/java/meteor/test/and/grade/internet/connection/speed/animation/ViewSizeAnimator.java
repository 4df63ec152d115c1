/*
 * Animates a view to a square size with one ValueAnimator over the width, writing the value into
 * both layout width and height on each frame. The view is re-placed each frame around the centre
 * captured before the animation starts. The interpolator is chosen once in the constructor; it
 * dips before growing and passes the target before settling. The int overloads forward to the
 * float version, and the callback runs when the animation ends.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;

/**
 * Animator that changes the size of a view while keeping it centered
 */
public final class ViewSizeAnimator {
  private ValueAnimator animator;
  private Interpolator interpolator;

  public ViewSizeAnimator(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      interpolator =
          AnimationUtils.loadInterpolator(context, android.R.interpolator.anticipate_overshoot);
    } else {
      interpolator = new AnticipateOvershootInterpolator();
    }
  }

  public final void animateSize(View view, int width) {
    // Uses 100 ms and no callback.
    animateSize(view, (float) width, 100, null);
  }

  public final void animateSize(View view, int width, int animationTime,
      final ActionCallback callback) {
    animateSize(view, (float) width, animationTime, callback);
  }

  public final void animateSize(final View view, float width, int animationTime,
      final ActionCallback callback) {
    if (view == null) {
      return;
    }

    // The centre is taken once, before animating. getWidth()/2 is integer division, so an odd
    // width loses half a pixel.
    final float centerX = view.getX() + view.getWidth() / 2;
    final float centerY = view.getY() + view.getHeight() / 2;

    // Interpolates from the current width only. Height takes the same value, so a non-square view
    // becomes square on the first frame.
    animator = ValueAnimator.ofInt(view.getWidth(), (int) width);

    // A zero or negative time uses 500 ms.
    if (animationTime > 0) {
      animator.setDuration(animationTime);
    } else {
      animator.setDuration(500);
    }

    animator.setInterpolator(interpolator);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      ViewGroup.LayoutParams lp;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        lp = view.getLayoutParams();

        lp.height = (Integer) animation.getAnimatedValue();
        lp.width = (Integer) animation.getAnimatedValue();

        view.setLayoutParams(lp);
        // Keeps the centre fixed. For example, with centre 200 and size 100, x is 150; at size
        // 120, x is 140.
        view.setX(centerX - lp.width / 2);
        view.setY(centerY - lp.height / 2);
      }
    });

    if (callback != null) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          callback.run();
        }
      });
    }

    animator.start();
  }
}
