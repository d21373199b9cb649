package com.zalnovia.pennote.screens.notepad.touch;

import android.graphics.PointF;

import com.zalnovia.pennote.model.image.AbstractImageEvent;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.model.image.ScaleEvent;
import com.zalnovia.pennote.screens.notepad.ImagesNotepadView;
import com.zalnovia.pennote.screens.notepad.OnPaintListener;

/**
 * Turns the chosen picture about its centre by one of the handles in the middle of the frame's
 * sides. The picture turns by the angle the pointer swept around the centre. A turn is recorded
 * as a ScaleEvent whose position differs only in its angle.
 */
public class RotatePictureDetector extends AbstractPictureActionDetector {

    public RotatePictureDetector(ImagesNotepadView view, OnPaintListener listener) {
        super(view, listener);
    }

    @Override
    protected boolean isTouched(ImageEvent.Position position, float x, float y) {
        final PointF local = toPictureFrame(position, x, y);
        final int border = getBorderWidth();
        final float right = position.getWidth() / 2f + border;
        final float bottom = position.getHeight() / 2f + border;
        return isNear(local, 0, -bottom, border) || isNear(local, -right, 0, border)
                || isNear(local, right, 0, border) || isNear(local, 0, bottom, border);
    }

    @Override
    protected ImageEvent.Position calculatePosition(ImageEvent.Position start, float startX,
                                                    float startY, float x, float y) {
        final float centerX = getCenterX(start);
        final float centerY = getCenterY(start);
        // With y pointing down, a growing atan2 is a clockwise sweep, as Canvas.rotate turns.
        final double sweep = Math.atan2(y - centerY, x - centerX)
                - Math.atan2(startY - centerY, startX - centerX);

        final ImageEvent.Position position = new ImageEvent.Position(start.getX(), start.getY());
        position.setSize(start.getWidth(), start.getHeight());
        position.setRotationAngle((start.getRotationAngle() + (float) Math.toDegrees(sweep)) % 360f);
        return position;
    }

    @Override
    protected AbstractImageEvent createEvent(ImageEvent imageEvent) {
        return new ScaleEvent(imageEvent);
    }
}
