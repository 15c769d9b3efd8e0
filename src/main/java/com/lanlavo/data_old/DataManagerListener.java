/*
 * Callbacks through which DataManager delivers data snapshots, orientation changes and timer
 * pulses.
 */
package com.lanlavo.data_old;

import java.util.ArrayList;

public interface DataManagerListener {
	
	public void objectUpdate(ArrayList<Object> obj);
	  
	public void orientationUpdate();
	
	public void timerPulse(int pulseCounter);

}
