/*
 * Shows one shared dialog over host.container, either centred on a dimmed backdrop or pointing at
 * a tagged anchor view. getInstance builds the views once the host is ready. show, showForAnchor
 * or the three-argument show set the title, message and extension views, and display then attaches
 * the backdrop, the dialog and the badge layout to host.container. It positions them only after
 * the next layout pass. hide detaches them and puts the host's gradient, badge and delete views
 * back, while state records whether the dialog is showing.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.DirectionUtils;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class MonsterDialog {

    /**
     * Backdrop colour used only when there is no anchor; an anchored dialog gets a
     * DialogShaderFactory drawable instead.
     */
    static final int dimColor = Color.parseColor ("#BF56688A");
    /**
     * Single shared dialog; getInstance replaces it while its views are still missing.
     */
    private static MonsterDialog instance;
    public String title = "";
    public String message = "";
    public RelativeLayout dialogView;
    public TextView titleView;
    public Button primaryButton;
    public View bottomTriangle;
    /**
     * Views added by the three-argument show, tracked so clearExtensions removes only these from
     * extensionLayout.
     */
    public ArrayList<View> extensionViews = new ArrayList<>();
    /**
     * Owner of the container, badge layout, delete icon, gradient view and ready flag that every
     * show and hide step reads.
     */
    public BadgeDragController host = BadgeDragController.getInstance();
    /**
     * Set by showForAnchor and cleared by hide; display uses it to choose anchored or centred
     * placement.
     */
    public View anchorView;
    public LinearLayout extensionLayout;
    private View anchorHighlight;
    /**
     * 4 means hidden and 0 means shown: display sets 0, hide sets 4 and returns early when it is
     * already 4, and isShown compares with 0. Because it starts at 4, a hide before any display
     * does nothing.
     */
    private int state = 4;
    private ImageView monsterImage;
    private TextView messageView;
    private Button secondaryButton;
    /**
     * Full-size layer added before the dialog, so it sits beneath the dialog and above the other
     * content of host.container.
     */
    private RelativeLayout backdrop;
    private ViewMoveAnimator animator;

    /**
     * Inflates the layout and finds its parts; the triangle and both buttons start GONE and appear
     * only through showForAnchor and configureButton.
     */
    private MonsterDialog() {

        // Leaves every view field null when the host is not ready; getInstance then builds a new
        // dialog on its next call.
        if (!host.ready) {

            return;
        }

        if (host.container == null) {

            return;
        }

        LayoutInflater inflater = LayoutInflater.from(Application.getContext());
        // Inflated with no parent so that display can add it to host.container.
        dialogView = (RelativeLayout) inflater.inflate(R.layout.monster_dialog_simple, null);
        monsterImage = (ImageView) dialogView.findViewById(R.id.ivMonster);
        titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
        messageView = (TextView) dialogView.findViewById(R.id.tvMessage);
        bottomTriangle = dialogView.findViewById(R.id.bottomTriangle);
        bottomTriangle.setVisibility(View.GONE);
        primaryButton = (Button) dialogView.findViewById(R.id.btPrimary);
        secondaryButton = (Button) dialogView.findViewById(R.id.btSecondary);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        // 8 dp converted by ViewUtils.dpToPixels, passed as the first and third margin arguments,
        // with 0 for the second and fourth.
        final int margin = ViewUtils.dpToPixels(Application.getContext(), 8);
        DirectionUtils.setMargins(dialogView, margin, 0, margin, 0);

        // prevent clicks while visible
        backdrop = new RelativeLayout(Application.getContext());
        backdrop.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        backdrop.setClickable(true);
        backdrop.setBackgroundColor(ContextCompat.getColor(Application.getContext()
                , R.color.monster_obfuscate_view_color));
        backdrop.setClickable(true);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            } // eat the click
        });

        animator = new ViewMoveAnimator(Application.getContext());
    }

    /**
     * Rebuilds the instance when an earlier constructor ran before the host was ready, so callers
     * get inflated views once the host is ready; until then the returned dialog has null views.
     */
    public static MonsterDialog getInstance() {
        if (instance == null || instance.dialogView == null) {
            instance = new MonsterDialog();
        }
        return instance;
    }

    /**
     * Extensions are cleared first, so the message must be non-empty here or display rejects the
     * call.
     */
    public void show(String title, String message) {

        if (!host.ready) {

            return;
        }

        if (!AppPreferences.getInstance().isMonsterEnabled()) {

            return;
        }

        clearExtensions();
        this.title = title;
        this.message = message;
        display();
    }

    /**
     * Wraps the single view in an array; a null view adds nothing, and then the message must be
     * non-empty.
     */
    public void show(String title, String message, View extensionView) {

        show(title, message, new View[]{extensionView});
    }

    private void show(String title, String message, View[] extensionViews) {

        if (!host.ready) {

            return;
        }

        if (!AppPreferences.getInstance().isMonsterEnabled()) {

            return;
        }

        this.title = title;
        this.message = message;
        clearExtensions();
        // Kept in the field so that clearExtensions can later remove the views added here.
        extensionLayout = (LinearLayout) dialogView.findViewById(R.id.layoutExtension);

        for (int i = 0; i <= 0; i++) {
            if (extensionViews[0] != null) {
                this.extensionViews.add(extensionViews[0]);
                extensionLayout.addView(extensionViews[0]);
            }
        }

        display();
    }

    /**
     * Does nothing until the three-argument show has looked up extensionLayout; any other children
     * of that layout stay in place.
     */
    public void clearExtensions() {
        if (extensionViews != null) {
            if (extensionLayout != null) {
                if (!extensionViews.isEmpty()) {
                    for (View v : extensionViews) {
                        extensionLayout.removeView(v);
                    }
                    extensionViews.clear();
                }
            }
        }
    }

    /**
     * Only anchors whose tag is a ButtonTag show anything, with title and message taken from the
     * tag; extensions are cleared even when the tag does not match.
     */
    public void showForAnchor(View anchor) {

        if (!host.ready) {
            // badge isn't initialized, abort
            return;
        }

        if (anchor == null) {

            return;
        }

        if (!AppPreferences.getInstance().isMonsterEnabled()) {
            return;
        }

        if (bottomTriangle == null) {
            // dialog views were never inflated, abort
            return;
        }

        clearExtensions();
        // get tagged monster for anchor
        Object tagObj = anchor.getTag();
        if (tagObj != null && tagObj instanceof ButtonTag) {
            // The pointer triangle shows only for anchored dialogs; hide sets it to GONE again
            // when it clears anchorView.
            bottomTriangle.setVisibility(View.VISIBLE);
            anchorView = anchor;
            ButtonTag tag = (ButtonTag) tagObj;
            title = tag.title;
            message = tag.message;
            display();
        }
    }

    /**
     * Validates title and message, attaches the views, then waits for one layout pass, because
     * placement needs measured sizes that are zero before layout.
     */
    public void display() {

        if (!host.ready) {

            return;
        }

        if (!AppPreferences.getInstance().isMonsterEnabled()) {

            return;
        }

        if (host.container == null) {

            return;
        }

        if (host.container.getContext() == null) {

            return;
        }

        // A null or empty title cancels the call and leaves state and views unchanged.
        if (title == null || title.isEmpty()) {

            return;
        }

        // A null message is rejected even when extension views are present.
        if (message == null || (message.isEmpty() && extensionViews.isEmpty())) {

            return;
        }

        // if there's no message + there are no view extensions, then this config is invalid
        // if there are view-extensions, then a message MAY not be present
        // if no view-extensions, then a message must be present
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        // Marked shown before the layout callback runs, so isShown is true as soon as the views
        // are attached.
        state = 0;

        // Every view must lose its old parent first, because ViewGroup.addView throws when a child
        // already has one; this also lets display run again while the dialog is shown.
        detachAll();
        titleView.setText(title);
        messageView.setText(message);
        // This order sets the stacking: backdrop lowest, then the dialog, with the badge layout on
        // top.
        host.container.addView(backdrop);
        host.container.addView(dialogView);
        host.container.addView(host.badgeLayout);
        host.container.
                getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the placement runs a single time per display, not on
                        // every later layout.
                        host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        host.container.getMeasuredWidth();
                        final int containerHeight
                                = host.container.getMeasuredHeight();
                        if (anchorView != null) {
                            PaintDrawable rectDrawable = new PaintDrawable();
                            rectDrawable.setShape(new RectShape());
                            rectDrawable.setShaderFactory(new DialogShaderFactory(MonsterDialog.this));
                            backdrop.setBackground(rectDrawable);
                            // A transparent view the size of the anchor, placed at the anchor's
                            // screen location and added last, so it sits above the backdrop and
                            // takes taps where the anchor is.
                            anchorHighlight = new View(Application.getContext());
                            LinearLayout.LayoutParams params
                                    = new LinearLayout.LayoutParams(
                                    anchorView.getWidth()
                                    , anchorView.getHeight());
                            anchorHighlight.setLayoutParams(params);
                            anchorHighlight.setBackgroundColor(Color.TRANSPARENT);
                            int xy[] = ViewUtils.getScreenLocation(anchorView);
                            anchorHighlight.setX(xy[0]);
                            anchorHighlight.setY(xy[1]);

                            // forward clicks on the highlight to the anchor
                            anchorHighlight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (anchorView != null) {
                                        anchorView.performClick();
                                    }
                                    // Runs after the anchor's own click handler.
                                    hide();
                                }
                            });
                            host.container.addView(anchorHighlight);

                            // place dialog above the anchor, not above the top edge
                            float dialogY = xy[1] -
                                    dialogView.getHeight()
                                    - bottomTriangle.getHeight() / 4;
                            // For example, anchor y 500, dialog height 300 and triangle height 40
                            // give 500 - 300 - 10 = 190; an anchor at y 100 gives -210, which is
                            // clamped to 0.
                            dialogY = ((dialogY < 0) ? 0 : dialogY);
                            dialogView.setY(dialogY);

                            // position triangle
                            final float triangleX =
                                    dialogView.getWidth()
                                            + dialogView.getX()
                                            - dialogView.getPaddingRight()
                                            - bottomTriangle.getWidth()
                                            - ViewUtils.dpToPixels(host.container.getContext()
                                            , 10);

                            // Starts the triangle near the dialog's right inner edge. For example,
                            // width 1000, x 16, right padding 24, triangle width 40 and 10 dp of
                            // 30 px give 922, before the animation below moves it.
                            bottomTriangle.setX(triangleX);

                            // move triangle under the anchor's center
                            final int deltaX = anchorView.getWidth() / 2 - bottomTriangle.getWidth() / 2;
                            // deltaX centres the triangle on the anchor: anchor width 120 and
                            // triangle width 40 give 60 - 20 = 40, so its left edge goes to anchor
                            // x + 40 while its y stays where layout put it.
                            animator.moveTo(bottomTriangle
                                    , xy[0] + deltaX, bottomTriangle.getY(), 0, 200);
                        } else {

                            // center of screen
                            dialogView.setY((int) containerHeight / 2 - dialogView.getHeight() / 2);
                            // For example, container height 2000 and dialog height 600 put the
                            // dialog at 1000 - 300 = 700; the backdrop here is a plain dimColor
                            // fill.
                            backdrop.setBackgroundColor(dimColor);
                        }

                        // When monsterImage is missing, the width stays 0 and the centre stays
                        // null, and host.movableBadge receives them as they are.
                        float iconWidth = 0;
                        if (monsterImage != null) {
                            iconWidth = monsterImage.getWidth();
                        }

                        PointF monsterCenter = null;
                        if (monsterImage != null && dialogView != null) {
                            // Icon position in container coordinates: its offset inside the dialog
                            // plus the dialog's position, with the dialog's left padding added on
                            // x.
                            monsterCenter = new PointF(
                                    monsterImage.getX() + dialogView.getX() + dialogView.getPaddingLeft()
                                    , monsterImage.getY() + dialogView.getY());
                        }

                        host.
                                movableBadge(monsterCenter, iconWidth);
                    }
                });
    }

    /**
     * Removes v from whatever parent holds it; null views and views without a parent are skipped.
     */
    private static void detach(View v) {

        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
    }

    /**
     * Covers both the views display adds and those hide adds, so either method starts from a
     * container without them.
     */
    private void detachAll() {
        detach(backdrop);
        detach(dialogView);
        detach(host.badgeLayout);
        detach(host.deleteIcon);
        detach(host.gradientView);
        detach(anchorHighlight);
    }

    /**
     * Resets text and buttons and removes the dialog, then re-adds the host's own views and calls
     * host.cancelDelete.
     */
    public void hide() {

        if (!host.ready) {

            return;
        }

        if (state == 4) {
            return;
        }

        state = 4;
        title = "";
        message = "";
        hideButton(primaryButton);
        hideButton(secondaryButton);
        detachAll();

        if (anchorView != null) {

            anchorView = null;
            bottomTriangle.setVisibility(View.GONE);
        }

        // Re-added in this order after detachAll, so the delete icon ends up on top.
        host.container.addView(host.gradientView);
        host.container.addView(host.badgeLayout);
        host.container.addView(host.deleteIcon);
        host.cancelDelete();
    }

    /**
     * The secondary call passes an empty title, so configureButton returns at once and the
     * secondary button keeps its current state.
     */
    public void setPrimaryButton(String title, View.OnClickListener listener) {

        if (!host.ready) {

            return;
        }

        resetPrimaryStyle();
        configureButton(primaryButton, title, listener);
        configureButton(secondaryButton, "", null);
    }

    /**
     * Restores the primary button's background and enabled state; does nothing before the views
     * are inflated.
     */
    public void resetPrimaryStyle() {

        if (primaryButton == null) {

            return;
        }

        primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
        primaryButton.setEnabled(true);
    }

    public void setSecondaryButton(String title, View.OnClickListener listener) {

        if (!host.ready) {

            return;
        }

        configureButton(secondaryButton, title, listener);
    }

    /**
     * An empty title or a null button leaves the button untouched; with no listener, the button
     * gets one that only hides the dialog.
     */
    private void configureButton(Button button, String title, View.OnClickListener listener) {

        if (title == null || title.isEmpty()) {

            return;
        }

        if (button == null) {

            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setOnClickListener(listener);

        if (listener == null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hide();
                }
            });
        }
    }

    /**
     * Hides the button and drops its listener; hide calls it for both buttons on every hide that
     * gets past its state check.
     */
    private static void hideButton(Button button) {

        button.setVisibility(View.GONE);
        button.setOnClickListener(null);
    }

    /**
     * True from the moment display's checks pass until the next hide, even before layout has
     * positioned the views.
     */
    public boolean isShown() {
        return 0 == state;
    }
}
