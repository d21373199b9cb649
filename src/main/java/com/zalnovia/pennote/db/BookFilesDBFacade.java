/*
 * Records which zip file backs each notebook in BOOK_FILES and rebuilds the matching book file
 * object from a row. createContentValues writes IS_ASSETS as 1 for an AssetBookZipFile and 0
 * otherwise. On reading, that flag decides whether the row becomes an AssetBookZipFile, built with
 * the facade's Context, or an ExternalBookZipFile. Lookups go by notebook id or by file URI, and
 * each returns the first match or null.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnovia.pennote.model.bookfile.AbstractBookFile;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;
import com.zalnovia.pennote.model.bookfile.ExternalBookZipFile;

import java.util.List;

public class BookFilesDBFacade extends AbstractObjectDBFacade<AbstractBookFile> {

	private class QueryListenerImpl implements QueryListener<AbstractBookFile> {

		@Override
		public AbstractBookFile createInstance(Cursor cursor) throws SQLException {
			String fileUri = cursor.getString(cursor.getColumnIndexOrThrow("FILE_URI"));
			AbstractBookFile bookFile;
			
			// Any value other than 1 yields an external file, so the flag must round-trip through
			// createContentValues.
			if (cursor.getInt(cursor.getColumnIndexOrThrow("IS_ASSETS")) == 1) {
				
				bookFile = new AssetBookZipFile(getContext(), fileUri);
			} else {
				bookFile = new ExternalBookZipFile(fileUri);
			}
			
			bookFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("BOOK_FILE_ID")));
			bookFile.setNotebookId(cursor.getLong(cursor.getColumnIndexOrThrow("NOTEBOOK_ID")));
			
			return bookFile;
		}

	};


	public BookFilesDBFacade(Context context) {
		super(context);
	}

	/**
	 * Uses the given handle instead of the shared one and keeps no Context.
	 */
	public BookFilesDBFacade(SQLiteDatabase db) {
		super(null, db);
	}
	@Override
	String getTableName() {
		return Table.BOOK_FILES.name();
	}

	@Override
	String[] getColumns() {
		return new String[]{"BOOK_FILE_ID", "NOTEBOOK_ID", "FILE_URI", "IS_ASSETS"};
	}

	@Override
	ContentValues createContentValues(AbstractBookFile object) {
		ContentValues cv = new ContentValues(2);
		cv.put("BOOK_FILE_ID", object.getId());
		cv.put("NOTEBOOK_ID", object.getNotebookId());
		cv.put("FILE_URI", object.getBookFileUri());
		cv.put("IS_ASSETS", (object instanceof AssetBookZipFile) ? 1 : 0);
		return cv;
	}

	@Override
	public boolean updateObject(AbstractBookFile object) {
		// Matches on BOOK_FILE_ID and rewrites every column, including the id itself with the same
		// value. A false result means no row had that id.
		int affectedRows = db.update(
				Table.BOOK_FILES.name(), createContentValues(object), "BOOK_FILE_ID=?",
				new String[] {String.valueOf(object.getId())});
		
		return affectedRows > 0;
	}
	
	@Override
	public boolean insert(AbstractBookFile object) {
		return super.insert(object);
	}

		
	@Override
	public boolean deleteObject(AbstractBookFile object) {
		int affectedRows = db.delete(Table.BOOK_FILES.name(), "BOOK_FILE_ID=?", new String[] {String.valueOf(object.getId())});
		
		return affectedRows > 0;
	}
	
	
	/**
	 * Nothing in the table makes NOTEBOOK_ID unique, so when several rows share it, which one is
	 * returned depends on SQLite's row order.
	 */
	public AbstractBookFile getBookFile(long notebookId) {

		List<AbstractBookFile> list = getRecords(
				"NOTEBOOK_ID=?", new String[] {String.valueOf(notebookId)}, null, new QueryListenerImpl());

		if (!list.isEmpty())
			return list.get(0);

		return null;
	}

	public AbstractBookFile getBookFile(String fileUri) {
		
		AbstractBookFile result = null;
		
		// An empty or null URI returns null without querying.
		if (!TextUtils.isEmpty(fileUri)) {
		
			List<AbstractBookFile> list = getRecords(
					"FILE_URI=?", new String[] {fileUri}, null, new QueryListenerImpl());
			
			if (!list.isEmpty())
				result = list.get(0);
		}

		return result;
	}

}
