/*
 * Shows a details screen for a user, a vessel record or a tracked vessel as one list of
 * label/value rows. onStart reads USERID and/or VESSELID from the launching intent and looks each
 * one up through the user, vessel and AIS managers. It hands the found objects to setupAdapter,
 * which calls setupLocList once per object to append rows to the shared mUserLocValueList, then
 * binds a new userInfoAdapter on the UI thread. setupLocList picks a layout from the object's
 * exact class; rows come in groups, each opened by an empty placement-0 row and closed by an empty
 * placement-2 row. updateView and updateInfoView refresh values in place by matching existing
 * rows, and calcDistance gives distance and bearing from the device position.
 */
package com.lanlavo.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data.objects.VesselInfo;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.textMessage.TxtMsgView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataManagerListener, but its three callbacks are empty, so rows change only through
 * onStart, setupAdapter and updateView.
 */
public class userInfoView extends Activity implements DataManagerListener
{
	 /**
	  * Set in onCreate, and setupAdapter and updateValue read it, so onCreate must run before
	  * either.
	  */
	 ListView     					mUserInfoList = null; 
	 /**
	  * Replaced by a new instance on every setupAdapter call and null until the first one.
	  * updateValue does nothing while it is null, and updateView uses the null to decide whether
	  * to build the list first.
	  */
	 private userInfoAdapter 		 mInfoAdapter;
	 /**
	  * Last object looked up in onStart: a UserInfo, VesselInfo or AIS vessel. When both ids are
	  * given it ends up holding the vessel record.
	  */
	 Object mUserObj = null;
	 /**
	  * Holds whichever id onStart read last, so with both extras present it is the VESSELID. That
	  * id is also the one used for the AIS fallback.
	  */
	 int mUserID;
	   
	/**
	 * Object last passed to updateView. The posted runnable reads it when it runs, so a second
	 * call made before then changes what that runnable shows.
	 */
	VesselDataObject mUserLocation = null;
	/**
	 * Shared by all setup methods. onStart empties it; after that rows are only appended, so each
	 * setupAdapter call adds to whatever is already here.
	 */
	private final List<userInfoValue> mUserLocValueList = new ArrayList<userInfoValue>(15);
	
	/**
	 * Maps UserInfo JSON keys to display labels, and setupUserInfo shows only keys found here; for
	 * example "Created" is shown as "Joined:". Filled in onCreate.
	 */
	private HashMap<String, String> _validUserInfoFields = null;
	
	private final 	String	LOG_TAG = getClass().getSimpleName();
	
	/**
	 * Compared by reference in onClickUserOptions to tell which view was clicked.
	 */
	ImageButton	mTextMsgButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_validUserInfoFields = new HashMap<String, String>();
		_validUserInfoFields.put("Description" , "Description");
		_validUserInfoFields.put("ScreenName"  , "Screen name");
		_validUserInfoFields.put("Created"     , "Joined");
		_validUserInfoFields.put("UserID"      , "ID");
		_validUserInfoFields.put("Version"     , "Version");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(R.layout.userinfolayout);
		
		mUserInfoList = (ListView)this.findViewById(R.id.userInfoList);
		
		// A missing list view is only logged; creation carries on.
		if (mUserInfoList == null)
		{
			Log.d(LOG_TAG, "mUserInfoList == null");
		}
		
