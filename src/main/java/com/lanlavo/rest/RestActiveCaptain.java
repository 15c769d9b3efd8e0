/*
 * AsyncTask that runs a single HTTP GET or POST and hands the reply to its attached listeners. A
 * caller first fills the request, either with one of the command builders (which replace _parms
 * with a "c" command field and point at one of the two static base URLs as a POST) or with setURL,
 * setObject and setBinary directly. execute then runs Run in the background: a JSON object is sent
 * as the POST body if one is set, otherwise _parms is form-encoded. The reply is read as text, or
 * as bytes in binary mode. onPostExecute delivers the result on the main thread to every listener
 * through the callback that matches the post and binary flags.
 */
package com.lanlavo.rest;

import android.os.AsyncTask;

import com.lanlavo.data_old.ReviewObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class RestActiveCaptain extends AsyncTask<Void, Void, String>{

	protected String _url = "";
	// Base URLs of the two service hosts, set from string resources by RestManager.setContext.
	public static String _xmlloadUrl = "";
	public static String _smrtUrl = "";
	
	protected ArrayList<RestResultListener> _listenerList = new ArrayList<RestResultListener>();
	protected String _results = "";
	protected JSONObject _jsonObject = null;
	/**
	 * Form fields for a POST; each builder replaces the whole map, so only the last builder called
	 * before execute counts.
	 */
	protected HashMap<String, String> _parms = null;
	protected boolean _isPost = false;
	protected boolean _isBinary = false;
	protected byte[] _binaryData = null;
	protected String _type = "";
	protected ReviewObject _lastReviewSubmitted = null;
	
	/**
	 * A listener already attached is not added twice, so it gets one callback per request.
	 */
	public void attach(RestResultListener obj) {
		if (!_listenerList.contains(obj)) {
			_listenerList.add(obj);
		}
	}
	
	public void detach(RestResultListener obj) {
		if (_listenerList != null) {
			if (_listenerList.contains(obj))
				_listenerList.remove(obj);
		}		
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		return Run();
		
	}
	
	/**
	 * Requests the counts command for the given user code from the xmlload URL.
	 */
	public void downloadCount(String userCodeString) {
		_parms = new HashMap<String, String>();
		_parms.put("c", "counts");
		_parms.put("uc", userCodeString);
		_parms.put("z", "1");
		
		setURL(_xmlloadUrl,true);
		
		
	}
	
	/**
	 * Asks for the details command over the range given by start and count, for the given user
	 * code.
	 */
	public void downloadDetails(Integer startByte, Integer byteCount, String userCodeString) {
		
		_parms = new HashMap<String, String>();
		_parms.put("c", "details");
		_parms.put("start", startByte.toString());
		_parms.put("count", byteCount.toString());
		_parms.put("uc", userCodeString);
		_parms.put("z", "1");
		
		setURL(_xmlloadUrl,true);
		
	}
	
	public void downloadReviews(Integer startByte, Integer byteCount, String userCodeString) {
		
		_parms = new HashMap<String, String>();
		_parms.put("c", "reviews");
		_parms.put("start", startByte.toString());
		_parms.put("count", byteCount.toString());
		_parms.put("uc", userCodeString);
		_parms.put("z", "1");
		
		setURL(_xmlloadUrl, true);
		
	}
	
	/**
	 * Reads 4096-byte chunks until read returns 0 or -1, decoding each chunk with the platform
	 * default charset.
	 */
	public String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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

	// Skips everything up to and including the second '=' before collecting the data.
	public byte[] getByteArrayContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 1;
		// The counter lives outside the chunk loop, so the skip can span chunk boundaries, and
		// once it reaches zero later chunks are copied whole. For example, a chunk "a=b=XYZ" stops
		// indx at 4 and writes "XYZ"; a body with fewer than two '=' yields an empty array.
		int equalCount = 2;
		while (n > 0) {
			byte[] b = new byte[4096];
			n = in.read(b);

			if (n>0) {

				int indx = 0;

				while (equalCount > 0 && indx < n) {
					if (b[indx] == '=') {
						equalCount--;
					}
					indx++;


				}

				out.write(b, indx, n - indx);
			}

		}
		return out.toByteArray();
	}
	
	public ReviewObject getLastSubmittedReview() {
		return _lastReviewSubmitted;
	}
	
	public String getResults() {
		return _results;
	}
	
	public String getType() {
		return _type;
	}
	
	/**
	 * Returns the MD5 of the default-charset bytes as lowercase hex, two digits per byte (0x0a
	 * gives "0a"), so 32 characters; returns "" if MD5 is unavailable.
	 */
	public String md5(String s)
	{
	try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (byte element : messageDigest) {
	            String h = Integer.toHexString(0xFF & element);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	@Override
	protected void onPostExecute(String results) {
		// The binary flag only matters for POSTs; a GET in binary mode still calls onRestGetResult
		// with "BINARY". An exception from one listener is swallowed so the rest still get the
		// result.
		for (RestResultListener obj : _listenerList) {
			try {
				if (_isPost) {
					if (_isBinary) {
						obj.onRestBinaryResult(_type, _binaryData);
					} else {
						obj.onRestPostResult(_type, results);
					}
				} else {
					obj.onRestGetResult(_type, results);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Shifts each ASCII letter 13 places within its case and leaves other characters unchanged, so
	 * "a" becomes "n" and "N" becomes "A"; applying it twice gives back the input.
	 */
	private String rot13(String input)
	{
	  String retVal = "";

	  for (int i = 0; i < input.length(); i++)
	  {
	    char c = input.charAt(i);
	    if (c >= 'a' && c <= 'm') c += 13;
	    else if (c >= 'A' && c <= 'M') c += 13;
	    else if (c >= 'n' && c <= 'z') c -= 13;
	    else if (c >= 'N' && c <= 'Z') c -= 13;
	    retVal += c;
	  }

	  return retVal;
	}
	
	/**
	 * Builds a fresh client for each call and returns the body text, "" on failure, or null if the
	 * JSON body cannot be built.
	 */
	public String Run() {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpUriRequest httpReq = null;
		
		if (!_isPost) {
			httpReq = new HttpGet(_url);
		} else {
			httpReq = new HttpPost(_url);
		}
		
		// If we have an object, create the header with it.
		if (_jsonObject != null && _isPost) {
			// When both a JSON object and _parms are set, the JSON body wins and the form fields
			// are not sent.
			StringEntity se = null;
			
			try {
				se = new StringEntity(_jsonObject.toString());
				se.setContentType("application/json");
				se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (se == null) return null;
			
			((HttpPost)httpReq).setEntity(se);
		} else if (_parms != null && _isPost) {
			// Each _parms entry becomes one form field, encoded as UTF-8.
			List<NameValuePair> params = new ArrayList<NameValuePair>(_parms.size());
			
			for (String key : _parms.keySet()){
				params.add(new BasicNameValuePair(key, _parms.get(key))); 
			}
			
			try {
				((HttpPost)httpReq).setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
		// Reset first so any swallowed network or read failure returns "". In binary mode "BINARY"
		// is set before the bytes are read, so a failed read still returns "BINARY" with
		// _binaryData unchanged.
		_results = "";
		try {
			
			HttpResponse response = httpClient.execute(httpReq, localContext);
			HttpEntity entity = response.getEntity();
			
			if (!_isBinary) {
				_results = getASCIIContentFromEntity(entity);
			} else {
				_results = "BINARY";
				_binaryData =  getByteArrayContentFromEntity(entity);
			}
			
		} catch (Exception e) {
			
		}
		
		return _results;
	}
	
	/**
	 * Optional ratings are sent only when non-null. A local ReviewObject with the same values is
	 * kept for getLastSubmittedReview.
	 */
	public void sendReview(Integer markerID, Integer rating, String subject, String comment,
			Integer currentRating, Integer holding, Integer wind, Integer wake, 
			Integer scenery, Integer shopping, String userCodeString) {
		
		_parms = new HashMap<String, String>();
		
		_parms.put("c", "newR");
		_parms.put("ID", markerID.toString());
        _parms.put("s", rating.toString());
        _parms.put("t", subject);
        _parms.put("r", comment);
    
        if (currentRating != null) {
        	_parms.put("cu", currentRating.toString());
        }
        if (holding != null) {
        	_parms.put("ho", holding.toString());
        }
        if (wind != null) {
        	_parms.put("wi", wind.toString());
        }
        if (wake != null) {
        	_parms.put("wa", wake.toString());
        }
        if (scenery != null) {
        	_parms.put("sc", scenery.toString());
        }
        if (shopping != null) {
        	_parms.put("sh", shopping.toString());
        }
        
        _parms.put("uc", userCodeString);
        
		setURL(_smrtUrl,true);
		_lastReviewSubmitted = new ReviewObject(null, markerID, 0, null, null, null, rating, subject, comment, currentRating, holding, wind, wake, scenery, shopping);
	    
	}
	
	public void setBinary() {
		_isBinary = true;
	}
	
	public void setObject(JSONObject jsonData) {
		_jsonObject = jsonData;
	}
	
	public void setPost(boolean isPost) {
		_isPost = isPost;
	}
	
	public void setType(String type) {
		_type = type;
	}
	
	/**
	 * Sets the target and the method together, so a builder call also marks the request as a POST.
	 */
	public void setURL(String url, boolean isPost) {
		_url = url;
		_isPost = isPost;
	}
	
	/**
	 * The command becomes "syncD" when download is true and "syncR" otherwise, with the records
	 * chosen by start record and count.
	 */
	public void sync(boolean download, String lastSync, Integer startRecord, Integer numRecords, String userCodeString) {
		
		_parms = new HashMap<String, String>();
		
		_parms.put("c", "sync" + (download ? "D" : "R"));
        _parms.put("time", lastSync);
    
        _parms.put("rec", startRecord.toString());
        _parms.put("count", numRecords.toString());
        
        _parms.put("uc", userCodeString);		
		
		setURL(_smrtUrl,true);
		
	}
	
	public void syncCount(String lastSync, String userCodeString) {
		
		_parms = new HashMap<String, String>();
		
		_parms.put("c", "syncCounts");
        _parms.put("time", lastSync);

        _parms.put("uc", userCodeString);
		
		setURL(_smrtUrl,true);
		
	}
	
	/**
	 * The password is lowercased, rotated with rot13 and then MD5-hashed, so "Abc" is hashed as
	 * "nop"; only the hex digest is sent.
	 */
	public void validateUser(String email, String password, String testString) {
		String encodedPW = md5(rot13(password.toLowerCase()));
		
		_parms = new HashMap<String, String>();
		
		_parms.put("c", "validate");
		_parms.put("u", email);
		_parms.put("p", encodedPW); 
        _parms.put("s", testString);
	
		setURL(_smrtUrl,true);
		
	}
}
