/*
 * Reads an archive made by the export screen and copies the chosen notebooks into the local
 * database and page storage. Picking a path calls onPathChanged, which opens the ZIP, keeps it in
 * mZipFile, reads the about entry into Notebook objects and records each page count by title in
 * mPageCountsMap. The import button passes the selected notebooks to importNotebooks. It inserts
 * each notebook under a title not yet in use, recreates the pages from the archive entries, and
 * writes each stored image page's bitmap to both the painted and the original locations. Previews
 * are then built on a background thread, one per notebook, and the archive is closed in onDestroy.
 */
package com.zalnovia.pennote.screens.imports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.BookFilesDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.InitialNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.model.bookfile.AbstractBookFile;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;
import com.zalnovia.pennote.model.bookfile.InitialImageFile;
import com.zalnovia.pennote.screens.notepad.storage.OriginalProcessor;
import com.zalnovia.pennote.screens.notepad.storage.PaintedBitmapProcessor;
import com.zalnovia.pennote.util.StreamUtil;
import com.zalnovia.pennote.view.ChooseNotebooksView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

public class ImportFragment extends MigrateNotebooksFragment {
    /**
     * Shared by onPathChanged, which replaces it, and importNotebooks, which reads entries from
     * it; it is null until a path has been chosen.
     */
    private ZipFile mZipFile;
    /**
     * Keys are the archive titles, which the export makes unique, so each notebook maps to one
     * count.
     */
    private HashMap<String, Integer> mPageCountsMap = new HashMap<String, Integer>();
    private ChooseNotebooksView mNotebooksView;
    private View mNotebooksLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get view and set onClickListener()
        View view = inflater.inflate(R.layout.fmt_import, container, false);

        checkForSdCard();

