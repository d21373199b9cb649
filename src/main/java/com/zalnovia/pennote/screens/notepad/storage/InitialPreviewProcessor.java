/*
 * Writes the page's initial background alone, unscaled, to the preview file, instead of rendering
 * images and strokes at preview scale. Loading is inherited, so the page bitmap later read back is
 * this background image.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotepadInitialBackground;
import com.zalnovia.pennote.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class InitialPreviewProcessor extends PreviewProcessor {
    private static final String LOG_TAG = InitialPreviewProcessor.class.getName();

    @Override
    public void save(Context context, Notebook notebook, ImagesNotebookPage page, StorageContainer container) {
        final File destinationFile = getDestinationFile(context, notebook,
                page);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFile);
            NotepadInitialBackground initialBackground = getInitialBackground(container);
            if (initialBackground != null) {
                // The file is opened before this check, so with no background it is left empty and
                // a later load decodes nothing.
                initialBackground.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);           }
        } catch (final FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            StreamUtil.close(outputStream);
        }
    }


}
