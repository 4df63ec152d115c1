/*
 * Animates five lines that shoot out from a stroked circle along one edge of the view, painted
 * with a diagonal gradient. onMeasure stores the size, fits the circle to the shorter side and
 * builds the shader. setValue does nothing until the view is measured; after that it turns a value
 * into a band of target lengths and a cycle time. start posts updateTask, which each cycle
 * animates every line toward a fresh random length inside that band and reposts itself until stop.
 * Each animation frame invalidates, and onDraw lays out the lines from meteorLengths.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.HsvColorBlender;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class Meteor extends View {
    private int height = 0;
    private int width = 0;
    private int defaultColor = Color.WHITE;
    private int defaultGradientColor = Color.BLUE;
    private float circleStrokeWidth = 6f;
    private float lineStrokeWidth = 2.5f;
    private Paint fillPaint;
    private Paint circlePaint;
    private float radius = 0;
    /**
     * Current length in pixels of each of the five lines, indexed in the order onDraw draws them;
     * init seeds each with 0..249 and updateTask animates each toward padding plus a random part
     * of range.
     */
    float[] meteorLengths = new float[5];
    /**
     * Set from XML. In a wide view onDraw checks only for LEFT and draws every other value as
     * RIGHT; in a tall view it checks only for TOP and draws every other value as BOTTOM.
     */
    private Position position = Position.TOP;
    private int color = 0;
    private int gradientColor = 0;
    private int backgroundColor = 0;
    /**
     * Used both as the length of each line animation and as the delay before updateTask runs
     * again, so one batch ends about when the next begins; setValue sets it to 200 minus the value
     * as a percentage, e.g. 150 ms at half of maxValue.
     */
    private int animationDuration = 500;
    private int colorAnimationTime = 900;
    private Shader shader;


    private Random random = new Random();
    private Handler handler = new Handler();
    private Interpolator interpolator;
    private int percent = 100;
    private int maxValue = 100;
    private float posX = 0;
    private float posY = 0;
    /**
     * Width in pixels of the band that random target lengths are drawn from; 0 until setValue sets
     * it, and while 0 updateTask picks no new targets, since Random.nextInt needs a positive
     * bound.
     */
    private int range = 0;
    private int trackLength = 0;
    /**
     * Shortest target length, set by setValue to the circle's diameter, so every animated length
     * is at least that long.
     */
    private int padding = 0;
    /**
     * Lets start and stop tell whether updateTask has been posted.
     */
    private boolean running = false;

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            // Before the first measure there is nothing to lay out, so the task checks again in
            // 100 ms instead of ending the loop.
            if (height == 0 || width == 0) {
                handler.postDelayed(this, 100);
                return;
            }

            // With range 0 no line gets a new target, but the task still reposts below, so it
            // picks up a later setValue.
            if (range > 0) {

                for (int i = 0; i < 5; i++) {

                    // The target is padding plus 0..range-1, and the animation starts from the
                    // current length, so a new batch continues from wherever the last one left
                    // off.
                    float x = random.nextInt(range) + padding;
                    final ValueAnimator valueAnimator = ValueAnimator.ofFloat(meteorLengths[i], x);
                    valueAnimator.setDuration(animationDuration);
                    valueAnimator.setInterpolator(interpolator);

                    final int finalI = i;
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame writes only its own slot, captured as finalI, then
                            // redraws.
                            meteorLengths[finalI] = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });

                    valueAnimator.start();
                }
            }
            // animationDuration is read at each repost, so a setValue between cycles changes both
            // the delay and the next batch's speed.
            handler.postDelayed(this, animationDuration);

        }
    };


    public Meteor(Context context) {
        super(context);
        init();
    }

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no attributes are read, which leaves the colours at 0 and the
        // stroke widths unconverted.
        if (!isInEditMode()) {
            final Resources.Theme theme = context.getTheme();

            // Attribute indices 0, 1, 5 and 8 are positions within
            // R.styleable.custom, so they must stay in step with that array's
            // order.
            TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
            try {
                color = ta.getColor(0, defaultColor);
                gradientColor = ta.getColor(1, defaultGradientColor);
                setMaxValue(ta.getInteger(5, 100));
                // The 6 dp and 2.5 dp defaults become pixels here; the one-argument constructor
                // skips this, so there the same numbers are used as pixels.
                circleStrokeWidth = ViewUtils.dpToPixelsFloat(context, circleStrokeWidth);
                lineStrokeWidth = ViewUtils.dpToPixelsFloat(context, lineStrokeWidth);

                // Only a plain colour background is copied into backgroundColor, which onDraw
                // paints each frame. Any other background leaves it 0, which is fully transparent,
                // so drawColor then leaves the canvas as it is.
                Drawable backgroundDrawable = getBackground();
                if (backgroundDrawable instanceof ColorDrawable) {
                    backgroundColor = ((ColorDrawable) backgroundDrawable).getColor();
                }
                setPosition(ta.getInteger(8, 0));
            } finally {
                ta.recycle();
            }
        }
        // Runs after the attributes are read, so the paints pick up the converted stroke widths
        // and the XML colour.
        init();
    }

    /**
     * Maps the XML integer in enum order, 0 TOP, 1 BOTTOM, 2 RIGHT, 3 LEFT; any other number falls
     * back to TOP.
     */
    private void setPosition(int position) {
        switch (position) {
            case 0:
                this.position = Position.TOP;
                break;
            case 1:
                this.position = Position.BOTTOM;
                break;
            case 2:
                this.position = Position.RIGHT;
                break;
            case 3:
                this.position = Position.LEFT;
                break;
            default:
                this.position = Position.TOP;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (height == 0 || width == 0)
            return;

        canvas.drawColor(backgroundColor);
        // A wide view lays the lines out horizontally from a circle at its left or right end;
        // otherwise they run vertically from a circle at the top or bottom.
        if (width > height) {
            //LEFT
            if (position == Position.LEFT) {
                // The circle centre is (radius + stroke/2, height/2), which equals height/2 on
                // both axes because radius = height/2 - stroke/2; e.g. height 100 with a 6 px ring
                // gives radius 47 and centre (50, 50). The first and last lines run along the top
                // and bottom edges, the middle three start on the circle at 0 and ±34 degrees, and
                // all extend rightward by their lengths.
                posX = radius;
                posY = fillPaint.getStrokeWidth();

                // Its y works out to half the line stroke, so the rounded line stays inside the
                // top edge.
                canvas.drawLine(posX + fillPaint.getStrokeWidth() * 1.5f, posY - fillPaint.getStrokeWidth() / 2, posX + fillPaint.getStrokeWidth() + meteorLengths[0], posY - fillPaint.getStrokeWidth() / 2, fillPaint);
                posX = (float) (height / 2 + radius * Math.cos(Math.toRadians(0)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));

                canvas.drawLine(posX, posY, posX + meteorLengths[1], posY, fillPaint);

                // Canvas y grows downward, so +34 degrees is below the centre and -34 above it.
                posX = (float) (height / 2 + radius * Math.cos(Math.toRadians(34)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));

                canvas.drawLine(posX, posY, posX + meteorLengths[2], posY, fillPaint);

                posX = (float) (height / 2 + radius * Math.cos(Math.toRadians(-34)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));

                canvas.drawLine(posX, posY, posX + meteorLengths[3], posY, fillPaint);

                posX = radius;
                posY = height - fillPaint.getStrokeWidth();

                canvas.drawLine(posX + fillPaint.getStrokeWidth() * 1.5f, posY + fillPaint.getStrokeWidth() / 2, posX + fillPaint.getStrokeWidth() + meteorLengths[4], posY + fillPaint.getStrokeWidth() / 2, fillPaint);

                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(color);
                canvas.drawCircle(radius + circlePaint.getStrokeWidth() / 2, height / 2, radius, circlePaint);
            } else {
                //RIGHT
                posX = width - radius - fillPaint.getStrokeWidth() / 2;
                // Mirror of LEFT: the circle centre x is width - height/2, the circle points use
                // the same angles measured leftward, and every line extends toward smaller x.
                posY = fillPaint.getStrokeWidth() / 2;

                canvas.drawLine(posX, posY, posX - meteorLengths[0], posY, fillPaint);

                posX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(0)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));

                canvas.drawLine(posX, posY, posX - meteorLengths[1], posY, fillPaint);

                posX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(-34)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));

                canvas.drawLine(posX, posY, posX - meteorLengths[2], posY, fillPaint);

                posX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(34)));
                posY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));

                canvas.drawLine(posX, posY, posX - meteorLengths[3], posY, fillPaint);

                posX = width - radius - fillPaint.getStrokeWidth() / 2;
                posY = height - fillPaint.getStrokeWidth();

                canvas.drawLine(posX, posY + fillPaint.getStrokeWidth() / 2, posX - meteorLengths[4], posY + fillPaint.getStrokeWidth() / 2, fillPaint);

                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(color);
                canvas.drawCircle(width - radius - circlePaint.getStrokeWidth() / 2, height / 2, radius, circlePaint);
            }
        } else {
            // The circle centre is (width/2, radius + stroke/2), i.e. width/2 on both axes. The
            // middle three lines start on the circle at 90 degrees (its lowest point) and at 57.5
            // and 122.5 degrees either side, the first and last start half a stroke in from the
            // left and right edges at y = width/2, and all extend downward.
            if (position == Position.TOP) {
                //TOP
                posX = 0;
                posY = width / 2;

                canvas.drawLine(posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4, posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4 + meteorLengths[0], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));

                canvas.drawLine(posX, posY - fillPaint.getStrokeWidth() / 4, posX, posY - fillPaint.getStrokeWidth() / 4 + meteorLengths[1], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(57.5)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(57.5)));

                canvas.drawLine(posX, posY - fillPaint.getStrokeWidth() / 4, posX, posY - fillPaint.getStrokeWidth() / 4 + meteorLengths[2], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(122.5)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(122.5)));

                canvas.drawLine(posX, posY - fillPaint.getStrokeWidth() / 4, posX, posY - fillPaint.getStrokeWidth() / 4 + meteorLengths[3], fillPaint);

                posX = width - fillPaint.getStrokeWidth();
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));

                canvas.drawLine(posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4, posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4 + meteorLengths[4], fillPaint);


                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(color);
                canvas.drawCircle(width / 2, radius + circlePaint.getStrokeWidth() / 2, radius, circlePaint);
            } else {
                //BOTTOM
                posX = 0;
                // Mirror of TOP: each y is computed as for TOP and then flipped to height minus
                // that value, and every line extends upward; height - width/2 is the circle
                // centre's y.
                posY = height - width / 2;

                canvas.drawLine(posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4, posX + fillPaint.getStrokeWidth() / 2, posY - fillPaint.getStrokeWidth() / 4 - meteorLengths[0], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));

                canvas.drawLine(posX, height - posY - fillPaint.getStrokeWidth() / 4, posX, height - posY - fillPaint.getStrokeWidth() / 4 - meteorLengths[1], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(57.5)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(57.5)));

                canvas.drawLine(posX, height - posY - fillPaint.getStrokeWidth() / 4, posX, height - posY - fillPaint.getStrokeWidth() / 4 - meteorLengths[2], fillPaint);

                posX = (float) (width / 2 + radius * Math.cos(Math.toRadians(122.5)));
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(122.5)));

                canvas.drawLine(posX, height - posY - fillPaint.getStrokeWidth() / 4, posX, height - posY - fillPaint.getStrokeWidth() / 4 - meteorLengths[3], fillPaint);

                posX = width - fillPaint.getStrokeWidth();
                posY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));

                canvas.drawLine(posX + fillPaint.getStrokeWidth() / 2, height - posY - fillPaint.getStrokeWidth() / 4, posX + fillPaint.getStrokeWidth() / 2, height - posY - fillPaint.getStrokeWidth() / 4 - meteorLengths[4], fillPaint);

                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(color);
                canvas.drawCircle(width / 2, height - radius - circlePaint.getStrokeWidth() / 2, radius, circlePaint);
            }
        }
    }

    /**
     * The constant order matches the integers setPosition maps, and each Id repeats its ordinal.
     */
    enum Position {
        TOP(0), BOTTOM(1), RIGHT(2), LEFT(3);
        int Id;

        Position(int Id) {
            this.Id = Id;
        }
    }

    /**
     * Builds both paints from the current stroke widths and colour, so it has to run after the
     * attributes are read. fillPaint's white is overridden by the gradient shader once onMeasure
     * calls updateShader; onDraw sets circlePaint's style and colour again on every frame.
     */
    private void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(lineStrokeWidth);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setColor(color);

        // Random starting lengths make the lines visible before the first animation cycle and
        // before setValue is called.
        for (int i = 0; i < 5; i++) {
            meteorLengths[i] = random.nextInt(250);
        }
        // accelerate_cubic needs API 21; older devices fall back to AccelerateInterpolator, whose
        // default curve is quadratic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(),
                    android.R.interpolator.accelerate_cubic);

        } else {
            interpolator = new AccelerateInterpolator();
        }
    }

    public final void start() {
        // Calling stop first removes any queued updateTask, so a restart begins a fresh loop at
        // once.
        stop();
        if (handler != null && !running) {
            running = true;
            handler.post(updateTask);
        }
    }

    public final void stop() {
        if (handler != null && running && updateTask != null) {
            running = false;
            // Removing the callback ends the loop, but length animators that are already running
            // still finish.
            handler.removeCallbacks(updateTask);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The circle fits the shorter side with its ring inside the view: half that side minus
        // half the ring width, e.g. a 500 x 100 view with a 6 px ring gives 50 - 3 = 47. The
        // halving is integer division, so an odd side of 101 also gives 47.
        if (width > height) {
            radius = (height / 2) - (circleStrokeWidth / 2);
        } else {
            radius = (width / 2) - (circleStrokeWidth / 2);
        }
        // The gradient spans the whole view, so the shader is rebuilt whenever the size may have
        // changed.
        updateShader();
        invalidate();
    }

    /**
     * The gradient runs diagonally across the view from color to gradientColor: TOP and LEFT go
     * top-left to bottom-right, BOTTOM goes bottom-left to top-right, and RIGHT goes top-right to
     * bottom-left, clamping beyond the ends.
     */
    private Shader getShader() {
        switch (position) {
            case TOP:
                return new LinearGradient(0, 0, width, height,
                        color, gradientColor, Shader.TileMode.CLAMP);
            case BOTTOM:
                return new LinearGradient(0, height, width, 0,
                        color, gradientColor, Shader.TileMode.CLAMP);
            case RIGHT:
                return new LinearGradient(width, 0, 0, height,
                        color, gradientColor, Shader.TileMode.CLAMP);
            case LEFT:
                return new LinearGradient(0, 0, width, height,
                        color, gradientColor, Shader.TileMode.CLAMP);
        }

        throw new IllegalArgumentException("Position wrong");
    }

    public void setColor(int color) {
        // Rebuilds the shader but does not invalidate, so the new colour appears at the next
        // redraw.
        this.color = color;
        updateShader();
    }

    public void setGradientColor(int color) {
        this.gradientColor = color;
        updateShader();
    }

    /**
     * Both colour and gradient colour blend toward targetColor, so the gradient flattens to a
     * single colour. Each frame updates the shader and redraws.
     */
    public final void animateColor(final int targetColor) {
        final HsvColorBlender blender = new HsvColorBlender(color, targetColor);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1f);
        colorAnimator.setDuration(colorAnimationTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = blender.blend(animation.getAnimatedFraction());
                // Both ends take the same blended value on each frame, so the gradient end follows
                // the same path as the main colour.
                gradientColor = blender.blend(animation.getAnimatedFraction());
                updateShader();
                invalidate();
            }
        });
        colorAnimator.start();
    }

    /**
     * Applies only to later animateColor calls.
     */
    public void setColorAnimationTime(int colorAnimationTime) {
        this.colorAnimationTime = colorAnimationTime;
    }

    private void updateShader() {
        // Keeps the shader field and fillPaint in step; this needs fillPaint, so it must not run
        // before init.
        shader = getShader();
        fillPaint.setShader(shader);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setValue(int value) {

        // Ignored until the view is measured, because the band depends on the view size and the
        // radius.
        if (height == 0 || width == 0)
            return;

        if (value < 0) {
            value = 0;
        }

        if (value > maxValue) {
            value = maxValue;
        }
        percent = (value * 100) / maxValue;
        // Higher values give shorter cycles, from 200 ms at 0 down to 100 ms at maxValue.
        animationDuration = 200 - (value * 100) / maxValue;
        // Lines may reach 80% of the longer side. E.g. a 500 x 100 view with radius 47 and value
        // 50 of 100 gives trackLength 400, padding 94 and range 50 * 306 / 100 = 153, so targets
        // fall in 94..246 px and animationDuration is 150 ms. At value 0, range is 0 and the lines
        // stop getting new targets.
        trackLength = width > height ? width : height;
        trackLength = (int) (trackLength * 0.8f);

        padding = ((int) (radius * 2f));

        range = (value * (trackLength - padding)) / maxValue;
    }
}
