/*
 * Connects Android's motion sensors to a replaceable IOrientationFilter. Each sensor event goes to
 * the filter, and whenever the filter reports a new result, the orientation is copied into
 * mOrientation and handed to the listener. Which sensors get registered follows the filter's
 * requiresSensor answers. setFilter can swap the filter at runtime, adding or dropping the
 * gyroscope registration to match.
 */
package tsi.tarak.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import tsi.tarak.sensor.filter.IOrientationFilter;
import tsi.tarak.sensor.orientation.OrientationSensor;
import tsi.tarak.sensor.orientation.OrientationSensorListener;

public class FilteredOrientationSensor extends Thread
implements OrientationSensor, SensorEventListener
{
   // === Fields ============================================================

   protected Sensor mAccelerometer;

   protected Sensor mGyroscope;

   protected Sensor mMagneticField;

   protected final float[] mOrientation = { 0.0f, 0.0f, 0.0f, 0.0f };

   protected OrientationSensorListener mListener = null;

   protected IOrientationFilter mFilter;

   protected SensorManager mSensorManager;

   // === Constructor =======================================================

   public FilteredOrientationSensor(Context context,
         IOrientationFilter filter)
   {
      mSensorManager = (SensorManager)context.getSystemService(
            Context.SENSOR_SERVICE);

      mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      // The gyroscope is looked up only when the filter needs it; otherwise mGyroscope stays null.
      if (filter.requiresSensor(Sensor.TYPE_GYROSCOPE))
         mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      mFilter = filter;
   }

   // === Methods ===========================================================

   public void disable()
   {
      // The filter is disabled before its sensors are unregistered. enable() does the reverse and
      // enables the filter last. Each sensor is unregistered, also one that only an earlier filter
      // needed.
      mFilter.disable();

      mSensorManager.unregisterListener(this, mMagneticField);
      mSensorManager.unregisterListener(this, mAccelerometer);
      mSensorManager.unregisterListener(this, mGyroscope);
   }

   // === Properties ========================================================

   public void enable()
   {
      // Magnetic field and accelerometer use the faster game rate, while the gyroscope uses the
      // normal rate.
      if (mFilter.requiresSensor(Sensor.TYPE_MAGNETIC_FIELD)) {
         mSensorManager.registerListener(this, mMagneticField,
               SensorManager.SENSOR_DELAY_GAME);
      }

      if (mFilter.requiresSensor(Sensor.TYPE_ACCELEROMETER)) {
         mSensorManager.registerListener(this, mAccelerometer,
               SensorManager.SENSOR_DELAY_GAME);
      }

      if (mFilter.requiresSensor(Sensor.TYPE_GYROSCOPE)) {
         mSensorManager.registerListener(this, mGyroscope,
               SensorManager.SENSOR_DELAY_NORMAL);
      }

      mFilter.enable();
   }

   public IOrientationFilter getFilter()
   {
      return mFilter;
   }

   public void getOrientation(float[] orientation)
   {
      // Copies only the first three of the four elements, so the caller's array needs at least
      // three.
      orientation[0] = mOrientation[0];
      orientation[1] = mOrientation[1];
      orientation[2] = mOrientation[2];
   }

   public boolean hasSensor()
   {
      // The gyroscope is not part of this check, so true does not mean a gyroscope exists.
      return (mMagneticField != null && mAccelerometer != null);
   }

   public void onAccuracyChanged(Sensor sensor, int accuracy) {}

   public void onSensorChanged(SensorEvent event)
   {
      // The filter decides when an event completes a new orientation; events that do not are
      // absorbed without notifying anyone.
      if(mFilter.onSensorEvent(event))
      {
         mFilter.getOrientation(mOrientation);

         // The listener gets mOrientation itself, which the next accepted event overwrites.
         if(mListener != null)
            mListener.onOrientation(mOrientation);
      }
   }

   public void setFilter(IOrientationFilter filter)
   {
      // Only the gyroscope registration follows the new filter here, and it takes effect at once.
      // The magnetic field and accelerometer registrations stay as enable() left them.
      if (filter.requiresSensor(Sensor.TYPE_GYROSCOPE) && mGyroscope == null)
      {
         mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
         mSensorManager.registerListener(this, mGyroscope,
               SensorManager.SENSOR_DELAY_NORMAL);
      }
      else if (!filter.requiresSensor(Sensor.TYPE_GYROSCOPE) &&
            mGyroscope != null)
      {
         mSensorManager.unregisterListener(this, mGyroscope);
         mGyroscope = null;
      }

      if (mFilter != null)
      {
         mFilter.disable();
      }

      mFilter = filter;
      mFilter.enable();
   }

   public void setListener(OrientationSensorListener newListener)
   {
      mListener = newListener;
   }

   public void setMagVar(double magVar)
   {
      mFilter.setMagVar(magVar);
   }

   public void swapAxes()
   {
      mFilter.swapDefaultOrientation();
   }
}
