/*
 * Displays and edits one point of interest taken from the shared POIMgr cache, identified by a
 * UUID passed as two longs in the launching intent. onStart looks the POI up and fills the layout
 * through setupList, including distance and bearings from the current position computed with
 * Location.distanceBetween. onPause copies the title and description fields back into the object
 * and saves it to POIMgr and DataManager. Send stamps the current user as creator, lets
 * userListView pick a recipient, then posts the POI's JSON through RestManager and finishes.
 */
package com.lanlavo.poiinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.userList.userListView;

import java.util.Date;
import java.util.Formatter;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Shows one POI's details. Title and description edits are written back on every pause, the delete
 * dialog removes the POI and returns RESULT_OK to the caller, and send opens the user list with request code 2.
 */
public class POIInfoView extends Activity implements DialogInterface.OnClickListener
{
	ListView mInfoList = null;
	private POIDataObject mPOIObj;
	private EditText mTitle;
	private EditText mDesc;
	private AlertDialog mClrPOIDlg;
	ImageButton mPOIDeleteBtn;
	ImageButton mPOISendBtn;
	int mUserID;
	/**
	 * Shared singleton; passing null leaves any context already stored in POIMgr unchanged, so its
	 * database calls use whatever context an earlier caller supplied.
	 */
	POIMgr _poiMgr = POIMgr.Instance(null);
	

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	// Starts with no POI or views; mPOIObj and the edit fields stay null until onStart finds
    	// the POI, which keeps onPause from saving anything before then.
    	mTitle = null;
    	mDesc = null;
    	mPOIObj = null;
    	mClrPOIDlg = null;
    	mPOIDeleteBtn = null;
    	mPOISendBtn = null;

		mInfoList = null; 

