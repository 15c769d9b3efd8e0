package com.lanlavo.activeCaptain;

import static com.lanlavo.activeCaptain.AcTabs.has;
import static com.lanlavo.activeCaptain.AcTabs.rows;
import static com.lanlavo.activeCaptain.AcTabs.tab;
import static com.lanlavo.chart.Chart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.lanlavo.chart.AcSession;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.MapManager;
import com.lanlavo.smartchart.ActiveCaptainLayerMgr;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.smartchart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 4: downloaded markers on the chart, their callout and tabs, and the two filter dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AcTabs.RealTabHost.class)
public class ActiveCaptainMapTest
{
	@Test
	public void marinaShowsOnTheChartWithCalloutAndTabs() throws Exception
	{
		AcSession s = new AcSession();
		s.downloaded();
		s.pinch(0.03);
		waitFor(() -> s.shown().equals(List.of(1001, 1002, 1003, 1004, 1005)));

		s.tap(1001, -71.3185, 41.4868);
		assertEquals("Harborside Mari", ((TextView) s.map.findViewById(R.id.mapItemTitle)).getText().toString());
		assertEquals(4.5f, ((RatingBar) s.map.findViewById(R.id.acRating)).getRating(), 0.01f);
		assertEquals("(2)", ((TextView) s.map.findViewById(R.id.mapItemSubTitle)).getText().toString());
		ActiveCaptainActivity marina = Robolectric.buildActivity(ActiveCaptainActivity.class, s.info()).setup().get();
		assertEquals("Harborside Marina", marina.getTitle().toString());
		for (String tag : new String[] {"Gen", "Nav", "Dock", "Fuel", "Services", "Rev"})
			assertTrue(tag, has(marina, tag));
		assertTrue(rows(tab(marina, "Gen").get()).containsAll(List.of(
			"Name, address, phone: Harborside Marina\n10 Wharf Road\nNewport, RI 02840 US\n401-555-0110\nAfter hours: Call 401-555-0111 or VHF 9",
			"People: Manager: Jane Miller\nHarbormaster: Tom Reed\nDockmaster: Ed Costa")));
		assertTrue(rows(tab(marina, "Nav").get()).contains("Position: 41.4868,-71.3185"));
		assertTrue(rows(tab(marina, "Dock").get()).contains(
			"Size restrictions: length: 120.0, beam: 28.0, Call ahead for vessels over 80 feet.[feet]"));
		assertTrue(rows(tab(marina, "Fuel").get()).contains("Fuel types: Gas: Available\nDiesel: Available\nBrand:Harbor Fuel"));
		assertTrue(rows(tab(marina, "Services").get()).contains("Showers: Yes, 4 private rooms"));

		// an anchorage has a Details and a Reviews tab only, its tide a decimal
		s.tap(1003, -71.3342, 41.5006);
		ActiveCaptainActivity anchorage = Robolectric.buildActivity(ActiveCaptainActivity.class, s.info()).setup().get();
		assertTrue(has(anchorage, "Details") && has(anchorage, "Reviews"));
		assertFalse(has(anchorage, "Nav"));
		assertTrue(rows(tab(anchorage, "Details").get()).contains("Typical tide: 3.5 feet"));

		// the Markers dialog: marinas off, and the next chart query leaves them out
		choose(s, R.id.ac_markers_button, 0);
		s.pinch(0.035);
		waitFor(() -> s.shown().equals(List.of(1003, 1004, 1005)));
		// marinas on again, and the Filter dialog's "Marinas - gas": only the marina selling gas stays
		choose(s, R.id.ac_markers_button, 0);
		choose(s, R.id.ac_filter_button, 0);
		s.pinch(0.04);
		waitFor(() -> s.shown().equals(List.of(1001, 1003, 1004, 1005)));

		// the callout's trash button asks first, and Yes takes the marina off the chart
		s.tap(1001, -71.3185, 41.4868);
		s.map.findViewById(R.id.mapPOITrash).performClick();
		Chart.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove POI from map and Delete?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		assertEquals(List.of(1003, 1004, 1005), s.shown());

		// a marker added at a place shows at that place
		((ActiveCaptainLayerMgr) MapManager.Instance().getObjectLayer("Active Captain")).addMarker(new Point(-71.32, 41.49), 3);
		s.tap(0, -71.32, 41.49);
	}

	@Test
	public void waypointWithoutCategoryAndRecycledRowsShowTheirText()
	{
		MarkerObject m = new MarkerObject();
		m.insertValue("ID", "2001");
		m.insertValue("Type", "2");
		m.insertValue("Name", "Sandbar");
		DataManager.Instance().insertObject(m);
		GeneralActivity g = Robolectric.buildActivity(GeneralActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class).putExtra("AC_ID", 2001)).setup().get();
		assertTrue(rows(g).contains("Category: Unknown type"));

		// a row that showed an item without subtitle shows the next item's subtitle
		AcListAdapter a = new AcListAdapter(g, R.layout.aclist_item,
			new ArrayList<>(List.of(new AcListItem("Notes", null), new AcListItem("Notes", "Sandy bottom"))));
		View v = a.getView(0, null, null);
		a.getView(1, v, null);
		assertEquals(View.VISIBLE, v.findViewById(R.id.acItemSubtitle).getVisibility());
	}

	/** Presses the button and ticks or unticks the item in the dialog it shows. */
	private static void choose(AcSession s, int button, int item)
	{
		s.ac.findViewById(button).performClick();
		Chart.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
