package com.lanlavo.textMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.smartchart.R;
import com.lanlavo.userInfo.userInfoView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextMessagesTest
{
	static final String ZERO = "00000000-0000-0000-0000-000000000000";

	@Test
	public void userInfoOpensTheChatWhereATypedTextIsSentAndTheAnswerArrives()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// bob's app posts its position as the app does (GlobalManager.GetOwnJSON)
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"2\",\"Lat\":\"41.492\",\"Lon\":\"-71.318\",\"horizontalAcc\":\"5.0\",\"VesselID\":\"201\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		MapView map = act.findViewById(R.id.chart_map);
		Point bob = (Point) GeometryEngine.project(new Point(-71.318, 41.492), SpatialReference.create(4326), map.getSpatialReference());
		Chart.waitFor(() -> { Chart.tapMap(map, bob); return map.getCallout().isShowing(); });
		Chart.waitFor(() -> UserInfoManager.Instance().GetObject(2) != null);
		map.findViewById(R.id.mapItemInfo).performClick();

		// the info screen was opened with bob's user and vessel ids; its button chats with the user
		userInfoView info = Chat.next(act, userInfoView.class);
		info.findViewById(R.id.userSendTxt).performClick();
		TxtMsgView chat = Chat.next(info, TxtMsgView.class);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.txtRoomTitle)).getText().toString());
		// while that chat has no room yet, a text from carol (unknown to alice) arrives and names its room
		TextView badge = act.findViewById(R.id.chatUnread);
		Chat.post(3, 1, ZERO, "Hi Alice");
		Chart.waitFor(() -> badge.getText().toString().equals("1")
			&& TxtMsgManager.Instance().getChatroomList().stream().anyMatch(r -> r.getName().equals("Carol")));
		EditText field = chat.findViewById(R.id.txtMsgEnter);
		field.setText("Ahoy Bob");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Chart.idle();
		assertEquals("", field.getText().toString());
		ListView list = chat.findViewById(R.id.txtMsgList);
		assertTrue(Chart.texts(list), Chart.texts(list).matches("(?s)You\n.*Ahoy Bob\n.*"));

		// stored for bob's next text poll
		Chart.waitFor(() -> Chart.http("GET", "texts/2", null).contains("\"Text\":\"Ahoy Bob\""));
		assertTrue(Chart.http("GET", "texts/2", null).contains("\"FromID\":1"));
		// bob's answer, posted as his app does, shows in the open chat on alice's next poll
		UUID answer = Chat.post(2, 1, ZERO, "Ahoy Alice");
		// the own text and the answer read in the open chat are not unread: carol's still is
		Chart.waitFor(() -> { TextDataObject t = TxtMsgManager.Instance().getMessage(answer); return t != null && t.is_viewed() && Chart.texts(list).contains("Ahoy Alice"); });
		assertTrue(Chart.texts(list), Chart.texts(list).contains("Bob\n"));
		assertEquals(1, TxtMsgManager.Instance().getUnreadCount(null));

		// this chat was opened before bob's chat had a room: a text still unread when tapped becomes read
		UUID room = TxtMsgManager.Instance().insertUserID(2);
		View row = Chat.row(list, "Ahoy Alice");
		TextDataObject text = TxtMsgManager.Instance().getMessages(room).stream().filter(t -> t.get_msg().equals("Ahoy Alice")).findFirst().get();
		text.set_viewed(false);
		row.performClick();
		assertTrue(text.is_viewed());

		// Clear, then Yes, empties the chat
		chat.findViewById(R.id.clearTxtMsgs).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		assertTrue(TxtMsgManager.Instance().getMessages(room).isEmpty());

		// a chat with an id that is no room and no user opens and closes
		UUID none = UUID.randomUUID();
		Intent open = new Intent(act, TxtMsgView.class).putExtra("LSB", none.getLeastSignificantBits()).putExtra("MSB", none.getMostSignificantBits());
		Robolectric.buildActivity(TxtMsgView.class, open).setup().pause().stop().destroy();
	}
}
