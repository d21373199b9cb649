/*
 * Page whose background is decoded from an InitialImageFile to fit a view, with the page's edits
 * drawn on top. getNotepadPaintElements puts that background first and then the visible history
 * events, and getInitialBackground hands the same background to the inherited save. Both see null
 * until loadInitialBackground has decoded an image. savePreview makes a centered thumbnail of the
 * source image alone, ignoring edits, and stores it through the initial-preview route.
 */
package com.zalnovia.pennote.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.zalnovia.pennote.model.bookfile.InitialImageFile;
import com.zalnovia.pennote.screens.notepad.ScaleUtil;
import com.zalnovia.pennote.screens.notepad.storage.StorageContainer;
import com.zalnovia.pennote.screens.notepad.storage.StorageUtil;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class InitialNotebookPage extends ImagesNotebookPage {
    private static final String LOG_TAG = InitialNotebookPage.class.getName();

    /**
     * Set only by loadInitialBackground; stays null until a decode succeeds.
     */
    private NotepadInitialBackground initialBackground;
    private InitialImageFile initialImageFile;

    public InitialNotebookPage(Context context, Notebook notebook, int pageNumber, InitialImageFile initialImageFile) {
        super(context, notebook, pageNumber);
        this.initialImageFile = initialImageFile;
    }

    @Override
    public List<NotepadPaintElement> getNotepadPaintElements() {
        // A new list is built on each call, so callers can change it without touching the history.
        final List<NotepadPaintElement> resultList = new ArrayList<NotepadPaintElement>();

        if (initialBackground != null) {
            resultList.add(initialBackground);
        }
        resultList.addAll(getEventHistory().getCurrentEventList());

        return resultList;
    }

    @Override
    protected NotepadInitialBackground getInitialBackground() {
        return initialBackground;
    }

    /**
     * Decodes to the view's measured width and height, so the view should already be measured. If
     * decoding gives null, the previous background is kept.
     */
    public void loadInitialBackground(View view) {
        if (initialImageFile != null) {
            Log.d(LOG_TAG, "decodeFixedBitmap");
            final Bitmap bitmap = ScaleUtil.decodeBitmapForFillView(view.getContext(), initialImageFile,
                    view.getMeasuredWidth(), view.getMeasuredHeight());
            if (bitmap != null) {
                initialBackground = new NotepadInitialBackground(bitmap);
            }
        }
    }

    @Override
    public void savePreview(Context context) {
        Log.d(LOG_TAG, "[savePreview]: started.");

        if (initialImageFile == null) {
            Log.d(LOG_TAG, "[savePreview]: initialImageFile is NULL.");
            return;
        }

        // A third of the display in each direction, as in the parent's preview.
        final int thumbnailWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.33f);
        final int thumbnailHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.33f);

        final Bitmap orgBitmap = ScaleUtil.decodeBitmapForFillView(context, initialImageFile,
                thumbnailWidth, thumbnailHeight);
        // As in loadInitialBackground, an image that can't be decoded keeps the previous preview.
        if (orgBitmap == null) {
            return;
        }
        final Bitmap previewBitMap = LIDBitmapFactory.alloc(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_4444);

        // center the decoded image inside the preview
        final Canvas canvas = new Canvas(previewBitMap);
        // Centering uses half the size difference; for example, a 300 wide image in a 356 wide
        // thumbnail sits at x 28, and a larger image gets a negative offset so both edges are cut
        // off.
        canvas.drawBitmap(orgBitmap, (thumbnailWidth - orgBitmap.getWidth()) >> 1,
                (thumbnailHeight - orgBitmap.getHeight()) >> 1, null);

        // The decoded source is freed as soon as it is drawn, because only the thumbnail is
        // stored.
        LIDBitmapFactory.free(orgBitmap);
        final StorageContainer container = new StorageContainer();
        container.setInitialBackground(new NotepadInitialBackground(previewBitMap));

        StorageUtil.saveInitialPreview(getContext(), getNotebook(), this, container);

        LIDBitmapFactory.free(previewBitMap);

        Log.d(LOG_TAG, "[savePreview]: finished.");
    }
}
