/*
 * Dialog fragment that searches the text pages of one notebook as the user types and hands the
 * chosen page to the host activity. Each edit restarts a 555 ms timer on a Handler, so run()
 * queries the database only once typing pauses. run() refills the mTextPages list in place, and
 * because the adapter was built on that same list, notifying it redraws the results. The notebook
 * id travels in the fragment arguments, so instances must come from getInstance. Each row shows
 * the page's first line and the rest, lowercased, trimmed around the first match and highlighted.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.TextPagesDBFacade;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.TextPage;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends DialogFragment implements Runnable, AdapterView.OnItemClickListener, TextWatcher{

    /**
     * The host activity implements this to receive the picked page and the search text as typed.
     * If it doesn't, a click only closes the dialog.
     */
    public interface OnSearchListener{
        public abstract void onSearch(TextPage page, String searchText);
    }

    private static final String ARG_NOTEBOOK_ID = "notebookId";
    /**
     * Pause in milliseconds after the last edit before the query runs.
     */
    private static final long DELAY_SEARCH_M_SEC = 555;
    private TextPagesDBFacade mTextPagesDBFacade;
    /**
     * The same list instance is given to the adapter. It is changed only in run() and read by
     * onItemClick.
     */
    private List<TextPage> mTextPages = new ArrayList<TextPage>();
    private PagesAdapter mAdapter;
    private EditText mSearchText;
    private Handler mSearchHandler;
    private long mNotebookID;
    private BackgroundColorSpan mHighlightSpan;

    /**
     * init all field with params
     * @param notebook is notebook to search in
     * @return prepared DialogFragment
     */
    public static SearchDialog getInstance(Notebook notebook){
        // Stores only the notebook id, so the notebook must be non-null.
        SearchDialog rVal = new SearchDialog();
        rVal.setArguments(new Bundle());
        rVal.getArguments().putLong(ARG_NOTEBOOK_ID, notebook.getId());
        return rVal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The database facade is created later, in onActivityCreated. run() checks it for null, so
        // a search that fires before then does nothing.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.search_dialog_layout);
        dialog.setTitle(R.string.dlg_title_search);
        mSearchText = (EditText) dialog.findViewById(R.id.search_edit);
        mSearchText.addTextChangedListener(this);
        mAdapter = new PagesAdapter(getActivity(), mTextPages);
        ListView listView = (ListView) dialog.findViewById(R.id.search_result_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // The empty view also shows while the search box is empty, because run() leaves the list
        // cleared then.
        listView.setEmptyView(dialog.findViewById(R.id.search_result_empty));
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class restores the search box's text, which reaches onSearchTextChanged, so
        // the handler must exist first.
        mSearchHandler = new Handler();
        super.onActivityCreated(savedInstanceState);
        // These are set after the base call, so a search started by restored text only runs once
        // they exist: run() is delayed and checks the facade.
        mTextPagesDBFacade = new TextPagesDBFacade(getActivity());
        mNotebookID = getArguments().getLong(ARG_NOTEBOOK_ID);
        mHighlightSpan = new BackgroundColorSpan(getResources().getColor(R.color.highlight_color));
    }

    @Override
    public void onDestroy() {
        // Drops any pending search so run() cannot fire after the fragment is gone.
        mSearchHandler.removeCallbacks(this);
        super.onDestroy();
    }

    private void onSearchTextChanged(){
        // Debounce: typing "a", "ab" and "abc" less than 555 ms apart cancels the first two posts,
        // and only "abc" is queried, 555 ms after the last key.
        mSearchHandler.removeCallbacks(this);
        mSearchHandler.postDelayed(this, DELAY_SEARCH_M_SEC);
    }

    private void onItemSelected(TextPage item){
        // Clicks are ignored while the search box is empty. The dialog is dismissed before the
        // activity is told.
        if(getActivity() != null && !TextUtils.isEmpty(mSearchText.getText())){
            dismiss();
            if(getActivity() instanceof OnSearchListener){
                ((OnSearchListener)getActivity()).onSearch(item, mSearchText.getText().toString());
            }
        }
    }

    @Override
    public void run() {
        // Runs only while the fragment is attached and its views and facade exist.
        if(mSearchText != null && mTextPagesDBFacade != null && !isDetached() && getActivity() != null){
            String searchText = mSearchText.getText().toString();
            // Clearing before the empty check means an emptied search box empties the result list.
            mTextPages.clear();
            if(!TextUtils.isEmpty(searchText)){
                mTextPages.addAll(mTextPagesDBFacade.getTextPages(mNotebookID, searchText));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mTextPages directly, because the adapter shows that same list.
        onItemSelected(mTextPages.get(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Only the after-change callback restarts the search. The other two TextWatcher callbacks
        // are left empty.
        onSearchTextChanged();
    }

    private class PagesAdapter extends ArrayAdapter<TextPage> {

        private static final int RES_ID = R.layout.search_text_page;

        public PagesAdapter(Context context, List<TextPage> objects) {
            super(context, RES_ID, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rView = convertView;
            if(rView == null){
                rView = View.inflate(getContext(), RES_ID, null);
            }
            TextPage page = getItem(position);
            // Reads the box text at draw time, which may differ from the text the list was queried
            // with if typing went on.
            String searchText = mSearchText.getText().toString();
            TextView firstLine = (TextView) rView.findViewById(R.id.first_line);
            TextView secondLine = (TextView) rView.findViewById(R.id.second_line);

            if(TextUtils.isEmpty(page.getText())){
                firstLine.setText(null);
                secondLine.setText(null);
            }else{
                // Splits at the first newline: "abc\ndef" gives "abc" and "def", and text with no
                // newline leaves the second line empty.
                int firstLineLength = page.getText().indexOf("\n");
                String firstLineS;
                String secondLineS;
                if(firstLineLength < 0){
                    firstLineS = page.getText();
                    secondLineS = "";
                }else{
                    firstLineS = page.getText().substring(0, firstLineLength);
                    if(page.getText().length() < firstLineLength + 1){
                        secondLineS = "";
                    }else{
                        secondLineS = page.getText().substring(firstLineLength + 1);
                    }
                }
                // Lowercasing both sides makes indexOf in prepareText match regardless of case,
                // and the row shows the lowercased text.
                searchText = searchText.toLowerCase();
                firstLineS = firstLineS.toLowerCase();
                secondLineS = secondLineS.toLowerCase();
                firstLine.setText(prepareText(firstLineS, searchText, 20));
                secondLine.setText(prepareText(secondLineS, searchText, 27));
            }
            return rView;
        }

        /**
         * Cuts the text to the match's line, then, if more than maxCharBefore characters precede
         * the match, keeps only that many behind a "..." prefix. Example: "the quick brown fox
         * jumps over lazy dog" with "lazy" at 31 and a limit of 20 gives "...rown fox jumps over
         * lazy dog" with the highlight at 23.
         */
        private Spannable prepareText(String text, String searchText, int maxCharBefore){
            int index = text.indexOf(searchText);
            if(index >= 0){
                String s = text.substring(0, index);
                // If a newline comes before the match, everything up to it is dropped and the
                // index shifted: "ab\ncd" with "cd" becomes "cd" with index 0.
                int lastIndexOfNewLine = s.lastIndexOf("\n");
                if(lastIndexOfNewLine >= 0 && lastIndexOfNewLine < index){
                    text = text.substring(lastIndexOfNewLine + 1);
                    index -= (lastIndexOfNewLine + 1);
                }
            }
            if(index >= 0 && index >= maxCharBefore){
                text = "..." + text.substring(index - maxCharBefore);
                index = maxCharBefore + 3;
            }
            Spannable rVal = Spannable.Factory.getInstance().newSpannable(text);
            // With no match the text is shown uncut and unhighlighted.
            if(index >= 0){
                rVal.setSpan(mHighlightSpan, index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return rVal;
        }
    }
}
