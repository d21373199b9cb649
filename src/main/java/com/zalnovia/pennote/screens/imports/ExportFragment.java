/*
 * Writes the chosen notebooks into a single ZIP archive below the storage start path. onCreateView
 * loads the notebook list from the database and wires up a directory picker and an export button.
 * exportNotebooks builds the target file from the typed path, asks before overwriting an existing
 * file, and then calls saveNotebooksToFile. That method writes one entry per page inside a
 * per-notebook folder, adds an entry holding the book file URI for initial-type notebooks, and
 * ends with an about entry of Properties that lists each notebook's title, type, creation time and
 * page count by index. Path fields, constants and stream helpers come from
 * MigrateNotebooksFragment.
 */
package com.zalnovia.pennote.screens.imports;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.TextPagesDBFacade;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.bookfile.AbstractBookFile;
import com.zalnovia.pennote.screens.notepad.storage.PaintedBitmapProcessor;
import com.zalnovia.pennote.view.ChooseNotebooksView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

public class ExportFragment extends MigrateNotebooksFragment {

    /**
     * Reads the whole file into memory through streamToBytes; image pages use it so their bytes go
     * into the archive unchanged.
     */
    public static byte[] getFileBytes(File file) throws IOException {
        return streamToBytes(new FileInputStream(file));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkForSdCard();

        // Get view and set onClickListener()
        View view = inflater.inflate(R.layout.fmt_export, container, false);
        mPathEditText = (EditText) view.findViewById(R.id.path_edit_text);
        view.findViewById(R.id.btn_select_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed path is split at its last slash into a start directory and a file
                // name, so "notes/backup.zip" gives "notes" and "backup.zip"; a path with no slash
                // keeps the whole text as the file name.
                String startDir = "";
                mFileName = getCurrentPath();
                if (!TextUtils.isEmpty(mFileName)) {
                    if (mFileName.contains("/")) {
                        int pos = mFileName.lastIndexOf("/");
                        startDir = mFileName.substring(0, pos);
                        mFileName = mFileName.substring(pos + 1);
                    }
                } else {
                    mFileName = "";
                }

                Intent intent = new Intent(getActivity(), ExFilePickerActivity.class);
                // This screen passes ViewType 2 with no extension filter, while the import screen
                // passes 1 with a filter.
                intent.putExtra("ViewType", 2);
                // A start directory that is not already under mStartPath is placed below it with a
                // single slash, so "notes" becomes mStartPath + "/notes"; an empty one falls back
                // to mStartPath itself.
                if (TextUtils.isEmpty(startDir)) {
                    startDir = mStartPath;
                } else if (!startDir.contains(mStartPath)){
                    startDir = mStartPath + (startDir.startsWith("/") ? "" : "/") + startDir;
                }
                intent.putExtra("StartDirectory", startDir);
                startActivityForResult(intent, EX_FILE_PICKER_RESULT);
            }
        });

        final ChooseNotebooksView notebooksView = (ChooseNotebooksView) view.findViewById(R.id.choose_notebooks);
        // The list is loaded from the local database here, whereas the import screen fills it from
        // the archive.
        notebooksView.initFromDB(); // Initialize list of notebooks
        view.findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportNotebooks(notebooksView.getSelectedNotebooks());
            }
        });

        return view;
    }

    private void exportNotebooks(final ArrayList<Notebook> notebooks) {
        String fileName = getCurrentPath();
        if (!TextUtils.isEmpty(fileName)) {
            // The typed name is always resolved under mStartPath, and a slash is added only when
            // the name does not already start with one.
            final File file = new File(mStartPath + (fileName.startsWith("/") ? "" : "/") + fileName);
            // An existing file is replaced only after the user confirms; choosing cancel leaves it
            // untouched and writes nothing.
            if (file.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.dialog_need_rewrite))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveNotebooksToFile(file, notebooks);
                            }
                        })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            } else {
                saveNotebooksToFile(file, notebooks);
            }
        } else {
            // An empty path writes nothing and only shows a toast.
            Toast.makeText(getActivity(), R.string.error_empty_file_name, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveNotebooksToFile(File file, ArrayList<Notebook> notebooks) {
        boolean result = false;
        try {
            // Create the ZIP file
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
            try {
                // pageCounts is filled in the same order as notebooks, so index i in the about
                // entry matches notebook i.
                ArrayList<Integer> pageCounts = new ArrayList<Integer>(notebooks.size());
                HashSet<String> names = new HashSet<String>();

                PagesDBFacade pagesDBFacade = new PagesDBFacade(getActivity());
                TextPagesDBFacade textPagesDBFacade = new TextPagesDBFacade(getActivity());

                PaintedBitmapProcessor processor = new PaintedBitmapProcessor();

                // Titles serve as the import's keys for page counts, so a repeated title gets
                // "(2)" appended until it is unique; a third "Diary" becomes "Diary(2)(2)".
                for (Notebook notebook : notebooks) {
                    // Ensure that the name of notebook is unique
                    String title = notebook.getTitle();
                    while (names.contains(title)) title = title + "(2)";
                    names.add(title);
                    // This renames the caller's Notebook objects, so both getNotebookFolder below
                    // and listToByte later see the unique title.
                    notebook.setTitle(title);

                    String folder = getNotebookFolder(notebook);

                    List<NotebookPage> pages = pagesDBFacade.getPages(notebook);
                    // The count covers every page in the database, including image pages whose
                    // file is missing and which therefore get no entry below.
                    pageCounts.add(pages.size());
                    for (NotebookPage page : pages) {
                        if (notebook.getType() == Notebook.TEXT_BOOK_TYPE) {
                            // A text page is stored as the bytes of its text, in an entry named by
                            // the folder plus the page number.
                            ZipEntry textEntry = new ZipEntry(folder + page.getPageNumber());
                            zos.putNextEntry(textEntry);
                            zos.write(textPagesDBFacade.getTextPage(page).getText().getBytes());
                            zos.closeEntry();
                        } else {
                            // For other notebook types the painted bitmap file is copied, and a
                            // page without such a file is skipped.
                            File origFile = processor.getDestinationFile(getActivity(), notebook, page);
                            if (origFile.exists()) {
                                zos.putNextEntry(new ZipEntry(folder + page.getPageNumber()));
                                zos.write(getFileBytes(origFile));
                                zos.closeEntry();
                            }
                        }
                    }

                    // Initial-type notebooks also store the book file URI, which the import later
                    // uses to look the book file up.
                    if (notebook.getType() == Notebook.INITIAL_BOOK_TYPE) {
                        AbstractBookFile bookFile = new BookFilesDBFacade(getActivity()).getBookFile(notebook.getId());
                        zos.putNextEntry(new ZipEntry(folder + INITIAL_FILE_NAME));
                        zos.write(bookFile.getBookFileUri().getBytes());
                        zos.closeEntry();
                    }
                }
                // The about entry is written last, once every page count is known.
                ZipEntry entry = new ZipEntry(ABOUT_FILE_NAME);
                zos.putNextEntry(entry);
                zos.write(listToByte(notebooks, pageCounts));
                zos.closeEntry();
                // result becomes true only after every entry has been written; the close in
                // finally still runs, and an IOException from it reaches the catch.
                result = true;
            } finally {
                zos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Closing writes the archive's directory, so a failed close still makes the export fail.
            result = false;
        }

        // An empty selection still produces an archive holding only the about entry and reports
        // success.
        Toast.makeText(getActivity(), result ? R.string.success : R.string.error, Toast.LENGTH_SHORT).show();
    }

    private byte[] listToByte(ArrayList<Notebook> notebooks, ArrayList<Integer> pageCounts) throws IOException {
        Properties properties = new Properties();
        // Each per-notebook key is a format pattern filled with the index, so notebooks 0 and 1
        // get distinct TITLE, TYPE, DATE and PAGE_COUNT keys, while SIZE tells the reader how many
        // indexes to read.
        properties.put(VERSION, CUR_VERSION);
        properties.put(SIZE, String.valueOf(notebooks.size()));
        for (int i = 0; i < notebooks.size(); ++i) {
            properties.put(String.format(TITLE, i), notebooks.get(i).getTitle());
            properties.put(String.format(TYPE, i), String.valueOf(notebooks.get(i).getType()));
            // The creation date is stored as epoch milliseconds in string form, like the other
            // values, because store writes string entries.
            properties.put(String.format(DATE, i), String.valueOf(notebooks.get(i).getCreationDate().getTime()));
            properties.put(String.format(PAGE_COUNT, i), String.valueOf(pageCounts.get(i)));
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        properties.store(os, "");
        return os.toByteArray();
    }
}
