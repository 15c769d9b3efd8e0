/*
 * Shows the on-shore services of one marker, looked up by the "AC_ID" extra, as a list of titled
 * text rows. onStart fetches the marker from the DataManager singleton and passes it to setupList,
 * which asks getFields for the rows and binds them through an AcListAdapter. getFields copies
 * named columns out of the marker's field array by way of ACDatabaseColumns.MARKERS_MAP. It then
 * reads services by fixed position in that copy, so each column list and the indices used later
 * must stay in step.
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

public class ServicesActivity extends Activity 
{

	/**
	 * Returns category when fieldValue contains the character 1 anywhere and an empty string
	 * otherwise. A null fieldValue throws inside the try and also yields an empty string. For
	 * example, "1" with "welcome, " gives "welcome, ", while "0" gives "".
	 */
	private String generateString( String fieldValue, String category )
	{
		try
		{
			if( fieldValue.contains("1") )
			{
				
			}
			else
			{
				category = "";
			}
		}
		catch( Exception ex )
		{
			category = "";
		}
		
		return category;
	}
	
	/**
	 * The first switch picks the column names for marker types 0 to 3, and values[i] then holds
	 * the text of columns[i]. For type 0, PetsUnknown sits at 80, Pets at 82 and Attractions at
	 * 105.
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
		    			"Attractions"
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
		// Names missing from MARKERS_MAP and null fields both become an empty string, so each row
		// gets non-null text.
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
		
		// Rows are built only for type 0; for other types the returned list is empty.
		switch( obj.getType() )
		{
			case 0:
			{
				// The Pets row puts the flags before the free text. PetsUnknown "1", PetsWelcome
				// "0" and Pets "on leash" give "Unknown, on leash"; with both flags "0", only the
				// text is left.
				retList.add(new AcListItem("Pets",
						generateString(values[80],"Unknown, ")+
	    				generateString(values[81],"welcome, ")+ values[82]));
				// Each following row shows one column's stored text unchanged, in the order the
				// rows appear on screen.
				retList.add(new AcListItem("Disability access",values[83]));
				retList.add(new AcListItem("Launch services",values[84]));
				retList.add(new AcListItem("Pump out",values[85]));
				retList.add(new AcListItem("Ice",values[86]));
				retList.add(new AcListItem("Trash",values[87]));
				retList.add(new AcListItem("Showers",values[88]));
				retList.add(new AcListItem("Heads",values[89]));
				retList.add(new AcListItem("Laundry",values[90]));
				retList.add(new AcListItem("Grocery",values[91]));
				retList.add(new AcListItem("Hardware",values[92]));
				retList.add(new AcListItem("Restaurants",values[93]));
				retList.add(new AcListItem("Bars",values[94]));
				retList.add(new AcListItem("Hotels/Motels",values[95]));
				retList.add(new AcListItem("Repairs",values[96]));
				retList.add(new AcListItem("Haul out",values[97]));
				retList.add(new AcListItem("Storage",values[98]));
				retList.add(new AcListItem("Fishing supplies",values[99]));
				retList.add(new AcListItem("Chartering",values[100]));
				retList.add(new AcListItem("Internet (cellular, WiFi, signal, etc)",values[101]));
				retList.add(new AcListItem("Boat ramp",values[102]));
				retList.add(new AcListItem("Transportation",values[103]));
				// Attractions (105) is added before Other services (104), so the on-screen order
				// differs from the column order here.
				retList.add(new AcListItem("Attractions",values[105]));
				retList.add(new AcListItem("Other services",values[104]));
			}
			break;
		}
		
		return retList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_services_activity);
	}

	@Override
	protected void onStart() 
	{
		// getInt returns 0 when "AC_ID" is absent; when no marker is found, the list view gets no
		// adapter.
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
	    // Runs on each onStart, so the rows are rebuilt from the current marker whenever the
	    // activity becomes visible again.
	    ListView listview = (ListView) findViewById(R.id.services_listview);
    	List<Object> list = getFields(obj);
    	
    	AcListAdapter adapter = new AcListAdapter(this,R.layout.aclist_item,list);
    	
	    listview.setAdapter(adapter);
	}
}
