/*
 * Abstract base for map object layers, holding the parent activity, the MapView and the map and
 * data spatial references set through setSR. Subclasses implement layer setup, scale-change and
 * tap handling, and closing.
 */
package com.lanlavo.chart;

import android.app.Activity;

import com.esri.android.map.MapView;
import com.esri.core.geometry.SpatialReference;

public abstract  class ObjectBaseLayer 
{
	SpatialReference mDataSR = null;
	SpatialReference mMapSR = null;
	Activity mParentAct;
	MapView mMapView;
	
	ObjectBaseLayer(Activity context, MapView map)
	{
		mParentAct = context;
		mMapView = map;
	}
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	
	public void setSR(SpatialReference mapSR, SpatialReference dataSR)
	{
		mMapSR = mapSR;
		mDataSR = dataSR;
	}
	public abstract void initLayer();
	public abstract void onScaleChange(double newScale);
	public abstract boolean onSingleTap(float x,float y,int type);
	public abstract void Close();
}
