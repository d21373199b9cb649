/*
 * Notebook page whose content is an event history plus a painted bitmap and placed images, read
 * from and written to page storage. getEventHistory builds the history from stored data the first
 * time it is used, save turns the current history back into a storage container, and recycle drops
 * the in-memory history and can delete the stored data. getEventHistory, save and recycle take the
 * saveMonitor lock, while copyPageToNotebook and reInitInitialDrawBitmap read eventHistory without
 * it. Subclasses supply a background through getInitialBackground, which returns null here.
 */
package com.zalnovia.pennote.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.screens.notepad.storage.StorageContainer;
import com.zalnovia.pennote.screens.notepad.storage.StorageUtil;
import com.zalnovia.pennote.screens.notepad.touch.AbstractPictureActionDetector;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.util.List;

public class ImagesNotebookPage extends NotebookPage {
    private static final String LOG_TAG = ImagesNotebookPage.class.getName();

    /**
     * Null until first requested and again after recycle; when it is non-null, the page is loaded
     * in memory.
     */
    private NotepadEventHistory eventHistory;
    /**
     * Lock that guards creating, saving and clearing eventHistory.
     */
    private final Object saveMonitor = new Object();

    public ImagesNotebookPage(Context context, Notebook notebook, int pageNumber) {
        super(context, notebook, pageNumber);
    }

    @Override
    public Notebook getNotebook() {
        return notebook;
    }

    @Override
    public NotepadEventHistory getEventHistory() {
        synchronized (saveMonitor) {
            if (eventHistory == null) {
                eventHistory = new NotepadEventHistory();
                final StorageContainer container = StorageUtil.load(context, notebook, this);
                // If no painted bitmap is stored, the history starts without one;
                // getHistoricalPaintedBitmap(width, height) can allocate it later.
                if (container.getPaintedBitmap() != null) {
                    eventHistory.setHistoricalPaintedBitmap(container.getPaintedBitmap());
                }
                // Stored images become initial events, so they are shown but makeUndo never
                // removes them.
                eventHistory.getInitialEvents().addAll(container.getListOfImages());
            }
            return eventHistory;
        }
    }

    public Bitmap getPreviewBitmap() {
        return StorageUtil.getPreview(context, notebook, this);
    }
    
    public Bitmap getOriginalBitmap() {
        return StorageUtil.getOriginalImage(context, notebook, this);
    }

    public void save(boolean savePreviewOnly) {
        synchronized (saveMonitor) {
            // When there is nothing to undo or redo, nothing is written, so a page that was never
            // loaded or never edited keeps its stored data as is.
            if (eventHistory == null || (!eventHistory.isUndoAvailable() && !eventHistory.isRedoAvailable())) {
                Log.d(LOG_TAG, "save: no undo and redo events => save will not be called.");
                return;
            }

            final StorageContainer container = new StorageContainer();
            container.setPaintedBitmap(eventHistory.getHistoricalPaintedBitmap());
            final List<NotepadPaintElement> events = eventHistory.getCurrentEventList();
            // For each ImageEvent in the visible list, one new ImageEvent is stored, with the
            // position of the event returned by getLastChildEvent and the original event's bitmap.
            for (final NotepadPaintElement event : events) {
                if (event instanceof ImageEvent) {
                    final ImageEvent.Position lastPosition = AbstractPictureActionDetector.getLastChildEvent(
                            events, ((ImageEvent) event) ).getPosition();
                    container.getListOfImages().add( new ImageEvent( lastPosition, ((ImageEvent) event).getBitmap()));
                }
            }

            container.setInitialBackground(getInitialBackground());

            // On a full save, a cut still open as the last event is drawn into the painted bitmap
            // first, so the stored bitmap shows the moved pixels; finalizeAction also frees the
            // cut bitmap.
            if (!savePreviewOnly && !events.isEmpty()) {
                final NotepadPaintElement lastEvent = events.get(events.size() - 1);
                if (lastEvent instanceof CutAction) {
                    ((CutAction) lastEvent).finalizeAction(eventHistory.getHistoricalPaintedBitmap());
                }
            }

            if (savePreviewOnly) {
                StorageUtil.savePreview(context, notebook, this, container);
            } else {
                StorageUtil.save(context, notebook, this, container);
            }
        }
    }

    public void savePreview(Context context) {
        Log.d(LOG_TAG, "[savePreview]: started.");

        // The thumbnail is a third of the display in each direction; for example, a 1080x1920
        // display gives 356x633.
        final int thumbnailWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.33f);
        final int thumbnailHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.33f);

        // A blank bitmap of that size becomes the background of the freshly loaded container
        // before the preview is written.
        final Bitmap previewBitMap = LIDBitmapFactory.alloc(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_4444);
        final StorageContainer container = StorageUtil.load(context, notebook, this);
        container.setInitialBackground(new NotepadInitialBackground(previewBitMap));

        StorageUtil.savePreview(getContext(), getNotebook(), this, container);

        LIDBitmapFactory.free(previewBitMap);

        Log.d(LOG_TAG, "[savePreview]: finished.");
    }

    /**
     * Hook for subclasses; the base page has no initial background and passes null to the
     * container.
     */
    protected NotepadInitialBackground getInitialBackground() {
        return null;
    }

    public void recycle(boolean clearSavedData) {
        synchronized (saveMonitor) {
            if (eventHistory != null) {
                // makeCleanAll frees the bitmaps of all events and the painted bitmap before the
                // reference is dropped, so the next access reloads from storage.
                eventHistory.makeCleanAll();
                eventHistory = null;
            }

            if (clearSavedData) {
                StorageUtil.remove(context, notebook, this);
            }
        }
    }

    public void copyPageToNotebook(Notebook destinationNotebook) {
        if (destinationNotebook == null) {
            // A null destination copies the page into its own notebook.
            destinationNotebook = notebook;
        }
        final PagesDBFacade pagesDBFacade = new PagesDBFacade(context);

        // The copy goes after the destination's last page; for example, a notebook with 4 pages
        // gets page 5.
        final int toPageNumber = pagesDBFacade.getPages(destinationNotebook).size() + 1;
        final ImagesNotebookPage destinationPage = new ImagesNotebookPage(context, destinationNotebook, toPageNumber);
        pagesDBFacade.insert(destinationPage);

        // Edits held in memory are written through the new page, which shares this page's history
        // object; otherwise the stored files are copied.
        if (eventHistory != null && (eventHistory.isUndoAvailable() || eventHistory.isRedoAvailable())) {
            destinationPage.eventHistory = eventHistory;
            destinationPage.save(false);
        } else {
            StorageUtil.copy(context, notebook, this,
                    destinationNotebook, destinationPage);
        }
    }

    public void reInitInitialDrawBitmap() {
        if (eventHistory != null) {
            // Setting null frees the current painted bitmap; it is reloaded from storage only when
            // notepadEvents holds no ClearAllEvent.
            eventHistory.setHistoricalPaintedBitmap(null);
            if (!eventHistory.isClearAllContains()) {
                final StorageContainer container = StorageUtil.load(context, notebook, this);
                if (container.getPaintedBitmap() != null) {
                    eventHistory.setHistoricalPaintedBitmap(container.getPaintedBitmap());
                }
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void decPageNumber() {
        pageNumber--;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "ImagesNotebookPage{" +
                "id=" + getId() +
                ", pageNumber=" + pageNumber +
                '}';
    }
}
