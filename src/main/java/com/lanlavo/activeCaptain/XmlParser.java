/*
 * Parses XML documents with an ActiveCaptain root, either from a string or from two fixed entries
 * inside a zip file on external storage. MarkerDetails and MarkerReview elements become
 * MarkerObject and ReviewObject instances, which readFeed writes to ACDataSource in batches.
 * Simple metadata elements are stored through DataManager.insertExtraInfo. ParseGenericStream
 * looks at the text and sends it either to ParseStream or to readGenericFeed. ParseZip does its
 * work on a background thread, and callers poll isFinished to know when it is done.
 */
package com.lanlavo.activeCaptain;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.ReviewObject;
import com.lanlavo.database.ACDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

/**
 * A null namespace makes every require call match any namespace, which fits with namespace
 * processing being switched off.
 */
private static final String ns = null;
/**
 * Static, so every XmlParser instance shares it. ParseZip sets it to false, and it goes back to
 * true in the finally block after each matching zip entry, and when the thread ends.
 */
private static boolean _finishedParsing = true;
/**
 * Batch threshold. The check runs after each element, so a flush happens once the list holds 251
 * objects.
 */
private static Integer chunkSize =250;
/**
 * Instance state used by readFeed to open ACDataSource. ParseStream never sets it, so
 * ParseGenericStream or ParseZip must have run on this instance first.
 */
private Context _context = null;

public boolean isFinished(){
	return _finishedParsing;
}

/**
 * Returns a map only for the generic case. For details or review text, and on any parse error, it
 * returns null. The parser built here is used only by readGenericFeed, and nextTag leaves it on
 * the root start tag that readGenericFeed requires.
 */
public HashMap<String, String> ParseGenericStream(String input, Context context){
	_context = context;
	HashMap<String, String> retList = null;
    try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(input));
		parser.nextTag();
		// determine what type of file we have:
		// expecting a "details" or "review" file
		if (input.contains("MarkerDetails")){
			ParseStream(input, "details");
		}else if(input.contains("MarkerReview")){
			ParseStream(input, "reviews");
		}else{
			retList = readGenericFeed(parser);
		}
	} catch (XmlPullParserException ee) {
		ee.printStackTrace();
	}catch(Exception ex){
		ex.printStackTrace();
	}
	return retList;
}

/**
 * Always returns null, because parsed objects go straight to the database. Parse errors are
 * printed here rather than thrown.
 */
public ArrayList<MarkerObject> ParseStream(String data, String type) throws XmlPullParserException, IOException { 

	try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(data));
		parser.nextTag();
		readFeed(parser, type);
	} catch (XmlPullParserException ee) {
		ee.printStackTrace();
	}catch(Exception ex){
		ex.printStackTrace();
		}
	return null;  
}


/**
 * Returns null at once, while the parsing continues on the new thread. filePath is resolved
 * relative to the external storage directory.
 */
public ArrayList<MarkerObject> ParseZip(final String filePath, Context context) throws XmlPullParserException, IOException{
	_context = context;
	_finishedParsing = false;
    Thread thrd = new Thread(new Runnable() {
        public void run() {
			// open the zip file for parsing
			File dir = Environment.getExternalStorageDirectory();
			File zip = new File(dir, filePath);
			ZipFile zipFile;
			
			// Only names ending in .zip are opened. For any other name, only the end of this
			// thread sets _finishedParsing back to true.
			if (zip.getName().endsWith(".zip")) {
	            try {    
	                zipFile = new ZipFile(zip);
	             
	                for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements(); ) {
	                    ZipEntry entry = (ZipEntry)e.nextElement();
	                    if (!entry.isDirectory()) {
	                    	// Names must match exactly, so entries with these names inside a
	                    	// folder are ignored. The entry name is passed on as fileName so that
	                    	// readFeed's contains checks can tell details from reviews.
	                    	if (entry.getName().equals("_details.xml") || entry.getName().equals("_reviews.xml")){
		                        InputStream is = zipFile.getInputStream(entry);
		        				try {
		        					XmlPullParser parser = Xml.newPullParser();
		        					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		        					parser.setInput(is, null);
		        					parser.nextTag();
		        					readFeed(parser, entry.getName());
		        				} catch (XmlPullParserException ee) {
		        					ee.printStackTrace();
		        				}catch(IOException eee){
		        					eee.printStackTrace();
		        				}catch(Exception ex){
		        					ex.printStackTrace();
		        				}finally{
		        					try {
										is.close();
										_finishedParsing = true;
										if (entry.getName().equals("_details.xml")){
											// Stores the running count minus one. For example, a
											// marker count of 500 gives setMarkerUpdate(499).
											DataManager.Instance().setMarkerUpdate(DataManager.Instance().getMarkerCount()-1);
		        					}else if (entry.getName().equals("_reviews.xml")){
									 		DataManager.Instance().setReviewUpdate(DataManager.Instance().getReviewCount()-1);
									 	}
										
				        				Log.w("XML", "DONE PARSING XML FILE!!");
									} catch (IOException eeee) {
										eeee.printStackTrace();
									}
		        				}
	                    	}
	                    }
	                }          
	            } catch (IOException e1) {
	                e1.printStackTrace();
            }
		}
			_finishedParsing = true;
        }
	});
	thrd.start();
	return null;
}

