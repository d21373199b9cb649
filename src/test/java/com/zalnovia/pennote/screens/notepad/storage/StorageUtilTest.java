/*
 * One page's drawing is saved with StorageUtil and read back four ways: as the painted layer with
 * its picture list, as the composited original, as a scaled preview, and after removal. The
 * notebook and page are stored in the database before anything is saved for them.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.image.ImageEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StorageUtilTest extends AppTestCase {

    @Test
    public void savedPageLoadsBackWithItsPreviewAndOriginalUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        Notebook notebook = new Notebook("Drawings", new Date());
        new NotebooksDBFacade(context).insert(notebook);
        ImagesNotebookPage page = new ImagesNotebookPage(context, notebook, 1);
        new PagesDBFacade(context).insert(page);

        StorageContainer container = new StorageContainer();
        Bitmap painted = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Left half red (x 0..150); the right half stays transparent.
        new Canvas(painted).drawRect(0, 0, 150, 150, red);
        container.setPaintedBitmap(painted);
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ImageEvent.Position position = new ImageEvent.Position(200, 50);
        position.setSize(40, 40);
        position.setRotationAngle(30);
        // A blue 20x20 picture is placed at (200, 50), scaled to 40x40 and turned 30 degrees. Its
        // box centre is (220, 70).
        container.getListOfImages().add(new ImageEvent(position, picture));
        StorageUtil.save(context, notebook, page, container);

        StorageContainer loaded = StorageUtil.load(context, notebook, page);
        assertEquals(Color.RED, loaded.getPaintedBitmap().getPixel(10, 10));
        // The painted layer alone stays transparent at (220, 70), because the picture is kept
        // apart in the image list.
        assertEquals(0, loaded.getPaintedBitmap().getPixel(220, 70));
        ImageEvent.Position loadedPosition = loaded.getListOfImages().get(0).getPosition();
        assertEquals(200, loadedPosition.getX());
        assertEquals(50, loadedPosition.getY());
        assertEquals(40, loadedPosition.getWidth());
        assertEquals(30f, loadedPosition.getRotationAngle(), 0f);
        assertTrue(loaded.getListOfImages().get(0).getBitmap().sameAs(picture));

        Bitmap original = StorageUtil.getOriginalImage(context, notebook, page);
        assertEquals(Color.RED, original.getPixel(10, 10));
        // The original composites the picture over the painted layer, so (220, 70) is blue.
        assertEquals(Color.BLUE, original.getPixel(220, 70));
        Bitmap preview = StorageUtil.getPreview(context, notebook, page);
        // 99 of 300 px is a ratio of 0.33. Preview (3, 3) maps back to about (9, 9), which is red,
        // and (72, 23) maps to about (218, 70), which is inside the picture.
        assertEquals(99, preview.getWidth());
        assertEquals(Color.RED, preview.getPixel(3, 3));
        assertEquals(Color.BLUE, preview.getPixel(72, 23));

        StorageUtil.remove(context, notebook, page);
        // After removal there is no preview. load still returns a container, with no bitmap and no
        // images.
        assertNull(StorageUtil.getPreview(context, notebook, page));
        assertNull(StorageUtil.load(context, notebook, page).getPaintedBitmap());
        assertTrue(StorageUtil.load(context, notebook, page).getListOfImages().isEmpty());
    }
}
