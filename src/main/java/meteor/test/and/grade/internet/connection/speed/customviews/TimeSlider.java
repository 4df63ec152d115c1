/*
 * Draws a stepped slider: one dot per label spaced evenly along a line, a progress line from the
 * first dot to a thumb, and each label under its dot. onMeasure computes the dot positions and
 * sizes and puts the thumb on the selected dot; onDraw and the touch bands work only from those
 * values. A released touch picks the dot whose band holds its x, and selectIndex chains three
 * short animations, shrinking the thumb, sliding it and growing it back, before reporting the new
 * index to the ProgressCallback. setValue moves the selection with no animation and no callback.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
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

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callback.ProgressCallback;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class TimeSlider extends View implements View.OnTouchListener {
    ///////////////////////////////////////////////////////////////////////////
    //// PRIVATE PROPERTIES
    private float
            height = 0,
            width = 0;
    /**
     * padding and pointRadius are whole pixels set in onMeasure; the thumb's full radius is
     * padding and a dot's radius is pointRadius.
     */
    private int
            color = Color.WHITE,
            foregroundColor = defaultForegroundColor,
            pointRadius = 0,
            padding = 0;
    private Paint paint;
    private Rect textBounds = new Rect();
    /**
     * The point positions are filled in only by onMeasure. Before that, the entries are null.
     */
    private PointF[] points;
    /**
     * The x of the last release, in the view's own coordinates.
     */
    private float touchX = 0;
    /**
     * Starting sizes only; onMeasure replaces both with the body and small dimension resources.
     */
    private int selectedTextSize = 14, textSize = 10,
            selectedIndex = 0;
    /**
     * thumbX is the animated x of the thumb center; bounceOffset runs from 0 to padding -
     * pointRadius and shrinks the thumb and its shadow during a selection.
     */
    private float
            thumbX = 0,
            bounceOffset = 0;
    /**
     * bounceAnimator is reassigned for both the shrink step and the grow step of a selection.
     */
    private ValueAnimator thumbSlideAnimator, bounceAnimator;
    private Interpolator interpolator;
    private ProgressCallback listener;

    /**
     * Gates touch handling only; see setEnabled.
     */
    private boolean enabled = true;

    ///////////////////////////////////////////////////////////////////////////
    //// PRIVATE DEFAULT VALUES
    private static final CharSequence[] defaultLabels = new String[]{"Today", "1 week", "1 month", "3 months"};
    private static final int defaultForegroundColor = Color.parseColor("#FF213453");
    ///////////////////////////////////////////////////////////////////////////
    //// END PRIVATE DEFAULT VALUES
    private CharSequence[] labels = defaultLabels;

    ///////////////////////////////////////////////////////////////////////////
    //// END PRIVATE PROPERTIES

    ///////////////////////////////////////////////////////////////////////////
    //// PUBLIC METHODS

    /**
     * Get listener to know when a new period is selected
     *
     * @param listener Actions
     */
    public void setOnTimeSliderValueChange(ProgressCallback listener) {
        this.listener = listener;
    }

    public TimeSlider(Context context) {
        super(context);
        // The array is sized to the labels so that index i maps to labels[i].
        points = new PointF[labels.length];
        initialize();
    }

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If android:entries is missing, getTextArray returns null and the default labels stay.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        try {
            CharSequence[] entries = typedArray.getTextArray(0); // android:entries
            if (entries != null) {
                labels = entries;
            }
            // Allocated after the labels are known, so its length follows the entries.
            points = new PointF[labels.length];
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            typedArray.recycle();
        }

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.custom, 0, 0);
        try {
            setColor(ta.getColor(13, Color.WHITE));
            setForegroundColor(ta.getColor(14, defaultForegroundColor));
            // The initial index goes through setValue, which ignores 0 because it is already
            // selected and ignores indexes outside the labels.
            setValue(ta.getInteger(27, 0));
        } finally {
            ta.recycle();
        }

        initialize();
    }

    /**
     * Change the progress color
     *
     * @param color New color
     */
    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
        postInvalidate();
    }

    /**
     * Rejects the current index as well as out-of-range ones, so tapping the selected dot neither
     * animates nor calls the listener; points.length equals labels.length.
     */
    private boolean isSelectable(int index) {
        if (selectedIndex == index) return false;
        return index >= 0 && index <= points.length - 1;
    }

    public void setValue(int index) {
        if (!isSelectable(index)) return;
        selectedIndex = index;
        // Before measurement only the index is stored, and onMeasure later puts thumbX on that
        // dot; in neither case is there an animation or a callback.
        if (width != 0 && height != 0) thumbX = points[index].x;
        postInvalidate();
    }

    private void selectIndex(final int index) {
        if (!isSelectable(index)) return;
        selectedIndex = index;
        // Before the first measure the index changes without animation, and the callback is not
        // invoked.
        if (height == 0 && width == 0) return;
        // bounce selected point
        bounceAnimator = ValueAnimator.ofFloat(0, padding - pointRadius);
        bounceAnimator.setDuration(110);
        bounceAnimator.setInterpolator(interpolator);
        bounceAnimator.addUpdateListener(animation -> {
            bounceOffset = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // slide thumb to selected point
                thumbSlideAnimator = ValueAnimator.ofFloat(thumbX, points[index].x);
                thumbSlideAnimator.setDuration(110);
                thumbSlideAnimator.setInterpolator(interpolator);
                thumbSlideAnimator.addUpdateListener(slideAnimation -> {
                    thumbX = (float) slideAnimation.getAnimatedValue();
                    postInvalidate();
                });
                thumbSlideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // get back to initial bounce
                        postInvalidate();

                        // Reverses the shrink; as bounceOffset returns to 0, the thumb is back to
                        // radius padding.
                        bounceAnimator = ValueAnimator.ofFloat(padding - pointRadius, 0);
                        bounceAnimator.setDuration(110);
                        bounceAnimator.setInterpolator(interpolator);
                        bounceAnimator.addUpdateListener(bounceAnimation -> {
                            bounceOffset = (float) bounceAnimation.getAnimatedValue();
                            postInvalidate();
                        });
                        bounceAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // trigger listener
                                if (listener != null)
                                    listener.onProgress(selectedIndex);
                            }
                        });
                        bounceAnimator.start();
                    }
                });
                thumbSlideAnimator.start();
            }
        });
        bounceAnimator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled, events are not consumed and nothing is selected.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // The x used is the view's own x, which the hit bands are measured in.
                touchX = event.getX();
                // The width is split into labels.length equal bands shifted right by padding, so
                // band i covers (i·w/n + padding, (i+1)·w/n + padding]. With w = 400, n = 4 and
                // padding 30, a release at x = 180 lands in band 1, which spans 130 to 230. Band 0
                // also takes everything to its left.
                for (int i = 0; i < labels.length; i++) {
                    if (i == 0) {
                        if (touchX <= (width / labels.length) * (i + 1) + padding)
                            selectIndex(i);
                    } else if (touchX > (width / labels.length) * i + padding &&
                            touchX <= (width / labels.length) * (i + 1) + padding) {
                        selectIndex(i);
                    }
                }
                break;
        }
        // Returning true keeps the gesture coming to this listener, so ACTION_UP arrives.
        return true;
    }

    public int getValue() {
        return selectedIndex;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only this field changes and the superclass enabled state is left as it is; onTouch reads
        // this flag through isEnabled.
        this.enabled = enabled;
    }

    ///////////////////////////////////////////////////////////////////////////
    //// END PUBLIC METHODS

    ///////////////////////////////////////////////////////////////////////////
    //// PRIVATE METHODS

    /**
     * This is a shared common initialization process for all constructors
     */
    private void initialize() {
        // set click listener
        setOnTouchListener(this);
        // setup paint object
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Style and color are set again before each part in onDraw; the round cap rounds the ends
        // of both lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPixels(getContext(), 3));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // setup animation interpolator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        else interpolator = new AccelerateDecelerateInterpolator();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot positions exist only after onMeasure, so nothing is drawn until both sizes are
        // set.
        if (height == 0 || width == 0) return;
        // draw background line
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.STROKE);
        // The background line runs between the first and last dot centers at y = padding +
        // pointRadius, the same y as every dot.
        canvas.drawLine(padding * 2, padding + pointRadius, width - padding * 2, padding + pointRadius, paint);
        // draw points
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(points[i].x, points[i].y, pointRadius, paint);
        }
        // draw line progress
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The progress line runs from the first dot to the current thumbX, so it follows the
        // slide.
        canvas.drawLine(points[0].x, points[0].y, thumbX, points[selectedIndex].y, paint);
        // draw progress points
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // draw shadow for thumb
        if (points[selectedIndex].x >= thumbX - .5f && points[selectedIndex].x <= thumbX + .5f) {
            // The shadow is shifted down by 0.1 × padding and has radius 1.1 × padding -
            // bounceOffset, so it shrinks with the thumb; the shader is cleared before the other
            // circles are drawn.
            paint.setShader(new RadialGradient(points[selectedIndex].x, points[selectedIndex].y + (padding * 1.1f - padding),
                    padding * 1.1f - bounceOffset, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawCircle(points[selectedIndex].x, points[selectedIndex].y + (padding * 1.1f - padding),
                    padding * 1.1f - bounceOffset, paint);
            paint.setShader(null);
        }
        for (int i = 0; i < points.length; i++) {
            // Dots at or to the left of the thumb are filled in the progress color over the
            // background dots.
            if (points[i].x <= thumbX)
                canvas.drawCircle(points[i].x, points[i].y, pointRadius, paint);
        }
        // draw thumb
        if (points[selectedIndex].x >= thumbX - .5f && points[selectedIndex].x <= thumbX + .5f)
            canvas.drawCircle(points[selectedIndex].x, points[selectedIndex].y, padding - bounceOffset, paint);
        // draw labels
        drawLabels(canvas);
    }

    private void drawLabels(Canvas canvas) {
        // A fresh Rect is used on each draw. The text size is set before each getTextBounds call
        // because the bounds depend on it, and the selected label uses the larger size.
        textBounds = new Rect();
        // draw point labels
        paint.setTextSize(selectedIndex == 0 ? selectedTextSize : textSize);
        String text = labels[0].toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The first label starts padding to the left of its dot so it stays inside the view; every
        // label sits below the line at y + padding + 1.5 × text height.
        canvas.drawText(text, points[0].x - padding, points[0].y + padding + (textBounds.height() * 1.5f), paint);

        for (int i = 1; i < labels.length - 1; i++) {
            paint.setTextSize(selectedIndex == i ? selectedTextSize : textSize);
            text = labels[i].toString();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Middle labels are centered under their dots.
            canvas.drawText(text, points[i].x - textBounds.width() / 2, points[i].y + padding + (textBounds.height() * 1.5f), paint);
        }

        paint.setTextSize(selectedIndex == labels.length - 1 ? selectedTextSize : textSize);
        text = labels[labels.length - 1].toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The last label ends padding / 2 to the right of its dot, which keeps it near the right
        // edge.
        canvas.drawText(text, points[labels.length - 1].x - textBounds.width() + padding / 2,
                points[labels.length - 1].y + padding + (textBounds.height() * 1.5f), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height fields take the raw spec sizes, and onDraw and the touch bands rely
        // on them.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // update paint object
        pointRadius = ViewUtils.dpToPixels(getContext(), 7);
        padding = ViewUtils.dpToPixels(getContext(), 12);
        textSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.small);
        selectedTextSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.body);

        paint.setTextSize(textSize);

        // compute points
        points[0] = new PointF(padding * 2, padding + pointRadius);
        for (int i = 1; i < labels.length - 1; i++) {
            points[i] = new PointF(padding * 2 + (width - padding * 4) / (labels.length - 1) * i,
                    padding + pointRadius);
        }
        points[labels.length - 1] = new PointF(width - padding * 2, padding + pointRadius);

        // Each measure pass snaps the thumb to the selected dot.
        thumbX = points[selectedIndex].x;
        // draw
        invalidate();
    }
    ///////////////////////////////////////////////////////////////////////////
    //// END PRIVATE METHODS
}
