/*
 * Runs one query on the adapter's connection and walks its rows, reading each column through the
 * adapter with the column type taken from the table info. Callers advance with nextRow before
 * reading with getValue, and close releases the result set and then the statement, ignoring errors
 * from either.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.ITableInfo;
import ch.veltavan.ivy.db.ITableRowIterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableRowIterator implements ITableRowIterator
{
  private Statement stmt;
  private ResultSet result;
  private IDatabaseAdapter dbAdapter;
  private ITableInfo table;
  
  public TableRowIterator(String sql, IDatabaseAdapter _dbAdapter, ITableInfo _table) throws SQLException
  {
    super();
    
    table = _table;
    dbAdapter = _dbAdapter;
    
    stmt = dbAdapter.getConnection().createStatement();
    try
    {
      result = stmt.executeQuery(sql);
    }
    catch (SQLException ex)
    {
      // the statement stays open on success and is closed in close()
      stmt.close();
      throw ex;
    }
  }
  
  public Object getValue(int column) throws SQLException
  {
    // The same column number goes to readValue and to table.getColumn, so both must use one
    // numbering.
    return dbAdapter.readValue(result, column, table.getColumn(column).getType());
  }
  
  public boolean nextRow() throws SQLException
  {
    return result.next();
  }
  
  public void close()
  {
    try
    {
      result.close();
    }
    catch (SQLException ex)
    {
      /* Ignore errors closing result set */
    }
    
    try
    {
      stmt.close();
    }
    catch (SQLException ex)
    {
      /* Ignore errors closing statement */
    }
  }
  
}
