/*
 * Checks the lasso cut: a rectangular selection contains the points inside it, moving it shifts
 * the selected pixels by the whole drag, and applyEvent on an untouched copy gives the same
 * pixels.
 */
package com.zalnovia.pennote.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.util.CutToolUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CutActionTest extends AppTestCase {

    /** A closed rectangular selection. */
    private static CutAction select(float left, float top, float right, float bottom) {
        // Four corners in order; finalizeSelect closes them into the selected path.
        CutAction cut = new CutAction();
        cut.addPoint(left, top);
        cut.addPoint(right, top);
        cut.addPoint(right, bottom);
        cut.addPoint(left, bottom);
        cut.finalizeSelect();
        return cut;
    }

    @Test
    public void movedCutLandsAtTheShiftAndReplaysTheSame() {
        Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawRect(10, 10, 30, 30, new Paint());
        // Copied before any change, so the cut can be replayed on the original pixels.
        Bitmap replayed = page.copy(Bitmap.Config.ARGB_8888, true);

        CutAction cut = select(5, 5, 35, 35);
        assertTrue(CutToolUtil.isPointInside(cut.getSelectedPath(), 20, 20));
        assertFalse(CutToolUtil.isPointInside(cut.getSelectedPath(), 50, 20));

        // The drag goes from 20,20 through 40,30 to 70,60, a total shift of 50,50, so the square
        // at 10..30 ends at 60..80.
        cut.startMove(page, 20, 20);
        cut.moveTo(40, 30);
        cut.moveTo(70, 60);
        // The source area is already cleared while the move is under way.
        assertEquals(0, page.getPixel(20, 20));
        cut.finalizeAction(page);
        assertEquals(Color.BLACK, page.getPixel(70, 60));
        // 55,55 takes its pixel from 5,5, inside the selection but outside the square.
        assertEquals(0, page.getPixel(55, 55));

        cut.applyEvent(replayed);
        assertTrue(page.sameAs(replayed));
    }

    @Test
    public void aCutWithFractionalBoundsMovesItsEdgePixelsToo() {
        // Right and bottom edges at 20.6 leave column and row 20 partly selected; the drag shifts
        // by 30,30.
        CutAction cut = select(10, 10, 20.6f, 20.6f);
        Bitmap page = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawRect(0, 0, 30, 30, new Paint());
        Bitmap replayed = page.copy(Bitmap.Config.ARGB_8888, true);

        cut.startMove(page, 0, 0);
        cut.moveTo(30, 30);
        cut.finalizeAction(page);
        cut.applyEvent(replayed);

        // column 20 is 0.6 inside the selection, and that part of it moves to column 50
        assertTrue(Color.alpha(page.getPixel(20, 15)) < 0x80);
        assertTrue(Color.alpha(page.getPixel(50, 45)) > 0x80);
        assertTrue(Color.alpha(replayed.getPixel(50, 45)) > 0x80);
    }
}
