/*
 * Robolectric tests drive a text notebook through NotepadActivity and TextNotepadView: typing on
 * pages, searching every page from the search dialog, stepping through matches on one page,
 * sending a page as plain text, and keeping page text after visits to the page grid. Each activity
 * test starts from open(), which stores a "TEXT MEMO" notebook and starts the activity with its
 * id. text() returns the page view on screen.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.TextPage;
import com.zalnovia.pennote.view.dgv.PagesView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TextNotepadTest extends AppTestCase {

    @Test
    public void writeSearchFindAndSendOnATextNotebook() {
        // AsyncTask work runs inline on the calling thread, so any task the activity starts has
        // finished before the next assertion. The recreate test below keeps the default executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<NotepadActivity> controller = open();
        NotepadActivity activity = controller.get();
        // Page 1 gets two lines. The click on the page number is expected to move on to page 2,
        // which then gets "more BREAD".
        text(controller).setText("Bread\nmilk and bread");
        activity.findViewById(R.id.notepad_page_number).performClick();
        text(controller).setText("more BREAD");

        activity.findViewById(R.id.btn_search).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView results = (ListView) dialog.findViewById(R.id.search_result_list);
        // The mixed-case query against "Bread" and "BREAD" checks that matching ignores case. The
        // expected rows are the matching lines from both pages in lower case, followed by one
        // empty entry.
        search(dialog, "bReAd");
        assertEquals(Arrays.asList("bread", "milk and bread", "more bread", ""), texts(results));
        Spanned firstLine = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.first_line)).getText();
        assertEquals(1, firstLine.getSpans(0, firstLine.length(), BackgroundColorSpan.class).length);
        // An empty query is expected to clear the list rather than match every line.
        search(dialog, "");
        assertEquals(0, results.getCount());
        search(dialog, "bReAd");
        // Choosing the first result should open page 1 and carry the query into that page's search
        // bar.
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();

        assertEquals("1", ((TextView) activity.findViewById(R.id.notepad_page_number)).getText().toString());
        assertEquals("bReAd", ((EditText) activity.findViewById(R.id.search_layout)
                .findViewById(R.id.search_edit)).getText().toString());
        TextNotepadView page = text(controller);
        // In "Bread\nmilk and bread" the matches start at 0 and 15: 6 characters for "Bread\n"
        // plus 9 for "milk and ". So next goes from 0 to 15, then wraps to 0, and previous wraps
        // back to 15.
        assertEquals(0, page.getSelectionStart());
        activity.findViewById(R.id.search_next_btn).performClick();
        assertEquals(15, page.getSelectionStart());
        activity.findViewById(R.id.search_next_btn).performClick();
        assertEquals(0, page.getSelectionStart());
        activity.findViewById(R.id.search_prev_btn).performClick();
        assertEquals(15, page.getSelectionStart());

        Button send = null;
        // The Send button is found by its label among the window's touchable views. If several
        // match, the last one is kept.
        for (View view : activity.findViewById(R.id.btn_search).getRootView().getTouchables()) {
            if (view instanceof Button && "Send".equals(((Button) view).getText().toString())) {
                send = (Button) view;
            }
        }
        send.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the whole of page 1, the page on screen.
        assertEquals("Bread\nmilk and bread", sent.getStringExtra(Intent.EXTRA_TEXT));

        // After the activity is destroyed and opened again, the flipper is expected on child 0
        // rather than the page at child 1. The grid is expected to list both saved pages by their
        // first line.
        controller.pause().stop().destroy();
        controller = open();
        assertEquals(0, ((ViewFlipper) controller.get().findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals(Arrays.asList("Bread", "more BREAD"), texts(controller.get().findViewById(R.id.notepad_pages)));
    }

    @Test
    public void textTypedAfterTheGridStaysWithItsPage() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<NotepadActivity> controller = open();
        NotepadActivity activity = controller.get();
        View grip = activity.findViewById(R.id.notepad_grip_img);
        PagesView grid = (PagesView) activity.findViewById(R.id.notepad_pages);
        // One way back from the grid per round: the back key, a tap on the first cell, and a
        // fling.
        List<Runnable> backToThePage = Arrays.<Runnable>asList(
                () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                () -> grid.performItemClick(grid.getChildAt(0), 0, 0),
                () -> fling(grid));
        for (int i = 0; i < backToThePage.size(); i++) {
            // Each round opens the grid from the grip and gives the main looper 100 ms. It then
            // goes back and expects the page view, child 1, on screen again.
            grip.performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            backToThePage.get(i).run();
            assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
            // Going to the next page and back must show the text typed after the trip to the grid.
            text(controller).setText("text " + i);
            activity.findViewById(R.id.notepad_page_number).performClick();
            activity.findViewById(R.id.notepad_prev_button).performClick();
            assertEquals("text " + i, text(controller).getText().toString());
        }
    }

    @Test
    public void theSearchDialogKeepsItsSearchWhenTheScreenIsRecreated() {
        ActivityController<NotepadActivity> controller = open();
        text(controller).setText("Bread");
        controller.get().findViewById(R.id.notepad_page_number).performClick();
        controller.get().findViewById(R.id.btn_search).performClick();
        idle();
        search(ShadowDialog.getLatestDialog(), "bread");

        controller.recreate();
        // The dialog is read again after recreation; its query and single result row must survive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("bread", ((EditText) dialog.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(Arrays.asList("bread", ""), texts(dialog.findViewById(R.id.search_result_list)));
    }

    @Test
    public void findInPageGoesThroughTheMatchesAndWraps() {
        TextNotepadView view = new TextNotepadView(RuntimeEnvironment.getApplication());
        // "Abc abc xABC" has case-insensitive matches at 0, 4 and 9. highlight reports the
        // selection start and the highlight span's start and end.
        view.setTextPage(new TextPage(1, 1, "Abc abc xABC"));

        view.setSearchText("aBC");
        assertEquals(Arrays.asList(0, 0, 3), highlight(view));
        view.previousSearch();
        assertEquals(Arrays.asList(9, 9, 12), highlight(view));
        // From 9, the two steps go to 0 and then to 4. The new text "abc" then keeps that place,
        // 4..7, instead of restarting at 0.
        view.nextSearch();
        view.nextSearch();
        view.setSearchText("abc");
        assertEquals(Arrays.asList(4, 4, 7), highlight(view));

        // another page, shorter than the last match's place
        view.nextSearch();
        view.setTextPage(new TextPage(1, 2, "abc"));
        view.previousSearch();
        assertEquals(Arrays.asList(0, 0, 3), highlight(view));

        view.setSearchText("xyz");
        assertEquals(0, view.getText().getSpans(0, view.length(), BackgroundColorSpan.class).length);
    }

    private static void search(Dialog dialog, String word) {
        ((EditText) dialog.findViewById(R.id.search_edit)).setText(word);
        // Main-looper work gets up to one second, so the results are current before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A single gesture sharing down time t, moving left at y 100 from x 300 through 150 to 20
     * within 40 ms.
     */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
    }

    private static List<Integer> highlight(TextNotepadView view) {
        Spanned text = view.getText();
        // Only the first span is read. With no span the array access throws, so this is only
        // called where a match exists.
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        return Arrays.asList(view.getSelectionStart(), text.getSpanStart(span), text.getSpanEnd(span));
    }

    private static ActivityController<NotepadActivity> open() {
        long id = notebook("TEXT MEMO").getId();
        return Robolectric.buildActivity(NotepadActivity.class, new Intent().putExtra(NotepadActivity.INTENT_BOOK_ID, id)).setup();
    }

    private static TextNotepadView text(ActivityController<NotepadActivity> controller) {
        return (TextNotepadView) controller.get().findViewById(R.id.text_draw_area);
    }
}
