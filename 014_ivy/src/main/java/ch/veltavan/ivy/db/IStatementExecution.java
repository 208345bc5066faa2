package ch.veltavan.ivy.db;

import java.util.Date;

/**
 * One recorded statement run on an external database, with its timing in microseconds, affected
 * rows, error and the element that ran it.
 */
public interface IStatementExecution
{
  
  public Date getExecutionTimestamp();

  /**
   *  Returns the time in microseconds for executing the statement.
   * 
   * @return time in microseconds
   */
  public long getExecutionTimeInMicroSeconds();

  /**
   * Returns the time in microseconds for reading result for this statement. The time
   * for building data transfer objects for the business process engine is also included.
   * 
   * @return time in microseconds
   */
  public long getReadingResultTimeInMicroSeconds();

  public String getSql();

  public long getRowsAffected();

  public Exception getError();
  
  public IDatabaseElement getDatabaseElement();

}
