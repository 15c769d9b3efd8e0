/*
 * Shows a landscape camera view in which other vessels, AIS targets, points of interest and
 * markers appear as labelled icons placed by their geographic positions. As the AREngine listener,
 * the activity supplies the renderer, textures, paints, sensors and one ARObj per nearby item,
 * which it keeps in three maps keyed by id. DataManager pushes object changes to objectUpdate and
 * periodic pulses to timerPulse. timerPulse refreshes distances, selects the objects within 25
 * degrees of the camera yaw and within range, and gathers those near the centre into
 * highlightedObjects under a shared lock. A tap in the centre band lists those objects, and
 * picking one opens the matching detail screen. Icon size, range, count and heading offset are
 * tuned with seek-bar dialogs; all but count are stored in the ARDefaultSettings preferences.
 */
package com.lanlavo.arvcop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lanlavo.activeCaptain.ActiveCaptainActivity;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.managers.VesselManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.Vessel;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.FilterManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.poiinfo.POIInfoView;
import com.lanlavo.poiinfo.POIMgr;
import com.lanlavo.rest.RestManager;
import com.lanlavo.userInfo.userInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import tsi.tarak.engine.AREngine;
import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.engine.surfaceview.GLCameraSurfaceView;
import tsi.tarak.object.hud.Polygon2D;
import tsi.tarak.object.hud.text.Text2D;
import tsi.tarak.sensor.DefaultLocationSensor;
import tsi.tarak.sensor.FilteredOrientationSensor;
import tsi.tarak.sensor.filter.LowPassFilter;
import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.orientation.OrientationSensor;
import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.texture.source.AssetTextureSource;

/**
 * The activity is its own listener for the engine, DataManager, raw sensor events and both
 * dialogs. The two onClick overloads tell the highlighted list and the filter dialog apart by
 * comparing the dialog argument with the stored instances.
 */
public class ARView extends Activity implements AREngine.Listener, DataManagerListener, SensorEventListener, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener
{
	/**
	 * These textures are null until onLoadResources creates them and registers them with the
	 * renderer. ARObj icons refer to them, so objects built or re-iconed before that point get a
	 * null icon.
	 */
	private ManagedTexture mOnlineUserTexture;
	private ManagedTexture mOfflineUserTexture;
	private ManagedTexture mPOITexture;
	/**
	 * Holds four textures, indexed by MarkerObject.getType() from 0 to 3 and filled by
	 * initializeActiveCaptain.
	 */
	private ManagedTexture[] mActiveCaptainTexture;
	private ManagedTexture mHydrantTexture;
	private ManagedTexture mRedBuoy;
	private ManagedTexture mGreenBuoy;
	private ManagedTexture mAISTexture;
	/**
	 * Label paints shared by every ARObj, built in onLoadResources: white 18 px and 12 px fill
	 * text, plus bold black 3 px stroke copies for outlines.
	 */
	private Paint titlePaint;
	private Paint strokePaint;
	private Paint subtitlePaint;
	private Paint subStrokePaint;
	/**
	 * Sized from the renderer width in onLoadObjects, so they are null before that callback.
	 */
	private Paint hudPaint;
	private Paint highlightPaint;
	private Text2D mHUDHeading;
	private Text2D mHUDOrientation;
	private Text2D highlightText;
	private Polygon2D highlightArea;
	private int highlightAreaWidth = 0;
	/**
	 * POIs are keyed by UUID and markers by marker id. userObjects holds both app vessels and AIS
	 * vessels by getID(), so an AIS id equal to a vessel id replaces that vessel's entry.
	 */
	private HashMap<UUID, ARObj> poiObjects;
	private HashMap<Integer, ARObj> userObjects;
	private HashMap<Integer, ARObj> activeCaptainMarkers;
	/**
	 * Keyed by ARObj title, so two centred objects with the same title collapse into one entry and
	 * the last one put wins. _lock guards this map between timerPulse and displayHighlightedList.
	 */
	private HashMap<Object, Object> highlightedObjects;
	private ARRenderer _renderer = null;
	
	/**
	 * Observer position used for every distance and bearing. Until hasLocation becomes true,
	 * distances are left at 0.
	 */
	private double mLatitude;
	private double mLongitude;
	private boolean hasLocation = false;
	/**
	 * Records which setting the open seek dialog edits. showSeekPopup sets exactly one of these
	 * flags, and the OK handler reads them.
	 */
	private boolean mChangingScale = false;
	private boolean mChangingRange = false; 
	private boolean mChangingCount = false;
	private boolean mChangingOffset = false;
	/**
	 * Distances come from Location.distanceBetween, so this range is compared in metres. The scale
	 * value mMaxDistance is replaced from preferences (default 250) in initialize.
	 */
	private float mVisibleDistance = 5000f;
	private float mHeadingOffset = 15f;
	private float mMaxDistance = 50f;
	/**
	 * A count of 25, the seek bar maximum, means no limit. It also selects the narrow highlight
	 * band and the tighter bearing limit. This value is not persisted.
	 */
	private int mCount = 25;
	
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	/**
	 * Half-width in degrees of the highlight cone used while mCount is at its maximum of 25.
	 */
	private final int _bearingLimit = 6;
	private final boolean _allowFiltering = true;
	/**
	 * The bar of the most recently opened popup, read back by that popup's OK handler.
	 */
	private SeekBar _seekBar = null;
	/**
	 * Kept so that the "Swap Axes" menu item can flip the same sensor the engine uses.
	 */
	private FilteredOrientationSensor _orientationSensor = null;
	/**
	 * Time in milliseconds of the last HUD orientation refresh, used by onSensorChanged to
	 * throttle updates.
	 */
	private long timer;
	
	protected AREngine mAREngine;
	
	boolean mUseRawValues = false;
	
	/**
	 * The renderer size saved by onLoadObjects, so timerPulse can rebuild the highlight box.
	 */
	int rendererWidth = 0;
	int rendererHeight = 0;
	
	/**
	 * Latest accelerometer and magnetic readings plus the rotation and orientation outputs,
	 * allocated in initialize. Each sensor event updates only its own array.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;

	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;
	/**
	 * Makes RestManager.updateNavAids run once per activity instance, from either
	 * orientationUpdate or timerPulse, whichever comes first.
	 */
	boolean _navAidsQueried = false;
	
	/**
	 * Returns the Location.distanceBetween array: [0] is the distance in metres, [1] the initial
	 * bearing and [2] the final bearing. Only [0] is read in this class.
	 */
	public float[] calcDistanceBetween(double strtLat, double strtLng, double endLat, double endLng)
	{
		float[] retVal = new float[3];
		Location.distanceBetween(strtLat, strtLng, endLat, endLng, retVal);
		return retVal;
	}
	
