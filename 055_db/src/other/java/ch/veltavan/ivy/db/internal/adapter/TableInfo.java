/*
 * Abstract base for table metadata that adds an initialize step, which fills the object from the
 * database adapter, the table description and the result set metadata.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.adapter.ITableDescription;
import ch.veltavan.ivy.db.adapter.ITableInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Interface to access table metadata.
 * 
 * 
 */
public abstract class TableInfo implements ITableInfo
{
  protected abstract void initialize(DefaultDatabaseAdapter dbAdapter, ITableDescription desc, ResultSetMetaData tableMetaData) throws SQLException;
}
