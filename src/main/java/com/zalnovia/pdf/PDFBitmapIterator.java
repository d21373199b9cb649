/*
 * Yields page bitmaps in order; recycle takes back each bitmap once the consumer has used it.
 */
package com.zalnovia.pdf;

import android.graphics.Bitmap;

import java.util.Iterator;

public interface PDFBitmapIterator extends Iterator<Bitmap> {

    interface IteratorListener {

        Bitmap getCurrentPageBitmap();
    }

    void recycle(Bitmap bitmap);
}
