/*
 * An image view that, each time it is measured, gives an attached view its own measured width and
 * height.
 */
package com.zalnovia.pennote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MeasuredImageView extends ImageView {

    private View childView;

    public MeasuredImageView(Context context) {
        super(context);
    }

    public MeasuredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When a view is attached, its padding is read before the layout params are replaced and
        // set again afterwards, so it keeps its own padding.
        if (childView != null) {
            //noinspection ConstantConditions
            int paddingLeft = childView.getPaddingLeft();
            int paddingTop = childView.getPaddingTop();
            int paddingRight = childView.getPaddingRight();
            int paddingBottom = childView.getPaddingBottom();
            // The new FrameLayout params carry only width and height, so they replace any earlier
            // margins or gravity.
            childView.setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
            childView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}
