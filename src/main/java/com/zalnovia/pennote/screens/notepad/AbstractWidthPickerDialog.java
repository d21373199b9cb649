/*
 * Untitled dialog base for choosing a tool width with a seek bar and four preset buttons. The
 * allowed range and the presets come from integer resources, and each subclass supplies the
 * default resource and the action for OK. SeekBar progress starts at 0, so progress is always
 * stored as width minus the minimum and converted back when read. initializeUI runs inside the
 * constructor, so a subclass override runs before the subclass constructor body.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnovia.pennote.R;

public abstract class AbstractWidthPickerDialog extends Dialog {
    private final ImagesNotepadView mImagesNotepadView;

    public AbstractWidthPickerDialog(Context context, ImagesNotepadView imagesNotepadView, int layoutResID) {
        super(context);

        mImagesNotepadView = imagesNotepadView;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);

        // Called from the constructor. It needs the layout set on the line above, and the layout
        // must contain every width id used below.
        initializeUI();
    }

    protected ImagesNotepadView getImagesNotepadView() {
        return mImagesNotepadView;
    }

    /**
     * Converts progress back to a width. With minimum 1 and progress 4 it returns 5.
     */
    protected int getWidthValue() {
        return ((SeekBar) findViewById(R.id.width_value_seek_bar)).getProgress() + getMinWidthValue();
    }

    protected void initializeUI() {
        final int minWidthValue = getMinWidthValue();
        final SeekBar widthSeekBar = (SeekBar) findViewById(R.id.width_value_seek_bar);
        final TextView widthValue = (TextView) findViewById(R.id.width_value);

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label showing the absolute width, not the raw progress.
                widthValue.setText(String.valueOf(minWidthValue + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final int defaultWidthValue = getDefaultWidthValue();

        // Example: minimum 1, default 3 and maximum 20 give progress 2 and max 19.
        widthSeekBar.setProgress(defaultWidthValue - minWidthValue);
        widthSeekBar.setMax(getMaxWidthValue() - minWidthValue);

        // Set explicitly because setProgress fires no change callback when the default equals the
        // minimum and progress stays 0.
        widthValue.setText(String.valueOf(defaultWidthValue));

        // Each preset button shows its resource value and jumps the seek bar to it.
        initWidthButton(R.id.width_value_1_btn, R.integer.tool_width_value_1, widthSeekBar);
        initWidthButton(R.id.width_value_2_btn, R.integer.tool_width_value_2, widthSeekBar);
        initWidthButton(R.id.width_value_3_btn, R.integer.tool_width_value_3, widthSeekBar);
        initWidthButton(R.id.width_value_4_btn, R.integer.tool_width_value_4, widthSeekBar);

        findViewById(R.id.width_value_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is computed from the seek bar here, then the dialog closes.
                onOKPressed(widthSeekBar.getProgress() + minWidthValue);
                dismiss();
            }
        });

        findViewById(R.id.width_value_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initWidthButton(int buttonResID, int buttonValueResID, SeekBar widthSeekBar) {
        int widthValue = getWidthValue(buttonValueResID);

        TextView valueButton = (TextView) findViewById(buttonResID);
        valueButton.setText(String.valueOf(widthValue));
        valueButton.setOnClickListener(new OnWidthValueClickListener(widthValue, widthSeekBar));
    }

    private int getMinWidthValue() {
        return getWidthValue(R.integer.tool_width_min);
    }

    private int getMaxWidthValue() {
        return getWidthValue(R.integer.tool_width_max);
    }

    private int getDefaultWidthValue() {
        return getWidthValue(getDefaultWidthResID());
    }

    /**
     * Reads an integer resource. The no-argument overload reads the seek bar instead.
     */
    protected int getWidthValue(int resourceId) {
        return getContext().getResources().getInteger(resourceId);
    }

    protected abstract int getDefaultWidthResID();

    protected abstract void onOKPressed(int widthValue);

    /**
     * Converts a preset width to progress. With preset 8 and minimum 1 it sets progress 7, and
     * that updates the label through the seek bar listener.
     */
    private class OnWidthValueClickListener implements View.OnClickListener {
        private int widthValue;

        private SeekBar seekBar;

        private OnWidthValueClickListener(int widthValue, SeekBar seekBar) {
            this.widthValue = widthValue;
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            seekBar.setProgress(widthValue - getMinWidthValue());
        }
    }
}
