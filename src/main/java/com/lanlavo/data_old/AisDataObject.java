/*
 * AIS variant of the older vessel data object that adds identity, dimension, voyage and
 * position-device fields with plain getters and setters. It overrides updateFromJSON to fill both
 * these and inherited fields from JSON. Only keys present in the JSON are copied, so repeated
 * calls merge partial updates into the existing state.
 */
package com.lanlavo.data_old;

import com.lanlavo.data.managers.GlobalManager;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AisDataObject extends VesselDataObject 
{
	protected int     _IMOnumber;

	protected int     _dimA;
	protected int     _dimB;
	protected int     _dimC;
	protected int     _dimD;
	protected int     _positionDevice;

	protected String  _eta;
	protected float   _draught;
	protected String  _destination;


	public AisDataObject(int id, String callsign, String classification,String fullName)
	{
		super(id, callsign, classification, fullName);
	}

	public AisDataObject(JSONObject json)
	{
		super(json);
	}


	public String get_destination()
	{
		return _destination;
	}

	public int get_dimA()
	{
		return _dimA;
	}
	public int get_dimB()
	{
		return _dimB;
	}
	public int get_dimC()
	{
		return _dimC;
	}
	public int get_dimD()
	{
		return _dimD;
	}

	public float get_draught()
	{
		return _draught;
	}

	public String get_eta()
	{
		return _eta;
	}

	public int get_IMOnumber()
	{
		return _IMOnumber;
	}


	public int get_positionDevice()
	{
		return _positionDevice;
	}

	public void set_destination(String destination) {
		this._destination = destination;
	}

	public void set_dimA(int dimA) {
		this._dimA = dimA;
	}

	public void set_dimB(int dimB) {
		this._dimB = dimB;
	}

	public void set_dimC(int dimC) {
		this._dimC = dimC;
	}

	public void set_dimD(int dimD) {
		this._dimD = dimD;
	}


	public void set_draught(float draught) {
		this._draught = draught;
	}

	public void set_eta(String eta) {
		this._eta = eta;
	}

	public void set_IMOnumber(int IMOnumber) {
		this._IMOnumber = IMOnumber;
	}

	public void set_positionDevice(int positionDevice) {
		this._positionDevice = positionDevice;
	}

	/**
	 * Each key is checked with has before it is read, so absent keys leave earlier values
	 * untouched. A value of the wrong type throws JSONException, which skips every key after it in
	 * this order.
	 */
	@Override
	public void updateFromJSON(JSONObject json) 
	{
		try 
		{
			if(json.has("MMSI"))
			{
				this._mmsi = json.getInt("MMSI");
				// The MMSI also becomes the object's ID, replacing any ID set before.
				this._id =  this._mmsi;
			}

			if(json.has("IMOnumber"))
				this._IMOnumber = json.getInt("IMOnumber");

			if(json.has("CallSign")) 
				this._callsign = json.getString("CallSign");

			if(json.has("Name")) 
				this._name = json.getString("Name");

			if(json.has("DimA"))
				this._dimA = json.getInt("DimA");
			if(json.has("DimB"))
				this._dimB = json.getInt("DimB");
			if(json.has("DimC"))
				this._dimC = json.getInt("DimC");	
			if(json.has("DimD"))
				this._dimD = json.getInt("DimD");
			if(json.has("PositionDevice"))
				this._positionDevice = json.getInt("PositionDevice");

			if (json.has("ETA"))
				this._eta = json.getString("ETA");

			if(json.has("Draught"))
				this._draught = (float) json.getDouble("Draught");

			// Either coordinate alone sets the location flag, even if the other coordinate keeps
			// an old value.
			if(json.has("Latitude"))
			{
				this._lat = json.getDouble("Latitude");
				_locationSet = true;
			}
			if(json.has("Longitude"))
			{
				this._lon = json.getDouble("Longitude");
				_locationSet = true;
			}
			// COG and TrueHeading are read as double and narrowed to float before being stored.
			if(json.has("COG"))
				this._cog = (float) json.getDouble("COG");

			if (json.has("TrueHeading"))
			{
				this._heading = (float) json.getDouble("TrueHeading");
				//(511 is a 9-bit value in JSON representing "no data"... we can reset it to 0)
				if (_heading == 511)
					_heading = 0;
			}


			// The LastUpdate string is converted to a long timestamp by GlobalManager, and its
			// presence alone sets _isAB and _online to true.
			if(json.has("LastUpdate"))
			{
				String strDate = json.getString("LastUpdate");
				this._timeStamp = GlobalManager.getTimeStampLong(strDate);
				this._isAB = true;
				this._online = true;
			}

			json.has("IsSAR");

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		// This runs after the try block, so the user ID set exists even when parsing threw; a set
		// that already exists is kept.
		if (_userIdSet == null)
			_userIdSet = new HashSet<>();
	}

}