/**
 * Reads a text-only element from its start tag to its end tag. An empty element yields an empty
 * string.
 */
private String readExtras(XmlPullParser parser, String tag) throws XmlPullParserException, IOException{
	parser.require(XmlPullParser.START_TAG, ns, tag);
	String retString = readString(parser);
	
	parser.require(XmlPullParser.END_TAG, ns, tag);
	return retString;
}

//This method should read entries until the end of the feed.
private boolean readFeed(XmlPullParser parser, String fileName) throws XmlPullParserException, IOException {
	ArrayList<Object> results = new ArrayList<Object>();
	parser.require(XmlPullParser.START_TAG, ns, "ActiveCaptain");
	
	boolean markersFound = false;
	
	long startParse = System.currentTimeMillis();
    // The first END_TAG seen at this level is the root's end tag. This holds because every child
    // branch consumes its element through to the closing tag.
    while (parser.next() != XmlPullParser.END_TAG) {
    	if (parser.getEventType() != XmlPullParser.START_TAG) continue;

        String name = parser.getName();
        if (name.equals("MarkerDetails")){
        	try{
        		results.add(readMarker(parser));
        		markersFound = true;
        		DataManager.Instance().incMarker();
        	}catch(Exception e){
        		e.printStackTrace();
        	}

        } else if (name.equals("MarkerReview")){
        	try{
        		results.add(readReview(parser));
        		DataManager.Instance().incReview();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        } else if (name.equals("ExportTime") || name.equals("result") || name.equals("recordCount") || name.equals("timeNow") || name.equals("lastID") || name.equals("complete") || name.equals("url")){
        	try{
        		String val = readExtras(parser, name);
        		// In _details.xml this key is stored as ac_details_ExportTime. A fileName
        		// containing neither word keeps the bare ExportTime key.
        		if (name.equals("ExportTime")){
        			if (fileName.contains("details")){
        				name = "ac_details_" + name;
        			}else if (fileName.contains("reviews")){
        				name = "ac_reviews_" + name;
        			}
        		}
        		// When complete is 1, the stored timeNow value is copied into
        		// ac_details_ExportTime, but only for details files. This picks up the current
        		// file's time only if the timeNow element came before complete.
        		if (name.equals("complete") && val.equals("1")){
        			String time = DataManager.Instance().getExtraInfo("timeNow");
        			if (time != null && time.length() > 0){
        				// Looks valid, assign ExportTime as the current value
        				if (fileName.contains("details")){
        					DataManager.Instance().insertExtraInfo("ac_details_ExportTime", time);
        				}
        			}
        		}
        		DataManager.Instance().insertExtraInfo(name, val);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        } else {
            skip(parser);
        }
        // Flushes the batch to the database and clears the list, which keeps memory use bounded on
        // large files.
        if (results.size() > chunkSize){
			long stopParse = System.currentTimeMillis();
			Long parseDiff = stopParse - startParse;
			Log.w("XML", chunkSize.toString() +" markers parsed: "+parseDiff.toString()+"ms");
			ACDataSource ds = new ACDataSource(_context);
			ds.open();
			long start = System.currentTimeMillis();
			for(Object obj: results){
				// Uses exact class equality, so only objects whose class is exactly MarkerObject
				// or ReviewObject are written.
				if (obj.getClass() == MarkerObject.class){
					ds.createMarker((MarkerObject)obj);
				}
				if(obj.getClass() == ReviewObject.class){
					ds.createReview((ReviewObject)obj);
				}
			}
			long stop = System.currentTimeMillis();
			Long diff = stop - start;
			results.clear();
			Log.w("XML", "Clearing markers!: " + diff.toString() +"ms"); 
			ds.close();
			// Restarts the parse timer so that each log line measures one batch.
			startParse = stopParse;

        }
    }
	// Writes whatever is left over. For example, 600 objects are written as 251, then 251, then
	// 98.
	if (results.size() > 0){
		long stopParse = System.currentTimeMillis();
		Long parseDiff = stopParse - startParse;
		Log.w("XML", "markers parsed: "+parseDiff.toString()+"ms");
		ACDataSource ds = new ACDataSource(_context);
		ds.open();
		long start = System.currentTimeMillis();
		for(Object obj: results){
			if (obj.getClass() == MarkerObject.class){
				ds.createMarker((MarkerObject)obj);
			}
			if(obj.getClass() == ReviewObject.class){
				ds.createReview((ReviewObject)obj);
			}
		}
		long stop = System.currentTimeMillis();
		Long diff = stop - start;
		results.clear();
		Log.w("XML", "Clearing markers!: " + diff.toString() +"ms");  
		ds.close();
	}
    // Runs only if at least one marker was read without an exception. A file that holds only
    // reviews never triggers it.
    if (markersFound){
    	DataManager.Instance().finishedUpdating(MarkerObject.class);
    }
    return true;
    
}  

/**
 * Treats every child of the root as a text-only element, and a later duplicate name overwrites an
 * earlier one. It returns null when the root has no children. A child with nested elements makes
 * require throw, and that exception reaches ParseGenericStream's catch.
 */
private HashMap<String, String> readGenericFeed(XmlPullParser parser) throws XmlPullParserException{
	HashMap<String, String> results = null;
	try {
		parser.require(XmlPullParser.START_TAG, ns, "ActiveCaptain");
		while (parser.next() != XmlPullParser.END_TAG) {
	    	if (parser.getEventType() != XmlPullParser.START_TAG) continue;

	        String name = parser.getName();
	        String val = readExtras(parser, name);
	        if (results == null){
	        	results = new HashMap<String, String>();
	        }
	        results.put(name, val);
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return results;
}

private MarkerObject readMarker(XmlPullParser parser) throws XmlPullParserException, IOException{
	MarkerObject obj = new MarkerObject();
	parser.require(XmlPullParser.START_TAG, ns, "MarkerDetails");
	while(parser.next() != XmlPullParser.END_TAG){
    	if (parser.getEventType() != XmlPullParser.START_TAG) continue;

        String name = parser.getName();
        // Each child element must contain only text. Nested markup leaves the parser on a start
        // tag, and the END_TAG require below then throws.
        parser.require(XmlPullParser.START_TAG, ns, name);
        String val = readString(parser);
        parser.require(XmlPullParser.END_TAG, ns, name);
        obj.insertValue(name, val);
	}
	return obj;
}

private ReviewObject readReview(XmlPullParser parser) throws XmlPullParserException, IOException{
	ReviewObject obj = new ReviewObject();
	parser.require(XmlPullParser.START_TAG, ns, "MarkerReview");
	while(parser.next() != XmlPullParser.END_TAG){
    	if (parser.getEventType() != XmlPullParser.START_TAG) continue;

        String name = parser.getName();
        parser.require(XmlPullParser.START_TAG, ns, name);
        String val = readString(parser);
        parser.require(XmlPullParser.END_TAG, ns, name);
        // Only review values are URL-decoded; marker values are stored as read. For example, a%20b
        // or a+b both become "a b".
        obj.insertValue(name, URLDecoder.decode(val));
	}
	return obj;
}

private String readString(XmlPullParser parser) throws IOException, XmlPullParserException{
    String result = "";
    // For an empty element, next() lands directly on the END_TAG and "" is returned. Otherwise the
    // text is taken and nextTag moves to the closing tag, which the callers then check with
    // require.
    if ((parser.next() == XmlPullParser.TEXT)){
    	result = parser.getText();
        parser.nextTag();
    }
    return result;
}

/**
 * Consumes the current element and all of its descendants by counting depth. For example, with
 * <a><b/></a> the depth goes 1, 2, 1, 0 and the loop stops on </a>.
 */
private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
        throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
        switch (parser.next()) {
        case XmlPullParser.END_TAG:
            depth--;
            break;
        case XmlPullParser.START_TAG:
            depth++;
            break;
        }
    }
 }

}
