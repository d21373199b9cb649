/*
 * A checkbox bound to one notebook: binding shows the notebook's title and checks the box, so
 * every bound notebook starts selected, and getNotebook returns it.
 */
package com.zalnovia.pennote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zalnovia.pennote.model.Notebook;

public class ChooseNotebookItem extends CheckBox {

    private Notebook mNotebook;
    public ChooseNotebookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotebook(Notebook notebook) {
        setChecked(true);
        setText(notebook.getTitle());
        mNotebook = notebook;
    }

    public Notebook getNotebook(){
        return mNotebook;
    }
}
