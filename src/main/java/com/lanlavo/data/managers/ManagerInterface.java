/*
 * Contract for the data managers: a periodic Pulse plus lookup, insertion and removal of
 * BaseObject entries in a store.
 */
package com.lanlavo.data.managers;

import com.lanlavo.data.objects.BaseObject;

import java.util.ArrayList;

public interface ManagerInterface {
	public void Pulse();
	
	public BaseObject GetObject(Object key);
	public ArrayList<BaseObject> GetObjects();
	public void InsertObject(BaseObject obj);
	public void RemoveObject(BaseObject obj);
	public void RemoveAllObjects();
}
