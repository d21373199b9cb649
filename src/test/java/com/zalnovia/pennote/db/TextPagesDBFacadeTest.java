/*
 * Checks getTextPages: it matches ignoring case, only in the given notebook, and returns pages by
 * page number rather than by insertion order.
 */
package com.zalnovia.pennote.db;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.model.TextPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextPagesDBFacadeTest extends AppTestCase {

    @Test
    public void searchFindsTheWordInOneNotebookIgnoringCaseInPageOrder() {
        TextPagesDBFacade facade = new TextPagesDBFacade(RuntimeEnvironment.getApplication());
        // Notebook, page number, text; pages go in as 3, 1, 2, and notebook 8 holds the word too.
        facade.insert(new TextPage(7, 3, "more Bread"));
        facade.insert(new TextPage(7, 1, "bread and milk"));
        facade.insert(new TextPage(7, 2, "milk only"));
        facade.insert(new TextPage(8, 1, "bread elsewhere"));

        List<Integer> found = new ArrayList<Integer>();
        for (TextPage page : facade.getTextPages(7L, "BREAD")) {
            found.add(page.getPageNumber());
        }
        assertEquals(Arrays.asList(1, 3), found);
        // An empty search text finds no page at all, not every page.
        assertTrue(facade.getTextPages(7L, "").isEmpty());
        assertTrue(facade.getTextPages(7L, "cheese").isEmpty());
    }
}
