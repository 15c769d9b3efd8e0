/*
 * Builds a group record from a JSON object, taking its UUID and name, and keeps a list of member
 * user ids. The name is also copied into the screen name inherited from UserInfoObject. The member
 * list is created lazily on the first insert.
 */
package com.lanlavo.data_old;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataObject extends UserInfoObject 
{
	private UUID	_groupid = null;
	private String _name = "";
	private ArrayList<Integer> _userIDs = null;

	/**
	 * A missing key keeps its default, null for the id and "" for the name. A malformed GroupID or
	 * a JSONException is printed, and the remaining fields are skipped.
	 */
	public GroupDataObject(JSONObject obj)
	{
		try
		{
			if (obj.has("GroupID"))
				_groupid = UUID.fromString(obj.getString("GroupID"));
			if (obj.has("Name"))
			{
				_name = obj.getString("Name");
				// Copying the name into the inherited screen name lets code that reads
				// UserInfoObject display the group by its name.
				_screenName = _name;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public UUID getGroupID() {
		return _groupid;
	}

	public String getName() {
		return _name;
	}
	
	public boolean hasUser(Integer id)
	{
		if (_userIDs == null)
			return false;
		
		return _userIDs.contains(id);
	}

	/**
	 * Does not check for an existing entry, so inserting the same id twice stores it twice.
	 */
	public void insertUser(Integer id)
	{
		if (_userIDs == null)  
			_userIDs = new ArrayList<Integer>();
		_userIDs.add(id);
	}

	public void removeUser(Integer id)
	{
		if (_userIDs == null)
			return;

		// Because id is an Integer, this call resolves to remove(Object) and removes only the
		// first matching entry, not the item at that index. A duplicate inserted earlier stays in
		// the list.
		if (_userIDs.contains(id))
			_userIDs.remove(id);
	}
	
};
