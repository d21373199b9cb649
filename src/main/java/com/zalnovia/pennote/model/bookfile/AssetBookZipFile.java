/*
 * Book zip shipped in the app's assets under the books folder, together with a scan that turns
 * each not yet recorded zip there into a notebook.
 */
package com.zalnovia.pennote.model.bookfile;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovia.pennote.db.BookFilesDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;

import java.io.IOException;
import java.io.InputStream;

public class AssetBookZipFile extends AbstractBookFile {

	private static final String BOOKS_DIR = "books";
	private Context context;

	public AssetBookZipFile(Context context, String fileUri) {
		super(fileUri);
		this.context = context;
		// Runs after context is set, because initialize opens the zip through openZipInputStream,
		// which needs the context.
		initialize();
	}

	@Override
	protected InputStream openZipInputStream() throws IOException {
		return context.getAssets().open(String.format("%s/%s", BOOKS_DIR, getBookFileUri()));
	}
	
	/**
	 * Search in asset new not installed books
	 */
	public static void searchNewAssetsBooks(Context context, SQLiteDatabase db) {
		AssetManager assetManager = context.getAssets();
		String[] files = new String[0];
		try {
			// If listing fails, files stays the empty array and the loop below does nothing.
			files = assetManager.list(BOOKS_DIR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BookFilesDBFacade bookFilesDBFacade = new BookFilesDBFacade(context);
		NotebooksDBFacade notebooksDBFacade = new NotebooksDBFacade(db);
		PagesDBFacade pagesDBFacade = new PagesDBFacade(db);
		for(String bookZipFileName : files) {
			// Only names containing .zip are taken. A name already found in the book files table
			// is skipped, so repeated scans do not create duplicate notebooks.
			if(bookZipFileName.contains(".zip")) {
				AbstractBookFile bookFile = bookFilesDBFacade.getBookFile(bookZipFileName);
				if(bookFile == null) {
					createNewAssetNotebook(context, new AssetBookZipFile(context, bookZipFileName), 
							bookFilesDBFacade, notebooksDBFacade, pagesDBFacade);
				}
			}
		}
	}

}
