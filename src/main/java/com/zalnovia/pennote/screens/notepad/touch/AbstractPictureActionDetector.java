package com.zalnovia.pennote.screens.notepad.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.image.AbstractImageEvent;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.screens.notepad.ImagesNotepadView;
import com.zalnovia.pennote.screens.notepad.OnPaintListener;
import com.zalnovia.pennote.screens.notepad.ScaleUtil;

import java.util.List;

/**
 * One kind of edit of the chosen picture. isBitmapTouched remembers the picture it hits,
 * beginEditPicture anchors the edit there, and movePicture recomputes the position from the start
 * position and the pointer's travel. The first real move puts the event of the edit into the
 * history; later moves only change that event's position, so an edit is recorded once.
 */
public abstract class AbstractPictureActionDetector {

    protected final ImagesNotepadView view;
    protected final OnPaintListener listener;

    private ImageEvent imageEvent;
    private ImageEvent.Position startPosition;
    private float startX;
    private float startY;
    private int pointerId = -1;
    private AbstractImageEvent editEvent;

    protected AbstractPictureActionDetector(ImagesNotepadView view, OnPaintListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * The last AbstractImageEvent tied to imageEvent in the list, which holds its current
     * position. The image itself is returned when nothing later changed it.
     */
    public static AbstractImageEvent getLastChildEvent(List<? extends NotepadPaintElement> events,
                                                       ImageEvent imageEvent) {
        for (int i = events.size() - 1; i >= 0; i--) {
            final NotepadPaintElement element = events.get(i);
            if (element instanceof AbstractImageEvent
                    && ((AbstractImageEvent) element).getParentEvent() == imageEvent) {
                return (AbstractImageEvent) element;
            }
        }
        return imageEvent;
    }

    /**
     * True when the action's area of the picture is under the pointer that went down. The picture
     * is then the one the next edit acts on. A picture no longer shown (its adding was undone) is
     * never touched.
     */
    public boolean isBitmapTouched(ImageEvent imageEvent, MotionEvent ev) {
        if (listener != null && !listener.getCurrentPaintElement().contains(imageEvent)) {
            return false;
        }
        final int index = ev.getActionIndex();
        final boolean touched = isTouched(getCurrentPosition(imageEvent), ev.getX(index),
                ev.getY(index));
        if (touched) {
            this.imageEvent = imageEvent;
        }
        return touched;
    }

    public void beginEditPicture(MotionEvent ev) {
        if (imageEvent == null) {
            return;
        }
        final int index = ev.getActionIndex();
        pointerId = ev.getPointerId(index);
        startX = ev.getX(index);
        startY = ev.getY(index);
        startPosition = getCurrentPosition(imageEvent);
        editEvent = null;
    }

    public void movePicture(MotionEvent ev) {
        if (imageEvent == null || startPosition == null) {
            return;
        }
        final int index = ev.findPointerIndex(pointerId);
        if (index < 0) {
            return;
        }
        final float x = ev.getX(index);
        final float y = ev.getY(index);
        if (editEvent == null && x == startX && y == startY) {
            // the pointer has not left its starting point, nothing to record yet
            return;
        }
        final ImageEvent.Position position = calculatePosition(startPosition, startX, startY, x, y);
        if (editEvent == null) {
            editEvent = createEvent(imageEvent);
            editEvent.setPosition(position);
            if (listener != null) {
                listener.onAddPaintElement(editEvent);
            }
        } else {
            editEvent.setPosition(position);
        }
        view.invalidate();
    }

    public void endMovingPicture() {
        imageEvent = null;
        startPosition = null;
        editEvent = null;
        pointerId = -1;
        view.invalidate();
    }

    /**
     * Whether the point falls in this action's area of a picture at the given position.
     */
    protected abstract boolean isTouched(ImageEvent.Position position, float x, float y);

    /**
     * Position after the pointer went from (startX, startY) to (x, y), from the position the edit
     * started with. The start position must not be changed.
     */
    protected abstract ImageEvent.Position calculatePosition(ImageEvent.Position start,
                                                             float startX, float startY,
                                                             float x, float y);

    /**
     * New, empty history event of this action for the image.
     */
    protected abstract AbstractImageEvent createEvent(ImageEvent imageEvent);

    protected ImageEvent.Position getCurrentPosition(ImageEvent imageEvent) {
        if (listener == null) {
            return imageEvent.getPosition();
        }
        return getLastChildEvent(listener.getCurrentPaintElement(), imageEvent).getPosition();
    }

    /**
     * Width of the frame drawn around the chosen picture, in pixels. The handles sit on that frame.
     */
    protected int getBorderWidth() {
        return (int) ScaleUtil.calculateDensityIndependent(view.getContext(),
                ImagesNotepadView.PICTURE_BORDER_WIDTH);
    }

    /**
     * The point in the picture's own frame: relative to its centre, with its rotation undone.
     */
    protected static PointF toPictureFrame(ImageEvent.Position position, float x, float y) {
        final float dx = x - getCenterX(position);
        final float dy = y - getCenterY(position);
        final double angle = Math.toRadians(position.getRotationAngle());
        final float cos = (float) Math.cos(angle);
        final float sin = (float) Math.sin(angle);
        return new PointF(cos * dx + sin * dy, -sin * dx + cos * dy);
    }

    /**
     * True when the point is within the given distance of a handle centred at (handleX, handleY)
     * of the picture's own frame.
     */
    protected static boolean isNear(PointF local, float handleX, float handleY, float distance) {
        final float dx = local.x - handleX;
        final float dy = local.y - handleY;
        return dx * dx + dy * dy <= distance * distance;
    }

    protected static float getCenterX(ImageEvent.Position position) {
        return position.getX() + position.getWidth() / 2f;
    }

    protected static float getCenterY(ImageEvent.Position position) {
        return position.getY() + position.getHeight() / 2f;
    }
}