		mTextMsgButton = (ImageButton) this.findViewById(R.id.userSendTxt);
		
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
	}

	@Override
	protected void onStart()
	{
		
		// Stays null unless both ids are given; a null here at the end means a single object is
		// shown.
		Object[] list = null;
		// Each start builds the rows again from the objects.
		mUserLocValueList.clear();
		
		try{
			// get passed user object if available
			Bundle b = this.getIntent().getExtras();
			// If the intent has no extras, b is null and the NullPointerException is caught below.
			// mUserObj is then left to the AIS fallback, with mUserID as it was (0 on a first
			// start).
			if(b.containsKey("USERID") && b.containsKey("VESSELID"))
			{
				// The user entry goes first, so its rows come before the vessel's rows in the
				// list.
				list = new Object[2];
				
				mUserID = b.getInt("USERID");
				mUserObj = UserInfoManager.Instance().GetObject(mUserID);
				if (mUserObj == null)
				{
					// No object yet, so a query is requested and the null still goes into the
					// array. setupLocList skips nulls, so only the vessel rows show on this start.
					UserInfoManager.Instance().QueryUserInfo(mUserID);
				}
				
				list[0] = mUserObj;
			
				mUserID = b.getInt("VESSELID");
				mUserObj = VesselInfoManager.Instance().GetObject(mUserID);
				list[1] = mUserObj;
				
				setupAdapter(list);
				
			} else if(b.containsKey("USERID"))
			{
				mUserID = b.getInt("USERID");
				mUserObj = UserInfoManager.Instance().GetObject(mUserID);
				if (mUserObj == null)
				{
					UserInfoManager.Instance().QueryUserInfo(mUserID);
				}
				
			} else if(b.containsKey("VESSELID"))
			{
				mUserID = b.getInt("VESSELID");
				mUserObj = VesselInfoManager.Instance().GetObject(mUserID);
			}
				
		} catch(Exception e){
			e.printStackTrace();
		}
		// Falls back to the AIS vessel with the same id when the manager lookup gave nothing or
		// threw. In the two-id case the result is not shown, because list is already set.
		if(mUserObj == null)
		{
			mUserObj = DataManager.Instance().getAisVessel(mUserID);
			
		}
		
		// Single-object path. It also runs when no expected extra was found, showing the AIS
		// fallback, or an empty list if that is null too.
		if (list == null)
		{
			setupAdapter(mUserObj);
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void objectUpdate(ArrayList<Object> obj) {}

	@Override
	public void orientationUpdate() {}

	@Override
	public void timerPulse(int pulseCounter)
	{
		
	}
	
	/**
	 * Returns the Location.distanceBetween results from mStart to mEnd. A null mStart means the
	 * device position from GlobalManager; mEnd is read at once in that case, so it must not be
	 * null. A null mEnd with a non-null mStart returns null.
	 */
	public float[] calcDistance(VesselDataObject mStart,VesselDataObject mEnd)
	{
		float[] 	 mRetVal  = null;
			
		if (mStart == null)
		{
			double strtLat = GlobalManager.Instance().GetLat();
			double strtLng = GlobalManager.Instance().GetLon();			
			double endLat = mEnd.getLatitude();
			double endLng = mEnd.getLongitude(); 
			
			mRetVal = calcDistanceBetween(strtLat, strtLng, endLat, endLng);
			
		} else if (mEnd == null)
		{
			// no end point: nothing to measure, result stays null
		} else
		{
			double strtLat = mStart.getLatitude();
			double strtLng = mStart.getLongitude();			
			double endLat = mEnd.getLatitude();
			double endLng = mEnd.getLongitude();
			
			mRetVal = calcDistanceBetween(strtLat, strtLng, endLat, endLng);
			
		}
		
		return(mRetVal);
		
	}
	
	/**
	 * Wraps Location.distanceBetween: index 0 gets the distance in meters, index 1 the initial
	 * bearing and index 2 the final bearing, both in degrees. Bearings may be negative, and
	 * callers add 360 to those.
	 */
	public float[] calcDistanceBetween(double strtLat,double  strtLng,double  endLat,double  endLng)
	{
		float[] 	 retVal  = new float[3];
	    Location.distanceBetween(strtLat, strtLng, endLat, endLng, retVal);
	    return(retVal);
	}
	
    /**
     * Only the text message button reacts. It opens TxtMsgView for the user in the intent's USERID
     * extra; Bundle.getInt gives 0 when that extra is missing.
     */
    public void onClickUserOptions(View view) 
	{
		if (view == mTextMsgButton)
		{
			Intent intent = new Intent(this, TxtMsgView.class);
			Bundle		 b = new Bundle();
			
			// The chat is with the user passed in USERID. The UUID travels as its two 64-bit halves
			// because the Bundle holds it as plain longs.
			UUID  userID = TxtMsgManager.Instance().insertUserID(getIntent().getExtras().getInt("USERID"));
			
			b.putLong("LSB", userID.getLeastSignificantBits());
			b.putLong("MSB", userID.getMostSignificantBits());

			intent.putExtras(b);
			startActivity(intent);
			
		} 
		
	}
    
	    
	/**
	 * Appends one object's rows to mUserLocValueList and binds a fresh adapter over that same
	 * list. The list is not cleared here, so callers must clear it first, as onStart does, or rows
	 * pile up. runOnUiThread runs the binding at once when called on the UI thread, as from
	 * onStart, and posts it otherwise.
	 */
	public void setupAdapter(Object mUpdObj)
	{
		Log.d(LOG_TAG, "setupAdapter() ENTER");
		// fill in the value list from the passed object
		Log.d(LOG_TAG, "setupAdapter() call getUsers to fill in mUserLocValueList");
		
		
		setupLocList(mUpdObj);
				
		// create adapter with new data
		mInfoAdapter = new userInfoAdapter(userInfoView.this, R.layout.userinfo_item, mUserLocValueList);
		
		// use runOnUiThread() to set the list view's adapter
		Log.d(LOG_TAG, "setupAdapter() call runOnUiThread() for updating the list view");
		runOnUiThread(new Runnable(){
		public void run(){
			mUserInfoList.setAdapter(mInfoAdapter);
	    
			mInfoAdapter.notifyDataSetChanged();
			}});
		
    	Log.d(LOG_TAG, "setupAdapter() LEAVE");
	}
	

/**
 * Array form: setupLocList runs on each element in order, so rows follow array order, and null
 * elements add nothing. The adapter is built once, after all rows are added.
 */
public void setupAdapter(Object[] mUpdObjList)
{
	Log.d(LOG_TAG, "setupAdapter() ENTER");
	// fill in the value list from each passed object
	Log.d(LOG_TAG, "setupAdapter() call getUsers to fill in mUserLocValueList");
	
	for (Object mUpdObj : mUpdObjList)
	{
			setupLocList(mUpdObj);
	}
	
		
	// create adapter with new data
	mInfoAdapter = new userInfoAdapter(userInfoView.this, R.layout.userinfo_item, mUserLocValueList);
	
	// use runOnUiThread() to set the list view's adapter
	Log.d(LOG_TAG, "setupAdapter() call runOnUiThread() for updating the list view");
	runOnUiThread(new Runnable(){
	public void run(){
		mUserInfoList.setAdapter(mInfoAdapter);
    
		mInfoAdapter.notifyDataSetChanged();
		}});
	
	Log.d(LOG_TAG, "setupAdapter() LEAVE");
}


	/**
	 * Builds three groups for an AIS vessel. The first holds MMSI, IMO number and callsign; the
	 * second location, heading, timestamp, ETA and destination; the third draught, beam and
	 * length. Most rows sit in their own try block, so a failing getter drops only that row. The
	 * MMSI row is unguarded, and an exception there reaches setupLocList's catch and ends the list
	 * at that point.
	 */
	private void setupAisList(Object obj)
	{
		AisDataObject aisObj = (AisDataObject)obj;
		
		setTitle(aisObj.getName());
		
		// This empty placement-0 row opens the group; the placement-2 row further down closes it.
		userInfoValue val = new userInfoValue();
		val.setPlacement(0);
		mUserLocValueList.add(val);
		
		val = new userInfoValue();
		val.setTitle("MMSI:");
		val.setValue(aisObj.get_mmsi().toString());
		val.setUnit("");
		val.setPlacement(1);
		mUserLocValueList.add(val);
		
		// Used for the IMO row only. Later rows each make a new Formatter, because a Formatter
		// keeps appending to its text.
		Formatter       valFormatter = new Formatter();
		
		try{
			valFormatter.format("%d", aisObj.get_IMOnumber());

			val = new userInfoValue();
			val.setTitle("IMO number:");
			val.setValue(valFormatter.toString());
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);
			
		} catch(Exception e) { e.printStackTrace();}

		try{
			val = new userInfoValue();
			val.setTitle("Callsign:");
			val.setValue(aisObj.getCallsign());
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);
		}
		catch(Exception e) { e.printStackTrace();}

		val = new userInfoValue();		
		val.setPlacement(2);
		mUserLocValueList.add(val);
		
		val = new userInfoValue();	
		val.setPlacement(0);
		mUserLocValueList.add(val);
		
		try{
			val = new userInfoValue();
			val.setTitle("Location:");
			valFormatter = new Formatter();
			// %01.5f gives five decimals, e.g. 59.3293 becomes "59.32930", so the row reads like
			// "59.32930, 18.06860".
			valFormatter.format("%01.5f", aisObj.getLatitude());
			String locString = valFormatter.toString();
			locString += ", ";
			valFormatter = new Formatter();
			valFormatter.format("%01.5f", aisObj.getLongitude());
			locString += valFormatter.toString();
			
			val.setValue(locString);
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);
		}
		catch(Exception e) { e.printStackTrace();}
		
		try{
			val = new userInfoValue();
			val.setTitle("True Heading:");
			valFormatter = new Formatter();
			// %.0f rounds to a whole degree, e.g. 123.6 shows as "124".
			valFormatter.format("%.0f", aisObj.getHeading());
			val.setValue(valFormatter.toString());
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);
		}
		catch(Exception e) { e.printStackTrace();}


		try{
			val = new userInfoValue();
			val.setTitle("Timestamp:");		
			String time = GlobalManager.getShortTimeStampStr(aisObj.getTimeStamp());
			val.setValue(time);
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);			
		}catch(Exception e) { e.printStackTrace();}
		
		try{
			val = new userInfoValue();
			val.setTitle("ETA:");
			val.setValue(aisObj.get_eta());
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);			
		}catch(Exception e) { e.printStackTrace();}

		try{
			val = new userInfoValue();
			val.setTitle("Destination:");
			val.setValue(aisObj.get_destination());
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);			
		}catch(Exception e) { e.printStackTrace();}
				


		val = new userInfoValue();		
		val.setPlacement(2);
		mUserLocValueList.add(val);
		
		val = new userInfoValue();	
		val.setPlacement(0);
		mUserLocValueList.add(val);
		

		try{
			val = new userInfoValue();
			val.setTitle("Draught:");
			valFormatter = new Formatter();
			// One decimal, with " meters" written into the value itself because the unit field
			// stays empty; e.g. 7.26 gives "7.3 meters".
			valFormatter.format("%.1f", aisObj.get_draught());
			val.setValue(valFormatter.toString()+" meters");
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);			
		}catch(Exception e) { e.printStackTrace();}		
		
		try{
			val = new userInfoValue();
			val.setTitle("Beam:");
			// Beam is dimC plus dimD, and length below is dimA plus dimB; e.g. 5 + 7 gives "12
			// meters".
			Integer w = aisObj.get_dimC()+aisObj.get_dimD();
			val.setValue(w.toString()+" meters");
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);	
		}catch(Exception e) { e.printStackTrace();}		

		try{
			val = new userInfoValue();
			val.setTitle("Length:");
			Integer l = aisObj.get_dimA()+aisObj.get_dimB();
			val.setValue(l.toString()+" meters");
			val.setUnit("");
			val.setPlacement(1);
			mUserLocValueList.add(val);	
		}catch(Exception e) { e.printStackTrace();}

		
		val = new userInfoValue();		
		val.setPlacement(2);
		mUserLocValueList.add(val);
	}
	
	
	/**
	 * Dispatches on the exact runtime class, so a subclass of AisDataObject, VesselInfo or
	 * UserInfo falls to the last branch and is cast to VesselDataObject. Any exception, including
	 * a failed cast, is printed and stops further rows for this object. Rows already appended stay
	 * in the list.
	 */
	private void setupLocList(Object obj)
	{
		if(obj != null)
		{
			try
			{
				if (obj.getClass() == AisDataObject.class)
				{
					setupAisList(obj);
						
				} else if (obj.getClass() == VesselInfo.class)
				{
					setupVesselInfo(obj);
						
				} else if (obj.getClass() == UserInfo.class)
				{
					setupUserInfo(obj);
						
				} else {
					
					// Default branch for a VesselDataObject, shown in three groups. The first has
					// status, users and classification, the second position and motion, the third
					// distance and bearing from the device.
					VesselDataObject UpdObj = (VesselDataObject)obj;
					userInfoValue mValue;
					
					Set<Integer> usrList = UpdObj.getUserIDs();
					
					
					setTitle(UpdObj.getName());
					
					mValue = new userInfoValue();
					mValue.setPlacement(0);
					mUserLocValueList.add(mValue);
					
					mValue = new userInfoValue();
					mValue.setTitle("Status:");
					mValue.setValue(UpdObj.getOnline() ? "Online" : "Offline");
					mValue.setUnit("");
					mValue.setPlacement(1);
					mUserLocValueList.add(mValue);
					
					// Adds one "User name:" row for each id in getUserIDs that UserInfoManager can
					// resolve; unknown ids add nothing.
					for (Integer i : usrList)
					{
						UserInfo usr = (UserInfo) UserInfoManager.Instance().GetObject(i);
						if (usr != null)
						{
							mValue = new userInfoValue();
							mValue.setTitle("User name:");
							mValue.setValue(usr.ScreenName());
							mValue.setUnit("");
							mValue.setPlacement(1);
							mUserLocValueList.add(mValue);
							
							
							mValue = new userInfoValue();
							mValue.setTitle("App version:");
						}
					}
					
					mValue = new userInfoValue();
					if (UpdObj != null)
					{
						mValue.setTitle("Classification:");
						mValue.setValue(UpdObj.getClassification());
						mValue.setUnit("");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}
					
					mValue = new userInfoValue();
					mValue.setPlacement(2);
					mUserLocValueList.add(mValue);
					
					mValue = new userInfoValue();	
					mValue.setPlacement(0);
					mUserLocValueList.add(mValue);
					
					mValue = new userInfoValue();
					if (UpdObj != null)

					{
						mValue.setTitle("Location:");
						Formatter valFormater = new Formatter();
						valFormater.format("%01.5f", UpdObj.getLatitude());
						String locString = valFormater.toString();
						locString += ", ";
						valFormater = new Formatter();
						valFormater.format("%01.5f", UpdObj.getLongitude());
						locString += valFormater.toString();
						
						mValue.setValue(locString);
						mValue.setUnit("");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}
					
					if (UpdObj != null)

					{
						mValue = new userInfoValue();
						mValue.setTitle("Timestamp:");
						String time = GlobalManager.getShortTimeStampStr(UpdObj.getTimeStamp());
						mValue.setValue(time);
						mValue.setUnit("");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}
					
					if (UpdObj != null)

					{
						mValue = new userInfoValue();
						mValue.setTitle("Accuracy:");
						String horAccStr = Float.valueOf(UpdObj.get_accuracy()).toString();
						mValue.setValue(horAccStr);
						mValue.setUnit(" meters");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}

					if (UpdObj != null)

					{
						mValue = new userInfoValue();
						mValue.setTitle("Heading:");
						Formatter valFormater = new Formatter();
						valFormater.format("%01.1f", UpdObj.getHeading());
						// A heading of 999 is shown as N/A. Any other value prints with one
						// decimal, e.g. 87.26 as "87.3".
						if (UpdObj.getHeading() == 999) {
							mValue.setValue("N/A");
						} else {
							mValue.setValue(valFormater.toString());
						}
						mValue.setUnit(" T");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}
					
					if (UpdObj != null)

					{
						mValue = new userInfoValue();
						mValue.setTitle("Course:");
						Formatter valFormater = new Formatter();
						valFormater.format("%01.1f", UpdObj.get_cog());
						mValue.setValue(valFormater.toString());
						mValue.setUnit(" T");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}

					if (UpdObj != null)

					{
						mValue = new userInfoValue();
						mValue.setTitle("Speed:");
						String spdStr = String.valueOf(UpdObj.get_speed());
						mValue.setValue(spdStr);
						mValue.setUnit(" MPH");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					}
			
					mValue = new userInfoValue();		
					mValue.setPlacement(2);
					mUserLocValueList.add(mValue);
					
					// separator
					mValue = new userInfoValue();	
					mValue.setPlacement(0);
					mUserLocValueList.add(mValue);

					if (UpdObj != null)
					{
						// -360 and the -1 below stand for values not yet known; they turn into
						// "N/A" further down.
						float initBrg = -360;
						float fnlBrg  = -360;
						
						float [] mDistanceBrg  = calcDistance(null,UpdObj); // calc from user location
						float    distance      = -1;
						boolean convToKMFlag   = false;
						
						// With a null start, calcDistance returns a three-element array whenever
						// it returns at all, so both length checks pass here.
						if (mDistanceBrg != null)
						{
							distance = mDistanceBrg[0];

							if (mDistanceBrg.length >= 2)
							{
								initBrg = mDistanceBrg[1];
							}

							if (mDistanceBrg.length >= 3)
							{
								fnlBrg = mDistanceBrg[2];
							}
						}
						
						Formatter valFormater = new Formatter();
						// Above 1000 m the value switches to km with one decimal, so 2345.6
						// becomes "2.3" with unit " km". At 850 m it stays "850.0" with " m".
						if (distance > 1000)
						{
							convToKMFlag = true;
							valFormater.format("%01.1f", distance/1000);
							
						} else
						{
							valFormater.format("%01.1f", distance);
						}
						mValue = new userInfoValue();
						mValue.setTitle("Distance:");
						String   dstString = valFormater.toString();
						// -1 is the placeholder left when no result came back.
						if (distance == -1)
						{
							dstString = "N/A";
						}
						mValue.setValue(dstString);
						mValue.setUnit( convToKMFlag? " km" :" m");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
						
						String brgStr;
						if (initBrg != -360)
						{
							// Negative bearings are moved into the 0 to 360 range: -45 becomes
							// 315.0.
							if (initBrg < 0) initBrg = 360 + initBrg;
							valFormater = new Formatter();
							valFormater.format("%01.1f", initBrg);
							brgStr = valFormater.toString();
						} else
						{
							brgStr = "N/A";
						}
						mValue = new userInfoValue();
						mValue.setTitle("Bearing:");
						mValue.setValue(brgStr);
						mValue.setUnit(" T");
						mValue.setPlacement(1);
						mUserLocValueList.add(mValue);
					
					}
					
					mValue = new userInfoValue();		
					mValue.setPlacement(2);
					mUserLocValueList.add(mValue);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		
	}
	
	/**
	 * Shows one group with the UserInfo JSON fields listed in _validUserInfoFields, titled by
	 * their display labels; other keys are skipped. Row order follows the JSON object's key
	 * iteration, not the map's. A value that getString cannot read stays an empty string.
	 */
	private void setupUserInfo(Object obj)
	{
		if(obj != null)
		{
			UserInfo usr = (UserInfo)obj;
			
			userInfoValue mValue = new userInfoValue();
			mValue.setPlacement(0);
			mUserLocValueList.add(mValue);
			
			// process JSON
			JSONObject json = usr.GetJSON();
			Iterator<?> keys = json.keys();
			String k;
			while( keys.hasNext() )
			{
			    k = (String)keys.next();
			    if (_validUserInfoFields.containsKey(k))
			    {
				    String key = _validUserInfoFields.get(k);
				    String val = "";
					try {
						val = json.getString(k);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mValue = new userInfoValue();
					mValue.setTitle(key + ":");
					mValue.setUnit("");
					mValue.setValue(val);
					mValue.setPlacement(1);
					mUserLocValueList.add(mValue);
			    }
			}
			
			
			mValue = new userInfoValue();
			mValue.setPlacement(2);
			mUserLocValueList.add(mValue);
		}
		
	}
	
	/**
	 * Works like setupUserInfo but with no key filter: every JSON key of the VesselInfo becomes a
	 * row titled with the raw key name plus a colon.
	 */
	private void setupVesselInfo(Object obj)
	{
		if(obj != null)
		{
			VesselInfo vsl = (VesselInfo)obj;
			
			userInfoValue mValue = new userInfoValue();
			mValue.setPlacement(0);
			mUserLocValueList.add(mValue);
			
			// process JSON
			JSONObject json = vsl.GetJSON();
			Iterator<?> keys = json.keys();
			while( keys.hasNext() )
			{
			    String key = (String)keys.next();
				String val = "";
				try {
					val = json.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mValue = new userInfoValue();
				mValue.setTitle(key + ":");
				mValue.setUnit("");
				mValue.setValue(val);
				mValue.setPlacement(1);
				mUserLocValueList.add(mValue);
			}  
			
			mValue = new userInfoValue();
			mValue.setPlacement(2);
			mUserLocValueList.add(mValue);
		}
		
	}
	
	/**
	 * Refreshes rows already in the list from a VesselDataObject by passing each newly built row
	 * to updateValue. A row that updateValue cannot match is dropped, not added. It runs on the UI
	 * thread through updateView because updateValue touches the list view's children.
	 */
	private void updateInfoView(VesselDataObject UpdObj)
	{
		setTitle(UpdObj.getName());
		
		userInfoValue mValue = new userInfoValue();
		mValue.setTitle("Type:");
		mValue.setValue("TYPE");
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Info:");
		mValue.setValue("");
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Screen ID:");	
		mValue.setValue(Integer.toString(UpdObj.getID()));
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Location:");
		Formatter valFormater = new Formatter();
		valFormater.format("%01.5f", UpdObj.getLatitude());
		String locString = valFormater.toString();
		locString += ", ";
		valFormater = new Formatter();
		valFormater.format("%01.5f", UpdObj.getLongitude());
		locString += valFormater.toString();
		
		mValue.setValue(locString);
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Accuracy:");
		String horAccStr = String.valueOf(UpdObj.get_accuracy());
		mValue.setValue(horAccStr);
		mValue.setUnit(" meters");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Altitude:");
		String altString = String.valueOf(UpdObj.get_altitude());
		mValue.setValue(altString);
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Heading:");
		Formatter valFormater2 = new Formatter();
		valFormater2.format("%01.1f", UpdObj.getHeading());
		mValue.setValue(valFormater2.toString());
		mValue.setUnit(" T");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Course:");
		Formatter valFormater3 = new Formatter();
		valFormater3.format("%01.1f", UpdObj.get_cog());
		mValue.setValue(valFormater3.toString());
		mValue.setUnit(" T");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Speed:");
		String spdStr = String.valueOf(UpdObj.get_speed());
		mValue.setValue(spdStr);

		mValue.setUnit(" MPH");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		
		float initBrg = -360;
		float fnlBrg  = -360;
		
		// Unlike setupLocList, the distance here always stays in meters, and both the initial and
		// the final bearing get their own row.
		float [] mDistanceBrg = calcDistance(null,UpdObj); // calc from user location
		float distance = mDistanceBrg[0];
		if (mDistanceBrg.length >= 2) { initBrg = mDistanceBrg[1]; }
		if (mDistanceBrg.length >= 3) { fnlBrg  = mDistanceBrg[2]; }
		
		Formatter valFormater4 = new Formatter();
		valFormater4.format("%01.1f", distance);
		mValue = new userInfoValue();
		mValue.setTitle("Distance:");
		String   dstString = valFormater4.toString();
		mValue.setValue(dstString);
		mValue.setUnit(" m");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		String initBrgStr;
		if (initBrg != -360)
		{
			// Same normalisation as in setupLocList: -90 becomes 270.0.
			if (initBrg < 0) initBrg = 360 + initBrg;
			Formatter valFormater5 = new Formatter();
			valFormater5.format("%01.1f", initBrg);
			initBrgStr = valFormater5.toString();
		} else
		{
			initBrgStr = "N/A";
		}
		mValue = new userInfoValue();
		mValue.setTitle("Initial Bearing:");
		mValue.setValue(initBrgStr);
		mValue.setUnit(" T");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		String fnlBrgStr;
		if (fnlBrg != -360)
		{
			if (fnlBrg < 0) fnlBrg = 360 + fnlBrg;
			Formatter valFormater5 = new Formatter();
			valFormater5.format("%01.1f", fnlBrg);
			fnlBrgStr = valFormater5.toString();
		} else
		{
			fnlBrgStr = "N/A";
		}
		mValue = new userInfoValue();
		mValue.setTitle("Final Bearing:");
		mValue.setValue(fnlBrgStr);
		mValue.setUnit(" T");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Timestamp:");		
		mValue.setValue(GlobalManager.getShortTimeStampStr(UpdObj.getTimeStamp()));
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		mValue = new userInfoValue();
		mValue.setTitle("Status:");		
		mValue.setValue("Online");
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
		
		// The last row has a blank title and the current local time, showing when this refresh
		// ran.
		mValue = new userInfoValue();
		mValue.setTitle("   ");		
		Date mCurrentTime = new Date();
		mValue.setValue(mCurrentTime.toLocaleString());
		mValue.setUnit("");
		mValue.setPlacement(1);
		updateValue(mValue);
	}

	/**
	 * Finds mValue's position with indexOf, which relies on userInfoValue.equals. With no match,
	 * or with no adapter yet, nothing changes. On a match it updates the adapter's item and, if
	 * that row is on screen, rewrites the visible row view directly.
	 */
	private void updateValue(userInfoValue mValue)
	{
		int index = mUserLocValueList.indexOf(mValue);
				
		if ((index != -1) && (mInfoAdapter != null))
		{
		
			mInfoAdapter.updateItem(index,mValue);
			
			int firstViewPosition = mUserInfoList.getFirstVisiblePosition();
			
			// getChildAt counts from the first visible row, so list index 7 with row 3 at the top
			// is child 4. Rows off screen give null and are skipped.
			View v = mUserInfoList.getChildAt(index - firstViewPosition);
			
			if (v != null)
			{			
				mInfoAdapter.updateTitle(v,mValue.getTitle());		
				mInfoAdapter.updateValue(v,mValue.getValue());		
				mInfoAdapter.updateUnits(v,mValue.getUnit());		
			}
		}
		
	}
	/**
	 * Stores the object for the posted runnable, builds the list the first time (when no adapter
	 * exists yet), then refreshes the rows on the UI thread. setupAdapter appends rows, so later
	 * calls only update values and never rebuild the list.
	 */
	public void updateView(VesselDataObject mUpdObj)
	{
		Log.d(LOG_TAG, "updateView() ENTER");
	

		mUserLocation = mUpdObj;
		if (mInfoAdapter == null)
		{
			setupAdapter(mUserLocation);
		}
		
		// use runOnUiThread() to refresh the list view's values
		Log.d(LOG_TAG, "updateView() call runOnUiThread() for updating the list view");
		runOnUiThread(new Runnable(){
		 public void run(){
			   updateInfoView(mUserLocation);
			}});
		
    	Log.d(LOG_TAG, "updateView() LEAVE");
	}

}
