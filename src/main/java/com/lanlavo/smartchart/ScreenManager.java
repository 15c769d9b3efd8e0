/*
 * Dims the main activity's screen to a minimum brightness after a period without touches, and
 * restores full brightness on the next touch. One shared instance from Instance() is attached to
 * an activity. It then registers for battery-change broadcasts and subscribes to data-manager
 * timer pulses. Each pulse compares the time since the last screenTouched call with the timeout.
 * Brightness changes run on the UI thread, and dimming is skipped while paused or disabled.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.WindowManager;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.notification.PowerConnectionReceiver;

import java.util.ArrayList;

/**
 * ScreenManager. Used to save battery resources by
 * using a lower screen brightness if there has been no
 * touches.
 */
public class ScreenManager extends BroadcastReceiver implements DataManagerListener{
	/**
	 * Static, so all callers share one touch time, activity and brightness.
	 */
	private static Long _lastTouch = System.currentTimeMillis();		// Last touchscreen touch.
	private static Activity _parentActivity = null;					// The main screen activity.
	private static float _currentBrightness = 1.0f;					// Current screen brightness.
	private static ScreenManager _instance = null;
	/**
	 * Converted to ms in timerPulse: 30 gives 30000.
	 */
	private static Integer _timeout = 30;						// Inactive timeout in seconds.
	/**
	 * Window brightness runs from 0 to 1, so this is one tenth of full.
	 */
	private static float _minBrightness = 0.1f;
	private static PowerConnectionReceiver _powerInstance = null;
	private static Context _context = null;
	private boolean _isPaused = false;								//Lock pause state
	private boolean _isDisabled = false;							//Disable state 
	
	
	public static ScreenManager Instance()
	{
		// Creates the single instance on the first call.
		if (_instance == null)
			_instance = new ScreenManager();
		return _instance;
	}
	
	/**
	 * adjustScreenBrightness
	 */
	private void adjustScreenBrightness(final float percentage)
	{
		// Does nothing before attach has set the activity.
		if (_parentActivity != null)
		{
			_parentActivity.runOnUiThread(new Runnable()
			{
	            public void run()
	            {
	    			WindowManager.LayoutParams lp = _parentActivity.getWindow().getAttributes();
	    			// Window attributes are written only when the value changes.
	    			if (percentage != lp.screenBrightness)
	    			{
	    				lp.screenBrightness = percentage;
	    				_parentActivity.getWindow().setAttributes(lp);
	    			}
	    			// Recorded on every call, so timerPulse stops re-dimming once the minimum is
	    			// reached.
	    			_currentBrightness = percentage;
	            }
	        });				
		}
	}
	
	/**
	 * attach
	 */
	public void attach(Activity activity)
	{
		_parentActivity = activity;
		//register for battery events
		initialize(activity.getApplicationContext());
		DataManager.Instance().attach(this, DataManagerTimer.class);
	}
	
	/**
	 * disableManager
	 */
	public void disableManager()
	{
		_isDisabled = true;
	}
	
	/**
	 * enableManager
	 */
	public void enableManager()
	{
		_isDisabled = false;
	}
	
	/**
	 * getDisabled
	 */
	public boolean getDisabled()
	{
		return _isDisabled;
	}
	
	/**
	 * initialize
	 */
	public void initialize(Context context)
	{
		// Registration happens once; later calls are ignored.
		if (_powerInstance == null)
		{
			_powerInstance = new PowerConnectionReceiver();
			
			_context = context;
			
			// Register any BroadcastReceivers that will listen for events.
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registers the shared _instance rather than this, so it relies on Instance() having
			// been called first.
			context.registerReceiver(_instance, ifilter);
			
		}
	}
	
	/**
	 * objectUpdate
	 */
	@Override
	public void objectUpdate(ArrayList<Object> obj)
	{
		
	}
	
	/**
	 * onReceive
	 */
	@Override	
    public void onReceive(Context context, Intent intent){
		
        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      
    }
	
	/**
	 * orientationUpdate
	 */
	@Override
	public void orientationUpdate()
	{
		
	}
	
	
	/**
	 * pauseMonitor
	 */
	public void pauseMonitor()
	{
		// Only the broadcast receiver is unregistered; timer pulses still arrive, and the pause
		// flag blocks dimming.
		if (_instance != null &&
			_context != null)
		{
			// Unregister the broadcast receiver only.
			_context.unregisterReceiver(ScreenManager.Instance());
			_isPaused = true;
		}
	}
	
	/**
	 * resumeMonitor
	 */
	public void resumeMonitor()
	{
		if (_instance != null &&
			_context != null)
		{
			// Re-register our broadcast receiver.
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			_context.registerReceiver(_instance, ifilter);
			_isPaused = false;
		}		
	}
	
	/**
	 * screenTouched
	 */
	public void screenTouched()
	{
		_lastTouch = System.currentTimeMillis();
		// A touch also ends any pause, so dimming can resume later.
		_isPaused = false;
		adjustScreenBrightness(1.0f);
	}
	
	/**
	 * timerPulse
	 */
	@Override
	public void timerPulse(int pulseCounter)
	{
		Long currentTime = System.currentTimeMillis();
		Long diff = currentTime - _lastTouch;
		// For example, a last touch 45 s ago with a 30 s timeout gives 45000 > 30000, so the
		// screen dims unless it is already at the minimum.
		if ((diff > (_timeout * 1000)) && //If current screen brightness is not dimmed yet: dim 
			(_currentBrightness != _minBrightness) &&
			(_isPaused == false) &&
			(_isDisabled == false))
			adjustScreenBrightness(_minBrightness);
	}
	
	
}
