/*
 * Checks the main screen on Robolectric: the strip of notebook views built from the database, the
 * counter, adding, removing and renaming notebooks, opening a cover onto its pages, and scrolling
 * one book at a time. The strip shows notebooks in the reverse order of getAllNotebooks, so view
 * index 0 is the last database row. Helpers read titles and the counter, let the smooth scroll
 * settle, and wait for previews drawn off the main thread.
 */
package com.zalnovia.pennote.screens.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.BookFilesDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.TextPagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextPage;
import com.zalnovia.pennote.screens.notepad.NotepadActivity;
import com.zalnovia.pennote.view.LockingHorizontalScrollView;
import com.zalnovia.pennote.view.NotebookView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheNotebooksOfANewDatabase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        LinearLayout books = (LinearLayout) activity.findViewById(R.id.books);
        // A new database yields three notebooks, and the first one shown counts as 1 of 3.
        assertEquals(3, books.getChildCount());
        assertTrue(texts(activity).contains("TEXT MEMO"));
        assertTrue(texts(activity).contains("CYRUS NOTEBOOK"));
        assertEquals("1 of 3", ((TextView) activity.findViewById(R.id.page_counter)).getText().toString());
    }

    @Test
    public void unsupportedModelFinishesWithAMessage() {
        // An unsupported model makes onCreate finish the activity and toast error_model_device.
        ShadowBuild.setModel("Pixel 8");
        // Only create runs, because the model check happens there.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_model_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInitialBookIsSeededOnlyOnTheFirstStart() {
        Robolectric.setupActivity(MainActivity.class);
        // The second start finds the tour already present and seeds nothing more.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);

        assertEquals(3, books(second).getChildCount());
        // The tour is last in the database but first in the strip, which shows the newest book
        // first.
        assertEquals("PenNote Tour", title(second, 0));
        assertEquals(Notebook.INITIAL_BOOK_TYPE, notebook(second, 2).getType());
    }

    @Test
    public void addOffersImageAndTextNotebooks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btn_add_book).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image notebook", shadowOf(dialog).getItems()[0].toString());
        // Item 0 makes an image notebook, and item 1 a text notebook.
        shadowOf(dialog).clickOnItem(0);
        // idle lets the dialog's posted work add the book before the next tap.
        idle();
        activity.findViewById(R.id.btn_add_book).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        // New titles are numbered in order of creation, and each new book goes to the front of the
        // strip.
        assertEquals("Notebook 2", title(activity, 0));
        assertEquals("Notebook 1", title(activity, 1));
        assertEquals("1 of 5", counter(activity));
        List<Notebook> all = new NotebooksDBFacade(activity).getAllNotebooks();
        assertEquals("Notebook 1", all.get(3).getTitle());
        // The database keeps insertion order, so Notebook 1 follows the three seeded books at
        // index 3.
        assertEquals(Notebook.COLOR_BOOK_TYPE, all.get(3).getType());
        assertEquals(Notebook.TEXT_BOOK_TYPE, all.get(4).getType());
    }

    @Test
    public void removeAsksNamingTheBookAndDeletesIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The tour, shown first, is the book the remove button acts on.
        Notebook tour = notebook(activity, 2);

        activity.findViewById(R.id.btn_remove_book).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the notebook PenNote Tour?", shadowOf(dialog).getMessage().toString());
        // Cancelling leaves all three views in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, books(activity).getChildCount());

        activity.findViewById(R.id.btn_remove_book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, books(activity).getChildCount());
        // The next book moves into first place, and the counter follows.
        assertEquals("CYRUS NOTEBOOK", title(activity, 0));
        assertEquals("1 of 2", counter(activity));
        assertNull(new NotebooksDBFacade(activity).getNotebook(tour.getId()));
        // Removing a notebook also removes its book file record and its page rows.
        assertNull(new BookFilesDBFacade(activity).getBookFile(tour.getId()));
        assertTrue(new PagesDBFacade(activity).getPages(tour).isEmpty());
    }

    @Test
    public void removalDeletesEveryPageAndTheLastOneDisablesTheButton() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Notebook memo = notebook(activity, 0);
        Notebook cyrus = notebook(activity, 1);
        PagesDBFacade pages = new PagesDBFacade(activity);
        // Two image pages for CYRUS NOTEBOOK and one text page with text for TEXT MEMO, so removal
        // must clear both kinds of page.
        pages.insert(NotebookPage.create(activity, cyrus, 1));
        pages.insert(NotebookPage.create(activity, cyrus, 2));
        pages.insert(NotebookPage.create(activity, memo, 1));
        TextPagesDBFacade textPages = new TextPagesDBFacade(activity);
        // Inserting the page created the text page row that is read back and filled here.
        TextPage text = textPages.getTextPage(memo.getId(), 1);
        text.setText("Buy milk");
        textPages.updateObject(text);

        // Three confirmed removals empty the database.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_remove_book).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }

        assertTrue(new NotebooksDBFacade(activity).getAllNotebooks().isEmpty());
        assertTrue(pages.getPages(cyrus).isEmpty());
        // Searching the removed notebook's text pages for milk finds nothing.
        assertTrue(textPages.getTextPages(memo.getId(), "milk").isEmpty());
        assertFalse(activity.findViewById(R.id.btn_remove_book).isEnabled());
        assertEquals("0 of 0", counter(activity));
        // With no books left, moving either way must not throw.
        activity.nextBook(null);
        activity.prevBook(null);
    }

    @Test
    public void tappingTheCaptionRenamesTheBook() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NotebookView view = (NotebookView) books(activity).getChildAt(1);

        // Tapping the caption switches it to the edit field.
        view.findViewById(R.id.lbl_caption).performClick();
        EditText edit = (EditText) view.findViewById(R.id.edit_caption);
        edit.setText("Sketches");
        // Both halves of an Enter press are sent; the rename is committed from them and saved to
        // the database.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals("Sketches", title(activity, 1));
        assertEquals("Sketches", new NotebooksDBFacade(activity).getNotebook(view.getNotebook().getId()).getTitle());
    }

    @Test
    public void coverOpensTheBookAndItsPagesCloseItOrStartTheNotepad() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NotebookView tour = (NotebookView) books(activity).getChildAt(0);
        // The preview is written off the main thread, so without waiting the cover could open with
        // no bitmap.
        waitForPreview(activity, tour.getNotebook());

        tour.findViewById(R.id.image_notebook).performClick();
        assertFalse(tour.isClosed());
        // image_opened_notebook2 is the right page, which shows the first page's preview.
        Bitmap page = ((BitmapDrawable) ((ImageView) tour.findViewById(R.id.image_opened_notebook2)).getDrawable()).getBitmap();
        int blue = page.getPixel(100, 75);  // page1.png's blue block, in the preview on the right page
        // Blue must exceed red by more than 80, so only a clearly blue pixel passes.
        assertTrue(Color.blue(blue) > Color.red(blue) + 80);

        // Tapping the right page starts NotepadActivity with the notebook id as bookId.
        tour.findViewById(R.id.image_opened_notebook2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotepadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(tour.getNotebook().getId(), started.getSerializableExtra("bookId"));
        // Tapping the left page closes the book again.
        tour.findViewById(R.id.image_opened_notebook1).performClick();
        assertTrue(tour.isClosed());

        // Index 2 of the strip is TEXT MEMO; an opened text notebook shows its first page's text.
        NotebookView memo = (NotebookView) books(activity).getChildAt(2);
        TextPagesDBFacade textPages = new TextPagesDBFacade(activity);
        TextPage text = textPages.getTextPage(memo.getNotebook().getId(), 1);
        text.setText("Buy milk");
        textPages.updateObject(text);
        memo.findViewById(R.id.image_notebook).performClick();
        assertTrue(texts(memo).contains("Buy milk"));
    }

    @Test
    public void prevAndNextScrollOneBookAndTheCounterFollows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // nextBook and prevBook accept a null view here; each call is followed by settle so the
        // counter reflects the finished scroll.
        activity.nextBook(null);
        settle(activity);
        assertEquals("2 of 3", counter(activity));
        activity.nextBook(null);
        settle(activity);
        assertEquals("3 of 3", counter(activity));
        activity.prevBook(null);
        settle(activity);
        assertEquals("2 of 3", counter(activity));
    }

    @Test
    public void aPositionSetBeforeLayoutIsScrolledToOnceLaidOut() {
        // The position is set after create but before any layout, so the view must keep it and
        // scroll there once laid out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((LockingHorizontalScrollView) controller.get().findViewById(R.id.books_view)).setPosition(2);
        controller.start().resume().visible();
        settle(controller.get());
        assertEquals("3 of 3", counter(controller.get()));
    }

    /** Lets the strip's smooth scroll run to its end (Robolectric draws no frames to drive it). */
    private static void settle(MainActivity activity) {
        // computeScroll is called by hand to apply the position the scroller has reached, which
        // drawing would normally do.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.books_view).computeScroll();
    }

    /** The initial book's previews are written on a thread of their own. */
    private static void waitForPreview(MainActivity activity, Notebook book) throws InterruptedException {
        ImagesNotebookPage first = (ImagesNotebookPage) new PagesDBFacade(activity).getPages(book).get(0);
        // Polls up to 100 times at 50 ms intervals, about five seconds in all, and returns without
        // failing if the preview never appears.
        for (int i = 0; i < 100 && first.getPreviewBitmap() == null; i++) {
            Thread.sleep(50);
        }
    }

    private static LinearLayout books(MainActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.books);
    }

    private static String title(MainActivity activity, int index) {
        return ((TextView) books(activity).getChildAt(index).findViewById(R.id.lbl_caption)).getText().toString();
    }

    private static String counter(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.page_counter)).getText().toString();
    }

    private static Notebook notebook(MainActivity activity, int index) {
        // Indexes follow database order, not strip order.
        return new NotebooksDBFacade(activity).getAllNotebooks().get(index);
    }
}
