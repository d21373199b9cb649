/*
 * A TextView that adds nothing but the two-argument constructor that layout inflation calls.
 */
package com.zalnovia.pennote.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The notebook caption label of closed_notebook.
 */
public class CTextView extends TextView {

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
