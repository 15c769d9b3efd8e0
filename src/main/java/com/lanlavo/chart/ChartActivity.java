/*
 * Shows a disclaimer screen first, and only on acceptance loads the chart layout, attaches the map
 * and starts the REST, location and screen-monitoring singletons. GPS updates from the shared
 * locationUpdater are registered in onResume and removed in onPause, unless UIManager asks to keep
 * the chart running. Results from child activities are routed by request code: mission layer
 * refresh, POI layer refresh, or handing a camera image URI to SelectImagesView. The options menu
 * switches once to a corn variant when DataManager reports a corn user, from whichever of menu
 * creation, user interaction or resume sees that first.
 */
package com.lanlavo.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.runtime.ArcGISRuntime;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.images.SelectImagesView;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.StatusListener;
import com.lanlavo.smartchart.POILayerMgr;
import com.lanlavo.smartchart.R;
import com.lanlavo.smartchart.ScreenManager;
import com.lanlavo.smartchart.locationUpdater;

import net.sqlcipher.database.SQLiteDatabase;

public class ChartActivity extends Activity implements View.OnClickListener, StatusListener
{
	/**
	 * Static, so the news dialog appears at most once per process across activity instances; it is
	 * reset only by the exit confirmation in onBackPressed.
	 */
	static boolean _newsPageShown = false;
	MapView _mapView;
	UIManager _uiManager = null;
	ArcGISTiledMapServiceLayer tileLayer= null;
	Menu _menu = null;
	private locationUpdater _locUpdater = null;
	/**
	 * Becomes true once the corn menu has been inflated, so the swap in onCreateOptionsMenu,
	 * onUserInteraction and onResume happens a single time.
	 */
	private boolean _cornMenuShown = false;
	

	/**
	 * Posts the dialog through runOnUiThread so callers on any thread can use it; the Close button
	 * only dismisses it.
	 */
	protected void alertbox(String title, final String mymessage)
	{
		final ChartActivity activity = ChartActivity.this;
		runOnUiThread(new Runnable() 
		{
			public void run()
			{
				new AlertDialog.Builder(activity).setMessage(mymessage).setTitle(title).setCancelable(true)
			.setNeutralButton("Close",
			      new DialogInterface.OnClickListener()
				  {
			          public void onClick(DialogInterface dialog, int whichButton){}
			      }).show();
			}
		  }
		);
	}
	
	
	/**
	 * Creates and attaches the UIManager on first use, then returns the same instance on later
	 * calls.
	 */
	private UIManager Manager()
	{
		if (_uiManager == null)
		{
			_uiManager = new UIManager();
			_uiManager.attachToActivity(this);
		}
		return _uiManager;
	}
	
