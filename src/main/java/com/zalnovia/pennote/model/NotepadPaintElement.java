/*
 * Common type for anything drawn on a page, covering both events and backgrounds.
 */
package com.zalnovia.pennote.model;

public interface NotepadPaintElement {

}
