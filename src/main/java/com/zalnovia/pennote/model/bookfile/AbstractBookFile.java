/*
 * Describes a zipped book of page images whose stream each subclass opens. initialize lists the
 * PNG entries sorted by name and reads the title from an about.txt properties entry.
 * createNewAssetNotebook then turns those images into a new notebook with one page per image. Each
 * read reopens the zip from the start, so no stream is held between calls.
 */
package com.zalnovia.pennote.model.bookfile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnovia.pennote.db.BookFilesDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.Entity;
import com.zalnovia.pennote.model.InitialNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.util.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public abstract class AbstractBookFile extends Entity<Long>{
	
	private static String LOG_TAG = AbstractBookFile.class.getName();
	public static final String IMAGES_EXTENSION = "png";
	public static final String ABOUT_FILE_NAME = "about.txt";
	public static final String TITLE_PROP = "title";
	public static final String TITLE_PROP_WITH_BOM = "\uFEFF"+TITLE_PROP;
	private String title;
	private long notebookId;
	/**
	 * Stays empty rather than null when the constructor gets a null or empty value.
	 */
	private String bookFileUri = "";
	private ArrayList<InitialImageFile> imagesList = new ArrayList<InitialImageFile>();
	
	public AbstractBookFile(String bookFileUri) {
		super();
		if(!TextUtils.isEmpty(bookFileUri)) {
			this.bookFileUri = bookFileUri;
		}
	}
	
	/**
	 * The base constructor does not call this. Subclasses call it after setting any field that
	 * openZipInputStream needs, as AssetBookZipFile does with its context.
	 */
	protected void initialize() {
		try {
			List<String> zipList = ZipUtils.getZipEntriesNamesList(
					openZipInputStream(), IMAGES_EXTENSION);
			for(String name : zipList) {
				imagesList.add(new InitialImageFile(this, name));
			}
			Collections.sort(imagesList, new InitialImageFile.FileComparator());
		} catch (IOException e) {
			// If listing fails, imagesList stays empty, and the title is still read below.
			Log.e(LOG_TAG, "error in getZipEntriesNamesList", e);
		}

		title = "";
		InputStream zipInputStream = openFileInputStream(ABOUT_FILE_NAME);
		if(zipInputStream != null) {
			InputStreamReader reader = null;
			Properties prop = new Properties();
			try {
				reader = new InputStreamReader(zipInputStream, "UTF-8");
				prop.load(reader);
				title = prop.getProperty(TITLE_PROP, title);
				if(TextUtils.isEmpty(title)) {
					// UTF-8 decoding keeps a leading byte order mark. When about.txt starts with
					// one, the mark becomes part of the first key, so the title is found only
					// under the prefixed name.
					title = prop.getProperty(TITLE_PROP_WITH_BOM, title);
				}
			} catch (IOException e) {
				Log.e(LOG_TAG,"error reading property",e);
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						Log.e(LOG_TAG,"error while close InputStreamReader",e1);
					}
				}
			}
			try {
				zipInputStream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG,"error while close inputstream",e);
			}
		}
	}
	
	protected abstract InputStream openZipInputStream() throws IOException;
	/**
	 * Returns null when opening fails, so callers must be ready for null.
	 */
	public InputStream openFileInputStream(String fileName) {
		InputStream zipInputStream = null;
		try {
			zipInputStream = ZipUtils.openZipEntryInputStream(
					openZipInputStream(), fileName);
		} catch (IOException e) {
			Log.e(LOG_TAG,"error while openZipEntryInputStream",e);
		}
		return zipInputStream;
	}

	public List<InitialImageFile> getImageFiles() {
		return imagesList;
	}

	public String getTitle() {
		return title;
	}
	
	protected static void createNewAssetNotebook(final Context context, 
			final AbstractBookFile bookFile, BookFilesDBFacade bookFilesDBFacade, 
			NotebooksDBFacade notebooksDBFacade, PagesDBFacade pagesDBFacade) {
		Notebook notebook = new Notebook(bookFile.getTitle(), new Date());
		notebook.setType(Notebook.INITIAL_BOOK_TYPE);
		// The notebook is inserted first so that its id can be stored on the book file before that
		// record is inserted.
		notebooksDBFacade.insert(notebook);
		bookFile.setNotebookId(notebook.getId());
		bookFilesDBFacade.insert(bookFile);
		
		final List<InitialNotebookPage> pages = new ArrayList<InitialNotebookPage>();
		for(int i=0;i<bookFile.getImageFiles().size();i++) {
			// Page numbers start at 1 and follow the sorted image order: the third image becomes
			// page 3.
			InitialNotebookPage page = new InitialNotebookPage(context, 
					notebook, i+1, bookFile.getImageFiles().get(i));
			pagesDBFacade.insert(page);
			pages.add(page);
		}
		// Previews are rendered on a separate thread after all page rows are inserted, so this
		// method returns without waiting for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(InitialNotebookPage page : pages) {
					page.savePreview(context);
				}
			}
		}).start();
	}
	
	public long getNotebookId() {
		return notebookId;
	}
	
	public void setNotebookId(long notebookId) {
		this.notebookId = notebookId;
	}

	public String getBookFileUri() {
		return bookFileUri;
	}

}
