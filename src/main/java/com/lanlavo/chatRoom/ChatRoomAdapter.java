/*
 * Binds chat-room records to list rows and remembers which row each view shows, so a click can be
 * traced back to a position. getView inflates or reuses a row, fills in the title and the unread
 * count fetched from TxtMsgManager, and shows the delete button only for rooms that allow
 * deletion. Each bound row view and each enabled delete button is stored in a map from view to
 * position, which findChatRoom and findChatRoomDel read when a click arrives.
 */
package com.lanlavo.chatRoom;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlavo.data_old.ChatroomDataObject;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.TxtMsgManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatRoomAdapter extends ArrayAdapter<ChatroomDataObject> {
	
	/**
	 * Same list object the caller passed to super; getView reads rows from it and close clears it
	 * in place, so the caller's list is emptied too.
	 */
	private List<ChatroomDataObject> mChatRooms							= null;
	/**
	 * Keys are delete buttons, values the row position each was last bound to; a recycled view
	 * overwrites its earlier entry.
	 */
	private ConcurrentHashMap<View, Integer> mDeleteCRLookupMap 										= null; 
	private ConcurrentHashMap<View, Integer> mCRViewMap 																		= null;
 	private final Context mContext;
 	private final String LOG_TAG 																											= this.getClass().getSimpleName();

 	public ChatRoomAdapter(Context context, int chatRMViewResourceId, List<ChatroomDataObject> objects) {
 		super(context, chatRMViewResourceId, objects);
  	mContext = context;
    mChatRooms = objects;
    mDeleteCRLookupMap = new ConcurrentHashMap<View, Integer>(objects.size());
    mDeleteCRLookupMap.clear();
    mCRViewMap = new ConcurrentHashMap<View, Integer>(objects.size());
    mCRViewMap.clear();
 	}

 	/**
 	 * After this the list field is null, so getView, updateItem or another close would throw; call
 	 * it only when the adapter is finished with.
 	 */
 	public void close() {
 		mChatRooms.clear();
 		mChatRooms = null;
 	}
 	
 	/**
 	 * Returns the position last bound to this exact row view, or null if getView never bound it.
 	 */
 	public Integer findChatRoom(View findView) {
 		Integer retVal = mCRViewMap.get(findView);
 		return retVal;
 	}
 	
 	public Integer findChatRoomDel(View findView) {
 		Integer retVal = mDeleteCRLookupMap.get(findView);
 		return retVal;
 	}
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {
 		Log.d(LOG_TAG, "getView() ENTER");
 		View v = convertView;
 		if (v == null) {
 			Log.d(LOG_TAG, "*** getView() convertView = NULL ***");
 			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			v = vi.inflate(R.layout.chatroom_item, null);
 		}
 		
 		ChatroomDataObject mChatRoom = mChatRooms.get(position);
 		if (mChatRoom != null) {
 			// Recorded on every bind because a recycled convertView can arrive for a different
 			// position than before.
 			mCRViewMap.put(v, position);
 			updateTitle(v, mChatRoom.getName());
 			Integer unreadCount = TxtMsgManager.Instance().getUnreadCount(mChatRoom.getID());
 			updateUnreadCnt(v, unreadCount);
 			// Non-deletable rooms get an invisible, disabled button and are not added to the
 			// delete map.
 			if (!mChatRoom.canDelete()) {
 				ImageButton mIBut = (ImageButton)v.findViewById(R.id.deleteChatRoom);
 				mIBut.setVisibility(View.INVISIBLE);
 				mIBut.setEnabled(false);
 			} else { 	
	 	 		ImageButton mIBut = (ImageButton)v.findViewById(R.id.deleteChatRoom);
	 	 		mIBut.setVisibility(View.VISIBLE);
	 	 		mIBut.setEnabled(true);
	 	 		mDeleteCRLookupMap.put(mIBut, position);
 			}
 		}
 		
 		Log.d(LOG_TAG, "getView() LEAVE");
 		return v;
 	}
 	
 	public void setChatRooms(List<ChatroomDataObject> objects) {
 		mChatRooms = objects;
 	}
 	
 	/**
 	 * Replaces the element in place; nothing here asks the list view to redraw.
 	 */
 	public void updateItem(int position, ChatroomDataObject obj) {
  	mChatRooms.set(position, obj);
  }
 	
	/**
	 * Read must be non-null because it is turned into text with toString; a row layout without
	 * msgReadCnt is skipped silently.
	 */
	public void updateReadCnt(View v, Integer Read) {
		Log.d(LOG_TAG, "updateReadCnt() :: ENTER");
		TextView tt = (TextView)v.findViewById(R.id.msgReadCnt);
 		if (tt != null) {
 			Log.d(LOG_TAG, "updateReadCnt() set Title Text : " + Read);
 			tt.setText(Read.toString());
 		}
		Log.d(LOG_TAG, "updateReadCnt() :: LEAVE");
	}
	
	public void updateTitle(View v, String Title) {
		Log.d(LOG_TAG, "updateTitle() :: ENTER");
		TextView tt = (TextView)v.findViewById(R.id.ChatRoomTitle);
 		if (tt != null) {
 			Log.d(LOG_TAG, "updateTitle() set Title Text : " + Title);
 			tt.setText(Title);
 		}
		Log.d(LOG_TAG, "updateTitle() :: LEAVE");
	}
 	
	/**
	 * Same rule as updateReadCnt: unRead must be non-null, and a missing msgUnreadCnt view is
	 * skipped.
	 */
	public void updateUnreadCnt(View v, Integer unRead) {
		Log.d(LOG_TAG, "updateUnreadCnt() :: ENTER");
		TextView tt = (TextView)v.findViewById(R.id.msgUnreadCnt);
 		if (tt != null) {
 			Log.d(LOG_TAG, "updateUnreadCnt() set Title Text : " + unRead);
 			tt.setText(unRead.toString());
 		}
		Log.d(LOG_TAG, "updateUnreadCnt() :: LEAVE");
	}


}
