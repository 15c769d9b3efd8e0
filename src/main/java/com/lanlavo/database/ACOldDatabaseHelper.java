/*
 * Builds the same markers and reviews schema as ACDatabaseHelper, but on the platform's
 * unencrypted SQLite in a separate database file. Both helpers read from ACDatabaseColumns, so a
 * column change there alters the tables of both. Every version change wipes and recreates the
 * tables.
 */
package com.lanlavo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("deprecation")
public class ACOldDatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_MARKERS = "markers";
	public static final String TABLE_REVIEWS = "reviews";
    public static final String COLUMN_ID = "id";
    private static final  String DATABASE_NAME = "activecaptain";
    /**
     * A database file recorded at a different version triggers onUpgrade and loses its rows.
     */
    private static final int DATABASE_VERSION = 4;
 
    public ACOldDatabaseHelper(Context context) {
   	 	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Concatenates each column name with its type, comma-separated, inside "CREATE TABLE
     * table(...)"; an unknown table name yields null, which onCreate would hand to execSQL.
     */
    private String generateCreateString(String table)
    {
    	String s = null;
    	if(table.equals(TABLE_MARKERS))
    	{
	    	s = "";
	    	for (int i = 0; i < ACDatabaseColumns.MARKERS.length; i++)
	    	{
	    		if(i > 0)
	    		{
	    			s += ", ";
	    		}
	    		s += ACDatabaseColumns.MARKERS[i] + " " + ACDatabaseColumns.MARKERS_TYPES[i];
	    	}
	    	s = "CREATE TABLE " + table + "(" + s + ")";
    	}
    	else if(table.equals(TABLE_REVIEWS))
    	{
	    	s = "";
	    	for (int i = 0; i < ACDatabaseColumns.REVIEWS.length; i++)
	    	{
	    		if(i > 0)
	    		{
	    			s += ", ";
	    		}
	    		s += ACDatabaseColumns.REVIEWS[i] + " " + ACDatabaseColumns.REVIEWS_TYPES[i];
	    	}
	    	s = "CREATE TABLE " + table + "(" + s + ")";
    	}
    	return s;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db){
   	 	db.execSQL(generateCreateString(TABLE_MARKERS));
   	 	db.execSQL(generateCreateString(TABLE_REVIEWS));
    	}
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   	 	wipeDatabase(db);
    }
    /**
     * Uses DROP TABLE IF EXISTS so that a missing table does not stop the rebuild.
     */
    public void wipeDatabase(SQLiteDatabase db) {
   	 	db.execSQL("DROP TABLE IF EXISTS "+TABLE_MARKERS);
   	 	db.execSQL("DROP TABLE IF EXISTS "+TABLE_REVIEWS);
   	 	onCreate(db);
    }
}
