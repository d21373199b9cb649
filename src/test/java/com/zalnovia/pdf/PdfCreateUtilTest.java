/*
 * Checks createFromBitmaps by reading the produced PDF back with PdfReader: the page count, which
 * bitmaps were recycled, and each page's image matrix; it also checks which inputs throw
 * PdfException.
 */
package com.zalnovia.pdf;

import android.graphics.Bitmap;

import com.lowagie.text.pdf.PdfReader;
import com.zalnovia.pennote.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PdfCreateUtilTest extends AppTestCase {

    /**
     * Iterator over fixed bitmaps that records each bitmap handed to recycle, so a test can count
     * them.
     */
    private static class Bitmaps implements PDFBitmapIterator {
        private final Iterator<Bitmap> bitmaps;
        private final List<Bitmap> recycled = new ArrayList<Bitmap>();

        Bitmaps(Bitmap... bitmaps) {
            this.bitmaps = Arrays.asList(bitmaps).iterator();
        }

        public boolean hasNext() {
            return bitmaps.hasNext();
        }

        public Bitmap next() {
            return bitmaps.next();
        }

        public void remove() {
        }

        public void recycle(Bitmap bitmap) {
            recycled.add(bitmap);
            bitmap.recycle();
        }
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    /** The image's matrix in the page's content: "width 0 0 height x y cm". */
    private static String placement(PdfReader pdf, int page) throws Exception {
        // The matrix is the text between the first " cm " and the last "q " before it, so only the
        // page's first image is read.
        String content = new String(pdf.getPageContent(page));
        int end = content.indexOf(" cm ");
        return content.substring(content.lastIndexOf("q ", end) + 2, end);
    }

    @Test
    public void onePagePerBitmapPlacedOrScaledToFitTheA4Page() throws Exception {
        // The null entry gets no page, so four entries give three pages and three recycled
        // bitmaps. 200x100 fits and is centred at 197, 371; 1190x842 is halved to 595x421 and sits
        // at y 421; 595x1684 is halved to 297.5x842 at 0, 0.
        Bitmaps bitmaps = new Bitmaps(bitmap(200, 100), null, bitmap(1190, 842), bitmap(595, 1684));
        PdfReader pdf = new PdfReader(PdfCreateUtil.createFromBitmaps(bitmaps, "pdf"));

        assertEquals(3, pdf.getNumberOfPages());
        assertEquals(3, bitmaps.recycled.size());
        assertEquals("200 0 0 100 197 371", placement(pdf, 1));
        assertEquals("595 0 0 421 0 421", placement(pdf, 2));
        assertEquals("297.5 0 0 842 0 0", placement(pdf, 3));
    }

    @Test
    public void refusesARecycledBitmapOrNoBitmaps() throws Exception {
        Bitmap recycled = bitmap(10, 10);
        recycled.recycle();
        // A recycled bitmap first, a recycled bitmap after a good one, and no iterator at all.
        for (Bitmaps bitmaps : new Bitmaps[]{new Bitmaps(recycled), new Bitmaps(bitmap(10, 10), recycled), null}) {
            try {
                PdfCreateUtil.createFromBitmaps(bitmaps, "pdf");
                fail();
            } catch (PdfException expected) {
            }
        }
        assertClosed("temp.pdf"); // the unfinished file
    }
}
