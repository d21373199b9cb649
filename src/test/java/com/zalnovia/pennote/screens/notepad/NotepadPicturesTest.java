/*
 * Tests pictures on an image notebook: adding them from the camera, the gallery or another app's
 * VIEW intent, selecting them by long press, and editing them by touch. Each edit is checked as an
 * undoable element, and pictures are checked to survive saving. Tests open NotepadActivity through
 * open(), then add pictures either through the chooser flow (choose) or directly (put/edit). They
 * read results back as text through at() and lastEdit(), or as rendered pixels through pixel().
 * Gestures go through touch(), which keeps the gesture's downTime in a field, so every gesture
 * must begin with ACTION_DOWN. Decoded pictures arrive asynchronously, so awaitPictures() polls
 * for them.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.SavedImagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.SavedImage;
import com.zalnovia.pennote.model.image.AbstractImageEvent;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.model.image.MovingEvent;
import com.zalnovia.pennote.screens.notepad.storage.ImageProcessor;
import com.zalnovia.pennote.screens.notepad.touch.AbstractPictureActionDetector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 1024x768dp screen keeps the view size, and with it the centring sums below, the same on
 * every run.
 */
@Config(qualifiers = "w1024dp-h768dp")
public class NotepadPicturesTest extends AppTestCase {

    /** CYRUS NOTEBOOK, the image notebook of a new database. */
    private static final long IMAGE_BOOK_ID = 2L;

    private ActivityController<NotepadActivity> controller;
    private NotepadActivity activity;
    private View view;
    private long downTime;
    /**
     * The intent the activity started in the last choose() call, kept for checks on its extras.
     */
    private Intent started;

