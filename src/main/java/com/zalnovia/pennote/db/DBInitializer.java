/*
 * Opens the app's one SQLite database and creates or migrates its schema. On its first call,
 * createInstance builds a single DatabaseHelper and keeps the writable handle in a static field,
 * which every facade reads through getDb. A fresh install runs databaseCreateStatements in array
 * order, which includes two seed notebook rows. An older database is brought up step by step by
 * onUpgrade, which reuses entries 7 and 8 of that array.
 */
package com.zalnovia.pennote.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnovia.pennote.model.Notebook;

import java.util.Timer;
import java.util.TimerTask;

public class DBInitializer {
    
    private static final String DATABASE_NAME = "CYRUS_NOTE";    
    
    private static final int DATABASE_VERSION = 4;
    
    private static final String DEFAULT_NOTEBOOK_NAME = "CYRUS NOTEBOOK";
    private static final String DEFAULT_TEXT_NOTEBOOK_NAME = "TEXT MEMO";
    
    /**
     * Template for String.format: the title goes between the quotes, followed by the creation time
     * in milliseconds and the book type.
     */
    public static final String INSERT_NOTEBOOK_SQL = 
    		"INSERT INTO " + Table.NOTEBOOKS.name() + " (TITLE, CREATE_DATE, BOOK_TYPE)" +
	        " VALUES ('%s', %d, %d)";

    /**
     * onCreate runs these top to bottom, so the seed inserts must follow the NOTEBOOKS table.
     * updateToVersion3 and updateToVersion4 take the BOOK_FILES and TEXT_PAGES statements by index
     * 7 and 8, so moving or inserting an entry changes what those upgrades create. The seed times
     * are read once when the class initialises, and the extra 1 ms makes the text memo sort first
     * by CREATE_DATE.
     */
    private static final String[] databaseCreateStatements = new String[] {

	"CREATE TABLE " + Table.NOTEBOOKS.name() + " (NOTEBOOK_ID INTEGER PRIMARY KEY, " +
			"TITLE TEXT NOT NULL, CREATE_DATE INTEGER NOT NULL, BG_IMAGE_NAME TEXT, BOOK_TYPE INTEGER NOT NULL DEFAULT " + Notebook.COLOR_BOOK_TYPE + " );",
	
	"CREATE TABLE " + Table.PAGES.name() + " (PAGE_ID INTEGER PRIMARY KEY, " +
	        "NOTEBOOK_ID INTEGER NOT NULL, " +
	        "PAGE_NUMBER INTEGER NOT NULL, "+
	        "FOREIGN KEY(NOTEBOOK_ID) REFERENCES " + Table.NOTEBOOKS.name() + "(NOTEBOOK_ID)  );",
	
	"CREATE TABLE " + Table.IMAGES.name() + " (IMAGE_ID INTEGER PRIMARY KEY, " +
			"PAGE_ID INTEGER NOT NULL, " +
			"POSITION_X INTEGER NOT NULL, " +
			"POSITION_Y INTEGER NOT NULL, " +
			"WIDTH INTEGER NOT NULL, " +
			"HEIGHT INTEGER NOT NULL, " +
			"ANGLE REAL NULL, " +
			"FOREIGN KEY(PAGE_ID) REFERENCES " + Table.PAGES.name() + "(PAGE_ID)  );",
	
	"CREATE TABLE " + Table.BACKGROUNDS.name() + " (BG_ID INTEGER PRIMARY KEY, " +
	        "BG_URL TEXT NOT NULL );",

	"CREATE TABLE " + Table.USER_ACCOUNTS.name() + " (ACC_ID TEXT PRIMARY KEY, " +
	        "BALANCE INTEGER NOT NULL );",
	
	String.format(INSERT_NOTEBOOK_SQL, DEFAULT_TEXT_NOTEBOOK_NAME, System.currentTimeMillis(), Notebook.TEXT_BOOK_TYPE),
	
    String.format(INSERT_NOTEBOOK_SQL, DEFAULT_NOTEBOOK_NAME, System.currentTimeMillis() + 1, Notebook.COLOR_BOOK_TYPE),
	
    "CREATE TABLE " + Table.BOOK_FILES.name() + " (BOOK_FILE_ID INTEGER PRIMARY KEY, " +
            "NOTEBOOK_ID INTEGER NOT NULL, " +
            "FILE_URI TEXT NOT NULL, " +
            "IS_ASSETS INTEGER NOT NULL );",

    "CREATE TABLE " + Table.TEXT_PAGES.name() + " (TEXT_PAGE_ID INTEGER PRIMARY KEY, " +
            "NOTEBOOK_ID INTEGER NOT NULL, " +
            "PAGE_NUMBER INTEGER NOT NULL, " +
            "TEXT_CONTENT TEXT );"
	
    };


