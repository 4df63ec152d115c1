package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging by touch can be turned off; when swipeEnabled is false both touch hooks
 * report the event as unhandled, so neither swiping nor intercepting from children happens.
 */
public class CustomViewPager extends ViewPager {

    public boolean swipeEnabled = true;

    public CustomViewPager(Context paramContext) {
        super(paramContext);
    }

    public CustomViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(paramMotionEvent);
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(paramMotionEvent);
        }
        else {
            return false;
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
