/*
 * Renders one row per image: getView casts each entry to ImageDataObject, looks up the sender
 * through UserInfoManager to build the title, blanks the subtitle and writes a short timestamp in
 * black. _images is the very list passed to the constructor, which ArrayAdapter also holds, so
 * updateItem and close change the data the adapter draws from. The icon drawables are preloaded
 * once in the constructor for the updateIcon helpers, which getView itself does not call.
 */
package com.lanlavo.images;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.smartchart.R;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/*=============================
 * Handles displaying images
 * 
 *=============================*/


public class imageListAdapter extends ArrayAdapter<Object> {
	// User icon array is for all the icon images.  Each index 0 is offline image, and 1 is the online image
	private final Drawable mIconArray[][] = new Drawable[3][2];
	private Drawable _greenIcon = null;
	private Drawable _yellowIcon = null;
	private Drawable _redIcon = null;
	private Drawable _redOutlineIcon = null;
	private Drawable _groupIcon = null;
	private final Context mContext;
	/**
	 * Used by updateIcon to log status values above 1.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Same list instance as the caller's; imageListView passes its own _images, so close() empties
	 * that activity's list too.
	 */
	private List<Object> _images;
	
	
	
	public imageListAdapter(Context context, int textViewResourceId,
							List<Object> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		_images = objects;
		
	    // Preload the icons we need (rows: boat, truck, phone)
        mIconArray[0][0] = mContext.getResources().getDrawable(R.drawable.boat_offline);
        mIconArray[0][1] = mContext.getResources().getDrawable(R.drawable.boat_online);
        mIconArray[1][0] = mContext.getResources().getDrawable(R.drawable.truck_offline);
        mIconArray[1][1] = mContext.getResources().getDrawable(R.drawable.truck_online);                   
        mIconArray[2][0] = mContext.getResources().getDrawable(R.drawable.phone_offline);
        mIconArray[2][1] = mContext.getResources().getDrawable(R.drawable.phone_online);
        _greenIcon = mContext.getResources().getDrawable(R.drawable.vessel_green);
        _yellowIcon = mContext.getResources().getDrawable(R.drawable.vessel_yellow);
        _redIcon = mContext.getResources().getDrawable(R.drawable.vessel_red);
        _redOutlineIcon = mContext.getResources().getDrawable(R.drawable.vessel_red_outline);
        _groupIcon = mContext.getResources().getDrawable(R.drawable.vessel_group);
	}
	
	/**
	 * Called from imageListView.onDestroy; after this _images is null, so the adapter must not
	 * draw rows again.
	 */
	public void close() {
		_images.clear();
		_images = null;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

        // A recycled row is reused as is; a layout is inflated only when none is offered.
        if (v == null) {
            LayoutInflater vi = 
                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.imagelist_item, null);
        }

        Object o = _images.get(position);
        // Every entry must be an ImageDataObject or the cast throws ClassCastException; a null
        // entry leaves a recycled row's old text in place.
        ImageDataObject image = (ImageDataObject)o;
        if (image != null) {
        
        	String title = " ";
        	
        	// Look up the user this image was sent by
        	UserInfo fromUser = (UserInfo)(UserInfoManager.Instance().GetObject(image.get_fromID()));
        	
        	if (fromUser != null) {
        		try {
					// If "ScreenName" is missing the JSONException is printed and the title stays " ".
					title = "From: " + fromUser.GetJSON().getString("ScreenName");
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
        	} else {
        		// With no known user the numeric sender ID is shown instead of a name.
        		title = "From user ID: " + image.get_fromID();
        	}
        	
        	
        	
            updateTitle(v, title);
            
            updateSubTitle(v, " ");
            
            // Uses the string overload; the long overload formats with Date.toLocaleString
            // instead.
            updateTime(v, GlobalManager.getShortTimeStampStr(image.get_time()), Color.BLACK);
           
        }
        return v;
	}
		
	public void setImages(List<Object> objects) {
		_images = objects;
	}
	
	/**
	 * type picks the row (0 boat, 1 truck, 2 phone) and status the column (0 offline, 1 online); a
	 * null in either gives the transparent icon.
	 */
	public void updateIcon(View v, Byte type, Byte status) {
		ImageView userIcon = (ImageView)v.findViewById(R.id.userIcon);
		if (type != null && status != null) {
			
			if ( status > 1) {
				Log.d(LOG_TAG, "Invalid status: " + status);
			}
			userIcon.setImageDrawable(mIconArray[type][status]);
		}
		else
		{
            userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		}
	}
	
	public void updateIcon(View v, Drawable icon) {
		ImageView userIcon = (ImageView)v.findViewById(R.id.userIcon);
		userIcon.setImageDrawable(icon);
	}
	
	public void updateItem(int position, ImageDataObject obj) {
		_images.set(position, obj);
	}
	
	public void updateSubTitle(View  v, String subTitle) {
		TextView bt = (TextView) v.findViewById(R.id.subTitleText);
		// The null checks let a layout without this view skip the update quietly; the same holds
		// in updateTime and updateTitle.
		if (bt!=null) {
			bt.setText(subTitle);
		}
	}

	public void updateTime(View  v, long time) {
		TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
		if (llt!=null) {
			Date mLastUpdate = new Date(time);
			// time is taken as milliseconds since the epoch and shown in the device's locale
			// format.
			llt.setText(mLastUpdate.toLocaleString());
		}
	}
	
	public void updateTime(View  v, String time, int color) {
		TextView llt = (TextView) v.findViewById(R.id.lastLoginTime);
		if (llt!=null) {
			llt.setText(time);
			llt.setTextColor(color);
		}
	}
	
	public void updateTitle(View  v, String Title) {
		TextView tt = (TextView) v.findViewById(R.id.titleText);
		if (tt!=null) {
			tt.setText(Title);
		}
	}
}