        // With portrait locked, turning the device does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.poi_infolayout);		           
        // The two buttons are kept only for the reference comparisons in onClickUserOptions.
        mPOIDeleteBtn = (ImageButton)findViewById(R.id.poiDelete);
        mPOISendBtn = (ImageButton)findViewById(R.id.poiSend);
                
    }
    
	/**
	 * Returns the distanceBetween array of distance in meters, initial bearing and final bearing;
	 * a null mStart means the device's current position from GlobalManager, and mEnd must be
	 * non-null in both branches.
	 */
	public float [] calcDistance(POIDataObject mStart, POIDataObject mEnd)
	{
		float retVal[];
		
		if (mStart == null)
		{
			double strtLat = GlobalManager.Instance().GetLat(); 
			double strtLng = GlobalManager.Instance().GetLon();
			
			double endLat = mEnd.getLatitude();
			double endLng = mEnd.getLongitude();
			
			retVal = calcDistanceBetween(strtLat, strtLng, endLat, endLng);
		}
		else
		{
			double strtLat = (mStart == null) ? mEnd.getLatitude() : mStart.getLatitude();
			double strtLng = (mStart == null) ? mEnd.getLongitude() : mStart.getLongitude();
			
			double endLat = mEnd.getLatitude();
			double endLng = mEnd.getLongitude();
			
			retVal = calcDistanceBetween(strtLat, strtLng, endLat, endLng);
		}
		
		return (retVal);
	}
	
	/**
	 * Location.distanceBetween fills only as many results as the array holds; with three slots it
	 * writes distance in meters at 0, initial bearing at 1 and final bearing at 2, bearings in
	 * degrees that may be negative.
	 */
	public float [] calcDistanceBetween(double strtLat, double strtLng, double endLat, double endLng)
	{
		float retVal[] = new float[3];
		Location.distanceBetween(strtLat, strtLng, endLat, endLng, retVal);
		
		return (retVal);
	}
	
	/**
	 * Builds a fresh dialog on each Delete press and stores it in mClrPOIDlg, which onClick
	 * compares against to recognise its buttons; both buttons report to this activity.
	 */
	private void createValidateDlg()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("Remove POI from map and Delete?")
		        .setCancelable(false)
		        .setPositiveButton("Yes", this)
		        .setNegativeButton("No", this);
			AlertDialog alert = builder.create();
			mClrPOIDlg = alert;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	
		// Only the recipient picker's result is handled; a cancelled pick leaves the activity
		// open.
		if (requestCode == userListView.USER_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// data is read without a check, so the picker must return an intent with a USERID
				// extra whenever it reports RESULT_OK.
				int toID = data.getExtras().getInt("USERID");

				// Process POI object send here...
				JSONObject obj = mPOIObj.getJSON(toID);
				RestManager.Instance().sendPOI(obj);
				// Finishing triggers onPause, which saves the POI again, including the creator set
				// before the picker opened.
				this.finish();
			}				
		}
		
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only "Yes" removes the POI (POIMgr, database, DataManager) and ends the activity, with
		// RESULT_OK; mPOIObj is dropped so onPause does not save it again. "No" just dismisses the dialog.
		if (dialog == mClrPOIDlg)
		{
			if (which == DialogInterface.BUTTON_POSITIVE) 
			{
				_poiMgr.removePOI(mPOIObj.getObjectUUID());
				mPOIObj = null;
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
    public void onClickUserOptions(View view)
    {
    	// Buttons are told apart by reference to the views found in onCreate.
    	if(view == mPOIDeleteBtn)
    	{    		
   	 		createValidateDlg();
   	 		mClrPOIDlg.show();  //show the dialog
    	}
    	else if (view == mPOISendBtn)
    	{
    		// The creator is set before the picker starts, and onPause runs when the picker covers
    		// this activity, so the change is saved even if no user is chosen.
    		mPOIObj.setCreator(GlobalManager.Instance().GetID());	// mark the current user as creator
    	    	    		    	
            Intent mIntent = new Intent(this, userListView.class);
            Bundle b = new Bundle();
    		b.putInt("REQ_CODE", userListView.USER_REQUEST_CODE);
            mIntent.putExtras(b);
            startActivityForResult(mIntent, userListView.USER_REQUEST_CODE);
            
            // Send to selected user
    	}
    	
    }
 
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
 
    @Override
    protected void onPause()
    {
        super.onPause();
        // This also runs after finish(). The POI is saved to POIMgr (memory and database) and
        // DataManager each time, unless Delete dropped it.
        if (mPOIObj != null)
        {
	        if(mTitle != null)
	        {
	        	//get title from edit text field
	        	mPOIObj.setTitle(mTitle.getText().toString());        	
	        }
	        if(mDesc != null)
	        {    	        
		        //get desc from edit text field
		        mPOIObj.setSubTitle(mDesc.getText().toString());        	        
	        }
	        
	        // insertPOI writes to the database unless the object is flagged dontSave, then
	        // replaces the cached entry with the same UUID.
	        _poiMgr.insertPOI(mPOIObj);    	                
	        DataManager.Instance().insertObject(mPOIObj);
        }
    }
    
    /**
     * Runs on first start and each time the activity becomes visible again, such as after
     * userListView closes, so the fields are refilled from the object onPause just updated.
     */
    @Override
    protected void onStart()
    {
        //Get the bundle
        Bundle b = getIntent().getExtras();
        
        if (b != null)
        {
	    	//Extract the data
	        long lsb = b.getLong("LSB");
	      	// getLong yields 0 for a missing key; the halves rebuild the UUID as new UUID(msb,
	      	// lsb), and getPOI returns null for an id not cached, in which case no view is filled
	      	// and nothing is saved on pause.
	      	long msb = b.getLong("MSB");
	      	UUID id = new UUID(msb, lsb);
	      	mPOIObj = _poiMgr.getPOI(id);
        }
        
        if(mPOIObj != null)
        {        
        	setupList(mPOIObj);
        }
       
    	super.onStart();
    }
 
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
 
	private void setupList(POIDataObject UpdObj)
	{	
		String descStr;
				
		// Set Title    		
		setTitle("POI");
    	
    	mTitle = (EditText)findViewById(R.id.poiTitleValue);
    	String tempVal = UpdObj.getTitle();
    	// A null title or subtitle is shown as empty text, so onPause later stores an empty string
    	// in its place.
    	if (tempVal == null)
    	{
    		mTitle.setText("");    		
    	}
    	else
    	{
    		mTitle.setText(tempVal);
    	}
    
    	mDesc = (EditText)findViewById(R.id.poiDescValue);
    	tempVal = UpdObj.getSubTitle();
    	if (tempVal == null)
    	{
    		mDesc.setText("");    		
    	}
    	else
    	{
    		mDesc.setText(tempVal);
    	}
    	
    	/*****************************************************
    	 * Location Information
    	 */
      	((TextView)findViewById(R.id.poiLocUnits)).setText("");    			
    	descStr = "Location:";
    	((TextView)findViewById(R.id.poiLocTitle)).setText(descStr);
     	// %01.5f keeps five decimals, so latitude 37.1234567 shows as 37.12346; each value gets
     	// its own Formatter because one Formatter accumulates everything written to it.
     	Formatter valFormater = new Formatter();
    	valFormater.format("%01.5f", UpdObj.getLatitude());
    	String locString = valFormater.toString();
    	
    	locString += ", ";
    	
    	valFormater = new Formatter();
    	valFormater.format("%01.5f", UpdObj.getLongitude());
    	locString += valFormater.toString();     	    	
    	TextView locValueView = (TextView)findViewById(R.id.poiLocValue);
    	locValueView.setText(locString);    	 
    	
    	/*****************************************************
    	 * USGS Elevation Information
    	 */
      	descStr = "USGS Elevation:";
    	((TextView)findViewById(R.id.poiUSGSElevTitle)).setText(descStr);
    	descStr = "Meters";
    	((TextView)findViewById(R.id.poiUSGSElevUnits)).setText(descStr);
    	
    	/*****************************************************
    	 * Address Information
    	 */
      	descStr = "Address:";
    	((TextView)findViewById(R.id.poiAddrTitle)).setText(descStr);
    	
    	/*****************************************************
    	 * Distance Information and  Bearings
    	 */
      	float initBrg = -360;
      	// -360 lies outside the range of bearings distanceBetween returns, so for both bearings it
      	// marks a value that was never filled and leads to N/A below.
      	float fnlBrg = -360;
      	// A null start measures from the current GlobalManager position to this POI.
      	float distanceBrg[] = calcDistance(null, UpdObj);
      	
      	float distance = distanceBrg[0];
      	if (distanceBrg.length >= 2)
      	{
      		initBrg = distanceBrg[1];
      		
      	}
      	if (distanceBrg.length >= 3)
      	{
      		fnlBrg = distanceBrg[2];
      	}
      	
      	/*****************************************************
    	 * Distance Information
    	 */
      	boolean isKilometers = false;      	 
    	Formatter valFormater1 = new Formatter();
    	// Only strictly more than 1000 m switches units: 2345.6 m shows 2.3 km, while exactly 1000
    	// m shows 1000.0 m.
    	if (distance > 1000)
    	{
    		// Distances greater than 1000 Meters should be converted
    		// to Kilometers
    		isKilometers = true;
    		valFormater1.format("%01.1f", (distance/1000));
    	}
    	else
    	{
    		valFormater1.format("%01.1f", (distance));
    	}
    	
    	TextView distUnitsView = (TextView)findViewById(R.id.poiDistUnits);
    	String toUnits = (isKilometers) ? " km" : " m";
    	distUnitsView.setText(toUnits);
    	
    	descStr = "Distance:";
    	((TextView)findViewById(R.id.poiDistTitle)).setText(descStr);
    	TextView distValueView = (TextView)findViewById(R.id.poiDistValue);
    	distValueView.setText(valFormater1.toString());    	    	   	
    	
    	/*****************************************************
    	 * Bearing Information
    	 */
      	String bearingStr = "N/A";  
      	if (initBrg != -360)
      	{	      		
      		// Initial bearing needs to be normalized if negative 
      		if (initBrg < 0)
      		{
      			// Adding 360 turns a negative bearing into its 0 to 360 equivalent, so -45.0 shows
      			// as 315.0.
      			initBrg += 360;
      		}

      		
      		Formatter valFormater2 = new Formatter();
      		valFormater2.format("%01.1f", initBrg);
      		bearingStr = valFormater2.toString();
      	}
    	 
    	descStr = " \u00b0 T";    			
    	((TextView)findViewById(R.id.poiInitBrgUnits)).setText(descStr);
    	
    	descStr = "Initial Bearing:";    			
    	((TextView)findViewById(R.id.poiInitBrgTitle)).setText(descStr);
    	
    	TextView initBrgValueView = (TextView)findViewById(R.id.poiInitBrgValue);
    	initBrgValueView.setText(bearingStr);
    	  	      	
    	/*****************************************************
    	 * Bearing Information
    	 */
      	String fnlBrgStr = "N/A";  
      	if (fnlBrg != -360)
      	{	      		
      		// Final bearing needs to be normalized if negative 
      		if (fnlBrg < 0)
      		{
      			// Same normalisation as the initial bearing, so -170.0 shows as 190.0.
      			fnlBrg += 360;
      		}

      		Formatter valFormater2 = new Formatter();
      		valFormater2.format("%01.1f", fnlBrg);
      		fnlBrgStr = valFormater2.toString();
      	}
    	 
    	descStr = " \u00b0 T";    			
    	((TextView)findViewById(R.id.poiFnlBrgUnits)).setText(descStr);
    	
    	descStr = "Final Bearing:";    			
    	((TextView)findViewById(R.id.poiFnlBrgTitle)).setText(descStr);
    	
    	TextView fnlBrgValueView = (TextView)findViewById(R.id.poiFnlBrgValue);
    	fnlBrgValueView.setText(fnlBrgStr);
    	  	      	
    	/*****************************************************
    	 * TimeStamp Information
    	 */      	    	
    	((TextView)findViewById(R.id.poiTSUnits)).setText("");
    	((TextView)findViewById(R.id.poiTSTitle)).setText("Time Stamp:");
    	
    	/*****************************************************
    	 * From Information
    	 */      	    	
    	((TextView)findViewById(R.id.poiFromUnits)).setText("");
    	((TextView)findViewById(R.id.poiFromTitle)).setText("From:");
    	((TextView)findViewById(R.id.poiFromValue)).setText("N/A");
    	
    	/*****************************************************
    	 * Date Information
    	 */      	    	
    	((TextView)findViewById(R.id.poiDateUnits)).setText("");
    	((TextView)findViewById(R.id.poiDateTitle)).setText("Date:");
    	
    	// Shows the device's date and time at the moment the view is filled, not a value stored in
    	// the POI.
    	Date d = new Date();
    	TextView dateValueView = (TextView)findViewById(R.id.poiDateValue);
    	dateValueView.setText(d.toLocaleString());    	
    	    	    	
	}
	
}
