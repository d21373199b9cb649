/*
 * Undo/redo history of a page, plus a painted bitmap that holds earlier drawing. Events loaded
 * from storage sit in initialEvents and are never undone; addEvent appends to notepadEvents and
 * clears redoList, while makeUndo and makeRedo move the newest event between those two lists.
 * getCurrentEventList builds the visible sequence, cutting at the last ClearAllEvent. makeCleanAll
 * frees every image bitmap and the painted bitmap and empties all three lists.
 */
package com.zalnovia.pennote.model;

import android.graphics.Bitmap;

import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotepadEventHistory implements Serializable {

    private List<NotepadEvent> initialEvents = new ArrayList<NotepadEvent>();
    private List<NotepadEvent> notepadEvents = new ArrayList<NotepadEvent>();
    private List<NotepadEvent> redoList = new ArrayList<NotepadEvent>();
    private Bitmap historicalPaintedBitmap;

    public void addEvent(NotepadEvent notepadEvent) {
        notepadEvents.add(notepadEvent);
        // A new event discards the redo entries, since they no longer follow from the current
        // state.
        redoList.clear();
    }

    public boolean isUndoAvailable() {
        return !notepadEvents.isEmpty();
    }

    public boolean isRedoAvailable() {
        return !redoList.isEmpty();
    }

    public void makeUndo() {
        if (!notepadEvents.isEmpty()) {
            redoList.add(notepadEvents.remove(notepadEvents.size() - 1));
        }
    }

    /**
     * Returns the event moved back, or null when there is nothing to redo.
     */
    public NotepadEvent makeRedo() {
        NotepadEvent result = null;
        if (!redoList.isEmpty()) {
            result = redoList.remove(redoList.size() - 1);
            notepadEvents.add(result);
        }
        return result;
    }

    public void makeCleanAll() {
        // Events from all three lists are gathered, so the bitmaps of undone images are freed too.
        final List<NotepadEvent> eventCollection = new ArrayList<NotepadEvent>();
        eventCollection.addAll(initialEvents);
        eventCollection.addAll(notepadEvents);
        eventCollection.addAll(redoList);

        for (final NotepadEvent event : eventCollection) {
            if (event instanceof ImageEvent) {
                LIDBitmapFactory.free(((ImageEvent) event).getBitmap());
            }
        }

        initialEvents.clear();
        notepadEvents.clear();
        redoList.clear();
        if (historicalPaintedBitmap != null) {
            LIDBitmapFactory.free(historicalPaintedBitmap);
            historicalPaintedBitmap = null;
        }
    }

    public List<NotepadPaintElement> getCurrentEventList() {
        final List<NotepadPaintElement> resultList = new ArrayList<NotepadPaintElement>(
                initialEvents.size() + notepadEvents.size());

        // only events after the last ClearAllEvent are visible
        int startIndex = 0;
        for (int i = notepadEvents.size() - 1; i >= 0; --i) {
            if (notepadEvents.get(i) instanceof ClearAllEvent) {
                // For example, events [A, Clear, B, Clear, C] give startIndex 4, so only C is
                // shown, and initial events appear only when no clear is found.
                startIndex = i + 1;
                break;
            }
        }
        if (startIndex == 0) {
            resultList.addAll(initialEvents);
        }
        for (int i = startIndex; i < notepadEvents.size(); ++i) {
            resultList.add(notepadEvents.get(i));
        }

        return resultList;
    }

    public boolean isClearAllContains() {
        for (int i = notepadEvents.size() - 1; i >= 0; --i) {
            if (notepadEvents.get(i) instanceof ClearAllEvent) {
                return true;
            }
        }
        return false;
    }

    public List<NotepadEvent> getInitialEvents() {
        return initialEvents;
    }

    /**
     * Allocates the bitmap at the given size on the first call; later calls return the existing
     * bitmap whatever size is passed.
     */
    public Bitmap getHistoricalPaintedBitmap(int width, int height) {
        if (historicalPaintedBitmap == null) {
            historicalPaintedBitmap = LIDBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        }
        return historicalPaintedBitmap;
    }

    public Bitmap getHistoricalPaintedBitmap() {
        return historicalPaintedBitmap;
    }

    public void setHistoricalPaintedBitmap(Bitmap historicalPaintedBitmap) {
        // Only a null argument frees the held bitmap; passing another bitmap just swaps the
        // reference and leaves the old one to the caller.
        if (historicalPaintedBitmap == null && this.historicalPaintedBitmap != null) {
            LIDBitmapFactory.free(this.historicalPaintedBitmap);
        }
        this.historicalPaintedBitmap = historicalPaintedBitmap;
    }
}
