/*
 * Draws missions on the map as lines and anchor markers in two graphics layers, and polls the
 * server for mission data. initLayer subscribes to DataManager for mission objects, the manager
 * itself and timer pulses. timerPulse then asks RestManager for old missions once and for current
 * ones after that. Each non-archived mission passed to objectUpdate prompts the user, and Yes
 * marks it visible and draws it. updateLayer clears both layers and redraws every visible mission
 * held by DataManager.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.MissionDataObject;
import com.lanlavo.data_old.MissionDataObject.MissionMarker;
import com.lanlavo.data_old.MissionDataObject.MissionPoly;
import com.lanlavo.rest.RestManager;

import java.util.ArrayList;
import java.util.List;

public class MissionLayerMgr extends ObjectBaseLayer implements OnClickListener, DataManagerListener, DialogInterface.OnClickListener
{
	
	GraphicsLayer _missionLayer = null;
	GraphicsLayer _missionMarkerLayer = null;
	SpatialReference mGraphLyrSR = null;
	SimpleLineSymbol _lineSymbol = null;
	PictureMarkerSymbol _defaultMarker = null;

	boolean _oldMissionsQueried = false;
	
	/**
	 * The renderers give each layer a default look, a 25-wide green line for the poly layer and
	 * the anchor picture for the marker layer; both layers are added to the map here, before
	 * initLayer runs.
	 */
	public MissionLayerMgr(Activity parentAct, MapView map, DisplayMetrics metrics)
	{
		super(parentAct, map);
		_lineSymbol = new SimpleLineSymbol(Color.GREEN,25);
		_defaultMarker = new PictureMarkerSymbol(parentAct.getResources().getDrawable(R.drawable.esri_anchor));

		_missionLayer = new GraphicsLayer();
		_missionMarkerLayer = new GraphicsLayer();

		_missionLayer.setRenderer(new SimpleRenderer(_lineSymbol));
		_missionMarkerLayer.setRenderer(new SimpleRenderer(_defaultMarker));

		mMapView.addLayer(_missionLayer);
		mMapView.addLayer(_missionMarkerLayer);
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, so only Yes or No closes it; an
	 * exception thrown while drawing after Yes is printed and swallowed.
	 */
	private void askUserPermission(final MissionDataObject mission)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentAct);
		builder.setMessage("Would you like to display mission (" + mission.getName() + ") now?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   try
		        	   {
		        		   displayMission(mission);
		        	   }
		        	   catch (Exception e)
		        	   {
		        		   e.printStackTrace();
		        	   }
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

	public void clearLayer()
	{
		if (_missionLayer != null)
			_missionLayer.removeAll();
		
		if (_missionMarkerLayer != null)
			_missionMarkerLayer.removeAll();
	}
	
	@Override
	public void Close()
	{
		// Stops the mission updates and timer pulses that initLayer subscribed to.
		DataManager.Instance().detach(this);
		_missionLayer.removeAll();
		_missionMarkerLayer.removeAll();
		
		mMapView.removeLayer( _missionLayer);
		mMapView.removeLayer( _missionMarkerLayer);
		
		_missionLayer.recycle();
		_missionMarkerLayer.recycle();
	}
	
	/**
	 * Marking the mission visible makes later updateLayer calls keep drawing it; its polys and
	 * markers are drawn on the UI thread without clearing graphics already on the layers.
	 */
	private void displayMission(final MissionDataObject mission)
	{
		mParentAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			    mission.setVisible(true);

			    
				ArrayList<MissionPoly> polys = mission.getPolys();
				if (polys != null)
				{
					for (MissionPoly p : polys)
					{
						p.draw(mMapView, _missionLayer);
					}
				}
				ArrayList<MissionMarker> markers = mission.getMarkers();
				if (markers != null)
				{
					for (MissionMarker m : markers)
					{
						m.draw(mMapView, _missionMarkerLayer, mParentAct);
					}
				}
				
			}
		});

	}
	
	@Override
	public void hide()
	{
		if (_missionLayer != null)
			_missionLayer.setVisible(false);
		
		if (_missionMarkerLayer != null)
			_missionMarkerLayer.setVisible(false);
	}

	@Override
	public void initLayer()
	{
		_missionLayer.removeAll();
		_missionMarkerLayer.removeAll();
		
		// MissionDataObject updates reach objectUpdate and DataManagerTimer pulses reach
		// timerPulse.
		DataManager.Instance().attach(this,MissionDataObject.class);
		DataManager.Instance().attach(this,DataManager.class);
		DataManager.Instance().attach(this,DataManagerTimer.class);
	}
	
	@Override
	public boolean isVisible()
	{
		boolean val = false;

		if (_missionLayer != null)
			val = _missionLayer.isVisible();
		
		// When both layers exist, the marker layer's state alone decides the result.
		if (_missionMarkerLayer != null)
			val = _missionMarkerLayer.isVisible();
		
		return val;
	}
	
	@Override
	public void objectUpdate(ArrayList<Object> obj)
	{
		for (Object o : obj)
		{
    		// Exact class comparison, so subclasses of MissionDataObject and all other object
    		// types are skipped.
    		if (o.getClass() == MissionDataObject.class)
    		{
   				final MissionDataObject msn = (MissionDataObject)o;
   				
   				// Results arrive on RestManager's parsing thread; the dialog is built on the UI thread.
   				if (msn.isArchived() == false)
   					mParentAct.runOnUiThread(new Runnable(){
   						public void run() {
   							askUserPermission(msn);
   						}});
    		}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onScaleChange(double scale)
	{
	}

	@Override
	public boolean onSingleTap(float x, float y, int tol)
	{
		return false;
	}

	@Override
	public void orientationUpdate()
	{
	}
	
	private void queryForOldMissions()
	{
		RestManager.Instance().updateOldMissions(GlobalManager.Instance().GetID(),1);
	}

	@Override
	public void show()
	{
		if (_missionLayer != null)
			_missionLayer.setVisible(true);
		
		if (_missionMarkerLayer != null)
			_missionMarkerLayer.setVisible(true);
	}
	
	@Override
	public void timerPulse(int pulseCounter)
	{
		// Runs on every tenth pulse (0, 10, 20, ...) and only once GlobalManager reports an ID
		// above 0. Example: with ID 5, pulse 10 sends the one-time old-mission query with 1 as its
		// second argument, and pulse 20 and later call updateMissions.
		if (pulseCounter % 10 == 0)
		{
			if (GlobalManager.Instance().GetID() > 0)
			{
				if (_oldMissionsQueried == false)
				{
					queryForOldMissions();
					// Set right after the request is sent, not when it answers, so the old-mission
					// query goes out once per instance whatever its outcome.
					_oldMissionsQueried = true;
				}
				else
				{
					RestManager.Instance().updateMissions(GlobalManager.Instance().GetID());
				}
			}
		}
	}

	public void updateLayer()
	{
		mParentAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clearing first keeps a redraw from stacking duplicate graphics; missions not
				// marked visible are left off.
				clearLayer();
				
				List<Object> missions = DataManager.Instance().getMissions();
				for (Object msn : missions)
				{
					// The cast is unchecked, so a non-mission entry in the list would throw
					// ClassCastException on the UI thread.
					MissionDataObject mission = (MissionDataObject)msn;
					
					if (mission.getVisible())
					{
						ArrayList<MissionPoly> polys = mission.getPolys();
						if (polys != null)
						{
							for (MissionPoly p : polys)
							{
								p.draw(mMapView, _missionLayer);
							}
						}
						ArrayList<MissionMarker> markers = mission.getMarkers();
						if (markers != null)
						{
							for (MissionMarker m : markers)
							{
								m.draw(mMapView, _missionMarkerLayer, mParentAct);
							}
						}
					}
				}
			}
		});
	}
}
