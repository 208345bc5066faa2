/*
 * Records one statement run as a monitoring composite: the SQL, start timestamp, timings, affected
 * rows, owning database element and any error. The success constructor takes the measured values,
 * and the failure constructor zeroes them and keeps the exception.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.db.IDatabaseElement;
import ch.veltavan.ivy.db.IStatementExecution;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

@MComposite
class StatementExecution implements IStatementExecution
{
  private final DatabaseElement databaseElement;
  private final long executionTime;
  private final long readingResultTime;
  private final long rowsAffected;
  /**
   * The only non-final field, because the failure constructor sets it after delegating.
   */
  private Exception error;
  private final Date executionTimestamp;
  private final String sql;

  StatementExecution(DatabaseElement databaseElement, String sql, Date executionTimestamp, long executionTime, long readingResultTime, long rowsAffected)
  {
    this.databaseElement = databaseElement;
    this.executionTimestamp = executionTimestamp;
    this.executionTime = executionTime;
    this.readingResultTime = readingResultTime;
    this.rowsAffected = rowsAffected;
    this.sql = sql;
  }

  StatementExecution(DatabaseElement databaseElement, String sql, Date executionTimestamp, Exception error)
  {
    // On failure both times and the row count are 0, so their getters return 0.
    this(databaseElement, sql, executionTimestamp, 0, 0, 0);
    this.error = error;
  }

  @Override
  @MItem(description = "Time in micro seconds to execute statement")
  public long getExecutionTimeInMicroSeconds()
  {
    // Integer division truncates, so a stored 2,500,999 returns 2,500.
    return executionTime / 1000;
  }

  @Override
  @MItem
  public Date getExecutionTimestamp()
  {
    return executionTimestamp;
  }

  @Override
  @MItem(description = "Time in nano seconds to read result from database to memory")
  public long getReadingResultTimeInMicroSeconds()
  {
    // Truncates the same way; a stored 999 returns 0.
    return readingResultTime / 1000;
  }

  @Override
  @MItem
  public long getRowsAffected()
  {
    return rowsAffected;
  }

  @Override
  @MItem
  public String getSql()
  {
    return sql;
  }

  @Override
  @MItem
  public Exception getError()
  {
    return error;
  }

  @Override
  @MItem(type = DatabaseElement.class)
  public IDatabaseElement getDatabaseElement()
  {
    return databaseElement;
  }
}
