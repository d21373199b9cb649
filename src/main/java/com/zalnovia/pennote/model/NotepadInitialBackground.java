package com.zalnovia.pennote.model;

import android.graphics.Bitmap;

/**
 * Background picture of a page. It is painted under the history events but is not one of them,
 * so it cannot be undone.
 */
public class NotepadInitialBackground implements NotepadPaintElement {

    private final Bitmap bitmap;

    public NotepadInitialBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
