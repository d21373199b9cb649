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

    @Test
    public void movedCutLandsAtTheShiftAndReplaysTheSame() {
        Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawRect(10, 10, 30, 30, new Paint());
        Bitmap replayed = page.copy(Bitmap.Config.ARGB_8888, true);

        CutAction cut = new CutAction();
        cut.addPoint(5, 5);
        cut.addPoint(35, 5);
        cut.addPoint(35, 35);
        cut.addPoint(5, 35);
        cut.finalizeSelect();
        assertTrue(CutToolUtil.isPointInside(cut.getSelectedPath(), 20, 20));
        assertFalse(CutToolUtil.isPointInside(cut.getSelectedPath(), 50, 20));

        cut.startMove(page, 20, 20);
        cut.moveTo(40, 30);
        cut.moveTo(70, 60);
        assertEquals(0, page.getPixel(20, 20));
        cut.finalizeAction(page);
        assertEquals(Color.BLACK, page.getPixel(70, 60));
        assertEquals(0, page.getPixel(55, 55));

        cut.applyEvent(replayed);
        assertTrue(page.sameAs(replayed));
    }
}
