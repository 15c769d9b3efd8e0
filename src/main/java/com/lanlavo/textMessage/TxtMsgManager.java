package com.lanlavo.textMessage;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data_old.ChatroomDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.GroupDataObject;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.data_old.UserInfoObject;
import com.lanlavo.rest.RestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton that keeps the chatrooms and their text messages received from the data manager.
 */
public class TxtMsgManager implements DataManagerListener
{
	// Our singleton instance
	private static TxtMsgManager _instance = null;
	
	// Create this as a singleton 
	public static TxtMsgManager Instance() 
	{
		// We will allocate it when needed
		if(_instance == null) 
		{
			// Create it
			_instance = new TxtMsgManager();
			
			// Listen to the data manager for text messages, images, users and timer pulses
			DataManager.Instance().attach(_instance, TextDataObject.class);
			// Listeners are attached only when the instance is first created, so repeated
			// Instance() calls never register it twice.
			DataManager.Instance().attach(_instance, ImageDataObject.class);
			DataManager.Instance().attach(_instance, UserInfoObject.class);
			DataManager.Instance().attach(_instance, DataManagerTimer.class);
		}
		return _instance;
	}
	/**
	 * Message lists keyed by chatroom UUID; each list is kept sorted by message time.
	 */
	private Map<UUID, ArrayList<TextDataObject>> _chatroomUUIDmsgList = null;
	/**
	 * Maps a user ID to the UUID of the one-on-one chat with that user; entries are never removed.
	 */
	private Map<Integer, UUID> _dynamicGroupMap = null;
	private Map<UUID, ChatroomDataObject> _chatroomList = null;
	private Map<Integer, ImageDataObject> _images = null;
	
	public TxtMsgManager()
	{
		// Initialize the add status
		ChatroomDataObject newTbl = new ChatroomDataObject();
		// The all-zero UUID marks the "Add chatroom" entry; setChatroom drops it as soon as any
		// other chatroom is added.
		newTbl.setID(new UUID(0,0));
		newTbl.setName("Add chatroom");
		newTbl.dontDelete();
		setChatroom(newTbl);
		// Gives that entry an empty message list, so getMessages returns an empty list instead of
		// null.
		insertBlankList(new UUID(0,0));
	}
	
	private void checkForUser(Integer id)
	{
		UserInfo usr = (UserInfo)UserInfoManager.Instance().GetObject(id);
		if(usr == null)
		{
			// User is not in our contact list, we need to add him.
			UserInfoManager.Instance().QueryUserInfo(id);
		}
	}

  public ChatroomDataObject getChatroom(UUID id)
	{
		if(_chatroomList == null)
    {
      return null;
    }
    else if(_chatroomList.containsKey(id))
    {
		  return _chatroomList.get(id);
    }
    return null;
  }

  public List<ChatroomDataObject> getChatroomList()
  {
    if(_chatroomList == null)
    {
      return null;
    }
    else
    {
      // Returns a copy, so callers can change the list without touching the chatroom map. Order
      // follows HashMap iteration and is unspecified.
      return new ArrayList<ChatroomDataObject>(_chatroomList.values());
    }
  }
  
