package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.adapter.IDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.ITableInfo;
import ch.veltavan.ivy.db.adapter.ITableRowIterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Table row iterator implementation.
 * 
 * 
 */
public class TableRowIterator implements ITableRowIterator
{
  private Statement stmt;
  private ResultSet result;
  private IDatabaseAdapter dbAdapter;
  private ITableInfo table;

  /**
   * Creates a new instance of TableRowIterator.
   * @param sql
   * @param _dbAdapter
   * @param _table
   */
  public TableRowIterator(String sql, IDatabaseAdapter _dbAdapter, ITableInfo _table) throws SQLException
  {
    table = _table;
    dbAdapter = _dbAdapter;
    stmt = dbAdapter.getConnection().createStatement();
    try
    {
      // On failure the statement is closed before rethrowing, since no iterator is returned whose
      // close() could do it.
      result = stmt.executeQuery(sql);
    }
    catch (SQLException ex)
    {
      // the statement stays open for the iteration and is closed in close()
      stmt.close();
      throw ex;
    }
  }

  @Override
  public Object getValue(int column) throws SQLException
  {
    // column is 1-based and is used both for the result set and for the table's column metadata.
    return dbAdapter.readValue(result, column, table.getColumn(column).getType());
  }

  @Override
  public boolean nextRow() throws SQLException
  {
    return result.next();
  }

  @Override
  public void close() {
    // Each close is wrapped separately so the statement is still closed when closing the result
    // set fails.
    try { result.close(); } catch (SQLException ex) {}
    try { stmt.close(); } catch (SQLException ex) {}
  }

}
