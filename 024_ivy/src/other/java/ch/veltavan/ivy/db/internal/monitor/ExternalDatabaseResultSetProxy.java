package ch.veltavan.ivy.db.internal.monitor;

import ch.veltavan.ivy.db.internal.proxy.ResultSetProxy;
import ch.veltavan.ivy.db.internal.proxy.StatementProxy;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Adds a row counter to measure how many rows was read in time critical manner.
 */
class ExternalDatabaseResultSetProxy extends ResultSetProxy
{
  /**
   * Counts how many records was iterated by {@link #next()}
   */
  private int count = 0;
  /**
   * Ensures that the read result count is reported only once.
   */
  private boolean reported = false;

  private StatementExecutorAndReportToMonitor executor;

  ExternalDatabaseResultSetProxy(StatementExecutorAndReportToMonitor executor, StatementProxy statement,
          ResultSet resultSet)
  {
    super(resultSet, statement);
    this.executor = executor;
  }

  @Override
  public void close() throws SQLException
  {
    // The row count is reported even if closing throws.
    try
    {
      super.close();
    }
    finally
    {
      finishTimeMeasurement();
    }
  }

  /**
   * Stops the measurement of the time to receive a result set.
   */
  void finishTimeMeasurement()
  {
    // The flag ensures a single report when both an explicit call and close() occur.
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
    // Only successful advances count, so the final false call of next() adds nothing.
    if (result)
    {
      count++;
    }
    return result;
  }
}
