/*
 * Builds the rows for userListAdapter from UserManager, and from GroupManager when asked, and
 * rebuilds them through run on start and on each sort-button press. onStart reads the launch
 * extras into flags before the first run. getUsers puts groups first, then users sorted by name or
 * by the adapter's accuracy and age tiers. run wraps the result in a new adapter and installs it
 * on the UI thread; row taps go to onUserClick, and onDestroy releases the adapter and the list.
 */
package com.lanlavo.userList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.GroupManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.Group;
import com.lanlavo.data.objects.User;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.smartchart.R;
import com.lanlavo.userInfo.userInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Picks a user or group. With REQ_CODE 2 it returns the choice to the caller; otherwise it opens
 * userInfoView for a user.
 */
public class userListView extends Activity implements DataManagerListener, View.OnClickListener
{
	public static final int USER_REQUEST_CODE = 2;
	
	private boolean mNeedResult = false;
	private List<BaseObject> mUsers = null;
	private userListAdapter mAdapter = null;
	protected int mUpdateID;
	ListView mUserList;
	
	private RadioButton sortAlphBtn;
	private RadioButton sortStatBtn;
	
	/**
	 * Both comparators read this, and onClick flips it when the sort button that is already active
	 * is pressed again.
	 */
	private boolean sortOrderDescending = true;
	
	private boolean includeGroups = false;
	private boolean includeGroupAdd = false;
	
	/**
	 * Records the last sort chosen so onClick can tell a repeated press from a switch; it starts
	 * true.
	 */
	private boolean sortingByStatus = true;
	
