/*
 * Renders a page into one scaled PNG and reads it back. save creates an ARGB bitmap sized to the
 * painted-strokes bitmap times bitmapScale. It draws each positioned image with its rotation, then
 * an optional centered background, then the strokes over the whole bitmap, and writes the result
 * to the inherited file name. Subclasses choose the scale and, by overriding getInitialBackground,
 * whether a background is drawn. load puts the decoded file into the container's page bitmap only.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotepadInitialBackground;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.util.StreamUtil;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class AbstractPageProcessor extends AbstractProcessor {
    private static final String LOG_TAG = AbstractPageProcessor.class.getName();
    /**
     * Applied to every coordinate and size, with the int casts truncating. For example, 0.33 on a
     * 1200x1800 painted bitmap gives a 396x594 output.
     */
    private final float bitmapScale;

    protected AbstractPageProcessor(final float bitmapScale) {
        this.bitmapScale = bitmapScale;
    }

    @Override
    public void save(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, StorageContainer container) {
        // The output size comes from the painted bitmap, so without it no file is written.
        if (container.getPaintedBitmap() != null) {
            final File destinationFile = getDestinationFile(context, notebook,
                    page);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(destinationFile);
                final Bitmap paintedBitmap = container.getPaintedBitmap();
                final Bitmap saveBitmap = Bitmap.createBitmap(
                        (int) (paintedBitmap.getWidth() * this.bitmapScale),
                        (int) (paintedBitmap.getHeight() * this.bitmapScale),
                        Bitmap.Config.ARGB_8888);
                // Paired with the LIDBitmapFactory.free call after compress.
                LIDBitmapFactory.trackAlloc(saveBitmap);
                final Canvas canvas = new Canvas(saveBitmap);
                final Paint defaultPaint = new Paint();
                defaultPaint.setAntiAlias(true);
                for (final ImageEvent imageEvent : container.getListOfImages()) {
                    // save/restore keeps each image's rotation from carrying over to the next
                    // image.
                    canvas.save();
                    final Rect srcRect = new Rect(0, 0, imageEvent.getBitmap()
                            .getWidth(), imageEvent.getBitmap().getHeight());
                    // Example: x=100, y=200, width=300, height=150 at 0.33 gives left 33, top 66,
                    // right 132, bottom (int)115.5 = 115.
                    final Rect newRect = new Rect((int) (this.bitmapScale * imageEvent
                            .getPosition().getX()), (int) (this.bitmapScale
                            * imageEvent.getPosition().getY()), (int) (this.bitmapScale
                            * (imageEvent.getPosition().getWidth() + imageEvent
                            .getPosition().getX())), (int) (this.bitmapScale
                            * (imageEvent.getPosition().getHeight() + imageEvent
                            .getPosition().getY())));
                    // Turns the image in place, by the stored angle in degrees, around the scaled
                    // center of its rectangle.
                    canvas.rotate(
                            imageEvent.getPosition().getRotationAngle(),
                            (int) (this.bitmapScale * (imageEvent.getPosition()
                                    .getX() + imageEvent.getPosition()
                                    .getWidth() / 2)),
                            (int) (this.bitmapScale * (imageEvent.getPosition()
                                    .getY() + imageEvent.getPosition()
                                    .getHeight() / 2)));
                    canvas.drawBitmap(imageEvent.getBitmap(), srcRect, newRect,
                            defaultPaint);
                    canvas.restore();
                }
                final NotepadInitialBackground initialBackground = getInitialBackground(container);
                if (initialBackground != null) {
                    final Rect srcRect = new Rect(0, 0, initialBackground.getBitmap().getWidth(), initialBackground.getBitmap().getHeight());
                    final int width = (int) (bitmapScale * initialBackground.getBitmap().getWidth());
                    final int height = (int) (bitmapScale * initialBackground.getBitmap().getHeight());
                    // center the scaled background on the page
                    final int leftGap = (saveBitmap.getWidth() - width) >> 1;
                    // Example: a 1000-wide background at 0.33 is 330 wide, so leftGap is
                    // (396-330)>>1 = 33. A background larger than the page gives a negative gap
                    // and is cropped evenly on both sides; the shift floors, so -5>>1 = -3.
                    final int topGap = (saveBitmap.getHeight() - height) >> 1;
                    final Rect destRect = new Rect(leftGap, topGap, leftGap + width, topGap + height);
                    canvas.drawBitmap(initialBackground.getBitmap(), srcRect, destRect, defaultPaint);
                }
                // Strokes are stretched from the painted bitmap's size to the output and drawn
                // last, above images and background.
                final Rect srcRect = new Rect(0, 0, paintedBitmap.getWidth(),
                        paintedBitmap.getHeight());
                final Rect newRect = new Rect(0, 0, saveBitmap.getWidth(),
                        saveBitmap.getHeight());
                canvas.drawBitmap(paintedBitmap, srcRect, newRect, defaultPaint);
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        outputStream);
                LIDBitmapFactory.free(saveBitmap);
            } catch (final FileNotFoundException e) {
                // Only a failure to open the file is caught; it is logged and nothing is written.
                Log.e(LOG_TAG, e.getMessage(), e);
            } finally {
                StreamUtil.close(outputStream);
            }
        }

    }

    /**
     * Returns null here, which skips the background layer; a subclass overrides it to supply one.
     */
    public NotepadInitialBackground getInitialBackground(StorageContainer container) {
        return null;
    }

    @Override
    public void load(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, StorageContainer container) {
        final File destinationFile = getDestinationFile(context, notebook,
                page);
        // A missing or undecodable file leaves the container's page bitmap as it was.
        if (destinationFile.exists()) {
            final Bitmap tempBitmap = BitmapFactory.decodeFile(destinationFile
                    .toString());
            if (tempBitmap != null) {
                LIDBitmapFactory.trackAlloc(tempBitmap);
                container.setPageBitmap(tempBitmap);
            }
        }

    }



}
