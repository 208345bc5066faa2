/*
 * Abstract table info that subclasses build from an adapter, a table description and the table's
 * result set metadata.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.ITableDescription;
import ch.veltavan.ivy.db.ITableInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public abstract class TableInfo implements ITableInfo
{
  protected abstract void initialize(DefaultDatabaseAdapter dbAdapter, ITableDescription tableDescription, ResultSetMetaData tableMetaData)
          throws SQLException;
}
