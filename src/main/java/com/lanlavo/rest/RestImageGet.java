/*
 * Fetches an image with a blocking GET on the calling thread, since this class is not an
 * AsyncTask, sending an X-ApiKey header. The reply body is Base64-decoded and passed to the
 * attached listener together with the request URL. Any network or decode exception is swallowed,
 * and the listener is then not called.
 */
package com.lanlavo.rest;

import android.util.Base64;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RestImageGet {

	private String _url = "";
	private RestImageListener _listener = null;
	
	private String results = null;
	
	public void attach(RestImageListener listener) {
		_listener = listener;
	}
	
	// Decodes the Base64 response body and hands the image bytes to the listener.
	protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		// EntityUtils reads the whole body into memory before decoding with Base64.DEFAULT.
		byte[] imageOutByte = Base64.decode(EntityUtils.toByteArray(entity), Base64.DEFAULT);

		if (_listener != null)
	       _listener.onRestImageGetResult(imageOutByte, _url);
		
		return "OK";
	}
	
	protected void onPostExecute(String results) {
		
	}
	
	public void Run() {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpGet = null;
		
			httpGet = new HttpGet(_url);
			// Every image request carries this header.
			httpGet.addHeader("X-ApiKey","YOUR_API_KEY");
		
		
		try {
			
			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
		
			 results = getASCIIContentFromEntity(entity);
			
		} catch (Exception e) {
			
		}
	}
	
	public void setURL(String url) {
		_url = url;
		
	}
}
