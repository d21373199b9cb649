/*
 * Pen settings dialog that adds a color circle, a saturation slider, a value slider and ten preset
 * color buttons to the width picker. The circle and the sliders keep each other in step through
 * onColorChanged. OK applies the chosen width and the circle's color to the ImagesNotepadView. The
 * fields are assigned in initializeUI, which the base constructor calls.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zalnovia.pennote.R;

import org.openintents.widget.ColorCircle;
import org.openintents.widget.ColorSlider;
import org.openintents.widget.OnColorChangedListener;

public class ColorPickerDialog extends AbstractWidthPickerDialog
        implements OnColorChangedListener {
    private ColorCircle colorCircle;
    private ColorSlider saturation;
    private ColorSlider colorValue;

    public ColorPickerDialog(Context context, ImagesNotepadView imagesNotepadView) {
        // The layout must contain both the width controls and the color controls.
        super(context, imagesNotepadView, R.layout.choose_color_dialog);
    }

    @Override
    protected void onOKPressed(int widthValue) {
        // Width is applied first, then color, and the color is always read from the circle.
        getImagesNotepadView().setPaintSize(widthValue);
        getImagesNotepadView().setPenColor(colorCircle.getColor());
    }

    @Override
    protected int getDefaultWidthResID() {
        return R.integer.tool_width_default_pen;
    }

    @Override
    protected void initializeUI() {
        // The base setup comes first, so the width seek bar and buttons are ready before the color
        // widgets.
        super.initializeUI();

        colorCircle = (ColorCircle) findViewById(R.id.colorCircle);
        colorCircle.setOnColorChangedListener(this);
        // The picker always starts at black, whatever the pen currently uses.
        colorCircle.setColor(Color.BLACK);

        saturation = (ColorSlider) findViewById(R.id.saturation);
        saturation.setOnColorChangedListener(this);
        // Starts as an all-black gradient, and the value slider runs from white to black.
        saturation.setColors(Color.BLACK, Color.BLACK);

        colorValue = (ColorSlider) findViewById(R.id.colorValue);
        colorValue.setOnColorChangedListener(this);
        colorValue.setColors(Color.WHITE, Color.BLACK);

        initColorButton(R.id.color_1, R.color.paint_color_1);
        initColorButton(R.id.color_2, R.color.paint_color_2);
        initColorButton(R.id.color_3, R.color.paint_color_3);
        initColorButton(R.id.color_4, R.color.paint_color_4);
        initColorButton(R.id.color_5, R.color.paint_color_5);
        initColorButton(R.id.color_6, R.color.paint_color_6);
        initColorButton(R.id.color_7, R.color.paint_color_7);
        initColorButton(R.id.color_8, R.color.paint_color_8);
        initColorButton(R.id.color_9, R.color.paint_color_9);
        initColorButton(R.id.color_10, R.color.paint_color_10);
    }

    private void initColorButton(int buttonID, final int colorID) {
        View button = findViewById(buttonID);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset color comes from resources when the button is clicked.
                int newColor = getContext().getResources().getColor(colorID);
                colorCircle.setColor(newColor);
                // The saturation slider goes from the preset color to black, and the value slider
                // from white to the preset.
                saturation.setColors(newColor, Color.BLACK);
                colorValue.setColors(Color.WHITE, newColor);
            }
        });
    }

    @Override
    public void onColorChanged(View view, int newColor) {
        // The source view decides what follows. A circle change resets both sliders, a saturation
        // pick moves the circle and the value slider, and a value pick moves only the circle.
        if (view == colorCircle) {
            colorValue.setColors(Color.WHITE, newColor);
            saturation.setColors(newColor, Color.BLACK);
        } else if (view == saturation) {
            colorCircle.setColor(newColor);
            colorValue.setColors(Color.WHITE, newColor);
        } else if (view == colorValue) {
            colorCircle.setColor(newColor);
        }
    }

    public void onColorPicked(View view, int newColor) {
        // Does the same as OK: applies the current width and the circle's color, then closes.
        onOKPressed(getWidthValue());
        dismiss();
    }
}
