/*
 * Receives a progress value together with a key and value.
 */
package com.lanlavo.rest;

public interface StatusListener {
	public void onStatusUpdate(float progress, String key, String value);
}
