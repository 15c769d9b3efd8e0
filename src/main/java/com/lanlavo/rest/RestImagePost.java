/*
 * AsyncTask that uploads raw bytes as a POST body with an X-ApiKey header. The background step
 * returns the first Location header of the reply, the exception message on failure, or null if
 * there is no such header. On the main thread the listener is called only when the result contains
 * "http:", so errors and missing headers reach no listener.
 */
package com.lanlavo.rest;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class RestImagePost extends AsyncTask<Void, Void, String>{

	
	private String _url = "";
	private byte[] _data = null;
	private RestImageListener _listener = null;
	private int _toID = -1;
	
	private final String results = null;
	
	/**
	 * The toID given here is passed back unchanged with the upload result.
	 */
	public void attach(RestImageListener listener, int toID) {
		_listener = listener;
		_toID = toID;
	}
	
	@Override
	protected String  doInBackground(Void... params) {
		
		HttpClient httpClient = new DefaultHttpClient();
		new BasicHttpContext();
		HttpPost httpPost = null;
		
			httpPost = new HttpPost(_url);
			httpPost.addHeader("X-ApiKey","YOUR_API_KEY");
		ByteArrayEntity entityOut = new ByteArrayEntity(_data);
		httpPost.setEntity(entityOut);
		
		try {
			
			HttpResponse response = httpClient.execute(httpPost);
			response.getEntity();
		
			// The location of the uploaded image is returned in the Location header.
			Header[] hdrs = response.getHeaders("Location");
			
			if (hdrs.length > 0) {
				return hdrs[0].getValue();
			}
			
		} catch (Exception e) {
			return e.getLocalizedMessage();
		}
		
		
		
		return results;
	}
	
	@Override
	protected void onPostExecute(String results) {
		
		if (results != null && results.contains("http:") && _listener != null) {
			_listener.onRestImagePostResult(results, _toID);
		}
	}
	
	public void setData(byte[] data) {
		// Copies the caller's array, so later changes to it do not alter the bytes sent.
		_data = new byte[data.length];
		
		System.arraycopy(data, 0, _data, 0, data.length);
		
	}
	
	public void setURL(String url) {
		_url = url;
		
	}

}
