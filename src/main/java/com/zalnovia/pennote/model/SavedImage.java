package com.zalnovia.pennote.model;

/**
 * An image placed on a page: where it sits, its size and its rotation. The picture itself is kept
 * in a file named after the notebook, the page and this id.
 */
public class SavedImage extends Entity<Long> {

    private ImagesNotebookPage page;
    private int x;
    private int y;
    private int width;
    private int height;
    private float angle;

    /**
     * For an image not stored yet. The id stays null until the image is inserted.
     */
    public SavedImage(ImagesNotebookPage page, int x, int y, int width, int height) {
        super();
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public SavedImage(ImagesNotebookPage page, long id, int x, int y, int width, int height) {
        super(id);
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public ImagesNotebookPage getPage() {
        return page;
    }

    public void setPage(ImagesNotebookPage page) {
        this.page = page;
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

    /**
     * @return rotation in degrees, 0 unless set.
     */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

}
