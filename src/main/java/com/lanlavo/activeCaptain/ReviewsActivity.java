/*
 * Lists the reviews stored for one marker and lets the user start writing a new one. onStart
 * records the marker id and type from the intent extras, then reads the reviews through
 * ACDataSource and the current captain id from DataManager. setupList turns each review into an
 * AcReviewItem for an AcReviewAdapter. onAddReview reuses the id and type saved by onStart, so it
 * depends on onStart having found extras.
 */
package com.lanlavo.activeCaptain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.ReviewObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.database.ACDatabaseColumns;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewsActivity extends Activity 
{
	/**
	 * Request code for AddReviewActivity; onActivityResult does not check it, and the list is
	 * refreshed only when onStart runs again.
	 */
	private static int ACTIVITY_ADDREVIEW = 1;
	private Integer _markerID = null;
	private Integer _markerType = null;
	private String _captainID = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	public void onAddReview(View view)
	{
		Intent intent = new Intent(this,AddReviewActivity.class);
		
		Bundle b = new Bundle();
		b.putInt("ID", _markerID);
		b.putInt("TYPE", _markerType);
		
		intent.putExtras(b);
		
		startActivityForResult(intent,ACTIVITY_ADDREVIEW);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_reviews_activity);
	}

	@Override
	protected void onStart() 
	{
		Bundle b = getIntent().getExtras();
		
		if( b != null )
		{
			int id = b.getInt("AC_ID");
			int type = b.getInt("AC_TYPE");
			
			_markerID = id;
			_markerType = type;
			
			// The data source is opened for this one query and closed before the list is built.
			ACDataSource src = new ACDataSource(getApplicationContext());
			src.open();
			
			ArrayList<ReviewObject> lst = src.getReviewsForMarker(id);
			src.close();
			_captainID = DataManager.Instance().getExtraInfo("ac_id");
			
			// With no reviews, setupList is not called and the list view keeps whatever adapter it
			// already had.
			if( lst != null && lst.size() > 0 )
			{
				setupList(lst);
			}
		}
		
		super.onStart();
	}
	
	private void setupList( ArrayList<ReviewObject> lst )
	{	
	    ListView listview = (ListView) findViewById(R.id.reviews_listview);
	    
	    // The first pass only decides whether the current captain already has a review among
	    // these, stopping at the first CaptainID equal to the stored "ac_id". The second pass
	    // needs that answer for placeholder rows.
	    boolean alreadyReviewed = false;
	    List<Object> list = new ArrayList<Object>();
	    
	    for( int ii = 0; ii < lst.size(); ii++ )
	    {
	    	String[] flds = lst.get(ii).getFields();
	    	
	    	if( flds != null )
	    	{
	    		int capIndx = ACDatabaseColumns.REVIEWS_MAP.get("CaptainID");
	    		String capID = flds[capIndx];
	    		
	    		if( capID.compareTo(_captainID) == 0 )
	    		{
	    			
	    			alreadyReviewed = true;
	    			break;
	    		}
	    	}
	    }
	    
	    for( int i = 0; i < lst.size(); i++ )
	    {
	    	String[] flds = lst.get(i).getFields();
	    	
	    	// A review with no field array becomes a placeholder item whose id is -2 when the
	    	// captain has already reviewed this marker and -1 otherwise.
	    	if( flds == null )
	    	{
	    		
	    		AcReviewItem itm = new AcReviewItem();
	    		
	    		if( alreadyReviewed )
	    		{
	    			itm.set_id(-2);	
	    		}
	    		else
	    		{
	    			itm.set_id(-1);	
	    		}
	    		
	    		list.add(itm);
	    	}
	    	else
	    	{
	    		// Pull out the values
	    		int indx = ACDatabaseColumns.REVIEWS_MAP.get("CaptainText");
	    		String captain = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Date");
	    		String date = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Stars");
	    		String stars = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Title");
	    		String title = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Review");
	    		String review = flds[indx]+"\n";
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Current");
	    		String current = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Holding");
	    		String holding = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Wind");
	    		String wind = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Wake");
	    		String wake = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Scenery");
	    		String scenery = flds[indx];
	    		
	    		indx = ACDatabaseColumns.REVIEWS_MAP.get("Shopping");
	    		String shopping = flds[indx];
	    		
	    		AcReviewItem itm = new AcReviewItem();
	    		itm.set_captain(captain);
	    		itm.set_date(date);
	    		// Stars and the six rating fields must hold numeric text; Float.parseFloat throws
	    		// on anything else, and nothing here catches it.
	    		itm.set_rating(Float.parseFloat(stars));
	    		itm.set_title(title);
	    		itm.set_review(review);
	    		itm.set_current(Float.parseFloat(current));
	    		itm.set_holding(Float.parseFloat(holding));
	    		itm.set_wind(Float.parseFloat(wind));
	    		itm.set_wake(Float.parseFloat(wake));
	    		itm.set_scenery(Float.parseFloat(scenery));
	    		itm.set_shopping(Float.parseFloat(shopping));
	    		// The item keeps the review's own id and the marker type recorded by onStart.
	    		itm.set_id(lst.get(i).getId());
	    		itm.set_type(_markerType);
	    		
	    		list.add(itm);
	    	}
	    }
	    
    	AcReviewAdapter adapter = new AcReviewAdapter(this,R.layout.acreview_item,list);
	    listview.setAdapter(adapter);
	}
	
}
