/*
 * Draws a two-state toggle: the current on or off label, right-aligned in a block as wide as the
 * longest label, followed by a pill-shaped track with a round thumb that rests at one of two
 * stops. onMeasure derives every size from the height, capped at 40 dp, and from the labels' text
 * bounds, and it sets its own width; onDraw reads those fields and draws nothing until they exist.
 * setChecked swaps the label, notifies the listener and animates thumbPosition over 300 ms toward
 * the new stop. A touch released inside the view runs the click listeners and then toggles. The
 * XML constructor reads the checked state, the labels and six colors before initialize picks the
 * first label.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.CompoundButton;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class Switch extends View implements View.OnTouchListener, Checkable {
    /**
     * The geometry fields stay zero until onMeasure fills them; thumbPosition is the x of the
     * thumb center in pixels and moves between two stops, one for each checked state.
     */
    private float width = 0, height = 0, padding = 0, radius = 0, innerRadius = 0, shadowRadius = 0, thumbPosition;
    private float sizeRatio;
    private Paint paint;
    private Path path;
    private ValueAnimator slideAnimator;
    private Interpolator interpolator;
    private Rect longestTextBounds, currentTextBounds;
    private int textColor = Color.WHITE;
    private int switchOffColor = Color.LTGRAY;
    private int circleOffColor = Color.WHITE;
    private int switchOnColor = Color.LTGRAY;
    /**
     * Static fields are set before any instance field, so this reads the parsed accent color
     * rather than zero.
     */
    private int circleOnColor = accentColor;
    private static final int accentColor = Color.parseColor("#26C6DA");
    private int borderColor = Color.WHITE;
    /**
     * Field initializers run in order, so longestLabel starts as the three-character off label;
     * the context-only constructor keeps these defaults.
     */
    private String labelOn = " ON", labelOff = "OFF", longestLabel = labelOff, currentLabel;
    private float centerX = 0;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean checked = false;

    public Switch(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        longestTextBounds = new Rect();
        currentTextBounds = new Rect();
        sizeRatio = 1.5f;
        this.checked = false;
        initialize();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        longestTextBounds = new Rect();
        currentTextBounds = new Rect();
        sizeRatio = 1.5f;
        if (!isInEditMode()) {
            // Values are read by their position in this array: 0 is checked, 1 is textOn and 2 is
            // textOff.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked, android.R.attr.textOn, android.R.attr.textOff});
            checked = typedArray.getBoolean(0, false);
            // A missing or empty attribute makes the setters fall back to the string resources;
            // each call also re-picks the longest label and requests a layout.
            setLabelSwitchOn(typedArray.getString(1));
            setLabelSwitchOff(typedArray.getString(2));
            typedArray.recycle();

            // The indices 15 to 20 are positions inside R.styleable.custom. They must
            // match the order of that array.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
            try {
                setColorText(ta.getColor(20, Color.WHITE));
                setColorBorder(ta.getColor(17, Color.WHITE));
                setColorCircleOff(ta.getColor(15, Color.WHITE));
                setColorCircleOn(ta.getColor(16, accentColor));
                setColorSwitchOff(ta.getColor(18, Color.LTGRAY));
                setColorSwitchOn(ta.getColor(19, Color.LTGRAY));
            } finally {
                ta.recycle();
            }
        }
        initialize();
    }

    private void initialize() {
        // Runs after the attributes are read, so the first label matches the initial checked
        // state; the context-only constructor always starts off.
        currentLabel = checked ? labelOn : labelOff;
        // set click listener
        setOnTouchListener(this);
        // setup animation interpolator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        else interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both sizes stay zero until the first measure pass, so nothing is drawn before the
        // geometry exists.
        if (width == 0 && height == 0) return;
        // Subtracting the current label's width from the longest label's width right-aligns the
        // text against the track, so the gap stays fixed when labels of different widths swap; the
        // baseline sits half a text height below the middle.
        paint.setColor(textColor);
        // draw text
        canvas.drawText(currentLabel, longestTextBounds.width() - currentTextBounds.width() + 1, height / 2.0f + longestTextBounds.height() / 2, paint);

        // The track region starts one radius to the right of the label block. Its end caps sit at
        // centerX + 0.75r and centerX + 1.875r, which with r = 16 and label width L gives L + 28
        // and L + 46, the same x values as the off and on thumb stops.
        centerX = longestTextBounds.width() + radius;

        // The border is a pill made of two end circles joined by a rectangle path, each 3 px
        // larger than the track so a rim shows around it.
        paint.setColor(borderColor);
        // draw circle
        canvas.drawCircle(centerX + radius * 0.75f, height / 2.0f, radius / sizeRatio + 3, paint);
        canvas.drawCircle(centerX + (radius * 2.5f) * 0.75f, height / 2.0f, radius / sizeRatio + 3, paint);
        path.moveTo(centerX + radius * 0.75f, (height / 2.0f) - radius / sizeRatio - 3);
        path.lineTo(centerX + (radius * 2.5f) * 0.75f, (height / 2.0f) - radius / sizeRatio - 3);
        path.lineTo(centerX + (radius * 2.5f) * 0.75f, (height / 2.0f) + radius / sizeRatio + 3);
        path.lineTo(centerX + radius * 0.75f, (height / 2.0f) + radius / sizeRatio + 3);
        path.close();
        canvas.drawPath(path, paint);
        // The shared Path is reset after every drawPath so the next shape does not add onto the
        // earlier segments.
        path.reset();

        // The track is drawn the same way with radius r / sizeRatio, about 10.67 for r = 16.
        paint.setColor(checked ? switchOnColor : switchOffColor);
        // draw circle
        canvas.drawCircle(centerX + radius * 0.75f, height / 2.0f, radius / sizeRatio, paint);
        canvas.drawCircle(centerX + (radius * 2.5f) * 0.75f, height / 2.0f, radius / sizeRatio, paint);
        paint.setColor(checked ? switchOnColor : switchOffColor);
        path.moveTo(centerX + radius * 0.75f, (height / 2.0f) - radius / sizeRatio);
        path.lineTo(centerX + (radius * 2.5f) * 0.75f, (height / 2.0f) - radius / sizeRatio);
        path.lineTo(centerX + 2.5f * radius * 0.75f, (height / 2.0f) + radius / sizeRatio);
        path.lineTo(centerX + radius * 0.75f, (height / 2.0f) + radius / sizeRatio);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();

        // draw thumb shadow
        paint.setStyle(Paint.Style.FILL);
        // The shadow and the on color of the thumb apply only while sizeRatio is 1.5, the value
        // both constructors set.
        if (sizeRatio == 1.5f) {
            if (shadowRadius > 0) {
                // The gradient is centered on the thumb, but the circle is drawn shifted down by
                // shadowRadius - innerRadius, about 1.4 px for r = 16, so the dark edge shows
                // below the thumb; the shader is cleared right after so it does not tint the
                // thumb.
                paint.setShader(new RadialGradient(thumbPosition, height / 2.0f, shadowRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            }
            canvas.drawCircle(thumbPosition, height / 2.0f + (shadowRadius - innerRadius), shadowRadius, paint);
            paint.setShader(null);
        }
        // draw thumb circle
        paint.setColor((checked && sizeRatio == 1.5f) ? circleOnColor : circleOffColor);
        // The thumb radius equals innerRadius, r - r / 7.5.
        canvas.drawCircle(thumbPosition, height / 2.0f, radius - radius / 7.5f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested width is replaced further down; only the height drives the geometry.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        final float maxHeight = ViewUtils.dpToPixels(getContext(), 40);
        if (this.height > maxHeight)
            this.height = maxHeight;
        if (!isInEditMode()) {
            // The text size must be set before the bounds are measured, since the bounds depend on
            // it; in the layout editor the paint keeps its default size.
            int dimenBody = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.body);
            paint.setTextSize(dimenBody);
        }
        paint.getTextBounds(longestLabel, 0, longestLabel.length(), longestTextBounds);
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentTextBounds);
        paint.setStrokeWidth(ViewUtils.dpToPixels(getContext(), 5));
        paint.setStyle(Paint.Style.FILL);
        // Traced with a height of 40 px: padding is 4, radius 16, innerRadius about 13.87,
        // shadowRadius about 15.25, and the width L + 64, where L is the longest label's width.
        padding = height / 10.0f;
        radius = (height / 2.0f) - padding;
        // Each measure pass puts the thumb at the resting stop for the current state: L + 28 when
        // off and L + 46 when on, for r = 16.
        thumbPosition = longestTextBounds.width() + radius + (checked ? radius * 2.5f : radius) * 0.75f;
        innerRadius = radius - radius / 7.5f;
        shadowRadius = innerRadius * 1.1f; // add some blur to shadow
        width = longestTextBounds.width() + radius * 4;

        // The width just fits the label and the pill whatever width the parent offered;
        // setMeasuredDimension records the final size.
        super.onMeasure((int) width, (int) height);
        setMeasuredDimension((int) (width), (int) (height));
    }

    @Override
    public void setChecked(boolean checked) {
        // The label and its bounds change even before measurement, so onMeasure and onDraw pick up
        // the new text.
        this.checked = checked;

        // switch label
        currentLabel = this.checked ? labelOn : labelOff;
        paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentTextBounds);

        // Before the first measure there is no geometry to animate and the listener is not called;
        // onMeasure later puts the thumb at the right stop. Once measured, the listener fires on
        // every call, even if the state did not change.
        if (width == 0 && height == 0) return;

        // trigger listener
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(null, this.checked);
        // cancel previous animation
        if (slideAnimator != null && slideAnimator.isRunning())
            slideAnimator.cancel();

        // switch the thumb
        float destinationPosition = longestTextBounds.width() + radius + (this.checked ? radius * 2.5f : radius) * 0.75f;
        // Animating from the current thumbPosition means a slide cancelled midway continues from
        // where it stopped; the target stop is computed as in onMeasure.
        slideAnimator = ValueAnimator.ofFloat(thumbPosition, destinationPosition);
        slideAnimator.setDuration(300);
        slideAnimator.setInterpolator(interpolator);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // postInvalidate schedules a redraw on the UI thread for each frame of the 300 ms
                // slide.
                thumbPosition = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
        slideAnimator.start();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * The listener receives null as its button argument, since this view is not a CompoundButton.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// DESIGNATION

    /**
     * Change the color of the text
     *
     * @param color Text color
     */
    public void setColorText(int color) {
        this.textColor = color;
        // The color setters only store the value and schedule a redraw; the geometry does not
        // depend on colors, so no layout is requested.
        postInvalidate();
    }

    /**
     * Change the color of the border
     *
     * @param color Border color
     */
    public void setColorBorder(int color) {
        this.borderColor = color;
        postInvalidate();
    }

    /**
     * Change the color of the circle when switch off
     *
     * @param color Circle color
     */
    public void setColorCircleOff(int color) {
        this.circleOffColor = color;
        postInvalidate();
    }

    /**
     * Change the color of the circle when switch on
     *
     * @param color Circle color
     */
    public void setColorCircleOn(int color) {
        this.circleOnColor = color;
        postInvalidate();
    }

    /**
     * Change the switch color when it's off
     *
     * @param color Switch color
     */
    public void setColorSwitchOff(int color) {
        this.switchOffColor = color;
        postInvalidate();
    }

    /**
     * Change the switch color when it's on
     *
     * @param color Switch color
     */
    public void setColorSwitchOn(int color) {
        this.switchOnColor = color;
        postInvalidate();
    }

    /**
     * Change the text when active
     *
     * @param text Text
     * @see #setChecked(boolean checked)
     */
    public void setLabelSwitchOn(String text) {
        // Null or empty text falls back to the string resource, so this setter never leaves
        // labelOn empty.
        if (text != null && !text.isEmpty())
            this.labelOn = text;
        else this.labelOn = getResources().getString(R.string.on); // default
        updateLongestLabel();
    }

    /**
     * Change the text when not active
     *
     * @param text Text
     * @see #setChecked(boolean checked)
     */
    public void setLabelSwitchOff(String text) {
        if (text != null && !text.isEmpty())
            this.labelOff = text;
        else this.labelOff = getResources().getString(R.string.off);
        updateLongestLabel();
    }

    private void updateLongestLabel() {
        // calculate the longest string
        if (labelOn != null && labelOff != null) {
            // The comparison uses character counts, not drawn widths, and a tie picks labelOff.
            // The current label is re-picked so it matches a label that just changed, and
            // requestLayout follows because the measured width depends on the longest label.
            this.longestLabel = labelOn.length() > labelOff.length() ? labelOn : labelOff;
            this.currentLabel = checked ? labelOn : labelOff;

            // rebuild UI
            requestLayout();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// TOUCH INTERACTION

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN is acknowledged but does nothing; the state changes only on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only a release on the view counts; listeners registered with setOnClickListener
                // still run before the toggle.
                if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                    super.callOnClick();
                    toggle();
                }
                break;
            default:
                break;
        }
        // Returning true for every event consumes the whole gesture, so the view's own
        // onTouchEvent and its click handling do not run; the callOnClick above is the only path
        // to the click listeners.
        return true;
    }

}
