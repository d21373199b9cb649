package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextPage;

import java.util.ArrayList;
import java.util.List;

/**
 * @see AbstractObjectDBFacade
 */
public class TextPagesDBFacade extends AbstractObjectDBFacade<TextPage> {

    /**
     * @param context - context object
     * @see AbstractObjectDBFacade
     */
    public TextPagesDBFacade(final Context context) {
        super(context);
    }

    /**
     * @param database instance of write database
     * @see AbstractObjectDBFacade
     */
    public TextPagesDBFacade(final SQLiteDatabase database) {
        super(null, database);
    }

    @Override
    String getTableName() {
        return Table.TEXT_PAGES.name();
    }

    @Override
    String[] getColumns() {
        // These names must match the keys in createContentValues and the columns read in
        // QueryListenerImpl.
        return new String[]{"TEXT_PAGE_ID", "NOTEBOOK_ID",
                "PAGE_NUMBER", "TEXT_CONTENT"};
    }

    @Override
    ContentValues createContentValues(final TextPage object) {
        final ContentValues values = new ContentValues(2);
        // TEXT_PAGE_ID is not among the values, so an update never changes it.
        values.put("NOTEBOOK_ID", object.getNotebookId());
        values.put("PAGE_NUMBER", object.getPageNumber());
        values.put("TEXT_CONTENT", object.getText());
        return values;
    }

    @Override
    public boolean updateObject(final TextPage object) {
        // Matches on TEXT_PAGE_ID and returns true only when at least one row changed.
        return db.update(Table.TEXT_PAGES.name(),
                createContentValues(object), "TEXT_PAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    @Override
    public boolean insert(final TextPage object) {
        return super.insert(object);
    }

    @Override
    public boolean deleteObject(final TextPage object) {
        return db.delete(Table.TEXT_PAGES.name(), "TEXT_PAGE_ID=?",
                new String[]{String.valueOf(object.getId())}) > 0;
    }

    /**
     * Get list of pages for given notebook.
     *
     * @param notebookId id of notebook id, for which to get list of all text pages with
     *                   search text
     * @param searchText - text to search for in pages
     * @return list of text pages, where search text appears
     */
    public List<TextPage> getTextPages(final Long notebookId, final String searchText) {
        // A null id or an empty search returns a new empty list without querying.
        if (notebookId == null || TextUtils.isEmpty(searchText)) {
            return new ArrayList<>();
        }
        // The search text is wrapped in % for a substring match, so "cat" becomes "%cat%". Any %
        // or _ inside the search text also acts as a LIKE wildcard.
        return getRecords("NOTEBOOK_ID = ? AND "
                        + "TEXT_CONTENT LIKE ?",
                new String[]{String.valueOf(notebookId), "%" + searchText + "%"},
                "PAGE_NUMBER",
                new QueryListenerImpl());
    }

    /**
     * Getting text presentation of notebook page, created and stored if missing
     *
     * @param notebookId   id of the notebook the page belongs to
     * @param pageNumber - number of page in notebook to get text for
     * @return instance of TextPage
     */
    public TextPage getTextPage(final Long notebookId, final int pageNumber) {
        // Loads every text page of the notebook and filters by number in memory. With no ordering,
        // if two rows share a number, the first one the database returns wins.
        final List<TextPage> items =
                getRecords("NOTEBOOK_ID=?",
                        new String[]{String.valueOf(notebookId)},
                        null,
                        new QueryListenerImpl());

        TextPage page = null;

        if (!items.isEmpty()) {
            for (final TextPage nextPage : items) {
                if (nextPage.getPageNumber() == pageNumber) {
                    page = nextPage;
                    break;
                }
            }
        }

        // A missing page is created with empty text and stored. It is returned whether or not the
        // insert succeeds.
        if (page == null) {
            page = new TextPage(notebookId, pageNumber, "");
            insert(page);
        }

        return page;
    }

    /**
     * @param notebookPage notebook page object, which text to get
     * @see #getTextPage(Long, int)
     */
    public TextPage getTextPage(final NotebookPage notebookPage) {
        // Looks up by the page's notebook id and page number.
        return getTextPage(notebookPage.getNotebook().getId(), notebookPage.getPageNumber());
    }

    private class QueryListenerImpl implements QueryListener<TextPage> {

        /**
         * {@inheritDoc}
         */
        @Override
        public TextPage createInstance(final Cursor cursor) throws SQLException {
            // Argument order is id, notebook id, page number, then text.
            return new TextPage(cursor.getLong(cursor.getColumnIndexOrThrow("TEXT_PAGE_ID")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("NOTEBOOK_ID")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("PAGE_NUMBER")),
                    cursor.getString(cursor.getColumnIndexOrThrow("TEXT_CONTENT")));
        }
    }
}
