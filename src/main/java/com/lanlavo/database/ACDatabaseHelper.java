/*
 * Opens an SQLCipher-encrypted database file with a markers table and a reviews table whose
 * schemas come from ACDatabaseColumns. Any change of DATABASE_VERSION drops both tables and
 * rebuilds them empty, so stored rows do not survive an upgrade.
 */
package com.lanlavo.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ACDatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_MARKERS = "markers";
	public static final String TABLE_REVIEWS = "reviews";
    /**
     * Used by the data sources in WHERE clauses; it matches the "ID" column because SQLite column
     * names are case-insensitive.
     */
    public static final String COLUMN_ID = "id";
    private static final  String DATABASE_NAME = "activecaptainencrypted";
    /**
     * Raising this makes the next open run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;
    public ACDatabaseHelper(Context context) {
   	 	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Joins "name type" pairs with ", ", giving for reviews "CREATE TABLE reviews(ID INTEGER
     * PRIMARY KEY, MarkerID INTEGER, ...)"; any other table name returns null, and a types array
     * shorter than its names array throws ArrayIndexOutOfBoundsException.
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
     * Drops both tables, then recreates them empty through onCreate.
     */
    public void wipeDatabase(SQLiteDatabase db) {
   	 	db.execSQL("DROP TABLE IF EXISTS "+TABLE_MARKERS);
   	 	db.execSQL("DROP TABLE IF EXISTS "+TABLE_REVIEWS);
   	 	onCreate(db);
    }
}
