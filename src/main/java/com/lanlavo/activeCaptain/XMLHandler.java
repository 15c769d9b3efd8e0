package com.lanlavo.activeCaptain;

import android.content.Context;
import android.util.Log;

import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDataSource;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects markers. data and objList are static, so they are shared by every
 * instance and every parse.
 */
public class XMLHandler extends DefaultHandler
{
	public static MarkerObject data = null;
	public static ArrayList<MarkerObject> objList = null;
	
	String elementValue = null;
	Boolean elementOn = false;
	public long startParse = System.currentTimeMillis();
	
	public Context _context = null;
	
	public static ArrayList<MarkerObject> getData()
	{
		return objList;
	}
	
	public static void setXMLData( MarkerObject data )
	{
		XMLHandler.data = data;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		// Every text callback up to the next tag is appended, as the parser may split one text.
		if (elementOn)
		{
			elementValue += new String(ch, start, length);
		}

	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		elementOn = false;
		
		// Each closing tag stores its own text under its local name in the current marker. A
		// closing tag after a child's has no text of its own and stores nothing.
		if( data != null && elementValue != null )
			data.insertValue(localName,elementValue);
		elementValue = null;
	}
	
	public void setContext( Context cntx )
	{
		_context = cntx;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		elementOn = true;
		elementValue = "";
		
		// Each MarkerDetails start begins a new marker. The first one only creates the list; later
		// ones add the previous marker first.
		if( localName.equals("MarkerDetails") )
		{
			if( objList == null )
			{
				objList = new ArrayList<MarkerObject>();
				startParse = System.currentTimeMillis();
			}
			else
			{
				objList.add(data);
				
				// When the list passes 500 entries (at 501), the batch is written to the database
				// and the list is cleared. setContext must have been called before this point.
				if( objList.size() > 500 )
				{
					ACDataSource ds = new ACDataSource(_context);
					
					long stopParse = System.currentTimeMillis();
					Long parseDiff = (stopParse - startParse);
					// Resetting the start time makes the next log entry time only the next batch.
					startParse = stopParse;
					
					Log.w("XML","500 markers parsed: "+parseDiff.toString()+"ms");
					
					ds.open();
					
					long start = System.currentTimeMillis();
					
					for( MarkerObject obj : objList )
					{
						ds.createMarker(obj);
					}
					
					long stop = System.currentTimeMillis();
					Long diff = (stop - start);
					objList.clear();
					
					Log.w("XML","Clearing markers!: "+diff.toString()+"ms");
					
					ds.close();
				}
			}
			data = new MarkerObject();
		}
	}
	
}
