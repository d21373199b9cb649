/*
 * Yields one bitmap, the listener's current page, for exporting a single page as a PDF. A null
 * listener makes the iterator empty.
 */
package com.zalnovia.pennote.screens.notepad.pdf;

import android.graphics.Bitmap;
import android.util.Log;

import com.zalnovia.pdf.PDFBitmapIterator;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

public class PDFBitmapSingleIterator implements PDFBitmapIterator {

    private static final String LOG_TAG = PDFBitmapSingleIterator.class.getName();

    private IteratorListener listener;
    private boolean hasNext = true;

    public PDFBitmapSingleIterator(IteratorListener listener){
        this.listener = listener;
    }

    @Override
    public boolean hasNext() {
        return listener != null && hasNext;
    }

    @Override
    public Bitmap next() {
        // The flag is cleared before the bitmap is fetched, so hasNext returns false after the
        // first call to next.
        hasNext = false;
        return listener.getCurrentPageBitmap();
    }

    @Override
    public void recycle(Bitmap currentBitmap) {
        // Frees the handed-back bitmap through LIDBitmapFactory.
        LIDBitmapFactory.free(currentBitmap);
    }

    @Override
    public void remove() {
        Log.e(LOG_TAG, "Remove method called that is not supported.");
        throw new RuntimeException("Remove method is not supported.");
    }
}
