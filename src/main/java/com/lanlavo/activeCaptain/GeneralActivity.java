/*
 * Shows the general details of one marker, chosen by the "AC_ID" intent extra, as label and text
 * rows in a list. In onStart the marker is fetched from DataManager. getFields copies the type's
 * named columns into a positional values array through ACDatabaseColumns.MARKERS_MAP, then builds
 * rows in a per-type layout: POI (0), anchorage (1), local-knowledge waypoint (2) and crumb (3).
 * The small generate helpers turn coded column text into labels and units. The marker's new and
 * co-op flags add a "[New]" suffix and extra rows. setupList binds the rows through AcListAdapter
 * to the list view from the layout set in onCreate.
 */
package com.lanlavo.activeCaptain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDatabaseColumns;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralActivity extends Activity
{
	/**
	 * Text that parses as a float of zero or more is returned unchanged, so "3.5" stays "3.5".
	 * Negative numbers and unparseable text, including empty text and null, give "N/A".
	 */
	private String generateNonNegativeString(String fieldValue)
	{
		Float val;
		String s = "N/A";
		try
		{
			val = Float.parseFloat(fieldValue);
			if(val < 0)
			{
				s = "N/A";
			}
			else
			{
				s = fieldValue;				
			}
		}
		catch(Exception e)
		{
			
		}
		
		return s;
	}

	/**
	 * Returns the label whenever the text contains a '1' anywhere, so "1" and also "10" select it.
	 * "0", "" and null give an empty string, the NullPointerException being swallowed. Labels
	 * carry their own trailing separators, so callers simply concatenate results.
	 */
	private String generateString(String fieldValue, String category)
	{
		String s = "";
		try
		{
			if(fieldValue.contains("1"))
			{
				s = category;
			}
			else
			{
				s = "";
			}
		}
		catch(Exception e)
		{
			
		}
		
		return s;
	}

	/**
	 * The code "0" gives "gallons" and "1" gives "liters"; anything else gives an empty string.
	 */
	private String generateUnitsFuelString(String fieldValue)
	{
		Integer val;
		String s = "";
		try
		{
			val = Integer.parseInt(fieldValue);
			if(val == 0)
			{
				s = "gallons";
			}
			else if(val == 1)
			{
				s = "liters";
			}
			else
			{
				s = "";
			}
		}
		catch(Exception e)
		{
			
		}
		
		return s;
	}

	/**
	 * The UnitsLength code "0" gives "feet" and "1" gives "meters"; any other or unparseable value
	 * gives an empty string.
	 */
	private String generateUnitsLengthString(String fieldValue)
	{
		Integer val;
		String s = "";
		try
		{
			val = Integer.parseInt(fieldValue);
			if(val == 0)
			{
				s = "feet";
			}
			else if(val == 1)
			{
				s = "meters";
			}
			else
			{
				s = "";
			}
		}
		catch(Exception e)
		{
			
		}
		
		return s;
	}
	
	/**
	 * First gathers the type's columns into values in array order, then formats rows by position,
	 * so each index in the second switch must match its column list above. For POI, 106 and 107
	 * are CoOpDetail and ProOps.
	 */
	private List<Object> getFields(MarkerObject obj)
	{
		String[] columns = null;
		
		switch(obj.getType())
		{
			case 0:
				//POI
				columns = new String[] {"Name", "DisplayLat", "DisplayLon",
						"AddrStreet", "AddrCity", "AddrState", "AddrZip", "AddrCountry",
						"Phone", "UnitsLength", "UnitsFuel", "Currency","AfterHoursContact", 
						"TypeMarina", "TypeClub", "TypeFuel", "TypeRepair", 
						"TypePublic", "TypeOther", "TypeOtherDesc", "Notes",
						"Channel", "Website", "Email", "OwnerManager",
						"HarborMaster", "Dockmaster", "PaymentCredit", "PaymentCheck", "PaymentDesc", "PaymentDiscounts",
						"Seasonal", "SeasonalDesc", "SeasonalUnknown", "Approach", "DepthApproach", "Tide", "Current",
						"TideCurrentDesc", "DocksWood", "DocksConcrete", "DocksFloating", "DocksFixed", "DocksTAlongside", "DocksOther", 
						"DocksDesc", "SlipsTransient", "SlipsTotal", "SlipsTPrice", "SlipsTPriceDate", "SlipsPriceDesc",
						"MooringsTransient", "MooringsTotal", "MooringsTPrice", "MooringsTPriceDate", "MooringsPriceDesc", 
						"ACPower30", "ACPower50", "ACPower100", "ACPowerUnknown", "ACPowerDesc", "ACPowerPrice", "ACPowerPriceDesc",
						"CableTV", "PhoneHookup", "Liveaboard", "SizeLOAMax", "SizeBeamMax", "SizeRestrictionDesc", "Dinghy",
						"FuelGas", "FuelDiesel", "FuelBrand", "GasPrice", "GasPriceDate", "GasPriceDesc", "DieselPrice", "DieselPriceDate", "DieselPriceDesc",
						"Propane", "PetsUnknown", "PetsWelcome", "Pets", "DisabilityAccess", "Launch", "PumpOut", 
						"Ice", "Trash", "Showers", "Heads", "Laundry", "Grocery", "Hardware", 
						"Restaurant", "Bar", "HotelMotel", "Repair", "HaulOut", "Storage", 
						"FishingSupplies", "Charter", "Internet", "BoatRamp", "Transportation", 
						"ServicesOther", "Attractions", "CoOpDetail", "ProOps"
			};
				break;
			case 1:
				// Anchorage
				columns = new String[] {"Name", "DisplayLat", "DisplayLon",
						"UnitsLength",
						"Notes", "Approach", "Tide", "Dinghy", "Internet", "ServicesOther", 
						"CurrentSum", "CurrentCount", "HoldingSum", "HoldingCount", "WindSum",
						"WindCount", "WakeSum", "WakeCount", "ScenerySum", "SceneryCount",
						"ShoppingSum", "ShoppingCount", "Pets"
			};
				break;
			case 2:
				// waypoint
				columns = new String[] {"Name", "DisplayLat", "DisplayLon",
						"LKCategory", "LKSubCat",
						"UnitsLength",
						"Notes",
						"Channel", "OwnerManager", "Approach", "Tide"
			};				
				break;
			case 3:
				// crumb
				columns = new String[] {"Name", "DisplayLat", "DisplayLon",
						"Notes"
			};
				break;
			default:
				break;
		}
		
		String[] values = new String[columns.length];
		for(int i = 0; i < columns.length; ++i)
		{
			if(ACDatabaseColumns.MARKERS_MAP.containsKey(columns[i]))
			{
				Integer indx = ACDatabaseColumns.MARKERS_MAP.get(columns[i]);
				values[i] = obj.getFields()[indx];
			}
			else
				values[i] = "";
			
			// A column name missing from MARKERS_MAP and a null field both become "", so later
			// calls such as length() never see null.
			if(values[i] == null)
			{
				values[i] = "";
			}
		}
		
		List<Object> retList = new ArrayList<Object>();
		switch(obj.getType())
		{
		case 0:
			{
				//POI
				String temp;
				// The name row is the Name column with " [New]" added when the marker reports
				// itself as new, followed by street, the city and state line, phone and
				// after-hours contact.
				if(obj.getNew())
				{
					temp = values[0] + " [New]";
				}
				else
				{
					temp = values[0];
				}

				temp += "\n" + values[3] + "\n";
				temp += values[4] + ", " + values[5] + " " + values[6] + " " + values[7] + "\n";
				temp += values[8] + "\n";
				temp += "After hours: " + values[12];
				retList.add(new AcListItem("Name, address, phone", temp));
				
				// Co-op rows appear only for co-op markers. The Pro-Op row is added only when that
				// column is non-empty.
				if(obj.getCoop())
				{
					retList.add(new AcListItem("Co-Op available right now", values[106]));
					
					// get prooperation message
					if(values[107].length() > 0)
					{
						retList.add(new AcListItem("Pro-Op message", values[107]));
					}
				}
				
				// With TypeMarina "1", TypeFuel "1" and the rest "0", this gives "Marina, Fuel, ".
				// A set TypeOther adds "Other: " followed by TypeOtherDesc.
				temp = generateString(values[13], "Marina, ") + generateString(values[14], "Yacht club, ") +
						generateString(values[15], "Fuel, ") + generateString(values[16], "Repair, ") + 
						generateString(values[17], "Municipal facility, ") + generateString(values[18], "Other: " + values[19]);
				retList.add(new AcListItem("Facility type", temp));

				// A Seasonal flag of "1" with description "May-Oct" gives "Seasonal May-Oct"; a
				// flag of "0" leaves only the description.
				temp = generateString(values[31], "Seasonal ") + values[32];

				retList.add(new AcListItem("Year round or seasonal", temp));

				temp = generateString(values[27], "Credit, ") + generateString(values[28], "Check, ") + values[29];
				retList.add(new AcListItem("Payments accepted", temp));

				retList.add(new AcListItem("Payment discounts", values[30]));

				retList.add(new AcListItem("VHF channel", values[21]));

				temp = "Website: " + values[22] + "\n" + "Email: " + values[23];
				retList.add(new AcListItem("Links", temp));

				temp = "Manager: " + values[24] + "\n" + "Harbormaster: " + values[25] + "\n" + "Dockmaster: " + values[26];
				retList.add(new AcListItem("People", temp));
				
				temp = "Length/depth: " + generateUnitsLengthString(values[9]) + "\n";
				temp += "Fuel: " + generateUnitsFuelString(values[10]) + "\n";
				temp += "Currency: " + values[11];
				retList.add(new AcListItem("Units", temp));

				retList.add(new AcListItem("Notes", values[20]));
			}
			break;
		case 1:
			//Anchorage
			{
				if(obj.getNew())
				{
					retList.add(new AcListItem("Name", values[0] + " [New]"));
				}
				else
				{
					retList.add(new AcListItem("Name", values[0]));
				}
				
				retList.add(new AcListItem("Position", values[1] + " , " + values[2]));
				
				retList.add(new AcListItem("Description", values[4]));
				
				retList.add(new AcListItem("Approach", values[5]));
				
				// Tide "2" with UnitsLength "0" gives "2 feet"; a negative or empty tide gives
				// "N/A" followed by the unit word.
				retList.add(new AcListItem("Typical tide", generateNonNegativeString(values[6]) + " " + generateUnitsLengthString(values[3])));
				
				retList.add(new AcListItem("Internet (cellular, WiFi, signal, etc)", values[8]));
				
				retList.add(new AcListItem("Pets", values[22]));
				
				retList.add(new AcListItem("Dinghy dock access", values[7]));
				
				retList.add(new AcListItem("Other services (grocery, laundry, etc)", values[9]));
				
				// ratings
				retList.add(new AcListItem("Current", values[10], values[11]));
				// Like the Current row above, each rating row passes a sum column and its matching
				// count column (index pairs 10/11 to 18/19) to AcListItem's three-argument
				// constructor.
				retList.add(new AcListItem("Holding", values[12], values[13]));
				retList.add(new AcListItem("Wind", values[14], values[15]));
				retList.add(new AcListItem("Wake", values[16], values[17]));
				retList.add(new AcListItem("Scenery", values[18], values[19]));				
	
			}
			break;
		case 2:
			// LK
			{
				if(obj.getNew())
				{
					retList.add(new AcListItem("Name", values[0] + " [New]"));
				}
				else
				{
					retList.add(new AcListItem("Name", values[0]));
				}
				retList.add(new AcListItem("Position", values[1] + " , " + values[2]));
				
				// In the waypoint column list, LKCategory and LKSubCat sit at indices 3 and 4.
				String temp = localKnowledgeString(values[3], values[4]);
				retList.add(new AcListItem("Category", temp));
				
				// Bridges (category "1", subcategory "1") get the type and closed-height rows plus
				// channel and restrictions; locks ("1", "2") get only channel and restrictions.
				// Bridge type is read from slot 8, the OwnerManager column. Closed height is read
				// from slot 10, the Tide column, followed by the length unit from slot 5.
				if(isBridge(values[3], values[4]) || isLock(values[3], values[4]))
				{
					if(isBridge(values[3], values[4]))
					{
						retList.add(new AcListItem("Bridge type", values[8]));

						temp = values[10] + generateUnitsLengthString(values[5]);
						retList.add(new AcListItem("Closed height (at high water)", temp));
					}
					
					retList.add(new AcListItem("VHF channel", values[7]));
					
					retList.add(new AcListItem("Restrictions", values[9]));
				}
				
				retList.add(new AcListItem("Notes", values[6]));
			}
			break;
		case 3:
			{
				// crumb
				if(obj.getNew())
				{
					retList.add(new AcListItem("Name", values[0] + " [New]"));
				}
				else
				{
					retList.add(new AcListItem("Name", values[0]));
				}
				retList.add(new AcListItem("Position", values[1] + " , " + values[2]));
				
				// For crumbs slot 3 is the Notes column, shown here as the description.
				retList.add(new AcListItem("Description", values[3]));
			}
			break;
		default:
			break;
		}
		
		return retList;
	}
	
	/**
	 * Compares exact text, so "01" or " 1" does not count as "1". Arguments come from values and
	 * are never null.
	 */
	private boolean isBridge(String cat, String subCat)
	{
		if(cat.compareTo("1") == 0 && subCat.compareTo("1") == 0)
		{
			return true;
		}
		return false;
	}
	
	private boolean isLock(String cat, String subCat)
	{
		if(cat.compareTo("1") == 0 && subCat.compareTo("2") == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Pairs not listed, and a category that is not integer text, give "Unknown type", and category
	 * 3 is a boat ramp whatever the subcategory.
	 */
	private String localKnowledgeString(String cat, String subCat)
	{
		String retString = "Unknown type";
		
		int category = -1;
		int subCategory = -1;
		// If cat parses but subCat does not, category keeps its value while subCategory stays -1.
		// Category 3 then still gives "Boat ramp", while categories 1 and 4 fall back to "Unknown
		// type".
		try
		{
			category = Integer.parseInt(cat);
			subCategory = Integer.parseInt(subCat);
		}
		catch(NumberFormatException e)
		{
			
		}

		switch(category)
		{
		case 1:
			switch(subCategory)
			{
			case 1:
				retString = "Bridge";
				break;
			case 2:
				retString = "Lock";
				break;
			case 3:
				retString = "Dam";
				break;
			case 4:
				retString = "Ferry";
				break;
			case 5:
				retString = "Inlet";
				break;
			}
			break;
		case 3:
			retString = "Boat ramp";
			break;
		case 4:
			switch(subCategory)
			{
			case 1:
				retString = "Marine store";
				break;
			case 2:
				retString = "Towing";
				break;
			case 3:
				retString = "Shopping";
				break;
			case 6:
				retString = "Airport";
				break;
			}
			break;
		}
					
		return retString;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_general_activity);
	}
		
	@Override
	protected void onStart()
	{
		// The list is rebuilt on every start from the marker DataManager currently holds. A
		// missing bundle or a null marker leaves the list view without an adapter.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			int id = b.getInt("AC_ID");

			MarkerObject obj = (MarkerObject) DataManager.Instance().getMarker(id);
			if(obj != null)
			{
				setupList(obj);				
			}			
		}
		
		super.onStart();
	}

	private void setupList(MarkerObject obj)
	{
    	// The lookup needs the layout from onCreate, since the list view lives in that layout.
    	ListView listview = (ListView)findViewById(R.id.general_listview);
    	List<Object> list = getFields(obj);
    	AcListAdapter adapter = new AcListAdapter(this, R.layout.aclist_item, list);
    	listview.setAdapter(adapter);		
	}

}
