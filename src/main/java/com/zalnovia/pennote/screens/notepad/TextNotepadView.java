/*
 * EditText that copies every edit into the bound TextPage and highlights search matches regardless
 * of case. setSearchText finds the first match, and nextSearch and previousSearch step forward or
 * back with wrap-around. Each then calls showSelection, which places the single highlight span and
 * moves the cursor. Applying the span rewrites the text, so the view records each TextWatcher
 * added through it and detaches them around that rewrite, keeping outside listeners from seeing
 * it.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.TextPage;

import java.util.ArrayList;
import java.util.List;

public class TextNotepadView extends EditText{

    private TextPage mTextPage;
    private String mSearchText;
    /**
     * -1 means no current match, and then nextSearch and previousSearch only refresh the display.
     */
    private int mCurrentSearchIndex = -1;
    /**
     * Mirrors the watchers registered through this view so setTextWithoutWatchers can detach them.
     */
    private List<TextWatcher> mWatchers = new ArrayList<TextWatcher>();
    /**
     * One span instance, so removing it before setting it again clears the previous highlight.
     */
    private final BackgroundColorSpan mHighlightSpan;

    public TextNotepadView(Context context) {
        super(context);
        initialize();
        mHighlightSpan = getHighlightSpan(context);
    }

    public TextNotepadView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
        mHighlightSpan = getHighlightSpan(context);
    }

    public TextNotepadView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initialize();
        mHighlightSpan = getHighlightSpan(context);
    }

    private void initialize(){
        setGravity(Gravity.TOP | Gravity.LEFT);
        // Removes the default EditText background.
        setBackgroundDrawable(null);
    }

    private BackgroundColorSpan getHighlightSpan(Context context){
        return new BackgroundColorSpan(context.getResources().getColor(R.color.highlight_color));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every change reaches the page, including setText calls from setTextPage and
        // showSelection. Before a page is bound, edits are not stored.
        if(mTextPage != null){
            mTextPage.setText(text.toString());
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        mWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        mWatchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    public void setTextPage(TextPage textPage){
        mTextPage = textPage;
        // mTextPage is assigned before setText so the resulting onTextChanged writes into the new
        // page. The page must be non-null.
        setText(mTextPage.getText());
    }

    public void setSearchText(String searchText) {
        // Ignored until a page is bound, and when the raw text equals the stored lowercased term.
        // So "abc" after "abc" is skipped, but "ABC" after "abc" searches again.
        if(mTextPage != null && !TextUtils.equals(searchText, mSearchText)){
            String text = getText().toString();
            mSearchText = searchText;
            if(mSearchText != null){
                mSearchText = mSearchText.toLowerCase();
            }
            mCurrentSearchIndex = -1;
            if(!TextUtils.isEmpty(mSearchText) && !TextUtils.isEmpty(text)){
                // Case-insensitive first match: text "Foo foo" with "FOO" stores "foo" and finds
                // index 0.
                mCurrentSearchIndex = text.toLowerCase().indexOf(mSearchText);
            }
            showSelection();
        }
    }

    public void nextSearch(){
        String text = getText().toString();
        if(!TextUtils.isEmpty(text) && mCurrentSearchIndex >= 0){
            // Searches from one past the current match and wraps to the first. In "foo foo", 0
            // moves to 4, and 4 finds nothing and wraps to 0. A single match stays put.
            mCurrentSearchIndex = text.toLowerCase().indexOf(mSearchText, mCurrentSearchIndex + 1);
            if(mCurrentSearchIndex < 0){
                mCurrentSearchIndex = text.toLowerCase().indexOf(mSearchText);
            }
        }
        showSelection();
    }

    public void previousSearch(){
        String text = getText().toString();
        if(!TextUtils.isEmpty(text) && mCurrentSearchIndex >= 0){
            // Looks only before the current match, then wraps to the last match. The match may lie
            // past the end once the text changed (another page opened, text removed).
            String textBeforeMatch = text.substring(0, Math.min(mCurrentSearchIndex, text.length()));
            // In "foo foo", from 4 the text before is "foo ", giving 0. From 0 it is empty, giving
            // -1, which wraps to the last match, 4.
            mCurrentSearchIndex = textBeforeMatch.toLowerCase().lastIndexOf(mSearchText);
            if(mCurrentSearchIndex < 0){
                mCurrentSearchIndex = text.toLowerCase().lastIndexOf(mSearchText);
            }
        }
        showSelection();
    }

    private void showSelection(){
        if(!TextUtils.isEmpty(mSearchText) && mCurrentSearchIndex >= 0){
            int start = mCurrentSearchIndex;
            int end = mCurrentSearchIndex + mSearchText.length();
            // A new Spannable copy of the text takes the span over [start, end), and the cursor
            // goes to the match's start.
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(getText());
            spanText.removeSpan(mHighlightSpan);
            spanText.setSpan(mHighlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTextWithoutWatchers(spanText);
            setSelection(start);
        }else{
            // With no term or no match, the highlight is removed and the cursor kept where it was.
            int selection = getSelectionStart();
            getText().removeSpan(mHighlightSpan);
            setTextWithoutWatchers(getText());
            setSelection(selection);
        }
    }

    /**
     * Calls the super methods directly so mWatchers itself is unchanged. The overridden
     * onTextChanged still runs, so the TextPage is still updated.
     */
    private void setTextWithoutWatchers(Spannable spanText){
        for(TextWatcher watcher : mWatchers){
            super.removeTextChangedListener(watcher);
        }
        setText(spanText);
        for(TextWatcher watcher : mWatchers){
            super.addTextChangedListener(watcher);
        }
    }
}
