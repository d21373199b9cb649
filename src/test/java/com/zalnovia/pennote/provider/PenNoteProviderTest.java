/*
 * Drives PenNoteProvider the way another app would, through the application's ContentResolver, and
 * follows each insert into the app's own database facades and screens. Inserted notebooks and text
 * pages must show up in MainActivity and NotepadActivity. Bad inserts must throw SQLiteException
 * and leave the tables unchanged. The manifest entry must name the provider and its write
 * permission.
 */
package com.zalnovia.pennote.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.widget.TextView;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.Manifest;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.DBInitializer;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.screens.main.MainActivity;
import com.zalnovia.pennote.screens.notepad.NotepadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PenNoteProviderTest extends AppTestCase {
    /**
     * Resolves the contract's content URIs to the provider registered for the test application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the URI of the new row, from which callers take the notebook id with
     * ContentUris.parseId.
     */
    private Uri addNotebook(String title) {
        ContentValues values = new ContentValues();
        values.put(PenNoteContract.NOTEBOOK_TITLE, title);
        return resolver.insert(Uri.parse(PenNoteContract.URI_NOTEBOOK), values);
    }

    /**
     * Builds the values for one text page; callers remove or change single keys to make bad
     * inserts.
     */
    private static ContentValues page(long notebookId, int number, String text) {
        ContentValues values = new ContentValues();
        values.put(PenNoteContract.NOTEBOOK_ID, notebookId);
        values.put(PenNoteContract.PAGE_NUMBER, number);
        values.put(PenNoteContract.PAGE_CONTENT, text);
        return values;
    }

    @Test
    public void anotherAppAddsATextNotebookThatTheMainScreenShows() {
        // Taken before the insert so that the creation date the provider sets can be bounded from
        // below.
        long before = System.currentTimeMillis();
        Uri uri = addNotebook("From elsewhere");

        Notebook notebook = new NotebooksDBFacade(RuntimeEnvironment.getApplication()).getNotebook(ContentUris.parseId(uri));
        assertEquals(PenNoteContract.URI_NOTEBOOK + "/" + notebook.getId(), uri.toString());
        assertEquals("From elsewhere", notebook.getTitle());
        // No type is supplied, so the provider is expected to make a text notebook.
        assertEquals(Notebook.TEXT_BOOK_TYPE, notebook.getType());
        assertTrue(notebook.getCreationDate().getTime() >= before);
        // setupActivity runs the full lifecycle, so the main screen builds its list from the
        // database after the insert.
        assertTrue(texts(Robolectric.setupActivity(MainActivity.class)).contains("From elsewhere"));
    }

    @Test
    public void anotherAppAddsATextPageThatTheOpenedNotebookShows() {
        long id = ContentUris.parseId(addNotebook("From elsewhere"));

        resolver.insert(Uri.parse(PenNoteContract.URI_TEXT_PAGE), page(id, 1, "hello from elsewhere"));

        // NotepadActivity picks the notebook from the bookId extra, passed here as a long.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotepadActivity.class).putExtra("bookId", id);
        NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class, open).setup().get();
        assertEquals("hello from elsewhere", ((TextView) notepad.findViewById(R.id.text_draw_area)).getText().toString());
    }

    @Test
    public void badInsertsFailAndWriteNothing() {
        long id = ContentUris.parseId(addNotebook("From elsewhere"));
        ContentValues noContent = page(id, 1, "x");
        noContent.remove(PenNoteContract.PAGE_CONTENT);
        // Four failures: a page naming the id after the new notebook's, a page without content, a
        // notebook with no values, and a path the provider does not serve.
        Object[][] inserts = {
                {PenNoteContract.URI_TEXT_PAGE, page(id + 1, 1, "x")},
                {PenNoteContract.URI_TEXT_PAGE, noContent},
                {PenNoteContract.URI_NOTEBOOK, new ContentValues()},
                {"content://" + PenNoteContract.AUTHORITY + "/IMAGES", page(id, 1, "x")},
        };
        for (Object[] insert : inserts) {
            try {
                resolver.insert(Uri.parse((String) insert[0]), (ContentValues) insert[1]);
                // Reached only when insert returns normally, which counts as a failure whatever it
                // returned.
                fail("inserted " + insert[1]);
            } catch (SQLiteException expected) {
            }
        }

        SQLiteDatabase db = DBInitializer.createInstance(RuntimeEnvironment.getApplication()).getDb();
        // The count includes the notebook added at the start, so none of the bad inserts left a
        // notebook behind; neither page table gained a row either.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "NOTEBOOKS"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "PAGES"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "TEXT_PAGES"));
    }

    @Test
    public void providerNamesItsTablesAndIsGuardedByWriteNotes() throws Exception {
        // The MIME type is a directory type built from the package and the table named by the
        // path.
        assertEquals("vnd.android.cursor.dir/vnd.com.zalnovia.pennote.TEXT_PAGES",
                resolver.getType(Uri.parse(PenNoteContract.URI_TEXT_PAGE)));
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(PenNoteContract.AUTHORITY, 0);
        assertEquals(PenNoteProvider.class.getName(), info.name);
        assertEquals(Manifest.permission.WRITE_NOTES, info.writePermission);
        // Throws NameNotFoundException unless the app declares WRITE_NOTES, so this line asserts
        // that the permission exists.
        RuntimeEnvironment.getApplication().getPackageManager().getPermissionInfo(Manifest.permission.WRITE_NOTES, 0);
    }
}
