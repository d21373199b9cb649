/*
 * Hands out the notebook's page bitmaps one at a time, in list order, for writing a PDF. The page
 * equal to currentPage is taken from the listener. Every other page is drawn over the notebook
 * background into a new RGB_565 bitmap, and that page's original bitmap is freed afterwards. If no
 * background is set, the page's original bitmap is returned as it is. The consumer hands each
 * bitmap back through recycle.
 */
package com.zalnovia.pennote.screens.notepad.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.zalnovia.pdf.PDFBitmapIterator;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.util.List;

public class PDFBitmapIteratorImpl implements PDFBitmapIterator {

    private static final String LOG_TAG = PDFBitmapIteratorImpl.class.getName();

    private List<NotebookPage> pages;
    /**
     * Position of the next page to hand out. It is advanced inside next.
     */
    private int index = 0;
    private ImagesNotebookPage currentPage;
    private IteratorListener listener;
    private Bitmap notebookBackground;

    public PDFBitmapIteratorImpl(List<NotebookPage> notebookPages, ImagesNotebookPage currentPage, Bitmap notebookBackground, IteratorListener listener) {
        pages = notebookPages;
        this.currentPage = currentPage;
        this.listener = listener;
        this.notebookBackground = notebookBackground;
    }

    @Override
    public boolean hasNext() {
        return pages != null && index < pages.size();
    }


    @Override
    public Bitmap next() {

        // Every page in the list must be an ImagesNotebookPage, or this cast throws
        // ClassCastException.
        ImagesNotebookPage page = (ImagesNotebookPage) pages.get(index++);
        Bitmap bitmap;
        if(currentPage != null && currentPage.equals(page)){
            bitmap = listener.getCurrentPageBitmap();
        } else {
            Bitmap original = page.getOriginalBitmap();
            if(original != null && notebookBackground != null){
                // The background is stretched over the whole page and the page is drawn on top at
                // 0,0. For example, an 800x600 background on a 1600x1200 page is scaled up by 2 in
                // each direction.
                bitmap = LIDBitmapFactory.alloc(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);

                Rect srcRect = new Rect(0, 0, notebookBackground.getWidth(), notebookBackground.getHeight());
                Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(notebookBackground, srcRect, dstRect, null);
                canvas.drawBitmap(original, 0, 0, null);

                // The original is no longer needed once it has been copied, because the new bitmap
                // is the one returned.
                LIDBitmapFactory.free(original);
            } else {
                // With no background or no original, the original itself is returned, which may be
                // null.
                bitmap = original;
            }
        }
        return bitmap;
    }

    @Override
    public void recycle(Bitmap currentBitmap) {
        // Frees the bitmap through the same factory that allocates page bitmaps.
        LIDBitmapFactory.free(currentBitmap);
    }

    @Override
    public void remove() {
        Log.e(LOG_TAG, "Remove method called that is not supported.");
        throw new RuntimeException("Remove method is not supported.");
    }
}
