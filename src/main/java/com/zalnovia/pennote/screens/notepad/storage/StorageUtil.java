package com.zalnovia.pennote.screens.notepad.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;

import java.util.Arrays;
import java.util.List;

/**
 * Entry point for page storage. A page is kept as its painted layer, its inserted images, a
 * full-size composite and a preview composite, each handled by its own processor.
 */
public class StorageUtil {

    /**
     * Painted layer and images: what the editor needs to go on editing the page.
     */
    public static StorageContainer load(final Context context, final Notebook notebook,
                                        final ImagesNotebookPage page) {
        final StorageContainer container = new StorageContainer();
        for (final StorageProcessor processor : getEditingProcessors(context)) {
            processor.load(context, notebook, page, container);
        }
        return container;
    }

    /**
     * Writes everything: painted layer, images, full-size composite and preview.
     */
    public static void save(final Context context, final Notebook notebook,
                            final ImagesNotebookPage page, final StorageContainer container) {
        for (final StorageProcessor processor : getAllProcessors(context)) {
            processor.save(context, notebook, page, container);
        }
    }

    public static void savePreview(final Context context, final Notebook notebook,
                                   final ImagesNotebookPage page, final StorageContainer container) {
        new PreviewProcessor().save(context, notebook, page, container);
    }

    /**
     * Writes the container's initial background alone as the page preview.
     */
    public static void saveInitialPreview(final Context context, final Notebook notebook,
                                          final ImagesNotebookPage page,
                                          final StorageContainer container) {
        new InitialPreviewProcessor().save(context, notebook, page, container);
    }

    /**
     * @return the stored preview, or null when there is none.
     */
    public static Bitmap getPreview(final Context context, final Notebook notebook,
                                    final ImagesNotebookPage page) {
        return loadPageBitmap(context, notebook, page, new PreviewProcessor());
    }

    /**
     * @return the stored full-size composite, or null when there is none.
     */
    public static Bitmap getOriginalImage(final Context context, final Notebook notebook,
                                          final ImagesNotebookPage page) {
        return loadPageBitmap(context, notebook, page, new OriginalProcessor());
    }

    /**
     * Deletes every stored file of the page and its image rows.
     */
    public static void remove(final Context context, final Notebook notebook,
                              final ImagesNotebookPage page) {
        for (final StorageProcessor processor : getAllProcessors(context)) {
            processor.recycle(context, notebook, page);
        }
    }

    public static void copy(final Context context, final Notebook srcBook,
                            final ImagesNotebookPage srcPage, final Notebook destBook,
                            final ImagesNotebookPage destPage) {
        for (final StorageProcessor processor : getAllProcessors(context)) {
            processor.copy(context, srcBook, srcPage, destBook, destPage);
        }
    }

    private static Bitmap loadPageBitmap(final Context context, final Notebook notebook,
                                         final ImagesNotebookPage page,
                                         final StorageProcessor processor) {
        final StorageContainer container = new StorageContainer();
        processor.load(context, notebook, page, container);
        return container.getPageBitmap();
    }

    private static List<StorageProcessor> getEditingProcessors(final Context context) {
        return Arrays.<StorageProcessor>asList(new PaintedBitmapProcessor(),
                new ImageProcessor(context));
    }

    /**
     * InitialPreviewProcessor is left out: it uses the same file as PreviewProcessor.
     */
    private static List<StorageProcessor> getAllProcessors(final Context context) {
        return Arrays.<StorageProcessor>asList(new PaintedBitmapProcessor(),
                new ImageProcessor(context), new OriginalProcessor(), new PreviewProcessor());
    }
}