	AlertDialog acDlg = null;
	AlertDialog _highlightedListDialog = null;
	/**
	 * Parallel to the item labels of _highlightedListDialog, so the "which" index in onClick maps
	 * back to an ARObj.
	 */
	Object[] _dialogChoices = null;
	
	/**
	 * Each entry's index in types must match the switch cases in the multi-choice onClick. That
	 * handler writes every toggle straight back to FilterManager, so there is no OK step.
	 */
	private void displayAcMapOption(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
	    
		final CharSequence[] types;
		boolean[] vals;
		
		b.setTitle("Set Filters");
		b.setCancelable(true);
		
		types = new CharSequence[5];
		vals = new boolean[5];
		
		types[0] = "Marinas";
		types[1] = "Anchorages";
		types[2] = "Local Knowledge";
		types[3] = "Hazards";
		types[4] = "AIS A/B";
		
		
		vals[0] = FilterManager.Instance().is_activeCaptainMarinas();
		vals[1] = FilterManager.Instance().is_activeCaptainAnchorages();
		vals[2] = FilterManager.Instance().is_activeCaptainLocal();
		vals[3] = FilterManager.Instance().is_activeCaptainHazards();
		vals[4] = FilterManager.Instance().is_AIS_AB();
		
		b.setMultiChoiceItems(types, vals, this);
		
		acDlg = b.create();		
		acDlg.show();
	}
	
	/**
	 * Builds the dialog while holding _lock, so that timerPulse cannot clear highlightedObjects
	 * while it is being iterated. The counter i advances only for entries that have a source,
	 * which keeps _dialogChoices[k] aligned with the k-th label.
	 */
	public void displayHighlightedList()
	{
		if(highlightedObjects.size() != 0)
		{
			_lock.lock();
			AlertDialog.Builder b = new AlertDialog.Builder(mAREngine.getContext());
		    
			b.setTitle("Select object");
			b.setNegativeButton("Close", this);
			b.setCancelable(true);
			
			final CharSequence[] types = new CharSequence[highlightedObjects.size()];
			_dialogChoices = new Object[highlightedObjects.size()];
			
			int i = 0;
			
			for(final Object obj : highlightedObjects.values())
			{
				String t = "";
				try
				{
					ARObj ar = (ARObj)obj;
					Object src = ar.getSource();
					if(src != null)
					{
						// Matching is by exact class, not instanceof, so a subclass of these types
						// falls through with an empty label.
						if(src.getClass() == VesselDataObject.class)
						{
							VesselDataObject vsl = (VesselDataObject)src;
							if(vsl.isAB() == true)
								t = "AIS: " + vsl.getCallsign();
							else
							{
								t = "Vessel: " + vsl.getName();
								// Queried as the map's callout does on its tap, so that userInfoView
								// finds the vessel and its user when one is chosen.
								UserInfoManager.Instance().QueryUserInfo(vsl.getUserIDs().iterator().next());
								VesselInfoManager.Instance().QueryVesselInfo(vsl.getID());
							}
						}
						else if(src.getClass() == AisDataObject.class)
						{
							AisDataObject vsl = (AisDataObject)src;
							t = "AIS: " + vsl.get_mmsi().toString();
						}
						else if(src.getClass() == POIDataObject.class)
						{
							POIDataObject poi = (POIDataObject) src;
							t = "POI: " +  poi.getTitle();
						}
						else if(src.getClass() == MarkerObject.class)
						{
							MarkerObject marker = (MarkerObject) src;
							t = "Marker: " + marker.getName();
						}	
						types[i] = t;
						_dialogChoices[i] = obj;
						i++;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// This activity's onClick receives both the item choice and the Close button. Close
			// arrives as a negative "which", which the bounds check there rejects.
			b.setItems(types, this);
			_highlightedListDialog = b.create();
			_highlightedListDialog.show();
			_lock.unlock();
		}
	}
	
	/**
	 * Works out the device's natural orientation from the current rotation and configuration. For
	 * example, rotation 0 with a landscape configuration gives landscape. A phone shown in
	 * landscape reports rotation 90 with a landscape configuration, which gives portrait.
	 */
	public int getDeviceDefaultOrientation() {
		   
		   WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
		     
		   Configuration config = getResources().getConfiguration();
		     
		   int rotation = windowManager.getDefaultDisplay().getRotation();
		   
		   return ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
		          config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		          || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
		               config.orientation == Configuration.ORIENTATION_PORTRAIT)) ? 
		           Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		}
	
	/**
	 * Maps colour strings to buoy textures. "3", "3,4" and "3,4,3" give the red buoy; "hydrant"
	 * gives the hydrant; "2", "4", "4,3", "4,3,4", "6" and any other string give the green buoy. A
	 * null colour throws from compareTo.
	 */
	public ManagedTexture getTextureFromColour(String colour)
	{
		return colour.compareTo("2") == 0 ? mGreenBuoy : colour.compareTo("3") == 0 ? mRedBuoy : colour.compareTo("3,4") == 0? mRedBuoy : colour.compareTo("3,4,3") == 0? mRedBuoy : colour.compareTo("4") == 0 ? mGreenBuoy :colour.compareTo("4,3") == 0 ? mGreenBuoy :colour.compareTo("4,3,4") == 0 ? mGreenBuoy :colour.compareTo("6") == 0 ? mGreenBuoy : colour.compareTo("hydrant") == 0 ? mHydrantTexture : mGreenBuoy;
	}
	
	/**
	 * Runs its body once per instance because of _initialized, even though onStart calls it on
	 * every start. The maps are created before the engine exists. Settings are loaded before
	 * setLocation, and DataManager listeners are attached last.
	 */
	private void initialize()
	{
		if(!_initialized)
		{
			_initialized = true;
			userObjects = new HashMap<Integer, ARObj>();
			poiObjects = new HashMap<UUID, ARObj>();
			activeCaptainMarkers = new HashMap<Integer, ARObj>();
			highlightedObjects = new HashMap<Object, Object>();
			
			SharedPreferences prefs = getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);
			mMaxDistance = prefs.getFloat("scale",250);
			mVisibleDistance = prefs.getFloat("range",5000);	
			mHeadingOffset = prefs.getFloat("offset",15);	
			
			setLocation();
			
			mAREngine = new AREngine(ARView.this);
			mAREngine.Initialize(ARView.this);
			mAREngine.enableAutoRotation(false);
			setContentView(mAREngine);

			valuesAccelerometer = new float[3];
			valuesMagneticField = new float[3];

			matrixR = new float[9];
			matrixI = new float[9];
			matrixValues = new float[3];
			
			
			DataManager.Instance().attach(this, VesselDataObject.class);
			DataManager.Instance().attach(this, POIDataObject.class);
			DataManager.Instance().attach(this, DataManager.class);
			DataManager.Instance().attach(this, MarkerObject.class);
			DataManager.Instance().attach(this, DataManagerTimer.class);
		}
	}
	/**
	 * Registers four textures in slots 0 to 3 from ac_red, ac_green, ac_blue and ac_yellow. The
	 * caller passes the renderer during onLoadResources.
	 */
	private void initializeActiveCaptain(ARRenderer renderer)
	{
		 mActiveCaptainTexture = new ManagedTexture[4];
	     final AssetTextureSource marinaSource = 
	                new AssetTextureSource(ARView.this, "ac_red.png");
	     mActiveCaptainTexture[0] = new ManagedTexture(marinaSource);
	     renderer.addTexture(mActiveCaptainTexture[0]);
	     
		 final AssetTextureSource anchorageSource = 
	                new AssetTextureSource(ARView.this, "ac_green.png");
	     mActiveCaptainTexture[1] = new ManagedTexture(anchorageSource);
	     renderer.addTexture(mActiveCaptainTexture[1]);
	     
		 final AssetTextureSource localSource = 
	                new AssetTextureSource(ARView.this, "ac_blue.png");
	     mActiveCaptainTexture[2] = new ManagedTexture(localSource);
	     renderer.addTexture(mActiveCaptainTexture[2]);

		 final AssetTextureSource hazardSource = 
	                new AssetTextureSource(ARView.this, "ac_yellow.png");
	     mActiveCaptainTexture[3] = new ManagedTexture(hazardSource);
	     renderer.addTexture(mActiveCaptainTexture[3]);
	}

