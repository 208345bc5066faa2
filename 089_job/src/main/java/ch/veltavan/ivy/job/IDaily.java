package ch.veltavan.ivy.job;

import java.util.Date;

public interface IDaily
{
  /**
   * Maximum relative time of the next execution [1000 * 60 * 60 * 24 == 1 day]
   */
  public static final int MAX_EXECUTION_TIME = 1000 * 60 * 60 * 24;

  /**
   * Execution time in milliseconds. TransientFixedTimeDaily returns milliseconds after midnight,
   * which stays below MAX_EXECUTION_TIME.
   */
  public int getExecutionTime();

  public void addDailyListener(IDailyListener listener);

  public void removeDailyListener(IDailyListener listener);

  public Date getLastExecution();

  public void setLastExecution(Date execution);

  /**
   * Disposes this daily.
   */
  public void dispose();
}
