/*
 * Abstract table description that subclasses fill from one row of a table-listing result set.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.ITableDescription;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class TableDescription implements ITableDescription
{

  protected abstract void initialize(ResultSet tableResult)
          throws SQLException;

}
