/*
 * Declares callbacks for measurement and added paint elements, plus queries for a sized bitmap,
 * the current elements, and elements of one class.
 */
package com.zalnovia.pennote.screens.notepad;

import android.graphics.Bitmap;

import com.zalnovia.pennote.model.NotepadPaintElement;

import java.util.List;

public interface OnPaintListener {
	void onViewMeasured();

	Bitmap getPaintedBitmap(int width, int height);

	<T extends NotepadPaintElement> List<T> getEventsOfType(Class<T> clazz);

	List<NotepadPaintElement> getCurrentPaintElement();

	void onAddPaintElement(NotepadPaintElement element);
}
