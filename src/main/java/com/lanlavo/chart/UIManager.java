/*
 * Runs the chart screen's buttons, menu and status line through one object. attachToActivity must
 * come before setDisclaimerAccepted(true), which wires the buttons, builds the GUI manager,
 * subscribes to DataManager and shows the login dialog. Clicks and menu items start other screens
 * or change MapManager and DataManager state. objectUpdate and timerPulse then keep the status
 * text, connection, GPS, auto-centre and chat badge current on the UI thread. The dontPauseChart
 * flag is raised before the AR and camera screens open and stays up until resetChartFlag.
 */
package com.lanlavo.chart;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlavo.arvcop.ARView;
import com.lanlavo.chatRoom.ChatRoomView;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.images.imageListView;
import com.lanlavo.missions.missionListView;
import com.lanlavo.smartchart.LoginDialog;
import com.lanlavo.smartchart.MapViewGUIMgr;
import com.lanlavo.smartchart.R;
import com.lanlavo.smartchart.WebViewActivity;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.userList.userListView;

/**
 * Drives the chart screen once the disclaimer is accepted: its buttons, menu, status line and
 * button states. Until then its click and menu handlers do nothing.
 */
public class UIManager implements View.OnClickListener, DataManagerListener
{
	private Activity _activity = null;
	/**
	 * Gates onClick and onOptionsItemSelected; _guiMgr is still null while this is false, so the
	 * gate also keeps those handlers from touching it.
	 */
	private boolean _disclaimerAccepted = false;
	/**
	 * Raised only by the AR and camera clicks and read through dontPauseChart.
	 */
	private boolean _dontPauseChart = false;
	/**
	 * Static, so the camera's output Uri outlives a recreated chart activity. A file Uri in the
	 * app's external files dir: no FileProvider is available here.
	 */
	private static Uri _cameraImageUri = null;
	private MapViewGUIMgr _guiMgr = null;

	public void attachToActivity(Activity act)
	{
		_activity = act;
	}

	/**
	 * Passing false only clears the gate; an earlier true leaves the DataManager subscriptions in
	 * place, so timerPulse keeps running.
	 */
	public void setDisclaimerAccepted(boolean accepted)
	{
		_disclaimerAccepted = accepted;
		if (!accepted)
			return;

		int[] buttons = { R.id.mapMyLocation, R.id.chart_ac_button, R.id.mapSetPOI, R.id.chatButton, R.id.cornButton, R.id.arButton, R.id.cameraButton };
		for (int id : buttons)
			_activity.findViewById(id).setOnClickListener((View.OnClickListener) _activity);
		_guiMgr = new MapViewGUIMgr(_activity);
		// Shows the offline state until the first timerPulse reports the real connection.
		_guiMgr.Disconnected(true);
		// The String channel feeds objectUpdate and the timer channel feeds timerPulse; both use
		// _activity and _guiMgr, which are set above.
		DataManager.Instance().attach(this, String.class);
		DataManager.Instance().attach(this, DataManagerTimer.class);
		LoginDialog login = new LoginDialog(_activity);
		login.setOwnerActivity(_activity);
		login.show();
	}

	public void displayNewsDlg()
	{
		WebViewActivity dlg = new WebViewActivity(_activity);
		dlg.set_url(_activity.getString(R.string.server_news));
		dlg.set_title("News");
		dlg.set_backButtonText("Close");
		dlg.show();
	}

	public Uri cameraImageUri()
	{
		return _cameraImageUri;
	}

	public boolean dontPauseChart()
	{
		return _dontPauseChart;
	}

	public void resetChartFlag()
	{
		_dontPauseChart = false;
	}

