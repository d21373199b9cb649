/*
 * Tests that a drawn image notebook leaves the notepad as a PDF through the share chooser, and
 * that a bad storage folder shows an error instead. Each test opens the notebook, draws strokes
 * with draw(), then triggers sharing or export. sharedPdf() checks the chooser intent and parses
 * the offered PDF, and pixels() turns a page's first image back into colours that count() can
 * tally. AsyncTasks run inline, so each export finishes inside the click.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotepadPdfTest extends AppTestCase {

    private NotepadActivity activity;

    @Before
    public void openImageNotebook() {
        // Runs every AsyncTask on the calling thread, so the PDF is written before performClick()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long id = notebook("CYRUS NOTEBOOK").getId();
        activity = Robolectric.buildActivity(NotepadActivity.class, new Intent().putExtra("bookId", id)).setup().get();
        // one frame on the screen, as the user sees it (it sizes the page's background)
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * One stroke from (20,20) to (100,100) in the draw area's own coordinates. The three events
     * share downTime t, so the view sees them as one gesture.
     */
    private void draw(int color) {
        ImagesNotepadView area = (ImagesNotepadView) activity.findViewById(R.id.images_draw_area);
        area.setPenColor(color);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Clicks the first view whose text matches and then idles. It throws IndexOutOfBoundsException
     * if no view matches.
     */
    private void click(String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** The PDF offered in the share chooser. */
    private PdfReader sharedPdf() throws Exception {
        // getNextStartedActivity() takes the intent off the queue, so each test can read the
        // chooser only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdf.getScheme());
        return new PdfReader(activity.getContentResolver().openInputStream(pdf));
    }

    /** The page's image, as colours (its RGB bytes decoded). */
    private static int[] pixels(PdfReader reader, int page) throws Exception {
        // Assumes the page's only XObject is its image and takes the first key.
        PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PRStream image = (PRStream) PdfReader.getPdfObject(xObjects.get((PdfName) xObjects.getKeys().iterator().next()));
        // The decoded stream is read as packed 8-bit RGB, three bytes per pixel. A trailing
        // partial triple is dropped by the integer division.
        byte[] rgb = PdfReader.getStreamBytes(image);
        int[] result = new int[rgb.length / 3];
        for (int i = 0; i < result.length; i++) {
            // The & 255 turns a signed byte into 0..255, so -1 becomes 255. Color.rgb sets alpha
            // to 255, so the result compares exactly with Color.RED.
            result[i] = Color.rgb(rgb[3 * i] & 255, rgb[3 * i + 1] & 255, rgb[3 * i + 2] & 255);
        }
        return result;
    }

    private static int count(int[] pixels, int color) {
        int n = 0;
        for (int pixel : pixels) if (pixel == color) n++;
        return n;
    }

    @Test
    public void sendToEmailSharesTheDrawnPageAsPdf() throws Exception {
        draw(Color.RED);
        activity.findViewById(R.id.btn_share).performClick();
        idle();

        PdfReader pdf = sharedPdf();
        assertEquals(1, pdf.getNumberOfPages());
        // The diagonal stroke covers well over 50 pixels. The margin allows for scaling and
        // antialiasing.
        assertTrue(count(pixels(pdf, 1), Color.RED) > 50);
    }

    @Test
    public void thePageImageKeepsTheDrawingWhereTheScreenShowsIt() {
        // Pads the parent by 16 left and 60 top. Idling the looper for a second lets the new
        // layout settle before drawing.
        activity.findViewById(R.id.notepad_draw_area_parent).setPadding(16, 60, 16, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(Color.RED);

        // The stroke passes through view point (60,60). Shifted by the padding it lands at
        // (76,120) in the page bitmap, so the bitmap must be in the parent's coordinates.
        assertEquals(Color.RED, activity.getCurrentPageBitmap().getPixel(16 + 60, 60 + 60));
    }

    @Test
    public void notebookToPdfHoldsEveryPageOverTheBackground() throws Exception {
        draw(Color.RED);
        // The page-number button leads to a second page, so red stays on page 1 and blue goes on
        // page 2.
        activity.findViewById(R.id.notepad_page_number).performClick();
        idle();
        draw(Color.BLUE);
        click("PDF");

        PdfReader pdf = sharedPdf();
        assertEquals(2, pdf.getNumberOfPages());
        int[] saved = pixels(pdf, 1), open = pixels(pdf, 2);
        assertTrue(count(saved, Color.RED) > 50);
        assertEquals(0, count(saved, Color.BLUE));
        assertTrue(count(open, Color.BLUE) > 50);
        assertEquals(0, count(open, Color.RED));
        // the saved page lies over the notebook's background, as the open one does
        assertTrue(count(saved, open[0]) > saved.length / 2);
    }

    @Test
    public void unwritableFolderShowsTheError() throws Exception {
        // A plain file with the package name takes the folder's path. createNewFile returning true
        // shows it was not there before.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        click("PDF");

        assertEquals(activity.getString(R.string.error_pdf_generate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No chooser may start when generation fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

