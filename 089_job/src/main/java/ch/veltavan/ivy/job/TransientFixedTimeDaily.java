/*
 * A daily that runs at one fixed time of day, held only in memory; listener registration and
 * dispose do nothing, and last execution starts one day back.
 */
package ch.veltavan.ivy.job;

import java.util.Calendar;
import java.util.Date;

public class TransientFixedTimeDaily implements IDaily
{

  public static TransientFixedTimeDaily createWithDelayInMinutes(int delayInMinutes)
  {
    Calendar cal = Calendar.getInstance();
    // Crossing midnight wraps the time, e.g. 23:50 plus 20 minutes gives hour 0 and minute 10.
    cal.add(Calendar.MINUTE, delayInMinutes);
    return new TransientFixedTimeDaily(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
  }


  private int fExecutionTime;
  private Date fLastExecution;

  private TransientFixedTimeDaily(int hour, int minutes)
  {
    // Milliseconds after midnight, e.g. 14:30 gives (14*60+30)*60*1000 = 52,200,000; 23:59 stays
    // below MAX_EXECUTION_TIME.
    fExecutionTime = (hour * 60 + minutes) * 60 * 1000;
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_MONTH, -1);
    fLastExecution = cal.getTime();
  }

  @Override
  public int getExecutionTime()
  {
    return fExecutionTime;
  }
  
  @Override
  public void addDailyListener(IDailyListener listener)
  {
    //nothing to do
  }

  @Override
  public void removeDailyListener(IDailyListener listener)
  {
    //nothing to do
  }

  @Override
  public Date getLastExecution()
  {
    return fLastExecution;
  }

  @Override
  public void setLastExecution(Date execution)
  {
   fLastExecution = execution; 
  }

  @Override
  public void dispose()
  {
    //nothing to do
  }

}
