package com.lanlavo.smartchart;

import android.app.Activity;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.SpatialReference;

// Base class for map layers that display data objects
public abstract class ObjectBaseLayer
{
	Activity mParentAct;
	/**
	 * Shared layer for show(), hide() and isVisible(). It is never assigned here. When it is null,
	 * those methods do nothing and report not visible.
	 */
	GraphicsLayer mGraphicsLayer;
	MapView mMapView;

	SpatialReference mDataSR = null;
	SpatialReference mMapSR = null;

	ObjectBaseLayer(Activity context, MapView map)
	{
		super();
		mParentAct = context;
		mMapView = map;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * This method should take any necessary action to prepare this layer to be
	 * rid of this layer.
	 */
	public abstract void Close();

	/**
	 * Hides the layer
	 */
	public void hide()
	{
		if (mGraphicsLayer != null)
		{
			mGraphicsLayer.setVisible(false);
		}
	}

	/**
	 * Prepares the layer for use.
	 */
	public abstract void initLayer();

	public boolean isVisible()
	{
		return (mGraphicsLayer != null) ? mGraphicsLayer.isVisible() : false;
	}

	public abstract void onScaleChange(double scale);

	public abstract boolean onSingleTap(float x, float y, int tol);

	/**
	 * These are only stored for subclasses. Nothing here projects between the two references.
	 */
	public void setSR(SpatialReference mapSR, SpatialReference dataSR)
	{
		mMapSR = mapSR;
		mDataSR = dataSR;
	}

	public void show()
	{
		if (mGraphicsLayer != null)
		{
			mGraphicsLayer.setVisible(true);
		}
	}
}
