package com.zalnovia.pennote.model.image;

import android.graphics.Bitmap;

/**
 * Picture placed on an image page. It is its own parent event, so the image and the moving and
 * scale events that change it can be searched as one family of AbstractImageEvents.
 */
public class ImageEvent extends AbstractImageEvent {

    private final Bitmap bitmap;

    public ImageEvent(Position position, Bitmap bitmap) {
        super(null);
        this.parentEvent = this;
        this.position = position;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Top-left corner and size in view pixels, plus the rotation in degrees about the centre.
     * Positive angles turn clockwise, as in Canvas.rotate.
     */
    public static class Position {

        private int x;
        private int y;
        private int width;
        private int height;
        private float rotationAngle;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public float getRotationAngle() {
            return rotationAngle;
        }

        public void setRotationAngle(float rotationAngle) {
            this.rotationAngle = rotationAngle;
        }
    }
}
