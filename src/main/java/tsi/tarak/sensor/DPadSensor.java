/*
 * Simulates a moving location from touch input instead of GPS. An on-screen pad sprite turns
 * touches into a direction, and orientation updates supply forward and right directions on the
 * ground plane. A background thread moves a Mercator position by their combination every 20 ms,
 * writes the result into one shared Location and tells the listener. onTouch, onOrientation and
 * run share mFingerDown, mDpad, mForward and mRight. The thread runs only between enable() and
 * disable().
 */
package tsi.tarak.sensor;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import tsi.tarak.engine.AREngine;
import tsi.tarak.object.BaseObject;
import tsi.tarak.object.hud.sprite.Sprite2D;
import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.location.LocationSensorListener;
import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.texture.source.AssetTextureSource;
import tsi.tarak.util.LocationUtility;
import tsi.tarak.util.Quaternion;
import tsi.tarak.util.TouchUtil;
import tsi.tarak.util.Vector;

public class DPadSensor extends BaseObject implements LocationSensor, Runnable,
View.OnTouchListener
{
   // === Private Fields ====================================================

   protected LocationSensorListener mListener;

   protected Sprite2D mDpadSprite;

   protected Location mLocation;

   private final Vector FORWARD = new Vector(0.0f, 0.0f, 1.0f);

   private final Vector RIGHT = new Vector(1.0f, 0.0f, 0.0f);

   protected Vector mDpad;

   protected Vector mForward;

   protected Vector mRight;

   protected boolean mFingerDown;

   protected Thread mThread;

   protected TouchUtil mTouchUtil;

   // === Constructors ======================================================

   public DPadSensor(Context context, AREngine engine, double latitude,
         double longitude)
   {
      AssetTextureSource dpadSource = new AssetTextureSource(context,
            "dpad.png");
      ManagedTexture dpadTexture = new ManagedTexture(dpadSource);
      mDpadSprite = new Sprite2D(dpadTexture, 90.0f, 402.0f, 128.0f, 128.0f);
      mLocation = new Location("gps");
      mLocation.setLatitude(latitude);
      mLocation.setLongitude(longitude);
      mDpad = new Vector();
      mForward = new Vector();
      mRight = new Vector();
      mFingerDown = false;
      mThread = new Thread(this);
      mTouchUtil = new TouchUtil();

      // The pad texture, the pad sprite and this object are added to the renderer. This object
      // also becomes the engine's touch listener, so screen touches reach onTouch.
      engine.getRenderer().addTexture(dpadTexture);
      engine.getRenderer().addObject(mDpadSprite);
      engine.getRenderer().addObject(this);
      engine.setOnTouchListener(this);
   }

   public void disable()
   {
      try
      {
         if(mThread.isAlive())
         {
            // The interrupt makes the sleep in run throw, which ends its loop. If it arrives while
            // the loop is moving the position, the interrupt flag stays set and the next sleep
            // throws at once; join then waits for the loop to finish.
            mThread.interrupt();
            mThread.join();
         }
      }
      catch(Exception e)
      {
         Log.d("DPad", e.toString());
      }
   }

   // === Methods ===========================================================

   public void enable()
   {
      try
      {
         if(!mThread.isAlive())
         {
            // A Thread cannot be started twice, so a finished one is replaced before start.
            if(mThread.getState() == Thread.State.TERMINATED)
               mThread = new Thread(this);
            mThread.start();
         }
      }
      catch(Exception e)
      {
         Log.d("DPad", e.toString());
      }
   }

   // === Properties ========================================================

   @Override
   public GpsStatus getGpsStatus()
   {
      return null;
   }

   public Location getLastKnownLocation()
   {
      return mLocation;
   }

   public Location getLocation()
   {
      return mLocation;
   }

   public boolean hasSensor()
   {
      return true;
   }

   public void onOrientation(float[] orientation)
   {
      // Directions are refreshed only while the pad is pressed, so between presses mForward and
      // mRight keep their last values.
      if(mFingerDown)
      {
         Quaternion q = new Quaternion(orientation);
         q.inverse();

         // Calculate "forward" vector
         Vector forward = Quaternion.multiply(q, FORWARD);
         forward.normalise();

         Vector right = Quaternion.multiply(q, RIGHT);
         right.normalise();

         // Only the ground-plane x and z parts are kept, with forward.x and right.z negated. The y
         // part is dropped without renormalising, so a step shortens as the rotated axis tilts
         // away from the ground plane.
         mForward.x = -forward.x;
         mForward.z = forward.z;

         mRight.x = right.x;
         mRight.z = -right.z;
      }
   }

   public void onRotate(int oldWidth, int oldHeight, int newWidth,
         int newHeight, int rotation)
   {
      mTouchUtil.onRotation(newWidth, newHeight, rotation);
   }

   public boolean onTouch(View view, MotionEvent event)
   {
      boolean consumed = false;

      switch(event.getAction())
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mTouchUtil.onMotionEvent(event);
            // Once a press has started on the pad, moves anywhere on the screen keep steering
            // until ACTION_UP.
            if(mFingerDown || mDpadSprite.contains(event.getX(), event.getY()))
            {
               Vector pad = mDpadSprite.getPosition();
               Vector touch = new Vector(event.getX(), 0.0f, event.getY());

               // Normalising keeps only the direction. If the pad position is (90,402) and the
               // touch is at (90,302), the offset (0,0,-100) becomes (0,0,-1), so mDpad.z = -1 and
               // mDpad.x = 0.
               touch.subtract(pad);
               touch.normalise();

               mDpad.x = touch.x;
               mDpad.z = touch.z;

               mFingerDown = true;
               consumed = true;
            }
            break;

         case MotionEvent.ACTION_UP:
            if(mFingerDown)
            {
               mFingerDown = false;
               consumed = true;
            }
      }

      return consumed;
   }

   public boolean requiresOnOrientation()
   {
      return true;
   }

   public boolean requiresOnRotate()
   {
      return true;
   }

   // === Threaded Methods ==================================================

   /*
    * Moves the location along the pad direction while a finger is down.
    */

   public void run()
   {
      // The start position is read from mLocation each time the thread starts. Since mLocation
      // holds the last moved position, a restarted thread continues where the previous one
      // stopped. x is negated here and again when converting back, so the sign round-trips.
      double mercX = LocationUtility.convertLngWGS84ToMercator(mLocation
            .getLongitude());
      double mercZ = LocationUtility.convertLatWGS84ToMercator(mLocation
            .getLatitude());

      Vector position = new Vector((float) -mercX, 0.0f, (float) mercZ);
      Vector forward = new Vector();
      Vector right = new Vector();

      while(true)
      {
         if(mFingerDown)
         {
            forward.x = mForward.x;
            forward.z = mForward.z;

            right.x = mRight.x;
            right.z = mRight.z;

            forward.scale(mDpad.z);
            right.scale(mDpad.x);

            forward.add(right);

            position.add(forward);

            double longitude = LocationUtility
                  .convertMercatorXToWGS84(-position.x);
            double latitude = LocationUtility.convertMercatorZToWGS84(position.z);
            mLocation.setLatitude(latitude);
            mLocation.setLongitude(longitude);

            if(mListener != null)
            {
               // The listener receives the shared mLocation object itself, called on this
               // background thread.
               mListener.onLocationChanged(mLocation);
            }
         }

         try
         {
            Thread.sleep(20);
         }
         catch(InterruptedException e)
         {
            break;
         }
      }
   }

   public void setListener(LocationSensorListener newListener)
   {
      mListener = newListener;
   }
}
