package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.IColumnInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Adapter to read Column meta data.
 * IColumnInfo
 */
public abstract class ColumnInfo implements IColumnInfo
{
	/**
	 * Initialize the dataColumn from the resultset and the metaData.
	 */
	protected abstract void initialize(DefaultDatabaseAdapter dbAdapter, int column, ResultSetMetaData tableMetaData, ResultSet columnResult)
		throws SQLException;
  
  
  /**
   * Sets this column as a primary key column.
   * @param _primaryKey
   */
	protected abstract void setPrimaryKey(boolean _primaryKey);
  

  /**
   * Sets this column as a auto increment column.
   * @param _auto_increment
   */
	protected abstract void setAutoIncrement(boolean _auto_increment);


	/**
	 * Returns the length of the column.
	 */
	protected abstract long readColumnLength(ResultSet columnResult) throws SQLException;

	/**
	 * Returns the default value of a column.
	 */
	protected abstract String readColumnDefaultValue(ResultSet columnResult, int columnType) throws SQLException;
  
}
