/*
 * One brush or eraser stroke with its color and size, recorded as lists of touch points. addPoint
 * appends to the last inner list and creates the first one when none exists.
 */
package com.zalnovia.pennote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaintAction implements NotepadEvent, Serializable {

    private EventType eventType;
    private int color;
    private int size;

    /**
     * Outer list of point runs. addPoint never starts a second run, so further runs can only be
     * added through the list returned by getPoints.
     */
    private List<List<Point>> points = new ArrayList<List<Point>>();

    public PaintAction(EventType eventType, int color, int size) {
        this.eventType = eventType;
        this.color = color;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public List<List<Point>> getPoints() {
        return points;
    }

    public void addPoint(Point point) {
        final List<Point> points;
        if (this.points.isEmpty()) {
            points = new ArrayList<Point>();
            this.points.add(points);
        } else {
            points = this.points.get(this.points.size() - 1);
        }
        points.add(point);
    }

    public EventType getEventType() {
        return eventType;
    }

    public static class Point implements Serializable {

        private float touchX;
        private float touchY;
        /**
         * Stays zero unless setWidth is called; neither constructor sets it.
         */
        private float width;

        /**
         * Leaves both coordinates and the width at zero.
         */
        public Point() {
        }

        public Point(float touchX, float touchY) {
            this.touchX = touchX;
            this.touchY = touchY;
        }

        public float getTouchX() {
            return touchX;
        }

        public void setTouchX(float touchX) {
            this.touchX = touchX;
        }

        public float getTouchY() {
            return touchY;
        }

        public void setTouchY(float touchY) {
            this.touchY = touchY;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }

    public enum EventType {
        PAINT, ERASER
    }
}
