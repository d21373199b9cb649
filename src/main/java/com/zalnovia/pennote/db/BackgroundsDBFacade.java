/*
 * Maps rows of the BACKGROUNDS table to BackgroundImage objects through the shared facade base,
 * and looks single items up by BG_ID.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zalnovia.pennote.model.BackgroundImage;

import java.util.List;

public class BackgroundsDBFacade extends AbstractObjectDBFacade<BackgroundImage> {

	private class QueryListenerImpl implements QueryListener<BackgroundImage> {

		/**
		 * Columns are read by name, so this works for any projection that includes BG_ID and
		 * BG_URL, as getColumns does.
		 */
		@Override
		public BackgroundImage createInstance(Cursor cursor) throws SQLException {
			BackgroundImage instance = new BackgroundImage();
			instance.setId(cursor.getInt(cursor.getColumnIndexOrThrow("BG_ID")));
			instance.setFullURL(cursor.getString(cursor.getColumnIndexOrThrow("BG_URL")));
			return instance;
		}
		
	};

	public BackgroundsDBFacade(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return Table.BACKGROUNDS.name();
	}

	@Override
	String[] getColumns() {
		return new String[]{"BG_ID", "BG_URL"};
	}

	@Override
	ContentValues createContentValues(BackgroundImage object) {
		ContentValues cv = new ContentValues();
		cv.put("BG_ID", object.getId());
		cv.put("BG_URL", object.getFullURL());
		return cv;
	}
	
	/**
	 * Returns the row whose BG_ID equals id, or null when none matches. BG_ID is the primary key,
	 * so at most one row can match, and the id is passed as a bound string argument.
	 */
	public BackgroundImage getItem(Integer id) {
		
		List<BackgroundImage> items = getRecords(
				"BG_ID=?", new String[] {String.valueOf(id)}, new QueryListenerImpl());
		
		if (!items.isEmpty())
			return items.get(0);
		
		return null;
	}

	@Override
	public boolean updateObject(BackgroundImage object) {
		return false;
	}

	@Override
	public boolean deleteObject(BackgroundImage object) {
		return false;
	}


}
