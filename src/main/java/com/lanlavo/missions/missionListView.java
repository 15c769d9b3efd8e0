/*
 * Lists missions from DataManager in a ListView and lets the user sort them by name or by
 * visibility with two radio buttons. onStart and each sort click call run, which fetches the list,
 * sorts it in place, wraps it in a new missionListAdapter and attaches that adapter on the UI
 * thread. _missions holds the very list object DataManager returned, so both the sort and the
 * clear in onDestroy act on that object.
 */
package com.lanlavo.missions;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.MissionDataObject;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class missionListView extends Activity implements DataManagerListener, OnClickListener
{
	public static final int						USER_REQUEST_CODE = 2;				//!< Request code for returned user group ID - from user list

	private List<Object> 						_missions = null;
	private missionListAdapter					mAdapter = null;
	ListView									_missionList;
	protected int								mUpdateID;							//!< update identifier for threaded updates

	private RadioButton							sortAlphBtn;						//!< UI object for alphabetical sort button
	private RadioButton							sortStatBtn;						//!< UI object for status sort button  
	/**
	 * When true, the comparator keeps its base order (A-Z, or visible first); when false, that
	 * order is reversed.
	 */
	private boolean								sortOrderDescending = true;			//!< indicator of sort order.
	private boolean								sortingByStatus = true;				//!< indicator of what is being sorted.

	/**
	 * If DataManager returns null, the previous _missions is kept, so run then sorts and shows the
	 * older list.
	 */
	private void getMissions()
	{
 		if (DataManager.Instance().getMissions() != null) {
 			_missions =  DataManager.Instance().getMissions();
 		}
 	}

	@Override
	public void objectUpdate(ArrayList<Object> obj) {
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before finishing so the calling activity receives RESULT_OK.
		setResult(RESULT_OK);
		this.finish();
		super.onBackPressed();
	}

	public void onClick(View v)
	{
	    // The sort flags are only recorded here. run() then sorts the DataManager list by them and
	    // rebuilds the adapter.
	    if ((v == sortAlphBtn) && sortAlphBtn.isChecked()) {

	    	// Tapping the A-Z button while it is already selected flips the direction, while
	    	// switching from Status keeps it. Example: from Status descending, one A-Z tap sorts
	    	// A-Z and a second tap sorts Z-A.
	    	if (sortingByStatus == false) {
	    		sortOrderDescending = !sortOrderDescending;
	    	}
	    	sortingByStatus = false;
	    	
			run();
	    }
	    if ((v == sortStatBtn) && sortStatBtn.isChecked()) {

	    	if (sortingByStatus == true) {
	    		sortOrderDescending = !sortOrderDescending;
	    	}
	    	sortingByStatus = true;
	    	
			run();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This reuses the user list layout, and the ids looked up below belong to it.
		setContentView(R.layout.userlistlayout);

		this.sortAlphBtn = (RadioButton) findViewById(R.id.sortAlphButton);
		this.sortStatBtn = (RadioButton) findViewById(R.id.sortStatButton);
		
		_missionList = (ListView)findViewById(R.id.userList);
		
		EditText et = (EditText)findViewById(R.id.userListSearchText);
		Drawable x = getResources().getDrawable(R.drawable.delete);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		// setCompoundDrawables needs the drawable's bounds already set, so setBounds runs first;
		// the icon sits at the right end of the search field.
		et.setCompoundDrawables(null, null, x, null);		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter's close clears the same list object that _missions refers to, so the clear
		// below acts on a list that is already empty.
		if (mAdapter != null) {
			mAdapter.close();
		}
		if (_missions != null) {
			_missions.clear();
			_missions = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return(super.onRetainNonConfigurationInstance());
	}

	@Override
	protected void onStart()
	{
		Bundle b = getIntent().getExtras();
		if (b != null) {
			b.getInt("REQ_CODE");
		}		
		
		
		run();
		
		super.onStart();
	}

	public void onUserClick(View view)
	{
	}

	@Override
	public void orientationUpdate() {
	}

	public void returnToCaller(int screenID, UUID groupID)
	{
		finish();
	}

	
	public void run()
	{
		getMissions();
		
		if (_missions != null) {
			// A-Z orders by mission name, Status lists the visible missions first. The flags from
			// onClick reverse either order.
			Collections.sort(_missions, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					MissionDataObject m1 = (MissionDataObject) o1;
					MissionDataObject m2 = (MissionDataObject) o2;
					// Example: with the name sort and sortOrderDescending true, "alpha" against
					// "Bravo" gives a negative value, so alpha comes first. With the flag false
					// the sign flips and Bravo comes first.
					int order = sortingByStatus ? Boolean.compare(m2.getVisible(), m1.getVisible())
							: m1.getName().compareToIgnoreCase(m2.getName());
					return sortOrderDescending ? order : -order;
				}
			});
			mAdapter = new missionListAdapter(missionListView.this, R.layout.missionlist_item, _missions);
		} else {
			// With no list, the current adapter, if there is one, stays attached unchanged.
			return;
		}

		runOnUiThread(new Runnable(){
                public void run(){

                	// run builds a new adapter on every call, so this check always passes and the
                	// new adapter replaces the old one.
                	if (mAdapter != _missionList.getAdapter()) {
                		_missionList.setAdapter(mAdapter);
                	}
                	mAdapter.notifyDataSetChanged();

                }});

	}

	public void timerPulse(int pulseCounter) {
	}
}
