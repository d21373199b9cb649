/*
 * Exercises the import and export screen end to end on Robolectric's mounted external storage. The
 * main screen's button starts PagerActivity, whose two fragment pages each hold a path field, a
 * picker button and a checkbox list of notebooks. Export writes a zip of the checked notebooks
 * with an about index of numbered properties; import reads such an archive back and adds the
 * chosen notebooks under new titles. Helpers seed pages, write or inspect archives, and drive
 * ExFilePickerActivity and feed its result back to the pager, so each test makes the same taps a
 * user would.
 */
package com.zalnovia.pennote.screens.imports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.screens.main.MainActivity;
import com.zalnovia.pennote.screens.notepad.storage.StorageContainer;
import com.zalnovia.pennote.screens.notepad.storage.StorageUtil;
import com.zalnovia.pennote.view.NotebookView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagerActivityTest extends AppTestCase {
    /**
     * The external storage root; every path typed or picked is relative to it.
     */
    private File storage;
    /**
     * Kept so that a test can pause and resume the main screen to make it reload its notebooks.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private PagerActivity pager;

    @Before
    public void mountStorage() {
        // The mounted state is set before any screen starts, so the screens find usable external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** The main screen's import button, as the user taps it. */
    private void openPager() {
        main.findViewById(R.id.btn_import).performClick();
        // The pager is built from the exact intent the main screen started, so its extras are the
        // real ones.
        pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** 0 is the import page, 1 the export page. */
    private View page(int position) {
        // Pages are looked up by the tag FragmentPagerAdapter gives its fragments,
        // android:switcher:<pager view id>:<position>.
        return pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private EditText path(View page) {
        return (EditText) page.findViewById(R.id.path_edit_text);
    }

    /** Taps the page's picker button, then the picker's rows that read rows; its result goes back to the pager. */
    private Intent pick(View page, String... rows) {
        page.findViewById(R.id.btn_select_dir).performClick();
        // The picker intent is kept and returned so tests can check the StartDirectory it carries.
        Intent request = shadowOf(pager).getNextStartedActivity();
        ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, request).setup().get();
        // The picker's list is taken as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (String row : rows) {
            // Scans rows until one reads exactly the wanted text; if no row matches, the scan runs
            // past the adapter's end and throws. Folder rows end with a slash, as in backup/ and
            // ../.
            int i = 0;
            while (!((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(row)) i++;
            shadowOf(list).performItemClick(i);
        }
        // The picker's own result intent is handed to the pager as RESULT_OK, because no real
        // activity result is delivered between the two.
        shadowOf(pager).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return request;
    }

    private void export(String fileName) {
        // Types the name on the export page and then taps export; the checks for an empty name or
        // an existing file run from that tap.
        path(page(1)).setText(fileName);
        page(1).findViewById(R.id.btn_export).performClick();
    }

    private void addTextPages(Notebook notebook, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            // Page numbers start at 1; the row is inserted before its text is set and saved.
            TextNotebookPage page = new TextNotebookPage(main, notebook, i + 1);
            new PagesDBFacade(main).insert(page);
            page.getTextPage().setText(texts[i]);
            page.save(false);
        }
    }

    /** Page 1 of the notebook, its left half drawn black. */
    private void drawLeftHalf(Notebook notebook) {
        ImagesNotebookPage page = new ImagesNotebookPage(main, notebook, 1);
        new PagesDBFacade(main).insert(page);
        // A default Paint fills opaque black, so columns 0 to 19 become black and 20 to 39 stay
        // transparent.
        Bitmap painted = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new Canvas(painted).drawRect(0, 0, 20, 40, new Paint());
        StorageContainer container = new StorageContainer();
        container.setPaintedBitmap(painted);
        StorageUtil.save(main, notebook, page, container);
    }

    private static List<String> entries(File file) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        return names;
    }

    private static Properties about(File file) throws Exception {
        Properties about = new Properties();
        try (ZipFile zip = new ZipFile(file)) {
            // The archive's index is read as a Properties file from its about entry.
            about.load(zip.getInputStream(zip.getEntry("about")));
        }
        return about;
    }

    /** Writes an archive into storage from entry names and texts, in pairs. */
    private void archive(String fileName, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, fileName)))) {
            // Arguments alternate name, text, name, text; an odd count fails on the missing last
            // text.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // Texts are written with the platform default charset.
                zip.write(entries[i + 1].getBytes());
            }
        }
    }

    private static List<String> checkedTitles(View page) {
        List<String> titles = new ArrayList<String>();
        LinearLayout list = (LinearLayout) page.findViewById(R.id.choose_notebooks);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox item = (CheckBox) list.getChildAt(i);
            // Only checked boxes count, in their on-screen order.
            if (item.isChecked()) titles.add(item.getText().toString());
        }
        return titles;
    }

    @Test
    public void exportWritesTheCheckedNotebooksIntoTheChosenFolder() throws Exception {
        addTextPages(notebook("TEXT MEMO"), "first", "second");
        new File(storage, "backup").mkdirs();
        openPager();
        assertTrue(texts(pager).containsAll(Arrays.asList("Import", "Export")));
        // Every notebook starts checked, in the order the database lists them.
        assertEquals(Arrays.asList("TEXT MEMO", "CYRUS NOTEBOOK", "PenNote Tour"), checkedTitles(page(1)));

        path(page(1)).setText("notes.ntbk");
        Intent request = pick(page(1), "backup/");
        // The typed name has no folder part, so the picker opens at the storage root.
        assertEquals(storage.getAbsolutePath(), request.getStringExtra("StartDirectory"));
        // The picked folder replaces the folder part and the typed file name is kept, giving a
        // storage-relative path.
        assertEquals("/backup/notes.ntbk", path(page(1)).getText().toString());
        page(1).findViewById(R.id.btn_export).performClick();

        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        File file = new File(storage, "backup/notes.ntbk");
        // Entries are named by the title's hashCode, a slash and the page's name; a notebook
        // without pages, such as CYRUS NOTEBOOK here, adds no entry.
        String memo = "TEXT MEMO".hashCode() + "/";
        // Page entries come in notebook order, and the about index is written last.
        assertEquals(Arrays.asList(memo + "1", memo + "2", "PenNote Tour".hashCode() + "/initial", "about"), entries(file));
        Properties about = about(file);
        // The index holds a version, a notebook count and keys suffixed with each notebook's
        // position: title, type, page count and creation time in milliseconds.
        assertEquals("1", about.getProperty("version"));
        assertEquals("3", about.getProperty("size"));
        assertEquals("TEXT MEMO", about.getProperty("title0"));
        assertEquals(String.valueOf(Notebook.TEXT_BOOK_TYPE), about.getProperty("type0"));
        assertEquals("2", about.getProperty("pagecount0"));
        assertEquals(String.valueOf(notebook("TEXT MEMO").getCreationDate().getTime()), about.getProperty("date0"));
        assertEquals("CYRUS NOTEBOOK", about.getProperty("title1"));
        assertEquals("0", about.getProperty("pagecount1"));
        assertEquals(String.valueOf(Notebook.INITIAL_BOOK_TYPE), about.getProperty("type2"));
    }

    @Test
    public void importGivesBackTheExportedNotebooksWithTheirPagesAndPreviews() throws Exception {
        drawLeftHalf(notebook("CYRUS NOTEBOOK"));
        addTextPages(notebook("TEXT MEMO"), "first", "second");
        new File(storage, "exports").mkdirs();
        openPager();
        path(page(1)).setText("all.ntbk");
        pick(page(1), "exports/");
        page(1).findViewById(R.id.btn_export).performClick();

        // Going into exports, up with ../ and back in again checks that the navigation does not
        // spoil the pick.
        pick(page(0), "exports/", "../", "exports/", "all.ntbk");
        assertEquals("/exports/all.ntbk", path(page(0)).getText().toString());
        // Picking a file reads its index at once and lists every notebook in it as checked; the
        // tap that follows, on the third box, unchecks PenNote Tour.
        assertEquals(Arrays.asList("TEXT MEMO", "CYRUS NOTEBOOK", "PenNote Tour"), checkedTitles(page(0)));
        ((LinearLayout) page(0).findViewById(R.id.choose_notebooks)).getChildAt(2).performClick();
        // Import runs on a new unnamed thread, so threads started by the tap are found by
        // comparing against this snapshot and joined for up to 20 seconds each.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        page(0).findViewById(R.id.btn_import).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(20000);
        }

        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Imported notebooks get (copy) appended because their titles already exist; the unchecked
        // notebook has no copy.
        assertNull(notebook("PenNote Tour(copy)"));
        Notebook memo = notebook("TEXT MEMO(copy)");
        assertEquals(Notebook.TEXT_BOOK_TYPE, memo.getType());
        List<NotebookPage> pages = new PagesDBFacade(main).getPages(memo);
        assertEquals(2, pages.size());
        assertEquals("first", ((TextNotebookPage) pages.get(0)).getTextPage().getText());
        assertEquals("second", ((TextNotebookPage) pages.get(1)).getTextPage().getText());
        Notebook images = notebook("CYRUS NOTEBOOK(copy)");
        // The copy of CYRUS NOTEBOOK comes back with COLOR_BOOK_TYPE and its drawn bitmap.
        assertEquals(Notebook.COLOR_BOOK_TYPE, images.getType());
        pages = new PagesDBFacade(main).getPages(images);
        assertEquals(1, pages.size());
        Bitmap painted = StorageUtil.load(main, images, (ImagesNotebookPage) pages.get(0)).getPaintedBitmap();
        // Point (5, 20) lies in the black left half drawn by drawLeftHalf, and (35, 20) lies in
        // the untouched right half.
        assertEquals(Color.BLACK, painted.getPixel(5, 20));
        assertEquals(Color.TRANSPARENT, painted.getPixel(35, 20));

        // back on the main screen, the imported notebook opens on its first page's preview
        mainController.pause().resume();
        LinearLayout books = (LinearLayout) main.findViewById(R.id.books);
        // The three seeded notebooks plus the two imported copies.
        assertEquals(5, books.getChildCount());
        NotebookView book = null;
        for (int i = 0; i < books.getChildCount(); i++) {
            if (((NotebookView) books.getChildAt(i)).getNotebook().getId().equals(images.getId())) book = (NotebookView) books.getChildAt(i);
        }
        book.findViewById(R.id.image_notebook).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) book.findViewById(R.id.image_opened_notebook2)).getDrawable()).getBitmap();
        // The preview is scaled, so the halves are sampled at a quarter and at three quarters of
        // its width on the middle row.
        int y = shown.getHeight() / 2;
        assertEquals(Color.BLACK, shown.getPixel((int) (shown.getWidth() * 0.25f), y));
        // The right side is only required not to be black.
        assertFalse(Color.BLACK == shown.getPixel((int) (shown.getWidth() * 0.75f), y));
    }

    @Test
    public void exportAsksForANameAndBeforeOverwritingAFile() throws Exception {
        openPager();
        export("");
        assertEquals(main.getString(R.string.error_empty_file_name), ShadowToast.getTextOfLatestToast());

        File file = new File(storage, "old.ntbk");
        FileWriter writer = new FileWriter(file);
        writer.write("old");
        writer.close();
        export("old.ntbk");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_need_rewrite), shadowOf(dialog).getTitle().toString());
        // Until the dialog is confirmed, the old three-byte file is left untouched.
        assertEquals(3, file.length());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rewritten file is read only after idle() has run the pending work.
        idle();
        assertTrue(entries(file).contains("about"));
    }

    @Test
    public void importOfAFileThatIsNotAnArchiveShowsError() throws Exception {
        FileWriter writer = new FileWriter(new File(storage, "bad.ntbk"));
        writer.write("not a zip");
        writer.close();
        openPager();

        // Picking the file is enough to read it; a file that is not a zip gives the Error toast
        // and leaves the notebook list hidden.
        pick(page(0), "bad.ntbk");

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page(0).findViewById(R.id.notebooks_layout).getVisibility());
    }

    @Test
    public void importOfAnArchiveWithoutItsIndexShowsError() throws Exception {
        // A well-formed zip whose only entry is a page, with no about index.
        archive("noindex.ntbk", "1/1", "text");
        openPager();

        pick(page(0), "noindex.ntbk");

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importThatFailsAfterTheFirstNotebookShowsError() throws Exception {
        // Builds =<type> plus a newline, which is appended to each typeN key below.
        String type = "=" + Notebook.TEXT_BOOK_TYPE + "\n";
        // The index announces two text notebooks with one page each, but only A's page entry
        // exists, so the import fails on B.
        archive("part.ntbk", "about", "size=2\ntitle0=A\ntype0" + type + "pagecount0=1\ntitle1=B\ntype1" + type + "pagecount1=1\n",
                "A".hashCode() + "/1", "first");
        openPager();
        pick(page(0), "part.ntbk");

        page(0).findViewById(R.id.btn_import).performClick();

        // A stays in the database with its page: the later failure does not undo the work already
        // done for earlier notebooks.
        assertEquals("first", ((TextNotebookPage) new PagesDBFacade(main).getPages(notebook("A")).get(0)).getTextPage().getText());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titlesStayUniqueInTheArchiveAndInTheDatabase() throws Exception {
        NotebooksDBFacade notebooks = new NotebooksDBFacade(main);
        // A second notebook with the same title, so the export must tell the two apart.
        Notebook twin = new Notebook("TEXT MEMO", new Date());
        twin.setType(Notebook.TEXT_BOOK_TYPE);
        notebooks.insert(twin);
        addTextPages(twin, "twin");
        openPager();
        export("twins.ntbk");
        Properties about = about(new File(storage, "twins.ntbk"));
        assertEquals("TEXT MEMO", about.getProperty("title0"));
        // The later duplicate, at position 3, is renamed in the archive with a (2) suffix, while
        // the first keeps its title.
        assertEquals("TEXT MEMO(2)", about.getProperty("title3"));

        pick(page(0), "twins.ntbk");
        page(0).findViewById(R.id.btn_import).performClick();

        // On import, titles that already exist in the database get (copy); TEXT MEMO(2) is new to
        // the database and keeps its archive title.
        assertEquals(Arrays.asList("TEXT MEMO", "CYRUS NOTEBOOK", "PenNote Tour", "TEXT MEMO",
                "TEXT MEMO(copy)", "CYRUS NOTEBOOK(copy)", "PenNote Tour(copy)", "TEXT MEMO(2)"),
                notebooks.getNotebooksCaptions());
        List<NotebookPage> pages = new PagesDBFacade(main).getPages(notebook("TEXT MEMO(2)"));
        // The renamed entry still carries the twin's own page.
        assertEquals("twin", ((TextNotebookPage) pages.get(0)).getTextPage().getText());
    }

    @Test
    public void folderPickerStartsInTheTypedFolderAndACancelKeepsThePath() {
        new File(storage, "backup/old").mkdirs();
        openPager();
        // A typed folder under storage, without a leading slash.
        path(page(1)).setText("backup/notes.ntbk");

        Intent request = pick(page(1), "old/");
        // The picker starts in the typed folder, resolved against storage.
        assertEquals(new File(storage, "backup").getAbsolutePath(), request.getStringExtra("StartDirectory"));
        // The chosen subfolder is taken relative to that start, and the file name survives.
        assertEquals("/backup/old/notes.ntbk", path(page(1)).getText().toString());

        page(1).findViewById(R.id.btn_select_dir).performClick();
        // A cancelled pick with no data intent leaves the field as it was.
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("/backup/old/notes.ntbk", path(page(1)).getText().toString());
    }
}
