/*
 * Builds small zips on the fly and checks how an external book zip reads them: which entries
 * become page images, in what order, and the title from about.txt.
 */
package com.zalnovia.pennote.model.bookfile;

import com.zalnovia.pennote.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

public class AbstractBookFileTest extends AppTestCase {

    /** A zip whose entries hold their own names as content. */
    private static String zip(String... entries) throws Exception {
        File file = File.createTempFile("book", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            // The limit of 2 splits only at the first colon; an entry without a colon gets its own
            // name as content.
            String[] nameAndText = entry.split(":", 2);
            out.putNextEntry(new ZipEntry(nameAndText[0]));
            out.write((nameAndText.length > 1 ? nameAndText[1] : nameAndText[0]).getBytes("UTF-8"));
        }
        out.close();
        return file.getPath();
    }

    private static String read(InitialImageFile image) throws Exception {
        InputStream in = image.getInputStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    @Test
    public void pngEntriesBecomePagesInNameOrder() throws Exception {
        // Only the two .png entries become images, page1 before page2 though page2 comes first in
        // the zip; the content shows which entry each is.
        AbstractBookFile book = new ExternalBookZipFile(zip("page2.png", "about.txt:title=Two", "page1.png", "notes.txt"));

        assertEquals(2, book.getImageFiles().size());
        assertEquals("page1.png", read(book.getImageFiles().get(0)));
        assertEquals("page2.png", read(book.getImageFiles().get(1)));
    }

    @Test
    public void titleIsReadWithAndWithoutByteOrderMark() throws Exception {
        assertEquals("Plain", new ExternalBookZipFile(zip("about.txt:title=Plain")).getTitle());
        // Here about.txt starts with a byte order mark before title=; a zip without about.txt
        // gives an empty title.
        assertEquals("Marked", new ExternalBookZipFile(zip("about.txt:\uFEFFtitle=Marked")).getTitle());
        assertEquals("", new ExternalBookZipFile(zip("page1.png")).getTitle());
    }
}
