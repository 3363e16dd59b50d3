/*
 * Wraps the writable database from SQLiteDatabaseHelper with insert, update, delete and query
 * calls for the tabs and sfonts tables. open must run before any other method, because it sets the
 * database field that every operation uses, and close releases the helper. Writers build
 * ContentValues through private builders and report success as a row id or as whether any row
 * changed. Most readers return Cursors left open for the caller, while countUploadedTabs and
 * deleteOldPurchasedTab close their own. Ids are concatenated into where clauses, and text
 * searches bind a LIKE pattern wrapped in percent signs.
 */
package com.elnomex.guitartabs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
* This SQLiteDbAdapter class will help to perform all database operations
*/


public class SQLiteDbAdapter {

	private SQLiteDatabase database;
	private SQLiteDatabaseHelper dbHelper;
	private Context context;

	public SQLiteDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * getWritableDatabase runs onCreate or onUpgrade when needed and throws SQLException if the
	 * database cannot be opened.
	 */
	public SQLiteDbAdapter open() throws SQLException {		
		dbHelper = new SQLiteDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened. Before open, dbHelper is still null, so
	 * this call throws NullPointerException.
	 */
	public void close() {
		dbHelper.close();
	}

	  /**
	   * Returns the new _id, or -1 when SQLiteDatabase.insert fails, for example when a null
	   * filename breaks the not null column.
	   */
	  public long createSoundFont(String filename, String midiInstrumentSupported, String downloadedDate, String fontPath)
	    {
	    	ContentValues initialValues = createContentSoundFontValues(filename, midiInstrumentSupported, downloadedDate, fontPath);
	        return database.insert("sfonts", null, initialValues);
	    }

	    /**
	     * Returns true only when a row with this _id changed. All four columns are overwritten, so
	     * null arguments clear stored values.
	     */
	    public boolean updateSoundFont(long rowId, String filename, String midiInstrumentSupported, String downloadedDate, String fontPath)
	    {
	    	ContentValues updateValues = createContentSoundFontValues(filename, midiInstrumentSupported, downloadedDate, fontPath);
	        return database.update("sfonts", updateValues, "_id=" + rowId, null) > 0;
	    }
	    
	    /**
	     * Writes to sfonts, not tabs, and sets only filename, midiInstrumentsSupported and
	     * downloadedDate, so fontpath keeps its stored value.
	     */
	    public boolean updateTabInfo(long rowId,String filename, String midiInstrumentSupported, String downloadedDate)
	    {
	    	ContentValues updateValues = createUpdateSoundFontInfoContentValues(filename,  midiInstrumentSupported,downloadedDate); 
	        return database.update("sfonts", updateValues, "_id=" + rowId, null) > 0;
	    }
	    
	    public void deleteAllFonts() {
	    	database.execSQL("DELETE FROM sfonts");
	    }
	    
	    /**
	     * Returns every sound font, fontpath included, with no ORDER BY.
	     */
	    public Cursor fetchAllSoundFonts()
	    {
	        return database.query("sfonts", new String[] {
	                "_id", "filename", "midiInstrumentsSupported", "downloadedDate", "fontpath" }, null, null, null,
	                null, null);
	    }

	    /**
	     * Distinct query on one _id, with the cursor moved to its first row; an absent id gives an
	     * empty cursor. fontpath is not among the returned columns.
	     */
	    public Cursor fetchSoundFonts(long rowId) throws SQLException
	    {
	        Cursor mCursor =
	        database.query(true, "sfonts", new String[] {
	                "_id", "filename", "midiInstrumentsSupported", "downloadedDate"
	                 }, "_id=" + rowId, null,
	                null, null, null, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;

	    }
	    
	    /**
	     * Substring match: "piano" is bound as %piano%, and any % or _ inside the argument still
	     * act as LIKE wildcards. SQLite's LIKE ignores ASCII case by default.
	     */
	    public Cursor searchSoundFontsByFilename(String filename) throws SQLException
	    {
	    	String selectStr =  "filename LIKE ?";
	    
	    	
	    	
	    	Cursor mCursor =
	        database.query("sfonts", new String[] {
	                "_id", "filename", "midiInstrumentsSupported", "downloadedDate"
	         }, selectStr, new String[] { "%" + filename + "%" },
	                null, null, null);
	        
	        return mCursor;

	    }

	    /**
	     * Same substring pattern as the filename search, applied to the instruments column.
	     */
	    public Cursor searchSoundFontsByMidiInstrumentsSupported(String midiInstrumentSupported) throws SQLException
	    {
	    	String selectStr =  "midiInstrumentsSupported LIKE ?";
	    
	    	
	    	
	    	Cursor mCursor =
	        database.query("sfonts", new String[] {
	                "_id", "filename", "midiInstrumentsSupported", "downloadedDate"
	         }, selectStr, new String[] { "%" + midiInstrumentSupported + "%" },
	                null, null, null);
	        
	        return mCursor;

	    }
	    
	    private ContentValues createContentSoundFontValues(String filename, String midiInstrumentSupported, String downloadedDate, String filePath)
	    {
	        ContentValues values = new ContentValues();
	        values.put("filename", filename);
	        values.put("midiInstrumentsSupported", midiInstrumentSupported);
	        values.put("downloadedDate", downloadedDate);
	        values.put("fontpath", filePath);

	        return values;
	    }

	    /**
	     * Serves updateTabInfo for sfonts and omits fontpath, so that column is left untouched.
	     */
	    private ContentValues createUpdateSoundFontInfoContentValues(String filename, String midiInstrumentSupported, String downloadedDate)
	    {
	        ContentValues values = new ContentValues();
	        values.put("filename", filename);
	        values.put("midiInstrumentsSupported", midiInstrumentSupported);
	        values.put("downloadedDate", downloadedDate);

	        return values;
	    }
	


	/**
	 * Returns the new _id, or -1 on failure; title and text must be non-null. songid is a long,
	 * but the column is declared text, so SQLite's text affinity stores it as text.
	 */
	public long createTab(String title, String artist, String difficulty,String genre, String text, String filename, String fileformat, String source, String deleted, String interpreter, byte[] coverart, String numtracks, String instruments, long songid)
    {
    	ContentValues initialValues = createContentValues( title,  artist,  difficulty, genre, text, filename, fileformat,  source,  deleted, interpreter,  coverart, numtracks,  instruments, songid);
        return database.insert("tabs", null, initialValues);
    }

    /**
     * Overwrites every column of the row, including coverart and text, so callers must pass the
     * full current values to keep them.
     */
    public boolean updateTab(long rowId, String title, String artist, String difficulty,String genre, String text, String filename, String fileformat, String source, String deleted, String interpreter, byte[] coverart, String numtracks, String instruments, long songid)
    {
    	ContentValues updateValues = createContentValues( title,  artist,  difficulty, genre, text, filename, fileformat,  source,  deleted, interpreter,  coverart, numtracks,  instruments, songid);
        return database.update("tabs", updateValues, "_id=" + rowId, null) > 0;
    }
    
    /**
     * Also rewrites text as title, artist and genre joined with no separator, which is the value
     * the LIKE searches on text later see.
     */
    public boolean updateTabInfo(long rowId, String title, String artist, String difficulty,String genre)
    {
    	ContentValues updateValues = createUpdateTabInfoContentValues( title,  artist,  difficulty, genre); 
        return database.update("tabs", updateValues, "_id=" + rowId, null) > 0;
    }

    /**
     * Returns true only if a row with that _id existed and was removed.
     */
    public boolean deleteTab(long rowId)
    {

        return database.delete("tabs", "_id=" + rowId, null) > 0;
    }
    
    /**
     * Sets the deleted column on every row whose filename equals the argument, so duplicate
     * filenames are all marked. A null filename becomes the string "null" through String.valueOf
     * and matches nothing real.
     */
    public boolean updateTabDeleteByFilename(String filename, String deleted)
    {
    	ContentValues updateValues = createMarkAsDeleteTabContentValues(deleted); 
        return database.update("tabs", updateValues, "filename = ?", new String[] { String.valueOf(filename) }) > 0;
    }
    
    /**
     * Empties the table, but the AUTOINCREMENT counter is not reset, so new rows continue after
     * the highest _id ever used.
     */
    public void deleteAllTabs() {
    	database.execSQL("DELETE FROM tabs");
    }
    
    /**
     * Sort codes 0 to 3 map to title, artist, difficulty and genre ascending, and any other value
     * falls back to title; for example, 2 orders by difficulty and 9 by title. The text column is
     * not in the projection, but coverart blobs are loaded for every row.
     */
    public Cursor fetchAllTabs(int sort)
    {
    	String sortStr = "";
    	try{
      				
    		switch(sort) {
                  case 0:
                      // our first case
                	  sortStr = "title ASC";
                      break;
                  case 1:
                      // our second case
                	  sortStr = "artist ASC";
                      break;
                  case 2:
                	  sortStr = "difficulty ASC";
                      break;
                  case 3:
                	  sortStr = "genre ASC";
                      break;
                  default:
                      // none of the above
                	  sortStr = "title ASC";
                      break;
              }
        
    	
    	}catch(Exception e){
    		Log.e("GuitarTabs","fetchAllTabs: " + e.getMessage());
    	}
    	
        return database.query("tabs", new String[] {
                "_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments", "songid" }, null, null, null,
                null, sortStr);
    }

    /**
     * Sort codes here are 4 to 7 (title, artist, difficulty, genre), so a fetchAllTabs code such
     * as 1 falls to the default and sorts by title. The value is matched as a substring of text.
     */
    public Cursor searchTabsBy(String value, int sort) throws SQLException
    {
    	String sortStr = "";
    	String selectStr = "";
    	try{
      				
    		switch(sort) {
                  case 4:
                      // our first case
                	  sortStr = "title ASC";
                      break;
                  case 5:
                      // our second case
                	  sortStr = "artist ASC";
                      break;
                  case 6:
                	  sortStr = "difficulty ASC";
                      break;
                  case 7:
                	  sortStr = "genre ASC";
                      break;
                  default:
                      // none of the above
                	  sortStr = "title ASC";
                      break;
              }
        
    		selectStr = "text LIKE ?";
    		
    	}catch(Exception e){
    		Log.e("GuitarTabs","searchTabsBy: " + e.getMessage());
    	}

    	Cursor mCursor =
        database.query("tabs", new String[] {
                "_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments", "songid" }, selectStr, new String[] { "%" + value + "%" },
                null, null, sortStr);
        
        return mCursor;

    }
    
    /**
     * Removes every tab whose title, artist, genre and difficulty equal the arguments and whose
     * source is '4', and returns true if at least one matched. Values are inlined with single
     * quotes doubled, so O'Neil becomes 'O''Neil'. A null argument throws NullPointerException at
     * replace.
     */
    public boolean deleteOldPurchasedTab(String title, String artist, String genre, String difficulty) {
		boolean purchasedTabExists = false;
		
        String selectStr =  "title ='" + title.replace("'", "''") + "' and artist ='" + artist.replace("'", "''") + "' and "
    			+ "genre ='" + genre.replace("'", "''") + "' and difficulty ='" + difficulty.replace("'", "''") +"' and "
    					+ "source ='4'";
		 
	     Cursor mCursor =
	        database.query("tabs", new String[] {
	                "_id"}, selectStr, null,
	                null, null, null);
	        
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	purchasedTabExists = true;
	    	mCursor.moveToFirst();
	    	// Each matched _id is removed through deleteTab while the cursor walks the result set.
	    	while (!mCursor.isAfterLast())
        	{
	    			
	    			deleteTab(mCursor.getLong(0));
	        	  
		        	mCursor.moveToNext();
        	}
	    }
		
	    if (mCursor != null) {
            mCursor.close();
        }
		    
		return purchasedTabExists;
	}

	/**
	 * Matches the argument against the text column, not title, with a %value% pattern. The results
	 * have no ordering and no songid column.
	 */
	public Cursor searchTabsByTitle(String title) throws SQLException
    {
    	String selectStr =  "text LIKE ?";
    	
    	Cursor mCursor =
        database.query("tabs", new String[] {
                "_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments" }, selectStr, new String[] { "%" + title + "%" },
                null, null, null);
        
        return mCursor;

    }
	
	/**
	 * The returned cursor is not moved, so it sits before the first row until the caller moves it.
	 */
	public Cursor searchTabsByID(int tabID) throws SQLException
    {
		String selectStr =  "_id = " + tabID;
	
		Cursor mCursor =
		database.query("tabs", new String[] {
		"_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments" }, selectStr, null,
		null, null, null);
		
		return mCursor;
		
	}

	/**
	 * Distinct lookup by _id with the cursor placed on the first row; an absent id yields an empty
	 * cursor. songid is not returned.
	 */
	public Cursor fetchTabs(long rowId) throws SQLException
    {
        Cursor mCursor =
        database.query(true, "tabs", new String[] {
                "_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments" }, "_id=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
	
    /**
     * Lists all tabs by title with no filter on deleted, so rows marked deleted are included.
     */
    public Cursor fetchAvailableTabs() throws SQLException
    {
    	String sortStr = "title ASC";
    	Cursor mCursor =
        database.query("tabs",new String[] {
                "_id", "title", "artist", "difficulty","genre", "filename", "fileformat", "source", "deleted", "interpreter", "coverart", "numtracks", "instruments" },null, null, null, null, sortStr);
        
        return mCursor;

    }

    /**
     * A null coverart or other null argument is stored as SQL NULL.
     */
    private ContentValues createContentValues(String title, String artist, String difficulty, String genre, String text, String filename, String fileformat, String source, String deleted, String interpreter, byte[] coverart, String numtracks, String instruments, long songid)
    {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("difficulty", difficulty);
        values.put("genre", genre);
        values.put("text", text);
        values.put("filename", filename);
        values.put("fileformat", fileformat);
        values.put("source", source);
        values.put("deleted", deleted);
        values.put("interpreter", interpreter);
        values.put("coverart", coverart);
        values.put("numtracks", numtracks);
        values.put("instruments", instruments);
        values.put("songid", songid);

        return values;
    }
    
    private ContentValues createUpdateTabInfoContentValues(String title, String artist, String difficulty, String genre)
    {
    	ContentValues values = new ContentValues();
    	// For example, title "Song", artist "Band" and genre "Rock" give text "SongBandRock";
    	// difficulty is left out.
    	String text = "" + title + artist + genre;
        values.put("title", title);
        values.put("artist", artist);
        values.put("difficulty", difficulty);
        values.put("genre", genre);
        values.put("text", text);

        return values;
    }
    
private ContentValues createMarkAsDeleteTabContentValues(String deleted)
    {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        return values;
    }
    
    /**
     * Counts distinct rows whose source is 2 and deleted is 0. A NULL deleted value never equals
     * 0, so rows never marked are not counted. Returns 0 if the query gives no cursor.
     */
    public int countUploadedTabs() throws SQLException{
    	int count = 0;
    	String TAB_NOT_DELETED = "0";
    	Cursor mCursor =
        database.query(true, "tabs", new String[] {
                "_id"}, "source=2 AND deleted=" +TAB_NOT_DELETED , null,
                                null, null, null, null);
    	if (mCursor != null) {
            count = mCursor.getCount();
            mCursor.close();
        }
		
		return count;
    }
    
 }
