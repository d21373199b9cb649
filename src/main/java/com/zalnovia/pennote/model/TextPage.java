/*
 * Plain data record for the text of one notebook page, tied to a notebook id and page number. The
 * shorter constructor passes id 0.
 */
package com.zalnovia.pennote.model;

import android.text.TextUtils;

public class TextPage extends Entity<Long>  implements Identifiable<Long> {

	private long notebookId;
	private int pageNumber;//NotebookPage.PageNumber
	private String text;
	
	public TextPage(long notebookId, int pageNumber, String text) {
		this(0, notebookId, pageNumber, text);
	}

	public TextPage(long id, long notebookId, int pageNumber, String text) {
		super(id);
		this.notebookId = notebookId;
		this.pageNumber = pageNumber;
		this.text = text;
	}
	
	public long getNotebookId() {
		return notebookId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getText() {
		// Null and empty text both come back as an empty string, so callers never get null here.
		if(!TextUtils.isEmpty(text)) {
			return text;
		}
		return "";
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

}
