/*
 * Shows the fuel details of one marker, chosen by the "AC_ID" intent extra, as a list of label and
 * text rows. In onStart the marker is fetched from the DataManager singleton. getFields then
 * copies named columns out of the marker's field array, through ACDatabaseColumns.MARKERS_MAP,
 * into a positional values array. For POI markers (type 0) it formats the fuel columns into three
 * AcListItem rows; types 1 to 3 give an empty list. setupList hands the rows to an AcListAdapter
 * on the list view of the layout set in onCreate.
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

public class FuelActivity extends Activity
{
	/**
	 * Integer text of zero or more gives "Available". A negative value, non-integer text such as
	 * "2.5", empty text or null all leave the default "Not available", because the parse exception
	 * is swallowed.
	 */
	private String generateNonNegativeString(String fieldValue)
	{
		Integer val;
		String s = "Not available";
		try
		{
			val = Integer.parseInt(fieldValue);
			if(val < 0)
			{
				s = "Not available";
			}
			else
			{
				s = "Available";				
			}
		}
		catch(Exception e)
		{
			
		}
		
		return s;
	}

	/**
	 * The UnitsFuel code "0" gives "gallons" and "1" gives "liters"; any other or unparseable
	 * value gives an empty string.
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
	 * Works in two passes: it gathers the type's columns into values, whose positions follow the
	 * columns array, then reads those positions by number, so changing a column list shifts every
	 * later index used below.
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
						"Harbormaster", "Dockmaster", "PaymentCredit", "PaymentCheck", "PaymentDesc", "PaymentDiscounts",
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
						"ServicesOther", "Attractions"
			};
				break;
			case 1:
				// Anchorage
				columns = new String[] {"Name", "DisplayLat", "DisplayLon",
						"UnitsLength",
						"Notes", "Approach", "Tide", "Dinghy", "Internet", "ServicesOther", 
						"CurrentSum", "CurrentCount", "HoldingSum", "HoldingCount", "WindSum",
						"WindCount", "WakeSum", "WakeCount", "ScenerySum", "SceneryCount",
						"ShoppingSum", "ShoppingCount"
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
			
			// A name absent from MARKERS_MAP and a null stored field both end up as "", so every
			// later read of values sees a non-null string.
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
				String temp = "Gas: " + generateNonNegativeString(values[70]) + "\n" + "Diesel: " + generateNonNegativeString(values[71]) + "\n";
				temp += "Brand:" + values[72];
				retList.add(new AcListItem("Fuel types", temp));

				String gasPriceString = "";
				// A price of "4.25" with Currency "USD" and UnitsFuel "0" gives "Gas: 4.25 USD per
				// gallons", then the date and info lines. A negative price gives "Unknown price".
				// Empty or non-numeric text throws in parseFloat before anything is appended,
				// which leaves the string empty.
				try
				{
					if(Float.parseFloat(values[73]) < 0)
					{
						gasPriceString += "Gas: " + "Unknown price";						
					}
					else
					{
						gasPriceString += "Gas: " + values[73] + " " + values[11] + " per " + generateUnitsFuelString(values[10]) + "\n";
						gasPriceString += "Date of gas price: " + values[74] + "\n";
						gasPriceString += "Additional info: " + values[75];
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Follows the same rules as the gas price, using DieselPrice and its date and
				// description at indices 76 to 78.
				String dieselPriceString = "";
				try
				{
					if(Float.parseFloat(values[76]) < 0)
					{
						dieselPriceString += "Diesel: " + "Unknown price";						
					}
					else
					{
						dieselPriceString += "Diesel: " + values[76] + " " + values[11] + " per " + generateUnitsFuelString(values[10]) + "\n";
						dieselPriceString += "Date of diesel price: " + values[77] + "\n";
						dieselPriceString += "Additional info: " + values[78];
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				retList.add(new AcListItem("Fuel price", gasPriceString + "\n" + dieselPriceString));
				
				retList.add(new AcListItem("Propane", values[79]));
			}
			break;
		}
		
		return retList;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_fuel_activity);

	}
	
	@Override
	protected void onStart()
	{
		// Runs on every start, so the list is rebuilt from the current marker each time the screen
		// becomes visible. A missing extras bundle or a null marker leaves the list without an
		// adapter.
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
    	// The view lookup depends on onCreate having already set the layout.
    	ListView listview = (ListView)findViewById(R.id.fuel_listview);
    	List<Object> list = getFields(obj);
    	AcListAdapter adapter = new AcListAdapter(this, R.layout.aclist_item, list);
    	listview.setAdapter(adapter);		
	}
}
