/*
 * Holds one page's in-memory state passed between processors: the painted strokes, the rendered
 * page bitmap set by page-processor loads, the inserted images and the initial background.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.graphics.Bitmap;

import com.zalnovia.pennote.model.NotepadInitialBackground;
import com.zalnovia.pennote.model.image.ImageEvent;

import java.util.ArrayList;
import java.util.List;

public class StorageContainer {
    private Bitmap paintedBitmap;
    private Bitmap pageBitmap;
    private List<ImageEvent> listOfImages = new ArrayList<>();
    private NotepadInitialBackground initialBackground;

    public Bitmap getPaintedBitmap() {
        return paintedBitmap;
    }

    public void setPaintedBitmap(Bitmap paintedBitmap) {
        this.paintedBitmap = paintedBitmap;
    }

    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    public void setPageBitmap(Bitmap pageBitmap) {
        this.pageBitmap = pageBitmap;
    }

    /**
     * Returns the live list, which has no setter. ImageProcessor.load clears and refills it in
     * place, so holders of the list see the new contents.
     */
    public List<ImageEvent> getListOfImages() {
        return listOfImages;
    }

    public NotepadInitialBackground getInitialBackground() {
        return initialBackground;
    }

    public void setInitialBackground(NotepadInitialBackground initialBackground) {
        this.initialBackground = initialBackground;
    }
}
