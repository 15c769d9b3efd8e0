/*
 * Opens the shared "smartchart" database for a single DataSourceInterface, taking the version,
 * create statement and drop statement from that object. A version change drops that source's table
 * and creates it again.
 */
package com.lanlavo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmartchartDatabaseHelper extends SQLiteOpenHelper 
{
    private static final  String DATABASE_NAME = "smartchart";
    private DataSourceInterface _ds = null;
 
    public SmartchartDatabaseHelper(Context context, DataSourceInterface ds) 
    {
   	 	// ds must not be null, since its version is read before the field is set.
   	 	super(context, DATABASE_NAME, null, ds.getVersion());
   	 	_ds = ds;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
       if(_ds != null)
       {
          db.execSQL(_ds.getCreateString());
       }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       if(_ds != null)
       {
          // Drops the table and then recreates it, so an upgrade keeps no rows.
          db.execSQL(_ds.getDropString());
          onCreate(db);
       }
    }
}
