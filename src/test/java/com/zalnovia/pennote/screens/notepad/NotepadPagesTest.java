/*
 * Robolectric tests of the notepad's page management: the page grid, page-number navigation,
 * deleting, reordering and copying pages in image and text notebooks, an unknown notebook id, and
 * the fixed pages of the seeded tour. Each test builds NotepadActivity with open(), which replaces
 * the activity field, and drives it with clicks, synthetic touches and drag events, running the
 * main looper after each so posted work completes. The @Before method makes AsyncTasks run on the
 * calling thread, so saves and loads the screen starts are done before an assertion reads the
 * database through the facades or StorageUtil.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.TextPagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.screens.notepad.storage.StorageContainer;
import com.zalnovia.pennote.screens.notepad.storage.StorageUtil;
import com.zalnovia.pennote.view.dgv.PagesView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotepadPagesTest extends AppTestCase {

    private NotepadActivity activity;

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void gridAddNextAndPreviousOnAnImageNotebook() {
        open("CYRUS NOTEBOOK");
        View drawArea = activity.findViewById(R.id.images_draw_area);
        // Draws on page 1 so that its grid tile differs from the blank tile of an added page.
        stroke(drawArea, 10, 10, 60, 60);

        click(R.id.notepad_grip_img);
        // Flipper child 0 is the page grid; child 1 is the page being drawn on.
        assertEquals(0, screen());
        click(R.id.btn_add_page);
        Bitmap drawn = tile(0), empty = tile(1);
        assertTrue(differing(drawn, empty) > 0);

        // Clicking the second tile opens page 2 on the drawing screen.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        assertEquals(1, screen());
        assertEquals("2", pageNumber());
        click(R.id.notepad_prev_button);
        assertEquals("1", pageNumber());
        // From the last page a tap on the page number adds a new page: 2 becomes 3, and the
        // notebook then has three stored pages.
        click(R.id.notepad_page_number);
        assertEquals("2", pageNumber());
        click(R.id.notepad_page_number);
        assertEquals("3", pageNumber());
        assertEquals(3, new PagesDBFacade(activity).getPages(notebook("CYRUS NOTEBOOK")).size());

        // the grid and back again: page 1's tile follows what was drawn on it since
        click(R.id.notepad_prev_button);
        click(R.id.notepad_prev_button);
        // A second, longer stroke on page 1.
        stroke(drawArea, 10, 100, 250, 100);
        click(R.id.notepad_grip_img);
        // Back while the grid is showing returns to the drawing screen instead of finishing the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, screen());
        assertFalse(activity.isFinishing());
        click(R.id.notepad_grip_img);
        // The refreshed tile now differs from the blank one in more pixels than the first snapshot
        // did, because it includes the second stroke.
        assertTrue(differing(tile(0), empty) > differing(drawn, empty));
    }

    @Test
    public void anImageTileShowsTheWholePaperScaled() {
        open("CYRUS NOTEBOOK");
        click(R.id.notepad_grip_img);
        Bitmap tile = tile(0);
        // the paper's border runs round all four sides
        assertEquals(tile.getPixel(0, 0), tile.getPixel(tile.getWidth() - 1, tile.getHeight() - 1));
    }

    @Test
    public void deleteAndDragRenumberTheTextPages() {
        Notebook memo = notebook("TEXT MEMO");
        // Four text pages are written straight into the database, each numbered one past the pages
        // already stored, before the activity opens.
        for (String text : Arrays.asList("one", "two", "three", "four")) {
            NotebookPage page = NotebookPage.create(app(), memo, textsOf(memo).size() + 1);
            new PagesDBFacade(app()).insert(page);
            ((TextNotebookPage) page).getTextPage().setText(text);
            page.save(false);
        }
        open("TEXT MEMO");
        assertEquals(0, screen());
        // Opening the second tile shows page two's text.
        grid().performItemClick(grid().getChildAt(1), 1, 2);
        assertEquals("two", textArea().getText().toString());
        click(R.id.notepad_grip_img);

        // Delete stays disabled until a long press selects a tile.
        assertFalse(activity.findViewById(R.id.btn_delete).isEnabled());
        longPress(1);
        assertTrue(activity.findViewById(R.id.btn_delete).isEnabled());
        deleteSelected();
        // Deleting page two keeps the other three in order and moves the screen to page 1.
        assertEquals(Arrays.asList("one", "three", "four"), textsOf(memo));
        assertEquals("1", pageNumber());
        assertEquals("one", textArea().getText().toString());

        longPress(2);
        // Dragging the last tile onto the first moves "four" to the front and shifts the others
        // down.
        drop(2, 0);
        assertEquals(Arrays.asList("four", "one", "three"), textsOf(memo));

        // Deleting the three remaining pages one at a time leaves a single empty page rather than
        // none.
        for (int i = 0; i < 3; i++) {
            longPress(0);
            deleteSelected();
        }
        assertEquals(Arrays.asList(""), textsOf(memo));
        assertEquals(1, grid().getCount());
    }

    @Test
    public void copyTakesUnsavedAndSavedPagesAndText() {
        // SKETCHES gets the same type as CYRUS NOTEBOOK, so it is offered as a copy target.
        Notebook sketches = new Notebook("SKETCHES", new Date());
        sketches.setType(notebook("CYRUS NOTEBOOK").getType());
        new NotebooksDBFacade(app()).insert(sketches);
        Notebook cyrus = notebook("CYRUS NOTEBOOK");
        ImagesNotebookPage first = (ImagesNotebookPage) NotebookPage.create(app(), cyrus, 1);
        new PagesDBFacade(app()).insert(first);
        // A stored page holding one placed image, saved through StorageUtil before the activity
        // opens; each copy is expected to carry that image.
        StorageContainer picture = new StorageContainer();
        picture.getListOfImages().add(new ImageEvent(new ImageEvent.Position(5, 5),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        StorageUtil.save(app(), cyrus, first, picture);
        open("CYRUS NOTEBOOK");
        // A stroke on the open page that is not yet saved.
        stroke(activity.findViewById(R.id.images_draw_area), 10, 10, 60, 60);
        click(R.id.notepad_grip_img);
        longPress(0);
        // The dialog lists the current notebook first, marked as current, then SKETCHES; item 1
        // copies into SKETCHES with both the unsaved stroke and the stored image.
        assertEquals(Arrays.asList("CYRUS NOTEBOOK (current)", "SKETCHES"), copyTo(1));
        List<NotebookPage> copies = new PagesDBFacade(app()).getPages(sketches);
        assertEquals(1, copies.size());
        int drawn = ink(copies.get(0));
        assertTrue(drawn > 0);
        assertEquals(1, StorageUtil.load(app(), sketches, (ImagesNotebookPage) copies.get(0)).getListOfImages().size());

        // page 1 is stored once page 2 is opened; then it is copied from storage
        click(R.id.btn_add_page);
        grid().performItemClick(grid().getChildAt(1), 1, 2);
        click(R.id.notepad_grip_img);
        longPress(0);
        // Copying into the current notebook appends the copy as page 3, in the database and in the
        // grid, with the same ink count and the same single image.
        copyTo(0);
        List<NotebookPage> pages = new PagesDBFacade(app()).getPages(cyrus);
        assertEquals(3, pages.size());
        assertEquals(3, grid().getCount());
        assertEquals(drawn, ink(pages.get(2)));
        assertEquals(1, StorageUtil.load(app(), cyrus, (ImagesNotebookPage) pages.get(2)).getListOfImages().size());

        open("TEXT MEMO");
        // Typed text that is not yet saved goes into the copy; only the current notebook is
        // offered, and TEXT MEMO ends with two pages reading "note".
        textArea().setText("note");
        click(R.id.notepad_grip_img);
        longPress(0);
        assertEquals(Arrays.asList("TEXT MEMO (current)"), copyTo(0));
        assertEquals(Arrays.asList("note", "note"), textsOf(notebook("TEXT MEMO")));
    }

    @Test
    public void aNotebookThatIsNotThereClosesTheScreen() {
        // Covers an intent with no book id and one whose id has no stored notebook; create alone
        // is enough for the activity to finish itself.
        for (Intent intent : Arrays.asList(new Intent(), new Intent().putExtra(NotepadActivity.INTENT_BOOK_ID, 999L))) {
            ActivityController<NotepadActivity> controller = Robolectric.buildActivity(NotepadActivity.class, intent).create();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void initialBookPagesStayAsTheyAre() {
        // Seeds the tour book, which hides the add, delete, copy and picture buttons.
        new NotebooksDBFacade(app()).initInitialBooks(app());
        open("PenNote Tour");
        for (int id : new int[]{R.id.btn_add_page, R.id.btn_delete, R.id.btn_copy, R.id.choose_picture_button}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        click(R.id.notepad_page_number);
        click(R.id.notepad_page_number);
        assertEquals("2", pageNumber());
        assertEquals(2, new PagesDBFacade(app()).getPages(notebook("PenNote Tour")).size());
        click(R.id.notepad_grip_img);
        // Even after a long press on a tile, delete stays disabled.
        longPress(0);
        assertFalse(activity.findViewById(R.id.btn_delete).isEnabled());
    }

    private void open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class)
                .putExtra(NotepadActivity.INTENT_BOOK_ID, notebook(title).getId());
        activity = Robolectric.buildActivity(NotepadActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Advances the main looper by 100 ms so posted UI updates finish before the next check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private int screen() {
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private String pageNumber() {
        return ((TextView) activity.findViewById(R.id.notepad_page_number)).getText().toString();
    }

    private PagesView grid() {
        return (PagesView) activity.findViewById(R.id.notepad_pages);
    }

    private Bitmap tile(int position) {
        // Each grid child is an ImageView whose drawable is the page preview; the cast fails if it
        // is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) grid().getChildAt(position)).getDrawable()).getBitmap();
    }

    /**
     * Counts pixels that differ at the same position; b must be at least as large as a.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, one move at the midpoint, then up, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private TextNotepadView textArea() {
        return (TextNotepadView) activity.findViewById(R.id.text_draw_area);
    }

    /**
     * Text of each stored page of the notebook, in the order getPages returns.
     */
    private static List<String> textsOf(Notebook book) {
        List<String> result = new ArrayList<String>();
        for (NotebookPage page : new PagesDBFacade(app()).getPages(book)) {
            result.add(new TextPagesDBFacade(app()).getTextPage(page).getText());
        }
        return result;
    }

    /**
     * Counts the non-transparent pixels of the page's stored painted layer; 0 means nothing drawn
     * was saved.
     */
    private static int ink(NotebookPage page) {
        Bitmap painted = StorageUtil.load(app(), page.getNotebook(),
                (ImagesNotebookPage) page).getPaintedBitmap();
        int count = 0;
        for (int x = 0; x < painted.getWidth(); x++) {
            for (int y = 0; y < painted.getHeight(); y++) {
                if (painted.getPixel(x, y) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private void deleteSelected() {
        click(R.id.btn_delete);
        // Confirms the delete dialog with its positive button, then runs the posted work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Clicks copy, then the given item; returns the items offered. */
    private List<String> copyTo(int item) {
        click(R.id.btn_copy);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is turned into its string so the titles can be compared with expected
            // names.
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // The click passes no view and uses the position as the id.
        list.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return titles;
    }

    /** The selected tile, dragged by touching it again, dropped on another tile. */
    private void drop(int from, int to) {
        View dragged = grid().getChildAt(from);
        long t = SystemClock.uptimeMillis();
        // The touch on the already selected tile starts the drag; the drop event carries the
        // dragged view as local state so the grid knows which tile moves.
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                dragged.getLeft() + 5, dragged.getTop() + 5, 0));
        grid().getChildAt(to).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
        // The drag is ended on the dragged view after the drop.
        dragged.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A finger held on a tile until the long press fires, then lifted. */
    private void longPress(int position) {
        View tile = grid().getChildAt(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper by twice the long-press timeout so the long press fires before the
        // finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        grid().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
