/*
 * Mutable record of a chat room's UUID, name, and total and read message counts, plus a deletable
 * flag that starts true and can only be cleared through dontDelete.
 */
package com.lanlavo.data_old;

import java.util.UUID;

public class ChatroomDataObject 
{
	private UUID _id = null;
	private String _name = "";
	private int _totalCount = 0;
	private int _readCount = 0;
	private boolean _canDelete = true;
	
	public boolean canDelete() { return _canDelete; }
	public void dontDelete() { _canDelete = false; }
	
	public UUID getID() { return _id; }
	public String getName() { return _name; }
	public int getReadCount() { return _readCount; }
	public int getTotalCount() { return _totalCount; }
	/**
	 * Derived from the two counts with no bounds check, so a total of 3 and a read count of 5
	 * gives -2.
	 */
	public int getUnreadCount() { return (_totalCount-_readCount); }
	
	public void setID(UUID id) { _id = id; }
	public void setName(String name) { _name = name; }
	public void setReadCount(int readCount) { _readCount = readCount; }
	public void setTotalCount(int totalCount) { _totalCount = totalCount; }
}
