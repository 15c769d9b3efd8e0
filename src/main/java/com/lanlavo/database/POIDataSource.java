/*
 * Stores points of interest in the "POI" table of the unencrypted "smartchart" database. The class
 * is also that table's DataSourceInterface, so its helper learns the version and the create and
 * drop statements from this object. open() must run before any query or write. Rows are matched by
 * GUID, and createPOI deletes same-GUID rows before inserting, so saving acts as replace-by-GUID.
 */
package com.lanlavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlavo.data_old.POIDataObject;

import java.util.ArrayList;

public class POIDataSource implements DataSourceInterface
{

	// Database fields
	private SQLiteDatabase _database;
	private final SmartchartDatabaseHelper _dbHelper;
	private final String TABLE_NAME = "POI";
	/**
	 * Used as the database version; raising it makes the helper drop and recreate the POI table,
	 * losing its rows.
	 */
	private final int VERSION = 1;
	/**
	 * Parallel to TYPES; getCreateString indexes both by hand from 0 to 8, so adding a column
	 * means editing it as well.
	 */
	private final String[] COLUMNS =
	{ "ID", "GUID", "Creator", "Latitude", "Longitude", "Icon", "Title", "SubTitle", "TimeStamp" };
	private final String[] TYPES =
	{ "INTEGER", "TEXT", "INTEGER", "REAL", "REAL", "TEXT", "TEXT", "TEXT", "INTEGER" };

	public POIDataSource(Context context)
	{
		// The helper calls getVersion in its own constructor, which works because field
		// initializers have already run before this constructor body.
		_dbHelper = new SmartchartDatabaseHelper(context, this);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public int getVersion()
	{
		return VERSION;
	}

	@Override
	public String[] getColumns()
	{
		return COLUMNS;
	}

	@Override
	public String[] getTypes()
	{
		return TYPES;
	}

	@Override
	public String getCreateString()
	{
		// Produces "CREATE TABLE POI (ID INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, ...,
		// TimeStamp INTEGER)"; only ID gets the key clause.
		return ("CREATE TABLE " + TABLE_NAME + " (" + COLUMNS[0] + " " + TYPES[0] + " PRIMARY KEY AUTOINCREMENT, "
            + COLUMNS[1] + " " + TYPES[1] + ", " + COLUMNS[2] + " " + TYPES[2] + ", " + COLUMNS[3] + " " + TYPES[3]
            + ", " + COLUMNS[4] + " " + TYPES[4] + ", " + COLUMNS[5] + " " + TYPES[5] + ", " + COLUMNS[6] + " "
            + TYPES[6] + ", " + COLUMNS[7] + " " + TYPES[7] + ", " + COLUMNS[8] + " " + TYPES[8] + ")");
	}

	@Override
	public String getDropString()
	{
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public void open() throws SQLException
	{
		// The first call may create or upgrade the table through the helper.
		_database = _dbHelper.getWritableDatabase();
	}

	public void close()
	{
		_dbHelper.close();
	}

	public void deleteAllPOI()
	{
		// Removes every row but keeps the table.
		_database.delete(TABLE_NAME, null, null);
	}

	public POIDataObject createPOI(POIDataObject obj)
	{
		final ContentValues values = obj.getValues();
		// Clearing rows with the same GUID first means saving a point twice leaves one row; with a
		// null GUID nothing is deleted, so repeated saves add new rows.
		deletePOI(obj);
		_database.insert(TABLE_NAME, null, values);
		return obj;
	}

	public POIDataObject cursorToPOIObject(Cursor cursor)
	{
		return new POIDataObject(cursor);
	}

	/**
	 * A null GUID deletes nothing.
	 */
	public void deletePOI(String guid)
	{
		if (guid != null)
		{
			_database.delete(TABLE_NAME, "GUID = ?", new String[] { guid });
		}
	}

	public void deletePOI(POIDataObject obj)
	{
		final String id = obj.getGUID();
		if (id != null)
		{
			_database.delete(TABLE_NAME, "GUID = ?", new String[] { id });
		}
	}

	public ArrayList<POIDataObject> getAllPOI()
	{
		final ArrayList<POIDataObject> points = new ArrayList<POIDataObject>();

		final Cursor cursor = _database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

		// An empty table leaves the cursor after the last row at once, so an empty list comes
		// back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			final POIDataObject point = cursorToPOIObject(cursor);
			points.add(point);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return points;
	}
}
