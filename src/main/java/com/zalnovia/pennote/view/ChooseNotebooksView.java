/*
 * Shows a vertical column of checkboxes, one per notebook from the database or a supplied list,
 * and reports the checked ones; checkBoxes mirrors the child views in the same order.
 */
package com.zalnovia.pennote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.model.Notebook;

import java.util.ArrayList;
import java.util.List;

public class ChooseNotebooksView extends LinearLayout {
    private ArrayList<ChooseNotebookItem> checkBoxes = new ArrayList<ChooseNotebookItem>();
    public ChooseNotebooksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }


    public void initFromDB(){
        NotebooksDBFacade notebooksDBFacade = new NotebooksDBFacade(getContext());
        setNotebooks(notebooksDBFacade.getAllNotebooks());
    }

    public void setNotebooks(List<Notebook> notebooks) {
        // Both the list and the child views are cleared, so each call replaces the rows instead of
        // appending to them.
        checkBoxes.clear();
        removeAllViews();
        for (Notebook notebook : notebooks) {
            // The inflated layout's root must be a ChooseNotebookItem or this cast fails; with a
            // null root it is attached only by addView below.
            ChooseNotebookItem item = (ChooseNotebookItem)inflate(getContext(), R.layout.choose_notebook_item, null);
            checkBoxes.add(item);
            item.setNotebook(notebook);
            addView(item);
        }
    }

    public ArrayList<Notebook> getSelectedNotebooks() {
        ArrayList<Notebook> notebooks = new ArrayList<Notebook>();
        for (ChooseNotebookItem item : checkBoxes) {
            if (item.isChecked()) {
                notebooks.add(item.getNotebook());
            }
        }
        return notebooks;
    }
    
}
