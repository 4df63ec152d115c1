/*
 * Shows a performance rating as a tinted rounded label. A Rating selects a localized word, a
 * layered background tinted with that rating's color, and a matching text color; in bold style the
 * word shrinks to its first character. The XML constructor applies style, shadow, an integer
 * rating, then label text and label color. The shadow flag is therefore known before the
 * background is chosen, and the label color (white when absent) replaces the rating's text color.
 * Rating changes end in initLayout, which centres the text and reapplies padding.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class CircularTextView extends AppCompatTextView {
  /**
   * Opaque white, used when the XML gives no label text color.
   */
  private static final int defaultTextColor = Color.parseColor("#FFFFFF");
  private String labelText;
  private Rating performance;
  private boolean bold = false;
  private int labelTextColor = 0;
  private boolean showShadow = false;
  /**
   * Kept for the string, drawable and theme lookups done on each rating change.
   */
  private Context context;

  /**
   * Code-only construction starts as POOR, with no shadow and regular weight.
   */
  public CircularTextView(Context context) {
    super(context);
    this.context = context;
    setPerformance(Rating.POOR);
    initLayout();
  }

  public CircularTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    // Text size comes from the body dimension; none of the attributes read below change it.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.body));

    TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
    try {
      this.setStyle(styledAttributes.getBoolean(9, false));
      this.setShowShadow(styledAttributes.getBoolean(11, false));
      this.setPerformance(styledAttributes.getInteger(25, 0));
      this.setLabelText(styledAttributes.getString(3));
      this.setLabelTextColor(styledAttributes.getColor(4, defaultTextColor));
    } catch (Exception exception) {
      ErrorLogger.logException(exception);
    } finally {
      styledAttributes.recycle();
    }
    initLayout();
  }

  private void initLayout() {
    setGravity(Gravity.CENTER);
    int paddingSide = ViewUtils.dpToPixels(getContext(), 10);
    int paddingTopBottom = ViewUtils.dpToPixels(getContext(), 5);
    setPaddingRelative(paddingSide, paddingTopBottom, paddingSide, paddingTopBottom);
  }

  /**
   * Only turns bold on; false leaves the typeface as it is. Text already set is not shortened, so
   * set the style before the rating or label.
   */
  public void setStyle(boolean bold) {
    this.bold = bold;
    if (this.bold) {
      setTypeface(getTypeface(), Typeface.BOLD);
    }
  }

  /**
   * Maps 1, 2 and 3 to OK, VERY_GOOD and AWESOME; 0 and any other number give POOR.
   */
  private void setPerformance(int performance) {
    switch (performance) {
      case 1:
        {
          setPerformance(Rating.OK);
          break;
        }
      case 2:
        {
          setPerformance(Rating.VERY_GOOD);
          break;
        }
      case 3:
        {
          setPerformance(Rating.AWESOME);
          break;
        }
      default:
        {
          setPerformance(Rating.POOR);
        }
    }
  }

  /**
   * Ignores null. Every branch calls setColorByResult, so the background and colors always follow
   * the rating.
   */
  public void setPerformance(Rating rating) {
    if (rating == null) {
      return;
    }

    performance = rating;

    String labelText;
    switch (rating) {
      case OK:
        {
          labelText = context.getResources().getString(R.string.result_good);
          setColorByResult(rating);
          break;
        }
      case VERY_GOOD:
        {
          labelText = context.getResources().getString(R.string.result_very_good);
          setColorByResult(rating);
          break;
        }
      case AWESOME:
        {
          labelText = context.getResources().getString(R.string.result_awesome);
          setColorByResult(rating);
          break;
        }
      default:
        {
          labelText = context.getResources().getString(R.string.result_poor);
          setColorByResult(rating);
        }
    }

    // Text is replaced only when the string is longer than one character. In bold mode only its
    // first character is shown.
    if (labelText.length() > 1) {
      setText(this.bold ? String.valueOf(labelText.charAt(0)) : labelText);
    }
  }

  /**
   * Chooses one of four layered backgrounds, with or without shadow. It tints it with the rating's
   * color using SRC_ATOP, which recolours only pixels already drawn, and sets the rating's text
   * color.
   */
  public void setColorByResult(Rating rating) {
    performance = rating;

    int drawableId;
    int color;
    int textColor;
    switch (rating) {
      case OK:
        if (showShadow) {
          drawableId = R.drawable.background_color_2_border_transparent_with_shadow;
        } else {
          drawableId = R.drawable.background_color_2_border_transparent;
        }
        color = PerformanceColors.INSTANCE.okColor;
        textColor = PerformanceColors.INSTANCE.okTextColor;
        break;
      case VERY_GOOD:
        if (this.showShadow) {
          drawableId = R.drawable.background_color_3_border_transparent_with_shadow;
        } else {
          drawableId = R.drawable.background_color_3_border_transparent;
        }
        color = PerformanceColors.INSTANCE.veryGoodColor;
        textColor = PerformanceColors.INSTANCE.veryGoodTextColor;
        break;
      case AWESOME:
        if (this.showShadow) {
          drawableId = R.drawable.background_color_4_border_transparent_with_shadow;
        } else {
          drawableId = R.drawable.background_color_4_border_transparent;
        }
        color = PerformanceColors.INSTANCE.awesomeColor;
        textColor = PerformanceColors.INSTANCE.awesomeTextColor;
        break;
      default:
        if (this.showShadow) {
          drawableId = R.drawable.background_color_1_border_transparent_with_shadow;
        } else {
          drawableId = R.drawable.background_color_1_border_transparent;
        }
        color = PerformanceColors.INSTANCE.poorColor;
        textColor = PerformanceColors.INSTANCE.poorTextColor;
    }

    Drawable shadow =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ? getResources().getDrawable(R.drawable.label_shadow, context.getTheme())
            : getResources().getDrawable(R.drawable.label_shadow);

    // The cast requires every background resource here to be a LayerDrawable.
    LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(drawableId);

    if (layerDrawable != null) {
      // mutate gives this view its own drawable state, so the tint does not reach other views
      // using the same resource.
      layerDrawable
          .mutate()
          .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      setBackgroundDrawable(layerDrawable);
      
      if (shadow != null) {
        // Replaces the layer with id labelShadow by the shadow drawable.
        layerDrawable.setDrawableByLayerId(R.id.labelShadow, shadow);
      }
    } else {
        setBackgroundResource(drawableId);
    }

      setTextColor(textColor);
      
      // Setting a background can replace the padding with the drawable's own, so the padding is
      // applied again.
      initLayout();
  }

  /**
   * Ignores null or empty text; in bold mode only the first character shows.
   */
  public void setLabelText(String labelText) {
    if (labelText == null || labelText.isEmpty()) {
      return;
    }

    this.labelText = labelText;
    setText(this.bold ? String.valueOf(labelText.charAt(0)) : labelText);
    postInvalidate();
  }

  public void setLabelTextColor(int textColor) {
    this.labelTextColor = textColor;
    setTextColor(this.labelTextColor);
    postInvalidate();
  }

  /**
   * Takes effect only at the next setColorByResult; the current background is not rebuilt.
   */
  public void setShowShadow(boolean showShadow) {
    this.showShadow = showShadow;
    postInvalidate();
  }

  public Rating getPerformance() {
    return performance;
  }

  public String getLabelText() {
    return labelText;
  }

  public int getLabelTextColor() {
    return labelTextColor;
  }
}
