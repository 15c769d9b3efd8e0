/*
 * Runs one HTTP request of type GET, POST or PUT on a background thread, with 30-second timeouts
 * and an X-ApiKey header. It records whether the request failed and reports the outcome to
 * attached listeners. Each instance carries a UUID under which RestManager tracks it. When the
 * task finishes, onPostExecute removes the instance from RestManager, calls the error or result
 * callback, and records the elapsed time with RestManager. RunInOwnThread starts the task.
 * RunWithUrlConnection is a separate synchronous GET that bypasses the listeners and _results.
 */
package com.lanlavo.rest;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class RestObject extends AsyncTask<Void, Void, String> {
	/**
	 * Chooses the request class in Run. onPostExecute reports both POST and PUT through
	 * onRestPostResult.
	 */
	public enum RestType {
		POST,
		GET,
		PUT}
	
	protected String _url = "";
	protected ArrayList<RestResultListener> _listenerList = new ArrayList<RestResultListener>();
	protected String _results = "";
	protected JSONObject _jsonObject = null;
	/**
	 * Raw POST body, used only when no JSON object applies, because the JSON branch is checked
	 * first.
	 */
	protected ByteArrayEntity _byteEntity = null;
	protected RestType _restType = RestType.GET;
	protected String _type = "";
	/**
	 * Set by Run. When it is true, onPostExecute calls onRestError instead of a result callback.
	 */
	private boolean _failed = false;
	/**
	 * Passed to RestManager.removeRestObject when the task completes.
	 */
	private UUID _objectID = null;
	private Long _startTime = null;
	private Long _stopTime = null;
	private Long _createdTime = null;
	
	/**
	 * Stamps the creation time in milliseconds since the epoch.
	 */
	public RestObject(UUID id) {
		_objectID = id;
		_createdTime = System.currentTimeMillis();
	}
	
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
		// Taken on the background thread, so the elapsed time excludes time spent waiting in the
		// executor queue.
		_startTime = System.currentTimeMillis();
		return Run();
	}
	
	/**
	 * Reads 4096-byte chunks until read returns -1 or 0, decoding each chunk with the platform
	 * default charset.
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
	
	public Long getCreatedTime() {
		return _createdTime;
	}
	
	public UUID getID() {
		return _objectID;
	}
	
    public String getResults() {
    	return _results;
    }
	
    public String getType() {
    	return _type;
    }
    
	/**
	 * For each listener, elapsed milliseconds are recorded under _type plus a suffix. For example,
	 * _type "users" with a GET taking 120 ms records setRestTime("users-Get", 120), while a
	 * failure records "users-Failed".
	 */
	protected void onPostExecute(String results) {
		_stopTime = System.currentTimeMillis();
		for(RestResultListener obj : _listenerList) {
			try {
				
				RestManager.Instance().removeRestObject(_objectID);
				if (_failed) {
					obj.onRestError(_restType, _type, results);
					RestManager.Instance().setRestTime(_type + "-Failed", (_stopTime - _startTime));
				}
				else {
					if (_restType != RestType.GET) {
					    obj.onRestPostResult(_type, results);
					    RestManager.Instance().setRestTime(_type + "-Post", (_stopTime - _startTime));
				    }
				    else {
					   obj.onRestGetResult(_type, results);
					   RestManager.Instance().setRestTime(_type + "-Get", (_stopTime - _startTime));
				    }
			    }
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The method comes from _restType. Both the connect timeout and the read timeout are 30000 ms,
	 * so a stalled server ends in an exception that marks the task failed.
	 */
	public String Run() {
		
		HttpParams httpParams = new BasicHttpParams();
		
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		
		HttpClient httpClient = new DefaultHttpClient(httpParams);
	    HttpContext localContext = new BasicHttpContext();
	    HttpUriRequest httpReq = null;
	    
		switch (_restType) {
    	case POST:
    		httpReq = new HttpPost(_url);
    		break;
    	case GET:
    		httpReq = new HttpGet(_url);
    		break;
    	case PUT:
    		httpReq = new HttpPut(_url);
    		break;
        default:
        	httpReq = new HttpGet(_url);
		}
	    
	    // Every request built here carries this header.
	    httpReq.addHeader("X-ApiKey", "YOUR_API_KEY");
	    
	    // JSON is attached only for POST and PUT. The cast below matches the request class chosen
	    // by the switch.
	    if (_jsonObject != null && (_restType == RestType.POST || _restType == RestType.PUT))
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
                if (_restType == RestType.POST) {
                	((HttpPost)httpReq).setEntity(se);
                }
                else {
                	((HttpPut)httpReq).setEntity(se);
                }
	    	}
	    	else {
	    		// Returns before _failed is touched, so listeners get a result callback with null
	    		// rather than an error callback.
	    		return null;
	    	}
	    }
	    else if (_byteEntity != null && _restType == RestType.POST) {
		    ((HttpPost)httpReq).setEntity(_byteEntity);
		    _byteEntity.getContentType();
		    
		    
	    }
	    
	    HttpResponse response;
	    // Cleared so that a failed request does not return an earlier body.
	    _results = "";
	    try {
	      response = httpClient.execute(httpReq, localContext);

	      HttpEntity entity = response.getEntity();
	      _results = getASCIIContentFromEntity(entity);
	      _failed = false;
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	// The exception text becomes the result, so onRestError receives it as results.
	    	_results = e.toString();
	    	_failed = true;
	    }
	    
		return _results;
	}
	
	
	/**
	 * Synchronous GET with JSON Accept and X-ApiKey headers. Lines are concatenated without
	 * separators and echoed to standard output. A non-200 status throws a RuntimeException that
	 * the two catches do not handle. A malformed URL or an I/O error returns "".
	 */
	public String RunWithUrlConnection() {
		try {

			URL url = new URL(_url);
			HttpURLConnection conn = (HttpURLConnection) url
			     .openConnection();
			 conn.setRequestMethod("GET");
			 conn.setRequestProperty("Accept", "application/json");
			 conn.addRequestProperty("X-ApiKey", "YOUR_API_KEY");
			 if (conn.getResponseCode() != 200) {
			   throw new RuntimeException("Failed : HTTP error code : "
				+ conn.getResponseCode());
			 }

		     BufferedReader br = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));

			 System.out.println("Output from Server .... \n");
			 String output;
			 String body = "";
			 while((output = br.readLine()) != null) {
				System.out.println(output);
				body += output;
			 }

		    conn.disconnect();
		    return body;

		     } catch (MalformedURLException e) {

		           e.printStackTrace();

			     } catch (IOException e) {

		           e.printStackTrace();

		     }
		return "";
	}
	
	/**
	 * AsyncTask.execute must be called from the UI thread. Its exceptions, such as a second
	 * execute on the same instance, are printed here rather than thrown.
	 */
	public void RunInOwnThread() {
		
		try {
           this.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used only for POST requests without a JSON object.
	 */
	public void setData(byte[] data) {
		_byteEntity = new ByteArrayEntity(data);
	}
	
	public void setObject(JSONObject obj) {
		_jsonObject = obj;
		
	}
	
    /**
     * Despite its name, this accepts any RestType.
     */
    public void setPost(RestType type) {
    	_restType = type;
    }
    
    public void setType(String type) {
    	_type = type;
    }
    
    /**
     * Overrides any earlier setPost call.
     */
    public void setURL(String url, RestType type) {
    	_url = url;
    	_restType = type;
    }

	
}
