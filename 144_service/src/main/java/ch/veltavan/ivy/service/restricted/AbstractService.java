package ch.veltavan.ivy.service.restricted;

/**
 * The abstract service implements the state handling with
 * synchronization of service state changes. Sub classes only
 * have to provide the implementation for the methods declared in
 * IServiceStateChangeExecutor.
 */
public abstract class AbstractService implements IService, IServiceStateChangeExecutor
{
  /**
   * The id is the simple class name. Two subclasses with the same simple name in different
   * packages share an id, and ServiceManager keys holders by that id.
   */
  private final ServiceStateChangeSupport stateChangeSupport = new ServiceStateChangeSupport(this);
  private final String id = this.getClass().getSimpleName();

  /**
   * {@inheritDoc}
   */
  @Override
  public String getId()
  {
    return this.id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription()
  {
    return "";
  }

  /**
   * These lifecycle methods are final so every call goes through the state checks and lock of
   * ServiceStateChangeSupport.
   */
  @Override
  public final void start()
  {
    stateChangeSupport.start();
  }

  @Override
  public final void stop()
  {
    stateChangeSupport.stop();
  }

  @Override
  public final void halt()
  {
    stateChangeSupport.halt();
  }

  @Override
  public final void proceed()
  {
    stateChangeSupport.proceed();
  }

  @Override
  public final ServiceState getServiceState()
  {
    return stateChangeSupport.getServiceState();
  }
  
  public boolean ensureRunning()
  {
    return stateChangeSupport.ensureRunning();
  }
  
  /**
   * Halt and proceed do nothing by default; subclasses only need to implement doStart and doStop.
   */
  @Override
  public void doHalt() throws Exception
  {
    
  }

  @Override
  public void doProceed() throws Exception
  {
    
  }

  @Override
  public void serviceStateChanging(ServiceState currentState, ServiceState newState)
  {
    
  }
}
