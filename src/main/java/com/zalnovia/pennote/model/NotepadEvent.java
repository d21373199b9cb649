/*
 * Marker for paint elements kept in the undo/redo history.
 */
package com.zalnovia.pennote.model;

public interface NotepadEvent extends NotepadPaintElement {
}
