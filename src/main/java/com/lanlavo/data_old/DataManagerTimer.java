package com.lanlavo.data_old;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pulses once a second on its own thread, counting 1 up to seconds and then wrapping back to 1.
 */
public class DataManagerTimer {
	
	private int _seconds = 5;
	private Timer timer;
	private int _counter = 1;
	
	public DataManagerTimer(int seconds) {
		_seconds = seconds;
		start();
	}
	
	public void start() {
		if(timer == null)
		{
			timer = new Timer();
			
			//using timer.schedule(timertask, delay in milliseconds, period of execution)
			timer.schedule(new DataTimerTask(), 0, 1000);
		}
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so it is dropped and start creates a new one.
	 */
	public void stop() {
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	class DataTimerTask extends TimerTask {
		  @Override
		  public void run() {
		    
			//Counter cycles from 1 up to the configured number of seconds
		    DataManager.Instance().updatePulse(_counter);
		    _counter++;
		    
		    if(_counter > _seconds)
		    	_counter = 1;
		  }
	}

}
