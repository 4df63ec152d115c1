/*
 * Shows a floating badge that the user can tap, drag to one of six edge slots, or drop on a delete
 * target, as one shared singleton instance. attach must run first: it waits for the container's
 * first layout, derives the badge, count and delete sizes and the anchor slots from the measured
 * size, and then buildViews adds the views. onTouch runs each gesture: a short tap fires
 * initCallback; a long press or a long drag shrinks the badge and raises the delete icon and
 * gradient; release either snaps to the nearest slot or disables the feature. The chosen slot
 * index is saved in AppPreferences, and show, slideIn, slideOut and cancelDelete all read it back.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.animation.ViewSizeAnimator;
import meteor.test.and.grade.internet.connection.speed.callback.ActionCallback;
import meteor.test.and.grade.internet.connection.speed.callback.DoneCallback;
import meteor.test.and.grade.internet.connection.speed.callback.InitCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ResetCallback;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.DirectionUtils;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class BadgeDragController implements View.OnTouchListener
{
    /**
     * Stays 0 until the first global layout is measured; while both sizes are 0, attach waits for
     * layout instead of building at once.
     */
    int containerHeight = 0;
    ViewSizeAnimator bubbleScaler;
    ViewMoveAnimator animator;
    ViewGroup container;
    /**
     * Called once buildViews has finished; reset clears it.
     */
    private DoneCallback readyListener;
    /**
     * A separate animator for the hop in show, so cancelling a hop leaves the drag and snap
     * animations alone.
     */
    private ViewMoveAnimator cancelAnimator;
    /**
     * Index into anchorPoints: 0 to 2 are the left-edge slots and 3 to 5 the right-edge slots.
     */
    private int currentIndex = 0;
    /**
     * Tension 2 makes snap moves pass slightly beyond the slot and then settle back.
     */
    Interpolator overshoot = new OvershootInterpolator(2);
    /**
     * While true, onTouch ignores every event; cancelDelete clears it.
     */
    boolean disabled = false;
    /**
     * Raw screen coordinates of the press, checked against the 100 px movement threshold.
     */
    private float downX = 0;
    private float downY = 0;
    private float rawX = 0;
    private float rawY = 0;
    private long downTime = 0;
    private long dragTime = 0;
    /**
     * Set once a gesture enters drag mode (badge shrunk, delete icon raised); show does nothing
     * while it is set.
     */
    private boolean deleting = false;

    private BadgeDragController()
    {

    }

    private static BadgeDragController instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static BadgeDragController getInstance()
    {
        if (instance == null) {
            instance = new BadgeDragController();
        }

        return instance;
    }

    /**
     * Removes the views from the old container only while the badge is still attached, then drops
     * the references so buildViews starts fresh.
     */
    private void reset()
    {
        disabled = false;
        deleting = false;

        if (container != null && badgeLayout != null && (ViewGroup)badgeLayout.getParent() != null) {
            container.removeView(badgeLayout);
            container.removeView(deleteIcon);
            container.removeView(gradientView);
        }

        container = null;
        badgeLayout = null;
        readyListener = null;
    }

    /**
     * Attaching the same container again only refreshes it: it collapses a pending delete and
     * swaps the icon. A new container rebuilds everything.
     */
    public final void attach(ViewGroup container)
    {
        if (container == null) {
            return;
        }

        Context context = Application.getAppContext();

        if (context == null) {
            return;
        }

        if (this.container == container) {
            if (!AppPreferences.getInstance().isMonsterEnabled()) {
                return;
            }

            // Besides resetting the badge, this shrinks the delete icon back from badgeSize to
            // deleteSize before sliding it below the bottom edge.
            if (deleting && !MonsterDialog.getInstance().isShown()) {
                cancelDelete();
                if (animator != null && deleteIcon != null && gradientView != null) {
                    animator.moveTo(gradientView, 0, containerHeight, 0, 130);
                    bubbleScaler.animateSize(deleteIcon, deleteSize, 130, new ActionCallback() {
                        @Override
                        public final void run() {
                            animator.moveTo(deleteIcon, deleteIcon.getX(), containerHeight, 0, 130);
                        }
                    });
                }
            }

            if (badgeButton != null) {
                badgeButton.setImageResource(ViewUtils.getMonsterIcon());
            }

            return;
        }

        reset();
        readyListener = null;
        ready = false;
        this.container = container;
        vibrator = (android.os.Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        bubbleScaler = new ViewSizeAnimator(context);
        animator = new ViewMoveAnimator(context);

        // The sizes are measured only once; later containers reuse those cached values and build
        // their views straight away.
        if (containerHeight == 0 && containerWidth == 0) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Removes the listener first so the views are built once; otherwise every
                    // later layout pass would add another set.
                    BadgeDragController.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    containerWidth = BadgeDragController.this.container.getMeasuredWidth();
                    containerHeight = BadgeDragController.this.container.getMeasuredHeight();
                    // Example: a 1080 px wide container gives 216, which stays unless 80 dp
                    // converts to fewer pixels; deleteSize is then 123, countSize 54 and
                    // countTextSize 13.
                    badgeSize = containerWidth / 5;

                    int max = ViewUtils.dpToPixels(BadgeDragController.this.container.getContext(), 80);

                    if (badgeSize > max) {
                        badgeSize = max;
                    }

                    double dsize = badgeSize;
                    Double.isNaN(dsize);
                    deleteSize = (int)(dsize / 1.75);
                    countSize = badgeSize / 4;
                    countTextSize = countSize / 4;
                    // Three slots along the left edge, three along the right edge.
                    anchorPoints = new PointF[] {
                        new PointF(-badgeSize * 0.25F, containerHeight / 4),
                        new PointF(-badgeSize * 0.25F, containerHeight / 4 * 2),
                        new PointF(-badgeSize * 0.25F, containerHeight / 4 * 3),
                        new PointF(containerWidth - badgeSize * 0.75F, containerHeight / 4),
                        new PointF(containerWidth - badgeSize * 0.75F, containerHeight / 4 * 2),
                        new PointF(containerWidth - badgeSize * 0.75F, containerHeight / 4 * 3)
                    };
                    BadgeDragController.this.buildViews(context);
                }
            });
        } else {
            buildViews(context);
        }
    }

    private void buildViews(Context context)
    {
        // Restores the saved slot; a stored value outside 0..5, such as -1 or 6, falls back to 0
        // and is saved.
        currentIndex = AppPreferences.getInstance().getMonsterPosition();

        if (currentIndex < 0 || currentIndex > anchorPoints.length - 1) {
            currentIndex = 0;
            AppPreferences.getInstance().setMonsterPosition(currentIndex);
        }

        badgeLayout = new RelativeLayout(context);
        badgeLayout.setX(anchorPoints[currentIndex].x);
        badgeLayout.setY(anchorPoints[currentIndex].y);
        badgeButton = new ImageButton(context);
        badgeButton.setBackgroundColor(0);
        badgeButton.setImageResource(ViewUtils.getMonsterIcon());
        badgeButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        ((RelativeLayout)badgeLayout).addView(badgeButton);
        // Layout params exist only after addView, so each child is added before it is sized.
        ViewGroup.LayoutParams l = badgeButton.getLayoutParams();
        l.width = l.height = badgeSize;
        badgeButton.setLayoutParams(l);
        DirectionUtils.setMargins(badgeButton, 0, 0, 0, 0);
        badgeButton.setX(0);
        badgeButton.setY(0);

        badgeCount = new TextView(context);
        // 4 is View.INVISIBLE: the count stays hidden until show is called.
        badgeCount.setVisibility(4);
        badgeCount.setText("1");
        // 17 is Gravity.CENTER, and the -1 passed to setTextColor below is opaque white.
        badgeCount.setGravity(17);
        badgeCount.setBackgroundResource(R.drawable.circle_badge_monster);
        ((RelativeLayout)badgeLayout).addView(badgeCount);
        l = badgeCount.getLayoutParams();
        l.width = l.height = countSize;
        badgeCount.setLayoutParams(l);
        badgeCount.setTextSize(countTextSize);
        badgeCount.setTextColor(-1);
        DirectionUtils.setMargins(badgeCount, 0, 0, 0, 0);

        // Right-edge slots (index 3 to 5) put the count in the left corner, facing inward;
        // left-edge slots put it at badgeSize - countSize, e.g. 216 - 54 = 162.
        if (currentIndex > anchorPoints.length / 2 - 1) {
            badgeCount.setX(0);
        } else {
            badgeCount.setX(badgeSize - countSize);
        }

        badgeCount.setY(badgeSize - countSize);
        // The full-size gradient is parked at y = containerHeight, just below the visible area,
        // and slides up while dragging.
        gradientView = new View(context);
        gradientView.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
        container.addView(gradientView);
        l = gradientView.getLayoutParams();
        l.width = containerWidth;
        l.height = containerHeight;
        gradientView.setLayoutParams(l);
        gradientView.setX(0);
        gradientView.setY(containerHeight);
        // Adding order sets drawing order: gradient at the back, then the badge, with the delete
        // icon on top.
        container.addView(badgeLayout);
        deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.delete);
        container.addView(deleteIcon);
        l = deleteIcon.getLayoutParams();
        l.width = l.height = deleteSize;
        deleteIcon.setLayoutParams(l);
        // Centres the icon horizontally: 1080 / 2 - 123 / 2 = 479.
        deleteIcon.setX(containerWidth / 2 - deleteSize / 2);
        deleteIcon.setY(containerHeight);
        setInteractive(true);

        // 8 is View.GONE and 0 is View.VISIBLE.
        if (!AppPreferences.getInstance().isMonsterEnabled()) {
            badgeLayout.setVisibility(8);
        } else {
            badgeLayout.setVisibility(0);
        }

        // Lets setReadyListener call a listener at once when it is registered after the build.
        ready = true;

        if (readyListener != null) {
            readyListener.onDone();
        }
    }

    private Vibrator vibrator;
    private int badgeSize = 0;
    ImageView deleteIcon;
    private ImageView badgeButton;
    ViewGroup badgeLayout;
    private TextView badgeCount;
    private int countSize = 0;
    private int countTextSize = 0;
    private int containerWidth = 0;
    private int deleteSize = 0;
    /**
     * These flags track the delete zone within one gesture. inDeleteZone means the finger is over
     * the enlarged target. canEnterDelete stays false while the icon shrinks back, so the grow and
     * shrink animations never compete. leftDeleteZone makes the shrink run once per exit.
     */
    private boolean inDeleteZone = false;
    private boolean canSnapBack = true;
    private boolean canEnterDelete = true;
    private boolean leftDeleteZone = true;
    View gradientView;
    private PointF[] anchorPoints;

    /**
     * Puts the same listener on the layout and both children, so a touch on any part of the badge
     * drives the drag; show passes false to block touches during its hop.
     */
    private void setInteractive(boolean interactive)
    {
        if (badgeLayout == null) {
            return;
        }

        badgeLayout.setClickable(interactive);
        badgeLayout.setOnTouchListener(interactive ? this : null);
        badgeButton.setOnTouchListener(interactive ? this : null);
        badgeCount.setOnTouchListener(interactive ? this : null);
    }
    public boolean ready = false;

    /**
     * Runs the listener at once if the views are already built; otherwise buildViews calls it.
     */
    public final void setReadyListener(DoneCallback readyListener)
    {
        this.readyListener = readyListener;

        if (ready && this.readyListener != null) {
            this.readyListener.onDone();
        }
    }
    /**
     * Called when a release counts as a tap.
     */
    public InitCallback initCallback;

    /**
     * Grows or shrinks the badge to the given size, then moves it to the point; a null point
     * leaves the badge where it is.
     */
    public final void movableBadge(PointF target, float size)
    {
        // Returns without resizing when target is null or no views have been built.
        if (target == null || badgeLayout == null)
        {
            return;
        }
        // Once the resize ends, MoveBadgeCallback moves the badge to target with the overshoot
        // interpolator.
        bubbleScaler.animateSize(badgeLayout, size, 100, new MoveBadgeCallback(this, target));
    }

    @Override
    public final boolean onTouch(final View view, MotionEvent motionEvent)
    {
        if (disabled) {
            return false;
        }

        // Action 0 is DOWN, 1 is UP and 2 is MOVE; any other action falls through to return false.
        switch (motionEvent.getAction()) {
            // Resets every per-gesture flag and records the press time and position.
            case 0:
                inDeleteZone = false;
                canSnapBack = true;
                canEnterDelete = true;
                leftDeleteZone = true;
                deleting = false;
                downTime = System.currentTimeMillis();
                dragTime = 0;
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                break;
            case 1:
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                dragTime = System.currentTimeMillis() - downTime;
                // A tap means: released inside the badge bounds, moved less than 100 px on each
                // axis, within 1000 ms. Example: a badge at (-54, 540) with size 216, released at
                // (50, 600) 20 px from the press after 300 ms, counts as a tap.
                boolean calledInit = rawX >= badgeLayout.getX() && rawX <= badgeLayout.getX() + badgeSize && rawY >= badgeLayout.getY() && rawY <= badgeLayout.getY() + badgeSize && Math.abs(rawX - downX) < 100.0F && Math.abs(rawY - downY) < 100.0F && dragTime < 1000;

                if (calledInit) {
                    hideCount();
                    if (initCallback != null) {
                        initCallback.init();
                    }
                } else {
                    // Any other release slides the delete icon and the gradient back below the
                    // bottom edge.
                    animator.moveTo(deleteIcon, deleteIcon.getX(), containerHeight, 0, 130);
                    animator.moveTo(gradientView, 0, containerHeight, 0, 130);

                    // The icon is badgeSize wide only after its grow animation has finished, so
                    // this is a drop on the target. The feature is disabled, the badge sinks off
                    // screen, and then the container's context is reset if it implements
                    // ResetCallback.
                    if (deleteIcon.getWidth() == badgeSize) {
                        AppPreferences.getInstance().setMonsterEnabled(false);
                        animator.moveTo(badgeLayout, deleteIcon.getX(), containerHeight, 130, new ActionCallback() {
                            @Override
                            public final void run() {
                                if (container.getContext() instanceof ResetCallback) {
                                    ((ResetCallback)container.getContext()).reset();
                                }
                            }
                        });
                    } else {
                        // Restores the count and badge sizes, then snaps the badge once the resize
                        // ends.
                        bubbleScaler.animateSize(badgeCount, countSize);
                        bubbleScaler.animateSize(badgeLayout, badgeSize, 100, new ActionCallback() {
                            @Override
                            public final void run() {
                                float distance;

                                // Snap to the nearest anchor point.
                                float minDistance = containerHeight * containerWidth;
                                // minDistance starts at width times height, a bound larger than
                                // any in-container distance. The strict < keeps the lower index on
                                // a tie.
                                int closest = 0;

                                // Compares the badge's top-left corner with each slot. Example: in
                                // a 1080x2000 container, a badge at (900, 1000) is 18 px from slot
                                // 4 at (918, 1000).
                                for (int i = 0; i < anchorPoints.length; i++) {
                                    float horizontalDistance = anchorPoints[i].x - badgeLayout.getX();
                                    float verticalDistance = anchorPoints[i].y - badgeLayout.getY();
                                    distance = (float)Math.sqrt(horizontalDistance * horizontalDistance + verticalDistance * verticalDistance);

                                    if (distance < minDistance) {
                                        closest = i;
                                        minDistance = distance;
                                    }
                                }

                                // Moves the count to the inner corner only when the badge has
                                // changed sides.
                                if (closest >= anchorPoints.length / 2) {
                                    if (badgeCount.getX() != 0.0F) {
                                        animator.moveTo(badgeCount, 0, badgeCount.getY(), 0, 300);
                                    }
                                } else if (badgeCount.getX() == 0.0F) {
                                    animator.moveTo(badgeCount, badgeSize - countSize, badgeCount.getY(), 0, 300);
                                }

                                currentIndex = closest;
                                // Saves the slot so buildViews and slideIn restore it later.
                                AppPreferences.getInstance().setMonsterPosition(currentIndex);
                                animator.moveTo(badgeLayout, anchorPoints[closest].x, anchorPoints[closest].y, 0, 300, null, overshoot);
                                deleting = false;
                            }
                        });
                    }
                }

                downTime = 0;
                dragTime = 0;
                break;
            case 2:
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();

                // Drag mode starts once the gesture is already deleting, held over 1000 ms, or
                // moved 100 px on either axis; the hold test is only checked when a move event
                // arrives.
                if (deleting || System.currentTimeMillis() - downTime > 1000 || Math.abs(rawX - downX) >= 100.0F || Math.abs(rawY - downY) >= 100.0F) {
                    // On first entry: shrink the badge to 1/1.2 of its size (216 to 180), the
                    // count to a fifth, vibrate for 100 ms, and raise the icon to two deleteSizes
                    // above the bottom.
                    if (!deleting) {
                        bubbleScaler.animateSize(badgeLayout, badgeSize / 1.2F, 100, null);
                        bubbleScaler.animateSize(badgeCount, countSize / 5.0F, 100, null);
                        vibrator.vibrate(100);
                        deleting = true;
                        deleteIcon.setY(containerHeight);
                        animator.moveTo(deleteIcon, containerWidth / 2 - deleteSize / 2, containerHeight - deleteSize * 2, 0, 130);
                        gradientView.setY(containerHeight);
                    }

                    // The hit area is the icon widened by half a badge on each side, taking
                    // anything below the icon's top edge; it is skipped while canEnterDelete is
                    // false.
                    if (rawX > deleteIcon.getX() - badgeSize / 2 && rawX < deleteIcon.getX() + deleteIcon.getWidth() + badgeSize / 2 && rawY > deleteIcon.getY() && canEnterDelete) {
                        leftDeleteZone = false;

                        if (!inDeleteZone) {
                            vibrator.vibrate(50);
                            inDeleteZone = true;
                            canSnapBack = false;
                            // Grows the icon to badgeSize, then centres the shrunken badge inside
                            // it: (216 - 180) / 2 = 18 px inset.
                            bubbleScaler.animateSize(deleteIcon, badgeSize, 130, new ActionCallback() {
                                @Override
                                public final void run() {
                                    badgeLayout.setX(deleteIcon.getX() + (badgeSize - badgeSize / 1.2F) / 2.0F);
                                    badgeLayout.setY(deleteIcon.getY() + (badgeSize - badgeSize / 1.2F) / 2.0F);
                                    canSnapBack = true;
                                }
                            });
                        }
                    } else {
                        // Outside the zone, the badge is centred under the finger. The icon drifts
                        // by half the finger's x, e.g. (540 - 123) / 2 + 540 / 2 = 478 at rawX
                        // 540. The gradient's top sits at containerHeight - rawY, e.g. 500 at rawY
                        // 1500 in a 2000 px container.
                        canSnapBack = true;
                        badgeLayout.setX(rawX - badgeSize / 2);
                        badgeLayout.setY(rawY - badgeSize / 2);
                        deleteIcon.setX((containerWidth / 2 - deleteSize) / 2 + rawX / 2.0F);
                        deleteIcon.setY(containerHeight - deleteSize * 2 + rawY / 25.0F);
                        gradientView.setY(rawY > containerHeight ? 0 : containerHeight - rawY);

                        inDeleteZone = false;

                        // Runs only on the first move after leaving the zone: shrinks the icon and
                        // blocks re-entry until the shrink finishes.
                        if (!leftDeleteZone) {
                            leftDeleteZone = true;
                            canEnterDelete = false;
                            bubbleScaler.animateSize(deleteIcon, deleteSize, 130, new ActionCallback() {
                                @Override
                                public final void run() {
                                    canEnterDelete = true;
                                }
                            });
                        }
                    }

                    // Move events in drag mode are consumed; every other path returns false, which
                    // hands the event on to the view's own touch handling.
                    return true;
                } }


        return false;
    }

    public final void show()
    {
        // Plays a hop to flag a new item: the count shows "1", touches are blocked, and the badge
        // rises by a quarter of its height (54 px for 216) and drops back.
        if (badgeLayout == null || badgeButton == null || badgeCount == null || disabled || deleting) {
            return;
        }

        if (badgeCount.getVisibility() != 0) {
            badgeCount.setVisibility(0);
        }

        setInteractive(false);
        badgeCount.setText("1");

        // When a hop is still running, it is cancelled and the badge is reset to its slot, so
        // overlapping hops cannot leave it off position.
        if (cancelAnimator != null) {
            cancelAnimator.cancel();

            if (badgeLayout != null) {
                badgeLayout.setX(anchorPoints[currentIndex].x);
                badgeLayout.setY(anchorPoints[currentIndex].y);
            }
        }

        // Uses a new animator on each call, so cancel affects only the latest hop.
        cancelAnimator = new ViewMoveAnimator(container.getContext());
        cancelAnimator.moveTo(badgeLayout, badgeLayout.getX(), badgeLayout.getY() - badgeLayout.getHeight() / 4, 150, new ActionCallback() {
            @Override
            public final void run() {
                if (badgeLayout == null) {
                    return;
                }

                cancelAnimator.moveTo(badgeLayout, badgeLayout.getX(), badgeLayout.getY() + badgeLayout.getHeight() / 4, 0, 150, new ActionCallback() {
                    @Override
                    public final void run() {
                        // Touches come back only after the downward half of the hop ends.
                        setInteractive(true);
                    }
                }, null);
            }
        });
    }

    /**
     * Count visibility is the only state read; it is false before the views exist.
     */
    public final boolean isShowing()
    {
        if (badgeCount == null) {
            return false;
        }

        return badgeCount.getVisibility() == 0;
    }

    public final void hideCount()
    {
        if (badgeButton == null || badgeCount == null) {
            return;
        }

        if (badgeCount.getVisibility() == 0) {
            badgeCount.setVisibility(4);
        }
    }

    public final void cancelDelete()
    {
        // Acts only while disabled or deleting: hides the delete icon and gradient, restores the
        // badge size, then moves it back to its saved slot.
        if (!disabled && !deleting) {
            return;
        }

        disabled = false;
        animator.moveTo(deleteIcon, deleteIcon.getX(), containerHeight, 0, 100);
        animator.moveTo(gradientView, 0, containerHeight, 0, 100);
        deleting = false;
        bubbleScaler.animateSize(badgeLayout, badgeSize, 100, new ActionCallback() {
            @Override
            public final void run() {
                animator.moveTo(badgeLayout, anchorPoints[currentIndex].x, anchorPoints[currentIndex].y, 0, 300, null, overshoot);
            }
        });
    }

    public final void dismiss()
    {
        // slideOut runs before the preference is turned off because it returns early once the
        // feature is disabled.
        slideOut();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }

    public final void slideOut()
    {
        if (!AppPreferences.getInstance().isMonsterEnabled() || badgeLayout == null) {
            return;
        }

        // Moves the badge off the nearer side, to twice the container width to the right or left,
        // and makes it GONE when the move ends.
        animator.moveTo(badgeLayout, badgeLayout.getX() > containerWidth / 2 ? (float)(containerWidth * 2) : -containerWidth * 2, anchorPoints[currentIndex].y, 0, 0, new ActionCallback() {
            @Override
            public final void run() {
                if (badgeLayout == null) {
                    return;
                }

                badgeLayout.setVisibility(8);
            }
        }, null);
    }

    public final void slideIn()
    {
        if (!AppPreferences.getInstance().isMonsterEnabled() || badgeLayout == null) {
            return;
        }

        badgeLayout.setVisibility(0);
        // Reloads and validates the saved slot, as buildViews does.
        currentIndex = AppPreferences.getInstance().getMonsterPosition();

        if (currentIndex < 0 || currentIndex > anchorPoints.length - 1) {
            currentIndex = 0;
            AppPreferences.getInstance().setMonsterPosition(currentIndex);
        }

        // Restores the badge size, then places it at the slot; the delete icon is also reset to
        // deleteSize.
        bubbleScaler.animateSize(badgeLayout, badgeSize, 100, new ActionCallback() {
            @Override
            public final void run() {
                animator.moveTo(badgeLayout, anchorPoints[currentIndex].x, anchorPoints[currentIndex].y, 0, 0, null, null);
            }
        });
        bubbleScaler.animateSize(deleteIcon, deleteSize);
    }
}
