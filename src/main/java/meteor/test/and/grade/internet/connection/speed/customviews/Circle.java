/*
 * Draws a circular gauge: a thin full circle, a thick arc from the top whose sweep reflects a
 * value mapped into min..max, an optional label near the top, and a formatted value with its unit
 * in the middle. Values arrive through setValue (immediate) or animateValue (animated over 950
 * ms); both map through valueToAngle into sweepAngle, which onDraw reads. animateColor drives
 * setColor through an HsvColorBlender. onMeasure supplies the size and radius, and nothing is
 * drawn until both dimensions are non-zero. In inverted mode a lower value fills more of the arc.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.HsvColorBlender;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class Circle extends View {
  private Interpolator interpolator;
  private PointF center;
  private Paint arcPaint;
  private Paint textPaint;
  /**
   * -1 is opaque white as an ARGB int; it is used until a styled or set color replaces it.
   */
  private int color = -1;
  private int textColor = -1;
  private float viewHeight = 0;
  private float viewWidth = 0;
  private float value;
  private float sweepAngle = 0;
  private float minValue = 0;
  /**
   * With min 0 and max 360, a value equals its angle in degrees.
   */
  private float maxValue = 360;
  private int valueTextSize = 26;
  private int labelTextSize = 16;
  private int unitTextSize = 12;
  /**
   * In inverted animateValue, speeds at or below this show a full arc; above it, the arc shrinks
   * by the excess.
   */
  private float awesomePingValue;
  private boolean showInvertedValue;
  private float radius;
  private float strokeWidth;
  private float arcStrokeWidth;
  private float arcPadding;
  private DecimalFormat numberFormat;
  private String unit;
  private String label;
  private boolean showValueLabel;
  private int topLabelOffset;
  private int valueLabelOffset;
  private int colorChangeAnimationTime;
  private String valueText;
  /**
   * Latest sweep animation, finished before a new one starts.
   */
  private ValueAnimator valueAnimator;

  /**
   * Code-only construction uses pixel defaults: stroke 5, so the arc stroke is 20 and the padding
   * 10. No styled attributes are read.
   */
  public Circle(Context context) {
    super(context);

    this.awesomePingValue = 100;
    this.showInvertedValue = false;
    this.radius = 0;
    this.strokeWidth = 5;
    this.arcStrokeWidth = strokeWidth * 4;
    this.arcPadding = strokeWidth * 2;
    this.numberFormat = new DecimalFormat("0.0");
    this.unit = "";
    this.label = "";
    this.showValueLabel = true;
    this.topLabelOffset = 8;
    this.valueLabelOffset = 20;
    this.colorChangeAnimationTime = 900;

    initPaints();
  }

  /**
   * Starts from the same defaults, then overrides them from the custom styleable by index. In the
   * layout editor the attributes are skipped and the defaults kept.
   */
  public Circle(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.awesomePingValue = 100;
    this.showInvertedValue = false;
    this.radius = 0;
    this.strokeWidth = 5;
    this.arcStrokeWidth = strokeWidth * 4;
    this.arcPadding = strokeWidth * 2;
    this.numberFormat = new DecimalFormat("0.0");
    this.unit = "";
    this.label = "";
    this.showValueLabel = true;
    this.topLabelOffset = 8;
    this.valueLabelOffset = 20;
    this.colorChangeAnimationTime = 900;

    TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

    if (!isInEditMode()) {
      try {
        this.setColor(styledAttributes.getColor(0, -1));
        this.setTextColor(styledAttributes.getColor(21, -1));
        // Max is set before min, so a styled min of 360 or more goes with a larger max.
        this.setMaxValue(styledAttributes.getInteger(5, 360));
        this.setMinValue(styledAttributes.getInteger(6, 0));
        this.setUnit(styledAttributes.getString(26));
        // Initial sweep from a styled value. It runs after min and max are set so that the mapping
        // uses them.
        this.sweepAngle = this.valueToAngle(styledAttributes.getInteger(27, 0));

        this.valueTextSize = styledAttributes.getDimensionPixelSize(24,
            ViewUtils.dpToPixels(context, 26));
        this.labelTextSize = styledAttributes.getDimensionPixelSize(22,
            ViewUtils.dpToPixels(context, 16));
        this.unitTextSize = styledAttributes.getDimensionPixelSize(23,
            ViewUtils.dpToPixels(context, 12));
        // Stroke and padding switch here to dp-based sizes, replacing the pixel defaults.
        this.strokeWidth = ViewUtils.dpToPixels(context, 1);
        arcStrokeWidth = ViewUtils.dpToPixels(context, 8);
        arcPadding = ViewUtils.dpToPixels(context, 4);
        this.label = styledAttributes.getString(2);
        this.showValueLabel = styledAttributes.getBoolean(12, true);
        this.showInvertedValue = styledAttributes.getBoolean(10, false);
        this.topLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
        this.valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);

        // A missing or empty pattern gives one decimal place. An invalid pattern makes
        // DecimalFormat throw; the error is logged and the same fallback is used.
        String format = styledAttributes.getString(7);
        if (format == null || format.isEmpty()) {
          this.numberFormat = new DecimalFormat("0.0");
        } else {
          try {
            this.numberFormat = new DecimalFormat(styledAttributes.getString(7));
          } catch (Exception e) {
            ErrorLogger.logException(e);
            this.numberFormat = new DecimalFormat("0.0");
          }
        }

      } finally {
        // Recycled even when a setter throws, for example setMaxValue given a negative styled max.
        styledAttributes.recycle();
      }
    }

    initPaints();
  }

  /**
   * Runs after the fields are final, so the paints pick up the color, text color and stroke. Flag
   * 1 is Paint.ANTI_ALIAS_FLAG.
   */
  private void initPaints() {
    arcPaint = new Paint(1);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(this.strokeWidth);
    arcPaint.setColor(color);
    arcPaint.setStrokeCap(Paint.Cap.ROUND);

    textPaint = new Paint(1);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(this.textColor);
    textPaint.setTextSize(valueTextSize);
    textPaint.setTextAlign(Paint.Align.CENTER);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      interpolator =
          AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
    } else {
      interpolator = new AnticipateOvershootInterpolator();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // When center is set, drawing is shifted so the gauge's top-left sits at center minus radius;
    // save and restore bracket the shift.
    if (center != null) {
      canvas.save();
      canvas.translate(this.center.x - this.radius, this.center.y - this.radius);
    }

    // Skips all drawing until onMeasure has supplied both sizes.
    if (viewHeight != 0 && viewWidth != 0) {
      // The circle's radius minus padding matches the arc's bounding box below, so both share one
      // centre.
      canvas.drawCircle(
          this.viewWidth / 2, viewHeight / 2, this.radius - this.arcPadding, this.arcPaint);

      // arcPaint is shared: it is widened for the arc and then reset to strokeWidth, so the next
      // frame's circle stays thin.
      arcPaint.setStrokeWidth(arcStrokeWidth);

      RectF rectF =
          new RectF(
              this.viewWidth / 2 - this.radius + this.arcPadding,
              this.viewHeight / 2 - radius + this.arcPadding,
              this.viewWidth / 2 + this.radius - this.arcPadding,
              this.viewHeight / 2 + this.radius - this.arcPadding);

      // Starts at -90 degrees (the top) and sweeps clockwise. A zero or negative sweep draws 1
      // degree, so a rounded dot stays visible.
      canvas.drawArc(rectF, -90, sweepAngle <= 0 ? 1 : sweepAngle, false, arcPaint);

      arcPaint.setStrokeWidth(strokeWidth);

      if (this.label != null && !this.label.isEmpty()) {
        textPaint.setTextSize(labelTextSize);
        canvas.drawText(
            this.label, this.viewWidth / 2, this.arcPadding + topLabelOffset, this.textPaint);
      }

      if (this.showValueLabel) {
        textPaint.setTextSize(valueTextSize);

        /* Figure out the value text */
        if (value < 0f ) {
          valueText = "-";
        } else {
          // In inverted mode, near zero, the infinity sign shows only while valueText is still
          // null, which means on the first draw; every later draw shows 0.0.
          if (showInvertedValue && value > -0.1f && value < 0.1f) {
            if (valueText == null) { valueText = "∞"; }
            else { valueText = "0.0"; }
          } else {
            // For example, the default pattern 0.0 formats 12.34 as 12.3.
            valueText = this.numberFormat.format(value);
          }
        }

        canvas.drawText(
          valueText,
          this.viewWidth / 2,
          this.viewHeight / 2 + this.arcPadding,
          this.textPaint);

        // The unit is drawn valueLabelOffset below the value's baseline, in the smaller unit size.
        textPaint.setTextSize(unitTextSize);

        if (this.unit != null) {
          canvas.drawText(
            this.unit,
            this.viewWidth / 2,
            this.viewHeight / 2 + this.arcPadding + valueLabelOffset,
            this.textPaint);
        }
      }
    }

    if (center != null) {
      canvas.restore();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Spec sizes are taken as-is whatever the mode, so wrap_content receives the parent's
    // available size.
    float newWidth = MeasureSpec.getSize(widthMeasureSpec);
    float newHeight = MeasureSpec.getSize(heightMeasureSpec);

    this.viewWidth = newWidth;
    this.viewHeight = newHeight;

    // Wider than tall: the radius is half the height. Otherwise it is half the width minus
    // arcPadding and 15 dp; for example, width 400 px with padding 8 and 15 dp = 30 px gives 162.
    this.radius =
        this.viewWidth > this.viewHeight
            ? viewHeight / 2
            : viewWidth / 2 - arcPadding - ViewUtils.dpToPixels(getContext(), 15);

    postInvalidate();

    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
        MeasureSpec.getSize(heightMeasureSpec));

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    invalidate();
  }

  public void setColor(int color) {
    this.color = color;
    // Before initPaints runs, arcPaint is null and only the field is stored; initPaints applies it
    // afterwards.
    if (arcPaint != null) {
      arcPaint.setColor(this.color);
      postInvalidate();
    }
  }

  public int getColor() {
    return color;
  }

  public final void animateColor(final int newColor) {
    animateColor(newColor, colorChangeAnimationTime);
  }

  /**
   * Returns at once if the color is unchanged. Otherwise it blends from the current color to
   * newColor over animationTime, calling setColor on each frame.
   */
  public final void animateColor(final int newColor, final int animationTime) {
    if (color == newColor) {
      return;
    }

    final HsvColorBlender blender = new HsvColorBlender(color, newColor);

    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(animationTime);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // The blender's endpoints are fixed at creation, so each frame depends only on the
        // animator's fraction.
        setColor(blender.blend(animation.getAnimatedFraction()));
      }
    });
    animator.start();
  }

  public void setTextColor(int color) {
    this.textColor = color;
    if (textPaint != null) {
      textPaint.setColor(this.textColor);
    }
  }

  /**
   * Requires 0 <= min < max; any violation throws and keeps the old min.
   */
  public void setMinValue(float minValue) {
    if (minValue < 0) {
      throw new IllegalArgumentException("minValue < 0");
    }

    if (minValue > maxValue) {
      throw new IllegalArgumentException("minValue > mMaxValue");
    }

    if (minValue == maxValue) {
      throw new IllegalArgumentException("minValue == mMaxValue");
    }

    this.minValue = minValue;
  }

  /**
   * Requires max >= 0 and max > min; any violation throws and keeps the old max.
   */
  public void setMaxValue(float maxValue) {
    if (maxValue < 0) {
      throw new IllegalArgumentException("maxValue < 0");
    }

    if (maxValue < minValue) {
      throw new IllegalArgumentException("maxValue < mMinValue");
    }

    if (maxValue == minValue) {
      throw new IllegalArgumentException("maxValue == mMinValue");
    }

    this.maxValue = maxValue;
  }

  /**
   * Ignores negative input. Inverted mode sweeps max - speed; for example, max 360 and speed 60
   * give 300 degrees.
   */
  public void setValue(float speed) {
    if (speed < 0f) {
      return;
    }

    value = speed;

    float val = showInvertedValue ? maxValue - speed : speed;
    this.sweepAngle = valueToAngle(val);

    postInvalidate();
  }

  /**
   * Inverted mode turns zero and negative input into a shown value of 0 and a speed of 100000, so
   * the arc falls to the 2 fallback. With max 360 and awesome 100: speed 50 gives a full arc, 150
   * gives 310, and 400 gives 2. Non-inverted, 90 gives 90 degrees.
   */
  public final void animateValue(float speed) {
    if (speed < 0f && !showInvertedValue) {
      return;
    }

    value = speed;

    if (value <= 0 && showInvertedValue) {
      speed = 100000f;
      value = 0f;
    }

    float val = showInvertedValue ? maxValue - speed : speed;
    float fr = 0;

    if (val <= 0) {
      // keep a minimal arc visible
      fr = 2;
    } else if (showInvertedValue && speed > awesomePingValue) {
      fr = maxValue - speed + awesomePingValue;
    } else {
      fr = showInvertedValue ? maxValue : val;
    }

    final float finalVal = valueToAngle(fr);

    // end() jumps the running animation to its final sweep, so the new one starts from a settled
    // sweepAngle.
    if (valueAnimator != null && valueAnimator.isRunning()) {
      valueAnimator.end();
      valueAnimator.cancel();
    }

    // Starts from the current sweepAngle, so successive calls continue from wherever the arc is.
    valueAnimator = ValueAnimator.ofFloat(sweepAngle, finalVal);
    valueAnimator.setDuration(950);
    valueAnimator.setInterpolator(interpolator);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        sweepAngle = (Float) animation.getAnimatedValue();

        if (Circle.this != null) {
          Circle.this.postInvalidate();
        } else {
          postInvalidate();
        }
      }
    });
    valueAnimator.start();
  }

  /**
   * Clamps to min..max, then maps to degrees over the span. With min 0 and max 360 the value
   * equals its angle; with min 0 and max 100, 25 maps to 90, and with min 50 and max 150, 75.
   */
  private float valueToAngle(float value) {
    // The clamps run below zero, then to max, then to min. When min is above zero, the last step
    // decides small values.
    if (value < 0) {
      value = 0;
    }

    if (value > maxValue) {
      value = maxValue;
    }

    if (value < minValue) {
      value = minValue;
    }

    float delta = maxValue - minValue;
    delta = (delta == 0) ? 1 : delta;

    return 360 * (value - minValue) / delta;
  }

  public float getMinValue() {
    return minValue;
  }

  public String getUnit() {
    return unit;
  }

  public float getMaxValue() {
    return maxValue;
  }

  /**
   * Outer extent, including half the arc stroke.
   */
  public float getRadius() {
    return radius + arcStrokeWidth / 2;
  }

  /**
   * Returns the sweep in degrees, not the value given to setValue or animateValue.
   */
  public float getValue() {
    return sweepAngle;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public void setNumberFormat(Format format) {
    // The cast makes any Format other than DecimalFormat throw ClassCastException.
    this.numberFormat = (DecimalFormat) format;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setShowValueLabel(boolean show) {
    this.showValueLabel = show;
  }

  public void setColorChangeAnimationTime(int animationDuration) {
    this.colorChangeAnimationTime = animationDuration;
  }

  /**
   * Affects only later value calls and draws; the current sweep is not recomputed.
   */
  public void setShowInvertedValue(boolean showInvertedValue) {
    this.showInvertedValue = showInvertedValue;
  }

  public void setMaxAwesomePingValue(float value) {
    awesomePingValue = value;
  }
}
