/*
 * Common contract for each kind of page storage: save writes container state, load fills the
 * container back, recycle deletes what was stored for a page, and copy duplicates it to another
 * page.
 */
package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;

public interface StorageProcessor {
    void save(final Context context, final Notebook notebook,
              final ImagesNotebookPage page, StorageContainer container);

    void load(final Context context, final Notebook notebook,
              final ImagesNotebookPage page, StorageContainer container);

    void recycle(final Context context, final Notebook notebook,
              final ImagesNotebookPage page);

    void copy(final Context context, final Notebook srcBook,
              final ImagesNotebookPage srcPage,
              final Notebook destBook,
              final ImagesNotebookPage destPage);
}
