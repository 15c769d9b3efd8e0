/*
 * Binds a list of MissionDataObject entries to rows of the missionlist_item layout, one row per
 * position. getView fills each row's title, a "From:" subtitle, a short timestamp and a checkbox.
 * updateStatus records in _missionMap which mission each checkbox currently shows, and onClick
 * uses that map to write the checkbox state back into the mission's visible flag. The list is the
 * caller's own object, shared by reference rather than copied.
 */
package com.lanlavo.missions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.MissionDataObject;
import com.lanlavo.smartchart.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class missionListAdapter extends ArrayAdapter<Object> implements OnClickListener {

	private final String 					LOG_TAG = getClass().getSimpleName();
	private final Context 					mContext;
	/**
	 * Indexed [type][status]: rows 0, 1 and 2 hold the boat, truck and phone drawables, column 0
	 * the offline one and column 1 the online one, as read by updateIcon.
	 */
	private final Drawable[][] 				mIconArray = new Drawable[3][2];

	/**
	 * Keyed by checkbox view, not by row. A recycled row reuses its checkbox, so the next put
	 * replaces that entry, and the map never holds more entries than there are checkbox views.
	 */
	private HashMap<View,MissionDataObject>	_missionMap = null;
	private List<Object> 					_missions;
	private Drawable						_greenIcon = null;
	private Drawable						_yellowIcon = null;
	private Drawable						_redIcon = null;
	private Drawable						_redOutlineIcon = null;
	private Drawable						_groupIcon = null;

	public missionListAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);

		mContext = context;
		_missions = objects;
		_missionMap = new HashMap<View, MissionDataObject>();
		
		mIconArray[0][0] = mContext.getResources().getDrawable(R.drawable.boat_offline);
		mIconArray[0][1] = mContext.getResources().getDrawable(R.drawable.boat_online);
		
		mIconArray[1][0] = mContext.getResources().getDrawable(R.drawable.truck_offline);
		mIconArray[1][1] = mContext.getResources().getDrawable(R.drawable.truck_online);

		mIconArray[2][0] = mContext.getResources().getDrawable(R.drawable.phone_offline);
		mIconArray[2][1] = mContext.getResources().getDrawable(R.drawable.phone_online);
		
		_greenIcon		= mContext.getResources().getDrawable(R.drawable.vessel_green);

		_yellowIcon		= mContext.getResources().getDrawable(R.drawable.vessel_yellow);

		_redIcon		= mContext.getResources().getDrawable(R.drawable.vessel_red);

		_redOutlineIcon	= mContext.getResources().getDrawable(R.drawable.vessel_red_outline);

		_groupIcon		= mContext.getResources().getDrawable(R.drawable.vessel_group);

	}

	/**
	 * Empties the list given to the constructor, which is the same object the caller holds, then
	 * drops the reference, so this must be the last call made on the adapter.
	 */
	public void close() {
		_missions.clear();
		_missions = null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View								v;
        LayoutInflater 						vi;
        MissionDataObject 					mission;

		// A recycled row still carries another mission's texts and check state, so every field
		// below is set again on each call.
		v = convertView;
		if (v == null) {
            vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.missionlist_item, null);
		}

		Object obj = _missions.get(position);
		
		// Every element is cast to MissionDataObject; a null element leaves the row as inflated or
		// as last bound.
		mission = (MissionDataObject) obj;
		if (mission != null) {

		    updateTitle(v, mission.getName());
		    
			updateSubTitle(v, "From: " + mission.get_fromID().toString());
			
			updateTime(v, GlobalManager.getShortTimeStampStr(mission.get_time()), Color.BLACK);
			
			updateStatus(v, mission);

		}
		return v;
	}

	
	public void onClick(View v) {
		// Only checkboxes registered by updateStatus are handled, and the mission acted on is the
		// one most recently bound to that checkbox.
		if (_missionMap.containsKey(v) == true) {
			MissionDataObject mission = _missionMap.get(v);
			
			if (((CheckBox)v).isChecked()) {
				mission.setVisible(true);
			} else {
				mission.setVisible(false);
			}
		}
	}

	/**
	 * Only getView reads _missions. ArrayAdapter's row count still comes from the list passed to
	 * the constructor, and no change notification is sent here.
	 */
	public void setMissions(List<Object> objects) {
		_missions = objects;
	}
	public void updateIcon(View v, Byte type, Byte status) {
		
        ImageView userIcon = (ImageView) v.findViewById(R.id.userIcon);
        // The Byte values unbox to array indices; if either one is null, the icon is cleared to
        // the transparent drawable instead.
        if ((type != null) && (status != null)) {
			if (status > 1) {
				Log.d(LOG_TAG, "Invalid status: " + status);
			}
			userIcon.setImageDrawable(mIconArray[type][status]);
		}
		else {
			userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		}
	}

	public void updateIcon(View v, Drawable icon) {
		
        ImageView userIcon = (ImageView) v.findViewById(R.id.userIcon);
        userIcon.setImageDrawable(icon);
	}
	
	public void updateItem(int position, MissionDataObject obj){
		_missions.set(position, obj);
	}
	public void updateStatus(View v, MissionDataObject mission) {
		
		CheckBox check = (CheckBox) v.findViewById(R.id.showMissionCheck);
		// setChecked does not fire the click listener, so binding a row never writes the visible
		// flag back into the mission.
		check.setChecked(mission.getVisible());
		
		check.setOnClickListener(this);
		_missionMap.put(check, mission);
	}

	public void updateSubTitle(View v, String subTitle) {

        TextView bt = (TextView) v.findViewById(R.id.subTitleText);
        if (bt != null) {
             bt.setText(subTitle);
        }		
	}
	public void updateTime(View v, long time) {
		
        TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
        if (llt != null) {
        	// time is milliseconds since the epoch and is shown in the device locale's format.
        	Date mLastUpdate = new Date(time);
             llt.setText(mLastUpdate.toLocaleString());            
        }		
	}
	
	public void updateTime(View v, String time, int color) {
		
        TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
        if (llt != null) {
            llt.setText(time);       
            llt.setTextColor(color);
        }		
	}
	
	public void updateTitle(View v, String Title) {

        TextView tt = (TextView) v.findViewById(R.id.titleText);
        if (tt != null) {
             tt.setText(Title);
        }		
	}
}
