package com.zalnovia.pennote.screens.notepad.touch;

import android.graphics.PointF;

import com.zalnovia.pennote.model.image.AbstractImageEvent;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.model.image.ScaleEvent;
import com.zalnovia.pennote.screens.notepad.ImagesNotepadView;
import com.zalnovia.pennote.screens.notepad.OnPaintListener;
import com.zalnovia.pennote.screens.notepad.ScaleUtil;

/**
 * Resizes the chosen picture by one of the four corner handles. The opposite corner stays where
 * it is, and the angle is kept. Width and height change freely, down to ScaleUtil's minimum (or
 * the starting size, when the picture was smaller than that).
 */
public class ScalePictureDetector extends AbstractPictureActionDetector {

    public ScalePictureDetector(ImagesNotepadView view, OnPaintListener listener) {
        super(view, listener);
    }

    @Override
    protected boolean isTouched(ImageEvent.Position position, float x, float y) {
        final PointF local = toPictureFrame(position, x, y);
        final int border = getBorderWidth();
        final float right = position.getWidth() / 2f + border;
        final float bottom = position.getHeight() / 2f + border;
        return isNear(local, -right, -bottom, border) || isNear(local, right, -bottom, border)
                || isNear(local, right, bottom, border) || isNear(local, -right, bottom, border);
    }

    @Override
    protected ImageEvent.Position calculatePosition(ImageEvent.Position start, float startX,
                                                    float startY, float x, float y) {
        final PointF startLocal = toPictureFrame(start, startX, startY);
        final PointF local = toPictureFrame(start, x, y);
        // the grabbed corner, as the signs of its coordinates in the picture's frame
        final int signX = startLocal.x >= 0 ? 1 : -1;
        final int signY = startLocal.y >= 0 ? 1 : -1;

        final int width = ScaleUtil.getNotLessThan(
                Math.round(start.getWidth() + signX * (local.x - startLocal.x)),
                Math.min(start.getWidth(), ScaleUtil.MIN_WIDTH));
        final int height = ScaleUtil.getNotLessThan(
                Math.round(start.getHeight() + signY * (local.y - startLocal.y)),
                Math.min(start.getHeight(), ScaleUtil.MIN_HEIGHT));

        // The centre moves by half the growth towards the grabbed corner, in the picture's frame;
        // it is turned back to view coordinates by the picture's angle.
        final float shiftX = signX * (width - start.getWidth()) / 2f;
        final float shiftY = signY * (height - start.getHeight()) / 2f;
        final double angle = Math.toRadians(start.getRotationAngle());
        final float cos = (float) Math.cos(angle);
        final float sin = (float) Math.sin(angle);
        final float centerX = getCenterX(start) + cos * shiftX - sin * shiftY;
        final float centerY = getCenterY(start) + sin * shiftX + cos * shiftY;

        final ImageEvent.Position position = new ImageEvent.Position(
                Math.round(centerX - width / 2f), Math.round(centerY - height / 2f));
        position.setSize(width, height);
        position.setRotationAngle(start.getRotationAngle());
        return position;
    }

    @Override
    protected AbstractImageEvent createEvent(ImageEvent imageEvent) {
        return new ScaleEvent(imageEvent);
    }
}