    /**
     * A gallery that serves content://media/... from the PNG "gallery.png" in the cache, and its
     * thumbnails from "thumb.png"; it lists one thumbnail, 3, of image 7.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(),
                    uri.getPath().contains("thumbnails") ? "thumb.png" : "gallery.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns the same single row for any query.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor thumbnails = new MatrixCursor(new String[]{"_id", "image_id"});
            thumbnails.addRow(new Object[]{3, 7});
            return thumbnails;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void choosePictureAddsTheCameraOrGalleryPictureCentredAndSelected() throws Exception {
        open(imageBook());
        writePng(new File(Environment.getExternalStorageDirectory(), "Pic.jpg"), 100, 60);
        ImageEvent photo = choose(0, null);
        assertEquals("content", ((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The photo is centred: for a 100x60 picture, x = (width - 100) / 2 and y = (height - 60)
        // / 2.
        int x = (view.getWidth() - 100) / 2;
        int y = (view.getHeight() - 60) / 2;
        assertEquals(x + "," + y + " 100x60 0.0", at(photo));
        assertEquals(Color.RED, pixel(x + 50, y + 30));
        // The handle sits 15 pixels up and left of the picture's corner, where nothing is drawn
        // when the picture is unselected.
        assertNotEquals(0, pixel(x - 15, y - 15)); // its corner handle: it is selected

        writePng(new File(activity.getCacheDir(), "gallery.png"), 40, 40);
        Robolectric.setupContentProvider(Gallery.class, "media");
        ImageEvent picked = choose(1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A centred 40x40 picture sits at ((w-40)/2, (h-40)/2). Because 60 and 20 are even, that
        // is exactly (x+30, y+10) relative to the 100x60 photo.
        assertEquals((x + 30) + "," + (y + 10) + " 40x40 0.0", at(picked));
        // (x+15, y-5) is 15 up and left of the new picture's corner at (x+30, y+10).
        assertNotEquals(0, pixel(x + 15, y - 5)); // the new one is selected ...
        assertEquals(0, pixel(x - 15, y - 15)); // ... instead of the photo
    }

    @Test
    public void theGalleryDialogHandsOnTheOriginalPictureAfterTheScreenIsRecreated() throws Exception {
        open(imageBook());
        writePng(new File(activity.getCacheDir(), "gallery.png"), 40, 40);
        writePng(new File(activity.getCacheDir(), "thumb.png"), 8, 8);
        Robolectric.setupContentProvider(Gallery.class, "media");
        new ChooseGalleryImageDialog(activity).show(activity.getSupportFragmentManager(), "gallery");
        idle();

        // Recreation replaces the activity and its view, so both fields are reloaded before the
        // dialog is looked up again.
        controller.recreate();
        activity = controller.get();
        view = activity.findViewById(R.id.images_draw_area);
        GridView grid = (GridView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gallery"))
                .getView().findViewById(R.id.picture_grid);
        // Polls for up to about 5 seconds (250 x 20 ms) while the grid's adapter is filled off the
        // main thread.
        for (int i = 0; i < 250 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        grid.getAdapter().getView(0, null, grid).performClick();
        // 40x40 is the size of gallery.png, not of the 8x8 thumbnail, so the full picture was
        // used.
        assertTrue(at(awaitPictures(1)).endsWith(" 40x40 0.0"));
        assertClosed("gallery.png"); // read and closed
    }

    @Test
    public void longPressSelectsAPictureThenEachMoveScaleOrTurnIsOneUndoableEdit() throws Exception {
        open(imageBook());
        ImageEvent picture = put(300, 100, 0);
        // (285,85) is 15 up and left of the corner at (300,100). It stays empty until the picture
        // is selected.
        assertEquals(0, pixel(285, 85));
        // Holding at the centre (350,130) for one second of looper time makes a long press that
        // selects the picture.
        touch(MotionEvent.ACTION_DOWN, 350, 130);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(MotionEvent.ACTION_UP, 350, 130);
        assertNotEquals(0, pixel(285, 85));

        drag(350, 130, 370, 150);
        assertEquals("MovingEvent 320,120 100x60 0.0", lastEdit());
        // The corner handle is 15 past the moved corner at (420,180), at (435,195). Pulling it by
        // (+40,+20) gives 140x80 and keeps the top-left at 320,120.
        drag(435, 195, 475, 215); // bottom right corner
        assertEquals("ScaleEvent 320,120 140x80 0.0", lastEdit());
        // (475,160) is 15 right of the right edge, level with the centre (390,160). Sweeping it to
        // (390,240), straight below the centre, turns the picture by a quarter turn.
        drag(475, 160, 390, 240); // right side, swept to below the centre
        assertEquals("ScaleEvent 320,120 140x80 90.0", lastEdit());
        // The picture plus its move, scale and turn make four elements. Each undo below removes
        // one.
        assertEquals(4, activity.getCurrentPaintElement().size());

        activity.onUndo(null);
        assertEquals("320,120 140x80 0.0", at(picture));
        activity.onUndo(null);
        activity.onUndo(null);
        assertEquals("300,100 100x60 0.0", at(picture));
    }

    @Test
    public void picturesAreSavedWithThePageAndComeBackWhereTheyWereLeft() throws Exception {
        open(imageBook());
        ImageEvent picture = put(300, 100, 0);
        edit(picture, 320, 120, 30);
        edit(picture, 400, 200, 60);
        // Adds a second picture so that the first undo removes a whole picture and the second
        // removes only the 400,200,60 edit.
        put(10, 10, 0);
        activity.onUndo(null); // the second picture goes
        activity.onUndo(null); // and the last edit of the first
        // Destroying the activity saves the page, which the database checks below read back.
        controller.pause().stop().destroy();

        Notebook book = new NotebooksDBFacade(activity).getNotebook(IMAGE_BOOK_ID);
        ImagesNotebookPage page = (ImagesNotebookPage) new PagesDBFacade(activity).getPages(book).get(0);
        List<SavedImage> rows = new SavedImagesDBFacade(activity).getImagesByPage(page);
        assertEquals(1, rows.size());
        assertTrue(new ImageProcessor(activity).getDestinationFile(activity, book, page, rows.get(0)).isFile());

        open(imageBook());
        List<ImageEvent> pictures = activity.getEventsOfType(ImageEvent.class);
        assertEquals(1, pictures.size());
        assertEquals("320,120 100x60 30.0", at(pictures.get(0)));
        // (50,30) is the centre of the 100x60 red bitmap, so the saved image file decodes to the
        // same pixels.
        assertEquals(Color.RED, pictures.get(0).getBitmap().getPixel(50, 30));
    }

    @Test
    public void anImageViewedFromAnotherAppOpensInANewNotebook() throws Exception {
        File sent = writePng(new File(Environment.getExternalStorageDirectory(), "sent.png"), 100, 60);
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent)));
        ImageEvent picture = awaitPictures(1);
        assertEquals((view.getWidth() - 100) / 2 + "," + (view.getHeight() - 60) / 2 + " 100x60 0.0", at(picture));
        assertEquals(Color.RED, pixel(view.getWidth() / 2, view.getHeight() / 2));
        controller.pause();

        List<Notebook> books = new NotebooksDBFacade(activity).getAllNotebooks();
        // The new database holds two notebooks, so a third means the VIEW intent created a
        // notebook of its own.
        assertEquals(3, books.size());
        Notebook book = books.get(2);
        assertEquals(activity.getString(R.string.book_title, 1), book.getTitle());
        ImagesNotebookPage page = (ImagesNotebookPage) new PagesDBFacade(activity).getPages(book).get(0);
        List<SavedImage> rows = new SavedImagesDBFacade(activity).getImagesByPage(page);
        assertEquals(1, rows.size());
        assertEquals((view.getWidth() - 100) / 2, rows.get(0).getX());
    }

    /**
     * On a picture turned by 90 degrees, chosen by a long press: a side handle turns it, a
     * corner handle scales it, the inside moves it, and a touch past the handles unselects it.
     */
    @Test
    public void theTouchedPartOfTheChosenPictureDecidesTheEdit() throws Exception {
        open(imageBook());
        // Turned by 90 degrees about its centre (350,180), the 100x60 picture covers x 320..380
        // and y 130..230 on screen.
        ImageEvent picture = put(300, 150, 90); // centre 350,180; its right side is now below
        touch(MotionEvent.ACTION_DOWN, 350, 180);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(MotionEvent.ACTION_UP, 350, 180);

        // y 228 is inside the turned picture (to 230) but below the unturned one (150..210), so
        // the hit test must use the turned shape.
        drag(350, 228, 360, 228); // inside the turned picture, outside the unturned one
        assertEquals("MovingEvent 310,150 100x60 90.0", lastEdit());
        activity.onUndo(null);
        // The unturned right handle (415,180) turns to (350,245), below the centre. Sweeping it to
        // (285,180), left of the centre, adds another 90 degrees.
        drag(350, 245, 285, 180); // the right side handle
        assertEquals("ScaleEvent 300,150 100x60 180.0", lastEdit());
        activity.onUndo(null);
        // The unturned bottom-right handle, offset (+65,+45) from the centre, turns to (305,245).
        // Pulling it 20 down lengthens the width to 120. The opposite corner stays at (380,130) on
        // screen while the centre moves to (350,190), which gives the top-left 290,160.
        drag(305, 245, 305, 265); // the bottom right corner, pulled 20 further out
        assertEquals("ScaleEvent 290,160 120x60 90.0", lastEdit());
        activity.onUndo(null);

        // A tap at y 270, beyond every handle, unselects the picture. The next drag then draws a
        // stroke instead of moving it.
        drag(350, 270, 350, 270);
        drag(350, 228, 360, 228);
        assertEquals("PaintAction", lastEdit());
        assertEquals("300,150 100x60 90.0", at(picture));
    }

