package com.lanlavo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

/**
 * Implements a receiver class to get power connection/disconnection messages from the Android system. 
 */
public class PowerConnectionReceiver extends BroadcastReceiver
{
	private static PowerConnectionReceiver 	_instance = null;			//!< Singleton reference for instance of this class 
	private static Context 					_context = null;			//!< Cached context reference when starting or resuming monitor
	private long							_lastDisplayTime = 0;		//!< Cached time (system) for last displayed message

	/**
	 * Create singleton instance of power connection receiver and register it with the system.
	 * 
	 * @param context - context from receiver
	 */
	public static void initialize(Context context)
	{
		// Only the first call registers the receiver. Later calls keep the first context.
		if (_instance == null) {
			_instance = new PowerConnectionReceiver();
			_context = context;
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(_instance, ifilter);			
		}
	}

	/**
	 * Stop message system from sending receiver messages.
	 */
	public static void pauseMonitor()
	{
		// pauseMonitor and resumeMonitor must alternate, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		if ((_instance != null) && (_context != null)) {
			_context.unregisterReceiver(_instance);			
		}
	}

	/**
	 * Resume message system from sending power connection messages to the receiver.
	 */
	public static void resumeMonitor()
	{
		if ((_instance != null) && (_context != null)) {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			_context.registerReceiver(_instance, ifilter);			
		}
	}

	@Override
    public void onReceive(Context context, Intent intent){

		// This reads the charging status, not the plug type. A missing extra yields -1, which
		// counts as not charging, while BATTERY_STATUS_FULL counts as charging.
		int rawStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean chargeMode = (rawStatus == BatteryManager.BATTERY_STATUS_CHARGING
				|| rawStatus == BatteryManager.BATTERY_STATUS_FULL);
		
		intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		
		long currentTime = System.currentTimeMillis();
		// _lastDisplayTime starts at 0, so the first non-charging broadcast always warns.
		long timeDiff = (currentTime - _lastDisplayTime);
		
		// Warn at most once every five minutes while not charging
		if ((chargeMode == false) && (timeDiff > 300000)) {
			Toast toast = Toast.makeText(context, "Warning: phone is no longer charging!", Toast.LENGTH_LONG);
			toast.show();

			_lastDisplayTime = currentTime;
		}
    }
}
