/*
 * Holds a titled, coloured line: its creator, ids, a time stamp and an ordered point list built
 * one insert at a time.
 */
package com.lanlavo.data_old;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class PolylineDataObject
{
	private int _creator = -1;
	private int _id = -1;
	private String _color = "";
	private String _guid = "";
	private String _title = "";
	/**
	 * -1 until set_timeStamp is called.
	 */
	private Long _timeStamp = -1l;
	private List<Point> _points = null;

	public String get_color()
	{
		return _color;
	}

	public int get_creator()
	{
		return _creator;
	}

	public String get_guid()
	{
		return _guid;
	}

	public int get_id()
	{
		return _id;
	}

	public List<Point> get_points()
	{
		return _points;
	}

	public Long get_timeStamp()
	{
		return _timeStamp;
	}

	public String get_title()
	{
		return _title;
	}

	/**
	 * Creates the list on first use and returns the count after adding, so the first insert
	 * returns 1.
	 */
	public int insert(Point pt)
	{
		if (_points == null)
			_points = new ArrayList<Point>();

		_points.add(pt);

		return _points.size();
	}

	public void set_color(String _color)
	{
		this._color = _color;
	}

	public void set_creator(int _creator)
	{
		this._creator = _creator;
	}

	public void set_guid(String _guid)
	{
		this._guid = _guid;
	}

	public void set_id(int _id)
	{
		this._id = _id;
	}

	public void set_timeStamp(Long _timeStamp)
	{
		this._timeStamp = _timeStamp;
	}

	public void set_title(String _title)
	{
		this._title = _title;
	}
}