    private static Intent imageBook() {
        return new Intent().putExtra(NotepadActivity.INTENT_BOOK_ID, IMAGE_BOOK_ID);
    }

    private void open(Intent intent) {
        // setup() runs the activity through to resumed.
        controller = Robolectric.buildActivity(NotepadActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.images_draw_area);
    }

    /**
     * Counts the pictures first and waits for one more. Item 0 starts the camera and item 1 the
     * gallery; the result goes back to the activity as RESULT_OK.
     */
    private ImageEvent choose(int item, Intent result) throws InterruptedException {
        int count = activity.getEventsOfType(ImageEvent.class).size();
        activity.findViewById(R.id.choose_picture_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return awaitPictures(count + 1);
    }

    /** The picture is decoded on a thread of its own and added through the main looper. */
    private ImageEvent awaitPictures(int count) throws InterruptedException {
        List<ImageEvent> pictures = activity.getEventsOfType(ImageEvent.class);
        for (int i = 0; i < 250 && pictures.size() < count; i++) {
            Thread.sleep(20);
            idle();
            pictures = activity.getEventsOfType(ImageEvent.class);
        }
        // Throws IndexOutOfBoundsException if the pictures have not arrived after about 5 seconds.
        return pictures.get(count - 1);
    }

    private ImageEvent put(int x, int y, float angle) {
        // Adds the picture directly, without the chooser or decoding, so it appears at once and
        // unselected.
        ImageEvent picture = new ImageEvent(position(x, y, 100, 60, angle), redBitmap(100, 60));
        activity.onAddPaintElement(picture);
        return picture;
    }

    private void edit(ImageEvent picture, int x, int y, float angle) {
        MovingEvent edit = new MovingEvent(picture);
        edit.setPosition(position(x, y, 100, 60, angle));
        activity.onAddPaintElement(edit);
    }

    private static ImageEvent.Position position(int x, int y, int width, int height, float angle) {
        ImageEvent.Position position = new ImageEvent.Position(x, y);
        position.setSize(width, height);
        position.setRotationAngle(angle);
        return position;
    }

    private String at(ImageEvent picture) {
        // getLastChildEvent gives the picture's latest edit in the current elements, so the text
        // follows moves and undos. An example is "300,100 100x60 0.0".
        return text(AbstractPictureActionDetector.getLastChildEvent(activity.getCurrentPaintElement(), picture)
                .getPosition());
    }

    private static String text(ImageEvent.Position p) {
        return p.getX() + "," + p.getY() + " " + p.getWidth() + "x" + p.getHeight() + " " + p.getRotationAngle();
    }

    private String lastEdit() {
        List<NotepadPaintElement> elements = activity.getCurrentPaintElement();
        NotepadPaintElement last = elements.get(elements.size() - 1);
        String name = last.getClass().getSimpleName();
        // Non-picture elements, such as a stroke, give just their class name, for example
        // "PaintAction".
        return last instanceof AbstractImageEvent ? name + " " + text(((AbstractImageEvent) last).getPosition()) : name;
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Later events reuse the downTime stored by the last ACTION_DOWN, which ties them into one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Down, two moves and up: one gesture. */
    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The midpoint move gives the detector an intermediate position before the end point.
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private int pixel(int x, int y) {
        // Renders the whole view into a fresh bitmap, so 0 means nothing was drawn at that point.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static Bitmap redBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static File writePng(File file, int width, int height) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        redBitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
