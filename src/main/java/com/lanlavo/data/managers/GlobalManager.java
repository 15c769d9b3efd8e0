/*
 * Holds app-wide state as statics behind a singleton: chart view, own position and motion, own
 * user and vessel IDs, and the sound setting. The first Instance() call registers ten data
 * managers and schedules itself on a Timer, so run calls Pulse on each of them once a second. Stop
 * cancels that timer and Restart starts a new one. Static helpers convert between epoch
 * milliseconds and ISO-style timestamp strings by adding or subtracting the device's zone and
 * daylight offsets. Others play the notification sound or vibrate.
 */
package com.lanlavo.data.managers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.lanlavo.data_old.DataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalManager extends TimerTask{
	private static ArrayList<BaseManager> _managers = null;
	private static double _chartLat				= 0.0d;
	private static double _chartLon				= 0.0d;
	private static double _chartScale			= 0.0d;
	private static double _chartRange			= 0.0d;

	private static double _lat					= 0.0d;
	private static double _lon					= 0.0d;
	private static double _heading				= 0.0d;
	private static double _altitude				= 0.0d;
	private static double _speed				= 0.0d;
	private static double _vertAccuracy			= 0.0d;
	private static boolean _locationSet			= false;
	private static String _provider				= "";
	private static long _timestamp				= 0;
	/**
	 * Unlike the static fields around it, accuracy and GPS status belong to the instance;
	 * Instance() hands out one shared object.
	 */
	private double _accuracy					= 0.0d;
	private int _gpsStatus						= 0;
	private static int _ownID					= 0;
	private static int _ownVesselID				= 0;
	
	private static GlobalManager _instance		= null;

	private static Timer _timer 				= null;
	
	private static boolean _allowSounds			= true;
	
	/**
	 * Formats in the device's local zone with a 12-hour clock and an AM/PM marker.
	 */
	public static String getShortTimeStampStr( long millis ) {
 		Date mTS = new Date(millis);
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy hh:mm a");
		return df.format(mTS);
 	}
 	
 	/**
 	 * Picks the pattern by whether the string contains a dot, which means milliseconds follow the
 	 * seconds. The parsed local time is shifted by zone plus DST offset; an offset of 3600000 adds
 	 * that many to the parsed value. Returns 0 when parsing fails, and sDate must be non-null.
 	 */
 	public static long getTimeStampLong(final String sDate) {
 		long time = 0;
 		try {
 			String dateStr = sDate;
 			if (dateStr.contains(".")) {
 				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
 				Date mTS = df.parse(dateStr);
 				int offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
 				time = mTS.getTime() + offset;
 			} 
 			else {
 				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
 				Date mTS = dfs.parse(dateStr);
 				int offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
 				time = mTS.getTime() + offset;
 			}
 		} catch (ParseException e) {
			e.printStackTrace();
		}
        return time;
 	}
	
 	public static String getTimeStampStr( Date date ) {
 		String dateStr = null;
 		try {
 	 		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
 	 		int offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
 	 		// Subtracts zone and DST offset and a further 120000 ms before formatting; returns
 	 		// null if anything throws.
 	 		Date mDate = new Date(date.getTime() - offset - 120000);
 			dateStr = df.format(mDate);
 		}
 		catch (Exception e) {
			e.printStackTrace();
			dateStr = null;
		}
 		return dateStr;
 	}
 	
 	/**
 	 * Reverses getTimeStampLong: subtracting the same offset before formatting gives back the
 	 * string it parsed, as long as the offset has not changed in between.
 	 */
 	public static String getTimeStampStr( long millis ) {
 		int offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
 		Date mTS = new Date(millis - offset);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		return df.format(mTS);
 	}
 	
 	/**
 	 * Null gives N/A, a parse failure gives an empty string, otherwise the date in the device
 	 * locale's format.
 	 */
 	public static String getTimeStampStr( String date ) {
 		String dateStr = "";
 		if (date == null) {
 			dateStr = "N/A";
 		} else {
	 		try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				Date mDate = df.parse(date);
				dateStr = mDate.toLocaleString();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateStr;
 	}
 	
	/**
	 * Builds the singleton lazily and registers the managers in the fixed order run pulses them
	 * in. It then schedules this object on a new Timer with no delay and a 1000 ms period.
	 */
	public static GlobalManager Instance() {
		if (_instance == null) {
			_instance = new GlobalManager();
			_instance.AddManager(AisManager.Instance());
			_instance.AddManager(ChatroomManager.Instance());
			_instance.AddManager(GroupManager.Instance());
			_instance.AddManager(ImageManager.Instance());
			_instance.AddManager(MarkerManager.Instance());
			_instance.AddManager(MissionManager.Instance());
			_instance.AddManager(POIManager.Instance());
			_instance.AddManager(TextManager.Instance());
			_instance.AddManager(UserManager.Instance());
			_instance.AddManager(VesselManager.Instance());
			
 			_timer = new Timer();
			_timer.schedule(_instance, 0, 1000);
		}
		return _instance;
	}
	
	public static boolean isSoundEnabled() {
		return _allowSounds;
	}
	
	/**
	 * Creates a new Timer if Stop cleared the old one; a running timer is left as it is. A
	 * TimerTask can be scheduled only once, so the new timer pulses through a fresh task.
	 */
	public static void Restart() {
		if (_timer == null) {
			_timer = new Timer();
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Relies on Instance() having created _instance; it pulses the same registered
					// managers as the first schedule.
					_instance.run();
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Plays only while sounds are enabled; any exception from looking up or playing the ringtone
	 * is swallowed.
	 */
	public static void ringNotification(Context context) {
		if (_allowSounds) {
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				r.play();
			} catch (Exception e) { }
		}
	}
	
	public static void setSoundEnabled( boolean val ) {
		_allowSounds = val;
	}
	
	/**
	 * Cancelling stops future pulses; nulling the field lets Restart create a new Timer.
	 */
	public static void Stop() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}
	
	/**
	 * A null context does nothing.
	 */
	public static void vibrate(Context context, long ms) {
		if (context != null) {
			Vibrator mVibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			mVibe.vibrate(ms);
		}
	}

	/**
	 * Managers are appended with no duplicate check, so one registered twice would pulse twice per
	 * tick.
	 */
	private void AddManager(BaseManager manager) {
		if (_managers == null) {
			_managers = new ArrayList<BaseManager>();
		}
		_managers.add(manager);
	}
	
	public double GetAccuracy() {
		return _accuracy;
	}
	
	public double GetAltitude() {
		return _altitude;
	}

	public double GetChartLat() {
		return _chartLat;
	}
	
	public double GetChartLon() {
		return _chartLon;
	}
	
	public double GetChartRange() {
		return _chartRange;
	}
	
	public double GetChartScale() {
		return _chartScale;
	}
	
	public int GetGpsStatus() {
		return _gpsStatus;
	}
	
	public double GetHeading() {
		return _heading;
	}
	
	public int GetID() {
		return _ownID;
	}
	
	public double GetLat() {
		return _lat;
	}
	
	public double GetLon() {
		return _lon;
	}
	
	/**
	 * Every value is stored as a string, and accuracy is written under both horizontalAcc and
	 * horizAcc; on JSONException the result is null.
	 */
	public JSONObject GetOwnJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserID", new Integer(_ownID).toString());
			obj.put("Lat", new Double(_lat).toString());
			obj.put("Lon", new Double(_lon).toString());
			obj.put("horizontalAcc", new Double(_accuracy).toString());
			obj.put("horizAcc", new Double(_accuracy).toString());
			obj.put("Heading", new Double(_heading).toString());
			obj.put("SOG", new Double(_speed).toString());
			obj.put("VesselID", new Integer(_ownVesselID).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
			obj = null;
		}
		
		return obj;
	}
	
	public String GetProvider() {
		return _provider;
	}
	
	public double GetSpeed() {
		return _speed;
	}
	
	public long GetTimestamp() {
		return _timestamp;
	}
	
	public double GetVertAccuracy() {
		return _vertAccuracy;
	}
	
	public int GetVesselID() {
		return _ownVesselID;
	}
	
	public boolean LocationSet() {
		return _locationSet;
	}
	
	/**
	 * Timer-thread entry point, fired every 1000 ms; each Pulse runs on that thread, in
	 * registration order.
	 */
	@Override
	public void run() {
		Log.v("DATA", "Pulse in GlobalManager");
		for (BaseManager mgr : _managers) {
			mgr.Pulse();
		}
	}
	
	public void SetAccuracy(double accuracy) {
		_accuracy = accuracy;
	}
	
	public void SetAltitude(double altitude) {
		_altitude = altitude;
	}
	
	public void SetChartLat(double lat) {
		_chartLat = lat;
	}
	
	public void SetChartLon(double lon) {
		_chartLon = lon;
	}
	
	public void SetChartRange(double range) {
		_chartRange = range;
	}
	
	public void SetChartScale(double scale) {
		_chartScale = scale;
	}
	
	public void SetGpsStatus(int status) {
		_gpsStatus = status;
	}
	
	public void SetHeading(double heading) {
		_heading = heading;
	}
	
	public void SetID(int id) {
		_ownID = id;
	}
	
	public void SetLat(double lat) {
		_lat = lat;
	}
	
	public void SetLon(double lon) {
		_lon = lon;
	}
	
	public void SetOwnJSON(JSONObject json) {
	}
	
	public void SetProvider(String provider) {
		_provider = provider;
	}
	
	public void SetSpeed(double speed) {
		_speed = speed;
	}
	
	/**
	 * Also pushes the value to DataManager and marks the location as set; nothing in this class
	 * clears that flag again.
	 */
	public void SetTimestamp(long ts) {
		_timestamp = ts;
		DataManager.Instance().set_timeStamp(_timestamp);
		_locationSet = true;
	}
	
	public void SetVerticalAccuracy(double vertAccuracy) {
		_vertAccuracy = vertAccuracy;
	}
	
	public void SetVesselID(int id) {
		_ownVesselID = id;
	}
}