	/**
	 * Unlike the private overload, this always replaces the field with a new UIManager attached to
	 * the given activity.
	 */
	public UIManager Manager(Activity act) 
	{
		_uiManager = new UIManager();
		_uiManager.attachToActivity(act);
		return _uiManager;
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 carries the disclaimer answer in the boolean extra "Accepted"; codes 3, 4
		// and 1 are handled below, and 2 is ignored.
		if (requestCode == 0)
		{
			boolean acceptedVal = data.getBooleanExtra("Accepted",false);
			if (acceptedVal)
			{
				Manager().setDisclaimerAccepted(true);
				if (!_newsPageShown)
				{
					_newsPageShown = true;
					Manager().displayNewsDlg();
				}
				// This repeats the accept setup from onClick, but without loading the layout, so
				// _mapView must already be assigned for setKeepScreenOn to work.
				RestManager.Instance().attach(this);
				RestManager.Instance().setContext(getApplicationContext());
				RestAISiManager.Instance().setContext(getApplicationContext());
				
				GlobalManager.Instance();
				_locUpdater = locationUpdater.Instance();
				_mapView.setKeepScreenOn(true);
				ScreenManager.Instance().attach(this);
			}
			else
			{
				Manager().setDisclaimerAccepted(false);
				finish();
			}
		}
		else if (requestCode == 3)
		{
			try {
				// Failures are printed and swallowed, so a failed mission refresh does not abort
				// result handling.
				MapManager.Instance().updateMissionLayer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (requestCode == 2)
		{
		}
		else if (requestCode == 4)
		{
			// POIInfoView closed: the POI layer re-reads the POI it showed (edited or deleted)
			((POILayerMgr) MapManager.Instance().getObjectLayer("POI")).updateLayer();
		}
		else if ( requestCode==1 ) 
		{	
			// The picture URI comes from UIManager, not from the result intent; it is passed on as
			// a string extra.
			if ( resultCode == Activity.RESULT_OK ) 
			{
				try {
					Uri selectedImage = Manager().cameraImageUri();
					try
					{
						Intent intent = new Intent(ChartActivity.this, SelectImagesView.class);
				        // Pass in the uri of the picture we just added
					    intent.putExtra("IMAGEURI", selectedImage.toString());
					    startActivity(intent);
					}
					catch(Exception e)
					{
						Log.e("Camera",e.toString());
					}

				} catch (Exception e) {
					Log.e("Camera",e.toString());
				}
			}
		}
	}
	
	
	
	@Override
	public void onBackPressed() 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    final ChartActivity activity = ChartActivity.this;
	    
	    // The dialog cannot be cancelled, so the user must pick Yes or No. Yes stops DataManager,
	    // drops the UIManager, resets the news flag so the next launch shows news again, clears
	    // MapManager and finishes.
	    builder.setMessage("Are you sure you want to exit?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	           {
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                    DataManager.Instance().stop();
	                    Manager(activity);
	                    _uiManager = null;
	                   _newsPageShown = false;
	                   MapManager.Instance().clearEverything();
	            	   activity.finish();
	           		}
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() 
	           {
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.disclaimer_accept)
		{
		    // The chart layout replaces the disclaimer here, so the MapView exists only after this
		    // line and findViewById and attachMap must follow it.
		    setContentView(R.layout.activity_chart);  // Set the layout you want to use
		    _mapView = (MapView) findViewById(R.id.chart_map);
		   MapManager.Instance().attachMap(_mapView,this);
		   Manager().setDisclaimerAccepted(true);
		   if (!_newsPageShown)
			{
				_newsPageShown = true;
				Manager().displayNewsDlg();
			}
		   RestManager.Instance().attach(this);
		   RestManager.Instance().setContext(getApplicationContext());
		   RestAISiManager.Instance().setContext(getApplicationContext());
		   GlobalManager.Instance();
		   _locUpdater = locationUpdater.Instance();
		   _mapView.setKeepScreenOn(true);
		   ScreenManager.Instance().attach(this);
		}
		else
		if (v.getId() == R.id.disclaimer_close)
		{
			Manager().setDisclaimerAccepted(false);
			finish();
		}
		else
			Manager().onClick(v);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Orientation is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");
		
	    final WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
	    // FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window as ACTION_OUTSIDE.
	    lp.flags |= (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | 
	        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    getWindow().setAttributes(lp);
	    
	    // The disclaimer layout is shown first, and its two buttons route back into onClick.
	    setContentView(R.layout.activity_disclaimer);  // Set the layout you want to use
	    Button btn = (Button) findViewById(R.id.disclaimer_accept);
		btn.setOnClickListener(this);
		Button btn1 = (Button)  findViewById(R.id.disclaimer_close);
		btn1.setOnClickListener(this);
		// Setting the context also loads the stored settings, which must happen before onPause
		// calls saveSettings.
		SettingsManager.Instance().setContext(this.getApplicationContext());
		
		Manager();
		
		
		
		// SQLCipher's native libraries must be loaded before any encrypted database is opened.
		SQLiteDatabase.loadLibs(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		_menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Once the flag is set, any later call to this method inflates the standard menu.
		if (DataManager.Instance().isCornUser() && !_cornMenuShown)
		{
			_cornMenuShown = true;
			inflater.inflate(R.menu.activity_chart_actions_corn, menu);
		}
		else
			inflater.inflate(R.menu.activity_chart_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// UIManager handles the item, and the framework's default result is returned.
		Manager().onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
		
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// When dontPauseChart is true, GPS updates keep running in the background; settings are
		// saved and the screen monitor paused either way.
		if (!Manager().dontPauseChart())
		{
			_locUpdater = locationUpdater.Instance();
		    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    locationManager.removeUpdates(_locUpdater);
		}
		SettingsManager.Instance().saveSettings();
		ScreenManager.Instance().pauseMonitor();
	}
	
	
	@Override
	public void onUserInteraction() 
	{
		ScreenManager.Instance().screenTouched();
		// Covers a user who becomes a corn user after the menu was built, replacing the existing
		// menu in place.
		if (DataManager.Instance().isCornUser() && !_cornMenuShown && _menu != null)
		{
			_cornMenuShown = true;
			_menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_chart_actions_corn, _menu);
			super.onCreateOptionsMenu(_menu);
		}
		super.onUserInteraction();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		_locUpdater = locationUpdater.Instance();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every GPS fix the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locUpdater);
        Manager().resetChartFlag();
        if (DataManager.Instance().isCornUser() && !_cornMenuShown && _menu != null)
		{
			_cornMenuShown = true;
			_menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_chart_actions_corn, _menu);
			super.onCreateOptionsMenu(_menu);
		}
        ScreenManager.Instance().resumeMonitor();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	/**
	 * Progress reports from RestManager are received here but ignored.
	 */
	@Override
	public void onStatusUpdate(float percentage, String statusText, String fileName)
	{
		
	}
}
