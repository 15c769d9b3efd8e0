/*
 * Defines the column names and SQL type strings for the markers and reviews tables as parallel
 * arrays, where entry i of a names array pairs with entry i of its types array. The database
 * helpers build their CREATE TABLE statements by walking these pairs, so each pair of arrays must
 * keep the same length and order. The static blocks turn each names array into a read-only
 * name-to-index map once, when the class loads. The int constants are fixed positions in those
 * arrays.
 */
package com.lanlavo.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ACDatabaseColumns {
	/**
	 * The order here is the table's column order and sets each index that MARKERS_MAP and the
	 * MARKER_ constants rely on, so inserting a name shifts every later position; there are 137
	 * names, matched one for one by MARKERS_TYPES.
	 */
	public static final String MARKERS[] = new String[] {
		"ID", "Type", "LastUpdate", "New", "Name", "Badge", "DisplayLat", "DisplayLon", "LKCategory", "LKSubCat", "RatingSum", "RatingCount",
		"CoOpID", "CoOpName", "CoOpDetail", "CoOpStart", "CoOpEnd", "ProOps", "AddrStreet", "AddrCity", "AddrState", "AddrZip", "AddrCountry",
		"Phone", "UnitsLength", "UnitsFuel", "Currency", "AfterHoursContact", "TypeMarina", "TypeClub", "TypeFuel", "TypeRepair",
		"TypePublic", "TypeOther", "TypeOtherDesc", "Notes", "Channel", "Website", "Email", "OwnerManager", "HarborMaster", "Dockmaster",
		"PaymentUnknown", "PaymentCredit", "PaymentCheck", "PaymentDesc", "PaymentDiscounts", "SeasonalUnknown", "Seasonal", "SeasonalDesc",
		"Approach", "Tide", "Current", "TideCurrentDesc", "DepthApproach", "DepthTransient", "DepthFuel", "DepthDesc", "DocksWood", 
		"DocksConcrete", "DocksFloating", "DocksFixed", "DocksTAlongside", "DocksOther", "DocksDesc", 
        "SlipsTransient", "SlipsTotal", "SlipsTPrice", "SlipsTPriceDate", "SlipsPriceDesc",
		"MooringsTransient", "MooringsTotal", "MooringsTPrice", "MooringsTPriceDate", "MooringsPriceDesc",
		"ACPower30", "ACPower50", "ACPower100", "ACPowerUnknown", "ACPowerDesc", "ACPowerPriceDesc",
		"CableTV", "PhoneHookup", "Water", "Liveaboard", "SizeLOAMax", "SizeBeamMax", "SizeRestrictionDesc",
		"Dinghy", "FuelGas", "FuelDiesel", "FuelBrand", "GasPrice", "GasPriceDate", "GasPriceDesc", "DieselPrice", "DieselPriceDate",
        "DieselPriceDesc", "Propane", "PetsUnknown", "PetsWelcome", "Pets", "DisabilityAccess",
		"Launch", "PumpOut", "Ice", "Trash", "Showers", "Heads", "Laundry", "Grocery", "Hardware", "Restaurant",
		"Bar", "HotelMotel", "Repair", "HaulOut", "Storage", "FishingSupplies", "Charter", "Internet", "BoatRamp",
		"Transportation", "ServicesOther", "Attractions",
		"CurrentSum", "CurrentCount", "HoldingSum", "HoldingCount", "WindSum", "WindCount", "WakeSum", "WakeCount",
		"ScenerySum", "SceneryCount", "ShoppingSum", "ShoppingCount"
	};
	/**
	 * Each MARKER_ value is a position in MARKERS, for example MARKER_FUELGAS 89 picks "FuelGas"
	 * and MARKER_PUMPOUT 104 picks "PumpOut"; they must be updated by hand when MARKERS changes.
	 */
	public static final int MARKER_ID = 0;
	public static final int MARKER_TYPE = 1;
	public static final int MARKER_NEW = 3;
	public static final int MARKER_NAME = 4;
	public static final int MARKER_BADGE = 5;
	public static final int MARKER_LAT = 6;
	public static final int MARKER_LON = 7;
	public static final int MARKER_CATEGORY = 8;
	public static final int MARKER_SUBCATEGORY = 9;
    public static final int MARKER_RATINGSUM = 10;
    public static final int MARKER_RATINGCOUNT = 11;
	public static final int MARKER_COOPSTART = 15;
	public static final int MARKER_COOPEND = 16;
    public static final int MARKER_FUELGAS = 89;
    public static final int MARKER_FUELDIESEL = 90;
    public static final int MARKER_PUMPOUT = 104;

	/**
	 * Holds the same 18 names as the first 18 entries of MARKERS, "ID" through "ProOps", in the
	 * same order.
	 */
	public static final String MARKERS_COUNT[] = new String[] {
		"ID", "Type", "LastUpdate", "New", "Name", "Badge", "DisplayLat", "DisplayLon", "LKCategory", "LKSubCat",
		"RatingSum", "RatingCount", "CoOpID", "CoOpName", "CoOpDetail", "CoOpStart", "CoOpEnd", "ProOps"
	};
	/**
	 * Type for the column at the same index in MARKERS, for example index 51 "Tide" is REAL and
	 * index 89 "FuelGas" is INTEGER; only the first entry carries PRIMARY KEY.
	 */
	public static final String MARKERS_TYPES[] = new String[] {
		"INTEGER PRIMARY KEY", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER", "REAL", "REAL", "INTEGER", "INTEGER",
		"INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
		"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
		"INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER",
		"INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT", "TEXT", "REAL", "INTEGER", "TEXT",
        "REAL", "REAL", "REAL", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER", "INTEGER",
		"REAL", "TEXT", "TEXT", "INTEGER", "INTEGER", "REAL", "TEXT", "TEXT",
		"INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", 
		"TEXT", "TEXT", "TEXT", "TEXT", "REAL", "REAL", 
        "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT", "REAL", "TEXT", "TEXT", "REAL",
		"TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER",
		"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
		"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
		"TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
		"INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
		"INTEGER", "INTEGER", "INTEGER", "INTEGER"
	};
    /**
     * Filled after MARKERS is assigned, because static initializers run in textual order; for
     * example "PumpOut" maps to 104, and the map rejects changes with
     * UnsupportedOperationException.
     */
    public static final Map<String, Integer> MARKERS_MAP; static
    {
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        for (int i = 0; i < MARKERS.length; i++)
        {
            aMap.put(MARKERS[i], i);
        }
        MARKERS_MAP = Collections.unmodifiableMap(aMap);
    }

	/**
	 * Review column names, in the table's column order, paired index for index with REVIEWS_TYPES;
	 * both hold 15 entries.
	 */
	public static final String REVIEWS[] = new String[] {
		"ID", "MarkerID", "CaptainID", "LastUpdate", "CaptainText", "Date", "Stars", "Title", "Review",
		"Current", "Holding", "Wind", "Wake", "Scenery", "Shopping"
	};
	public static final String REVIEWS_TYPES[] = new String[] {
		"INTEGER PRIMARY KEY", "INTEGER", "INTEGER", "INTEGER", "TEXT",
		"TEXT", "INTEGER", "TEXT", "TEXT", 
		"INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER"
	};
    /**
     * Built the same way as MARKERS_MAP, so "Stars" maps to 6.
     */
    public static final Map<String, Integer> REVIEWS_MAP; static
    {
        Map<String, Integer> aMap = new HashMap<String, Integer>();
        for (int i = 0; i < REVIEWS.length; i++)
        {
            aMap.put(REVIEWS[i], i);
        }
        REVIEWS_MAP = Collections.unmodifiableMap(aMap);
    }
	/**
	 * Positions in REVIEWS, kept in step with that array by hand.
	 */
	public static final int REVIEW_ID = 0;
	public static final int REVIEW_MARKERID = 1;
	public static final int REVIEW_CAPTAINID = 2;
	public static final int REVIEW_LASTUPDATE = 3;
	public static final int REVIEW_CAPTAINTEXT = 4;
}
