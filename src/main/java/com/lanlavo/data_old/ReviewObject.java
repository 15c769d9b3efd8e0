/*
 * Holds one review row as an array of strings indexed like ACDatabaseColumns.REVIEWS. The row is
 * filled either from a database Cursor or from named arguments, and getValues turns it back into
 * ContentValues typed by REVIEWS_TYPES. Every filling path goes through insertValue, which maps a
 * column name to its index through REVIEWS_MAP and creates the array on first use. getValues
 * reverses the conversion, parsing each stored string back to an int, a double or text. The
 * map-marker fields (position, name, icon, badge, categories, new flag) are separate and are only
 * read and written through their getters and setters.
 */
package com.lanlavo.data_old;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanlavo.database.ACDatabaseColumns;

public class ReviewObject
{
  private int _id = 0;
  private int _type = 0;
  /**
   * Column values stored as strings, one slot per entry of ACDatabaseColumns.REVIEWS. It stays
   * null until the first accepted insertValue call, and a null slot means that column was never
   * set.
   */
  private String[] _fields = null;
  
  private double _lat = 0.0;
  private double _lon = 0.0;
  private String _name = "";
  private String _icon = "";
  private boolean _new = false;
  private int _badge = 0;
  private int _category = 0;
  private int _subCategory = 0;

  
  /***************************************************************************
   ********************************* Constructors ****************************
   ***************************************************************************/
  public ReviewObject() {}
  
  /**
   * Reads the cursor's current row and assumes its columns come in the same order as
   * ACDatabaseColumns.REVIEWS, because the column position indx indexes both REVIEWS and
   * REVIEWS_TYPES.
   */
  public ReviewObject(Cursor cs)
  {
    int colCount = cs.getColumnCount();
    
    for (int indx = 0; indx < colCount; indx++)
    {
      String columnName = ACDatabaseColumns.REVIEWS[indx];

      // SQL NULL columns are skipped, which leaves their slot null so getValues leaves them out.
      if (!cs.isNull(indx))
      {
        // Column 0 is always read as an integer whatever its declared type, so an ID of 12 is
        // stored as the string "12". Columns typed other than INTEGER, REAL or TEXT are not
        // stored.
        if ((ACDatabaseColumns.REVIEWS_TYPES[indx].equals("INTEGER")) || (indx == 0))
        {
          Integer val = cs.getInt(indx);
  
          String text = val.toString();
          insertValue(columnName, text);
        } //done with INTEGER type columns
        else
        {
          if (ACDatabaseColumns.REVIEWS_TYPES[indx].equals("REAL"))
          {
            Double val = cs.getDouble(indx);
  
            String text = val.toString();
            insertValue(columnName, text);
          } //done with REAL type columns
          else
          {
            if (ACDatabaseColumns.REVIEWS_TYPES[indx].equals("TEXT"))
            {
              String text = cs.getString(indx);
              insertValue(columnName, text);
            } //done with TEXT type columns
          } //else
        } //else
      } //if
    } //for
  } //ReviewObject

  /**
   * Stores only the non-null arguments, each in string form under its column name. If every
   * argument is null, the field array is never created and getFields returns null.
   */
  public ReviewObject(Integer ID,    Integer MarkerID,  Integer CaptainID,
                      Integer LastUpdate,       String CaptainText,        String Date,
                      Integer Stars,            String Title,
                      String Review,            Integer Current,           Integer Holding,
                      Integer Wind,             Integer Wake,
                      Integer Scenery,          Integer Shopping)
  {
    if (ID != null)
    insertValue("ID", ID.toString());
    if (MarkerID != null)
    insertValue("MarkerID", MarkerID.toString());
    if (CaptainID != null)
    insertValue("CaptainID", CaptainID.toString());
    if (LastUpdate != null)
    insertValue("LastUpdate", LastUpdate.toString());
    if (CaptainText != null)
    insertValue("CaptainText", CaptainText);
    if (Date != null)
    insertValue("Date", Date);
    if (Stars != null)
    insertValue("Stars", Stars.toString());
    if (Title != null)
    insertValue("Title", Title);
    if (Review != null)
    insertValue("Review", Review);
    if (Current != null)
    insertValue("Current", Current.toString());
    if (Holding != null)
    insertValue("Holding", Holding.toString());
    if (Wind != null)
    insertValue("Wind", Wind.toString());
    if (Wake != null)
    insertValue("Wake", Wake.toString());
    if (Scenery != null)
    insertValue("Scenery", Scenery.toString());
    if (Shopping != null)
    insertValue("Shopping", Shopping.toString());
  } //ReviewObject
  

