/*
 * Reads and writes reviews in the encrypted database from ACDatabaseHelper. open() must come
 * first: it opens the database, prepares an insert helper for the reviews table and starts a
 * transaction. That transaction stays open across every later create and delete and is committed
 * only in close(). Calls made before open() find null fields and throw NullPointerException.
 */
package com.lanlavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanlavo.data_old.ReviewObject;

import java.util.ArrayList;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class ACReviewsDataSource
{

    private final ACDatabaseHelper _helper;
    private SQLiteDatabase _database;
    private DatabaseUtils.InsertHelper _insertHelper = null;

    public ACReviewsDataSource(Context context)
    {
        _helper = new ACDatabaseHelper(context);
    }

    public void close()
    {
        // Marks the open transaction successful before ending it, so every write since open() is
        // committed together.
        _database.setTransactionSuccessful();
        _database.endTransaction();
        _helper.close();
    }
    public ReviewObject createReview(ReviewObject obj)
    {
        final ContentValues values = obj.getValues();
        // replace overwrites any existing row that has the same primary key, so saving a review
        // with an existing ID updates it rather than adding a second row.
        _insertHelper.replace(values);
        return obj;
    }

    public ReviewObject cursorToReviewObject(Cursor cursor)
    {
        return new ReviewObject(cursor);
    }

    public void deleteReview(ReviewObject obj)
    {
        final long id = obj.getId();
        // The numeric id goes straight into the WHERE clause, so a review with ID 42 deletes the
        // row matching "id = 42".
        _database.delete(ACDatabaseHelper.TABLE_REVIEWS, ACDatabaseHelper.COLUMN_ID + " = " + id, null);
    }
    
    public ArrayList<ReviewObject> getAllReviews()
    {
        final ArrayList<ReviewObject> comments = new ArrayList<ReviewObject>();
        // Requests the columns in REVIEWS order, the order ReviewObject reads from the cursor.
        final Cursor cursor = _database.query(ACDatabaseHelper.TABLE_REVIEWS, ACDatabaseColumns.REVIEWS, null, null, null, null, null);

        // On an empty table isAfterLast is already true after moveToFirst, so the loop is skipped
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            final ReviewObject comment = cursorToReviewObject(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    public void open() throws SQLException
    {
    	// May run the helper's onCreate or onUpgrade before returning the database.
    	this._database = _helper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
        this._insertHelper = new DatabaseUtils.InsertHelper(_database, ACDatabaseHelper.TABLE_REVIEWS);
    	_database.beginTransaction();
    }
}
