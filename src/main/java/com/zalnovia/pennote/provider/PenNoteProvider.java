/*
 * Accepts inserts of notebooks and text pages from other apps through a content URI and stores
 * them with the app's database facades. The constructor creates an empty UriMatcher, and onCreate
 * registers the two table paths, so insert only recognises URIs once onCreate has run. insert
 * picks a handler by match code. Each handler checks its required ContentValues keys from
 * PenNoteContract, builds the model objects, writes them through the facades and returns a row id,
 * which is appended to the caller's URI.
 */
package com.zalnovia.pennote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.Table;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.TextNotebookPage;

import java.util.Date;

/**
 * The Provider for giving access to PenNote data.
 */

public class PenNoteProvider extends ContentProvider {

    /**
     * The Uri for notebooks.
     *
     * @see #insert(Uri, ContentValues)
     */
    private static final int ID_NOTEBOOK = 1;

    /**
     * The Uri for text pages.
     *
     * @see #insert(Uri, ContentValues)
     */
    private static final int ID_TEXT_PAGES = 2;

    /**
     * The Uri matcher.
     */
    private final UriMatcher mUriMatcher;

    /**
     * Constructs the PenNote provider.
     */
    public PenNoteProvider() {
        // NO_MATCH is the code returned for any URI not added later, and insert's default branch
        // turns that code into an error.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        // Add all uri
        mUriMatcher.addURI(PenNoteContract.AUTHORITY, Table.NOTEBOOKS.name(), ID_NOTEBOOK);
        // Matching uses the authority plus a single path segment, so the contract's URI_NOTEBOOK
        // and URI_TEXT_PAGES match only if their last segment equals these table names; a longer
        // path, such as one with an appended id, does not match.
        mUriMatcher.addURI(PenNoteContract.AUTHORITY, Table.TEXT_PAGES.name(), ID_TEXT_PAGES);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + getTableFromUri(uri);
    }

    /**
     * The getTableFromUri method is a helper method to extract the table name and return it as a string.
     *
     * @param uri The Uri for the record.
     * @return The name of the table associated with this Uri.
     */
    protected String getTableFromUri(Uri uri) {
        // Only the first segment is used, so a URI ending in NOTEBOOKS/5 still gives NOTEBOOKS; a
        // URI with no path segments makes get(0) throw IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;

        switch (mUriMatcher.match(uri)) {
            case ID_NOTEBOOK:
                // The new id is appended as a path segment, so a URI ending in NOTEBOOKS comes
                // back ending in NOTEBOOKS/7 for id 7.
                result = ContentUris.withAppendedId(uri, insertNotebook(values));
                break;
            case ID_TEXT_PAGES:
                // For pages, the appended id is that of the text page record rather than that of
                // the notebook page row.
                result = ContentUris.withAppendedId(uri, insertPage(values));
                break;
            default:
                // An unmatched URI raises an unchecked SQLiteException instead of returning null.
                throw new SQLiteException("Unknown Uri: " + uri);
        }
        return result;
    }

    private long insertNotebook(ContentValues values) {
        // Only the title is required; the type is fixed to text and the creation date to the
        // current time, whatever else the values hold.
        checkParameter(PenNoteContract.NOTEBOOK_TITLE, values);

        Notebook notebook = new Notebook();
        notebook.setType(Notebook.TEXT_BOOK_TYPE);
        notebook.setCreationDate(new Date());
        notebook.setTitle(values.getAsString(PenNoteContract.NOTEBOOK_TITLE));

        NotebooksDBFacade notebooksDBFacade = new NotebooksDBFacade(getContext());
        notebooksDBFacade.insert(notebook);

        // The id is read from the notebook after the facade insert, so it is whatever that insert
        // left on the object.
        return notebook.getId();
    }

    private long insertPage(ContentValues values) {
        // All three keys are checked before any is read, so a missing key fails before any row is
        // written.
        checkParameter(PenNoteContract.NOTEBOOK_ID, values);
        checkParameter(PenNoteContract.PAGE_NUMBER, values);
        checkParameter(PenNoteContract.PAGE_CONTENT, values);

        long noteBookID = values.getAsLong(PenNoteContract.NOTEBOOK_ID);
        int pageNumber = values.getAsInteger(PenNoteContract.PAGE_NUMBER);
        String memoContent = values.getAsString(PenNoteContract.PAGE_CONTENT);

        // Find the notebook
        NotebooksDBFacade notebooksDBFacade = new NotebooksDBFacade(getContext());
        Notebook notebook = notebooksDBFacade.getNotebook(noteBookID);
        // The notebook must already exist; if it does not, the insert fails here and no page row
        // is created.
        if (notebook == null) throw new SQLiteException("The notebook does not found for ID " + noteBookID);

        // Create a page
        TextNotebookPage page = new TextNotebookPage(getContext(), notebook, pageNumber);
        PagesDBFacade pagesDBFacade = new PagesDBFacade(getContext());
        // The page row is inserted before its text is set and saved, so the text page is written
        // only after the page record exists.
        pagesDBFacade.insert(page);

        // Set content
        page.getTextPage().setText(memoContent);
        page.save(false);

        return page.getTextPage().getId();
    }

    private void checkParameter(String parameterName, ContentValues values) {
        // Only the presence of the key is checked, so a key mapped to null passes here.
        if (!values.containsKey(parameterName)) {
            throw new SQLiteException("The " + parameterName + " is not set.");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
