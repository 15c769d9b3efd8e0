package com.lanlavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanlavo.data_old.FilterManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.ReviewObject;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the "markers" and "reviews" tables in a SQLCipher database. Call open() first,
 * then any query or write, then close(). Every method except resetDatabase assumes open() has run.
 */
public class ACDataSource {

	/**
	 * Static, so one lock is shared by every instance. open() takes it and close() releases it; an
	 * open that throws releases it itself. It is held for the whole open/close span, so only one
	 * thread uses the database at a time. A ReentrantLock can only be released by the thread that
	 * took it, so close() must run on the thread that called open().
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	private DatabaseUtils.InsertHelper _insertHelper = null;
	private DatabaseUtils.InsertHelper _reviewInsertHelper = null;
	// Database fields
	private SQLiteDatabase _database;

	// Database helper
	private final ACDatabaseHelper _helper;

	// Constructor that initializes the database helpers
	public ACDataSource(Context context) {
		// No database is opened here; that happens in open().
		_helper = new ACDatabaseHelper(context);
		final ACOldDatabaseHelper oldDBrepair = new ACOldDatabaseHelper(context);
	}

	// Commit the transaction, close the database and unlock it for other threads
	public void close() {
		// Marks the transaction successful before ending it, so all writes since open() are
		// committed together.
		_database.setTransactionSuccessful();
		_database.endTransaction();
		_helper.close();
		_lock.unlock();
	}
	
    // Create (write to DB) marker object
	public MarkerObject createMarker(MarkerObject markerObj) {
		// Extract fields for content values
		final ContentValues values = markerObj.getValues();
	
		// Perform insert (replace if already in DB)
		_insertHelper.replace(values);

		// Returns the same object it was given, unchanged.
		return markerObj;
	}

	// Create (write to DB) review object
	public ReviewObject createReview(ReviewObject reviewObj) {
		// Extract fields for content values
		final ContentValues values = reviewObj.getValues();
	
		// Perform insert (replace if already in DB)
		_reviewInsertHelper.replace(values);

		return reviewObj;
	}

	// Create a new MarkerObject from a database cursor
	public MarkerObject cursorToMarkerObject(Cursor cursor) {
		return new MarkerObject(cursor);	
	}

	// Create a new ReviewObject from a database cursor
	public ReviewObject cursorToReviewObject(Cursor cursor) {
		return new ReviewObject(cursor);	
	}

	// Remove marker from database using its ID
	public void deleteMarker(MarkerObject markerObj) {
		final long id = markerObj.getId();
		// The id is written straight into the where clause. If no row has that id, nothing is
		// deleted.
		_database.delete("markers", "id = " + id, null);
	}

	// Remove review from database using its ID
	public void deleteReview(ReviewObject reviewObj) {
		final long id = reviewObj.getId();
		_database.delete("reviews", "id = " + id, null);
	}

	// Extract all markers from database and return as MarkerObject array
	public ArrayList<MarkerObject> getAllMarkers() {
		final ArrayList<MarkerObject> markers = new ArrayList<MarkerObject>();

		final Cursor cursor = _database.query("markers", ACDatabaseColumns.MARKERS, null, null, null, null, null);

		// On an empty cursor isAfterLast is true right away, so the loop is skipped and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final MarkerObject markerObj = cursorToMarkerObject(cursor);
			markers.add(markerObj);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return markers;
	} // END getAllMarkers()

	// Extract all reviews from database and return as ReviewObject array
	public ArrayList<ReviewObject> getAllReviews() {
		final ArrayList<ReviewObject> reviews = new ArrayList<ReviewObject>();

		String filterStr = null;

		final Cursor cursor = _database.query("reviews", ACDatabaseColumns.REVIEWS, filterStr, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final ReviewObject reviewObj = cursorToReviewObject(cursor);
			reviews.add(reviewObj);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return reviews;
	}
	
	// Get specific detailed marker from DB using its ID
	public MarkerObject getMarkerDetails(Integer markerID) {
		try {
			final String filterStr = "ID = " + markerID.toString();

			final Cursor cursor = _database.query("markers", ACDatabaseColumns.MARKERS, filterStr, null, null, null, null);

			cursor.moveToFirst();
			// Runs at most once and returns the first matching row. No match, a null markerID or
			// any exception all return null.
			while (!cursor.isAfterLast()) {
				final MarkerObject markerObj = cursorToMarkerObject(cursor);
				cursor.close();
				return markerObj;
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}				
		return null;

	} // END getMarkerDetails()
	
	// Get all detailed markers from database inside of the availability region (and filtered by activated categories)
	public ArrayList<MarkerObject> getMarkersInRange(double latitude, double longitude, double availabilitySize) {

		final ArrayList<MarkerObject> markers = new ArrayList<MarkerObject>();

		try {
			// Extract region coordinates
			final Double latStart = latitude - availabilitySize;
			final Double lonStart = longitude - availabilitySize;
			final Double latStop = latitude + availabilitySize;
			final Double lonStop = longitude + availabilitySize;

			// Strict bounds, so markers exactly on an edge are excluded. For example, latitude 10,
			// longitude 20, size 0.5 gives 9.5 < lat < 10.5 and 19.5 < lon < 20.5.
			String filterStr = ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LAT] + " > " + latStart.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LAT] + " < " + latStop.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LON] + " > " + lonStart.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LON] + " < " + lonStop.toString();

			// Check for filters being active
			if (!FilterManager.Instance().is_activeCaptainAnchorages()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 1";
			}
			if (!FilterManager.Instance().is_activeCaptainMarinas()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0";
			}
			if (!FilterManager.Instance().is_activeCaptainHazards()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 3";
			}
			if (!FilterManager.Instance().is_activeCaptainLocal()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 2";
			}
			
			// Check for additional filters being active - marinas
			if (FilterManager.Instance().is_activeCaptainMarinas_gas()) {
				// Restricts only type-0 rows. Rows of other types always satisfy the OR.
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_FUELGAS] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			if (FilterManager.Instance().is_activeCaptainMarinas_diesel()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_FUELDIESEL] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			if (FilterManager.Instance().is_activeCaptainMarinas_pumpout()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_PUMPOUT] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			
			boolean filterLocalActive = false;
			
			// Check for additional filters being active - local areas
			if (FilterManager.Instance().is_activeCaptainLocal_bridge() || FilterManager.Instance().is_activeCaptainLocal_lock() || FilterManager.Instance().is_activeCaptainLocal_dam() || FilterManager.Instance().is_activeCaptainLocal_ferry() || FilterManager.Instance().is_activeCaptainLocal_inlet() || FilterManager.Instance().is_activeCaptainLocal_boatramp() || FilterManager.Instance().is_activeCaptainLocal_marinestore() || FilterManager.Instance().is_activeCaptainLocal_towing() || FilterManager.Instance().is_activeCaptainLocal_walmart() || FilterManager.Instance().is_activeCaptainLocal_airport()) {
				// Opens a parenthesis. Rows whose type is not 2 pass; type-2 rows pass only if one
				// of the OR terms below matches. For example, with bridge and ferry on: "AND (t !=
				// 2 OR ( k = 1 AND s = 1) OR ( k = 1 AND s = 4))".
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 2";
				// Set only when the parenthesis was opened, so the closing ")" below is added only
				// then. If this and the condition above drift apart, the SQL is malformed, the
				// query throws, and an empty list is returned.
				filterLocalActive = true;
			}

			if (FilterManager.Instance().is_activeCaptainLocal_bridge()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 1)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_lock()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 2)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_dam()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_ferry()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 4)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_inlet()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 5)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_boatramp()) {
				// Boat ramps match on the category alone, whatever the subcategory holds.
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_marinestore()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 1)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_towing()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 2)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_walmart()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_airport()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 6)";
			}
			if (filterLocalActive) {
				filterStr += ")";
			}
			
			final Cursor cursor = _database.query("markers", ACDatabaseColumns.MARKERS, filterStr, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final MarkerObject markerObj = cursorToMarkerObject(cursor);
				markers.add(markerObj);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return markers;
		}
		catch (Exception e) {
			// If the query or conversion throws, the list gathered so far is returned, possibly
			// empty.
			e.printStackTrace();
		}
		return markers;
	} // END getMarkersInRange()

	// Get all markers from database inside of the availability region (and filtered by activated categories) (without details)
	public ArrayList<MarkerObject> getMarkersInRangeCount(double latitude, double longitude, double availabilityRange) {

		final ArrayList<MarkerObject> markers = new ArrayList<MarkerObject>();

		try {
			// Extract region coordinates
			final Double latStart = latitude - availabilityRange;
			final Double lonStart = longitude - availabilityRange;
			final Double latStop = latitude + availabilityRange;
			final Double lonStop = longitude + availabilityRange;

			String filterStr = ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LAT] + " > " + latStart.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LAT] + " < " + latStop.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LON] + " > " + lonStart.toString() + " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_LON] + " < " + lonStop.toString();

			// Check for filters being active
			if (!FilterManager.Instance().is_activeCaptainAnchorages()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 1";
			}
			if (!FilterManager.Instance().is_activeCaptainMarinas()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0";
			}
			if (!FilterManager.Instance().is_activeCaptainHazards()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 3";
			}
			if (!FilterManager.Instance().is_activeCaptainLocal()) {
				filterStr += " AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 2";
			}
			
			// Check for additional filters being active - marinas
			if (FilterManager.Instance().is_activeCaptainMarinas_gas()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_FUELGAS] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			if (FilterManager.Instance().is_activeCaptainMarinas_diesel()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_FUELDIESEL] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			if (FilterManager.Instance().is_activeCaptainMarinas_pumpout()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_PUMPOUT] + " = 1 OR " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 0)";
			}
			
			boolean filterLocalActive = false;
			
			// Check for additional filters being active - local areas
			if (FilterManager.Instance().is_activeCaptainLocal_bridge() || FilterManager.Instance().is_activeCaptainLocal_lock() || FilterManager.Instance().is_activeCaptainLocal_dam() || FilterManager.Instance().is_activeCaptainLocal_ferry() || FilterManager.Instance().is_activeCaptainLocal_inlet() || FilterManager.Instance().is_activeCaptainLocal_boatramp() || FilterManager.Instance().is_activeCaptainLocal_marinestore() || FilterManager.Instance().is_activeCaptainLocal_towing() || FilterManager.Instance().is_activeCaptainLocal_walmart() || FilterManager.Instance().is_activeCaptainLocal_airport()) {
				filterStr += " AND (" + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_TYPE] + " != 2";
				filterLocalActive = true;
			}

			if (FilterManager.Instance().is_activeCaptainLocal_bridge()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 1)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_lock()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 2)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_dam()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_ferry()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 4)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_inlet()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 1 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 5)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_boatramp()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_marinestore()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 1)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_towing()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 2)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_walmart()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 3)";
			}
			if (FilterManager.Instance().is_activeCaptainLocal_airport()) {
				filterStr += " OR ( " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_CATEGORY] + " = 4 AND " + ACDatabaseColumns.MARKERS[ACDatabaseColumns.MARKER_SUBCATEGORY] + " = 6)";
			}
			if (filterLocalActive) {
				filterStr += ")";
			}
			
			// The filter is built exactly as in getMarkersInRange, but only the MARKERS_COUNT
			// columns are queried. Change both filters together.
			final Cursor cursor = _database.query("markers", ACDatabaseColumns.MARKERS_COUNT, filterStr, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final MarkerObject markerObj = cursorToMarkerObject(cursor);
				markers.add(markerObj);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return markers;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return markers;
	} // END getMarkersInRangeCount()

	// Get all reviews for the specified marker
	public ArrayList<ReviewObject> getReviewsForMarker(Integer markerID) {

		final ArrayList<ReviewObject> reviewObjects = new ArrayList<ReviewObject>();

		// Add empty object as the first element
		reviewObjects.add(new ReviewObject());
		
		// Extract reviews with matching marker id from database
		final String filterStr = "MarkerID = " + markerID.toString();

		// Newest reviews first, ordered by Date.
		final Cursor cursor = _database.query("reviews", ACDatabaseColumns.REVIEWS, filterStr, null, null, null, "Date DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A row that fails to convert is skipped, and the remaining rows still load.
			try {
				final ReviewObject reviewObj = cursorToReviewObject(cursor);
				reviewObjects.add(reviewObj);
			} catch (Exception e) {
				// Error while converting cursor to review object
				e.printStackTrace();
			}
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();

		return reviewObjects;
	}
	
	// Lock the database and assign a writable database instance
	public void open() throws SQLException {
		_lock.lock();
		try {
			// Database password
			_database = _helper.getWritableDatabase("DATABASE_PASSWORD");
			// The insert helpers are bound to the handle just opened, so they are rebuilt on every
			// open. Before the first open they are null, and createMarker/createReview would throw
			// NullPointerException.
			_insertHelper = new DatabaseUtils.InsertHelper(_database, "markers");
			_reviewInsertHelper = new DatabaseUtils.InsertHelper(_database, "reviews");
			// Start a transaction on the new database
			_database.beginTransaction();
		} catch (RuntimeException e) {
			// close() is never called after a failed open, so the lock is released here.
			_lock.unlock();
			throw e;
		}
	}

	// Wipes the database contents
	public void resetDatabase() {
		// Takes the shared lock itself instead of using open(), so it waits for any other thread's
		// open/close span to finish.
		_lock.lock();
		try {
			_database = _helper.getWritableDatabase("DATABASE_PASSWORD");
			_helper.wipeDatabase(_database);

		} catch (Exception e) {
			// Exception while resetting database
			e.printStackTrace();
		} finally {
			// Runs even if wiping fails, so the lock is always released. _database afterwards
			// refers to a closed handle until the next open().
			_helper.close();
			_lock.unlock();
		}
	} // END resetDatabase()
}
