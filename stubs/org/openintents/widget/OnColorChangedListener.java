/*
 * Small stand-in for the OpenIntents colour picker widgets library, written for this project.
 */
package org.openintents.widget;

import android.view.View;

/**
 * Receives colours from ColorCircle and ColorSlider.
 */
public interface OnColorChangedListener {

    /**
     * The colour shown by view changed because the user touched it.
     */
    void onColorChanged(View view, int newColor);

    /**
     * The user confirmed newColor, by tapping the centre of a ColorCircle.
     */
    void onColorPicked(View view, int newColor);
}