  /***************************************************************************
   **************************** Public Methods *******************************
   ***************************************************************************/
  public int getBadge()
  {
    return _badge;
  } //getBadge
  
  public int getCategory()
  {
    return _category;
  } //getCategory
  
  public String[] getFields() {
    return _fields;
  } //getFields
  
  public String getIcon()
  {
    return _icon;
  } //getIcon
  
  public int getId()
  {
    return _id;
  } //getId
  
  public double getLat()
  {
    return _lat;
  } //getLat
  
  public double getLon()
  {
    return _lon;
  } //getLon
  
  public String getName()
  {
    // Adds the " [New]" suffix while the new flag is set, so "Dock" reads back as "Dock [New]";
    // _name itself is unchanged.
    return _new ? _name + " [New]" : _name;
  } //getName
  
  public boolean getNew()
  {
    return _new;
  } //getNew
  
  public int getSubCategory()
  {
    return _subCategory;
  } //getSubCategory
  
  public int getType()
  {
    return _type;
  } //getType
  
  /**
   * Builds ContentValues from the stored strings with the same type rules as the Cursor
   * constructor, so the two conversions mirror each other. Null slots are left out rather than put
   * as null.
   */
  public ContentValues getValues()
  {
    ContentValues vals = new ContentValues();

    for (int i = 0; i < ACDatabaseColumns.REVIEWS.length; i++)
    {
      if (_fields[i] != null)
      {
        // A stored "12" in column 0 or in an INTEGER column goes in as int 12, and "3.5" in a REAL
        // column goes in as double 3.5. A string that does not parse throws NumberFormatException.
        if ((ACDatabaseColumns.REVIEWS_TYPES[i].equals("INTEGER")) || (i == 0))
        {
          int val = Integer.parseInt(_fields[i]);

          vals.put(ACDatabaseColumns.REVIEWS[i], val);
        } //done with INTEGER type values
        else
        {
          if (ACDatabaseColumns.REVIEWS_TYPES[i].equals("REAL"))
          {
            double val = Double.parseDouble(_fields[i]);
  
            vals.put(ACDatabaseColumns.REVIEWS[i], val);
          } //done with REAL type values
          else
          {
            if (ACDatabaseColumns.REVIEWS_TYPES[i].equals("TEXT"))
            {
              String val = _fields[i];
  
              vals.put(ACDatabaseColumns.REVIEWS[i], val);
            } //done with TEXT type values
          } //else
        } //else
      } //if
    } //for

    return vals;
  } //getValues
  
  /**
   * Names not found in ACDatabaseColumns.REVIEWS_MAP are ignored without error, and a second call
   * for the same name overwrites the earlier value.
   */
  public void insertValue(String field, String value)
  {
    if (ACDatabaseColumns.REVIEWS_MAP.containsKey(field))
    {
      int indx = ACDatabaseColumns.REVIEWS_MAP.get(field).intValue();

      // Created lazily on the first accepted name and sized to the whole REVIEWS column list; the
      // loop makes every slot explicitly null.
      if (_fields == null)
      {
        _fields = new String[ACDatabaseColumns.REVIEWS.length];

        for (int i = 0; i < _fields.length; i++)
          _fields[i] = null;
      } //if

      // Stored as given. The service's URL-encoded text is decoded by its readers (XmlParser,
      // RestManager), so text from the database or typed by the user keeps its '+' and '%'.
      _fields[indx] = value;
    } //if
  } //insertValue

  public void setBadge(int val)
  {
    _badge = val;
  } //setBadge
  
  public void setCategory(int val)
  {
    _category = val;
  } //setCategory
  
  public void setIcon(String icon)
  {
    _icon = icon;
  } //setIcon
  
  public void setId(int id)
  {
    _id = id;
  } //setId
  
  public void setLat(double lat)
  {
    _lat = lat;
  } //setLat
  
  public void setLon(double lon)
  {
    _lon = lon;
  } //setLon
  
  public void setName(String name)
  {
    _name = name;
  } //setName
  
  public void setNew(boolean val)
  {
    _new = val;
  } //setNew
  
  public void setSubCategory(int val)
  {
    _subCategory = val;
  } //setSubCategory
  
  public void setType(int type)
  {
    _type = type;
  } //setType

} //ReviewObject