	@Override
	public void onClick(View v)
	{
		if (!_disclaimerAccepted)
			return;
		if (v.getId() == R.id.mapMyLocation)
		{
			MapManager.Instance().setAutoCenter(true);
			MapManager.Instance().centerOnUser();
			// Marks the button active at once rather than waiting up to a pulse for timerPulse to
			// do it.
			_guiMgr.ActivateButton((ImageButton) v);
		}
		else if (v.getId() == R.id.chart_ac_button)
			_activity.startActivity(new Intent(_activity, ActiveCaptainActivity.class));
		else if (v.getId() == R.id.mapSetPOI)
			MapManager.Instance().setPlacePOI(true);
		else if (v.getId() == R.id.chatButton)
			_activity.startActivity(new Intent(_activity, ChatRoomView.class));
		else if (v.getId() == R.id.cornButton)
			_activity.startActivity(new Intent(_activity, userListView.class).putExtra("DISPLAY_GROUPADD", true));
		else if (v.getId() == R.id.arButton)
		{
			_dontPauseChart = true;
			_activity.startActivity(new Intent(_activity, ARView.class));
		}
		else if (v.getId() == R.id.cameraButton)
		{
			// Stored in the static field before launch so that cameraImageUri can return it even
			// if the chart activity is recreated while the camera runs. Request code 1 marks the
			// camera result; missions use 3.
			_cameraImageUri = Uri.fromFile(new File(_activity.getExternalFilesDir(null), "camera.jpg"));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, _cameraImageUri);
			_dontPauseChart = true;
			_activity.startActivityForResult(camera, 1);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (!_disclaimerAccepted)
			return false;
		final MapManager map = MapManager.Instance();
		int id = item.getItemId();
		if (id == R.id.action_layers_base)
		{
			final String[] names = toStrings(map.getBaseLayers());
			// indexOf gives -1 when the current base layer is not in the list, and the dialog then
			// starts with nothing checked.
			int checked = java.util.Arrays.asList(names).indexOf(map.getCurrentBaseLayer());
			new AlertDialog.Builder(_activity).setTitle(item.getTitle())
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						map.setCurrentBaseLayer(names[which]);
						dialog.dismiss();
					}
				}).show();
		}
		else if (id == R.id.action_layers_scais || id == R.id.action_layers_other)
		{
			// One dialog serves both menus. The scais item reads and sets object-layer visibility,
			// and the other item uses ENC-layer visibility. Each tick applies at once, so OK only
			// closes the dialog.
			final boolean objects = (id == R.id.action_layers_scais);
			final String[] names = toStrings(objects ? map.getObjectLayers() : map.getOtherLayers());
			boolean[] checked = new boolean[names.length];
			for (int i = 0; i < names.length; i++)
				checked[i] = objects ? map.isObjectLayerVisible(names[i]) : map.isEncLayerVisible(names[i]);
			new AlertDialog.Builder(_activity).setTitle(item.getTitle())
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener()
				{
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						if (objects)
							map.setObjectLayerVisible(names[which], isChecked);
						else
							map.setEncLayerVisible(names[which], isChecked);
					}
				}).setPositiveButton(android.R.string.ok, null).show();
		}
		else if (id == R.id.action_users)
			_activity.startActivity(new Intent(_activity, userListView.class));
		else if (id == R.id.action_images)
			_activity.startActivity(new Intent(_activity, imageListView.class));
		else if (id == R.id.action_demo)
			DataManager.Instance().setDemoMode(!DataManager.Instance().demoMode());
		else if (id == R.id.action_missions)
			_activity.startActivityForResult(new Intent(_activity, missionListView.class).putExtra("REQ_CODE", 3), 3);
		else if (id == R.id.action_corn)
			_activity.startActivity(new Intent(_activity, userListView.class).putExtra("DISPLAY_GROUPADD", true));
		// Returns true for any id once the gate is passed, including ids matched by no branch
		// above.
		return true;
	}

	private static String[] toStrings(Object[] objs)
	{
		String[] names = new String[objs.length];
		for (int i = 0; i < objs.length; i++)
			names[i] = objs[i].toString();
		return names;
	}

	/**
	 * Status strings from DataManager's String channel; the newest goes to the status line.
	 */
	@Override
	public void objectUpdate(ArrayList<Object> obj)
	{
		// Only the last string of a batch is shown, so earlier statuses in the same update are
		// dropped.
		if (obj.isEmpty())
			return;
		final String status = (String) obj.get(obj.size() - 1);
		// The update may arrive off the UI thread, so the final copy of the status is posted
		// there.
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				((TextView) _activity.findViewById(R.id.chart_lower_text)).setText(status);
			}
		});
	}

	@Override
	public void orientationUpdate()
	{
	}

	/**
	 * Keeps the buttons in step with the online, GPS and auto-centre state, and the chat badge with
	 * the unread text count.
	 */
	@Override
	public void timerPulse(int pulseCounter)
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (DataManager.Instance().isOnline())
					_guiMgr.Connected(false);
				else
					_guiMgr.Disconnected(false);
				// Status 2 shows locked and 1 shows poor; every other value, including 0, shows
				// lost.
				int gps = GlobalManager.Instance().GetGpsStatus();
				if (gps == 2)
					_guiMgr.GpsLocked();
				else if (gps == 1)
					_guiMgr.GpsPoor();
				else
					_guiMgr.GpsLost();
				ImageButton autoCenter = (ImageButton) _activity.findViewById(R.id.mapMyLocation);
				if (MapManager.Instance().getAutoCenter())
					_guiMgr.ActivateButton(autoCenter);
				else
					_guiMgr.DeactivateButton(autoCenter);
				// The badge shows the count and is removed from the layout at zero; for example, 3
				// unread shows "3", and 0 hides it.
				int unread = TxtMsgManager.Instance().getUnreadCount(null);
				TextView badge = (TextView) _activity.findViewById(R.id.chatUnread);
				badge.setText(Integer.toString(unread));
				badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
