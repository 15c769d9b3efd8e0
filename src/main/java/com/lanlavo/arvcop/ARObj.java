/*
 * ARObj wraps a Billboard icon at a latitude, longitude and altitude, keeping its own copy of the
 * coordinates, a distance and an in-view flag, and deriving the icon's visibility from them. The
 * constructor builds the icon at a fixed 4 by 4 size with distance limits of 500 and 5, then calls
 * setDistance to set the first visibility. addObject hands the icon to an ARRenderer. Visibility
 * is recomputed only inside setDistance, so setInView and setVisibleDistance take effect on the
 * next setDistance call.
 */
package com.lanlavo.arvcop;

import android.graphics.Paint;
import android.location.Location;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.texture.ManagedTexture;

class ARObj {

	final int width = 4, height = 4;

	double distance;

    private double latitude;
	private double longitude;

	final float maxDistance = 500;
    final float minDistance = 5.0f;

    float visibleDistance = 5000.0f;
	private final Billboard icon;

	private String _titleText;

	private Object sourceObject;
	boolean isInView = true;

	public ARObj(ManagedTexture image, String aTitle, double dist, double lat,
			double longit, float alt, Paint textPaint,
			Paint textPaintSubtitle, Paint textStroke, Paint textStrokeSub) {

		_titleText = "";
		distance = 0;
        latitude = lat;
        longitude = longit;
        sourceObject = null;

        icon = new Billboard(image, lat, longit, alt, width, height,
                maxDistance, minDistance);
		icon.requiresOnDrawWorld();
		icon.requiresOnLoad();

		// Setup Text Title
		_titleText = aTitle;

		// This must run after the icon exists, because it calls setVisible on it.
		setDistance(dist);
	}

	public void addObject(ARRenderer arRend) {

		arRend.addObject(icon);
	}

	public double getBearingFromPoint(double latitude, double longitude) {

		double bearing = 0.0d;
		try {
			Location point1 = new Location("obj point");
			point1.setLatitude(this.latitude);
			point1.setLongitude(this.longitude);

			Location point2 = new Location("camera point");
			point2.setLatitude(latitude);
			point2.setLongitude(longitude);

			// Location.bearingTo gives degrees east of true north from the camera to the object;
			// any exception falls back to 0.
			bearing = point2.bearingTo(point1);
		} catch (Exception e) {
			e.printStackTrace();
			bearing = 0.0;
		}

		return bearing;
	}

	public double getDistance() {
		return distance;
	}

    public double getLatitude() {
        return latitude;
    }

	public double getLongitude() {
		return longitude;
	}

	public Object getSource() {
		return sourceObject;
	}

	public String getTitle() {
		return _titleText;
	}

	public boolean getVisible() {
		return icon.isVisible();
	}

	public boolean IsInView() {
		return isInView;
	}

	public void reload(ARRenderer renderer) {
	}

	public void setDistance(double dist) {

		distance = dist;

		// With visibleDistance 5000, a distance of 4000 is shown, while 6000 or 8 is hidden, since
		// anything under 10 is hidden.
		if ((dist > visibleDistance) || (isInView == false)) {
			setVisible(false);
		} else {
			if (dist < 10) {
				setVisible(false);
			} else {
				setVisible(true);
			}
		}
	}

	public void setHighlighted(boolean val) {
	}

	public void setIcon(ManagedTexture image) {
		if (icon.getTexture() != image)
			icon.setTexture(image);
	}

	public void setInView(boolean inView) {
		isInView = inView;
	}

	public void setLocation(double lat, double longit, float alt) {
		latitude = lat;
		longitude = longit;
		icon.setLocation(lat, longit, alt);
	}

	public void setMaxDistance(float fDistance) {
		// The Billboard reads this in onCamera to pull farther objects back to this distance.
		icon.mMaximumDistance = fDistance;
	}

	public void setSource(Object oSourceObj) {
		sourceObject = oSourceObj;
	}

	private void setVisible(boolean vis) {
		if (icon.isVisible() != vis)
			icon.setVisible(vis);
	}

	public void setVisibleDistance(float visDistance) {
		this.visibleDistance = visDistance;
	}

}