	/**
	 * Vessels are only updated here: a vessel id with no ARObj is ignored, while unknown POIs are
	 * created by onUpdatePOI. Entries whose user ids include this user are skipped, and other
	 * classes are ignored.
	 */
	@Override
	public void objectUpdate(ArrayList<Object> obj) {
		for(Object o : obj)
		{
			if(o.getClass() == VesselDataObject.class)
			{
				VesselDataObject v = (VesselDataObject)o;
				if(v.getUserIDs().contains(GlobalManager.Instance().GetID()) == false )
				{
					ARObj ar = userObjects.get(v.getID());
					if(ar != null)
					{
						updateARObj(ar,  v.getLatitude(), v.getLongitude(), 0);
						// The icon is refreshed on every update, so an online or offline change
						// shows without rebuilding the object.
						if(v.isAB() == false)
							ar.setIcon(v.getOnline() ? mOnlineUserTexture : mOfflineUserTexture);
						else
							ar.setIcon(mAISTexture);
					}
				}
			}
			else if(o.getClass() == POIDataObject.class)
			{
				POIDataObject p = (POIDataObject)o;
				onUpdatePOI(p);
			}
		}
	}

	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	

	/**
	 * Opens a detail activity chosen by the source's exact class. Class-A/B vessels and AIS
	 * objects send their MMSI as USERID. App vessels send their first user id and vessel id.
	 * Markers send AC_ID. Any exception is printed and the tap is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try
		{
			if(dialog == _highlightedListDialog)
			{
				if(which > _dialogChoices.length-1 || which < 0)
					return;
				ARObj selectedItem= (ARObj)_dialogChoices[which];
					
				Object src = selectedItem.getSource();
				if(src.getClass() == VesselDataObject.class)
				{
					VesselDataObject vsl = (VesselDataObject)src;
					if(vsl.isAB())
					{
						Intent intent = new Intent(ARView.this, userInfoView.class);
						Bundle b = new Bundle();
						int id = vsl.get_mmsi();
						b.putInt("USERID", id);
						intent.putExtras(b);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(ARView.this, userInfoView.class);
						Bundle b = new Bundle();
						int id = vsl.getID();
						b.putInt("USERID", vsl.getUserIDs().iterator().next());
						b.putInt("VESSELID", id);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
				else if(src.getClass() == AisDataObject.class)
				{
					AisDataObject vsl = (AisDataObject)src;
					Intent intent = new Intent(ARView.this, userInfoView.class);
					Bundle b = new Bundle();
					int id = vsl.get_mmsi();
					b.putInt("USERID", id);
					intent.putExtras(b);
					startActivity(intent);
				}
				else if(src.getClass() == POIDataObject.class)
				{
					Intent intent = new Intent(ARView.this, POIInfoView.class);
					Bundle b = new Bundle();
					POIDataObject poi = (POIDataObject) src;
					// UUID does not fit in a single Bundle value, so it is sent as two longs and
					// can be rebuilt from MSB and LSB.
					b.putLong("LSB", poi.getObjectUUID().getLeastSignificantBits());
					b.putLong("MSB", poi.getObjectUUID().getMostSignificantBits());
					intent.putExtras(b);
					startActivity(intent);
				}
				else if(src.getClass() == MarkerObject.class)
				{
					Intent intent = new Intent(ARView.this, ActiveCaptainActivity.class);
					Bundle b = new Bundle();
					MarkerObject marker = (MarkerObject) src;
					b.putInt("AC_ID", marker.getId());
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The index order matches the types array built in displayAcMapOption. Clicks from any other
	 * dialog are ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int index, boolean isChecked) {
		if(acDlg != null)
		{
			if(dialog == acDlg)
			{
				switch(index)
				{
				case 0:
					FilterManager.Instance().set_activeCaptainMarinas(isChecked);
					break;
				case 1:
					FilterManager.Instance().set_activeCaptainAnchorages(isChecked);
					break;
				case 2:
					FilterManager.Instance().set_activeCaptainLocal(isChecked);
					break;
				case 3:
					FilterManager.Instance().set_activeCaptainHazards(isChecked);
					break;
				case 4:
					FilterManager.Instance().set_AIS_AB(isChecked);
					break;
				}
			}
		}
	}
	
	/**
	 * The engine is not built here; initialize in onStart creates it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Landscape only, without a title bar.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		
		
	}
	/**
	 * These titles must match the string literals tested in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Range +/-");
		menu.add("Icon size +/-");
		menu.add("Count +/-");
		
		return true;
	}
	

	@Override
	public void onLoadComplete() {

	}

	@Override
	public LocationSensor onLoadLocationSensor() {
		return new DefaultLocationSensor(mAREngine.getContext());
	}

	/**
	 * Called with a sized renderer. It builds the HUD heading, the optional highlight box and one
	 * ARObj per vessel, AIS target, POI and marker within 10 km of the observer. Each source is
	 * loaded in its own try block, so a failure in one still lets the later ones load.
	 */
	@Override
	public void onLoadObjects(ARRenderer renderer) {
		Integer x = renderer.getWidth(); 
		rendererWidth = x;
		
		Integer y = renderer.getHeight();
		rendererHeight = y;
		
		// Text size is width/16. For example, a width of 1280 gives 80, and 1280 is above 800, so
		// the stroke width is 4.
		hudPaint = new Paint();
		if(x > 0)
			hudPaint.setTextSize(x/16);
		else
			hudPaint.setTextSize(50);
		hudPaint.setAntiAlias(true);
		hudPaint.setColor(Color.RED);
		hudPaint.setTypeface(Typeface.DEFAULT_BOLD);
		hudPaint.setStyle (Paint.Style.FILL_AND_STROKE); 
		
		if(x > 800)
			hudPaint.setStrokeWidth(4.0f);
		else if(x > 480)
			hudPaint.setStrokeWidth(2.0f);
		else
			hudPaint.setStrokeWidth(1.0f);

		// Text size is width/64, so a width of 1280 gives 20.
		highlightPaint =  new Paint();
		if(x > 0)
			highlightPaint.setTextSize(x/64);
		else
			highlightPaint.setTextSize(18);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.RED);
		highlightPaint.setStyle (Paint.Style.FILL_AND_STROKE); 
		highlightPaint.setStrokeWidth(1.0f);
		
