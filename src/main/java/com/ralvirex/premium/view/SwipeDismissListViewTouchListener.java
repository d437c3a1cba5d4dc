/*
 * Tracks one touch gesture at a time. ACTION_DOWN picks the row and starts a VelocityTracker,
 * ACTION_MOVE decides whether the gesture is a sideways swipe and slides the row, and ACTION_UP
 * weighs distance and speed to decide on dismissal. The field paused changes only if the scroll
 * listener from makeScrollListener is registered on the list. reset clears the per-gesture fields
 * at the start, end and cancel of every gesture.
 */
package com.ralvirex.premium.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a ListView row be swiped sideways to dismiss it. A row moved by more than half the list's
 * width, or flung sideways, is reported to the callbacks; any other swipe puts it back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {

        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = vc.getScaledTouchSlop();
        // Sixteen times the system's minimum fling speed. If that minimum were 50 pixels a second,
        // a fling would need 800.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Swipes are ignored while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {

        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Clears any gesture left half done, such as one whose UP never arrived, before a
                // new one starts.
                reset();
                if (paused)
                    return false;
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Touches on empty space, or on rows the callbacks refuse, leave velocityTracker
                // null, so MOVE and UP ignore the rest of the gesture.
                if (position == ListView.INVALID_POSITION || !callbacks.canDismiss(position))
                    return false;
                downPosition = position;
                // Child views are indexed from the first visible row, so the adapter position is
                // offset. getChildAt may return null, and the later steps check for that.
                downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                downX = event.getX();
                downY = event.getY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Returning false lets the list still handle the press, so taps and scrolls work
                // until a swipe is recognised.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null)
                    return false;
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                // Starts a swipe once horizontal travel exceeds slop and vertical travel is under
                // half of it. With slop 16, a move of 30 across and 10 down qualifies, because 10
                // is below 15.
                if (!swiping && Math.abs(deltaX) > slop
                        && Math.abs(event.getY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping && downView != null)
                    downView.setTranslationX(deltaX);
                return swiping;

            case MotionEvent.ACTION_UP:
                if (velocityTracker == null)
                    return false;
                boolean wasSwiping = swiping;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float dx = event.getX() - downX;
                float vx = velocityTracker.getXVelocity();
                // Dismisses on travel over half the list width, or on a fling that is fast enough,
                // more sideways than vertical and in the same direction as the travel. With width
                // 1080, a drag of 600 qualifies; so does a drag of -80 at -1200 px/s across and
                // 300 down when the threshold is 800.
                boolean dismiss = Math.abs(dx) > listView.getWidth() / 2
                        || (Math.abs(vx) >= minFlingVelocity
                            && Math.abs(velocityTracker.getYVelocity()) < Math.abs(vx)
                            && (vx < 0) == (dx < 0));
                int dismissed = downPosition;
                // reset moves the row back to translation 0 before onDismiss is called, so the
                // callbacks receive the row in place.
                reset();
                if (wasSwiping && dismiss)
                    callbacks.onDismiss(listView, new int[] { dismissed });
                // A completed swipe consumes the UP, so the list does not also treat it as a tap.
                return wasSwiping;

            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;

            default:
                return false;
        }
    }

    private void reset() {

        if (downView != null)
            downView.setTranslationX(0);
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    public interface DismissCallbacks {

        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }
}
