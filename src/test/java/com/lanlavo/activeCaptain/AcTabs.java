package com.lanlavo.activeCaptain;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Test helper, not a test: opens the tabs of the marker screen and reads their lists. */
public class AcTabs
{
	/**
	 * For the host: Robolectric's TabActivity shadow hands out a new TabHost that was never set up
	 * instead of the one in the activity's layout; this one gives the layout's. Robolectric's
	 * TabHost shadow still only records the tab specs, so tab() starts a tab's activity.
	 */
	@Implements(TabActivity.class)
	public static class RealTabHost extends ShadowActivityGroup
	{
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost()
		{
			return reflector(Real.class, real).getTabHost();
		}

		@ForType(TabActivity.class)
		interface Real
		{
			@Direct
			TabHost getTabHost();
		}
	}

	/** Whether the marker screen has a tab with this tag. */
	static boolean has(TabActivity host, String tag)
	{
		return shadowOf(host.getTabHost()).getSpecByTag(tag) != null;
	}

	/** Starts the tab's activity from the intent its spec holds, as the tab host does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> tab(TabActivity host, String tag) throws ClassNotFoundException
	{
		Intent i = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	/** The rows of the tab's list: "title: text" for fields, "date title" for reviews. */
	static List<String> rows(Activity tab)
	{
		ListAdapter a = ((ListView) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
		{
			Object o = a.getItem(i);
			if (o instanceof AcListItem)
				rows.add(((AcListItem) o).get_title() + ": " + ((AcListItem) o).get_subTitle());
			else
				rows.add(((AcReviewItem) o).get_id() < 0 ? "button " + ((AcReviewItem) o).get_id()
					: ((AcReviewItem) o).get_date() + " " + ((AcReviewItem) o).get_title());
		}
		return rows;
	}
}
