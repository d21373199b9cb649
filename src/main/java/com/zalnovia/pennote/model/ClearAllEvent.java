/*
 * Stateless marker event; the history shows only events that come after the last one of these.
 */
package com.zalnovia.pennote.model;

public class ClearAllEvent implements NotepadEvent {
}
