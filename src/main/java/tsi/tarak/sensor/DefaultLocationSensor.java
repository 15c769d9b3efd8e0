/*
 * Reports GPS fixes from Android's LocationManager. enable() subscribes to every GPS update.
 * onLocationChanged keeps a fix only if isBetterLocation prefers it over the last accepted one; it
 * then copies the fix into mLastLocation and passes it to the listener. Provider status callbacks
 * are recorded for getProviderStatus, and on Android 11 and earlier the GPS status listener keeps
 * the latest GpsStatus. disable() removes what enable() registered.
 */
package tsi.tarak.sensor;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.location.LocationSensorListener;

public class DefaultLocationSensor implements LocationSensor,
LocationListener, GpsStatus.Listener
{
   // === Constants =========================================================

   protected static final int HALF_MINUTE = 30000;

   protected static final String LOG_TAG = "LocationSensor";

   /**
    * Indexed by the GpsStatus event constants, which run from 1 (started) to 4 (satellite status);
    * index 0 is the fallback text.
    */
   protected static final String[] GPS_EVENT_STR = {
      "unknown", "started", "stopped", "first fix", "satellite status"
   };

   /**
    * Indexed by the LocationProvider status constants OUT_OF_SERVICE (0), TEMPORARILY_UNAVAILABLE
    * (1) and AVAILABLE (2).
    */
   protected static final String[] PROVIDER_STATUS_STR = {
      "out of service", "temporarily unavailable", "available"
   };

   public static int getSatelliteCount(GpsStatus gpsStatus)
   {
      // The satellites come only as an Iterable, so they are counted by walking the iterator.
      Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
      Iterator<GpsSatellite> itr = satellites.iterator();
      int satCount = 0;
      while (itr.hasNext())
      {
         itr.next();
         satCount ++;
      }

      return satCount;
   }

   public static String gpsEvent(int event)
   {
      if (event >= 0 && event < GPS_EVENT_STR.length)
      {
         return GPS_EVENT_STR[event];
      }
      else
      {
         // A value outside the table, such as 7, comes back as "unknown(7)".
         return GPS_EVENT_STR[0] + "(" + event + ")";
      }
   }

   public static String providerStatus(int status)
   {
      if (status >= 0 && status < PROVIDER_STATUS_STR.length)
      {
         return PROVIDER_STATUS_STR[status];
      }
      else
      {
         return "unknown(" + status + ")";
      }
   }

   // === Protected Fields ==================================================

   protected GpsStatus mGpsStatus = null;

   protected LocationManager mLocationManager;

   protected LocationSensorListener mLocationSensorListener = null;

   /**
    * Both statuses read out of service until onStatusChanged reports otherwise.
    */
   protected int mGpsProviderStatus = LocationProvider.OUT_OF_SERVICE;

   protected int mNetworkProviderStatus = LocationProvider.OUT_OF_SERVICE;

   protected Location mLastLocation;

   // === Constructor =======================================================

   public DefaultLocationSensor(Context context)
   {
      mLocationManager = (LocationManager)context.getSystemService(
         Context.LOCATION_SERVICE);

      // Placeholder with time 0. The first real fix is always more than thirty seconds newer, so
      // isBetterLocation accepts it; getLastKnownLocation also tests this zero time.
      mLastLocation = new Location(LocationManager.GPS_PROVIDER);
   }

   // === Methods ===========================================================

   public void disable()
   {
      mLocationManager.removeUpdates(this);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
         mLocationManager.removeGpsStatusListener(this);
   }

   // === Properties ========================================================

   public void enable()
   {
      // A minimum time and distance of 0 ask for every GPS update the system produces.
      mLocationManager.requestLocationUpdates(
         LocationManager.GPS_PROVIDER, 0, 0, this);
      // Android 12 (API 31) on refuses GpsStatus listeners for this app's target SDK.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
         mLocationManager.addGpsStatusListener(this);
   }

   public GpsStatus getGpsStatus()
   {
      return mGpsStatus;
   }

   public Location getLastKnownLocation()
   {
      // The placeholder has time 0 until the first fix is accepted, and it is returned only while
      // the system has no last known GPS fix either.
      Location last = (mLastLocation.getTime() != 0) ? null :
         mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      return (last != null) ? last : mLastLocation;
   }

   public Location getLocation()
   {
      return mLastLocation;
   }

   public int getProviderStatus(String provider)
   {
      int providerStatus = LocationProvider.OUT_OF_SERVICE;

      // A null or unrecognised provider name matches neither branch and reports out of service.
      if (isSameProvider(LocationManager.GPS_PROVIDER, provider))
      {
         providerStatus = mGpsProviderStatus;
      }
      else if (isSameProvider(LocationManager.NETWORK_PROVIDER, provider))
      {
         providerStatus = mNetworkProviderStatus;
      }

      return providerStatus;
   }

   public boolean hasSensor()
   {
      // Tells only whether the device has a GPS provider; whether it is switched on is asked
      // through isProviderEnabled.
      return (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) !=
            null);
   }

   public boolean isProviderEnabled(String provider)
   {
      return mLocationManager.isProviderEnabled(provider);
   }

   @Override
   public void onGpsStatusChanged(int event)
   {
      mGpsStatus = mLocationManager.getGpsStatus(null);

      Log.d(LOG_TAG, "Event: " + gpsEvent(event) +
            " TTFF: " + mGpsStatus.getTimeToFirstFix() +
            " Count: " + getSatelliteCount(mGpsStatus));
   }

   public void onLocationChanged(Location location)
   {
      boolean accepted = isBetterLocation(location, mLastLocation);

      if (accepted)
      {
         // The altitude is set to 2.0 on the incoming object before the copy, so mLastLocation and
         // the listener's object both carry it. The listener gets the incoming object, not
         // mLastLocation.
         location.setAltitude(2.0);
         mLastLocation.set(location);

         if (mLocationSensorListener != null)
         {
            mLocationSensorListener.onLocationChanged(location);
         }
      }

      // Rejected fixes are logged too, with Accepted: false.
      Log.d(LOG_TAG,
            "Provider: " + location.getProvider() +
            " Latitude: " + location.getLatitude() +
            " Longitude: " + location.getLongitude() +
            " Accuracy: " + location.getAccuracy() +
            " Accepted: " + accepted);
   }

   public void onProviderDisabled(String provider)
   {
      Log.d(LOG_TAG, "The " + provider + " provider has been disabled");
   }

   public void onProviderEnabled(String provider)
   {
      Log.d(LOG_TAG, "The " + provider + " provider has been enabled");
   }

   public void onStatusChanged(String provider, int status, Bundle extras)
   {
      if (isSameProvider(LocationManager.GPS_PROVIDER, provider))
      {
         // Only the GPS and network providers are tracked; status changes from any other provider
         // are just logged.
         mGpsProviderStatus = status;
      }
      else if (isSameProvider(LocationManager.NETWORK_PROVIDER, provider))
      {
         mNetworkProviderStatus = status;
      }

      Log.d(LOG_TAG, "The " + provider + " provider has changed status to " +
            providerStatus(status));
   }

   public void setListener(LocationSensorListener newListener)
   {
      mLocationSensorListener = newListener;
   }

   // === Protected Methods =================================================

   /** Determines whether one Location reading is better than the current
    * Location fix
    *
    * @param location The new Location that you want to evaluate
    * @param currentBestLocation The current Location fix, to which you want to
    * compare the new one
    */
   protected boolean isBetterLocation(Location location,
         Location currentBestLocation)
   {
      boolean isBetterLocation;

      if (currentBestLocation == null)
      {
         // A new location is always better than no location
         isBetterLocation = true;
      }
      else
      {
         // Check whether the new location fix is newer or older
         long timeDelta = location.getTime() - currentBestLocation.getTime();
         boolean isSignificantlyNewer = timeDelta > HALF_MINUTE;
         boolean isSignificantlyOlder = timeDelta < -HALF_MINUTE;
         boolean isNewer = timeDelta > 0;

         if (isSignificantlyNewer)
         {
            // If it's been more than half a minute since the current location,
            // use the new location
            // because the user has likely moved
            isBetterLocation = true;
         }
         else if (isSignificantlyOlder)
         {
            /*
             * Back in time, can no longer process this location.
             */
            isBetterLocation = false;
         }
         else
         {
            // Check whether the new location fix is more or less accurate
            int accuracyDelta =
               (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
            // The int cast truncates, so a fix 0.7 m worse gives 0. It then counts as neither more
            // nor less accurate and is kept whenever it is newer.
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                  currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and
            // accuracy
            if (isMoreAccurate)
            {
               // A more accurate fix wins even when it is up to thirty seconds older than the
               // current one.
               isBetterLocation = true;
            }
            else if(isNewer && !isLessAccurate)
            {
               isBetterLocation = true;
            }
            else if(isNewer && !isSignificantlyLessAccurate &&
                  isFromSameProvider)
            {
               // Example: a fix 5 s newer with accuracy 15 m against 10 m is 5 worse, which is not
               // over 200. It is therefore kept only when both fixes come from the same provider.
               isBetterLocation = true;
            }
            else
            {
               // Equal time with equal accuracy also lands here, so a repeated fix is rejected.
               isBetterLocation = false;
            }
         }
      }

      return isBetterLocation;
   }

   private boolean isSameProvider(String provider1, String provider2)
   {
      // Null-safe comparison: two null providers count as the same.
      return (provider1 == null) ? provider2 == null : provider1.equals(
            provider2);
   }
}
