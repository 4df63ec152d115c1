/*
 * Fills a container with 100 ImageView snowflakes and animates each one with two endlessly
 * repeating ValueAnimators: one that falls vertically and one that sways side to side. The
 * container's size is read once, at construction. When the view has not been laid out yet and
 * reports 0, the screen size is used instead. start creates the views, adds them to the container
 * and places them with resetFlake before any animator runs. Each time a flake's vertical animation
 * repeats, the flake is moved back to a random x at the top. A second call to start does nothing
 * while flakes already exist.
 */
package meteor.test.and.grade.internet.connection.speed.effects.snow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class SnowManager {
  public final ViewGroup container;
  private final int flakeCount;
  public List<Snowflake> flakes = new ArrayList<>();
  private final boolean recycleFlakes;
  private int containerWidth;
  private int containerHeight;
  private Random random;

  public SnowManager(ViewGroup container) {
    this.container = container;
    this.flakeCount = 100;
    this.recycleFlakes = true;
    containerWidth = container.getWidth();
    // containerWidth must end up above zero, because resetFlake passes it to Random.nextInt, which
    // throws on a bound of zero.
    if (containerWidth == 0) containerWidth = ViewUtils.getScreenWidth();
    containerHeight = container.getHeight();
    if (containerHeight == 0) containerHeight = ViewUtils.getScreenHeight();
    random = new Random();
  }

  public final void start() {
    // This guard stops repeated start calls from adding a second set of views and animators to the
    // container.
    if (flakes.isEmpty()) {
      for (int i = 0; i < flakeCount; i++) {
        ImageView view = createFlakeView();
        Snowflake flake = new Snowflake(view, recycleFlakes);
        // The flake must be positioned before the horizontal animator is built, because that
        // animator reads view.getX() to centre its sway range on the flake's random start x.
        resetFlake(flake);
        ValueAnimator animator = createAnimator(flake, AnimationType.VERTICAL);
        flake.addAnimator(animator);
        animator.start();
        animator = createAnimator(flake, AnimationType.HORIZONTAL);
        flake.addAnimator(animator);
        animator.start();
        this.flakes.add(flake);
      }
    }
  }

  /**
   * The vertical animator runs from -size to containerHeight and restarts at the top each time.
   * The horizontal animator runs between x minus up to 150 and x plus up to 150, reverses at each
   * end, and is 3 to 5 times faster. For example, a duration of 12000 ms with speedFactor 4 gives
   * 3000 ms per sway leg.
   */
  private ValueAnimator createAnimator(final Snowflake flake, final int type) {
    float startX = 0;
    float startY = -flake.size;
    float endX = startX;
    float endY = containerHeight;
    long speedFactor = 1;
    int mode = ValueAnimator.RESTART;

    if (type == AnimationType.HORIZONTAL) {
      mode = ValueAnimator.REVERSE;
      startX = flake.view.getX() - random.nextFloat() * 150;
      endX = flake.view.getX() + random.nextFloat() * 150;
      speedFactor = random.nextInt(3) + 3; // 3 to 5x
    }

    final ValueAnimator animator = ValueAnimator.ofFloat(
        type == AnimationType.HORIZONTAL ? startX : startY,
        type == AnimationType.HORIZONTAL ? endX : endY);

    // This is long division, so any remainder is dropped; a speedFactor of 1 keeps the full fall
    // duration for vertical motion.
    animator.setDuration(flake.duration / speedFactor);

    // Both animators of a flake use the same start delay, so the fall and the sway begin together.
    animator.setStartDelay(flake.startDelay);
    animator.setRepeatMode(mode);
    animator.setRepeatCount(ValueAnimator.INFINITE);

    animator.setInterpolator(new AccelerateDecelerateInterpolator());

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (type == AnimationType.HORIZONTAL) {
          // The cast to Float is valid because the animator was created with ofFloat.
          flake.view.setX((Float) animation.getAnimatedValue());
        } else {
          flake.view.setY((Float) animation.getAnimatedValue());
        }
      }
    });

    // Only the vertical animator repositions the flake on repeat; giving the reversing horizontal
    // one this listener would move the flake mid-fall at every sway turn.
    if (type == AnimationType.VERTICAL) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
          super.onAnimationRepeat(animation);
          resetFlake(flake);
        }
      });
    }

    return animator;
  }

  void resetFlake(Snowflake flake) {
    // x is drawn from 0 to containerWidth minus 1. y sits one flake size above the container's
    // top, so the flake starts out of sight.
    flake.moveTo(random.nextInt(containerWidth), container.getY() - flake.size);
  }

  private ImageView createFlakeView() {
    ImageView view = new ImageView(container.getContext());
    view.setImageResource(R.drawable.snow);
    // addView gives the view default layout params, which the Snowflake constructor needs when it
    // sets the width and height.
    container.addView(view);
    return view;
  }

  /**
   * These int constants select which kind of animator createAnimator builds.
   */
  static final class AnimationType {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    private static final int[] MODES = { HORIZONTAL, VERTICAL };

    protected AnimationType() {
    }
  }
}