    private DatabaseHelper DBHelper;
    
    private static DBInitializer instance;
    
    private static SQLiteDatabase db;
    
    private DBInitializer(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
    }
    
    
    /**
     * Synchronized so concurrent first calls create only one helper. The Context of the first call
     * is the one kept, and later calls return the same instance whatever their argument.
     */
    public static synchronized DBInitializer createInstance(Context ctx) {

    	if (DBInitializer.instance == null) {

    		DBInitializer.instance = new DBInitializer(ctx);
    		DBInitializer.db = DBInitializer.instance.DBHelper.getWritableDatabase();
    		
    		// When no handle came back, a timer retries once after 3000 ms while this thread
    		// sleeps 3500 ms, leaving the retry time to store its handle before the instance is
    		// returned.
    		if (DBInitializer.db == null) {
    			// Retry opening the database after a delay
    			Timer timer = new Timer();
    			timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						DBInitializer.db = DBInitializer.instance.DBHelper.getWritableDatabase();
						if (DBInitializer.db == null)
							throw new SQLException("Can't open the database; Application will not start");
					}
				}, 3000);
    			
    			try {
					Thread.sleep(3500);
				} catch (InterruptedException e) {
					
					throw new SQLException("failed to wait for the db opening");
				}
    			
    		}
    	}    		
		
		return DBInitializer.instance;
	}
    
    /**
     * Closing the helper closes the shared handle that getDb returns and that all facades hold.
     */
    public void close() {
        DBHelper.close();
    }
    
    public SQLiteDatabase getDb() {
    	return db;
    }
    
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			// SQLite enforces foreign keys per connection and leaves them off by default, so they
			// are switched on each time a writable connection opens.
			if (!db.isReadOnly()) {
			    // Enable foreign key constraints
			    db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) throws SQLException {
			
		    for (String statement : databaseCreateStatements) {
		    	
		    	db.execSQL(statement);
		    }
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			throws SQLException {

			
			// The steps are cumulative and run in ascending order: a version 1 database gets steps
			// 2, 3 and 4, while a version 3 database gets only step 4.
			if (oldVersion < 2) {
				updateToVersion2(db);
			}
			
			if (oldVersion < 3) {
				updateToVersion3(db);
			}
			
			if (oldVersion < 4) {
				updateToVersion4(db);
			}
		}
		
		
		/**
		 * For a notebook whose pages have PAGE_ID 4, 7 and 9, the final UPDATE sets PAGE_NUMBER to
		 * 1, 2 and 3 by counting that notebook's pages with an id at or below each one.
		 */
		public void updateToVersion2(SQLiteDatabase db) {
			
			// create new tables
	        db.execSQL("CREATE TABLE " + Table.BACKGROUNDS.name() + " (BG_ID INTEGER PRIMARY KEY, " +
	                "BG_URL TEXT NOT NULL);");
	
	        db.execSQL("CREATE TABLE " + Table.USER_ACCOUNTS.name() + " (ACC_ID TEXT PRIMARY KEY, " +
	                "BALANCE INTEGER NOT NULL);");
	        
	        // alter pages table
	        
	        db.execSQL("ALTER TABLE " + Table.PAGES.name() + " ADD COLUMN PAGE_NUMBER INTEGER");
	        
	        // fill page_numbers
	        
	        // The facades can't be used here: they read the BOOK_TYPE column and the BOOK_FILES
	        // table, which only version 3 adds. Page numbers are 1-based and follow PAGE_ID order
	        // within each notebook.
	        db.execSQL("UPDATE " + Table.PAGES.name() + " SET PAGE_NUMBER = (SELECT COUNT(*) FROM " +
	                Table.PAGES.name() + " P WHERE P.NOTEBOOK_ID = " + Table.PAGES.name() + ".NOTEBOOK_ID" +
	                " AND P.PAGE_ID <= " + Table.PAGES.name() + ".PAGE_ID)");
	        
		}
		
		/**
		 * Existing notebooks get the color book type through the column default, which a NOT NULL
		 * column added by ALTER TABLE needs.
		 */
		public void updateToVersion3(SQLiteDatabase db) {
			
			// create new column 'book_type'
	        db.execSQL("ALTER TABLE " + Table.NOTEBOOKS.name() + " ADD COLUMN BOOK_TYPE" +
					" INTEGER NOT NULL DEFAULT " + Notebook.COLOR_BOOK_TYPE);

			// create files table
			db.execSQL(databaseCreateStatements[7]);
		}
		
		public void updateToVersion4(SQLiteDatabase db) {
			
			// create text pages table
			db.execSQL(databaseCreateStatements[8]);
		}
    }



}
