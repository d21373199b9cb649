/*
 * Reads and writes notebook rows directly on the NOTEBOOKS table and works out titles for new
 * notebooks. createInstance reads columns by position, so both queries must list NOTEBOOK_ID,
 * TITLE, CREATE_DATE, BG_IMAGE_NAME and BOOK_TYPE in that order. insert stores the generated row
 * id on the Notebook, and update and remove then find the row by that id. initInitialBooks runs
 * the asset book scan once per install, guarded by a shared preference flag.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.bookfile.AssetBookZipFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotebooksDBFacade {
	
	private static final String PREF_NOTEBOOKS = "notebooks";
	private static final String PARAM_INITIAL_ADDED = "initialBookAdded";

	public final static String WHERE_CLAUSE = "NOTEBOOK_ID=?";
	
	protected final SQLiteDatabase db;
	
	
	public NotebooksDBFacade(Context context) {
		this(DBInitializer.createInstance(context).getDb());
	}

	public NotebooksDBFacade(SQLiteDatabase db) {
		this.db = db;
	}
	
	public void initInitialBooks(Context context) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NOTEBOOKS, Context.MODE_PRIVATE);
		
		// The flag is written only after the scan returns, so if the scan throws, it is tried
		// again on the next call.
		if (!pref.getBoolean(PARAM_INITIAL_ADDED, false)) {
			// search initial book zip files
			AssetBookZipFile.searchNewAssetsBooks(context, db);
			
			pref.edit().putBoolean(PARAM_INITIAL_ADDED, true).commit();
		}
	}

	public boolean insert(Notebook book) {
		// The values carry no NOTEBOOK_ID, so each call adds a new row with a fresh id rather than
		// replacing an existing notebook.
		long id = db.insertWithOnConflict(Table.NOTEBOOKS.name(), null, createContentValuesBookTable(book),
        		SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0)
            book.setId(id);
        
		return id > 0;
	}

	public void remove(Notebook book) {
        db.delete(Table.NOTEBOOKS.name(), WHERE_CLAUSE, getPrimaryKey(book));
    }

	public boolean update(Notebook book) {
		
		int affectedRows = db.update(Table.NOTEBOOKS.name(), createContentValuesBookTable(book), WHERE_CLAUSE, getPrimaryKey(book));
        
		return affectedRows > 0;
	}
    
    private String[] getPrimaryKey(Notebook book) {
    	return new String[] {String.valueOf(book.getId())};
    }
    
    private ContentValues createContentValuesBookTable(Notebook book) {
    	ContentValues values = new ContentValues();
    	values.put("TITLE", book.getTitle());
    	values.put("CREATE_DATE", book.getCreationDate().getTime());
    	// The background id is stored as text and parsed back with Integer.valueOf in
    	// createInstance, and a null id stays SQL NULL.
    	values.put("BG_IMAGE_NAME", 
    			book.getBackgroundID() == null ? null : String.valueOf(book.getBackgroundID()));
    	values.put("BOOK_TYPE", book.getType());
    	return values;
    }

    public Notebook getNotebook(Long bookId) {
        Cursor cursor = db.query(
        		Table.NOTEBOOKS.name(), 
        		new String[]{"NOTEBOOK_ID", "TITLE", "CREATE_DATE", "BG_IMAGE_NAME", "BOOK_TYPE"}, 
        		WHERE_CLAUSE, new String[] {String.valueOf(bookId)}, null, null, null);
        Notebook result = null;
        try {
        	// Returns null when no notebook has that id. The finally block closes the cursor even
        	// if building the Notebook throws.
        	if (cursor.moveToFirst()) {
        		result = createInstance(cursor);
        	}
        } finally {
        	cursor.close();
        }
        return result;
    }
    

    public List<Notebook> getAllNotebooks() {
        // Sorted by CREATE_DATE ascending, so the oldest notebook comes first.
        Cursor cursor = db.query(Table.NOTEBOOKS.name(), 
        		new String[]{"NOTEBOOK_ID", "TITLE", "CREATE_DATE", "BG_IMAGE_NAME", "BOOK_TYPE"}, 
        		null, null, null, null, "CREATE_DATE");
        List<Notebook> result = new ArrayList<Notebook>();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
            	result.add(createInstance(cursor));
            } while (cursor.moveToNext());

        }
        cursor.close();
        return result;
    }

	private Notebook createInstance(Cursor cursor) {
		Notebook notebook = new Notebook(cursor.getLong(0),
                cursor.getString(1), new Date(cursor.getLong(2)));
		
		String bgID = cursor.getString(3);
        notebook.setBackgroundID(bgID == null ? null : Integer.valueOf(bgID));
		
        notebook.setType(cursor.getInt(4));
        
		return notebook;
	}
	
	public List<String> getNotebooksCaptions() {
        Cursor cursor = db.query(Table.NOTEBOOKS.name(), new String[]{"TITLE"}, 
        		null, null, null, null, null);
        List<String> result = new ArrayList<String>();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
            	result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

	public String generateNewBookTitle(Context context) {
		
		int index = 0;
		
		// Formatting the title resource with Integer.MAX_VALUE gives a sample title. Replacing
		// that number's digits with a capture group turns it into a pattern that matches titles
		// built from the same resource.
		String calibrationString = context.getResources().getString(R.string.book_title, Integer.MAX_VALUE);
		
		Pattern patternNum = Pattern.compile(
    			calibrationString.replace(String.valueOf(Integer.MAX_VALUE), "([\\d]+)"), 
    			Pattern.CASE_INSENSITIVE);
		
		Collection<String> notebooksCaptions = getNotebooksCaptions();
		
		for (String caption: notebooksCaptions) {
    		
    		Matcher matcher = patternNum.matcher(caption); 
    		
    		// Only whole-title matches count. If the resource gave "Book 2147483647", the titles
    		// "Book 3", "Book 7" and "Trip" would leave index at 7, and the method would return
    		// the title for 8. With no match at all, it returns the title for 1.
    		if (matcher.matches()) {
    			String group = matcher.group(1);
    			
    			int parsed = Integer.parseInt(group);
    			
    			if (parsed > index)
    				index = parsed; 
    		}
    	}
		
		index ++;
		
		return context.getResources().getString(R.string.book_title, index); 
	}
	
}
