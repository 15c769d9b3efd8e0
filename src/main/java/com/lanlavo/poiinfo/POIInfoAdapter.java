package com.lanlavo.poiinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlavo.smartchart.R;

import java.util.List;

/**
 * Shows POI info rows. Marker strings in a row's title or unit switch that row into editing mode.
 */
public class POIInfoAdapter extends ArrayAdapter<POIInfoValue>
{
    /**
     * The markers are compared with ==, so only these constant instances match; an equal string
     * built elsewhere does not.
     */
    public static final String DESC_TITLE= "{DESC}";					//!< description title string - not displayed
    public static final String EDIT_UNIT = "{EDIT}";					//!< Arbitrary unit title to signal editable text field
    public static final String TITLE_TITLE = "{TITLE}";					//!< title title string - not displayed

	private final Drawable[]    	mBkgrndImages = new Drawable[3];
	private final String        	LOG_TAG = getClass().getSimpleName();
	private EditText            	mTitle = null;
	private EditText            	mDesc = null;
	private TextWatcher         	mTextWatcher = null;
	private final Context       	mContext;
	private final List<POIInfoValue> 	mUserInfo;

	public POIInfoAdapter(Context context, int textViewResourceId, List<POIInfoValue> objects)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		mUserInfo = objects;

		mBkgrndImages[0] = mContext.getResources().getDrawable(R.drawable.info_header);
		mBkgrndImages[1] = mContext.getResources().getDrawable(R.drawable.info_body);
		mBkgrndImages[2] = mContext.getResources().getDrawable(R.drawable.info_footer);
	}

	/**
	 * Get description view object so text change listener can be added.
	 * 
	 * @return -  valid edit text view object or null
	 */
	public EditText getDescView()
	{
		return(mDesc);
	}

	/**
	 * Get title view object so text change listener can be added.
	 * 
	 * @return - valid edit text view object or null 
	 */
	public EditText getTitleView()
	{
		return(mTitle);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d(LOG_TAG, "getView() ENTER");

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.userinfo_item, null);
		}
		Log.d(LOG_TAG, "getView() get user Info object at : " + position);

		POIInfoValue info = mUserInfo.get(position);
		// dispInfo is a copy of info, so the setters below leave the stored list element and its
		// markers as they were, and later getView calls build the edit rows again.
		POIInfoValue dispInfo = new POIInfoValue();
		dispInfo.setPlacement(info.getPlacement());
		dispInfo.setTitle(info.getTitle());
		dispInfo.setValue(info.getValue());
		dispInfo.setUnit(info.getUnit());
		/**
		 * Special calling parameters to denote editing active:
		 *     POI Name:	Title = TITLE_TITLE, Value = "POI" is cleared
		 *     POI Desc:	Title = DESC_TITLE, Value = anything
		 * 
		 **/
		if (info.getTitle() == TITLE_TITLE) {
			dispInfo.setTitle("");

			// mTitle and mDesc hold the last view bound to a marker row. They stay null until such
			// a row is displayed.
			mTitle = (EditText) v.findViewById(R.id.userInfoValue);

			if (dispInfo.getValue() == "POI") {
				dispInfo.setValue("");				
			}
			mTitle.setHint("Type title here...");

		} 

		if (info.getTitle() == DESC_TITLE) {
			dispInfo.setTitle("");

			mDesc = (EditText) v.findViewById(R.id.userInfoValue);

			mDesc.setHint("Type description here...");
		}

		EditText tt = (EditText) v.findViewById(R.id.userInfoValue);
		if (info.getUnit() == EDIT_UNIT) {
			dispInfo.setUnit("");

			// setTextWatcher must be called before an editable row is built for the watcher to be
			// attached.
			tt.addTextChangedListener(mTextWatcher);
			tt.setFocusable(true);

		} else {
			// Removing the key listener makes non-editable values read-only.
			tt.setKeyListener(null);
			tt.setFocusable(false);
		}

		if (info != null) {
			updateTitle(v, dispInfo.getTitle());
			updateValue(v, dispInfo.getValue());
			updateUnits(v, dispInfo.getUnit());

			// placement indexes mBkgrndImages: 0 header, 1 body, 2 footer. Other values are out of
			// range.
			v.setBackgroundDrawable(mBkgrndImages[dispInfo.getPlacement()]);

			updateTextPosition(v, dispInfo.getPlacement());
		}
		return(v);
	}

	public void setTextWatcher(TextWatcher watcher)
	{
		mTextWatcher = watcher;
	}

	public void updateItem(int position, POIInfoValue obj)
	{
		mUserInfo.set(position, obj);
	}

	public void updateTextPosition(View v, int placement)
	{

		TextView vTitle = (TextView) v.findViewById(R.id.userInfotitle);
		TextView vVal = (TextView) v.findViewById(R.id.userInfoValue);
		TextView vUnit = (TextView) v.findViewById(R.id.userInfoUnits);

		// Top padding shrinks from 15 for the header to 7 for the body and 5 for the footer. Other
		// placements leave the padding unchanged.
		switch (placement) {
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
			Log.d(LOG_TAG, "getView() set Title Text : " + Title);
			tt.setText(Title);
		}		
	}

	public void updateUnits(View v, String Units)
	{

		TextView tt = (TextView) v.findViewById(R.id.userInfoUnits);
		if (tt != null) {
			Log.d(LOG_TAG, "getView() set Title Text : " + Units);
			tt.setText(Units);
		}		
	}

	public void updateValue(View v, String Value)
	{

		EditText tt = (EditText) v.findViewById(R.id.userInfoValue);
		if (tt != null) {
			Log.d(LOG_TAG, "getView() set Title Text : " + Value);
			tt.setText(Value);
		}		
	}
}
