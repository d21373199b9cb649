/*
 * Stores a page's inserted images as one database row plus one PNG file per image. Each row
 * records position, size and rotation. Its file name adds the row's id after the notebook and page
 * ids, so each file is tied to its row. save replaces everything stored for the page, and load
 * rebuilds the container's image list from the rows. recycle and copy walk the same rows to delete
 * or duplicate both row and file.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnovia.pennote.db.SavedImagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.SavedImage;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.io.File;
import java.util.List;

public class ImageProcessor extends AbstractProcessor {
    private final SavedImagesDBFacade facade;


    public ImageProcessor(final Context context) {
        facade = new SavedImagesDBFacade(context);
    }

    @Override
    protected String getFilePrefix() {
        return "image_";
    }


    @Override
    public void save(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, final StorageContainer container) {
        // Clears the old rows and files first, so images removed since the last save do not
        // remain.
        recycle(context, notebook, page);
        for (final ImageEvent imageEvent : container.getListOfImages()) {
            final ImageEvent.Position position = imageEvent.getPosition();
            final SavedImage image = new SavedImage(page, position.getX(),
                    position.getY(), position.getWidth(), position.getHeight());
            image.setAngle(position.getRotationAngle());
            facade.insert(image);
            // Built after insert because the file name includes the image's id.
            final File destinationFile = getDestinationFile(context, notebook,
                    page, image);
            saveBitmap(destinationFile, imageEvent.getBitmap());
        }
    }

    @Override
    public void load(final Context context, final Notebook notebook,
                     final ImagesNotebookPage page, final StorageContainer container) {
        // The container's list is cleared and refilled in place. Rows whose file is missing or
        // cannot be decoded are skipped and stay in the database.
        final List<ImageEvent> images = container.getListOfImages();
        images.clear();
        for (final SavedImage savedImage : facade.getImagesByPage(page)) {
            final ImageEvent.Position position = new ImageEvent.Position(
                    savedImage.getX(), savedImage.getY());
            position.setSize(savedImage.getWidth(), savedImage.getHeight());
            position.setRotationAngle(savedImage.getAngle());
            final File destinationFile = getDestinationFile(context, notebook,
                    page, savedImage);
            if (destinationFile.exists()) {
                final Bitmap bitmap = BitmapFactory.decodeFile(destinationFile
                        .toString());
                if (bitmap != null) {
                    LIDBitmapFactory.trackAlloc(bitmap);
                    images.add(new ImageEvent(position, bitmap));
                }
            }
        }
    }

    @Override
    public void recycle(final Context context, final Notebook notebook,
                        final ImagesNotebookPage page) {
        final List<SavedImage> imagesByPage = facade.getImagesByPage(page);
        for (final SavedImage savedImage : imagesByPage) {
            // The file is removed before the row is deleted.
            removeFileFromStorage(context, notebook, page, savedImage);
            facade.deleteObject(savedImage);
        }
    }


    @Override
    public void copy(Context context, Notebook srcBook, ImagesNotebookPage srcPage, Notebook destBook, ImagesNotebookPage destPage) {
        final List<SavedImage> imagesByPage = facade.getImagesByPage(srcPage);
        for (final SavedImage savedImage : imagesByPage) {
            // The source path is resolved before the id is cleared, since the name depends on the
            // old id. After re-inserting under destPage, the destination name uses the new id.
            File srcFile = getDestinationFile(context, srcBook, srcPage, savedImage);
            savedImage.setId(null);
            savedImage.setPage(destPage);
            facade.insert(savedImage);
            File destFile = getDestinationFile(context, destBook, destPage, savedImage);
            copy(srcFile, destFile);
        }
    }

}
