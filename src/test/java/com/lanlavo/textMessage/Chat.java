package com.lanlavo.textMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.view.View;

import com.lanlavo.chart.Chart;

import java.util.UUID;

import org.robolectric.Robolectric;

/**
 * Test helper for the chat screens: a list's row, the screen an activity started, and texts posted
 * as another account's app posts them.
 */
public final class Chat
{
	/** The row of the list that shows the text. */
	public static View row(ListView list, String text)
	{
		Chart.texts(list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Chart.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text + " not in " + Chart.texts(list));
	}

	/** Opens the screen the activity started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Posts a text as the sender's app does (TextDataObject.getJSON through RestManager.sendText); returns its id. */
	public static UUID post(int from, int to, String group, String message)
	{
		UUID id = UUID.randomUUID();
		Chart.http("POST", "texts", "{\"objectId\":\"" + id + "\",\"fromId\":\"" + from + "\",\"toId\":\"" + to
			+ "\",\"toGroupId\":\"" + group + "\",\"message\":\"" + message + "\"}");
		return id;
	}
}
