/*
 * Callbacks through which the REST tasks deliver response text or error text, tagged by type.
 */
package com.lanlavo.rest;

public interface RestResultListener
{
	public void onRestBinaryResult(String type, byte[] results);
	public void onRestGetResult(String type, String results);
	public void onRestPostResult(String type, String results);
	public void onRestError(RestObject.RestType restType, String type, String results);
}
