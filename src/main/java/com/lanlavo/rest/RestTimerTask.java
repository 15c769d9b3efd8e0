package com.lanlavo.rest;

import com.lanlavo.data_old.DataManager;

import java.util.TimerTask;

public class RestTimerTask extends TimerTask {
	public double lat = 0.0;
	public double lon = 0.0;
	public double range = 0.0;
	
	public RestTimerTask(double lat, double lon, double range) {
		this.lat = lat;
		this.lon = lon;
		this.range = range;
	}
	
	@Override
	public void run() {
		//Only do it if there is a valid lat/lon
		if (lat == 0.0 || lon == 0.0) return;
		
		//If the range is too far, cap it
		if (range > 4500000.0) {
			// The field itself is lowered, so the cap persists on later runs.
			range = 4500000.0;
		}
		
		RestManager.Instance().updateLocations(lat, lon, range);
		if (DataManager.Instance().isCornUser() && DataManager.Instance().getCornGroupID() != null) {
		    RestManager.Instance().updateLocations(DataManager.Instance().getCornGroupID());
		}
	}

}
