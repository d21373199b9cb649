/*
 * Keeps images placed on notebook pages in the IMAGES table: position, size and rotation angle,
 * plus the PAGE_ID of the owning page. Images are loaded one page at a time through a listener
 * that builds each SavedImage around the page object passed in, not around the stored PAGE_ID.
 * Rows are removed either one at a time by IMAGE_ID or all at once for a page.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.SavedImage;

import java.util.List;

/**
 * @see AbstractObjectDBFacade
 */
public class SavedImagesDBFacade extends AbstractObjectDBFacade<SavedImage> {

    /**
     * @param context - context object
     * @see AbstractObjectDBFacade
     */
    public SavedImagesDBFacade(final Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return Table.IMAGES.name();
    }

    @Override
    String[] getColumns() {
        return new String[]{"IMAGE_ID", "PAGE_ID", "POSITION_X", "POSITION_Y", "WIDTH",
                "HEIGHT", "ANGLE"};
    }

    @Override
    ContentValues createContentValues(final SavedImage object) {
        final ContentValues values = new ContentValues();
        // IMAGE_ID comes from the object itself, so it must already carry its id when it is
        // inserted or updated.
        values.put("IMAGE_ID", object.getId());
        values.put("PAGE_ID", object.getPage().getId());
        values.put("POSITION_X", object.getX());
        values.put("POSITION_Y", object.getY());
        values.put("WIDTH", object.getWidth());
        values.put("HEIGHT", object.getHeight());
        values.put("ANGLE", object.getAngle());
        return values;
    }

    @Override
    public boolean updateObject(final SavedImage object) {
        // Updates the single row with this image's id; false means no row had that id.
        return db.update(Table.IMAGES.name(), createContentValues(object), "IMAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    /**
     * Delete all saved images for given page object
     *
     * @param pageId page id, which images to delete
     * @return true on successful deletion
     */
    public boolean deleteImagesByPage(final Long pageId) {
        // False also results when the page simply had no images, since zero deleted rows is not
        // distinguished from failure; a null id turns into the string "null" and matches no row.
        return db.delete(Table.IMAGES.name(), "PAGE_ID=?",
                new String[]{String.valueOf(pageId)}) > 0;
    }

    @Override
    public boolean deleteObject(final SavedImage object) {
        return db.delete(Table.IMAGES.name(), "IMAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    /**
     * Getting list of all saved images for given page
     *
     * @param page page objects, which to get all images for
     * @return list of saved images
     */
    public List<SavedImage> getImagesByPage(final ImagesNotebookPage page) {
        // Only rows whose PAGE_ID equals this page's id are returned, in whatever order the query
        // yields them.
        return getRecords("PAGE_ID=?", new String[]{String.valueOf(page.getId())},
                new QueryListenerImpl(page));
    }

    private class QueryListenerImpl implements QueryListener<SavedImage> {

        /**
         * Every image built by this listener gets this same page as its owner.
         */
        private ImagesNotebookPage page;

        /**
         * @param page notebook page object to load all images for
         */
        private QueryListenerImpl(final ImagesNotebookPage page) {
            this.page = page;
        }

        @Override
        public SavedImage createInstance(final Cursor cursor) throws SQLException {
            final long imageId = cursor.getLong(cursor.getColumnIndexOrThrow("IMAGE_ID"));
            final int positionX = cursor.getInt(cursor.getColumnIndexOrThrow("POSITION_X"));
            final int positionY = cursor.getInt(cursor.getColumnIndexOrThrow("POSITION_Y"));
            final int width = cursor.getInt(cursor.getColumnIndexOrThrow("WIDTH"));
            final int height = cursor.getInt(cursor.getColumnIndexOrThrow("HEIGHT"));
            // The angle is read as a float and applied through setAngle after construction,
            // because the constructor takes only position and size.
            final float angle = cursor.getFloat(cursor.getColumnIndexOrThrow("ANGLE"));

            final SavedImage image = new SavedImage(page, imageId, positionX, positionY, width,
                    height);
            image.setAngle(angle);

            return image;
        }
    }
}
