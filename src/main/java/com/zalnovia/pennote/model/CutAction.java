/*
 * Records a freehand selection, lifts the enclosed pixels off a bitmap and moves them. During a
 * gesture, addPoint builds the path and finalizeSelect closes it. startMove then copies the region
 * into cutBitmap and clears it from the source, moveTo shifts the path while adding to shiftX and
 * shiftY, and finalizeAction draws the cut pixels back at the new spot. applyEvent replays the
 * same cut and move on another bitmap using only the path and the total shift, which are the only
 * fields not marked transient.
 */
package com.zalnovia.pennote.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

public class CutAction implements NotepadEvent {

    /**
     * Total offset applied by moveTo since the selection was made; applyEvent subtracts it to find
     * where the selection started.
     */
    private float shiftX, shiftY;
    /**
     * Holds the selection at its current position, which already includes every shift.
     */
    private Path selectedPath = new Path();
    transient private float x;
    transient private float y;
    transient Bitmap cutBitmap;

    /**
     * True until the first point arrives; that point starts the path with moveTo, and later points
     * extend it with lineTo.
     */
    transient private boolean firstPoint = true;
    /**
     * Kept for callers; CutAction itself never reads it.
     */
    transient private boolean addedToHistory = false;

    public void addPoint(float x, float y) {
        if (firstPoint) {
            selectedPath.moveTo(x, y);
            firstPoint = false;
        } else {
            selectedPath.lineTo(x, y);
        }
    }

    public void finalizeSelect() {
        // An empty path is not closed.
        if (!firstPoint) {
            selectedPath.close();
        }
    }

    public Path getSelectedPath() {
        return selectedPath;
    }

    public boolean isMoveMode() {
        return cutBitmap != null;
    }

    public Bitmap getCutBitmap() {
        return cutBitmap;
    }

    public void startMove(Bitmap drawBitmap, float x, float y) {
        // The anchor is stored before the early returns, so a repeated call on an existing cut
        // still resets the drag origin for moveTo.
        this.x = x;
        this.y = y;
        if (drawBitmap == null) {
            return;
        }
        // A second call while a cut is held keeps the existing bitmap instead of cutting again.
        if (cutBitmap != null) {
            return;
        }
        RectF selectArea = new RectF();
        selectedPath.computeBounds(selectArea, true);
        // Bounds are rounded up, e.g. a selection 10.7 wide gives an 11 px bitmap, so the edge
        // pixels that the CLEAR below erases are copied too.
        cutBitmap = LIDBitmapFactory.alloc((int)Math.ceil(selectArea.width()), (int)Math.ceil(selectArea.height()), Bitmap.Config.ARGB_8888);
        Canvas cutCanvas = new Canvas(cutBitmap);

        // The clip path is moved into the cut bitmap's coordinates. For example, a selection whose
        // bounds start at left 40, top 25 has its point (40,25) moved to (0,0), and the source is
        // drawn at (-40,-25) to match.
        final Path clipPath = new Path(selectedPath);
        clipPath.offset(-selectArea.left, -selectArea.top);
        cutCanvas.clipPath(clipPath, Region.Op.INTERSECT);
        cutCanvas.drawBitmap(drawBitmap, -selectArea.left, -selectArea.top, null);

        // Clears the selected area on the source, so the pixels are moved rather than copied.
        Canvas drawCanvas = new Canvas(drawBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawCanvas.drawPath(selectedPath, paint);
    }

    /**
     * Shifts by the difference from the last anchor. For example, with the anchor at (100,100), a
     * call at (110,95) moves the path by (10,-5) and adds that to shiftX and shiftY.
     */
    public void moveTo(float x, float y) {
        float dx = x - this.x;
        float dy = y - this.y;
        selectedPath.offset(dx, dy);
        shiftX += dx;
        shiftY += dy;
        this.x = x;
        this.y = y;
    }

    public boolean isAddedToHistory() {
        return addedToHistory;
    }

    public void setAddedToHistory(boolean addedToHistory) {
        this.addedToHistory = addedToHistory;
    }

    /**
     * Draws the cut pixels at the bounds of the shifted path, then frees them; when there is no
     * cut bitmap or no target, it only frees.
     */
    public void finalizeAction(Bitmap drawArea) {
        if (cutBitmap != null && drawArea != null) {
            RectF cutArea = new RectF();
            selectedPath.computeBounds(cutArea, true);
            Canvas canvas = new Canvas(drawArea);
            canvas.drawBitmap(cutBitmap, cutArea.left, cutArea.top, null);
        }
        recycle();
    }

    public void recycle() {
        if (cutBitmap != null) {
            LIDBitmapFactory.free(cutBitmap);
            cutBitmap = null;
        }
    }

    public void applyEvent(Bitmap drawBitmap) {
        if (drawBitmap == null) {
            return;
        }

        // Rebuilds the starting selection by undoing the total shift; for example, a path now at
        // left 60 with shiftX 20 was cut at left 40.
        Path originalPath = new Path(selectedPath);
        originalPath.offset(-shiftX, -shiftY);
        RectF origSelectArea = new RectF();
        originalPath.computeBounds(origSelectArea, true);
        Bitmap cutBitmap = LIDBitmapFactory.alloc((int)Math.ceil(origSelectArea.width()), (int)Math.ceil(origSelectArea.height()), Bitmap.Config.ARGB_8888);
        Canvas cutCanvas = new Canvas(cutBitmap);

        final Path clipPath = new Path(originalPath);
        clipPath.offset(-origSelectArea.left, -origSelectArea.top);
        cutCanvas.clipPath(clipPath, Region.Op.INTERSECT);
        cutCanvas.drawBitmap(drawBitmap, -origSelectArea.left, -origSelectArea.top, null);

        RectF destSelectArea = new RectF();
        // The destination comes from the current, shifted path.
        selectedPath.computeBounds(destSelectArea, true);

        Canvas drawCanvas = new Canvas(drawBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The clear happens before the copy is drawn, so where the old and new positions overlap,
        // the moved pixels win.
        drawCanvas.drawPath(originalPath, paint);
        drawCanvas.drawBitmap(cutBitmap, destSelectArea.left, destSelectArea.top, null);

        // This temporary bitmap is freed here, whereas cutBitmap stays until recycle or
        // finalizeAction.
        LIDBitmapFactory.free(cutBitmap);
    }
}
