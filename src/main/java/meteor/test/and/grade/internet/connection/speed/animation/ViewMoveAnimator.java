/*
 * Moves a view to absolute x and y coordinates by running two ObjectAnimators together in one
 * AnimatorSet, with an interpolator, an optional start delay and an optional end callback. The
 * constructor picks an accelerate-decelerate interpolator, which loadInterpolator replaces with a
 * decelerate-cubic one; an interpolator passed to moveTo overrides either. Only the latest set is
 * kept, so cancel acts on the most recent move.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;

public final class ViewMoveAnimator {
  /**
   * Callback for the most recent move. The end listener reads this field instead of the argument,
   * so cancel can silence it by nulling the field.
   */
  ActionCallback listener;
  public Interpolator interpolator;
  private AnimatorSet animatorSet;

  public ViewMoveAnimator(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }
  }

  public final void loadInterpolator(Context context) {
    interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic);
  }

  public final void moveTo(View view, float newX, float newY, int delay, int animationDuration) {
    // Runs with no callback and with the instance interpolator.
    moveTo(view, newX, newY, delay, animationDuration, null, null);
  }

  public final void moveTo(View view, float newX, float newY, int animationDuration,
      ActionCallback listener) {
    // Starts without delay.
    moveTo(view, newX, newY, 0, animationDuration, listener, null);
  }

  public final void moveTo(View view, float newX, float newY, int delay,
      int animationDuration, ActionCallback listener, Interpolator interpolator) {
    // A null view does nothing, and no callback runs.
    if (view == null)
      return;

    this.listener = listener;

    // The "x" and "y" properties are the view's position including translation; each animation
    // starts from the current value.
    ObjectAnimator animX = ObjectAnimator.ofFloat(view, "x", newX);
    ObjectAnimator animY = ObjectAnimator.ofFloat(view, "y", newY);

    animatorSet = new AnimatorSet();

    if (interpolator == null)
      animatorSet.setInterpolator(this.interpolator);
    else
      animatorSet.setInterpolator(interpolator);

    if (delay > 0)
      animatorSet.setStartDelay(delay);

    animatorSet.playTogether(animX, animY);

    // A zero or negative duration falls back to 310 ms.
    if (animationDuration > 0)
      animatorSet.setDuration(animationDuration);
    else
      animatorSet.setDuration(310);
    
    if (listener != null) {
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          // The field is read again at end time so that a cancel issued beforehand is honoured.
          if (ViewMoveAnimator.this.listener != null) {
            ViewMoveAnimator.this.listener.run();
          }
        }
      });
    }
    
    animatorSet.start();
  }

  public final void cancel() {
    if (animatorSet != null && animatorSet.isRunning()) {
      // Cleared before cancel, since AnimatorSet calls onAnimationEnd from within cancel.
      listener = null;
      animatorSet.cancel();
    }
  }
}
