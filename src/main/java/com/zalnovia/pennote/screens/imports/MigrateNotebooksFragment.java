/*
 * Base fragment with the shared helpers for notebook migration screens: it finds the external
 * storage root, turns a file picker result into a path shown relative to that root, and reads
 * numbers from Properties and whole streams into strings or bytes. checkForSdCard must run before
 * onActivityResult, because it sets mStartPath, which the path trimming reads. Nothing here
 * assigns mPathEditText, so it has to be set before getCurrentPath or onActivityResult is called.
 */
package com.zalnovia.pennote.screens.imports;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.Notebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class MigrateNotebooksFragment extends Fragment {
    /**
     * Request code that onActivityResult accepts; results with any other code are ignored.
     */
    protected static final int EX_FILE_PICKER_RESULT = 0;
    protected static final String CUR_VERSION = "1";

    protected static final String FILE_EXTENSION = "ntbk";

    protected static final String INITIAL_FILE_NAME = "initial";
    protected static final String ABOUT_FILE_NAME = "about";

    protected static final String VERSION = "version";
    protected static final String SIZE = "size";

    /**
     * Key patterns that take an integer index, e.g. String.format(TITLE, 2) gives "title2".
     */
    protected static final String TYPE = "type%d";
    protected static final String DATE = "date%d";
    protected static final String TITLE = "title%d";
    protected static final String PAGE_COUNT = "pagecount%d";

    protected EditText mPathEditText;
    protected String mFileName = "";
    protected String mStartPath;

    /**
     * When storage is mounted, stores its absolute root in mStartPath. Otherwise it shows a toast
     * and finishes the host activity, and mStartPath stays null.
     */
    protected void checkForSdCard() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mStartPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.error_mount_sd_card),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    protected String getCurrentPath() {
        return String.valueOf(mPathEditText.getText());
    }

    protected void onPathChanged(String str) {
    }

    public void onActivityResult(int request_code, int result_code, Intent i) {
        // A null intent, as when the picker returns no data, is ignored, and so is any other
        // request code.
        if (request_code == EX_FILE_PICKER_RESULT && i != null) {
            ExFilePickerParcelObject object = (ExFilePickerParcelObject) i
                    .getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
            // Only the first picked name is used, even when several were selected.
            if (object.count > 0) {
                // Joins the picker directory, the first name and, if mFileName is set, "/" plus
                // that name. For example "/mnt/sdcard/", "backup" and "about" give
                // "/mnt/sdcard/backup/about".
                String path = String.format("%s%s%s",
                        object.path,
                        object.names.get(0),
                        TextUtils.isEmpty(mFileName) ? "" : ("/" + mFileName));
                // Receives the full path before the storage root is cut off. Here the hook does
                // nothing.
                onPathChanged(path);
                // Drops as many leading characters as mStartPath has, so with root "/mnt/sdcard"
                // the field shows "/backup/about".
                if (path.contains(mStartPath))
                    path = path.substring(mStartPath.length());
                mPathEditText.setText(path);
            }
        }
    }

    /**
     * Returns 0 when the key is missing, empty or not a valid long. A parse failure is only
     * printed, so callers cannot tell it apart from a stored 0.
     */
    protected long getLong(Properties props, String key) {
        long num = 0;
        String str = props.getProperty(key);
        if (!TextUtils.isEmpty(str)) {
            try {
                num = Long.parseLong(str);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    protected String getNotebookFolder(Notebook notebook) {
        // Derives the folder from the title's hashCode, which can be negative, e.g. "-5/". Equal
        // titles always map to the same folder.
        return notebook.getTitle().hashCode() + "/";
    }

    protected String streamToString(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        // Decodes with the platform default charset. Closing the reader in the finally block also
        // closes the caller's stream.
        Reader reader = new InputStreamReader(inputStream);

        try {
            // Reads in 32K-char chunks and appends only the chars actually read, so a short last
            // read adds no stale data.
            char[] buffer = new char[1024 * 32];
            int readChars = 0;
            while ((readChars = reader.read(buffer)) != -1) {
                result.append(buffer, 0, readChars);
            }
        } finally {
            reader.close();
        }

        return result.toString();
    }

    /**
     * reads bytes from input stream and returns the
     * successfully read bytes
     * <p>
     * the stream is closed afterwards
     *
     * @throws IOException
     */
    protected static byte[] streamToBytes(InputStream ios) throws IOException {
        // Both streams are closed in the finally block. Errors from close are swallowed, but a
        // read error still reaches the caller.
        ByteArrayOutputStream ous = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            int read = 0;
            while ((read = ios.read(buffer)) != -1)
                ous.write(buffer, 0, read);
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // Reached only when reading finished. ByteArrayOutputStream keeps its buffer after close,
        // so the bytes are still available.
        return ous.toByteArray();
    }
}
