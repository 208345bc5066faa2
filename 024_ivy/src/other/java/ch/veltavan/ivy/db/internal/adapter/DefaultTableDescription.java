/*
 * Holds one table's name and type, read from the current row of a JDBC table metadata result set;
 * both getters return null until initialize has run.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.TableType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DefaultTableDescription extends TableDescription
{
  protected String name;

  protected TableType type;

  @Override
  public String getName() {
    return name;
  }

  @Override
  public TableType getType() {
    return type;
  }

  @Override
  public void initialize(ResultSet result) throws SQLException {
    name = result.getString("TABLE_NAME");
    // The type text is upper-cased before the lookup, so a driver that reports "table" maps like
    // one reporting "TABLE".
    type = TableType.getTableType(result.getString("TABLE_TYPE").toUpperCase());
  }
}
