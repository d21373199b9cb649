package com.zalnovia.pennote.screens.notepad.touch;

import android.graphics.PointF;

import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.image.AbstractImageEvent;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.model.image.MovingEvent;
import com.zalnovia.pennote.screens.notepad.ImagesNotepadView;
import com.zalnovia.pennote.screens.notepad.OnPaintListener;

import java.util.List;

/**
 * Drags the chosen picture. The whole framed area moves it; size and angle are kept.
 */
public class MovePictureDetector extends AbstractPictureActionDetector {

    public MovePictureDetector(ImagesNotepadView view, OnPaintListener listener) {
        super(view, listener);
    }

    /**
     * The topmost picture at the point, taking each picture at its current position, or null.
     *
     * @param withBorder true to count the frame drawn around a chosen picture as part of it
     */
    public ImageEvent findBitmapEvent(float x, float y, boolean withBorder) {
        if (listener == null) {
            return null;
        }
        final List<NotepadPaintElement> elements = listener.getCurrentPaintElement();
        final int border = withBorder ? getBorderWidth() : 0;
        // pictures drawn later lie on top, so the search goes from the end
        for (int i = elements.size() - 1; i >= 0; i--) {
            final NotepadPaintElement element = elements.get(i);
            if (element instanceof ImageEvent) {
                final ImageEvent imageEvent = (ImageEvent) element;
                final ImageEvent.Position position = getLastChildEvent(elements, imageEvent)
                        .getPosition();
                if (isInside(position, x, y, border)) {
                    return imageEvent;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean isTouched(ImageEvent.Position position, float x, float y) {
        return isInside(position, x, y, getBorderWidth());
    }

    @Override
    protected ImageEvent.Position calculatePosition(ImageEvent.Position start, float startX,
                                                    float startY, float x, float y) {
        final ImageEvent.Position position = new ImageEvent.Position(
                start.getX() + Math.round(x - startX), start.getY() + Math.round(y - startY));
        position.setSize(start.getWidth(), start.getHeight());
        position.setRotationAngle(start.getRotationAngle());
        return position;
    }

    @Override
    protected AbstractImageEvent createEvent(ImageEvent imageEvent) {
        return new MovingEvent(imageEvent);
    }

    private static boolean isInside(ImageEvent.Position position, float x, float y, int border) {
        final PointF local = toPictureFrame(position, x, y);
        return Math.abs(local.x) <= position.getWidth() / 2f + border
                && Math.abs(local.y) <= position.getHeight() / 2f + border;
    }
}
