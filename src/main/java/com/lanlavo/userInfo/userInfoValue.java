package com.lanlavo.userInfo;

public class userInfoValue {
	
	public int placement;
	public String Title;
	public String Value;
	public String Unit;
	/**
	 * Bumped by the constructor, so it is the same for every row. hashCode mixes it in.
	 */
	private int mInstance=1;
	
	public userInfoValue()
	{
		mInstance++;
		this.placement = 0;
		this.Title = "";
		this.Value = "";
		this.Unit = "";
	}
	
	/**
	 * Equality looks at Title only, so rows with the same title but a different value or unit are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(!(o instanceof userInfoValue))
			return false;
		userInfoValue lhs = (userInfoValue)o;
		if(this.Title == null ? lhs.Title != null : !this.Title.equals(lhs.Title))
			return false;
		
		return true;
	}
	
	public int getPlacement()
	{
		return this.placement;
	}
	
	public String getTitle()
	{
		return this.Title;
	}
	
	public String getUnit()
	{
		return this.Unit;
	}
	
	public String getValue()
	{
		return this.Value;
	}
	
	/**
	 * Only the first four characters, or two for titles of length 2 or 3, feed the hash. For
	 * shorter titles the result is 1136.
	 */
	@Override
	public int hashCode() {
		int result = 27;
		
		char[] mCharVals = this.Title.toCharArray();
		if(mCharVals.length >= 4)
		{
			result = result * 42 + mCharVals[0];
			result = result * 42 + mCharVals[1];
			result = result * 42 + mCharVals[2];
			result = result * 42 + mCharVals[3];
		}
		else if(mCharVals.length >= 2)
		{
			result = result * 42 + mCharVals[0];
			result = result * 42 + mCharVals[1];
		}
		
		result = result * 42 + mInstance;
		return result;
	}
	
	public void setPlacement(int placement)
	{
		this.placement = placement;
	}
	
	public void setTitle(String title)
	{
		// Stored with three leading spaces, so getTitle and equals see the padded text.
		this.Title = "   "+title;
	}
	
	public void setUnit(String unit)
	{
		this.Unit = unit;
	}
	
	public void setValue(String value)
	{
		this.Value = value;
	}
}
