package com.lanlavo.chart;

import static com.lanlavo.chart.AcSession.count;
import static com.lanlavo.chart.AcSession.settle;
import static com.lanlavo.chart.AcSession.text;
import static com.lanlavo.chart.Chart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.ProgressBar;

import com.lanlavo.activeCaptain.XMLHandler;
import com.lanlavo.activeCaptain.XmlParser;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.database.ACDatabaseColumns;
import com.lanlavo.rest.RestActiveCaptain;
import com.lanlavo.smartchart.R;

import org.apache.http.entity.BasicHttpEntity;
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
		waitFor(() -> { try { return count(ac, "reviews", null) == 5 && count(ac, "markers", "RatingCount = 1") == 1
			&& count(ac, "markers", null) == 5; }
			catch (SQLiteException e) { return false; } });
		settle();
		assertEquals(0, count(ac, "reviews", "ID = 5006"));
		assertEquals(5, count(ac, "markers", null));
	}

	@Test
	public void aMarkerWithNoValuesWritesAnEmptyRow()
	{
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE markers (ID INTEGER, Name TEXT)");
		assertEquals(0, new MarkerObject().getValues().size());
		Cursor row = db.rawQuery("SELECT NULL, NULL", null);
		row.moveToFirst();
		assertEquals(0, new MarkerObject(row).getValues().size());
		new MarkerObject().insertDb(new DatabaseUtils.InsertHelper(db, "markers"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "markers"));
	}

	@Test
	public void zipChunkArrivingInSmallReadsKeepsItsBytes() throws Exception
	{
		// the service's "result=1&data=" and the zip bytes, as the network hands them over in pieces
		BasicHttpEntity e = new BasicHttpEntity();
		e.setContent(new FilterInputStream(new ByteArrayInputStream("result=1&data=PK\3\4=zip".getBytes("ISO-8859-1")))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 5));
			}
		});
		assertArrayEquals("PK\3\4=zip".getBytes("ISO-8859-1"), new RestActiveCaptain().getByteArrayContentFromEntity(e));
	}

	@Test
	public void databaseThatFailsToOpenDoesNotBlockTheNextOpen() throws Exception
	{
		// a database left by a later version of the app cannot be opened
		Context c = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = c.openOrCreateDatabase("activecaptainencrypted", 0, null);
		db.setVersion(2);
		db.close();
		for (int i = 0; i < 2; i++)
		{
			Thread t = new Thread(() -> { try { new ACDataSource(c).open(); } catch (SQLiteException x) { } });
			t.start();
			t.join(10000);
			assertFalse("open " + i + " still waits for the database", t.isAlive());
		}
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
