/*
 * Renders a list of userInfoValue rows as one framed card, where each row's placement picks a
 * header, body or footer background and the matching top padding. getView inflates or reuses a row
 * view, reads the object at that position from the caller's list, and calls the update helpers in
 * turn. updateItem replaces an entry in that same list, so the next getView for that position
 * shows the new object.
 */
package com.lanlavo.userInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlavo.smartchart.R;

import java.util.List;

public class userInfoAdapter extends ArrayAdapter<userInfoValue> {
	//Object List
	private final List<userInfoValue> mUserInfo;
	
	//Context
	private final Context mContext;
	/**
	 * Indexed by placement (0 header, 1 body, 2 footer), so every row's placement must stay within
	 * 0..2.
	 */
	private final Drawable[] mBkgrndImages = new Drawable[3];
	private final String LOG_TAG = this.getClass().getSimpleName();
	
	public userInfoAdapter(Context context, int textViewResourceId, List<userInfoValue> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		this.mUserInfo = objects;
		
		mBkgrndImages[0] = mContext.getResources().getDrawable(R.drawable.info_header);
		mBkgrndImages[1] = mContext.getResources().getDrawable(R.drawable.info_body);
		mBkgrndImages[2] = mContext.getResources().getDrawable(R.drawable.info_footer);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(LOG_TAG,"getView() ENTER");
		// The parent provides a convertView for reuse.
		View v = convertView;
		// A reused view still carries the text, background and padding of its previous row; for a
		// non-null info, the steps below overwrite all three.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.userinfo_item, null);
		}

		Log.d(LOG_TAG, "getView() get user Info object at : " + position);
	    
		userInfoValue info = mUserInfo.get(position);
		
		if(info != null)
		{
			// Only body rows (placement 1) show text; header and footer rows are set to empty
			// strings so a recycled view shows no leftover text.
			if(info.getPlacement() == 1)
			{
				updateTitle(v, info.getTitle());
			    updateValue(v, info.getValue());
			    updateUnits(v, info.getUnit());
			}
			else {
				updateTitle(v, "");
			    updateValue(v, "");
			    updateUnits(v, "");
			}

			v.setBackgroundDrawable(mBkgrndImages[info.getPlacement()]);
			
			updateTextPosition(v, info.getPlacement());
		}
		
	    return v;
	}
	
	/**
	 * Changes only the list entry; the list redraws only after the adapter's notifyDataSetChanged
	 * is called.
	 */
	public void updateItem(int position, userInfoValue obj)
	{
		mUserInfo.set(position, obj);
	}

	public void updateTextPosition(View v, int placement)
	{
		TextView vTitle = (TextView) v.findViewById(R.id.userInfotitle);
		TextView vVal = (TextView) v.findViewById(R.id.userInfoValue);
		TextView vUnit = (TextView) v.findViewById(R.id.userInfoUnits);
		
		// Only the top padding changes with placement: 15 for the header, 7 for body rows and 5
		// for the footer. Side insets stay 25 for the title, 15 for the value and 25 for the unit,
		// and any other placement leaves the previous padding in place.
		switch(placement)
		{
		case 0:
			vTitle.setPadding(25, 15, 0, 0);
			vVal.setPadding(0, 15, 15, 0);
			vUnit.setPadding(0, 15, 25, 0);
			break;
			
		case 1:
			vTitle.setPadding(25, 7, 0, 0);
			vVal.setPadding(0, 7, 15, 0);
			vUnit.setPadding(0, 7, 25, 0);
			break;
			
		case 2:
			vTitle.setPadding(25, 5, 0, 0);
			vVal.setPadding(0, 5, 15, 0);
			vUnit.setPadding(0, 5, 25, 0);
			break;
		}
	}
	
	public void updateTitle(View v, String Title)
	{
	    TextView tt = (TextView) v.findViewById(R.id.userInfotitle);
	    if (tt != null) {
	    	Log.d(LOG_TAG,"getView() set Title Text : " + Title);
	          tt.setText(Title);                            
	    }
	}
	
	public void updateUnits(View v, String Units)
	{
	    TextView tt = (TextView) v.findViewById(R.id.userInfoUnits);
	    if (tt != null) {
	    	Log.d(LOG_TAG,"getView() set Title Text : " + Units);
	          tt.setText(Units);                            
	    }
	}
	
	public void updateValue(View v, String Value)
	{
	    TextView tt = (TextView) v.findViewById(R.id.userInfoValue);
	    if (tt != null) {
	    	Log.d(LOG_TAG,"getView() set Title Text : " + Value);
	          tt.setText(Value);                            
	    }
	}
}
