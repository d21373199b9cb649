/*
 * Gives per-table facades one way to read and write rows of a single SQLite table. A subclass
 * supplies the table name, the columns and how an object becomes ContentValues. getRecords runs
 * the query and hands each cursor row to a QueryListener, which builds the object. insert writes a
 * row and, for Identifiable objects, stores the new row id back on them.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalnovia.pennote.model.Identifiable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectDBFacade<T> {
	
	protected final SQLiteDatabase db;
	private Context context;
	
	protected AbstractObjectDBFacade(Context context) {
		// Uses the process-wide handle opened by DBInitializer, so every facade built this way
		// shares one connection.
		this(context, DBInitializer.createInstance(context).getDb());
	}
	
	protected AbstractObjectDBFacade(Context context, SQLiteDatabase db) {
		this.db = db;
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected List<T> getAllRecords(QueryListener<T> queryListener) throws SQLException {
		return getRecords(null, null, queryListener);
	}
	
	public List<T> getRecords(String whereClause, String[] whereArgs, String orderBy, QueryListener<T> listener) {
		// A null whereClause selects every row, and a null orderBy leaves the order to SQLite. The
		// projection comes from getColumns, so a QueryListener can only read those columns.
		Cursor cursor = db.query(getTableName(), getColumns(), whereClause, whereArgs, null, null, orderBy);
		
		List<T> result = null;
		
		if (cursor.getCount() > 0) {
			Log.d(getClass().toString(), "cursor.getCount() : " + cursor.getCount());
			if (cursor.moveToFirst()) {
				T t = listener.createInstance(cursor);

				result = new ArrayList<T>(cursor.getCount());
				result.add(t);
				while (cursor.moveToNext()) {
					t = listener.createInstance(cursor);
					result.add(t);
				}
			}
		}
		cursor.close();
		
		// Callers always get a list, empty when no row matched, never null.
		if (result == null) {
			result = new ArrayList<T>(0);
		}
		return result;		
	}
	
	public List<T> getRecords(String whereClause, String[] whereArgs, QueryListener<T> listener) {
		return getRecords(whereClause, whereArgs, null, listener);
	}
	

	protected interface QueryListener<T> {
		/**
		 * Builds an object from the current row of the cursor.
		 */
		public T createInstance(Cursor cursor) throws SQLException;		
	}
	
	/**
	 * @return true if a row is written into the table; false, otherwise
	 */
	public boolean insert(T object) {
		// CONFLICT_REPLACE makes a row with an existing primary key replace the old one. A failed
		// insert returns -1, so id > 0 is the success test.
		long id = db.insertWithOnConflict(
				getTableName(), null, createContentValues(object), SQLiteDatabase.CONFLICT_REPLACE);
		
		if (id > 0 && object instanceof Identifiable)
			((Identifiable) object).setId(id);
		
		return id > 0;
	}


	public abstract boolean updateObject(T object);

	public abstract boolean deleteObject(T object);
	
	abstract String getTableName();
	
	abstract String[] getColumns();

	abstract ContentValues createContentValues(T object);
	
}
