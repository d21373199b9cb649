/*
 * Small stand-in for the ExFilePicker library, written for this project.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the entries of one folder and returns the one tapped. Extras:
 * <ul>
 * <li>"StartDirectory" (String): the folder to list. A path that is not a folder, such as a file
 * chosen earlier, is replaced by its nearest existing parent folder.</li>
 * <li>"ViewType" (int): VIEW_TYPE_FILES lists the folders, to open, and the files, with "../" first
 * for the parent folder; VIEW_TYPE_FOLDERS lists folders only.</li>
 * <li>"FilterByExtension" (String[]): for VIEW_TYPE_FILES, only files with one of these
 * extensions (without the dot, any case) are listed. Missing means every file.</li>
 * </ul>
 * A tap on a file, or on a folder for VIEW_TYPE_FOLDERS, finishes with RESULT_OK and an
 * ExFilePickerParcelObject under its canonical class name.
 * Back finishes with RESULT_CANCELED and no data.
 */
public class ExFilePickerActivity extends Activity {

    public static final String EXTRA_START_DIRECTORY = "StartDirectory";
    public static final String EXTRA_VIEW_TYPE = "ViewType";
    public static final String EXTRA_FILTER_BY_EXTENSION = "FilterByExtension";

    public static final int VIEW_TYPE_FILES = 1;
    public static final int VIEW_TYPE_FOLDERS = 2;

    private File directory;
    private final List<File> entries = new ArrayList<File>();
    private int viewType;
    private String[] extensions;
    private EntriesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        viewType = intent.getIntExtra(EXTRA_VIEW_TYPE, VIEW_TYPE_FILES);
        extensions = intent.getStringArrayExtra(EXTRA_FILTER_BY_EXTENSION);
        adapter = new EntriesAdapter();
        open(findDirectory(intent.getStringExtra(EXTRA_START_DIRECTORY)));

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (viewType == VIEW_TYPE_FILES && entry.isDirectory()) {
                    open(entry);
                } else {
                    returnEntry(entry);
                }
            }
        });
        setContentView(listView);
    }

    private void open(File folder) {
        directory = folder;
        loadEntries(viewType == VIEW_TYPE_FOLDERS, extensions);
        setTitle(directory.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks up from path to the first folder that exists. With no usable path it falls back to
     * external storage, and then to the file system root.
     */
    private static File findDirectory(String path) {
        File dir = path == null ? Environment.getExternalStorageDirectory() : new File(path);
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        return dir == null ? new File("/") : dir;
    }

    /**
     * Folders come before files; within each group names are sorted ignoring case.
     */
    private void loadEntries(boolean foldersOnly, String[] extensions) {
        entries.clear();
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() || !foldersOnly && hasExtension(file, extensions)) {
                entries.add(file);
            }
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        if (!foldersOnly && directory.getParentFile() != null) {
            entries.add(0, directory.getParentFile());
        }
    }

    /**
     * True when extensions is null or holds the part of the name after its last dot, e.g.
     * "notes.NTBK" matches {"ntbk"} but "ntbk" alone has no extension and does not.
     */
    private static boolean hasExtension(File file, String[] extensions) {
        if (extensions == null) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String wanted : extensions) {
            if (wanted != null && wanted.toLowerCase(Locale.US).equals(extension)) {
                return true;
            }
        }
        return false;
    }

    private void returnEntry(File entry) {
        String path = directory.getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        ExFilePickerParcelObject result =
            new ExFilePickerParcelObject(path, new ArrayList<String>(Arrays.asList(entry.getName())));

        Intent data = new Intent();
        data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One text row per entry; folder names end in "/", and the parent folder reads "../".
     */
    private class EntriesAdapter extends ArrayAdapter<File> {

        EntriesAdapter() {
            super(ExFilePickerActivity.this, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            File entry = getItem(position);
            if (entry.equals(directory.getParentFile())) {
                row.setText("../");
            } else {
                row.setText(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
            }
            return row;
        }
    }
}
