/*
 * Notebook page whose content is a text record rather than a drawing. The text record is loaded
 * from the text pages database on first use and then cached. Renumbering and saving write that
 * record back, and copying appends a new text page with the same text to a target notebook.
 */
package com.zalnovia.pennote.model;

import android.content.Context;

import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.TextPagesDBFacade;

public class TextNotebookPage extends NotebookPage {

	private TextPage mTextPage;
	
	public TextNotebookPage(Context context, Notebook notebook, int pageNumber) {
		super(context, notebook, pageNumber);
	}

	@Override
	public NotepadEventHistory getEventHistory() {
		return new NotepadEventHistory();//TODO: NotepadEventHistory in TextNotebookPage
	}

	@Override
	public void save(boolean previewOnly) {
		TextPagesDBFacade pagesDB = new TextPagesDBFacade(context);
		pagesDB.updateObject(getTextPage());
	}

	@Override
	public void setPageNumber(int pageNumber) {
		// This check runs before super.setPageNumber, because afterwards the old number is already
		// replaced and the change would never reach the database.
		if(pageNumber != getPageNumber()) {
			getTextPage().setPageNumber(pageNumber);
			save(false);
		}
		super.setPageNumber(pageNumber);
	}
	
	public TextPage getTextPage() {
		if(mTextPage == null) {
			mTextPage = new TextPagesDBFacade(context).getTextPage(this);
		}
		return mTextPage;
	}
	
	public void deleteTextPage() {
		new TextPagesDBFacade(context).deleteObject(getTextPage());
	}

	@Override
	public void copyPageToNotebook(Notebook copyNotebook) {
		// A null target copies the page into its own notebook.
		if(copyNotebook == null) {
			copyNotebook = this.notebook;
		}
		PagesDBFacade pagesFacade = new PagesDBFacade(context);
		// The copy goes after the existing pages: a notebook with 3 pages gets it as page 4.
		int copyPageNumber = pagesFacade.getPages(copyNotebook).size() + 1;
		TextNotebookPage copyPage = new TextNotebookPage(context, copyNotebook, copyPageNumber);
		pagesFacade.insert(copyPage);
		copyPage.getTextPage().setText(getTextPage().getText());
		copyPage.save(false);
	}
}
