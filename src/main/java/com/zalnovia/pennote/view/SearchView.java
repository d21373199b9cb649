package com.zalnovia.pennote.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.screens.notepad.TextNotepadView;

/**
 * Search bar over a text page: what is typed in the edit box is searched in the notepad view, and
 * the previous / next buttons move between the matches.
 */
public class SearchView extends LinearLayout {

    private EditText mSearchEdit;
    private TextNotepadView mNotepadView;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the text after the change is searched.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searched once the change is complete, in afterTextChanged.
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mNotepadView != null) {
                    mNotepadView.setSearchText(s.toString());
                }
            }
        });

        findViewById(R.id.search_next_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotepadView != null) {
                    mNotepadView.nextSearch();
                }
            }
        });

        findViewById(R.id.search_prev_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotepadView != null) {
                    mNotepadView.previousSearch();
                }
            }
        });
    }

    public void setNotepadView(TextNotepadView notepadView) {
        mNotepadView = notepadView;
    }

    /**
     * Puts the text in the edit box and searches it from the start of the page now shown. The
     * notepad view ignores a search text equal to its last one, so it is cleared first; otherwise
     * the same word on a newly opened page would keep the old page's match.
     */
    public void setSearchText(String searchText) {
        if (mNotepadView != null) {
            mNotepadView.setSearchText(null);
        }
        mSearchEdit.setText(searchText);
        mSearchEdit.setSelection(mSearchEdit.length());
    }
}
