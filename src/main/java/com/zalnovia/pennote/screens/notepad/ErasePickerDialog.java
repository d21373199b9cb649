/*
 * Width picker for the eraser. The base dialog is given the erase layout and default width, and on
 * OK this passes the chosen width to setEraseSize.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;

import com.zalnovia.pennote.R;

public class ErasePickerDialog extends AbstractWidthPickerDialog {
	public ErasePickerDialog(Context context, ImagesNotepadView imagesNotepadView) {
		super(context, imagesNotepadView, R.layout.choose_erase_dialog);
	}

	@Override
	protected void onOKPressed(int widthValue) {
		getImagesNotepadView().setEraseSize(widthValue);
	}

	@Override
	protected int getDefaultWidthResID() {
		return R.integer.tool_width_default_erase;
	}
}
