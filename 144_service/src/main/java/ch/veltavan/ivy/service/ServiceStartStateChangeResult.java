package ch.veltavan.ivy.service;

/**
 * Immutable value object. The constructor checks nothing, so null ids are kept as passed.
 */
public class ServiceStartStateChangeResult
{
  
  private final String serviceManagerId;
  private final String serviceId;
  /**
   * Set once in the constructor. When false, the start method for the service is not called.
   */
  private final boolean canStateBeChanged;
  
  /**
   * Creates a new result for a change state request flow.
   * 
   * @param serviceManagerId
   * @param serviceId
   * @param canStateBeChanged
   */
  public ServiceStartStateChangeResult(String serviceManagerId, String serviceId, boolean canStateBeChanged)
  {
    this.serviceManagerId = serviceManagerId;
    this.serviceId = serviceId;
    this.canStateBeChanged = canStateBeChanged;
  }

  public String getServiceId()
  {
    return this.serviceId;
  }
  
  public String getServiceManagerId()
  {
    return this.serviceManagerId;
  }
  
  /**
   * Indicates if the state of the service also can be changed. Prerequisites have been met!
   * Example: If Root-Service cannot be started, then this call returns <code>false</code>.
   * 
   * @return <code>true</code> if the change state request flow was processed successfully. The start method for the service will be called.
   */
  public boolean canStateBeChanged()
  {
    return this.canStateBeChanged;
  }

}
