package tsi.tarak.util;

import android.location.Location;

import tsi.tarak.terrain.ITerrain;

/**
 * Maps WGS84 degrees to spherical Mercator metres and to GL units relative to an origin; GL x is
 * negated Mercator x, GL z is Mercator northing.
 */
public class LocationUtility {
	
	/**
	 * Converts WGS84 latitude to Mercator Z
	 */
	public static double convertLatWGS84ToMercator(double latWGS84) {

		latWGS84 = Math.toRadians(latWGS84);

        double fsin = Math.sin(latWGS84);
        // Equals R*ln(tan(pi/4 + lat/2)); at ±90 degrees the log diverges.
        double latMerc = (HALF_EARTH_RADIUS * Math.log((1.0 + fsin) / (1.0 - fsin)));

        return latMerc;
	}
	
	/**
	 * Converts WGS84 longitude to Mercator X
	 */
	public static double convertLngWGS84ToMercator(double longWGS84) {
		
        longWGS84 = Math.toRadians(longWGS84);

        // X == LONGITUDE
        double x = EARTH_RADIUS * longWGS84;
            
        return x;
	}
	
	/**
	 * Converts a Mercator to WGS84 Lat / Lng
	 */
	public static Coordinate convertMercatorToWGS84(double x, double y) {
		
		double dlong_merc      = (((x) / EARTH_RADIUS));
		// Inverse of the latitude formula; y=0 gives pi/2 - 2*atan(1) = 0.
		double dlat_merc_pi_2 = (Math.PI/2.0) - 2.0 * Math.atan( Math.exp(-1.0 * (y) / EARTH_RADIUS));
		
		Coordinate coord = new Coordinate();
		coord.type = Coordinate.TYPE_WGS84;
		// Longitude goes into x and latitude into z; y is left at 0.
		coord.x = Math.toDegrees(dlong_merc);
		coord.z = Math.toDegrees(dlat_merc_pi_2);
		
		return coord;
	}
	
	/**
	 * Converts a Mercator coordinate to WGS84 Longitude
	 */
	public static double convertMercatorXToWGS84(double x) {

		double dlong_merc      = (((x) / EARTH_RADIUS));
		
		return Math.toDegrees(dlong_merc);
	}
	
	/**
	 * Converts a Mercator coordinate to WGS84 Latitude
	 */
	public static double convertMercatorZToWGS84(double y) {

		double dlat_merc_pi_2 = (Math.PI/2.0) - 2.0 * Math.atan( Math.exp(-1.0 * (y) / EARTH_RADIUS));
		
		return Math.toDegrees(dlat_merc_pi_2);
	}

	/**
	 * Converts a WGS84 lat / lng into Mercator X and Z
	 */
	public static Coordinate convertWGS84ToMercator(double latWGS84, double longWGS84) {
		
		latWGS84 = Math.toRadians(latWGS84);
        longWGS84 = Math.toRadians(longWGS84);

        // X == LONGITUDE
        double x = EARTH_RADIUS * longWGS84;

        // Y == LATITUDE
        double fsin = Math.sin(latWGS84);
        double y = (HALF_EARTH_RADIUS * Math.log((1.0 + fsin) / (1.0 - fsin)));
            
        Coordinate coord = new Coordinate();
		coord.type = Coordinate.TYPE_MERCATOR;
		coord.x = x;
		coord.z = y;
        
        return coord;
	}
	
	protected double mLatOrigin;
	protected double mLongOrigin;
	
	protected double mMercXOrigin;
	protected double mMercZOrigin;
	
	static final double EARTH_RADIUS = 6378137.0;
	/**
	 * Must stay exactly half of EARTH_RADIUS.
	 */
	static final double HALF_EARTH_RADIUS = 3189068.5;
	/**
	 * One mile in metres.
	 */
	static final float MAX_DISTANCE = 1609.344f;

