/*
 * Lists every image held by DataManager, sorted by sender name or by time, and opens a tapped one
 * in SelectImagesView by its server ID. run() copies the data manager's images into a new list,
 * sorts it using the two sort flags, builds a fresh imageListAdapter and attaches it on the UI
 * thread. onStart calls run, and so does each click on a sort radio button after changing the
 * flags. The screen reuses the user list layout, so the list and search field are that layout's
 * widgets.
 */
package com.lanlavo.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class imageListView extends Activity implements DataManagerListener, View.OnClickListener{
	
	/**
	 * Bound in onCreate to the layout's userList view.
	 */
	ListView _imageList;
	public static final int USER_REQUEST_CODE = 2;
	protected int mUpdateID;
	private List<Object> _images = null;
	private imageListAdapter mAdapter = null;
	/**
	 * True keeps the comparator's own direction; false reverses it.
	 */
	private boolean sortOrderDescending = true;
	/**
	 * Starts as true, so the first run sorts by time, newest first.
	 */
	private boolean sortingByStatus = true;
    private RadioButton sortAlphBtn;
    private RadioButton sortStatBtn;
    
    private void getImages() {
        if (DataManager.Instance().getImages() != null) {

            // A copy, so sorting never reorders the data manager's own collection; when
            // getImages() returns null the previous list is kept.
            _images = new ArrayList<Object> (DataManager.Instance().getImages().values());

        }
    }
	
    public void run() {
        
    	getImages();
    	
        // Populate the list, if not null
        if (_images != null) {
            
            // A-Z orders by the sender's screen name, Status by time with the newest first. The
            // flags from onClick reverse either order.
            Collections.sort(_images, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    ImageDataObject i1 = (ImageDataObject) o1;
                    ImageDataObject i2 = (ImageDataObject) o2;
                    // Example: with times 10 and 20 for i1 and i2, i2 compared with i1 is
                    // positive, so i1 sorts after i2 and the newest comes first.
                    int order = sortingByStatus ? i2.get_time().compareTo(i1.get_time())
                            : sender(i1).compareToIgnoreCase(sender(i2));
                    return sortOrderDescending ? order : -order;
                }

                private String sender(ImageDataObject image) {
                    UserInfo user = (UserInfo) UserInfoManager.Instance().GetObject(image.get_fromID());
                    // optString yields "" when the field is missing, and an unknown sender gives
                    // "" too; "" sorts ahead of every name in A-Z order.
                    return user != null ? user.GetJSON().optString("ScreenName") : "";
                }
            });
            
            // Then we need to create the interface for the list

            mAdapter = new imageListAdapter(this, R.layout.imagelist_item, _images);
            
            // The adapter must be set on the UI thread; when run is called from onClick this runs
            // at once.
            this.runOnUiThread(new Runnable() {
                
                public void run() {
                    if (mAdapter != _imageList.getAdapter()) {
                        _imageList.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }});
        }    
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userlistlayout);
		
		// Get all the widgets
        sortAlphBtn = (RadioButton) findViewById(R.id.sortAlphButton);
        sortStatBtn = (RadioButton) findViewById(R.id.sortStatButton);
		_imageList = (ListView)findViewById(R.id.userList);
	    EditText et = (EditText)findViewById(R.id.userListSearchText);
	    
	    // setCompoundDrawables draws only drawables with bounds set, hence setBounds to the
	    // intrinsic size first.
	    Drawable x = getResources().getDrawable(R.drawable.delete);
	    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
	    et.setCompoundDrawables(null, null, x, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mAdapter!=null) {
			mAdapter.close();
		}
		// mAdapter.close() has already emptied this same list; clearing it again is harmless.
		if (_images != null) {
			_images.clear();
			_images = null;
		}
	}
	
	
    public void onClick(View view) {
    	
        // The isChecked guard ignores clicks that leave the button unchecked.
        if (view == sortAlphBtn && sortAlphBtn.isChecked()) {
            if (sortingByStatus) {
                // First time checked, keep order
                
            } else {
                // Second time checked, change order
                sortOrderDescending = !sortOrderDescending;
            }
            sortingByStatus = false;
            run();
        }
            	
        if (view == sortStatBtn && sortStatBtn.isChecked()) {
            if (sortingByStatus)  {
                
                // Example: sorted by time, newest first; pressing Status again flips the direction
                // to oldest first.
                sortOrderDescending = sortOrderDescending ? false : true;
            } else {
                // First time checked, keep order
                
            }
            sortingByStatus = true;
            run();
        }

    }


	
	public void objectUpdate(ArrayList<Object> objects) {

	}

	
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	protected void onStart() {
		
	    // Retrieve the data that calls this
		Bundle b = getIntent().getExtras();
		if (b!=null) {
			b.getInt("REQ_CODE");
		}
		
		run();
		
		super.onStart();
	}
	
	public void onUserClick(View view) {
		if (view!=null) {
			
			// Get the selected image from the list and show it
			int position = _imageList.getPositionForView(view);
			
			
			ImageDataObject selImage = (ImageDataObject)_images.get(position);
			if (selImage != null) {
				try {
	
					 Intent intent = new Intent(this, SelectImagesView.class);
					 // Sent as a string; SelectImagesView parses it back with Integer.parseInt.
					 intent.putExtra("IMAGEID", selImage.get_serverID().toString());
					 startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	public void orientationUpdate() {

	}

	public void returnToCaller(int screenID, UUID groupID) {
		
		// Both arguments are ignored; this screen just closes.
		finish();
	}



	public void timerPulse(int pulseCounter) {

	}

	
	@Override
	public Object onRetainNonConfigurationInstance() {
	
		
		return super.onRetainNonConfigurationInstance();
	}
	

	
}
