/*
 * Enables left swipes on RecyclerView rows and reports the swiped adapter position to a listener.
 * While a row is being swiped, this class draws a gray background in the strip the row uncovers
 * and a white bin icon inside it, fading the row as it moves. Rows whose view type is not 0 get no
 * drawing at all.
 */
package meteor.test.and.grade.internet.connection.speed.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
  private final SwipeListener listener;
  private Drawable background;
  private Drawable deleteIcon;
  private int iconWidth;
  private int iconMargin;

  public SwipeDeleteCallback(SwipeListener listener, Context context) {
    // Rows are only swiped to the left; they are never dragged.
    super(0, ItemTouchHelper.LEFT);
    this.listener = listener;
    background = new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, R.color.gray));
    deleteIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bin);
    // SRC_ATOP tints the icon's opaque pixels white and keeps its shape.
    deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    // For example, a screen width of 1080 gives iconMargin 108 and iconWidth 216.
    iconMargin = (int) (ViewUtils.getScreenWidth() * 0.1);
    iconWidth = 2 * iconMargin;
  }

  @Override
  public final boolean isLongPressDragEnabled() {
    // Long-press dragging is disabled, which matches the drag flags of 0 passed to the superclass.
    return false;
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      RecyclerView.ViewHolder target) {
    return false;
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // The listener may receive RecyclerView.NO_POSITION (-1) when the holder has no current
    // adapter position.
    listener.onSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
      int actionState, boolean isCurrentlyActive) {

    View itemView = viewHolder.itemView;

    // Any holder whose view type is not zero gets no custom drawing and no default drawing either.
    if (viewHolder.getItemViewType() != 0) {
      return;
    }
    // 1 = swipe action state
    if (actionState == 1) {
        // dX is negative when swiping left. For example, width 1000 and dX -250 give alpha 0.75;
        // the row becomes fully transparent at a full-width swipe.
        float alpha = 1.f - Math.abs(dX) / viewHolder.itemView.getWidth();
        viewHolder.itemView.setAlpha(alpha);
        // Translation is set here by hand because this branch does not call super.onChildDraw.
        viewHolder.itemView.setTranslationX(dX);
        // The background spans from right+dX to right, which covers exactly the strip the moving
        // row has uncovered.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(),
            itemView.getBottom());
        background.draw(c);
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();
        // The icon sits iconMargin in from the row's right edge and is centred vertically.
        int xMarginStart = (itemView.getRight() - iconMargin - intrinsicWidth);
        int xMarginEnd = itemView.getRight() - iconMargin;
        int yMarginTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int yMarginBottom = yMarginTop + intrinsicHeight;
        // Until the swipe reaches iconWidth, the icon is shifted right by iconWidth+dX so it
        // slides in with the row's edge. For example, iconWidth 216 and dX -100 shift it 116 px
        // right; from -216 onward it stays fixed.
        if(dX > -iconWidth) {
          xMarginStart += iconWidth + (int) dX;
          xMarginEnd += iconWidth + (int) dX;
        }
        deleteIcon.setBounds(xMarginStart, yMarginTop, xMarginEnd, yMarginBottom);
        deleteIcon.draw(c);
    } else {
      // Idle and drag states fall back to the default ItemTouchHelper drawing.
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // super.clearView resets the translation but not the alpha set during the swipe, so alpha is
    // restored here for the recycled view.
    viewHolder.itemView.setAlpha(1.0f);
  }
}
