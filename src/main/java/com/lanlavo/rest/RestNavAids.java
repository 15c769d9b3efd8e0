/*
 * Fetches a URL on a background thread with Apache HttpClient and hands the response body to
 * attached listeners on the UI thread. A caller sets the URL with setURL, or builds one with
 * queryServer, attaches listeners, then executes the task. doInBackground calls Run, which sends a
 * GET, or a POST carrying _jsonObject, and stores the body in _results. onPostExecute then calls
 * each listener's post or get callback, depending on _isPost, tagged with _type.
 */
package com.lanlavo.rest;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class RestNavAids extends AsyncTask<Void, Void, String> {
	/**
	 * Read by Run on the background thread, so it must be set before the task is executed.
	 */
	protected String _url = "";
	protected ArrayList<RestResultListener> _listenerList = new ArrayList<RestResultListener>();
	protected String _results = "";
	/**
	 * Sent as the request body only when _isPost is true.
	 */
	protected JSONObject _jsonObject = null;
	protected boolean _isPost = false;
	/**
	 * Caller-chosen tag passed back with every callback, so one listener can tell responses apart.
	 */
	protected String _type = "";
	
	/**
	 * A listener already in the list is not added again. Listeners must be attached before the
	 * task finishes, because onPostExecute walks this list once.
	 */
	public void attach(RestResultListener obj) {
		if (!_listenerList.contains(obj)) {
			_listenerList.add(obj);
		}
	}
	
	public void detach(RestResultListener obj) {
		if (_listenerList != null && _listenerList.contains(obj)) {
			_listenerList.remove(obj);
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return Run();
	}
	
	/**
	 * Reads the stream in 4096-byte chunks until read returns -1 or 0. Each chunk is decoded with
	 * the platform default charset and appended; an empty body gives "".
	 */
	public String getASCIIContentFromEntity(HttpEntity entity)  throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		StringBuffer out = new StringBuffer();
		int n = 1;
		while (n>0) {
			byte[] b = new byte[4096];
			n =  in.read(b);
		
			if (n>0) out.append(new String(b, 0, n));
		}
		return out.toString();
	}
	
    public String getResults() {
    	return _results;
    }
	
    public String getType() {
    	return _type;
    }
    
	/**
	 * Runs on the UI thread with Run's return value, which is null when a POST body could not be
	 * built. Exceptions from one listener are caught, so the remaining listeners are still called.
	 */
	protected void onPostExecute(String results) {
		for(RestResultListener obj : _listenerList) {
			try {
				if (_isPost) {
					obj.onRestPostResult(_type, results); 
				}
				else {
					obj.onRestGetResult(_type, results);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a square around the point by adding and subtracting distance from both latitude and
	 * longitude, so distance is in degrees, not metres. The envelope is written longitude first
	 * (xmin, ymin, xmax, ymax). The task is not executed here. A null argument throws on unboxing.
	 */
	public void queryServer(String baseUrl, Integer layerID, Double latitude, Double longitude, Double distance)
	{
		//Turn the point and distance into a bounding rectangle
		Double lowerLeftLat  = latitude - distance;
		Double lowerLeftLon = longitude - distance;
		
		Double upperRightLat = latitude + distance;
		Double upperRightLon = longitude + distance;
		
       // Example: latitude 44.0, longitude -70.0, distance 0.5 gives
       // geometry=-70.5,43.5,-69.5,44.5.
       String url = baseUrl + layerID.toString() + "/query?geometry=" + 
		lowerLeftLon.toString() + "," + lowerLeftLat.toString() + "," + upperRightLon.toString() + "," + upperRightLat.toString() + "&geometryType=esriGeometryEnvelope&outFields=*&f=pjson";
		
		// Passing false selects GET and clears any earlier POST setting.
		setURL(url, false);
		
	}
	
	/**
	 * Each call creates a new client. The result is null only when the JSON entity fails to build;
	 * otherwise it is _results, which stays "" if the request or read throws.
	 */
	public String Run() {
		HttpClient httpClient = new DefaultHttpClient();
	    HttpContext localContext = new BasicHttpContext();
	    HttpUriRequest httpReq = null;
	    if (!_isPost) {
	    	httpReq = new HttpGet(_url);
	    }
	    else {
	    	httpReq = new HttpPost(_url);	    	
	    }
	    // A GET ignores _jsonObject.
	    if (_jsonObject != null && _isPost) 
	    {
	    	StringEntity se = null;
	    	try {
	    		se = new StringEntity(_jsonObject.toString());
	    		se.setContentType("application/json");
	    		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
	    	}
	    	catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	if (se != null) {
	    		((HttpPost)httpReq).setEntity(se);
	    	}
	    	else {
	    		return null;
	    	}
	    }
	    
	    HttpResponse response;
	    // Cleared first so that a failed request does not return an earlier body.
	    _results = "";
	    try {
	      response = httpClient.execute(httpReq, localContext);

	      HttpEntity entity = response.getEntity();
	      _results = getASCIIContentFromEntity(entity);
	    }
	    catch (Exception e) {
	    }
	    
		return _results;
	}
	public void setObject(JSONObject obj) {
		_jsonObject = obj;
	}
	
    public void setPost(boolean isPost) {
    	_isPost = isPost;
    }
    
    public void setType(String type) {
    	_type = type;
    }
    
    /**
     * Overrides any earlier setPost call.
     */
    public void setURL(String url, boolean isPost) {
    	_url = url;
    	_isPost = isPost;
    }

	
}
