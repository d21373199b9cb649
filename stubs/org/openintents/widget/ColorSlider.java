/*
 * Small stand-in for the OpenIntents colour picker widgets library, written for this project.
 */
package org.openintents.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gradient bar between two colours. Touching it reports the colour under the finger through
 * onColorChanged. The bar runs from left to right, or from top to bottom when the view is taller
 * than wide; the first colour is at the left or top end.
 */
public class ColorSlider extends View {

    /**
     * Thickness, in dp, of the bar when the layout leaves it open.
     */
    private static final int DEFAULT_THICKNESS_DP = 32;
    /**
     * Length, in dp, of the bar when the layout leaves it open.
     */
    private static final int DEFAULT_LENGTH_DP = 200;

    private final Paint gradientPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnColorChangedListener listener;
    private int startColor = Color.BLACK;
    private int endColor = Color.WHITE;
    /**
     * Marker position along the bar, 0 at the first colour and 1 at the second.
     */
    private float position = 0f;

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the colours at the two ends. The listener is not told.
     */
    public void setColors(int color1, int color2) {
        startColor = color1;
        endColor = color2;
        updateShader();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (DEFAULT_LENGTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_THICKNESS_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);

        // The marker is a line across the bar, drawn in the colour opposite to the one under it.
        int under = colorAt(position);
        markerPaint.setColor(Color.rgb(255 - Color.red(under), 255 - Color.green(under),
            255 - Color.blue(under)));
        if (isVertical()) {
            float y = position * getHeight();
            canvas.drawLine(0, y, getWidth(), y, markerPaint);
        } else {
            float x = position * getWidth();
            canvas.drawLine(x, 0, x, getHeight(), markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float length = isVertical() ? getHeight() : getWidth();
                float along = isVertical() ? event.getY() : event.getX();
                if (length <= 0) {
                    return true;
                }
                position = Math.max(0f, Math.min(1f, along / length));
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(this, colorAt(position));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    private void updateShader() {
        float endX = isVertical() ? 0 : getWidth();
        float endY = isVertical() ? getHeight() : 0;
        gradientPaint.setShader(new LinearGradient(0, 0, endX, endY, startColor, endColor,
            Shader.TileMode.CLAMP));
    }

    /**
     * Each channel is mixed linearly, e.g. halfway between white and pure red is (255, 128, 128).
     */
    private int colorAt(float fraction) {
        return Color.argb(
            mix(Color.alpha(startColor), Color.alpha(endColor), fraction),
            mix(Color.red(startColor), Color.red(endColor), fraction),
            mix(Color.green(startColor), Color.green(endColor), fraction),
            mix(Color.blue(startColor), Color.blue(endColor), fraction));
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
