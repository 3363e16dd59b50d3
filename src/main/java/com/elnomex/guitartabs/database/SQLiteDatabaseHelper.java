/*
 * Creates and versions an on-device SQLite database with two tables, tabs and sfonts, through
 * Android's SQLiteOpenHelper. The framework calls onCreate on first open and calls onUpgrade when
 * the stored version is lower than the one passed to the constructor. Both the upgrade path and
 * resetForSample drop the two tables and rebuild them empty, so every stored row is lost.
 */
package com.elnomex.guitartabs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "applicationdata";
	/**
	 * Raising this number makes the next open call onUpgrade, which discards all rows rather than
	 * migrating them.
	 */
	private static final int DATABASE_VERSION = 1;
	

	// Database creation sql statement
	private static final String DATABASE_TAB_CREATE_TABLE =  "create table tabs " +
	    "(_id integer primary key autoincrement, title text not null, artist text default null, difficulty text default null, " +
	    "genre text default null ,text text not null,filename text default null ,fileformat text default null ," +
	    "source text default null ,deleted text default null, interpreter text default null, coverart blob default null, " +
	    "numtracks text default null, instruments text default null, songid text default null );";

	private static final String DATABASE_SOUND_FONT_CREATE_TABLE =  "create table sfonts " +
	    "(_id integer primary key autoincrement, filename text not null, midiInstrumentsSupported text null, " +
			"downloadedDate text null, fontpath text null);";
	

	public SQLiteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_TAB_CREATE_TABLE);
		database.execSQL(DATABASE_SOUND_FONT_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS tabs");
		  db.execSQL("DROP TABLE IF EXISTS sfonts");
		// The tables are rebuilt only after both drops, because the create statements have no IF
		// NOT EXISTS and would fail on a table that still exists.
		onCreate(db);
	}
	
	public void resetForSample(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS tabs");
		db.execSQL("DROP TABLE IF EXISTS sfonts");
		onCreate(db);
	  }
	
}
