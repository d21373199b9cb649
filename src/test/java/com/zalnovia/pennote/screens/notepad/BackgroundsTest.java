/*
 * Robolectric tests of the notepad's background catalogue. Each test opens NotepadActivity on the
 * second stored notebook, presses the Paper button, waits through the loading dialog for the grid
 * of backgrounds, and then checks previews, prices, applying, removing and buying. The helpers and
 * the activity share the application database through the facades, so a background or notebook row
 * written before open() is what the activity reads. paper() needs an open activity and relies on
 * idle() to let the catalogue load finish. pageColor() reads the page view's bitmap background to
 * tell which background is on screen.
 */
package com.zalnovia.pennote.screens.notepad;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.ServerTestCase;
import com.zalnovia.pennote.db.BackgroundsDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.UserAccountDBFacade;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.screens.voucher.VoucherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 from the notebook: the "Paper" button's catalogue, applying and buying a background. */
public class BackgroundsTest extends ServerTestCase {

    /**
     * Reads the notebook from the database again on each call, so assertions made after a click
     * see what the activity stored; index 1 is the second notebook that getAllNotebooks returns.
     */
    private Notebook book() {
        return new NotebooksDBFacade(RuntimeEnvironment.getApplication()).getAllNotebooks().get(1);
    }

    /**
     * Builds and resumes a new NotepadActivity for that notebook's id. Calling it a second time
     * gives another activity that loads its state from the database, which is how the tests check
     * that a background persists.
     */
    private NotepadActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class)
                .putExtra(NotepadActivity.INTENT_BOOK_ID, book().getId());
        return Robolectric.buildActivity(NotepadActivity.class, intent).setup().get();
    }

    /** Clicks "Paper" and returns the catalogue's grid, or null when no dialog came. */
    private GridView paper(NotepadActivity activity) {
        // Kept so that, when loading fails, a dialog left over from an earlier call is not taken
        // for a new catalogue.
        Dialog before = ShadowDialog.getLatestDialog();
        find(activity.getWindow().getDecorView(), "Paper").performClick();
        // Right after the click the latest dialog must be the progress dialog; the cast or the
        // message check fails if the catalogue appears without that loading step.
        assertEquals("Loading backgrounds…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is closed, such as a progress dialog after a failed load, or
        // when it is the same dialog as before the click.
        return dialog.isShowing() && dialog != before ? (GridView) dialog.findViewById(R.id.bg_list_view) : null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * buttons are found too because they extend TextView, and null comes back when nothing
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int pageColor(NotepadActivity activity) {
        // Samples one pixel of the page's background, which must be a BitmapDrawable or the cast
        // throws; the tests compare this colour before and after a background is applied.
        return ((BitmapDrawable) activity.findViewById(R.id.notepad_page).getBackground()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void paperShowsTheCatalogueWithPreviewsNamesAndPrices() {
        NotepadActivity activity = open();
        GridView grid = paper(activity);

        List<String> shown = texts(grid.getRootView());
        // Each cell shows the name and the price on two lines, so the expected strings contain a
        // newline.
        assertTrue(shown.containsAll(Arrays.asList("Red\nRp. 5000", "Green\nRp. 5000", "Blue\nRp. 5000")));
        // No background is applied to this notebook yet, so no remove option is offered.
        assertFalse(shown.contains("Remove background"));
        ImageView preview = (ImageView) grid.getChildAt(2).findViewById(R.id.bg_image);
        // The third cell is Blue, so its preview pixel is opaque blue in ARGB.
        assertEquals(0xFF0000FF, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.bg_image_price).getVisibility());

        // With the server stopped the catalogue request fails: paper() finds no open catalogue and
        // an error toast is shown instead.
        server.stop();
        assertNull(paper(activity));
        assertEquals("The internet connection problems. Please, try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredBackgroundIsDownloadedAppliedKeptAndRemoved() {
        // A background already saved in the local database counts as owned, so its cell hides the
        // price.
        BackgroundImage stored = new BackgroundImage();
        stored.setId(2);
        stored.setFullURL("bg2.png");
        new BackgroundsDBFacade(RuntimeEnvironment.getApplication()).insert(stored);
        NotepadActivity activity = open();
        int paper = pageColor(activity);

        GridView grid = paper(activity);
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.bg_image_price).getVisibility());
        // Tapping the preview of an owned background downloads and applies it; idle() lets the
        // download finish.
        grid.getChildAt(1).findViewById(R.id.bg_image).performClick();
        idle();
        assertEquals(0xFF00FF00, pageColor(activity));
        assertEquals(Integer.valueOf(2), book().getBackgroundID());

        // A second activity on the same notebook reads the stored id and shows green again without
        // any click.
        NotepadActivity again = open();
        assertEquals(0xFF00FF00, pageColor(again));
        paper(again).getRootView().findViewById(R.id.notepad_remove_bckg).performClick();
        // Removing the background brings back the page colour sampled before one was applied, and
        // it clears the notebook's stored id.
        assertEquals(paper, pageColor(again));
        assertNull(book().getBackgroundID());
    }

    @Test
    public void aBackgroundLeftEmptyByAFailedDownloadOpensAndCanBeRemoved() throws Exception {
        BackgroundImage stored = new BackgroundImage();
        stored.setId(2);
        stored.setFullURL("bg2.png");
        new BackgroundsDBFacade(RuntimeEnvironment.getApplication()).insert(stored);
        // Opening the background's file for writing and closing it at once leaves an empty image
        // file, as a failed download would.
        stored.openToWrite(RuntimeEnvironment.getApplication()).close();
        Notebook book = book();
        book.setBackgroundID(2);
        new NotebooksDBFacade(RuntimeEnvironment.getApplication()).update(book);

        NotepadActivity activity = open();
        activity.getCurrentPageBitmap(); // the page sent by e-mail
        paper(activity).getRootView().findViewById(R.id.notepad_remove_bckg).performClick();
        // Removal still clears the stored id even though the image never loaded.
        assertNull(book().getBackgroundID());
    }

    @Test
    public void aBoughtBackgroundIsDownloadedAndApplied() {
        // An account is added so the purchase has a user whose balance can be read back
        // afterwards.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@mail.example", "com.google"));
        NotepadActivity activity = open();
        // Tapping the price of a background that is not owned starts VoucherActivity for a result
        // instead of applying it.
        paper(activity).getChildAt(2).findViewById(R.id.bg_image_price).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoucherActivity.class.getName(), started.intent.getComponent().getClassName());

        // With the test server set to paid, the voucher purchase succeeds.
        server.setPaid(true);
        VoucherActivity buying = Robolectric.buildActivity(VoucherActivity.class, started.intent).setup().get();
        ((EditTextPreference) buying.findPreference("voucher_value")).setText("1234");
        buying.findViewById(R.id.voucher_purchase_btn).performClick();
        idle();
        // A successful purchase finishes the voucher screen and stores the account's new balance
        // locally.
        assertTrue(buying.isFinishing());
        assertEquals(45000, new UserAccountDBFacade(buying).getItem("ann@mail.example").getBalance());

        // The voucher screen's result code and intent are passed to the notepad by hand; the
        // notepad then applies the bought background.
        shadowOf(activity).receiveResult(started.intent, shadowOf(buying).getResultCode(),
                shadowOf(buying).getResultIntent());
        assertEquals(0xFF0000FF, pageColor(activity));
        // The bought background is the blue one, with id 3.
        assertEquals(Integer.valueOf(3), book().getBackgroundID());
    }
}
