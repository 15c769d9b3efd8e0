/*
 * Keeps registered scene objects in one list per callback kind and forwards each engine event to
 * the objects in the matching list. An object's requires flags decide which lists it joins. Each
 * list is kept in the objects' natural order, so calls run in that order. All methods share this
 * handler's lock, so adding or removing never overlaps a dispatch from another thread.
 */
package tsi.tarak.engine.renderer;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;

public class UpdateHandler {
	// Object lists
	List<BaseObject> mOnLoadList, 
					 mOnUpdateList, 
					 mOnDrawHUDList, 
					 mOnDrawWorldList, 
					 mOnRotateList, 
					 mOnLocationList,
					 mOnCameraList,
					 mOnOrientaitonList;
	
	public UpdateHandler() {
		mOnLoadList 		= new ArrayList<BaseObject>();
		mOnUpdateList 		= new ArrayList<BaseObject>();
		mOnDrawHUDList 		= new ArrayList<BaseObject>();
		mOnDrawWorldList 	= new ArrayList<BaseObject>();
		mOnRotateList 		= new ArrayList<BaseObject>();
		mOnLocationList		= new ArrayList<BaseObject>();
		mOnCameraList		= new ArrayList<BaseObject>();
		mOnOrientaitonList  = new ArrayList<BaseObject>();
	}
	
	/**
	 * An object joins every list its flags ask for, and each of those lists is re-sorted after the
	 * add. Adding the same object twice puts it in those lists twice.
	 */
	public synchronized void addObject(BaseObject object) {
		if (object.requiresOnLoad()) {
			mOnLoadList.add(object);
			Collections.sort(mOnLoadList);
		}
		if (object.requiresOnUpdate()) {
			mOnUpdateList.add(object);
			Collections.sort(mOnUpdateList);
		}
		if (object.requiresOnDrawHUD()) {
			mOnDrawHUDList.add(object);
			Collections.sort(mOnDrawHUDList);
		}
		if (object.requiresOnDrawWorld()) {
			mOnDrawWorldList.add(object);
			Collections.sort(mOnDrawWorldList);
		}
		if (object.requiresOnRotate()) {
			mOnRotateList.add(object);
			Collections.sort(mOnRotateList);
		}
		if (object.requiresOnLocation()) {
			mOnLocationList.add(object);
			Collections.sort(mOnLocationList);
		}
		if (object.requiresOnCamera()) {
			mOnCameraList.add(object);
			Collections.sort(mOnCameraList);
		}
		if (object.requiresOnOrientation()) {
			mOnOrientaitonList.add(object);
			Collections.sort(mOnOrientaitonList);
		}
	}
	
	/**
	 * originSet is true when the caller has just moved the origin to this position.
	 */
	public synchronized void onCamera(float x, float y, float z, boolean originSet) {
		int size = mOnCameraList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnCameraList.get(i);
			object.onCamera(x, y, z, originSet);
		}
	}
	
	public synchronized void onDrawHUD(GL10 gl) {
		int size = mOnDrawHUDList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnDrawHUDList.get(i);
			object.onDrawHUD(gl);
		}
	}
	
	public synchronized void onDrawWorld(GL10 gl) {
		int size = mOnDrawWorldList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnDrawWorldList.get(i);
			object.onDrawWorld(gl);
		}
	}
	
	/**
	 * Each pass, run from every onSurfaceCreated, calls onClose and then onLoad on every object,
	 * even the first time.
	 */
	public synchronized void onLoad(GL10 gl) {
		int size = mOnLoadList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnLoadList.get(i);
			object.onClose(gl);
			object.onLoad(gl);
		}
	}
	
	public synchronized void onLocation(Location location) {
		int size = mOnLocationList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnLocationList.get(i);
			object.onLocation(location);
		}
	}
	
	public synchronized void onOrientation(float[] orientation) {
		int size = mOnOrientaitonList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnOrientaitonList.get(i);
			object.onOrientation(orientation);
		}
	}
	
	public synchronized void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int rotation) {
		int size = mOnRotateList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnRotateList.get(i);
			object.onRotate(oldWidth, oldHeight, newWidth, newHeight, rotation);
		}
	}

	/**
	 * delta is the milliseconds since the previous frame, as measured in GLRenderer.onDrawFrame.
	 */
	public synchronized void onUpdate(GL10 gl, long delta) {
		int size = mOnUpdateList.size();
		for (int i = 0; i < size; i++){
			BaseObject object = mOnUpdateList.get(i);
			object.onUpdate(gl, delta);
		}
	}
	
	/**
	 * The flags are read again here, so an object leaves the lists its flags select now.
	 * List.remove drops only the first equal match.
	 */
	public synchronized void removeObject(BaseObject object){
		if (object.requiresOnLoad()) {
			mOnLoadList.remove(object);
		}
		if (object.requiresOnUpdate()) {
			mOnUpdateList.remove(object);
		}
		if (object.requiresOnDrawHUD()) {
			mOnDrawHUDList.remove(object);
		}
		if (object.requiresOnDrawWorld()) {
			mOnDrawWorldList.remove(object);
		}
		if (object.requiresOnRotate()) {
			mOnRotateList.remove(object);
		}
		if (object.requiresOnLocation()) {
			mOnLocationList.remove(object);
		}
		if (object.requiresOnCamera()) {
			mOnCameraList.remove(object);
		}
		if (object.requiresOnOrientation()) {
			mOnOrientaitonList.remove(object);
		}
	}
}
