/*
 * Sizes a snowflake view and chooses its fall duration and start delay at random, all derived from
 * the screen width. Each constructor call overwrites the static useLargeSize, which is shared by
 * every flake. With large sizes enabled, size is width/(multi+3), scaled by 0.6, and duration is
 * 10000 + multi*500 ms.
 */
package meteor.test.and.grade.internet.connection.speed.effects.snow;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class Snowflake {
  private static boolean useLargeSize;
  private static final Random random = new Random();
  private int screenSize;
  public ImageView view;
  public List<ValueAnimator> animators = new ArrayList<>();
  long duration;
  long startDelay;
  float size;
  private long fallDuration;

  public Snowflake(ImageView view, boolean useLargeSize) {
    this.view = view;
    Snowflake.useLargeSize = useLargeSize;
    this.screenSize = ViewUtils.getScreenWidth();

    // multi ranges from 3 to 19, which sets both the size divisor and the extra fall time.
    int multi = random.nextInt(17) + 3;
    this.size = screenSize / 20;
    int delaySub = 0;
    if (Snowflake.useLargeSize) {
      int chance = random.nextInt(100) + 1;
      if (chance <= 0) {
        size = screenSize / 2;

        multi = 0;
        delaySub = 5000;
      } else {
        // Integer division happens first. For example, width 1080 with multi 7 gives 1080/10 =
        // 108, then 0.6 times that is 64.8, stored as 64 px, and the duration is 13500 ms.
        size = this.screenSize / (multi + 3);
      }
    }

    fallDuration = multi;

    size *= 0.6;

    duration = 10000 + (fallDuration * 500) - delaySub;
    startDelay = random.nextInt(5000) + 100;

    // The view must already have layout params here, or this line throws.
    this.view.getLayoutParams().width = (int) size;
    this.view.getLayoutParams().height = (int) size;
    this.view.requestLayout();
  }

  public final void moveTo(float x, float y) {
    this.view.setX(x);
    this.view.setY(y);
  }

  public final void addAnimator(ValueAnimator animator) {
    this.animators.add(animator);
  }
}
