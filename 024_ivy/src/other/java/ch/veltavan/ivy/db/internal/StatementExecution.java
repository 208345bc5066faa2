/*
 * Records one SQL statement run against a database element, either as a success with timings and a
 * row count or as a failure holding the exception. Instances are immutable after construction, and
 * their getters are annotated for the jmx composite.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.db.IDatabaseElement;
import ch.veltavan.ivy.db.IStatementExecution;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

/**
 * IStatementExecution
 */
@MComposite
class StatementExecution implements IStatementExecution
{
  private DatabaseElement databaseElement;
  private long executionTime;
  private long readingResultTime;
  private long rowsAffected;
  private Exception error;
  private Date executionTimestamp;
  private String sql;
  
  /**
   * @param _dataModelVersionElement
   * @param _executionTimestamp
   * @param _executionTime
   * @param _sql
   */
  StatementExecution(DatabaseElement _dataModelVersionElement,
      String _sql, Date _executionTimestamp, long _executionTime, long _readingResultTime,  long _rowsAffected)
  {
    super();
    this.databaseElement = _dataModelVersionElement;
    this.executionTimestamp = _executionTimestamp;
    executionTime = _executionTime;
    readingResultTime = _readingResultTime;
    rowsAffected = _rowsAffected;
    sql = _sql;
  }

  /**
   * Failure form: the timing and row-count fields keep their default 0, so the getters report 0.
   * In the other form, error stays null.
   */
  StatementExecution(DatabaseElement _dataModelVersionElement,
      String _sql, Date _executionTimestamp, Exception _error)
  {
    super();
    this.databaseElement = _dataModelVersionElement;
    this.error = _error;
    this.sql = _sql;
    this.executionTimestamp = _executionTimestamp;
  }

  
  @MItem(description="Time in micro seconds to execute statement")
  public long getExecutionTimeInMicroSeconds()
  {
    // Integer division truncates: a stored 2,500,999 reports as 2500.
    return executionTime / 1000L;
  }

  @MItem
  public Date getExecutionTimestamp()
  {
    return executionTimestamp;
  }
  
  @MItem(description="Time in micro seconds to read result from database to memory")
  public long getReadingResultTimeInMicroSeconds()
  {
    // Same scaling as the execution time, for example 1,999 stored reports as 1.
    return readingResultTime / 1000L;
  }  

  @MItem
  public long getRowsAffected()
  {
    return rowsAffected;
  }

  @MItem
  public String getSql()
  {
    return sql;
  }
  
  @MItem
  public Exception getError()
  {
    return error;
  }
  
  /**
   * Declared as the interface but annotated with the concrete class.
   */
  @MItem(type=DatabaseElement.class)
  public IDatabaseElement getDatabaseElement()
  {
    return databaseElement;
  }
}
