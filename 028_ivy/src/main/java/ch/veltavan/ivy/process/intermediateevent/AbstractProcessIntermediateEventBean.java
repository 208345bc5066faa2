/*
 * Keeps the name, description and result class given at construction, plus the runtime and
 * configuration handed over by whichever initialize overload is called, and exposes them to
 * subclasses through protected getters. start and stop only toggle a running flag that isRunning
 * reports, and poll does nothing, so subclasses put their work in poll. Each initialize overload
 * sets only its own configuration field, so the getter for the other one stays null.
 */
package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.service.ServiceException;

/**
 * Base implementation for {@link IProcessIntermediateEventBean} that does nothing on poll and
 * keeps the given runtime, configuration and running state.
 */
public abstract class AbstractProcessIntermediateEventBean implements IProcessIntermediateEventBean
{
  private String configuration;
  private ProgramConfig config;
  private IProcessIntermediateEventBeanRuntime eventRuntime;
  private final String name;
  private final String description;
  private final Class<?> resultObjectClass;
  /**
   * False until start runs and reset by stop; nothing else here changes it.
   */
  private boolean isRunning = false;

  public AbstractProcessIntermediateEventBean(String name, String description, Class<?> resultObjectClass)
  {
    this.name = name;
    this.description = description;
    this.resultObjectClass = resultObjectClass;
  }
  
  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Class<?> getResultObjectClass()
  {
    return resultObjectClass;
  }

  @Override
  @Deprecated(since="11.2", forRemoval = true)
  public void initialize(IProcessIntermediateEventBeanRuntime runtime, String configuration)
  {
    // Both overloads overwrite the runtime, so whichever runs last decides what
    // getEventBeanRuntime returns.
    eventRuntime = runtime;
    this.configuration = configuration;
  }
  
  @Override
  public void initialize(IProcessIntermediateEventBeanRuntime runtime, ProgramConfig beanConfig)
  {
    eventRuntime = runtime; 
    this.config = beanConfig;
  }

  @Override
  public boolean isRunning()
  {
    return isRunning;
  }
  
  @Override
  public void poll()
  {
  }

  @Override
  public void start() throws ServiceException
  {
    isRunning = true;
  }
  
  @Override
  public void stop() throws ServiceException
  {
    isRunning = false;
  }

  @Deprecated(forRemoval = true, since = "11.2")
  protected String getConfiguration()
  {
    return configuration;
  }

  /**
   * Null unless the ProgramConfig overload of initialize has run.
   */
  protected ProgramConfig getConfig()
  {
    return config;
  }

  
  protected IProcessIntermediateEventBeanRuntime getEventBeanRuntime()
  {
    return eventRuntime;
  }
}
