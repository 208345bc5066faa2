/*
 * Counts rows as the cursor advances and reports the count once to the executor that ran the
 * statement.
 */
package ch.veltavan.ivy.db.internal.monitor;

import ch.veltavan.db.jdbc.proxy.ResultSetProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExternalDatabaseResultSetProxy extends ResultSetProxy
{
  private final StatementExecutorAndReportToMonitor executor;
  private int count = 0;
  /**
   * Guards the report, so a call to finishTimeMeasurement followed by close reports only once.
   */
  private boolean reported = false;

  ExternalDatabaseResultSetProxy(StatementExecutorAndReportToMonitor executor, Statement statement, ResultSet resultSet)
  {
    super(resultSet, statement);
    this.executor = executor;
  }

  @Override
  public void close() throws SQLException
  {
    try
    {
      super.close();
    }
    finally
    {
      // In finally, so the count is still reported when closing the underlying result fails.
      finishTimeMeasurement();
    }
  }

  void finishTimeMeasurement()
  {
    if (!reported)
    {
      reported = true;
      executor.increaseReadResultCount(this, count);
    }
  }

  @Override
  public boolean next() throws SQLException
  {
    boolean result = super.next();
    if (result)
    {
      // Counted only when next returns true, so three rows give 3 after the final false call.
      count++;
    }
    return result;
  }
}
