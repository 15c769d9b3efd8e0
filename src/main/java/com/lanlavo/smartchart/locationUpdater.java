package com.lanlavo.smartchart;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;

/**
 * Receives fixes from the platform location service and publishes the best fix kept so far into
 * GlobalManager.
 */
public class locationUpdater implements LocationListener {

	Location mMyLoc;
	private static locationUpdater mLocationUpdaterObj = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance. Every later call
	 * returns that same object.
	 */
	public static synchronized locationUpdater Instance() {
		try {
			if (null == mLocationUpdaterObj) {
				mLocationUpdaterObj = new locationUpdater();
			}
		} catch (Exception ex) {
			Log.d("connectionMgr", ex.getMessage());
		}
		return mLocationUpdaterObj;
	}

	/** Determines whether one Location reading is better than the current
	 *  Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// location must be non-null. onLocationChanged only calls this after its own null check.
		boolean bIsBetter = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			bIsBetter = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = false;
			// Fix times are in milliseconds, so this is a three-second window. For example, a new
			// fix at 10,000 against a current fix at 6,500 gives 3,500, and the new fix wins
			// whatever its accuracy.
			isSignificantlyNewer = timeDelta > 3000;
			boolean isSignificantlyOlder = false;
			isSignificantlyOlder = timeDelta < -3000;
			boolean isNewer = false;
			isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				bIsBetter = true;
			} else if (isSignificantlyOlder) {
				bIsBetter = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				// The cast truncates toward zero. A 12.7 m fix against a 12.2 m fix gives 0, so it
				// counts as neither more nor less accurate.
				boolean isLessAccurate = false;
				isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = false;
				isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = false;
				// This is the 200 m of slack allowed to a newer fix from the same provider.
				isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					bIsBetter = true;
				} else if (isNewer && !isLessAccurate) {
					bIsBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					bIsBetter = true;
				}
			}
		}
		return bIsBetter;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	@Override
	public void onLocationChanged(Location location) {

		// A null fix only flags GPS re-attachment. The last kept fix is still published below.
		if( null == location ) {
			DataManager.Instance().setNeedToAttachToGPS();	
		}

		if (location != null) {
			if (isBetterLocation(location, mMyLoc)) {
				mMyLoc = location;
			}
		}
		
		// In demo mode nothing is written to GlobalManager and listeners are not notified.
		if( null != mMyLoc && false == DataManager.Instance().demoMode() ) {
			GlobalManager.Instance().SetLat(mMyLoc.getLatitude());
			GlobalManager.Instance().SetLon(mMyLoc.getLongitude());
			GlobalManager.Instance().SetAccuracy(mMyLoc.getAccuracy());
			
			GlobalManager.Instance().SetSpeed(mMyLoc.getSpeed());
			
			if(mMyLoc.hasBearing()) {
				GlobalManager.Instance().SetHeading(mMyLoc.getBearing());
			}
			else {
				// 999.0 lies outside the 0 to 360 degree range that getBearing returns, so it
				// marks a fix without a bearing.
				GlobalManager.Instance().SetHeading(999.0);
			}
			
			GlobalManager.Instance().SetProvider(mMyLoc.getProvider());
			// This is the wall-clock time of publishing, not the fix time. Republishing an older
			// kept fix gives it a fresh stamp.
			GlobalManager.Instance().SetTimestamp(System.currentTimeMillis());
			
			if(mMyLoc.hasAltitude()) {
				GlobalManager.Instance().SetAltitude(mMyLoc.getAltitude());
				GlobalManager.Instance().SetVerticalAccuracy(1.0);
			}
			else {
				// A missing altitude is published as 0.0, the same value as a real reading of
				// zero.
				GlobalManager.Instance().SetAltitude(0.0);
				GlobalManager.Instance().SetVerticalAccuracy(1.0);
			}
			
			DataManager.Instance().notifyListeners();	
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
