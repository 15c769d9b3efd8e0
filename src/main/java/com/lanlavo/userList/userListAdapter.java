/*
 * Binds a mixed list of Group and User objects to list rows. Groups get a fixed icon and subtitle;
 * users get a name, a vessel subtitle, a last-fix time coloured by staleness, and a quality icon
 * graded by horizontal accuracy and age. When group adds are allowed, each user row's add button
 * is stored in a view-to-user map with this adapter as its listener. A tap looks up that user and
 * shows a confirmation dialog that posts the add through RestManager. The row list belongs to the
 * caller, and setUsers can swap it or close can empty it.
 */
package com.lanlavo.userList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.VesselManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.Group;
import com.lanlavo.data.objects.User;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data.objects.Vessel;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.UserInfoObject;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class userListAdapter extends ArrayAdapter<BaseObject> implements View.OnClickListener
{
	// Object List
	private List<BaseObject> mUsers;
	
	// Context
	private final Context mContext;

	/**
	 * The first index is the type (0 boat, 1 truck, 2 phone) and the second is the status (0
	 * offline, 1 online); only the Byte overload of updateIcon reads it.
	 */
	private final Drawable[][] mIconArray = new Drawable[3][2];
	
	private Drawable _greenIcon = null;
	private Drawable _yellowIcon = null;
	private Drawable _redIcon = null;
	private Drawable _redOutlineIcon = null;
	private Drawable _groupIcon = null;
	
	private final String LOG_TAG = this.getClass().getSimpleName();
	
	/**
	 * Keyed by add-button view; because rows are recycled, a button's entry is replaced by
	 * whichever user its row was last bound to.
	 */
	private HashMap<View, UserInfoObject> _userViewMap = null;
	
	private final UUID _CORN_groupID = DataManager.Instance().getCornGroupID();
	
	/**
	 * False until setAllowGroupAdd is called; every getView reads it, so it must be set before
	 * rows are drawn to take effect on them.
	 */
	private boolean _allowGroupAdd = false;
	
	public userListAdapter(Context context, int textViewResourceId,
			List<BaseObject> users)
	{
		super(context, textViewResourceId, users);

		_userViewMap = new HashMap<View, UserInfoObject>();
		
		mContext = context;
		mUsers = users;
		
		mIconArray[0][0] = mContext.getResources().getDrawable(
				R.drawable.boat_offline);
		mIconArray[0][1] = mContext.getResources().getDrawable(
				R.drawable.boat_online);
		
		mIconArray[1][0] = mContext.getResources().getDrawable(
				R.drawable.truck_offline);
		mIconArray[1][1] = mContext.getResources().getDrawable(
				R.drawable.truck_online);
		
		mIconArray[2][0] = mContext.getResources().getDrawable(
				R.drawable.phone_offline);
		mIconArray[2][1] = mContext.getResources().getDrawable(
				R.drawable.phone_online);
		
		_greenIcon = mContext.getResources().getDrawable(
				R.drawable.vessel_green);
		_yellowIcon = 
				mContext.getResources().getDrawable(
				R.drawable.vessel_yellow);
		_redIcon = 
				mContext.getResources().getDrawable(
				R.drawable.vessel_red);
		_redOutlineIcon = 
				mContext.getResources().getDrawable(
				R.drawable.vessel_red_outline);
		_groupIcon = 
				mContext.getResources().getDrawable(
				R.drawable.vessel_group);
	}

	/**
	 * setCancelable(false) stops back presses and outside touches from dismissing the dialog. Yes
	 * sends the CORN group ID and the user's ID to the server, and any exception there is only
	 * printed.
	 */
	private void askUserPermission(final UserInfoObject user)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("Would you like to add (" + user.ScreenName() + ") to CORN?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						RestManager.Instance().addGroupUser(_CORN_groupID, user.getID());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Clears the list object itself, which the caller also holds, so the caller's list is emptied
	 * as well; getCount reports 0 afterwards.
	 */
	public void close()
	{
		mUsers.clear();
		mUsers = null;
	}

	/**
	 * Rows come from mUsers, which setUsers can replace; after close there are none.
	 */
	@Override
	public int getCount()
	{
		return mUsers == null ? 0 : mUsers.size();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		// The parent provides a convertView for reuse.
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.userlist_item, null);
		}
		Object obj = mUsers.get(position);
		if (obj.getClass() == Group.class) {
			Group grp = (Group)obj;
			updateTitle(v, grp.GetName());
			
			updateSubTitle(v, "Group");
			updateTime(v, "", Color.BLACK);
			updateIcon(v, _groupIcon);
			updateAddButton(v, null);
		}
		else 
		{
			User user = (User) mUsers.get(position);
			if (user != null)
			{
				// A null or empty screen name falls back to "User: " plus the numeric ID, e.g. ID
				// 42 shows "User: 42".
				if (user.GetScreenname() == null || user.GetScreenname().length() <= 0)
				{
					updateTitle(v, "User: " + ((Integer)user.GetID()).toString());
				}
				else
				{
					updateTitle(v, user.GetScreenname());
				}
				
				// These stay at 0 if the timestamp lookup throws before they are assigned, and acc
				// 0 then selects the red outline icon below.
				long age = 0;
				double acc = 0.0;
				Vessel vsl = (Vessel) VesselManager.Instance().GetObject(user.GetVesselID());
				if (vsl != null)
				{
					try
					{
						String vessel = "AIS-i: " + vsl.GetName();
						updateSubTitle(v, vessel);
						Long currentTime = System.currentTimeMillis();
						Long vslTime = GlobalManager.getTimeStampLong(user.GetTimestamp());
						Long diff = currentTime - vslTime;
						int color = Color.BLACK;
						// A fix older than 120000 ms turns the time red; e.g. a fix 150 s old
						// gives diff 150000, which is red.
						if (diff > 120000L)
						{
							color = Color.RED;
						}
						age = user.getAge();
						acc = user.GetHorizontalAccuracy();
						updateTime(v, GlobalManager.getShortTimeStampStr(vslTime), color);
					}
					catch (Exception e)
					{
						updateSubTitle(v, "N/A");
						updateTime(v, "N/A", Color.RED);
					}
				}
				else 
				{
					updateSubTitle(v, "N/A");
					
					try
					{
						Long currentTime = System.currentTimeMillis();
						Long userTime = GlobalManager.getTimeStampLong(user.GetTimestamp());
						Long diff = currentTime - userTime;
						int color = Color.BLACK;
						if (diff > 120000L)
						{
							color = Color.RED;
						}
						updateTime(v, GlobalManager.getShortTimeStampStr(userTime), color);
						age = user.getAge();
						acc = user.GetHorizontalAccuracy();
					}
					catch (Exception e)
					{
						updateTime(v, "N/A", Color.RED);
					}
				}

				try
				{
					// Tiers are tested worst first. Accuracy above 60 or not positive, or age over
					// 120 s, gives the red outline; accuracy above 40 or age over 60 s gives red;
					// accuracy above 20 or age between 30 and 60 s gives yellow; anything else is
					// green. E.g. acc 25 with age 10 s is yellow, acc 10 with age 45 s is yellow,
					// and acc 10 with age 5 s is green. userListView's status sort grades users
					// with the same tiers.
					if (acc > 60 || acc <= 0 || age > 120000L)
					{
						updateIcon(v, _redOutlineIcon);
					}
					else if (acc > 40 || age > 60000L)
					{
						updateIcon(v, _redIcon);
					}
					else if (acc > 20 || (age > 30000L && age < 60000L))
					{
						updateIcon(v, _yellowIcon);
					}
					else
					{
						updateIcon(v, _greenIcon);
					}
				}
				catch (Exception e)
				{
					updateIcon(v, _redOutlineIcon);
				}
					
				updateAddButton(v, user);
			}
		}
		return v;
	}

	/**
	 * Only buttons registered by updateAddButton react; a click on any other view does nothing.
	 */
	public void onClick(View v)
	{
		if (_userViewMap.containsKey(v))
		{
			askUserPermission(_userViewMap.get(v));
		}
	}
	
	public void setAllowGroupAdd(boolean val)
	{
		_allowGroupAdd = val;
	}
	
	/**
	 * Replaces only the reference that getCount and getView read; no change notification is sent.
	 */
	public void setUsers(List<BaseObject> objects)
	{
		this.mUsers = objects;
	}

	/**
	 * Shows the add button on user rows when adding to the group is allowed; groups pass null.
	 */
	public void updateAddButton(View v, Object obj)
	{
		Button addBtn = (Button) v.findViewById(R.id.addToGroup);
		if (_allowGroupAdd && obj != null)
		{
			// A new UserInfoObject is built from the user's JSON on every bind and replaces any
			// earlier entry for this button.
			_userViewMap.put(addBtn, new UserInfoObject(((User) obj).GetJSON()));
			addBtn.setOnClickListener(this);
			addBtn.setVisibility(View.VISIBLE);
		}
		else
			addBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * type must be 0..2 and status 0..1 to index mIconArray, and a status above 1 is logged before
	 * the lookup. A null for either one sets the transparent drawable.
	 */
	public void updateIcon(View v, Byte type, Byte status)
	{
		ImageView userIcon = (ImageView) v.findViewById(R.id.userIcon);
		if (type != null && status != null)
		{
			if (status > 1) {
				Log.d(LOG_TAG, "Invalid status: " + status);
			}
			userIcon.setImageDrawable(mIconArray[type][status]);
		}
		else 
		{
			userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		}
	}
	
	public void updateIcon(View v, Drawable icon)
	{
		ImageView userIcon = (ImageView) v.findViewById(R.id.userIcon);
		userIcon.setImageDrawable(icon);
	}

	public void updateItem(int position, UserInfo obj)
	{
		mUsers.set(position, obj);
	}

	public void updateSubTitle(View v, String subTitle)
	{
		TextView bt = (TextView) v.findViewById(R.id.subTitleText);
		if (bt != null)
		{
			bt.setText(subTitle);
		}
	}

	/**
	 * Takes epoch milliseconds and shows them in the device locale's date and time format.
	 */
	public void updateTime(View v, long time)
	{
		TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
		if (llt != null)
		{

			// Update the last login time
			Date mLastUpdate = new Date(time);
			llt.setText(mLastUpdate.toLocaleString());
		}

	}

	/**
	 * The colour is set on every call, so a recycled row that was red returns to black when given
	 * Color.BLACK.
	 */
	public void updateTime(View v, String time, int color)
	{
		TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
		if (llt != null)
		{

			// Update the last login time
			llt.setText(time);
			llt.setTextColor(color);
		}

	}

	public void updateTitle(View v, String Title)
	{
		TextView tt = (TextView) v.findViewById(R.id.titleText);
		if (tt != null)
		{
			tt.setText(Title);
		}
	}

}
