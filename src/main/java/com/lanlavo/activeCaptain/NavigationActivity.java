/*
 * Shows the navigation details of one marker, looked up by the "AC_ID" extra, as a list of titled
 * text rows. onStart fetches the marker from the DataManager singleton and hands it to setupList.
 * setupList asks getFields for the rows and binds them through an AcListAdapter to the layout's
 * list view. getFields first copies named columns out of the marker's field array by way of
 * ACDatabaseColumns.MARKERS_MAP, then builds rows from fixed positions in that copy, so the column
 * lists and the indices used later must stay in step.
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

public class NavigationActivity extends Activity 
{
	
	/**
	 * Turns the stored units code into a word: "0" gives "feet" and "1" gives "meters". Any other
	 * number, empty text or null gives an empty string, because the parse failure is swallowed.
	 */
	private String generateUnitsLengthString( String fieldValue )
	{
		String s = "";
		
		try
		{
			Integer val = Integer.parseInt(fieldValue);
			
			if( val == 0 )
			{
				s = "feet";
			}
			else if( val == 1 )
			{
				s = "meters";
			}
		}
		catch( Exception ex ){}
		
		return s;
	}
	
	/**
	 * The first switch picks which column names to read for the marker type (0 to 3), and
	 * values[i] then holds the text of columns[i]. For type 0, values[9] is UnitsLength,
	 * values[34] is Approach and values[106] is DepthTransient.
	 */
	private List<Object> getFields( MarkerObject obj ) 
	{
		String[] columns = null;
		
		switch( obj.getType() )
		{
			case 0:
			{
				columns = new String[] 
						{
						"Name",
						"DisplayLat",
						"DisplayLon",
						"AddrStreet",
		    			"AddrCity",
		    			"AddrState",
		    			"AddrZip",
		    			"AddrCountry",
		    			"Phone",
		    			"UnitsLength",
		    			"UnitsFuel",
		    			"Currency",
		    			"AfterHoursContact",
		    			"TypeMarina",
		    			"TypeClub",
		    			"TypeFuel",
		    			"TypeRepair",
		    			"TypePublic",
		    			"TypeOther",
		    			"TypeOtherDesc",
		    			"Notes",
		    			"Channel",
		    			"Website",
		    			"Email",
		    			"OwnerManager",
		    			"Harbormaster",
		    			"Dockmaster",
		    			"PaymentCredit",
		    			"PaymentCheck",
		    			"PaymentDesc",
		    			"PaymentDiscounts",
		    			"Seasonal",
		    			"SeasonalDesc",
		    			"SeasonalUnknown",
		    			"Approach",
		    			"DepthApproach",
		    			"Tide",
		    			"Current",
		    			"TideCurrentDesc",
		    			"DocksWood",
		    			"DocksConcrete",
		    			"DocksFloating",
		    			"DocksFixed",
		    			"DocksTAlongside",
		    			"DocksOther",
		    			"DocksDesc",
		    			"SlipsTransient",
		    			"SlipsTotal",
		    			"SlipsTPrice",
		    			"SlipsTPriceDate",
		    			"SlipsPriceDesc",
		    			"MooringsTransient",
		    			"MooringsTotal",
		    			"MooringsTPrice",
		    			"MooringsTPriceDate",
		    			"MooringsPriceDesc",
		    			"ACPower30",
		    			"ACPower50",
		    			"ACPower100",
		    			"ACPowerUnknown",
		    			"ACPowerDesc",
		    			"ACPowerPrice",
		    			"ACPowerPriceDesc",
		    			"CableTV",
		    			"PhoneHookup",
		    			"Liveaboard",
		    			"SizeLOAMax",
		    			"SizeBeamMax",
		    			"SizeRestrictionDesc",
		    			"Dinghy",
		    			"FuelGas",
		    			"FuelDiesel",
		    			"FuelBrand",
		    			"GasPrice",
		    			"GasPriceDate",
		    			"GasPriceDesc",
		    			"DieselPrice",
		    			"DieselPriceDate",
		    			"DieselPriceDesc",
		    			"Propane",
		    			"PetsUnknown",
		    			"PetsWelcome",
		    			"Pets",
		    			"DisabilityAccess",
		    			"Launch",
		    			"PumpOut",
		    			"Ice",
		    			"Trash",
		    			"Showers",
		    			"Heads",
		    			"Laundry",
		    			"Grocery",
		    			"Hardware",
		    			"Restaurant",
		    			"Bar",
		    			"HotelMotel",
		    			"Repair",
		    			"HaulOut",
		    			"Storage",
		    			"FishingSupplies",
		    			"Charter",
		    			"Internet",
		    			"BoatRamp",
		    			"Transportation",
		    			"ServicesOther",
		    			"Attractions",
		    			"DepthTransient",
		    			"DepthFuel"
						};
			}
			break;
			
			case 1:
			{
				columns = new String[]
						{
						"Name",
						"DisplayLat",
						"DisplayLon",
						"UnitsLength",
						"Notes",
						"Approach",
						"Tide",
						"Dinghy",
						"Internet",
						"ServicesOther",
		    			"CurrentSum",
		    			"CurrentCount",
		    			"HoldingSum",
		    			"HoldingCount",
		    			"WindSum",
		    			"WindCount",
		    			"WakeSum",
		    			"WakeCount",
		    			"ScenerySum",
		    			"SceneryCount",
		    			"ShoppingSum",
		    			"ShoppingCount"
						};
			}
			break;
			
			case 2:
			{
				columns = new String[]{
						"Name",
						"DisplayLat",
						"DisplayLon",
						"LKCategory",
						"LKSubCat",
						"UnitsLength",
						"Notes",
						"Channel",
						"OwnerManager",
						"Approach",
						"Tide"
						};
			}
			break;
			
			case 3:
			{
				columns = new String[]{ 
						"Name",
						"DisplayLat",
						"DisplayLon",
						"Notes"
					   };
			}
			break;
		}
		
		// Get values out of list
		String[] values = new String[columns.length];
		// A name missing from MARKERS_MAP and a null field both become an empty string, so every
		// later concatenation and parse sees non-null text.
		for( int i = 0; i < columns.length; i++ )
		{
		    if( ACDatabaseColumns.MARKERS_MAP.containsKey(columns[i]))
		    {
		    	Integer indx = ACDatabaseColumns.MARKERS_MAP.get(columns[i]);
		    	values[i] = obj.getFields()[indx];
		    }
		    else
		    {
		    	values[i] = "";
		    }
		    
		    if( values[i] == null )
		    {
		    	values[i] = "";
		    }
		}
		
		List<Object> retList = new ArrayList<Object>();
		
		// Rows are built only for type 0; for other types the returned list is empty and the
		// screen shows no rows.
		switch( obj.getType() )
		{
			case 0:
			{
				retList.add(new AcListItem("Approach",values[34]));
				
				// All three depths share the unit from values[9]. For example, DepthApproach "6",
				// DepthTransient "8", DepthFuel "5" and UnitsLength "0" give "Approach: 6 feet",
				// "Transient dockage: 8 feet" and "Fuel dock: 5 feet".
				retList.add(new AcListItem("Depth (at low water)",
						"Approach: "+values[35]+" "+generateUnitsLengthString(values[9])+"\n" + 
	    				"Transient dockage: "+values[106]+" "+generateUnitsLengthString(values[9])+ "\n" + 
	    				"Fuel dock: "+values[107]+" "+generateUnitsLengthString(values[9])));
				
				// If Tide or Current is not numeric text, including an empty field, parsing throws
				// and the whole Tide and Current row is left out. The Position row is still added
				// after the catch.
				try
				{
					float tide = Float.parseFloat(values[36]);
					int current = Integer.parseInt(values[37]);
					
					String strCurrent = "Unknown";
					
					// Codes 0 to 3 map to Unknown, Weak, Moderate and Strong; any other number
					// keeps the default "Unknown".
					switch( current )
					{
						case 0:
						{
							strCurrent = "Unknown";
						}
						break;
						case 1:
						{
							strCurrent = "Weak";
						}
						break;
						case 2:
						{
							strCurrent = "Moderate";
						}
						break;
						case 3:
						{
							strCurrent = "Strong";
						}
					}
					
					String strTide = "Unknown";
					
					// A tide of zero or less reads as "Unknown". Otherwise the raw text is shown,
					// so "2.5" with UnitsLength "1" becomes "2.5 meters", followed by the
					// TideCurrentDesc text.
					if( tide > 0 )
					{
						strTide = values[36]+" "+generateUnitsLengthString(values[9]);
					}
					
					retList.add(new AcListItem("Tide and Current",
							"Max current: "+strCurrent+"\n"+
	    					"Typical tide: "+strTide+ " , " + values[38]));
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
				// Position joins DisplayLat and DisplayLon with a comma, exactly as stored.
				retList.add(new AcListItem("Position",values[1]+","+values[2]));
			}
			break;
		}
		
		return retList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_navigation_activity);
	}

	@Override
	protected void onStart() 
	{
		// getInt returns 0 when "AC_ID" is absent; when no marker is found, the list view is left
		// without an adapter.
		Bundle b = getIntent().getExtras();
		
		if( b != null )
		{
			int id = b.getInt("AC_ID");
			
			MarkerObject obj = (MarkerObject) DataManager.Instance().getMarker(id);
			
			if( obj != null )
			{
				setupList(obj);
			}
		}
		
		super.onStart();
	}
	
	private void setupList( MarkerObject obj )
	{	
	    // Runs on each onStart, so the adapter is rebuilt from the marker whenever the activity
	    // becomes visible again.
	    ListView listview = (ListView) findViewById(R.id.navigation_listview);
    	List<Object> list = getFields(obj);
    	
    	AcListAdapter adapter = new AcListAdapter(this,R.layout.aclist_item,list);
    	
	    listview.setAdapter(adapter);
	}
	
}
