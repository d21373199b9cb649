/*
 * Provides shared file handling for storage processors. Each stored item lives in one file under
 * temp/<package name> on external storage, named by the subclass prefix followed by the ids of the
 * identifiables passed in. recycle deletes that file for a notebook and page, and copy duplicates
 * it to another page. Subclasses with one file per page supply only the prefix plus save and load,
 * while others override recycle and copy to add more ids to the name.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.zalnovia.pennote.model.Identifiable;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractProcessor implements StorageProcessor {
    private static final String LOG_TAG = AbstractProcessor.class.getName();

    protected abstract String getFilePrefix();

    @Override
    public void recycle(final Context context, final Notebook notebook,
                        final ImagesNotebookPage page) {
        this.removeFileFromStorage(context, notebook, page);
    }

    @Override
    public void copy(Context context, Notebook srcBook, ImagesNotebookPage srcPage, Notebook destBook, ImagesNotebookPage destPage) {
        File srcFile = getDestinationFile(context, srcBook, srcPage);
        File destFile = getDestinationFile(context, destBook, destPage);
        copy(srcFile, destFile);
    }

    /**
     * The source is opened first, so a missing source is logged and no destination file is
     * created. IO errors during the copy are also only logged.
     */
    protected void copy(File srcFile, File destFile) {
        FileInputStream srcInputStream = null;
        FileOutputStream destOutputStream = null;
        try {
            srcInputStream = new FileInputStream(srcFile);
            destOutputStream = new FileOutputStream(destFile);
            StreamUtil.copyStream(srcInputStream, destOutputStream);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }finally {
            StreamUtil.close(destOutputStream);
            StreamUtil.close(srcInputStream);
        }
    }

    protected void removeFileFromStorage(final Context context,
                                         final Identifiable<?>... identifiables) {
        final File destinationFile = getDestinationFile(context, identifiables);
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
    }

    /**
     * Example: prefix "orig_" with notebook id 7 and page id 12 gives "orig__7_12". Every
     * identifiable needs a non-null id, since toString is called on it.
     */
    public String getFileName(final Identifiable<?>... identifiables) {
        final StringBuilder sb = new StringBuilder(getFilePrefix());
        for (final Identifiable<?> identifiable : identifiables) {
            sb.append("_").append(identifiable.getId().toString());
        }
        return sb.toString();
    }

    /**
     * Only builds the path; the folder is created by getDestinationFile.
     */
    public File getDestinationFolder(final Context context) {
        return new File(
                Environment.getExternalStorageDirectory(), "temp/"
                + context.getPackageName());
    }

    public File getDestinationFile(final Context context,
                                   final Identifiable<?>... identifiables) {
        final File folder = getDestinationFolder(context);
        // falls back to the folder itself when it cannot be created
        File result = folder;
        // When the folder path itself is returned, opening it for writing fails with
        // FileNotFoundException, which the save and copy methods log.
        if (folder.exists() || folder.mkdirs()) {
            result = new File(folder, getFileName(identifiables));
        }
        return result;
    }

    /**
     * Writes the bitmap as PNG; a file that cannot be opened is logged and skipped.
     */
    protected void saveBitmap(File destinationFile, Bitmap bitmap) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    outputStream);
        } catch (final FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            StreamUtil.close(outputStream);
        }
    }

}
