/*
 * Blends two colors through HSV space for a progress fraction. The constructor turns each end's
 * hue and saturation into a point (hue as angle, saturation as radius), so blend moves along a
 * straight line between them rather than around the hue circle, then converts back to hue and
 * saturation.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

import android.graphics.Color;

public final class HsvColorBlender {
  private final int startColor;
  private final int endColor;
  private final float[] startHsv;
  private final float[] endHsv;

  public HsvColorBlender(final int startColor, final int endColor) {
    this.startColor = startColor;
    this.endColor = endColor;

    startHsv = toCartesian(toHsv(startColor));
    endHsv = toCartesian(toHsv(endColor));
  }

  /**
   * Progress at or below 0 returns the start color, and progress at or above 1 returns the end
   * color, without any conversion.
   */
  public final int blend(final float progress) {
    if (progress <= 0f) {
      return startColor;
    } else if (progress >= 1f) {
      return endColor;
    }

    final float[] result = new float[3];

    // Straight-line blend. For example, red (hue 0, saturation 1) to cyan (hue 180, saturation 1)
    // at 0.5 meets at the origin, giving a grey rather than green.
    result[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * progress;
    result[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * progress;
    result[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * progress;

    final float[] hsv = new float[3];

    hsv[1] = (float) Math.sqrt(result[0] * result[0] + result[1] * result[1]);
    // Below a saturation of 0.001 the angle is meaningless, so hue is set to 0.
    hsv[0] = hsv[1] < 0.001f
        ? 0f : (float) (Math.atan2(result[1] / hsv[1], result[0] / hsv[1]) * 180.0 / Math.PI);

    // atan2 gives -180..180 degrees, and HSVToColor expects 0..360.
    if (hsv[0] < 0f) {
      hsv[0] += 360f;
    }

    hsv[2] = result[2];

    return Color.HSVToColor(hsv);
  }

  private static float[] toHsv(final int color) {
    final float[] hsv = new float[3];

    Color.colorToHSV(color, hsv);

    return hsv;
  }

  private static float[] toCartesian(final float[] hsv) {
    float[] result = new float[3];
    double radians = hsv[0] * Math.PI / 180.0;

    result[0] = (float) Math.cos(radians) * hsv[1];
    result[1] = (float) Math.sin(radians) * hsv[1];
    result[2] = hsv[2];

    return result;
  }
}
