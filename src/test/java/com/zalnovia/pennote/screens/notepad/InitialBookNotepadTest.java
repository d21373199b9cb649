/*
 * Robolectric tests of the notepad on the seeded tour book, whose pages show images from the
 * tour.zip asset with the user's strokes drawn on top. openTour() brings up the main screen first,
 * so that the tour book exists, then opens the third stored notebook and idles the looper. The
 * tests check that a stroke stays over the page image after reopening, also in the saved preview;
 * that the page grid hides add, delete and copy and lets no tile be selected; and that saving a
 * preview whose image cannot be read completes without throwing.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.InitialNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;
import com.zalnovia.pennote.model.bookfile.InitialImageFile;
import com.zalnovia.pennote.screens.main.MainActivity;
import com.zalnovia.pennote.view.dgv.PagesView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InitialBookNotepadTest extends AppTestCase {

    /** Starts the app (which seeds the tour) and opens the notepad on the tour book. */
    private static ActivityController<NotepadActivity> openTour() {
        Robolectric.setupActivity(MainActivity.class);
        // Index 2 is taken as the tour book, so this relies on the order getAllNotebooks returns.
        Notebook tour = new NotebooksDBFacade(RuntimeEnvironment.getApplication()).getAllNotebooks().get(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class).putExtra("bookId", tour.getId());
        ActivityController<NotepadActivity> controller = Robolectric.buildActivity(NotepadActivity.class, intent).setup();
        // Runs queued main-looper work before the test reads any pixels.
        idle();
        return controller;
    }

    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** page1.png is cream with a blue block around (100, 70) of its 200x280; the view fits it and centres it. */
    private static int blockPixel(Bitmap bitmap) {
        // The scale is the larger of the two ratios, so the whole image fits and is centred; for a
        // 400x700 view it is max(0.5, 0.4) = 0.5, the image is drawn 400x560 with a 70-pixel top
        // margin, and the block lands at (200, 70 + 140) = (200, 210).
        float scale = Math.max(200f / bitmap.getWidth(), 280f / bitmap.getHeight());
        return bitmap.getPixel((int) ((bitmap.getWidth() - 200 / scale) / 2 + 100 / scale),
                (int) ((bitmap.getHeight() - 280 / scale) / 2 + 70 / scale));
    }

    private static boolean isBlue(int pixel) {
        // Blue must exceed red by more than 80, so cream paper and black ink do not count.
        return Color.blue(pixel) > Color.red(pixel) + 80;
    }

    @Test
    public void pagesShowTheirImageAndKeepStrokesDrawnOverIt() {
        ActivityController<NotepadActivity> controller = openTour();
        View drawArea = controller.get().findViewById(R.id.images_draw_area);
        assertTrue(isBlue(blockPixel(snapshot(drawArea))));

        // The stroke runs at 90% of the view's height, away from the blue block near the top.
        int y = drawArea.getHeight() * 9 / 10;
        long t = SystemClock.uptimeMillis();
        drawArea.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 60; x += 10) {
            drawArea.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        drawArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 60, y, 0));
        // Leaving the activity saves the page; reopening uses the same intent.
        controller.pause().stop().destroy();

        NotepadActivity reopened = Robolectric.buildActivity(NotepadActivity.class, controller.getIntent()).setup().get();
        idle();
        Bitmap shown = snapshot(reopened.findViewById(R.id.images_draw_area));
        assertEquals(Color.BLACK, shown.getPixel(40, y));
        assertTrue(isBlue(blockPixel(shown)));
        Notebook tour = new NotebooksDBFacade(reopened).getAllNotebooks().get(2);
        Bitmap preview = ((ImagesNotebookPage) new PagesDBFacade(reopened).getPages(tour).get(0)).getPreviewBitmap();
        assertTrue(isBlue(blockPixel(preview)));
        // The stroke point (40, y) is scaled into the preview's size; a mostly opaque pixel with
        // little red there shows the stroke was saved into the preview.
        int stroke = preview.getPixel(40 * preview.getWidth() / shown.getWidth(), y * preview.getHeight() / shown.getHeight());
        assertTrue(Color.alpha(stroke) > 0x80 && Color.red(stroke) < 0x40);
    }

    @Test
    public void pageGridOffersNoAddDeleteCopyOrDrag() {
        NotepadActivity activity = openTour().get();
        activity.findViewById(R.id.notepad_grip_img).performClick();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_copy).getVisibility());
        PagesView grid = (PagesView) activity.findViewById(R.id.notepad_pages);
        View tile = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A finger held on the first tile for two seconds, then cancelled, leaves it unselected.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tile.getLeft() + 5, tile.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_CANCEL, tile.getLeft() + 5, tile.getTop() + 5, 0));
        assertFalse(grid.getPages().get(0).isSelected());

        // Two taps on the page number reach the tour's second page without adding a third.
        activity.findViewById(R.id.notepad_page_number).performClick();
        activity.findViewById(R.id.notepad_page_number).performClick();
        assertEquals(2, grid.getPages().size());
    }

    @Test
    public void savingThePreviewOfAPageWhoseImageCannotBeReadDoesNotCrash() {
        Context context = RuntimeEnvironment.getApplication();
        // The page refers to an image the test does not expect inside tour.zip, so it cannot be
        // read.
        InitialImageFile missing = new InitialImageFile(new AssetBookZipFile(context, "tour.zip"), "missing.png");
        InitialNotebookPage page = new InitialNotebookPage(context, new Notebook("Tour", new Date()), 1, missing);

        // Passes if savePreview returns without throwing; nothing else is checked.
        page.savePreview(context);
    }
}
