/*
 * Shows dockage details for one marker, loaded through DataManager using the AC_ID extra.
 * getFields picks a list of column names by marker type and resolves each name through
 * ACDatabaseColumns.MARKERS_MAP to a position in the marker's field array. It then builds titled
 * AcListItem rows from those values with small formatting helpers, and setupList binds the rows to
 * the list view through AcListAdapter. Only type 0 markers produce rows.
 */
package com.lanlavo.activeCaptain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDatabaseColumns;

import java.util.ArrayList;
import java.util.List;

import com.lanlavo.smartchart.R;

public class DockageActivity extends Activity {
	/**
	 * Any other number, an empty string or a non-numeric value gives "", for example "2" becomes
	 * "".
	 */
	private String generateUnitsLengthString(String fieldValue) {
		String retString = "";
		
		try {
			Integer val = Integer.parseInt(fieldValue);
			// Length:0 -> feet, 1->meters
			if (val == 0) {
				retString = "feet";
			} else if (val == 1) {
				retString = "meters";
			}
		} catch (Exception e) {
			
		}
		return retString;
	}
	/**
	 * Keeps a number of 0 or more as written. "-1", "" or "abc" all become "N/A".
	 */
	private String generateNonNegativeString(String fieldValue) {
		String retString = fieldValue;
		try {
			Float val = Float.parseFloat(fieldValue);
			if (val < 0) retString = "N/A";
		} catch (Exception e) {
			retString = "N/A";
		}
		return retString;
	}
	/**
	 * Returns the label when the raw flag contains the character "1", so "1" and also "10" give
	 * the label, while "0" and "" give "". Labels carry their own trailing ", ", so joined flags
	 * read like "Wood, Concrete, ".
	 */
	private String generateString(String fieldValue, String category) {
		String retString = "";
		try {
			if (fieldValue.contains("1")) {
				retString = category;
			}
		} catch (Exception e) {
			retString = "";
		}
		return retString;
	}
	/**
	 * The numeric indexes used below point into values, whose order matches the type 0 name list
	 * (39 is DocksWood, 66 is SizeLOAMax). Inserting or removing a name in that list shifts every
	 * later index.
	 */
	private List<Object> getFields(MarkerObject obj) {
		List<Object> retList = null;
		String[] fieldNames = null;
		switch(obj.getType()) {
		case 0:
			fieldNames = new String[]{"Name", "DisplayLat", "DisplayLon", "AddrStreet", "AddrCity", "AddrState",
					"AddrZip", "AddrCountry", "Phone", "UnitsLength", "UnitsFuel", "Currency", "AfterHoursContact",
					"TypeMarina", "TypeClub", "TypeFuel", "TypeRepair", "TypePublic", "TypeOther", "TypeOtherDesc",
					"Notes", "Channel", "Website", "Email", "OwnerManager", "Harbormaster", "Dockmaster",
					"PaymentCredit", "PaymentCheck", "PaymentDesc", "PaymentDiscounts", "Seasonal", "SeasonalDesc",
					"SeasonalUnknown", "Approach", "DepthApproach", "Tide", "Current", "TideCurrentDesc",
					"DocksWood", "DocksConcrete", "DocksFloating", "DocksFixed", "DocksTAlongside", "DocksOther",
					"DocksDesc", "SlipsTransient", "SlipsTotal", "SlipsTPrice", "SlipsTPriceDate", "SlipsPriceDesc",
					"MooringsTransient", "MooringsTotal", "MooringsTPrice", "MooringsTPriceDate",
					"MooringsPriceDesc", "ACPower30", "ACPower50", "ACPower100", "ACPowerUnknown", "ACPowerDesc",
					"ACPowerPrice", "ACPowerPriceDesc", "CableTV", "PhoneHookup", "Liveaboard", "SizeLOAMax",
					"SizeBeamMax", "SizeRestrictionDesc", "Dinghy", "FuelGas", "FuelDiesel", "FuelBrand",
					"GasPrice", "GasPriceDate", "GasPriceDesc", "DieselPrice", "DieselPriceDate", "DieselPriceDesc",
					"Propane", "PetsUnknown", "PetsWelcome", "Pets", "DisabilityAccess", "Launch", "PumpOut", "Ice",
					"Trash", "Showers", "Heads", "Laundry", "Grocery", "Hardware", "Restaurant", "Bar",
					"HotelMotel", "Repair", "HaulOut", "Storage", "FishingSupplies", "Charter", "Internet",
					"BoatRamp", "Transportation", "ServicesOther", "Attractions"};
			break;
		case 1:
			fieldNames = new String[]{"Name", "DisplayLat", "DisplayLon", "UnitsLength", "Notes", "Approach", "Tide",
					"Dinghy", "Internet", "ServicesOther", "CurrentSum", "CurrentCount", "HoldingSum",
					"HoldingCount", "WindSum", "WindCount", "WakeSum", "WakeCount", "ScenerySum", "SceneryCount",
					"ShoppingSum", "ShoppingCount"};
			break;
		case 2:
			fieldNames = new String[]{"Name", "DisplayLat", "DisplayLon", "LKCategory", "LKSubCat", "UnitsLength",
					"Notes", "Channel", "OwnerManager", "Approach", "Tide"};
			break;
		case 3:
			fieldNames = new String[]{"Name", "DisplayLat", "DisplayLon", "Notes"};
			break;
		}
		String[] values = new String[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// Names missing from the column map, and null fields, become "". This keeps the string
			// joins below from printing "null".
			if (ACDatabaseColumns.MARKERS_MAP.containsKey(fieldNames[i])) {
				Integer indx = ACDatabaseColumns.MARKERS_MAP.get(fieldNames[i]);
				values[i] = obj.getFields()[indx];
			} else {
				values[i] = "";
			}
			if (values[i] == null) values[i] = "";
		}
		retList = new ArrayList<Object>();
		// Only type 0 gets rows; for the other types the list is returned empty.
		switch(obj.getType()) {
		case 0:
			// For example, DocksWood "1", DocksFloating "1" and an empty DocksDesc give "Wood,
			// Floating, ".
			AcListItem item = new AcListItem("Docks", 
					generateString(values[39], "Wood, ") +
					generateString(values[40], "Concrete, ") +
					generateString(values[41], "Floating, ") +
					generateString(values[42], "Fixed, ") +
					generateString(values[43], "T/alongside, ") +
					generateString(values[44], "Other, ") + values[45]);
			retList.add(item);
			// For example, length "60", beam "-1", an empty description and units "0" give
			// "length: 60, beam: N/A, [feet]".
			item = new AcListItem("Size restrictions", 
					"length: " + generateNonNegativeString(values[66]) +
					", beam: " + generateNonNegativeString(values[67]) +
					", " + values[68] + 
					"[" + generateUnitsLengthString(values[9]) + "]");
			retList.add(item);
			
			String transString = "";
			String totalString = "";
			String priceString = "";
			try {
				transString = "Transient: " + generateNonNegativeString(values[46]) + "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				totalString = "Total: " + generateNonNegativeString(values[47])  + "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The price line appears only when the price parses above 0. An empty or
				// non-numeric price throws NumberFormatException, which is caught, so the line is
				// left out. For example, "2.5" with currency "USD" and units "0" gives "Transient
				// price: 2.5 USD / feet".
				if (Float.parseFloat(values[48]) > 0) {
					priceString = "Transient price: " + values[48] + 
							" " + values[11] + " / " + generateUnitsLengthString(values[9]) + "\n" ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			item = new AcListItem("Slips", transString + totalString + priceString +
					"Date: " + values[49] + "\n" + "Additional info: " + values[50]);
			retList.add(item);
			
			// moorings
			
			transString = "";
			totalString = "";
			priceString = "";
			try {
				transString = "Transient: " + generateNonNegativeString(values[51]) + "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				totalString = "Total: " + generateNonNegativeString(values[52])  + "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (Float.parseFloat(values[53]) > 0) {
					priceString = "Transient price: " + values[53] + 
							" " + values[11] + " / " + generateUnitsLengthString(values[9]) + "\n" ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			item = new AcListItem("Moorings", transString + totalString + priceString +
					"Date: " + values[54] + "\n" + "Additional info: " + values[55]);
			retList.add(item);
			
			// power
			item = new AcListItem("Power", 
					generateString(values[56], "30A, ") +
					generateString(values[57], "50A, ") +
					generateString(values[58], "100A, ") +
					generateString(values[59], "Unknown, ") +
					values[60] + ", " +
					values[62]);
			retList.add(item);
			item = new AcListItem("Cable TV", 
					values[63]);
			retList.add(item);
			item = new AcListItem("Phone hookup", 
					values[64]);
			retList.add(item);
			item = new AcListItem("Dinghy dock access", 
					values[69]);
			retList.add(item);
			item = new AcListItem("Liveaboard info", 
					values[65]);
			retList.add(item);
			break;
		}		
		
		return retList;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dockage_activity);
    }    
    
	@Override
	protected void onStart() {
		
		Bundle b = this.getIntent().getExtras();
		if(b!= null) {
			// Bundle.getInt returns 0 when the key is absent. If no marker is found, the list is
			// never filled and the screen stays empty.
			int id = b.getInt("AC_ID");
			MarkerObject obj = (MarkerObject) DataManager.Instance().getMarker(id);
			if (obj != null) {
				setupList(obj);
			}
		}
		
		super.onStart();
	}

	/**
	 * Runs on every start, building a new adapter that replaces the previous one on the list view.
	 */
	private void setupList(MarkerObject obj) {
		ListView listview = (ListView) findViewById(com.lanlavo.smartchart.R.id.dockage_listview);		
		List<Object> list = getFields(obj);
		AcListAdapter adapter = new AcListAdapter(this, com.lanlavo.smartchart.R.layout.aclist_item, list);
		listview.setAdapter(adapter);
	
	}
	
}
