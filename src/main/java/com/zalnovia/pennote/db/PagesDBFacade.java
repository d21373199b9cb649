/*
 * Stores notebook pages as rows of the PAGES table, each holding its own PAGE_ID, the owning
 * notebook's id and a page number, and relies on the generic facade for insert and query plumbing.
 * Loading a notebook's pages runs one query ordered by PAGE_NUMBER, and a per-query listener turns
 * each row into either a page backed by an image of the notebook's book file or a regular page.
 * Insert and delete call the page's recycle(true), and reordering rewrites every page number
 * inside one transaction.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalnovia.pennote.model.InitialNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.model.bookfile.AbstractBookFile;
import com.zalnovia.pennote.model.bookfile.InitialImageFile;

import java.util.List;

/**
 * @see AbstractObjectDBFacade
 */
public class PagesDBFacade extends AbstractObjectDBFacade<NotebookPage> {

    private static final String LOG_TAG = PagesDBFacade.class.getName();

    /**
     * @param context - context object
     * @see AbstractObjectDBFacade
     */
    public PagesDBFacade(final Context context) {
        super(context);
    }

    /**
     * @param database instance of write database
     * @see AbstractObjectDBFacade
     */
    public PagesDBFacade(final SQLiteDatabase database) {
        // Hands the given database to the base class with no context, so this instance works on a
        // database the caller already holds.
        super(null, database);
    }

    @Override
    String getTableName() {
        return Table.PAGES.name();
    }

    @Override
    String[] getColumns() {
        return new String[]{"PAGE_ID", "NOTEBOOK_ID", "PAGE_NUMBER"};
    }

    @Override
    ContentValues createContentValues(final NotebookPage object) {
        // PAGE_ID is written as well, so insert and update store the id the object already carries
        // rather than leaving it to the table.
        final ContentValues values = new ContentValues(2);
        values.put("PAGE_ID", object.getId());
        values.put("NOTEBOOK_ID", object.getNotebook().getId());
        values.put("PAGE_NUMBER", object.getPageNumber());
        return values;
    }

    @Override
    public boolean updateObject(final NotebookPage object) {
        // Matches the row by the page's own id; the result is true only when at least one row
        // changed, so an id with no row yields false.
        return db.update(Table.PAGES.name(), createContentValues(object), "PAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    @Override
    public boolean insert(final NotebookPage object) {
        final boolean result = super.insert(object);

        // Recycling happens only once the row is stored; a failed insert leaves the page object
        // untouched.
        if (result) {
            object.recycle(true);
        }

        return result;
    }

    @Override
    public boolean deleteObject(final NotebookPage object) {

        // Text pages first remove their text content, then the page is recycled; both steps run
        // even if the row delete below finds nothing to remove.
        if (object instanceof TextNotebookPage) {
            ((TextNotebookPage) object).deleteTextPage();
        }

        object.recycle(true);

        return db.delete(Table.PAGES.name(), "PAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    /**
     * Get list of pages for given notebook
     *
     * @param notebook notebook objects, which to get pages from
     * @return list of notebook pages
     */
    public List<NotebookPage> getPages(final Notebook notebook) {
        final long timeMillis1 = System.currentTimeMillis();
        Log.d(LOG_TAG, "getPages: start");
        // Rows come back sorted by PAGE_NUMBER, and each one is built by the listener created
        // here, which already holds the notebook's book file.
        final List<NotebookPage> pages = getRecords("NOTEBOOK_ID=?",
                new String[]{String.valueOf(notebook.getId())},
                "PAGE_NUMBER",
                new QueryListenerImpl(notebook));
        final long timeMillis2 = System.currentTimeMillis();
        // Logs how long the load took and how many pages it produced, e.g. "end for 12 ms. Count
        // loaded 5".
        Log.d(LOG_TAG, "getPages: end for " + (timeMillis2 - timeMillis1)
                + " ms. Count loaded " + pages.size());

        return pages;
    }

    /**
     * Recalculate pages indexes and update them in database.
     *
     * @param notePages list of notepages after user changed it's order
     */
    public void recalculateAndPersistPageNumbers(final List<NotebookPage> notePages) {
        // Numbers start at 1 and follow list order, so a list of three pages becomes pages 1, 2
        // and 3 whatever numbers they held before.
        int pageNumber = 0;
        db.beginTransaction();

        try {
            for (final NotebookPage page : notePages) {
                page.setPageNumber(++pageNumber);
                updateObject(page);
            }

            // Reached only if every update ran without throwing; otherwise endTransaction rolls
            // back all the renumbering together.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    private class QueryListenerImpl implements QueryListener<NotebookPage> {

        private Notebook mNotebook;
        private AbstractBookFile mBookFile;

        /**
         * @param notebook notebook object to load all pages for
         */
        private QueryListenerImpl(final Notebook notebook) {
            this.mNotebook = notebook;
            // The book file is looked up once per query here, so building each row does not query
            // it again.
            this.mBookFile = (new BookFilesDBFacade(getContext())).getBookFile(notebook.getId());
        }

        @Override
        public NotebookPage createInstance(final Cursor cursor) throws SQLException {
            final int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("PAGE_NUMBER"));
            final NotebookPage page;

            // Page numbers are 1-based while the image list is 0-based: with three images, page 2
            // uses image index 1, and page 4 falls past the list and becomes a regular page.
            if (mBookFile == null || mBookFile.getImageFiles().size() < pageNumber) {
                // no book file or no image for this page number, so create a regular page
                page = NotebookPage.create(getContext(), mNotebook, pageNumber);
            } else {
                // page backed by the matching image of the book file
                final InitialImageFile imageFile = mBookFile.getImageFiles().get(pageNumber - 1);
                page = new InitialNotebookPage(getContext(), mNotebook, pageNumber, imageFile);
            }

            // The id comes from the row after the page is built, so both branches get the stored
            // PAGE_ID.
            page.setId(cursor.getLong(cursor.getColumnIndexOrThrow("PAGE_ID")));

            return page;
        }
    }
}
