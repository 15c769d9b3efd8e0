/*
 * Stores objects in a map keyed by each object's GetID value, created on the first insert, and
 * serves as the base for the data managers. Lookups, listings and removals treat a map that was
 * never created as empty. GetObjects returns a new list on each call, or null before any insert.
 */
package com.lanlavo.data.managers;

import com.lanlavo.data.objects.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseManager implements ManagerInterface {
	private static BaseManager _instance	= null;
	/**
	 * Instance field, so each subclass singleton keeps a map of its own.
	 */
	private HashMap<Object, BaseObject> 		_objects							= null;
	
	public static BaseManager Instance() {
		if (_instance == null) {
			_instance = new BaseManager();
		}
		return _instance;
	}
	
	@Override
	public BaseObject GetObject(Object id) {
		if (_objects != null && _objects.containsKey(id)) {
			return _objects.get(id);
		}
		return null;
	}
	
	@Override
	public ArrayList<BaseObject> GetObjects() {
		if (_objects != null) {
			return new ArrayList<BaseObject>(_objects.values());
		}
		return null;
	}
	
	@Override
	public void InsertObject(BaseObject obj) {
		Object id = obj.GetID();
		if (_objects == null) {
			_objects = new HashMap<Object, BaseObject>();
		}
		_objects.put(id, obj);
	}

	@Override
	public void Pulse() {
	}

	@Override
	public void RemoveAllObjects() {
		if (_objects != null && _objects.size() > 0) {
			_objects.clear();
		}
	}
	
	@Override
	public void RemoveObject(BaseObject obj) {
		if (_objects != null && _objects.containsKey(obj.GetID())) {
			_objects.remove(obj.GetID());
		}
	}
}
