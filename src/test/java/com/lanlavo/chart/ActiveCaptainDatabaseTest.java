package com.lanlavo.chart;

import static com.lanlavo.chart.AcSession.count;
import static com.lanlavo.chart.AcSession.settle;
import static com.lanlavo.chart.AcSession.text;
import static com.lanlavo.chart.Chart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import android.database.sqlite.SQLiteException;
import android.widget.ProgressBar;

import com.lanlavo.activeCaptain.XMLHandler;
import com.lanlavo.activeCaptain.XmlParser;
import com.lanlavo.database.ACDatabaseColumns;
import com.lanlavo.smartchart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/** Job 3: the first download, Update and Reset fill the markers and reviews tables from the service. */
@RunWith(RobolectricTestRunner.class)
public class ActiveCaptainDatabaseTest
{
	@Test
	public void downloadUpdateAndResetFillTheTablesFromTheService() throws Exception
	{
		AcSession s = new AcSession();
		ActiveCaptainActivity ac = s.downloaded();
		assertEquals(100, ((ProgressBar) ac.findViewById(R.id.ac_progress)).getProgress());
		assertEquals("  Markers: done Reviews: done", text(ac, R.id.ac_count_text));
		assertEquals(5, count(ac, "markers", null));
		assertEquals(1, count(ac, "markers", "ID = 1001 AND Type = 0 AND Name = 'Harborside Marina' AND DisplayLat = 41.4868 AND DisplayLon = -71.3185"));
		assertEquals(5, count(ac, "reviews", null));
		assertEquals(1, count(ac, "reviews", "ID = 5002 AND MarkerID = 1001 AND Stars = 5 AND Date = '2024-04-28'"));
		assertTrue(ac.findViewById(R.id.ac_update_button).isEnabled());

		// a review sent from elsewhere after the export: Update brings it and the marker it rated
		HttpURLConnection c = (HttpURLConnection) new URL(ac.getString(R.string.ac_smrt_url)).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			out.write("c=newR&ID=1002&s=2&t=Slow+fuel+dock&r=Waited+an+hour&uc=UC7001NPT".getBytes());
		}
		assertEquals("rID=5006&cTxt=Captain+Sail", new String(c.getInputStream().readAllBytes()));
		ac.findViewById(R.id.ac_update_button).performClick();
		waitFor(() -> count(ac, "reviews", "ID = 5006 AND Title = 'Slow fuel dock'") == 1
			&& count(ac, "markers", "ID = 1002 AND RatingCount = 2") == 1);
		settle();

		// the service drops that review again: Reset empties both tables and downloads them anew
		AppServer.start().reset();
		ac.findViewById(R.id.ac_reset_button).performClick();
		// the tables are dropped and made anew while the download runs
		waitFor(() -> { try { return count(ac, "reviews", null) == 5 && count(ac, "markers", "RatingCount = 1") == 1; }
			catch (SQLiteException e) { return false; } });
		settle();
		assertEquals(0, count(ac, "reviews", "ID = 5006"));
		assertEquals(5, count(ac, "markers", null));
	}

	@Test
	public void markerTextIsKeptWholeAndZipParseEnds() throws Exception
	{
		XMLHandler.objList = null;
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(("<ActiveCaptain><MarkerDetails><ID>2001</ID>"
			+ "<Name>Fish &amp; Chips Dock</Name><Notes/></MarkerDetails><MarkerDetails/></ActiveCaptain>").getBytes()), new XMLHandler());
		String[] fields = XMLHandler.getData().get(0).getFields();
		assertEquals("Fish & Chips Dock", fields[ACDatabaseColumns.MARKERS_MAP.get("Name")]);
		assertEquals("", fields[ACDatabaseColumns.MARKERS_MAP.get("Notes")]);

		// a name that is no zip file: the parse still ends
		XmlParser p = new XmlParser();
		p.ParseZip("_details.xml", RuntimeEnvironment.getApplication());
		waitFor(p::isFinished);
	}
}
