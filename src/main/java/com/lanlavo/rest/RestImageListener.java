/*
 * Callbacks for image downloads (bytes plus source URL) and uploads (result plus recipient ID).
 */
package com.lanlavo.rest;

public interface RestImageListener {

	void onRestImageGetResult(byte[] data, String name);
	void onRestImagePostResult(String result, int toID);
	
}
