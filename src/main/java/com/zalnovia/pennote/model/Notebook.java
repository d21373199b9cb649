/*
 * Notebook entity holding a title, a creation date, an optional background id and an integer type.
 * The type constants sort notebooks two ways: every type except TEXT_BOOK_TYPE counts as an images
 * type, and INITIAL_BOOK_TYPE and DOWNLOADED_BOOK_TYPE also count as initial types.
 */
package com.zalnovia.pennote.model;

import java.util.Date;

public class Notebook extends Entity<Long> {

    /**
     * These statics are not final, so reassigning one changes how isImagesType and isInitialType
     * classify existing notebooks.
     */
    public static int INITIAL_BOOK_TYPE = 0;
    public static int DOWNLOADED_BOOK_TYPE = 1;
    public static int COLOR_BOOK_TYPE = 2;
    public static int TEXT_BOOK_TYPE = 3;

    private String title;
	private Date creationDate;
    /**
     * Boxed, so it can be null.
     */
    private Integer backgroundID;
    /**
     * New notebooks default to the color type.
     */
    private int type = COLOR_BOOK_TYPE;
		
	public Notebook() {
	}
	
	public Notebook(Long id, String title, Date creationDate) {
		super(id);
		this.title = title;
		this.creationDate = creationDate;
	}

	public Notebook(String title, Date creationDate) {
		super();
		this.title = title;
		this.creationDate = creationDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

    public Integer getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(Integer backgroundID) {
        this.backgroundID = backgroundID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isImagesType() {
        return type != TEXT_BOOK_TYPE;
    }

    public boolean isInitialType() {
        return type == INITIAL_BOOK_TYPE || type == DOWNLOADED_BOOK_TYPE;
    }

    @Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(super.toString());
		sb.append("Notebook");
		sb.append("{title='").append(title).append('\'');
		sb.append(", creationDate=").append(creationDate);
		// The background id is printed under the label bgFileName.
		sb.append(", bgFileName=").append(backgroundID).append('\'');
		sb.append('}');
		return sb.toString();
	}
	
}
