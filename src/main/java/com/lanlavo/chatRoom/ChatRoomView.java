/*
 * Shows the chat rooms held by TxtMsgManager in a list and routes taps through onClick(View). The
 * add button opens the user list for a result; onActivityResult then creates a room under a UUID
 * from insertUserID, names it after the user's screen name, stores it in the manager and rebuilds
 * the adapter. A delete button records the selected position and room, shows a confirmation
 * dialog, and a Yes removes the room from the manager before the list is rebuilt. A row tap opens
 * TxtMsgView with the room's UUID split into two longs, and the load button asks RestManager for
 * older objects.
 */
package com.lanlavo.chatRoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.objects.User;
import com.lanlavo.data_old.ChatroomDataObject;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.textMessage.TxtMsgView;
import com.lanlavo.userList.userListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatRoomView extends Activity implements DialogInterface.OnClickListener, DataManagerListener {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_VERIFY_DEL_CR = 1;
	
	 private ListView mChatRoomListView 															= null;
	 private final TxtMsgManager _txtManager 																	= TxtMsgManager.Instance();
	 private ChatRoomAdapter mChatRmAdapter 														= null;
	 private List<ChatroomDataObject> mChatRoomList											= null;

	 private ImageButton mAddChatRoomBtn 																			= null;
	 private Button mLoadOldBtn																				= null;
	 
	 private AlertDialog mDelVerDlg																				= null;
 
 	/**
 	 * Set by onClick(View) when a row or its delete button is tapped, then read by onCreateDialog
 	 * for the title and by the dialog's onClick to remove the room, so the delete flow depends on
 	 * this order.
 	 */
 	private ChatroomDataObject mSelObj 	= null;
 	private Integer mSelPos 			= null;

 	TextDataObject mNewObj		= null;
 	private final String LOG_TAG = this.getClass().getSimpleName();
 	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		if( requestCode == userListView.USER_REQUEST_CODE ) {
        if (resultCode == RESULT_OK) {
        // The user list returns the chosen user's ID in the USERID extra; insertUserID yields the
        // UUID the new room is stored under.
        int mUserID = data.getExtras().getInt("USERID");
        ChatroomDataObject mNewObj = new ChatroomDataObject();
        
        User tbl = (User)UserManager.Instance().GetObject(mUserID);
        // An unknown user ends the handler here, without adding a room or calling super.
        if (tbl == null)
           return;
        
        UUID uuid = _txtManager.insertUserID(mUserID);
        mNewObj.setID(uuid);
        mNewObj.setName(tbl.GetScreenname());
        _txtManager.setChatroom(mNewObj);
        // Reloads the list and adapter from the manager so the new room appears.
        setupAdapter();
      }
    }

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
 	public void objectUpdate(ArrayList<Object> obj) { }
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  	setContentView(R.layout.chatroom_layout);
  	
  	mChatRoomListView = (ListView)findViewById(R.id.chatRoomList);
  	mAddChatRoomBtn = (ImageButton)findViewById(R.id.addChatRoom);
  	mLoadOldBtn = (Button)findViewById(R.id.loadOldButton);
  }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		AlertDialog.Builder builder;
		switch(id) {
			case DIALOG_VERIFY_DEL_CR:
				// Looks the room up again by ID; if the manager no longer has it, the prompt uses
				// the title Unknown.
				ChatroomDataObject tbl = _txtManager.getChatroom(mSelObj.getID());
        String title = "Unknown";
        if( tbl != null )
           title = tbl.getName();
        
        String mDelMsg = "Are you sure you want to delete (";
        mDelMsg += title;
        mDelMsg += ") ChatRoom?";
				builder = new AlertDialog.Builder(this);
				builder.setMessage(mDelMsg).setCancelable(false).setPositiveButton("Yes", this).setNegativeButton("No", this);
				mDialog = builder.create();
				// Kept so onClick(DialogInterface) can tell this confirmation apart from any other
				// dialog using the same listener.
				mDelVerDlg = (AlertDialog)mDialog;
				break;
			default: 
		    mDialog = null;
  	}
  	return mDialog;
	}

	@Override
	protected void onDestroy() { super.onDestroy(); }

	@Override
	protected void onPause() { super.onPause(); }

	@Override
 	protected void onStart() {
 		super.onStart();
 		// The list and adapter are rebuilt every time the activity becomes visible; a room added
 		// in onActivityResult is shown by its own rebuild there.
 		setupChatRoomList();
 		mChatRmAdapter = new ChatRoomAdapter(this, R.layout.chatroom_item, mChatRoomList);
 		mChatRoomListView.setAdapter(mChatRmAdapter);
 		mChatRmAdapter.notifyDataSetChanged();
 	}

	@Override
	public void orientationUpdate() { }	
	
	/**
	 * Builds the adapter on the calling thread but attaches it through runOnUiThread, which runs
	 * at once when already on the UI thread and otherwise posts the work there.
	 */
	private void setupAdapter() {
		Log.d(LOG_TAG, "setupAdapter() ENTER");
 		setupChatRoomList();
 		mChatRmAdapter = new ChatRoomAdapter(this, R.layout.chatroom_item, mChatRoomList);
 		
 		this.runOnUiThread(new Runnable() {
 			public void run() {
	 			mChatRoomListView.setAdapter(mChatRmAdapter);
 		 		mChatRmAdapter.notifyDataSetChanged();
 			}
 		});
 		Log.d(LOG_TAG, "setupAdapter() LEAVE");
 	}
 	
	private void setupChatRoomList() {
		mChatRoomList = _txtManager.getChatroomList();
		// A null list from the manager becomes an empty one, so the adapter always receives a
		// list.
		if (mChatRoomList == null) {
			mChatRoomList = new ArrayList<ChatroomDataObject>();
 		} 
 	}

	public void deleteChatRoom(Integer pos, ChatroomDataObject delObj) { }
	
	public void onChatRoomClick(View v) {
  	if (v != null) {
  		Integer position = mChatRoomListView.getPositionForView(v);
  		// The UUID travels as its two 64-bit halves under LSB and MSB, which TxtMsgView receives
  		// in the bundle.
  		UUID id = mChatRoomList.get(position).getID();
    	Intent mIntent = new Intent(this, TxtMsgView.class);
    	Bundle b = new Bundle();
    	b.putLong("LSB", id.getLeastSignificantBits());
    	b.putLong("MSB", id.getMostSignificantBits());
    	mIntent.putExtras(b);
    	startActivity(mIntent);
  	}
  }
	
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == mDelVerDlg) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				mChatRoomList.remove(mSelPos);

				_txtManager.removeChatroom(mSelObj.getID());  // Invoke delete Method
				// The list is reloaded from the manager afterwards, so the rows shown follow the
				// manager's contents.
				setupAdapter();
  		}
			// Discards the cached dialog so the next delete builds a fresh one with that room's
			// title; showDialog would otherwise reuse the first one built.
			removeDialog(DIALOG_VERIFY_DEL_CR);
		}
	}
	
	public void onClick(View v) {
  	// Checks run from the fixed buttons to the delete-button map and then the row map; each map
  	// test also assigns mSelPos, so a view matching neither leaves it null.
  	if (v == mAddChatRoomBtn) {
  		Intent mIntent = new Intent(this, userListView.class);
    	Bundle b = new Bundle();
    	b.putInt("REQ_CODE", userListView.USER_REQUEST_CODE);
    	mIntent.putExtras(b);
    	startActivityForResult(mIntent, userListView.USER_REQUEST_CODE);
  	}
  	else if (v == mLoadOldBtn) {
  		// The fixed offset and the own user ID go to RestManager; nothing is requested until
  		// GlobalManager holds an ID above zero.
  		Long offset = (long)3600000;
  		
  		int id = GlobalManager.Instance().GetID();
  		if (id > 0) {
  			RestManager.Instance().updateOldObjects(id, offset);
  		}
  	}
  	else if ((mSelPos = mChatRmAdapter.findChatRoomDel(v)) != null) {
  		mSelObj = mChatRoomList.get(mSelPos);
  		if (mSelObj != null) {		
  			this.showDialog(ChatRoomView.DIALOG_VERIFY_DEL_CR);
  		}
  	} 
  	else if ((mSelPos = mChatRmAdapter.findChatRoom(v)) != null) {
  		mSelObj = mChatRoomList.get(mSelPos);
  		if (mSelObj != null) {
  			UUID uid = new UUID(0,0);
  			if (mSelObj.getID().equals(uid)) {   // all-zero ID: pick a user to start a new chat
  				Intent mIntent = new Intent(this, userListView.class);
  	    		Bundle b = new Bundle();
  	    		b.putInt("REQ_CODE", userListView.USER_REQUEST_CODE);
  	    		mIntent.putExtras(b);
  	    		startActivityForResult(mIntent, userListView.USER_REQUEST_CODE);
  			} 
  			else {
  				// Any other room opens its messages, passing the UUID halves the same way
  				// onChatRoomClick does.
  				Intent mIntent = new Intent(this, TxtMsgView.class);
    			Bundle b = new Bundle();
    			b.putLong("LSB", mSelObj.getID().getLeastSignificantBits());
    			b.putLong("MSB", mSelObj.getID().getMostSignificantBits());
    			mIntent.putExtras(b);
    			startActivity(mIntent);
  			}
  		}
  	}
	}
 
	@Override
	public void timerPulse(int pulseCounter) { }

}
