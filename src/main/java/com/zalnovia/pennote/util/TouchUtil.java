/*
 * Decides whether a touch lies nearer a chosen corner of a view than stored stroke points do,
 * using plain Euclidean distance from that corner in the view's pixel coordinates.
 */
package com.zalnovia.pennote.util;

import android.view.MotionEvent;
import android.view.View;

import com.zalnovia.pennote.model.PaintAction;
import com.zalnovia.pennote.screens.notepad.DrawTouchArea;

import java.util.List;

public class TouchUtil {
    public static boolean isTouchCloser(MotionEvent event, List<List<PaintAction.Point>> points, DrawTouchArea filteringArea, View parent) {
        double eventD = dist(event.getX(), event.getY(), filteringArea, parent.getWidth(), parent.getHeight());
        for(List<PaintAction.Point> list: points){
            for (PaintAction.Point p : list) {
                double d = dist(p.getTouchX(), p.getTouchY(), filteringArea, parent.getWidth(), parent.getHeight());
                // Returns true as soon as any single stored point is farther from the corner than
                // the touch; with no points at all the result is false.
                if (eventD < d) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double dist(float x1, float y1, DrawTouchArea filteringArea, int width, int height){
        float x0, y0;
        // The corner is the origin of the distance: LeftBottom is (0, height) and RightTop is
        // (width, 0); any other area value throws.
        switch (filteringArea) {
            case LeftBottom: x0 = 0; y0 = height; break;
            case LeftTop: x0 = 0; y0 = 0; break;
            case RightBottom: x0 = width; y0 = height; break;
            case RightTop: x0 = width; y0 = 0; break;
            default: throw new IllegalArgumentException("Unknown filtering area");
        }
        return Math.sqrt((x1 - x0)*(x1 - x0) + (y1 - y0)*(y1 - y0));
    }
}