	/**
	 * Appends every group to mUsers, creating the list if needed; an exception is printed and
	 * keeps whatever groups were already added.
	 */
	private void attachGroups()
	{
		try 
		{
			UserInfoManager.Instance().GetObject(GlobalManager.Instance().GetID());
			ArrayList<BaseObject> grps = GroupManager.Instance().GetObjects();
			if (grps != null)
			{
				if (mUsers == null)
				{
					mUsers = new ArrayList<BaseObject>();
				}
				
				//Attach all groups to the user list
				for (BaseObject grp : grps)
				{
					mUsers.add(grp);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getUsers()
	{
		ArrayList<BaseObject> users = UserManager.Instance().GetObjects();
		// A fresh list on every call, so rows never pile up across runs, and included groups go in
		// before the sorted users.
		mUsers = new ArrayList<BaseObject>();
		
		if (includeGroups)
		{
			attachGroups();
		}
		if (users != null)
		{
			// Both buttons are tested in turn, so status sorting runs second and wins if both are
			// checked; if neither is checked, users keep the manager's order.
			if (sortAlphBtn.isChecked())
			{
				// Sort by alphabetical order
				Collections.sort(users, new Comparator()
	            {
	                public int compare(Object o1, Object o2)
	                {
	                	User p1 = (User) o1;
	                	User p2 = (User) o2;
	                    // When sortOrderDescending is true, names run A to Z ignoring case; when
	                    // it is false the result is negated, so Z comes first.
	                    return sortOrderDescending ? 
	                    		 p1.GetScreenname().compareToIgnoreCase(p2.GetScreenname()) : 0 - p1.GetScreenname().compareToIgnoreCase(p2.GetScreenname());
	                }
				});
			}
			
			if (sortStatBtn.isChecked())
			{
				//Sort by status order
				Collections.sort(users, new Comparator()
		        {
		            public int compare(Object o1, Object o2)
		            {
		            	User v1 = (User) o1;
		            	User v2 = (User) o2;
		            	int status;
		            	
		            	// Each user is graded 0 (red outline) to 3 (green) using the same
		            	// thresholds as the adapter's icon choice.
		            	long age = v1.getAge();
		            	if (v1.GetHorizontalAccuracy() > 60 || v1.GetHorizontalAccuracy() <= 0 || age > 120000L)
		            	{
		            		status = 0;
		            	}
		            	else if (v1.GetHorizontalAccuracy() > 40 || age > 60000L)
		    			{
		            		status = 1;
		    			}
		            	else if (v1.GetHorizontalAccuracy() > 20 || (age > 30000L && age < 60000L))
		    			{
		            		status = 2;
		    			}
		            	else
		    			{
		            		status = 3;
		    			}

		            	int status2;
		            	long age2 = v2.getAge();
		            	if (v2.GetHorizontalAccuracy() > 60 || v2.GetHorizontalAccuracy() <= 0 || age2 > 120000L)
		            	{
		            		status2 = 0;
		            	}
		            	else if (v2.GetHorizontalAccuracy() > 40 || age2 > 60000L)
		    			{
		            		status2 = 1;
		    			}
		            	else if (v2.GetHorizontalAccuracy() > 20 || (age2 > 30000L && age2 < 60000L))
		    			{
		            		status2 = 2;
		    			}
		            	else
		    			{
		            		status2 = 3;
		    			}
		            	
		            	// With sortOrderDescending true, a higher grade sorts first: v1 grade 3
		            	// against v2 grade 0 returns -1, so the green user precedes the
		            	// red-outline one. false reverses this.
		            	if (status == status2)
		            	{
		            		return 0;
		            	}
		            	else if (status < status2)
		            	{
		            		return sortOrderDescending ? 1 : -1;
		            	}
		            	else if (status > status2)
		            	{
		            		return sortOrderDescending ? -1 : 1;
		            	}
		            	
		            	return 0;
		            }
		     	});
			}
			if (mUsers != null)
			{
				mUsers.addAll(users);
			}
			else
			{
				mUsers = users;
			}
		}
	}
	
	public void objectUpdate(ArrayList<Object> obj)
	{
	}
	
	public void onClick(View v)
	{
		// Pressing the alphabetical button while name sorting is already active toggles the
		// direction, while switching over from status keeps it. Starting from status, a first
		// press sorts by name as is, and a second press reverses it.
		if (v == sortAlphBtn && sortAlphBtn.isChecked())
		{
			if (!sortingByStatus)
			{
				sortOrderDescending = sortOrderDescending ? false: true;
			}
			sortingByStatus = false;
			this.run();
		}
		
		if (v == sortStatBtn && sortStatBtn.isChecked())
		{
			if (sortingByStatus)
			{
				sortOrderDescending = sortOrderDescending ? false: true;
			}
			sortingByStatus = true;
			this.run();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires requestWindowFeature to run before setContentView and throws if content
		// is already set.
		setContentView(R.layout.userlistlayout);

		sortAlphBtn = (RadioButton) findViewById(R.id.sortAlphButton);
		sortStatBtn = (RadioButton) findViewById(R.id.sortStatButton);
		
		mUserList = (ListView) findViewById(R.id.userList);

	    // Set the clear search image in the EditText
		EditText et  = (EditText) findViewById(R.id.userListSearchText);
	    Drawable r;
	    
	    r = getResources().getDrawable(R.drawable.delete);
	    // setCompoundDrawables draws nothing without bounds, so the bounds are set to the image's
	    // intrinsic size.
	    r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());
	    et.setCompoundDrawables(null, null, r, null);
	}

	@Override
	protected void onDestroy()
	{
		// close empties the same list object that mUsers refers to before the reference here is
		// dropped.
		super.onDestroy();
		if (mAdapter != null)
		{
			mAdapter.close();
		}
		if (mUsers != null)
		{
			mUsers.clear();
			mUsers = null;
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
		return super.onRetainNonConfigurationInstance();
	}

	
	@Override
	public void orientationUpdate()
	{
	}
	
	@Override
	protected void onStart()
	{
		// Missing keys read as 0 or false, so with no extras the list opens in detail mode without
		// groups or add buttons; this code only ever turns the flags on.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			int req_code = b.getInt("REQ_CODE");
			if(req_code == USER_REQUEST_CODE)
				mNeedResult = true;
			
			boolean includeGrp = b.getBoolean("DISPLAY_GROUPS");
			if (includeGrp)
			{
				includeGroups = true;
			}
			
			boolean includeGrpAdd = b.getBoolean("DISPLAY_GROUPADD");
			if (includeGrpAdd)
			{
				includeGroupAdd = true;
			}
		}
		this.run();
		
		super.onStart();
	}
	
	public void onUserClick(View view) 
	{
		if(view != null)
		{
			// The row position indexes mUsers directly, which lines up with the adapter because
			// the adapter was built from this list.
			int position = mUserList.getPositionForView(view);
			BaseObject selUser = mUsers.get(position);
			
			// Groups have no user info to query
			if (selUser.getClass() != Group.class)
			{
				UserInfoManager.Instance().QueryUserInfo((Integer)selUser.GetID());
				try {
					// Blocks the current thread for two seconds after the user-info query, before
					// any screen opens or any result is returned.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if(!mNeedResult)
			{
				// Groups have no user info screen to open
				if (selUser.getClass() == Group.class)
					return;
				Intent intent = new Intent(this, userInfoView.class);
				Bundle b = new Bundle();
				b.putInt("USERID", ((Integer)selUser.GetID()).intValue());
				intent.putExtras(b);
				startActivity(intent);
			}
			else
			{
				// A group pick returns USERID 0 and the group's string ID parsed as a UUID, while
				// a user pick returns the user's numeric ID.
				if (selUser.getClass() == Group.class)
				{
					this.returnToCaller(0, UUID.fromString((String)((Group)selUser).GetID()));
				}
				else
				{
					this.returnToCaller(((Integer)selUser.GetID()).intValue(), new UUID(0,0));
				}
			}
		}
	}
	
	public void returnToCaller(int screenID, UUID groupID)
	{
		// Extras go onto the intent that started this activity, which is handed back with
		// RESULT_OK before finish closes the screen.
		Intent mIntent = this.getIntent();
		
		Bundle b = new Bundle();
		
		//Pass back the selected User ID
		b.putInt("USERID", screenID);
		b.putString("GROUPID", groupID.toString());
		
		mIntent.putExtras(b);
		this.setResult(RESULT_OK, mIntent);
		
		finish();
	}
	
	public void run()
	{
		getUsers();
		if (mUsers != null)
		{
			mAdapter = new userListAdapter(this, R.layout.userlist_item, mUsers);
			mAdapter.setAllowGroupAdd(includeGroupAdd);
			
			// List view changes go through runOnUiThread, which runs the block at once when the
			// current thread is already the UI thread.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (mAdapter != mUserList.getAdapter())
					{
						mUserList.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void timerPulse(int pulseCounter)
	{
	}
}