		mHUDOrientation = null;

		try
		{
			// Centred near the top at half the text height plus 10. It shows the width until the
			// first timerPulse replaces the text with the yaw.
			mHUDHeading = new Text2D(hudPaint, x/2, hudPaint.getTextSize()/2+10);
			mHUDHeading.setAlignment(Text2D.ALIGN_CENTER);
			mHUDHeading.setText(x.toString());
			renderer.addObject(mHUDHeading);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The box is only drawn on renderers at least 480 wide. Otherwise both fields are null,
		// and timerPulse and onResume check for that.
		if(x >= 480)
		{
			try
			{
				// Corners run top-left, top-right, bottom-right, bottom-left. The box is a fifth
				// of the width, centred, and spans from h/7 to h-h/7. For 1280x720, x runs from
				// 512 to 768 and y from 102 to 618.
				float[] pts = new float[8];
				pts[0] = x/2 - x/10;
				pts[1] = y/7;
				pts[2] = x/10 + x/2;
				pts[3] = y/7;
				pts[4] = x/10 + x/2;
				pts[5] = y - y/7 ;
				pts[6] = x/2 - x/10;
				pts[7] = y - y/7 ;
				
				highlightArea = new Polygon2D(pts);
				highlightArea.setColor(1.0f, 0.0f, 0.0f, 0.5f);
				highlightArea.setLineWidth(2.0f);
				highlightArea.requiresOnDrawHUD();
				renderer.addObject(highlightArea);
				highlightText = new Text2D(highlightPaint, x/2, y - y/7 - 5 - highlightPaint.getTextSize()/2);
				highlightText.setAlignment(Text2D.ALIGN_CENTER);
				highlightText.setText("Click here for details");
				renderer.addObject(highlightText);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			highlightArea = null;
			highlightText = null;
		}
		
		try
		{
			ArrayList<BaseObject> userList = VesselManager.Instance().GetObjects();
			
			int userID = GlobalManager.Instance().GetID();
			if(userList != null)
			{
			
				for(Object v : userList)
				{
					// Each managed Vessel is converted through its JSON. Entries are skipped if
					// they belong to this user, have id 0, have no name or lie beyond 10 km. With
					// no location every distance is 0, so nothing is cut.
					VesselDataObject user = new VesselDataObject(((Vessel)v).GetJSON());
					if(user.getUserIDs().contains(userID) == false )
					{
						if(user.getID() != 0)
						{
							if(user.getName() != null)
							{
								float dist = 0.0f;
								if(hasLocation == true)
								{
									float[] results = calcDistanceBetween( user.getLatitude(), user.getLongitude(), mLatitude, mLongitude);
									dist = results[0];
								}
								if(dist > 10000)
									continue;
								
								ARObj arObj;
								
								if(user.isAB() == false )
									arObj = new ARObj(user.getOnline() ? mOnlineUserTexture : mOfflineUserTexture, user.getName(), dist, user.getLatitude(), user.getLongitude(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
								else
									arObj = new ARObj(mAISTexture, user.get_mmsi().toString(), dist, user.getLatitude(), user.getLongitude(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
								arObj.addObject(renderer);
								arObj.setSource(user);
								userObjects.put(user.getID(), arObj);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// AIS vessels go into the same userObjects map, labelled with their id.
			HashMap<Integer, Object> vesselList = DataManager.Instance().getAisVessels();
			if(vesselList != null)
			{
				for(Object v : vesselList.values())
				{
					VesselDataObject vv = (VesselDataObject)v;
					float dist = 0.0f;
					if(hasLocation == true)
					{
						float[] results = calcDistanceBetween( vv.getLatitude(), vv.getLongitude(), mLatitude, mLongitude);
						dist = results[0];
					}
					if(dist > 10000)
						continue;
					Integer id = vv.getID();
					ARObj arObj = new ARObj(mAISTexture, id.toString(), dist, vv.getLatitude(), vv.getLongitude(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
					arObj.addObject(renderer);
					arObj.setSource(vv);
					userObjects.put(vv.getID(), arObj);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			List<POIDataObject> poiList = POIMgr.Instance(null).getPOIlist();
			if(poiList != null)
			{
				Log.d("POI", "POI count: " + poiList.size());
				for(POIDataObject poi : poiList)
				{
					float dist = 0.0f;
					if(hasLocation == true)
					{
						float[] results = calcDistanceBetween( poi.getLatitude(), poi.getLongitude(), mLatitude, mLongitude);
						dist = results[0];
					}
					if(dist > 10000)
						continue;
					
					ManagedTexture selTex = mPOITexture;
					
					// Entries flagged dontSave take a buoy texture from their colour string; all
					// others use the POI icon.
					if(poi.dontSave())
						selTex = getTextureFromColour(poi.getColour());
					
					ARObj arObj = new ARObj(selTex, poi.getTitle(), dist, poi.getLatitude(), poi.getLongitude(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
					arObj.addObject(renderer);
					arObj.setSource(poi);
					poiObjects.put(poi.getObjectUUID(), arObj);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Reloads the marker set around the GlobalManager position from the local database. It
			// replaces DataManager's markers with that list before reading them back through
			// getMarkers.
			ACDataSource ds = new ACDataSource(getApplicationContext());
			ds.open();
			ArrayList<MarkerObject> list = ds.getMarkersInRangeCount(GlobalManager.Instance().GetLat(),GlobalManager.Instance().GetLon(),0.1);
			ds.close();
			
			DataManager.Instance().deleteObjects(MarkerObject.class);
			if(list != null)
			{
				for(MarkerObject obj : list)
					DataManager.Instance().insertObject(obj);
			}				
			HashMap<Integer, Object> markerList = DataManager.Instance().getMarkers();
			if(markerList != null)
			{
				
				List<Object> vals = new ArrayList<Object>(markerList.values());
				
				// Sorts nearest first, recomputing both distances on every comparison. Without a
				// location every distance is 0, and Collections.sort is stable, so the map order
				// is kept.
				Collections.sort(vals, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						MarkerObject p1 = (MarkerObject)lhs;
						MarkerObject p2 = (MarkerObject)rhs;
						float distance1;
						if(hasLocation == true)
						{
							float dist[] = calcDistanceBetween( p1.getLat(), p1.getLon(),  mLatitude, mLongitude);
							distance1 = dist[0];
						}
						else
						{
							distance1 = 0.0f;
						}			
						
						float distance2;
						if(hasLocation == true)
						{
							float dist[] = calcDistanceBetween( p2.getLat(), p2.getLon(),  mLatitude, mLongitude);
							distance2 = dist[0];
						}
						else
						{
							distance2 = 0.0f;
						}			
						return distance1 < distance2 ? -1 : distance1 == distance2 ? 0: 1;
					}
				});
					
				int counter = 0;
				for(Object m : vals)
				{
					// The check comes before the increment, so counters 0 to 50 pass and at most
					// 51 markers are examined. Markers skipped for being beyond 10 km still count.
					if(counter > 50){
						break ;
						}
					counter++;
					MarkerObject marker = (MarkerObject)m;
					float dist = 0;
					if(hasLocation == true)
					{
						float[] results = calcDistanceBetween( marker.getLat(), marker.getLon(), mLatitude, mLongitude);
						dist = results[0];
					}
					if(dist > 10000)
						continue;
					
					// getType() indexes the four marker textures, so any type outside 0 to 3
					// throws here, and the catch ends the marker loop.
					ManagedTexture selTex = mActiveCaptainTexture[marker.getType()];
					
					ARObj arObj = new ARObj(selTex, marker.getName(), dist, marker.getLat(), marker.getLon(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
					arObj.addObject(renderer);
					arObj.setSource(marker);
					activeCaptainMarkers.put(marker.getId(), arObj);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public OrientationSensor onLoadOrientationSensor() {
		// The sensor is smoothed by a low-pass filter. Its axes are swapped on devices whose
		// natural orientation is landscape.
		_orientationSensor  = new FilteredOrientationSensor(mAREngine.getContext(), new LowPassFilter(0.15f, 0.05f));
		if(getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			_orientationSensor.swapAxes();
		}
		return _orientationSensor;
	}

	@Override
	public ARRenderer onLoadRenderer() {

		final float fov = GLCameraSurfaceView.getHorizontalFieldOfView();
		
		_renderer = new ARRenderer(ARView.this, fov);
		
		return _renderer;
	}

	/**
	 * Textures are registered first, then the paints. The derived paints copy titlePaint and then
	 * override only their size, colour, typeface, style and stroke.
	 */
	@Override
	public void onLoadResources(ARRenderer renderer) {
		
		final AssetTextureSource onlineUserSource = 
                new AssetTextureSource(ARView.this, "user_online.png");
		mOnlineUserTexture = new ManagedTexture(onlineUserSource);
		renderer.addTexture(mOnlineUserTexture);
		
		final AssetTextureSource offlineUserSource = 
                new AssetTextureSource(ARView.this, "user_offline.png");
		mOfflineUserTexture = new ManagedTexture(offlineUserSource);
		renderer.addTexture(mOfflineUserTexture);
		
		final AssetTextureSource poiSource = 
                new AssetTextureSource(ARView.this, "poi_ar.png");
		mPOITexture = new ManagedTexture(poiSource);
		renderer.addTexture(mPOITexture);
		
		final AssetTextureSource redSource = 
                new AssetTextureSource(ARView.this, "buoy_nun.png");
		mRedBuoy = new ManagedTexture(redSource);
		renderer.addTexture(mRedBuoy);
		
		final AssetTextureSource greenSource = 
                new AssetTextureSource(ARView.this, "buoy_can.png");
		mGreenBuoy = new ManagedTexture(greenSource);
		renderer.addTexture(mGreenBuoy);
		
		final AssetTextureSource aisSource = 
                new AssetTextureSource(ARView.this, "ais_active.png");
		mAISTexture = new ManagedTexture(aisSource);
		renderer.addTexture(mAISTexture);
		
		final AssetTextureSource hydrantSource = 
                new AssetTextureSource(ARView.this, "hydrant.png");
		mHydrantTexture = new ManagedTexture(hydrantSource);
		renderer.addTexture(mHydrantTexture);
		
		initializeActiveCaptain(renderer);
		
		titlePaint = new Paint();
		titlePaint.setTextSize(18);
		titlePaint.setAntiAlias(true);
		titlePaint.setARGB(255, 255, 255, 255);
		
		subtitlePaint = new Paint(titlePaint);
		subtitlePaint.setTextSize(12);
		
		strokePaint = new Paint(titlePaint);
		strokePaint.setARGB(255, 0, 0, 0);
		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3.0f);
		
		subStrokePaint = new Paint(strokePaint);
		subStrokePaint.setTextSize(12);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	
	
	
	/**
	 * Chooses the action by the item's title. Types 0 to 3 select the scale, range, count and
	 * offset branches of showSeekPopup.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		CharSequence title = item.getTitle();
		if(title=="Icon size +/-")
		{
			showSeekPopup("Icon size (small <--> large)",0);
		} else if(title=="Range +/-")
		{
			showSeekPopup("Range (near <--> far)",1);
		} else if(title=="Count +/-")
		{
			showSeekPopup("Count (less <--> more)",2);
		} else if(title=="Filter")
		{
			displayAcMapOption();
		}
		else if(title=="Swap Axes")
		{
			_orientationSensor.swapAxes();
		}
		else if(title=="Use raw values")
		{
			mUseRawValues = !mUseRawValues;
			
			final ARRenderer rend = mAREngine.getRenderer();
			// The toggled flag is passed to the renderer's camera each time, so the camera follows
			// mUseRawValues.
			rend.getCamera().setRaw(mUseRawValues);
		}
		else if(title=="Set heading offset")
		{
			showSeekPopup("Offset (-15 <--> 15)",3);
		}
		
		return true;
	}

	@Override
	protected void onPause()
	{
		// The engine is paused and the screen may sleep again before super.onPause.
		mAREngine.onPause();
		mAREngine.setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Each map is reloaded into the renderer in its own try block, so a failure in one map
		// does not stop the others. The highlight label is also reset before super.onResume.
		mAREngine.onResume();
		mAREngine.setKeepScreenOn(true);
		
		try
		{
			if(userObjects != null)
			{
				if(userObjects.size() > 0)
				{
					for(ARObj o : userObjects.values())
					{
						o.reload(mAREngine.getRenderer());
					}
				}
			}
		}
		catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
		try
		{
			if(poiObjects != null)
			{
				if(poiObjects.size() > 0)
				{
					for(ARObj o : poiObjects.values())
					{
						o.reload(mAREngine.getRenderer());
					}
				}
			}
		}
		catch(Exception ex){
			
			ex.printStackTrace();
			
		}		
		
		try
		{
			if(activeCaptainMarkers != null)
			{
				if(activeCaptainMarkers.size() > 0)
				{
					for(ARObj o : activeCaptainMarkers.values())
					{
						o.reload(mAREngine.getRenderer());
					}
				}
			}
		}
		catch(Exception ex){
			
			ex.printStackTrace();
			
		}		
		try
		{
			if(highlightText != null)
				highlightText.setText("Click here for details");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		super.onResume();
	}
		
	/**
	 * Whichever sensor event arrives after the throttle window updates its array. Events inside
	 * the window are dropped, so the other reading can be up to one event older.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Orientation readout on the HUD, refreshed at most every 100 ms
		if(mHUDOrientation != null)
		{
			long currentTime = System.currentTimeMillis();
			if(currentTime - timer >= 100)
			{
				timer = currentTime;
		
				switch(event.sensor.getType())
				{
					case Sensor.TYPE_ACCELEROMETER:
						for(int i =0; i < 3; i++){
							valuesAccelerometer[i] = event.values[i];
						}
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						for(int i =0; i < 3; i++){
							valuesMagneticField[i] = event.values[i];
						}
						break;
				}
		
				boolean success = SensorManager.getRotationMatrix(
						matrixR,
						matrixI,
						valuesAccelerometer,
						valuesMagneticField);
		
				if(success){
					SensorManager.getOrientation(matrixR, matrixValues);
		
					if(mHUDOrientation != null)
					{
						double azimuth = Math.toDegrees(matrixValues[0]);
						double pitch = Math.toDegrees(matrixValues[1]);
						double roll = Math.toDegrees(matrixValues[2]);
						// (360+x)%360 maps each angle into 0 to 360. For example, an azimuth of
						// -30 shows as 330.
						mHUDOrientation.setText(String.format("Azimuth: %.2f, Pitch: %.2f, Roll: %.2f",(360+azimuth)%360, (360+pitch)%360,(360+roll)%360));
					}
				}
			}
		}
	}
	
	/**
	 * Set by initialize so that later onStart calls do not rebuild the engine or the maps.
	 */
	private boolean _initialized = false;
	@Override
	protected void onStart()
	{
		super.onStart();
		
		initialize();
	}
	
	/**
	 * A tap whose x falls inside the centre band opens the highlighted list, unless that list is
	 * already showing. The band is width/10 either side of centre when mCount is 25 or more, and
	 * width/3 otherwise. For a width of 1280 that gives 512 to 768, or 214 to 1066.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Float x = event.getX();
		
		Integer w = mAREngine.getRenderer().getWidth();
		Integer w1 = w/2 - w/(mCount >=25?10:3);
		Integer w2 = w/2 + w/(mCount >=25?10:3);
		if(x > w1 && x < w2)
		{
			if(_highlightedListDialog == null || !_highlightedListDialog.isShowing())
			{
				displayHighlightedList();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Updates a known POI in place. Otherwise it builds a new ARObj with a buoy texture when the
	 * colour is non-empty or the POI is flagged dontSave. Unlike onLoadObjects, no 10 km cutoff
	 * applies to these new POIs.
	 */
	private void onUpdatePOI(POIDataObject tbl)
	{
		ARObj obj = poiObjects.get(tbl.getObjectUUID());
		if(obj != null)
		{
			updateARObj(obj, tbl.getLatitude(), tbl.getLongitude(), 0);
		}
		else
		{
			ManagedTexture selTex = mPOITexture;
			
			if(!"".equals(tbl.getColour()) || tbl.dontSave())
			{
				selTex = getTextureFromColour(tbl.getColour());
			}
			
			float dist = 0.0f;
			if(hasLocation == true)
			{
				float[] results = calcDistanceBetween( tbl.getLatitude(), tbl.getLongitude(), mLatitude, mLongitude);
				dist = results[0];
			}
			ARObj arObj = new ARObj(selTex, tbl.getTitle(), dist, tbl.getLatitude(), tbl.getLongitude(), 0, titlePaint, subtitlePaint, strokePaint, subStrokePaint);
			arObj.addObject(_renderer);
			arObj.setSource(tbl);
			poiObjects.put(tbl.getObjectUUID(), arObj);
		}
	}
	/**
	 * Refreshes every distance from the GlobalManager position and requests nav aids the first
	 * time only.
	 */
	@Override
	public void orientationUpdate() {
		
		final double lat = GlobalManager.Instance().GetLat();
		final double lon = GlobalManager.Instance().GetLon();
		if(_navAidsQueried == false)
			RestManager.Instance().updateNavAids(lat, lon, 0);
		_navAidsQueried = true;
		updateLocation(lat,lon,1);

	}
	
	/**
	 * Copies the global position and marks the location as known, so later distance calculations
	 * use it.
	 */
	public void setLocation(){
		
		
		mLatitude = GlobalManager.Instance().GetLat();
		mLongitude = GlobalManager.Instance().GetLon();

		hasLocation = true;

	}
	/**
	 * Reloads the saved settings first, so the bar starts from the stored value rather than from
	 * an unsaved one. Ranges: scale 0 to 500 (inverted), range 0 to 10000 m, count 0 to 25, and
	 * offset 0 to 30 with 15 in the middle.
	 */
	private void showSeekPopup(String title, int type)
	{
		
		SharedPreferences prefs = getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);
		mMaxDistance = prefs.getFloat("scale",250);
		mVisibleDistance = prefs.getFloat("range",5000);	
		mHeadingOffset = prefs.getFloat("offset",15);	
		
		AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
		
		
		SeekBar seek = new SeekBar(this);
		_seekBar = seek;
		seek.setMinimumWidth(200);
		if(type == 0){
			mChangingScale = true;
			mChangingRange = false;
			mChangingCount = false;
			mChangingOffset = false;
			seek.setMax(500);
			// The scale bar is inverted. mMaxDistance 250 shows as progress 275, and a larger
			// progress means smaller icons.
			seek.setProgress(525 - (int) mMaxDistance);
		}
		else if(type == 1)
		{
			mChangingScale = false;
			mChangingRange = true;
			mChangingCount = false;
			mChangingOffset = false;
			seek.setMax(10000);
			seek.setProgress((int) mVisibleDistance);
		}
		else if(type == 2)
		{
			mChangingScale = false;
			mChangingRange = false;
			mChangingCount = true;
			mChangingOffset = false;
			seek.setMax(25);
			seek.setProgress(mCount);
		}
		else if(type == 3)
		{
			mChangingScale = false;
			mChangingRange = false;
			mChangingCount = false;
			mChangingOffset = true;
			seek.setMax(30);
			seek.setProgress((int) mHeadingOffset);
		}
		popDialog.setTitle(title);

		popDialog.setView(seek);
		
		popDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Only the flagged setting is applied. For example, a scale progress of 275 stores
		    	// 500-275+25 = 250. Cancel leaves the flags set, but the next popup resets all
		    	// four.
		    	if(mChangingScale){
		    		mMaxDistance = 500 - _seekBar.getProgress() + 25;
		    		mChangingScale = false;
					SharedPreferences prefs = getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();
					e.putFloat("scale",mMaxDistance);
					e.apply();
		    	} else if(mChangingRange)
				{
					mVisibleDistance = _seekBar.getProgress();
					mChangingRange = false;
					SharedPreferences prefs = getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();
					e.putFloat("range",mVisibleDistance);
					e.apply();
				} else if(mChangingCount)
				{
					// Count is kept only in memory, so a new activity instance starts again at 25.
					mCount = _seekBar.getProgress();
					mChangingCount = false;
				} else if(mChangingOffset)
				{
					mHeadingOffset = _seekBar.getProgress();
					mChangingOffset = false;
					SharedPreferences prefs = getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = prefs.edit();
					e.putFloat("offset",mHeadingOffset);
					e.apply();
					Toast.makeText(ARView.this, "Offset: " + mHeadingOffset, Toast.LENGTH_LONG).show();
				}
		            	            
		        dialog.dismiss();
		    	
		        }
		});		
		
		popDialog.setNegativeButton("Cancel",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		            }
		        });
		
		popDialog.create();
		// Builder.show() creates and displays its own dialog, and the OK handler reads the bar
		// through _seekBar.
		popDialog.show();
		
		
	}
	/**
	 * On each DataManager pulse this refreshes the position, the magnetic declination and the HUD
	 * heading. It then sorts the objects into visible, highlighted and hidden sets, limits the
	 * visible ones to mCount and reshapes the highlight box. The work runs only once the engine
	 * exists.
	 */
	@Override
	public void timerPulse(int pulseCounter) {
		if(mAREngine != null)
		{

			// In demo mode the engine is forced to the global position, and distances are
			// refreshed the same way as in orientationUpdate.
			if(DataManager.Instance().demoMode())
			{
				double lat = GlobalManager.Instance().GetLat();
				double lon = GlobalManager.Instance().GetLon();
				mAREngine.forceLocation(lat, lon);
				if(_navAidsQueried == false)
					RestManager.Instance().updateNavAids(lat, lon, 0);
				_navAidsQueried = true;
				updateLocation(lat,lon,1);
			}
			else
			{
				mAREngine.forceLocation(0.0, 0.0);
			}
			// Sets the chart range to 10000, the same figure as the cutoff used in onLoadObjects.
			GlobalManager.Instance().SetChartRange(10000);
			try
			{
				final ARRenderer rend = mAREngine.getRenderer();
				
				if(rend != null)
				{
					ArrayList<ARObj> visibleObjects = new ArrayList<ARObj>();
					ArrayList<ARObj> hiddenObjects = new ArrayList<ARObj>();
					
					// The declination is computed at the observer position, at altitude 0, for the
					// current time.
					GeomagneticField geoField = new GeomagneticField(
							(float) mLatitude,
							(float) mLongitude, 0.0f,
							System.currentTimeMillis());
					rend.getCamera().setMagneticVariation(geoField.getDeclination());
				
					// The camera yaw, in degrees, is the reference for every bearing comparison
					// below and is shown rounded on the HUD.
					Double y = (double)rend.getCamera().getYaw();
					mHUDHeading.setText(String.format("%.0f", y));
					
					// The lock is held while highlightedObjects is rebuilt, so
					// displayHighlightedList never reads a half-built map.
					_lock.lock();
					highlightedObjects.clear();
					for(ARObj val : userObjects.values())
					{
						Double degrees = 0.0;
						// The bearing is normalised into 0 to 360 and then turned into the shorter
						// angle to the yaw. For example, a bearing of -100 becomes 260; against a
						// yaw of 10 the raw difference of 250 becomes 110. Likewise, a bearing of
						// 350 against a yaw of 5 gives 15.
						Double b =  val.getBearingFromPoint(mLatitude, mLongitude);
						degrees = b < 0 ? (360 + b) : b;
						double diff = Math.abs(degrees-y);
						if(diff > 180)
							diff = 360 - diff;
						
					
						// An object is visible when it lies within 25 degrees of the yaw and
						// between 10 m and mVisibleDistance away. It is highlighted when it is
						// also within 6 degrees (or within 25 when mCount is below 25) and its
						// getVisible() is true.
						if((diff < 25 && (val.getDistance() > 10 && val.getDistance() < mVisibleDistance)))
						{
							visibleObjects.add(val);
							if(diff < (mCount >= 25 ? _bearingLimit : 25) && val.getVisible() == true)
							{
								val.setHighlighted(false);
								highlightedObjects.put(val.getTitle(), val);
							}
							else
							{
								val.setHighlighted(false);
							}
						}
						else
						{
							hiddenObjects.add(val);
						}
					}
		
					// POIs follow the same bearing and distance rules as vessels.
					for(ARObj val : poiObjects.values())
					{
						Double degrees = 0.0;
						Double b =  val.getBearingFromPoint(mLatitude, mLongitude);
						degrees = b < 0 ? (360 + b) : b;
						double diff = Math.abs(degrees-y);
						if(diff > 180)
							diff = 360 - diff;
						
					
						if((diff < 25 && ((val.getDistance() > 10)) && val.getDistance() < mVisibleDistance))
						{
							visibleObjects.add(val);
							if(diff < (mCount >= 25 ? _bearingLimit : 25) && val.getVisible() == true)
							{
								val.setHighlighted(false);
								highlightedObjects.put(val.getTitle(), val);
							}
							else
							{
								val.setHighlighted(false);
							}
						}
						else
						{
							hiddenObjects.add(val);
						}
					}
					
					// Markers follow the same bearing and distance rules again.
					for(ARObj val : activeCaptainMarkers.values())
					{
						Double degrees = 0.0;
						Double b =  val.getBearingFromPoint(mLatitude, mLongitude);
						degrees = b < 0 ? (360 + b) : b;
						double diff = Math.abs(degrees-y);
						if(diff > 180)
							diff = 360 - diff;
						
					
						if((diff < 25 && (val.getDistance() > 10 && val.getDistance() < mVisibleDistance)))
						{
							visibleObjects.add(val);
							if(diff < (mCount >= 25 ? _bearingLimit : 25) && val.getVisible() == true)
							{
								val.setHighlighted(false);
								highlightedObjects.put(val.getTitle(), val);
							}
							else
							{
								val.setHighlighted(false);
							}
						}
						else
						{
							hiddenObjects.add(val);
						}
					}
					if(visibleObjects.size() > 0)
					{
						// Sorted nearest first, so that a count limit keeps the closest objects.
						Collections.sort(visibleObjects, new Comparator() {
							@Override
							public int compare(Object lhs, Object rhs) {
								ARObj p1 = (ARObj)lhs;
								ARObj p2 = (ARObj)rhs;
								return p1.getDistance() < p2.getDistance() ? -1 : p1.getDistance() == p2.getDistance() ? 0 : 1;
							}
						});
						// With an mCount below 25, only the first mCount entries stay in view. For
						// example, a count of 5 keeps indices 0 to 4, and a count of 0 hides every
						// visible object.
						for(int i = 0; i < visibleObjects.size(); i++)
						{
							if(i > (mCount - 1) && mCount < 25)
									visibleObjects.get(i).setInView(false);
							else
							{
								visibleObjects.get(i).setInView(true);
							}
						}
						// highlightAreaWidth records the current box shape, 0 for narrow and 1 for
						// wide. The box is moved only when the mode changes, and only if
						// onLoadObjects drew one. The initial value of 0 matches the narrow box
						// drawn there.
						if (mCount >= 25 && highlightAreaWidth != 0 && highlightArea != null)
						{
							highlightAreaWidth = 0;
							
							Integer x = rendererWidth;
							Integer y1 = rendererHeight;
							
							int centerX = x/2;
							float[] pts = new float[8];
							pts[0] = centerX - x/10;
							pts[1] = y1/7;
							pts[2] = x/10 + centerX;
							pts[3] = y1/7;
							pts[4] = x/10 + centerX;
							pts[5] = y1 - y1/7;
							pts[6] = centerX - x/10;
							pts[7] = y1 - y1/7 ;
				
							highlightArea.movePts(pts);
							highlightArea.setColor(1.0f, 0.0f, 0.0f, 0.5f);
							highlightArea.setLineWidth(2.0f);
							
						}	
						else if(mCount < 25 && highlightAreaWidth != 1 && highlightArea != null)
						{
							highlightAreaWidth = 1;
							
							Integer x = rendererWidth;
							Integer y1 = rendererHeight;
							
							int centerX = x/2;
							float[] pts = new float[8];
							pts[0] = centerX - x/2 + 15;
							pts[1] = y1/7;
							pts[2] = x/2 + centerX - 15;
							pts[3] = y1/7;
							pts[4] = x/2 + centerX - 15;
							pts[5] = y1 - y1/7;
							pts[6] = centerX - x/2 + 15;
							pts[7] = y1 - y1/7 ;
				
							highlightArea.movePts(pts);
							highlightArea.setColor(1.0f, 0.0f, 0.0f, 0.5f);
							highlightArea.setLineWidth(2.0f);
						}					
					}
					// Objects outside the cone or the range are taken out of view on every pulse.
					if(hiddenObjects.size() > 0)
					{
						for(int i = 0; i < hiddenObjects.size(); i++)
							hiddenObjects.get(i).setInView(false);
					}
					_lock.unlock();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Converts radians into whole degrees from 0 to 359, truncating the fraction. For example,
	 * -π/2 gives -90, which becomes 270, and 2π gives 0.
	 */
	Integer toDegrees(double val)
	{
		Integer retVal = 0;
		double d = val;
		d = (d/ (float) Math.PI) * 180;
		if(d < 0)
		{
			d = d + 360;
		}
		try
		{
			retVal = (int) (d >= 360 ? d-360 :d);
		}
		catch(Exception e){}
		return retVal;
	}
	/**
	 * Moves the object and recomputes its distance from the observer, or sets 0 while no location
	 * is known.
	 */
	private void updateARObj(ARObj obj, double latitude, double longitude, float altitude)
	{
		obj.setLocation(latitude, longitude, altitude);
		if(hasLocation == true)
		{
			float[] results = calcDistanceBetween( latitude, longitude, mLatitude, mLongitude);
			obj.setDistance(results[0]);
		}
		else
		{
			obj.setDistance(0);
		}
	}
	
	/**
	 * Stores the new observer position. It recomputes every object's distance in all three maps
	 * and pushes the current scale and range settings, so slider changes take effect on the next
	 * location update.
	 */
	private void updateLocation(double latitude, double longitude, double altitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
		hasLocation = true;
		for(ARObj val : userObjects.values())
		{
			float[] results = calcDistanceBetween(mLatitude, mLongitude,val.getLatitude(), val.getLongitude());
			val.setDistance(results[0]);
			val.setMaxDistance(mMaxDistance);
			val.setVisibleDistance(mVisibleDistance);
		}
		for(ARObj val : poiObjects.values())
		{
			float[] results = calcDistanceBetween(mLatitude, mLongitude,val.getLatitude(), val.getLongitude());
			val.setDistance(results[0]);
			val.setMaxDistance(mMaxDistance);
			val.setVisibleDistance(mVisibleDistance);
		}
		for(ARObj val : activeCaptainMarkers.values())
		{
			float[] results = calcDistanceBetween(mLatitude, mLongitude,val.getLatitude(), val.getLongitude());
			val.setDistance(results[0]);
			val.setMaxDistance(mMaxDistance);
			val.setVisibleDistance(mVisibleDistance);
		}
	}
}
