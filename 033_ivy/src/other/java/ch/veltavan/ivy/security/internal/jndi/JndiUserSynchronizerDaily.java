/*
 * Schedules the directory user synchronization as a daily job. The execution time comes from a
 * configuration property, the last run time is stored as milliseconds in another property, and
 * registered listeners are told when the execution time changes. Read and write errors are logged
 * and replaced by fallback values instead of being thrown.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.job.IDaily;
import ch.veltavan.ivy.job.IDailyListener;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * daily job to run the asynchronous synchronization from the jndi datasource to the security datastorage 
 */
class JndiUserSynchronizerDaily implements IDaily
{
  private static final Logger LOGGER = Logger.getPackageLogger(JndiUserSynchronizerDaily.class);
  private JndiSecuritySystem externalSecuritySystem;  
  /**
   * Listeners registered by the scheduler; executionTimeChanged notifies each in registration
   * order.
   */
  private List <IDailyListener> listeners = new ArrayList <IDailyListener> ();

  public JndiUserSynchronizerDaily(JndiSecuritySystem _externalSecuritySystem)
  {
    assert (_externalSecuritySystem != null) : "Parameter _externalSecuritySystem must not be null";    
    externalSecuritySystem = _externalSecuritySystem;
  }

  @Override
  public void addDailyListener(IDailyListener listener)
  {
    assert (listener != null) : "Parameter listener must not be null";
    listeners.add(listener);
  }
  
  @Override
  public int getExecutionTime()
  {    
    try
    {
      IProperty property = externalSecuritySystem.getConfigurationProperty("JndiAuthenticationAndAuthorization.UpdateTime");
      // Returned as stored; a read failure yields 0 instead.
      return property.getIntValue();
    }
    catch (PersistencyException e)
    {
      LOGGER.error("Can not read the user synchronization time");
      return 0;      
    }
  }
  
  @Override
  public void executionTimeChanged()
  {  
    for (IDailyListener listener : listeners)
    {      
      listener.executionTimeChanged(this);
    }    
  }

  @Override
  public Date getLastExecution()
  {
    try
    {
      return externalSecuritySystem.execute(transaction -> {
        long lastExecution = externalSecuritySystem.getConfigurationPropertyLongValue(transaction, "JndiAAA.LastUpdateTime");
        // Zero or a negative value means no run has been stored, reported as null.
        if (lastExecution > 0)
        {
          return new Date(lastExecution);
        }
        return null;
      });
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Can not read the last user synchronization time.", ex);
      // On a read failure the current time is returned, unlike the no-value case, which returns
      // null.
      return new Date();
    }
  }
  
  @Override
  public void removeDailyListener(IDailyListener listener)
  {  
    assert (listener != null) : "Parameter listener must not be null"; 
    listeners.remove(listener);
  }
  
  @Override
  public void setLastExecution(Date _lastExecution)
  {
    try
    {
      // Stored as epoch milliseconds in the same property getLastExecution reads; a write failure
      // is only logged.
      externalSecuritySystem.executeWithoutResult(transaction -> externalSecuritySystem.setConfigurationPropertyLongValue(
          transaction, "JndiAAA.LastUpdateTime", _lastExecution.getTime()));
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Can not write the last user synchronization time", ex);
    }
  }
  
  @Override
  public void dispose()
  {
  }
}
