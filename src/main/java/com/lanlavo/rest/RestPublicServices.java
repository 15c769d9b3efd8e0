/*
 * Fetches a URL on a background thread with Apache HttpClient and passes the body to attached
 * listeners on the UI thread. queryServer sets a fixed GET query: where=1=1 matches every feature,
 * returnGeometry=true includes the geometry, and outSR=4326 sets the output spatial reference.
 * doInBackground calls Run, which sends a GET, or a POST with _jsonObject, and stores the body in
 * _results. onPostExecute then calls each listener's post or get callback according to _isPost,
 * tagged with _type.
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

public class RestPublicServices extends AsyncTask<Void, Void, String> {
	protected String _url = "";
	/**
	 * A listener already in the list is not added again; the list is read once, in onPostExecute.
	 */
	protected ArrayList<RestResultListener> _listenerList = new ArrayList<RestResultListener>();
	protected String _results = "";
	/**
	 * Sent only when _isPost is true.
	 */
	protected JSONObject _jsonObject = null;
	protected boolean _isPost = false;
	protected String _type = "";
	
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
	 * Reads 4096-byte chunks until read returns -1 or 0, decoding each chunk with the platform
	 * default charset; an empty body gives "".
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
	 * Runs on the UI thread. results is null when a POST body could not be built. An exception
	 * from one listener is caught, so the others are still called.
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
	 * Only sets the URL and selects GET; the caller still has to execute the task.
	 */
	public void queryServer()
	{
		String url = "http://eis.woodardcurran.com/ArcGIS/rest/services/PublicServices/Brunswick/MapServer/12/query?text=&geometry=&geometryType=esriGeometryPoint&inSR=&spatialRel=esriSpatialRelIntersects&relationParam=&objectIds=&where=1=1&time=&returnCountOnly=false&returnIdsOnly=false&returnGeometry=true&maxAllowableOffset=&outSR=4326&outFields=&f=json";
		setURL(url, false);
	}
	
	/**
	 * Returns null only when the JSON entity fails to build; otherwise it returns _results, which
	 * stays "" if the request or read throws.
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
	    // Cleared so that a failed request returns "" rather than an earlier body.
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
