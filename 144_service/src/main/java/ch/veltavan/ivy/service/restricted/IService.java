package ch.veltavan.ivy.service.restricted;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;

/**
 * getId keys the service in ServiceManager and in its JMX object name, so it should be unique
 * among registered services. halt and proceed are JMX operations here. start and stop are exposed
 * through ServiceHolder instead.
 */
public interface IService
{
  @MAttribute
  String getId();
  
  @MAttribute
  String getDescription();

  /**
   * Start the service.
   */
  void start();

  /**
   * Stop the service.
   */
  void stop();

  /**
   * Halt the service.
   */
  @MOperation(
    impact = MOperation.Impact.ACTION,
    description = "Brings the service from state RUNNING into state HALTED. " +
      "Attention this may harm the current operation of the ivy engine!")
    void halt();
  
  /**
   * Proceed a halted service.
   */
  @MOperation(
      impact = MOperation.Impact.ACTION,
      description = "Brings the service from state HALTED into state RUNNING.")
    void proceed();
  
  /**
   * The service state defines the running state of 
   * the service. Following states are possible:
   *   <ul>
   *   <li>STOPPED: The service was properly stopped or never started</li>
   *   <li>RUNNING: The service is running so it can be used</li>
   *   <li>HALTED: The service was halted.</li>
   *   <li>STARTING: The service starts itself</li>
   *   <li>STOPPING: The service stops itself or it is stopped forced.</li>
   *   <li>HALTING: The service halts itself.</li>
   *   <li>PROCEEDING: The service proceeds from the halted state.</li>
   *   </ul>
   * 
   * @return the service state
   */
  @MAttribute(description =
			  "State of the service. On of STOPPED, RUNNING, HALTED, STARTING, STOPPING, HALTING, PROCEEDING."
  		)
  ServiceState getServiceState();
}
