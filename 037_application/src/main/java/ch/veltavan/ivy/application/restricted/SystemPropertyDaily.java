package ch.veltavan.ivy.application.restricted;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyIntValue;
import ch.veltavan.ivy.job.IDaily;
import ch.veltavan.ivy.job.IDailyListener;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

/**
 * A standard daily implementation that stores the last execution in a custom system property.
 * 
 */
public class SystemPropertyDaily implements IDaily, IApplicationConfigurationListener
{
  private final static Logger LOGGER = Logger.getPackageLogger(SystemPropertyDaily.class);

  private String fKeyExecutionTimeProperty;
  private String fKeyLastExecutionTimeProperty;
  private IApplicationConfigurationManager fApplicationConfigurationManager;
  private boolean fForceExecution;
  private List<IDailyListener> listeners;

  /**
   * Creates a new daily implementation to store execution times. The class automatically
   * registers as an application configuration listener.
   * 
   * @param keyExecutionTimeProperty
   * @param applicationConfigurationManager
   * @param forceExecution
   *          {@code true} if last execution is initialized with before on first call (first call has no sense since daily initializes its timer according to last execution).
   */
  public SystemPropertyDaily(String keyExecutionTimeProperty, IApplicationConfigurationManager applicationConfigurationManager, boolean forceExecution)
          throws PersistencyException
  {
    super();
    fKeyExecutionTimeProperty = keyExecutionTimeProperty;
    // The last execution is stored under a key derived from the execution-time key, e.g. "x.daily"
    // gives "x.daily.lastExecution".
    fKeyLastExecutionTimeProperty = keyExecutionTimeProperty + ".lastExecution";
    fApplicationConfigurationManager = applicationConfigurationManager;
    
    // Add listener to be able to react on configuration changes
    fApplicationConfigurationManager.addApplicationConfigurationListener(this);
    
    // Builds the last-execution property with an invisible user interface format, so it is not
    // shown to users.
    SystemPropertyIntValue.build(fKeyLastExecutionTimeProperty)
            .withUserInterfaceFormat(UserInterfaceFormat.INVISIBLE).toValue();

    fForceExecution = forceExecution;
  }

  /**
   * The list is created on the first add. A listener added twice is notified twice.
   */
  public void addDailyListener(IDailyListener listener)
  {
    if(listeners==null) {
      listeners= new ArrayList<IDailyListener>();
    } 
    listeners.add(listener);
  }

  @ExecuteAsSystem
  public int getExecutionTime()
  {
    // Stays 0 when the property cannot be read.
    int executionTime = 0;
    try
    {
      IProperty systemProp = fApplicationConfigurationManager.getSystemProp(fKeyExecutionTimeProperty);
      executionTime =  systemProp.getIntValue();
    }
    catch (PersistencyException ex)
    {
      LOGGER.warn("Could not access system property "+fKeyExecutionTimeProperty, ex);
    }

    return executionTime;
  }

  @ExecuteAsSystem
  public Date getLastExecution()
  {
    Date lastExecution= null;
    try
    {
      IProperty systemProp = fApplicationConfigurationManager.getSystemProp(fKeyLastExecutionTimeProperty);
      // A value equal to the default means no execution was stored yet, so null is returned
      // unless forceExecution is set, which gives a time one day back.
      if (systemProp.getDefaultValue().equals(systemProp.getValue()))
      {
        // last execution property is not set yet
        if (fForceExecution)
        {
          lastExecution = DateUtils.addDays(new Date(), -1);
        }
      }
      else
      {
        lastExecution = new Date(systemProp.getLongValue());
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.warn("Could not access system property "+fKeyLastExecutionTimeProperty, ex);

      // When the property cannot be read, forceExecution gives a time one day back (at 10:00 today
      // it returns 10:00 yesterday). Otherwise it gives the current time.
      if (fForceExecution)
      {
        lastExecution = DateUtils.addDays(new Date(), -1);
      }
      else
      {
        lastExecution = new Date();
      }
    }

    return lastExecution;
  }

  public void removeDailyListener(IDailyListener listener)
  {
    if(listeners!=null) {
      listeners.remove(listener);
    }
  }

  @ExecuteAsSystem
  public void setLastExecution(Date lastExecution)
  {
    try
    {
      IProperty systemProp = fApplicationConfigurationManager.getSystemProp(fKeyLastExecutionTimeProperty);
      // Stored as milliseconds since the epoch. A null date throws NullPointerException here, and
      // that exception is not caught.
      systemProp.setValue(lastExecution.getTime());
    }
    catch (PersistencyException ex)
    {
      LOGGER.warn("Could not access system property "+fKeyLastExecutionTimeProperty, ex);
    }
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent e)
  {
    // If no listener was ever added, events are dropped.
    if (listeners == null)
    {
      return;
    }

    // Only CHANGED events on the execution-time key notify listeners. Changes to the
    // last-execution key do not.
    boolean propertyChanged = e.getKind() == ModificationKind.CHANGED && e.getObjectKey().equals(fKeyExecutionTimeProperty);

    if (propertyChanged)
    {
      Iterator<IDailyListener> iter = listeners.iterator();
      while (iter.hasNext())
      {
        IDailyListener listener = iter.next();
        listener.executionTimeChanged(this);
      }
    }
  }

  public void dispose()
  {
    // Undoes the registration made in the constructor. Without this call, the manager keeps
    // calling this instance.
    fApplicationConfigurationManager.removeApplicationConfigurationListener(this);
  }
}
