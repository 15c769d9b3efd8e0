/*
 * Keeps the map screen's buttons in step with connection, GPS-fix and camera state. The
 * constructor looks up the buttons once, starts the power-connection receiver and checks for a
 * back-facing camera that can be opened. Connected and Disconnected switch the chat,
 * point-of-interest, AR and camera buttons between an enabled, visible look and a disabled, hidden
 * one. The Gps methods record a fix level and re-run Connected so the AR button follows it.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.notification.PowerConnectionReceiver;

// Manages what GUI controls are visible/enabled based upon app state
public class MapViewGUIMgr
{
	private Activity _activity = null;
	private boolean _connected = false;
	
	/**
	 * Fix level set by the Gps methods: 0 after GpsLost, 1 after GpsPoor, 2 after GpsLocked; only
	 * 2 lets the AR button be enabled.
	 */
	private int _gpsStatus = 0;
	
	private ImageButton _autoCenter = null;
	private ImageButton _poi = null;
	private ImageButton _chat = null;
	private ImageButton _ar = null;
	private ImageButton _camera = null;
	private Button		_cornBtn = null;
	
	/**
	 * True only when a back-facing camera exists and Camera.open succeeded during construction;
	 * Connected reads it to decide the AR button.
	 */
	private boolean _cameraAvailable = false;
		
	public MapViewGUIMgr(Activity activity)
	{
		_activity = activity;
		_autoCenter = (ImageButton)_activity.findViewById(R.id.mapMyLocation);
		_poi = (ImageButton)_activity.findViewById(R.id.mapSetPOI);
		_chat = (ImageButton)_activity.findViewById(R.id.chatButton);
		_ar = (ImageButton)_activity.findViewById(R.id.arButton);
		_camera = (ImageButton)_activity.findViewById(R.id.cameraButton);	
		_cornBtn = (Button)_activity.findViewById(R.id.cornButton);
		
		PowerConnectionReceiver.initialize(activity.getApplicationContext());
		
		_cameraAvailable = false;

		try {
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					_cameraAvailable = true;
					break;
				}
			}

			if (_cameraAvailable) {
				// Opening proves the camera is usable, and it is released at once so it is not
				// held; a null result clears the flag.
				Camera cam = Camera.open();
				if (cam == null) {
					_cameraAvailable = false;
					return;
				} else {
					_cameraAvailable = true;
					cam.release();
				}
			}

		} catch (Exception e) {

			// Any exception from the camera check leaves the flag false instead of failing
			// construction.
			_cameraAvailable = false;
		}

	}


	
	/**
	 * Changes only the background; enabled state, visibility and icon stay as they are.
	 */
	public void ActivateButton(ImageButton btn)
	{
		btn.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.main_button_selector));		
	}

	public void CheckCornButton()
	{
		// Visibility is set only when it differs from the wanted value; INVISIBLE keeps the
		// button's layout space.
		if (DataManager.Instance().isCornUser() == true)
		{
			if (_cornBtn.getVisibility() != View.VISIBLE)
				_cornBtn.setVisibility(View.VISIBLE);				
		}
		else if (DataManager.Instance().isCornUser() == false)
		{
			if (_cornBtn.getVisibility() != View.INVISIBLE)
				_cornBtn.setVisibility(View.INVISIBLE);				
		}
	}

	/**
	 * Acts on the first call after a disconnect, or on every call when forceUpdate is true, which
	 * the Gps methods use to re-check AR. Example: GpsPoor sets the level to 1, then
	 * Connected(true) disables AR while chat, POI and camera stay enabled.
	 */
	public void Connected(boolean forceUpdate)
	{
		if (!_connected || forceUpdate)
		{
			_connected = true;
			EnableButton(_chat);
			EnableButton(_poi);

			if (_gpsStatus == 2 && _cameraAvailable)
			{
				EnableButton(_ar);
			}
			else
			{
				DisableButton(_ar);
			}
			
			EnableButton(_camera);
			
			CheckCornButton();
		}
	}
	
	public void DeactivateButton(ImageButton btn)
	{
		btn.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.btnbkgnd64));
	}

	/**
	 * Disables and also hides the button, then picks the matching disabled icon by comparing
	 * against the stored button references.
	 */
	private void DisableButton(ImageButton btn)
	{
		btn.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.btnbkgnd64_disabled));
		btn.setEnabled(false);
		btn.setVisibility(View.INVISIBLE);
		
		if (btn == _poi)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_pin_disabled));
		}
		else if (btn == _autoCenter)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_autocenter_disabled));
		}
		else if (btn == _chat)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_chat_disabled));			
		}
		else if (btn == _camera)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_camera_disabled));			
		}
		else if (btn == _ar)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_ar_disabled));			
		}
	}
	
	/**
	 * Acts once per transition unless forced; the auto-center and corn buttons are not touched
	 * here.
	 */
	public void Disconnected(boolean forceUpdate)
	{
		if (_connected || forceUpdate)
		{
			_connected = false;
			DisableButton(_poi);
			DisableButton(_chat);
			DisableButton(_ar);
			DisableButton(_camera);
		}
	}
	
	private void EnableButton(ImageButton btn)
	{
		btn.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.btnbkgnd64));
		btn.setEnabled(true);
		btn.setVisibility(View.VISIBLE);
		
		if (btn == _poi)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_pin));
		}
		else if (btn == _autoCenter)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_autocenter));
		}
		else if (btn == _chat)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_chat));			
		}
		else if (btn == _camera)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_camera));			
		}
		else if (btn == _ar)
		{
			btn.setImageDrawable(_activity.getResources().getDrawable(R.drawable.ui_ar));			
		}		
	}
	
	public void GpsLocked()
	{
		// Ignored while disconnected, so the fix level is not recorded then and keeps its old
		// value until a later GPS call after reconnecting.
		if (_gpsStatus != 2 && _connected)
		{
			_gpsStatus = 2;
			Connected(true);
		}
	}
	
	public void GpsLost()
	{
		if (_gpsStatus != 0 && _connected)
		{
			_gpsStatus = 0;
			Connected(true);
		}
	}
	
	public void GpsPoor()
	{
		if (_gpsStatus != 1 && _connected)
		{
			_gpsStatus = 1;
			Connected(true);
		}
	}
	
	public void pause()
	{
		PowerConnectionReceiver.pauseMonitor();
	}
	
	public void resume()
	{
		PowerConnectionReceiver.resumeMonitor();
	}

}
