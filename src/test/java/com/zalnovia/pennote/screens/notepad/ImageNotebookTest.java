/*
 * Robolectric tests that draw on the image page of the CYRUS NOTEBOOK of a new database by sending
 * synthetic touch events to the draw area, then render that view into a bitmap and read single
 * pixels. The @Before method opens NotepadActivity for the notebook and keeps its controller and
 * activity in fields; recreate() and the reopen in the save test replace both. line() splits a
 * stroke into ten equal moves for drag(), which sends the down, move and up events. pixel() draws
 * the whole view on each call, so it reflects every tool, undo or dialog change made before it.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.PaintAction;
import com.zalnovia.pennote.screens.main.MainActivity;
import com.zalnovia.pennote.util.TouchUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The image notebook of a new database (CYRUS NOTEBOOK) in NotepadActivity, drawn on by touches.
 */
public class ImageNotebookTest extends AppTestCase {

    private static final int RED = 0xFFE53935; // paint_color_4

    /**
     * Replaced by recreate() and by a second call to openCyrusNotebook(), so the helpers act on
     * the latest activity.
     */
    private ActivityController<NotepadActivity> controller;
    private NotepadActivity activity;

    @Before
    public void openCyrusNotebook() {
        long bookId = notebook("CYRUS NOTEBOOK").getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class)
                .putExtra("bookId", bookId);
        controller = Robolectric.buildActivity(NotepadActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void penEraserAndCutChangeThePixels() {
        // A horizontal stroke with the default pen leaves opaque black in its middle.
        line(20, 60, 120, 60);
        assertEquals(Color.BLACK, pixel(70, 60));

        // The eraser makes pixels fully transparent (0) only where it passes; the left part of the
        // line stays black.
        click(R.id.notepad_eraser_btn);
        line(70, 40, 70, 80);
        assertEquals(0, pixel(70, 60));
        assertEquals(Color.BLACK, pixel(30, 60));

        // With the cut tool the first drag outlines a rectangle over x 10 to 50, and the second
        // drag, starting inside it, moves the piece 150 pixels right, so black leaves x 30 and
        // appears at x 180.
        click(R.id.notepad_cut_btn);
        drag(10, 40, 50, 40, 50, 80, 10, 80);
        drag(30, 60, 105, 60, 180, 60);
        assertEquals(0, pixel(30, 60));
        assertEquals(Color.BLACK, pixel(180, 60));

        // One undo reverts only the move; the earlier erase at x 70 stays.
        click(R.id.undo_button);
        assertEquals(Color.BLACK, pixel(30, 60));
        assertEquals(0, pixel(180, 60));
        assertEquals(0, pixel(70, 60));
    }

    @Test
    public void clearAllUndoAndRedoShowTheirButtons() {
        // Undo is hidden until there is a step to undo.
        assertEquals(View.INVISIBLE, visibility(R.id.undo_button));
        line(20, 60, 120, 60);
        assertEquals(View.VISIBLE, visibility(R.id.undo_button));
        assertEquals(View.INVISIBLE, visibility(R.id.redo_button));

        // Clear all is its own undoable step: the first undo brings the line back, the second
        // removes the line, and each redo replays them in that order.
        click(R.id.notepad_clear_all_btn);
        assertEquals(0, pixel(70, 60));
        click(R.id.undo_button);
        assertEquals(Color.BLACK, pixel(70, 60));
        assertEquals(View.VISIBLE, visibility(R.id.redo_button));
        click(R.id.undo_button);
        assertEquals(0, pixel(70, 60));
        assertEquals(View.INVISIBLE, visibility(R.id.undo_button));

        click(R.id.redo_button);
        assertEquals(Color.BLACK, pixel(70, 60));
        click(R.id.redo_button);
        assertEquals(0, pixel(70, 60));
        assertEquals(View.VISIBLE, visibility(R.id.undo_button));
        assertEquals(View.INVISIBLE, visibility(R.id.redo_button));
    }

    @Test
    public void secondTapOnAToolOpensItsDialog() {
        line(20, 60, 250, 60);
        click(R.id.notepad_eraser_btn);
        Dialog dialog = secondTap(R.id.notepad_eraser_btn);
        assertTrue(dialog instanceof ErasePickerDialog);
        // Width option 4 makes the eraser wide enough that a stroke along y 70 clears the line at
        // y 60.
        dialog.findViewById(R.id.width_value_4_btn).performClick();
        dialog.findViewById(R.id.width_value_ok_btn).performClick();
        line(20, 70, 250, 70);
        assertEquals(0, pixel(135, 60));

        click(R.id.notepad_pen_btn);
        dialog = secondTap(R.id.notepad_pen_btn);
        dialog.findViewById(R.id.color_4).performClick();
        dialog.findViewById(R.id.width_value_4_btn).performClick();
        dialog.findViewById(R.id.width_value_ok_btn).performClick();
        // The wider red pen drawn along y 30 still covers y 38.
        line(20, 30, 250, 30);
        assertEquals(RED, pixel(135, 30));
        assertEquals(RED, pixel(135, 38));

        dialog = secondTap(R.id.notepad_pen_btn);
        View wheel = dialog.findViewById(R.id.colorCircle);
        touch(wheel, wheel.getWidth() - 5, wheel.getHeight() / 2f); // the red hue
        View slider = dialog.findViewById(R.id.colorValue);
        touch(slider, slider.getWidth() / 2f, 5); // halfway from white
        dialog.findViewById(R.id.width_value_ok_btn).performClick();
        line(20, 100, 250, 100);
        // Red hue mixed halfway with white keeps the red channel at 0xFF and lifts green and blue
        // to 0x80, giving 0xFFFF8080.
        assertEquals(0xFFFF8080, pixel(135, 100));
    }

    @Test
    public void filteringCornerIsReadBackAfterRecreation() {
        // The config dialog turns filtering on and picks the left-top corner; recreate() then
        // shows that these settings are stored and read back, not only kept in the old activity.
        click(R.id.config_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.filterCheckBox).performClick();
        dialog.findViewById(R.id.leftTop).performClick();
        recreate();
        twoFingers();
        // the line follows the finger nearest to the left top corner
        assertEquals(Color.BLACK, pixel(35, 10));
        assertEquals(0, pixel(200, 100));

        // With filtering turned off again, the first finger, held at (200, 100), is the one that
        // draws.
        click(R.id.config_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.filterCheckBox).performClick();
        recreate();
        twoFingers();
        assertEquals(Color.BLACK, pixel(200, 100));
    }

    @Test
    public void touchUtilMeasuresFromTheCornerOfTheView() {
        // isTouchCloser is asked whether a point 10 pixels inside the view's bottom-right corner
        // is nearer that corner than a stroke made of a single point at the centre.
        View view = page();
        MotionEvent nearCorner = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                view.getWidth() - 10, view.getHeight() - 10, 0);
        PaintAction.Point middle = new PaintAction.Point(view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(TouchUtil.isTouchCloser(nearCorner, Collections.singletonList(Collections.singletonList(middle)),
                DrawTouchArea.RightBottom, view));
    }

    @Test
    public void pagesAreSavedOnLeavingAndShownAgain() {
        // AsyncTasks run on the calling thread, so page saves are done before the next step reads
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        line(20, 60, 250, 60);
        // Tapping the page number moves to a new empty page; going back shows the first page's
        // line again, with no undo history.
        click(R.id.notepad_page_number);
        assertEquals(0, pixel(135, 60));
        click(R.id.notepad_prev_button);
        assertEquals(Color.BLACK, pixel(135, 60));
        assertEquals(View.INVISIBLE, visibility(R.id.undo_button));

        line(20, 100, 250, 100);
        // Destroying the activity and opening it again checks that the line drawn after coming
        // back was saved on leaving.
        controller.pause().stop().destroy();
        openCyrusNotebook();
        assertEquals(Color.BLACK, pixel(135, 60));
        assertEquals(Color.BLACK, pixel(135, 100));
        assertEquals(View.INVISIBLE, visibility(R.id.undo_button));
        controller.pause().stop().destroy();

        // The main screen lists the notebooks; its second entry is CYRUS NOTEBOOK, and tapping its
        // cover shows the opened preview.
        LinearLayout books = (LinearLayout) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.books);
        View cyrus = books.getChildAt(1);
        assertTrue(texts(cyrus).contains("CYRUS NOTEBOOK"));
        cyrus.findViewById(R.id.image_notebook).performClick();
        Bitmap preview = ((BitmapDrawable) ((ImageView) cyrus.findViewById(R.id.image_opened_notebook2))
                .getDrawable()).getBitmap();
        // Counts pixels with a red channel below 60; black ink has red 0, so the test expects at
        // least one such pixel in the preview.
        int dark = 0;
        for (int x = 0; x < preview.getWidth(); x++) {
            for (int y = 0; y < preview.getHeight(); y++) {
                dark += Color.red(preview.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        assertTrue(dark > 0);
    }

    private View page() {
        return activity.findViewById(R.id.images_draw_area);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Dialog secondTap(int toolId) {
        click(toolId);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void recreate() {
        controller.recreate();
        activity = controller.get();
    }

    /**
     * Renders the whole draw area into a new ARGB bitmap on each call, so transparent pixels read
     * as 0 and opaque black as Color.BLACK.
     */
    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(page().getWidth(), page().getHeight(), Bitmap.Config.ARGB_8888);
        page().draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Pointer down on the first point, moves through the others, up on the last one. */
    private void drag(float... xy) {
        // Index of the last x value; xy holds x, y pairs and needs at least one pair.
        int last = xy.length - 2;
        page().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each move takes its array index as the event time, so times rise through the gesture.
        for (int i = 2; i <= last; i += 2) {
            page().dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        page().dispatchTouchEvent(MotionEvent.obtain(0, last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    private void line(float x1, float y1, float x2, float y2) {
        // Eleven points, for i = 0 to 10, split the segment into ten equal steps; from (20, 60) to
        // (120, 60) each step is 10 pixels in x.
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x1 + (x2 - x1) * i / 10;
            xy[2 * i + 1] = y1 + (y2 - y1) * i / 10;
        }
        drag(xy);
    }

    private static void touch(View view, float x, float y) {
        // Down then up at the same point, as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger down at (200, 100), then a second one at (10, 10) that draws to (60, 10). */
    private void twoFingers() {
        // Pointer index 1 shifted into the action's index bits marks the second finger as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        page().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        page().dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | second, 10));
        page().dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 60));
        page().dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | second, 60));
        page().dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 200, 100, 0));
    }

    private static MotionEvent twoPointers(int action, float secondX) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = 200;
        coords[0].y = 100;
        coords[1].x = secondX;
        coords[1].y = 10;
        // Two pointers with ids 0 and 1: the first stays at (200, 100) while the second sits on y
        // 10 at the given x.
        return MotionEvent.obtain(0, 2, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
