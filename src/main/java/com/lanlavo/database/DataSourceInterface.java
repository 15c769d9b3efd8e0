package com.lanlavo.database;

/**
 * Describes one table to SmartchartDatabaseHelper: its name, columns and types, the statements
 * that create and drop it, and the version to open the database at.
 */
public interface DataSourceInterface {
	public String getTableName();
	public String[] getColumns();
	public String[] getTypes();
	public String getCreateString();
	public String getDropString();
	public int getVersion();
}
