/*
 * Lists four corner positions: left or right, top or bottom.
 */
package com.zalnovia.pennote.screens.notepad;

public enum DrawTouchArea {
	LeftTop,
	RightTop,
	LeftBottom,
	RightBottom
}