	protected boolean mHasOrigin = false;
	protected ITerrain mTerrain;
	
	public float getHeight(double lat, double lng) {
		// Without terrain every height is 0.
		if(mTerrain != null)
			return mTerrain.getHeight(lat, lng);
		else
			return 0;
	}
	
	public float getHeight(float x, float z) {		
		if(mTerrain != null) {
			// GL positions go back to lat/lng because the terrain is queried in WGS84.
			double lng = GLToLng(x);
			double lat = GLToLat(z);
			return mTerrain.getHeight(lat, lng);
		}
		else
			
			return 0;
	}
	
	/**
	 * Converts an OpenGL Z coordinate into a WGS84 latitude
	 */
	public double GLToLat(float z) {
		// z is not negated, unlike x, mirroring LatToGL and LngToGL.
		return convertMercatorZToWGS84(z + mMercZOrigin);
	}

	/**
	 * Converts an OpenGL X, Z into a LatLng.
	 */
	public Coordinate GLToLatLng(float x, float z) {
		return convertMercatorToWGS84(-x + mMercXOrigin, z + mMercZOrigin);
	}

	/**
	 * Converts an OpenGL X coordinate into a WGS84 longitude
	 */
	public double GLToLng(float x) {
		return convertMercatorXToWGS84(-x + mMercXOrigin);
	}
	
	/**
	 * Determines if the internal 'accurate' flag has been set
	 */
	public boolean hasOrigin() {
		return mHasOrigin;
	}
	
	/**
	 * Determines if WGS84 coordinates are within the maximum distance from the origin to be considered 'accurate'
	 */
	public boolean isAccurate(double lat, double lng) {
		if(mHasOrigin) {
	        float[] distance = new float[1];
	        Location.distanceBetween(mLatOrigin, mLongOrigin, lat, lng, distance);
	        // A failed check clears mHasOrigin, so later checks return false until setOrigin runs
	        // again.
	        mHasOrigin = (distance[0] <= MAX_DISTANCE);
	        return mHasOrigin;
		}
		else
			return false;
	}

	
	/**
	 * Determines if Mercator coordinates are within the maximum distance from the origin to be considered 'accurate'
	 */
	public boolean isAccurate(float x, float z) {
		
		if(mHasOrigin) {
	    	// Compares against the Mercator origin, so x and z here are Mercator metres, not GL
	    	// offsets.
	    	float distance = (float)Math.sqrt(((x - mMercXOrigin) * (x - mMercXOrigin)  + (z - mMercZOrigin) * (z - mMercZOrigin)));
	        mHasOrigin = (distance <= MAX_DISTANCE);
	        return mHasOrigin;
		}

		return false;
	}
	
	public Vector LatLngToGL(double lat, double lng) {
		Coordinate coord = convertWGS84ToMercator(lat, lng);

		// Height is always 0 here; use getHeight for terrain elevation.
		return new Vector((float)-(coord.x - mMercXOrigin), 0f, (float)(coord.z - mMercZOrigin));
	}
	
	public float LatToGL(double lat) {
		double z = convertLatWGS84ToMercator(lat);
		return (float)(z - mMercZOrigin);
	}

	public float LngToGL(double lng) {
		double x = convertLngWGS84ToMercator(lng);
		return (float)-(x - mMercXOrigin);
	}

	/**
	 * Configures origin for converting
	 */
	public void setOrigin(double lat, double lng) {
		mLatOrigin = lat;
		mLongOrigin = lng;
		
		// Until this runs the origins are 0 and GL offsets equal raw Mercator values.
		mMercXOrigin = convertLngWGS84ToMercator(lng);
        mMercZOrigin = convertLatWGS84ToMercator(lat);
        
        mHasOrigin = true;
	}

	/**
	 * Configures the terrain object to be used for calculating heights
	 */
	public void setTerrain(ITerrain terrain) {
		mTerrain = terrain;
	}

}
