/*
 * Holds one row of the POI info list: a placement index that POIInfoAdapter uses to pick header,
 * body or footer styling, plus title, value and unit texts. All four fields are public and start
 * with placeholder defaults.
 */
package com.lanlavo.poiinfo;

/**
 * Equality depends only on Title, compared by its text.
 */
public class POIInfoValue {
	public int 		placement 	= 0;
	public String 		Title 		= "Title";
	public String 		Value 		= "Value";
	public String 		Unit 		= "Unit";
	

	@Override 
	public boolean equals(Object o) {
		boolean equal = true;
	   if (this == o) {
		   equal = true;
	   }
	   else{
		   if (!(o instanceof POIInfoValue)){
			   equal = false;
		   }
		   else {
			   POIInfoValue lhs = (POIInfoValue) o;

				if (this.Title == null ? lhs.Title != null : !this.Title.equals(lhs.Title)) {
					equal = false;
				}
		   }
	   }
		return equal;
	}
	
	public int getPlacement(){
		return placement;
	}
	
	public String getTitle(){
		return Title;
	}
	
	public String getUnit(){
		return Unit;
	}
	
	public String getValue(){
		return Value;
	}
		
	@Override 
	public int hashCode() {
		int hash = 1;
	   char mCharVals[] = this.Title.toCharArray();
	   
	   if(mCharVals.length>=4){
		   hash = hash*(mCharVals[3]+42*(mCharVals[2]+42*(mCharVals[1]+42*(mCharVals[0]+1134))));
	   }
	   else{
		   // Titles of two or three characters hash by their first two characters only, and equal
		   // titles always give equal hashes. Example: "AB" gives 66 + 42 × (65 + 1134) = 50424.
		   hash = hash*(mCharVals[1]+42*(mCharVals[0]+1134));
	   }
	   return (int) hash;
	}

	public void setPlacement(int placement) {
		this.placement = placement;
	}


	public void setTitle(String title) {
		Title = title;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public void setValue(String value) {
		Value = value;
	}
	
}