  /**
   * Linear scan over every chatroom; the first message with a matching ID wins.
   */
  public synchronized TextDataObject getMessage(UUID txtUUID)
  {
    for(ArrayList<TextDataObject> l: _chatroomUUIDmsgList.values()){
      for(TextDataObject txt: l)
      {
        if(txt.get_id().equals(txtUUID)){
          return txt;
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the stored list itself, not a copy, so clearing or adding to it changes this manager's
   * data. Reading also marks every message in the room as viewed.
   */
  public synchronized ArrayList<TextDataObject> getMessages(UUID id)
  {
    if(_chatroomUUIDmsgList == null)
    {
      return null;
    }
    else if(_chatroomUUIDmsgList.containsKey(id))
    {
      // If they ask for messages, they've viewed them
      for(TextDataObject object : _chatroomUUIDmsgList.get(id))
      {
        object.set_viewed(true);
      }
      return _chatroomUUIDmsgList.get(id);
    }
    return null;
  }

	public int getUnreadCount(UUID groupID)
	{
	  int count = 0;
	  // A null group counts unread messages in every room; an unknown group counts as zero.
	  if(groupID == null){
	    try{
	      // No group passed in. Return count of all unread messages.
	      for(ArrayList<TextDataObject> l: _chatroomUUIDmsgList.values()){
	        for(TextDataObject txt: l)
  	      {
  	        if(txt.is_viewed() == false){
  	          ++count;
  	        }
  	      }
	      }
	    }
	    catch(Exception ex)
	    {
	      // Any failure while counting, such as no message map yet, reports zero unread.
	      return 0;
	    }
	  }
	  else if(_chatroomUUIDmsgList.containsKey(groupID)){
	    for(TextDataObject txt: _chatroomUUIDmsgList.get(groupID))
	    {
        if(txt.is_viewed() == false){
	        ++count;
	      }
	    }
	  }
	  return count;
	}
	
	/**
	 * Reverse lookup from a chat UUID to its user ID; group rooms give null. Each user gets a
	 * distinct random UUID, so at most one entry should match.
	 */
	public Integer getUserID(UUID groupID)
  {
    if(_dynamicGroupMap == null){
      return null;
    }
    else if(_dynamicGroupMap.containsValue(groupID)){
      Set<Map.Entry<Integer, UUID>> set = _dynamicGroupMap.entrySet();
      Iterator<Map.Entry<Integer, UUID>> it = set.iterator();
      while(it.hasNext()){
        Map.Entry<Integer, UUID> me = it.next();
        if(me.getValue().equals(groupID)){
          return me.getKey();
        }
      }
    }
    return null;
  }

	/**
	 * Replaces any existing list for this group with an empty one, dropping its messages.
	 */
	public void insertBlankList(UUID groupID)
	{
		if (_chatroomUUIDmsgList == null)
		{
			_chatroomUUIDmsgList = new HashMap<UUID, ArrayList<TextDataObject>>();
		}
		ArrayList<TextDataObject> tempTbl = new ArrayList<TextDataObject>();
		_chatroomUUIDmsgList.put(groupID, tempTbl);
	}

  public synchronized void insertGroupText(TextDataObject tbl)
  {
    if (_chatroomUUIDmsgList == null)
    {
      _chatroomUUIDmsgList = new HashMap<UUID, ArrayList<TextDataObject>>();
    }
    UUID groupID = tbl.get_group();
    int toUserID = tbl.get_to();
    int fromUserID = tbl.get_from();
    // When either side is 0, the message keeps its own group. Otherwise the group is the
    // one-on-one chat with the other party, replacing whatever group the message carried.
    if(toUserID == 0 || fromUserID == 0)
    {
      // This is a group message
    }
    else
    {
      if(fromUserID == GlobalManager.Instance().GetID())
      {
        // This was us sending a text to the other user.
        groupID = insertUserID(toUserID);
      }
      else
      {
        // This is us receiving a text from the other user.
        groupID = insertUserID(fromUserID);
      }
    }
    // A chatroom created here gets the user's screen name only if that user is already known;
    // processUser renames it later.
    if(getChatroom(groupID) == null)
    {
      // This must be a new user to talk to.
      ChatroomDataObject newTbl = new ChatroomDataObject();
      newTbl.setID(groupID);
      // Check if we have this user
      Integer userID = getUserID(groupID);
      if(userID != null)
      {
        // We did find a user. Use their screen name
        UserInfo usr = (UserInfo)UserInfoManager.Instance().GetObject(userID);
        if(usr != null)
        {
          String userName = usr.ScreenName();
          newTbl.setName(userName);
        }
      }
      setChatroom(newTbl);
    }
    if (_chatroomUUIDmsgList.containsKey(groupID))
    {
      // Check if we already have this message. If so, exit
      for(TextDataObject o : _chatroomUUIDmsgList.get(groupID))
      {
        // Duplicates are detected by message ID, so a repeated message is ignored and its viewed
        // flag is left alone.
        if(o.get_id().compareTo(tbl.get_id()) == 0)
        {
          return;
        }
      }
      if (!_chatroomUUIDmsgList.get(groupID).contains(tbl))
      {
    		// If this object was created by us, then mark this as read.
        if(tbl.get_from() == GlobalManager.Instance().GetID())
        {
        	tbl.setSelf(true);
          tbl.set_viewed(true);
        }
        else
        {
        	tbl.setSelf(false);
          tbl.set_viewed(false);
          // Only messages from others post the "UNREAD" marker; our own are stored as already
          // read.
          DataManager.Instance().insertObject(new String("UNREAD"));
        }
        _chatroomUUIDmsgList.get(groupID).add(tbl);
        // Sort by time
        Collections.sort(_chatroomUUIDmsgList.get(groupID), new Comparator()
        {
          @Override
          public int compare(Object o1, Object o2)
          {
            TextDataObject p1 = (TextDataObject) o1;
            TextDataObject p2 = (TextDataObject) o2;
            return p1.get_time().compareTo(p2.get_time());
          }
        });
      }
    }
    else
    {
      ArrayList<TextDataObject> tempTbl = new ArrayList<TextDataObject>();
      if(tbl.get_from() == GlobalManager.Instance().GetID())
      {
      	tbl.setSelf(true);
        tbl.set_viewed(true);
      }
      else
      {
      	tbl.setSelf(false);
        tbl.set_viewed(false);
        DataManager.Instance().insertObject(new String("UNREAD"));
      }
      tempTbl.add(tbl);
      _chatroomUUIDmsgList.put(groupID, tempTbl);
	  }
  }

	/**
	 * Returns the same UUID for a user on every call; the first call for a user creates a random
	 * one.
	 */
	public UUID insertUserID(Integer id)
	{
	  if(_dynamicGroupMap == null){
	    _dynamicGroupMap = new HashMap<Integer, UUID>();
	  }
	  UUID newUUID;
    if(_dynamicGroupMap.containsKey(id)){
      newUUID = _dynamicGroupMap.get(id);
    }
    else{
      // No uuid found
      newUUID = UUID.randomUUID();
      _dynamicGroupMap.put(id, newUUID);
    }
    return newUUID;
	}
	
	@Override
	public void objectUpdate(ArrayList<Object> obj)
	{
		// Run down the list of objects to see if there is anything we are interested in
		for(Object o : obj)
		{
			// Exact class comparison, so subclasses of these types are ignored.
			if(o.getClass() == TextDataObject.class)
			{
				TextDataObject newText = (TextDataObject)o;
				processText(newText);
			}
			if(o.getClass() == ImageDataObject.class)
			{
				ImageDataObject newImage = (ImageDataObject)o;
				// Don't do anything with archived images.
				if(newImage.isArchived() == false){
				  processImage(newImage);
				}
			}
			if(o.getClass() == UserInfoObject.class)
			{
				UserInfoObject usr = (UserInfoObject)o;
				processUser(usr);
			}
		}
	}

	@Override
	public void orientationUpdate() 
	{
		// Nothing to do here
	}
	
	public void processImage(ImageDataObject tbl)
	{
	  checkForUser(tbl.get_fromID());
	  if(_images == null)
	  {
	    _images = new HashMap<Integer, ImageDataObject>();
	  }
	  // Images are deduplicated by server ID; a repeat only fills in image data that was still
	  // missing.
	  if(_images.containsKey(tbl.get_serverID()))
	  {
	    // Fill in the image data if we didn't have it yet
	    if((_images.get(tbl.get_serverID()).get_imageData() == null) && (tbl.get_imageData() != null))
	    {
	      _images.get(tbl.get_serverID()).set_imageData(tbl.get_imageData());
	    }
	  }
	  else
	  {
	    _images.put(tbl.get_serverID(), tbl);
	    // Stick the image in the group.
	    TextDataObject newObj = new TextDataObject();
	    newObj.set_from(tbl.get_fromID());
	    newObj.set_to(tbl.get_toID());
	    newObj.set_group(tbl.get_groupID());
	    newObj.set_image(tbl);
	    newObj.set_msg("Image received (click to view)");
	    newObj.set_time(tbl.get_time());
	    // The wrapper gets a fresh random ID, so duplicate-text detection cannot catch repeated
	    // images; the server-ID check above does that.
	    newObj.set_id(UUID.randomUUID());
	    // insertGroupText overwrites this flag, so images from other users end up unread.
	    newObj.set_viewed(true);
	    // Process the result as a text message so it will get into the list
	    processText(newObj);
	  }
	}

	public void processText(TextDataObject tbl)
	{
	  checkForUser(tbl.get_from());
	  // A recipient of 0 marks a group message, which keeps its own group.
	  if(tbl.get_to() == 0)
    {
      // This is a group message
      insertGroupText(tbl);
    }
    else
    {
      // This is a one on one message
      UUID groupID = insertUserID(tbl.get_from());
      // insertGroupText replaces this group unless the sender ID is 0.
      tbl.set_group(groupID);
      insertGroupText(tbl);
    }
	}
	
	public void processUser(UserInfoObject usr)
	{
	  // Our own user record carries the groups we belong to; they become chatrooms that cannot be
	  // deleted.
	  if(usr.getID() == GlobalManager.Instance().GetID())
	  {
	    // This has all information about ourselves, including group.
	    ArrayList<GroupDataObject> grps = (ArrayList) usr.getGroups();
	    if(grps != null)
	    {
	      // We have group data
	      for(GroupDataObject grp : grps)
	      {
	        // Check if we already have it
	        if(!_chatroomList.containsKey(grp.getGroupID()))
	        {
	          // We do not. Add it.
	          ChatroomDataObject cr = new ChatroomDataObject();
	          cr.setID(grp.getGroupID());
	          cr.setName(grp.getName());
	          // Don't allow this group to be deleted.
	          cr.dontDelete();
	          setChatroom(cr);
	        }
	      }
	    }
	  }
	  else
	  {
	    // We only want to do something if this is a dynamic group.
	    if(_dynamicGroupMap != null)
	    {
	      // Other users matter only if a one-on-one chat with them exists; this keeps the chat
	      // name in step with their screen name.
	      if(_dynamicGroupMap.containsKey(usr.getID()))
	      {
	        // This was a user chat group. Update it.
	        UUID groupID = _dynamicGroupMap.get(usr.getID());
	        ChatroomDataObject cr = _chatroomList.get(groupID);
	        // userInfoView makes the id before the chat has a room
	        if(cr != null)
	          cr.setName(usr.ScreenName());
	      }
	    }
	  }
	}

  public boolean removeChatroom(UUID id)
	{
		if(_chatroomList == null)
    {
      
    }
    else if(_chatroomList.containsKey(id))
    {
      _chatroomList.remove(id);
		}
		return false;
	}

  public ChatroomDataObject setChatroom(ChatroomDataObject tbl)
  {
    // The first call only creates the map, which is how the constructor's entry gets stored; every
    // later call removes that entry first.
    if(_chatroomList == null)
    {
      _chatroomList = new HashMap<UUID, ChatroomDataObject>();
    }
    else
    {
      // Check if we have an empty object in the chatroom list
      if(_chatroomList.containsKey(new UUID(0,0)))
      {
        // This is a filler object, needs to NOT be there.
        _chatroomList.remove(new UUID(0,0));
      }
    }
    UUID id = tbl.getID();
    // A chatroom with an existing ID replaces the stored one.
    _chatroomList.put(id, tbl);
    return _chatroomList.get(id);
  }

  public void shutdown()
	{
    // Nothing to do to shutdown
	}

	public void startup()
  {
	  // Nothing to start up
  }
	
	@Override
	public void timerPulse(int pulseCounter)
	{
	  // Ask for updated text from the server every 5 timer pulses
	  int id = GlobalManager.Instance().GetID();
	  // Polling waits until our own ID is known (non-zero); after that it runs on pulses 0, 5, 10
	  // and so on.
	  if(id == 0){
	    // We don't know who we are yet.
	  }
	  else if(pulseCounter % 5 == 0){
	    RestManager.Instance().updateTextmessages(id);
	  }
	}
}
