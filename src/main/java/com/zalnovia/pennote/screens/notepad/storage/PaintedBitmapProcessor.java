/*
 * Persists a page's painted-strokes bitmap as a full-size PNG and restores it into the container.
 * load replaces the container's painted bitmap only when the file exists and decodes.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.util.StreamUtil;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PaintedBitmapProcessor extends AbstractProcessor {
    private static final String LOG_TAG = PaintedBitmapProcessor.class.getName();
    private static final String FILE_PREFIX = "painted_";

    @Override
    protected String getFilePrefix() {
        return FILE_PREFIX;
    }

    @Override
    public void save(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, final StorageContainer container) {
        // Without strokes nothing is written, and any earlier file stays in place.
        if (container.getPaintedBitmap() != null) {
            final File destinationFile = getDestinationFile(context, notebook,
                    page);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(destinationFile);
                // Written at its own size, with no scaling and no other layers.
                container.getPaintedBitmap().compress(Bitmap.CompressFormat.PNG, 100,
                        outputStream);
            } catch (final FileNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } finally {
                StreamUtil.close(outputStream);
            }
        }
    }

    @Override
    public void load(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, final StorageContainer container) {
        final File destinationFile = getDestinationFile(context, notebook,
                page);
        if (destinationFile.exists()) {
            final Bitmap tempBitmap = BitmapFactory.decodeFile(destinationFile
                    .toString());
            if (tempBitmap != null) {
                // BitmapFactory returns an immutable bitmap by default. Copying it into a bitmap
                // from createBitmap, which is mutable, lets strokes be drawn on it; the decoded
                // original is recycled right after.
                final Bitmap bitmapResult = Bitmap.createBitmap(
                        tempBitmap.getWidth(), tempBitmap.getHeight(),
                        tempBitmap.getConfig());
                final Canvas canvas = new Canvas(bitmapResult);
                canvas.drawBitmap(tempBitmap, 0, 0, null);
                tempBitmap.recycle();
                LIDBitmapFactory.trackAlloc(bitmapResult);
                // The previous painted bitmap is released through LIDBitmapFactory.free before the
                // reference is replaced.
                if (container.getPaintedBitmap() != null) {
                    LIDBitmapFactory.free(container.getPaintedBitmap());
                }
                container.setPaintedBitmap(bitmapResult);
            }
        }
    }

}
