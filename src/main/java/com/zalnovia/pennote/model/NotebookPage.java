package com.zalnovia.pennote.model;

import android.content.Context;

import java.util.List;

/**
 * Base class for page in which the entity of {@link Notebook}'s page is described.
 */
public abstract class NotebookPage extends Entity<Long> {

	private boolean mIsSelected;

    /**
     * Text notebooks get a TextNotebookPage and every other type an ImagesNotebookPage. notebook
     * must not be null.
     */
    public static NotebookPage create(Context context, Notebook notebook, int pageNumber) {
        final NotebookPage page;
        if (notebook.isImagesType()) {
            page = new ImagesNotebookPage(context, notebook, pageNumber);
        } else {
            page = new TextNotebookPage(context, notebook, pageNumber);
        }
        return page;
    }

	protected Context context;
	protected Notebook notebook;
	
	protected int pageNumber;

	protected NotebookPage(Context context, Notebook notebook, int pageNumber) {
        this.context = context;
		this.notebook = notebook;
		this.pageNumber = pageNumber;
	}
	
	/**
	 * @return parent notebook of this page.
	 */
	public Notebook getNotebook() {
		return notebook;
	}
	
	/**
	 * State of page user has interacted with.
	 *
	 * @return list of {@link NotepadPaintElement}.
	 */
	public List<NotepadPaintElement> getNotepadPaintElements() {
		return getEventHistory().getCurrentEventList();
	}

    public abstract NotepadEventHistory getEventHistory();

    public abstract void save(boolean savePreviewOnly);

    /**
     * Does nothing by default. Subclasses that hold bitmaps or stored data override it.
     */
    public void recycle(boolean clearSavedData) {
    }

    public abstract void copyPageToNotebook(Notebook destinationNotebook);

	/**
	 * @return number of this page.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void decPageNumber() {
		--pageNumber;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	@Override
	public String toString() {
		return "NotebookPage{" +
                "id=" + getId() +
				", pageNumber=" + pageNumber +
				'}';
	}

}
