/*
 * Exercises the notebook facade on a fresh database per test: naming new notebooks, seeding the
 * asset books only once, and upgrading a version 1 database file.
 */
package com.zalnovia.pennote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class NotebooksDBFacadeTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newTitleTakesTheNextNumberAfterTheHighest() {
        NotebooksDBFacade facade = new NotebooksDBFacade(context);
        assertEquals("Notebook 1", facade.generateNewBookTitle(context));

        // The result 4 shows "Notebook 12 copy" is not read as 12; the other two carry no number
        // above 3, so 3 is the highest counted.
        facade.insert(new Notebook("Notebook 3", new Date()));
        facade.insert(new Notebook("notebook 1", new Date()));
        facade.insert(new Notebook("Notebook 12 copy", new Date()));
        facade.insert(new Notebook("Notebook ", new Date()));
        assertEquals("Notebook 4", facade.generateNewBookTitle(context));
    }

    @Test
    public void anAssetBookWithAStoredRecordIsNotSeededAgain() {
        NotebooksDBFacade facade = new NotebooksDBFacade(context);
        facade.initInitialBooks(context);
        // A second seeding pass must find the record initInitialBooks stored and add nothing.
        AssetBookZipFile.searchNewAssetsBooks(context, DBInitializer.createInstance(context).getDb());

        assertEquals(3, facade.getAllNotebooks().size());
        // The third notebook is the tour book, linked to tour.zip and holding two pages.
        Notebook tour = facade.getAllNotebooks().get(2);
        assertEquals("PenNote Tour", tour.getTitle());
        assertEquals("tour.zip", new BookFilesDBFacade(context).getBookFile(tour.getId()).getBookFileUri());
        assertEquals(2, new PagesDBFacade(context).getPages(tour).size());
    }

    @Test
    public void aVersion1DatabaseOpensWithItsNotebookAndNumberedPages() {
        // A version 1 file built by hand, whose pages have no number column; it is closed so the
        // app opens it itself.
        SQLiteDatabase v1 = context.openOrCreateDatabase("CYRUS_NOTE", Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE NOTEBOOKS (NOTEBOOK_ID INTEGER PRIMARY KEY, TITLE TEXT NOT NULL, CREATE_DATE INTEGER NOT NULL, BG_IMAGE_NAME TEXT)");
        v1.execSQL("CREATE TABLE PAGES (PAGE_ID INTEGER PRIMARY KEY, NOTEBOOK_ID INTEGER NOT NULL)");
        v1.execSQL("INSERT INTO NOTEBOOKS VALUES (1, 'Old', 5, NULL)");
        v1.execSQL("INSERT INTO PAGES VALUES (7, 1)");
        v1.execSQL("INSERT INTO PAGES VALUES (9, 1)");
        v1.setVersion(1);
        v1.close();

        // Opening through the app finds version 1 and upgrades it: the old notebook gets the
        // colour type, and page 9, second by id, is numbered 2.
        Notebook old = notebook("Old");
        assertEquals(Notebook.COLOR_BOOK_TYPE, old.getType());
        List<NotebookPage> pages = new PagesDBFacade(context).getPages(old);
        assertEquals(Long.valueOf(9), pages.get(1).getId());
        assertEquals(2, pages.get(1).getPageNumber());
    }
}
