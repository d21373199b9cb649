/*
 * A horizontal scroll view paged by the children of its single LinearLayout child. It works out
 * the current page from the scroll offset, scrolls one page left or right or to the end, and moves
 * smoothly to a page's left edge. onMeasure records the width; a setPosition call made before that
 * is stored and then applied by onLayout once the pages are laid out. Scroll changes go to an
 * optional listener, and children cannot stop it from intercepting touches.
 */
package com.zalnovia.pennote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class LockingHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "LockingHorizontalScrollView";
    private ScrollChangedListener mListener;
    
    /**
     * Width of screen, essential to measure position
     */
    public int mScreenWidth = 0;

    /**
     * Width of the child widget
     */
    int mChildScreenWidth = 0;

    /**
     * Setting position requested before measuring widget
     */
    int mScheduledPosition = -1;

    public LockingHorizontalScrollView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mListener = listener;
    }

    /**
     * Ignoring the request means no child can stop this view or its parents from intercepting
     * touch events, so drags inside a page still scroll.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //intentionally ignored
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is updated whenever the measured size changes, because setPosition and
        // getPosition depend on it.
        if ((mScreenWidth == 0) || (mScreenWidth != View.MeasureSpec.getSize(widthMeasureSpec))) {
            // set screen width
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            Log.d(TAG, "Setting screen width to " + w);
            mScreenWidth = w;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The pages have their offsets now: apply a position set before measuring.
        if (mScheduledPosition >= 0) {
            int p = mScheduledPosition;
            // Clearing before the call lets setPosition schedule the page again if the width is
            // still zero.
            mScheduledPosition = -1;
            setPosition(p);
        }
    }

    /**
     * Scrolls the locked horizontal scroll view by 1 page to the left
     */
    public void scrollLeft() {
        int position = getPosition() - 1;
        if (position >= 0) {
            smoothScrollTo(position);
        }
    }

    /**
     * Scrolls the locked horizontal scroll view by 1 page to the right
     */
    public void scrollRight() {
        // No upper check is needed: the position is at most the last index, and getPageLeft maps a
        // page equal to the count to the last page's left edge.
        int position = getPosition() + 1;
        smoothScrollTo(position);
    }

    private void smoothScrollTo(int page) {
        smoothScrollTo(getPageLeft(page), 0);
    }
    
    public void scrollToEnd() {
        // The child count is one past the last index, which getPageLeft clamps to the last page.
        int lastPage = ((LinearLayout)getChildAt(0)).getChildCount();
        smoothScrollTo(lastPage);
    }

    /**
     * Computes the page position offset
     * @param page desired page
     * @return left offset of the page
     */
    private int getPageLeft(int page) {
        int left = 0;
        LinearLayout group = (LinearLayout) getChildAt(0);
        int c = group.getChildCount();
        // A page below zero or above the count gives offset 0, the start of the strip.
        if (page < 0 || page > group.getChildCount()) return 0;
        final int[] l = new int[c];
        for (int i = 0; i < c; i++) {
            l[i] = group.getChildAt(i).getLeft();
        }

        if (page >= c) {
            left = l[c - 1];
        } else left = l[page];

        return left;
    }

    /**
     * Returns current page, possible values [0..NoOfPages-1]
     */
    public int getPosition() {
        int currentPosition = 0;
        LinearLayout group = (LinearLayout) getChildAt(0);

        if ((mScreenWidth == 0) || (group == null)) {
            Log.w(TAG, "getPosition() while mScreenWidth=0");
            return 0;
        }

        int c = group.getChildCount();
        final int[] l = new int[c];
        for (int i = 0; i < c; i++) {
            l[i] = group.getChildAt(i).getLeft();
        }

        int so = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange();
        // baseline is the scrolled fraction, 0 at the start and 1 at the end, so the probe point
        // tl slides from the viewport's left edge to its right edge. Example: width 400, three
        // 400-wide pages, offset 400: baseline 400/800 = 0.5 and tl = 600, which lies in [400,
        // 800), so the page is 1.
        float baseline = ((float) so / (range - mScreenWidth));

        Log.d(TAG, "Offset: " + so + " Computed baseline: " + baseline);

        int tl = so + (int) (mScreenWidth * baseline);

        if (c == 0 || tl < l[0]) return currentPosition;

        boolean found = false;

        for (int i = 0; i < group.getChildCount() - 1; i++) {
            if ((tl < l[i + 1]) && (tl >= l[i])) {
                found = true;
                break;
            }
            currentPosition++;
        }
        // A probe at or past the last page's left edge, e.g. tl = 1200 at the end of the example
        // above, selects the last page.
        if (!found) currentPosition = group.getChildCount() - 1;

        return currentPosition;
    }

    /**
     * Sets the desired position
     *
     * @param p position
     */
    public void setPosition(final int p) {
        Log.d(TAG, "setPosition p=" + p + " w=" + mScreenWidth);
        // Only the latest position requested before measuring is kept.
        if (mScreenWidth == 0) {
            mScheduledPosition = p;
        } else {
            Log.d(TAG, "scrolling to: " + p + "*" + mScreenWidth);
            smoothScrollTo(getPageLeft(p), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
