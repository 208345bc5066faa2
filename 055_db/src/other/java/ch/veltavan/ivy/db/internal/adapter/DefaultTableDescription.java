/*
 * Copies one row of a JDBC table-metadata result into an immutable description, reading the table
 * name and upper-cased type when built so the result set can be closed afterwards.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.adapter.ITableDescription;
import ch.veltavan.ivy.db.adapter.TableType;

import java.sql.ResultSet;
import java.sql.SQLException;

class DefaultTableDescription implements ITableDescription
{
  private final String name;
  private final TableType type;
  
  /**
   * Reads the result set's current row, so the caller must already have moved to it with next().
   */
  DefaultTableDescription(ResultSet rs) throws SQLException
  {
    name = rs.getString("TABLE_NAME");
    // Upper-casing gives the lookup the same text however the driver cases it, e.g. "table" and
    // "TABLE" both become "TABLE".
    type = TableType.getTableType(rs.getString("TABLE_TYPE").toUpperCase());
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public TableType getType()
  {
    return this.type;
  }
}
