package com.zalnovia.pennote.db;

import android.content.Context;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class NotebooksDBFacadeTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newTitleTakesTheNextNumberAfterTheHighest() {
        NotebooksDBFacade facade = new NotebooksDBFacade(context);
        assertEquals("Notebook 1", facade.generateNewBookTitle(context));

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
        AssetBookZipFile.searchNewAssetsBooks(context, DBInitializer.createInstance(context).getDb());

        assertEquals(3, facade.getAllNotebooks().size());
        Notebook tour = facade.getAllNotebooks().get(2);
        assertEquals("PenNote Tour", tour.getTitle());
        assertEquals("tour.zip", new BookFilesDBFacade(context).getBookFile(tour.getId()).getBookFileUri());
        assertEquals(2, new PagesDBFacade(context).getPages(tour).size());
    }
}