        mPathEditText = (EditText) view.findViewById(R.id.path_edit_text);
        mNotebooksLayout = view.findViewById(R.id.notebooks_layout);

        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDir = getCurrentPath();
                Intent intent = new Intent(getActivity(), ExFilePickerActivity.class);
                // ViewType 1 together with a filter on FILE_EXTENSION lets the user pick an
                // archive file.
                intent.putExtra("ViewType", 1);
                if (TextUtils.isEmpty(startDir)) {
                    startDir = mStartPath;
                } else if (!startDir.contains(mStartPath)){
                    startDir = mStartPath + startDir;
                }
                intent.putExtra("StartDirectory", startDir);
                intent.putExtra("FilterByExtension", new String[] {FILE_EXTENSION});
                startActivityForResult(intent, EX_FILE_PICKER_RESULT);
            }
        };
        // Both the path field and the button open the same picker.
        mPathEditText.setOnClickListener(pick);
        view.findViewById(R.id.btn_select_dir).setOnClickListener(pick);

        view.findViewById(R.id.btn_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importNotebooks(mNotebooksView.getSelectedNotebooks());
            }
        });

        // This is assigned after the import listener is set, which works because the listener
        // reads the field only when clicked.
        mNotebooksView = (ChooseNotebooksView) view.findViewById(R.id.choose_notebooks);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The archive kept open for importNotebooks is released with the screen.
        StreamUtil.close(mZipFile);
    }

    @Override
    protected void onPathChanged(String newPath) {
        File file = new File(newPath);
        boolean result = false;
        try {
            // The archive stays open in mZipFile because importNotebooks reads page entries from
            // it later. Each new path replaces it, and the replaced one is closed.
            ZipFile oldZipFile = mZipFile;
            // If the new file cannot be opened, the exception leaves the previous archive still
            // open and held in mZipFile.
            mZipFile = new ZipFile(file);
            if (oldZipFile != null) {
                oldZipFile.close();
            }
            // If reading the list fails, the new archive stays in mZipFile while the old one is
            // already closed, and the list is shown only after a successful read.
            mNotebooksView.setNotebooks(readList(mZipFile));
            mNotebooksLayout.setVisibility(View.VISIBLE);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!result) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<Notebook> readList(ZipFile zipFile) throws IOException {
        ZipEntry entry = zipFile.getEntry(ABOUT_FILE_NAME);
        // A file without the about entry is rejected, and the ZipException ends in the error toast
        // shown by onPathChanged.
        if (entry == null) {
            throw new ZipException("no about entry");
        }
        Properties properties = new Properties();
        properties.load(zipFile.getInputStream(entry));
        ArrayList<Notebook> notebooks = new ArrayList<Notebook>();
        // Cleared so that counts from a previously opened archive do not carry over into this one.
        mPageCountsMap.clear();

        long size = getLong(properties, SIZE);
        // Indexes run from 0 to SIZE minus 1, the same numbering listToByte used, so a SIZE of 2
        // reads the keys for 0 and 1.
        for (int i = 0; i < size; ++i) {
            String title = properties.getProperty(String.format(TITLE, i));
            long date = getLong(properties, String.format(DATE, i));
            Notebook notebook = new Notebook(title, new Date(date));
            int type = (int) getLong(properties, String.format(TYPE, i));
            int pageCount = (int) getLong(properties, String.format(PAGE_COUNT, i));
            notebook.setType(type);
            notebooks.add(notebook);
            // The count is stored under the title as read, before any renaming, which is why
            // importNotebooks looks it up with the archive title.
            mPageCountsMap.put(notebook.getTitle(), pageCount);
        }

        return notebooks;
    }

    private void importNotebooks(final ArrayList<Notebook> notebooks) {
        boolean result = false;
        try {
            NotebooksDBFacade notebooksDBFacade = new NotebooksDBFacade(getActivity());
            PagesDBFacade pagesDBFacade = new PagesDBFacade(getActivity());

            List<String> existNames = notebooksDBFacade.getNotebooksCaptions();

            OriginalProcessor origProcessor = new OriginalProcessor();
            PaintedBitmapProcessor processor = new PaintedBitmapProcessor();

            for (Notebook notebook : notebooks) {
                // Each notebook queues its own pages, so the UI thread never adds to a list that a
                // preview thread is reading.
                final List<ImagesNotebookPage> imagesNotebookPages = new ArrayList<ImagesNotebookPage>();
                String folder = getNotebookFolder(notebook);

                // Check if notebook is exist
                String oldTitle = notebook.getTitle();
                String title = oldTitle;
                // The count is looked up before renaming because the map is keyed by archive
                // titles; if "Diary" already exists, the new notebook becomes "Diary(copy)", and
                // "Diary(copy)(copy)" if that exists as well.
                int pagesCount = mPageCountsMap.get(title);
                while (existNames.contains(title)) title += "(copy)";
                notebook.setTitle(title);

                notebooksDBFacade.insert(notebook);

                // The database row keeps the renamed title, while the object goes back to its
                // archive title for the rest of this loop.
                notebook.setTitle(oldTitle);

                AbstractBookFile bookFile = null;
                if (notebook.getType() == Notebook.INITIAL_BOOK_TYPE) {
                    // The initial file entry holds the book file URI written by the export, which
                    // is used here as the lookup name.
                    String initialName = streamToString(mZipFile.getInputStream(new ZipEntry(folder + INITIAL_FILE_NAME)));
                    BookFilesDBFacade bookFilesDBFacade = new BookFilesDBFacade(getActivity().getApplicationContext());
                    bookFile = bookFilesDBFacade.getBookFile(initialName);
                    // A new AssetBookZipFile is created, linked to the new notebook id and stored
                    // only when a book file with that name already exists locally; otherwise
                    // bookFile stays null and the pages are built by NotebookPage.create.
                    if (bookFile != null) {
                        bookFile = new AssetBookZipFile(getActivity().getApplicationContext(), initialName);
                        bookFile.setNotebookId(notebook.getId());
                        bookFilesDBFacade.insert(bookFile);
                    }
                }

                // Page numbers run from 1 to the stored count, matching entries named by the
                // folder plus the number.
                for (int i = 1; i <= pagesCount; ++i) {
                    NotebookPage page;
                    if (bookFile == null) {
                        page = NotebookPage.create(getActivity().getApplicationContext(), notebook, i);
                    } else {
                        // Page i uses image file i minus 1 of the book file, so the book must hold
                        // at least pagesCount images.
                        InitialImageFile imageFile = bookFile.getImageFiles().get(i - 1);
                        page = new InitialNotebookPage(
                                getActivity().getApplicationContext(), notebook, i, imageFile);
                        imagesNotebookPages.add((ImagesNotebookPage) page);
                    }
                    // The page row exists before its text or image files are written.
                    pagesDBFacade.insert(page);

                    if (notebook.getType() == Notebook.TEXT_BOOK_TYPE) {
                        // The cast expects the page made for a text notebook to be a
                        // TextNotebookPage; if it is not, the ClassCastException ends the import
                        // in the catch below.
                        TextNotebookPage castedPage = (TextNotebookPage) page;
                        ZipEntry textEntry = new ZipEntry(folder + page.getPageNumber());
                        String text = streamToString(mZipFile.getInputStream(textEntry));
                        castedPage.getTextPage().setText(text);
                        castedPage.save(false);
                    } else {
                        ZipEntry origEntry = new ZipEntry(folder + page.getPageNumber());
                        InputStream is = mZipFile.getInputStream(origEntry);
                        // An entry missing from the archive gives null here, and that page is then
                        // left without image files.
                        if (is != null) {
                            byte[] buffer = streamToBytes(is);

                            // The same bytes are written to both the painted destination and the
                            // original destination.
                            File origFile = processor.getDestinationFile(getActivity(), notebook, page);
                            FileOutputStream fos = new FileOutputStream(origFile);
                            fos.write(buffer);
                            fos.close();

                            origFile = origProcessor.getDestinationFile(getActivity(), notebook, page);
                            FileOutputStream origFos = new FileOutputStream(origFile);
                            origFos.write(buffer);
                            origFos.close();

                            // Color pages are queued for previews here, while initial pages were
                            // already queued when they were created.
                            if (notebook.getType() == Notebook.COLOR_BOOK_TYPE) {
                                imagesNotebookPages.add((ImagesNotebookPage) page);
                            }
                        }
                    }
                }

                // This is set after each finished notebook; with no notebooks selected it stays
                // false and the error toast is shown.
                result = true;

                if (!imagesNotebookPages.isEmpty()) {
                    // Previews are drawn off the UI thread, with one thread for each notebook that
                    // has queued pages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread works from a copy of the notebook's queue.
                            List<ImagesNotebookPage> pages = new ArrayList<ImagesNotebookPage>(imagesNotebookPages);
                            Context context = getActivity().getApplicationContext();
                            for (ImagesNotebookPage page : pages) {
                                page.savePreview(context);
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A notebook that fails after earlier ones were imported still makes the import fail.
            result = false;
        }

        // A single toast reports on the whole batch, and notebooks imported before a failure
        // remain in the database.
        Toast.makeText(getActivity(), result ? R.string.success : R.string.error, Toast.LENGTH_SHORT).show();
    }
}
