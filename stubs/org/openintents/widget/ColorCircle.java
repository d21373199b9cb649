/*
 * Small stand-in for the OpenIntents colour picker widgets library, written for this project.
 */
package org.openintents.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue wheel: a ring of fully saturated hues around a disc filled with the current colour. Touching
 * the ring takes the hue under the finger and reports it through onColorChanged; tapping the disc
 * reports the current colour through onColorPicked.
 */
public class ColorCircle extends View {

    /**
     * Default diameter, in dp, when the layout leaves the size open.
     */
    private static final int DEFAULT_SIZE_DP = 200;
    /**
     * Centre disc radius as a fraction of the wheel radius.
     */
    private static final float CENTER_RATIO = 0.4f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnColorChangedListener listener;
    private int color = Color.BLACK;
    private boolean trackingCenter = false;

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    /**
     * Shows newColor in the centre disc. The listener is not told.
     */
    public void setColor(int newColor) {
        color = newColor;
        centerPaint.setColor(newColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // The wheel is round, so the view is square on the smaller side.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = getRadius();
        // The hues go round clockwise from 3 o'clock, matching hueAt.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(getCenterX(), getCenterY(), hues, null));
        ringPaint.setStrokeWidth(radius * (1f - CENTER_RATIO) * 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius();
        float ringRadius = radius - ringPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(getCenterX(), getCenterY(), ringRadius, ringPaint);
        canvas.drawCircle(getCenterX(), getCenterY(), radius * CENTER_RATIO, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();
        boolean inCenter = Math.sqrt(dx * dx + dy * dy) <= getRadius() * CENTER_RATIO;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts on the disc is a tap to confirm; one that starts on the ring
                // drags the hue, even when the finger later crosses the disc.
                trackingCenter = inCenter;
                if (!trackingCenter) {
                    changeColor(hueAt(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!trackingCenter) {
                    changeColor(hueAt(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (trackingCenter) {
                    trackingCenter = false;
                    if (inCenter && listener != null) {
                        listener.onColorPicked(this, color);
                    }
                } else {
                    changeColor(hueAt(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                trackingCenter = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeColor(int newColor) {
        if (newColor != color) {
            setColor(newColor);
            if (listener != null) {
                listener.onColorChanged(this, newColor);
            }
        }
    }

    /**
     * Hue at the angle of (dx, dy) from the centre, clockwise from 3 o'clock on screen: straight
     * right is red (0), straight down is 90, straight left is cyan (180).
     */
    private static int hueAt(float dx, float dy) {
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360f;
        }
        return Color.HSVToColor(new float[] {angle % 360f, 1f, 1f});
    }

    private float getCenterX() {
        return getWidth() / 2f;
    }

    private float getCenterY() {
        return getHeight() / 2f;
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
